/*
 * Presents two child VectorPath objects, first and second, as one editable path with a single
 * index space. Indices below first's point count address first. Higher indices map into second by
 * subtracting firstCount-1, so the joint is index firstCount-1 in first and index 0 in second.
 * Most geometry operations are forwarded to both children with their own refresh turned off, and
 * the parent then rebuilds its Android path once through applyPath. Both children must be assigned
 * before any overridden method runs, since each one checks them for null.
 */
package app.bezier;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import app.util.AppUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * Path made of two sub-paths; the last point of the first one is shared with the first point of the second one.
 */
public final class CompoundPath extends VectorPath {

    public CompoundPath() {
        super(8);
    }

    /**
     * New points always go to second. This way first keeps its count, and every index that
     * resolves into first stays valid.
     */
    @Override
    public void addPoint(PointF point) {
        Intrinsics.checkNotNullParameter(point, "pointF");

        VectorPath secondPath = second;
        Intrinsics.checkNotNull(secondPath);
        secondPath.addPoint(point);
    }

    @Override
    public void applyPath(Path bezierPath, boolean resetPath, boolean clockwise) {
        Intrinsics.checkNotNullParameter(bezierPath, "bezierPath");
        // clockwise decides which sub-path is drawn first. Only that one receives the caller's
        // resetPath flag, and the one appended after it always gets false.
        if (clockwise) {
            VectorPath firstPath = first;
            Intrinsics.checkNotNull(firstPath);
            firstPath.applyPath(bezierPath, resetPath, clockwise);
            VectorPath secondPath = second;
            Intrinsics.checkNotNull(secondPath);
            secondPath.applyPath(bezierPath, false, clockwise);
        } else {
            VectorPath secondPath = second;
            Intrinsics.checkNotNull(secondPath);
            secondPath.applyPath(bezierPath, resetPath, clockwise);
            VectorPath firstPath = first;
            Intrinsics.checkNotNull(firstPath);
            firstPath.applyPath(bezierPath, false, clockwise);
        }

        if (closed) {
            bezierPath.close();
        }
    }

    @Override
    public void copyPointsFrom(VectorPath source) {
        // The source must also have both children, and they are copied pairwise: first from first,
        // second from second.
        Intrinsics.checkNotNullParameter(source, "path");

        VectorPath firstPath = first;
        Intrinsics.checkNotNull(firstPath);
        VectorPath otherFirst = source.first;
        Intrinsics.checkNotNull(otherFirst);
        firstPath.copyPointsFrom(otherFirst);
        VectorPath secondPath = second;
        Intrinsics.checkNotNull(secondPath);
        VectorPath otherSecond = source.second;
        Intrinsics.checkNotNull(otherSecond);
        secondPath.copyPointsFrom(otherSecond);
    }

    @Override
    public VectorPath createEmpty(boolean includeChildren) {
        CompoundPath path = new CompoundPath();
        VectorPath firstVectorPath = first;
        Intrinsics.checkNotNull(firstVectorPath);
        VectorPath firstCopy = firstVectorPath.createEmpty(includeChildren);
        VectorPath secondVectorPath = second;
        Intrinsics.checkNotNull(secondVectorPath);
        VectorPath secondCopy = secondVectorPath.createEmpty(includeChildren);
        path.first = firstCopy;
        path.second = secondCopy;

        copyPointsTo(path, includeChildren);
        copyTo(path);
        path.applyPath(path.path, true, path.clockwise);
        return path;
    }

    @Override
    public void fillTightBox(RectF outRect) {
        Intrinsics.checkNotNullParameter(outRect, "outRectF");

        // Starts from an empty rectangle so the result is exactly the union of both children's
        // tight boxes.
        AppUtils.setEmptyRect(outRect);
        VectorPath firstPath = first;
        Intrinsics.checkNotNull(firstPath);
        firstPath.unionTightBox(outRect);
        VectorPath secondPath = second;
        Intrinsics.checkNotNull(secondPath);
        secondPath.unionTightBox(outRect);
    }

    @Override
    public PointF pointAt(int index) {
        VectorPath firstPath = first;
        Intrinsics.checkNotNull(firstPath);
        int firstCount = firstPath.getPointCount();
        // Index -2 is the middle of the bounds, -3 the top-right point
        if (index == -2) {
            return AppUtils.rectCenter(bounds);
        } else if (index == -3) {
            PointF pointF = new PointF();
            fillTopRight(pointF);
            return pointF;
        } else if (index >= firstCount) {
            VectorPath secondPath = second;
            Intrinsics.checkNotNull(secondPath);
            return secondPath.pointAt(index - (firstCount - 1));
        } else {
            return firstPath.pointAt(index);
        }
    }

    @Override
    public void readPoint(int index, PointF pointF) {
        Intrinsics.checkNotNullParameter(pointF, "outPointF");

        VectorPath firstPath = first;
        Intrinsics.checkNotNull(firstPath);
        int firstCount = firstPath.getPointCount();
        if (index == -2) {
            AppUtils.rectCenterInto(bounds, pointF);
        } else if (index == -3) {
            fillTopRight(pointF);
        } else if (index >= firstCount) {
            VectorPath secondPath = second;
            Intrinsics.checkNotNull(secondPath);
            pointF.set(secondPath.pointAt(index - (firstCount - 1)));
        } else {
            pointF.set(firstPath.pointAt(index));
        }
    }

    @Override
    public void scalePoints(float xMult, float yMult, RectF refRectF, boolean refreshAfter) {
        Intrinsics.checkNotNullParameter(refRectF, "refRectF");

        // Children are scaled without rebuilding, so the combined path is rebuilt at most once,
        // and only when refreshAfter is set.
        VectorPath firstPath = first;
        Intrinsics.checkNotNull(firstPath);
        firstPath.scalePoints(xMult, yMult, refRectF, false);
        VectorPath secondPath = second;
        Intrinsics.checkNotNull(secondPath);
        secondPath.scalePoints(xMult, yMult, refRectF, false);

        if (refreshAfter) {
            applyPath(path, true, clockwise);
        }
    }

    @Override
    public void movePoint(int index, PointF touch, RectF dstRectF, boolean refreshAfter) {
        Intrinsics.checkNotNullParameter(touch, "touch");
        Intrinsics.checkNotNullParameter(dstRectF, "dstRectF");

        VectorPath firstPath = first;
        Intrinsics.checkNotNull(firstPath);
        int lastIndex = firstPath.getPointCount() - 1;
        // The joint index is moved in both children, as the last point of first and point 0 of
        // second, so the shared point stays coincident. Other indices use the lastIndex offset,
        // for example index 5 becomes 2 in second when first has 4 points.
        if (index != lastIndex) {
            if (index >= firstPath.getPointCount()) {
                VectorPath secondPath = second;
                Intrinsics.checkNotNull(secondPath);
                secondPath.movePoint(index - lastIndex, touch, dstRectF, false);
            } else {
                firstPath.movePoint(index, touch, dstRectF, false);
            }
        } else {
            firstPath.movePoint(index, touch, dstRectF, false);
            VectorPath secondPath = second;
            Intrinsics.checkNotNull(secondPath);
            secondPath.movePoint(0, touch, dstRectF, false);
        }

        // The path is rebuilt here whatever refreshAfter says, and the rotated copy is updated
        // after that.
        applyPath(path, true, clockwise);
        updateRotatedCopy();
    }

    @Override
    public void offsetPoint(int index, float dx, float dy) {
        VectorPath firstPath = first;
        Intrinsics.checkNotNull(firstPath);
        int lastIndex = firstPath.getPointCount() - 1;
        // Same routing as movePoint, with the joint offset in both children. The path is always
        // rebuilt, but unlike movePoint there is no rotated-copy update.
        if (index != lastIndex) {
            if (index >= firstPath.getPointCount()) {
                VectorPath secondPath = second;
                Intrinsics.checkNotNull(secondPath);
                secondPath.offsetPoint(index - lastIndex, dx, dy);
            } else {
                firstPath.offsetPoint(index, dx, dy);
            }
        } else {
            firstPath.offsetPoint(index, dx, dy);
            VectorPath secondPath = second;
            Intrinsics.checkNotNull(secondPath);
            secondPath.offsetPoint(0, dx, dy);
        }

        applyPath(path, true, clockwise);
    }

    @Override
    public int getPointCount() {
        VectorPath firstPath = first;
        Intrinsics.checkNotNull(firstPath);
        int firstCount = firstPath.getPointCount();
        VectorPath secondPath = second;
        Intrinsics.checkNotNull(secondPath);
        // The joint is stored in both children but counted once: 4 + 3 - 1 = 6.
        return (secondPath.getPointCount() + firstCount) - 1;
    }

    @Override
    public void mirror(float axisPosition, boolean horizontal, RectF uRectF, boolean refresh) {
        Intrinsics.checkNotNullParameter(uRectF, "uRectF");

        VectorPath firstPath = first;
        Intrinsics.checkNotNull(firstPath);
        // Both children are mirrored without refresh before the parent-level state is adjusted.
        // The rotation is negated because a reflection reverses the sense of turning.
        firstPath.mirror(axisPosition, horizontal, uRectF, false);
        VectorPath secondPath = second;
        Intrinsics.checkNotNull(secondPath);
        secondPath.mirror(axisPosition, horizontal, uRectF, false);

        toggleDirection();
        shiftGradients(0.5f, horizontal);
        detach();

        rotation *= -1;
        cycleSymmetry(horizontal);
        if (refresh) {
            applyPath(path, true, clockwise);
        }
    }

    @Override
    public void rotate(float angle, PointF pivot, boolean constrainAngle, boolean commit, boolean saveBase) {
        Intrinsics.checkNotNullParameter(pivot, "pivot");

        // The base must be recorded before the children rotate, so that the new rotation is
        // measured from the angle held at the start of the gesture.
        if (saveBase) {
            rotationBase = rotation;
        }
        VectorPath firstPath = first;
        Intrinsics.checkNotNull(firstPath);
        firstPath.rotate(angle, pivot, constrainAngle, false, saveBase);
        VectorPath secondPath = second;
        Intrinsics.checkNotNull(secondPath);
        secondPath.rotate(angle, pivot, constrainAngle, false, saveBase);

        // The parent takes its delta from first's rotationDelta, so any angle constraint applied
        // by first also decides the compound rotation.
        rotation = rotationBase + (rotationDelta = firstPath.rotationDelta);

        if (commit) {
            applyPath(path, true, clockwise);
        }
    }

    @Override
    public void setPointCopy(int i, PointF point) {
        Intrinsics.checkNotNullParameter(point, "pointF");

        VectorPath firstPath = first;
        Intrinsics.checkNotNull(firstPath);
        int lastIndex = firstPath.getPointCount() - 1;
        if (i != lastIndex) {
            if (i >= firstPath.getPointCount()) {
                VectorPath secondPath = second;
                Intrinsics.checkNotNull(secondPath);
                secondPath.setPointCopy(i - lastIndex, point);
            } else {
                firstPath.setPointCopy(i, point);
            }
        } else {
            firstPath.setPointCopy(i, point);
            VectorPath secondPath = second;
            Intrinsics.checkNotNull(secondPath);
            secondPath.setPointCopy(0, point);
        }

        applyPath(path, true, clockwise);
    }

    @Override
    public void setPoint(int i, PointF point) {
        Intrinsics.checkNotNullParameter(point, "pointF");

        VectorPath firstPath = first;
        Intrinsics.checkNotNull(firstPath);
        int lastIndex = firstPath.getPointCount() - 1;
        if (i != lastIndex) {
            if (i >= firstPath.getPointCount()) {
                VectorPath secondPath = second;
                Intrinsics.checkNotNull(secondPath);
                secondPath.setPoint(i - lastIndex, point);
            } else {
                firstPath.setPoint(i, point);
            }
        } else {
            firstPath.setPoint(i, point);
            VectorPath secondPath = second;
            Intrinsics.checkNotNull(secondPath);
            secondPath.setPoint(0, point);
        }
    }

    @Override
    public void translate(float dx, float dy, boolean refreshAfter) {
        VectorPath firstPath = first;
        Intrinsics.checkNotNull(firstPath);
        firstPath.translate(dx, dy, false);
        VectorPath secondPath = second;
        Intrinsics.checkNotNull(secondPath);
        secondPath.translate(dx, dy, false);

        // The parent's bounds are shifted by the same offset rather than recomputed from the moved
        // children.
        bounds.offset(dx, dy);

        if (refreshAfter) {
            applyPath(path, true, clockwise);
        }
    }

    @Override
    public void unionTightBox(RectF prevTightBox) {
        Intrinsics.checkNotNullParameter(prevTightBox, "prevTightBox");

        VectorPath firstPath = first;
        Intrinsics.checkNotNull(firstPath);
        firstPath.unionTightBox(prevTightBox);
        VectorPath secondPath = second;
        Intrinsics.checkNotNull(secondPath);
        secondPath.unionTightBox(prevTightBox);
    }

    @Override
    public void releaseCopies() {
        VectorPath firstPath = first;
        Intrinsics.checkNotNull(firstPath);
        firstPath.releaseCopies();
        VectorPath secondPath = second;
        Intrinsics.checkNotNull(secondPath);
        secondPath.releaseCopies();
        // The preview and bounds copies are cleared before the references are dropped, so this
        // path holds neither afterwards.
        VectorPath previewPath = preview;
        if (previewPath != null) {
            previewPath.clear();
        }

        preview = null;
        VectorPath boundsCopy = boundsPath;
        if (boundsCopy != null) {
            boundsCopy.clear();
        }

        boundsPath = null;
    }

    /**
     * Records the current rotation as the base for the children and for the parent itself.
     */
    @Override
    public void saveBaseRotation() {
        VectorPath firstPath = first;
        Intrinsics.checkNotNull(firstPath);
        firstPath.saveBaseRotation();
        VectorPath secondPath = second;
        Intrinsics.checkNotNull(secondPath);
        secondPath.saveBaseRotation();

        rotationBase = rotation;
    }
}
