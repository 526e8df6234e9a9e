package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;

/**
 * Pellet of the super archer tower's spread shot (super type 0), and the base of the other tower
 * projectiles: flies nFlight ms from (sx, sy) to where the target will then be (nState 1), hits
 * and ends (nState 2). It is motion nMotion of set 2, turned to the flight direction and lifted
 * on an arc of nArc px.
 */
public class ShotgunBullet extends MyObj {
	Map currentMap;
	Unit target;
	TowerBase owner;
	int sx, sy, tx, ty, nFlight, nDamage, nMotion, nArc;
	long tStart;
	boolean bCritical;

	public ShotgunBullet(Map map, int x, int y, int ms, Unit t) {
		currentMap = map;
		sx = x;
		sy = y;
		nFlight = ms;
		target = t;
	}

	/** Goes live only if the target will still be on its path when the shot lands. */
	void prepare(TowerBase t, int dmg) {
		owner = t;
		nDamage = dmg;
		int[] p = new int[2];
		if (target.calcPosition(nFlight, p)) {
			tx = p[0];
			ty = p[1];
			tStart = WorldTimer.getTime();
			pMotion = TowerBase.newMotion(2, nMotion);
			nState = 1;
		}
	}

	void draw(Graphics g) {
		int t = (int) (WorldTimer.getTime() - tStart);
		if (nState != 1 || t >= nFlight) {
			if (nState == 1)
				hit();
			nState = 2;
			return;
		}
		int x = sx + (tx - sx) * t / nFlight, y = sy + (ty - sy) * t / nFlight - (int) (nArc * Math.sin(Math.PI * t / nFlight));
		g.save();
		g.rotate((float) MathExt.getAngle(sx, sy, tx, ty), x, y);
		pMotion.draw(g, x, y);
		g.restore();
	}

	/** A direct hit; archer lines add their bonus against flying units. */
	void hit() {
		target._damaged(Unit.ATK_TYPE_NATURAL, nDamage + (target.isFly() ? owner.nAddDamage4FlyUnit : 0), bCritical);
	}
}
