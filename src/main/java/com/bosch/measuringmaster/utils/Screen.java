package com.bosch.measuringmaster.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.model.PointModel;

public final class Screen {

    /**
     * This method converts dp unit to equivalent pixels, depending on device
     * density.
     *
     * @param dp A value in dp (density independent pixels)
     * @return An int value to represent px equivalent to dp depending on
     * device density
     */
    public static int dip2px(float dp) {
        // Truncates toward zero. At density 1.5, 3dp gives 4.5, returned as 4.
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * This method converts device specific pixels to density independent pixels
     *
     * @param px A value in px (pixel units).
     * @return A float value to represent dip equivalent to px value
     */
    public static float px2dip(int px) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        float dp = (px / scale);
        return dp;
    }

    /**
     * This method converts dp unit to equivalent device specific value in
     * pixels.
     *
     * @param dp A value in dp (Device independent pixels unit)..
     * @return A int value to represent Pixels equivalent to dp according to
     * device
     */
    public static int dpToPx(float dp) {
        // Scales by the physical horizontal dpi rather than the density bucket and rounds, so
        // results can differ from dip2px. At xdpi 320, 10dp gives 20px.
        float logicalDensity = Resources.getSystem().getDisplayMetrics().xdpi;
        return Math.round(dp * (logicalDensity / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * This method converts device specific pixels to density independent pixels
     *
     * @param px A value in px (pixel units).
     * @return A int value to represent dips equivalent to px value
     */
    public static int pxToDp(int px) {
        float logicalDensity = Resources.getSystem().getDisplayMetrics().xdpi;
        return Math.round(px / (logicalDensity / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static double getDistance(CGPoint a, CGPoint b) {
        if(a == null || b == null ){
            // Missing points count as very far apart rather than failing.
            return Integer.MAX_VALUE;
        }
        return Math.sqrt((((a.x - b.x) * (a.x - b.x)) + ((a.y - b.y) * (a.y - b.y))));
    }

    public static float getAngleBetweenPoints(CGPoint a, CGPoint b, boolean isNegative) {
        if(a == null || b == null ){
            return 0;
        }
        // atan2 gives -180 to 180 degrees for a seen from b. Without isNegative, negatives wrap
        // into 0 to 360. With a at (0,-1) and b at (0,0), -90 becomes 270.
        float angle = (float) Math.toDegrees(Math.atan2(a.y - b.y, a.x - b.x));
        if (!isNegative && (angle < 0.0f)) {
            angle += 360.0f;
        }
        return angle;
    }

    /**
     * Shoelace centroid. Vertices must be in outline order, and the last vertex wraps to the
     * first. A unit square gives area 1 and centroid (0.5, 0.5). Zero area divides by zero.
     */
    public static CGPoint computePolygonCentroid(double[] x, double[] y) {
        double centroidX = 0, centroidY = 0;
        for (int i = 0; i < x.length - 1; i++) {
            double cross = x[i] * y[i + 1] - x[i + 1] * y[i];
            centroidX += (x[i] + x[i + 1]) * cross;
            centroidY += (y[i] + y[i + 1]) * cross;
        }
        centroidX += (x[x.length - 1] + x[0])
                * (x[x.length - 1] * y[0] - x[0] * y[x.length - 1]);
        centroidY += (y[x.length - 1] + y[0])
                * (x[x.length - 1] * y[0] - x[0] * y[x.length - 1]);

        double sixArea = 6 * computePolygonArea(x, y);
        centroidX /= sixArea;
        centroidY /= sixArea;
        return new CGPoint((float) centroidX, (float) centroidY);
    }

    /**
     * Signed area. The sign follows the winding, and it cancels in the centroid division.
     */
    private static double computePolygonArea(double[] x, double[] y) {
        double twiceArea = 0;
        for (int i = 0; i < x.length - 1; i++) {
            twiceArea += x[i] * y[i + 1] - x[i + 1] * y[i];
        }
        twiceArea += x[x.length - 1] * y[0] - x[0] * y[x.length - 1];
        return twiceArea * 0.5d;
    }

    public static CGPoint getLineMidpoint(CGPoint start, CGPoint end) {
        return new CGPoint((start.x + end.x) / 2, (start.y + end.y) / 2);
    }

    public static CGPoint getRectangleMidPoint(PointModel pointA, PointModel pointB,
                                               PointModel pointC, PointModel pointD) {
        double x[] = new double[4];
        double y[] = new double[4];
        if(pointA!= null && pointB!= null && pointC!= null && pointD!= null ){
            x[0] = pointA.getX();
            x[1] = pointB.getX();
            // D comes before C so the four points walk the outline. If any point is null, the
            // arrays stay zero and the area is zero.
            x[2] = pointD.getX();
            x[3] = pointC.getX();

            y[0] = pointA.getY();
            y[1] = pointB.getY();
            y[2] = pointD.getY();
            y[3] = pointC.getY();
        }
        return computePolygonCentroid(x, y);
    }

    public static CGPoint getAngleMidPoint(PointModel pointA, PointModel pointB, PointModel pointC) {
        // Both arms are projected 100 units out from vertex B. The midpoint of those two points
        // lies on the angle's bisector direction.
        double R = 100, AC, BC;
        AC = Math.atan2(pointA.getY() - pointB.getY(), pointA.getX() - pointB.getX());
        BC = Math.atan2(pointC.getY() - pointB.getY(), pointC.getX() - pointB.getX());

        CGPoint pointAPosition = pointB.getPosition();
        double xA = pointAPosition.x + R * Math.cos(AC);
        double yA = pointAPosition.y + R * Math.sin(AC);

        CGPoint pointBPosition = pointB.getPosition();
        double xB = pointBPosition.x + R * Math.cos(BC);
        double yB = pointBPosition.y + R * Math.sin(BC);

        CGPoint cgPointA = new CGPoint((float) xA, (float) yA);
        CGPoint cgPointB = new CGPoint((float) xB, (float) yB);

        return Screen.getLineMidpoint(cgPointA, cgPointB);
    }

    public static CGPoint getHighlighterMidPoint(HighlighterModel highlighterModel) {
        CGPoint midHighlighterPoint;
        if (highlighterModel.getHighlighterPoints().size() > 0) {
            // Picks the middle element, or the upper middle for an even count: size 5 gives index
            // 2, and size 4 gives index 2.
            int midIndex = highlighterModel.getHighlighterPoints().size() / 2;
            midHighlighterPoint = highlighterModel.getHighlighterPoints().get(midIndex).getPosition();
        } else {
            midHighlighterPoint = Screen.getLineMidpoint(highlighterModel.getStartPoint().getPosition(),
                    highlighterModel.getEndPoint().getPosition());
        }
        return midHighlighterPoint;
    }

    public static float dpToPixel(Context context, int dp) {
        if (dp == 0) {
            return 0;
        }
        if (context == null) {
            // Without a context the dp value is returned unscaled.
            return dp;
        }

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    // Parallel line segment
    public static CGPoint[] createParallelLineSegment(CGPoint point1, CGPoint point2, float offset) {
        float x1, x2, y1, y2;
        float distance = (float) getDistance(point1, point2);
        // Each endpoint is shifted perpendicular by offset + 5. From (0,0) to (10,0) with offset
        // 5, the result is (0,-10) to (10,-10). Coordinates are truncated to whole numbers, and
        // coincident points divide by zero.
        offset = offset + 5;
        x1 = point1.x + offset * (point2.y - point1.y) / distance;
        x2 = point2.x + offset * (point2.y - point1.y) / distance;

        y1 = point1.y + offset * (point1.x - point2.x) / distance;
        y2 = point2.y + offset * (point1.x - point2.x) / distance;

        CGPoint point1_, point2_;
        point1_ = new CGPoint((int) x1, (int) y1);
        point2_ = new CGPoint((int) x2, (int) y2);

        CGPoint[] cgPoints = new CGPoint[2];
        cgPoints[0] = point1_;
        cgPoints[1] = point2_;
        return cgPoints;
    }
}
