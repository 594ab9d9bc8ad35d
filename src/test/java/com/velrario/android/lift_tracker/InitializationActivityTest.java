package com.velrario.android.lift_tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.velrario.android.lift_tracker.database.DatabaseWrapper;
import com.velrario.android.lift_tracker.database.orm.CategoryORM;
import com.velrario.android.lift_tracker.database.orm.ExerciseORM;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class InitializationActivityTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void assertOpensMain(InitializationActivity activity) {
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static String initializingText(InitializationActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_initializing)).getText().toString();
    }

    @Test
    public void firstLaunchLoadsEveryCategoryAndExerciseThenOpensMain() {
        InitializationActivity activity = launch();

        assertEquals(5, CategoryORM.count(context));
        assertEquals(13, ExerciseORM.count(context));
        assertEquals("Legs", ExerciseORM.findById(context, SQUAT).getCategory(context).getName());
        assertEquals(context.getString(R.string.initializing_slow), initializingText(activity));
        assertOpensMain(activity);
    }

    @Test
    public void laterLaunchInsertsNothingNew() {
        launch();
        InitializationActivity again = launch();

        assertEquals(5, CategoryORM.count(context));
        assertEquals(13, ExerciseORM.count(context));
        assertEquals(context.getString(R.string.initializing), initializingText(again));
        assertOpensMain(again);
    }

    @Test
    public void loadingErrorShowsToastAndStillOpensMain() {
        new DatabaseWrapper(context).getWritableDatabase().execSQL("DROP TABLE category");

        InitializationActivity activity = launch();

        assertEquals("An unexpected error has occurred. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertOpensMain(activity);
    }

}
