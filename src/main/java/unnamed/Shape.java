/*
 * Base type for diagram shapes, holding a bounding box (posX, posY, width, height), a z-order, hit
 * and move flags, handle points and a random hash key. The handle list stores offsets from the
 * top-left corner, which nearestHandle, getArrowPoints and findPoint turn into sheet coordinates.
 * nearestHandle also needs mapper set so it can convert view coordinates. The geometry helpers
 * test points and boxes with inclusive edges, snap to a 10-unit grid, and pick an edge point
 * toward a target. A separate index from 1 to 10 picks a unit label and value.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.JsonWriter;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

public abstract class Shape implements Comparable {
	protected int posX;
	protected int posY;
	protected int width;
	protected int height;
	protected int originalWidth;
	protected int originalHeight;
	protected int zIndex;
	/**
	 * Half the side of the square around each handle that nearestHandle accepts.
	 */
	protected int handleRadius = 20;
	protected int minSize = 20;
	protected int marginX = 5;
	protected int marginY = 5;
	public DiagramSheet mapper;
	/**
	 * hitTest sets this flag through setHit, which also clears moved, while move sets moved. So
	 * moved tells whether the shape moved since the last hit change.
	 */
	boolean hit = false;
	public boolean moved = false;
	protected boolean locked = false;
	/**
	 * Hex MD5 of the creation time, clock and a random number. Each byte is written without zero
	 * padding, so the key can be shorter than 32 characters; it is empty if MD5 is unavailable.
	 */
	public String hashKey = "";
	/**
	 * Each entry is {x offset, y offset, id}. The offsets are from (posX, posY), and findPoint
	 * matches the id.
	 */
	public ArrayList<int[]> points = null;
	private static int ALIGN_LEFT_TOP = 0;
	private static int ALIGN_CENTER = 1;
	private int alignment = ALIGN_CENTER;
	protected int anchorIndex;
	protected int lineWidth;

	/**
	 * Starts at 3, whose label is "10p", but unitValue and isPico stay 0 until setUnit, nextUnit
	 * or previousUnit runs.
	 */
	int unitIndex = 3;
	public int unitValue = 0;
	public int isPico = 0;

	/**
	 * Sets only the hash key; the geometry stays zero and mapper stays null.
	 */
	public Shape() {
		Date now1 = new Date();
		this.hashKey = md5(now1.toString()
				+ System.currentTimeMillis() + Math.random());
	}

	public Shape(int posX2, int posY2, int width2, int height2, int zIndex2,
			DiagramSheet mapper) {
		this.posX = posX2;
		this.posY = posY2;
		this.width = width2;
		this.height = height2;
		this.originalWidth = width2;
		this.originalHeight = height2;
		this.zIndex = zIndex2;
		this.mapper = mapper;
		Date now1 = new Date();
		this.hashKey = md5(now1.toString()
				+ System.currentTimeMillis() + Math.random());
	}

	private static String md5(String in) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(in.getBytes());
			byte[] a = digest.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < a.length; i++) {
				sb.append(Integer.toHexString(a[i] & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public abstract void setThickness(int t);

	/**
	 * 画面描画
	 */
	public abstract void draw(Canvas canvas, int shapeIndex);

	public abstract void write(JsonWriter writer) throws IOException;

	public final void setMapper(DiagramSheet m) {
		this.mapper = m;
	}

	public final void setHit(boolean hit2) {
		this.hit = hit2;
		this.moved = false;
	}

	/**
	 * w and h act as the right and bottom of the query box, not its size, and touching edges
	 * count. A shape at (10, 10) sized 20 by 20 tested against (25, 25, 40, 40) gives true.
	 */
	public final boolean intersects(int x, int y, int w, int h) {
		int x21 = this.posX + this.width;
		int y11 = this.posY;
		int y21 = this.posY + this.height - y;
		boolean temp1 = false;
		temp1 = (h - y11 >= 0) & (y21 >= 0) & (w - this.posX >= 0)
				& (x21 - x >= 0);
		return temp1;
	}

	/**
	 * Overlap includes shared edges; a null other gives false.
	 */
	public final boolean overlaps(Shape other) {
		boolean temp1 = false;
		if (other != null) {
			int tx11 = this.posX;
			int tx21 = this.posX + this.width;
			int ty11 = this.posY;
			int ty21 = this.posY + this.height;
			int ox11 = other.posX;
			int ox21 = other.posX + other.width;
			int oy11 = other.posY;
			int oy21 = other.posY + other.height;
			temp1 = (oy21 - ty11 >= 0) & (ty21 - oy11 >= 0)
					& (ox21 - tx11 >= 0) & (tx21 - ox11 >= 0);
		}
		return temp1;
	}

	/**
	 * Converts the view point to sheet coordinates, then returns the stored handle array nearest
	 * by truncated distance among those inside its handleRadius square. Returns null if none
	 * qualifies, and the earlier handle wins ties.
	 */
	protected final int[] nearestHandle(final float cvx, final float cvy) {
		int[] p = this.mapper.viewToSheet((int) cvx, (int) cvy);
		int[] m1 = null;
		int md = 0;
		int max1 = 0;
		for (int i1 = 0; i1 < this.points.size(); i1++) {
			int[] m = (int[]) this.points.get(i1);
			int hx = this.posX + m[0];
			int hy = this.posY + m[1];
			if ((hx - this.handleRadius <= p[0])
					& (hx + this.handleRadius >= p[0])
					& (hy - this.handleRadius <= p[1])
					& (hy + this.handleRadius >= p[1])) {
				md = (int) (Math.sqrt(Math.pow(p[0] - hx, 2.0)
						+ Math.pow(p[1] - hy, 2.0)));
				if ((m1 == null) || (max1 > md)) {
					m1 = m;
					max1 = md;
				}
			}
		}
		return m1;
	}

	public abstract void resize(int w, int h);

	public abstract Shape copy();

	public abstract void setWidth(int w);

	/**
	 * Any value other than exactly "center" selects left-top; align must not be null.
	 */
	public final void setAlignment(String align) {
		if (align.equals("center")) {
			this.alignment = ALIGN_CENTER;
		} else {
			this.alignment = ALIGN_LEFT_TOP;
		}
	}

	public final void setLocked(boolean lo) {
		this.locked = lo;
	}

	public final boolean hitTest(int x, int y) {
		if ((x >= this.posX) & (x <= this.posX + this.width)) {
			if ((y >= this.posY) & (y <= this.posY + this.height)) {
				this.setHit(true);
			} else {
				this.setHit(false);
			}
		} else {
			this.setHit(false);
		}
		return this.hit;
	}

	public abstract void setHeight(int h);

	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	@Override
	public Object clone() {
		return this.copy();
	}

	@Override
	public int compareTo(Object another) {
		Shape compareShape = (Shape) another;
		int result = 0;
		if ((compareShape.zIndex) > this.zIndex) {
			result = -1;
		} else if ((compareShape.zIndex) < this.zIndex) {
			result = 1;
		}
		return result;
	}

	public abstract Segment getHandle(int i);

	public final void move(int offsetX1, int offsetY1) {
		this.moved = true;
		this.posX += offsetX1;
		this.posY += offsetY1;
	}

	public abstract Segment getAnchor();

	public final void setZIndex(int tz) {
		this.zIndex = tz;
	}

	/**
	 * 接合ポイントの検索
	 */
	public int[] getConnectionPoint(int x, int y) {
		// The default result is the center rounded to the nearest 10, with a remainder of 6 or
		// more rounding up: cx 125 becomes 120 and cx 126 becomes 130.
		int[] b = new int[2];
		int cx = this.posX + (this.width >> 1);
		int cy = this.posY + (this.height >> 1);
		b[0] = cx / 10 * 10;
		if (cx - b[0] >= 6) {
			b[0] += 10;
		}
		b[1] = cy / 10 * 10;
		if (cy - b[1] >= 6) {
			b[1] += 10;
		}
		int dx = x - cx;
		int dy = y - cy;
		float grade = 0;
		if (dy != 0) {
			// dx / dy is integer division before widening, so dx 30, dy 20 gives grade 1.
			grade = dx / dy;
		}

		// A target left of center tests the left edge; any other tests the right edge. If the line
		// crosses that edge within the box, or dy is 0, x snaps to the edge and y keeps the
		// rounded center. Otherwise, if the line falls within the horizontal span, y snaps to the
		// top or bottom by the sign of dy. Box (100, 100, 40, 20) with target (60, 110) gives
		// (100, 110).
		if (dx < 0) {
			int y1 = (int) (((this.posX - cx) / grade) + cy);
			int x1 = (int) (grade * (this.posY - cy) + cx);
			if ((y1 >= this.posY & y1 <= this.posY + this.height) | dy == 0) {
				b[0] = this.posX;
			} else if (x1 >= this.posX & x1 <= this.posX + this.width) {
				if (dy < 0) {
					b[1] = this.posY;
				} else {
					b[1] = this.posY + this.height;
				}
			}
		} else {
			int y1 = (int) (((this.posX + this.width - cx) / grade) + cy);
			int x1 = (int) (grade * (this.posY + this.height - cy) + cx);
			if ((y1 >= this.posY & y1 <= this.posY + this.height) | dy == 0) {
				b[0] = this.posX + this.width;
			} else if (x1 >= this.posX & x1 <= this.posX + this.width) {
				if (dy < 0) {
					b[1] = this.posY;
				} else {
					b[1] = this.posY + this.height;
				}
			}
		}
		return b;
	}

	/**
	 * Indices above 10 wrap to 1. Indices 1 to 5 set isPico 1 and 6 to 10 set isPico 0, with
	 * unitValue 1, 2, 10, 20, 100 in each group. An index below 1 is stored, but the label comes
	 * back empty and the values are unchanged.
	 */
	public final String setUnit(int a) {
		this.unitIndex = a;
		if (unitIndex > 10) {
			this.unitIndex = 1;
		}
		String ylabel = "";
		switch (this.unitIndex) {
			case 1:
				ylabel = "1p";
				this.unitValue = 1;
				this.isPico = 1;
				break;
			case 2:
				ylabel = "2p";
				this.unitValue = 2;
				this.isPico = 1;
				break;
			case 3:
				ylabel = "10p";
				this.unitValue = 10;
				this.isPico = 1;
				break;
			case 4:
				ylabel = "20p";
				this.unitValue = 20;
				this.isPico = 1;
				break;
			case 5:
				ylabel = "100p";
				this.unitValue = 100;
				this.isPico = 1;
				break;
			case 6:
				ylabel = "1n";
				this.unitValue = 1;
				this.isPico = 0;
				break;
			case 7:
				ylabel = "2n";
				this.unitValue = 2;
				this.isPico = 0;
				break;
			case 8:
				ylabel = "10n";
				this.unitValue = 10;
				this.isPico = 0;
				break;
			case 9:
				ylabel = "20n";
				this.unitValue = 20;
				this.isPico = 0;
				break;
			case 10:
				ylabel = "100n";
				this.unitValue = 100;
				this.isPico = 0;
				break;
		}
		return ylabel;
	}

	/**
	 * Returns {x1, y1, x2, y2}: both handles in sheet coordinates, pushed 50 units along the
	 * source-to-destination vector turned 90 degrees. Vector (30, 40) turns into (-40, 30), with
	 * slope -0.75. That gives xdiff 40 and ydiff -30, which are negated to (-40, 30) because the x
	 * part is negative.
	 */
	protected final int[] getArrowPoints(int source, int destination) {
		int[] arrows = new int[4];

		int halfW = this.width / 2;
		int halfH = this.height / 2;
		int ax = ((int[]) this.points.get(source))[0] - halfW;
		int ay = ((int[]) this.points.get(source))[1] - halfH;
		int bx = ((int[]) this.points.get(destination))[0] - halfW;
		int by = ((int[]) this.points.get(destination))[1] - halfH;
		int pad = 50;
		Matrix a = new Matrix();
		a.setRotate(90);
		float[] x1 = new float[2];
		float[] x2 = new float[2];
		x1[0] = bx - ax;
		x1[1] = by - ay;
		a.mapPoints(x2, x1);
		double xdiff = 0;
		double ydiff = 0;
		// Axis-aligned vectors are handled separately, so the slope below never divides by zero.
		if (x2[0] == 0) {
			if (x2[1] > 0) {
				ydiff = pad;
			} else {
				ydiff = -pad;
			}
		} else if (x2[1] == 0) {
			if (x2[0] > 0) {
				xdiff = pad;
			} else {
				xdiff = -pad;
			}
		} else {
			float grade = x2[1] / x2[0];
			xdiff = Math.sqrt(pad * pad / (1.0F + grade * grade));
			ydiff = grade * xdiff;
			if (x2[0] < 0) {
				xdiff = -xdiff;
				ydiff = -ydiff;
			}

		}
		arrows[0] = (int) (ax + xdiff + halfW + this.posX);
		arrows[1] = (int) (ay + ydiff + halfH + this.posY);
		arrows[2] = (int) (bx + xdiff + halfW + this.posX);
		arrows[3] = (int) (by + ydiff + halfH + this.posY);
		return arrows;
	}

	/**
	 * Returns the sheet coordinates of the first point whose id equals no. Returns null if none
	 * matches or points is null.
	 */
	public final int[] findPoint(int no) {
		if (this.points != null) {
			for (int i = 0; i < this.points.size(); i++) {
				int[] point = (int[]) this.points.get(i);
				if (point[2] == no) {
					return new int[] { point[0] + this.posX,
							point[1] + this.posY };
				}
			}
		} else {
			return null;
		}
		return null;
	}

	public int getType() {
		return 1;
	}

	public final boolean isHit() {
		return this.hit;
	}

	public final int getZIndex() {
		return this.zIndex;
	}

	public final int[] getRect() {
		return new int[] { this.posX, this.posY, this.posX + this.width,
				this.posY + this.height };
	}

	public final String getAlignment() {
		String a = "left_top";
		if (this.alignment == ALIGN_CENTER) {
			a = "center";
		}
		return a;
	}

	/**
	 * Rounds the center, or the top-left under left-top alignment, to the nearest 10, rounding up
	 * at 6. With center alignment, posX 37 and width 20 give center 47, which snaps to 50, so posX
	 * becomes 40.
	 */
	public final void snapToGrid() {
		int x = this.posX;
		int y = this.posY;
		if (this.alignment == ALIGN_CENTER) {
			x = this.posX + this.width / 2;
			y = this.posY + this.height / 2;
		}
		int bx = x / 10 * 10;
		int by = y / 10 * 10;
		if (x - bx >= 6) {
			bx += 10;
		}
		if (y - by >= 6) {
			by += 10;
		}
		if (this.alignment == ALIGN_CENTER) {
			this.posX = bx - this.width / 2;
			this.posY = by - this.height / 2;
		} else {
			this.posX = bx;
			this.posY = by;
		}
	}

	public final int getX() {
		return this.posX;
	}

	public final int getY() {
		return this.posY;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	/**
	 * Steps unitIndex up by one and wraps past 10 back to 6, so from 10 it returns "1n". Landing
	 * on 2 to 5 returns an empty label and leaves unitValue and isPico unchanged.
	 */
	public final String previousUnit() {
		this.unitIndex += 1;
		if (unitIndex > 10) {
			this.unitIndex = 6;
		}
		String ylabel = "";
		switch (this.unitIndex) {
			case 6:
				ylabel = "1n";
				this.unitValue = 1;
				this.isPico = 0;
				break;
			case 7:
				ylabel = "2n";
				this.unitValue = 2;
				this.isPico = 0;
				break;
			case 8:
				ylabel = "10n";
				this.unitValue = 10;
				this.isPico = 0;
				break;
			case 9:
				ylabel = "20n";
				this.unitValue = 20;
				this.isPico = 0;
				break;
			case 10:
				ylabel = "100n";
				this.unitValue = 100;
				this.isPico = 0;
				break;
		}
		return ylabel;
	}

	/**
	 * Cycles through all ten units, wrapping 10 to 1. From 10 it returns "1p" with unitValue 1 and
	 * isPico 1.
	 */
	public String nextUnit() {
		this.unitIndex += 1;
		if (unitIndex > 10) {
			this.unitIndex = 1;
		}
		String ylabel = "";
		switch (this.unitIndex) {
			case 1:
				ylabel = "1p";
				this.unitValue = 1;
				this.isPico = 1;
				break;
			case 2:
				ylabel = "2p";
				this.unitValue = 2;
				this.isPico = 1;
				break;
			case 3:
				ylabel = "10p";
				this.unitValue = 10;
				this.isPico = 1;
				break;
			case 4:
				ylabel = "20p";
				this.unitValue = 20;
				this.isPico = 1;
				break;
			case 5:
				ylabel = "100p";
				this.unitValue = 100;
				this.isPico = 1;
				break;
			case 6:
				ylabel = "1n";
				this.unitValue = 1;
				this.isPico = 0;
				break;
			case 7:
				ylabel = "2n";
				this.unitValue = 2;
				this.isPico = 0;
				break;
			case 8:
				ylabel = "10n";
				this.unitValue = 10;
				this.isPico = 0;
				break;
			case 9:
				ylabel = "20n";
				this.unitValue = 20;
				this.isPico = 0;
				break;
			case 10:
				ylabel = "100n";
				this.unitValue = 100;
				this.isPico = 0;
				break;
		}
		return ylabel;
	}

	public void deselect() {
	}

	/**
	 * Reads the label without changing state; an index outside 1 to 10 gives an empty label.
	 */
	public final String getUnitLabel() {
		String ylabel = "";
		switch (this.unitIndex) {
			case 1:
				ylabel = "1p";
				break;
			case 2:
				ylabel = "2p";
				break;
			case 3:
				ylabel = "10p";
				break;
			case 4:
				ylabel = "20p";
				break;
			case 5:
				ylabel = "100p";
				break;
			case 6:
				ylabel = "1n";
				break;
			case 7:
				ylabel = "2n";
				break;
			case 8:
				ylabel = "10n";

				break;
			case 9:
				ylabel = "20n";
				break;
			case 10:
				ylabel = "100n";
				break;
		}
		return ylabel;
	}

	public final int getUnitValue() {
		return this.unitValue;
	}

	public final String getHashKey() {
		return this.hashKey;
	}
}
