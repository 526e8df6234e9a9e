package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

/**
 * A tower plot on the map (nType -1) and the base of every tower: stats, state, targeting and
 * the selection/rally-point input. cx, cy is the tower centre.
 */
public class TowerBase extends Ctrl {
	Map currentMap;
	int nType = -1, nLevel, nSuperType, nSuperLevel;
	int nPrice, nNextPrice, nNextAttackRange;
	int xRallyPoint, yRallyPoint, nRallyPointAngle, nPriorityType;
	int nAttackRange, nAttackDamageMin, nAttackDamageMax, nCriticalRating;
	int nReloadTime, nReloadEff, nAddDamage4FlyUnit, nAddDamage4WalkUnit;
	int nMotionDelay = 100;
	Motion mtTower;
	int TOWER_OFFSET;
	boolean bShoot2FlyUnit, bWorking, bRallyPointBtn;
	int nAliveUnit;
	long tReloadDelay;
	Unit targetUnit;

	public TowerBase(Map map) {
		currentMap = map;
	}

	void prepare(int x, int y, int w, int h, int angle, int xR, int yR, int type) {
		cx = x;
		cy = y;
		setBounds(x - w / 2, y - h / 2, w, h);
		nType = type;
		if (angle != -1)
			nRallyPointAngle = angle;
		xRallyPoint = xR;
		yRallyPoint = yR;
		// TODO [towers] derive the rally point from nRallyPointAngle when xR,yR are 0,0
		prepareData();
	}

	void prepareData() {
		_prepareData();
	}

	void _prepareData() {
		// TODO [towers] load the stats of (nType, nLevel) from data file 1000
	}

	void upgrade() {
		nLevel++;
	}

	void setState(int s) {
		nState = s;
	}

	void closePopMenu() {
		if (nState == 1)
			nState = 0;
		else if (nState == 7)
			nState = 6;
	}

	public void draw(Graphics g) {
		// TODO [towers] plot image and overlays
	}

	void drawTower(Graphics g) {
		if (mtTower != null)
			mtTower.draw(g, cx, cy + 30);
	}

	void drawAttackRange(Graphics g, boolean b) {
		_drawAttackRange(g, nAttackRange, 0x00FF00);
	}

	void _drawAttackRange(Graphics g, int r, int rgb) {
		// TODO [towers] range circle
	}

	void fire() {
	}

	void availableAttack() {
		// TODO [towers] pick a target in range by nPriorityType, fire() and restart the reload
	}

	boolean calcCritical() {
		return theApp.getRand(0, 100) <= nCriticalRating;
	}

	boolean isReloaded() {
		return WorldTimer.getTime() - tReloadDelay >= nReloadTime - nReloadEff;
	}

	void setReloadTime() {
		tReloadDelay = WorldTimer.getTime();
	}

	public boolean onPressed(int px, int py) {
		// TODO [towers] select the tower (Map.tempTower, nShowCmdBtn) and take the rally-point tap
		return false;
	}

	public boolean onReleased(int px, int py) {
		return Map.tempTower == this && inRect(px, py);
	}
}
