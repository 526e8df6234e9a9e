package velnerel.game.td_r_google;

/**
 * Rocket fired by a Unit_SuperSoldierL (owner = its barrack): flies straight, blasts an area.
 */
public class Bazooka extends BigBullet {
	public Bazooka(Map map, int x, int y, int ms, Unit t) {
		super(map, x, y, ms, t);
		nMotion = 4;
		nArc = 0;
	}
}
