package app.project.db;

import java.util.concurrent.atomic.AtomicBoolean;

import l.v.c;
import l.v.h;
import l.v.l_2;
import l.x.a.f.f;

@SuppressWarnings("unchecked")
public final class PixmapEntityDaoImpl implements PixmapDao {
	
	public final h __db;
	
	public final c<PixmapEntity> __insertionAdapterOfPixmapEntity;
	
	public final l_2 __preparedStmntOfUpdateProjectId;
	
	public final l_2 __preparedStmntOfDeleteById;
	
	public final l_2 __preparedStmntOfDeleteByProjectId;
	
	public PixmapEntityDaoImpl(h __db) {
		this.__db = __db;
		this.__insertionAdapterOfPixmapEntity = new c<PixmapEntity>(__db) {
			
			@Override
			public String b() {
				// nullif stores a pixmapId of 0 as NULL. OR ABORT makes a constraint conflict fail
				// the insert instead of replacing a row.
				return "INSERT OR ABORT INTO `Pixmap` (`id`,`type`,`projectId`,`bytes`) VALUES (nullif(?, 0),?,?,?)";
			}
			
			@Override
			public void d(f statement, PixmapEntity value) {
				// Parameter indexes start at 1 and must follow the column order of the SQL above.
				statement.e.bindLong(1, value.pixmapId);
				statement.e.bindLong(2, value.type);
				statement.e.bindLong(3, value.projectId);
				// A null byte array is stored as SQL NULL, not as an empty blob.
				if (value.bytes == null) {
					statement.e.bindNull(4);
				} else {
					statement.e.bindBlob(4, value.bytes);
				}
			}
		};
		new AtomicBoolean(false);
		new AtomicBoolean(false);
		this.__preparedStmntOfUpdateProjectId = new l_2(__db) {
			
			@Override
			public String b() {
				return "UPDATE pixmap set projectId=? where id=?";
			}
		};
		this.__preparedStmntOfDeleteById = new l_2(__db) {
			
			@Override
			public String b() {
				return "DELETE FROM pixmap WHERE id = ?";
			}
		};
		this.__preparedStmntOfDeleteByProjectId = new l_2(__db) {
			
			@Override
			public String b() {
				return "DELETE FROM pixmap WHERE projectId = ?";
			}
		};
	}
	
	/**
	 * Removes only the Pixmap row with this id. An unknown id deletes nothing and does not throw.
	 */
	public void deleteById(long id) {
		this.__db.b();
		f _stmt = this.__preparedStmntOfDeleteById.a();
		_stmt.e.bindLong(1, id);
		this.__db.c();
		try {
			_stmt.a();
			this.__db.l();
		} finally {
			// This runs in finally, so the flag reset below also happens when execution throws.
			this.__db.g();
			// Release the shared statement
			l_2 _shared = this.__preparedStmntOfDeleteById;
			if (_stmt == _shared.c) {
				_shared.a.set(false);
			}
		}
	}
}
