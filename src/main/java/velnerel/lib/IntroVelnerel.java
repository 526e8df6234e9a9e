package velnerel.lib;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.SystemClock;

import velnerel.game.td_r_google.Ctrl;

/**
 * Animates an intro logo: the text VelneRel plus four translucent bars that rotate from flat to
 * their own angles, then repeats the text and bars mirrored below as a reflection darkened by a
 * gradient overlay. Time is measured from the first draw after reset.
 */
public class IntroVelnerel extends Ctrl {

    int tick = 0;
    long tStartTime = -1;
    int rgbBar[] = { 0xEDF0F9, 0x8DF4E9, 0x4D2FC, 0x463BC };
    float rBar[] = {0.6f,0.8f,1.0f,1.0f};
    float degBar[] = {10.0f,55.0f,90.0f, 120.0f};
    float fBarSize;

    public void reset() { tStartTime = -1; }
    @Override public void draw(Graphics g) {
        long tCur = SystemClock.uptimeMillis();
        if(tStartTime == -1) tStartTime = tCur;
        // One tick is 30 ms of uptime since the first frame.
        tick = (int)(tCur-tStartTime)/30;
        g.clear(0);

        float fOppoRatio = 0.3f;
        float rx = x + w*fOppoRatio, ry = y+h*0.5f;
        float fs = w/9f;
        fBarSize = 1.25f*fs;

    	float ox = rx - w * (fOppoRatio/3f), oy = ry + fBarSize*0.35f;

        g.setFontSize(fs);
        g.setFontColor(0xffffff,-1);
        g.fnt_paint.setFakeBoldText(true);
        g.drawString("VelneRel", rx, oy + fBarSize*0.15f, 36);
        for(int i=0;i<4;i++) drawBar(g, i, ox, oy);

        // Mirrored reflection below the logo
        g.save();
        {
        	// Flips vertically about the line oy+10 and halves the height, so the copy reads as a
        	// squashed reflection under the logo.
        	g.scale(1,-0.5f, 0, oy+10);
            g.drawString("VelneRel", rx, oy + fBarSize*0.15f, 36);
            for(int i=0;i<4;i++) drawBar(g, i, ox, oy);
        }
        g.fnt_paint.setFakeBoldText(false);
    	LinearGradient linear = new LinearGradient(0, oy - fBarSize - 1, 0, oy+10, 0xFF000000, 0x80000000, Shader.TileMode.CLAMP);
    	g.default_paint.setShader(linear);

    	// Drawn under the same flip, this rectangle lands over the reflection, fully black at its
    	// far end and half transparent at the pivot.
    	g.drawRect(0, oy - fBarSize - 1, w, oy + 10, g.default_paint);

    	// Reset the shader
    	
    	g.default_paint.setShader(null);    
        g.restore();

        g.fnt_paint.setFakeBoldText(false);
    }

    private void drawBar( Graphics g, int nIndex , float ox, float oy) {
        g.save();
        g.setColor(0x80000000|rgbBar[nIndex]);
        g.translate(ox,oy);
        // Each bar turns faster by its index: bar 3 reaches 80 degrees at tick 20 and stops at its
        // 120 degree limit from tick 30.
        float deg = tick*(nIndex+1);
        g.rotate(-Math.min(deg,degBar[nIndex]));
        g.drawRect(0, -fBarSize*0.125f, rBar[nIndex]*fBarSize, fBarSize*0.125f, g.default_paint);
        g.restore();
    }
}
