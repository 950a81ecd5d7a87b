package app.project.db;

import android.database.Cursor;

import l.v.b;
import l.v.c;
import l.v.h;
import l.v.j_2;
import l.v.l_2;
import l.x.a.f.f;

@SuppressWarnings("unchecked")
public final class ProjectDaoImpl implements ProjectDao2 {
    public final h __db;
    
    public final c<Project> __insertionAdapterOfProject;
    
    public final b<Project> __updateAdapterOfProject;

    public final l_2 __preparedStmntOfDeleteById;

    public ProjectDaoImpl(h __db) {
        this.__db = __db;
        this.__insertionAdapterOfProject = new c<Project>(__db) {

            @Override
            public String b() {
                // Thirteen columns. nullif stores a projectId of 0 as NULL. The binds in d() must
                // follow this exact column order.
                return "INSERT OR ABORT INTO `Project` (`id`,`title`,`thumb_name`,`bg_color`,`bg_image_path`,`view_port_w`,`view_port_h`,`paths`,`parent_project_id`,`ranking`,`size`,`folder_level`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void d(f statement, Project value) {
                // Indexes 1 to 13 match the column list above. Null strings are bound as SQL NULL;
                // primitives are always bound.
                statement.e.bindLong(1, value.projectId);
                if (value.title == null) {
                    statement.e.bindNull(2);
                } else {
                    statement.e.bindString(2, value.title);
                }
                if (value.thumbName == null) {
                    statement.e.bindNull(3);
                } else {
                    statement.e.bindString(3, value.thumbName);
                }
                statement.e.bindLong(4, value.bgColor);
                if (value.bgImagePath == null) {
                    statement.e.bindNull(5);
                } else {
                    statement.e.bindString(5, value.bgImagePath);
                }
                statement.e.bindLong(6, value.viewPortW);
                statement.e.bindLong(7, value.viewPortH);
                if (value.paths == null) {
                    statement.e.bindNull(8);
                } else {
                    statement.e.bindString(8, value.paths);
                }
                statement.e.bindLong(9, value.parentProjectId);
                statement.e.bindLong(10, value.ranking);
                statement.e.bindLong(11, value.size);
                statement.e.bindLong(12, value.folderLevel);
                statement.e.bindLong(13, value.date);
            }
        };
        this.__updateAdapterOfProject = new b<Project>(__db) {

            @Override
            public void d(f statement, Project value) {
                // Index 1 rewrites id with the same value that index 14 matches in WHERE, so the
                // row keeps its id.
                statement.e.bindLong(1, value.projectId);
                if (value.title == null) {
                    statement.e.bindNull(2);
                } else {
                    statement.e.bindString(2, value.title);
                }
                if (value.thumbName == null) {
                    statement.e.bindNull(3);
                } else {
                    statement.e.bindString(3, value.thumbName);
                }
                statement.e.bindLong(4, value.bgColor);
                if (value.bgImagePath == null) {
                    statement.e.bindNull(5);
                } else {
                    statement.e.bindString(5, value.bgImagePath);
                }
                statement.e.bindLong(6, value.viewPortW);
                statement.e.bindLong(7, value.viewPortH);
                if (value.paths == null) {
                    statement.e.bindNull(8);
                } else {
                    statement.e.bindString(8, value.paths);
                }
                statement.e.bindLong(9, value.parentProjectId);
                statement.e.bindLong(10, value.ranking);
                statement.e.bindLong(11, value.size);
                statement.e.bindLong(12, value.folderLevel);
                statement.e.bindLong(13, value.date);
                // Index 14 fills the WHERE `id` = ? placeholder. Its value must equal the one at
                // index 1 for the row to keep its id.
                statement.e.bindLong(14, value.projectId);
            }

            @Override
            public String b() {
                // OR ABORT makes a constraint conflict fail this update rather than replace
                // another row.
                return "UPDATE OR ABORT `Project` SET `id` = ?,`title` = ?,`thumb_name` = ?,`bg_color` = ?,`bg_image_path` = ?,`view_port_w` = ?,`view_port_h` = ?,`paths` = ?,`parent_project_id` = ?,`ranking` = ?,`size` = ?,`folder_level` = ?,`date` = ? WHERE `id` = ?";
            }
        };
        this.__preparedStmntOfDeleteById = new l_2(__db) {

            @Override
            public String b() {
                // Removes the Project row only. Its Pixmap and ProjectPixmap rows are not touched
                // here.
                return "delete from project where id = ?";
            }
        };
    }

    /**
     * Writes every column of the row whose id equals project.projectId. If no row has that id,
     * nothing changes and nothing throws.
     */
    public void update(Project project) {
        this.__db.b();
        this.__db.c();
        try {
            b<Project> _adapter = this.__updateAdapterOfProject;
            f _stmt = _adapter.a();
            try {
                _adapter.d(_stmt, project);
                _stmt.a();
            } catch (Throwable _error) {
                _adapter.c(_stmt);
                throw _error;
            }
            // Release the shared statement
            if (_stmt == _adapter.c) {
                _adapter.a.set(false);
            }
            this.__db.l();
        } finally {
            this.__db.g();
        }
    }

    /**
     * Returns null when no row has this id.
     */
    public Project getById(int id) {
        // In SQLite, == is the same equality test as =.
        final String _sql = "select * from project where id == ?";
        final j_2 _statement = j_2.c(_sql, 1);
        int _argIndex = 1;
        _statement.d(_argIndex, id);
        this.__db.b();
        final Cursor _cursor = l.v.n.b.c(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfProjectId = l.t.b.j(_cursor, "id");
            final int _cursorIndexOfTitle = l.t.b.j(_cursor, "title");
            final int _cursorIndexOfThumbName = l.t.b.j(_cursor, "thumb_name");
            final int _cursorIndexOfBgColor = l.t.b.j(_cursor, "bg_color");
            final int _cursorIndexOfBgImagePath = l.t.b.j(_cursor, "bg_image_path");
            final int _cursorIndexOfViewPortW = l.t.b.j(_cursor, "view_port_w");
            final int _cursorIndexOfViewPortH = l.t.b.j(_cursor, "view_port_h");
            final int _cursorIndexOfPaths = l.t.b.j(_cursor, "paths");
            final int _cursorIndexOfParentProjectId = l.t.b.j(_cursor, "parent_project_id");
            final int _cursorIndexOfRanking = l.t.b.j(_cursor, "ranking");
            final int _cursorIndexOfSize = l.t.b.j(_cursor, "size");
            final int _cursorIndexOfFolderLevel = l.t.b.j(_cursor, "folder_level");
            final int _cursorIndexOfDate = l.t.b.j(_cursor, "date");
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
                _result.size = _cursor.getLong(_cursorIndexOfSize);
                _result.folderLevel = _cursor.getInt(_cursorIndexOfFolderLevel);
                // This overwrites the creation timestamp set by the field initializer.
                _result.date = _cursor.getLong(_cursorIndexOfDate);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and _statement.g() is called even when reading a column throws.
            _cursor.close();
            _statement.g();
        }
    }
}
