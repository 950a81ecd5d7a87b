/*
 * Reads and writes rows of the Project table through Room. The constructor builds an insertion
 * adapter, an update adapter and a shared delete statement, and each method reuses them. Writes
 * (insert, update, deleteProject) each check that they are not inside a suspending transaction and
 * run in their own transaction, which is committed only when the statement returns without
 * throwing. getById runs a pooled query instead and copies at most one row into a new Project. The
 * adapters' bind methods must keep the same column order as their SQL strings.
 */
package app.project.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class ProjectDaoImpl implements ProjectDao {
    /**
     * Every adapter and statement below is bound to this database, and every write runs inside one
     * of its transactions.
     */
    public final RoomDatabase __db;
    
    public final EntityInsertionAdapter<Project> __insertionAdapterOfProject;
    
    /**
     * Used only by update(); it runs the UPDATE built in createQuery below.
     */
    public final EntityDeletionOrUpdateAdapter<Project> __updateAdapterOfProject;

    /**
     * Shared by every deleteProject call; it must be released after each use.
     */
    public final SharedSQLiteStatement __preparedStmntOfDeleteById;

    public ProjectDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfProject = new EntityInsertionAdapter<Project>(__db) {

            @Override
            public String createQuery() {
                // Thirteen columns. nullif stores a projectId of 0 as NULL. The binds in bind() must
                // follow this exact column order.
                return "INSERT OR ABORT INTO `Project` (`id`,`title`,`thumb_name`,`bg_color`,`bg_image_path`,`view_port_w`,`view_port_h`,`paths`,`parent_project_id`,`ranking`,`size`,`folder_level`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Project value) {
                // This value feeds nullif(?, 0), so a projectId of 0 lets SQLite assign a new id.
                statement.bindLong(1, value.projectId);
                if (value.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.title);
                }
                if (value.thumbName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.thumbName);
                }
                statement.bindLong(4, value.bgColor);
                if (value.bgImagePath == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.bgImagePath);
                }
                statement.bindLong(6, value.viewPortW);
                statement.bindLong(7, value.viewPortH);
                if (value.paths == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.paths);
                }
                statement.bindLong(9, value.parentProjectId);
                statement.bindLong(10, value.ranking);
                statement.bindLong(11, value.size);
                statement.bindLong(12, value.folderLevel);
                statement.bindLong(13, value.date);
            }
        };
        this.__updateAdapterOfProject = new EntityDeletionOrUpdateAdapter<Project>(__db) {

            @Override
            public void bind(SupportSQLiteStatement statement, Project value) {
                // Parameters 1 to 13 fill the SET list in column order, and parameter 14 fills
                // WHERE id. The row is therefore matched by its current projectId, and the same
                // value is written back. For example, projectId 5 runs SET id = 5 ... WHERE id =
                // 5.
                statement.bindLong(1, value.projectId);
                if (value.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.title);
                }
                if (value.thumbName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.thumbName);
                }
                statement.bindLong(4, value.bgColor);
                if (value.bgImagePath == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.bgImagePath);
                }
                statement.bindLong(6, value.viewPortW);
                statement.bindLong(7, value.viewPortH);
                if (value.paths == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.paths);
                }
                statement.bindLong(9, value.parentProjectId);
                statement.bindLong(10, value.ranking);
                statement.bindLong(11, value.size);
                statement.bindLong(12, value.folderLevel);
                statement.bindLong(13, value.date);
                // Without this bind, the WHERE parameter would stay unbound, which SQLite treats
                // as NULL, and the update would match no row.
                statement.bindLong(14, value.projectId);
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Project` SET `id` = ?,`title` = ?,`thumb_name` = ?,`bg_color` = ?,`bg_image_path` = ?,`view_port_w` = ?,`view_port_h` = ?,`paths` = ?,`parent_project_id` = ?,`ranking` = ?,`size` = ?,`folder_level` = ?,`date` = ? WHERE `id` = ?";
            }
        };
        this.__preparedStmntOfDeleteById = new SharedSQLiteStatement(__db) {

            @Override
            public String createQuery() {
                // Used by deleteProject.
                return "delete from project where id = ?";
            }
        };
    }

    /**
     * Matching is by projectId, so a project whose id has no row changes nothing and throws no
     * error.
     */
    public void update(Project project) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle() acquires the shared statement, binds it, runs it and releases it, even
            // when the update throws.
            this.__updateAdapterOfProject.handle(project);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns the Project whose id matches, or null when no row matches.
     */
    public Project getById(int id) {
        final String _sql = "select * from project where id == ?";
        // The query holds one argument slot taken from Room's pool; the finally block below
        // returns it with release().
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        this.__db.assertNotSuspendingTransaction();
        // With maybeCopy false and no cancellation signal, the cursor reads the database directly
        // and the query cannot be cancelled.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Columns are found by name, so their order in the table does not matter; a missing
            // column throws before any row is read.
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfThumbName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_name");
            final int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bg_color");
            final int _cursorIndexOfBgImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "bg_image_path");
            final int _cursorIndexOfViewPortW = CursorUtil.getColumnIndexOrThrow(_cursor, "view_port_w");
            final int _cursorIndexOfViewPortH = CursorUtil.getColumnIndexOrThrow(_cursor, "view_port_h");
            final int _cursorIndexOfPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "paths");
            final int _cursorIndexOfParentProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_project_id");
            final int _cursorIndexOfRanking = CursorUtil.getColumnIndexOrThrow(_cursor, "ranking");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfFolderLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_level");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final Project _result;
            // Only the first row is read, and any further rows are ignored.
            if(_cursor.moveToFirst()) {
                _result = new Project();
                _result.projectId = _cursor.getInt(_cursorIndexOfProjectId);
                _result.title = _cursor.getString(_cursorIndexOfTitle);
                _result.thumbName = _cursor.getString(_cursorIndexOfThumbName);
                _result.bgColor = _cursor.getInt(_cursorIndexOfBgColor);
                _result.bgImagePath = _cursor.getString(_cursorIndexOfBgImagePath);
                _result.viewPortW = _cursor.getInt(_cursorIndexOfViewPortW);
                _result.viewPortH = _cursor.getInt(_cursorIndexOfViewPortH);
                _result.paths = _cursor.getString(_cursorIndexOfPaths);
                _result.parentProjectId = _cursor.getInt(_cursorIndexOfParentProjectId);
                _result.ranking = _cursor.getInt(_cursorIndexOfRanking);
                // size and date are read as long, matching how they are bound. Reading the
                // millisecond date as an int would truncate it.
                _result.size = _cursor.getLong(_cursorIndexOfSize);
                _result.folderLevel = _cursor.getInt(_cursorIndexOfFolderLevel);
                _result.date = _cursor.getLong(_cursorIndexOfDate);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and _statement.release() is called even when reading a column throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the new row id. A projectId of 0 lets SQLite choose the id.
     */
    public long insert(Project project) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The adapter binds the project through bind() above and returns the row id of the
            // inserted row.
            long _result = this.__insertionAdapterOfProject.insertAndReturnId(project);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Removes only the Project row with this id; this method runs no statement on other tables.
     */
    public void deleteProject(int id) {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the transaction starts, and the finally block
        // below always releases it, even if the delete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmntOfDeleteById.acquire();
        _stmt.bindLong(1, id);
        this.__db.beginTransaction();
        try {
            // An id with no row deletes nothing and raises no error.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmntOfDeleteById.release(_stmt);
        }
    }
}
