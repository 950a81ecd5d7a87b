/*
 * Implements the AppDb database on top of Room's helper classes. createOpenHelper wraps a
 * RoomOpenHelper delegate around the configured SQLite open-helper factory. The delegate creates,
 * drops, validates and opens the three tables Project, Pixmap and ProjectPixmap.
 * createInvalidationTracker lists the same tables so change tracking covers them, and
 * clearAllTables empties them. The three DAO accessors each build their DAO lazily, once per
 * database object, under the lock of this object. The delegate's onOpen sets the inherited
 * mDatabase, and every delegate step reads the inherited mCallbacks list.
 */
package com.pellania.lannotra.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.project.db.ProjectPixmapDao;
import app.project.db.ProjectPixmapDaoImpl;
import app.project.db.PixmapDaoImpl;
import app.project.db.PixmapDao;
import app.project.db.ProjectDao;
import app.project.db.ProjectDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDb_Impl extends AppDb {
  /**
   * Cached DAOs, null until first requested. They are volatile so the unlocked read in the
   * accessors sees a DAO that another thread fully built and published inside the lock.
   */
  public volatile ProjectDao projectDao;

  public volatile PixmapDao pixmapDao;

  public volatile ProjectPixmapDao projectPixmapDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // The first hash passed after this delegate must stay identical to the one inserted into
    // room_master_table in createAllTables, so change both together when the schema changes.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // Only id may be left to the database, through AUTOINCREMENT. title, thumb_name,
        // bg_image_path and paths may be null, and every other column is NOT NULL. Each column
        // here must match its entry in onValidateSchema, or opening the database fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Project` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `thumb_name` TEXT, `bg_color` INTEGER NOT NULL, `bg_image_path` TEXT, `view_port_w` INTEGER NOT NULL, `view_port_h` INTEGER NOT NULL, `paths` TEXT, `parent_project_id` INTEGER NOT NULL, `ranking` INTEGER NOT NULL, `size` INTEGER NOT NULL, `folder_level` INTEGER NOT NULL, `date` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Pixmap` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `projectId` INTEGER NOT NULL, `bytes` BLOB)");
        // The composite primary key makes each (project_id, pixmap_id) pair unique, so inserting
        // the same pair twice violates the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProjectPixmap` (`project_id` INTEGER NOT NULL, `pixmap_id` INTEGER NOT NULL, PRIMARY KEY(`project_id`, `pixmap_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash is kept in a single row with a fixed id, and INSERT OR REPLACE overwrites that
        // row instead of adding another when this runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1b2d4f7d81e883126e63d3168ad1cee9')");
      }

      // Drops all three tables, then tells each callback of the destructive migration; a null
      // callback list is skipped.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // IF EXISTS lets the drop succeed even when a table was never created.
        _db.execSQL("DROP TABLE IF EXISTS `Project`");
        _db.execSQL("DROP TABLE IF EXISTS `Pixmap`");
        _db.execSQL("DROP TABLE IF EXISTS `ProjectPixmap`");
        if (AppDb_Impl.this.mCallbacks != null) {
          int _size = AppDb_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDb_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        // Forwards creation to each registered callback in list order. An empty or null list does
        // nothing.
        if (AppDb_Impl.this.mCallbacks != null) {
          int _size = AppDb_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDb_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Order matters here: mDatabase is set first, then the invalidation tracker starts, then
      // each callback gets the same database.
      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        AppDb_Impl.this.mDatabase = _db;
        AppDb_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDb_Impl.this.mCallbacks != null) {
          int _size = AppDb_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDb_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Does nothing before a migration runs.
      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
        // Drops full-text-search sync triggers after a migration. createAllTables defines no such
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        // The expected schema is rebuilt column by column. Column takes name, type, notNull,
        // primary-key position (0 when not in the key), default value (null) and a created-from
        // value of 1. For example, Project.id is NOT NULL and is key column 1. The capacity 13
        // equals the number of Project columns.
        final HashMap<String, TableInfo.Column> _columnsProject = new HashMap<String, TableInfo.Column>(13);
        _columnsProject.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsProject.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsProject.put("thumb_name", new TableInfo.Column("thumb_name", "TEXT", false, 0, null, 1));
        _columnsProject.put("bg_color", new TableInfo.Column("bg_color", "INTEGER", true, 0, null, 1));
        _columnsProject.put("bg_image_path", new TableInfo.Column("bg_image_path", "TEXT", false, 0, null, 1));
        _columnsProject.put("view_port_w", new TableInfo.Column("view_port_w", "INTEGER", true, 0, null, 1));
        _columnsProject.put("view_port_h", new TableInfo.Column("view_port_h", "INTEGER", true, 0, null, 1));
        _columnsProject.put("paths", new TableInfo.Column("paths", "TEXT", false, 0, null, 1));
        _columnsProject.put("parent_project_id", new TableInfo.Column("parent_project_id", "INTEGER", true, 0, null, 1));
        _columnsProject.put("ranking", new TableInfo.Column("ranking", "INTEGER", true, 0, null, 1));
        _columnsProject.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
        _columnsProject.put("folder_level", new TableInfo.Column("folder_level", "INTEGER", true, 0, null, 1));
        _columnsProject.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProject = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProject = new TableInfo("Project", _columnsProject, _foreignKeysProject, _indicesProject);
        final TableInfo _existingProject = TableInfo.read(_db, "Project");
        // TableInfo.equals compares columns, foreign keys and indices. The first table that
        // differs returns a failed result carrying both descriptions, and the later tables are not
        // checked.
        if (! _infoProject.equals(_existingProject)) {
          return new RoomOpenHelper.ValidationResult(false, "Project(com.pellania.lannotra.db.Project).\n"
                  + " Expected:\n" + _infoProject + "\n"
                  + " Found:\n" + _existingProject);
        }
        final HashMap<String, TableInfo.Column> _columnsPixmap = new HashMap<String, TableInfo.Column>(4);
        _columnsPixmap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPixmap.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsPixmap.put("projectId", new TableInfo.Column("projectId", "INTEGER", true, 0, null, 1));
        _columnsPixmap.put("bytes", new TableInfo.Column("bytes", "BLOB", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPixmap = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPixmap = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPixmap = new TableInfo("Pixmap", _columnsPixmap, _foreignKeysPixmap, _indicesPixmap);
        final TableInfo _existingPixmap = TableInfo.read(_db, "Pixmap");
        if (! _infoPixmap.equals(_existingPixmap)) {
          return new RoomOpenHelper.ValidationResult(false, "Pixmap(com.pellania.lannotra.db.Pixmap).\n"
                  + " Expected:\n" + _infoPixmap + "\n"
                  + " Found:\n" + _existingPixmap);
        }
        final HashMap<String, TableInfo.Column> _columnsProjectPixmap = new HashMap<String, TableInfo.Column>(2);
        _columnsProjectPixmap.put("project_id", new TableInfo.Column("project_id", "INTEGER", true, 1, null, 1));
        // pixmap_id is key position 2 and project_id is position 1, matching the order in PRIMARY
        // KEY(`project_id`, `pixmap_id`).
        _columnsProjectPixmap.put("pixmap_id", new TableInfo.Column("pixmap_id", "INTEGER", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjectPixmap = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjectPixmap = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjectPixmap = new TableInfo("ProjectPixmap", _columnsProjectPixmap, _foreignKeysProjectPixmap, _indicesProjectPixmap);
        final TableInfo _existingProjectPixmap = TableInfo.read(_db, "ProjectPixmap");
        if (! _infoProjectPixmap.equals(_existingProjectPixmap)) {
          return new RoomOpenHelper.ValidationResult(false, "ProjectPixmap(com.pellania.lannotra.db.ProjectPixmap).\n"
                  + " Expected:\n" + _infoProjectPixmap + "\n"
                  + " Found:\n" + _existingProjectPixmap);
        }
        // Reached only when all three tables match their expected form.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1b2d4f7d81e883126e63d3168ad1cee9", "a036c4db9bc423800600330b2e4eb2a1");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // Fails before the factory is touched, so no helper is ever built without a context. _name is
    // passed on unchanged.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // La factory configurata deve essere quella del framework
    final SupportSQLiteOpenHelper.Factory _factory = configuration.sqliteOpenHelperFactory;
    // The RoomOpenHelper is installed as the callback, so its delegate methods run when the
    // factory's helper creates, upgrades or opens the file.
    return _factory.create(SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openHelper).build());
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views. The name list must cover every table created in createAllTables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because the schema defines no views.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Project","Pixmap","ProjectPixmap");
  }

  /**
   * Empties the three tables in one transaction, then checkpoints and compacts the file.
   */
  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because deleting and VACUUM can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is started through RoomDatabase rather than directly on _db, so Room's own
      // transaction handling applies to the deletes.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Project`");
      _db.execSQL("DELETE FROM `Pixmap`");
      _db.execSQL("DELETE FROM `ProjectPixmap`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws. Without the setTransactionSuccessful call the transaction
      // rolls back, so either all three tables are emptied or none.
      super.endTransaction();
      // The FULL checkpoint folds the write-ahead log back into the main file before compaction.
      // The returned cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so compaction is skipped when the caller still
      // holds an outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking. Once the field is set, the volatile read skips the lock, and the check
   * inside the lock stops two threads from each building a DAO. This one is built from
   * PixmapDaoImpl.
   */
  @Override
  public PixmapDao pixmapDao() {
    if (pixmapDao != null) {
      return pixmapDao;
    } else {
      synchronized(this) {
        if(pixmapDao == null) {
          // The DAO receives this database and runs its statements through it, so it shares this
          // object's connection and invalidation tracker.
          pixmapDao = new PixmapDaoImpl(this);
        }
        return pixmapDao;
      }
    }
  }

  /**
   * Same pattern. It returns a ProjectDao built from ProjectDaoImpl.
   */
  @Override
  public ProjectDao projectDao() {
    if (projectDao != null) {
      return projectDao;
    } else {
      synchronized(this) {
        if(projectDao == null) {
          // Built and assigned inside the lock, so a second thread waiting on the lock finds the
          // field set and returns the same instance.
          projectDao = new ProjectDaoImpl(this);
        }
        return projectDao;
      }
    }
  }

  /**
   * Same pattern. It returns a ProjectPixmapDao built from ProjectPixmapDaoImpl.
   */
  @Override
  public ProjectPixmapDao projectPixmapDao() {
    if (projectPixmapDao != null) {
      return projectPixmapDao;
    } else {
      synchronized(this) {
        if(projectPixmapDao == null) {
          // All three accessors lock on this same object. While one DAO is being built, a first
          // call to any other accessor waits briefly, and later calls skip the lock.
          projectPixmapDao = new ProjectPixmapDaoImpl(this);
        }
        return projectPixmapDao;
      }
    }
  }
}
