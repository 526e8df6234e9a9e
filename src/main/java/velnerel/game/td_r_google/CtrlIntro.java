/*
 * Runs a paged intro where each tap on the picture area or on the next button plays a sound and
 * shows the next page, leaving for scene 101 once the page index has passed maxScene. The
 * top-corner button goes to scene 101 at once. Presses only set nNotificationID, and draw()
 * applies it through procNotification() after painting. The next button, child 1, stays disabled
 * for one second after setup and after each advance, which blocks rapid double taps.
 */
package velnerel.game.td_r_google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlIntro extends CtrlScene
{
	int nCurrentScene, nNextScene, msrIdx = 0, maxScene = 0;
	long tPress = 0, tAnimation = 0;

	@Override void prepare()
	{
		removeAllChild();

		Image img = png.prepareImages( 14, 17 );
		CtrlButton btn = new CtrlButton( GameView.ASW - 150, 20, img );

		btn.setNotify( new CtrlNotify( this, 101 ) );
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild( btn );

		img = png.prepareImages( 14, 16 );
		btn = new CtrlButton( GameView.cx+235, GameView.ASH-65, img );

		btn.setNotify( new CtrlNotify( this, 100 ) );
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		// Starts disabled; draw() enables it once tPress has passed.
		btn.bDisable = true;
		addChild( btn );

		setBounds( 0, 0, GameView.ASW, GameView.ASH );

		this.bClipping = false;
		tPress = System.currentTimeMillis()+1000;
	}

	void reset()
	{
	}

	public void draw( Graphics g )
	{
		png.drawGeneralImage( g, 14, 18, 0, 0 );
		png.drawGeneralImage( g, msrIdx, nCurrentScene, 215, 50 ); //이미지 위치

		if ( msrIdx == 14 )
			png.drawGeneralImage( g, 28, nCurrentScene, 205, 432 );//스크롤
		else
			png.drawGeneralImage( g, 28, nCurrentScene+8, 205, 432 );

		super.draw( g );

		if ( child.get( 1 ).bDisable == true && tPress < System.currentTimeMillis() ) child.get( 1 ).bDisable = false;
		procNotification();
	}

	public boolean onPressed( int px, int py )
	{
		boolean bTrue = true;

		// The picture area (x 178–711, y 19–409) counts as "next" only while child 1 is enabled.
		// Otherwise the press goes to the buttons.
		if ( px >= 178 && px < 712 && py >= 19 && py < 410 && !child.get( 1 ).bDisable ) nNotificationID = 100;
		else bTrue = super.onPressed( px, py );

		return bTrue;
	}

	public void procNotification()
	{
		if ( nNotificationID != -1 ) {
			theSound.playSound( 3, false, 0 );

			if ( nNotificationID == 100 ) {
				tAnimation = System.currentTimeMillis();

				// With maxScene 0, the first advance moves page 0 to 1, and the second leaves the
				// intro because 1 > 0.
				if ( nCurrentScene > maxScene ) theCommon.nScene = 101;
				else nCurrentScene++;

				child.get( 1 ).bDisable = true;
				tPress = System.currentTimeMillis()+1000;
			}
			else if ( nNotificationID == 101 ) {
				theCommon.nScene = nNotificationID;
			}

			nNotificationID = -1;
		}
	}
}
