/*
 * Binds each row of an exercise cursor to a list item, setting the exercise name and the name of
 * its category. Each category is loaded from the database the first time its id appears and is
 * then reused from a map held by the adapter, so rows that share a category cost only one lookup.
 */
package com.velrario.android.lift_tracker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.velrario.android.lift_tracker.R;
import com.velrario.android.lift_tracker.database.orm.CategoryORM;
import com.velrario.android.lift_tracker.database.orm.ExerciseORM;
import com.velrario.android.lift_tracker.model.Category;

import java.util.HashMap;
import java.util.Map;

public class ExerciseListAdapter extends ResourceCursorAdapter {

	private static final String TAG = "ExerciseListAdapter";

	/**
	 * Maps category id to the Category loaded for it; entries are added in bindView and are kept
	 * for as long as the adapter lives.
	 */
	private Map<Integer, Category> categoryIdMap = new HashMap<Integer, Category>();
	
	public ExerciseListAdapter(Context context, int layout, Cursor c, int flags) {
		super(context, layout, c, flags);
	}
	
    @Override
    public void bindView(View llItem, Context context, Cursor c) {
    	Log.i(TAG, "Binding view...");
    	
    	TextView txtName = (TextView)llItem.findViewById(R.id.exercise_name);
		txtName.setText(c.getString(c.getColumnIndex(ExerciseORM.COLUMN_NAME)));
		
		Integer categoryId = c.getInt(c.getColumnIndex(ExerciseORM.COLUMN_CATEGORY_ID));
		
		Category category = null;
		// The id is checked with containsKey rather than by testing get for null, so any value
		// stored for an id is reused as it is.
		if (categoryIdMap.containsKey(categoryId)) {
			category = categoryIdMap.get(categoryId);
		} else {
			category = CategoryORM.findById(context, categoryId);
			categoryIdMap.put(categoryId, category);
		}
		
		TextView txtCategory = (TextView)llItem.findViewById(R.id.exercise_category);
		txtCategory.setText(category.getName());
    }

}
