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
     * New points always go to the second sub-path; the first keeps its points.
     */
    @Override
    public void addPoint(PointF point) {
        Intrinsics.checkNotNullParameter(point, "pointF");

        VectorPath vectorPath = second;
        Intrinsics.checkNotNull(vectorPath);
        vectorPath.addPoint(point);
    }

    @Override
    public void applyPath(Path bezierPath, boolean edge, boolean orientation) {
        Intrinsics.checkNotNullParameter(bezierPath, "bezierPath");
        // Orientation decides which sub-path is drawn first. Only that one receives the caller's
        // edge flag, and the one appended after it always gets false.
        if (orientation) {
            VectorPath vectorPath = first;
            Intrinsics.checkNotNull(vectorPath);
            vectorPath.applyPath(bezierPath, edge, orientation);
            VectorPath vectorPath2 = second;
            Intrinsics.checkNotNull(vectorPath2);
            vectorPath2.applyPath(bezierPath, false, orientation);
        } else {
            VectorPath vectorPath = second;
            Intrinsics.checkNotNull(vectorPath);
            vectorPath.applyPath(bezierPath, edge, orientation);
            VectorPath vectorPath2 = first;
            Intrinsics.checkNotNull(vectorPath2);
            vectorPath2.applyPath(bezierPath, false, orientation);
        }

        // Closing is done once, on the combined path, after both halves are appended.
        if (closed) {
            bezierPath.close();
        }
    }

    @Override
    public void copyPointsFrom(VectorPath vectorPath) {
        Intrinsics.checkNotNullParameter(vectorPath, "path");

        VectorPath vPath = first;
        Intrinsics.checkNotNull(vPath);
        VectorPath otherFirst = vectorPath.first;
        Intrinsics.checkNotNull(otherFirst);
        vPath.copyPointsFrom(otherFirst);
        VectorPath vPath2 = second;
        Intrinsics.checkNotNull(vPath2);
        VectorPath otherSecond = vectorPath.second;
        Intrinsics.checkNotNull(otherSecond);
        vPath2.copyPointsFrom(otherSecond);
    }

    @Override
    public VectorPath createEmpty(boolean includeChildren) {
        // Both sub-paths are set on the new path before points are copied and its shape refreshed,
        // since this class's point methods use first and second directly.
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

        // The reset comes before the unions so the box covers only these two sub-paths. The shared
        // junction point is in both, which does not change the union.
        AppUtils.setEmptyRect(outRect);
        VectorPath vectorPath = first;
        Intrinsics.checkNotNull(vectorPath);
        vectorPath.unionTightBox(outRect);
        VectorPath vectorPath2 = second;
        Intrinsics.checkNotNull(vectorPath2);
        vectorPath2.unionTightBox(outRect);
    }

    /**
     * Global indexes run through first, then through second minus its first point, which is the
     * shared junction. With 4 points in first and 3 in second, indexes 0..3 read first (3 is the
     * junction), and 4 and 5 read second[1] and second[2].
     */
    @Override
    public PointF pointAt(int index) {
        VectorPath vectorPath = first;
        Intrinsics.checkNotNull(vectorPath);
        int firstCount = vectorPath.getPointCount();
        // Index -2 is the middle of the bounds, -3 the top-right point
        if (index == -2) {
            return AppUtils.rectCenter(bounds);
        } else if (index == -3) {
            PointF pointF = new PointF();
            fillTopRight(pointF);
            return pointF;
        } else if (index >= firstCount) {
            VectorPath vectorPath2 = second;
            Intrinsics.checkNotNull(vectorPath2);
            return vectorPath2.pointAt(index - (firstCount - 1));
        } else {
            VectorPath vectorPath3 = first;
            Intrinsics.checkNotNull(vectorPath3);
            return vectorPath3.pointAt(index);
        }
    }

    @Override
    public void readPoint(int index, PointF pointF) {
        Intrinsics.checkNotNullParameter(pointF, "outPointF");

        VectorPath vectorPath = first;
        Intrinsics.checkNotNull(vectorPath);
        int firstCount = vectorPath.getPointCount();
        // This uses the same special indexes and mapping as pointAt; -2 and -3 are checked before
        // the range tests.
        if (index == -2) {
            AppUtils.rectCenterInto(bounds, pointF);
        } else if (index == -3) {
            fillTopRight(pointF);
        } else if (index >= firstCount) {
            VectorPath vectorPath2 = second;
            Intrinsics.checkNotNull(vectorPath2);
            pointF.set(vectorPath2.pointAt(index - (firstCount - 1)));
        } else {
            VectorPath vectorPath3 = first;
            Intrinsics.checkNotNull(vectorPath3);
            pointF.set(vectorPath3.pointAt(index));
        }
    }

    @Override
    public void scalePoints(float xMult, float yMult, RectF refRectF, boolean refreshAfter) {
        Intrinsics.checkNotNullParameter(refRectF, "refRectF");

        VectorPath vectorPath = first;
        Intrinsics.checkNotNull(vectorPath);
        // Sub-paths scale without refreshing; the compound refreshes once afterwards only if
        // requested.
        vectorPath.scalePoints(xMult, yMult, refRectF, false);
        VectorPath vectorPath2 = second;
        Intrinsics.checkNotNull(vectorPath2);
        vectorPath2.scalePoints(xMult, yMult, refRectF, false);

        if (refreshAfter) {
            applyPath(path, true, clockwise);
        }
    }

    @Override
    public void movePoint(int index, PointF touch, RectF dstRectF, boolean refreshAfter) {
        Intrinsics.checkNotNullParameter(touch, "touch");
        Intrinsics.checkNotNullParameter(dstRectF, "dstRectF");

        VectorPath vectorPath = first;
        Intrinsics.checkNotNull(vectorPath);
        // lastIndex is the junction and also second's index 0, so any index beyond first maps to
        // second at index - lastIndex.
        int lastIndex = vectorPath.getPointCount() - 1;
        if (index != lastIndex) {
            VectorPath vectorPath2 = first;
            Intrinsics.checkNotNull(vectorPath2);
            if (index >= vectorPath2.getPointCount()) {
                VectorPath vectorPath3 = second;
                Intrinsics.checkNotNull(vectorPath3);
                vectorPath3.movePoint(index - lastIndex, touch, dstRectF, false);
            } else {
                VectorPath vectorPath4 = first;
                Intrinsics.checkNotNull(vectorPath4);
                vectorPath4.movePoint(index, touch, dstRectF, false);
            }
        } else {
            // Moving the junction moves both copies of it, so the halves stay joined.
            VectorPath vectorPath5 = first;
            Intrinsics.checkNotNull(vectorPath5);
            vectorPath5.movePoint(index, touch, dstRectF, false);
            VectorPath vectorPath6 = second;
            Intrinsics.checkNotNull(vectorPath6);
            vectorPath6.movePoint(0, touch, dstRectF, false);
        }

        // The children move without refreshing. The compound refreshes once and updates its
        // rotated copy, whatever refreshAfter says.
        applyPath(path, true, clockwise);
        updateRotatedCopy();
    }

    @Override
    public void offsetPoint(int index, float dx, float dy) {
        VectorPath vectorPath = first;
        Intrinsics.checkNotNull(vectorPath);
        int lastIndex = vectorPath.getPointCount() - 1;
        // Same junction mapping as movePoint. An offset on the junction is applied to both halves,
        // so they stay coincident.
        if (index != lastIndex) {
            VectorPath vectorPath2 = first;
            Intrinsics.checkNotNull(vectorPath2);
            if (index >= vectorPath2.getPointCount()) {
                VectorPath vectorPath3 = second;
                Intrinsics.checkNotNull(vectorPath3);
                vectorPath3.offsetPoint(index - lastIndex, dx, dy);
            } else {
                VectorPath vectorPath4 = first;
                Intrinsics.checkNotNull(vectorPath4);
                vectorPath4.offsetPoint(index, dx, dy);
            }
        } else {
            VectorPath vectorPath5 = first;
            Intrinsics.checkNotNull(vectorPath5);
            vectorPath5.offsetPoint(index, dx, dy);
            VectorPath vectorPath6 = second;
            Intrinsics.checkNotNull(vectorPath6);
            vectorPath6.offsetPoint(0, dx, dy);
        }

        applyPath(path, true, clockwise);
    }

    @Override
    public int getPointCount() {
        VectorPath vectorPath = first;
        Intrinsics.checkNotNull(vectorPath);
        int firstCount = vectorPath.getPointCount();
        VectorPath vectorPath2 = second;
        Intrinsics.checkNotNull(vectorPath2);
        // The junction is counted once: sub-paths of 4 and 3 points give 6.
        return (vectorPath2.getPointCount() + firstCount) - 1;
    }

    @Override
    public void mirror(float axisPosition, boolean horizontal, RectF uRectF, boolean refresh) {
        Intrinsics.checkNotNullParameter(uRectF, "uRectF");

        VectorPath vectorPath = first;
        Intrinsics.checkNotNull(vectorPath);
        vectorPath.mirror(axisPosition, horizontal, uRectF, false);
        VectorPath vectorPath2 = second;
        Intrinsics.checkNotNull(vectorPath2);
        vectorPath2.mirror(axisPosition, horizontal, uRectF, false);

        // After both halves are mirrored without refreshing, the compound's own state is flipped.
        // Rotation changes sign, so 30 becomes -30.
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

        // The base must be saved before the children rotate, because rotation is rebuilt from it
        // below.
        if (saveBase) {
            rotationBase = rotation;
        }
        VectorPath vectorPath = first;
        Intrinsics.checkNotNull(vectorPath);
        vectorPath.rotate(angle, pivot, constrainAngle, false, saveBase);
        VectorPath vectorPath2 = second;
        Intrinsics.checkNotNull(vectorPath2);
        vectorPath2.rotate(angle, pivot, constrainAngle, false, saveBase);

        VectorPath vectorPath3 = first;
        Intrinsics.checkNotNull(vectorPath3);
        // Both halves rotated by the same delta, so first's rotationDelta stands for the compound.
        // rotation = base + delta, e.g. 10 + 15 = 25.
        rotation = rotationBase + (rotationDelta = vectorPath3.rotationDelta);

        if (commit) {
            applyPath(path, true, clockwise);
        }
    }

    @Override
    public void setPointCopy(int i, PointF point) {
        Intrinsics.checkNotNullParameter(point, "pointF");

        VectorPath vectorPath = first;
        Intrinsics.checkNotNull(vectorPath);
        int lastIndex = vectorPath.getPointCount() - 1;
        // Same junction mapping as movePoint; writing the junction writes it into both halves.
        if (i != lastIndex) {
            VectorPath vectorPath2 = first;
            Intrinsics.checkNotNull(vectorPath2);
            if (i >= vectorPath2.getPointCount()) {
                VectorPath vectorPath3 = second;
                Intrinsics.checkNotNull(vectorPath3);
                vectorPath3.setPointCopy(i - lastIndex, point);
            } else {
                VectorPath vectorPath4 = first;
                Intrinsics.checkNotNull(vectorPath4);
                vectorPath4.setPointCopy(i, point);
            }
        } else {
            VectorPath vectorPath5 = first;
            Intrinsics.checkNotNull(vectorPath5);
            vectorPath5.setPointCopy(i, point);
            VectorPath vectorPath6 = second;
            Intrinsics.checkNotNull(vectorPath6);
            vectorPath6.setPointCopy(0, point);
        }

        applyPath(path, true, clockwise);
    }

    @Override
    public void setPoint(int i, PointF point) {
        Intrinsics.checkNotNullParameter(point, "pointF");

        VectorPath vectorPath = first;
        Intrinsics.checkNotNull(vectorPath);
        int lastIndex = vectorPath.getPointCount() - 1;
        // Same mapping as setPointCopy, but this method never refreshes the shape.
        if (i != lastIndex) {
            VectorPath vectorPath2 = first;
            Intrinsics.checkNotNull(vectorPath2);
            if (i >= vectorPath2.getPointCount()) {
                VectorPath vectorPath3 = second;
                Intrinsics.checkNotNull(vectorPath3);
                vectorPath3.setPoint(i - lastIndex, point);
            } else {
                VectorPath vectorPath4 = first;
                Intrinsics.checkNotNull(vectorPath4);
                vectorPath4.setPoint(i, point);
            }
        } else {
            VectorPath vectorPath5 = first;
            Intrinsics.checkNotNull(vectorPath5);
            vectorPath5.setPoint(i, point);
            VectorPath vectorPath6 = second;
            Intrinsics.checkNotNull(vectorPath6);
            vectorPath6.setPoint(0, point);
        }
    }

    @Override
    public void translate(float dx, float dy, boolean refreshAfter) {
        VectorPath vectorPath = first;
        Intrinsics.checkNotNull(vectorPath);
        vectorPath.translate(dx, dy, false);
        VectorPath vectorPath2 = second;
        Intrinsics.checkNotNull(vectorPath2);
        vectorPath2.translate(dx, dy, false);

        // The children translate without refreshing, so the compound's bounds are shifted here
        // directly to stay in step.
        bounds.offset(dx, dy);

        if (refreshAfter) {
            applyPath(path, true, clockwise);
        }
    }

    @Override
    public void unionTightBox(RectF prevTightBox) {
        Intrinsics.checkNotNullParameter(prevTightBox, "prevTightBox");

        VectorPath vectorPath = first;
        Intrinsics.checkNotNull(vectorPath);
        vectorPath.unionTightBox(prevTightBox);
        VectorPath vectorPath2 = second;
        Intrinsics.checkNotNull(vectorPath2);
        vectorPath2.unionTightBox(prevTightBox);
    }

    @Override
    public void releaseCopies() {
        VectorPath vectorPath = first;
        Intrinsics.checkNotNull(vectorPath);
        vectorPath.releaseCopies();
        VectorPath vectorPath2 = second;
        Intrinsics.checkNotNull(vectorPath2);
        vectorPath2.releaseCopies();
        // Besides the children's copies, the compound's own preview and bounds path are cleared
        // and dropped.
        VectorPath vectorPath3 = preview;
        if (vectorPath3 != null) {
            vectorPath3.clear();
        }

        preview = null;
        VectorPath vectorPath4 = boundsPath;
        if (vectorPath4 != null) {
            vectorPath4.clear();
        }

        boundsPath = null;
    }

    @Override
    public void saveBaseRotation() {
        VectorPath vectorPath = first;
        Intrinsics.checkNotNull(vectorPath);
        vectorPath.saveBaseRotation();
        VectorPath vectorPath2 = second;
        Intrinsics.checkNotNull(vectorPath2);
        vectorPath2.saveBaseRotation();

        rotationBase = rotation;
    }
}
