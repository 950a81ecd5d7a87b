/*
 * Checks three rules that the editing tests build on: PathCodec reads back every shape kind it
 * writes; taps within the touch margin hit a shape's points, centre, rotation handle and frame
 * handles; and each undo task restores the shapes it changed. The codec test compares serialised
 * forms after numbering the paths and rounding each decimal to four places, so float noise from a
 * round trip can't fail it. The hit and undo tests start the real activity under Robolectric and
 * put shapes straight into its layer list. The undo test passes each edit through undoable, which
 * snapshots the shapes before and after, then checks that undo and redo land on those snapshots in
 * turn.
 */
package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import app.bezier.BezierShape;
import app.bezier.CompoundPath;
import app.bezier.CubicSegment;
import app.bezier.EllipsePath;
import app.bezier.ImagePath;
import app.bezier.LineSegment;
import app.bezier.PolylinePath;
import app.bezier.QuadPath;
import app.bezier.RectPath;
import app.bezier.SmoothCurvePath;
import app.bezier.TextShape;
import app.bezier.VectorPath;
import app.cutter.view.PathCodec;
import app.cutter.view.PathTransformer;
import app.edit.undo.AddPointTask;
import app.edit.undo.GroupTask;
import app.edit.undo.MovePathsCommand;
import app.edit.undo.MovePointCommand;
import app.edit.undo.PathAction;
import app.edit.undo.PathInsertTask;
import app.edit.undo.PathRemoveTask;
import app.edit.undo.RemovePathsCommand;
import app.edit.undo.RemovePointsTask;
import app.edit.undo.ResizePathsCommand;
import app.edit.undo.ResizeRectTask;
import app.edit.undo.ResizeTask;
import app.edit.undo.RotatePathsCommand;
import app.edit.undo.SelectPathsCommand;
import app.edit.undo.SetPathSelectedCommand;
import app.util.AppUtils;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under J4-J7: the shapes' text form, hits on points and handles, undo tasks. */
@RunWith(RobolectricTestRunner.class)
public class ShapeRulesTest {
    /**
     * Coordinates are fractions of the canvas side, the same units the hit test scales by
     * rect.width().
     */
    private static PointF p(float x, float y) { return new PointF(x, y); }

    /**
     * Each call gives a new three-point open polyline, so one test can change its copy without
     * touching another's.
     */
    private static PolylinePath polyline() {
        PolylinePath path = new PolylinePath();
        path.setPoints(p(0.2f, 0.2f), p(0.6f, 0.3f), p(0.4f, 0.7f));
        return path;
    }

    /** Serialised text with its numbers cut to 4 decimals, so that float noise doesn't count. */
    private static String text(List<VectorPath> paths) {
        // The written list and the read list both go through this same numbering before
        // serialising, so whatever it sets matches on both sides of the comparison.
        AppUtils.numberPaths(paths);
        // Only numbers with a decimal point are matched, optionally with an exponent; integers
        // stay as written. For example 0.30000001 becomes 0.3000, and 1.5E-5 becomes 0.0000.
        Matcher m = Pattern.compile("-?\\d+\\.\\d+(E-?\\d+)?").matcher(PathCodec.INSTANCE.serializePaths(paths));
        // Matcher.appendReplacement and appendTail are called here with a StringBuffer.
        StringBuffer out = new StringBuffer();
        while (m.find()) m.appendReplacement(out, String.format(Locale.ROOT, "%.4f", Float.parseFloat(m.group())));
        // appendTail copies over whatever text follows the last matched number.
        return m.appendTail(out).toString();
    }

    @Test
    public void codecReadsBackWhatItWritesForEveryShapeKind() throws Exception {
        // TextShape and BezierShape below need a Context, and so does parseItems.
        Context context = RuntimeEnvironment.getApplication();
        List<VectorPath> shapes = new ArrayList<>();
        VectorPath line = new LineSegment();
        line.setPoints(p(0.1f, 0.1f), p(0.5f, 0.4f));
        shapes.add(line);
        VectorPath cubic = new CubicSegment();
        cubic.setPoints(p(0.1f, 0.1f), p(0.2f, 0.5f), p(0.4f, 0.5f), p(0.6f, 0.1f));
        shapes.add(cubic);
        VectorPath quad = new QuadPath();
        quad.setPoints(p(0.1f, 0.1f), p(0.3f, 0.5f), p(0.6f, 0.1f));
        shapes.add(quad);
        VectorPath rect = new RectPath();
        rect.setPoints(p(0.1f, 0.1f), p(0.5f, 0.4f));
        // A non-zero rotation, so the round trip has to carry it.
        rect.rotation = 0.3f;
        shapes.add(rect);
        VectorPath ellipse = new EllipsePath();
        ellipse.setPoints(p(0.1f, 0.1f), p(0.9f, 0.8f));
        VectorPath hole = new EllipsePath();
        hole.setPoints(p(0.3f, 0.3f), p(0.5f, 0.5f));
        // Only the outer ellipse goes into the list. The hole travels in its children list, and
        // the read-back list must still come to one entry after linkPaths.
        hole.parent = ellipse;
        hole.clockwise = false;
        ellipse.children.add(hole);
        shapes.add(ellipse);
        ImagePath image = new ImagePath();
        image.setPoints(p(0.1f, 0.1f), p(0.5f, 0.4f));
        image.resourceId = 7;
        image.color = 0xFF00FF00;
        shapes.add(image);
        VectorPath smooth = new SmoothCurvePath();
        smooth.setPoints(p(0.1f, 0.1f), p(0.3f, 0.5f), p(0.6f, 0.1f));
        shapes.add(smooth);
        VectorPath polyline = polyline();
        // Flags and a fill set on the polyline, so the compared form includes them if they are
        // written.
        polyline.closed = true;
        polyline.fillColor = 0x80FF0000;
        polyline.subtractive = true;
        shapes.add(polyline);
        CompoundPath compound = new CompoundPath();
        compound.first = new LineSegment();
        compound.first.setPoints(p(0.1f, 0.1f), p(0.3f, 0.3f));
        compound.second = new LineSegment();
        compound.second.setPoints(p(0.3f, 0.3f), p(0.6f, 0.1f));
        // The two segments are applied into the compound's path before it is serialised.
        compound.applyPath(compound.path, true, true);
        shapes.add(compound);
        TextShape text = new TextShape(context);
        text.setPoints(p(0.1f, 0.1f), p(0.5f, 0.3f));
        shapes.add(text);
        BezierShape face = new BezierShape(context);
        // With the delimiter \A, next() returns the whole asset as one token; the first
        // ~-separated record is then loaded as the face.
        String faces = new Scanner(context.getAssets().open("paths/faces.txt"), "UTF-8").useDelimiter("\\A").next();
        face.loadPath(faces.split("~")[0], "0,3,6,9", null);
        face.setPoints(p(0.1f, 0.1f), p(0.9f, 0.8f));
        shapes.add(face);

        for (VectorPath shape : shapes) {
            List<VectorPath> written = new ArrayList<>(List.of(shape));
            // text() numbers written here, so the unrounded serialisation on the next line carries
            // the same numbering as form.
            String form = text(written);
            List<VectorPath> read = new ArrayList<>();
            // The rounded form is used only for comparing; parsing reads the full-precision text.
            PathCodec.INSTANCE.parseItems(context, PathCodec.INSTANCE.serializePaths(written), read);
            VectorPath.linkPaths(read);
            assertEquals(1, read.size());
            // Each kind must come back as its own class, not just as an equal-looking form.
            assertEquals(shape.getClass(), read.get(0).getClass());
            assertEquals("kind " + shape.kind, form, text(read));
        }
    }

    @Test
    public void pointsAndHandlesAreHitWithinTheTouchMargin() throws Exception {
        MainActivity activity = Screens.start().get();
        Screens.idleUntil(() -> false, 300);
        RenderView canvas = ((MainFragment) activity.activeEditor).getRenderView();
        PathTransformer frame = canvas.pathTransformer;
        RectF rect = activity.getCanvasRect();
        // Screen positions below are rect.left/top plus a fraction times side.
        float side = rect.width(); // 160 px; the touch margin is 16 px
        PolylinePath path = polyline();
        PolylinePath other = polyline();
        // The shifted copy has points at (0.5,0.5), (0.9,0.6) and (0.7,1.0), so its bounds do not
        // overlap those of path, which run from 0.2 to 0.6 across and 0.2 to 0.7 down.
        other.translate(0.3f, 0.3f, true);
        activity.getLayers().add(path);
        activity.getLayers().add(other);
        // The layers were filled directly rather than through an edit, so the transformer is
        // refreshed before any tap.
        frame.refreshFlatPaths();

        // A tap takes the shape (in no group) whose own bounds hold it.
        ((MainFragment) activity.activeEditor).dismissPopup();
        // The tap at (0.8, 0.9) lies inside other's bounds but outside path's, so only other can
        // be taken.
        canvas.onPressDelayed(rect.left + 0.8f * side, rect.top + 0.9f * side);
        assertEquals(other, activity.getSelectedBox());

        // A shape selected alone: its points, its centre (-2) and its rotation handle (-3).
        activity.setSelectedBox(path);
        canvas.setHighlightEnabled(true);
        for (int i = 0; i < 3; i++) {
            // Each tap is 10 px off on both axes, inside the 16 px margin on each axis.
            canvas.onDown(rect.left + path.points.get(i).x * side + 10, rect.top + path.points.get(i).y * side - 10);
            assertEquals(i, frame.getSelectedPoint());
        }
        // 20 px to the left is outside the margin, and no other point or handle is near, so no
        // point is hit.
        canvas.onDown(rect.left + path.points.get(0).x * side - 20, rect.top + path.points.get(0).y * side);
        assertEquals(-1, frame.getSelectedPoint());
        // 12 px below the centre of the bounds still counts as a hit on the centre.
        canvas.onDown(rect.left + path.bounds.centerX() * side, rect.top + path.bounds.centerY() * side + 12);
        assertEquals(-2, frame.getSelectedPoint());
        PointF handle = new PointF();
        // fillTopRight writes into handle the spot where the tap is expected to hit the rotation
        // handle.
        path.fillTopRight(handle);
        canvas.onDown(rect.left + handle.x * side, rect.top + handle.y * side);
        assertEquals(-3, frame.getSelectedPoint());

        // The same shape in a frame: its ten handles.
        activity.setSelectedBox(null);
        // The single selection is cleared first, so the shape is framed as a selected path rather
        // than edited point by point.
        frame.getSelectedPaths().add(path);
        frame.applyChanges(true);
        // A copy, so the taps below aim at the handles as they stood when the frame was applied.
        float[] handles = frame.getCorners().clone();
        for (int i = 0; i < 10; i++) {
            // 12 px off on both axes from each of the ten handle positions still hits that
            // handle's index.
            canvas.onDown(handles[2 * i] - 12, handles[2 * i + 1] + 12);
            assertEquals(i, frame.getHandleIndex());
        }
        // 20 px off on one axis from handle 0 hits no handle.
        canvas.onDown(handles[0] - 20, handles[1]);
        assertEquals(-1, frame.getHandleIndex());
    }

    @Test
    public void everyUndoTaskRestoresWhatItChanged() throws Exception {
        MainActivity activity = Screens.start().get();
        Screens.idleUntil(() -> false, 300);
        List<VectorPath> layers = activity.getLayers();
        VectorPath a = polyline();
        VectorPath b = new EllipsePath();
        b.setPoints(p(0.5f, 0.5f), p(0.9f, 0.7f));
        VectorPath c = polyline();
        layers.add(a);
        layers.add(b);

        // The original and target points are set by hand; redo is what moves the point.
        MovePointCommand movePoint = new MovePointCommand(a, 1);
        movePoint.originalPoint.set(a.points.get(1));
        movePoint.targetPoint.set(0.9f, 0.1f);
        undoable("move point", layers, movePoint::redo, movePoint);
        MovePathsCommand move = new MovePathsCommand(a, 0.1f, 0.05f);
        undoable("move", layers, move::redo, move);
        RotatePathsCommand rotate = new RotatePathsCommand(a, 0.5f, p(0.4f, 0.4f), false);
        undoable("rotate", layers, rotate::redo, rotate);
        ResizeRectTask flip = new ResizeRectTask(a, new RectF(0.2f, 0.2f, 0.8f, 0.8f), new RectF(0.2f, 0.2f, 0.8f, 0.8f), 0f, true);
        undoable("flip", layers, flip::redo, flip);
        // Arguments are evaluated before undoable runs, so AddPointTask is built before the point
        // is added. The same holds for RemovePointsTask and PathInsertTask below.
        undoable("add point", layers, () -> a.addPoint(p(0.9f, 0.9f)), new AddPointTask(a));
        undoable("added points", layers, () -> {
            a.addPoint(p(0.1f, 0.9f));
            a.addPoint(p(0.1f, 0.5f));
        }, new RemovePointsTask(a, 2));
        GroupTask group = new GroupTask(new PathAction[] {new MovePathsCommand(a, 0f, 0.1f), new MovePathsCommand(b, -0.1f, 0f)});
        undoable("group", layers, group::redo, group);
        undoable("insert", layers, () -> layers.add(c), new PathInsertTask(activity, c, layers));
        // After the insert's redo, layers hold a, b, c, so c is removed from index 2.
        PathRemoveTask remove = new PathRemoveTask(activity, c, layers, 2);
        undoable("remove", layers, remove::redo, remove);
        SetPathSelectedCommand up = new SetPathSelectedCommand(activity, a, true);
        undoable("one up", layers, up::redo, up);
        SelectPathsCommand down = new SelectPathsCommand(activity, new ArrayList<>(List.of(a)), false);
        undoable("group down", layers, down::redo, down);
        RectF box = new RectF(0.2f, 0.2f, 0.9f, 0.7f);
        ResizePathsCommand resize = new ResizePathsCommand(activity, new ArrayList<>(List.of(a, b)), box, box, new RectF(0.3f, 0.1f, 1.2f, 0.6f), 0f, 0.4f);
        // undoable ends on redo, so the undo on the next line goes back from the resized state.
        undoable("frame", layers, resize::redo, resize);
        resize.undo();
        assertEquals(0f, b.rotation, 1e-5f); // an ellipse is drawn turned by its rotation, so that comes back too
        ResizeTask insertFramed = new ResizeTask(activity, new PathInsertTask[] {new PathInsertTask(activity, c, layers)}, box, new RectF(0.1f, 0.1f, 0.5f, 0.4f), 0f);
        undoable("insert framed", layers, insertFramed::redo, insertFramed);
        // Each removal records the index its shape has in layers at construction.
        RemovePathsCommand removeBoth = new RemovePathsCommand(activity, new ArrayList<>(List.of(a, b)),
                new PathRemoveTask[] {new PathRemoveTask(activity, a, layers, layers.indexOf(a)), new PathRemoveTask(activity, b, layers, layers.indexOf(b))});
        undoable("remove both", layers, removeBoth::redo, removeBoth);
    }

    /** The edit changes the shapes; undo brings back what was before it and redo what was after. */
    private static void undoable(String name, List<VectorPath> layers, Runnable edit, PathAction task) {
        List<Float> before = Screens.shapes(layers);
        edit.run();
        List<Float> after = Screens.shapes(layers);
        // An edit that changed nothing would pass the undo and redo checks trivially, so it fails
        // here.
        assertFalse(name + " changes nothing", Screens.sameShapes(before, after));
        task.undo();
        assertTrue(name + " undone", Screens.sameShapes(before, Screens.shapes(layers)));
        // Redo runs after undo, so it has to rebuild the edit from what the task stored, not from
        // the edit's own run.
        task.redo();
        assertTrue(name + " redone", Screens.sameShapes(after, Screens.shapes(layers)));
    }
}
