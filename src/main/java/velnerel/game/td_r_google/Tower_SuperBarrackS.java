package velnerel.game.td_r_google;

/**
 * Super barrack S (type 14): a barrack of Unit_SuperSoldierS; nSuperLevel 1 gives them the death
 * bomb.
 */
public class Tower_SuperBarrackS extends Tower_Barrack {
	public Tower_SuperBarrackS(Map map) {
		super(map);
		nLevel = 4;
		// TODO [towers] motion, nSuperLevel from mastery, Unit_SuperSoldierS spawning
	}
}
