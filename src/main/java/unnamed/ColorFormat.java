package unnamed;

import android.graphics.Shader;

/**
 * SVG helper shared by the shapes, lines and paths: hex colours, XML escaping and the linear
 * gradient definitions that a fill "url(#id)" refers to.
 */
public final class ColorFormat {

	private ColorFormat() {
	}

	/**
	 * Six hex digits RRGGBB of an ARGB colour, without '#'; alpha is dropped.
	 */
	public static String toHex(int color) {
		return String.format("%06x", color & 0xffffff);
	}

	public static String escapeXml(String text) {
		if(text == null)
			return "";
		StringBuilder out = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch(c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * The gradient that "fill:url(#grad1)" refers to.
	 */
	public static String gradientDef(int color) {
		return gradientDef(color, "grad1");
	}

	/**
	 * A diagonal white -> colour gradient, as the shapes' LinearGradient(0,0,w,h,white,colour), with
	 * the id written as given.
	 */
	public static String gradientDef(int color, String id) {
		return "<defs><linearGradient id=\"" + id + "\" x1=\"0%\" y1=\"0%\" x2=\"100%\" y2=\"100%\">"
				+ "<stop offset=\"0%\" style=\"stop-color:#ffffff;stop-opacity:1\" />"
				+ "<stop offset=\"100%\" style=\"stop-color:#" + toHex(color) + ";stop-opacity:1\" />"
				+ "</linearGradient></defs>";
	}

	/**
	 * The id PathBuilder.toSvg refers to for a paint with this shader: "grad_" + the shader's
	 * toString with '@' replaced by 'X'. Pass it to gradientDef(color, id).
	 */
	public static String gradientId(Shader shader) {
		return "grad_" + shader.toString().replace('@', 'X');
	}
}
