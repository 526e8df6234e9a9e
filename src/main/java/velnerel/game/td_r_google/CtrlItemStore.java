/*
 * Shows the item shop: a close button (999), a three-by-three grid of item buttons with ids 0 to
 * 8, and buttons 777 and 9, under a header with two owned item counts and the block point total.
 * When procNotification() gets an id below 100, it stores the id in theCommon.nBuyItemType and
 * switches to scene 100; any other id becomes the next scene.
 */
package velnerel.game.td_r_google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlItemStore extends CtrlScene
{
	int sx = 25, sy = 115;
	Ctrl ctrlSelected = null;

	@Override void prepare()
	{
		removeAllChild();

		Image img = png.prepareImages( 18, 3 );
		CtrlButton btn = new CtrlButton( GameView.ASW - 88, 15, img );

		btn.setNotify( new CtrlNotify( this, 999 ) );
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild( btn );

		// 전투 아이템 구매
		for ( int i = 0; i < 3; i++ ) {
			for ( int j = 0; j < 3; j++ ) {
				int idx = i*3+j;

				// Outer index i picks the column and j the row, so idx 5 (i 1, j 2) lands at x
				// 279, y 457 with image 18.
				btn = new CtrlButton( i*192+87, sy+102+j*120, png.prepareImages( 18, idx+13 ) );

				btn.setNotify( new CtrlNotify( this, idx ) );
				btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
				addChild( btn );
			}
		}

		btn = new CtrlButton( 652, sy, png.prepareImages( 18, 28 ) );
		btn.setNotify( new CtrlNotify( this, 777 ) );
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild( btn );

		btn = new CtrlButton( 652, sy+80, png.prepareImages( 18, 11 ) );
		btn.setNotify( new CtrlNotify( this, 9 ) );
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild( btn );

		setBounds( 0, 0, GameView.ASW, GameView.ASH );

		this.bClipping = false;
	}

	void reset()
	{
	}

	public void draw( Graphics g )
	{
		png.drawGeneralImage( g, 18, 4, 0, 0 );

		for ( int i = 0; i < 2; i++ ) {
			int px = i*180+10;
			int ix = (i == 0) ? 10 : 0;

			png.drawGeneralImage( g, 18, 9-i, px, 10 );
			png.drawGeneralImage( g, 18, 10, px+43+ix, 30 );
			// i 0 shows nItemSkill and i 1 shows nItemContinue; both are stored protected and
			// decoded with getProtectData before drawing.
			theMisc._drawNumber( g, png.prepareImages( 18, 7 ), px+43+22+ix, 22, 32, 41, def.getProtectData( i == 0 ? theCommon.nItemSkill : theCommon.nItemContinue ), 30, 20 );
		}

		theMisc.drawMyBlockPoint( g, null, def.getProtectData( theCommon.nBlockPoint ), GameView.cx-50, 5, 20 );
		super.draw( g );

		procNotification();
	}

	public void procNotification()
	{
		if ( nNotificationID != -1 ) {
			theSound.playSound( 3, false, 0 );

			if ( nNotificationID < 100 ) {
				theCommon.nBuyItemType = nNotificationID;
				theCommon.nScene = 100;
			}
			else {
				theCommon.nScene = nNotificationID;
			}
			nNotificationID = -1;
		}
	}
}
