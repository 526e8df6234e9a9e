package velnerel.game.td_r_google;

/**
 * Super barrack S (type 14): a barrack of Unit_SuperSoldierS (unit scene 910); nSuperLevel 1
 * (mastery 4080, or 4081 for the L barrack) gives its soldiers their extra.
 */
public class Tower_SuperBarrackS extends Tower_Barrack {
	public Tower_SuperBarrackS(Map map) {
		super(map);
		nLevel = 4;
	}

	void prepareData() {
		super.prepareData();
		nSuperLevel = theCommon.findMasteryID(4080 + nType - 14).getLevel() > 0 ? 1 : 0;
	}

	Unit_Soldier newSoldier() {
		Unit_Soldier u = new Unit_SuperSoldierS(this, currentMap);
		u.prepareData(910);
		return u;
	}
}
