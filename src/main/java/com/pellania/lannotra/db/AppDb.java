package com.pellania.lannotra.db;

import app.media.photo.dao.PixmapDao2;
import app.media.photo.dao.ProjectDao;
import app.media.photo.dao.ProjectDao2;

import l.v.h;

/**
 * Abstract: AppDb_Impl supplies the three DAO getters and the open-helper setup.
 */
public abstract class AppDb extends h {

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
