package com.velrario.android.lift_tracker.model;

import android.content.Context;

import com.velrario.android.lift_tracker.database.orm.CategoryORM;

/**
 * An exercise of one category. The id stays null until the exercise is inserted. Two exercises
 * with the same id are equal, so a map keyed by Exercise holds each exercise once.
 */
public class Exercise {

    private Integer id;
    private String name;
    private int categoryId;

    public Exercise(int id, String name, int categoryId) {
        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
    }

    public Exercise(String name, Category category) {
        this.name = name;
        this.categoryId = category.getId();
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public Category getCategory(Context context) {
        return CategoryORM.findById(context, categoryId);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Exercise && id != null && id.equals(((Exercise) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id;
    }

}
