package com.velrario.android.lift_tracker;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.velrario.android.lift_tracker.database.orm.CategoryORM;
import com.velrario.android.lift_tracker.database.orm.ExerciseORM;
import com.velrario.android.lift_tracker.model.Category;
import com.velrario.android.lift_tracker.model.Exercise;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The InitializationActivity loads the exercises and categories from assets into the database,
 * and then starts the MainActivity.
 */
public class InitializationActivity extends Activity {

    /**
     * Class Constants
     */
    private static final String TAG = "InitializationActivity";

    /**
     * View Components
     */
    private TextView txtInitializing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before any other setup, so failures later in this activity's
        // startup are reported.
        Fabric.with(this, new Crashlytics(), new Answers());

        //Hide the Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Set the content view
        setContentView(R.layout.activity_initialization);

        //Find components
        txtInitializing = (TextView) findViewById(R.id.txt_initializing);

        //Begin the initialization async task...
        InitializeAsync async = new InitializeAsync();
        // Runs the setup off the UI thread. The task always ends by opening MainActivity, whether
        // or not loading succeeded.
        async.execute();
    }

    /**
     * Starts the MainActivity and finishes this activity.
     */
    private void appInitialized(){
        // doInBackground runs on a worker thread, so starting MainActivity and finishing this
        // activity are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Starts the MainActivity, and stop this activity
                Intent intent = new Intent(InitializationActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * The InitializeAsync task handles initialization procedures, such as installing the default exercises and categories
     * for the app.
     */
    private class InitializeAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Used only for the timing log line after the work finishes.
            Date start = new Date();

            // Any failure lands in the catch below: a missing asset, malformed JSON, a missing key
            // or a database error. Rows inserted before the failure stay in place.
            try {
                //Load the initial JSON exercises json
                JSONObject exerciseData = loadExercises();

                //Parse the categories
                JSONArray categoriesArray = exerciseData.getJSONArray("categories");

                //Ensure all categories have been already inserted
                int categoryCount = CategoryORM.count(InitializationActivity.this);
                final int jsonCategoryCount = categoriesArray.length();
                Log.i(TAG, "There are " + categoryCount + " categories in the database, and " + jsonCategoryCount + " categories from JSON...");
                // This compares counts only. A database holding the same number of categories but
                // with different ids is not rescanned. Any mismatch, including more rows than the
                // JSON has, triggers the full scan.
                if(categoryCount != jsonCategoryCount){
                    //A category is missing, user ORM to determine which one is missing
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Views may only be touched on the UI thread, so the slow-path message
                            // is posted there.
                            txtInitializing.setText(R.string.initializing_slow);
                        }
                    });
                    // Only ids that findById cannot find are inserted. Existing rows are never
                    // updated, so running this again inserts nothing new.
                    for(int catIndx = 0; catIndx < categoriesArray.length(); catIndx++){
                        //Check if the category has not been inserted yet
                        JSONObject categoryJSON = categoriesArray.getJSONObject(catIndx);
                        Category category = new Category(categoryJSON.getInt("id"), categoryJSON.getString("name"));
                        Category existingCategory = CategoryORM.findById(InitializationActivity.this, category.getId());
                        if(existingCategory == null){
                            //Category is missing, insert into the database
                            Log.i(TAG, "Category[" + category.getId() + "] has not been inserted yet...");
                            CategoryORM.insertCategory(InitializationActivity.this, category);
                        }
                    }
                }

                //Parse the exercises
                JSONArray exercisesArray = exerciseData.getJSONArray("exercises");
                int exerciseCount = ExerciseORM.count(InitializationActivity.this);
                final int jsonExerciseCount = exercisesArray.length();
                Log.i(TAG, "There are " + exerciseCount + " exercises in the database, and " + jsonExerciseCount + " exercises from JSON...");
                // Unlike categories, exercises are rescanned only when the database has fewer rows
                // than the JSON. Equal or larger counts skip the scan.
                if(exerciseCount < jsonExerciseCount){
                    //An exercise is missing, user ORM to determine which one is missing
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtInitializing.setText(R.string.initializing_slow);
                        }
                    });
                    for(int exIndx = 0; exIndx < exercisesArray.length(); exIndx++){
                        //Check if the exercise has not been inserted yet
                        JSONObject exerciseJSON = exercisesArray.getJSONObject(exIndx);
                        // Categories are inserted before exercises, so each categoryId should
                        // already exist by the time its exercise is inserted.
                        Exercise exercise = new Exercise(exerciseJSON.getInt("id"), exerciseJSON.getString("name"), exerciseJSON.getInt("categoryId"));
                        Exercise existingExercise = ExerciseORM.findById(InitializationActivity.this, exercise.getId());
                        if(existingExercise == null){
                            //Exercise is missing, insert into the database
                            Log.i(TAG, "Exercise[" + exercise.getId() + "] has not been inserted yet...");
                            ExerciseORM.insertExercise(InitializationActivity.this, exercise);
                        }
                    }
                }

            } catch(Exception ex) {
                Log.i(TAG, "Error loading exercises: " + ex);
                ex.printStackTrace();
                showToast("An unexpected error has occurred. Please try again later.");
            }

            Date end = new Date();
            Log.i(TAG, "Now: " + end.getTime() + ",Start: " + start.getTime());
            // Reached after both success and the caught error, so the user always moves on to
            // MainActivity.
            appInitialized();

            return null;
        }

        /**
         * Loads the JSONObject from the exercises.json file in assets.
         * @return The JSONObject from the exercises.json file.
         * @throws IOException If the file cannot be read.
         * @throws JSONException If the file does not contain valid JSON.
         */
        private JSONObject loadExercises() throws IOException, JSONException {
            Log.i("TAG", "Loading exercises...");

            //Load the exercises from the assets
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("exercises.json")));
            StringBuilder stringBuilder = new StringBuilder();
            // readLine drops line terminators, so lines are joined without newlines. This is
            // harmless for JSON, because a string value cannot contain a raw newline. For example,
            // "{", "\"a\":1", "}" joins to {"a":1}.
            String mLine = reader.readLine();
            while (mLine != null) {
                //process line
                stringBuilder.append(mLine);
                mLine = reader.readLine();
            }
            reader.close();

            // An empty or truncated file throws JSONException here, which doInBackground catches.
            return new JSONObject(stringBuilder.toString());
        }

        /**
         * Shows a toast message on the UI thread
         * @param text The text to show in the toast message.
         */
        private void showToast(final String text){
            // Called from the worker thread, and a Toast must be created on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(InitializationActivity.this, text, Toast.LENGTH_LONG).show();
                }
            });
        }

    }

}
