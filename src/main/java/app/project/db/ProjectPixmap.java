/*
 * Pairs a projectId with a pixmapId, read and written through ProjectPixmapDao.
 */
package app.project.db;

public final class ProjectPixmap {
	public int projectId;
	
	public int pixmapId;
}
