/*
 * Removes unused pixmap records from the shared app database on the IO dispatcher, opening the
 * database first if needed. When closeDb is set, it closes the database afterwards and clears the
 * shared instance.
 */
package app.media

import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.db.AppDb
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteUnusedImagesAction(
        private val activity: MainActivity,
        private val closeDb: Boolean,
) {
    suspend fun run() = withContext(Dispatchers.IO) {
        if (AppDb.instance == null || !AppDb.instance!!.isOpen) {
            AppDb.open(activity)
        }
        val db = AppDb.instance!!
        val pixmapDao = db.pixmapDao()
        pixmapDao.deleteUnused(-1)
        if (closeDb) {
            if (AppDb.instance != null && AppDb.instance!!.isOpen) {
                AppDb.instance!!.close()
            }
            // Clearing the instance makes the next caller reopen the database through AppDb.open.
            AppDb.instance = null
        }
    }
}
