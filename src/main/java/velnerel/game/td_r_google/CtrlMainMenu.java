/*
 * Builds the main menu from four centred stacked buttons, one bottom-right button and four corner
 * buttons, each notifying its own id. btnNotified only records the id. On each frame draw() paints
 * a darkened background, the buttons, a blinking tip arrow, version text and a bobbing image, then
 * procNotification() turns the stored id into a scene number.
 */
package velnerel.game.td_r_google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;
import velnerel.lib.MathExt;
import velnerel.lib.defkey;

public class CtrlMainMenu extends CtrlScene
{
	long nTime = 0;

    @Override void prepare()
    {
		removeAllChild();

        int iy = GameView.cy-230;

        for ( int i = 0; i < 4; i++ ) {
            Image img = png.prepareImages( 13, i+1 );
            CtrlButton btn = new CtrlButton( GameView.cx-(int)(img.getWidth()/2), iy, img );

            // Each button sits 10 px below the previous one, so the stack's height follows the
            // image heights.
            iy += img.getHeight()+10;

            btn.setNotify( new CtrlNotify( this, i ) );
            btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
            addChild( btn );
        }

        Image img = png.prepareImages( 18, 0 );
        CtrlButton btn = new CtrlButton( GameView.ASW-((int)img.getWidth()+10), GameView.ASH-((int)img.getHeight()+10), img );

        btn.setNotify( new CtrlNotify( this, 10 ) );
        btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
        addChild( btn );

        img = png.prepareImages( 13, 11 );
        btn = new CtrlButton( GameView.ASW-((int)img.getWidth()+10), 10, img );

        btn.setNotify( new CtrlNotify( this, 11 ) );
        btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
        addChild( btn );

        btn = new CtrlButton( 10, 10, png.prepareImages( 18, 27 ) );

        btn.setNotify( new CtrlNotify( this, 12 ) );
        btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
        addChild( btn );

        btn = new CtrlButton( 10, 80, png.prepareImages( 13, 14 ) );

        btn.setNotify( new CtrlNotify( this, 13 ) );
        btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
        addChild( btn );

        btn = new CtrlButton( 10, 150, png.prepareImages( 13, 15 ) );

        btn.setNotify( new CtrlNotify( this, 14 ) );
        btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
        addChild( btn );

		this.bClipping = false;
    }

    public void draw( Graphics g )
    {
		png.drawGeneralImage( g, 0, 0, 0, 0, 20 );
		theApp.darkenScreen( g, 50 );

        png.drawGeneralImage( g, 13, 0, GameView.cx+3, GameView.cy-10, 3 );

        super.draw( g );

        // 팁 화살표
        long t = System.currentTimeMillis();
        // Child 4 is the bottom-right button with id 10, the fifth one added.
        CtrlButton ctrl = (CtrlButton)getChildAt( 4 );
        // Integer division by 500 shows the arrow for half a second and hides it for half a
        // second, only while that button is not highlighted and no notification is locked.
        if ( !ctrl.bHighlight && lockedNotification == null && ((t/500)%2) == 0 ) {
            png.drawGeneralImage( g, 18, 1, ctrl.x, ctrl.y );
        }

		g.setFontColor( 0xffffff, -2 );
		g.setFontSize( 18 );
		g.drawString( "version "+GameView.getVersionName()+", build "+GameView.getVersionCode(), 155, GameView.ASH-35, 33 );
		g.drawString( "copyright(c)2016 Sample Games,Inc.", 155, GameView.ASH-15, 33 );
		g.setFontSize( defkey.FONT_SIZE );

        // The angle argument grows by 100 each second and wraps at 180, so the motion repeats
        // every 1.8 seconds.
        int dy = GameView.ASH-220-(int)(MathExt.cos( (t/10)%180 )*10);
        png.drawGeneralImage( g, 18, 25, GameView.ASW-25, dy, 40 );

        procNotification();
    }

    public void procNotification()
    {
        if ( nNotificationID != -1 ) {
			// Ids map to scenes by (id+1)*10: id 0 gives 10, id 3 gives 40, id 10 gives 110 and id
			// 14 gives 150.
			theApp.theCommon.nScene = (nNotificationID+1)*10;
			nNotificationID = -1;
        }
    }

    @Override public void btnNotified( int nBtnID )
    {
        nNotificationID = nBtnID;
    }
}
