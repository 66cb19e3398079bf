/*
 * Lazily builds one Room database file named "ObveDex" and hands it out; getInstance is
 * synchronized so two threads cannot both build it, and only the first caller's context counts,
 * reduced to the application context so no Activity is held.
 */
package com.obvedex.Database;

import android.content.Context;

import androidx.room.Room;

/** The one database of saved responses, opened once for the application. */
public class DatabaseClient {

    private static DatabaseClient mInstance;
    private final AppDatabase appDatabase;

    private DatabaseClient(Context context) {
        appDatabase = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "ObveDex").build();
    }

    public static synchronized DatabaseClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseClient(context);
        }
        return mInstance;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}
