package velnerel.game.td_r_google;

/**
 * Super barrack L (type 15): a barrack of Unit_SuperSoldierL; nSuperLevel 1 gives them the
 * bazooka. nAttackRange is the soldiers' leash.
 */
public class Tower_SuperBarrackL extends Tower_SuperBarrackS {
	public Tower_SuperBarrackL(Map map) {
		super(map);
		// TODO [towers] nSuperLevel from mastery, Unit_SuperSoldierL spawning
	}
}
