package com.velrario.android.lift_tracker;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.velrario.android.lift_tracker.database.orm.ExerciseORM;
import com.velrario.android.lift_tracker.database.orm.WorkoutORM;
import com.velrario.android.lift_tracker.model.Exercise;
import com.velrario.android.lift_tracker.model.Workout;

import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Plots weight against date for one or more exercises, one line per exercise, filtered by a date
 * range button.
 */
public class ProgressGraphActivity extends AppCompatActivity {

    /**
     * Class Constants
     */
    private static final String TAG = "ProgressGraphActivity";
    /**
     * The value must be an int array. A missing extra gives null, and the loader cannot iterate
     * null.
     */
    public static final String ARG_EXERCISE_ID = "ARG_EXERCISE_ID";

    /**
     * Components
     */
    private LinearLayout progressGraph;
    private Button cmdFilter1m;
    private Button cmdFilter2w;
    private Button cmdFilter3m;
    private Button cmdFilterAll;

    /**
     * Properties
     */
    private int[] exerciseIds;
    /**
     * Holds the view id of the selected filter button. WorkoutLoader switches on it and rejects
     * any other id.
     */
    private int currentFilter;
    private Map<Exercise, List<Workout>> exerciseMap;
    /**
     * Kept across reloads and keyed by exercise id, so a series keeps its color when the filter
     * changes.
     */
    private Map<Integer, GraphViewSeries.GraphViewSeriesStyle> exerciseColorMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_graph);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.drawable.ic_action_logo);
        }

        //Get the exercise ID
        exerciseIds = getIntent().getIntArrayExtra(ARG_EXERCISE_ID);

        //Get Components
        progressGraph = (LinearLayout) findViewById(R.id.progress_graph);

        //Set the Filter Click Events
        cmdFilterAll = (Button) findViewById(R.id.filter_all);
        // Uses the locale's infinity symbol as the label for the no-limit filter.
        cmdFilterAll.setText(String.valueOf(DecimalFormatSymbols.getInstance().getInfinity()));
        cmdFilterAll.setOnClickListener(cmdFilterClick);

        cmdFilter3m = (Button) findViewById(R.id.filter_3m);
        cmdFilter3m.setOnClickListener(cmdFilterClick);

        cmdFilter1m = (Button) findViewById(R.id.filter_1m);
        cmdFilter1m.setOnClickListener(cmdFilterClick);

        cmdFilter2w = (Button) findViewById(R.id.filter_2w);
        cmdFilter2w.setOnClickListener(cmdFilterClick);

        //Setup the current filter (Default is ALL)
        currentFilter = R.id.filter_all;

        //Reload the graph data
        reloadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            //If the use hits the back button in the ActionBar
            case android.R.id.home:
                //The back button was pressed
                finish();
                break;
        }
        // Returns true for every item, so unhandled menu items are also reported as consumed.
        return true;
    }

    /**
     * Runs the WorkoutLoader AsyncTask and then begins building the graph.
     */
    private void reloadData() {
        // Each filter click starts a new task, which loads its own map in the background and
        // hands it to exerciseMap on the UI thread.
        new WorkoutLoader().execute(exerciseIds);
    }

    /**
     * Creates a graph of the workouts within the `exerciseMap` field, one series per exercise.
     */
    @SuppressWarnings("UnsecureRandomNumberGeneration")
    private void loadGraph() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            // A single exercise titles the bar with its own name. With several exercises, the
            // legend (set below) names them instead.
            if(exerciseMap.size() == 1) {
                actionBar.setTitle(exerciseMap.keySet().iterator().next().getName());
            } else {
                actionBar.setTitle(R.string.exercise_progress);
            }
        }
        LineGraphView graphView = new LineGraphView(this, "");
        graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if(isValueX) {
                    // X values are epoch milliseconds, and the label drops the year. Y labels are
                    // truncated to whole numbers, so 102.5 is shown as "102".
                    return new SimpleDateFormat("MM/dd").format(new Date((long)value));
                } else {
                    return Integer.toString((int)value);
                }
            }
        });
        graphView.getGraphViewStyle().setVerticalLabelsWidth(100);
        graphView.getGraphViewStyle().setVerticalLabelsAlign(Paint.Align.CENTER);
        graphView.getGraphViewStyle().setNumHorizontalLabels(5);
        graphView.getGraphViewStyle().setNumVerticalLabels(4);
        graphView.getGraphViewStyle().setTextSize(32);
        graphView.setDrawDataPoints(true);
        graphView.setDataPointsRadius(15);
        graphView.setScrollable(true);
        graphView.setScalable(true);
        graphView.setShowLegend(exerciseMap.size() > 1);
        graphView.setLegendAlign(GraphView.LegendAlign.BOTTOM);
        graphView.getGraphViewStyle().setLegendWidth(600);
        graphView.getGraphViewStyle().setLegendBorder(15);
        graphView.getGraphViewStyle().setLegendMarginBottom(25);

        //Init the ExerciseColorMap
        if(exerciseColorMap == null) {
            exerciseColorMap = new HashMap<>();
        }

        //Add each exercise as a new graph view series
        for(Map.Entry<Exercise, List<Workout>> entry : exerciseMap.entrySet()) {
            //Get List<Workout> -> GraphViewData
            List<Workout> workouts = entry.getValue();
            // One point per workout, with x as the date in milliseconds and y as the weight. The
            // list arrives sorted oldest first.
            GraphView.GraphViewData[] data = new GraphView.GraphViewData[workouts.size()];
            for(int workoutIndx = 0; workoutIndx < workouts.size(); workoutIndx++) {
                Workout workout = workouts.get(workoutIndx);
                long workoutDate = workout.getDate().getTime();
                data[workoutIndx] = new GraphView.GraphViewData(workoutDate, workout.getWeight());
            }

            GraphViewSeries progressSeries;
            if(exerciseColorMap.containsKey(entry.getKey().getId())) {
                //Use the previously generated GraphViewSeriesStyle
                progressSeries = new GraphViewSeries(entry.getKey().getName(),
                        exerciseColorMap.get(entry.getKey().getId()),
                        data);
            } else {
                //Generate a random color
                Random rnd = new Random();
                // Each channel is drawn from 0 to 219, so pure white never appears. Alpha 255
                // makes the line opaque, and 10 is its thickness.
                progressSeries = new GraphViewSeries(entry.getKey().getName(),
                        new GraphViewSeries.GraphViewSeriesStyle(Color.argb(255, rnd.nextInt(220), rnd.nextInt(220), rnd.nextInt(220)), 10),
                        data);
                // Stored so later reloads reuse this color instead of drawing a new one.
                exerciseColorMap.put(entry.getKey().getId(), progressSeries.getStyle());
            }

            graphView.addSeries(progressSeries);
        }

        //Add the new Graph
        progressGraph.removeAllViews();
        // The old graph is removed first, so only one graph is ever shown.
        progressGraph.addView(graphView);
    }

    /**
     * A helper method which filters the list of workouts, returning only the workouts which occurred since the given date.
     * @param workouts The List<Workout> of all workouts.
     * @param since The Date which we want to filter the workouts from
     * @return Returns a List<Workout> with only the workouts that occurred during or after the `since` date.
     */
    private List<Workout> workoutsSinceDate(List<Workout> workouts, Date since) {
        // Keeps the input order and leaves the input list unchanged.
        List<Workout> filteredWorkouts = new ArrayList<>();
        long sinceTime = since.getTime();
        for(Workout workout : workouts) {
            // The cutoff is inclusive: a workout at exactly the cutoff instant is kept.
            if(workout.getDate().getTime() >= sinceTime) {
                filteredWorkouts.add(workout);
            }
        }
        return filteredWorkouts;
    }

    /**
     * The OnClickListener used on the filter buttons (i.e. 1M, 2W)
     */
    private View.OnClickListener cmdFilterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Set the Filter
            currentFilter = v.getId();

            //Set the colors on the buttons
            ViewGroup filterRow = (ViewGroup) v.getParent();
            // Recolors every Button under the clicked button's parent, so all filter buttons must
            // share that one parent.
            for (int itemPos = 0; itemPos < filterRow.getChildCount(); itemPos++) {
                View view = filterRow.getChildAt(itemPos);
                if (view instanceof Button) {
                    Button btn = (Button) view;
                    if(btn.getId() != v.getId()) {
                        //Set to not current value
                        btn.setTextColor(getResources().getColor(R.color.light_text));
                    }else{
                        //Set to selected value
                        btn.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }

            //Reload the data
            reloadData();
        }
    };

    /**
     * An AsyncTask used to load the workouts for the given Exercise ID(s)
     */
    private class WorkoutLoader extends AsyncTask<int[], Void, Map<Exercise, List<Workout>>> {
        @Override
        protected Map<Exercise, List<Workout>> doInBackground(int[]... params) {
            // Only the first argument is used, and execute is always called with a single array.
            int[] exerciseIds = params[0];

            //Load Exercise -> List<Workout> map
            Map<Exercise, List<Workout>> exerciseMap = new HashMap<>();
            for(Integer exerciseId : exerciseIds) {
                Log.i(TAG, "Loading progressGraph for exercise..." + exerciseId);
                Exercise exercise = ExerciseORM.findById(ProgressGraphActivity.this, exerciseId);
                List<Workout> workouts = WorkoutORM.findAllByExercise(ProgressGraphActivity.this, exerciseId);
                // The cutoff is measured from the current local time, taken separately for each
                // exercise.
                Calendar cal = Calendar.getInstance();
                switch (currentFilter){
                    case R.id.filter_all:
                        //Show all workouts, nothing to do here.
                        break;
                    case R.id.filter_3m:
                        //Filter out any workouts that did not occur within the last 3 months
                        cal.add(Calendar.MONTH, -3);
                        workouts = workoutsSinceDate(workouts, cal.getTime());
                        break;
                    case R.id.filter_1m:
                        //Filter out any workouts that did not occur within the last month
                        cal.add(Calendar.MONTH, -1);
                        workouts = workoutsSinceDate(workouts, cal.getTime());
                        break;
                    case R.id.filter_2w:
                        //Filter out any workouts that did not occur within the last 2 weeks
                        cal.add(Calendar.WEEK_OF_YEAR, -2);
                        workouts = workoutsSinceDate(workouts, cal.getTime());
                        break;
                    // Returning here leaves exerciseMap partly filled, but onPostExecute still
                    // draws whatever was loaded.
                    default:
                        Log.e(TAG, "ERROR: Unknown filter: " + currentFilter);
                        return exerciseMap;
                }

                //Sort workouts sequentially by date
                Collections.sort(workouts, new Comparator<Workout>() {
                    @Override
                    public int compare(Workout lhs, Workout rhs) {
                        // Sorts ascending, oldest first, so the line runs left to right through
                        // time.
                        return lhs.getDate().compareTo(rhs.getDate());
                    }
                });

                // exerciseMap is a HashMap, so the order of series and legend entries is not
                // fixed.
                exerciseMap.put(exercise, workouts);
            }

            return exerciseMap;
        }
        @Override
        protected void onPostExecute(Map<Exercise, List<Workout>> exerciseMap) {
            // onPostExecute runs on the UI thread, so loadGraph can safely replace the graph view.
            ProgressGraphActivity.this.exerciseMap = exerciseMap;
            loadGraph();
        }
    }

}
