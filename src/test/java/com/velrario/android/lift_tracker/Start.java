/*
 * Prints the texts of the first two screens in the order the launcher opens them, so startup can
 * be watched from the console.
 */
package com.velrario.android.lift_tracker;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/**
 * Starts the app under Robolectric, its host here, as the launcher does: InitializationActivity
 * loads the exercises and opens MainActivity; each screen's texts are printed. Not a test of its
 * own (its name is outside the test patterns): run it with -Dtest=Start as README.md says.
 */
public class Start extends AppTest {

    @Test
    public void start() {
        InitializationActivity initialization = launch();
        System.out.println("InitializationActivity shows " + texts(screen(initialization)));
        // The intent that InitializationActivity sent to open MainActivity is read from its
        // Robolectric shadow, so launch must run before this line.
        MainActivity main = start(MainActivity.class, shadowOf(initialization).getNextStartedActivity());
        System.out.println("MainActivity shows " + texts(screen(main)));
    }

}
