/*
 * Checks row selection and the edit and delete actions of MainActivity's workout list. Every test
 * starts from a list with a bench press and a squat, logged by the @Before method. Tapping rows
 * selects them, and the action titles shown on screen depend on how many rows are selected. Edit
 * and delete open dialogs that write to the stored workouts. Results are read both from workouts()
 * and from the texts the list shows, and the helpers for tapping, dialogs and storage come from
 * AppTest.
 */
package com.velrario.android.lift_tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.velrario.android.lift_tracker.model.Workout;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class WorkoutDayFragmentTest extends AppTest {

    private MainActivity main;
    private ListView list;

    @Before
    public void showTodayWithTwoWorkouts() {
        log(BENCH_PRESS, 0, 100, 10);
        log(SQUAT, 0, 200, 5);
        main = mainScreen();
        list = (ListView) main.findViewById(R.id.workout_list);
    }

    /**
     * An action counts as shown when its title string is among the texts found on the whole
     * screen, so the action mode's menu is checked by its visible labels.
     */
    private boolean actionShown(int title) {
        return texts(screen(main)).contains(main.getString(title));
    }

    private void action(int title) {
        click(screen(main), main.getString(title));
    }

    @Test
    public void tappingRowsTogglesThemAndTheActionMode() {
        tapRow(list, 0);
        View row = list.getChildAt(0);
        // A selected row's background is no longer a plain ColorDrawable; once the row is
        // deselected it goes back to the light grey colour checked at the end.
        assertFalse(row.getBackground() instanceof ColorDrawable);
        assertTrue(actionShown(R.string.graph));
        assertTrue(actionShown(R.string.edit));

        tapRow(list, 1);
        // Edit is offered only while a single row is selected, and delete stays for several.
        assertFalse(actionShown(R.string.edit));
        assertTrue(actionShown(R.string.delete));

        tapRow(list, 1);
        assertTrue(actionShown(R.string.edit));

        tapRow(list, 0);
        assertEquals(main.getResources().getColor(R.color.light_grey), ((ColorDrawable) row.getBackground()).getColor());
        // Deselecting the last selected row ends the action mode, so its actions disappear.
        assertFalse(actionShown(R.string.graph));
    }

    @Test
    public void swipingToAnotherDayDropsTheSelection() {
        tapRow(list, 0);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);

        // Paging back one day with smooth scrolling off lets idle() settle the change at once.
        pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        idle();

        assertFalse(actionShown(R.string.graph));
        // The page left behind keeps its list view, but its selection is gone and its rows are
        // back to the plain background.
        assertTrue(list.getChildAt(0).getBackground() instanceof ColorDrawable);

        // Two pages away, today's page falls outside the one neighbour ViewPager keeps by default,
        // and the test requires that its adapter's cursor is closed by then.
        Cursor todays = ((CursorAdapter) list.getAdapter()).getCursor();
        pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        idle();
        assertTrue(todays.isClosed());
    }

    @Test
    public void editSavesWeightAndRepsOfTheSelectedWorkoutOnly() {
        // This cursor is kept so the test can later require that saving replaced it and closed it.
        Cursor before = ((CursorAdapter) list.getAdapter()).getCursor();
        tapRow(list, 1);
        action(R.string.edit);
        assertEquals("Squat", shadowOf(dialog()).getTitle().toString());
        assertEquals("200", dialogView(EditText.class).getText().toString());
        // Spinner position 4 stands for the 5 logged reps, so a position is the rep count minus
        // one, and selecting 5 below saves 6 reps.
        assertEquals(4, dialogView(Spinner.class).getSelectedItemPosition());

        dialogView(EditText.class).setText("210");
        dialogView(Spinner.class).setSelection(5);
        press(AlertDialog.BUTTON_POSITIVE);

        List<Workout> workouts = workouts();
        assertEquals(100, workouts.get(0).getWeight());
        assertEquals(10, workouts.get(0).getRepCount());
        assertEquals(210, workouts.get(1).getWeight());
        assertEquals(6, workouts.get(1).getRepCount());
        // Each row shows five texts (name, "Legs", weight, " xN" and " lbs"), so texts 5 to 9 are
        // the second row.
        assertEquals(Arrays.asList("Squat", "Legs", "210", " x6", " lbs"), texts(list).subList(5, 10));
        assertTrue(before.isClosed());
        // Saving also ends the action mode.
        assertFalse(actionShown(R.string.delete));
    }

    @Test
    public void deleteAsksFirstThenDeletesTheSelectedWorkout() {
        tapRow(list, 0);
        action(R.string.delete);
        assertEquals("Bench Press", shadowOf(dialog()).getTitle().toString());
        // With one row selected, the dialog is titled with that workout's exercise and uses the
        // singular message.
        assertEquals(main.getString(R.string.confirm_delete), shadowOf(dialog()).getMessage().toString());

        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(1, workouts().size());
        assertEquals(SQUAT, workouts().get(0).getExerciseId());
        assertEquals(Arrays.asList("Squat", "Legs", "200", " x5", " lbs"), texts(list));
        assertFalse(actionShown(R.string.delete));
    }

    @Test
    public void deletingSeveralAsksInPluralAndCancelKeepsThem() {
        tapRow(list, 0);
        tapRow(list, 1);
        action(R.string.delete);
        // With several rows selected, the title is the plain Delete string and the message is the
        // plural one.
        assertEquals(main.getString(R.string.delete), shadowOf(dialog()).getTitle().toString());
        assertEquals(main.getString(R.string.confirm_delete_plural), shadowOf(dialog()).getMessage().toString());

        // Cancelling deletes nothing and keeps the selection, which is why delete can be chosen
        // again without tapping the rows.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, workouts().size());

        action(R.string.delete);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, workouts().size());
        // With no workouts left, the no_workouts text is looked for in the list's parent, not in
        // the list itself.
        assertTrue(texts((View) list.getParent()).contains(main.getString(R.string.no_workouts)));
    }

}
