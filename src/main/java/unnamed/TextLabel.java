/*
 * Keeps text lines and a Paint, measures the block, draws it on a Canvas and writes it as SVG text
 * elements. setText must come first, because getBounds reads the paint. getBounds then sets
 * lineHeight and baseline, which draw and toSvg use to place lines. Until it runs, lines sit 1
 * unit apart starting at y 0.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.StringTokenizer;

public final class TextLabel {

	public String[] lines = {
			"This is text",
			"which is align to an box!" };
	private int paddingX = 1;
	private int paddingY = 1;
	private int lineHeight = 1;
	private int baseline;
	private int lineGap = 1;
	Rect bounds = new Rect();
	private Paint paint;

	// Text string ->
	// String[] (array based on new-line)
	// ex.)
	// "abcd\r\nefg\r\n123" -> {"abcd","efg","123"};
	private static String[] splitLines(String text) {
		// '\r' and '\n' are separate delimiters, and runs of them merge, so blank lines vanish:
		// "a\n\nb" gives two lines, and empty text gives an empty array.
		StringTokenizer t1 = new StringTokenizer(text, "\r\n");
		String[] stringarray1 = new String[t1.countTokens()];
		int counter = 0;
		while (t1.hasMoreTokens()) {
			stringarray1[counter++] = t1.nextToken();
		}
		return stringarray1;
	}

	public final Rect getBounds() {

		Paint.FontMetricsInt fm = this.paint.getFontMetricsInt();
		Rect b = new Rect();
		int maxwidth = 0;
		// A fixed four-character sample sets every line's height, whatever the line contains. A
		// sample top of -15 and bottom of 4 with lineGap 1 give lineHeight 20 and baseline 15.
		this.paint.getTextBounds("Xk\u0158y", 0, 4, b);
		this.lineHeight = (int) (b.bottom - b.top + lineGap);
		this.baseline = (int) (-b.top);
		// Height is lineHeight times the line count, but never less than one line, so an empty
		// array gives lineHeight by 0.
		int boxhight = this.lineHeight;
		if ((this.lines.length) > 1) {
			for (int i = 0; i < this.lines.length; i++) {
				this.paint.getTextBounds(this.lines[i], 0, this.lines[i]
						.length(), b);
				if (i > 0) {
					boxhight += this.lineHeight;
				}
				if (maxwidth < b.right) {
					maxwidth = b.right;
				}
			}
		} else if ((this.lines.length) > 0) {
			this.paint.getTextBounds(this.lines[0], 0, this.lines[0].length(), b);
			maxwidth = b.right;
		}
		this.bounds.top = 0;
		this.bounds.bottom = boxhight;
		this.bounds.left = 0;
		this.bounds.right = maxwidth;
		// The same Rect is returned on every call, so a later call changes a Rect a caller kept.
		return (this.bounds);
	}

	public final String toSvg(String type, int typeStyle) {
		int horizontalPos = 0;
		int baseLine = this.baseline;

		// 1:bold, 2:italic, 3:bold&italic
		String fontSpec = "";
		String fontFamily = type;
		String extenStyle = "";
		// type must be non-null here. The three generic names map to font lists; any other value
		// is written as given.
		if (this.lines != null) {
			if (fontFamily.equals("sans-serif")) {
				fontFamily = "Droid Sans, Sans, helvetica";
			} else if (fontFamily.equals("serif")) {
				fontFamily = "Droid Serif, Serif, serif";
			} else if (fontFamily.equals("monospace")) {
				fontFamily = "Droid Sans Mono, Monospace, monospace";
			}

			extenStyle = "";
			switch (typeStyle) {
				case 1:
					extenStyle = "style=\"font-weight:bold\"";
					break;
				case 2:
					extenStyle = "style=\"font-style:italic\"";
					break;
				case 3:
					extenStyle = "style=\"font-weight:bold; font-style:italic\"";
					break;
			}

			for (int i = 0; i < lines.length; i++) {
				// A null line or paint emits nothing, but the baseline still advances, keeping
				// positions in step with draw.
				if (lines[i] != null & paint != null) {
					fontSpec += "<text x=\"" + horizontalPos + "\" y=\""
							+ baseLine + "\" fill=\"#"
							+ ColorFormat.toHex(paint.getColor())
							+ "\" font-size=\"" + paint.getTextSize()
							+ "\" text-anchor=\"";
					Paint.Align align = paint.getTextAlign();
					if (align == Paint.Align.RIGHT) {
						fontSpec += "end";
					} else if (align == Paint.Align.LEFT) {
						fontSpec += "start";
					} else {
						fontSpec += "middle";
					}

					fontSpec += "\" font-family=\"" + fontFamily + "\" "
							+ extenStyle + ">"
							+ ColorFormat.escapeXml(lines[i]) + "</text>";
				}
				baseLine += this.lineHeight;
			}
		}
		return fontSpec;
	}

	public final void draw(final Canvas canvas) {
		int ypos = this.baseline;
		if (this.lines != null) {
			for (int i = 0; i < this.lines.length; i++) {
				if (this.lines[i] != null & this.paint != null) {
					canvas.drawText(this.lines[i], 0, (float) ypos, this.paint);
				}
				ypos += this.lineHeight;
			}
		}
	}

	/**
	 * Keeps the current lineGap, and p must not be null. Metrics are not recomputed, so call
	 * getBounds before drawing.
	 */
	public final void setText(String t, Paint p) {
		this.lines = splitLines(t);
		this.paint = p;
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
	}

	/**
	 * Also sets lineGap, which getBounds adds to each line's height.
	 */
	public final void setText(String t, Paint p, int linespace) {
		this.lines = splitLines(t);
		this.paint = p;
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		this.lineGap = linespace;
	}
}
