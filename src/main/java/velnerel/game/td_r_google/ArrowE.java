package velnerel.game.td_r_google;

import velnerel.lib.Graphics;

/**
 * Enemy arrow (Unit_Archermon) flying at a user unit. nState 1 while flying (set by the
 * constructor when the shot can be aimed), 2 once it has hit.
 */
public class ArrowE extends MyObj {
	static final int FLIGHT = 300;	// ms
	Map currentMap;
	Unit target;
	int sx, sy, nDamage;
	long tStart = WorldTimer.getTime();

	public ArrowE(Map map, int x, int y, Unit t, int damage) {
		currentMap = map;
		sx = x;
		sy = y - 20;
		target = t;
		nDamage = damage;
		if (t != null && t.nState < Unit.UNIT_DYING) nState = 1;
	}

	/** Homes on the target's body for FLIGHT ms, then hits it unless it is dying already. */
	void draw(Graphics g) {
		long n = WorldTimer.getTime() - tStart;
		int tx = target.x, ty = target.y - target.UNIT_HEIGHT / 2;
		if (n >= FLIGHT) {
			if (target.nState < Unit.UNIT_DYING) target._damaged(Unit.ATK_TYPE_NATURAL, nDamage, false);
			nState = 2;
			return;
		}
		int x = sx + (int)((tx - sx) * n / FLIGHT), y = sy + (int)((ty - sy) * n / FLIGHT);
		double d = Math.max(1, Math.hypot(tx - sx, ty - sy)) / 16;
		g.setColor(0x402000);
		g.drawLine(x, y, x - (int)((tx - sx) / d), y - (int)((ty - sy) / d), g.default_paint);
	}
}
