/*
 * Models one editable vector shape whose points are stored in units of the shorter side of the
 * destination rectangle, so drawing multiplies each coordinate by min(width, height) and adds the
 * rectangle's left and top. Editing methods move, rotate, scale or mirror the points and then call
 * applyPathWithDefaults to rebuild path; applyPath is empty in this class, so the Path geometry
 * comes only from classes that override it. draw copies path and the hole paths in children into
 * fillPath, paints fill, stroke or a subtractive shade, then paints editing handles chosen by
 * drawMode. toString writes newline-separated fields that loadFromStrings reads back by position,
 * and linkPaths must then run on the whole list to turn the stored indices into references and
 * move holes and chained paths out of the top level. The paint, matrix, scratch point and boxes
 * are reused by every call, so two draws on one instance at the same time would share them.
 */
package app.bezier;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;

import com.pellania.lannotra.MainActivity;

import app.media.TextStyleConfig;

import app.cutter.view.Gradient;

import app.util.AppUtils;
import app.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class VectorPath {
    /**
     * Shape kind code written first by toString; the constructor turns on axisAligned for kinds 3,
     * 4, 5, 9 and 10.
     */
    public final int kind;

    public static float canvasWidth = 512.0f;
    public static float canvasHeight = 512.0f;
    /**
     * When true, drawOutline paints handle dots at alpha 0x33 instead of 0xFF, for every instance
     * at once since the field is static.
     */
    public static boolean dimmed;
    /**
     * Static switch: when true, draw clips only the fill and stroke to the destination rectangle;
     * handles are drawn after the clip is restored.
     */
    public static boolean clipToBounds = true;
    /**
     * Static switch for the rotation handle in drawOutline; the move handle and end points are
     * drawn regardless.
     */
    public static boolean showHandles = true;
    /**
     * Static distance added to the right and subtracted from the top of the path bounds in
     * fillTopRight, in the same normalized units as the points.
     */
    public static float pointOffset;
    /**
     * Position written by toString wherever another path refers to this one, so it has to match
     * this path's list position when a list is saved and later linked.
     */
    public int index;
    /**
     * Stored list positions read by loadFromStrings, with -1 meaning no link. linkPaths resolves
     * them into parent, first and second against the list as it was before any removal.
     */
    public int parentIndex = -1, firstIndex = -1, secondIndex = -1, groupId = -1;
    public final PointF origin = new PointF();
    public boolean closed;
    public boolean clockwise = true;
    /**
     * Normalized coordinates: x 0.5 on a 400 by 800 destination lands 200 px from the left edge.
     * The list holds live objects, which pointAt hands out directly.
     */
    public final List<PointF> points = new ArrayList<>();
    /**
     * Holes of this path; draw appends each child's path to fillPath, so the fill type and winding
     * decide what is cut out.
     */
    public final List<VectorPath> children = new ArrayList<>();
    /**
     * Set by linkPaths on a path that another path reaches through first or second; such paths
     * leave the top-level list and are skipped by hitEndpointWithDefaults.
     */
    public VectorPath owner;
    public VectorPath first;
    public VectorPath parent;
    public VectorPath second;
    public boolean subtractive;
    /**
     * Copy made by createPreview or createRotatedPreview; unionBounds reads it when usePreview is
     * true, so every path and hole needs one then.
     */
    public VectorPath preview;
    /**
     * Scratch copy rotated back by updateRotatedCopy to measure bounds; detach and releaseCopies
     * clear and drop it.
     */
    public VectorPath boundsPath;
    /**
     * Scratch copy used when this path is a hole: the parent's computeChildBox rotates it to
     * measure the parent's combined box.
     */
    public VectorPath holeShape;
    public Gradient fillGradient;
    public Gradient strokeGradient;
    public VectorPath linkedPath;
    public VectorPath linkedFrom;
    public int linkedPathIndex = -1, linkedFromIndex = -1;
    /**
     * Diameter of round handle dots in pixels, also the half-size of the square endpoint hit area
     * and the base for stop label text size.
     */
    public float handleRadius = 12.0f;
    /**
     * One Paint shared by every draw method; each sets the color, style, width and cap it needs,
     * and shaders are removed right after use so they do not leak into later draws.
     */
    public final Paint paint = new Paint();
    /**
     * Stroke width as a fraction of the shorter destination side.
     */
    public float relativeStrokeWidth = 0.01f;
    /**
     * Geometry in normalized units, rebuilt by applyPath; fillTightBox and fillTopRight measure
     * it.
     */
    public final Path path = new Path();
    public final RectF tempBox = new RectF();
    /**
     * Screen-scaled union of path and the hole paths, rebuilt on every draw and drawShadow call.
     */
    public final Path fillPath = new Path();
    public final Matrix matrix = new Matrix();
    /**
     * Scratch box overwritten by fillTopRight and computeChildBox, so its contents last only until
     * the next such call.
     */
    public final RectF tightBox = new RectF();
    /**
     * Scratch point shared by drawPointMarker, drawOutline, computeChildBox and updateRotatedCopy;
     * a value read from it must be used before calling any of these.
     */
    public final PointF scratchPoint = new PointF();
    /**
     * Result object of computeChildBox, returned by reference and overwritten on the next call.
     */
    public final RectF childBox = new RectF();
    /**
     * Chooses what drawHandles paints: 1 and 2 an outline with handles, 3 end markers, 4 fill
     * gradient stops, 5 stroke gradient stops; any other value paints nothing.
     */
    public int drawMode;
    /**
     * Box of the shape with its rotation undone, in normalized units; its center is the move
     * handle and the pivot for measuring holes.
     */
    public final RectF bounds = new RectF();
    public PointF[] scratchPoints;
    public Gradient savedGradient;
    /**
     * loadFromStrings always resets this to WINDING, whatever code was saved.
     */
    public Path.FillType fillType = Path.FillType.WINDING;
    public Paint.Cap strokeCap = Paint.Cap.SQUARE;
    public Paint.Join strokeJoin = Paint.Join.MITER;
    /**
     * rotate sets rotation to rotationBase plus rotationDelta, so the base has to be saved at the
     * start of a drag for the result to be absolute.
     */
    public float rotationBase;
    public float rotationDelta;
    public boolean constrainX;
    public boolean constrainY;
    public boolean hidden;
    /**
     * Range 0 to 255, multiplied into the alpha of fill and stroke colors and used as the whole
     * alpha with gradients.
     */
    public int opacity;
    public int savedColor;
    public int pendingState;
    public float groupRotation;
    public int strokeColor = 0xFF000000;
    public int fillColor = 0xFFFFFFFF;
    /**
     * Index passed to pointAt for the highlighted point, or -1 for none.
     */
    public int selectedIndex;
    /**
     * Two flip bits kept by cycleSymmetry: bit 0 toggles for a horizontal mirror, bit 1 for a
     * vertical one.
     */
    public int symmetryMode;
    /**
     * Destination width stored by draw when it caps resolution; drawFill divides it by
     * maxBitmapSize to keep the subtractive outline width steady on screen.
     */
    public float scaledWidth;
    public float scaleHint;
    public boolean showNodes;
    /**
     * When true, computeTightBox takes bounds from the first and last points alone instead of a
     * rotated copy of the whole path.
     */
    public boolean axisAligned;
    public boolean flipped;
    public boolean anchored;
    public boolean highlighted;
    public boolean excluded;
    /**
     * Angle in radians, as rotate builds it from atan2 results.
     */
    public float rotation;
    public int flags;

    /**
     * Must run after every path of a saved list has been loaded, because the indices point into
     * this list. All references are resolved before any entry is removed, so the positions still
     * match what toString wrote.
     */
    public static final void linkPaths(List<VectorPath> paths) {
        // resolve the stored list indices into references
        for (VectorPath vp : paths) {
            // firstIndex names the next path in a chain, and that path gets this one as its
            // owner.
            if (vp.firstIndex != -1) {
                // An index past the list's end throws IndexOutOfBoundsException here and stops
                // linking.
                VectorPath linked = paths.get(vp.firstIndex);
                vp.first = linked;
                linked.owner = vp;
            }
            if (vp.secondIndex != -1) {
                VectorPath linked = paths.get(vp.secondIndex);
                vp.second = linked;
                linked.owner = vp;
            }
            if (vp.parentIndex != -1) {
                vp.parent = paths.get(vp.parentIndex);
            }
            if (vp.linkedPathIndex != -1) {
                vp.linkedPath = paths.get(vp.linkedPathIndex);
            }
            if (vp.linkedFromIndex != -1) {
                vp.linkedFrom = paths.get(vp.linkedFromIndex);
            }
            // Holes already placed in children get the same treatment, since their indices also
            // refer to the top-level list.
            for (VectorPath child : vp.children) {
                if (child.firstIndex != -1) {
                    VectorPath linked = paths.get(child.firstIndex);
                    child.first = linked;
                    linked.owner = child;
                }
                if (child.secondIndex != -1) {
                    VectorPath linked = paths.get(child.secondIndex);
                    child.second = linked;
                    linked.owner = child;
                }
                if (child.parentIndex != -1) {
                    child.parent = paths.get(child.parentIndex);
                }
                if (child.linkedPathIndex != -1) {
                    child.linkedPath = paths.get(child.linkedPathIndex);
                }
                if (child.linkedFromIndex != -1) {
                    child.linkedFrom = paths.get(child.linkedFromIndex);
                }
            }
        }
        // holes move from the top-level list into their parent's children
        for (int it = paths.size() - 1; it >= 0; it--) {
            // Walking backwards lets remove(it) drop an entry without shifting the ones still to
            // visit. A hole that also has an owner is removed but not added to its parent's
            // children.
            if (paths.get(it).hasParent()) {
                VectorPath vp = paths.remove(it);
                if (vp.owner == null) {
                    VectorPath vectorPath = vp.parent;
                    vp.parent = vectorPath;
                    vectorPath.children.add(vp);
                }
            }
        }
        // Chained paths reached through first or second leave the list too; they stay reachable
        // only through the path that references them.
        for (int it = paths.size() - 1; it >= 0; it--) {
            if (paths.get(it).owner != null) {
                paths.remove(it);
            }
        }
        // Each remaining path and hole is rebuilt and has its bounds recomputed by detach; the
        // closing applyPath runs after detach, so path reflects the points once more after the
        // bounds work.
        for (VectorPath vp : paths) {
            for (VectorPath child : vp.children) {
                if (child instanceof CompoundPath) {
                    CompoundPath finalVp = (CompoundPath) child;
                    // Writes every point back to itself through setPoint, so whatever setPoint
                    // does for this subclass runs once per point before the final rebuild.
                    int max = finalVp.getPointCount();
                    for (int i = 0; i < max; i++) {
                        finalVp.setPoint(i, finalVp.pointAt(i));
                    }
                }
                // Mask 7 makes the call use the hole's own path, force a rebuild and keep its own
                // winding; the null and false arguments are ignored.
                applyPathWithDefaults(child, null, false, false, 7, null);
                child.detach();
            }
            if (vp instanceof CompoundPath) {
                CompoundPath finalVp = (CompoundPath) vp;
                int max = finalVp.getPointCount();
                for (int i = 0; i < max; i++) {
                    finalVp.setPoint(i, finalVp.pointAt(i));
                }
            }
            applyPathWithDefaults(vp, null, false, false, 7, null);
            vp.detach();
            applyPathWithDefaults(vp, null, false, false, 7, null);
        }
    }

    /**
     * Starts with full opacity, no selected point and clockwise winding; points, links and style
     * come later from callers or loadFromStrings.
     */
    public VectorPath(int kind) {
        this.kind = kind;
        switch (kind) {
            case 3:
            case 4:
            case 5:
            case 9:
            case 10:
                this.axisAligned = true;
                break;
            default:
                this.axisAligned = false;
                break;
        }
        // Filtering applies to bitmaps drawn with this paint, such as the handle icons in
        // drawOutline.
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        // Replaces the 12 set at the field with MainActivity.controlPointSize.
        this.handleRadius = MainActivity.controlPointSize;
        this.opacity = 255;
        this.clockwise = true;
        this.selectedIndex = -1;
    }

    /**
     * Mask bit 4 forces updatePath to true; the other bits and the last argument have no effect,
     * so mask 4 always rebuilds path.
     */
    public static void translate(VectorPath vectorPath, float deltaX, float deltaY, boolean updatePath, int mask, Object unused) {
        vectorPath.translate(deltaX, deltaY, (mask & 4) != 0 ? true : updatePath);
    }

    /**
     * Mask bits override arguments: 4 clears constrainAngle, 8 forces commit, 0x10 forces
     * saveBase. Mask 20 (0x10 plus 4) saves the base and never snaps, leaving commit as passed;
     * mask 28 also commits, so the path is rebuilt.
     */
    public static void rotateWithDefaults(VectorPath vectorPath, float angle, PointF pivot, boolean constrainAngle, boolean commit, boolean saveBase, int mask, Object unused) {
        vectorPath.rotate(angle, pivot, (mask & 4) != 0 ? false : constrainAngle, (mask & 8) != 0 ? true : commit, (mask & 0x10) != 0 ? true : saveBase);
    }

    /**
     * Mask bit 1 passes this path's own path, bit 2 forces rebuild, bit 4 takes this path's
     * clockwise flag; every call in this class uses 7, which fixes all three.
     */
    public static void applyPathWithDefaults(VectorPath vectorPath, Path bezierPath, boolean rebuild, boolean clockwise, int mask, Object unused) {
        vectorPath.applyPath((mask & 1) != 0 ? vectorPath.path : null, (mask & 2) != 0 ? true : rebuild, (mask & 4) != 0 ? vectorPath.clockwise : clockwise);
    }

    /**
     * Converts a touch position into normalized units by dividing by the shorter side; the
     * rectangle's left and top are not subtracted, so touch has to be relative to the rectangle's
     * origin. Example: touch (200, 100) on a 400 by 800 rectangle gives (0.5, 0.25).
     */
    public void movePoint(int pointIndex, PointF touch, RectF dstRectF, boolean updateBounds) {
        float side = Math.min(dstRectF.width(), dstRectF.height());
        float x = touch.x / side;
        float y = touch.y / side;
        (this.points.get(pointIndex)).x = x;
        (this.points.get(pointIndex)).y = y;
        applyPathWithDefaults(this, null, false, false, 7, null);
        // Bounds are recomputed only on request, since updateRotatedCopy rotates and measures a
        // full copy of the points.
        if (updateBounds)
            updateRotatedCopy();
    }

    /**
     * Moves the point in place without rebuilding path or bounds; path keeps its old shape until
     * the next applyPath.
     */
    public void offsetPoint(int pointIndex, float deltaX, float deltaY) {
        (this.points.get(pointIndex)).offset(deltaX, deltaY);
    }

    /**
     * Recomputes bounds and then frees the scratch copy that updateRotatedCopy used, so a later
     * call builds a new one.
     */
    public final void detach() {
        updateRotatedCopy();
        if (this.boundsPath != null) {
            this.boundsPath.clear();
        }
        boundsPath = null;
    }

    /**
     * Empties holes first, then cuts links to owner and parent and drops points, holes, geometry
     * and all scratch copies; first, second and the linked references are left set.
     */
    public void clear() {
        for (VectorPath vp : this.children) {
            vp.clear();
        }
        this.owner = null;
        this.parent = null;
        this.children.clear();
        this.points.clear();
        this.path.reset();
        releaseCopies();
    }

    /**
     * Clears and drops preview, boundsPath and holeShape of this path and the hole shapes of its
     * children; each is created again by its own method when next needed.
     */
    public void releaseCopies() {
        if (this.preview != null) {
            this.preview.clear();
        }
        preview = null;
        if (this.boundsPath != null) {
            this.boundsPath.clear();
        }
        boundsPath = null;
        if (this.holeShape != null) {
            this.holeShape.clear();
        }
        holeShape = null;
        for (VectorPath vp : this.children) {
            if (vp.holeShape != null) {
                vp.holeShape.clear();
            }
            vp.holeShape = null;
        }
    }

    /**
     * Stores the current angle as the base that rotate adds its delta to.
     */
    public void saveBaseRotation() {
        this.rotationBase = this.rotation;
    }

    /**
     * Copies the coordinates into the stored point object and rebuilds path, unlike setPointCopy,
     * which leaves path untouched.
     */
    public void setPoint(int pointIndex, PointF pointF) {
        (this.points.get(pointIndex)).x = pointF.x;
        (this.points.get(pointIndex)).y = pointF.y;
        applyPathWithDefaults(this, null, false, false, 7, null);
    }

    public void setPointCopy(int pointIndex, PointF pointF) {
        this.points.get(pointIndex).set(pointF);
    }

    /**
     * Keeps the caller's PointF itself, so later changes to that object move the point.
     */
    public void addPoint(PointF pointF) {
        this.points.add(pointF);
        applyPathWithDefaults(this, null, false, false, 7, null);
    }

    /**
     * Showing the path again resets paint alpha to 255; hiding leaves the alpha as it was.
     */
    public final void setHidden(boolean newState) {
        if (!newState) {
            this.paint.setAlpha(255);
        }
        hidden = newState;
    }

    public final boolean hasParent() {
        return this.parent != null;
    }

    /**
     * Index -2 is the center of the bounds, -3 the rotation handle, other negative values the first point.
     */
    public PointF pointAt(int pointIndex) {
        // A non-negative index returns the stored object, so writes to it move the point without
        // rebuilding path; -3 returns a new PointF each time. Index -1 or below -3 falls back to
        // the first point and needs a non-empty list.
        PointF pointF;
        if (pointIndex >= 0) {
            pointF = this.points.get(pointIndex);
        } else if (pointIndex == -2) {
            pointF = AppUtils.rectCenter(this.bounds);
        } else if (pointIndex == -3) {
            pointF = new PointF();
            fillTopRight(pointF);
        } else {
            pointF = this.points.get(0);
        }
        return pointF;
    }

    /**
     * Draws one round marker at a point, using readPoint so -2 and -3 work too. A dot 10% wider in
     * black with the marker's alpha goes down first to form a rim, then the marker color on top.
     */
    public final void drawPointMarker(Canvas canvas, RectF dstRectF, int markerIndex, int markerColor) {
        float zoom = Math.min(dstRectF.width(), dstRectF.height());
        readPoint(markerIndex, this.scratchPoint);
        float origin = dstRectF.left;
        PointF pointF = this.scratchPoint;
        float coordinate = pointF.x;
        float px = coordinate * zoom + origin;
        origin = dstRectF.top;
        coordinate = pointF.y;
        float py = coordinate * zoom + origin;
        // Keeps only the alpha byte, so 0xFFEEEEEE becomes opaque black.
        this.paint.setColor(0x0 | markerColor & 0xFF000000);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(this.handleRadius * 1.1f);
        // With a ROUND cap drawPoint paints a disc whose diameter is the stroke width.
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPoint(px, py, this.paint);
        this.paint.setColor(markerColor);
        this.paint.setStrokeWidth(this.handleRadius);
        canvas.drawPoint(px, py, this.paint);
        // Node mode adds a 2 px unsmoothed square at the exact position on top of the dot.
        if (this.showNodes) {
            this.paint.setColor(-0x1000000);
            this.paint.setStrokeWidth(2.0f);
            this.paint.setStrokeCap(Paint.Cap.SQUARE);
            this.paint.setAntiAlias(false);
            canvas.drawPoint(px, py, this.paint);
            this.paint.setAntiAlias(true);
        }
    }

    /**
     * Needs at least one point: interleaved[0] fails on an empty path, and with one point the
     * first and last entries are the same.
     */
    public void drawOutline(Canvas canvas, RectF dstRectF, int outlineColor) {
        float zoom = Math.min(dstRectF.width(), dstRectF.height());
        int pointCount = getPointCount();
        // drawPoints takes x and y pairs in one array, so point n sits at 2n and 2n + 1.
        float[] interleaved = new float[pointCount * 2];
        for (int count = 0; count < pointCount; ++count) {
            PointF point = pointAt(count);
            float x = point.x * zoom + dstRectF.left;
            float y = point.y * zoom + dstRectF.top;
            interleaved[count * 2] = x;
            interleaved[count * 2 + 1] = y;
        }
        float centerX = this.bounds.centerX() * zoom + dstRectF.left;
        float centerY = this.bounds.centerY() * zoom + dstRectF.top;
        fillTopRight(this.scratchPoint);
        PointF pointF = this.scratchPoint;
        float rotatorX = pointF.x * zoom + dstRectF.left;
        float rotatorY = pointF.y * zoom + dstRectF.top;
        float firstX = interleaved[0];
        float firstY = interleaved[1];
        float lastX = interleaved[interleaved.length - 2];
        float lastY = interleaved[interleaved.length - 1];
        // Every pass below reuses this alpha, so dimming applies to rims, dots and end colors
        // alike.
        int alpha = dimmed ? 0x33 : 0xFF;
        this.paint.setColor(-0x1000000);
        this.paint.setAlpha(alpha);
        this.paint.setStrokeWidth(this.handleRadius * 1.1f);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        // Black rim pass, 10% wider than the colored dots painted over it.
        canvas.drawPoints(interleaved, this.paint);
        if (this.drawMode == 1) {
            canvas.drawPoint(centerX, centerY, this.paint);
            if (showHandles) {
                canvas.drawPoint(rotatorX, rotatorY, this.paint);
            }
        }
        this.paint.setColor(outlineColor);
        this.paint.setAlpha(alpha);
        this.paint.setStrokeWidth(this.handleRadius);
        canvas.drawPoints(interleaved, this.paint);
        if (this.drawMode == 1) {
            MainActivity.Companion companion = MainActivity.Companion;
            // Both icons are centered using the rotator bitmap's size.
            float halfWidth = companion.getRotatorBmp().getWidth() / 2.0f;
            float halfHeight = companion.getRotatorBmp().getHeight() / 2.0f;
            this.paint.setColor(-1);
            canvas.drawBitmap(companion.getMoveBmp(), centerX - halfWidth, centerY - halfHeight, this.paint);
            // Holes get paler cyan and magenta so their start and end can be told from the outer
            // path's.
            this.paint.setColor(hasParent() ? 0xFFCCFFFF : 0xFF00FFFF);
            canvas.drawPoint(firstX, firstY, this.paint);
            this.paint.setColor(hasParent() ? 0xFFFFCCFF : 0xFFFF00FF);
            canvas.drawPoint(lastX, lastY, this.paint);
            if (showHandles) {
                this.paint.setColor(-1);
                canvas.drawBitmap(companion.getRotatorBmp(), rotatorX - halfWidth, rotatorY - halfHeight, this.paint);
            }
            if (this.selectedIndex != -1) {
                PointF selected = pointAt(this.selectedIndex);
                float selectedX = selected.x * zoom + dstRectF.left;
                float selectedY = selected.y * zoom + dstRectF.top;
                this.paint.setColor(-0x1000000);
                canvas.drawPoint(selectedX, selectedY, this.paint);
                canvas.drawBitmap(companion.getMoveBmp(), selectedX - halfWidth, selectedY - halfHeight, this.paint);
            }
        } else {
            canvas.drawPoint(firstX, firstY, this.paint);
            canvas.drawPoint(lastX, lastY, this.paint);
        }
        if (this.showNodes) {
            this.paint.setColor(-0x1000000);
            this.paint.setStrokeWidth(2.0f);
            this.paint.setStrokeCap(Paint.Cap.SQUARE);
            this.paint.setAntiAlias(false);
            canvas.drawPoints(interleaved, this.paint);
            this.paint.setAntiAlias(true);
        }
    }

    /**
     * Paints the fill and stroke of fillPath, which draw has already scaled into screen space for
     * dstRectF; a subtractive path instead shades everything around it and outlines its edge.
     */
    public void drawFill(Canvas canvas, RectF dstRectF) {
        if (this.subtractive) {
            // darken everything outside the path
            canvas.save();
            // clipOutPath exists from API 26; before that a DIFFERENCE clip gives the same result.
            if (Build.VERSION.SDK_INT >= 26) {
                canvas.clipOutPath(fillPath);
            } else {
                try {
                    canvas.clipPath(fillPath, Region.Op.DIFFERENCE);
                } catch (Exception e) {
                    canvas.clipPath(fillPath, Region.Op.DIFFERENCE);
                }
            }
            canvas.drawColor(0x66000000);
            canvas.restore();
            // Keeps the outline near dp1Size pixels on screen when draw has scaled the canvas up.
            // Example for a destination whose width is the shorter side: scaledWidth 4096 and
            // maxBitmapSize 2048 give 2, so the width becomes dp1Size / 2, and the canvas scale of
            // 2 doubles it back.
            float zoom = this.scaledWidth / MainActivity.maxBitmapSize;
            if ((zoom < 1.0f) ? true : false) {
                zoom = 1.0f;
            } else {
                zoom = 1 / zoom;
            }

            this.paint.setColor(0xFF007785);
            this.paint.setStyle(Paint.Style.STROKE);

            this.paint.setStrokeWidth(MainActivity.dp1Size * zoom);
            this.paint.setStrokeCap(this.strokeCap);
            this.paint.setStrokeJoin(this.strokeJoin);
            canvas.drawPath(fillPath, paint);
        } else {
            if (fillGradient == null) {
                paint.setColor(fillColor);
                // Multiplies the color's own alpha by opacity: alpha 128 with opacity 127 gives
                // 128 / 255 * 127 = 63.75, truncated to 63.
                paint.setAlpha((int) ((float) Color.alpha(fillColor) / 255.0f * (float) opacity));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(fillPath, paint);
            } else {
                // The gradient is laid out on the combined box of the path and its holes and
                // turned by rotation about the bounds center.
                fillGradient.updateMatrix(dstRectF, this.computeChildBox(), this.bounds.centerX(), this.bounds.centerY(), this.rotation);
                paint.setAlpha(opacity);
                paint.setShader(fillGradient.shader);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(fillPath, paint);
                // Removing the shader keeps it from tinting later draws that share this paint.
                paint.setShader(null);
            }
            float zoom = Math.min(dstRectF.width(), dstRectF.height());
            // relativeStrokeWidth is a fraction of the shorter side of dstRectF, so 0.01 on an 800
            // px side strokes 8 px. Zero or less skips the stroke.
            if ((relativeStrokeWidth > 0)) {
                if (strokeGradient == null) {
                    paint.setColor(strokeColor);
                    paint.setAlpha((int) ((float) Color.alpha(strokeColor) / 255.0f * (float) opacity));
                    this.paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(relativeStrokeWidth * zoom);
                    paint.setStrokeCap(this.strokeCap);
                    paint.setStrokeJoin(this.strokeJoin);
                    canvas.drawPath(fillPath, this.paint);
                } else {
                    strokeGradient.updateMatrix(dstRectF, this.computeChildBox(), this.bounds.centerX(), this.bounds.centerY(), this.rotation);
                    this.paint.setAlpha(this.opacity);
                    this.paint.setShader(strokeGradient.shader);
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.paint.setStrokeWidth(relativeStrokeWidth * zoom);
                    this.paint.setStrokeCap(strokeCap);
                    this.paint.setStrokeJoin(strokeJoin);
                    canvas.drawPath(fillPath, this.paint);
                    this.paint.setShader(null);
                }
            }
        }
    }

    /**
     * Draws the gradient axis from first to last stop as a black 3 px line under a white 1 px one,
     * then a numbered dot for each stop. getPoints yields screen x and y pairs in stop order, so
     * stop i sits at 2i and 2i + 1.
     */
    public final void drawGradientStops(Canvas canvas, RectF dstRectF, Gradient gradient) {
        int stopCount = gradient.stops.length;
        float[] points = gradient.getPoints(dstRectF, this.computeChildBox(), this.rotation);
        this.paint.setColor(-0x1000000);
        this.paint.setStrokeWidth(3.0f);
        canvas.drawLine(points[0], points[1], points[stopCount * 2 - 2], points[stopCount * 2 - 1], this.paint);
        this.paint.setColor(-1);
        this.paint.setStrokeWidth(1.0f);
        canvas.drawLine(points[0], points[1], points[stopCount * 2 - 2], points[stopCount * 2 - 1], this.paint);
        this.paint.setColor(-0x1000000);
        this.paint.setStrokeWidth(this.handleRadius * 1.1f);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPoints(points, this.paint);
        this.paint.setColor(-1);
        this.paint.setStrokeWidth(this.handleRadius);
        canvas.drawPoints(points, this.paint);
        // Labels are 80% of the dot size and lowered by 35% of the text size so the digits sit
        // about centered on the dot.
        float textSize = this.handleRadius * 0.8f;
        this.paint.setColor(-0x1000000);
        this.paint.setTextSize(textSize);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setStrokeWidth(1.0f);
        this.paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < stopCount; i++) {
            Locale locale = Locale.US;
            String format = "%d";
            Object[] args = new Object[]{i + 1};
            // Numbers start at 1; Locale.US keeps Western digits whatever the device locale.
            String text = String.format(locale, format, Arrays.copyOf(args, 1));
            canvas.drawText(text, points[i * 2], points[i * 2 + 1] + textSize * 0.35f, this.paint);
        }
    }

    /**
     * Cases 4 and 5 need the matching gradient set, since drawGradientStops reads its stops
     * directly.
     */
    public final void drawHandles(Canvas canvas, RectF dstRectF) {
        switch (drawMode) {
            case 1:
                // Holes get a pale green outline, top-level paths a bright green one.
                drawOutline(canvas, dstRectF, hasParent() ? 0xFFCCFFCC : 0xFF00FF00);
                break;
            case 2:
                drawOutline(canvas, dstRectF, 0xFFFFFF00);
                break;
            case 3:
                // Mode 3 marks only the two ends of the path.
                int markerColor = 0xFFEEEEEE;
                drawPointMarker(canvas, dstRectF, 0, markerColor);
                drawPointMarker(canvas, dstRectF, getPointCount() - 1, markerColor);
                break;
            case 4:
                drawGradientStops(canvas, dstRectF, this.fillGradient);
                break;
            case 5:
                drawGradientStops(canvas, dstRectF, this.strokeGradient);
        }
    }

    /**
     * Builds fillPath from path and the holes, paints it, then paints handles for this path and
     * every hole on top.
     */
    public final void draw(Canvas canvas, RectF dstRectF) {
        float zoom = Math.min(dstRectF.width(), dstRectF.height());
        if (clipToBounds) {
            canvas.save();
            canvas.clipRect(dstRectF);
        }
        // Above maxBitmapSize pixels the path is built at maxBitmapSize and the canvas scaled up
        // instead. Example: a 4096 px shorter side with maxBitmapSize 2048 gives scale 2, and a
        // left of 100 is translated by 50 because translate runs in scaled units.
        if ((zoom > MainActivity.maxBitmapSize)) {
            // draw at a capped resolution and scale the canvas up
            this.scaledWidth = dstRectF.width();
            matrix.reset();
            float maxSize = MainActivity.maxBitmapSize;
            matrix.setScale(maxSize, maxSize);
            fillPath.reset();
            fillPath.setFillType(this.fillType);
            fillPath.addPath(path, matrix);
            for (VectorPath vp : this.children) {
                fillPath.addPath(vp.path, matrix);
            }
            float scale = zoom / MainActivity.maxBitmapSize;
            canvas.save();
            canvas.scale(scale, scale);
            canvas.translate(dstRectF.left / scale, dstRectF.top / scale);
            float size = MainActivity.maxBitmapSize;
            this.tempBox.set(0.0f, 0.0f, size, size);
            // tempBox makes drawFill measure stroke width and gradients against maxBitmapSize,
            // matching how fillPath was built.
            this.drawFill(canvas, this.tempBox);
            canvas.restore();
        } else {
            // Normal case: scale by the shorter side and offset by the rectangle's corner, so
            // coordinates land in screen pixels directly.
            matrix.reset();
            matrix.setScale(zoom, zoom);
            matrix.postTranslate(dstRectF.left, dstRectF.top);
            fillPath.reset();
            fillPath.setFillType(this.fillType);
            fillPath.addPath(path, matrix);
            for (VectorPath vp : this.children) {
                fillPath.addPath(vp.path, matrix);
            }
            this.drawFill(canvas, dstRectF);
        }
        if (clipToBounds) {
            canvas.restore();
        }
        // Handles are drawn after the clip is restored, so they can extend past dstRectF.
        this.drawHandles(canvas, dstRectF);
        for (VectorPath vp : this.children) {
            vp.drawHandles(canvas, dstRectF);
        }
    }

    /**
     * Draws a translucent silhouette of this path alone, without holes. Holes take the parent's
     * fill, stroke width, cap and join; a fill with zero alpha gives no shadow fill, and a width
     * of zero or less falls back to 0.005 so an outline always shows.
     */
    public final void drawShadow(Canvas canvas, RectF dstRectF) {
        int shadowFill, shadowStroke;
        float zoom = Math.min(dstRectF.width(), dstRectF.height());
        float strokeWidth;
        Paint.Cap cap;
        Paint.Join join;
        if (hasParent()) {
            shadowFill = parent.fillColor;
            strokeWidth = parent.relativeStrokeWidth;
            cap = parent.strokeCap;
            join = parent.strokeJoin;
        } else {
            shadowFill = fillColor;
            strokeWidth = relativeStrokeWidth;
            cap = strokeCap;
            join = strokeJoin;
        }
        // Alpha is the top byte: 0x80FFFFFF gives 0x80.
        int alpha = (shadowFill >> 24) & 0xFF;
        canvas.save();
        canvas.clipRect(dstRectF);
        // Hidden paths get fainter colors with a black outline; visible ones a stronger fill and a
        // red outline.
        if ((hidden)) {
            shadowFill = (alpha != 0) ? 0x66FFFFFF : 0;
            shadowStroke = 0x66000000;
            strokeWidth = (strokeWidth > 0) ? (strokeWidth) : (0.005f);
        } else {
            shadowFill = (alpha != 0) ? 0x99FFFFFF : 0;
            shadowStroke = 0x9FF00000;
            strokeWidth = (strokeWidth > 0) ? (strokeWidth) : (0.005f);
        }
        float maxSize = MainActivity.maxBitmapSize;
        if ((zoom > maxSize)) {
            // zoom / zoom is 1, so v equals maxSize and both axes use the same scale.
            float v = maxSize * (zoom / zoom);
            matrix.reset();
            matrix.setScale(MainActivity.maxBitmapSize, v);
            fillPath.reset();
            fillPath.setFillType(fillType);
            fillPath.addPath(path, matrix);
            float sx = zoom / MainActivity.maxBitmapSize;
            float sy = zoom / v;
            canvas.save();
            canvas.scale(sx, sy);
            // Translation is divided by the scale because it runs after canvas.scale.
            canvas.translate(dstRectF.left / sx, dstRectF.top / sy);
            paint.setColor(shadowFill);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(fillPath, paint);
            if ((strokeWidth > 0)) {
                paint.setColor(shadowStroke);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth * MainActivity.maxBitmapSize);
                paint.setStrokeCap(cap);
                paint.setStrokeJoin(join);
                canvas.drawPath(fillPath, paint);
            }
            canvas.restore();
        } else {
            matrix.reset();
            matrix.setScale(zoom, zoom);
            matrix.postTranslate(dstRectF.left, dstRectF.top);
            fillPath.reset();
            fillPath.setFillType(fillType);
            fillPath.addPath(path, matrix);
            paint.setColor(shadowFill);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(fillPath, paint);
            if ((strokeWidth > 0)) {
                paint.setColor(shadowStroke);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth * zoom);
                paint.setStrokeCap(cap);
                paint.setStrokeJoin(join);
                canvas.drawPath(fillPath, paint);
            }
        }
        // Matches the save before clipRect; the inner save of the capped branch is already
        // restored.
        canvas.restore();
    }

    /**
     * Flips the winding when exactly one of this path and its parent is an ellipse or rectangle.
     */
    public final void toggleDirection() {
        // Called by mirror after the points are reflected; a top-level path is left alone.
        if (hasParent()) {
            boolean isShape = this instanceof EllipsePath || this instanceof RectPath;
            VectorPath parent = this.parent;
            boolean parentIsShape = parent instanceof EllipsePath || parent instanceof RectPath;
            if (isShape) {
                if (!parentIsShape) {
                    this.clockwise ^= true;
                }
            } else if (parentIsShape) {
                this.clockwise ^= true;
            }
        }
    }

    public void setPoints(PointF... points) {
    }

    /**
     * Moves points and bounds by the same normalized delta, so bounds stay valid without
     * updateRotatedCopy; path is rebuilt only when updatePath is true.
     */
    public void translate(float deltaX, float deltaY, boolean updatePath) {
        for (PointF point : this.points) {
            point.x += deltaX;
            point.y += deltaY;
        }
        this.bounds.offset(deltaX, deltaY);
        if (updatePath) {
            applyPathWithDefaults(this, null, false, false, 7, null);
        }
    }

    /**
     * Turns each point about pivot by angle in radians, counterclockwise on screen because y is
     * flipped before atan2. Example: point (1, 0) around (0, 0) by π/2 ends at about (0, -1),
     * straight up.
     */
    public void rotate(float angle, PointF pivot, boolean constrainAngle, boolean commit, boolean saveBase) {
        if (saveBase) {
            this.rotationBase = this.rotation;
        }
        int max = this.points.size();
        for (int i = 0; i < max; i++) {
            PointF p = this.points.get(i);
            float dx = p.x - pivot.x;
            float dy = pivot.y - p.y;
            float radius = (float) Math.hypot(dx, dy);
            float currentRotation = (float) Math.atan2(dy, dx);
            float newRotation = currentRotation + angle;
            // Example of snapping: 0.5 rad is about 28.65°, rounded to 29°, which is about 0.5061
            // rad.
            if (constrainAngle) {
                // snap to whole degrees
                newRotation = (float) Math.rint(AppUtils.toDegrees(newRotation)) / 180.0F * (float) Math.PI;
            }
            // Overwritten for every point, so after the loop it holds the last point's change;
            // without snapping that equals angle, with snapping it can differ per point. On an
            // empty list it keeps its earlier value.
            this.rotationDelta = newRotation - currentRotation;
            p.x = (float) Math.cos(newRotation) * radius + pivot.x;
            p.y = pivot.y - (float) Math.sin(newRotation) * radius;
        }
        // Absolute rotation comes from the saved base, not the previous value, so repeated calls
        // during a drag with a fixed base do not accumulate.
        this.rotation = this.rotationBase + this.rotationDelta;
        if (commit) {
            applyPathWithDefaults(this, null, false, false, 7, null);
        }
    }

    /**
     * Each coordinate goes through StringUtils.interpolate with refRectF's left or top as the
     * reference; path is rebuilt only when forceDelta is true.
     */
    public void scalePoints(float scaleX, float scaleY, RectF refRectF, boolean forceDelta) {
        float originX = refRectF.left;
        float originY = refRectF.top;
        for (PointF p : this.points) {
            p.x = StringUtils.interpolate(p.x, originX, scaleX, originX);
            p.y = StringUtils.interpolate(p.y, originY, scaleY, originY);
        }
        if (forceDelta) {
            applyPathWithDefaults(this, null, false, false, 7, null);
        }
    }

    /**
     * Reads a field list in the order toString writes it; entry 0 is not read here and entry 12,
     * the fill type, is ignored. Points are appended to any already present, and every parse or
     * JSON failure is rethrown unchecked through sneakyThrow.
     */
    public void loadFromStrings(List<String> fields) {
        try {
            this.firstIndex = Integer.parseInt(fields.get(1));
            this.secondIndex = Integer.parseInt(fields.get(2));
            this.parentIndex = Integer.parseInt(fields.get(3));
            this.closed = Boolean.parseBoolean(fields.get(4));
            this.clockwise = Boolean.parseBoolean(fields.get(5));
            this.strokeColor = Integer.parseInt(fields.get(6));
            this.fillColor = Integer.parseInt(fields.get(7));
            this.relativeStrokeWidth = Float.parseFloat(fields.get(8));
            int strokeCapCode = Integer.parseInt(fields.get(9));
            int strokeJoinCode = Integer.parseInt(fields.get(10));
            float rotationVal = Float.parseFloat(fields.get(11));

            // points are stored as a flat JSON array of x, y pairs
            JSONArray array = new JSONArray(fields.get(13));
            // An odd count drops the trailing value: five numbers give two points.
            int pointCount = array.length() / 2;
            ArrayList<PointF> parsed = new ArrayList<>(pointCount);
            for (int i = 0; i < pointCount; i++) {
                int idx = i * 2;
                float x = Float.parseFloat(array.getString(idx));
                float y = Float.parseFloat(array.getString(idx + 1));
                parsed.add(new PointF(x, y));
            }
            List<PointF> points = new ArrayList<>(parsed);
            // Codes mirror toString: 0 SQUARE, 1 ROUND, anything else BUTT; joins map the same way
            // to MITER, ROUND and BEVEL.
            switch (strokeCapCode) {
                case 0:
                    this.strokeCap = Paint.Cap.SQUARE;
                    break;
                case 1:
                    this.strokeCap = Paint.Cap.ROUND;
                    break;
                default:
                    this.strokeCap = Paint.Cap.BUTT;
            }
            switch (strokeJoinCode) {
                case 0:
                    this.strokeJoin = Paint.Join.MITER;
                    break;
                case 1:
                    this.strokeJoin = Paint.Join.ROUND;
                    break;
                default:
                    this.strokeJoin = Paint.Join.BEVEL;
            }
            this.fillType = Path.FillType.WINDING;
            this.rotation = rotationVal;
            this.points.addAll(points);
            // toString appends a missing gradient as the text null, which is checked for here.
            if (!"null".equals(fields.get(14))) {
                this.strokeGradient = new Gradient(0);
                this.strokeGradient.parse(fields.get(14));
            }
            if (!"null".equals(fields.get(15))) {
                this.fillGradient = new Gradient(0);
                this.fillGradient.parse(fields.get(15));
            }
            this.groupId = Integer.parseInt(fields.get(16));
            this.groupRotation = Float.parseFloat(fields.get(17));
            this.flags = Integer.parseInt(fields.get(18));
            this.opacity = Integer.parseInt(fields.get(19));
            this.subtractive = Boolean.parseBoolean(fields.get(20));
            // Link and constraint fields are read only when the list has more than 22 entries.
            if (fields.size() > 22) {
                this.linkedPathIndex = Integer.parseInt(fields.get(21));
                this.linkedFromIndex = Integer.parseInt(fields.get(22));
                this.constrainX = Boolean.parseBoolean(fields.get(23));
                this.constrainY = Boolean.parseBoolean(fields.get(24));
                this.symmetryMode = Integer.parseInt(fields.get(25));
            }
            // Text and image shapes skip entries 26 and 27 even when present.
            if (!((this instanceof TextShape) || (this instanceof ImagePath))) {
                if (fields.size() > 26) {
                    this.anchored = Boolean.parseBoolean(fields.get(26));
                    this.flipped = Boolean.parseBoolean(fields.get(27));
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void drawHandlesIfNeededPlaceholder() {
    }

    /**
     * Reflects the shape across a line at axisPosition, across x when horizontal and across y
     * otherwise. Rotation is undone around the center of uRectF, points reflect about that center,
     * rotation is reapplied with opposite sign, and a shift of twice the gap from center to axis
     * moves the mirror line into place.
     */
    public void mirror(float axisPosition, boolean horizontal, RectF uRectF, boolean update) {
        float rotationValue = -this.rotation;
        float axisCenter = horizontal ? uRectF.centerX() : uRectF.centerY();

        PointF rotationPivot = new PointF(uRectF.centerX(), uRectF.centerY());
        // Mask 20 saves the base each time, so rotation goes to 0 here and then to minus its old
        // value in the second call, mirroring the angle as well.
        rotateWithDefaults(this, -this.rotation, rotationPivot, false, false, false, 20, null);
        if (horizontal) {
            for (PointF currentPoint : this.points) {
                // x becomes 2c - x; with center 0.5, x 0.4 becomes 0.6.
                currentPoint.set(axisCenter - currentPoint.x + axisCenter, currentPoint.y);
            }
        } else {
            for (PointF currentPoint : this.points) {
                float mirroredY = axisCenter - currentPoint.y + axisCenter;
                currentPoint.set(currentPoint.x, mirroredY);
            }
        }

        rotateWithDefaults(this, rotationValue, rotationPivot, false, false, false, 20, null);
        if ((horizontal)) {
            // Continuing the example with axisPosition 0.6: a shift of 0.2 takes 0.6 to 0.8, the
            // reflection of 0.4 about 0.6.
            translate((axisPosition - uRectF.centerX()) * 2f, 0f, false);
        } else {
            translate(0f, (axisPosition - uRectF.centerY()) * 2f, false);
        }
        // Winding, gradients and the symmetry bits are updated after the points; path is rebuilt
        // only when update is true.
        toggleDirection();
        shiftGradients(0.5f, horizontal);
        cycleSymmetry(horizontal);
        if (update) {
            applyPathWithDefaults(this, null, false, false, 7, null);
        }
    }

    public int getPointCount() {
        return this.points.size();
    }

    /**
     * Bounds of this path together with its holes, measured with the rotation undone.
     */
    public final RectF computeChildBox() {
        // Without holes the box is just bounds; with holes each hole copy is turned by -rotation
        // about this path's bounds center so every box shares the unrotated frame.
        if (this.children.size() == 0) {
            this.childBox.set(this.bounds);
        } else {
            float centerX = this.bounds.centerX();
            float centerY = this.bounds.centerY();
            AppUtils.setEmptyRect(this.childBox);
            for (VectorPath hole : this.children) {
                // A hole shape is reused only while its point count matches, because
                // copyPointsFrom writes into existing points; otherwise it is cleared and replaced
                // from createEmpty.
                if (hole.holeShape != null && hole.holeShape.getPointCount() == hole.getPointCount()) {
                    hole.holeShape.rotation = hole.rotation;
                    hole.holeShape.copyPointsFrom(hole);
                } else {
                    if (hole.holeShape != null) {
                        hole.holeShape.clear();
                    }
                    hole.holeShape = hole.createEmpty(false);
                }
                this.scratchPoint.set(centerX, centerY);
                // Mask 28 commits, so the copy's path is rebuilt before fillTightBox measures it.
                rotateWithDefaults(hole.holeShape, -this.rotation, this.scratchPoint, false, false, false, 28, null);
                hole.holeShape.fillTightBox(this.tightBox);
                float edge = this.tightBox.left;
                float unionEdge = this.childBox.left;
                if (edge < unionEdge) {
                    this.childBox.left = edge;
                }
                edge = this.tightBox.top;
                unionEdge = this.childBox.top;
                if (edge < unionEdge) {
                    this.childBox.top = edge;
                }
                edge = this.tightBox.right;
                unionEdge = this.childBox.right;
                if (edge > unionEdge) {
                    this.childBox.right = edge;
                }
                edge = this.tightBox.bottom;
                unionEdge = this.childBox.bottom;
                if (edge > unionEdge) {
                    this.childBox.bottom = edge;
                }
            }
            // The path's own bounds join the union last.
            RectF rectF = this.bounds;
            float edge = rectF.left;
            float unionEdge = this.childBox.left;
            if (edge < unionEdge) {
                this.childBox.left = edge;
            }
            edge = rectF.right;
            unionEdge = this.childBox.right;
            if (edge > unionEdge) {
                this.childBox.right = edge;
            }
            edge = rectF.top;
            unionEdge = this.childBox.top;
            if (edge < unionEdge) {
                this.childBox.top = edge;
            }
            edge = rectF.bottom;
            unionEdge = this.childBox.bottom;
            if (edge > unionEdge) {
                this.childBox.bottom = edge;
            }
        }
        return this.childBox;
    }

    /**
     * Gives a new path of the same kind with default style and no points; includeChildren has no
     * effect in this class.
     */
    public VectorPath createEmpty(boolean includeChildren) {
        return new VectorPath(this.kind);
    }

    /**
     * Copies style and state but no points. Gradients are duplicated through copy(), while parent
     * stays the same reference. setHidden is used so the target's paint alpha resets as well.
     */
    public final void copyTo(VectorPath target) {
        target.strokeColor = this.strokeColor;
        target.relativeStrokeWidth = this.relativeStrokeWidth;
        target.strokeColor = this.strokeColor;
        target.strokeCap = this.strokeCap;
        target.strokeJoin = this.strokeJoin;
        target.fillColor = this.fillColor;
        target.closed = this.closed;
        // parent is shared, so the target refers to the same parent although it is not added to
        // that parent's children.
        target.parent = this.parent;
        target.rotation = this.rotation;
        target.clockwise = this.clockwise;
        target.constrainX = this.constrainX;
        target.constrainY = this.constrainY;
        target.setHidden(this.hidden);
        target.fillGradient = (fillGradient != null) ? fillGradient.copy() : null;
        target.strokeGradient = (strokeGradient != null) ? strokeGradient.copy() : null;
        target.groupId = this.groupId;
        target.flags = this.flags;
        target.opacity = this.opacity;
        // bounds is copied by value into the target's own RectF.
        target.bounds.set(this.bounds);
        target.symmetryMode = this.symmetryMode;
        target.flipped = this.flipped;
        target.anchored = this.anchored;
        target.subtractive = this.subtractive;
        // Image fields, including the bitmap cache, are copied by reference.
        if (this instanceof ImagePath && target instanceof ImagePath) {
            ((ImagePath) target).resourceId = ((ImagePath) this).resourceId;
            ((ImagePath) target).bitmapCache = ((ImagePath) this).bitmapCache;
            ((ImagePath) target).secondaryId = ((ImagePath) this).secondaryId;
            ((ImagePath) target).color = ((ImagePath) this).color;
            ((ImagePath) target).alpha = ((ImagePath) this).alpha;
            ((ImagePath) target).mode = ((ImagePath) this).mode;
            ((ImagePath) target).flipped = ((ImagePath) this).flipped;
        }
        if (this instanceof TextShape && target instanceof TextShape) {
            ((TextShape) target).fitToParent = ((TextShape) this).fitToParent;

            TextStyleConfig myString = ((TextShape) this).text;
            // Text styling gets a new TextStyleConfig, so later size or font changes on one shape
            // do not alter the other; texts and typeface are assigned, not cloned.
            TextStyleConfig copy = new TextStyleConfig(((TextShape) this).context);
            copy.texts = myString.texts;
            copy.fontName = myString.fontName;
            copy.textSize = myString.textSize;
            copy.spacing = myString.spacing;
            copy.strokeWidth = myString.strokeWidth;
            copy.typeface = myString.typeface;
            copy.alignment = myString.alignment;
            ((TextShape) target).text = copy;
        }
    }

    /**
     * Appends fresh PointF copies to the target's list. Holes become new objects from createEmpty
     * with includeChildren true and take the target as parent.
     */
    public final void copyPointsTo(VectorPath target, boolean includeChildren) {
        // Appends to the target's points without clearing them first.
        for (PointF point : this.points) {
            target.points.add(new PointF(point.x, point.y));
        }
        if (includeChildren) {
            for (VectorPath child : this.children) {
                // Mask 1 forces includeChildren, so each hole copy comes from the hole's own
                // createEmpty(true); only its parent and list membership are set here.
                VectorPath copy = createEmptyWithDefaults(child, false, 1, null);
                copy.parent = target;
                target.children.add(copy);
            }
        }
    }

    /**
     * Writes in place, so this path needs at least as many points as the source; extra points here
     * keep their values, and fewer throws IndexOutOfBoundsException.
     */
    public void copyPointsFrom(VectorPath path) {
        for (int n = 0, size = path.points.size(); n < size; n++) {
            this.points.get(n).set(path.points.get(n));
        }
    }

    /**
     * Clearing the old preview first drops its holes and scratch copies before it is replaced.
     */
    public final void createPreview(boolean includeChildren) {
        if (this.preview != null) {
            this.preview.clear();
        }
        this.preview = this.createEmpty(includeChildren);
    }

    public final void createRotatedPreview(boolean includeChildren, float angle, PointF pivot) {
        if (this.preview != null) {
            this.preview.clear();
        }
        this.preview = this.createEmpty(includeChildren);
        // Mask 28 saves the preview's base, commits its path and turns off snapping.
        rotateWithDefaults(this.preview, angle, pivot, false, false, false, 28, null);
    }

    /**
     * Position of the rotation handle: the top-right corner of the path bounds, offset outwards.
     */
    public final void fillTopRight(PointF outPointF) {
        // Measures path as it stands, so path must be current; the offset is subtracted from top
        // because y grows downwards.
        this.path.computeBounds(this.tightBox, true);
        float offset = pointOffset;
        outPointF.set(this.tightBox.right + offset, this.tightBox.top - offset);
    }

    public void fillTightBox(RectF outRectF) {
        // Rebuilding first makes the box follow the current points even after calls that skipped
        // the rebuild.
        applyPathWithDefaults(this, null, false, false, 7, null);
        this.path.computeBounds(outRectF, true);
    }

    /**
     * Does nothing here, so in this class the rebuild calls leave path unchanged.
     */
    public void applyPath(Path bezierPath, boolean rebuild, boolean clockwise) {
    }

    /**
     * Grows prevTightBox in place to include this path's box; a fresh RectF is allocated on each
     * call.
     */
    public void unionTightBox(RectF prevTightBox) {
        RectF tempRectF = new RectF();
        fillTightBox(tempRectF);
        float left = tempRectF.left;
        if (left < prevTightBox.left) {
            prevTightBox.left = left;
        }
        float top = tempRectF.top;
        if (top < prevTightBox.top) {
            prevTightBox.top = top;
        }
        float right = tempRectF.right;
        if (right > prevTightBox.right) {
            prevTightBox.right = right;
        }
        float bottom = tempRectF.bottom;
        if (bottom > prevTightBox.bottom) {
            prevTightBox.bottom = bottom;
        }
    }

    /**
     * Recomputes the unrotated bounds, keeping the first point anchored.
     */
    public final void updateRotatedCopy() {
        // Axis-aligned kinds take bounds from their first and last points; others measure a copy
        // of all points turned back by -rotation about the first point.
        if (axisAligned) {
            computeTightBox(bounds);
        } else if (getPointCount() > 0) {
            // A fresh boundsPath comes from createEmpty; one with the wrong point count is
            // refilled with new PointF objects so copyPointsFrom has slots to write into.
            if (boundsPath == null) {
                boundsPath = createEmpty(false);
            } else if (boundsPath.getPointCount() != getPointCount()) {
                boundsPath.points.clear();
                for (PointF point : points) {
                    boundsPath.points.add(new PointF(point.x, point.y));
                }
            }
            boundsPath.copyPointsFrom(this);
            readPoint(0, scratchPoint);
            float x = scratchPoint.x;
            float y = scratchPoint.y;
            rotateWithDefaults(boundsPath, -rotation, scratchPoint, false, false, false, 28, null);
            boundsPath.fillTightBox(bounds);
            float centerX = bounds.centerX();
            float centerY = bounds.centerY();
            // Turns the first point about the new box center by rotation and shifts bounds by its
            // gap to the stored first point, so re-rotating the box puts point 0 where it really
            // is.
            scratchPoint.set(pointAt(0));
            AppUtils.rotatePoint(scratchPoint, centerX, centerY, rotation);
            bounds.offset(x - scratchPoint.x, y - scratchPoint.y);
        }
    }

    /**
     * Treats the first and last points as opposite corners: both are turned by -rotation about
     * their midpoint and the result is ordered so left is at most right and top at most bottom.
     * Example with rotation 0: first (0.2, 0.8) and last (0.6, 0.4) give left 0.2, top 0.4, right
     * 0.6, bottom 0.8. Needs at least one point.
     */
    public void computeTightBox(RectF outRectF) {
        float centerX = (points.get(points.size() - 1).x + points.get(0).x) / 2.0f;
        float centerY = (points.get(points.size() - 1).y + points.get(0).y) / 2.0f;
        AppUtils.rotatePointTo(points.get(0), scratchPoint, centerX, centerY, -rotation);
        float firstPointX = scratchPoint.x;
        float firstPointY = scratchPoint.y;
        AppUtils.rotatePointTo(points.get(points.size() - 1), scratchPoint, centerX, centerY, -rotation);
        outRectF.set(firstPointX, firstPointY, scratchPoint.x, scratchPoint.y);

        if (outRectF.left > outRectF.right) {
            float swap = outRectF.left;
            outRectF.left = outRectF.right;
            outRectF.right = swap;
        }

        if (outRectF.top > outRectF.bottom) {
            float swap = outRectF.bottom;
            outRectF.bottom = outRectF.top;
            outRectF.top = swap;
        }
    }

    /**
     * Same index rules as pointAt, but the value is copied into outPointF, so the stored point
     * cannot be changed through it.
     */
    public void readPoint(int pointIndex, PointF outPointF) {
        if (pointIndex >= 0) {
            outPointF.set(points.get(pointIndex));
        } else if (pointIndex == -2) {
            AppUtils.rectCenterInto(bounds, outPointF);
        } else if (pointIndex == -3) {
            fillTopRight(outPointF);
        } else {
            outPointF.set((points.get(0)));
        }
    }

    /**
     * Acts as an XOR on two bits: a horizontal mirror (reverseDirection true) toggles bit 0, a
     * vertical one toggles bit 1. Example: 2 with true gives 3, and 3 with false gives 1. Values
     * outside 0 to 3 go through default like 3.
     */
    public final void cycleSymmetry(boolean reverseDirection) {
        switch (symmetryMode) {
            default:
                symmetryMode = (!reverseDirection ? 1 : 2);
                break;
            case 2:
                symmetryMode = (reverseDirection ? 3 : 0);
                break;
            case 1:
                symmetryMode = (!reverseDirection ? 3 : 0);
                break;
            case 0:
                symmetryMode = (reverseDirection ? 1 : 2);
                break;
        }
    }

    /**
     * Mirrors each gradient that is set about the given position; mirror passes 0.5.
     */
    public final void shiftGradients(float cx, boolean flip) {
        if (strokeGradient != null) {
            strokeGradient.mirror(cx, flip);
        }
        if (fillGradient != null) {
            fillGradient.mirror(cx, flip);
        }
    }

    /**
     * Endpoint 0 tests both ends of an open path, 1 only the first point, any other value only the last.
     */
    public static boolean hitEndpointWithDefaults(VectorPath vectorPath, PointF touch, RectF dstRectF, int endpoint, int mask, Object unused) {
        // The hit area around each endpoint is a square of half-side handleRadius. Points are
        // scaled by the shorter side without the rectangle's offset, so touch has to be relative
        // to the rectangle's origin. Example: point (0.5, 0.5) on a 400 px side sits at (200,
        // 200); touch (210, 195) gives 10 and 5, inside radius 12. Closed and owned paths never
        // hit.
        boolean hit = false;
        if ((mask & 0x4) != 0)
            endpoint = 0;
        if (!vectorPath.closed && vectorPath.owner == null) {
            float min = Math.min(dstRectF.width(), dstRectF.height());
            PointF first = vectorPath.pointAt(0);
            float firstX = first.x * min;
            float firstY = first.y * min;
            float radius = vectorPath.handleRadius;
            float firstDx = Math.abs(touch.x - firstX);
            float firstDy = Math.abs(touch.y - firstY);
            boolean nearFirst;
            if (firstDx <= radius && firstDy <= radius) {
                nearFirst = true;
            } else {
                nearFirst = false;
            }
            PointF last = vectorPath.pointAt(vectorPath.getPointCount() - 1);
            float lastX = last.x * min;
            float lastY = last.y * min;
            float lastDx = Math.abs(touch.x - lastX);
            float lastDy = Math.abs(touch.y - lastY);
            boolean nearLast;
            if (lastDx <= radius && lastDy <= radius) {
                nearLast = true;
            } else {
                nearLast = false;
            }
            if (endpoint != 0) {
                hit = endpoint != 1 ? nearLast : nearFirst;
            } else if (nearFirst || nearLast) {
                hit = true;
            }
        }
        return hit;
    }

    /**
     * Bit 1 of mask forces includeChildren true.
     */
    public static VectorPath createEmptyWithDefaults(VectorPath vectorPath, boolean includeChildren, int mask, Object unused) {
        return vectorPath.createEmpty((mask & 0x1) != 0 ? true : includeChildren);
    }

    /**
     * Gives the tight box either in pixels without the rectangle offset, or in normalized units
     * for text, and optionally pads thin boxes by touchMargin so they stay touchable. Mask bit 4
     * clears isText and bit 8 forces fixSize.
     */
    public static void toScaledRectWithDefaults(VectorPath vectorPath, RectF dstRectF, RectF outRectF, boolean isText, boolean fixSize, int mask, Object unused) {
        if ((mask & 0x4) != 0)
            isText = false;
        if ((mask & 0x8) != 0)
            fixSize = true;
        float min = Math.min(dstRectF.width(), dstRectF.height());
        vectorPath.fillTightBox(outRectF);
        if (!isText) {
            outRectF.left *= min;
            outRectF.top *= min;
            outRectF.right *= min;
            outRectF.bottom *= min;
            if (fixSize) {
                float width = outRectF.width();
                float minSize = MainActivity.touchMargin;
                // A box thinner than touchMargin grows by that amount on each side, so by
                // twice it in total.
                if (width < minSize) {
                    outRectF.left -= minSize;
                    outRectF.right += minSize;
                }
                float height = outRectF.height();
                minSize = MainActivity.touchMargin;
                if (height < minSize) {
                    outRectF.top -= minSize;
                    outRectF.bottom += minSize;
                }
            }
        } else {
            // Text boxes stay in normalized units, so the minimum is converted: touchMargin 40
            // on a 1000 px side is 0.04.
            float minSize = MainActivity.touchMargin / min;
            if (fixSize) {
                if (outRectF.width() < minSize) {
                    outRectF.left -= minSize;
                    outRectF.right += minSize;
                }
                if (outRectF.height() < minSize) {
                    outRectF.top -= minSize;
                    outRectF.bottom += minSize;
                }
            }
        }
    }

    /**
     * Union of the tight boxes of all paths and their holes, widened when it is nearly empty.
     */
    public static final RectF unionBounds(List<? extends VectorPath> paths, RectF dstRectF, boolean usePreview) {
        // With usePreview the preview of every path and hole is measured directly, so each must
        // exist.
        RectF box = new RectF();
        RectF union = new RectF();
        AppUtils.setEmptyRect(union);
        for (VectorPath vp : paths) {
            for (VectorPath child : vp.children) {
                VectorPath source = child;
                if (usePreview) {
                    source = source.preview;
                }
                source.fillTightBox(box);
                if (box.left < union.left) {
                    union.left = box.left;
                }
                if (box.top < union.top) {
                    union.top = box.top;
                }
                if (box.right > union.right) {
                    union.right = box.right;
                }
                if (box.bottom > union.bottom) {
                    union.bottom = box.bottom;
                }
            }
            VectorPath source = vp;
            if (usePreview) {
                source = source.preview;
            }
            source.fillTightBox(box);
            if (box.left < union.left) {
                union.left = box.left;
            }
            if (box.top < union.top) {
                union.top = box.top;
            }
            if (box.right > union.right) {
                union.right = box.right;
            }
            if (box.bottom > union.bottom) {
                union.bottom = box.bottom;
            }
        }
        // A union at most half a pixel wide or tall is widened to 20 px on each side of its left
        // or top edge. Example: a 400 px side gives margin 0.05, so a zero-width box at left 0.3
        // becomes 0.25 to 0.35.
        float min = Math.min(dstRectF.width(), dstRectF.height());
        float margin = 20.0f / min;
        if (union.width() * min <= 0.5f) {
            float left = union.left;
            union.left = left - margin;
            union.right = left + margin;
        }
        if (union.height() * min <= 0.5f) {
            float top = union.top;
            union.top = top - margin;
            union.bottom = top + margin;
        }
        return union;
    }

    /**
     * Writes one value per line in the positions loadFromStrings reads: kind, first, second and
     * parent positions, closed, clockwise, colors, stroke width, cap and join codes, rotation,
     * fill type, points JSON, gradients, group fields, flags, opacity, subtractive, link indexes,
     * constraints, symmetry, anchored and flipped. References are written as the index fields of
     * the referenced paths.
     */
    @Override
    public String toString() {
        try {
            int capCode;
            switch (this.strokeCap) {
                case SQUARE:
                    capCode = 0;
                    break;
                case ROUND:
                    capCode = 1;
                    break;
                default:
                    capCode = 2;
                    break;
            }
            int joinCode = 2;
            switch (this.strokeJoin) {
                case MITER:
                    joinCode = 0;
                    break;
                case ROUND:
                    joinCode = 1;
                    break;
                default:
                    break;
            }
            int nextIndex = first == null ? -1 : first.index;
            int prevIndex = second == null ? -1 : second.index;
            int parentListIndex = -1;
            if (parent != null) {
                parentListIndex = parent.index;
            }
            // EVEN_ODD is written as 0 and every other type as 1; loadFromStrings does not read it
            // back.
            int fillTypeCode = 0;
            switch (this.fillType) {
                case EVEN_ODD:
                    break;
                default:
                    fillTypeCode = 1;
                    break;
            }
            StringBuilder builder = new StringBuilder().append(kind).append('\n').append(nextIndex).append('\n').append(prevIndex)
                    .append('\n').append(parentListIndex).append('\n').append(closed).append('\n').append(clockwise).append('\n').append(strokeColor)
                    .append('\n').append(fillColor).append('\n').append(relativeStrokeWidth).append('\n').append(capCode).append('\n').append(joinCode)
                    .append('\n').append(rotation).append('\n').append(fillTypeCode).append('\n');
            // points as a flat JSON array of x, y pairs
            JSONArray array = new JSONArray();
            for (PointF point : this.points) {
                array.put(point.x);
                array.put(point.y);
            }
            String pointsJson = array.toString();
            // A null gradient is appended as the text null, which loadFromStrings recognizes.
            return builder.append(pointsJson).append('\n').append(strokeGradient).append('\n').append(fillGradient).append('\n').append(groupId).append('\n')
                    .append(groupRotation).append('\n').append(flags).append('\n').append(opacity).append('\n').append(subtractive).append('\n')
                    .append(linkedPathIndex).append('\n').append(linkedFromIndex).append('\n').append(constrainX).append('\n').append(constrainY).append('\n')
                    .append(symmetryMode).append('\n').append(anchored).append('\n').append(flipped).toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows checked exceptions without declaring them.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure turns the cast into a no-op, so the original Throwable is thrown
        // unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...), and nothing is ever returned.
        throw (T) thrown;
    }
}
