package com.velrario.android.lift_tracker.model;

import android.content.Context;

import com.velrario.android.lift_tracker.database.orm.ExerciseORM;

import java.util.Date;

/**
 * One logged set: an exercise done on a date with a weight and a rep count. The id stays null
 * until the workout is inserted.
 */
public class Workout {

    private Integer id;
    private Date date;
    private int exerciseId;
    private int weight;
    private int repCount;

    public Workout(int id, Date date, int exerciseId, int weight, int repCount) {
        this(date, exerciseId, weight, repCount);
        this.id = id;
    }

    public Workout(Date date, int exerciseId, int weight, int repCount) {
        this.date = date;
        this.exerciseId = exerciseId;
        this.weight = weight;
        this.repCount = repCount;
    }

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public int getExerciseId() {
        return exerciseId;
    }

    public Exercise getExercise(Context context) {
        return ExerciseORM.findById(context, exerciseId);
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getRepCount() {
        return repCount;
    }

    public void setRepCount(int repCount) {
        this.repCount = repCount;
    }

}
