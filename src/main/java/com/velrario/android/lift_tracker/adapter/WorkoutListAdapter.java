/*
 * Binds each workout row to its item: the exercise name and category, the weight, the rep count,
 * and the change in weight since the previous workout with the same exercise and rep count. Each
 * bind reads the row through WorkoutORM.cursorToWorkout, reaches the exercise and category through
 * the workout's getters, and queries every matching workout to find the one logged just before
 * this row.
 */
package com.velrario.android.lift_tracker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.velrario.android.lift_tracker.R;
import com.velrario.android.lift_tracker.database.orm.WorkoutORM;
import com.velrario.android.lift_tracker.model.Category;
import com.velrario.android.lift_tracker.model.Workout;

import java.util.List;

public class WorkoutListAdapter extends ResourceCursorAdapter {

    private static final String TAG = "WorkoutListAdapter";

    /**
     * Takes the cursor position of the most recent bindView call; it starts at -1 before any row
     * is bound.
     */
    private int _lastPosition = -1;
    
    public WorkoutListAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, layout, c, flags);
    }
    
    @Override
    public void bindView(View llRow, Context context, Cursor c) {
        int position = c.getPosition();
        
        // Builds the row from the cursor's current position, so the cursor must carry every column
        // that cursorToWorkout reads by name.
        Workout workout = WorkoutORM.cursorToWorkout(c);
        
        TextView txtName = (TextView)llRow.findViewById(R.id.exercise_name);
        txtName.setText(workout.getExercise(context).getName());
        
        Category category = workout.getExercise(context).getCategory(context);
        
        TextView txtCategory = (TextView)llRow.findViewById(R.id.exercise_category);
        txtCategory.setText(category.getName());
        
        TextView txtWeight = (TextView)llRow.findViewById(R.id.weight);
        txtWeight.setText(Integer.toString(workout.getWeight()));
        
        TextView txtReps = (TextView)llRow.findViewById(R.id.reps);
        // Adds a leading space and an "x" before the count, so 8 reps shows as " x8" after the
        // weight.
        txtReps.setText(String.format(" x%d", workout.getRepCount()));
        
        
        // Fetches the workouts (highest id first) with this exercise and rep count. The one right
        // after this row is the one compared against.
        List<Workout> workouts = WorkoutORM.findAllByExerciseAndRepCount(context, workout.getExerciseId(), workout.getRepCount(), Integer.MAX_VALUE);
        
        Workout lastWorkout = null;
        // With ids ordered from highest to lowest, a match at index i - 1 picks the next lower id.
        // For example, ids [9, 7, 4] with this row at 7 give the workout with id 4. If this row is
        // the oldest, or the only match, no element follows it and lastWorkout stays null.
        for (int i = 1; i < workouts.size(); i++) {
            if (workouts.get(i - 1).getId().equals(workout.getId())) {
                lastWorkout = workouts.get(i);
            }
        }
        
        TextView txtProgress = (TextView)llRow.findViewById(R.id.txt_progress);
        // The difference is always shown as a positive number with its own sign. For example, 135
        // now against 125 gives "+ 10" followed by the lbs string. Equal weights, or no earlier
        // workout, show only the lbs string in black.
        if (lastWorkout != null && lastWorkout.getWeight() < workout.getWeight()) {
            txtProgress.setText("+ " + (workout.getWeight() - lastWorkout.getWeight()) + context.getString(R.string.lbs));
            txtProgress.setTextColor(context.getResources().getColor(android.R.color.holo_green_light));
        } else if (lastWorkout != null && lastWorkout.getWeight() > workout.getWeight()) {
            txtProgress.setText("- " + (lastWorkout.getWeight() - workout.getWeight()) + context.getString(R.string.lbs));
            txtProgress.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
        } else {
            txtProgress.setText(R.string.lbs);
            txtProgress.setTextColor(context.getResources().getColor(R.color.black));
        }
        
        _lastPosition = position;
    }
}
