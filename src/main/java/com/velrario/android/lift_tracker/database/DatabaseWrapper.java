/*
 * Creates and upgrades the app's SQLite database through SQLiteOpenHelper. onCreate builds the
 * category table from an inline statement and the exercise and workout tables from the statements
 * defined in ExerciseORM and WorkoutORM. onUpgrade handles only the step from version 4 to version
 * 5, which adds the workout rep count column.
 */
package com.velrario.android.lift_tracker.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velrario.android.lift_tracker.database.orm.ExerciseORM;
import com.velrario.android.lift_tracker.database.orm.WorkoutORM;

public class DatabaseWrapper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseWrapper";
	
	private static final int DATABASE_VERSION_ORIGINAL = 4;
	private static final int DATABASE_VERSION_ADDED_REPS = 5;
	/**
	 * Raising this value makes the platform call onUpgrade on existing databases with their stored
	 * version as oldVersion.
	 */
	private static final int DATABASE_VERSION = DATABASE_VERSION_ADDED_REPS;
	
	private static final String DATABASE_NAME = "lift_tracker.db";
	
	public DatabaseWrapper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "Creating database [" + DATABASE_NAME + " v." + DATABASE_VERSION + "]... " + db.getPath());
		
		db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL(ExerciseORM.SQL_CREATE_TABLE);
		db.execSQL(WorkoutORM.SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "Upgrading database [" + DATABASE_NAME + " v." + oldVersion + "] to [" + DATABASE_NAME + " v." + newVersion + "]...");
		// Only the exact 4-to-5 step is matched. Any other pair of versions runs no statements and
		// leaves the schema unchanged.
		if (oldVersion == DATABASE_VERSION_ORIGINAL && newVersion == DATABASE_VERSION_ADDED_REPS) {
			db.execSQL("ALTER TABLE " + WorkoutORM.TABLE_NAME + " ADD COLUMN " + WorkoutORM.COLUMN_REP_COUNT + " INTEGER;");
			// ADD COLUMN leaves the new column empty on existing rows, so every workout written
			// before version 5 is given a rep count of 10.
			db.execSQL("UPDATE " + WorkoutORM.TABLE_NAME + " SET " + WorkoutORM.COLUMN_REP_COUNT + " = 10");
		}
	}

}
