/*
 * Draws a smooth curve through the stored points as chained cubic Beziers whose control points
 * come from BezierCurveSolver, and bounds it by uniting each segment's tight box. applyPath and
 * fillTightBox both recompute the control points from the current points, reversing the list
 * temporarily for the non-clockwise direction, so both work from the same segments. A single point
 * has no segments and is drawn as a round dot by drawFill instead. setPoints appends three points
 * and then builds the path and the bounds.
 */
package app.bezier;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pellania.lannotra.MainActivity;

import app.util.AppUtils;

import java.util.List;

/**
 * @brief Stores information and draws Smooth curve paths.
 */
public final class SmoothCurvePath extends VectorPath {

    /**
     * Bezier helper class to get control points.
     */
    private final BezierCurveSolver curveCalculator = new BezierCurveSolver();

    /**
     * Main constructor.
     */
    public SmoothCurvePath() {
        super(6);
    }

    @Override
    public void setPoints(PointF... points) {
        this.points.add(points[0]);
        this.points.add(points[1]);
        this.points.add(points[2]);

        applyPath(path, true, clockwise);
        fillTightBox(bounds);
    }

    @Override
    public void applyPath(Path bezierPath, boolean resetPath, boolean clockwise) {
        List<BezierCurveSolver.CubicCurveSegment> curves;
        // With no segment to draw, the path is only emptied and is not closed.
        if (getPointCount() < 2) {
            bezierPath.reset();
            return;
        }

        // Compute control points
        if (clockwise) {
            curves = curveCalculator.computeCurves(points);
        } else {
            // The list is reversed in place so the solver sees the points in drawing order, then
            // restored; the stored list ends unchanged, but the curves run from the last point
            // towards the first.
            AppUtils.reverse(points);
            curves = curveCalculator.computeCurves(points);
            AppUtils.reverse(points);
        }

        if (resetPath) {
            bezierPath.reset();
            if (clockwise) {
                bezierPath.moveTo(points.get(0).x, points.get(0).y);
            } else {
                bezierPath.moveTo(points.get(points.size() - 1).x,
                        points.get(points.size() - 1).y);
            }
        }

        if (clockwise) {
            for (int i = 1, length = points.size(); i < length; ++i) {
                PointF point = points.get(i);
                // Segment i − 1 joins point i − 1 to point i, which assumes one segment per
                // consecutive pair.
                BezierCurveSolver.CubicCurveSegment curve = curves.get(i - 1);

                bezierPath.cubicTo(curve.controlPoint1.x, curve.controlPoint1.y,
                        curve.controlPoint2.x, curve.controlPoint2.y, point.x, point.y);
            }
        } else {
            for (int i = curves.size() - 1, j = points.size() - 2; j >= 0; --j) {
                PointF point = points.get(j);
                // The index i − j maps the reversed-order segments onto the backward walk; with
                // three points and two segments, j = 1 uses curve 0, which ends at point 1, and j
                // = 0 uses curve 1, which ends at point 0.
                BezierCurveSolver.CubicCurveSegment curve = curves.get(i - j);

                bezierPath.cubicTo(curve.controlPoint1.x, curve.controlPoint1.y,
                        curve.controlPoint2.x, curve.controlPoint2.y, point.x, point.y);
            }
        }

        if (closed) {
            bezierPath.close();
        }
    }

    @Override
    public VectorPath createEmpty(boolean includeChildren) {
        VectorPath vpath = new SmoothCurvePath();
        copyPointsTo(vpath, includeChildren);
        copyTo(vpath);
        vpath.applyPath(vpath.path, true, vpath.clockwise);
        return vpath;
    }

    @Override
    public void drawFill(Canvas canvas, RectF dstRectF) {
        super.drawFill(canvas, dstRectF);

        // A single point to draw
        if (points.size() == 1) {
            // applyPath leaves a one-point path empty, so that point is drawn here as a
            // round-capped dot.
            float scale = 1;
            float strokeWidth = scaledWidth / MainActivity.maxBitmapSize;

            if (subtractive) { // Scale the point down when the stroke is wide
                // Scale becomes 1/strokeWidth once strokeWidth reaches 1; for example, 2 gives 0.5
                // and a stroke of dp1Size, while below 1 the dot stays 2·dp1Size wide.
                if (!(strokeWidth < 1)) {
                    scale = 1 / strokeWidth;
                }
                float canvasSize = Math.min(dstRectF.width(), dstRectF.height());
                // Point coordinates are relative to the shorter side of the destination; for
                // example, dst (0, 0, 800, 600) and point (0.5, 0.5) give canvasSize 600 and a dot
                // at (300, 300).
                float px = dstRectF.left + points.get(0).x * canvasSize;
                float py = dstRectF.top + points.get(0).y * canvasSize;

                // These color, style, width and cap settings stay on paint after this method
                // returns.
                paint.setColor(0xFF007785);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(MainActivity.dp1Size * scale * 2);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawPoint(px, py, paint);
            } else {
                float canvasSize = Math.min(dstRectF.width(), dstRectF.height());
                float px = dstRectF.left + points.get(0).x * canvasSize;
                float py = dstRectF.top + points.get(0).y * canvasSize;

                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                // The non-subtractive dot width scales with the destination size through
                // relativeStrokeWidth.
                paint.setStrokeWidth(relativeStrokeWidth * canvasSize * 1.08f);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawPoint(px, py, paint);
            }
        }
    }

    @Override
    public void fillTightBox(RectF outRectF) {
        if (points.size() < 2) {
            if (points.size() == 1) {
                PointF point = points.get(0);
                // One point gives a zero-size box at that point; with no points, outRectF is left
                // unchanged.
                outRectF.set(point.x, point.y, point.x, point.y);
            }
            return;
        }

        // Compute control points
        List<BezierCurveSolver.CubicCurveSegment> curves;
        // This is the same control-point computation as in applyPath, so the box matches the drawn
        // segments.
        if (clockwise) {
            curves = curveCalculator.computeCurves(points);
        } else {
            AppUtils.reverse(points);
            curves = curveCalculator.computeCurves(points);
            AppUtils.reverse(points);
        }

        // Compute tight box
        CubicSegment segment = new CubicSegment();
        // start is a separate PointF advanced to each segment's end, so each segment begins where
        // the previous one ended without changing the stored points.
        PointF start = new PointF();
        if (clockwise) {
            start.set(points.get(0).x, points.get(0).y);
        } else {
            start.set(points.get(points.size() - 1).x, points.get(points.size() - 1).y);
        }
        RectF tightBox = new RectF();
        AppUtils.setEmptyRect(tightBox);

        if (clockwise) {
            for (int i = 1, length = points.size(); i < length; ++i) {
                PointF point = points.get(i);
                BezierCurveSolver.CubicCurveSegment curve = curves.get(i - 1);

                // The segment is cleared before each setPoints call, so it holds only the current
                // segment's four points.
                segment.points.clear();
                segment.setPoints(start, curve.controlPoint1, curve.controlPoint2, point);
                segment.unionTightBox(tightBox);
                start.set(point);
            }
        } else {
            // This uses the same backward pairing as applyPath: index i − j picks the
            // reversed-order segment that ends at point j.
            for (int i = curves.size() - 1, j = points.size() - 2; j >= 0; --j) {
                PointF point = points.get(j);
                BezierCurveSolver.CubicCurveSegment curve = curves.get(i - j);

                segment.points.clear();
                segment.setPoints(start, curve.controlPoint1, curve.controlPoint2, point);
                segment.unionTightBox(tightBox);
                start.set(point);
            }
        }
        // Copies the union of all segment boxes into the caller's rect.
        outRectF.set(tightBox);
    }
}
