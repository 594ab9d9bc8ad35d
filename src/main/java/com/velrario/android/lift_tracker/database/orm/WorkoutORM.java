/*
 * Stores and queries workout rows, each holding a date, an exercise id, a weight and a rep count.
 * Every method opens its own DatabaseWrapper. Methods that return lists close the database, while
 * getFindAllByDateCursor leaves its cursor and database open for the caller. Dates are written and
 * read as "yyyy/MM/dd" text, so lookups by day are plain string equality. cursorToWorkout is also
 * used by WorkoutListAdapter to read its rows.
 */
package com.velrario.android.lift_tracker.database.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velrario.android.lift_tracker.database.DatabaseWrapper;
import com.velrario.android.lift_tracker.model.Workout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkoutORM {
	
	public static final String TABLE_NAME = "workout";
	
	private static final String TAG = "WorkoutORM";
	
	/**
	 * Keeps only year, month and day, so any time of day in a Workout's date is dropped when it is
	 * stored.
	 */
	private static final String DATE_FORMAT = "yyyy/MM/dd";
	
	public static final String COLUMN_ID = "_id";
	private static final String COLUMN_ID_TYPE = "INTEGER PRIMARY KEY";
	
	public static final String COLUMN_DATE = "date";
	private static final String COLUMN_DATE_TYPE = "TEXT";
	
	public static final String COLUMN_EXERCISE_ID = "exercise_id";
	private static final String COLUMN_EXERCISE_ID_TYPE = "INTEGER";
	
	public static final String COLUMN_WEIGHT = "weight";
	private static final String COLUMN_WEIGHT_TYPE = "INTEGER";
	
	public static final String COLUMN_REP_COUNT = "rep_count";
	private static final String COLUMN_REP_COUNT_TYPE = "INTEGER";
	
	private static final String COMMA_SEP = ", ";
	
	/**
	 * Builds the five-column workout table, with rep_count included, which
	 * DatabaseWrapper.onCreate runs for a new database.
	 */
	public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID + " " + COLUMN_ID_TYPE + COMMA_SEP + COLUMN_DATE + " " + COLUMN_DATE_TYPE + COMMA_SEP + COLUMN_EXERCISE_ID + " " + COLUMN_EXERCISE_ID_TYPE + COMMA_SEP + COLUMN_WEIGHT + " " + COLUMN_WEIGHT_TYPE + COMMA_SEP + COLUMN_REP_COUNT + " " + COLUMN_REP_COUNT_TYPE + ")";
	public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	public static void insertWorkout(Context context, Workout workout) {
	    DatabaseWrapper dw = new DatabaseWrapper(context);
	    SQLiteDatabase db = dw.getWritableDatabase();
	    
	    ContentValues values = workoutToContentValues(workout);
	    
	    long id = db.insert(TABLE_NAME, "null", values);
	    Log.i(TAG, "Inserted new Workout with ID: " + id);
	    
	    db.close();
    }
	
	public static void updateWorkout(Context context, int id, int weight, int repCount) {
	    DatabaseWrapper dw = new DatabaseWrapper(context);
	    SQLiteDatabase db = dw.getWritableDatabase();
	    
	    // The id is an int written directly into the where clause. Only weight and rep count
	    // change; the date and exercise stay as they were.
	    String where = WorkoutORM.COLUMN_ID + "=" + id;
	    ContentValues args = new ContentValues();
	    args.put(WorkoutORM.COLUMN_WEIGHT, weight);
	    args.put(WorkoutORM.COLUMN_REP_COUNT, repCount);
	    
	    db.update(WorkoutORM.TABLE_NAME, args, where, null);
	    
	    Log.i(TAG, "Updated Workout#" + id + ", weight=" + weight);
	    
	    db.close();
	}
	
	/**
	 * Returns every workout in the order SQLite returns it, since the query has no ORDER BY.
	 */
	public static List<Workout> list(Context context) {	    
	    DatabaseWrapper dw = new DatabaseWrapper(context);
	    SQLiteDatabase db = dw.getReadableDatabase();
		
		String query = "SELECT * FROM " + TABLE_NAME;
		Cursor c = db.rawQuery(query, null);
		
		List<Workout> workouts = new ArrayList<Workout>();
		if (c.getCount() > 0) {
			c.moveToFirst();
			
			while (!c.isAfterLast()) {
				workouts.add(cursorToWorkout(c));
				
				c.moveToNext();
			}
			
			Log.i(TAG, "Workouts listed successfully.");
		}
	    
		c.close();
	    db.close();
	    return workouts;
	}
	
	public static List<Workout> findAllByExercise(Context context, int exerciseId) {
	    // Integer.MAX_VALUE as the LIMIT is large enough that every matching row is returned.
	    return findAllByExercise(context, exerciseId, Integer.MAX_VALUE);
	}
	
	public static List<Workout> findAllByExercise(Context context, int exerciseId, Integer limit) {
	    DatabaseWrapper dw = new DatabaseWrapper(context);
	    SQLiteDatabase db = dw.getReadableDatabase();
		
		// Returns the newest workouts first by ordering on id from highest to lowest. The limit is
		// bound as a string argument, such as "2147483647" from the one-argument overload.
		String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_EXERCISE_ID + " = ? ORDER BY " + COLUMN_ID + " DESC LIMIT ?";
		String[] args = new String[] { Integer.toString(exerciseId), Integer.toString(limit) };
		Cursor c = db.rawQuery(query, args);
		
		List<Workout> workouts = new ArrayList<Workout>();
		if (c.getCount() > 0) {
			c.moveToFirst();
			
			while (!c.isAfterLast()) {
				workouts.add(cursorToWorkout(c));
				
				c.moveToNext();
			}
			
			Log.i(TAG, "Workouts found successfully for exercise Id: " + exerciseId);
		}
	    
		c.close();
	    db.close();
	    return workouts;
	}
	
    public static List<Workout> findAllByExerciseAndRepCount(Context context, int exerciseId, int repCount, Integer limit) {
        DatabaseWrapper dw = new DatabaseWrapper(context);
        SQLiteDatabase db = dw.getReadableDatabase();
        
        // Adds a rep count filter to the exercise query, so a 5-rep set is compared only with
        // other 5-rep sets. WorkoutListAdapter relies on this newest-first order to find the
        // previous workout.
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_EXERCISE_ID + " = ? " + " AND " + COLUMN_REP_COUNT + " = ? " + " ORDER BY " + COLUMN_ID + " DESC LIMIT ?";
        String[] args = new String[] { Integer.toString(exerciseId), Integer.toString(repCount), Integer.toString(limit) };
        Cursor c = db.rawQuery(query, args);
        
        List<Workout> workouts = new ArrayList<Workout>();
        if (c.getCount() > 0) {
            c.moveToFirst();
            
            while (!c.isAfterLast()) {
                workouts.add(cursorToWorkout(c));
                
                c.moveToNext();
            }
            
            Log.i(TAG, "Workouts found successfully for exercise Id: " + exerciseId);
        }
        
        c.close();
        db.close();
        return workouts;
    }
	
	public static Cursor getFindAllByDateCursor(Context context, Date date) {
        DatabaseWrapper dw = new DatabaseWrapper(context);
        SQLiteDatabase db = dw.getWritableDatabase();
        
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        String query = "SELECT * FROM " + WorkoutORM.TABLE_NAME + " WHERE " + WorkoutORM.COLUMN_DATE + " = ?";
        // The date is formatted with the same pattern used when storing, so the stored text and
        // the argument compare equal for the same day.
        String[] args = new String[] { dateFormat.format(date) };
        Cursor c = db.rawQuery(query, args);
        
        return c;
	}

	public static void deleteWorkout(Context context, Workout workout) {
	    DatabaseWrapper dw = new DatabaseWrapper(context);
		SQLiteDatabase db = dw.getWritableDatabase();
		
		// The row is matched on the workout's id, written into the where clause.
		db.delete(TABLE_NAME, COLUMN_ID + " = " + workout.getId(), null);
		Log.i(TAG, "Deleted Workout with ID: " + workout.getId());

		db.close();
	}
	
	private static ContentValues workoutToContentValues(Workout workout) {
	    ContentValues values = new ContentValues();
	    
	    // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
	    // calls.
	    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
	    
	    // No id is put into the values, so insertWorkout always lets SQLite assign a new row id.
	    values.put(COLUMN_DATE, dateFormat.format(workout.getDate()));
	    values.put(COLUMN_EXERCISE_ID, workout.getExerciseId());
	    values.put(COLUMN_WEIGHT, workout.getWeight());
	    values.put(COLUMN_REP_COUNT, workout.getRepCount());
	    
	    return values;
	}
	
	public static Workout cursorToWorkout(Cursor c) {
		Workout w = null;
		try {
		    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		    // Reads the five columns by name, so the cursor must contain all of them. Rows from
		    // before the version 5 upgrade carry the rep count of 10 set during that migration.
		    w = new Workout(
				    c.getInt(c.getColumnIndex(COLUMN_ID)),
					dateFormat.parse(c.getString(c.getColumnIndex(COLUMN_DATE))),
					c.getInt(c.getColumnIndex(COLUMN_EXERCISE_ID)),
					c.getInt(c.getColumnIndex(COLUMN_WEIGHT)),
					c.getInt(c.getColumnIndex(COLUMN_REP_COUNT))
			);
		} catch (ParseException e) {
			// When the stored date does not parse, the error is logged and null is returned
			// instead of a Workout.
			Log.e(TAG, "ERROR: Failed to parse workout date due to: " + e);
			e.printStackTrace();
		}
		
		return w;
	}

}
