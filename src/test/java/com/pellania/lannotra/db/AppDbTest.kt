/*
 * Runs the DAOs against AppDb built with the app's own database name. All calls go through a
 * single-thread executor, off the test thread. The first test writes a project, two pixmaps and
 * three links. It then reads, renames and deletes the project with its links, and the link held
 * under another project id must survive. The second test checks that after deleteUnused(-1) only
 * the pixmap whose project id was set to 0 remains, and then deletes that one by id.
 */
package com.pellania.lannotra.db

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import app.project.db.PixmapEntity
import app.project.db.Project
import app.project.db.ProjectPixmap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

/** The DAOs' own SQL through the database as the app builds it (off the main thread, as the app runs it). */
@RunWith(RobolectricTestRunner::class)
class AppDbTest {
    private lateinit var db: AppDb
    private val io = Executors.newSingleThreadExecutor()

    /**
     * Blocks until the block ends. A failed assertion comes back wrapped in an ExecutionException,
     * so the test still fails.
     */
    private fun <T> onIo(block: () -> T): T = io.submit(block).get()

    @Before
    fun open() {
        // The builder does not allow main-thread queries, so every DAO call in the tests goes
        // through onIo.
        db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDb::class.java, "appDb").build()
    }

    @After
    fun close() {
        // The database is closed before the executor shuts down.
        db.close()
        io.shutdown()
    }

    /**
     * Every new pixmap starts with project id -1 and three bytes.
     */
    private fun pixmap(projectId: Int) = PixmapEntity().also {
        it.projectId = projectId
        it.bytes = byteArrayOf(1, 2, 3)
    }

    private fun link(projectId: Int, pixmapId: Int) = ProjectPixmap().also {
        it.projectId = projectId
        it.pixmapId = pixmapId
    }

    @Test
    fun projectPixmapsAndLinksAreWrittenReadRenamedAndDeleted() = onIo {
        val project = Project().apply { title = "first"; viewPortW = 300; viewPortH = 200; paths = "p" }
        val id = db.projectDao().insert(project).toInt()
        val shared = db.pixmapDao().insert(pixmap(-1)).toInt()
        val own = db.pixmapDao().insert(pixmap(-1)).toInt()
        db.projectPixmapDao().insert(link(id, shared))
        db.projectPixmapDao().insert(link(id, own))
        // This link points to another project id, so after the deletes below it is the one link
        // left for the shared pixmap.
        db.projectPixmapDao().insert(link(id + 1, shared))
        db.pixmapDao().updateProjectId(0, shared)

        val read = db.projectDao().getById(id)
        assertEquals(listOf("first", 300, 200, "p"), listOf(read.title, read.viewPortW, read.viewPortH, read.paths))
        assertEquals(setOf(shared, own), db.projectPixmapDao().pixmapsForProject(id.toLong()).map { it.pixmapId }.toSet())
        // The shared pixmap is linked from both id and id + 1, hence two links.
        assertEquals(2, db.projectPixmapDao().getByPixmapId(shared.toLong()).size)

        read.title = "renamed"
        db.projectDao().update(read)
        assertEquals("renamed", db.projectDao().getById(id).title)

        db.projectDao().deleteProject(id)
        // The links are deleted by a separate call, by project id.
        db.projectPixmapDao().deleteByProjectId(id.toLong())
        assertNull(db.projectDao().getById(id))
        assertTrue(db.projectPixmapDao().pixmapsForProject(id.toLong()).isEmpty())
        assertEquals(1, db.projectPixmapDao().getByPixmapId(shared.toLong()).size)
    }

    @Test
    fun unusedPixmapsAreDeletedAndUsedOnesKept() = onIo {
        val used = db.pixmapDao().insert(pixmap(-1)).toInt()
        db.pixmapDao().insert(pixmap(-1))
        db.pixmapDao().updateProjectId(0, used)

        db.pixmapDao().deleteUnused(-1)
        // A raw query counts the rows left in the pixmap table.
        db.query("SELECT id FROM pixmap", null).use { c ->
            assertEquals(1, c.count)
            c.moveToFirst()
            assertEquals(used, c.getInt(0))
        }
        db.pixmapDao().deleteById(used.toLong())
        db.query("SELECT id FROM pixmap", null).use { assertEquals(0, it.count) }
    }
}
