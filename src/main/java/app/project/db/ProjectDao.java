package app.project.db;

/**
 * Implemented by PixmapEntityDaoImpl, which writes the Pixmap table.
 */
public interface ProjectDao {
	long insert(PixmapEntity pixmap);

	void deleteById(long id);

	void deleteBitmapFromProject(int projectId, int id);

	void deleteUnused(int projectId);
}
