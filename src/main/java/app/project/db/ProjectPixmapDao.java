package app.project.db;

import java.util.List;

/**
 * Implemented by ProjectPixmapDaoImpl, which reads and writes ProjectPixmap.
 */
public interface ProjectPixmapDao {
	void insert(ProjectPixmap projectPixmap);

	void deleteByProjectId(long projectId);

	List<ProjectPixmap> getByPixmapId(long pixmapId);

	List<ProjectPixmap> pixmapsForProject(long projectId);
}
