package com.velrario.android.lift_tracker.database.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velrario.android.lift_tracker.database.DatabaseWrapper;
import com.velrario.android.lift_tracker.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for the category table, which DatabaseWrapper creates. As in ExerciseORM, each
 * call opens its own helper and database.
 */
public class CategoryORM {

    private static final String TAG = "CategoryORM";

    private static final String TABLE_NAME = "category";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_NAME = "name";

    public static void insertCategory(Context context, Category category) {
        DatabaseWrapper dw = new DatabaseWrapper(context);
        SQLiteDatabase db = dw.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, category.getId());
        values.put(COLUMN_NAME, category.getName());

        long id = db.insert(TABLE_NAME, "null", values);
        Log.i(TAG, "Inserted new Category with ID: " + id);

        db.close();
    }

    public static int count(Context context) {
        DatabaseWrapper dw = new DatabaseWrapper(context);
        SQLiteDatabase db = dw.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();

        db.close();
        return count;
    }

    public static Category findById(Context context, int id) {
        List<Category> categories = query(context, " WHERE " + COLUMN_ID + " = ?", new String[] { Integer.toString(id) });
        // Null when no category has this id.
        return categories.isEmpty() ? null : categories.get(0);
    }

    /**
     * Every category, sorted by name ascending.
     */
    public static List<Category> list(Context context) {
        return query(context, " ORDER BY " + COLUMN_NAME + " asc", null);
    }

    private static List<Category> query(Context context, String clause, String[] args) {
        DatabaseWrapper dw = new DatabaseWrapper(context);
        SQLiteDatabase db = dw.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + clause, args);

        List<Category> categories = new ArrayList<Category>();
        while (c.moveToNext()) {
            categories.add(new Category(c.getInt(c.getColumnIndex(COLUMN_ID)), c.getString(c.getColumnIndex(COLUMN_NAME))));
        }
        c.close();

        db.close();
        return categories;
    }

}
