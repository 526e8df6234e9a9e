/*
 * Runs one tower-defence battle on an Android CtrlScene. prepare() resets all state, loads the
 * stage's wave schedule, tower slots and forced towers, applies mastery values and creates the
 * four skills; after that, gogogo() is called each frame to draw, spawn the wave's units and check
 * for the end of the game. Towers sit in the child list for display and input, and each also has
 * an OBJ_TOWER entry in objs, which holds all drawable units, projectiles and markers sorted by Y;
 * short-lived effects live in effObjs. Input handlers mostly set pending fields (towerComplete,
 * towerSell, towerSuperUpgrade, nGoNextWave, bEraseBtn) that the next draw or manageWave pass
 * applies. Radial command buttons are appended after the fixed HUD buttons in buttons and are
 * built over several frames by _drawCmdButton.
 */
package velnerel.game.td_r_google;

import android.content.ContextWrapper;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import java.io.FileInputStream;
import java.util.ArrayList;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;
import velnerel.lib.mmr.TDM;
import velnerel.lib.mmr.TDMapData;
import velnerel.lib.mmr.TDPoint;

public class Map extends CtrlScene {

	/**
	 * Set by useSkill, onReleased and btnNotified; the next draw calls eraseCmdButton, which
	 * removes the radial buttons, clears tempTower and resets this flag.
	 */
	static boolean bEraseBtn = false;

	/**
	 * Frame counter for the radial menu: _drawCmdButton builds cmdBtnList on the frame where it
	 * equals 1, adds one on each frame the menu is not finished, and changeTempTowerState puts it
	 * back to 0 once the real buttons exist.
	 */
	static int nCmdBtnBlock = 0;			// 명령 버튼 생성 중

	public static boolean bTutorial = false;

	static boolean bEasyMode = false;		// 이지 모드 여부. (배틀별 등급 제한)
	static boolean bChallengeMode = false;	// 도전 모드
	/**
	 * Read by index: 0 starting life, 1 starting gold, 2 airstrike uses, 3 multiplies elapsed
	 * seconds in the time score, 5 multiplies remaining life, 4 and 6-8 are bonuses added only
	 * when alive, 12 selects one of the entries from 9 up for nDownRating[0], and 13 divides the
	 * total score into block points.
	 */
	static int[] nChallengeData = new int[16];
	/**
	 * Challenge mode fills only entry 0 (100 when nChallengeData[12] is not positive); easy mode
	 * reads all four from wave scene 2.
	 */
	static int[] nDownRating = new int[4];	// 전투 시작시 배틀별 하락시킬 급수
	static int nDownArmor = 0;

	static boolean bEndedWave = false;
	public static int nEnemyUnitCount = 0;

	static int nGlobalBuffValue = 0;		// 일반적으로 적용될 수치 <원하는 값을 미리 설정해서 사용>
	static int nGlobalBuffType = 0;			// (박스몬스터가 주는 보너스) 1 - 유닛의 공격력 증가, 2 - 골드 증가, 3 - 생명력 회복, 4 - 적 유닛 기절, 5 - 적 유닛 생명력 감소, 6 - 우리편 생명력 회복, 7 - 적 생명력 회복, 8 - 적 이속 증가, 9 - 타워 사정 거리 증가, 10 - 골드 감소
	static int nTempBuffType = 0;
	/**
	 * Set per buff type in globalBuff; drawGlobalBuff uses it both for the hold deadline and as
	 * the denominator of the remaining-time bar.
	 */
	static int nBuffTime = 10000;			// 버프 지속 시간
	static long tGlobalKeepBuff = 0;		// 글로벌 버프가 남아 있을 시간.
	/**
	 * Start time of the 500 ms slide-in or slide-out animation of the buff banner.
	 */
	long tGlobalBuffAni;

	public static int nShowCmdBtn = 0;				// 0 - 비호출 1 - Base Tower 선택 단계 2 - 등급업/SuperTower 선택 단계 3 - 매각 선택 단계 
	public static long tShowCmdBtnTime = 0;

	static boolean bInputRP = false;				// 마우스를 누를 때 소환 지점을 변경하기 위해 버튼을 누를 경우 거리 연산을 위해 플래그 적용
	
	/**
	 * Loaded from the stage's map data; twList gives the tower slots, nRPArray their rally angles,
	 * ptList the lane paths and xGoalPoint/yGoalPoint the goal.
	 */
	public TDMapData mapData = null;
	/**
	 * Children 0-6 are the fixed HUD buttons from _addMainButtons and are indexed directly (2-4
	 * skills, 5 next wave, 6 airstrike); radial command buttons follow from index UI_BNT_COUNT on.
	 */
	CtrlScene buttons = new CtrlScene();
	/**
	 * Boundary between fixed HUD buttons and radial buttons; enableCmdButton, _eraseCmdButton and
	 * drawCmdButton only touch children at or past this index.
	 */
	int UI_BNT_COUNT = 0;			// Conditional Button Count

	int nHeroTowerCount = 0;		// 히어로 타워를 추가하면 1 증가.
	boolean bEnabledSkill[] = new boolean[4];				// 카운팅된 번호의 스킬이 사용가능하면 true (Nuclear, Freeze, Cymbals, Airplane)
	boolean bEnabledBaseTower[] = new boolean[4];			// 카운팅된 번호의 타워가 사용가능하면 true  (궁수, 폭탄병, 병영, 히어로)
	boolean bEnabledSuperTower[] = new boolean[8];			// 카운팅된 번호의 슈퍼타워가 사용가능하면 true
	Skill mySkillList[];
	/**
	 * nGold and nCurLife are changed by adding or subtracting def.protectData amounts and are
	 * shown through def.getProtectData; nLife is the cap for life regeneration and the base of the
	 * star rating.
	 */
	int nStage, nGold , nLife, nCurLife;

	/**
	 * Indexed by base tower type 0-3; super prices are indexed type * 2 + variant, so the bomber's
	 * second super tower is entry 3.
	 */
	int nInitTowerPrice[] = new int[4];
	int nSuperTowerPrice[] = new int[8];

	/**
	 * Strip of icons and counts for the next wave, rebuilt by makeMonInfoImage whenever the
	 * next-wave button appears.
	 */
	Image imgMonsterInfo = null;			// 몬스터 정보 표시를 위해 미리 만들어진 이미지

	Motion motionBabyFace = null;			// 좌측 하단 베이비 페이스
	
	int nMaxLane;
	int nWaveClearGold;
	int nBoxCreativeRate = 0;				// 박스 몬스터를 생성할 확률 (단위:%)
	int nBoxMonsterHP = 0;
	int nJoJoHP = 0;						// 잠보를 생성했을때 그 유닛의 체력.

	/**
	 * nCurrentWave is -1 until the first wave starts; _goNextWave pre-increments it, so it indexes
	 * waveArray and tWaveStartingTime from then on.
	 */
	int nTotalWave , nCurrentWave;
	int nTotalMonsterCount = 0;
	long tChallenge;

	int nPlaneSkillCount = 0;		// 이번 배틀에서 공습 스킬을 사용할 수 있는 횟수.
	/**
	 * Wave data must not exceed these sizes: _readStageData writes entry j straight into the
	 * 100-slot arrays, and prepare assumes at most 32 distinct unit types and lanes per wave.
	 */
	final int WAVE_MAX_UNITCLASS = 32;		// 스테이지 유닛을 읽을때 사용
	final int WAVE_MAX_UNITCNT = 100;
	/**
	 * Spawn schedule of one wave, filled entry by entry by _readStageData and summarised by
	 * prepare().
	 */
	class waveClass {
		int nextWaveDelay = 0;									// 다음 웨이브까지 대기시간.
		int[] curWaveUsedLine = new int[WAVE_MAX_UNITCLASS];	// 지정된 웨이브에서 생성할 라인.

		int curWaveUnitCnt = 0;									// 지정된 웨이브에서 생성될 유닛 수의 합.
		int[] curWaveUnitType = new int[WAVE_MAX_UNITCLASS];
		int[] curWaveUnitTypeCnt = new int[WAVE_MAX_UNITCLASS];

		int tCreate[] = new int[WAVE_MAX_UNITCNT];				// 유닛 생성하기 위해 설정된 시간
		int nUnitType[] = new int[WAVE_MAX_UNITCNT];			// 생성할 유닛 타입
		int nLine[] = new int[WAVE_MAX_UNITCNT];				// 생성할 라인
		
		/**
		 * Builds the wave's distinct unit types, storing type + 1 so that 0 marks an empty slot;
		 * the first sighting only records the type, so curWaveUnitTypeCnt holds the count minus
		 * one. Example: nUnitType {3, 3, 5} gives curWaveUnitType {4, 6, 0, ...} and counts {1,
		 * 0}, which makeMonInfoImage shows as 2 and 1.
		 */
		void prepare() {
			int i,j,n;
			for(i = 0 ; i < curWaveUnitCnt ; i++) {
				n = nUnitType[i];
				for(j = 0 ; j < curWaveUnitCnt ; j++) {
					if(curWaveUnitType[j] == n + 1)	{
						curWaveUnitTypeCnt[j]++;
						break;
					} else {
						if(curWaveUnitType[j] == 0) {
							curWaveUnitType[j] = n + 1;
							break;
						}
					}
				}
			}
			// Same +1 encoding for the distinct lanes; searchStartWaveBtn subtracts 1 again to
			// find each lane's path.
			for(i = 0 ; i < curWaveUnitCnt ; i++) {
				n = nLine[i];
				for(j = 0 ; j < curWaveUnitCnt ; j++) {
					if(curWaveUsedLine[j] == n + 1)	break;
					else {
						if(curWaveUsedLine[j] == 0) {
							curWaveUsedLine[j] = n + 1;
							break;
						}
					}
				}
			}
		}
	}
	waveClass waveArray[] = null;
	/**
	 * Filled when a wave starts; manageWave measures spawn times from it.
	 */
	long[] tWaveStartingTime = null;					// 실제 다음 웨이브가 시작한 시간 (유저 변동 가능)
	long tNextWaveIdle = 0;								// 다음 웨이브가 생성되기를 기다리는 시간.
	/**
	 * 1 when the idle timer ran out, 2 when the player pressed the next-wave button; manageWave
	 * passes "== 2" as byPlayer, so only 2 pays the early-call gold.
	 */
	int nGoNextWave = 0;								// 다음 웨이브로 가고자 하는 요구가 있을 경우 있을 경우. 

	boolean bCheckAliveSoldier = false;					// 업적을 위해 생존 병사를 확인할지 여부

	static int nCurCreatingUnit;			// 현재 생성 된 유닛 카운트
	static int nLastUnitCnt;				// 현재 웨이브의 마지막 유닛 카운트

	boolean bLifeRegen = false;		// 생명력이 재생되었는지 여부
	int nHasTrap = 0;				// 현재 플레이에서 설치된 덫 카운트 (특화 맥스 트랩)
	int nMaxTrapCnt;				// 특화 최대 트랩갯수

	/**
	 * Only one box monster can exist: addBoxMonster does nothing while this is set or a buff is
	 * active, and rendering clears it when the monster dies (after globalBuff has used its
	 * position) or reaches the goal.
	 */
	Unit_BoxMon unitBoxMon = null;		// 박스몬스터가 나왔을 경우에 지정되서 같이 호출되는 것들이 각각 중복되어 나오지 않도록 해주는 모니터링.

	/**
	 * At most five lane markers fit, matching the five-slot coordinate arrays below.
	 */
	int startWaveBtnCnt = 0;				// 웨이브가 멈춰 있는 동안 하나 이상의 라인이 출발 지점이 될 수 있땀.
	int xStartWaveBtn[] = new int[5];		// 그의 버튼 강조를 위해 라인별 출발지점 정보를 업데이트.
	int yStartWaveBtn[] = new int[5];
	boolean bShowGoWaveBtn = false;
	long tWaveMonsterInfoTime = 0;

	/**
	 * Tower whose range and radial menu are shown; _eraseCmdButton clears it unless forced.
	 */
	public static TowerBase tempTower;

	double nMapPointDistance[] = null;
	int nMapPoint[][][] = null;

	/**
	 * Both feed the challenge gold-efficiency score in calcScore.
	 */
	int nUsedGold = 0;
	int nAcquiredTotalGold = 0;
	/**
	 * Pending tower changes set by btnNotified and applied by the next draw, so the child list is
	 * rebuilt only inside the draw pass.
	 */
	public TowerBase towerComplete = null;
	public TowerBase towerSell = null;
	public TowerBase towerSuperUpgrade = null;

	int xScroll, yScroll;

	StageData stageData;

	int nGlobalBuffState = 0;	// 0.글로벌 버프 없음 / 1.올라오는 중 / 2.유지 중 / 3.내려가는 중

	/**
	 * 0 when no skill is armed, otherwise the skill index + 1 waiting for a target; input handlers
	 * treat values below 10 as an armed skill.
	 */
	int nUseSkill = 0;
	/**
	 * Cooldowns are kept in milliseconds (template seconds times 1000) and compared with
	 * WorldTimer times.
	 */
	int[] nSkillCoolTime = new int[4];
	int[] nSkillDamage = new int[4];

	int nMiniBombCount = 0;

	ArrayList<MyObj> objs;
	ArrayList<MyObj> effObjs;
	
	int nCmdIncY = 0;		// 키운 타워가 위쪽에 있는 경우 명령 버튼 출현을 하강 시키기 위해 사용되는 보정값.
	int nCmdStartAngle = 0;
	int nCmdBtnLength = 100;
	int nCmdBtnShowTime = 300;
	/**
	 * Rows are without and with a rally-point button; each value n becomes foreground image n + 6,
	 * so 0 is upgrade, 1 is sell and 2 is rally point.
	 */
	int cmdArray[][] = {{0, 1},{0, 2, 1}};
	int cmdArray2[][] = {{0, 1, 2}, {0, 1, 10, 2},};
	/**
	 * Offsets of the price digits inside a radial button, indexed by button type 0 (large) or 1
	 * (small).
	 */
	int xCost[] = {40, 36};
	int yCost[] = {55, 48};

	/**
	 * Specification of one radial button before it becomes a CtrlButton: type picks the background
	 * image (0 large, 1 small, 10 no price, 1000 attack priority), subType the foreground image,
	 * and notification the ID delivered to btnNotified.
	 */
	class cmdBtn {
		int type, subType, notification, idx, gold;
		boolean bDisable = false;
		boolean bLock = false;
	}
	int nBtnSpacingAngle = 0;
	ArrayList<cmdBtn>cmdBtnList = new ArrayList<cmdBtn>();
	int xPriorityBtn = 0;

	/**
	 * Set by calcScore so endOfGame resolves a battle only once.
	 */
	boolean bEOG = false;
	int nResultStar = 0;
	int nTotalScore = 0;
	int nChallengeScore[] = new int[10];

	Unit selectedUnit = null;
	Unit selectedEnemy = null;

	int nGameSpeed[] = {1, 2, 4};

	public Map() {
		mySkillList = null;
		objs = new ArrayList<MyObj> ();
		effObjs = new ArrayList<MyObj> ();
		bClipping = false;
	}

	/**
	 * Order matters: reset() drops the old skill list and map, readStageData loads everything, and
	 * resetSkill then recreates the four skills. Returns false when StageData cannot prepare the
	 * stage, leaving the scene reset but empty.
	 */
	boolean prepare(int _nStage) {
		reset();
		nStage = _nStage;
		if (readStageData(_nStage) == false) {
			return false;
		}
		resetSkill();
		return true;
	}

	/**
	 * Chooses the tower's idle frame from its level without playing a build animation, which
	 * forced towers need. Archers step 2 frames per level, bombers 4 and barracks or heroes 3; a
	 * level-2 bomber gets TOWER_OFFSET + 6.
	 */
	void setTowerMotion(TowerBase t) {
		if (t.nType == 0) {
			Tower_Archer twr = (Tower_Archer)t;
			twr.mtTower.setMotion(twr.TOWER_OFFSET + 2 + ((twr.nLevel - 1) * 2), 100);
			twr.archerMotion[0].setMotion((twr.nLevel - 1) * 16, twr.nMotionDelay);
			twr.archerMotion[1].setMotion((twr.nLevel - 1) * 16 + 8, twr.nMotionDelay);
		} else if (t.nType == 1) {
			t.mtTower.setMotion(t.TOWER_OFFSET + 2 + ((t.nLevel - 1) * 4), 100);
 		} else if ((t.nType == 2) || (t.nType == 3)) {
 			t.mtTower.setMotion(t.TOWER_OFFSET + 2 + ((t.nLevel - 1) * 3), 100);
		} else if (t.nType >= 10 && t.nType <= 13) {
			t.mtTower.setMotion(t.TOWER_OFFSET + 1, 10000);
		}
	}

	/**
	 * Turns the empty slot at child index idx into a tower: addTower2 inserts the new tower at
	 * idx, which pushes the old slot to idx + 1 where it is removed, and removeTower drops the
	 * slot's draw entry from objs.
	 */
	TowerBase addTower(int idx, int nType) {
		final TowerBase t = (TowerBase)child.get(idx);
		t.nPrice = nInitTowerPrice[nType];
		t.nType = nType;
		removeTower(t);
		final TowerBase addT = addTower2(t.nType, t.cx, t.cy, -1, t.xRallyPoint, t.yRallyPoint, -1, t.nPrice, idx);
		child.remove(idx + 1);
		addT.setState(6);
		return addT;
	}

	/**
	 * Applies a level-up without charging gold, for towers placed by stage data; the price grows
	 * by the unprotected next price, and applyMastery runs after _prepareData so the mastery
	 * bonuses are added to the new level's values.
	 */
	void upgradeTower(int idx) {
		final TowerBase t = (TowerBase)child.get(idx);
		t.nPrice += def.getProtectData(t.nNextPrice);
		t.upgrade();
		t._prepareData();
		applyMastery(t, t.nType);
	}
	
	/**
	 * The super type code is nType * 2 + 10 + variant: archer 10-11, bomber 12-13, barrack 14-15,
	 * hero 16-17 (hero variant 1 gives 17). For barracks and heroes, upgradeUnits moves the living
	 * units to the new tower before the old tower's entry goes away.
	 */
	TowerBase superUpgradeTower(int idx, int nSType) {
		final TowerBase t = (TowerBase)child.get(idx);
		t.nLevel++;
		t.nPrice += nSuperTowerPrice[t.nType * 2 + nSType];
		t.nSuperType = nSType;
		final int tempType = t.nType * 2 + 10 + t.nSuperType;
		TowerBase sTower;
		if(tempType >= 14 && tempType <= 17) {
			sTower = addTower2(tempType, t.cx, t.cy, -1, t.xRallyPoint, t.yRallyPoint, t.nSuperType, t.nPrice, idx);		// X Y 소환지점 작동.
			upgradeUnits(t, sTower, tempType);
			removeTower(t);
			child.remove(idx + 1);
		} else {
			sTower = addTower2(tempType, t.cx, t.cy, -1, t.xRallyPoint, t.yRallyPoint, t.nSuperType, t.nPrice, idx);
			removeTower(t);
			child.remove(idx + 1);
		}
		sTower.nRallyPointAngle = t.nRallyPointAngle;
		sTower.nPriorityType = t.nPriorityType;
		sTower.setState(6);
		return sTower;
	}

	/**
	 * Same as the eight-argument addTower except that the tower is inserted at index instead of
	 * appended. An unknown type code creates nothing and returns null.
	 */
	TowerBase addTower2(int _nType, int x, int y, int ra, int xR, int yR, int nSType, int price, int index) {
		TowerBase t = null;
		switch(_nType) {
		case 0 :
			t = new Tower_Archer(this);
			break;
		case 1 :
			t = new Tower_Bomber(this);
			break;
		case 2 :
			t = new Tower_Barrack(this);
			break;
		case 3 :
			t = new Tower_Hero(this);
			nHeroTowerCount++;
			break;
		case 10:
		case 11:
		case 12:
		case 13:
			t = new Tower_SuperGrade(this);
			break;
		case 14:
			t = new Tower_SuperBarrackS(this);
			break;
		case 15:
			t = new Tower_SuperBarrackL(this);
			break;
		case 16:
			t = new Tower_SuperHeroD(this);
			break;
		case 17:
			t = new Tower_SuperHeroH(this);
			break;
		}
		if(t != null ) {
			// Base types start at level 1; super towers keep the level of the tower they replace.
			if(_nType < 10) t.nLevel = 1;
			if (nSType != -1) {
				// Any nSType other than -1 marks a super tower, and its bit index is derived from
				// the type code, not from nSType: type 17 records bit 7.
				t.nSuperType = _nType - 10;
				buildCompletSuperTower(t);
				// Achievement 23 fires once all eight super tower bits have been recorded.
				if (countSuperTower() >= 8) theCommon.insertAchievement(23, true);
			}
			t.nPrice = price;
			t.prepare(x, y, 100, 100, ra/*angle*/, xR, yR, _nType);
			insertChild(t, index);
			final MyObj o = new MyObj ();
			// Y is set to cy + 30 so that sorting draws the tower in depth order with the units
			// around its base.
			o.set(0, t.cy + 30, OBJ_TOWER, 0, 0);
			o.pTower = t;
			_addObj(o);
			applyMastery(t, _nType);
		}
		return t;
	}

	/**
	 * Creates the seven fixed HUD buttons, starting each from one position with a timed move call;
	 * _drawMainCmdBtn waits for bMove to clear before drawing overlays. UI_BNT_COUNT must equal
	 * the number of buttons added here.
	 */
	void _addMainButtons () {
		CtrlButton btn;
		Image img;
		int i;

		img = png.prepareImages (3, 2);
		img.bRetain = true;
		// Counting down puts notify 1 (speed) at child 0 on the left and notify 0 (lobby) at child
		// 1 on the right.
		for (i = 1 ; i >= 0 ; i--) {
			btn = new CtrlButton (GameView.ASW - ((int)img.getWidth() + 25) * (i + 1), 5, img);
			btn.setNotify (new CtrlNotify (this, i));
			btn.move (GameView.ASW, 5, 1000);
			buttons.addChild (btn);
		}
		img = png.prepareImages (5, 0);
		img.bRetain = true;
		int HIDDEN_MOVE = (int)img.getHeight () + 2;
		// i = 2, 1, 0 gives notify IDs 3, 4, 5 at children 2, 3, 4, which btnNotified maps to
		// skills 0-2 by subtracting 3.
		for (i = 2 ; i >= 0 ; i--) {
			btn = new CtrlButton (GameView.ASW - ((int)img.getWidth () + 3) * (i + 1), GameView.ASH - HIDDEN_MOVE + 20, img);
			Image imgFG = png.prepareImages (5, (2 - i) * 2 + 1);
			imgFG.bRetain = true;
			btn.setFGImage (imgFG);
			Image imgD = png.prepareImages (5, (2 - i) * 2 + 2);
			imgD.bRetain = true;
			btn.setDisabledFGImage (imgD);
			btn.setNotify (new CtrlNotify (this, 2 - i + 3));
			btn.move (GameView.ASW, GameView.ASH - HIDDEN_MOVE, 1000);
			btn.bDisable = true;
			buttons.addChild (btn);
		}
		img = png.prepareImages (5, 7);
		img.bRetain = true;
		HIDDEN_MOVE = (int)img.getHeight () + 2;
		btn = new CtrlButton (0, GameView.ASH - HIDDEN_MOVE, img); // upward
		btn.setNotify (new CtrlNotify (this, 6));
		Image imgFG = png.prepareImages (5, 8);
		imgFG.bRetain = true;
		btn.setFGImage (imgFG);
		Image imgD = png.prepareImages (5, 9);
		imgD.bRetain = true;
		btn.setDisabledFGImage (imgD);
		btn.move (-((int)img.getWidth()), GameView.ASH - HIDDEN_MOVE, 500);
		btn.bDisable = true;
		buttons.addChild (btn);
		img = png.prepareImages (5, 13);
		img.bRetain = true;
		HIDDEN_MOVE = (int)img.getHeight () + 2;
		btn = new CtrlButton (GameView.ASW - 410, GameView.ASH - (int)img.getHeight (), img);
		btn.setNotify (new CtrlNotify (this, 7));
		imgFG = png.prepareImages (5, 14);
		imgFG.bRetain = true;
		btn.setFGImage (imgFG);
		btn.setDisabledFGImage (img);
		btn.move (GameView.ASW, GameView.ASH - HIDDEN_MOVE, 1000);
		btn.bDisable = true;
		buttons.addChild (btn);
		buttons.bClipping = false;
		UI_BNT_COUNT = 7;
	}

	/**
	 * Reads the stage's wave text. Scene 0 holds the wave count, gold, life, lane count and
	 * wave-clear gold; scene 1 the box-monster settings; scene 2 the easy-mode ratings; scene 10
	 * and up the forced towers. Loading percent is raised in steps of 10, with a sleep after each.
	 */
	void _readStageData() {
		int createTime;
		
		theText.setText(stageData.getWaveData(), false);
		theText.readScene(0);
		nTotalWave = theText.getIntArg (0);

		// Challenge mode takes gold, life and airstrike count from nChallengeData and turns off
		// wave-clear gold and box monsters.
		if (bChallengeMode) {
			nGold = nChallengeData[1]; nCurLife = nLife = nChallengeData[0];
			nPlaneSkillCount = nChallengeData[2];
			nMaxLane = theText.getIntArg (3);
			nWaveClearGold = 0;
			nBoxCreativeRate = 0;
			nBoxMonsterHP = 10; nJoJoHP = 10;

			// The entry is chosen by the unprotected value of entry 12 plus 8, so a value of 1
			// reads entry 9.
			if (nChallengeData[12] > 0)
				nDownRating[0] = def.getProtectData(nChallengeData[def.getProtectData(nChallengeData[12]) + 9 - 1]);
			else
				nDownRating[0] = 100;
		} else {
			nGold = def.protectData(theText.getIntArg (1));
			nCurLife = nLife = def.protectData(theText.getIntArg (2));
			nMaxLane = theText.getIntArg (3);
			nWaveClearGold = theText.getIntArg (4);
			theText.readScene (1);
			nBoxCreativeRate = theText.getIntArg (0);
			nBoxMonsterHP = theText.getIntArg (1);
			nJoJoHP = theText.getIntArg (2);
			if (bEasyMode) {
				theText.readScene (2);
				for(int i = 0 ; i < 4 ; i++) nDownRating[i] = theText.getIntArg (i);
			}
		}

		theCommon.nLoadingPercent = 10;
		try { Thread.sleep(theCommon.nLoadingSleep); } catch(final Exception e) {}

		// 웨이브별 데이터 생성 및 변수 초기화
		if (waveArray != null) {
			for(int i = 0 ; i < waveArray.length ; i++) waveArray[i] = null;
			waveArray = null;
		}
		if (tWaveStartingTime != null) tWaveStartingTime = null;

		tWaveStartingTime = new long[nTotalWave];
		waveArray = new waveClass[nTotalWave];
		nTotalMonsterCount = 0;
		for(int i = 0 ; i < nTotalWave; i++) {
			waveArray[i] = new waveClass();
			int j = 0;
			while(true) {
				// Wave i, entry j is scene (i + 1) * 100 + j, so the fourth entry of the second
				// wave is scene 203.
				theText.readScene ((i + 1) * 100 + j);
				createTime = theText.getIntArg(0);
				// An entry whose creation time is 0 ends the wave: its arg 2 becomes the idle
				// delay, j becomes the unit count, and prepare() builds the summaries.
				if (createTime == 0) {									// <5> 웨이브 종료 (field delay - 다음 웨이브까지 대기 시간.)
					waveArray[i].nextWaveDelay = theText.getIntArg(2);
					waveArray[i].curWaveUnitCnt = j;
					waveArray[i].prepare();
					if (i == nTotalWave / 2) {
						theCommon.nLoadingPercent = 20;
						try { Thread.sleep(theCommon.nLoadingSleep); } catch(final Exception e) {}
					}
					break;
				} else {												// <4> 유닛의 종류 및 등장 시간 설정.
					waveArray[i].tCreate[j] = createTime;
					// The unit type is drawn by theApp.getRand from the bounds in args 1 and 2, so
					// a wave can differ between plays.
					waveArray[i].nUnitType[j] = theApp.getRand(theText.getIntArg (1), theText.getIntArg (2));
					waveArray[i].nLine[j] = theText.getIntArg (3);
					j++; nTotalMonsterCount++;
				}
			}
		}
		theCommon.nLoadingPercent = 30;
		try { Thread.sleep(theCommon.nLoadingSleep); } catch(final Exception e) {}
		
		// 타워 기본 데이터 배치.
		try {
			if (mapData != null) { mapData.delete(); mapData = null; }
			mapData = new TDM ().load (stageData.getMapData ());
			for (int i = 0 ; i < mapData.twList.size (); i++) {
				final TDPoint pt = mapData.twList.get (i);
				addTowerBase (pt.x, pt.y, mapData.nRPArray[i], 0, 0);
			}
		} catch (final Exception e) {
		}

		// 타워 데이터 배치.
		if (theText.readScene (10)) {
			final int cnt = theText.getIntArg(0);
			if (cnt > 0) {
				TowerBase t;
				final ForcedAddTower[] fat = new ForcedAddTower[cnt];
				int k, l;
				for (k = 0 ; k < cnt ; k++) {
					fat[k] = new ForcedAddTower ();
					theText.readScene (k + 11);
					fat[k].idx = theText.getIntArg (0);
					fat[k].type = theText.getIntArg (1);
					fat[k].levelup = theText.getIntArg (2);
					fat[k].sType = theText.getIntArg (3);
				}
				for (k = 0 ; k < cnt ; k++) {
					t = addTower (fat[k].idx, fat[k].type);
					for (l = 0 ; l < fat[k].levelup ; l++) upgradeTower (fat[k].idx);
					if (fat[k].sType > 0) t = superUpgradeTower (fat[k].idx, fat[k].sType - 1);
					setTowerMotion (t);
				}
			}
		}
		theCommon.nLoadingPercent = 40;
		try { Thread.sleep(theCommon.nLoadingSleep); } catch(final Exception e) {}
	}
	/**
	 * initGameData must run after _readStageData, because it adds mastery gold and life on top of
	 * the stage values and then refills nCurLife.
	 */
	boolean readStageData(int nStage) {
		if (stageData != null) stageData.release();
		stageData = null;
		stageData = new StageData ();
		if(!stageData.prepareingGameData(nStage)) return false;
		_readStageData();
		initGameData();
		return true;
	}

	/**
	 * Tries the local file "<nNo>.mtx" first, passes its bytes through def.DecryptBuffer and loads
	 * them into theText. On any exception it falls back to theText.read(1, nNo); since
	 * bDownloadData stays false here, that fallback decides the result.
	 */
	public boolean readGameData(int nNo) {
		boolean bDownloadData = false;
		try {
			ContextWrapper cw = new ContextWrapper(GameView.mContext);

			final FileInputStream is = cw.openFileInput(nNo + ".mtx");
			final byte[] data = new byte[is.available()];
			is.read(data);
			is.close();
			def.DecryptBuffer(data, 0, data.length);
			theText.setText (data);
			return true;
		} catch (final Exception e) {
			if (!bDownloadData) {
				return theText.read (1, nNo);
			}
		}
		return false;
	}

	//내부 수치값 계산. 외부에서 참조하는 값이 아님.
	void initGameData() {
 		readGameData(1000);
		int nR, i, j, idx;
		// Mastery 30 is a percentage discount on every tower price; with nR = 10, a 70-gold tower
		// costs 70 - 70 * 10 / 100 = 63.
		nR = theCommon.findMasteryID(30).getAuctualEffValue();
		for(i = 0 ; i < 4 ; i++) {		// 아처, 머시메, 병영, 히어로
			// Base tower prices come from scenes 1000, 2000, 3000 and 4000, and super prices from
			// scenes 5000-5007 in type * 2 + variant order.
			theText.readScene((i  + 1) * 1000);
			nInitTowerPrice[i] = theText.getIntArg(0);
			if(nR > 0) nInitTowerPrice[i] -= (nInitTowerPrice[i] * nR / 100);
			for(j = 0 ; j < 2 ; j++) {
				idx = (i * 2) + j;
				theText.readScene(idx + 5000);
				nSuperTowerPrice[idx] = theText.getIntArg(0);
				if(nR > 0) nSuperTowerPrice[idx] -= (nSuperTowerPrice[idx] * nR / 100);
			}
		}
		theText.readScene (200);
		final int nLen = nSkillCoolTime.length;
		for(i = 0 ; i < nLen  ; i++) {		// 스킬 쿨타임, 데미지만 템플릿에 들어감.
			// Scene 200 holds the four cooldowns in seconds, then the four damages. Skills 0-2
			// subtract masteries 1030-1032; a 20-second cooldown with a 2000 mastery becomes 18000
			// ms. The airstrike gets no reduction.
			nSkillCoolTime [i] = theText.getIntArg (i) * 1000 - ((i < 3) ? theCommon.findMasteryID(i + 1030).getAuctualEffValue() : 0);
			nSkillDamage [i] = theText.getIntArg (nLen + i);
			if(i == 0) {
				nSkillDamage[i] += theCommon.findMasteryID(1040).getAuctualEffValue();
				nMiniBombCount = theCommon.findMasteryID(1050).getAuctualEffValue();	
			} else if(i == 2) nSkillDamage[i] += theCommon.findMasteryID(1022).getAuctualEffValue();
		}
		for(i = 0 ; i < 3 ; i++)	{
			// Skills 0-2 unlock through masteries 1010-1012; the tutorial unlocks all three.
			bEnabledSkill[i] = (theCommon.findMasteryID(i + 1010).getLevel() > 0);
			if(bTutorial) bEnabledSkill[i] = true;
		}
		if (bChallengeMode) bEnabledSkill[3] = def.getProtectData(nPlaneSkillCount) > 0;
		else bEnabledSkill[3] = def.getProtectData(theCommon.nItemSkill) > 0;

		for(i = 0 ; i < 4 ; i++)	{
			// Base towers unlock through masteries 2010, 3010, 4010 and 5010.
			bEnabledBaseTower[i] = theCommon.findMasteryID((i * 1000) + 2000 + 10).getLevel() > 0;
			if(bTutorial) bEnabledBaseTower[i] = true;
		}
		for(i = 0 ; i < 8 ; i++)	{
			// Super towers unlock in pairs per base type; i = 5 checks 2050 + 2000 + 1 = 4051.
			bEnabledSuperTower[i] = theCommon.findMasteryID(2050 + (i / 2)*1000 + (i %2)).getLevel() > 0;
			if(bTutorial) bEnabledSuperTower[i] = true;
		}
		nGold += def.protectData(theCommon.findMasteryID(10).getAuctualEffValue());
		nLife += def.protectData(theCommon.findMasteryID(11).getAuctualEffValue());
		nCurLife = nLife;
	}

	/**
	 * The per-frame order is draw (which also applies pending tower changes), then spawning, then
	 * the end-of-battle check.
	 */
	void gogogo(final Graphics g) {
		draw(g);
		manageWave();
		endOfGame();
	}

	/**
	 * Starts a requested wave first, then spawns at most one unit per frame, once the time since
	 * the wave started exceeds tCreate * 100. Example: tCreate 25 spawns after 2500 WorldTimer
	 * units.
	 */
	void manageWave() {
		if(nGoNextWave > 0) {
			_goNextWave(nGoNextWave == 2);
			nGoNextWave = 0;
		}
		if(nCurrentWave < 0 || nTotalWave < nCurrentWave + 1) return;
		final waveClass wc = waveArray[nCurrentWave];
		// Only the next unspawned entry is tested, so entries must be in ascending time order; a
		// later entry with an earlier time waits for the one before it.
		if (wc.curWaveUnitCnt > nCurCreatingUnit) {		// 현재 웨이브에서 좌측 조건으로 맞지 않으면 더이상 유닛을 생성하지 않는다.
			final int nT = (int)(WorldTimer.getTime() - tWaveStartingTime[nCurrentWave]);
			if (nT > wc.tCreate[nCurCreatingUnit] * 100) {
				addUnit (wc.nUnitType[nCurCreatingUnit], wc.nLine[nCurCreatingUnit], null, false);
				nCurCreatingUnit++;
				if (nCurCreatingUnit == wc.curWaveUnitCnt) nLastUnitCnt = nCurCreatingUnit;
			}
		} else if ((nCurrentWave + 1) < nTotalWave) {
			if (bShowGoWaveBtn == false) {
				searchStartWaveBtn();
				tNextWaveIdle = WorldTimer.getTime() + (wc.nextWaveDelay * 100);
			} else if (tNextWaveIdle < WorldTimer.getTime()) nGoNextWave = 1;
 		} else bEndedWave = true;
	}
	/**
	 * Backdates each skill's last use by 500000 so any cooldown shorter than that is ready when
	 * the first wave begins.
	 */
	void resetSkillCooltime() {
		for(int i = 0 ; i < 4 ; i++) mySkillList[i].tSavedCoolTime = WorldTimer.getTime() - 500000;
	}
	/**
	 * Stages whose number ends in 5 (for example 15) loop track 2, all others track 7; the other
	 * track is stopped first so only one plays.
	 */
	void playBGSnd() {
		if ((theCommon.nCurrentStage % 10) == 5) {
			theSound.stopSound(7);
			theSound.playSound(2, true, 1000);
		} else {
			theSound.stopSound(2);
			theSound.playSound(7, true, 1000);
		}
	}
	/**
	 * Does nothing unless the next-wave button is showing, which keeps a double request from
	 * skipping a wave.
	 */
	void _goNextWave(boolean byPlayer) {
		if (bShowGoWaveBtn) {
			bShowGoWaveBtn = false;
			if (nCurrentWave + 1 > nTotalWave) return;
			playBGSnd();
			// The first wave starts the challenge clock, makes all skills ready and sets the trap
			// cap from masteries 12 and 31; later waves regenerate life by mastery 21, capped at
			// nLife.
			if (nCurrentWave == -1) {
				tChallenge = WorldTimer.getTime();
				resetSkillCooltime();
				// 최대 트랩 갯수 계산
				nMaxTrapCnt = theCommon.findMasteryID(12).getLevel() + theCommon.findMasteryID(31).getAuctualEffValue();
			} else {
				if ((bLifeRegen == false) && (nCurLife < nLife)) {				// 생명력 회복..
					nCurLife += def.protectData(theCommon.findMasteryID(21).getAuctualEffValue());
					if (nLife < nCurLife) nCurLife = nLife;
				}
			}
			if (byPlayer && (nCurrentWave >= 0)) {
				// Calling early pays one gold per 500 remaining idle time units: 4200 units left
				// gives 8 gold. The tutorial still pays but does not count toward
				// nWaveFastCallGold.
				final int nG = (int)(tNextWaveIdle - WorldTimer.getTime()) / 500;
				if (nG > 0) {
					if (bTutorial == false) theCommon.nWaveFastCallGold += nG;
					CtrlButton btn = (CtrlButton)buttons.getChildAt (5);
					addGold (nG, 0, btn.x + 90, btn.y + 10);
				}
				bCheckAliveSoldier = true;
			}
			addTrap();
			addBoxMonster();
			nCurCreatingUnit = 0;
			// nCurCreatingUnit is reset before the index moves, so the first pass of manageWave on
			// the new wave spawns from entry 0.
			tWaveStartingTime[++nCurrentWave] = WorldTimer.getTime();		// 실제 다음 웨이브 생성 시간 저장.
			theSound.playSound(5, false, 0);
		}
	}
	/**
	 * Adds traps until nMaxTrapCnt are placed. A temporary Unit_Wolf on a random lane only
	 * supplies a path position at flow time getRnd(10000) + 5000; rendering lowers nHasTrap when a
	 * trap finishes, so spent traps are replaced at the next wave.
	 */
	void addTrap() {
		if (nHasTrap < nMaxTrapCnt) {
			int[] p = new int[2];
			for(int i = nHasTrap ; i < nMaxTrapCnt ; i++) {
				Unit u = new Unit_Wolf();
				u.preparePath( this, theApp.getRnd (nMaxLane), null);
				u.prepareData (0);
				u.setTargetedTime();
				u.calcPosition (theApp.getRnd (10000) + 5000, p);
				Trap o = new Trap(this);
				o.set(p[0], p[1], OBJ_TRAP, 0, 0);
				_addObj(o);
				nHasTrap++;

			}
		}
	}
	
	/**
	 * At each wave start there is an nBoxCreativeRate percent chance of a box monster. It drops
	 * from y = -100 onto a random lane point, carries unit type 777 and counts in nEnemyUnitCount,
	 * so the battle cannot end while it lives.
	 */
	void addBoxMonster() {
		if (unitBoxMon != null || nGlobalBuffType != 0)
			return;
		if (theApp.getRnd (100) < nBoxCreativeRate) {
			Unit_BoxMon u = new Unit_BoxMon();
			u.loadMotion ();
			u.preparePath (this, theApp.getRnd (nMaxLane), null);
			u.prepareData (90);
			if (nBoxMonsterHP > 0) u.nCurHealth = u.nHealth = nBoxMonsterHP;
			int[] p = new int[2];
			u.setTargetedTime ();
			u._nFlowTime = theApp.getRnd (5000) + 5000;
			u.calcPosition (u._nFlowTime, p);
			u.nState = Unit.UNIT_DROP;
			u.nObjType = OBJ_UNIT_E;
			u.nUnitType = 777;
			u.sx = p[0];
			u.sy = -100;
			u.gy = p[1];
			u.tDrop = WorldTimer.getTime ();
			u.stop ();
			nEnemyUnitCount++;
			objs.add (u);
			unitBoxMon = u;
		}
	}

	/**
	 * Marks the start of each lane the next wave uses, taking point 2 of the lane path after
	 * undoing the +1 encoding, then builds the next-wave info strip.
	 */
	void searchStartWaveBtn () {
		bShowGoWaveBtn = true;
		final int c = nCurrentWave + 1;
		startWaveBtnCnt = 0;
		for (int i = 0 ; i < waveArray[c].curWaveUsedLine.length ; i++) {
			final int p = waveArray[c].curWaveUsedLine[i];
			if (p == 0) break;
			startWaveBtnCnt++;
			xStartWaveBtn[i] = mapData.ptList[p - 1].get (2).x;
			yStartWaveBtn[i] = mapData.ptList[p - 1].get (2).y;
		}
		makeMonInfoImage(GameView.mGameCanvas);
	}

	/**
	 * Two passes: the first sizes the strip (35 icon + 16 gap + 15 per digit of each count), the
	 * second draws it. Counts 12 and 3 give (35 + 16 + 30) + (35 + 16 + 15) = 147 by 35 pixels.
	 */
	void makeMonInfoImage(final Graphics g) {
		if (imgMonsterInfo != null) imgMonsterInfo = null;
		int i, _x = 0, _y = 0, nW = 0;
		for (i = 0 ; i < waveArray[nCurrentWave + 1].curWaveUnitType.length ; i++) {
			if (waveArray[nCurrentWave + 1].curWaveUnitType[i] == 0) break;
			nW += 35; nW += 16; nW += (String.valueOf(waveArray[nCurrentWave + 1].curWaveUnitTypeCnt[i] + 1)).length() * 15;
		}
		imgMonsterInfo = Image.createImage (nW, 35);
		final Graphics imgG = imgMonsterInfo.getGraphics ();
		for (i = 0 ; i < waveArray[nCurrentWave + 1].curWaveUnitType.length ; i++) {
			final int n = waveArray[nCurrentWave + 1].curWaveUnitType[i];
			if (n == 0) break;
			// prepare stores counts minus one, so 1 is added back before display.
			final int cnt = waveArray[nCurrentWave + 1].curWaveUnitTypeCnt[i] + 1;
			imgG.drawImage(png.prepareImages (6, n - 1 + 4), _x, _y);

			_x += 35;
			imgG.drawImage(png.prepareImages (6, 3), _x, 15);
			// num
			_x += 16;
			theMisc.drawNumber(imgG, png.prepareImages (6, 2), _x, 11, 14, 20, cnt, 20);
			_x += (String.valueOf(cnt)).length() * 15;
		}
	}
	/**
	 * Bobs each lane marker with a cosine of time, up to 20 px. The shadow is scaled by yPos2 / 20
	 * and clamped at 10, so it never shrinks below half size when the marker is low.
	 */
	void drawStartWaveLane(final Graphics g) {
		if (bShowGoWaveBtn) {
			int yPos = (int)(MathExt.cos(1 + WorldTimer.getTime() / 10 % 180) * 20);
			final Image imgShadow = png.prepareImages (3, 14);
			for (int i = 0 ; i < startWaveBtnCnt ; i++) {
				int yPos2 = yPos;
				if (yPos2 < 10) yPos2 = 10;
				png.drawGeneralImageScaled (g, imgShadow, xStartWaveBtn[i] - 5, yStartWaveBtn[i], imgShadow.bmp.getWidth () * yPos2 / 20, imgShadow.bmp.getHeight () * yPos2 / 20, 3);
				png.drawGeneralImage (g, 3, 13, xStartWaveBtn[i], yStartWaveBtn[i] - 30 - yPos, 3);
			}
		}
	}
	/**
	 * The panel rises 60 px over the first 1000 ms after tWaveMonsterInfoTime (30 px at 500 ms);
	 * the icon strip is clipped to 320 by 46, so a wider strip is cut off.
	 */
	void drawMonsterInfo (final Graphics g) {
		if (bShowGoWaveBtn) {
			final long curT = WorldTimer.getTime ();
			int yPos = 60, _x = 125, _y;
			final long nT = curT - tWaveMonsterInfoTime;
			if (nT < 1000) {
				yPos = (int)(60 * nT / 1000);
			}
			_y = GameView.ASH - yPos;
			g.setAlpha (128 + 64);
			png.drawGeneralImage (g, 6, 0, _x, _y);
			g.setAlpha (255);
			g.reserveClip ();
			g.setClip (_x + 20, _y + 8, 320, 46);
			g.drawImage (imgMonsterInfo, _x + 20, _y + 8);
			g.recoverClip ();
			yPos = (int)(MathExt.cos ((curT / 5) % 180) * 10);
			if (bTutorial == false)
				png.drawGeneralImage (g, 3, 15, 10, GameView.ASH - 120 - yPos);
		}
	}
	/**
	 * Clears every per-battle field, including static ones, before a stage loads. Gold, life and
	 * wave counts are left for _readStageData to set; nCurrentWave goes back to -1.
	 */
	void reset() {
		theMMR.removeAll();
		WorldTimer.nSpeed = 1;
		nHeroTowerCount = 0;
		nCmdBtnBlock = 0;
		nEnemyUnitCount = 0;
		nUseSkill = 0;
		bShowGoWaveBtn = false;
		nMapPointDistance = null;
		bEndedWave = false;
		Unit_Hero.nHeroKilledUnit = 0;
		removeAllChild();
		objs.clear(); effObjs.clear(); buttons.removeAllChild();
		nCurrentWave = -1;
		tempTower = null;
		bLifeRegen = false;
		nHasTrap = 0;
		nAcquiredTotalGold = nUsedGold = 0;
		selectedUnit = null;
		bCheckAliveSoldier = false;
		nGlobalBuffState = nGlobalBuffType = 0;
		unitBoxMon = null;
		nDownArmor = 0;
		bEOG = false;
		int i;
		if (mySkillList != null) {
			for(i = 0 ; i < 4 ; i++)
				mySkillList[i] = null;
		}
		mySkillList = null;
		if (mapData != null) { mapData.delete(); mapData = null; }
		if (waveArray != null) {
			for(i = 0 ; i < waveArray.length ; i++) waveArray[i] = null;
			waveArray = null;
		}
		if (tWaveStartingTime != null) tWaveStartingTime = null;
		motionBabyFace = null;
		nUpgradeTowerCount = 0;
		nUsedSkillCount = 0;
		nBuildTowerCount = 0;
		nBuildCompletedSuperTower = 0;
		bInputRP = false;
		nGoNextWave = 0;
	}
	int nUpgradeTowerCount;
	int nBuildCompletedSuperTower, nBuildTowerCount;
	int nUsedSkillCount;
	/**
	 * Records the super type as bit 0-7 of a mask (the & 31 keeps the shift in range); tutorial
	 * builds are not recorded.
	 */
	void buildCompletSuperTower(TowerBase t) {
		if (bTutorial == false) nBuildCompletedSuperTower |= (1 << (t.nSuperType & 31));
	}
	int countSuperTower() {
		int i, cnt = 0;
		for (i = 0 ; i < 8 ; i++)
			if ((nBuildCompletedSuperTower & (1 << i)) != 0) cnt++;
		return cnt;
	}
	/**
	 * During buff 10, each gain loses one gold before the check, so a 1-gold gain vanishes. Type 1
	 * gains also get mastery 20 and count toward nAcquiredTotalGold; a 5-gold reward with mastery
	 * 2 gives 7.
	 */
	void addGold(int nG, int effectType, int x, int y) {
		if (nGlobalBuffType == 10) nG -= 1;		// 글로벌 버프로 얻는 골드에 대한 페널티.
		if (nG > 0) {
			switch (effectType) {
			case 0: addEffObj(x, y, OBJ_EFFECT, 1001, 100000);	break;
			case 1:
				addEffObj(x, y, OBJ_EFFECT, 1002, 100000);
				nG += theCommon.findMasteryID(20).getAuctualEffValue();
				nAcquiredTotalGold += nG;
				break;
			}
			nGold += def.protectData(nG);
			// Achievement 2 fires once the held gold reaches 3000.
			if (def.getProtectData(nGold) >= 3000) theCommon.insertAchievement(2, true);
			enableCmdButton();
		}
	}
	/**
	 * Only re-enables radial buttons that are disabled and whose stored price is now affordable;
	 * it never disables one. Locked buttons store -1 as their price, so they pass the price test
	 * and are then held back by the unlock arrays.
	 */
	synchronized void enableCmdButton() {
		if (buttons.child.size() > UI_BNT_COUNT) {
			CtrlButton btn;
			int i, type;
			boolean bEnabled;
			for (i = UI_BNT_COUNT ; i < buttons.child.size() ; i++) {
				btn = (CtrlButton)buttons.child.get(i);
				if (btn.bDisable == true) {
					if (btn.nReservedValue[2] <= def.getProtectData(nGold)) {
						type = btn.nReservedValue[1];
						bEnabled = false;
						if (type >= 2 && type <= 5) {	// 궁수-병영-히어로
							bEnabled = bEnabledBaseTower[type - 2];
							// Only one hero tower is allowed, counted through nHeroTowerCount.
							if (type == 5 && nHeroTowerCount > 0) bEnabled = false;		// 모든티어 히어로 상한 1개로 제한 ,슈퍼 히어로 갯수는 고려 하지 않는다.
						} else if (type == 6) bEnabled = bEnabledBaseTower[btn.nReservedValue[3]];
						else if (type > 10) bEnabled = bEnabledSuperTower[type - 11];
						btn.bDisable = !bEnabled;
					}
				}
			}
		}
	}

	/**
	 * Removes only the tower's OBJ_TOWER draw entry from objs; the caller must remove the child
	 * entry itself.
	 */
	void removeTower (TowerBase t) {
		for (int i = 0 ; i < objs.size () ; i++) {
			if (t == objs.get (i).pTower) {
				objs.remove (i);
				break;
			}
		}
	}
	void removeAllEffect () {
		effObjs.clear ();
	}

	/**
	 * Removes every object except tower entries, letting the unit removers fix tower and enemy
	 * counts; i-- keeps the scan on the element that shifted into place.
	 */
	void removeAllUnit () {
		for (int i = 0 ; i < objs.size () ; i++) {
			final MyObj o = objs.get (i);
			switch (o.nObjType) {	// 유닛 및 포탄을 전부 삭제.
			case OBJ_TOWER:
				break;
			case OBJ_UNIT:
				removeUserUnit ((Unit)o);
				objs.remove (i--);
				break;
			case OBJ_UNIT_E:
				removeEnemyUnit ((Unit)o);
				objs.remove (i--);
				break;
			default: objs.remove (i--); break;
			}
		}
	}

	/**
	 * The index order 0 nuclear, 1 freeze, 2 cymbals, 3 airplane must match the skill arrays and
	 * the skill and airstrike buttons.
	 */
	void resetSkill () {
		if (mySkillList != null) {
			for (int i = 0 ; i < 4 ; i++) {
				mySkillList[i] = null;
			}
		}
		mySkillList = null;
		mySkillList = new Skill[4];
		mySkillList[0] = new SkillNuclear (this);
		mySkillList[1] = new SkillFreeze (this);
		mySkillList[2] = new SkillCymbals (this);
		mySkillList[3] = new SkillAirplane (this);
	}

	@Override
	public void draw (final Graphics g) {
		g.drawImage (stageData.getBGImage (), 0, 0);
		eraseCmdButton ();
		if (towerComplete != null || towerSell != null || towerSuperUpgrade != null) {
			TowerBase t;
			for (int i = 0 ; i < child.size () ; i++) {
				t = (TowerBase)child.get (i);
				if (t == towerComplete) {
					towerComplete = null;
					// The finished tower is appended to the end of child and the slot at i is
					// removed, so the new tower moves to the end of the list. Achievement 3 fires
					// at 20 builds.
					TowerBase addT = addTower(t.nType, t.cx, t.cy, -1, t.xRallyPoint, t.yRallyPoint, -1, t.nPrice);
					addT.nRallyPointAngle = t.nRallyPointAngle;
					removeTower (t); child.remove (i);
					if (++nBuildTowerCount >= 20) theCommon.insertAchievement(3, true);
					break;
				} else if (t == towerSell) {
					towerSell = null;
					if (t.nType == 3 || t.nType == 16 || t.nType == 17) nHeroTowerCount--;
					// A sold tower becomes an empty slot again with the same rally data; its
					// spawned units are removed with it.
					addTowerBase (t.cx, t.cy, t.nRallyPointAngle, t.xRallyPoint, t.yRallyPoint);
					removeUnits (t); removeTower (t);
					child.remove (i);
					break;
				} else if (t == towerSuperUpgrade) {
					towerSuperUpgrade.nLevel++;
					towerSuperUpgrade = null;
					// 10-11 (아처, 샷건아처) 12-13 (원그리, 업그레이드 원그리) 14-15 (병영S, 병영L) 16-17(히어로 죽이는 넘, 힐러)
					TowerBase sTower;
					final int tempType = t.nType * 2 + 10 + t.nSuperType;
					if(tempType >= 14 && tempType <= 17)  {
						// Unlike superUpgradeTower, this path removes the old barrack or hero
						// units instead of converting them.
						sTower = addTower(tempType, t.cx, t.cy, -1, t.xRallyPoint, t.yRallyPoint, t.nSuperType, t.nPrice);		// X Y 소환지점 작동.
						removeUnits (t); removeTower(t);
					} else {
						sTower = addTower(tempType, t.cx, t.cy, -1, t.xRallyPoint, t.yRallyPoint, t.nSuperType, t.nPrice);
						removeTower(t);
					}
					sTower.nRallyPointAngle = t.nRallyPointAngle;
					sTower.nPriorityType = t.nPriorityType;
					nUpgradeTowerCount++;
					child.remove (i);
					break;
				}
			}
		}
		drawAttackRange (g);		// 최대 레벨의 경우 자신의 공격 사정거리만 표시하고, 등급업의 경우에는 다음 레벨 자신의 적용 사거리와 비교되어 표시된다.
		rendering (g);
		drawBabyFace (g);
		drawStartWaveLane (g);
		drawCmdButton (g);
		drawUI (g);
		drawMonsterInfo (g);
		// While the player holds on one of their units, its sight range is drawn as a translucent
		// filled circle with an opaque outline.
		if(selectedUnit != null) {
			g.setAlpha(32);
			g.setColor(0x00FF00);
			int px = selectedUnit.x - selectedUnit.nSightRange;	// x좌표는 사거리의 반지름만큼 이동한다.
			int py = selectedUnit.y - selectedUnit.nSightRange;	// y좌표 역시 사거리 반지름만 이동한다.
			int sw = selectedUnit.nSightRange * 2;	// 원의 가로 길이를 사거리x2로 설정 (지름)
			int sh = selectedUnit.nSightRange * 2; // 원의 세로 길이 역시 사거리*2로 설정 (지름)
			g.fillArc(px, py, sw, sh, 0, 360);		// 원을 그린다.
			g.setAlpha(255);
			g.drawArc(px, py, sw, sh, 0, 360);
		}
		drawSkill(g);
	}
	void drawSkill(final Graphics g) {
		for(int i = 0 ; i < mySkillList.length ; i++) {
			mySkillList[i].draw(g);
		}
	}
	/**
	 * The top bar slides down 22 px during the first 1000 ms of world time and shows life, gold,
	 * the 1-based current wave and the wave total.
	 */
	void drawUI (final Graphics g) {
		int yPos = 0;
		final long nT = WorldTimer.getTime();
		if (nT < 1000){
			yPos = 22 - (int)(22 * nT / 1000);
		}
		final int _x = GameView.cx - (220 * 2), _y = 22 - yPos;
		png.drawGeneralImage(g, 3, 1, _x, _y - 22);
		final Image imgNum = png.prepareImages (3, 11);
		if(nCurLife <= 0) nCurLife = 0;
		theMisc.drawNumber(g, imgNum, _x + 70, _y, 14, 20, def.getProtectData(nCurLife), 20);
		theMisc.drawNumber(g, imgNum, _x +160, _y, 14, 20, def.getProtectData(nGold), 20);
		theMisc.drawNumber(g, imgNum, _x +375, _y, 14, 20, nCurrentWave + 1, 24);
		theMisc.drawNumber(g, imgNum, _x +394, _y, 14, 20, nTotalWave, 20);
		_drawMainCmdBtn(g);
		drawGlobalBuff(g);
	}
	/**
	 * Banner state machine: 0 records the start time; 1 slides down 50 px over 500 ms and then
	 * sets the hold deadline; 2 shrinks the bar; 3 slides up and finally clears nGlobalBuffType,
	 * which lets a new box monster appear.
	 */
	void drawGlobalBuff(final Graphics g) {
		if (nGlobalBuffType > 0) {
			int dx = GameView.cx + 40, dy = -50;
			int nMove = 50, nSize = 212;
			long nT;
			switch(nGlobalBuffState) {
			case 0:	tGlobalBuffAni = WorldTimer.getTime();
					nGlobalBuffState++;
					break;
			case 1:	nT = WorldTimer.getTime() - tGlobalBuffAni;
					if (nT > 500) { tGlobalKeepBuff = WorldTimer.getTime() + nBuffTime; nGlobalBuffState++; nT = 500; }
					dy = (int)nT * nMove / 500 - 50;
					break;
			case 2:	dy = nMove - 50;
					break;
			case 3:	nT = WorldTimer.getTime() - tGlobalBuffAni;
					if (nT > 500) { nGlobalBuffState = nGlobalBuffType = 0; nT = 500; }
					dy = nMove - (int)nT * nMove / 500 - 50;
					break;
			}
			if (nGlobalBuffState > 0) {	// 등장하는 resource image coord는 (1, 19)
				png.drawGeneralImage(g, 1, 19, dx, dy);
				if (nGlobalBuffState < 2) {
					png.drawGeneralImage(g, 1, 20, dx, dy);
				} else if (nGlobalBuffState == 2) {
					g.reserveClip();
					nT = tGlobalKeepBuff - WorldTimer.getTime();
					if(nT < 0) { nT = 0; tGlobalBuffAni = WorldTimer.getTime(); nGlobalBuffState++; }
					// The bar keeps its right edge and narrows from the left; with 15000 of 30000
					// left it is 212 * 15000 / 30000 = 106 px wide.
					final int barS =  (int)nT * nSize / nBuffTime;
					g.setClip(nSize - barS + dx, dy, barS, 42);
					png.drawGeneralImage(g, 1, 20, dx, dy);
					g.recoverClip();
				}
				g.setAlpha(128 + 64);
				png.drawGeneralImage(g, 1, 24, dx + 5, dy + 32);
				g.setAlpha(255);
				png.drawGeneralImage(g, 24, nTempBuffType - 1, dx + 5, dy + 32);
				// Buff types above 6 get frame 23 and the others frame 22.
				png.drawGeneralImage(g, 1, (nTempBuffType > 6) ? 23 : 22, dx, dy);
			}
		}
	}
	/**
	 * HUD overlays wait until the buttons have finished moving. The speed image is chosen by
	 * WorldTimer.nSpeed (1, 2 or 4), and skill button enablement is refreshed every frame from
	 * _canUseSkill.
	 */
	void _drawMainCmdBtn(final Graphics g) {
		if (((CtrlButton) buttons.getChildAt (0)).bMove == false) {
			if (buttons.getChildAt (0).bHighlight) g.setAlpha (128);
			png.drawGeneralImage (g, 3, WorldTimer.nSpeed + 4, GameView.ASW - 161, 32, 3);
			g.setAlpha (255);
			if (buttons.getChildAt (1).bHighlight) g.setAlpha (128);
			png.drawGeneralImage (g, 3, (WorldTimer.bStart) ? 4 : 3, GameView.ASW - 62, 32, 3);
			g.setAlpha (255);
		}
		// Skill button
		CtrlButton btn;
		int i;
		if (((CtrlButton) buttons.getChildAt (2)).bMove == false) {
			for (i = 0 ; i < 3 ; i++) {
				btn = (CtrlButton) buttons.getChildAt (i + 2);
				btn.bDisable = !_canUseSkill (i);
				if (btn.bDisable == true) {
					if (bEnabledSkill[i]) {
						if(nCurrentWave >= 0) {
							g.setAlpha (128);
							g.setColor (0xFFFFFF);
							int nT = (int)(WorldTimer.getTime () - mySkillList[i].tSavedCoolTime);
							if (nT > nSkillCoolTime[i]) nT = nSkillCoolTime[i];
							// The cooldown pie covers the unused part: with half the cooldown
							// elapsed it spans 180 degrees, starting from the top.
							g.fillArc (g, btn.x + 49, btn.y + 49, 37, 37, -90, 360 - nT * 360 / nSkillCoolTime[i]);
							g.setAlpha (255);
						}
					} else {		// 해당 스킬이 보유하지 않은 스킬일 경우 이미지로 가려준다.
						png.drawGeneralImage (g, 5, 11, btn.x, btn.y);
					}
				}
				if (nUseSkill - 1 == i) png.drawGeneralImage (g, 5, 10, btn.x - 10, btn.y - 10);
			}
		} else {
			for (i = 0 ; i < 3 ; i++) {
				btn = (CtrlButton) buttons.getChildAt (i + 2);
				btn.bDisable = !_canUseSkill (i);
				if (btn.bDisable == true && bEnabledSkill[i] == false) png.drawGeneralImage (g, 5, 11, btn._x, btn._y);
			}
		}
		// 공습 스킬
		if (((CtrlButton) buttons.getChildAt (6)).bMove == false && !bTutorial) {
			btn = (CtrlButton) buttons.getChildAt (6);
			btn.bDisable = !_canUseSkill(3);
			if (btn.bDisable == true && bEnabledSkill[3] == true) {
				if (nCurrentWave >= 0) {
					int nT = (int)(WorldTimer.getTime() - mySkillList[3].tSavedCoolTime);
					if (nT > nSkillCoolTime[3]) nT = nSkillCoolTime[3];
					theMisc._drawNumber (g, png.prepareImages (5, 15), btn.x + 54, btn.y + 40, 23, 29, (nSkillCoolTime[3] - nT) / 1000, 23, 3);
				}
			}
			png.drawGeneralImage (g, 5, 17, btn.x + 50, btn.y + btn.h, 40);
			if (bChallengeMode) theMisc._drawNumber (g, png.prepareImages (5, 16), btn.x + 51, btn.y + btn.h, 24, 31, def.getProtectData(nPlaneSkillCount), 23, 36);
			else theMisc._drawNumber (g, png.prepareImages (5, 16), btn.x + 51, btn.y + btn.h, 24, 31, def.getProtectData(theCommon.nItemSkill), 23, 36);
		}
		// 다음 버튼
		btn = (CtrlButton) buttons.getChildAt (5);
		btn.bDisable = !bShowGoWaveBtn;
		if (bShowGoWaveBtn) {
			if (nCurrentWave < 0) return;
			// The countdown rounds up to whole seconds, so 200 units left shows 1; no countdown
			// appears before the first wave.
			int nT = (int)(tNextWaveIdle - WorldTimer.getTime ()) / 1000 + 1;
			theMisc.drawNumber (g, png.prepareImages (5, 12), btn.x + 94, btn.y + 68, 12, 20, nT, 33);
		}
	}
	/**
	 * The airstrike (3) also needs uses left (challenge count or item count) and no tutorial.
	 * Every skill needs a started wave, an unlock and an elapsed cooldown: with a 20000 cooldown
	 * used at 5000, the skill is ready once the time passes 25000.
	 */
	boolean _canUseSkill(int nType) {
		return (((nType != 3) || (bChallengeMode ?
					(def.getProtectData(nPlaneSkillCount) > 0) && (bTutorial == false) : (def.getProtectData(theCommon.nItemSkill) > 0) && (bTutorial == false)))
				&& (nCurrentWave >= 0)
				&& bEnabledSkill[nType]
				&& (mySkillList[nType].tSavedCoolTime < WorldTimer.getTime() - nSkillCoolTime[nType])
				);
	}
	/**
	 * Arms the skill; skill 2 fires at once at a fixed point below the screen centre, while the
	 * others wait for a target on release.
	 */
	void canUseSkill (int nType) {
		if (_canUseSkill (nType)) {
			nUseSkill = nType + 1;
			if (nType == 2)useSkill(GameView.cx, GameView.cy + 100);
		}
	}
	/**
	 * Fires the armed skill with its damage and disarms it; achievement 4 fires at 30 uses. The
	 * radial menu is also erased.
	 */
	void useSkill(int px, int py) {
		int type = nUseSkill - 1;
		mySkillList[type].fire(px, py, WorldTimer.getTime(), nSkillDamage[type]);
		nUseSkill = 0;
		if (++nUsedSkillCount >= 30) theCommon.insertAchievement(4, true);
		bEraseBtn = true;
	}

	/**
	 * Removes the user units spawned by tower t; i-- keeps the scan on the element that shifted
	 * into the removed slot.
	 */
	void removeUnits(TowerBase t) {
		Unit u;
		for (int i = 0 ; i < objs.size () ; i++) {
			final MyObj o = objs.get (i);
			if (o.nObjType == OBJ_UNIT) {
				u = (Unit)o;
				if (u.parentTower == t) {
					removeUserUnit (u);
					objs.remove (i--);
				}
			}
		}
	}

	/**
	 * Replaces each living unit of the old tower with a unit bound to the new tower at the same
	 * objs index, so the scan continues normally. u.copy is given the new unit, removeUserUnit
	 * settles the old tower's bookkeeping, and the new tower's alive count rises.
	 */
	void upgradeUnits (TowerBase t, TowerBase sTower, int tempType) {
		Unit_Soldier soldier;
		Unit_Hero hero;
		Unit u;
		for (int i = 0 ; i < objs.size () ; i++) {
			final MyObj o = objs.get (i);
			if (o.nObjType == OBJ_UNIT) {
				u = (Unit)o;
				if (u.parentTower == t) {
					switch(t.nType) {
					case 2:	// Barrack
						if (tempType == 14) {			// 14:SuperSoldierS				
							soldier = new Unit_SuperSoldierS (sTower, this);
							soldier.prepareData(910);
						} else {						// 15:SuperSoldierL
							soldier = new Unit_SuperSoldierL (sTower, this);
							soldier.prepareData(920);
						}
						soldier.loadMotion();
						u.copy(soldier);
						((Tower_SuperBarrackS)sTower).soldierSlot[u.UID] = 1;
						removeUserUnit(u);
						objs.remove(i);
						soldier.nObjType = OBJ_UNIT;
						objs.add(i, soldier);
						sTower.nAliveUnit++;
						break;
					case 3:		// Hero
						if (tempType == 16 ) {		// 16:SuperDealer 17:SuperHealer
							hero = new Unit_SuperHeroDealer (sTower, this);
							hero.prepareData(960);
							u.copy(hero);
							// Super tower units get UIDs from 1000 up, which keeps removeUserUnit
							// from treating them as barrack soldier slots.
							hero.UID = 1001;										// UID 1000 ~ Supertower unit
						} else {
							hero = new Unit_SuperHeroHealer (sTower, this);
							hero.prepareData(970);
							u.copy(hero);
							hero.UID = 1002;
						}
						hero.loadMotion();
						removeUserUnit(u);
						objs.remove(i);
						hero.nObjType = OBJ_UNIT;
						objs.add(i, hero);
						sTower.nAliveUnit++;
						break;
					}
				}
			}
		}
	}

	/**
	 * A forced call, used while a menu is rebuilt, keeps tempTower and the frame counter. The
	 * removal loop has no increment because each removal shifts the next radial button into index
	 * i.
	 */
	void _eraseCmdButton (boolean bForced) {
		if (bEraseBtn || bForced) {
			if (!bForced) {
				tempTower = null;
				nCmdBtnBlock = 0;
			}
			for (int i = UI_BNT_COUNT ; i < buttons.child.size ();) buttons.child.remove (i);
			for (int i = 0; i < child.size(); i++) ((TowerBase)child.get (i)).closePopMenu ();
			cmdBtnList.clear ();
				
			bEraseBtn = false;
		}
	}
	void eraseCmdButton() {
		_eraseCmdButton(false);
	}

	/**
	 * Type codes 0-25 are wave units and 97-99 summoned ones; any other code leaves u null.
	 * nUnitType is 100 + type, plus 100 for flyers: a bat of type 4 becomes 204 and type 98
	 * becomes 198.
	 */
	Unit addUnit(int _nType, int nSelLine, Unit parentUnit, boolean bSameLine) {
		Unit u = null;
		boolean bFly = false;

		switch(_nType) {
		case 0 : u = new Unit_Wolf(); break;
		case 1 : u = new Unit_Sheep(); break;
		case 2: u = new Unit_Pumpkin(); break;
		case 3: u = new Unit_Minimon(); break;
		case 4: u = new Unit_Bat(); bFly = true; break;
		case 5: u = new Unit_Bat2(); bFly = true; break;

		case 6: u = new Unit_Archermon(this); break;
		case 7: u = new Unit_Summoner (this); break;
		case 8: u = new Unit_Gangsi(); break;
		case 9: u = new Unit_Slime(); break;
		case 10: u = new Unit_Goblin(); break;
		case 11: u = new Unit_Ghost(); break;
		case 12: u = new Unit_Skeleton(); break;

		case 13: u = new Unit_IceWolf(); break;
		case 14: u = new Unit_Bogle(); break;
		case 15: u = new Unit_Pathogenic(); break;
		case 16: u = new Unit_Mosquito(); bFly = true; break;
		case 17: u = new Unit_Pumpkin2(); break;
		case 18: u = new Unit_DropMon1(); break;
		case 19: u = new Unit_DropMon2(); break;

		case 20: u = new Unit_Golem(); break;
		case 21: u = new Unit_LastBoss(this); break;
		case 22: u = new Unit_Succubus(); break;

		case 23: u = new Unit_BatMaster(this); bFly = true; break;		// 배트마스터
		case 24: u = new Unit_PumpkinSanta(); break;	// 산타호박
		case 25: u = new Unit_Dragon(); break;

		// 소환체
		case 97: u = new Unit_Bat2(); bFly = true; break;
		case 98: u = new Unit_LastBossMini(this); u.parentUnit = parentUnit; break; // 작은보스
		case 99: u = new Unit_Summonedmon(this); u.parentUnit = parentUnit; break;

		}
		u.nObjType = OBJ_UNIT_E;
		u.nTempUnitType = _nType;
		// Summon codes map onto the slots after 25: 97, 98 and 99 become 26, 27 and 28.
		if(_nType > 30) u.nTempUnitType = (_nType) - 97 + 26;
		u.nUnitType = 100 + _nType;
		if(bFly) u.nUnitType += 100;
		u.loadMotion();
		u.preparePath(this, nSelLine, bSameLine ? parentUnit : null);
		u.prepareData(_nType);
// Specific Unit
		switch (u.nUnitType) {
		case 198: {
				// n = getRnd(4) + 1 picks the offset from the parent along the path: 1 gives 30, 2
				// gives -30, 3 gives 100 and 4 gives -100.
				final int n = theApp.getRnd (4) + 1;
				int nOffset;
				if (n > 2) {
					if (n % 2 == 0) nOffset = -100;
					else nOffset = 100;
				} else {
					if (n % 2 == 0) nOffset = -30;
					else nOffset = 30;
				}
				u.modifyLength (parentUnit, nOffset);
			}
			break;
		case 199:
			u.modifyLength(parentUnit, 60L);
			break;
		// There is no break here, so 118 gets the stage's override health and then also drops from
		// the sky like 119; both must be Unit_BoxMon subclasses for the cast.
		case 118:	// 잠보
			if (nJoJoHP > 0) u.nCurHealth = u.nHealth = nJoJoHP;
		case 119: {	// 하늘에서 떨어지며 등장
				final Unit_BoxMon u_box = (Unit_BoxMon)u;
				int[] p = new int[2];
				u.setTargetedTime ();
				// The landing point is halfway along the path, shifted by a random -7000 to 7000
				// of flow time.
				u_box._nFlowTime = (int)(u_box.calcMaxTime () / 2.0) + theApp.getRand (-7000, 7000);
				u.calcPosition (u_box._nFlowTime, p);
				u_box.nState = Unit.UNIT_DROP;
				u_box.sx = p[0];
				u_box.sy = -100;
				u_box.gy = p[1];
				u_box.tDrop = WorldTimer.getTime ();
				u_box.stop ();
			}
			break;
		// 121 (type 21) and 223 (flying type 23) get 999999 health in the tutorial.
		case 121: case 223:
			if (bTutorial) { u.nCurHealth = u.nHealth = 999999; }
			break;
		}	
		objs.add(u);
		nEnemyUnitCount++;
		return u;
	}
	void addUserUnit (final Unit u) {
		u.nObjType = OBJ_UNIT;
		objs.add (u);
	}
	
	/**
	 * Appends to child instead of inserting; draw uses this when a build or super upgrade
	 * finishes.
	 */
	TowerBase addTower(int _nType, int x, int y, int ra, int xR, int yR, int nSType, int price) {
		TowerBase t = null;
		switch(_nType) {
		case 0 :
			t = new Tower_Archer(this);						
			break;
		case 1 :
			t = new Tower_Bomber(this);					
			break;
		case 2 :
			t = new Tower_Barrack(this);
			break;
		case 3 :
			t = new Tower_Hero(this);							
			nHeroTowerCount++;
			break;
		case 10:
		case 11:
		case 12:
		case 13:
			t = new Tower_SuperGrade(this);
			break;
		case 14:
			t = new Tower_SuperBarrackS(this);
			break;
		case 15:
			t = new Tower_SuperBarrackL(this);
			break;
		case 16:
			t = new Tower_SuperHeroD(this);
			break;
		case 17:
			t = new Tower_SuperHeroH(this);
			break;
		}
		if(t != null ) {
			if(_nType < 10) t.nLevel = 1;
			if (nSType != -1) {
				t.nSuperType = _nType - 10;
				buildCompletSuperTower(t);
				if (countSuperTower() >= 8) theCommon.insertAchievement(23, true);
			}
			t.nPrice = price;
			t.prepare(x, y, 100, 100, ra/*angle*/, xR, yR, _nType);
			addChild(t);		// 해당 함수는 타워별 표시를 위한 것임을 알아두자.
			final MyObj o = new MyObj ();
			o.set(0, t.cy + 30, OBJ_TOWER, 0, 0);
			o.pTower = t;
			_addObj(o);
			applyMastery(t, _nType);
		}
		return t;
	}

	/**
	 * Adds mastery bonuses by tower type: archer types (0, 10, 11) also get the flying-unit bonus
	 * from mastery 13, bomber types (1, 12, 13) the walking-unit bonus from mastery 23, and other
	 * types nothing. Bonuses are added with +=, and the tutorial skips all of them.
	 */
	void applyMastery (TowerBase t, int _nType) {
		int nCheckAddDmg;
		if (bTutorial) return;
		switch (_nType) {
		case 0:
			t.nReloadEff = theCommon.findMasteryID(2020).getAuctualEffValue();
			t.nAttackDamageMin += theCommon.findMasteryID(2021).getAuctualEffValue();
			t.nAttackDamageMax += theCommon.findMasteryID(2021).getAuctualEffValue();
			t.nAttackRange += theCommon.findMasteryID(2022).getAuctualEffValue();
			t.nCriticalRating += theCommon.findMasteryID(2030).getAuctualEffValue();
			nCheckAddDmg = 1; break;
		case 1:
			t.nAttackDamageMin += theCommon.findMasteryID(3021).getAuctualEffValue();
			t.nAttackDamageMax += theCommon.findMasteryID(3021).getAuctualEffValue();
			t.nAttackRange += theCommon.findMasteryID(3022).getAuctualEffValue();
			t.nCriticalRating += theCommon.findMasteryID(3030).getAuctualEffValue();
			nCheckAddDmg = 2; break;
		case 10:
			t.nReloadEff = theCommon.findMasteryID(2060).getAuctualEffValue();
			t.nAttackRange += theCommon.findMasteryID(2061).getAuctualEffValue();
			nCheckAddDmg = 1; break;
		case 11:
			t.nReloadEff = theCommon.findMasteryID(2062).getAuctualEffValue();
			t.nAttackDamageMin += theCommon.findMasteryID(2063).getAuctualEffValue();
			t.nAttackDamageMax += theCommon.findMasteryID(2063).getAuctualEffValue();
			nCheckAddDmg = 1; break;
		case 12:
			t.nAttackRange += theCommon.findMasteryID(3060).getAuctualEffValue();
			t.nAttackDamageMin += theCommon.findMasteryID(3061).getAuctualEffValue();
			t.nAttackDamageMax += theCommon.findMasteryID(3061).getAuctualEffValue();
			nCheckAddDmg = 2; break;
		case 13:
			t.nAttackRange += theCommon.findMasteryID(3062).getAuctualEffValue();
			t.nAttackDamageMin += theCommon.findMasteryID(3063).getAuctualEffValue();
			t.nAttackDamageMax += theCommon.findMasteryID(3063).getAuctualEffValue();
			nCheckAddDmg = 2; break;
			default: nCheckAddDmg = 0; break;
			}
			if (nCheckAddDmg == 1) t.nAddDamage4FlyUnit = theCommon.findMasteryID(13).getAuctualEffValue();
			else if (nCheckAddDmg == 2) t.nAddDamage4WalkUnit = theCommon.findMasteryID(23).getAuctualEffValue();
	}
	
	/**
	 * Creates an empty slot (type -1) and registers it for drawing; addTowerBase2 below does the
	 * same but inserts at index.
	 */
	void addTowerBase(int x, int y, int a, int xR, int yR) {
		TowerBase t = new TowerBase(this);
		t.prepare(x, y, 100, 100, a, xR, yR, -1);
		addChild(t);
		final MyObj o = new MyObj ();
		o.set(0, t.cy + 30, OBJ_TOWER, 0, 0);
		o.pTower = t;
		_addObj(o);
	}
	void addTowerBase2(int x, int y, int a, int xR, int yR, int index) {
		TowerBase t = new TowerBase(this);
		t.prepare(x, y, 100, 100, a, xR, yR, -1);
		insertChild(t, index);
		final MyObj o = new MyObj ();
		o.set(0, t.cy + 30, OBJ_TOWER, 0, 0);
		o.pTower = t;
		_addObj(o);
	}

	void _addObj(final MyObj o) {
		objs.add(o);
	}
	void _addEffObj(final MyObj o) {
		effObjs.add(o);
	}
	void addObj(int px, int py, int type, int subType, int aniTime) {
		final MyObj obj = new MyObj();
		obj.set(px, py, type, subType, aniTime);
		_addObj(obj);
	}
	void addEffObj(int px, int py, int type, int subType, int aniTime, int damage) {
		final MyObj o = addEffObj (px, py, type, subType, aniTime);
		o.nReservedValue[1] = damage;
	}
	/**
	 * Subtypes 1000 and up carry a Motion: 1000 uses motion 16 with motion index 1 and later
	 * explodes, while 1001 and 1002 use motion 24. 1002 falls through after adding one to its
	 * motion index. Load errors are swallowed.
	 */
	MyObj addEffObj(int px, int py, int type, int subType, int aniTime) {
		final MyObj obj = new MyObj();
		obj.set(px, py, type, subType, aniTime);
		_addEffObj (obj);
		try {
			if (subType >= 1000) {
				int mIdx = 0;
				obj.pMotion = new Motion ();
				switch (subType) {
				case 1000: obj.nReservedValue[0] = 1; mIdx = 16; break;
				case 1002: obj.nReservedValue[0]++;
				case 1001: mIdx = 24; break;
				}
				obj.pMotion.initData (Ctrl.theMMR.load (mIdx));
			}
		} catch (final Exception e) {}
		return obj;
	}
	/**
	 * Orders objs by Y so objects lower on screen are drawn later and appear in front.
	 */
	void sorting() {
		qksort(0, objs.size() - 1);
	}
	
	/**
	 * Hoare-style quicksort around the middle element's Y, recursing into both sides.
	 */
	private void qksort(int low, int high){
		int i = low;
		int j = high;
		int pivot = objs.get((high - low) / 2 + low).Y;
		while(i <= j){
			while(objs.get(i).Y < pivot){ i ++; }
			while(objs.get(j).Y > pivot){ j --; }
			if(i <= j){
				swap(i, j);
				i ++;
				j --;
			}
		}
		if(low < j){ qksort(low, j); }
		if(i < high){ qksort(i, high); }
	}
	/**
	 * Swaps by remove and add at each index; elements with equal Y are left in place.
	 */
	void swap(int idx1, int idx2) {
		if(idx1 != idx2) {
			MyObj o = objs.get(idx1);
			MyObj o2 = objs.get(idx2);
			if(o.Y != o2.Y) {
				objs.remove(idx1);
				objs.add(idx1, o2);
				objs.remove(idx2);
				objs.add(idx2, o);
			}
		}
	}

	/**
	 * Applies the box monster's reward nTempBuffType. Instant effects use a 500 ms banner, lasting
	 * ones 10000 or 30000. Type 2 reads unitBoxMon's position, which is why rendering calls this
	 * before clearing unitBoxMon.
	 */
	void globalBuff() {		
		nGlobalBuffState = 0;
		nGlobalBuffType = nTempBuffType;

		switch(nGlobalBuffType) {
		case 1:	// 전체 유저 유닛들 전투력 30% 증가
			nGlobalBuffValue = 30; // 필요시 자세한 내용은 해당 함수에서 참조. 
			nBuffTime = 30000; break;
		case 2: nBuffTime = 500;		// 랜덤(1~5) * 100 골드 획득
			addGold(theApp.getRand(1, 5) * 100, 0, unitBoxMon.x, unitBoxMon.y); break;
		case 3:
			nCurLife += def.protectData(1); nBuffTime = 500; break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			for(int i = 0 ; i < objs.size() ; i++) {
				final MyObj o = objs.get(i);
				if (o.nObjType == OBJ_UNIT_E) {
					final Unit u = (Unit)o;
					if(u.nState <= Unit.UNIT_FIGHT) {
						if(nGlobalBuffType == 8) { nBuffTime = 30000; u.fast(30000);	// 몬스터의 이동속도 증가
						} else if (nGlobalBuffType == 4) { nBuffTime = 10000; u.stun(10000);
						} else if(nGlobalBuffType == 5) { nBuffTime = 500;		// 몬스터의 체력 20% 데미지.
							// Removes 20% of maximum health: a 500-health monster takes 100.
							u._damaged(0, u.nHealth * 20 / 100, false);
						} else if (nGlobalBuffType == 7) { nBuffTime = 500;
							u.recoveryHP(10);	// 체력 10% 생명력 증가.
						}
					}
				} else if (o.nObjType == OBJ_UNIT) {
					final Unit u = (Unit)o;
					if(nGlobalBuffType == 6) {
						nBuffTime = 500;
						u.recoveryHP(100);
					}
				}
			}; break;
		case 9:
			// 타워 사거리 증가
			nGlobalBuffValue = 10; nBuffTime = 30000; break;
		case 10:// 골드 감소는 골드 획득 함수에서 처리 한다.
			nBuffTime = 30000; break;
		}
	}

	/**
	 * Sorts, then walks objs once, drawing each object or removing it when finished; every removal
	 * is followed by i-- so the next element is not skipped.
	 */
	void rendering(final Graphics g) {
		sorting();
	int i;
	for(i = 0 ; i < objs.size() ; i++) {
		final MyObj o = objs.get(i);
		switch(o.nObjType) {
		case OBJ_TOWER: o.pTower.draw(g); break;		// 타워, 버튼 레이어 출력
		case OBJ_UNIT:
		case OBJ_UNIT_E:
			final Unit u = (Unit)objs.get(i);
			if (u.nState == Unit.UNIT_GOAL) {		// 유닛이 목표 지점까지 갔을때
				removeEnemyUnit (u);
				if (u.nUnitType != 777) {
					theCommon.nMissOutMonTotalCount++;
					nCurLife -= def.protectData(u.nGoalDamage);
					// The goal face is chosen by remaining life percent: with nLife 20 and 13
					// left, 65% selects face 2.
					int nP = nCurLife * 100 / nLife;
					if(nP >= 90) nP = 0;
					else if (nP >= 70) nP = 1;
					else if (nP >= 50) nP = 2;
					else if (nP >= 30) nP = 3;
					else nP = 4;
					motionBabyFace.setMotion(nP, 500);
				} else unitBoxMon = null;
				objs.remove(i--);
			} else if (u.nState == Unit.UNIT_DEAD) {
				if (u.nObjType == OBJ_UNIT_E) {
					if (u.nUnitType == 777) {
						// A killed box monster grants its buff before unitBoxMon is cleared.
						globalBuff();
						unitBoxMon = null;
					}
					_removeEnemyUnit (u, true);
				} else {
					removeUserUnit(u);
				}
				objs.remove(i--);
			} else {
				// Set only for the frame after an early wave call, so each soldier with UID below
				// 100 counts one survived wave; achievement 21 fires at 10.
				if (bCheckAliveSoldier){
					if (u.UID < 100) {
						if (++u.nAliveWaveCount >= 10) theCommon.insertAchievement(21, true);
					} 
				}
				u.draw(g);
			}
			break;
		case OBJ_ARROW: case OBJ_ARROW_E: case OBJ_BULLET:
				final MyObj o1 = objs.get (i);
				if (o1.nState == 2 && o1.tDisappear < WorldTimer.getTime ()) {
					objs.remove (i--);
				} else o1.draw (g);
			break;
		case OBJ_RP_FLAG: case OBJ_RP_X:
			if (o.tDisappear < WorldTimer.getTime()) objs.remove(i--);
			else {
				// Rally markers fade from full alpha down to 128 over nShowTime.
				final int nA = ((int)(o.tDisappear - WorldTimer.getTime()) * 127 / o.nShowTime) + 128;
				g.setAlpha(nA);
				png.drawGeneralImage(g, 1, (o.nObjType == OBJ_RP_FLAG) ? 3 : 4, o.X, o.Y, 33);
				g.setAlpha(255);
			}
			break;
		case OBJ_FREEZE: 
		case OBJ_EGG:
			final MyObj o2 = objs.get (i);
			if (o2.nState == 2) objs.remove (i--);
			else o2.draw (g);
			break;
		case OBJ_TRAP:
			final MyObj trap = objs.get (i);
			// Lowering nHasTrap lets addTrap place a new trap at the next wave.
			if (trap.nState == 2) { objs.remove (i--); nHasTrap--; }
			else trap.draw (g);
			break;
		default: break;
		}
	}
	if (bCheckAliveSoldier) bCheckAliveSoldier = false;
	drawEffects (g);
	}
	/**
	 * Loads the face motion on the first frame after a wave starts and draws it beside the goal
	 * from the next frame on.
	 */
	void drawBabyFace(final Graphics g) {
		if(nCurrentWave < 0)  return;
		if(motionBabyFace == null) {
			try {
			if(motionBabyFace != null)motionBabyFace = null;
			motionBabyFace = new Motion();
			motionBabyFace.initData(Ctrl.theMMR.load(37));
			motionBabyFace.setMotion(0, 500);
			} catch(final Exception e) {}
		} else {
			motionBabyFace.draw(g, mapData.xGoalPoint - 25, mapData.yGoalPoint + 30);
		}
	}
	void drawEffects(final Graphics g) {
		int i, n;
		MyObj o;
		final long nT = WorldTimer.getTime ();
		for (i = 0 ; i < effObjs.size () ; i++) {
			o = effObjs.get (i);
			switch (o.nObjType) {
			case OBJ_EFFECT:
				if (o.tDisappear <= nT) { effObjs.remove (i--); continue; }
				switch (o.nSubType) {
				case 0:
					// n runs 0-50 over the effect's life and lifts the number by n px; the first
					// three steps use bigger digits and fading starts after 15 (at n = 25, alpha
					// 50).
					n = (int)(((o.nShowTime - (o.tDisappear - nT)) * 50) / o.nShowTime);
					if (n > 15) g.setAlpha (75 - n);
					if (n < 3) theMisc.drawNumber (g, png.prepareImages (7, 18), o.X, o.Y - n, 27, 34, o.nReservedValue[0], 33);
					else theMisc.drawNumber (g, png.prepareImages (7, 2), o.X, o.Y - n, 18, 24, o.nReservedValue[0], 33);
					g.setAlpha (255);
					continue;
				// Frame animations split the lifetime evenly: four frames here, so at 60% of
				// nShowTime the third frame (image 8) shows.
				case 1: n = (int)(o.nShowTime - (o.tDisappear - nT)) / (o.nShowTime / 4);
					png.drawGeneralImage (g, 7, n + 6, o.X, o.Y, 3);
					continue;
				case 2: n = (int)(o.nShowTime - (o.tDisappear - nT)) / (o.nShowTime / 4);
					png.drawGeneralImage (g, 7, n + 10, o.X, o.Y, 3);
					continue;
				case 3: n = (int)(o.nShowTime - (o.tDisappear - nT)) / (o.nShowTime / 3);
					png.drawGeneralImage (g, 7, n + 14, o.X, o.Y, 3);
					continue;
				case 4:
					n = (int)(((o.nShowTime - (o.tDisappear - nT)) * 50) / o.nShowTime);
					if (n > 15)	g.setAlpha (75 - n);
					png.drawGeneralImage (g, 7, 0, o.X, o.Y - 15 - n, 3);
					if (n < 3) theMisc.drawNumber (g, png.prepareImages (7, 17), o.X, o.Y - n, 31, 42, o.nReservedValue[0], 33);
					else theMisc.drawNumber (g, png.prepareImages (7, 1), o.X, o.Y - n, 21, 28, o.nReservedValue[0], 33);
					g.setAlpha (255);
					continue;
				case 5: n = (int)(o.nShowTime - (o.tDisappear - nT)) / (o.nShowTime / 3);
					png.drawGeneralImage (g, 7, n + 19, o.X, o.Y, 3);
					continue;
				case 6: n = (int)(o.nShowTime - (o.tDisappear - nT)) / (o.nShowTime / 4);
					png.drawGeneralImage (g, 7, n + 25, o.X, o.Y, 3);
					continue;
				case 7: n = (int)(o.nShowTime - (o.tDisappear - nT)) / (o.nShowTime / 3);
					png.drawGeneralImage (g, 7, n + 29, o.X, o.Y, 3);
					continue;
				case 8: n = (int)(o.nShowTime - (o.tDisappear - nT)) / (o.nShowTime / 2);
					png.drawGeneralImage (g, 1, n + 13, o.X, o.Y, 3);
					continue;
				case 1000:
					g.setAlpha(128);
					break;
				case 1001: case 1002:
					break;
				default: continue;
				}
				// 모션 이펙트
				o.pMotion.setMotion(o.nReservedValue[0], 10);
				o.pMotion.draw (g, o.X, o.Y);
				if (o.pMotion.isEnd()) {
					// When the bomb motion ends it deals radius-50 damage with the value from
					// nReservedValue[1], then the effect expires at the next pass.
					if (o.nSubType == 1000) hitRange(Unit.ATK_TYPE_BOMB, o.X, o.Y, 50, o.nReservedValue[1], false);
					o.tDisappear = 0; o.pMotion = null;
				}
				g.setAlpha(255);
				break;
			default: break;
			}
		}
	}
	/**
	 * Damages enemies that are still alive (state up to UNIT_FIGHT) within r. Damage falls off
	 * linearly unless bFixed: r 50, distance 20 and 100 damage give 60. A positive d2 adds damage
	 * to ground units; a negative d2 gives each surviving unit a 50% chance to be slowed by |d2|.
	 * Returns how many units were hit.
	 */
	int hitRange(int atkType, int sx, int sy, int r, int d, int d2, boolean bFixed, boolean bCri) {
		MyObj o;
		Unit u;int i, len, nD, cnt = 0;
		for (i = 0 ; i < objs.size () ; i++) {
			o = objs.get (i);
			if (o.nObjType == OBJ_UNIT_E) {
				u = (Unit)o;
				if (u.nState <= Unit.UNIT_FIGHT) {
					len = (int)MathExt.getLength (sx, sy, u.x, u.y);
					if (len <= r) {
						int nDmg = d;
						if(d2 > 0 && !u.isFly()) nDmg += d2;	// 지상 유닛 추가 데미지
						if (bFixed) nD = nDmg;
						else nD = ((r - len) * nDmg) / r;
						u._damaged(atkType, nD, bCri, bFixed);cnt++;
						if(d2 < 0 && u.nState <= Unit.UNIT_FIGHT && (theApp.getRnd(100) < 50)) u.slow(Math.abs(d2), 1);
					}
				}
			}
		}
		return cnt;
	}
	int hitRange(int atkType, int sx, int sy, int r, int d, boolean bCri) {
		return hitRange(atkType, sx, sy, r, d, 0, false, bCri);
	}

	void removeEnemyUnit (final Unit u) {
		_removeEnemyUnit (u, false);
	}
	/**
	 * Type 107 releases its summoned children, type 199 lowers its parent's child count, and
	 * killing 121 fires achievement 18. Kills other than the box monster go to killMonster; goal
	 * arrivals go through removeEnemyUnit and get no credit.
	 */
	void _removeEnemyUnit (final Unit u, final boolean bKill) {
		if(u.nUnitType == 107) {		// 소환한 유닛들의 부모 해제
			for (int i = 0 ; i < objs.size () ; i++) {
				final MyObj o = objs.get (i);
				if (o.nObjType == OBJ_UNIT_E && ((Unit)o).parentUnit == u) ((Unit)o).parentUnit = null;
			}
		} else if(u.nUnitType == 199) {		// 부모의 자녀 수 감소
			if (u.parentUnit != null) u.parentUnit.nChildUnitCnt--;
		} else if (bKill && u.nUnitType == 121)			// 업적 검사
			theCommon.insertAchievement(18, true);

		if(selectedEnemy == u) selectedEnemy = null;

		u.bSelected = false;
		nEnemyUnitCount--;
		if(bKill && u.nUnitType != 777) theCommon.killMonster (u);
	}
	
	/**
	 * Every enemy of type 106 drops its target, and the opponent of the unit resumes moving. Units
	 * with UID below 1000 must belong to a Tower_Barrack: they free their slot and record their
	 * death time for respawn. Every unit lowers its tower's alive count.
	 */
	void removeUserUnit(final Unit u) {		// 유닛을 설치한 타워도 같이 조작되어야 함.
		MyObj o;
		Unit other;
		for (int i = 0 ; i < objs.size () ; i++) {
			o = objs.get (i);
			if (o.nObjType == OBJ_UNIT_E && (other = (Unit)o).nUnitType == 106)
				other.atkTargetedUnit = null;
		}
		if (u.atkTargetedUnit != null) {
			u.atkTargetedUnit.gogo ();
			u.atkTargetedUnit.atkTargetedUnit = null;
		}
		if (u.UID < 1000) {		// 유닛 슬롯 및 자신의 다음 소환까지 시간(쿨타임) 계산을 위해 자신이 죽은 시간을 기록한다.
			Tower_Barrack tb = (Tower_Barrack)u.parentTower;
			tb.soldierSlot[u.UID] = 0;
			tb.tRegen[u.UID] = WorldTimer.getTime();
		}
		u.parentTower.nAliveUnit--;
	}

	void drawAttackRange (final Graphics g) {
		if (tempTower != null) {
			tempTower.drawAttackRange (g, true);
			// Towers at levels 1-2 also show the next level's range in grey for comparison.
			if (tempTower.nLevel > 0 && tempTower.nLevel < 3) 
				tempTower._drawAttackRange (g, tempTower.nNextAttackRange, 0x404040);
		}
	}

	void drawCmdButton (final Graphics g) {
		_drawCmdButton (g);
		if (bTutorial) buttons.getChildAt (6).bVisible = false;
		buttons.draw (g);
		if (tempTower != null) {
			Image imgNum = png.prepareImages (4, 9);
			for (int i = UI_BNT_COUNT ; i < buttons.child.size () ; i++) {
				CtrlButton ctrl = (CtrlButton) buttons.child.get (i);
				// Priority buttons and the rally button (subType 8) and locked buttons (price -1)
				// get no price digits.
				if (ctrl.nReservedValue[1] != 8 && ctrl.nReservedValue[2] != -1) {
					theMisc._drawNumber (g, imgNum, ctrl.x + xCost[ctrl.nReservedValue[0]], ctrl.y + yCost[ctrl.nReservedValue[0]], 8, 9, ctrl.nReservedValue[2], 8, 3);
				}
				if (ctrl.nReservedValue[4] == 1)
					png.drawGeneralImage (g, 4, 19, ctrl.x, ctrl.y);

			}
		}
	}
	/**
	 * Builds cmdBtnList on the frame the counter reaches 1, according to nShowCmdBtn: 1 offers the
	 * four base towers, 2 offers upgrade or super towers plus rally and sell, 3 offers sell and
	 * rally. Once _cmdBtnDrawing finishes, the tower enters state 1 or 7, which selects how
	 * btnNotified reads the IDs.
	 */
	void _drawCmdButton (final Graphics g) {
		if(tempTower == null) return;
		int i;
		if(nShowCmdBtn == 1) {		// 1 - Base Tower 선택 단계
			if (nCmdBtnBlock == 1) {
				_eraseCmdButton(true);
				cmdBtn _btn;
				nBtnSpacingAngle = 50;
				for(i = 0 ; i < 4 ; i++) {
					_btn = new cmdBtn();
					_btn.type = 0;
					_btn.subType = i + 2;	// 2,3,4,5 (관련 리소스 매치 인덱스 번호 참조 필요.)
					_btn.gold = nInitTowerPrice[i];

					if (bEnabledBaseTower[i] == false) {
						_btn.bDisable = true; _btn.bLock = true;
					} else if (def.getProtectData(nGold) < _btn.gold || (i == 3 && nHeroTowerCount > 0)) _btn.bDisable = true;
					_btn.notification = i + 10;
					// The tutorial unlocks every button, but a hero button disabled by the
					// one-hero limit stays disabled.
					if (bTutorial) {
						if (i == 3 && _btn.bDisable == true) _btn.bLock = false;
						else { _btn.bDisable = false; _btn.bLock = false; }
					}
					cmdBtnList.add(_btn);
				}
			}
			if (_cmdBtnDrawing(g, nCmdBtnBlock) == true) {
				enableCmdButton();
				changeTempTowerState(1);
				return;			
			}
		} else if (nShowCmdBtn == 2) {		// 등급업 / 슈퍼타워 선택 단계
			if(nCmdBtnBlock == 1) {
				_eraseCmdButton(true);

				int btnCnt = 2;
				cmdBtn _btn;
				int n;
				nBtnSpacingAngle = 50;
				if(tempTower.nLevel < 3) {			// 등급업
					if (tempTower.bRallyPointBtn) btnCnt++;
					for(i = 0 ; i < btnCnt; i++) {
						n = cmdArray[tempTower.bRallyPointBtn ? 1 : 0][i];
						_btn = new cmdBtn();
						// The first and last buttons (upgrade and sell) are small priced buttons;
						// a middle rally button gets type 10.
						_btn.type = (i == 0 || i == btnCnt - 1) ? 1 : 10;
						_btn.subType = n + 6; //6 - upgrade 7 - sell 8 - rally point
						if(i == 0) {
							_btn.gold = def.getProtectData(tempTower.nNextPrice);
							if (def.getProtectData(nGold) < _btn.gold) _btn.bDisable = true;
						} else if (i == btnCnt - 1) _btn.gold = tempTower.nPrice / 2;
						if(n == 1) n = 10;	// sell notification - 110
						_btn.notification = n + 100; // notification 100(등급 업), 110(매각 버튼), 102(소환 지점 버튼)
						if (bTutorial) { _btn.bDisable = false; _btn.bLock = false;}
						cmdBtnList.add(_btn);
					}
				} else {			// 슈퍼타워 구입, 소환 지점, 매각 버튼..
					btnCnt = 3;
					if (tempTower.bRallyPointBtn) btnCnt++;
					nBtnSpacingAngle = 50;
					for(i = 0 ; i < btnCnt; i++) {
						_btn = new cmdBtn();
						if(i < 2) {		// 슈퍼타워
							_btn.type = 0;
							_btn.subType = (tempTower.nType * 2) + 11 + i;
							_btn.gold = nSuperTowerPrice[(tempTower.nType * 2) + i];
							if (bEnabledSuperTower[_btn.subType - 11] == false) { _btn.bDisable = true; _btn.bLock = true;}
							else if (def.getProtectData(nGold) < _btn.gold) _btn.bDisable = true;
							_btn.notification = i + 200;		// notification 200, 201 - 슈퍼타워
						} else if (i == btnCnt - 1) {
							_btn.type = 1;
							_btn.subType = 7;
							_btn.gold = tempTower.nPrice / 2;
							_btn.notification = 110;	// 110 - 매각
						} else {
							_btn.type = 10;
							_btn.subType = 8;
							_btn.notification = 102;	// 소환 지점 버튼..
						}
						if (bTutorial) { _btn.bDisable = false; _btn.bLock = false;}
						cmdBtnList.add(_btn);
					}
				}
			}
			if(_cmdBtnDrawing(g, nCmdBtnBlock) == true){
				enableCmdButton();
				changeTempTowerState(7);
				return;			
			}
		} else if (nShowCmdBtn == 3) {	// 매각, 소환 지점
			if (nCmdBtnBlock == 1) {
				_eraseCmdButton(true);

				cmdBtn _btn;
				int btnCnt = 1;
				nBtnSpacingAngle = 50;
				if (tempTower.bRallyPointBtn) btnCnt++;
				// Counting down adds the rally button before sell, which sets their order around
				// the arc.
				for (i = btnCnt - 1; i >= 0 ; i--) {
					_btn = new cmdBtn();
					_btn.type = (i == 1) ? 10 : 1;
					_btn.subType = i + 7;
					if(i == 0) _btn.gold = tempTower.nPrice / 2;
					_btn.notification = (i == 0) ? 110 : 102; // 매각 : 소환 지점
					cmdBtnList.add(_btn);
				}
			}
			if(_cmdBtnDrawing(g, nCmdBtnBlock) == true){
				enableCmdButton();
				changeTempTowerState(7);
				return;			
			}
		}
		// Reached on every frame where no menu finished, including the frame that first raises the
		// counter to 1.
		nCmdBtnBlock++;
	}
	void changeTempTowerState(int nState) {
		if(tempTower != null) {
			tempTower.setState(nState);
			nShowCmdBtn = 0;
			nCmdBtnBlock = 0;
		}
	}
	/**
	 * Animates the arc of radial buttons and, once nCmdBtnShowTime has elapsed, turns them into
	 * real CtrlButtons and returns true. btnCnt is taken before the priority buttons are appended,
	 * so those do not widen the arc.
	 */
	boolean _cmdBtnDrawing(Graphics g, int drawingCnt) {
		int btnCnt = cmdBtnList.size();
		if(btnCnt <= 0) return false;

		final int nMax = nCmdBtnShowTime;
		final int nLen = nCmdBtnLength;
		int nT = (int)(WorldTimer.getTime() - tShowCmdBtnTime);
		int i;
		int nSize = (cmdBtnList.get(0).type == 0) ? 35 : 25;
		if(drawingCnt == 1) {
			nCmdIncY = 0;
			// Pushes the menu down so the top button stays below y = 62: with cy 150, nLen 100 and
			// a 35 px button, 150 - 135 = 15, so the shift is 47.
			if(tempTower.cy - (nLen + nSize) < 62) nCmdIncY = 62 - (tempTower.cy - (nLen + nSize));
			// Centres the arc around 0 degrees: four buttons 50 degrees apart start at -75. The
			// arc is then turned in 10-degree steps until both ends fit horizontally.
			nCmdStartAngle = -((btnCnt - 1) * nBtnSpacingAngle) / 2;
			while(true) {
				if(tempTower.cx + (int)(MathExt.cos(nCmdStartAngle + (nBtnSpacingAngle * (btnCnt - 1))) * nLen) + nSize > GameView.ASW) nCmdStartAngle -= 10;
				else if(tempTower.cx + (int)(MathExt.cos(nCmdStartAngle) * nLen) - nSize < 0) nCmdStartAngle += 10;
				else break;
			}
			// Archer and bomber towers and their super types above level 0 also get two
			// attack-priority buttons.
			if(tempTower.nLevel > 0 && (tempTower.nType < 2 || (tempTower.nType >= 10 && tempTower.nType <= 13))) {		// 공격 우선순위 버튼
				for(i = 0 ; i < 2 ; i++) {
					cmdBtn _btn = new cmdBtn();
					_btn.type = 1000;
					_btn.notification = i + 1000;		// 1000, 1001 - 공격 우선순위
					cmdBtnList.add(_btn);
				}
			}
		}
		int xTower = tempTower.cx;
		int yTower = tempTower.cy + nCmdIncY;
		Image imgNum = png.prepareImages(4, 9);
		cmdBtn _btn;
		int _x, _y, ta;
		int atkPriorityBtn = 0;
		int bx = 0;

		ta = (nBtnSpacingAngle * btnCnt) * nT / nMax;
		ta += nCmdStartAngle;
		btnCnt = cmdBtnList.size();
		if(nT >= nMax) {
			for(i = 0 ; i < btnCnt ; i++) {
				_btn = cmdBtnList.get(i);						// type - main button rc index,
				if(_btn.type == 1000) {		// 공격 우선순위 버튼
					if(atkPriorityBtn == 0) {
						// The 200 px priority row is centred on the tower and kept on screen; its
						// second button sits 100 px to the right.
						bx = xTower - 100; // 화면 밖으로 나가지 않도록 보정
						if(bx < 0) bx = 0;
						else if(bx + 200 > GameView.ASW) bx -= ((bx + 200 - GameView.ASW));
					}
					int frame = (tempTower.nPriorityType == atkPriorityBtn) ? 0 : 2;
					Image img = png.prepareImages(4, 20 + atkPriorityBtn + frame);
					CtrlButton btn = new CtrlButton(bx + (atkPriorityBtn*100), yTower + 20, img);
					btn.setNotify(new CtrlNotify(this, _btn.notification));
					btn.nReservedValue[1] = 8;
					buttons.addChild(btn);
					atkPriorityBtn++;
				} else {
					_x = (int)(MathExt.cos(nCmdStartAngle + (nBtnSpacingAngle * i)) * nLen) + xTower - nSize;
					_y = (int)(MathExt.sin(nCmdStartAngle + (nBtnSpacingAngle * i)) * nLen) + yTower - nSize;
					CtrlButton btn = new CtrlButton(_x, _y, png.prepareImages(4,_btn.type));
					btn.setFGImage(png.prepareImages(4, _btn.subType));
					btn.setNotify(new CtrlNotify(this, _btn.notification));
					btn.nReservedValue[0] = _btn.type;
					btn.nReservedValue[1] = _btn.subType;
					// Locked, disabled buttons store -1 as their price, which both hides their
					// digits and keeps enableCmdButton from unlocking them.
					btn.nReservedValue[2] = (_btn.bLock && _btn.bDisable) ? -1 : _btn.gold;
					btn.nReservedValue[3] = (btn.nReservedValue[0] == 6) ? tempTower.nType : 0; // rc index, tower idx
					btn.nReservedValue[4] = (_btn.bLock) ? 1 : 0;
					btn.bDisable = _btn.bDisable;
					buttons.addChild(btn);
				}
			}
			cmdBtnList.clear();
			return true;
		} else {		// 버튼이 펼쳐지는 동안의 애니메이션
			for(int j = 0 ; j < btnCnt ; j++) {
				_btn = cmdBtnList.get(j);
				if(_btn.type == 1000) break;
				int _a = ta;
				// Each button follows the sweeping angle ta until ta passes its own slot, so the
				// buttons fan out one after another.
				if(nCmdStartAngle + (nBtnSpacingAngle * j) < ta) _a = nCmdStartAngle + (nBtnSpacingAngle * j);
				_x = (int)(MathExt.cos(_a) * nLen) + xTower - nSize;
				_y = (int)(MathExt.sin(_a) * nLen) + yTower - nSize;

				// Disabled buttons are tinted with a PorterDuffColorFilter in SRC_ATOP mode; the
				// filter is reset after drawing so later images are unaffected.
				if(_btn.bDisable) g.copy_paint.setColorFilter(new PorterDuffColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP));
				png.drawGeneralImage(g, 4, _btn.type, _x, _y);		// Main button (Circle)
				png.drawGeneralImage(g, 4, _btn.subType, _x, _y);
				g.copy_paint.setColorFilter(null);
				if(_btn.bLock) png.drawGeneralImage(g, 4, 19, _x, _y);
				if(_btn.type < 2 && _btn.bLock == false) theMisc._drawNumber(g, imgNum, _x + xCost[_btn.type], _y + yCost[_btn.type], 8, 9, _btn.gold, 8, 3);
			}
		}
		return false;
	}
	/**
	 * Resolves the battle once: life at or below 0 goes to scene 200, and a finished schedule with
	 * no enemies left goes to scene 201. Outside easy mode, full life earns 3 stars and more than
	 * half earns 2; with nLife 20, 11 left earns 2 and 10 earns 1.
	 */
	void endOfGame() {
		if (bEOG == false) {
			if(nCurLife <= 0) {
				theApp.theCommon.nScene = 200;
				calcScore();
			} else if(bEndedWave && nEnemyUnitCount == 0) {
				WorldTimer.nSlow = 0;
				nResultStar = 1;
				if (bEasyMode == false) {
					if(nCurLife >= nLife) nResultStar = 3;
					else if(nCurLife > nLife / 2) nResultStar = 2;
				}
				theApp.theCommon.nScene = 201;
				calcScore();		
			}
		}
	}
	/**
	 * Only challenge mode is scored, as five parts. The time part is (waves reached) * 1000 minus
	 * the rate times elapsed seconds, floored at 0: 12 waves at rate 5 over 300 s gives 10500. The
	 * gold part is acquired * 1000 / used, with used raised to at least 100. The rest come from
	 * life and the challenge bonuses.
	 */
	void calcScore() {
		if (bChallengeMode) {
			final int elapsedTime = (int)(WorldTimer.getTime() - tChallenge) / 1000;
			nChallengeScore[0] = ((nCurrentWave + 1) * 1000) - def.getProtectData(nChallengeData[3]) * elapsedTime;
			if (nChallengeScore[0] < 0) nChallengeScore[0] = 0;
			else nChallengeScore[0] = def.protectData(nChallengeScore[0]);
			int _usedGold = nUsedGold;
			if (_usedGold < def.protectData(100)) _usedGold = def.protectData(100);
			nChallengeScore[1] = def.protectData((nAcquiredTotalGold * 1000) / def.getProtectData(_usedGold));
			nChallengeScore[2] = def.getProtectData(nCurLife) * nChallengeData[5];
			nChallengeScore[3] = (nCurLife > 0) ? nChallengeData[4] : 0;
			nChallengeScore[4] = (nCurLife > 0) ? (nChallengeData[6] + nChallengeData[7] + nChallengeData[8]) : 0;
			nTotalScore = 0;
			for (int i = 0 ; i < 5 ; i++) nTotalScore += nChallengeScore[i];

			// Block points are the total divided by entry 13, saved immediately.
			if (nTotalScore > 0 && nChallengeData[13] > 0) {
				theCommon.nBlockPoint += def.protectData ((nTotalScore / nChallengeData[13]));
				theCommon.saveGameData();
			}
			saveScore(elapsedTime);
		}
		bEOG = true;
	}

	void saveScore(int time) {
		// The record is only written when it beats the stored best. getLocalScore reads the four ints
		// back in the same order.
		if (getLocalScore().maxScore < nTotalScore && theRMS.open("TD.rnk" + theCommon.nCurrentArea, true)) {
			theRMS.writeInt(def.getProtectData(nTotalScore)); //maxScore
			theRMS.writeInt(nCurrentWave + 1); //maxWave
			theRMS.writeInt(def.getProtectData(nCurLife)); //life
			theRMS.writeInt(time); // time
			theRMS.close();
		}
	}

	/**
	 * When the record cannot be opened, the new RANKDATA is returned unchanged.
	 */
	RANKDATA getLocalScore() {
		RANKDATA rData = new RANKDATA();
		if (theRMS.open("TD.rnk" + theCommon.nCurrentArea, false)) {
			rData.maxScore = def.protectData(theRMS.readInt());
			rData.wave = def.protectData(theRMS.readInt());
			rData.life = def.protectData(theRMS.readInt());
			rData.time = def.protectData(theRMS.readInt());
			theRMS.close();
		}
		return rData;
	}

	/**
	 * While skill k is armed (nUseSkill = k + 1), nTemp = k + 2 is its button index. Pressing that
	 * button disarms it and swallows the press. Pressing another skill button disarms and lets
	 * that button take the press. Any other press is swallowed, since targeting happens on
	 * release.
	 */
	@Override
	public boolean onPressed(final int px, final int py) {
		final int nTemp;
		if (nUseSkill != 0 && nUseSkill < 10) {
			nTemp = nUseSkill + 1;
			int i;
			for (i = 2 ; i < 5 ; i++) {
				CtrlButton btn = (CtrlButton)buttons.getChildAt (i);
				if (btn.inRect (px, py)) {
					buttons.nPressed = -1; CtrlScene.selectedButton = null; nUseSkill = 0; break;
				}
			}
			if (nUseSkill != 0 || i == nTemp) {
				return true;
			}
		}
		// Buttons and towers get the press first. Otherwise the box monster, tested with its
		// larger inRectExt area, wins over other units; a user unit is only remembered for its
		// sight circle, and picking an enemy deselects all others.
		if(buttons.onPressed (px, py) || super.onPressed (px, py)) return true;
		else {
			if (unitBoxMon != null && unitBoxMon.inRectExt (px, py) && unitBoxMon.nState <= Unit.UNIT_FIGHT) {
				for (int i = 0 ; i < objs.size () ; i++) {
					final MyObj o2 = objs.get (i);
					if (o2.nObjType == OBJ_UNIT_E) {
						final Unit u2 = (Unit)o2;
						u2.bSelected = false;
					}
				}
				unitBoxMon.bSelected = true;
				selectedEnemy = unitBoxMon;
			} else {
				for (int i = 0 ; i < objs.size () ; i++) {
					final MyObj o = objs.get (i);
					if (o.nObjType == OBJ_UNIT) {
						final Unit u = (Unit)o;
						if (u.inRect (px, py) && u.nState < Unit.UNIT_DYING) {
							selectedUnit = u;
							break;
						}
					} else if (o.nObjType == OBJ_UNIT_E) {
						final Unit u = (Unit)o;
						if (u.inRect (px, py) && u.nState <= Unit.UNIT_FIGHT) {
							for (int j = 0 ; j < objs.size () ; j++) {
								final MyObj o2 = objs.get (j);
								if (o2.nObjType == OBJ_UNIT_E) {
									final Unit u2 = (Unit)o2;
									u2.bSelected = false;
								}
							}
							u.bSelected = true;
							selectedEnemy = u;
							break;
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean onDragged(final int px, final int py) {
		return false;
	}

	/**
	 * Releasing always drops the sight circle. Skills 0 and 1 fire only if the release pixel of
	 * the lane image equals a fixed colour value; otherwise an X marker shows for 1000 ms and the
	 * skill stays armed. Releasing elsewhere with a menu open closes it.
	 */
	@Override
	public boolean onReleased(final int px, final int py) {
		selectedUnit = null;
		if (nUseSkill != 0 && nUseSkill < 10) {
			if (nUseSkill < 3 && (-0xFF01) != stageData.getBGLaneImage ().bmp.getPixel (px, py)) {
				addObj (px, py, OBJ_RP_X, 0, 1000);
			} else useSkill(px, py);
			return true;
		} else if (buttons.onReleased (px, py) || super.onReleased (px, py)) {
			return true;
		} else if(tempTower != null) {
			bEraseBtn = true;
		}
		return false;
	}

	@Override
	public void btnNotified(int nBtnID) {
		// IDs below 10 are HUD buttons; the rest come from the radial menu of tempTower.
		if (nBtnID < 10) {
			switch (nBtnID) {
			case 0:				// move to lobby
				if (!bTutorial) {
					WorldTimer.stop ();
					theApp.theCommon.nScene = 10;
				}
				return;
			case 1:				// change game speed
				// Speed cycles 1, 2, 4: at 2 the extra increment skips 3, and 4 wraps to 1.
				if(WorldTimer.nSpeed == 2) WorldTimer.nSpeed++;
				if(++WorldTimer.nSpeed > 4) WorldTimer.nSpeed = 1;
				return;

			case 3: case 4: case 5:
				if (nUseSkill == 0) canUseSkill (nBtnID - 3);
				else nUseSkill = 0;
				return;
			case 6:
				nGoNextWave = 2;
				return;
			// The airstrike fires at a fixed point, subtracts def.PROTECTION_DATA from the stored
			// uses and saves at once so the spent use persists.
			case 7: nUseSkill = 4; useSkill (GameView.cx - 30, GameView.cy + 40);
				if (bChallengeMode) bEnabledSkill[3] = (def.getProtectData(nPlaneSkillCount -= def.PROTECTION_DATA) > 0);
				else bEnabledSkill[3] = (def.getProtectData(theCommon.nItemSkill -= def.PROTECTION_DATA) > 0);
				theCommon.saveGameData();
				return;
			}
		}

		if(tempTower != null) {
			switch (tempTower.nState) {
			// A build charges gold now and marks the tower as towerComplete; the next draw
			// replaces the slot with the real tower.
			case 1: {
				final int type = nBtnID - 10;
				if (def.getProtectData(nGold) < nInitTowerPrice[type]) { bEraseBtn = true; break; }
				int nG = def.protectData(nInitTowerPrice[type]);
				nGold -= nG; nUsedGold += nG;
				tempTower.nPrice = nInitTowerPrice[type];
				tempTower.nType = nBtnID - 10;
				towerComplete = tempTower;
				tempTower.bWorking = true;
				theSound.playSound(17, false, 100);
				break;
			}
			case 7:
				// Super upgrades charge and add the price now, and the next draw performs the swap
				// through towerSuperUpgrade.
				if (nBtnID >= 200 && nBtnID <= 201) {
					if (nSuperTowerPrice[tempTower.nType * 2 + (nBtnID - 200)] <= def.getProtectData(nGold)) {
						final int nG = nSuperTowerPrice[(tempTower.nType * 2) + (nBtnID - 200)];
						final int _nG = def.protectData(nG);
						nGold -= _nG; nUsedGold += _nG;
						tempTower.nPrice += nG;
						tempTower.nSuperType = nBtnID - 200;
						towerSuperUpgrade = tempTower;
						tempTower.bWorking = true;
					} else bEraseBtn = true;
				} else {
					switch (nBtnID) {
					case 100: // updateTower
						// An upgrade is applied at once, including the mastery re-application, and
						// the tower is put into state 3.
						if (tempTower.nNextPrice > nGold) { bEraseBtn = true; break; }
						nUpgradeTowerCount++;
						int nG = tempTower.nNextPrice;
						nGold -= nG; nUsedGold += nG;
						tempTower.nPrice += def.getProtectData(tempTower.nNextPrice);
						tempTower.upgrade();
						tempTower._prepareData();
						applyMastery(tempTower, tempTower.nType);
						tempTower.setState(3);
						break;
					case 102: bInputRP = true; tempTower.setState(8);
						break;
					// The half-price refund is paid before the next draw turns the tower back into
					// an empty slot.
					case 110: addGold(tempTower.nPrice / 2, 0, tempTower.cx, tempTower.cy - 20);
						towerSell = tempTower;
						tempTower.bWorking = true;
						break;
					case 1000:			// priority
					case 1001: tempTower.nPriorityType = nBtnID - 1000; break;
					}
				}
				break;
			default: break;
			}
			// Every tower menu action closes the menu on the next draw.
			bEraseBtn = true;
		}
	}
	/**
	 * One forced tower read from scenes 11 and up: slot index, base type, number of level-ups and
	 * super variant plus one.
	 */
	class ForcedAddTower {
		int idx, type, levelup, sType;
	}
}
