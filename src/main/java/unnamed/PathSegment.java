/*
 * One piece of a PathBuilder outline: a type code, raw x,y coordinates, a scaled copy, and one
 * code byte per coordinate that reposition reads. copy gives an independent deep copy.
 */
package unnamed;

public final class PathSegment {

	public int type;
	public float[] points = null;
	public float[] scaledPoints = null;
	public byte[] pointTypes = null;
	
	public final PathSegment copy() {
		PathSegment out = new PathSegment();
		out.type = type;
		// Break markers carry no arrays, so their copy keeps all three null.
		if(type != PathBuilder.CURVE_NONE) {
			if(points != null) {
				out.points = new float[points.length];
				System.arraycopy(points, 0, out.points, 0, points.length);
			}
			
			if(scaledPoints != null) {
				out.scaledPoints = new float[scaledPoints.length];
				System.arraycopy(scaledPoints, 0, out.scaledPoints, 0, scaledPoints.length);
			}
			else {
				out.scaledPoints = null;
			}
			
			if(pointTypes != null) {
				out.pointTypes = new byte[pointTypes.length];
				System.arraycopy(pointTypes, 0, out.pointTypes, 0, pointTypes.length);
			}
			else {
				out.pointTypes = null;
			}
		}
		
		return out;
	}

	@Override
	public final Object clone() {
		return copy();
	}
}
