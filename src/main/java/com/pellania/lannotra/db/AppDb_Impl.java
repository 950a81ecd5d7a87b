package com.pellania.lannotra.db;

import android.content.Context;

import app.media.photo.dao.PixmapDao;
import app.media.photo.dao.PixmapDao2;
import app.media.photo.dao.PixmapDaoImpl;
import app.media.photo.dao.ProjectDao;
import app.media.photo.dao.ProjectDao2;
import app.media.photo.dao.ProjectDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import l.v.f;

/**
 * Concrete database. It builds the schema, validates it on open, and lazily creates one DAO of
 * each kind per instance.
 */
public final class AppDb_Impl extends AppDb {
  /**
   * Volatile so a getter reading outside the lock never sees a partly built DAO.
   */
  public volatile ProjectDao2 pixmapDao;

  public volatile ProjectDao projectDao;

  public volatile PixmapDao2 projectPixmapDao;

  /**
   * Builds the open helper. A configuration without a context fails with IllegalArgumentException.
   */
  @Override
  public l.x.a.c f(final l.v.a configuration) {
    // The first hash passed after this delegate must stay identical to the one inserted into
    // room_master_table in a, so change both together when the schema changes.
    final l.v.i _openHelper = new l.v.i(configuration, new l.v.i.a(2) {
      // Creates every table. IF NOT EXISTS leaves existing tables untouched, and INSERT OR REPLACE
      // keeps a single master row with id 42.
      @Override
      public void a(final l.x.a.b _db) {
        ((l.x.a.f.a) _db).e.execSQL("CREATE TABLE IF NOT EXISTS `Project` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `thumb_name` TEXT, `bg_color` INTEGER NOT NULL, `bg_image_path` TEXT, `view_port_w` INTEGER NOT NULL, `view_port_h` INTEGER NOT NULL, `paths` TEXT, `parent_project_id` INTEGER NOT NULL, `ranking` INTEGER NOT NULL, `size` INTEGER NOT NULL, `folder_level` INTEGER NOT NULL, `date` INTEGER NOT NULL)");
        ((l.x.a.f.a) _db).e.execSQL("CREATE TABLE IF NOT EXISTS `Pixmap` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `projectId` INTEGER NOT NULL, `bytes` BLOB)");
        ((l.x.a.f.a) _db).e.execSQL("CREATE TABLE IF NOT EXISTS `ProjectPixmap` (`project_id` INTEGER NOT NULL, `pixmap_id` INTEGER NOT NULL, PRIMARY KEY(`project_id`, `pixmap_id`))");
        ((l.x.a.f.a) _db).e.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((l.x.a.f.a) _db).e.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1b2d4f7d81e883126e63d3168ad1cee9')");
      }

      // Drops all three tables. The loop only calls getClass on each entry, and a null g is
      // skipped.
      @Override
      public void b(final l.x.a.b _db) {
        ((l.x.a.f.a) _db).e.execSQL("DROP TABLE IF EXISTS `Project`");
        ((l.x.a.f.a) _db).e.execSQL("DROP TABLE IF EXISTS `Pixmap`");
        ((l.x.a.f.a) _db).e.execSQL("DROP TABLE IF EXISTS `ProjectPixmap`");
        if (AppDb_Impl.this.g != null) {
          int _size = AppDb_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDb_Impl.this.g.get(_i).getClass();
          }
        }
      }

      @Override
      public void c(final l.x.a.b _db) {
        if (AppDb_Impl.this.g != null) {
          int _size = AppDb_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDb_Impl.this.g.get(_i).getClass();
          }
        }
      }

      // Order matters here: a_4 is set first, then i runs, then each entry of g gets the same
      // database.
      @Override
      public void d(final l.x.a.b _db) {
        AppDb_Impl.this.a_4 = _db;
        AppDb_Impl.this.i(_db);
        if (AppDb_Impl.this.g != null) {
          int _size = AppDb_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDb_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void e(final l.x.a.b _db) {
      }

      @Override
      public void f(final l.x.a.b _db) {
        l.v.n.b.a(_db);
      }

      // Compares each table's expected shape with the one read from the database. It returns false
      // at the first mismatch, with both shapes in the message, and true only if all three tables
      // match.
      @Override
      public l.v.i.b g(final l.x.a.b _db) {
        // Capacity 13 equals the column count. The third argument mirrors NOT NULL in the CREATE
        // statement. The fourth is the column's position in the primary key, or 0 for a non-key
        // column.
        final HashMap<String, l.v.n.d_2.a> _columnsProject = new HashMap<String, l.v.n.d_2.a>(13);
        _columnsProject.put("id", new l.v.n.d_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsProject.put("title", new l.v.n.d_2.a("title", "TEXT", false, 0, null, 1));
        _columnsProject.put("thumb_name", new l.v.n.d_2.a("thumb_name", "TEXT", false, 0, null, 1));
        _columnsProject.put("bg_color", new l.v.n.d_2.a("bg_color", "INTEGER", true, 0, null, 1));
        _columnsProject.put("bg_image_path", new l.v.n.d_2.a("bg_image_path", "TEXT", false, 0, null, 1));
        _columnsProject.put("view_port_w", new l.v.n.d_2.a("view_port_w", "INTEGER", true, 0, null, 1));
        _columnsProject.put("view_port_h", new l.v.n.d_2.a("view_port_h", "INTEGER", true, 0, null, 1));
        _columnsProject.put("paths", new l.v.n.d_2.a("paths", "TEXT", false, 0, null, 1));
        _columnsProject.put("parent_project_id", new l.v.n.d_2.a("parent_project_id", "INTEGER", true, 0, null, 1));
        _columnsProject.put("ranking", new l.v.n.d_2.a("ranking", "INTEGER", true, 0, null, 1));
        _columnsProject.put("size", new l.v.n.d_2.a("size", "INTEGER", true, 0, null, 1));
        _columnsProject.put("folder_level", new l.v.n.d_2.a("folder_level", "INTEGER", true, 0, null, 1));
        _columnsProject.put("date", new l.v.n.d_2.a("date", "INTEGER", true, 0, null, 1));
        final HashSet<l.v.n.d_2.b> _foreignKeysProject = new HashSet<l.v.n.d_2.b>(0);
        final HashSet<l.v.n.d_2.d_3> _indicesProject = new HashSet<l.v.n.d_2.d_3>(0);
        final l.v.n.d_2 _infoProject = new l.v.n.d_2("Project", _columnsProject, _foreignKeysProject, _indicesProject);
        final l.v.n.d_2 _existingProject = l.v.n.d_2.a(_db, "Project");
        if (! _infoProject.equals(_existingProject)) {
          return new l.v.i.b(false, "Project(com.pellania.lannotra.db.Project).\n"
                  + " Expected:\n" + _infoProject + "\n"
                  + " Found:\n" + _existingProject);
        }
        final HashMap<String, l.v.n.d_2.a> _columnsPixmap = new HashMap<String, l.v.n.d_2.a>(4);
        _columnsPixmap.put("id", new l.v.n.d_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsPixmap.put("type", new l.v.n.d_2.a("type", "INTEGER", true, 0, null, 1));
        _columnsPixmap.put("projectId", new l.v.n.d_2.a("projectId", "INTEGER", true, 0, null, 1));
        _columnsPixmap.put("bytes", new l.v.n.d_2.a("bytes", "BLOB", false, 0, null, 1));
        final HashSet<l.v.n.d_2.b> _foreignKeysPixmap = new HashSet<l.v.n.d_2.b>(0);
        final HashSet<l.v.n.d_2.d_3> _indicesPixmap = new HashSet<l.v.n.d_2.d_3>(0);
        final l.v.n.d_2 _infoPixmap = new l.v.n.d_2("Pixmap", _columnsPixmap, _foreignKeysPixmap, _indicesPixmap);
        final l.v.n.d_2 _existingPixmap = l.v.n.d_2.a(_db, "Pixmap");
        if (! _infoPixmap.equals(_existingPixmap)) {
          return new l.v.i.b(false, "Pixmap(com.pellania.lannotra.db.Pixmap).\n"
                  + " Expected:\n" + _infoPixmap + "\n"
                  + " Found:\n" + _existingPixmap);
        }
        final HashMap<String, l.v.n.d_2.a> _columnsProjectPixmap = new HashMap<String, l.v.n.d_2.a>(2);
        _columnsProjectPixmap.put("project_id", new l.v.n.d_2.a("project_id", "INTEGER", true, 1, null, 1));
        // Positions 1 and 2 must follow the order in PRIMARY KEY(`project_id`, `pixmap_id`).
        _columnsProjectPixmap.put("pixmap_id", new l.v.n.d_2.a("pixmap_id", "INTEGER", true, 2, null, 1));
        final HashSet<l.v.n.d_2.b> _foreignKeysProjectPixmap = new HashSet<l.v.n.d_2.b>(0);
        final HashSet<l.v.n.d_2.d_3> _indicesProjectPixmap = new HashSet<l.v.n.d_2.d_3>(0);
        final l.v.n.d_2 _infoProjectPixmap = new l.v.n.d_2("ProjectPixmap", _columnsProjectPixmap, _foreignKeysProjectPixmap, _indicesProjectPixmap);
        final l.v.n.d_2 _existingProjectPixmap = l.v.n.d_2.a(_db, "ProjectPixmap");
        if (! _infoProjectPixmap.equals(_existingProjectPixmap)) {
          return new l.v.i.b(false, "ProjectPixmap(com.pellania.lannotra.db.ProjectPixmap).\n"
                  + " Expected:\n" + _infoProjectPixmap + "\n"
                  + " Found:\n" + _existingProjectPixmap);
        }
        return new l.v.i.b(true, null);
      }
    }, "1b2d4f7d81e883126e63d3168ad1cee9", "a036c4db9bc423800600330b2e4eb2a1");
    final Context _context = configuration.b;
    final String _name = configuration.c;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // La factory configurata deve essere quella del framework
    final l.x.a.f.d_2 _factory = (l.x.a.f.d_2) configuration.a;
    return new l.x.a.f.c(_context, _name, _openHelper);
  }

  @Override
  public f e() {
    // No shadow tables or views. The name list must cover every table created in a.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new f(this, _shadowTablesMap, _viewTables, "Project","Pixmap","ProjectPixmap");
  }

  /**
   * Double-checked locking. Once the field is set, the volatile read skips the lock, and the check
   * inside the lock stops two threads from each building a DAO. This one is built from PixmapDao.
   */
  @Override
  public ProjectDao projectDao() {
    if (projectDao != null) {
      return projectDao;
    } else {
      synchronized(this) {
        if(projectDao == null) {
          projectDao = new PixmapDao(this);
        }
        return projectDao;
      }
    }
  }

  /**
   * Same pattern. It returns a ProjectDao2 built from ProjectDaoImpl.
   */
  @Override
  public ProjectDao2 pixmapDao() {
    if (pixmapDao != null) {
      return pixmapDao;
    } else {
      synchronized(this) {
        if(pixmapDao == null) {
          pixmapDao = new ProjectDaoImpl(this);
        }
        return pixmapDao;
      }
    }
  }

  /**
   * Same pattern. It returns a PixmapDao2 built from PixmapDaoImpl.
   */
  @Override
  public PixmapDao2 projectPixmapDao() {
    if (projectPixmapDao != null) {
      return projectPixmapDao;
    } else {
      synchronized(this) {
        if(projectPixmapDao == null) {
          projectPixmapDao = new PixmapDaoImpl(this);
        }
        return projectPixmapDao;
      }
    }
  }
}
