package com.velrario.android.lift_tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrario.android.lift_tracker.database.orm.ExerciseORM;
import com.velrario.android.lift_tracker.model.Workout;
import com.velrario.android.lift_tracker.util.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

public class SelectExerciseActivityTest extends AppTest {

    private MainActivity main;
    private ShadowActivity.IntentForResult request;
    private ActivityController<SelectExerciseActivity> controller;

    /**
     * Opens SelectExerciseActivity with the main screen's Add action, as a user does, after
     * swiping back the given number of days.
     */
    private SelectExerciseActivity selectFromMainScreen(int daysBack) {
        main = mainScreen();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getCurrentItem() - daysBack, false);
        idle();
        click(screen(main), main.getString(R.string.add_workout));
        request = shadowOf(main).getNextStartedActivityForResult();
        controller = Robolectric.buildActivity(SelectExerciseActivity.class, request.intent).setup();
        idle();
        return controller.get();
    }

    private SelectExerciseActivity selectFromMainScreen() {
        return selectFromMainScreen(0);
    }

    private static ListView list(SelectExerciseActivity activity) {
        return (ListView) activity.findViewById(R.id.exercise_list);
    }

    private static void search(SelectExerciseActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.exercise_search)).setText(text);
        idle();
    }

    private static void tapExercise(SelectExerciseActivity activity, String name) {
        ListView list = list(activity);
        for (int position = 0; position < list.getCount(); position++) {
            Cursor row = (Cursor) list.getItemAtPosition(position);
            if (row.getString(row.getColumnIndex(ExerciseORM.COLUMN_NAME)).equals(name)) {
                tapRow(list, position);
                return;
            }
        }
        throw new AssertionError("No exercise " + name);
    }

    @Test
    public void loggedWorkoutIsSavedForTheShownDayAndListed() {
        SelectExerciseActivity select = selectFromMainScreen(1);

        tapExercise(select, "Squat");
        dialogView(EditText.class).setText("245");
        dialogView(Spinner.class).setSelection(4);
        press(AlertDialog.BUTTON_POSITIVE);

        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(main).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle();
        assertTrue(DateUtil.dateIsYesterday(workouts().get(0).getDate()));
        List<String> shown = texts(screen(main));
        assertEquals(Arrays.asList("Yesterday", "Squat", "Legs", "245", " x5", " lbs"),
                shown.subList(shown.indexOf("Yesterday"), shown.indexOf("Yesterday") + 6));
    }

    @Test
    public void recentTabAndSearchNarrowTheList() {
        log(SQUAT, 5, 200, 5);
        SelectExerciseActivity select = selectFromMainScreen();
        assertEquals(13, list(select).getCount());

        search(select, " BENCH ");
        assertEquals(Arrays.asList("Bench Press", "Chest", "Incline Bench Press", "Chest"), texts(list(select)));

        ((TabLayout) select.findViewById(R.id.select_exercise_tab_layout)).getTabAt(1).select();
        idle();
        assertEquals(0, list(select).getCount());

        search(select, "");
        assertEquals(Arrays.asList("Squat", "Legs"), texts(list(select)));
    }

    @Test
    public void aRowTappedWhileASearchLoadsOpensItsOwnExercise() {
        SelectExerciseActivity select = selectFromMainScreen();
        ListView list = list(select);

        ((EditText) select.findViewById(R.id.exercise_search)).setText("Squat");
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();

        assertEquals("Barbell Curl", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void theListsCursorIsClosedWhenASearchReplacesItAndWhenTheScreenCloses() {
        SelectExerciseActivity select = selectFromMainScreen();
        Cursor all = ((CursorAdapter) list(select).getAdapter()).getCursor();

        search(select, "Squat");
        assertTrue(all.isClosed());

        Cursor found = ((CursorAdapter) list(select).getAdapter()).getCursor();
        controller.destroy();
        assertTrue(found.isClosed());
    }

    @Test
    public void dialogIsPrefilledFromTheNewestWorkoutAndBlankWeightSavesZero() {
        log(BENCH_PRESS, 3, 100, 8);
        log(BENCH_PRESS, 1, 120, 6);
        SelectExerciseActivity select = selectFromMainScreen();

        tapExercise(select, "Bench Press");
        assertEquals("120", dialogView(EditText.class).getText().toString());
        assertEquals(5, dialogView(Spinner.class).getSelectedItemPosition());

        dialogView(EditText.class).setText(" ");
        press(AlertDialog.BUTTON_POSITIVE);
        Workout saved = workouts().get(2);
        assertEquals(0, saved.getWeight());
        assertEquals(6, saved.getRepCount());
    }

    @Test
    public void withoutHistoryTenRepsArePreselected() {
        SelectExerciseActivity select = selectFromMainScreen();

        tapExercise(select, "Deadlift");

        assertEquals("", dialogView(EditText.class).getText().toString());
        assertEquals("10", ((TextView) dialogView(Spinner.class).getSelectedView()).getText().toString());
    }

    @Test
    public void customExerciseIsCreatedInTheChosenCategoryAndListed() {
        SelectExerciseActivity select = selectFromMainScreen();
        search(select, "Zercher Squat");

        shadowOf(select).clickMenuItem(R.id.custom_exercise);
        idle();
        assertEquals("Zercher Squat", dialogView(EditText.class).getText().toString());
        Spinner categories = dialogView(Spinner.class);
        assertEquals("Legs", categories.getItemAtPosition(3));
        categories.setSelection(3);
        press(AlertDialog.BUTTON_POSITIVE);

        assertFalse(dialog().isShowing());
        assertEquals(Arrays.asList("Zercher Squat", "Legs"), texts(list(select)));
        assertEquals(14, ExerciseORM.count(select));
    }

    @Test
    public void blankNameShowsTheErrorAndKeepsTheDialogOpen() {
        SelectExerciseActivity select = selectFromMainScreen();

        shadowOf(select).clickMenuItem(R.id.custom_exercise);
        idle();
        dialogView(EditText.class).setText("   ");
        press(AlertDialog.BUTTON_POSITIVE);

        assertTrue(dialog().isShowing());
        assertEquals(select.getString(R.string.err_enter_exercise_name),
                ((TextView) dialog().findViewById(R.id.create_exercise_err)).getText().toString());
        assertEquals(13, ExerciseORM.count(select));
    }

}
