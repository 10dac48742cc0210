/*
 * Builds vector symbols for flow-diagram node types from an integer code and keeps one copy per
 * code. obtain looks the code up in a static 50-slot array. On a miss it fills a ShapePath with
 * three paints and a set of PathBuilder paths made from fixed path strings, either inline in its
 * switch or through a private build helper; it then sets the label, applies a 30,30 offset and
 * stores a copy. On a hit it copies the stored symbol and puts the caller's stroke and fill into
 * paint slots 0 and 1 instead of rebuilding. copy, and clone through it, make a new FlowSymbol
 * around a copied ShapePath with the same type and label, and the private constructor means
 * instances come only from obtain or copy.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Final with a private constructor, so symbols cannot be subclassed or built directly. Every
 * ShapePath held here therefore comes from the switch or helpers in obtain and carries the stroke,
 * fill, black-fill paint order they set up.
 */
public final class FlowSymbol
{
    /**
     * Returns a new symbol for symbolType drawn with the given stroke and fill, or null for 0.
     * symbolType must be within 0..49 to index cache, and it must match a case below. Any other
     * value in range, such as 8, 9 or 37, leaves shape null, so the setOffset call after the
     * switch throws NullPointerException and nothing is cached. On neither branch is the returned
     * object the one stored in cache.
     */
    public static FlowSymbol obtain(final int symbolType, final Paint stroke, final Paint fill)
    {
        // Checked before the array access, so code 0 never reads or writes cache slot 0, and
        // obtain never produces a symbol with type 0.
        if (symbolType == 0)
            return null;
        
        // A non-null slot means an earlier call for this code completed the build below, because
        // the slot is written only after setOffset has succeeded.
        if (cache[symbolType]!=null)
        {
            // Works on a copy so the paint swap leaves the stored entry untouched; repeated calls
            // with different paints each get their own symbol.
            FlowSymbol s = cache[symbolType].copy();
            
            // Paint slots 0 and 1 match the first two addPaint calls that each build makes, stroke
            // then fill. Slot 2, the black fill copy, is not replaced here, so it keeps the
            // attributes of the fill passed on the first call for this code.
            s.shape.setPaint(stroke, 0);
            s.shape.setPaint(fill, 1);
            
            return s;
        }
        
        // Miss: starts from the private constructor's defaults (null shape, type 0, empty label).
        // type is set now so that both the cache copy and the returned symbol carry it.
        FlowSymbol s = new FlowSymbol();
        s.type = symbolType;

        // Simply add a paint set for each mode and add the vector data to each path
        switch(symbolType)
        {
            // Basic shapes
            case 1:
            {
                // Each inline case follows one recipe: a new ShapePath, paints in a fixed order,
                // PathBuilders built from path strings with a mode and a shared translation, then
                // finish, then the shape and label are assigned. Because every case adds its
                // paints in the same order, the cache branch can address stroke and fill by index
                // 0 and 1.
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                // The Paint copy constructor takes over every setting of fill, such as
                // anti-aliasing and stroke width, before style and color are overwritten. The
                // third paint is therefore a solid black fill that otherwise matches the caller's
                // fill.
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                // The path strings use SVG-style commands: lowercase letters are relative to the
                // current point and uppercase ones are absolute, c and q are cubic and quadratic
                // curves, and z closes the subpath. This outline starts at 932.5,359.5.
                builder.setData("m 932.5,359.5 c -2.4742,0 -4.48,2.0058 -4.48,4.48 0,1.3927 0.6355,2.6369 1.6322,3.4586 l 0,0 -0.8322,0.9214 q -3.72,1.14 -6.32,5.16 l 0,5.98 20,0 0,-5.98 q -2.6,-4.02 -6.32,-5.16 l -0.8322,-0.9214 0,0 c 0.9967,-0.8217 1.6322,-2.0659 1.6322,-3.4586 0,-2.4742 -2.0058,-4.48 -4.48,-4.48 z");
                builder.setMode(0);
                // mark is read after setData and before any translate. The same two values are
                // passed to translate on every later builder in this case, so every path of the
                // symbol is shifted by one common amount and the paths keep their placement
                // relative to each other.
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                // The outline is added here with mode 0, and the identical string is added again
                // below with mode 1, so the same contour is present once for each mode.
                shape.addPath(0.0F, 0.0F, builder);

                builder = new PathBuilder();
                builder.setData("m 932.5,359.5 c -2.4742,0 -4.48,2.0058 -4.48,4.48 0,1.3927 0.6355,2.6369 1.6322,3.4586 l 0,0 -0.8322,0.9214 q -3.72,1.14 -6.32,5.16 l 0,5.98 20,0 0,-5.98 q -2.6,-4.02 -6.32,-5.16 l -0.8322,-0.9214 0,0 c 0.9967,-0.8217 1.6322,-2.0659 1.6322,-3.4586 0,-2.4742 -2.0058,-4.48 -4.48,-4.48 z");
                builder.translate(mark[0], mark[1]);
                builder.setMode(1);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                // An open curve added in mode 2 on top of the outline. Its own data starts at
                // 936.9466,363.434, but like every other builder here it is shifted by the
                // outline's mark, which keeps it at the same spot relative to the outline.
                builder.setData("m 936.9466,363.434 c -0.203,-1.6535 -1.3068,-3.0577 -2.8655,-3.6457 -1.5587,-0.588 -3.3149,-0.2625 -4.5594,0.845 -1.2445,1.1075 -1.7716,2.8141 -1.3686,4.4305 l 0.0869,0.0162 c 3.86,-3.52 4.66,0.48 8.52,-1.84");
                builder.translate(mark[0], mark[1]);
                builder.setMode(2);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 926.3,379.5 0,-3.68 m 12.4,3.68 0,-3.68 m -9.88,-7.46 c -0.32,4.58 7.68,4.58 7.36,0 M 926.3,379.5");
                builder.translate(mark[0], mark[1]);
                builder.setMode(1);
                shape.addPath(0.0F, 0.0F, builder);
                
                // finish runs once, after the last addPath of the shape. Every case and helper
                // keeps this order and calls finish before the shape is stored or returned.
                shape.finish();
                
                s.shape = shape;
                // Labels are fixed strings, one per code; getLabel reads them back and copies
                // receive them unchanged.
                s.label = "user";
                
                break;
            }
            // Type 2: an outline in mode 0 and one detail path in mode 2, with no mode 1 path.
            // From 84.5,41.83 the outline runs 20 right, 13.34 down, 20 left and 13.34 up, giving
            // a 20 by 13.34 box. Type 28 builds the same two paths.
            case 2:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                builder.setData("m 84.5,41.83 l 20,0 0,13.34 -20,0 0,-13.34 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                // Two closed subpaths. The first is a triangle from the top corners down to
                // 94.5,48.5, that is 84.5+10 and 41.83+6.67. The second starts 1.265 below the
                // top-left corner, fills down to the box bottom at 55.17, and its upper V meets at
                // 94.5,49.765, so a gap 1.265 high separates it from the triangle's tip.
                builder.setData("m 84.5,41.83 10,6.67 10,-6.67 z m 0,1.265 0,12.075 20,0 0,-12.075 -10,6.67 -10,-6.67 z");
                builder.translate(mark[0], mark[1]);
                builder.setMode(2);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();
                
                s.shape = shape;
                s.label = "send";
                
                break;
            }
            // Type 3: the box of type 2 without a closing z, drawn in mode 0 and mode 1, plus an
            // open V along its top in mode 1. Type 27 builds the same three paths with the same
            // modes, so a change to one does not reach the other.
            case 3:
            {
                ShapePath shape = new ShapePath();
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                // Without z, the four l segments still return to the start point 84.5,41.83, but
                // the subpath is left open.
                builder.setData("m 84.5,41.83 l 20,0 0,13.34 -20,0 0,-13.34");       
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 84.5,41.83 l 20,0 0,13.34 -20,0 0,-13.34");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                // An open polyline from 84.5,41.83 to 94.5,48.5 to 104.5,41.83; its middle point
                // is the same as the triangle tip of type 2.
                builder.setData("m 84.5,41.83 10,6.67 10,-6.67");
                builder.translate(mark[0], mark[1]);
                builder.setMode(1);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();
                
                s.shape = shape;
                s.label = "receive";
                
                break;
            }
            // Type 4: one outline, added in mode 0 and again in mode 1, with no separate detail
            // path. The q segments round the ends of its horizontal runs.
            case 4:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                // Pairs such as l -3.7,0 13.64,0 step back left and then further right along the
                // same row, so parts of the outline retrace horizontal edges before the next q
                // curve.
                builder.setData("m 218.5,50.62 q 0.74,-1.96 2.94,-2.6 l 8.7,0 q 0.36,1.48 -2.64,2.6 l -3.7,0 13.64,0 q 1,1.3 0,2.58 l -9.52,0 8.82,0 q 1,1.3 0,2.6 l -7.66,0 6.94,0 q 1,1.28 0,2.58 l -7.52,0 5.88,0 q 1,1.3 0,2.6 l -14.12,0 q -1.32,-0.44 -1.76,-1.78 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 218.5,50.62 q 0.74,-1.96 2.94,-2.6 l 8.7,0 q 0.36,1.48 -2.64,2.6 l -3.7,0 13.64,0 q 1,1.3 0,2.58 l -9.52,0 8.82,0 q 1,1.3 0,2.6 l -7.66,0 6.94,0 q 1,1.28 0,2.58 l -7.52,0 5.88,0 q 1,1.3 0,2.6 l -14.12,0 q -1.32,-0.44 -1.76,-1.78 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                shape.finish();
                
                s.shape = shape;
                s.label = "manual";
                
                break;
            }
            // Type 5: a closed outline made of two cubic curves joined by a 14.7-unit horizontal
            // line, drawn in modes 0 and 1, plus four short strokes in mode 1.
            case 5:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                // From 104.5,218.5 the first curve ends at 99.2,238.5 (104.5-5.3, 218.5+20). The
                // line then goes left to 84.5,238.5, and the second curve rises back to 89.8,218.5
                // before z joins it to the start.
                builder.setData("m 104.5,218.5 c -12.65,5 7.35,15 -5.3,20 l -14.7,0 c 12.65,-5 -7.35,-15 5.3,-20 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);

                builder = new PathBuilder();
                builder.setData("m 104.5,218.5 c -12.65,5 7.35,15 -5.3,20 l -14.7,0 c 12.65,-5 -7.35,-15 5.3,-20 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                // Each m is relative to the end of the previous stroke. The strokes run from 88.39
                // to 97.21 at y 222.5, from 89.19 to 98.01 at 226.5, from 90.99 to 99.81 at 230.5
                // and from 91.79 to 100.61 at 234.5, each 8.82 long.
                builder.setData("m 88.39,222.5 8.82,0 m -8.02,4 8.82,0 m -7.02,4 8.82,0 m -8.02,4 8.82,0");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "script";
                
                break;
            }
            // Type 6: a 20 by 14.8 box from 30,30 in mode 0, a band 3.56 high across its top in
            // mode 2, the box again in mode 1, then grid lines in mode 1.
            case 6:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                builder.setData("m 30,30 20,0 0,14.8 -20,0 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 30,30 20,0 0,3.56 -20,0 z");
                p = new Paint();
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.GRAY);
                p.setAntiAlias(true);
                builder.setMode(2);
                builder.translate(mark[0], mark[1]);
                // The band path is added between the mode 0 box and the mode 1 box, and it is
                // shifted by the same mark as both.
                shape.addPath(0.0F, 0.0F, builder);

                builder = new PathBuilder();
                builder.setData("m 30,30 20,0 0,14.8 -20,0 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);

                builder = new PathBuilder();
                // Draws horizontal lines at y 33.56 and 33.56+5.62 = 39.18, both from x 30 to 50.
                // It then draws a vertical line at 50-14.72 = 35.28 running 11.24 down, from 33.56
                // to 44.8, which is the box's bottom edge.
                builder.setData("m 30,33.56 20,0 m -20,5.62 20,0 m -14.72,-5.62 0,11.24");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();
                
                s.shape = shape;
                s.label = "business rule";
                
                break;
            }
            // Type 7: two gear-like outlines, each added in mode 0, then a frame, then both gears
            // again in mode 1.
            case 7:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                // The frame is added after the gear paths
                PathBuilder frame = new PathBuilder();
                // The frame builder is created before the gears because its start point,
                // 125.684,137.0422, is the mark that every gear path is translated by; the gears'
                // own data starts elsewhere.
                frame.setData("m 125.684,137.0422 20,0 0,22 -20,0 z");
                // Mode -1 appears only on plain rectangle paths in this file: this 20 by 22 frame
                // and the squares or boxes of types 11, 14, 15, 18 and 19.
                frame.setMode(-1);
                float[] mark = frame.getStartPoint();
                frame.translate(mark[0], mark[1]);
                
                PathBuilder builder = new PathBuilder();
                // The first gear piece, made of several closed subpaths in one string. It is
                // translated by the frame's mark, so it keeps its position relative to the frame.
                builder.setData("m 138.9502,145.0498 0,0.3506 1.5745,0.6522 0.6073,-0.6073 0,-0.3955 z m -6.9004,-6.5498 0,2.5324 -1.5745,0.6522 -1.7907,-1.7907 -1.7907,1.7907 1.7907,1.7907 -0.6522,1.5745 -2.5324,0 0,2.5324 2.5324,0 0.6522,1.5746 -1.7907,1.7906 1.7907,1.7907 1.1834,-1.1834 0,-2.1369 2.5324,0 0.228,-0.5504 0,0 c -1.1257,-0.3026 -1.9542,-1.3302 -1.9542,-2.5514 0,-1.459 1.1828,-2.6418 2.6418,-2.6418 1.2212,0 2.2488,0.8285 2.5514,1.9542 l 0,0 0.5504,-0.228 0,-2.5324 2.1369,0 1.1834,-1.1834 -1.7907,-1.7907 -1.7907,1.7907 -1.5745,-0.6522 0,-2.5324 z m 0,13.4502 0,2.1818 0.3955,0 0.6073,-0.6073 -0.6522,-1.5745 -0.3506,0 z");
                builder.setMode(0);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);

                builder = new PathBuilder();
                // The second gear begins with a circle of radius 2.6418 centered at
                // 137.684,150.684, drawn as four cubic segments, followed by a toothed ring
                // subpath.
                builder.setData("m 137.684,148.0422 c 1.459,0 2.6418,1.1828 2.6418,2.6418 0,1.459 -1.1828,2.6418 -2.6418,2.6418 -1.459,0 -2.6418,-1.1828 -2.6418,-2.6418 0,-1.459 1.1828,-2.6418 2.6418,-2.6418 z m -1.2662,-5.1742 0,2.5324 -1.5745,0.6522 -1.7907,-1.7907 -1.7907,1.7907 1.7907,1.7906 -0.6522,1.5746 -2.5324,0 0,2.5324 2.5324,0 0.6522,1.5745 -1.7907,1.7907 1.7907,1.7907 1.7907,-1.7907 1.5745,0.6522 0,2.5324 2.5324,0 0,-2.5324 1.5745,-0.6522 1.7907,1.7907 1.7907,-1.7907 -1.7907,-1.7907 0.6522,-1.5745 2.5324,0 0,-2.5324 -2.5324,0 -0.6522,-1.5746 1.7907,-1.7906 -1.7907,-1.7907 -1.7907,1.7907 -1.5745,-0.6522 0,-2.5324 z");
                builder.setMode(0);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);

                // The frame enters the path list only here, after both mode 0 gear paths and
                // before the mode 1 pair, and it uses the one-argument addPath.
                shape.addPath(frame);
                
                builder = new PathBuilder();
                // The mode 1 pair repeats the two gear strings exactly, so an edit to either gear
                // has to be made in both of its copies.
                builder.setData("m 138.9502,145.0498 0,0.3506 1.5745,0.6522 0.6073,-0.6073 0,-0.3955 z m -6.9004,-6.5498 0,2.5324 -1.5745,0.6522 -1.7907,-1.7907 -1.7907,1.7907 1.7907,1.7907 -0.6522,1.5745 -2.5324,0 0,2.5324 2.5324,0 0.6522,1.5746 -1.7907,1.7906 1.7907,1.7907 1.1834,-1.1834 0,-2.1369 2.5324,0 0.228,-0.5504 0,0 c -1.1257,-0.3026 -1.9542,-1.3302 -1.9542,-2.5514 0,-1.459 1.1828,-2.6418 2.6418,-2.6418 1.2212,0 2.2488,0.8285 2.5514,1.9542 l 0,0 0.5504,-0.228 0,-2.5324 2.1369,0 1.1834,-1.1834 -1.7907,-1.7907 -1.7907,1.7907 -1.5745,-0.6522 0,-2.5324 z m 0,13.4502 0,2.1818 0.3955,0 0.6073,-0.6073 -0.6522,-1.5745 -0.3506,0 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);

                builder = new PathBuilder();
                builder.setData("m 137.684,148.0422 c 1.459,0 2.6418,1.1828 2.6418,2.6418 0,1.459 -1.1828,2.6418 -2.6418,2.6418 -1.459,0 -2.6418,-1.1828 -2.6418,-2.6418 0,-1.459 1.1828,-2.6418 2.6418,-2.6418 z m -1.2662,-5.1742 0,2.5324 -1.5745,0.6522 -1.7907,-1.7907 -1.7907,1.7907 1.7907,1.7906 -0.6522,1.5746 -2.5324,0 0,2.5324 2.5324,0 0.6522,1.5745 -1.7907,1.7907 1.7907,1.7907 1.7907,-1.7907 1.5745,0.6522 0,2.5324 2.5324,0 0,-2.5324 1.5745,-0.6522 1.7907,1.7907 1.7907,-1.7907 -1.7907,-1.7907 0.6522,-1.5745 2.5324,0 0,-2.5324 -2.5324,0 -0.6522,-1.5746 1.7907,-1.7906 -1.7907,-1.7907 -1.7907,1.7907 -1.5745,-0.6522 0,-2.5324 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "service";
                
                break;
            }
            // Type 10: a closed arc outline in mode 0 and, in mode 1, a short corner mark plus the
            // same arc left without z.
            case 10:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                // Starts with an absolute M, so the start point, and with it mark, is 122,84.5
                // whatever the earlier pen position.
                builder.setData("M 122,84.5 c 3.7637,0 6.9446,-2.7895 7.4358,-6.5211 0.4913,-3.7315 -1.8592,-7.2492 -5.4947,-8.2233 -3.6354,-0.9742 -7.4299,0.897 -8.8702,4.3743 -1.4403,3.4772 -0.0804,7.4834 3.1791,9.3653 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                // The leading m is the first command, so under SVG rules it moves absolutely to
                // 114.5,83.4952. The two 3.75 segments make a right angle ending at
                // 118.25,79.7452, and M 122,84.5 then restarts at the arc's start.
                builder.setData("m 114.5,83.4952 3.75,0 0,-3.75 M 122,84.5 c 3.7637,0 6.9446,-2.7895 7.4358,-6.5211 0.4913,-3.7315 -1.8592,-7.2492 -5.4947,-8.2233 -3.6354,-0.9742 -7.4299,0.897 -8.8702,4.3743 -1.4403,3.4772 -0.0804,7.4834 3.1791,9.3653");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "loop";
                
                break;
            }
            // Type 11: a 15 by 15 square from 129.5,164.5 in mode 0 and again in mode -1, plus
            // three horizontal bars drawn in mode 1 and again in mode 2.
            case 11:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                builder.setData("m 129.5,164.5 15,0 0,15 -15,0 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 129.5,164.5 15,0 0,15 -15,0 z");
                builder.setMode(-1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                // After each z the pen returns to the start of that bar, so each m 0,6 steps 6
                // down from the bar's top. The bars span y 164.5-167.5, 170.5-173.5 and
                // 176.5-179.5; each is 3 high, and the last ends at the square's bottom edge.
                builder.setData("m 129.5,164.5 0,3 15,0 0,-3 z m 0,6 0,3 15,0 0,-3 z m 0,6 0,3 15,0 0,-3 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 129.5,164.5 0,3 15,0 0,-3 z m 0,6 0,3 15,0 0,-3 z m 0,6 0,3 15,0 0,-3 z");
                p = new Paint();
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                p.setAntiAlias(true);
                builder.setMode(2);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "sequential";
                
                break;
            }
            // Type 12: a square of the same 15-unit size at 258.5,75.5 in mode 0, plus three
            // vertical bars in modes 1 and 2. This type has no mode -1 path.
            case 12:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                builder.setData("m 258.5,75.5 15,0 0,15 -15,0 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                // Works like type 11 turned sideways: each z returns to the bar's top-left corner
                // and m 6,0 steps right, giving bars at x 258.5-261.5, 264.5-267.5 and
                // 270.5-273.5.
                builder.setData("m 258.5,75.5 0,15 3,0 0,-15 z m 6,0 0,15 3,0 0,-15 z m 6,0 0,15 3,0 0,-15 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 258.5,75.5 0,15 3,0 0,-15 z m 6,0 0,15 3,0 0,-15 z m 6,0 0,15 3,0 0,-15 z");
                builder.setMode(2);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "parallel";
                
                break;
            }
            // Type 13: a 15-unit square whose data starts at 0,0, drawn in modes 0 and 1, plus a
            // cross in mode 1.
            case 13:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                builder.setData("m 0,0 15,0 0,15 -15,0 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 0,0 15,0 0,15 -15,0 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                // The horizontal arm runs from 3.84 to 11.52 at y 7.5. Then m -3.84,-3.84 moves to
                // 7.68,3.66, and the vertical arm runs 7.68 down to 11.34. Both arms are 7.68 long
                // and they cross at 7.68,7.5.
                builder.setData("m 3.84,7.5 7.68,0 m -3.84,-3.84 0,7.68");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "subprocess";
                
                break;
            }
            // Type 14: two identical 15-unit squares from 98,92.5, both in mode -1, and one open
            // curve in mode 1. No path of this type uses mode 0 or mode 2.
            case 14:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                builder.setData("m 98,92.5 15,0 0,15 -15,0 z");
                builder.setMode(-1);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);

                builder = new PathBuilder();
                builder.setData("m 98,92.5 15,0 0,15 -15,0 z");
                builder.setMode(-1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                // A single cubic curve from 100,100 ending at 110.5,98.5. Its control points,
                // 103.375,95.5 and 107.125,103, lie on opposite sides of the straight line between
                // its ends.
                builder.setData("m 100,100 c 3.375,-4.5 7.125,3 10.5,-1.5");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "ad-hoc";
                
                break;
            }
            // Type 15: a closed polygon in modes 0 and 1 around a mode -1 rectangle. Types 18 and
            // 19 use the same three strings, and type 19 puts the last one in mode 2.
            case 15:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                // Traced from 100,100, the path goes to 92.5,105.01, up to 92.5,100, to 85,105.01,
                // to 92.5,110.02, up to 92.5,105.01 and to 100,110.02, then z returns to the
                // start. The result is two adjoining triangles pointing left.
                builder.setData("m 100,100 -7.5,5.01 0,-5.01 -7.5,5.01 7.5,5.01 0,-5.01 7.5,5.01 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                // The rectangle spans 85..100 by 100..110.2, just enclosing the polygon, whose
                // lowest point is 110.02. It is shifted by the polygon's mark rather than by its
                // own start 85,100, which keeps the two aligned.
                builder.setData("m 85,100 15,0 0,10.2 -15,0 z");
                builder.setMode(-1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                builder.setData("m 100,100 -7.5,5.01 0,-5.01 -7.5,5.01 7.5,5.01 0,-5.01 7.5,5.01 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);

                shape.finish();

                s.shape = shape;
                s.label = "compensation";
                
                break;
            }
            // Type 16: an X-shaped cross outline in modes 0 and 1. Type 17 adds the same outline a
            // third time in mode 2.
            case 16:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                // From 164.7106,272.436 the outline steps 2.0534 diagonally and 5.7106 along each
                // arm. Traced through, it spans x 151.236..166.764 and y 272.436..287.964, a
                // 15.528 square centered at 159,280.2, with inner corners 2.0534 from that center.
                builder.setData("m 164.7106,272.436 2.0534,2.0534 -5.7106,5.7106 5.7106,5.7106 -2.0534,2.0534 -5.7106,-5.7106 -5.7106,5.7106 -2.0534,-2.0534 5.7106,-5.7106 -5.7106,-5.7106 2.0534,-2.0534 5.7106,5.7106 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 164.7106,272.436 2.0534,2.0534 -5.7106,5.7106 5.7106,5.7106 -2.0534,2.0534 -5.7106,-5.7106 -5.7106,5.7106 -2.0534,-2.0534 5.7106,-5.7106 -5.7106,-5.7106 2.0534,-2.0534 5.7106,5.7106 z");
                builder.translate(mark[0], mark[1]);
                builder.setMode(1);
                shape.addPath(builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "cancel";
                
                break;
            }
            // Type 17: the same outline string as type 16, added in modes 0, 1 and 2.
            case 17:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                builder.setData("m 164.7106,272.436 2.0534,2.0534 -5.7106,5.7106 5.7106,5.7106 -2.0534,2.0534 -5.7106,-5.7106 -5.7106,5.7106 -2.0534,-2.0534 5.7106,-5.7106 -5.7106,-5.7106 2.0534,-2.0534 5.7106,5.7106 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 164.7106,272.436 2.0534,2.0534 -5.7106,5.7106 5.7106,5.7106 -2.0534,2.0534 -5.7106,-5.7106 -5.7106,5.7106 -2.0534,-2.0534 5.7106,-5.7106 -5.7106,-5.7106 2.0534,-2.0534 5.7106,5.7106 z");
                builder.translate(mark[0], mark[1]);
                builder.setMode(1);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                builder.setData("m 164.7106,272.436 2.0534,2.0534 -5.7106,5.7106 5.7106,5.7106 -2.0534,2.0534 -5.7106,-5.7106 -5.7106,5.7106 -2.0534,-2.0534 5.7106,-5.7106 -5.7106,-5.7106 2.0534,-2.0534 5.7106,5.7106 z");
                builder.translate(mark[0], mark[1]);
                builder.setMode(2);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "cancel end";
                
                break;
            }
            // Type 18: the same three strings and modes as type 15.
            case 18:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                builder.setData("m 100,100 -7.5,5.01 0,-5.01 -7.5,5.01 7.5,5.01 0,-5.01 7.5,5.01 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 85,100 15,0 0,10.2 -15,0 z");
                builder.setMode(-1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                builder.setData("m 100,100 -7.5,5.01 0,-5.01 -7.5,5.01 7.5,5.01 0,-5.01 7.5,5.01 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);

                shape.finish();

                s.shape = shape;
                s.label = "compensation";
                
                break;
            }
            // Type 19: the same strings as type 15, but with the final polygon in mode 2 rather
            // than mode 1.
            case 19:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                builder.setData("m 100,100 -7.5,5.01 0,-5.01 -7.5,5.01 7.5,5.01 0,-5.01 7.5,5.01 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 85,100 15,0 0,10.2 -15,0 z");
                builder.setMode(-1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                builder.setData("m 100,100 -7.5,5.01 0,-5.01 -7.5,5.01 7.5,5.01 0,-5.01 7.5,5.01 z");
                builder.setMode(2);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "compensation end";
                
                break;
            }
            // Type 20: a 12.264 by 15.48 box from 152.868,101.9267 in modes 0 and 1, plus four
            // horizontal lines in mode 1.
            case 20:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                builder.setData("m 152.868,101.9267 12.264,0 0,15.48 -12.264,0 0,-15.48 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 152.868,101.9267 12.264,0 0,15.48 -12.264,0 0,-15.48 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                // The lines start at x 154.2, 1.332 inside the box's left edge, and end at 163.8,
                // 1.332 inside its right edge at 165.132. The steps 3.384, 4.104 and 4.32 place
                // them at y 103.3787, 106.7627, 110.8667 and 115.1867.
                builder.setData("m 154.2,103.3787 9.6,0 m -9.6,3.384 9.6,0 m -9.6,4.104 9.6,0 m -9.6,4.32 9.6,0");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);

                shape.finish();

                s.shape = shape;
                s.label = "conditional";
                
                break;
            }
            // Type 21: one closed zigzag outline added three times, in modes 0, 1 and 1.
            case 21:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                // Starting at 167.16,218.9867, the vertices are 160.944,227.7227, 156.36,221.0267,
                // 150.84,234.3467, 157.056,225.6107 and 161.64,232.3067, and then z closes the
                // shape. The outline is 16.32 wide and 15.36 high.
                builder.setData("m 167.16,218.9867 -6.216,8.736 -4.584,-6.696 -5.52,13.32 6.216,-8.736 4.584,6.696 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 167.16,218.9867 -6.216,8.736 -4.584,-6.696 -5.52,13.32 6.216,-8.736 4.584,6.696 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                builder.setData("m 167.16,218.9867 -6.216,8.736 -4.584,-6.696 -5.52,13.32 6.216,-8.736 4.584,6.696 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "error";
                
                break;
            }
            // Type 22: the zigzag of type 21 added in modes 0, 0 and 2.
            case 22:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                builder.setData("m 167.16,218.9867 -6.216,8.736 -4.584,-6.696 -5.52,13.32 6.216,-8.736 4.584,6.696 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 167.16,218.9867 -6.216,8.736 -4.584,-6.696 -5.52,13.32 6.216,-8.736 4.584,6.696 z");
                builder.setMode(0);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                builder.setData("m 167.16,218.9867 -6.216,8.736 -4.584,-6.696 -5.52,13.32 6.216,-8.736 4.584,6.696 z");
                p = new Paint();
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                p.setAntiAlias(true);
                builder.setMode(2);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "error end";
                
                break;
            }
            // Type 23: an arrowhead outline added in modes 0, 1 and 1.
            case 23:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                // From 159,44.5067 the outline goes to 152.184,59.4827, up to the notch at
                // 159,51.9947, down to 165.816,59.4827 and back by z. It is 13.632 wide, 14.976
                // high and symmetric about x 159.
                builder.setData("m 159,44.5067 -6.816,14.976 6.816,-7.488 6.816,7.488 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 159,44.5067 -6.816,14.976 6.816,-7.488 6.816,7.488 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                builder.setData("m 159,44.5067 -6.816,14.976 6.816,-7.488 6.816,7.488 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "escalation";
                
                break;
            }
            // Type 24: the arrowhead of type 23 in modes 0, 1 and 2.
            case 24:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                builder.setData("m 159,44.5067 -6.816,14.976 6.816,-7.488 6.816,7.488 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 159,44.5067 -6.816,14.976 6.816,-7.488 6.816,7.488 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                builder.setData("m 159,44.5067 -6.816,14.976 6.816,-7.488 6.816,7.488 z");
                p = new Paint();
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                p.setAntiAlias(true);
                builder.setMode(2);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "escalation end";
                
                break;
            }
            // Type 25: an arrow outline added in modes 0, 1 and 1.
            case 25:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                // From 165.368,158.5067 the outline goes down to the shaft, left 8.184 to 157.184,
                // down 5.424, right again, and down to the lower barb at 174.8267. It then runs to
                // the tip at 170.816,166.6667, midway between the top 158.5067 and the bottom
                // 174.8267. The arrow is 13.632 wide by 16.32 high.
                builder.setData("m 165.368,158.5067 0,5.448 -8.184,0 0,5.424 8.184,0 0,5.448 5.448,-8.16 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 165.368,158.5067 0,5.448 -8.184,0 0,5.424 8.184,0 0,5.448 5.448,-8.16 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                builder.setData("m 165.368,158.5067 0,5.448 -8.184,0 0,5.424 8.184,0 0,5.448 5.448,-8.16 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "link";
                
                break;
            }
            // Type 26: the arrow of type 25 in modes 0, 1 and 2.
            case 26:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                builder.setData("m 165.368,158.5067 0,5.448 -8.184,0 0,5.424 8.184,0 0,5.448 5.448,-8.16 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 165.368,158.5067 0,5.448 -8.184,0 0,5.424 8.184,0 0,5.448 5.448,-8.16 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                builder.setData("m 165.368,158.5067 0,5.448 -8.184,0 0,5.424 8.184,0 0,5.448 5.448,-8.16 z");
                p = new Paint();
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                p.setAntiAlias(true);
                builder.setMode(2);
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "link end";
                
                break;
            }
            // Type 27: the same paths and modes as type 3.
            case 27:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                builder.setData("m 84.5,41.83 l 20,0 0,13.34 -20,0 0,-13.34");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 84.5,41.83 l 20,0 0,13.34 -20,0 0,-13.34");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                builder.setData("m 84.5,41.83 10,6.67 10,-6.67");
                builder.translate(mark[0], mark[1]);
                builder.setMode(1);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "message";
                
                break;
            }
            // Type 28: the same paths and modes as type 2, including the one-argument addPath for
            // the outline.
            case 28:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                builder.setData("m 84.5,41.83 l 20,0 0,13.34 -20,0 0,-13.34 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                builder.setData("m 84.5,41.83 10,6.67 10,-6.67 z m 0,1.265 0,12.075 20,0 0,-12.075 -10,6.67 -10,-6.67 z");
                builder.translate(mark[0], mark[1]);
                p = new Paint();
                p.setColor(Color.BLACK);
                p.setAntiAlias(true);
                p.setStyle(Paint.Style.FILL);
                builder.setMode(2);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "message end";
                
                break;
            }
            // Type 29: a pentagon outline added in modes 0, 1 and 1.
            case 29:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                // The vertices are 334.2,116.68, 342.8736,122.9818, 339.5606,133.1782,
                // 328.8394,133.1782 and 325.5264,122.9818. The side vertices sit 8.6736 to each
                // side of the top vertex, so the shape is symmetric about x 334.2.
                builder.setData("m 334.2,116.68 8.6736,6.3018 -3.313,10.1964 -10.7212,0 -3.313,-10.1964 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 334.2,116.68 8.6736,6.3018 -3.313,10.1964 -10.7212,0 -3.313,-10.1964 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                builder.setData("m 334.2,116.68 8.6736,6.3018 -3.313,10.1964 -10.7212,0 -3.313,-10.1964 z");
                builder.translate(mark[0], mark[1]);
                builder.setMode(1);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "multiple";
                
                break;
            }
            // Type 30: the pentagon in modes 0, 1 and 2.
            case 30:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                builder.setData("m 334.2,116.68 8.6736,6.3018 -3.313,10.1964 -10.7212,0 -3.313,-10.1964 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 334.2,116.68 8.6736,6.3018 -3.313,10.1964 -10.7212,0 -3.313,-10.1964 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                builder.setData("m 334.2,116.68 8.6736,6.3018 -3.313,10.1964 -10.7212,0 -3.313,-10.1964 z");
                builder.translate(mark[0], mark[1]);
                p = new Paint();
                p.setColor(Color.BLACK);
                p.setAntiAlias(true);
                p.setStyle(Paint.Style.FILL);
                builder.setMode(2);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();

                s.shape = shape;
                s.label = "multiple end";
                
                break;
            }
            // Type 31: a plus-shaped outline added in modes 0, 1 and 1.
            case 31:
            {
                ShapePath shape = new ShapePath();
                
                shape.addPaint(stroke);
                shape.addPaint(fill);
                
                Paint p = new Paint(fill);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.BLACK);
                shape.addPaint(p);
                
                PathBuilder builder = new PathBuilder();
                // The arms are 4.08 thick and 6.12 long. Traced through, the outline spans x
                // 330.272..346.592 and y 177.64..193.96, a 16.32 square.
                builder.setData("m 336.392,177.64 4.08,0 0,6.12 6.12,0 0,4.08 -6.12,0 0,6.12 -4.08,0 0,-6.12 -6.12,0 0,-4.08 6.12,0 z");
                builder.setMode(0);
                float[] mark = builder.getStartPoint();
                builder.translate(mark[0], mark[1]);
                shape.addPath(0.0F, 0.0F, builder);
                
                builder = new PathBuilder();
                builder.setData("m 336.392,177.64 4.08,0 0,6.12 6.12,0 0,4.08 -6.12,0 0,6.12 -4.08,0 0,-6.12 -6.12,0 0,-4.08 6.12,0 z");
                builder.setMode(1);
                builder.translate(mark[0], mark[1]);
                shape.addPath(builder);
                
                builder = new PathBuilder();
                builder.setData("m 336.392,177.64 4.08,0 0,6.12 6.12,0 0,4.08 -6.12,0 0,6.12 -4.08,0 0,-6.12 -6.12,0 0,-4.08 6.12,0 z");
                builder.translate(mark[0], mark[1]);
                builder.setMode(1);
                shape.addPath(0.0F, 0.0F, builder);
                
                shape.finish();
                
                s.shape = shape;
                s.label = "parallel multiple";
                
                break;
            }
            case 32:
            {
                // Codes 32 through 44 delegate to private helpers that take the same stroke and
                // fill, follow the same recipe and return a finished ShapePath. Code 37 has no
                // case.
                s.shape = buildParallelMultipleEnd(stroke, fill);
                s.label = "parallel multiple end";
                break;
            }
            case 33:
            {
                s.shape = buildSignal(stroke, fill);
                s.label = "signal";
                break;
            }
            case 34: 
            {
                s.shape = buildSignalEnd(stroke, fill);
                s.label = "signal end";
                break;
            }
            case 35: 
            {
                s.shape = buildTerminate(stroke, fill);
                s.label = "terminate";
                break;
            }
            case 36: 
            {
                s.shape = buildTimer(stroke, fill);
                s.label = "timer";
                break;
            }
            case 38: 
            {
                s.shape = buildExclusive(stroke, fill);
                s.label = "exlusive";
                break;
            }
            case 39: 
            {
                s.shape = buildEventBased(stroke, fill);
                s.label = "event based";
                break;
            }
            case 40: 
            {
                s.shape = buildParallel(stroke, fill);
                s.label = "parallel";
                break;
            }
            case 41: 
            {
                s.shape = buildInclusive(stroke, fill);
                s.label = "inclusive";
                break;
            }
            case 42: 
            {
                s.shape = buildComplex(stroke, fill);
                s.label = "complex";
                break;
            }
            case 43: 
            {
                s.shape = buildExclusiveEventBased(stroke, fill);
                s.label = "exlusive event based";
                break;
            }
            case 44: 
            {
                s.shape = buildParallelEventBased(stroke, fill);
                s.label = "parallel event based";
                break;
            }
        }
        
        // Runs for every freshly built symbol, before the cache copy is taken. For code 38 it
        // comes after the setOffset(20, 40) inside buildExclusive, on the same shape.
        s.shape.setOffset(30.0F, 30.0F);
        
        // Stores a separate copy, so the returned s and the cache entry are different FlowSymbol
        // objects. The next call for this code takes the hit branch above.
        cache[symbolType] = s.copy();
        
        return s;
    }
    
    /**
     * The same plus outline as type 31, added in modes 0, 1 and 2.
     */
    private static ShapePath buildParallelMultipleEnd(Paint stroke, Paint fill)
    {
        ShapePath shape = new ShapePath();
        
        shape.addPaint(stroke);
        shape.addPaint(fill);
        
        Paint p = new Paint(fill);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        shape.addPaint(p);
        
        PathBuilder builder = new PathBuilder();
        builder.setData("m 336.392,177.64 4.08,0 0,6.12 6.12,0 0,4.08 -6.12,0 0,6.12 -4.08,0 0,-6.12 -6.12,0 0,-4.08 6.12,0 z");
        builder.setMode(0);
        float[] mark = builder.getStartPoint();
        builder.translate(mark[0], mark[1]);
        shape.addPath(0.0F, 0.0F, builder);
        
        builder = new PathBuilder();
        builder.setData("m 336.392,177.64 4.08,0 0,6.12 6.12,0 0,4.08 -6.12,0 0,6.12 -4.08,0 0,-6.12 -6.12,0 0,-4.08 6.12,0 z");
        builder.setMode(1);
        builder.translate(mark[0], mark[1]);
        shape.addPath(builder);
        
        builder = new PathBuilder();
        builder.setData("m 336.392,177.64 4.08,0 0,6.12 6.12,0 0,4.08 -6.12,0 0,6.12 -4.08,0 0,-6.12 -6.12,0 0,-4.08 6.12,0 z");
        builder.translate(mark[0], mark[1]);
        p = new Paint();
        p.setColor(Color.BLACK);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        builder.setMode(2);
        shape.addPath(0.0F, 0.0F, builder);
        
        shape.finish();
        
        return shape;
    }

    /**
     * A triangle added in modes 0, 1 and 1, with vertices 334.2,56.68, 342.0981,70.36 and
     * 326.3018,70.36. Its base is 15.7963 and its height 13.68, which is the base times the square
     * root of 3 over 2, so the triangle is equilateral.
     */
    private static ShapePath buildSignal(Paint stroke, Paint fill)
    {
        ShapePath shape = new ShapePath();
        
        shape.addPaint(stroke);
        shape.addPaint(fill);
        
        Paint p = new Paint(fill);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        shape.addPaint(p);
        
        PathBuilder builder = new PathBuilder();
        builder.setData("m 334.2,56.68 7.8981,13.68 -15.7963,0 z");
        builder.setMode(0);
        float[] mark = builder.getStartPoint();
        builder.translate(mark[0], mark[1]);
        shape.addPath(0.0F, 0.0F, builder);

        builder = new PathBuilder();
        builder.setData("m 334.2,56.68 7.8981,13.68 -15.7963,0 z");
        builder.setMode(1);
        builder.translate(mark[0], mark[1]);
        shape.addPath(builder);
        
        builder = new PathBuilder();
        builder.setData("m 334.2,56.68 7.8981,13.68 -15.7963,0 z");
        builder.translate(mark[0], mark[1]);
        builder.setMode(1);
        shape.addPath(0.0F, 0.0F, builder);
        
        shape.finish();
        
        return shape;
    }
    
    /**
     * The triangle of buildSignal, added in modes 0, 1 and 2.
     */
    private static ShapePath buildSignalEnd(Paint stroke, Paint fill)
    {
        ShapePath shape = new ShapePath();
        
        shape.addPaint(stroke);
        shape.addPaint(fill);
        
        Paint p = new Paint(fill);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        shape.addPaint(p);
        
        PathBuilder builder = new PathBuilder();
        builder.setData("m 334.2,56.68 7.8981,13.68 -15.7963,0 z");
        builder.setMode(0);
        float[] mark = builder.getStartPoint();
        builder.translate(mark[0], mark[1]);
        shape.addPath(0.0F, 0.0F, builder);

        builder = new PathBuilder();
        builder.setData("m 334.2,56.68 7.8981,13.68 -15.7963,0 z");
        builder.setMode(1);
        builder.translate(mark[0], mark[1]);
        shape.addPath(builder);
        
        builder = new PathBuilder();
        builder.setData("m 334.2,56.68 7.8981,13.68 -15.7963,0 z");
        builder.translate(mark[0], mark[1]);
        p = new Paint();
        p.setColor(Color.BLACK);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        builder.setMode(2);
        shape.addPath(0.0F, 0.0F, builder);
        
        shape.finish();
        
        return shape;
    }
    
    /**
     * A circle in mode 1 and mode 2 only. As in type 14, no path here uses mode 0, and the mode 1
     * builder supplies mark.
     */
    private static ShapePath buildTerminate(Paint stroke, Paint fill)
    {
        ShapePath shape = new ShapePath();
        
        shape.addPaint(stroke);
        shape.addPaint(fill);
        
        Paint p = new Paint(fill);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        shape.addPaint(p);
        
        PathBuilder builder = new PathBuilder();
        // A circle of radius 9.78 centered at 338.432,236.2, drawn as four cubic quarter arcs. The
        // control offset 5.4013 is 9.78 times about 0.5523, the usual factor for approximating a
        // quarter circle with a cubic curve.
        builder.setData("m 348.212,236.2 c 0,5.4013 -4.3787,9.78 -9.78,9.78 -5.4013,0 -9.78,-4.3787 -9.78,-9.78 0,-5.4013 4.3787,-9.78 9.78,-9.78 5.4013,0 9.78,4.3787 9.78,9.78 z");
        builder.setMode(1);
        float[] mark = builder.getStartPoint();
        builder.translate(mark[0], mark[1]);
        shape.addPath(builder);
        
        builder = new PathBuilder();
        builder.setData("m 348.212,236.2 c 0,5.4013 -4.3787,9.78 -9.78,9.78 -5.4013,0 -9.78,-4.3787 -9.78,-9.78 0,-5.4013 4.3787,-9.78 9.78,-9.78 5.4013,0 9.78,4.3787 9.78,9.78 z");
        builder.translate(mark[0], mark[1]);
        p = new Paint();
        p.setColor(Color.BLACK);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        builder.setMode(2);
        shape.addPath(0.0F, 0.0F, builder);
        
        shape.finish();
        
        return shape;
    }

    /**
     * A clock face: a circle in modes 0 and 1, then ticks and hands in mode 1.
     */
    private static ShapePath buildTimer(Paint stroke, Paint fill)
    {
        ShapePath shape = new ShapePath();
        
        shape.addPaint(stroke);
        shape.addPaint(fill);
        
        Paint p = new Paint(fill);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        shape.addPaint(p);
        
        PathBuilder builder = new PathBuilder();
        // Radius 10.632 around 159,5.8. The control offset 5.8719 is about 0.5523 times the
        // radius, as in buildTerminate.
        builder.setData("m 169.632,5.8 c 0,5.8719 -4.7601,10.632 -10.632,10.632 -5.8719,0 -10.632,-4.7601 -10.632,-10.632 0,-5.8719 4.7601,-10.632 10.632,-10.632 5.8719,0 10.632,4.7601 10.632,10.632 z");
        builder.setMode(0);
        float[] mark = builder.getStartPoint();
        builder.translate(mark[0], mark[1]);
        shape.addPath(builder);
        
        builder = new PathBuilder();
        builder.setData("m 169.632,5.8 c 0,5.8719 -4.7601,10.632 -10.632,10.632 -5.8719,0 -10.632,-4.7601 -10.632,-10.632 0,-5.8719 4.7601,-10.632 10.632,-10.632 5.8719,0 10.632,4.7601 10.632,10.632 z");
        builder.setMode(1);
        builder.translate(mark[0], mark[1]);
        shape.addPath(0.0F, 0.0F, builder);
        
        builder = new PathBuilder();
        // Twelve tick strokes, each 1.44 long, lie between radii 9.12 and 10.56; the first runs
        // from 168.12 to 169.56 on the center's row. The final M and l draw a hand from
        // 160.7465,-2.4164 to the center at 159,5.8 and a second hand 6.12 long to the right.
        builder.setData("m 168.12,5.8 1.44,0 m -2.6619,4.56 1.2471,0.72 m -4.5852,2.6182 0.72,1.247 M 159,14.92 l 0,1.44 m -4.56,-2.6618 -0.72,1.247 m -2.6181,-4.5852 -1.2471,0.72 m 0.0252,-5.28 -1.44,0 m 2.6619,-4.56 -1.2471,-0.72 m 4.5852,-2.6182 -0.72,-1.247 m 5.28,0.0252 0,-1.44 m 4.56,2.6618 0.72,-1.247 m 2.6181,4.5852 1.2471,-0.72 M 160.7465,-2.4164 159,5.8 l 6.12,0");
        builder.translate(mark[0], mark[1]);
        builder.setMode(1);
        shape.addPath(0.0F, 0.0F, builder);
        
        shape.finish();
        
        return shape;
    }
    
    /**
     * Two crossing diagonals in modes 0 and 1, from 177.623,91.7869 to 168.377,70.2131 and from
     * 177.623,70.2131 to 168.377,91.7869; the figure is 9.246 wide and 21.5738 high. This is the
     * only builder that sets offset and size itself, and obtain then calls setOffset(30, 30) on
     * the returned shape.
     */
    private static ShapePath buildExclusive(Paint stroke, Paint fill)
    {
        ShapePath shape = new ShapePath();
        
        shape.addPaint(stroke);
        shape.addPaint(fill);
        
        Paint p = new Paint(fill);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        shape.addPaint(p);
        
        PathBuilder builder = new PathBuilder();
        builder.setData("m 177.623,91.7869 -9.246,-21.5738 m 9.246,0 -9.246,21.5738");
        builder.setMode(0);
        float[] mark = builder.getStartPoint();
        builder.translate(mark[0], mark[1]);
        shape.addPath(builder);
        
        builder = new PathBuilder();
        builder.setData("m 177.623,91.7869 -9.246,-21.5738 m 9.246,0 -9.246,21.5738");
        builder.translate(mark[0], mark[1]);
        builder.setMode(1);
        shape.addPath(0.0F, 0.0F, builder);
        
        shape.finish();
        
        shape.setOffset(20.0F, 40.0F);
        shape.setSize(40.0F, 40.0F);
        
        return shape;
    }

    /**
     * An outer circle in modes 0 and 1, plus an inner circle and a pentagon in mode 1.
     */
    private static ShapePath buildEventBased(Paint stroke, Paint fill)
    {
        ShapePath shape = new ShapePath();
        
        shape.addPaint(stroke);
        shape.addPaint(fill);
        
        Paint p = new Paint(fill);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        shape.addPaint(p);
        
        PathBuilder builder = new PathBuilder();
        // Radius 12.3279 around 84,138. buildInclusive and buildExclusiveEventBased use the same
        // circle string, and its diameter 24.6558 matches the cross arms of buildParallel and
        // buildComplex.
        builder.setData("m 96.3279,138 c 0,6.8085 -5.5194,12.3279 -12.3279,12.3279 -6.8085,0 -12.3279,-5.5194 -12.3279,-12.3279 0,-6.8085 5.5194,-12.3279 12.3279,-12.3279 6.8085,0 12.3279,5.5194 12.3279,12.3279 z");
        builder.setMode(0);
        float[] mark = builder.getStartPoint();
        builder.translate(mark[0], mark[1]);
        shape.addPath(builder);
        
        builder = new PathBuilder();
        builder.setData("m 96.3279,138 c 0,6.8085 -5.5194,12.3279 -12.3279,12.3279 -6.8085,0 -12.3279,-5.5194 -12.3279,-12.3279 0,-6.8085 5.5194,-12.3279 12.3279,-12.3279 6.8085,0 12.3279,5.5194 12.3279,12.3279 z");
        builder.translate(mark[0], mark[1]);
        builder.setMode(1);
        shape.addPath(0.0F, 0.0F, builder);
        
        builder = new PathBuilder();
        // The first m lands on the outer circle's start, 96.3279,138, and m -2.5,0 steps inward to
        // 93.8279,138. The inner circle therefore has radius 9.8279, 2.5 less than the outer one,
        // around the same center.
        builder.setData("m 96.3279,138 m -2.5,0 c 0,5.4278 -4.4001,9.8279 -9.8279,9.8279 -5.4278,0 -9.8279,-4.4001 -9.8279,-9.8279 0,-5.4278 4.4001,-9.8279 9.8279,-9.8279 5.4278,0 9.8279,4.4001 9.8279,9.8279 z");
        builder.translate(mark[0], mark[1]);
        builder.setMode(1);
        shape.addPath(0.0F, 0.0F, builder);
        
        builder = new PathBuilder();
        // The absolute M puts the top vertex at 84,130.1377, 7.8623 above the circle center,
        // whatever point the previous path ended on.
        builder.setData("M 84,130.1377 l 7.4775,5.4327 -2.8561,8.7904 -9.2428,0 -2.8561,-8.7904 z");
        builder.translate(mark[0], mark[1]);
        builder.setMode(1);
        shape.addPath(0.0F, 0.0F, builder);
        
        shape.finish();
        
        return shape;
    }
    
    /**
     * A plus of two lines in modes 0 and 1, crossing at 84,204. Each line is 24.6558 long, so each
     * arm reaches 12.3279 from the center.
     */
    private static ShapePath buildParallel(Paint stroke, Paint fill)
    {
        ShapePath shape = new ShapePath();
        
        shape.addPaint(stroke);
        shape.addPaint(fill);
        
        Paint p = new Paint(fill);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        shape.addPaint(p);
        
        PathBuilder builder = new PathBuilder();
        builder.setData("m 84,191.6721 0,24.6558 M 71.6721,204 l 24.6558,0");
        builder.setMode(0);
        float[] mark = builder.getStartPoint();
        builder.translate(mark[0], mark[1]);
        shape.addPath(builder);
        
        builder = new PathBuilder();
        builder.setData("m 84,191.6721 0,24.6558 M 71.6721,204 l 24.6558,0");
        builder.translate(mark[0], mark[1]);
        builder.setMode(1);
        shape.addPath(0.0F, 0.0F, builder);
        
        shape.finish();
        
        return shape;
    }
    
    /**
     * Only the circle of buildEventBased, in modes 0 and 1, with nothing inside it.
     */
    private static ShapePath buildInclusive(Paint stroke, Paint fill)
    {
        ShapePath shape = new ShapePath();
        
        shape.addPaint(stroke);
        shape.addPaint(fill);
        
        Paint p = new Paint(fill);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        shape.addPaint(p);
        
        PathBuilder builder = new PathBuilder();
        builder.setData("m 96.3279,138 c 0,6.8085 -5.5194,12.3279 -12.3279,12.3279 -6.8085,0 -12.3279,-5.5194 -12.3279,-12.3279 0,-6.8085 5.5194,-12.3279 12.3279,-12.3279 6.8085,0 12.3279,5.5194 12.3279,12.3279 z");
        builder.setMode(0);
        float[] mark = builder.getStartPoint();
        builder.translate(mark[0], mark[1]);
        shape.addPath(builder);
        
        builder = new PathBuilder();
        builder.setData("m 96.3279,138 c 0,6.8085 -5.5194,12.3279 -12.3279,12.3279 -6.8085,0 -12.3279,-5.5194 -12.3279,-12.3279 0,-6.8085 5.5194,-12.3279 12.3279,-12.3279 6.8085,0 12.3279,5.5194 12.3279,12.3279 z");
        builder.translate(mark[0], mark[1]);
        builder.setMode(1);
        shape.addPath(0.0F, 0.0F, builder);
        
        shape.finish();
        
        return shape;
    }
    
    /**
     * The plus of buildParallel, here crossing at 84,346, with two diagonals added.
     */
    private static ShapePath buildComplex(Paint stroke, Paint fill)
    {
        ShapePath shape = new ShapePath();
        
        shape.addPaint(stroke);
        shape.addPaint(fill);
        
        Paint p = new Paint(fill);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        shape.addPaint(p);
        
        PathBuilder builder = new PathBuilder();
        // After the horizontal line ends at 96.3279,346, m -3.6107,8.7172 moves to
        // 92.7172,354.7172. The diagonals run from there to 75.2828,337.2828 and from
        // 92.7172,337.2828 to 75.2828,354.7172. Each end therefore sits 8.7172 from the center on
        // both axes, about 12.3279 over the square root of 2, which puts it on the same radius as
        // the straight arms.
        builder.setData("m 84,333.6721 0,24.6558 M 71.6721,346 l 24.6558,0 m -3.6107,8.7172 -17.4344,-17.4344 m 17.4344,0 -17.4344,17.4344");
        builder.setMode(0);
        float[] mark = builder.getStartPoint();
        builder.translate(mark[0], mark[1]);
        shape.addPath(builder);
        
        builder = new PathBuilder();
        builder.setData("m 84,333.6721 0,24.6558 M 71.6721,346 l 24.6558,0 m -3.6107,8.7172 -17.4344,-17.4344 m 17.4344,0 -17.4344,17.4344");
        builder.translate(mark[0], mark[1]);
        builder.setMode(1);
        shape.addPath(0.0F, 0.0F, builder);
        
        shape.finish();
        
        return shape;
    }
    
    /**
     * The circle and pentagon of buildEventBased without the inner circle, added in modes 0, 1 and
     * 1.
     */
    private static ShapePath buildExclusiveEventBased(Paint stroke, Paint fill)
    {
        ShapePath shape = new ShapePath();
        
        shape.addPaint(stroke);
        shape.addPaint(fill);
        
        Paint p = new Paint(fill);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        shape.addPaint(p);
        
        PathBuilder builder = new PathBuilder();
        builder.setData("m 96.3279,138 c 0,6.8085 -5.5194,12.3279 -12.3279,12.3279 -6.8085,0 -12.3279,-5.5194 -12.3279,-12.3279 0,-6.8085 5.5194,-12.3279 12.3279,-12.3279 6.8085,0 12.3279,5.5194 12.3279,12.3279 z");
        float[] mark = builder.getStartPoint();
        builder.translate(mark[0], mark[1]);
        builder.setMode(0);
        shape.addPath(0.0F, 0.0F, builder);
        
        builder = new PathBuilder();
        builder.setData("m 96.3279,138 c 0,6.8085 -5.5194,12.3279 -12.3279,12.3279 -6.8085,0 -12.3279,-5.5194 -12.3279,-12.3279 0,-6.8085 5.5194,-12.3279 12.3279,-12.3279 6.8085,0 12.3279,5.5194 12.3279,12.3279 z");
        builder.translate(mark[0], mark[1]);
        builder.setMode(1);
        shape.addPath(builder);
        
        builder = new PathBuilder();
        builder.setData("M 84,130.1377 l 7.4775,5.4327 -2.8561,8.7904 -9.2428,0 -2.8561,-8.7904 z");
        builder.translate(mark[0], mark[1]);
        builder.setMode(1);
        shape.addPath(0.0F, 0.0F, builder);
        
        shape.finish();
        
        return shape;
    }

    /**
     * A circle in modes 0 and 1, plus a plus outline in mode 1.
     */
    private static ShapePath buildParallelEventBased(Paint stroke, Paint fill)
    {
        ShapePath shape = new ShapePath();
        
        shape.addPaint(stroke);
        shape.addPaint(fill);
        
        Paint p = new Paint(fill);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        shape.addPaint(p);
        
        PathBuilder builder = new PathBuilder();
        // The data starts at 100,100 on the circle's right edge, so the circle of radius 12.3279
        // is centered at 87.6721,100 rather than at x 84 as in the other circle helpers.
        builder.setData("m 100,100 c 0,6.8085 -5.5194,12.3279 -12.3279,12.3279 -6.8085,0 -12.3279,-5.5194 -12.3279,-12.3279 0,-6.8085 5.5194,-12.3279 12.3279,-12.3279 6.8085,0 12.3279,5.5194 12.3279,12.3279 z");
        builder.setMode(0);
        float[] mark = builder.getStartPoint();
        builder.translate(mark[0], mark[1]);
        shape.addPath(builder);
        
        builder = new PathBuilder();
        builder.setData("m 100,100 c 0,6.8085 -5.5194,12.3279 -12.3279,12.3279 -6.8085,0 -12.3279,-5.5194 -12.3279,-12.3279 0,-6.8085 5.5194,-12.3279 12.3279,-12.3279 6.8085,0 12.3279,5.5194 12.3279,12.3279 z");
        builder.translate(mark[0], mark[1]);
        builder.setMode(1);
        shape.addPath(0.0F, 0.0F, builder);
        
        builder = new PathBuilder();
        // A plus outline with arms 3.9312 thick and 5.8967 long. Its x extent, 79.8098..95.5344,
        // is centered on the circle's 87.6721.
        builder.setData("m 85.7065,92.0688 3.9312,0 0,5.8967 5.8967,0 0,3.9312 -5.8967,0 0,5.8967 -3.9312,0 0,-5.8967 -5.8967,0 0,-3.9312 5.8967,0 z");
        builder.translate(mark[0], mark[1]);
        builder.setMode(1);
        shape.addPath(0.0F, 0.0F, builder);
        
        shape.finish();
        
        return shape;
    }
    
    /**
     * Set only during obtain's build and carried over by copy; a freshly constructed instance
     * holds an empty string.
     */
    private String label;
    
    /**
     * The code passed to obtain. It is copied with the symbol, so a result served from the cache
     * reports the same code as the first one.
     */
    private int type;    
    /**
     * Public and mutable. obtain's cache branch calls setPaint on it after copying, and copy calls
     * shape.copy(), so it must be non-null whenever copy or clone runs.
     */
    public ShapePath shape;

    /**
     * Returns the fixed string chosen by the switch case; for symbols from obtain it is never
     * null.
     */
    public final String getLabel()
    {
        return label;
    }

    /**
     * Returns the code the symbol was built for; copies keep the same value.
     */
    public final int getType() {
		return type;
	}

	/**
	 * Leaves shape null, so copy on such an instance would throw until obtain assigns a shape.
	 */
	private FlowSymbol()
    {
        this.shape = null;
        this.type = 0;
        label = "";
    }
    
    /**
     * Returns copy() as an Object instead of calling Object.clone, so the shape is duplicated
     * through ShapePath.copy.
     */
    @Override
    public final Object clone()
    {
        return copy();
    }
    
    /**
     * Builds a new FlowSymbol around shape.copy() and assigns type and label directly. The label
     * String is shared between the two symbols; String is immutable.
     */
    public final FlowSymbol copy()
    {
        FlowSymbol symbol = new FlowSymbol();
        
        symbol.shape = shape.copy();
        symbol.type = this.type;
        symbol.label = this.label;
        
        return symbol;
    }
    
    /**
     * One slot per code 0..49, static and so shared by every caller. A slot is written only at the
     * end of a successful build, and no code here clears it. The first stroke and fill used for a
     * code therefore fix that entry's black paint for as long as the class stays loaded.
     */
    private static FlowSymbol[] cache = new FlowSymbol[50];
}
