/*
 * Sets a project's title in the database on the IO dispatcher, first opening AppDb if it has no
 * instance or is closed. The title is also copied to the activity's current project when that
 * project has the same id. Back on the caller's dispatcher, the wait indicator is hidden and the
 * adapter row at state.position is refreshed.
 */
package app.ui.actions

import com.pellania.lannotra.db.AppDb
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine to rename a project.
 */
suspend fun renameProject(state: ProjectTitleLambda, title: String) {
    withContext(Dispatchers.IO) {
        val context = state.fragment.getMainActivity()
        var appDb = AppDb.instance
        if (appDb == null || !appDb.isOpen()) {
            AppDb.open(context)
        }
        appDb = AppDb.instance
        val project = appDb!!.projectDao().getById(state.projectRecord.id)
        project.title = title
        appDb.projectDao().update(project)
        if (context.currentProject != null && context.currentProject!!.id == state.projectRecord.id) {
            context.currentProject!!.title = title
        }
    }
    state.fragment.getMainActivity().hidePleaseWait()
    state.fragment.getAdapter().notifyItemChanged(state.position)
}
