package velnerel.game.td_r_google;

/**
 * Hero tower (type 3): summons one Unit_Hero (UID 1000) and summons it again once it is dead
 * and the tower has reloaded. Starts in state 2 (spawning), which Tower_SuperHeroD relies on.
 */
public class Tower_Hero extends TowerBase {
	public Tower_Hero(Map map) {
		super(map);
		bRallyPointBtn = true;
		nState = 2;
		// TODO [towers] tower motion and hero summoning (prepareData, draw, upgrade)
	}
}
