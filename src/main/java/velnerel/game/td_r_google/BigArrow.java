package velnerel.game.td_r_google;

/**
 * Heavy arrow of the super archer tower (super type 1), also shot by the archer tower. The sprite
 * turns to the flight itself, so the direction index is not kept.
 */
public class BigArrow extends ShotgunBullet {
	public BigArrow(Map map, int x, int y, int ms, Unit t, int dir) {
		super(map, x, y, ms, t);
		nMotion = 1;
	}
}
