package com.velrario.android.lift_tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velrario.android.lift_tracker.database.orm.WorkoutORM;
import com.velrario.android.lift_tracker.model.Workout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The steps the tests share: the app's AsyncTasks run at once, and its screens are driven as a
 * user drives them, starting from the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Exercise ids of assets/exercises.json.
     */
    static final int BENCH_PRESS = 1;
    static final int SQUAT = 7;

    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static InitializationActivity launch() {
        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Launches the app and opens the activity that InitializationActivity starts.
     */
    static MainActivity mainScreen() {
        return start(MainActivity.class, shadowOf(launch()).getNextStartedActivity());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static Date daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        return day.getTime();
    }

    static void log(int exerciseId, int daysAgo, int weight, int reps) {
        WorkoutORM.insertWorkout(RuntimeEnvironment.getApplication(), new Workout(daysAgo(daysAgo), exerciseId, weight, reps));
    }

    static List<Workout> workouts() {
        return WorkoutORM.list(RuntimeEnvironment.getApplication());
    }

    /**
     * The texts shown under root, in order.
     */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        for (View view : views(root, TextView.class)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> views = new ArrayList<V>();
        if (root.isShown() && type.isInstance(root)) {
            views.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return views;
    }

    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Clicks the shown view with this text, such as an action bar item.
     */
    static void click(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("No view shows " + text);
    }

    /**
     * Scrolls the row into view and taps it.
     */
    static void tapRow(ListView list, int position) {
        list.setSelection(position);
        idle();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static <V extends View> V dialogView(Class<V> type) {
        return views(dialog().getWindow().getDecorView(), type).get(0);
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

}
