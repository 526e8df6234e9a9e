package velnerel.game.td_r_google;

import velnerel.lib.Graphics;

/**
 * Barrack tower (type 2): keeps three soldiers (Unit_Soldier, UID = slot, unit scene 900 +
 * level-1) around its rally point and sends a new one to a free slot once that slot's regen time
 * (the tower's reload) has passed.
 */
public class Tower_Barrack extends TowerBase {
	/** (dx, dy) of each soldier's spot from the rally point, indexed UID*2 and UID*2+1. */
	static int[] nSoldierPos = { 0, -15, -20, 10, 20, 10 };
	/** 0 free, 1 alive, per slot. */
	int[] soldierSlot = new int[3];
	/** Death time per slot. */
	long[] tRegen = new long[3];

	public Tower_Barrack(Map map) {
		super(map);
		bRallyPointBtn = true;
	}

	void upgrade() {
		super.upgrade();
		refreshUnits(900 + nLevel - 1);
	}

	Unit_Soldier newSoldier() {
		Unit_Soldier u = new Unit_Soldier(this, currentMap);
		u.prepareData(900 + nLevel - 1);
		return u;
	}

	public void draw(Graphics g) {
		super.draw(g);
		operate(g, nType > 10 ? TOWER_OFFSET + 1 : TOWER_OFFSET + 2 + (nLevel - 1) * 3);
		for (int i = 0; i < 3; i++)
			if (nState >= 6 && soldierSlot[i] == 0 && (tRegen[i] == 0 || WorldTimer.getTime() - tRegen[i] >= nReloadTime)) {
				Unit_Soldier u = newSoldier();
				u.UID = i;
				u.loadMotion();
				u.x = cx;
				u.Y = u.y = cy + 30;
				u.goBack();
				currentMap.addUserUnit(u);
				soldierSlot[i] = 1;
				nAliveUnit++;
			}
	}
}
