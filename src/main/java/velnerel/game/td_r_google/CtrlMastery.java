/*
 * Shows one mastery category as a scrollable grid of skill buttons, with a side info box and an
 * upgrade button. The first four children are fixed (the category tab, the 999 and 900 buttons and
 * the hidden upgrade button), and prepare() rebuilds only the children after them. Touch handlers
 * map points through the scroll offset and record nSelected as a child index. draw() first applies
 * deferred work (a tab rebuild through nReset, an info refresh through bReadInfo), then paints and
 * runs procNotification(). The selected card is found as the child index minus FIXED_BTN_CNT, so
 * the button order must match the card order in theCommon.masteryCard.
 */
package velnerel.game.td_r_google;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlMastery extends CtrlScene
{
	int nCategory = 0, nLevelupExp, nNeedExp;
	String strInfo, strInfoTitle;
	Scrolling ctrlScroll = new Scrolling( true );

	final int xMargin = 20, yMargin = 10, BTN_WIDTH = 125, BTN_HEIGHT = 115;
	final int TAB_SIZE = 6, INFOBOX_W = 320, FIXED_BTN_CNT = 4;

	/**
	 * nReset holds a category waiting to be rebuilt on the next draw, or -1 when none is pending.
	 */
	int nPreceidSkill[] = new int[3], nUnlock = 0, nReset = -1;
	boolean bReadInfo = false;
	Ctrl ctrlSelected = null;
	long tInfoBox = 0;
	int nOldSel = -1;

	void prepare( int category )
	{
		nCategory = category;

		// The fixed controls are created only on the first call; later calls keep them.
		if ( child.size() == 0 ) {
			CtrlTab ctrlTab = new CtrlTab();
			Image img[] = new Image[TAB_SIZE], img2[] = new Image[TAB_SIZE];

			for ( int i = 0; i < TAB_SIZE; i++ ) {
				img[i] = png.prepareImages( 10, i*2 );
				img2[i] = png.prepareImages( 10, i*2+1 );
			}

			ctrlTab.prepare( 0, 65, TAB_SIZE, 210, 87, true );
			ctrlTab.setTabImage( img, img2 );
			ctrlTab.bFixed = true;
			ctrlTab.nSelected = nCategory;
			addChild( ctrlTab );

			Image _img = png.prepareImages( 18, 3 );
			int _x = GameView.ASW - 88;

			CtrlButton btn = new CtrlButton( _x, 15, _img );
			btn.bFixed = true;
			btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
			btn.setNotify( new CtrlNotify( this, 999 ) );
			addChild( btn );

			_img = png.prepareImages( 10, 106 );
			btn = new CtrlButton( _x-(int)(_img.getWidth()+70), 25, _img );
			btn.bFixed = true;
			btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
			btn.setNotify( new CtrlNotify( this, 900 ) );
			addChild( btn );

			_img = png.prepareImages( 10, 103 );
			btn = new CtrlButton( GameView.ASW-INFOBOX_W+35, 526, _img );
			btn.CTRL_ID = 2000;
			btn.bFixed = true;
			btn.bVisible = false;
			btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
			btn.setNotify( new CtrlNotify( this, 6000 ) );
			addChild( btn );
		}

		this.bClipping = false;
		// 고정 컨트롤을 제외한 나머지 컨트롤 삭제
		while ( child.size() > FIXED_BTN_CNT ) child.remove( child.size()-1 );

		int px = 220, py = 70;
		int maxX = 0;

		int c = nCategory;
		int[] cGap = { 15, 93, -45, -45 };

		// Categories 2 and 3 share layout table 2, and 4 and 5 share table 3; they differ only
		// through nOffset below.
		if ( c == 2 || c == 3 ) c = 2;
		if ( c == 4 || c == 5 ) c = 3;

		theCommon.map.readGameData( 1001 );
		for ( int i = 0; i < theCommon.defMastery[c].length; i++ ) {
			// Each row holds flag words in its first half and the matching image indexes in its
			// second half; zero entries leave a gap.
			int nLen = theCommon.defMastery[c][i].length/2;

			for ( int j = 0, nOffset = 0; j < nLen; j++ ) {
				if ( theCommon.defMastery[c][i][j] == 0 ) continue;

				int xx = px+10+j*(BTN_WIDTH+xMargin);
				int marginY = 0;
				int v = theCommon.defMastery[c][i][j];

				// Flag 0x10000000 moves the button 60 px down and 0x20000000 moves it 60 px up;
				// the low 16 bits hold the skill id.
				if ( (v&0x10000000) != 0 ) marginY = 60;
				else if ( (v&0x20000000) != 0 ) marginY = -60;
				if ( nCategory == 3 ) nOffset = 16;
				else if ( nCategory == 5 ) nOffset = 17;

				CtrlButton btn = new CtrlButton( xx, i*(BTN_HEIGHT+yMargin)+py+marginY+cGap[c], png.prepareImages( 10, theCommon.defMastery[c][i][nLen+j]+nOffset ) );
				// Slot [0] is the level, [1] the max level, [2] category*1000 plus skill id
				// (category 3, id 7 gives 3007), [3] 1 when unlocked, and [4] the unlock animation
				// state, 100 once finished.
				btn.nReservedValue[2] = nCategory*1000+(0xffff&v);
				MasteryCard mc = theCommon.findMasteryID( btn.nReservedValue[2] );
				btn.nReservedValue[0] = mc.getLevel();
				btn.nReservedValue[1] = mc.getMaxLevel();
				
				theText.readScene( mc.getUID() );
				// A zero required stage means always unlocked; otherwise stage argument minus 11
				// must be cleared, or the card must already have appeared.
				btn.nReservedValue[3] = theText.getIntArg( 3 ) == 0 ? 1 : ((theCommon.isClearStage( theText.getIntArg( 3 )-11 ) || mc.getAppearState() > 0) ? 1 : 0); // 잠금

				if ( btn.nReservedValue[3] == 1 ) {	// unlocked
					btn.nReservedValue[4] = mc.getAppearState();

					if ( btn.nReservedValue[4] != 100 ) btn.nReservedValue[4] = 0;	// 해금 애니메이션 전 상태
				}

				btn.setNotify( new CtrlNotify( this, 0xffff&v ) );
				addChild( btn );

				if ( maxX < xx+BTN_WIDTH ) maxX = xx+BTN_WIDTH;
			}
		}

		ctrlScroll.setBounds( px, 0, GameView.ASW-px, GameView.ASH, maxX-px+INFOBOX_W, true );
		ctrlScroll.bAlwaysShow = true;
		ctrlScroll.bDrawBG = true;
		ctrlScroll.clr = 0xffffff;

		setBounds( 0, 0, GameView.ASW, GameView.ASH );
		// Child index of the first selection: 4 is the first skill button, and 10 and 11 are used
		// for the shared layouts.
		nSelected = 4;

		if ( c == 2 )		nSelected = 10;
		else if ( c == 3 )	nSelected = 11;

		nOldSel = nSelected;
		bReadInfo = true;
	}

	void readInfo()
	{
		int add = Common.findLangPos();
		theCommon.map.readGameData( 1001 );
		// The card index is the category's start position plus the selected child's offset past
		// the fixed controls.
		MasteryCard mc = theCommon.masteryCard[ theCommon.nMasteryPosition[nCategory]+(nSelected-FIXED_BTN_CNT) ];
		theText.readScene( mc.getUID()+add );
		strInfoTitle = theText.readNextLine();
		strInfo = theText.readWholeSceneText();
		nNeedExp = def.protectData( theText.getIntArg( 0 ) );
		// -11 marks a card that has already appeared; otherwise the required stage is kept.
		nUnlock = mc.getAppearState() == 0 ? theText.getIntArg( 3 )-11 : -11; // 해금상태인지 검사
		for ( int i = 0; i < 3; i++ ) nPreceidSkill[i] = theText.getIntArg( 4+i ); // 선행스킬

		int nInit = 0;

		switch ( mc.getUID() ) {
		case 31:
			nInit = 0;

			// Skill 31 shows both values one higher when skill 12 has any level.
			if ( theCommon.findMasteryID( 12 ).getLevel() > 0 ) nInit = 1;

			theMisc.setTextBoxString( strInfo, mc.getAuctualEffValue()+nInit, mc.getNextEffValue()+nInit );
			break;
		case 40:
			nInit = 0;

			// At level 0 the base is 0, so the shown current value is the negated actual value;
			// from level 1 both values count from effect value plus 10000.
			if ( mc.getLevel() > 0 ) nInit = mc.getEffValue()+10000;

			theMisc.setTextBoxString( strInfo, nInit-mc.getAuctualEffValue(), (mc.getEffValue()+10000)-mc.getNextEffValue() );
			break;
		default:
			theMisc.setTextBoxString( strInfo, mc.getAuctualEffValue(), mc.getNextEffValue() );
			break;
		}
	}

	void reset() {  }

	public void draw( Graphics g )
	{
		if ( nReset >= 0 ) {
			theCommon.nCurMasteryTab = nReset;
			prepare( nReset );
			nReset = -1;
		}

		// A new selection hides the upgrade button and restarts the info box animation from now.
		if ( bReadInfo ) { readInfo(); tInfoBox = System.currentTimeMillis(); child.get( 3 ).bVisible = false; bReadInfo = false; }

		png.drawGeneralImage( g, 10, 12, 0, 0 );
		theMisc.drawMyBlockPoint( g, this, def.getProtectData( theCommon.nBlockPoint ), GameView.cx-230, 8, 20 );

		ctrlScroll.doLocomotion();
		joinScroll( ctrlScroll );

		for ( int i = 0; i < child.size(); i++ ) {
			Ctrl ctrl = child.get( i );

			if ( i != 3 ) {	// excluding the upgrade button,
				if ( !ctrl.bFixed ) {	// only controls where attached to ctrlScrolling
					g.reserveClip();
					g.setClip( ctrlScroll );

					int dx = ctrl.x-xScroll;
					int dy = ctrl.y-yScroll;

					if ( ctrl.nReservedValue[0] == 0 ) {	// when current level is zero,
						// set a filter, make button darken
						g.copy_paint.setColorFilter( new PorterDuffColorFilter( 0x80000000, PorterDuff.Mode.SRC_ATOP ) );
					}

					ctrl._draw( g, dx, dy );

					// Centres the level pips in 120 px: max level 3 gives sx 12 and pips at 12, 44
					// and 76, with filled pips drawn over the first ones up to the current level.
					int sx = (120-(ctrl.nReservedValue[1]*32))/2, tw = 32;
					// drawing level
					for ( int j = 0; j < ctrl.nReservedValue[1]; j++ ) {
						png.drawGeneralImage( g, 10, 101, sx+dx+(j*tw), dy+82 );
						if ( j < ctrl.nReservedValue[0] ) png.drawGeneralImage( g, 10, 102, sx+dx+(j*tw), dy+82 );
					}

					// Cleared before the overlays, so lock and animation frames are not darkened.
					g.copy_paint.setColorFilter( null );		// after drawing,
					// clearing the filter

					if ( ctrl.nReservedValue[3] == 0 ) 					// if lock
						png.drawGeneralImage( g, 1, 15, dx, dy );
					else {
						// Out of the scrollbar window
						if ( dx+120 <= ctrlScroll.x || dx >= GameView.ASW-(INFOBOX_W+50) ) {
							if ( ctrl.nReservedValue[4] == 0 ) png.drawGeneralImage( g, 1, 15, dx, dy );
						}
						else {	// when inside the window and ani not complete
							if ( ctrl.nReservedValue[4] == 0 || ctrl.nReservedValue[4] != 100 ) {
								png.drawGeneralImage( g, 1, ctrl.nReservedValue[4]+15, dx, dy );

								// Advances one frame every 200 ms; after frame 3 the state becomes
								// 100 and is saved on the card so it does not replay.
								if ( ctrl.tDisappear < System.currentTimeMillis() ) {
									ctrl.tDisappear = System.currentTimeMillis()+200;
									ctrl.nReservedValue[4]++;

									if ( ctrl.nReservedValue[4] > 3 ) {
										ctrl.nReservedValue[4] = 100;
										theCommon.findMasteryID( ctrl.nReservedValue[2] ).setAppearState( 100 );
									}
								}
							}
						}
					}

					if ( i == nSelected ) ctrlSelected = ctrl;

					g.recoverClip();
				}
				else
					ctrl.draw( g );
			}
		}

		// Draw selected picture on the top of current button
		if ( ctrlSelected != null ) {
			g.reserveClip();
			g.setClip( ctrlScroll );
			png.drawGeneralImage( g, 10, 105, ctrlSelected.x-xScroll+ctrlSelected.w/2,
									 ctrlSelected.y-yScroll+ctrlSelected.h/2, 3 );
			g.recoverClip();
		}

		drawInfoBox( g );
		child.get( 3 ).draw( g );	// This button should be drawn at last

		ctrlScroll.draw( g );

		procNotification();
	}

	void drawInfoBox( Graphics g )
	{
		int nW = calcBounceEff( 500, tInfoBox, INFOBOX_W, 30 );
		int _y = 0;

		// Info background
		int yBox = 110;
		png.drawGeneralImage( g, 10, 104, GameView.ASW-nW, yBox );
		g.setFontColor( 0xffff00, -2, 0x808080 );

		// draw tech title
		if ( g.getStringPixelLength( strInfoTitle ) > 300 ) {
			_y = theMisc.drawTextBox( g, strInfoTitle, GameView.ASW-nW+20, 195, 300 )-32;
		}
		else {
			g.drawString( strInfoTitle, GameView.ASW-nW+20, 195 );
		}

		g.setFontColor( 0xffffff, -2, 0x808080 );

		// draw description
		int dy = theMisc.drawTextBox( g, GameView.ASW-nW+20, yBox+100+_y, 300 );

		// Draw required exp
		if ( ctrlSelected.nReservedValue[0] < ctrlSelected.nReservedValue[1] ) {
			// The cost doubles per current level: base 100 at level 2 gives 100*4 = 400, which is
			// stored protected again.
			nLevelupExp = def.protectData( def.getProtectData( nNeedExp )*(1<<ctrlSelected.nReservedValue[0]) );
			g.setFontColor( 0xff0000, -2, 0x808080 );
			g.drawString( "["+def.getString( 10 )+":"+def.getProtectData( nLevelupExp )+"]", GameView.ASW-nW+20, yBox+dy+88+_y );
		}

		// Show upgrade button
		if ( tInfoBox+600 < System.currentTimeMillis() && ctrlSelected != null && ctrlSelected.nReservedValue[0] < ctrlSelected.nReservedValue[1] ) {
			child.get( 3 ).bVisible = true;
		}
	}

	public boolean onPressed( int px, int py ) {
		synchronized ( ctrlScroll.sync ) {
			nPressed = -1;

			if ( inRect( px, py ) ) {
				for ( int i = 0; i < child.size(); i++ ) {
					Ctrl ctrl = child.get( i );
					int _px = px;

					// Child 0, the tab, is tested with raw coordinates; the rest are shifted by
					// the horizontal scroll.
					if ( i != 0 ) _px = calcPoint( ctrl, _px, xScroll );
					if ( ctrl.onPressed( _px, py ) ) {
						nPressed = i;
						break;
					}
				}
			}

			// The scroll area gets every press as well, so a drag can start on a button.
			ctrlScroll.onPressed( px, py );
		}

		return true;
	}

	public boolean onDragged( int px, int py ) {
		ctrlScroll.onDragged( px, py );
		return false;
	}

	public boolean onReleased( int px, int py ) {
		synchronized ( ctrlScroll.sync ) {
			for ( int i = 0; i < child.size(); i++ ) {
				Ctrl ctrl = child.get( i );
				int _px = calcPoint( ctrl, px, xScroll );

				// When the scroll moved during the gesture, non-tab children get y -100, above the
				// screen, so a drag does not click them.
				if ( ctrl.onReleased( _px, (i != 0) ? (ctrlScroll.isMoved( px ) ? -100 : py) : py ) ) {
					if ( notification != null ) notification.ctrlNotified();

					if ( i < FIXED_BTN_CNT ) {	// 탭 및 고정 버튼
						if ( i == 0 ) {
							// A tab switch is deferred as id 1000+tab and ignored while a rebuild
							// is pending or that tab is already shown.
							if ( nReset == -1 && nCategory != ctrl.nSelected )
								nNotificationID = ctrl.nSelected+1000;
						}

						nPressed = -1;
					}
					else {
						nOldSel = nSelected;
						// nPressed is the child index recorded in onPressed; a changed selection
						// reloads the info on the next draw.
						nSelected = nPressed;

						if ( nOldSel != nSelected ) bReadInfo = true;	// 선택 변경시 정보 변경
					}
					break;
				}
			}

			nPressed = -1;
			ctrlScroll.onReleased( px, py );
		}

		return true;
	}

	public void procNotification()
	{
		if ( nNotificationID != -1 ) {
			if ( nNotificationID == 6000 )	theSound.playSound( 32, false, 0 );
			else							theSound.playSound( 3, false, 0 );

			if ( nNotificationID == 6000 ) {	// If upgrade button pressed
				// Leaves for scene 20 only when a selected skill is below max level.
				if ( ctrlSelected != null && ctrlSelected.nReservedValue[0] < ctrlSelected.nReservedValue[1] )
					theApp.theCommon.nScene = 20;
			}
			else if ( nNotificationID == 900 || nNotificationID == 999 || nNotificationID == 5000 ) {
				theCommon.nScene = nNotificationID;
			}
			else if ( nNotificationID >= 1000 ) {
				// Ids from 1000 carry a tab index that draw() rebuilds on the next frame.
				nReset = nNotificationID-1000;
			}

			nNotificationID = -1;
		}
	}
}
