/*
 * One Pixmap row; projectId starts at -1 until set.
 */
package app.project.db;

public final class PixmapEntity {
	public int pixmapId;
	
	public int type;
	
	public int projectId = -1;
	
	public byte[] bytes;
}
