/*
 * Room database holding only ResponseData rows, at schema version 1, with no schema file exported.
 */
package com.obvedex.Database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {ResponseData.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract TaskDao taskDao();
}
