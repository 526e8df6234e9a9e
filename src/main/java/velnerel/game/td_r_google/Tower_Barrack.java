package velnerel.game.td_r_google;

/**
 * Barrack tower (type 2): keeps soldiers (Unit_Soldier, UID = slot) around its rally point and
 * sends a new one to a free slot once that slot's regen time has passed.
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
		// TODO [towers] tower motion and soldier spawning (prepareData, draw, upgrade)
	}
}
