package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules shape resizing and line ends rest on: the anchoring code of each coordinate when a
 * path is re-fitted (PathBuilder.reposition through ShapePath.setSize), and where a line from
 * outside meets a shape's outline (ShapePath.intersect on lines and curves).
 */
@RunWith(RobolectricTestRunner.class)
public class PathRulesTest {
	@Test
	public void resizeMovesEachPointByItsAnchoringCode() {
		PathBuilder pb = new PathBuilder();
		pb.addPoint(10, 20, new byte[] { 1, 4 }); // fixed
		pb.addPoint(90, 50, new byte[] { 2, 5 }); // right / bottom
		pb.addPoint(50, 30, new byte[] { 3, 3 }); // centred
		pb.addPoint(50, 30, new byte[] { 0, 0 }); // proportional
		pb.addPoint(50, 30, new byte[] {}); // no codes: proportional
		pb.setTag(-1);
		ShapePath sp = new ShapePath();
		sp.addConnectors(pb);
		pb.setReferenceSize(100, 60);
		sp.setSize(200, 120);
		float[][] want = { { 10, 20 }, { 190, 110 }, { 100, 60 }, { 100, 60 }, { 100, 60 } };
		ArrayList got = pb.getPoints();
		for (int i = 0; i < want.length; i++) {
			float[] p = (float[]) got.get(i);
			assertArrayEquals("point " + i, want[i], new float[] { p[0], p[1] }, 0.01f);
		}
	}

	@Test
	public void linesMeetTheOutlineWhereTheyCrossIt() {
		PathBuilder box = new PathBuilder();
		box.addLine(0, 0, 100, 0, null);
		box.addLine(100, 0, 100, 60, null);
		box.addLine(100, 60, 0, 60, null);
		box.addLine(0, 60, 0, 0, null);
		box.setTag(1);
		PathBuilder arc = new PathBuilder(); // a circle of radius 50 about 50,50
		arc.addCubic(50, 0, 77.6f, 0, 100, 22.4f, 100, 50, null);
		arc.addCubic(100, 50, 100, 77.6f, 77.6f, 100, 50, 100, null);
		arc.addCubic(50, 100, 22.4f, 100, 0, 77.6f, 0, 50, null);
		arc.addCubic(0, 50, 0, 22.4f, 22.4f, 0, 50, 0, null);
		arc.setTag(1);
		ShapePath rect = new ShapePath(), circle = new ShapePath();
		rect.addPath(box);
		rect.finish();
		circle.addPath(arc);
		circle.finish();
		// From outside towards the centre, as getConnectionPoint asks.
		assertArrayEquals(new float[] { 100, 30 }, rect.intersect(300, 30, 50, 30), 0.5f);
		assertArrayEquals(new float[] { 50, 0 }, rect.intersect(50, -80, 50, 30), 0.5f);
		float[] hit = circle.intersect(200, 50, 50, 50);
		assertArrayEquals(new float[] { 100, 50 }, hit, 1.5f);
		hit = circle.intersect(150, 150, 50, 50);
		assertArrayEquals(new float[] { 85.4f, 85.4f }, hit, 1.5f);
		// A line that stays outside meets nothing.
		assertNull(rect.intersect(200, 200, 300, 300));
		// Parallel segments never cross.
		assertNull(BezierMath.lineIntersection(0, 0, 100, 0, -50, 0, 50, 0));
	}

	@Test
	public void aCurveRunningBackwardsKeepsItsFullBounds() {
		PathBuilder back = new PathBuilder();
		back.addCubic(100, 100, 100, 0, 0, 100, 0, 0, null);
		assertArrayEquals(new float[] { 100, 100 }, back.computeBounds(), 2f);
	}
}
