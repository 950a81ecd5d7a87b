package com.pellania.lannotra.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.project.db.ProjectPixmapDao;
import app.project.db.PixmapDao;
import app.project.db.ProjectDao;

/**
 * Abstract: AppDb_Impl supplies the three DAO getters and the open-helper setup.
 */
public abstract class AppDb extends RoomDatabase {

    public static AppDb instance; // Istanza del db

    /**
     * Builds the shared database when it is missing or closed. The check is made under the class
     * lock, so callers that find it missing at the same time build it once.
     */
    public static void open(Context context) {
        synchronized (AppDb.class) {
            if (instance == null || !instance.isOpen()) instance = Room.databaseBuilder(context, AppDb.class, "appDb").build();
        }
    }

    // DAO esposti dal database
    public abstract PixmapDao pixmapDao();
    public abstract ProjectDao projectDao();
    public abstract ProjectPixmapDao projectPixmapDao();

}
