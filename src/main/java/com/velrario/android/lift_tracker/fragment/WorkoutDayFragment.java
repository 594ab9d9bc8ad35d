/*
 * Shows the workouts logged on one date as a selectable list, with a contextual action mode that
 * can graph, edit or delete the selected rows. onCreateView reads the date from the arguments,
 * labels it and calls reloadData. reloadData runs WorkoutLoader to query off the main thread, and
 * its onPostExecute swaps in the new cursor and calls workoutsLoaded, which binds the cursor to
 * the list and sizes selectedWorkouts to its row count. Row clicks flip flags in that array and
 * start or finish the action mode. The mode's callback turns the flags into a position list for
 * the graph, edit or delete methods, which read rows from the same shared cursor by position;
 * edits and deletes write through WorkoutORM, reload, and finish the mode, whose destroy callback
 * clears the selection.
 */
package com.velrario.android.lift_tracker.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrario.android.lift_tracker.ProgressGraphActivity;
import com.velrario.android.lift_tracker.R;
import com.velrario.android.lift_tracker.adapter.WorkoutListAdapter;
import com.velrario.android.lift_tracker.database.orm.WorkoutORM;
import com.velrario.android.lift_tracker.model.Workout;
import com.velrario.android.lift_tracker.util.DateUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WorkoutDayFragment extends Fragment {

    private static final String TAG = "WorkoutDayFragment";
    /**
     * Bundle key under which newInstance stores the date as epoch milliseconds; onCreateView reads
     * the date back with the same key.
     */
    private static final String ARG_WORKOUT_DATE_MILLIS = "workout_date_millis";

    /**
     * Color resource put back on a row when it is deselected, both by the click listener and by
     * unselectAllWorkouts.
     */
    private static final int DEFAULT_BACKGROUND = R.color.light_grey;

    /**
     * Raw pixel values passed straight to setPadding in the edit dialog; INPUT_SPACING also
     * separates the reps label from the weight field.
     */
    private static final int INPUT_SPACING = 100;
    private static final int INPUT_PADDING = 25;

    private Date workoutDate;
    /**
     * Cursor behind the list adapter, replaced on every reload; graph, edit and delete also read
     * rows from it by list position.
     */
    private Cursor workouts;
    private TextView txtDate;
    private TextView txtNoWorkouts;
    private ProgressBar loader;
    private ListView lstWorkouts;
    /**
     * Non-null only while the contextual action mode is showing; onDestroyActionMode sets it back
     * to null.
     */
    private ActionMode bottomMenu;
    /**
     * Action mode menu, captured in onCreateActionMode so the click listener can hide the edit
     * item.
     */
    private Menu menu;

    /**
     * One slot per cursor row, indexed by list position; null and false both mean unselected. It
     * is recreated on every load, so a reload drops any earlier selection.
     */
    private Boolean[] selectedWorkouts;

    /**
     * Returns a new instance of this fragment for the given workout date.
     */
    public static WorkoutDayFragment newInstance(long workoutDateMillis) {
        // Keeping the date in the arguments bundle rather than in a field lets it survive the
        // system recreating the fragment.
        WorkoutDayFragment fragment = new WorkoutDayFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_WORKOUT_DATE_MILLIS, workoutDateMillis);
        fragment.setArguments(args);
        return fragment;
    }

    public WorkoutDayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_workout_day, container, false);

        // Arguments must have been set through newInstance; a fragment built with the bare
        // constructor has none to read here.
        long workoutDateMillis = getArguments().getLong(ARG_WORKOUT_DATE_MILLIS);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(workoutDateMillis);
        workoutDate = cal.getTime();

        String dateDisplay;
        // Today and yesterday get the localized words, and any other date uses the locale's long
        // date format.
        if(DateUtil.dateIsToday(workoutDate)) {
            dateDisplay = getString(R.string.today);
        } else if(DateUtil.dateIsYesterday(workoutDate)) {
            dateDisplay = getString(R.string.yesterday);
        } else {
            dateDisplay = DateFormat.getDateInstance(DateFormat.LONG).format(workoutDate);
        }

        txtDate = (TextView) rootView.findViewById(R.id.txt_workout_date);
        txtDate.setText(dateDisplay);

        loader = (ProgressBar) rootView.findViewById(R.id.loader);

        lstWorkouts = (ListView) rootView.findViewById(R.id.workout_list);
        lstWorkouts.setOnItemClickListener(itemClickListener);
        txtNoWorkouts = (TextView) rootView.findViewById(R.id.txt_no_exercise);

        // Loading is asynchronous, so the view is returned before the list is filled;
        // workoutsLoaded hides the loader when the query finishes.
        reloadData();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list's cursor is closed with the fragment.
        if(workouts != null) {
            workouts.close();
        }
    }

    /**
     * Runs on the main thread after onPostExecute has stored the new cursor; the empty-list label
     * shows only when the query returned zero rows.
     */
    private void workoutsLoaded() {
        loader.setVisibility(View.GONE);
        Log.i(TAG, workouts.getCount() + " workouts loaded for Date: " + workoutDate);

        if(workouts.getCount() == 0) {
            txtNoWorkouts.setVisibility(View.VISIBLE);
        } else {
            txtNoWorkouts.setVisibility(View.GONE);
        }

        WorkoutListAdapter adapter = new WorkoutListAdapter(getActivity(), R.layout.workout_list_row, workouts, 0);
        lstWorkouts.setAdapter(adapter);

        // Its length must equal the cursor's row count, because click positions index straight
        // into it.
        selectedWorkouts = new Boolean[workouts.getCount()];
    }

    /**
     * Re-Load the data, re-populating the View
     */
    public void reloadData() {
        new WorkoutLoader().execute(workoutDate);
    }

    // ListView Listeners
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Slots start as null, so the first click marks a row true and later clicks flip it.
            if(selectedWorkouts[position] == null) {
                selectedWorkouts[position] = true;
            } else {
                selectedWorkouts[position] = !selectedWorkouts[position];
            }

            // Preserve Padding
            int paddingBottom = view.getPaddingBottom();
            int paddingTop = view.getPaddingTop();
            int paddingRight = view.getPaddingRight();
            int paddingLeft = view.getPaddingLeft();

            // Setting a background resource can replace the row's padding with the drawable's own,
            // which is why the padding is saved before and restored after.
            view.setBackgroundResource(selectedWorkouts[position] ?
                    R.drawable.list_selected_background : DEFAULT_BACKGROUND);

            // Restore Padding
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            // The count is rebuilt from the whole array on each click; for example, rows 0 and 2
            // selected gives 2, which hides the edit item below.
            int numSelectedWorkouts = 0;
            for(Boolean selectedWorkout : selectedWorkouts) {
                if(selectedWorkout != null && selectedWorkout) {
                    numSelectedWorkouts++;
                }
            }

            if(numSelectedWorkouts > 0) {
                // The mode's menu field is filled by onCreateActionMode when the mode starts, so
                // it is available to the findItem call that follows.
                if(bottomMenu == null) {
                    bottomMenu = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
                }

                MenuItem editItem = menu.findItem(R.id.action_edit);
                // Editing works on a single workout, so the item is hidden once two or more rows
                // are selected.
                if(numSelectedWorkouts > 1) {
                    editItem.setVisible(false);
                } else {
                    editItem.setVisible(true);
                }
            } else {
                if(bottomMenu != null) {
                    // Finishing triggers onDestroyActionMode, which nulls bottomMenu and clears
                    // every selection.
                    bottomMenu.finish();
                }
            }

        }
    };

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_main_bottom, menu);
            WorkoutDayFragment.this.menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the mode the menu was left unchanged.
            return false; // Return false if nothing is done
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Positions are collected in ascending order; flags [null, true, false, true] give [1,
            // 3].
            List<Integer> selectedWorkoutPositions = new ArrayList<Integer>();
            int index = -1;
            for(Boolean selectedWorkout : selectedWorkouts) {
                index++;

                if(selectedWorkout != null && selectedWorkout) {
                    selectedWorkoutPositions.add(index);
                }
            }

            switch(item.getItemId()) {
                case R.id.action_graph:
                    graphWorkouts(selectedWorkoutPositions);
                    return true;
                case R.id.action_edit:
                    editWorkouts(selectedWorkoutPositions);
                    return true;
                case R.id.action_delete:
                    deleteWorkouts(selectedWorkoutPositions);
                    return true;
            }
            // Unrecognized items are reported as not handled.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            WorkoutDayFragment.this.bottomMenu = null;
            // Clearing here covers every way the mode ends, including dismissal by the user, not
            // only the graph, edit and delete actions.
            unselectAllWorkouts();
        }
    };

    /**
     * Runs the date query off the main thread; onPostExecute stores the cursor on the main thread
     * and closes the one it replaces.
     */
    private class WorkoutLoader extends AsyncTask<Date, Void, Cursor> {
        @Override
        protected Cursor doInBackground(Date... params) {
            // Only the first argument is read; reloadData always passes exactly one date.
            Date workoutDate = params[0];
            return WorkoutORM.getFindAllByDateCursor(getActivity(), workoutDate);
        }

        @Override
        protected void onPostExecute(Cursor workouts) {
            super.onPostExecute(workouts);
            Cursor oldWorkouts = WorkoutDayFragment.this.workouts;
            WorkoutDayFragment.this.workouts = workouts;

            // The new cursor is bound to the list before the old one is closed, so the adapter is
            // never left on a closed cursor.
            workoutsLoaded();
            if(oldWorkouts != null) {
                oldWorkouts.close();
            }
        }
    }

    private void graphWorkouts(List<Integer> workoutPositions) {
        // One exercise ID per selected row in selection order; two rows for the same exercise put
        // that ID in twice.
        int[] workoutsToGraph = new int[workoutPositions.size()];

        int index = 0;
        for(Integer position : workoutPositions) {
            // Positions come from the list, so they index the same cursor the adapter displays.
            workouts.moveToPosition(position);
            workoutsToGraph[index] = WorkoutORM.cursorToWorkout(workouts).getExerciseId();
            index++;
        }

        Intent intent = new Intent(getActivity(), ProgressGraphActivity.class);
        // The whole ID array goes to the graph screen under its exercise ID key.
        intent.putExtra(ProgressGraphActivity.ARG_EXERCISE_ID, workoutsToGraph);
        startActivity(intent);

    }

    /**
     * Shows a dialog to edit the first of the selected workouts
     * @param workoutPositions The selected workout positions
     */
    private void editWorkouts(List<Integer> workoutPositions) {
        final Context context = getActivity();
        // With nothing selected there is no row to edit.
        if(workoutPositions.size() == 0) {
            return;
        }
        // Only the first position is used; since the edit item is hidden for multiple selections,
        // there is normally exactly one.
        workouts.moveToPosition(workoutPositions.get(0));
        final Workout workoutToEdit = WorkoutORM.cursorToWorkout(workouts);

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(workoutToEdit.getExercise(context).getName());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(INPUT_PADDING, INPUT_SPACING, INPUT_PADDING, INPUT_SPACING);

        final TextView lblWeight = new TextView(context);
        lblWeight.setText(R.string.enter_weight);
        layout.addView(lblWeight);

        final EditText txtWeight = new EditText(context);
        // A number input type keeps the keyboard numeric; the field starts with the current
        // weight.
        txtWeight.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtWeight.setHint(R.string.lbs);
        txtWeight.setText(Integer.toString(workoutToEdit.getWeight()));
        layout.addView(txtWeight);

        TextView lblReps = new TextView(context);
        lblReps.setText(R.string.enter_reps);
        lblReps.setPadding(0, INPUT_SPACING, 0, 0);
        layout.addView(lblReps);

        final Spinner txtRepCount = new Spinner(context);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.rep_count_selection, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        txtRepCount.setAdapter(adapter);
        // Spinner position and rep count differ by one in both directions: 5 reps selects position
        // 4, and the OK handler adds one back.
        txtRepCount.setSelection(workoutToEdit.getRepCount() - 1);
        layout.addView(txtRepCount);

        alert.setView(layout);

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Integer weightLifted;
                // An empty or blank weight field is saved as 0.
                if(txtWeight.getText() == null || txtWeight.getText().toString().trim().length() == 0) {
                    weightLifted = 0;
                } else {
                    weightLifted = Integer.parseInt(txtWeight.getText().toString());
                }
                Integer numReps = txtRepCount.getSelectedItemPosition() + 1;
                workoutToEdit.setWeight(weightLifted);
                workoutToEdit.setRepCount(numReps);
                // After the database write, reloadData refreshes the list and finishing the mode
                // clears the selection.
                WorkoutORM.updateWorkout(context, workoutToEdit.getId(), workoutToEdit.getWeight(), workoutToEdit.getRepCount());
                reloadData();
                bottomMenu.finish();
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Do nothing
            }
        });

        alert.show();
    }

    /**
     * Deletes a list of workouts, based on the positions passed to this method
     * @param workoutPositions The workout positions to delete
     */
    private void deleteWorkouts(List<Integer> workoutPositions) {
        final Context context = getActivity();

        // Rows are copied out of the cursor before the dialog opens, so the confirm handler works
        // from these objects even if the cursor is swapped by a reload.
        final List<Workout> workoutsToDelete = new ArrayList<Workout>();
        for(Integer position : workoutPositions) {
            workouts.moveToPosition(position);
            workoutsToDelete.add(WorkoutORM.cursorToWorkout(workouts));
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        // A single deletion is titled with its exercise name; several use the generic title and
        // plural message.
        if(workoutsToDelete.size() == 1) {
            alert.setTitle(workoutsToDelete.get(0).getExercise(context).getName());
            alert.setMessage(R.string.confirm_delete);
        } else {
            alert.setTitle(R.string.delete);
            alert.setMessage(R.string.confirm_delete_plural);
        }

        alert.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Each workout is removed by its own ORM call.
                for (Workout workout : workoutsToDelete) {
                    WorkoutORM.deleteWorkout(context, workout);
                }
                reloadData();
                bottomMenu.finish();
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Do nothing
            }
        });

        alert.show();
    }

    /**
     * Repaints only the selected rows currently on screen, then resets the selection array and
     * ends the action mode.
     */
    public void unselectAllWorkouts() {
        if(lstWorkouts != null && selectedWorkouts != null) {
            int index = 0;
            for(Boolean selected : selectedWorkouts) {
                if(selected != null && selected) {

                    // desired child = desired position - first position on screen
                    int firstPosition = lstWorkouts.getFirstVisiblePosition() - lstWorkouts.getHeaderViewsCount();
                    int wantedChild = index - firstPosition;

                    // Check if desired row is on screen
                    if (wantedChild < 0 || wantedChild >= lstWorkouts.getChildCount()) {
                        // Off-screen rows have no child view to repaint, so they are logged and
                        // skipped.
                        Log.w(TAG, "Unable to get view for desired position, because it's not being displayed on screen.");
                        index++;
                        continue;
                    }
                    lstWorkouts.getChildAt(wantedChild).setBackgroundResource(DEFAULT_BACKGROUND);
                }
                index++;
            }
        }

        if(selectedWorkouts != null) { // Reset selection
            // Replaced with a fresh array of the same length whose slots are all null, which
            // counts as unselected.
            selectedWorkouts = new Boolean[selectedWorkouts.length];
        }
        if(bottomMenu != null) { // Hide bottom-bar
            // When called from onDestroyActionMode, bottomMenu is already null, so the mode is not
            // finished a second time.
            bottomMenu.finish();
        }
    }

}
