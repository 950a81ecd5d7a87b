package app.project.db;

/**
 * Implemented by PixmapEntityDaoImpl, which writes the Pixmap table.
 */
public interface PixmapDao {
}
