/*
 * Writes rows of the Pixmap table through Room. The constructor builds one insertion adapter and
 * three shared prepared statements, and every call reuses them. Each public method first checks
 * that it is not inside a suspending transaction. It then runs a single statement in its own
 * transaction and marks the transaction successful only after the statement returns, so an
 * exception rolls the write back. Shared statements are acquired before the transaction begins and
 * released in a finally block, so a failed call still hands the statement back for the next
 * caller.
 */
package app.project.db;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class PixmapDaoImpl implements PixmapDao {
	
	/**
	 * Every adapter and statement below is bound to this database, and every write here runs
	 * inside one of its transactions.
	 */
	public final RoomDatabase __db;
	
	public final EntityInsertionAdapter<PixmapEntity> __insertionAdapterOfPixmapEntity;
	
	public final SharedSQLiteStatement __preparedStmntOfUpdateProjectId;
	
	public final SharedSQLiteStatement __preparedStmntOfDeleteById;
	
	public final SharedSQLiteStatement __preparedStmntOfDeleteByProjectId;
	
	public PixmapDaoImpl(RoomDatabase __db) {
		this.__db = __db;
		this.__insertionAdapterOfPixmapEntity = new EntityInsertionAdapter<PixmapEntity>(__db) {
			
			@Override
			public String createQuery() {
				// nullif(?, 0) stores a pixmapId of 0 as NULL, so SQLite picks a fresh id. For
				// example, pixmapId 0 inserts under a new id, while pixmapId 7 inserts under id 7.
				// OR ABORT makes a constraint conflict fail the statement.
				return "INSERT OR ABORT INTO `Pixmap` (`id`,`type`,`projectId`,`bytes`) VALUES (nullif(?, 0),?,?,?)";
			}
			
			@Override
			public void bind(SupportSQLiteStatement statement, PixmapEntity value) {
				// Bind indexes follow the column list in createQuery: id, type, projectId, bytes.
				statement.bindLong(1, value.pixmapId);
				statement.bindLong(2, value.type);
				statement.bindLong(3, value.projectId);
				// A null byte array is stored as SQL NULL.
				if (value.bytes == null) {
					statement.bindNull(4);
				} else {
					statement.bindBlob(4, value.bytes);
				}
			}
		};
		new AtomicBoolean(false);
		new AtomicBoolean(false);
		this.__preparedStmntOfUpdateProjectId = new SharedSQLiteStatement(__db) {
			
			@Override
			public String createQuery() {
				// Parameter 1 is the new projectId and parameter 2 selects the row;
				// updateProjectId binds them in that order.
				return "UPDATE pixmap set projectId=? where id=?";
			}
		};
		this.__preparedStmntOfDeleteById = new SharedSQLiteStatement(__db) {
			
			@Override
			public String createQuery() {
				return "DELETE FROM pixmap WHERE id = ?";
			}
		};
		this.__preparedStmntOfDeleteByProjectId = new SharedSQLiteStatement(__db) {
			
			@Override
			public String createQuery() {
				return "DELETE FROM pixmap WHERE projectId = ?";
			}
		};
	}
	
	public void deleteById(long id) {
		this.__db.assertNotSuspendingTransaction();
		// The statement is acquired and bound before the transaction starts; the finally block
		// below always releases it.
		SupportSQLiteStatement _stmt = this.__preparedStmntOfDeleteById.acquire();
		_stmt.bindLong(1, id);
		this.__db.beginTransaction();
		try {
			// The affected-row count is discarded, so an id with no row deletes nothing and raises
			// no error.
			_stmt.executeUpdateDelete();
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
			// Release the shared statement
			SharedSQLiteStatement _shared = this.__preparedStmntOfDeleteById;
			_shared.release(_stmt);
		}
	}

	/**
	 * Returns the new row id. A pixmapId of 0 lets SQLite choose the id.
	 */
	public long insert(PixmapEntity pixmap) {
		this.__db.assertNotSuspendingTransaction();
		this.__db.beginTransaction();
		try {
			// The adapter binds the entity through bind() above and returns the row id of the
			// inserted row, which the caller receives only if no exception occurs.
			long _result = this.__insertionAdapterOfPixmapEntity.insertAndReturnId(pixmap);
			this.__db.setTransactionSuccessful();
			return _result;
		} finally {
			this.__db.endTransaction();
		}
	}

	/**
	 * Sets the projectId of the pixmap with this id (0 marks it used by a saved project).
	 */
	public void updateProjectId(int projectId, int id) {
		this.__db.assertNotSuspendingTransaction();
		SupportSQLiteStatement _stmt = this.__preparedStmntOfUpdateProjectId.acquire();
		// The bind order matches the UPDATE placeholders: projectId is parameter 1 and id is
		// parameter 2.
		_stmt.bindLong(1, projectId);
		_stmt.bindLong(2, id);
		this.__db.beginTransaction();
		try {
			_stmt.executeUpdateDelete();
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
			this.__preparedStmntOfUpdateProjectId.release(_stmt);
		}
	}

	/**
	 * Deletes every pixmap whose projectId is the given one (-1: used by no project).
	 */
	public void deleteUnused(int projectId) {
		this.__db.assertNotSuspendingTransaction();
		SupportSQLiteStatement _stmt = this.__preparedStmntOfDeleteByProjectId.acquire();
		_stmt.bindLong(1, projectId);
		this.__db.beginTransaction();
		try {
			// One statement removes every row with that projectId; if none match, the table is
			// unchanged.
			_stmt.executeUpdateDelete();
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
			this.__preparedStmntOfDeleteByProjectId.release(_stmt);
		}
	}
}
