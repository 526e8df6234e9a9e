/*
 * Wraps an Android Bitmap with a logical width and height that the draw methods use as the
 * on-screen size, so an image can be drawn larger or smaller than its pixels. Factory methods
 * decode bytes, allocate blank ARGB_8888 bitmaps, or cut regions from another Image or from a
 * Graphics surface; forceSize and its helpers change only the logical size. Each draw method saves
 * the Graphics, resets its matrix, divides position and size by g.rX and g.rY, applies the align
 * bit flags, draws through g.copy_paint, then restores.
 */
package velnerel.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

public class Image {
	public Bitmap bmp=null;
	float width=0, height=0;
    public boolean bRetain = false;
	/**
	 * Recycles the pixels but leaves bmp pointing at the recycled bitmap, so the Image must not be
	 * drawn or copied afterwards.
	 */
	public void free(){
		if(bmp!=null) {
		    bmp.recycle();
        }
    }

	public static Image createImage(byte[] imageData,int imageOffset, int imageLength){
		Image canvasImage = new Image();
		// decodeByteArray returns null for bytes it cannot decode, in which case the getWidth call
		// below throws.
		canvasImage.bmp = BitmapFactory.decodeByteArray(imageData,imageOffset,imageLength);
		canvasImage.width = canvasImage.bmp.getWidth();
		canvasImage.height = canvasImage.bmp.getHeight();
		return canvasImage;
    }

	public static Image createImage(int width, int height){
		Image canvasImage = new Image();
		canvasImage.bmp = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		canvasImage.width = width;
		canvasImage.height = height;
		return canvasImage;
    }
	public static Image createSmartImage(Image src, int width, int height){
		Image canvasImage = new Image();
		// The bitmap keeps the source's pixel size while the logical size is set to the given
		// width and height, so the draw methods stretch it to that size.
		canvasImage.bmp = Bitmap.createBitmap(src.bmp);
		canvasImage.width = width;
		canvasImage.height = height;
		return canvasImage;
    }
	public static Image createImage(Image image, int x, int y, int width, int height){
		Image imgDraw = new Image();
		// Only the height is clamped: for a source 100 pixels high, a request for 120 becomes 100,
		// and the logical height records the clamped value.
		height = Math.min( height, image.bmp.getHeight());
		imgDraw.bmp = Bitmap.createBitmap(image.bmp, x, y, width,height);
		imgDraw.width = width;
		imgDraw.height = height;
		return imgDraw;
    }
	public static Image createImage(Graphics g, int x, int y, int width, int height){
		Image imgDraw = new Image();
		Matrix matrix = new Matrix();
		matrix.setScale(g.rX,g.rY);

		// The region is given in logical units and multiplied by GameView.scaleX and scaleY to
		// address pixels of g._bmp, then the matrix rescales it by g.rX and g.rY; the logical size
		// is read back from the resulting bitmap.
		imgDraw.bmp = Bitmap.createBitmap(g._bmp,(int)(x * GameView.scaleX),(int)(y * GameView.scaleY), (int)(width * GameView.scaleX), (int)(height * GameView.scaleY),matrix,true);
		imgDraw.width = imgDraw.bmp.getWidth();
		imgDraw.height = imgDraw.bmp.getHeight();
		return imgDraw;
    }
	public Image copy(){
		Image imgClone = new Image();
		imgClone.bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
		imgClone.width = width;
		imgClone.height = height;
		return imgClone;
    }
	/**
	 * Width and height stay 0 here, so a caller needs forceSize before sizing or drawing; an
	 * IOException yields null instead of an Image.
	 */
	public static Image loadAssetsImg(String name) throws Exception{
		Image tmp = new Image();
		try {
			InputStream is = MSR.getInputStream(name);
			tmp.bmp = BitmapFactory.decodeStream(is);
			is.close();
    	} catch (IOException e) {
        	tmp = null;
        	e.printStackTrace();
        	}
        return tmp;
        }


	public Graphics getGraphics(){
		return new Graphics(bmp);
        }

	/**
	 * A non-positive w or h means keep the aspect ratio; both non-positive keeps the bitmap's
	 * pixel size. For a 200x100 bitmap, forceSize(50, 0) gives height 50/200*100 = 25.
	 */
	public void forceSize(int w,int h){
		width = bmp.getWidth();
		height =  bmp.getHeight();
		if(w<=0&&h<=0) return;
		if(w<=0) forceHeight(h);
		else if(h<=0) forceWidth(w);
		else {
			width = w;
			height = h;
        }
    }
	public void forceWidth(int w){
		height =  w/width * height;
		width = w;
    }
	public void forceHeight(int h){
		width =  h/height * width;
		height = h;
    }


	public float getWidth(){ return width;}

	public float getHeight(){ return height;}

	/**
	 * Bit 8 anchors at the right edge, else bit 1 centres horizontally; bit 32 anchors at the
	 * bottom, else bit 2 centres vertically. With align 3 and a width of 80 at rX 1, the left edge
	 * is x - 40.
	 */
	public void drawScaled(Graphics g, float x, float y, int align){
		g.save();
		{
			Matrix matrix = g.getMatrix();
			matrix.reset();
			g.setMatrix(matrix);
			float drawLeft = x/g.rX , drawTop = y/g.rY , drawRight = width/g.rX, drawBottom = height/g.rY;
			if((align&8)== 8) {
				drawLeft -= drawRight;
			}
			else if((align&1)==1) {
				drawLeft -= drawRight/2;
			}
			if((align&32)== 32) {
				drawTop -= drawBottom;
			}
			else if((align&2)==2) {
				drawTop -= drawBottom/2;
            }
			g.drawBitmap(bmp, null, new RectF(drawLeft,drawTop, drawLeft + drawRight, drawTop + drawBottom ),g.copy_paint);
        }
		g.restore();
    }

	public void drawRotate(Graphics g, float x, float y, float degree, int align){
		g.save();
		{
			Matrix matrix = g.getMatrix();
			matrix.reset();
			float drawLeft = x/g.rX , drawTop = y/g.rY , drawRight = width/g.rX, drawBottom = height/g.rY;
			if((align&8)== 8) {
				drawLeft -= drawRight;
			}
			else if((align&1)==1) {
				drawLeft -= drawRight/2;
			}
			if((align&32)== 32) {
				drawTop -= drawBottom;
			}
			else if((align&2)==2) {
				drawTop -= drawBottom/2;
            }
			// Rotation pivots on the centre of the aligned destination rectangle, so the image
			// turns in place.
			matrix.postRotate(degree, drawLeft + drawRight/2, drawTop + drawBottom/2);
			g.setMatrix(matrix);
			g.drawBitmap(bmp, null, new RectF(drawLeft,drawTop, drawLeft + drawRight, drawTop + drawBottom ),g.copy_paint);

        }
		g.restore();
    }

	public void drawSkew(Graphics g, float x, float y, float degree, int align){
		g.save();
		{
			Matrix matrix = g.getMatrix();
			matrix.reset();
			float drawLeft = x/g.rX , drawTop = y/g.rY , drawRight = width/g.rX, drawBottom = height/g.rY;
			if((align&8)== 8) {
				drawLeft -= drawRight;
			}
			else if((align&1)==1) {
				drawLeft -= drawRight/2;
			}
			if((align&32)== 32) {
				drawTop -= drawBottom;
			}
			else if((align&2)==2) {
				drawTop -= drawBottom/2;
            }
			// The skew is a fixed vertical factor of 0.05 about the canvas origin.
			matrix.postSkew(0,0.05f);
			g.setMatrix(matrix);
			g.drawBitmap(bmp, null, new RectF(drawLeft,drawTop, drawLeft + drawRight, drawTop + drawBottom ),g.copy_paint);

        }
		g.restore();
    }
    }
