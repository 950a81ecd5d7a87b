package app.project.db;

/**
 * Implemented by PixmapDaoImpl, which writes the Pixmap table.
 */
public interface PixmapDao {
	long insert(PixmapEntity pixmap);

	void deleteById(long id);

	void updateProjectId(int projectId, int id);

	void deleteUnused(int projectId);
}
