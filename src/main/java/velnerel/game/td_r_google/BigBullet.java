package velnerel.game.td_r_google;

/**
 * Cannon shell of the super bomber tower (super type 2), also lobbed by the bomber tower; the base
 * of the area projectiles: on impact it hurts the enemies within the owner's nSplashRange (more
 * near the centre, plus nAddDamage4WalkUnit to ground units) and shows effect nEffect.
 */
public class BigBullet extends ShotgunBullet {
	int nEffect = 2;

	public BigBullet(Map map, int x, int y, int ms, Unit t) {
		super(map, x, y, ms, t);
		nMotion = 2;
		nArc = 40;
	}

	void hit() {
		currentMap.hitRange(Unit.ATK_TYPE_BOMB, tx, ty, owner.nSplashRange, nDamage, owner.nAddDamage4WalkUnit, false, bCritical);
		currentMap.addEffObj(tx, ty, OBJ_EFFECT, nEffect, 400);
	}
}
