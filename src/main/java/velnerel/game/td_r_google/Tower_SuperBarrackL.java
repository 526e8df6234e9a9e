package velnerel.game.td_r_google;

/**
 * Super barrack L (type 15): a barrack of Unit_SuperSoldierL (unit scene 920); nSuperLevel 1
 * gives them the bazooka. nAttackRange is the soldiers' leash.
 */
public class Tower_SuperBarrackL extends Tower_SuperBarrackS {
	public Tower_SuperBarrackL(Map map) {
		super(map);
	}

	Unit_Soldier newSoldier() {
		Unit_Soldier u = new Unit_SuperSoldierL(this, currentMap);
		u.prepareData(920);
		return u;
	}
}
