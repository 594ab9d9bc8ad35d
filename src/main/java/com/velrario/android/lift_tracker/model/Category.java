package com.velrario.android.lift_tracker.model;

/**
 * A group of exercises, such as Chest or Legs.
 */
public class Category {

    private int id;
    private String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
