/*
 * Checks the rules behind picture handling on a MainActivity. start() registers MediaStoreProvider
 * under the "media" authority before the activity is set up, so pictures can be put and picked.
 * The tests cover calcSampleSize, getImagePathFromIntent for each pick request code, mask strokes
 * recorded in picture pixels with undo and redo, and the colouring result laid as a layer. They
 * also cover the session written by saveSession and read back through getSessionSuspender and
 * SessionRestorer, and CutterState's crop and offset after a change of mode.
 */
package com.pellania.lannotra

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.PointF
import android.graphics.RectF
import app.bezier.RectPath
import app.bezier.SmoothCurvePath
import app.bezier.VectorPath
import app.cutter.view.CutterState
import app.edit.undo.AddMyPathTask
import app.media.SessionRestorer
import app.project.db.ProjectEntity
import com.pellania.lannotra.fragments.MainFragment
import host.MediaStoreProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The rules the picture jobs rest on: sampling, picked uris to files, mask strokes, the session, the cutter's pivot. */
@RunWith(RobolectricTestRunner::class)
class PicturesRulesTest {
    private fun start(): MainActivity {
        // The provider is registered before the activity is built, so the pictures the tests put
        // there can be queried.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun largePicturesAreSampledToThePowerOfTwoNearestTheScreenTarget() {
        // This 320x470 screen aims at 800 px for the longer side.
        val activity = start()
        // The longer side is brought near 800. 900 stays whole (1). 2000 halves to 1000 rather
        // than quartering to 500 (2). 1700 halves to 850 (2). 4000 quarters to 1000 rather than
        // dropping to 500 (4). The shorter side doesn't decide the result.
        assertEquals(1, activity.calcSampleSize(900, 10))
        assertEquals(2, activity.calcSampleSize(2000, 1000))
        assertEquals(2, activity.calcSampleSize(10, 1700))
        assertEquals(4, activity.calcSampleSize(3000, 4000))
    }

    @Test
    fun pickedPicturesAreCopiedIntoImagesUnderTheirOwnNames() = runBlocking {
        val activity = start()
        // Picked pictures are expected to be copied under filesDir/images.
        val images = File(activity.filesDir, "images")
        val sea = Screens.putPicture(activity.contentResolver, "sea.v2.png", 20, 10)
        val leaf = Screens.putPicture(activity.contentResolver, "leaf%1.png", 20, 10)
        // A document pick (40) of several takes the first; a name stops at its first dot.
        val both = Intent().apply { clipData = ClipData.newRawUri(null, sea).apply { addItem(ClipData.Item(leaf)) } }
        assertEquals(File(images, "sea.png").path, activity.getImagePathFromIntent(40, Activity.RESULT_OK, both))
        // A cancelled result gives null even when the intent carries data.
        assertNull(activity.getImagePathFromIntent(40, Activity.RESULT_CANCELED, both))
        // A gallery pick (10) hands its uri as data; '%' does not stay in a file name.
        assertEquals(File(images, "leaf_1.png").path, activity.getImagePathFromIntent(10, Activity.RESULT_OK, Intent().setData(leaf)))
        // Google Photos (30) may hand file paths joined by '|'; the camera (20) wrote to the file in label.
        val shot = File(activity.filesDir, "camera/shot.png").apply { parentFile!!.mkdirs(); writeBytes(File(images, "sea.png").readBytes()) }
        val fromPhotos = activity.getImagePathFromIntent(30, Activity.RESULT_OK, Intent().putExtra("data", shot.path + "|"))
        // The copy lands in images under a name this test doesn't fix, so only its folder and its
        // bytes are checked.
        assertEquals(images, File(fromPhotos!!).parentFile)
        assertArrayEquals(shot.readBytes(), File(fromPhotos).readBytes())
        // The copy is deleted so the camera case below has to produce the file again.
        File(fromPhotos).delete()
        // The path is padded with a space and a newline, and the camera result still resolves to
        // the same images file that the code 30 pick produced.
        activity.cameraPhotoPath = " ${shot.path}\n"
        assertEquals(fromPhotos, activity.getImagePathFromIntent(20, Activity.RESULT_OK, null))
    }

    @Test
    fun maskStrokesKeepTheirStepAndBoundsAndUndoInOrder() {
        val activity = start()
        Screens.putPicture(activity.contentResolver, "tall.png", 200, 400)
        Screens.tapAction(activity, R.id.action_add_clipping)
        Screens.pickFromGrid(activity)
        // Strokes start only once the clipping mask exists.
        assertTrue(Screens.idleUntil({ activity.cloneMask != null }, 2000))
        val view = activity.findViewById<android.view.View>(R.id.render_view)
        // canvasRect2 is where the picture sits on screen; the strokes are aimed by it.
        val picture = activity.canvasRect2
        // Moves of 2 px on screen (5 picture px here) stay under the dp4 step (10 picture px), so a
        // point is drawn every third move, in picture pixels along the picture's middle row.
        MaskBrushTest.stroke(view, picture.left + 5, picture.centerY(), picture.right - 15, picture.centerY(), 30)
        val fine = MaskBrushTest.lastStroke(activity, 1)
        // points holds an x and a y for each point, so half its size is the point count; the range
        // allows for how the moves round to picture pixels.
        assertTrue(fine.points.size / 2 in 5..9)
        for (i in fine.points.indices step 2) {
            // x stays within the 200 px width of the picture, and y stays on row 200, the middle
            // of its 400 px height.
            assertTrue(fine.points[i] in 0f..200f)
            assertEquals(200f, fine.points[i + 1], 1f)
        }
        // A stroke just left of the picture, inside the brush margin, keeps bounds left of it.
        MaskBrushTest.stroke(view, picture.left - 2, picture.centerY() - 40, picture.left - 2, picture.centerY() + 40, 10)
        val edge = MaskBrushTest.lastStroke(activity, 2)
        // Both sides of the bounds are negative: the stroke's x lies left of the picture's 0 and
        // isn't clamped into it.
        assertTrue(edge.bounds.right < 0 && edge.bounds.left < 0)

        Screens.tapAction(activity, R.id.action_undo)
        // Undo removes the last stroke, so the first stroke's task is the only one still running.
        assertSame(fine, (activity.runningTasks.single() as AddMyPathTask).myPath)
        Screens.tapAction(activity, R.id.action_redo)
        // Redo puts the second stroke's task back after the first, as the same object, and nothing
        // is left deferred.
        assertSame(edge, (activity.runningTasks[1] as AddMyPathTask).myPath)
        assertTrue(activity.deferredTasks.isEmpty())
    }

    @Test
    fun finishedColouringLaysTheUncoveredPartOverThePictureOnce() {
        val activity = start()
        Screens.putPicture(activity.contentResolver, "sea.png", 400, 300)
        activity.findViewById<android.view.View>(R.id.fab_add_image).performClick()
        Screens.pickFromGrid(activity)
        Screens.tapAction(activity, R.id.action_coloring)
        // Entering colouring uses the background picture as the base image.
        assertSame(activity.backgroundImage, activity.baseImage)
        MaskBrushTest.stroke(activity.findViewById(R.id.render_view), -30f, 30f)
        MaskBrushTest.lastStroke(activity, 1)
        activity.findViewById<android.view.View>(R.id.btn_edit_ok).performClick()
        // OK turns the uncovered part into a layer, which finishes asynchronously.
        assertTrue(Screens.idleUntil({ activity.layers.size == 1 }, 5000))
        // Full size over the 4:3 canvas, moved 30 dp off the first time so it shows.
        val layer = activity.layers.single()
        // Expresses 30 in the canvas units where the shorter side is 1. For example, with a 300 px
        // shorter side the shift is 0.1.
        val shift = 30f / minOf(activity.canvasRect.width(), activity.canvasRect.height())
        assertEquals(shift, layer.points[0].x, 1e-4f)
        // The 400x300 picture spans 4/3 by 1 in those units, so its far corner is that size plus
        // the shift.
        assertEquals(4f / 3 + shift, layer.points[1].x, 1e-4f)
        assertEquals(1f + shift, layer.points[1].y, 1e-4f)
        // The base image is released when colouring ends, while the background keeps the copied
        // file.
        assertNull(activity.baseImage)
        assertTrue(activity.backgroundImage!!.path.endsWith("/images/sea.png"))
        // The preference reads back false, recording that the first-time shift has been used so it
        // isn't applied again.
        assertEquals(false, app.util.AppUtils.getBooleanPref(activity, "key_sle", true))
    }

    @Test
    fun sessionIsWrittenAndReadBack() = runBlocking {
        val activity = start()
        VectorPath.canvasWidth = 640f
        VectorPath.canvasHeight = 480f
        activity.bgBox.fillColor = 0xFF336699.toInt()
        activity.currentProject = ProjectEntity().apply { width = 640; height = 480; folder = "trips"; title = "Sea"; thumbPath = "t1.webp" }
        activity.layers.add(RectPath().apply { setPoints(PointF(0.1f, 0.1f), PointF(0.5f, 0.4f)) })
        activity.activeBox = SmoothCurvePath().apply { setPoints(PointF(0.1f, 0.2f), PointF(0.5f, 0.6f), PointF(0.9f, 0.2f)) }
        // The canvas size, colour, project fields, layers and active box set above are all written
        // at once.
        activity.saveSession()

        // The state is wiped so that the checks below can only pass from what the session stored.
        activity.bgBox.fillColor = 0
        activity.currentProject = null
        activity.layers.clear()
        activity.activeBox = null
        VectorPath.canvasWidth = 1024f
        // The colour and the project are back right after getSessionSuspender, while the canvas
        // size and the layers return only through SessionRestorer.restore.
        val session = activity.getSessionSuspender()!!
        assertEquals(0xFF336699.toInt(), activity.bgBox.fillColor)
        assertEquals("Sea", activity.currentProject!!.title)
        assertEquals(640, activity.currentProject!!.width)
        assertEquals("trips", activity.currentProject!!.folder)
        assertEquals("Sea", session.project.title)
        // The saved project's height appears as viewPortH in the session's project.
        assertEquals(480, session.project.viewPortH)
        SessionRestorer.restore(activity) {}
        // The canvas width goes from 1024 back to the saved 640.
        assertEquals(640f, VectorPath.canvasWidth, 0f)
        assertEquals(RectF(0.1f, 0.1f, 0.5f, 0.4f), RectF(activity.layers.single().points[0].x, activity.layers.single().points[0].y,
            activity.layers.single().points[1].x, activity.layers.single().points[1].y))
        assertEquals(listOf(PointF(0.1f, 0.2f), PointF(0.5f, 0.6f), PointF(0.9f, 0.2f)), activity.activeBox!!.points)
    }

    @Test
    fun cutterPivotFollowsTheReshapedCrop() {
        val activity = start()
        val cutter = CutterState(activity.activeEditor as MainFragment)
        cutter.cropRect.set(10f, 20f, 310f, 220f)
        cutter.setMode(2)
        // Mode 2 makes the 300x200 crop a 200x200 square kept at its left edge.
        assertEquals(RectF(10f, 20f, 210f, 220f), cutter.cropRect)
        // The offsets are half of each side of the square, 100.
        assertEquals(100f, cutter.offsetX, 0f)
        assertEquals(100f, cutter.offsetY, 0f)
        // Mode 1 ties the offset and the crop height to the size of the cutter's bitmap instead.
        cutter.setMode(1)
        assertEquals(cutter.bitmap.width.toFloat(), cutter.offsetX, 0f)
        assertEquals(cutter.bitmap.height.toFloat(), cutter.cropRect.height(), 0f)
    }
}
