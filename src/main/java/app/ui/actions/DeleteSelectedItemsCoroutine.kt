/*
 * Deletes every project marked as selected in the projects list, along with its data. On the IO
 * dispatcher it opens the database if needed and walks the adapter items. For each selected
 * project it removes the row and the thumbnail file, clears the activity's current project if it
 * is the one being deleted, and removes the background image. It then deletes pixmaps used by no
 * other project and the project's pixmap links. Back on the caller's context it resets the
 * selection count and reloads the project list.
 */
package app.ui.actions

import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.db.AppDb
import com.pellania.lannotra.fragments.MyProjectsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun MyProjectsFragment.deleteSelectedProjects() {
    val deleted = ArrayList<Int>()
    withContext(Dispatchers.IO) {
        if (AppDb.instance == null || !AppDb.instance!!.isOpen) {
            AppDb.open(mainActivity)
        }
        val db = AppDb.instance!!
        val projectDao = db.projectDao()
        
        // Items are visited from the last index to the first.
        for (i in mAdapter.items.size - 1 downTo 0) {
            if (mAdapter.items[i].selected) {                
                val project = mAdapter.items[i]
                
                //Delete project
                projectDao.deleteProject(project.id)
                
                //Delete thumbnail
                val thumbnailName = project.thumbName!!
                // Thumbnails are files under `filesDir/thumbnails`; the directory is created if
                // absent, and `thumbName!!` throws for a selected project without a name.
                val thumbnailDir = File(mainActivity.filesDir.absolutePath, "thumbnails")
                if (!thumbnailDir.exists()) thumbnailDir.mkdir()
                val path = mainActivity.filesDir.absolutePath + "/thumbnails/" + thumbnailName
                val file = File(path)
                if (file.exists()) file.delete()
                
                //If deleted project is active
                if (mainActivity.currentProject != null && mainActivity.currentProject!!.id == project.id) {
                    // Deleting the open project sets the static `projectDeleted` flag and drops
                    // the activity's reference to it.
                    MainActivity.projectDeleted = true
                    mainActivity.currentProject = null
                }
                
                //Delete project image
                if (project.bgImagePath != null) {
                    mainActivity.deleteImage(project.bgImagePath!!)
                }
                
                if (AppDb.instance == null || !AppDb.instance!!.isOpen) {
                    AppDb.open(mainActivity)
                }
                val ppDb = AppDb.instance!!
                val pp = ppDb.projectPixmapDao()
                val pd = ppDb.pixmapDao()
                val purged = pp.pixmapsForProject(project.id.toLong())
                
                // Delete pixmaps used only by this project
                for (ix in purged) {
                    // A pixmap is deleted only when exactly one link row refers to it, which is
                    // this project's own link. A pixmap also linked by another project returns two
                    // rows and is kept.
                    val pxs = pp.getByPixmapId(ix.pixmapId.toLong())
                    if (pxs.size == 1) {
                        pd.deleteById(ix.pixmapId.toLong())
                    }
                }
                
                // The links are removed only after the count check, because removing them first
                // would drop the count to zero and skip every pixmap deletion.
                pp.deleteByProjectId(project.id.toLong())
                deleted.add(i)
            }
        }
    }
    
    // This runs after `withContext` returns, so the adapter and view model are touched on the
    // caller's context.
    mAdapter.selectedCount = 0
    viewModel!!.loadProjectsInfo()
}
