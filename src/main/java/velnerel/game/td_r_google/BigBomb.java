package velnerel.game.td_r_google;

/**
 * Big bomb dropped by the super bomber tower (super type 3): a high, slow arc and a big blast.
 */
public class BigBomb extends BigBullet {
	public BigBomb(Map map, int x, int y, int ms, Unit t) {
		super(map, x, y, ms, t);
		nMotion = 3;
		nArc = 120;
		nEffect = 3;
	}
}
