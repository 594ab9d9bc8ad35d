package com.velrario.android.lift_tracker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velrario.android.lift_tracker.model.Workout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class DatabaseWrapperTest extends AppTest {

    @Test
    public void versionFourDatabaseKeepsItsWorkoutsWithTenReps() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("lift_tracker.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE workout (_id INTEGER PRIMARY KEY, date TEXT, exercise_id INTEGER, weight INTEGER)");
        old.execSQL("INSERT INTO workout (date, exercise_id, weight) VALUES (?, ?, ?)", new Object[] { "2020/03/04", BENCH_PRESS, 135 });
        old.setVersion(4);
        old.close();

        List<Workout> workouts = workouts();

        assertEquals(1, workouts.size());
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").parse("2020/03/04"), workouts.get(0).getDate());
        assertEquals(BENCH_PRESS, workouts.get(0).getExerciseId());
        assertEquals(135, workouts.get(0).getWeight());
        assertEquals(10, workouts.get(0).getRepCount());
    }

}
