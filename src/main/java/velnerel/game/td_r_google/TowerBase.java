package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;

/**
 * A tower plot on the map (nType -1) and the base of every tower: stats, state, targeting and
 * the selection/rally-point input. cx, cy is the tower centre, its foot is at cy + 30.
 * Stats come from data 1000: scene (nType+1)*1000 + nLevel-1 for the base towers and
 * 5000 + nType-10 for the super towers, args price, damage min, max, range, reload ms,
 * critical %, splash radius. Bodies are motion set 0 (build +0, upgrade +1, then per level).
 */
public class TowerBase extends Ctrl {
	/** First motion in set 0 of the plot, archer, bomber, barrack and hero. */
	static final int[] OFFSETS = { 48, 0, 8, 22, 33 };
	Map currentMap;
	int nType = -1, nLevel, nSuperType, nSuperLevel;
	int nPrice, nNextPrice, nNextAttackRange;
	int xRallyPoint, yRallyPoint, nRallyPointAngle, nPriorityType;
	int nAttackRange, nAttackDamageMin, nAttackDamageMax, nCriticalRating, nSplashRange;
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

	static Motion newMotion(int set, int idx) {
		Motion m = new Motion();
		m.initData(theMMR.load(set));
		m.setMotion(idx, 100);
		return m;
	}

	void prepare(int x, int y, int w, int h, int angle, int xR, int yR, int type) {
		cx = x;
		cy = y;
		setBounds(x - w / 2, y - h / 2, w, h);
		nType = type;
		if (type >= 0)
			nState = 2;
		if (angle != -1)
			nRallyPointAngle = angle;
		// Map plots come with 0,0: the rally point lies 80 px from the centre along the angle.
		if (xR == 0 && yR == 0) {
			xR = x + (int) (MathExt.cos(nRallyPointAngle) * 80);
			yR = y + (int) (MathExt.sin(nRallyPointAngle) * 80);
		}
		xRallyPoint = xR;
		yRallyPoint = yR;
		prepareData();
	}

	/** Stats and the body motion of the plot, the base towers and the super barracks. */
	void prepareData() {
		_prepareData();
		TOWER_OFFSET = nType > 10 ? 16 + nType * 2 : OFFSETS[nType + 1];
		mtTower = newMotion(0, TOWER_OFFSET);
	}

	void _prepareData() {
		if (nType < 0)
			return;
		currentMap.readGameData(1000);
		int s = nType < 10 ? (nType + 1) * 1000 + nLevel - 1 : 5000 + nType - 10;
		if (nType < 10 && nLevel < 3) {
			theText.readScene(s + 1);
			nNextPrice = def.protectData(theText.getIntArg(0));
			nNextAttackRange = theText.getIntArg(3);
		}
		theText.readScene(s);
		nAttackDamageMin = theText.getIntArg(1);
		nAttackDamageMax = theText.getIntArg(2);
		nAttackRange = theText.getIntArg(3);
		nReloadTime = theText.getIntArg(4);
		nCriticalRating = theText.getIntArg(5);
		nSplashRange = theText.getIntArg(6);
	}

	void upgrade() {
		nLevel++;
	}

	/** Reloads the stats of this tower's living units from unit scene s (after an upgrade). */
	void refreshUnits(int s) {
		for (int i = 0; i < currentMap.objs.size(); i++) {
			MyObj o = currentMap.objs.get(i);
			if (o.nObjType == OBJ_UNIT && ((Unit) o).parentTower == this && o.nState < 8) {
				((Unit) o).prepareData(s);
				((Unit) o).loadMotion();
			}
		}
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

	/** The plot's image, and the range while the rally point is awaited; subclasses draw their body. */
	public void draw(Graphics g) {
		if (nType < 0)
			drawTower(g);
		if (nState == 8)
			drawAttackRange(g, true);
	}

	/**
	 * Draws the body: build (state 2) and upgrade (3) play their motion once, then the tower idles on
	 * motion idle once any other one-shot motion (a shot) has ended.
	 */
	void operate(Graphics g, int idle) {
		if (nState == 2 || nState == 3) {
			mtTower.setMotion(TOWER_OFFSET + nState - 2, 100);
			if (mtTower.isEnd())
				nState = 6;
		} else if (mtTower.isEnd())
			mtTower.setMotion(idle, 100);
		drawTower(g);
	}

	void drawTower(Graphics g) {
		if (mtTower != null)
			mtTower.draw(g, cx, cy + 30);
	}

	/** The range, filled and outlined (every caller asks for the fill). */
	void drawAttackRange(Graphics g, boolean b) {
		g.setColor(0x00FF00);
		g.setAlpha(40);
		g.fillArc(cx - nAttackRange, cy - nAttackRange, nAttackRange * 2, nAttackRange * 2, 0, 360);
		g.setAlpha(255);
		_drawAttackRange(g, nAttackRange, 0x00FF00);
	}

	void _drawAttackRange(Graphics g, int r, int rgb) {
		g.setColor(rgb);
		g.drawArc(cx - r, cy - r, r * 2, r * 2, 0, 360);
	}

	void fire() {
	}

	/** Sends a projectile at targetUnit with this tower's damage, if it goes live. */
	void launch(ShotgunBullet b, int objType) {
		b.prepare(this, theApp.getRand(nAttackDamageMin, nAttackDamageMax));
		b.bCritical = calcCritical();
		b.nObjType = objType;
		b.Y = 10000;
		if (b.nState == 1)
			currentMap._addObj(b);
	}

	/** Once reloaded, fires at the enemy in range that is furthest along its path (priority 0) or has the most health (1). */
	void availableAttack() {
		if (bWorking || !isReloaded())
			return;
		int r = nAttackRange;
		if (Map.nGlobalBuffType == 9)
			r += r * Map.nGlobalBuffValue / 100;
		Unit t = null;
		for (int i = 0; i < currentMap.objs.size(); i++) {
			MyObj o = currentMap.objs.get(i);
			if (o.nObjType != OBJ_UNIT_E)
				continue;
			Unit u = (Unit) o;
			if (u.nState <= Unit.UNIT_FIGHT && (bShoot2FlyUnit || !u.isFly()) && MathExt.getLength(cx, cy, u.x, u.y) <= r
					&& (t == null || (nPriorityType == 0 ? u.nCurLength > t.nCurLength : u.nCurHealth > t.nCurHealth)))
				t = u;
		}
		if (t == null)
			return;
		targetUnit = t;
		t.setTargetedTime();
		fire();
		setReloadTime();
	}

	boolean calcCritical() {
		return theApp.getRand(0, 100) <= nCriticalRating;
	}

	/** True before the first reload starts, then once reload time (less nReloadEff) has passed. */
	boolean isReloaded() {
		return tReloadDelay == 0 || WorldTimer.getTime() - tReloadDelay >= nReloadTime - nReloadEff;
	}

	void setReloadTime() {
		tReloadDelay = WorldTimer.getTime();
	}

	/**
	 * Waiting for the rally point (state 8), takes any tap: on a lane pixel within range it moves
	 * the point (flag) and sends the units there, elsewhere it shows an X. Otherwise a tap on the
	 * tower selects it and opens its command fan.
	 */
	public boolean onPressed(int px, int py) {
		if (bWorking)
			return false;
		if (nState == 8) {
			boolean ok = MathExt.getLength(cx, cy, px, py) <= nAttackRange
					&& currentMap.stageData.getBGLaneImage().bmp.getPixel(px, py) == 0xFFFF00FF;
			currentMap.addObj(px, py, ok ? OBJ_RP_FLAG : OBJ_RP_X, 0, 2000);
			if (ok) {
				xRallyPoint = px;
				yRallyPoint = py;
				for (int i = 0; i < currentMap.objs.size(); i++) {
					MyObj o = currentMap.objs.get(i);
					if (o.nObjType == OBJ_UNIT && ((Unit) o).parentTower == this && o.nState < 8) {
						if (o instanceof Unit_Hero)
							((Unit_Hero) o).goBack();
						else
							((Unit_Soldier) o).goBack();
					}
				}
				setState(6);
				Map.bInputRP = false;
			}
			return true;
		}
		if (!inRect(px, py))
			return false;
		Map.tempTower = this;
		Map.nShowCmdBtn = nType < 0 ? 1 : nLevel < 4 ? 2 : 3;
		Map.tShowCmdBtnTime = WorldTimer.getTime();
		Map.nCmdBtnBlock = 0;
		return true;
	}

	public boolean onReleased(int px, int py) {
		return Map.tempTower == this && inRect(px, py);
	}
}
