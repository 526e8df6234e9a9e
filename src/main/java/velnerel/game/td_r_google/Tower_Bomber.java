package velnerel.game.td_r_google;

/**
 * Bomber tower (type 1): lobs shells that hurt ground units in an area; cannot hit flying units.
 */
public class Tower_Bomber extends TowerBase {
	public Tower_Bomber(Map map) {
		super(map);
		// TODO [towers] tower motion and shells (prepareData, fire, draw, upgrade)
	}
}
