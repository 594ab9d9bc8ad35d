/*
 * Reads and writes rows of the exercise table and defines its name, columns and create statement.
 * Each method opens its own DatabaseWrapper. Methods that return lists, counts or objects close
 * the database before returning. Methods that return a Cursor leave both the cursor and the
 * database open for the caller, such as a list adapter. Rows are turned into Exercise objects by
 * cursorToExercise and back into ContentValues by exerciseToContentValues.
 */
package com.velrario.android.lift_tracker.database.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velrario.android.lift_tracker.database.DatabaseWrapper;
import com.velrario.android.lift_tracker.model.Exercise;

import java.util.ArrayList;
import java.util.List;

public class ExerciseORM {

    private static final String TAG = "ExerciseORM";
    
    private static final String TABLE_NAME = "exercise";
    
    public static final String COLUMN_ID = "_id";
    private static final String COLUMN_ID_TYPE = "INTEGER PRIMARY KEY";
    
    public static final String COLUMN_NAME = "name";
    private static final String COLUMN_NAME_TYPE = "TEXT";
    
    public static final String COLUMN_CATEGORY_ID = "category_id";
    private static final String COLUMN_CATEGORY_ID_TYPE = "INTEGER";
    
    private static final String COMMA_SEP = ", ";
    
    /**
     * Builds "CREATE TABLE exercise (_id INTEGER PRIMARY KEY, name TEXT, category_id INTEGER)",
     * which DatabaseWrapper.onCreate runs.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID + " " + COLUMN_ID_TYPE + COMMA_SEP + COLUMN_NAME + " " + COLUMN_NAME_TYPE + COMMA_SEP + COLUMN_CATEGORY_ID + " " + COLUMN_CATEGORY_ID_TYPE + ")";
    public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    
    public static void insertExercise(Context context, Exercise exercise) {
	    DatabaseWrapper dw = new DatabaseWrapper(context);
	    SQLiteDatabase db = dw.getWritableDatabase();
	    
	    ContentValues values = exerciseToContentValues(context, exercise);
	    
	    // SQLiteDatabase.insert returns -1 when the row cannot be written, and that value is what
	    // gets logged here.
	    long id = db.insert(TABLE_NAME, "null", values);
	    Log.i(TAG, "Inserted new Exercise with ID: " + id);
	    
	    db.close();
    }
    
    public static int count(Context context) {
    	DatabaseWrapper dw = new DatabaseWrapper(context);
		SQLiteDatabase db = dw.getReadableDatabase();
		
		// COUNT(*) returns one row even when the table is empty, so column 0 holds the count. The
		// count stays 0 only if no row is read.
		String query = "SELECT COUNT(*) FROM " + TABLE_NAME;
		Cursor c = db.rawQuery(query, null);
		
		int count = 0;
		
		if (c.getCount() > 0) {
			c.moveToFirst();
			
			if (!c.isAfterLast()) {
				count = c.getInt(0);

				c.close();
			}
		}
		
		db.close();
    	return count;
    }
    
    /**
     * Returns null when no exercise has this id. The id is passed as a bound argument rather than
     * written into the SQL.
     */
    public static Exercise findById(Context context, int id) {
		DatabaseWrapper dw = new DatabaseWrapper(context);
		SQLiteDatabase db = dw.getReadableDatabase();
		
		String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = ?";
		String[] args = new String[] { Integer.toString(id) };
		Cursor c = db.rawQuery(query, args);
		
		Exercise exercise = null;
		if (c.getCount() > 0) {
			c.moveToFirst();
			
			if (!c.isAfterLast()) {
				exercise = cursorToExercise(context, c);
			}
			
			Log.i(TAG, "Exercise[" + id + "] loaded successfully.");
		}
		
		c.close();
		db.close();
		return exercise;
    	
    }
    
    /**
     * Returns every exercise sorted by name. The database is not closed here because the returned
     * cursor still reads from it.
     */
    public static Cursor getListCursor(Context context) {
        DatabaseWrapper dw = new DatabaseWrapper(context);
    	SQLiteDatabase db = dw.getReadableDatabase();
    	
        String query = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_NAME + " asc";
    	Cursor c = db.rawQuery(query, null);
    	return c;
    }
    
    /**
     * Collects ids in name order by walking the cursor from the first row to past the last. An
     * empty table gives an empty list.
     */
    public static List<Integer> listIds(Context context) {
        Log.i(TAG, "Loading exercise Ids...");
        
        DatabaseWrapper dw = new DatabaseWrapper(context);
    	SQLiteDatabase db = dw.getReadableDatabase();
    	
        String query = "SELECT " + COLUMN_ID + " FROM " + TABLE_NAME + " ORDER BY " + COLUMN_NAME + " asc";
    	Cursor c = db.rawQuery(query, null);
    	
    	List<Integer> exerciseIds = new ArrayList<Integer>();
		if (c.getCount() > 0) {
			c.moveToFirst();
			
			while (!c.isAfterLast()) {
				exerciseIds.add(c.getInt(c.getColumnIndex(COLUMN_ID)));
				
				c.moveToNext();
			}
			
			Log.i(TAG, "Exercise Ids loaded successfully.");
		}
    	
		c.close();
    	db.close();
    	return exerciseIds;
    }
    
    public static Cursor getRecentExercisesCursor(Context context) {
    	// Selects exercises whose id appears in at least one workout row. "WHERE 1" keeps every
    	// workout row, so any exercise that has been logged at least once is returned, sorted by
    	// name.
    	String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " IN (SELECT " + WorkoutORM.COLUMN_EXERCISE_ID + " FROM " + WorkoutORM.TABLE_NAME + " WHERE 1) " + " ORDER BY " + COLUMN_NAME + " asc";
    	
        DatabaseWrapper dw = new DatabaseWrapper(context);
    	SQLiteDatabase db = dw.getReadableDatabase();
    	
    	Cursor c = db.rawQuery(query, null);
    	return c;
    }
    
    public static Cursor getRecentExercisesWhereNameLikeCursor(Context context, String name) {
        // Lower-cases both the stored name and the argument, so the match ignores case. For
        // example, "Bench" becomes "%bench%" and matches "Incline Bench Press". Any % or _ typed
        // in the name acts as a LIKE wildcard.
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " IN (SELECT " + WorkoutORM.COLUMN_EXERCISE_ID + " FROM " + WorkoutORM.TABLE_NAME + " WHERE 1) AND LOWER(" + COLUMN_NAME + ") LIKE ? ORDER BY " + COLUMN_NAME + " asc";
        String[] args = new String[] { "%" + name.toLowerCase() + "%" };
        
        DatabaseWrapper dw = new DatabaseWrapper(context);
        SQLiteDatabase db = dw.getReadableDatabase();
        
        Cursor c = db.rawQuery(query, args);
        return c;
    }
    
    public static Cursor getAllByNameLikeCursor(Context context, String name) {
		DatabaseWrapper dw = new DatabaseWrapper(context);
		SQLiteDatabase db = dw.getReadableDatabase();
		
		// Uses the same case-insensitive substring match as the recent-exercise search, but over
		// all exercises.
		String query = "SELECT * FROM " + TABLE_NAME + " WHERE LOWER(" + COLUMN_NAME + ") LIKE ? ORDER BY " + COLUMN_NAME + " asc";
		String[] args = new String[] { "%" + name.toLowerCase() + "%" };
		Cursor c = db.rawQuery(query, args);
		
		return c;
    }
	
	private static ContentValues exerciseToContentValues(Context context, Exercise exercise) {
	    ContentValues values = new ContentValues();
	    
	    // The id is written only when it is set. When it is not, SQLite assigns the INTEGER
	    // PRIMARY KEY on insert.
	    if (exercise.getId() != null) {
		    values.put(COLUMN_ID, exercise.getId());
	    }
	    
	    values.put(COLUMN_NAME, exercise.getName());
	    values.put(COLUMN_CATEGORY_ID, exercise.getCategoryId());
	    
	    return values;
	}
	
	public static Exercise cursorToExercise(Context context, Cursor c) {
		// Reads columns by name, so the cursor must include _id, name and category_id, as SELECT *
		// on this table does.
		Exercise e = new Exercise(
				c.getInt(c.getColumnIndex(COLUMN_ID)),
				c.getString(c.getColumnIndex(COLUMN_NAME)),
				c.getInt(c.getColumnIndex(COLUMN_CATEGORY_ID))
		);
		
		return e;
	}
	
}
