/*
 * Room data access for the ProjectPixmap link table, which pairs project ids with pixmap ids.
 * Writes use a reusable insert adapter and a shared delete statement, and each runs inside a
 * transaction on the given database. Reads bind one id, turn each cursor row into a new
 * ProjectPixmap, and always close the cursor and release the query. Every method first asserts
 * that it is not running inside a suspending transaction, so each must be called from blocking
 * code.
 */
package app.project.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class ProjectPixmapDaoImpl implements ProjectPixmapDao {
	
	/**
	 * All statements, queries and transactions in this class run against this database.
	 */
	public final RoomDatabase __db;
	
	/**
	 * This adapter compiles its INSERT once and binds a new entity for each call.
	 */
	public final EntityInsertionAdapter<ProjectPixmap> __insertionAdapterOfProjectPixmap;
	
	/**
	 * This hands out one compiled DELETE statement, so every acquire has to be paired with a
	 * release.
	 */
	public final SharedSQLiteStatement __preparedStmntOfDeleteByProjectId;
	
	public ProjectPixmapDaoImpl(RoomDatabase __db) {
		this.__db = __db;
		this.__insertionAdapterOfProjectPixmap = new EntityInsertionAdapter<ProjectPixmap>(__db) {
			
			@Override
			public String createQuery() {
				// OR IGNORE skips a conflicting insert without error, so the caller cannot tell
				// whether the row was added.
				return "INSERT OR IGNORE INTO `ProjectPixmap` (`project_id`,`pixmap_id`) VALUES (?,?)";
			}
			
			@Override
			public void bind(SupportSQLiteStatement statement, ProjectPixmap value) {
				// Parameters are bound by position: 1 is project_id and 2 is pixmap_id, in the
				// order of the column list in the query.
				statement.bindLong(1, value.projectId);
				statement.bindLong(2, value.pixmapId);
			}
		};
		new AtomicBoolean(false);
		this.__preparedStmntOfDeleteByProjectId = new SharedSQLiteStatement(__db) {
			
			@Override
			public String createQuery() {
				// Removes every link of the project. The linked Pixmap rows stay in their table.
				return "DELETE FROM projectpixmap  WHERE project_id = ?";
			}
		};
		new AtomicBoolean(false);
	}

	public void deleteByProjectId(long projectId) {
		// This throws if the call comes from inside a suspending Room transaction.
		this.__db.assertNotSuspendingTransaction();
		SupportSQLiteStatement _stmt =
			this.__preparedStmntOfDeleteByProjectId.acquire();
		// The id is bound before the transaction begins, and the statement then runs inside it.
		_stmt.bindLong(1, projectId);
		this.__db.beginTransaction();
		try {
			_stmt.executeUpdateDelete();
			// Without this flag, endTransaction rolls the delete back.
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
			// Release the shared statement
			SharedSQLiteStatement _shared = this.__preparedStmntOfDeleteByProjectId;
			// The reset is in finally, so it also happens when the delete throws.
			_shared.release(_stmt);
		}
	}

	/**
	 * Returns an empty list, never null, when the pixmap has no links.
	 */
	public List<ProjectPixmap> getByPixmapId(long pixmapId) {
		final String _sql =
			"SELECT * FROM projectpixmap WHERE pixmap_id = ? LIMIT 2";
		final RoomSQLiteQuery _statement =
			RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, pixmapId);
		this.__db.assertNotSuspendingTransaction();
		// The false argument means the cursor is not copied into memory, and the null means there
		// is no cancellation signal.
		final Cursor _cursor = DBUtil.query(this.__db, _statement, false,
			null);
		try {
			final int _cursorIndexOfProjectId =
				CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
			final int _cursorIndexOfPixmapId =
				CursorUtil.getColumnIndexOrThrow(_cursor, "pixmap_id");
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
			// The cursor is closed and the pooled query released even when reading throws.
			_cursor.close();
			_statement.release();
		}
	}

	public void insert(ProjectPixmap projectPixmap) {
		this.__db.assertNotSuspendingTransaction();
		this.__db.beginTransaction();
		try {
			// A conflict that OR IGNORE skips still reaches setTransactionSuccessful and commits.
			this.__insertionAdapterOfProjectPixmap.insert(projectPixmap);
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
		}
	}

	/**
	 * Returns every link of the project, an empty list when it has none.
	 */
	public List<ProjectPixmap> pixmapsForProject(long projectId) {
		final String _sql = "SELECT * FROM projectpixmap WHERE project_id = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		// Unlike getByPixmapId this query has no LIMIT, so every link of the project is returned.
		_statement.bindLong(1, projectId);
		this.__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
		try {
			final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
			final int _cursorIndexOfPixmapId = CursorUtil.getColumnIndexOrThrow(_cursor, "pixmap_id");
			final List<ProjectPixmap> _result = new ArrayList<ProjectPixmap>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final ProjectPixmap _item = new ProjectPixmap();
				_item.projectId = _cursor.getInt(_cursorIndexOfProjectId);
				_item.pixmapId = _cursor.getInt(_cursorIndexOfPixmapId);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
}
