package velnerel.game.td_r_google;

import velnerel.lib.mmr.Motion;

/**
 * Archer tower (type 0): two archer figures on the tower shoot arrows; it may hit flying units.
 */
public class Tower_Archer extends TowerBase {
	Motion[] archerMotion = new Motion[2];

	public Tower_Archer(Map map) {
		super(map);
		bShoot2FlyUnit = true;
		// TODO [towers] tower and archer motions, arrows (prepareData, fire, draw, upgrade)
	}
}
