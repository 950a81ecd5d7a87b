package com.pellania.lannotra.db;

import androidx.room.RoomDatabase;

import app.project.db.PixmapDao2;
import app.project.db.ProjectDao;
import app.project.db.ProjectDao2;

/**
 * Abstract: AppDb_Impl supplies the three DAO getters and the open-helper setup.
 */
public abstract class AppDb extends RoomDatabase {

    public static AppDb instance; // Istanza del db

    // DAO esposti dal database
    public abstract ProjectDao projectDao();
    /**
     * The types do not follow the names: pixmapDao gives a ProjectDao2, projectPixmapDao a
     * PixmapDao2.
     */
    public abstract ProjectDao2 pixmapDao();
    public abstract PixmapDao2 projectPixmapDao();

}
