package com.velrario.android.lift_tracker;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTest {

    /**
     * The texts of the page in view; the pager keeps the pages beside it too.
     */
    private static List<String> shownDay(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return texts(pager.getChildAt(i));
            }
        }
        throw new AssertionError("No page in view");
    }

    @Test
    public void showsTodaysWorkouts() {
        log(SQUAT, 0, 225, 5);

        List<String> day = shownDay(mainScreen());

        assertEquals(Arrays.asList("Today", "Squat", "Legs", "225", " x5", " lbs"), day);
    }

    @Test
    public void swipingBackShowsYesterdayThenEarlierDatesWithTheirWorkouts() {
        log(SQUAT, 3, 190, 5);
        log(SQUAT, 2, 200, 5);
        log(SQUAT, 0, 220, 5);
        MainActivity main = mainScreen();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);

        pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        idle();
        assertEquals(Arrays.asList("Yesterday", main.getString(R.string.no_workouts)), shownDay(main));

        pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        idle();
        assertEquals(Arrays.asList(DateFormat.getDateInstance(DateFormat.LONG).format(daysAgo(2)),
                "Squat", "Legs", "200", " x5", "+ 10 lbs"), shownDay(main));
    }

    @Test
    public void progressComparesWithThePreviousWorkoutOfTheSameExerciseAndReps() {
        log(BENCH_PRESS, 3, 100, 8);
        log(BENCH_PRESS, 2, 150, 5);
        log(BENCH_PRESS, 0, 110, 8);
        log(SQUAT, 3, 200, 5);
        log(SQUAT, 0, 190, 5);
        log(BENCH_PRESS, 0, 150, 5);

        ListView list = (ListView) mainScreen().findViewById(R.id.workout_list);

        assertProgress("+ 10 lbs", android.R.color.holo_green_light, list, 0);
        assertProgress("- 10 lbs", android.R.color.holo_red_light, list, 1);
        assertProgress(" lbs", R.color.black, list, 2);
    }

    private static void assertProgress(String text, int color, ListView list, int position) {
        TextView progress = (TextView) list.getChildAt(position).findViewById(R.id.txt_progress);
        assertEquals(text, progress.getText().toString());
        assertEquals(list.getResources().getColor(color), progress.getCurrentTextColor());
    }

}
