/*
 * Declares the database operations that insert, update, fetch and delete projects, the last two by
 * integer id.
 */
package app.project.db;

public interface ProjectDao {
	long insert(Project project);

	void update(Project project);

	Project getById(int id);

	void deleteProject(int id);
}
