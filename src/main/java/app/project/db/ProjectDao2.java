package app.project.db;

/**
 * Implemented by ProjectDaoImpl, which reads and writes the Project table.
 */
public interface ProjectDao2 {
}
