/*
 * Computes the control points of a chain of cubic Bezier segments that pass smoothly through a
 * list of data points, one segment per consecutive pair. computeCurves sets up a tridiagonal
 * linear system for each segment's first control point, solves it by forward elimination and back
 * substitution, derives each second control point from those results, and then pairs them into
 * CubicCurveSegment values. The intermediate results live in the controlPoints and secondControls
 * fields, so they are overwritten by every call and shared by any code that reads them.
 */
package app.bezier;

import android.graphics.PointF;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class BezierCurveSolver {

    /**
     * Holds the first control point of each segment. The single starting slot serves the
     * one-segment case; with two or more segments it is replaced by an array of exactly count
     * entries.
     */
    public PointF[] controlPoints = new PointF[1];
    /**
     * Second control point of each segment, in segment order; the final loop expects exactly count
     * entries here.
     */
    public List<PointF> secondControls = new ArrayList<>();

    public List<CubicCurveSegment> computeCurves(List<PointF> dataPoints) {
        Intrinsics.checkNotNullParameter(dataPoints, "dataPoints");
        List<CubicCurveSegment> result = new ArrayList<>();
        int count = dataPoints.size() - 1;
        // Each call starts with no second controls; fewer than two points give no segment.
        secondControls.clear();
        if (count < 1) {
            return result;
        }
        // Two data points need no system: the controls sit at one third and two thirds of the
        // straight line. For example, P0=(0,0) and P3=(3,6) give a first control of (1,2) and,
        // reflected through it, a second control of (2,4).
        if (count == 1) {
            PointF P0 = dataPoints.get(0);
            PointF P3 = dataPoints.get(1);
            float sumX = 2 * P0.x + P3.x;
            float divisor = 3;
            PointF controlPoint1 = new PointF(sumX / divisor, (2 * P0.y + P3.y) / divisor);
            float secondControlX = 2 * controlPoint1.x - P0.x;
            float secondControlY = 2 * controlPoint1.y - P0.y;
            controlPoints[0] = controlPoint1;
            secondControls.add(new PointF(secondControlX, secondControlY));
        } else {
            // One unknown per segment: the first control point of segment i, which runs from data
            // point i to data point i+1.
            controlPoints = new PointF[count];
            List<PointF> rhsArray = new ArrayList<>();
            List<Float> a = new ArrayList<>();
            List<Float> b = new ArrayList<>();
            List<Float> c = new ArrayList<>();
            // Builds the rows as sub-diagonal a, diagonal b, super-diagonal c and right-hand side.
            // The first row is 2x0 + x1 = P0 + 2P1, middle rows are xi-1 + 4xi + xi+1 = 4Pi +
            // 2Pi+1, and the last row is 2xn-2 + 7xn-1 = 8Pn-1 + Pn. X and Y are solved together
            // because they share the same matrix.
            for (int i = 0; i < count; i++) {
                float rhsValueX;
                float rhsValueY;
                PointF P0 = dataPoints.get(i);
                PointF P3 = dataPoints.get(i + 1);
                if (i == 0) {
                    a.add(0f);
                    b.add(2f);
                    c.add(1f);
                    rhsValueX = P0.x + 2 * P3.x;
                    rhsValueY = P0.y + 2 * P3.y;
                } else if (i == count - 1) {
                    a.add(2f);
                    b.add(7f);
                    c.add(0f);
                    rhsValueX = 8 * P0.x + P3.x;
                    rhsValueY = 8 * P0.y + P3.y;
                } else {
                    a.add(1f);
                    b.add(4f);
                    c.add(1f);
                    rhsValueX = 4 * P0.x + 2 * P3.x;
                    rhsValueY = 4 * P0.y + 2 * P3.y;
                }
                rhsArray.add(new PointF(rhsValueX, rhsValueY));
            }

            // Solve Ax=B. Use Tridiagonal matrix algorithm a.k.a Thomas Algorithm
            for (int i = 1; i < count; i++) {
                float rhsValueX = rhsArray.get(i).x;
                float rhsValueY = rhsArray.get(i).y;

                float prevRhsValueX = rhsArray.get(i - 1).x;
                float prevRhsValueY = rhsArray.get(i - 1).y;

                // The elimination factor removes the sub-diagonal entry of row i using row i-1; b
                // and the right-hand side are rewritten in place. Example with data x-values 0, 6,
                // 12: m = 2/2 = 1, b1 becomes 7-1 = 6, and the right-hand side becomes 60-12 = 48.
                float m = a.get(i) / b.get(i - 1);

                float reducedB = b.get(i) - (m * c.get(i - 1));
                b.set(i, reducedB);

                float reducedRhsX = rhsValueX - (m * prevRhsValueX);
                float reducedRhsY = rhsValueY - (m * prevRhsValueY);

                rhsArray.set(i, new PointF(reducedRhsX, reducedRhsY));
            }

            // After elimination the last row has a single unknown: in the example, 48/6 = 8.
            float lastControlPointX = rhsArray.get(count - 1).x / b.get(count - 1);
            float lastControlPointY = rhsArray.get(count - 1).y / b.get(count - 1);

            controlPoints[count - 1] = new PointF(lastControlPointX, lastControlPointY);

            // Back substitution from the second-to-last row down uses the already solved
            // neighbour: in the example, x0 = (12 - 1*8)/2 = 2.
            for (int i = count - 2; i >= 0; --i) {
                PointF nextControlPoint = controlPoints[i + 1];
                if (nextControlPoint != null) {
                    float controlPointX = (rhsArray.get(i).x - c.get(i) * nextControlPoint.x) / b.get(i);
                    float controlPointY = (rhsArray.get(i).y - c.get(i) * nextControlPoint.y) / b.get(i);
                    controlPoints[i] = new PointF(controlPointX, controlPointY);
                }
            }

            for (int i = 0; i < count; i++) {
                // The final segment has no following segment, so its second control is the
                // midpoint of its end point and its own first control: (12+8)/2 = 10 in the
                // example.
                if (i == count - 1) {
                    PointF P3 = dataPoints.get(i + 1);
                    PointF P1 = controlPoints[i];
                    if (P1 != null) {
                        float controlPointX = (P3.x + P1.x) / 2;
                        float controlPointY = (P3.y + P1.y) / 2;
                        secondControls.add(new PointF(controlPointX, controlPointY));
                    }
                } else {
                    // The second control is the reflection of the next segment's first control
                    // through the shared data point, which keeps the tangent continuous across the
                    // joint: 2*6 - 8 = 4 in the example, giving controls 2,4 and 8,10 for the
                    // evenly spaced line.
                    PointF P3 = dataPoints.get(i + 1);
                    PointF P2 = controlPoints[i + 1];
                    if (P2 != null) {
                        float controlPointX = 2 * P3.x - P2.x;
                        float controlPointY = 2 * P3.y - P2.y;
                        secondControls.add(new PointF(controlPointX, controlPointY));
                    }
                }
            }
        }

        // Segment i's end points are data points i and i+1. The segment stores only its two
        // controls, so callers must pair them with the data points by index.
        for (int i = 0; i < count; i++) {
            PointF firstControlPoint = controlPoints[i];
            PointF secondControlPoint = secondControls.get(i);
            if (firstControlPoint != null) {
                result.add(new CubicCurveSegment(firstControlPoint, secondControlPoint));
            }

        }

        return result;
    }

    /**
     * Immutable pair of the two inner control points of one cubic segment. Equality and hashing
     * compare both points with their own equals and hashCode.
     */
    public static final class CubicCurveSegment {

        public final PointF controlPoint1;
        public final PointF controlPoint2;

        public CubicCurveSegment(PointF controlPoint1, PointF controlPoint2) {
            Intrinsics.checkNotNullParameter(controlPoint1, "controlPoint1");
            Intrinsics.checkNotNullParameter(controlPoint2, "controlPoint2");

            this.controlPoint1 = controlPoint1;
            this.controlPoint2 = controlPoint2;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof CubicCurveSegment)) {
                return false;
            }
            CubicCurveSegment cubicCurveSegment = (CubicCurveSegment) other;
            return Intrinsics.areEqual(controlPoint1, cubicCurveSegment.controlPoint1) && Intrinsics.areEqual(controlPoint2, cubicCurveSegment.controlPoint2);
        }

        @Override
        public int hashCode() {
            int result = controlPoint1 != null ? controlPoint1.hashCode() : 0;
            result = (result * 31) + (controlPoint2 != null ? controlPoint2.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "CubicCurveSegment(controlPoint1=" + controlPoint1 + ", controlPoint2=" + controlPoint2 + ")";
        }
    }
}
