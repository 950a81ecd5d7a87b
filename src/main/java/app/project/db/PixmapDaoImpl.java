package app.project.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import l.v.c;
import l.v.h;
import l.v.j_2;
import l.v.l_2;
import l.x.a.f.f;

@SuppressWarnings("unchecked")
public final class PixmapDaoImpl implements PixmapDao2 {
	
	public final h __db;
	
	public final c<ProjectPixmap> __insertionAdapterOfProjectPixmap;
	
	public final l_2 __preparedStmntOfDeleteByProjectId;
	
	public PixmapDaoImpl(h __db) {
		this.__db = __db;
		this.__insertionAdapterOfProjectPixmap = new c<ProjectPixmap>(__db) {
			
			@Override
			public String b() {
				// OR IGNORE skips a conflicting insert without error, so the caller cannot tell
				// whether the row was added.
				return "INSERT OR IGNORE INTO `ProjectPixmap` (`project_id`,`pixmap_id`) VALUES (?,?)";
			}
			
			@Override
			public void d(f statement, ProjectPixmap value) {
				statement.e.bindLong(1, value.projectId);
				statement.e.bindLong(2, value.pixmapId);
			}
		};
		new AtomicBoolean(false);
		this.__preparedStmntOfDeleteByProjectId = new l_2(__db) {
			
			@Override
			public String b() {
				// Removes every link of the project. The linked Pixmap rows stay in their table.
				return "DELETE FROM projectpixmap  WHERE project_id = ?";
			}
		};
		new AtomicBoolean(false);
	}

	public void deleteByProjectId(long projectId) {
		this.__db.b();
		f _stmt =
			this.__preparedStmntOfDeleteByProjectId.a();
		_stmt.e.bindLong(1, projectId);
		this.__db.c();
		try {
			_stmt.a();
			this.__db.l();
		} finally {
			this.__db.g();
			// Release the shared statement
			l_2 _shared = this.__preparedStmntOfDeleteByProjectId;
			// The reset is in finally, so it also happens when the delete throws.
			if (_stmt == _shared.c) {
				_shared.a.set(false);
			}
		}
	}

	/**
	 * Returns an empty list, never null, when the pixmap has no links.
	 */
	public List<ProjectPixmap> getByPixmapId(long pixmapId) {
		final String _sql =
			"SELECT * FROM projectpixmap WHERE pixmap_id = ? LIMIT 2";
		final j_2 _statement =
			j_2.c(_sql, 1);
		int _argIndex = 1;
		_statement.d(_argIndex, pixmapId);
		this.__db.b();
		final Cursor _cursor = l.v.n.b.c(this.__db, _statement, false,
			null);
		try {
			final int _cursorIndexOfProjectId =
				l.t.b.j(_cursor, "project_id");
			final int _cursorIndexOfPixmapId =
				l.t.b.j(_cursor, "pixmap_id");
			final List<ProjectPixmap> _result =
				new ArrayList<ProjectPixmap>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final ProjectPixmap _item;
				_item = new ProjectPixmap();
				_item.projectId = _cursor.getInt(_cursorIndexOfProjectId);
				_item.pixmapId = _cursor.getInt(_cursorIndexOfPixmapId);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.g();
		}
	}
}
