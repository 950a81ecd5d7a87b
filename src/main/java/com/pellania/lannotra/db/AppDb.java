package com.pellania.lannotra.db;

import androidx.room.RoomDatabase;

import app.project.db.ProjectPixmapDao;
import app.project.db.PixmapDao;
import app.project.db.ProjectDao;

/**
 * Abstract: AppDb_Impl supplies the three DAO getters and the open-helper setup.
 */
public abstract class AppDb extends RoomDatabase {

    public static AppDb instance; // Istanza del db

    // DAO esposti dal database
    public abstract PixmapDao pixmapDao();
    public abstract ProjectDao projectDao();
    public abstract ProjectPixmapDao projectPixmapDao();

}
