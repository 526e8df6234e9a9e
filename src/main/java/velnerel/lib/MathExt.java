package velnerel.lib;

/**
 * Geometry helpers. Angles are compass bearings in degrees on screen: 0 = up, 90 = right, clockwise.
 * cos/sin give the screen x/y components of a bearing.
 */
public class MathExt {
	public static double cos(double deg){ return Math.sin(Math.toRadians(deg)); }

	public static double sin(double deg){ return -Math.cos(Math.toRadians(deg)); }

	/** Bearing from p1 to p2 in [0,360); equal points give 0. */
	public static double getAngle(int x1, int y1, int x2, int y2){
		return (Math.toDegrees(Math.atan2(x2-x1, y1-y2)) + 360) % 360;
	}

	public static double getLength(int x1, int y1, int x2, int y2){ return Math.hypot(x2-x1, y2-y1); }

	public static float getLengthF(int x1, int y1, int x2, int y2){ return (float)getLength(x1, y1, x2, y2); }

	/** True if (px,py) lies in the ellipse centred at (cx,cy) with full width w and height h. */
	public static boolean inEllipse(int cx, int cy, int w, int h, int px, int py){
		double dx = (px-cx)/(w/2.0), dy = (py-cy)/(h/2.0);
		return dx*dx + dy*dy <= 1;
	}
}
