/*
 * Reads indexed chunk files from the app's assets (a per-language folder with an "en" fallback),
 * its private files or raw resources, and returns each chunk as bytes or as an Image. Opening
 * reads a header of a little-endian count N followed by N+1 little-endian absolute offsets, so
 * chunk i spans offset[i] up to offset[i+1]. One InputStream is shared by all loads, and lPos
 * tracks its position so that forward reads skip ahead while backward reads reopen the source.
 * After initMapping selects a mode, image chunks have their PNG palette recoloured and the PLTE
 * CRC rewritten before decoding.
 */
package velnerel.lib;

import android.content.ContextWrapper;

import java.io.DataInputStream;
import java.io.InputStream;

import velnerel.game.td_r_google.Ctrl;

public class MSR
{
    static final int MAP2NONE = 0;
    static final int MAP2REGISTERED = 1;
    static final int MAP2GREYSCALE = 2;
    static final int MAP2SILHOUETTE = 3;
    
    static boolean bFailedLoadImage = false;

    /**
     * Returns the stored count N, so valid indexes run from 0 to N-1; the extra offset entry marks
     * where the last chunk ends.
     */
    public int getSize()
    {
        return nSize-1;
    }
    
    /**
     * Reopening the same name returns true and keeps the stream and lPos as they are. A new name
     * closes the old stream first, which resets LastRID to -1 so loadChunk reopens by name. lPos
     * starts at offset[0], which must equal the header length for skips to line up: a stored count
     * of 2 gives nSize 3 and a 4+3*4 = 16 byte header.
     */
    public boolean openChunkFile(String fn)
    {
        if( !(fn+".msr").equals(strChunkFile) )
        {
	        if( is != null )
		        closeChunkFile();
	        strChunkFile = fn+".msr";
	        try
	        {
                is = getInputStream(strChunkFile);
		        nSize = readInt()+1;

		        offset = new int[nSize];

		        for( int i=0; i<nSize; i++ )
			        offset[i] = readInt();                
	        }
	        catch( Exception e )
	        {
		        // Null here makes a later call with the same name retry instead of matching.
		        strChunkFile = null;
		        return false;
	        }
	        lPos = offset[0];            
	        // bSaved false makes loadChunk reopen through getInputStream, that is, from the
	        // assets.
	        bSaved = false;
        }
        return true;
    }
    
    /**
     * A failed open under the current language folder is retried under "en", and a failure there
     * is thrown to the caller.
     */
    public static InputStream getInputStream(String strFile) throws Exception
    {
		String strLocale = MyLanguage.sharedInstance().getLanguage();
		InputStream is=null;

		String _strFile = strLocale + "/" + strFile;
		
		try {
			is = GameView.mContext.getAssets().open(_strFile);
		} catch (Exception e) {
		}
		if ( is == null ){
			_strFile = "en" + "/" + strFile;
		    is = GameView.mContext.getAssets().open(_strFile);
		}
		
		return is;
    }
    
    /**
     * Works like openChunkFile(String) but reads from the app's private files directory, and sets
     * bSaved so that loadChunk reopens from there.
     */
    public boolean openChunkSavedFile(String fn)
    {
        if( !(fn+".msr").equals(strChunkFile) )
        {
	        if( is != null )
		        closeChunkFile();
	        strChunkFile = fn+".msr";
	        try
	        {
		        ContextWrapper cw = new ContextWrapper(GameView.mContext);
		        is = cw.openFileInput(strChunkFile);
                
		        nSize = readInt()+1;

		        offset = new int[nSize];

		        for( int i=0; i<nSize; i++ )
			        offset[i] = readInt();                
	        }
	        catch( Exception e )
	        {
		        strChunkFile = null;
		        return false;
	        }
	        lPos = offset[0];            
	        bSaved = true;
        }
        return true;
    }    

    /**
     * Keyed by resource id instead of name, and a repeated id keeps the open stream. LastRID is
     * set only after the header is read, so a failed open can be retried with the same id.
     */
    public boolean openChunkFile(int RID)
    {
        if( LastRID!=RID )
        {
	        if( is != null )
		        closeChunkFile();
            try
	        {
	            is = GameView.mContext.getResources().openRawResource(RID);
		        nSize = readInt()+1;

		        offset = new int[nSize];

		        for( int i=0; i<nSize; i++ )
			        offset[i] = readInt();                
	        }
	        catch( Exception e )
	        {
		        return false;
	        }
	        lPos = offset[0];            
	        LastRID = RID;
        }
        return true;
    }

	/**
	 * Needs an open file and nIndex below getSize(). The buffer's length decides how many bytes
	 * are read and should equal offset[nIndex+1]-offset[nIndex]. Example: with lPos 16 and
	 * offset[2] 40 it skips 24 bytes; a later request at offset[0] 16 reopens the source and skips
	 * 16 from the start.
	 */
	public void loadChunk(int nIndex, byte[] buffer)
    {
        try
	    {
		    // A chunk ahead of lPos is reached by skipping. A chunk behind lPos forces a reopen
		    // from the start, from where the file was opened, since the stream cannot go back.
		    if( lPos <= offset[nIndex] )
		    {
			    if( lPos < offset[nIndex] )
				    new DataInputStream(is).skipBytes(offset[nIndex]-lPos);
		    }
		    else
		    {
			        is.close();
			        is = null;
	                is = LastRID != -1 ? GameView.mContext.getResources().openRawResource(LastRID)
	                		: bSaved ? new ContextWrapper(GameView.mContext).openFileInput(strChunkFile) : getInputStream(strChunkFile);
	                new DataInputStream(is).skipBytes(offset[nIndex]);
		    }
		    // Reads the whole chunk, however many reads it takes. Any exception is swallowed and
		    // leaves buffer partly filled.
		    new DataInputStream(is).readFully( buffer );
		    // After a full read the stream sits at the start of the next chunk, so loading chunks
		    // in order needs no skip.
		    lPos = offset[nIndex+1];
	    }
        catch( Exception e ){}
    }

    /**
     * Returns null for an index at or past getSize(). Otherwise it reads the chunk, recolours the
     * palette when a mapping mode is set, and passes the bytes to Image.createImage.
     */
    public Image loadChunkImage(int nIndex)
    {
        Image rtnImage;
        
        try 
        {
	        if( nIndex>=getSize() )
	        {
		        return null;
	        }
            byte[] buffer = new byte[offset[nIndex+1]-offset[nIndex]];
	        loadChunk(nIndex,buffer);
	        
	        if( fMappingType != MAP2NONE )
		        changeColors( buffer );

	        rtnImage = Image.createImage( buffer, 0, buffer.length);        
        }
        catch( OutOfMemoryError e )
        {
        	// On OutOfMemoryError, empties Ctrl.png and retries the same chunk once, then requests
        	// collection. A second failure is thrown.
        	if( bFailedLoadImage ) { bFailedLoadImage = false; throw e; }
        	bFailedLoadImage = true;
        	Ctrl.png.removeAllElements();
        	rtnImage = loadChunkImage(nIndex);
        	bFailedLoadImage = false;
        	System.gc();
        }

    return rtnImage;        
    }

    public byte[] loadData(int nIndex)
    {
        byte[] buffer;
        if( nIndex>=getSize() )
	    {
		    return null;
	    }
        buffer = new byte[offset[nIndex+1]-offset[nIndex]];

	    loadChunk(nIndex,buffer);
    return buffer;
    }

    /**
     * Sets the recolour mode and the silhouette colour, and empties the registered pairs but keeps
     * their arrays. Call it before registerMap and before loading, because the crc_table built
     * here is what changeColors hashes with.
     */
    public void initMapping(int fMapType, int silHouette)
    {
	    fMappingType = fMapType;
	    rgbSilhouette = silHouette;
	    nColorMapSize = 0;
	    if( crc_table == null )
		    make_crc_table();
	}

	/**
	 * Appends a from/to pair, both as 0xRRGGBB. The arrays are created once with 16 entries and
	 * reused after initMapping resets the count.
	 */
	public void registerMap(int colorValue1, int colorValue2)
	{
		if( fromColorMap == null )
		{
			fromColorMap = new int[16];
			toColorMap = new int[16];
		}
		fromColorMap[nColorMapSize] = colorValue1;
		toColorMap[nColorMapSize++] = colorValue2;
	}

	/**
	 * Drops the pairs and the CRC table and returns to MAP2NONE, so later images load unchanged;
	 * initMapping is needed again before recolouring.
	 */
	public void releaseMap()
	{
		fromColorMap = null;
		toColorMap = null;
		crc_table = null;
		fMappingType = MAP2NONE;
		nColorMapSize = 0;
	}    
    
	/**
	 * Finds the first "PLTE" bytes in the PNG data. The big-endian chunk length sits in the 4
	 * bytes before it, and each palette entry is 3 bytes: R, G, B.
	 */
	protected void changeColors(byte[] buffer)
	{
		int		nPos = findPos( buffer, "PLTE" );
		int		posPLTE = nPos;
		int		nColors = readInt( buffer, nPos-4)/3;		// 역산 4bytes
		nPos+=4;

		for( int i=0; i<nColors; i++ )
		{
			boolean bChanged = false;
			// Reads 4 bytes big-endian and shifts off the lowest, leaving the entry as 0xRRGGBB
			// for comparison with fromColorMap.
			int cSrc = readInt( buffer, nPos ) >>> 8;	// 순서가 바뀜
	 
            for(int j=0; j<nColorMapSize; j++ )
			{
				if( cSrc==fromColorMap[j] )
				{
					buffer[nPos] = (byte) (toColorMap[j]>>>16 & 0xff);
					buffer[nPos+1] = (byte) (toColorMap[j]>>>8 & 0xff);
					buffer[nPos+2] = (byte) (toColorMap[j] & 0xff);
					bChanged = true;
					break;
				}
			}
			// MAP2REGISTERED leaves unmatched entries as they are; silhouette mode paints them
			// with rgbSilhouette.
			if( !bChanged && fMappingType > MAP2REGISTERED )
			{
	            if( fMappingType == MAP2GREYSCALE )
	            {
                	// Averages the three channels: (30, 60, 90) becomes grey 60 in each byte.
                	int c = ( (cSrc>>>16&0xff) + (cSrc>>>8&0xff) + (cSrc&0xff) )/3;
	                buffer[nPos] = (byte) c;
	                buffer[nPos+1] = (byte) c;
	                buffer[nPos+2] = (byte) c;
	            }
	            else
	            {
	                buffer[nPos] = (byte) (rgbSilhouette>>>16 & 0xff);
		            buffer[nPos+1] = (byte) (rgbSilhouette>>>8 & 0xff);
		            buffer[nPos+2] = (byte) (rgbSilhouette & 0xff);
	            }
			}
			nPos+=3;
		}
		
		// A PNG chunk CRC covers the 4 type bytes plus the data, so hashing starts at posPLTE and
		// the result is stored right after the palette. Example: 16 colours hash 52 bytes and the
		// CRC is written at posPLTE+52.
		int CRC = crc( buffer, posPLTE, nColors*3+4 );

		writeInt( buffer, nColors*3+posPLTE+4, CRC );
	}
    /**
     * Big-endian, as PNG fields are, unlike the little-endian stream readInt() used for the file
     * header.
     */
    public int readInt(byte[] buffer, int offset)
	{
		int nW = (buffer[offset+0]&0xff)<<24; 
		nW += (buffer[offset+1]&0xff)<<16; 
		nW += (buffer[offset+2]&0xff)<<8; 
		nW += (buffer[offset+3]&0xff); 

		return nW;
	}
    public void writeInt(byte[] buffer, int offset, int n )
	{
		buffer[offset+3]=(byte)(n&0xff);
		buffer[offset+2]=(byte)((n>>8)&0xff);
		buffer[offset+1]=(byte)((n>>16)&0xff);
		buffer[offset]=(byte)((n>>24)&0xff);
	}

	protected int findPos( byte[] target, String str )
	{
		return findPos( target, str.getBytes() );
	}

	/**
	 * First-match scan that returns the index where obj starts in target, or -1.
	 */
	protected int findPos( byte[] target, byte[] obj )
	{
	loop :
		for( int i=0; i<target.length; i++ )
		{
			for( int c=0; c<obj.length; c++ )
				if( target[i+c] != obj[c] ) continue loop;
			return i;
		}
	return -1;
	}

	/**
	 * Builds the 256-entry table for the reflected CRC-32 with polynomial 0xedb88320, the one PNG
	 * uses.
	 */
	protected void make_crc_table()
	{
		crc_table = new int[256];
		for( int n=0; n<256; n++ )
		{
			int c = n;
			for( int k=0; k<8; k++ )
				if( (c&1) == 1 )
					c = 0xedb88320 ^ (c>>>1);
				else
					c = c>>>1;
			crc_table[n] = c;
		}
	}

	/**
	 * Processes one byte per step, starting from the low end. Callers start from 0xffffffff and
	 * xor the result with it at the end, as crc does.
	 */
	protected int update_crc( int crc, byte[] buf, int start, int len)
	{
		int c = crc;
		for( int n=0; n<len; n++ )
			c = crc_table[ (c ^ buf[n+start]) & 0xff ] ^ (c>>>8);
		return c;
	}

	protected int crc( byte[] buf, int start, int len )
	{
		return update_crc(0xffffffff, buf, start, len) ^ 0xffffffff ;
	}
	
    /**
     * CRC-32 over the ints, each written big-endian as 4 bytes, so len counts ints, not bytes.
     * Builds the table if it is missing.
     */
    public int getCRC( int[] buf, int start, int len )
    {
		byte[] bbuf = new byte[4];
		if( crc_table == null )
			make_crc_table();
		int crc = 0xffffffff;

		for( int i=0; i<len; i++ )
		{
			bbuf[3] = (byte) (buf[i + start] & 0xff);
			bbuf[2] = (byte) (buf[i + start] >> 8 & 0xff);
			bbuf[1] = (byte) (buf[i + start] >> 16 & 0xff);
			bbuf[0] = (byte) (buf[i + start] >> 24 & 0xff);
			crc = update_crc(crc, bbuf, 0, 4);
		}
    return crc ^0xffffffff;
    }
	
	int[]	offset = null;
  
    /**
     * Little-endian, so the first byte read is the lowest. It reads from is, so the open call sets
     * the stream before this runs.
     */
    public int readInt() throws Exception
    {
      int nW=0;
      for( int i=0;i<4;i++ )
      {
          nW = nW | (is.read()<<i*8);
      }
      return nW;
    }
    
    int[]		fromColorMap;
	int[]		toColorMap;
	int		nColorMapSize;
	int		fMappingType = MAP2NONE;
	int		rgbSilhouette;
	private   int[]		crc_table;
	InputStream is = null;
	/**
	 * Bytes consumed from is, counted from the file start; loadChunk compares it with the offsets
	 * to decide whether to skip or reopen.
	 */
	int     	lPos=0;
    int         nSize=0;
    
    String strChunkFile = "";
    boolean bSaved = false;
    
    /**
     * -1 unless the open file is a raw resource, in which case loadChunk reopens it by this id.
     */
    int LastRID = -1;

    /**
     * Does nothing when no stream is open. Otherwise it closes the stream and drops the offset
     * table, so a new open is needed before loading.
     */
    public void closeChunkFile()
    {
	    if( is != null )
	    {
		    offset = null;
		    try
		    {
			    is.close();
		    }
		    catch( Exception e ){}
		    is = null;
		    // Cleared so the next open of any name or raw resource reopens the file.
		    strChunkFile = null;
		    LastRID = -1;
	    }
    }

}
