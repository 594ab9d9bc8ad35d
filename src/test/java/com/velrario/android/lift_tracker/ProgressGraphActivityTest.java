package com.velrario.android.lift_tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ProgressGraphActivityTest extends AppTest {

    /**
     * Records the data points and texts that a graph draws.
     */
    private static class Drawing extends Canvas {
        final List<PointF> points = new ArrayList<PointF>();
        final List<String> texts = new ArrayList<String>();

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            points.add(new PointF(cx, cy));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }
    }

    @Before
    public void logBenchPressOverFourMonthsAndSquatToday() {
        log(BENCH_PRESS, 0, 100, 10);
        log(BENCH_PRESS, 120, 80, 10);
        log(BENCH_PRESS, 20, 90, 10);
        log(SQUAT, 0, 200, 5);
    }

    /**
     * Selects the rows of today's page and opens the graph with its Graph action.
     */
    private static ProgressGraphActivity graph(int... rows) {
        MainActivity main = mainScreen();
        for (int row : rows) {
            tapRow((ListView) main.findViewById(R.id.workout_list), row);
        }
        click(screen(main), main.getString(R.string.graph));
        return start(ProgressGraphActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static View graphView(ProgressGraphActivity activity) {
        return ((ViewGroup) activity.findViewById(R.id.progress_graph)).getChildAt(0);
    }

    private static Drawing draw(ProgressGraphActivity activity) {
        Drawing drawing = new Drawing();
        graphView(activity).draw(drawing);
        return drawing;
    }

    private static String day(int daysAgo) {
        return new SimpleDateFormat("MM/dd").format(daysAgo(daysAgo));
    }

    /**
     * How many days ago the logged workouts' dates label shows.
     */
    private static int labelDaysAgo(String label) {
        for (int days = 0; days <= 120; days++) {
            if (day(days).equals(label)) {
                return days;
            }
        }
        throw new AssertionError("No logged day shows " + label);
    }

    /**
     * Sends a touch to the view with a finger at each x, across its middle.
     */
    private static void touch(View view, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = view.getHeight() / 2f;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void oneExerciseIsDrawnOldestFirstUnderItsName() {
        ProgressGraphActivity activity = graph(0);

        assertEquals("Bench Press", activity.getSupportActionBar().getTitle());
        Drawing drawing = draw(activity);
        assertEquals(3, drawing.points.size());
        for (int i = 1; i < 3; i++) {
            assertTrue(drawing.points.get(i).x > drawing.points.get(i - 1).x);
            assertTrue(drawing.points.get(i).y < drawing.points.get(i - 1).y);
        }
        assertEquals(day(120), drawing.texts.get(4));
        assertEquals(day(0), drawing.texts.get(8));
        assertEquals("100", drawing.texts.get(0));
        assertEquals("80", drawing.texts.get(3));
        assertFalse(drawing.texts.contains("Bench Press"));
    }

    @Test
    public void filterButtonsKeepOnlyRecentWorkoutsAndMarkTheCurrentFilter() {
        ProgressGraphActivity activity = graph(0);
        Button all = (Button) activity.findViewById(R.id.filter_all);
        Button threeMonths = (Button) activity.findViewById(R.id.filter_3m);
        int white = activity.getResources().getColor(R.color.white);
        int lightText = activity.getResources().getColor(R.color.light_text);
        assertEquals(white, all.getCurrentTextColor());

        threeMonths.performClick();
        idle();
        assertEquals(2, draw(activity).points.size());
        assertEquals(white, threeMonths.getCurrentTextColor());
        assertEquals(lightText, all.getCurrentTextColor());

        activity.findViewById(R.id.filter_1m).performClick();
        idle();
        assertEquals(2, draw(activity).points.size());

        activity.findViewById(R.id.filter_2w).performClick();
        idle();
        assertEquals(1, draw(activity).points.size());
        assertEquals(lightText, threeMonths.getCurrentTextColor());

        all.performClick();
        idle();
        assertEquals(3, draw(activity).points.size());
    }

    @Test
    public void severalExercisesShareTheGraphWithALegend() {
        ProgressGraphActivity activity = graph(0, 1);

        assertEquals(activity.getString(R.string.exercise_progress), activity.getSupportActionBar().getTitle());
        Drawing drawing = draw(activity);
        assertEquals(4, drawing.points.size());
        assertTrue(drawing.texts.contains("Bench Press"));
        assertTrue(drawing.texts.contains("Squat"));
    }

    @Test
    public void sameExerciseSelectedTwiceIsOneLine() {
        log(BENCH_PRESS, 0, 105, 8);

        ProgressGraphActivity activity = graph(0, 2);

        assertEquals("Bench Press", activity.getSupportActionBar().getTitle());
        Drawing drawing = draw(activity);
        assertEquals(4, drawing.points.size());
        assertFalse(drawing.texts.contains("Bench Press"));
    }

    @Test
    public void aPinchNarrowsTheShownDatesAndADragToTheRightShowsEarlierOnes() {
        ProgressGraphActivity activity = graph(0);
        View view = graphView(activity);
        draw(activity);
        float middle = view.getWidth() / 2f;
        int secondFinger = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        touch(view, MotionEvent.ACTION_DOWN, middle - 100);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | secondFinger, middle - 100, middle + 100);
        touch(view, MotionEvent.ACTION_MOVE, middle - 150, middle + 150);
        touch(view, MotionEvent.ACTION_MOVE, middle - 200, middle + 200);
        touch(view, MotionEvent.ACTION_POINTER_UP | secondFinger, middle - 200, middle + 200);
        Drawing pinched = draw(activity);
        int first = labelDaysAgo(pinched.texts.get(4));
        int last = labelDaysAgo(pinched.texts.get(8));
        assertTrue(first < 120);
        assertTrue(last > 0);

        touch(view, MotionEvent.ACTION_MOVE, middle - 200);
        touch(view, MotionEvent.ACTION_MOVE, middle - 150);
        touch(view, MotionEvent.ACTION_UP, middle - 150);
        Drawing dragged = draw(activity);
        assertTrue(labelDaysAgo(dragged.texts.get(4)) > first);
        assertTrue(labelDaysAgo(dragged.texts.get(8)) > last);
    }

}
