package app.project.db;

/**
 * Implemented by PixmapDaoImpl, which reads and writes ProjectPixmap.
 */
public interface PixmapDao2 {
}
