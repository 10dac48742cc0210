/*
 * Computes axis-aligned bounding boxes of quadratic and cubic Bézier curves and finds where such a
 * curve meets a straight segment, all by repeated midpoint (de Casteljau) splitting. The bounds
 * routines split a curve in half and widen a box [minX, minY, maxX, maxY] with each on-curve split
 * point. They recurse on the left half and loop on the right half until pieces span no more than
 * 1.0 per axis. The hit routines first require the curve's control polygon to cross the segment,
 * using lineIntersection. They then keep a half whose polygon still crosses until a split point
 * lies within 1.0 of the segment or the piece shrinks below 0.005. The hit routines copy their
 * input into static scratch arrays, so each call overwrites what the previous one left there.
 */
package unnamed;

import java.util.Stack;

public final class BezierMath
{
    /**
     * Scratch copy of the four cubic control points as [index][x, y]; cubicCurveHit fills it on
     * entry and narrows it in place while searching.
     */
    private static float[][] cubicPoints = new float[4][2];
    /**
     * Clip segment for cubicCurveHit as two endpoints, row 0 = (x1, y1) and row 1 = (x2, y2),
     * refilled from clipBounds on each call.
     */
    private static float[][] cubicClip = new float[2][2];

    static
    {
        new Stack();
    }

    /**
     * Quadratic counterparts of the cubic scratch arrays, used only by quadCurveHit in the same
     * way.
     */
    private static float[][] quadPoints = new float[3][2];
    private static float[][] quadClip = new float[2][2];

    /**
     * Widens bounds [minX, minY, maxX, maxY] in place with the curve point at t = 0.5 of the given
     * cubic and of every sub-piece split from it. Left halves are handled by recursion and right
     * halves by the loop. The do-while adds at least one point even for a curve shorter than 1.0.
     */
    private static void subdivideCubicBounds(float[][] controlPoints, float[] bounds)
    {
        float ABx, ABy, BCx, BCy, CDx, CDy;
        float ABCx, ABCy, BCDx, BCDy, ABCDx, ABCDy;
        float[][] points;
        float[][] nextPoints = controlPoints;

        do
        {
            points = nextPoints;
            // New arrays on every pass, because the right half becomes the next pass's points and
            // must not be overwritten while it is being read.
            float[][] leftPoints = new float[4][2];
            float[][] rightPoints = new float[4][2];
            // De Casteljau split at t = 0.5: AB, BC and CD are midpoints of the control legs, ABC
            // and BCD are midpoints of those, and ABCD lies on the curve. For
            // (0,0),(2,4),(4,4),(6,0) this gives AB=(1,2), BC=(3,4), CD=(5,2), ABC=(2,3),
            // BCD=(4,3) and ABCD=(3,3).
            ABx = ((points[1][0] - points[0][0]) * 0.5f) + points[0][0];
            ABy = ((points[1][1] - points[0][1]) * 0.5f) + points[0][1];
            BCx = ((points[2][0] - points[1][0]) * 0.5f) + points[1][0];
            BCy = ((points[2][1] - points[1][1]) * 0.5f) + points[1][1];
            CDx = ((points[3][0] - points[2][0]) * 0.5f) + points[2][0];
            CDy = ((points[3][1] - points[2][1]) * 0.5f) + points[2][1];
            ABCx = ((BCx - ABx) * 0.5f) + ABx;
            ABCy = ((BCy - ABy) * 0.5f) + ABy;
            BCDx = BCx + ((CDx - BCx) * 0.5f);
            BCDy = BCy + ((CDy - BCy) * 0.5f);
            ABCDx = ((BCDx - ABCx) * 0.5f) + ABCx;
            ABCDy = ((BCDy - ABCy) * 0.5f) + ABCy;
            // Only on-curve split points reach the box; in the example above ABCD=(3,3) replaces
            // the sentinels, giving [3, 3, 3, 3].
            if (ABCDx < bounds[0])
                bounds[0] = ABCDx;
            if (ABCDy < bounds[1])
                bounds[1] = ABCDy;
            if (ABCDx > bounds[2])
                bounds[2] = ABCDx;
            if (ABCDy > bounds[3])
                bounds[3] = ABCDy;
            // Left section
            leftPoints[0][0] = points[0][0];
            // The left half P0, AB, ABC, ABCD traces the curve from t = 0 to t = 0.5.
            leftPoints[0][1] = points[0][1];
            leftPoints[1][0] = ABx;
            leftPoints[1][1] = ABy;
            leftPoints[2][0] = ABCx;
            leftPoints[2][1] = ABCy;
            leftPoints[3][0] = ABCDx;
            leftPoints[3][1] = ABCDy;
            // The test uses the size of the step, so a step of more than 1.0 in either direction
            // from the start point to the end point keeps splitting.
            if (Math.abs(leftPoints[3][0] - leftPoints[0][0]) > 1.0f
                    || Math.abs(leftPoints[3][1] - leftPoints[0][1]) > 1.0f)
            {
                subdivideCubicBounds(leftPoints, bounds);
            }
            // Right section
            rightPoints[0][0] = ABCDx;
            rightPoints[0][1] = ABCDy;
            rightPoints[1][0] = BCDx;
            rightPoints[1][1] = BCDy;
            rightPoints[2][0] = CDx;
            rightPoints[2][1] = CDy;
            rightPoints[3][0] = points[3][0];
            rightPoints[3][1] = points[3][1];
            // The right half ABCD, BCD, CD, P3 becomes the next pass's curve, and the loop ends
            // once its end points are within 1.0 of each other on both axes.
            nextPoints = rightPoints;
        } while (Math.abs(nextPoints[3][0] - nextPoints[0][0]) > 1.0f
                || Math.abs(nextPoints[3][1] - nextPoints[0][1]) > 1.0f);
    }

    /**
     * Returns [minX, minY, maxX, maxY] over the on-curve split points of the quadratic with
     * control points (x1,y1), (x2,y2), (x3,y3), as a new array on each call.
     */
    public static float[] quadBounds(float x1, float y1,
                                     float x2, float y2,
                                     float x3, float y3)
    {
        float[][] controlPoints = new float[3][2];
        controlPoints[0][0] = x1;
        controlPoints[0][1] = y1;
        controlPoints[1][0] = x2;
        controlPoints[1][1] = y2;
        controlPoints[2][0] = x3;
        controlPoints[2][1] = y3;
        float[] bounds = new float[4];
        // Sentinel start values: any finite split point is below MAX and above -MAX, so the first
        // one replaces all four.
        bounds[0] = Float.MAX_VALUE;
        bounds[1] = Float.MAX_VALUE;
        bounds[2] = -Float.MAX_VALUE;
        bounds[3] = -Float.MAX_VALUE;
        subdivideQuadBounds(controlPoints, bounds);
        return bounds;
    }

    /**
     * Returns the crossing point {x, y} of segments (l1x1,l1y1)-(l1x2,l1y2) and
     * (l2x1,l2y1)-(l2x2,l2y2) as a new array. It returns null when the lines are parallel or when
     * the crossing falls outside either segment's rounded box. Example: (0,0)-(2,2) and
     * (0,2)-(2,0) give a1=2, b1=-2, c1=0, a2=-2, b2=-2, c2=4, determinant -8 and hit (1,1).
     */
    public static float[] lineIntersection(float l1x1, float l1y1,
                                           float l1x2, float l1y2,
                                           float l2x1, float l2y1,
                                           float l2x2, float l2y2)
    {
        float a1, b1, c1, a2, b2, c2;
        float[] hit = new float[2];
        // General line equations a*x + b*y + c = 0 for both segments
        a1 = l1y2 - l1y1;
        b1 = l1x1 - l1x2;
        c1 = (-a1 * l1x1) - (b1 * l1y1);
        a2 = l2y2 - l2y1;
        b2 = l2x1 - l2x2;
        c2 = (-a2 * l2x1) - (b2 * l2y1);
        // The determinant must be exactly zero to stop here. A zero-length segment has a = b = 0
        // and also lands here.
        if (a1 * b2 - a2 * b1 == 0)
            // Parallel lines never intersect, or are the same line
            return null;
        // Calculate the hit coordinates
        hit[0] = (b1 * c2 - c1 * b2) / (a1 * b2 - a2 * b1);
        hit[1] = -(c2 * a1 - c1 * a2) / (a1 * b2 - b1 * a2);
        // The hit must lie within the boxes of both segments
        if (pointInBox(hit[0], hit[1], l1x1, l1y1, l1x2, l1y2)
                && pointInBox(hit[0], hit[1], l2x1, l2y1, l2x2, l2y2))
            return hit;
        // Reached when the infinite lines cross away from at least one of the segments.
        return null;
    }

    /**
     * Finds a point of the cubic whose control points are packed as {x0,y0,x1,y1,x2,y2,x3,y3} that
     * lies within 1.0 of the segment clipBounds {x1,y1,x2,y2}. The point is returned as a new {x,
     * y} array, or null if none is found. Each pass narrows the search to one half, preferring the
     * left half whenever its control polygon crosses the segment.
     */
    public static float[] cubicCurveHit(float[] controlPoints, float[] clipBounds)
    {
        // Copy into the static scratch arrays; the caller's arrays are only read, while whatever
        // the previous call left here is replaced.
        cubicPoints[0][0] = controlPoints[0];
        cubicPoints[0][1] = controlPoints[1];
        cubicPoints[1][0] = controlPoints[2];
        cubicPoints[1][1] = controlPoints[3];
        cubicPoints[2][0] = controlPoints[4];
        cubicPoints[2][1] = controlPoints[5];
        cubicPoints[3][0] = controlPoints[6];
        cubicPoints[3][1] = controlPoints[7];
        cubicClip[0][0] = clipBounds[0];
        cubicClip[0][1] = clipBounds[1];
        cubicClip[1][0] = clipBounds[2];
        cubicClip[1][1] = clipBounds[3];

        float[][] points, leftPoints, rightPoints;
        float ABx, ABy, BCx, BCy, CDx, CDy;
        float ABCx, ABCy, BCDx, BCDy, ABCDx, ABCDy;
        float xdiff1, ydiff1;
        float[] hit = new float[2];
        // points aliases cubicPoints, so narrowing below writes straight into the static array.
        // leftPoints and rightPoints are allocated once and rewritten on each pass.
        points = cubicPoints;
        leftPoints = new float[4][2];
        rightPoints = new float[4][2];

        // A zero-length clip segment makes every lineIntersection call return null, so such input
        // ends here.
        if (!cubicCrossesSegment(points, cubicClip))
            return null;

        // Each pass either returns a hit, returns null, or continues with one half of the current
        // piece.
        while (true)
        {
            // Subdivide curve
            ABx = ((points[1][0] - points[0][0]) * 0.5f) + points[0][0];
            ABy = ((points[1][1] - points[0][1]) * 0.5f) + points[0][1];
            BCx = ((points[2][0] - points[1][0]) * 0.5f) + points[1][0];
            BCy = ((points[2][1] - points[1][1]) * 0.5f) + points[1][1];
            CDx = ((points[3][0] - points[2][0]) * 0.5f) + points[2][0];
            CDy = ((points[3][1] - points[2][1]) * 0.5f) + points[2][1];
            ABCx = ((BCx - ABx) * 0.5f) + ABx;
            ABCy = ((BCy - ABy) * 0.5f) + ABy;
            BCDx = BCx + ((CDx - BCx) * 0.5f);
            BCDy = BCy + ((CDy - BCy) * 0.5f);
            ABCDx = ((BCDx - ABCx) * 0.5f) + ABCx;
            ABCDy = ((BCDy - ABCy) * 0.5f) + ABCy;
            // Left section
            leftPoints[0][0] = points[0][0];
            leftPoints[0][1] = points[0][1];
            leftPoints[1][0] = ABx;
            leftPoints[1][1] = ABy;
            leftPoints[2][0] = ABCx;
            leftPoints[2][1] = ABCy;
            leftPoints[3][0] = ABCDx;
            leftPoints[3][1] = ABCDy;
            // Right section
            rightPoints[0][0] = ABCDx;
            rightPoints[0][1] = ABCDy;
            rightPoints[1][0] = BCDx;
            rightPoints[1][1] = BCDy;
            rightPoints[2][0] = CDx;
            rightPoints[2][1] = CDy;
            rightPoints[3][0] = points[3][0];
            rightPoints[3][1] = points[3][1];
            // Only the split point ABCD is tested. It counts as a hit when its distance to the
            // clip line is at most 1.0 and its perpendicular foot falls within the segment's x and
            // y ranges.
            if (lineHitsDisc(cubicClip[0][0], cubicClip[0][1],
                             cubicClip[1][0], cubicClip[1][1],
                             ABCDx, ABCDy, 1.0f))
            {
                // Hit
                hit[0] = ABCDx;
                hit[1] = ABCDy;
                break;
            }
            // Travelling at such a small scale?
            xdiff1 = Math.abs(points[0][0] - points[3][0]);
            ydiff1 = Math.abs(points[0][1] - points[3][1]);
            // Both axes must be under 0.005, so a piece still spread along either axis keeps being
            // split.
            if (xdiff1 < 0.005f && ydiff1 < 0.005f)
            {
                // Miss - as close as we're going to get
                hit[0] = ABCDx;
                hit[1] = ABCDy;
                return null;
            }
            // Left is checked first, so when both halves' polygons cross the segment the search
            // follows the part nearer the curve's start.
            if (cubicCrossesSegment(leftPoints, cubicClip))
            {
                for (int i = 0; i < 4; i++)
                {
                    // Values are copied rather than re-pointing points at leftPoints. leftPoints
                    // is rewritten on the next pass, and with an alias rightPoints[3] would read
                    // points[3] after it had already been overwritten with ABCD.
                    points[i][0] = leftPoints[i][0];
                    points[i][1] = leftPoints[i][1];
                }
                continue;
            }
            // Neither half's polygon crosses the segment, so the search ends with null even though
            // the parent polygon did cross.
            if (!cubicCrossesSegment(rightPoints, cubicClip))
                return null;
            for (int i = 0; i < 4; i++)
            {
                points[i][0] = rightPoints[i][0];
                points[i][1] = rightPoints[i][1];
            }
        }

        return hit;
    }

    /**
     * Quadratic version of subdivideCubicBounds: adds the t = 0.5 point of each piece to bounds,
     * recursing on left halves and looping on right halves.
     */
    private static void subdivideQuadBounds(float[][] controlPoints, float[] bounds)
    {
        float ABx, ABy, BCx, BCy, ABCx, ABCy;
        float[][] points;
        float[][] nextPoints = controlPoints;

        do
        {
            points = nextPoints;
            float[][] leftPoints = new float[3][2];
            float[][] rightPoints = new float[3][2];
            // For (0,0),(2,4),(4,0): AB=(1,2), BC=(3,2), and the on-curve point is ABC=(2,2).
            ABx = ((points[1][0] - points[0][0]) * 0.5f) + points[0][0];
            ABy = ((points[1][1] - points[0][1]) * 0.5f) + points[0][1];
            BCx = ((points[2][0] - points[1][0]) * 0.5f) + points[1][0];
            BCy = ((points[2][1] - points[1][1]) * 0.5f) + points[1][1];
            ABCx = ((BCx - ABx) * 0.5f) + ABx;
            ABCy = ((BCy - ABy) * 0.5f) + ABy;
            if (ABCx < bounds[0])
                bounds[0] = ABCx;
            if (ABCy < bounds[1])
                bounds[1] = ABCy;
            if (ABCx > bounds[2])
                bounds[2] = ABCx;
            if (ABCy > bounds[3])
                bounds[3] = ABCy;
            // Left section
            leftPoints[0][0] = points[0][0];
            leftPoints[0][1] = points[0][1];
            leftPoints[1][0] = ABx;
            leftPoints[1][1] = ABy;
            leftPoints[2][0] = ABCx;
            leftPoints[2][1] = ABCy;
            // This test uses the first control leg, P0 to P1, rather than the end points. In the
            // example the left leg (0,0)-(1,2) differs by 2 in y and is split again. The right leg
            // (2,2)-(3,2) differs by 1 and 0, so the loop stops after that one pass.
            if (Math.abs(leftPoints[1][0] - leftPoints[0][0]) > 1.0f
                    || Math.abs(leftPoints[1][1] - leftPoints[0][1]) > 1.0f)
            {
                subdivideQuadBounds(leftPoints, bounds);
            }
            // Right section
            rightPoints[0][0] = ABCx;
            rightPoints[0][1] = ABCy;
            rightPoints[1][0] = BCx;
            rightPoints[1][1] = BCy;
            rightPoints[2][0] = points[2][0];
            rightPoints[2][1] = points[2][1];
            nextPoints = rightPoints;
        } while (Math.abs(nextPoints[1][0] - nextPoints[0][0]) > 1.0f
                || Math.abs(nextPoints[1][1] - nextPoints[0][1]) > 1.0f);
    }

    /**
     * Tests whether (px, py) lies inside the box spanned by two corners given in either order,
     * after rounding every coordinate to the nearest integer. Points just outside can therefore
     * pass; for example, px 10.4 rounds to 10 and fits a box ending at 10.
     */
    private static boolean pointInBox(float px, float py, float bx1, float by1,
                                      float bx2, float by2)
    {
        bx1 = Math.round(bx1);
        by1 = Math.round(by1);
        bx2 = Math.round(bx2);
        by2 = Math.round(by2);
        px = Math.round(px);
        py = Math.round(py);
        // Widen degenerate boxes so that horizontal and vertical segments can be hit
        if (bx1 == bx2)
        {
            // A zero-width side is widened by one unit each way: a horizontal segment at y=5
            // accepts rounded y from 4 to 6.
            bx1--;
            bx2++;
        }
        if (by1 == by2)
        {
            by1--;
            by2++;
        }
        return (px >= Math.min(bx1, bx2) && px <= Math.max(bx1, bx2)
                && py >= Math.min(by1, by2) && py <= Math.max(by1, by2));
    }

    /**
     * Reports whether (cx, cy) is at most 1.0 from the line through (lx1,ly1)-(lx2,ly2) and its
     * perpendicular foot lies within the segment's x and y ranges. Example: segment (0,0)-(10,0)
     * with point (5,0.5) gives a=0, b=-10, c=0, distance -0.5 and foot (5,0), so the result is
     * true.
     */
    private static boolean lineHitsDisc(float lx1, float ly1, float lx2,
                                        float ly2, float cx, float cy,
                                        float radius)
    {
        float a, b, c, ix, iy;
        boolean ret = false;

        // Construct general equation for the line from the two points
        a = ly2 - ly1;
        b = lx1 - lx2;
        // c makes the line pass through (lx1, ly1). Dividing by sqrt(a*a + b*b) turns the
        // equation's value at (cx, cy) into a signed distance. A zero-length segment gives 0/0 =
        // NaN, which fails the comparison and yields false.
        c = (-a * lx1) - (b * ly1);
        // Distance from the point to the line
        float distance = (a * cx + b * cy + c) / (float)Math.sqrt(a * a + b * b);
        // Is the curve close enough to the point?
        if (Math.abs(distance) <= 1.0f)
        {
            // Perpendicular line through the point
            float perpA = -b;
            // The perpendicular is -b*x + a*y + perpC = 0, built so that (cx, cy) satisfies it;
            // the foot then follows by Cramer's rule with the original line.
            float perpC = b * cx - a * cy;
            // Find the foot of the perpendicular on the line
            ix = (b * perpC - c * a) / (a * a - perpA * b);
            iy = -(perpC * a - c * perpA) / (a * a - perpA * b);
            // Is the intersection of the points actually on the line?
            if (((ix <= lx1 && ix >= lx2) | (ix >= lx1 && ix <= lx2))
                    && ((iy <= ly1 && iy >= ly2) | (iy >= ly1 && iy <= ly2)))
            {
                // The range tests accept the segment in either direction. For a horizontal or
                // vertical segment, one range collapses to a single value that the foot must
                // equal.
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Integer-input variant of lineHitsDisc that compares the distance against the given radius
     * and computes it in double. a and b come from int subtraction before widening to float, and a
     * zero-length segment again yields NaN and false.
     */
    public static boolean lineHitsDiscInt(int lx1, int ly1, int lx2, int ly2,
                                          int cx, int cy, int radius)
    {
        float a, b, c, ix, iy;
        boolean ret = false;

        // Construct general equation for the line from the two points
        a = ly2 - ly1;
        b = lx1 - lx2;
        c = (-a * lx1) - (ly1 * b);
        // Distance from the point to the line
        double distance = (cx * a + cy * b + c)
                         / Math.sqrt(a * a + b * b);
        // Is the curve close enough to the point?
        if (Math.abs(distance) <= radius)
        {
            // Perpendicular line through the point
            float perpA = -b;
            // Same perpendicular as in lineHitsDisc, with the int coordinates promoted to float in
            // each product.
            float perpC = cx * b - cy * a;
            // Find the foot of the perpendicular on the line
            ix = (b * perpC - c * a) / (a * a - perpA * b);
            iy = -(perpC * a - c * perpA) / (a * a - perpA * b);
            // Is the intersection of the points actually on the line?
            if (((ix <= lx1 && ix >= lx2) | (ix >= lx1 && ix <= lx2))
                    && ((iy <= ly1 && iy >= ly2) | (iy >= ly1 && iy <= ly2)))
            {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns true as soon as one leg of the control polygon meets the clip segment according to
     * lineIntersection. The legs are tried in the order P0-P1, P1-P2, P2-P3, and the rest are
     * skipped after a hit.
     */
    private static boolean cubicCrossesSegment(float[][] points, float[][] clip)
    {
        if (lineIntersection(points[0][0], points[0][1], points[1][0],
                             points[1][1], clip[0][0], clip[0][1], clip[1][0],
                             clip[1][1]) != null)
            return true;
        if (lineIntersection(points[1][0], points[1][1], points[2][0],
                             points[2][1], clip[0][0], clip[0][1], clip[1][0],
                             clip[1][1]) != null)
            return true;
        if (lineIntersection(points[2][0], points[2][1], points[3][0],
                             points[3][1], clip[0][0], clip[0][1], clip[1][0],
                             clip[1][1]) != null)
            return true;
        return false;
    }

    /**
     * Same test over the two legs P0-P1 and P1-P2 of a quadratic's control polygon.
     */
    private static boolean quadCrossesSegment(float[][] points, float[][] clip)
    {
        if (lineIntersection(points[0][0], points[0][1], points[1][0],
                             points[1][1], clip[0][0], clip[0][1], clip[1][0],
                             clip[1][1]) != null)
            return true;
        if (lineIntersection(points[1][0], points[1][1], points[2][0],
                             points[2][1], clip[0][0], clip[0][1], clip[1][0],
                             clip[1][1]) != null)
            return true;
        return false;
    }

    /**
     * Packs the four control points and returns a new [minX, minY, maxX, maxY] from
     * subdivideCubicBounds. Points (0,0),(2,4),(4,4),(6,0) seed the box with (3,3) before the
     * halves add more.
     */
    public static float[] cubicBounds(float x1, float y1,
                                      float x2, float y2,
                                      float x3, float y3,
                                      float x4, float y4)
    {
        float[][] controlPoints = new float[4][2];
        controlPoints[0][0] = x1;
        controlPoints[0][1] = y1;
        controlPoints[1][0] = x2;
        controlPoints[1][1] = y2;
        controlPoints[2][0] = x3;
        controlPoints[2][1] = y3;
        controlPoints[3][0] = x4;
        controlPoints[3][1] = y4;
        float[] bounds = new float[4];
        bounds[0] = Float.MAX_VALUE;
        bounds[1] = Float.MAX_VALUE;
        bounds[2] = -Float.MAX_VALUE;
        bounds[3] = -Float.MAX_VALUE;
        subdivideCubicBounds(controlPoints, bounds);
        return bounds;
    }

    /**
     * Quadratic version of cubicCurveHit: controlPoints is {x0,y0,x1,y1,x2,y2} and clipBounds is
     * the segment {x1,y1,x2,y2}. The result is a new {x, y} on-curve split point within 1.0 of the
     * segment, or null.
     */
    public static float[] quadCurveHit(float[] controlPoints, float[] clipBounds)
    {
        quadPoints[0][0] = controlPoints[0];
        quadPoints[0][1] = controlPoints[1];
        quadPoints[1][0] = controlPoints[2];
        quadPoints[1][1] = controlPoints[3];
        quadPoints[2][0] = controlPoints[4];
        quadPoints[2][1] = controlPoints[5];
        quadClip[0][0] = clipBounds[0];
        quadClip[0][1] = clipBounds[1];
        quadClip[1][0] = clipBounds[2];
        quadClip[1][1] = clipBounds[3];

        float[][] points, leftPoints, rightPoints;
        float ABx, ABy, BCx, BCy, ABCx, ABCy;
        float xdiff1, ydiff1;
        float[] hit = new float[2];
        // points aliases the static quadPoints, which the loop narrows in place. Values are copied
        // in rather than swapping references because leftPoints and rightPoints are reused on
        // every pass.
        points = quadPoints;
        leftPoints = new float[3][2];
        rightPoints = new float[3][2];

        if (!quadCrossesSegment(points, quadClip))
            return null;

        while (true)
        {
            // Subdivide curve
            ABx = ((points[1][0] - points[0][0]) * 0.5f) + points[0][0];
            ABy = ((points[1][1] - points[0][1]) * 0.5f) + points[0][1];
            BCx = ((points[2][0] - points[1][0]) * 0.5f) + points[1][0];
            BCy = ((points[2][1] - points[1][1]) * 0.5f) + points[1][1];
            ABCx = ((BCx - ABx) * 0.5f) + ABx;
            ABCy = ((BCy - ABy) * 0.5f) + ABy;
            // Left section
            leftPoints[0][0] = points[0][0];
            leftPoints[0][1] = points[0][1];
            leftPoints[1][0] = ABx;
            leftPoints[1][1] = ABy;
            leftPoints[2][0] = ABCx;
            leftPoints[2][1] = ABCy;
            // Right section
            rightPoints[0][0] = ABCx;
            rightPoints[0][1] = ABCy;
            rightPoints[1][0] = BCx;
            rightPoints[1][1] = BCy;
            rightPoints[2][0] = points[2][0];
            rightPoints[2][1] = points[2][1];
            // ABC is the on-curve point in the middle of the current piece, and it alone is
            // tested.
            if (lineHitsDisc(quadClip[0][0], quadClip[0][1],
                             quadClip[1][0], quadClip[1][1],
                             ABCx, ABCy, 1.0f))
            {
                // Hit
                hit[0] = ABCx;
                hit[1] = ABCy;
                break;
            }
            // Travelling at such a small scale?
            xdiff1 = Math.abs(points[0][0] - points[2][0]);
            ydiff1 = Math.abs(points[0][1] - points[2][1]);
            // Spread is measured between the piece's end points P0 and P2.
            if (xdiff1 < 0.005f && ydiff1 < 0.005f)
            {
                // Miss - as close as we're going to get
                hit[0] = ABCx;
                hit[1] = ABCy;
                return null;
            }
            if (quadCrossesSegment(leftPoints, quadClip))
            {
                for (int i = 0; i < 3; i++)
                {
                    points[i][0] = leftPoints[i][0];
                    points[i][1] = leftPoints[i][1];
                }
                continue;
            }
            // The right half is tried only when the left one fails; if neither crosses, the search
            // ends with null.
            if (!quadCrossesSegment(rightPoints, quadClip))
                return null;
            for (int i = 0; i < 3; i++)
            {
                points[i][0] = rightPoints[i][0];
                points[i][1] = rightPoints[i][1];
            }
        }

        return hit;
    }
}
