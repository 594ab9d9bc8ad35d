/*
 * Lets the user pick an exercise from a searchable list with All and Recent tabs, or create a
 * custom one, and then records a workout of a weight and a rep count for the date passed in the
 * launching intent. Every change to the search text, a tab switch or a newly created exercise
 * starts an ExerciseLoader. The loader picks one of four queries on a background thread, hands the
 * new cursor to the field on the UI thread, rebuilds the list adapter and closes the cursor it
 * replaced. Tapping a row reads that row from the shared cursor, prefills a dialog from the
 * exercise's first stored workout, saves the new workout and finishes with RESULT_OK.
 */
package com.velrario.android.lift_tracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrario.android.lift_tracker.adapter.ExerciseListAdapter;
import com.velrario.android.lift_tracker.database.orm.CategoryORM;
import com.velrario.android.lift_tracker.database.orm.ExerciseORM;
import com.velrario.android.lift_tracker.database.orm.WorkoutORM;
import com.velrario.android.lift_tracker.model.Category;
import com.velrario.android.lift_tracker.model.Exercise;
import com.velrario.android.lift_tracker.model.Workout;

import java.util.Date;
import java.util.List;

public class SelectExerciseActivity extends AppCompatActivity {
    /**
     * Pixel padding for the workout dialog built in code; INPUT_SPACING is also the top and bottom
     * padding and the gap above the reps label.
     */
    private static final int INPUT_PADDING = 25;
    private static final int INPUT_SPACING = 100;
    private static final String TAG = "SelectExerciseActivity";
    /**
     * The launching intent must carry this extra as a long millisecond timestamp; it becomes the
     * date of every workout saved here.
     */
    public static final String ARG_EXERCISE_DATE = "ARG_EXERCISE_DATE";

    private long exerciseDate;

    private ListView lstExercises;
    /**
     * Backs the list, so list positions are cursor rows; each finished load replaces it, and the
     * replaced cursor is closed then, or in onDestroy.
     */
    private Cursor exerciseListCursor;
    private ExerciseListAdapter listAdapter;
    private EditText txtSearch;
    /**
     * Set when a row is tapped and read later by that dialog's OK button.
     */
    private Exercise selectedExercise;
    /**
     * Starts as All to match the first tab added in onCreate; the loader reads it to choose its
     * query.
     */
    private FilterType currentFilter = FilterType.All;
    private TabLayout _tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_exercise);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.drawable.ic_action_logo);
        }

        exerciseDate = getIntent().getExtras().getLong(ARG_EXERCISE_DATE);
        Log.i(TAG, "Exercise Date: " + new Date(exerciseDate).toString());

        lstExercises = (ListView) findViewById(R.id.exercise_list);
        lstExercises.setOnItemClickListener(exerciseSelectedEvent);
        txtSearch = (EditText) findViewById(R.id.exercise_search);
        txtSearch.addTextChangedListener(txtSearchWatcher);

        _tabLayout = (TabLayout) findViewById(R.id.select_exercise_tab_layout);
        // Each tab is tagged with its own string resource id, so the listener can switch on the
        // tag; the (int) cast unboxes the Integer tag.
        _tabLayout.addTab(_tabLayout.newTab().setText(R.string.all).setTag(R.string.all));
        _tabLayout.addTab(_tabLayout.newTab().setText(R.string.recent).setTag(R.string.recent));
        _tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a change of tab reloads; reselecting the current tab does nothing, and a
                // tag matching neither case leaves the filter unchanged.
                switch((int) tab.getTag()) {
                    case R.string.recent:
                        currentFilter = FilterType.Recent;
                        reloadData();
                        break;
                    case R.string.all:
                        currentFilter = FilterType.All;
                        reloadData();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // First load, with the All filter and whatever text the search field holds.
        reloadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list's cursor is closed with the screen.
        if(exerciseListCursor != null) {
            exerciseListCursor.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_exercise, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True is returned for every item, including ones neither case handles.
        int id = item.getItemId();

        switch (id) {
            case R.id.custom_exercise:
                Log.i(TAG, "Adding custom exercise...");
                showCustomExercisePrompt();
                break;
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    /**
     * Shows an AlertDialog prompting for the user to input a custom exercise
     */
    private void showCustomExercisePrompt() {
        // Hides the keyboard opened for the search field before the dialog covers it.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.create_exercise_dialog, null);

        // The spinner entries are built from this list in the same order, so spinner position i
        // maps to categoryList.get(i) when the exercise is saved.
        final List<Category> categoryList = CategoryORM.list(this);
        String[] spinnerData = new String[categoryList.size()];
        for(int i = 0; i < categoryList.size(); i++) {
            spinnerData[i] = categoryList.get(i).getName();
        }

        //Setup our spinner
        final Spinner categorySpinner = (Spinner) layout.findViewById(R.id.select_category);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, spinnerData);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);

        final EditText txtExerciseName = (EditText) layout.findViewById(R.id.txt_exercise_name);

        // Carries the current search text over as the starting name of the new exercise.
        if(txtSearch.getText() != null) {
            txtExerciseName.setText(txtSearch.getText().toString());
        }

        final TextView txtError = (TextView) layout.findViewById(R.id.create_exercise_err);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add_custom_exercise);
        builder.setView(layout);
        // No listener is given here; a real one is set on the button after show(), because the
        // button exists only once the dialog is shown and the builder's listener would always
        // dismiss the dialog.
        builder.setPositiveButton(R.string.create, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open unless a valid name was saved, so the error text set below
                // stays visible.
                boolean wantToCloseDialog = false;

                String exerciseName = null;
                if(txtExerciseName.getText() != null) {
                    exerciseName = txtExerciseName.getText().toString().trim();
                }

                Category category = categoryList.get(categorySpinner.getSelectedItemPosition());

                // The name is trimmed first, so a name of only spaces counts as empty.
                if(exerciseName != null && exerciseName.length() > 0) {
                    Log.i(TAG, "Exercise: " + exerciseName);
                    Log.i(TAG, "Category: " + category.getName());

                    Exercise exercise = new Exercise(exerciseName, category);

                    ExerciseORM.insertExercise(SelectExerciseActivity.this, exercise);
                    // Reloads under the current filter and search text so the new exercise can
                    // appear in the list.
                    reloadData();

                    wantToCloseDialog = true;
                } else {
                    Log.i(TAG, "Unable to create exercise, name was empty..");
                    txtError.setText(R.string.err_enter_exercise_name);
                }

                if(wantToCloseDialog) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Runs an AsyncTask to reload the exercise list
     */
    private void reloadData() {
        (new ExerciseLoader()).execute();
    }

    /**
     * Only afterTextChanged acts; each edit starts its own loader, and execute() queues loaders on
     * AsyncTask's default serial executor, so they finish in the order the edits were made.
     */
    private TextWatcher txtSearchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            (new ExerciseLoader()).execute();
        }
    };

    private AdapterView.OnItemClickListener exerciseSelectedEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter wraps exerciseListCursor, so the tapped position is also the cursor row
            // to read.
            SelectExerciseActivity.this.exerciseListCursor.moveToPosition(position);
            SelectExerciseActivity.this.selectedExercise = ExerciseORM.cursorToExercise(SelectExerciseActivity.this, exerciseListCursor);

            Workout lastWorkout = null;
            // The first workout returned, if any, is taken as the previous one and prefills the
            // weight and reps below.
            List<Workout> workouts = WorkoutORM.findAllByExercise(SelectExerciseActivity.this, selectedExercise.getId().intValue(), 1);

            if(workouts.size() > 0) {
                lastWorkout = workouts.get(0);
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(SelectExerciseActivity.this);

            alert.setTitle(selectedExercise.getName());

            LinearLayout layout = new LinearLayout(SelectExerciseActivity.this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(INPUT_PADDING, INPUT_SPACING, INPUT_PADDING, INPUT_SPACING);

            TextView lblWeight = new TextView(SelectExerciseActivity.this);
            lblWeight.setText(R.string.enter_weight);
            layout.addView(lblWeight);

            final EditText txtWeight = new EditText(SelectExerciseActivity.this);
            // TYPE_CLASS_NUMBER without signed or decimal flags lets the keyboard enter only
            // digits.
            txtWeight.setInputType(InputType.TYPE_CLASS_NUMBER);
            txtWeight.setHint(R.string.lbs);
            txtWeight.setText(lastWorkout == null ? "" : Integer.toString(lastWorkout.getWeight()));
            layout.addView(txtWeight);

            TextView lblReps = new TextView(SelectExerciseActivity.this);
            lblReps.setText(R.string.enter_reps);
            lblReps.setPadding(0, INPUT_SPACING, 0, 0);
            layout.addView(lblReps);

            final Spinner txtRepCount = new Spinner(SelectExerciseActivity.this);

            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(SelectExerciseActivity.this,
                    R.array.rep_count_selection, R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            txtRepCount.setAdapter(adapter);
            // Spinner position is rep count minus one: with no previous workout, position 9 means
            // 10 reps; a previous workout of 5 reps selects position 4.
            txtRepCount.setSelection(lastWorkout == null ? 9 : lastWorkout.getRepCount() - 1);

            layout.addView(txtRepCount);
            alert.setView(layout);

            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Integer weightLifted;

                    // An empty or blank weight is saved as 0; otherwise the digits are parsed as
                    // typed.
                    if(txtWeight.getText() == null || txtWeight.getText().toString().trim().length() == 0) {
                        weightLifted = 0;
                    } else {
                        weightLifted = Integer.parseInt(txtWeight.getText().toString());
                    }

                    // The reverse of the spinner mapping above: position 7 is saved as 8 reps.
                    Workout newWorkout = new Workout(new Date(exerciseDate), selectedExercise.getId(),
                            weightLifted, txtRepCount.getSelectedItemPosition() + 1);
                    WorkoutORM.insertWorkout(SelectExerciseActivity.this, newWorkout);
                    // The caller gets RESULT_OK with an empty intent, then this screen closes.
                    Intent resultIntent = new Intent();
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });

            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });

            alert.show();
        }
    };

    /**
     * Runs after the exercise list is loaded. Updates the UI accordingly.
     */
    private void exercisesLoaded() {
        // onPostExecute already runs on the UI thread, and runOnUiThread runs the Runnable at once
        // when called from that thread, so the adapter is replaced before onPostExecute closes the
        // old cursor.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, SelectExerciseActivity.this.exerciseListCursor.getCount() + " exercises loaded...");

                // A new adapter is built for every load rather than swapping the cursor into the
                // existing one.
                SelectExerciseActivity.this.listAdapter = new ExerciseListAdapter(SelectExerciseActivity.this,
                        R.layout.exercise_list_row, exerciseListCursor, 0);

                SelectExerciseActivity.this.lstExercises.setAdapter(SelectExerciseActivity.this.listAdapter);
            }
        });
    }

    private enum FilterType {
        All, Recent
    }

    /**
     * Loads the exercise list on a background thread.
     */
    private class ExerciseLoader extends AsyncTask<Void, Void, Cursor> {
        @Override
        protected Cursor doInBackground(Void... params) {
            // The local shadows the field on purpose: the field changes only in onPostExecute, on
            // the UI thread, so the list never sees a half-finished swap.
            Cursor exerciseListCursor = null;
            // The search text and currentFilter are read on the background thread as they stand
            // when the task runs.
            String searchQuery = txtSearch.getText() != null ? txtSearch.getText().toString() : null;
            // Blank or whitespace-only text loads the full list for the tab; otherwise the trimmed
            // text is searched, so " squat " on the Recent tab queries
            // getRecentExercisesWhereNameLikeCursor with "squat".
            if(searchQuery == null || searchQuery.trim().length() <= 0) {
                Log.i(TAG, "Displaying whole exercise database...");
                switch (currentFilter) {
                    case All:
                        exerciseListCursor = ExerciseORM.getListCursor(SelectExerciseActivity.this);
                        break;
                    case Recent:
                        exerciseListCursor = ExerciseORM.getRecentExercisesCursor(SelectExerciseActivity.this);
                        break;
                }

            } else {
                searchQuery = searchQuery.trim();
                Log.i(TAG, "Searching exercise database for: " + searchQuery);
                switch (currentFilter) {
                    case All:
                        exerciseListCursor = ExerciseORM.getAllByNameLikeCursor(SelectExerciseActivity.this, searchQuery);
                        break;
                    case Recent:
                        exerciseListCursor = ExerciseORM.getRecentExercisesWhereNameLikeCursor(SelectExerciseActivity.this, searchQuery);
                        break;
                }
            }

            return exerciseListCursor;
        }

        /**
         * Swaps the loaded cursor in on the UI thread, together with the list's adapter, and
         * closes the one it replaces.
         */
        @Override
        protected void onPostExecute(Cursor exerciseListCursor) {
            super.onPostExecute(exerciseListCursor);
            // The old cursor is closed only after exercisesLoaded has given the list an adapter on
            // the new cursor, so the list is never left reading a closed cursor.
            Cursor oldCursor = SelectExerciseActivity.this.exerciseListCursor;
            SelectExerciseActivity.this.exerciseListCursor = exerciseListCursor;
            exercisesLoaded();
            if(oldCursor != null) {
                oldCursor.close();
            }
        }
    }
}
