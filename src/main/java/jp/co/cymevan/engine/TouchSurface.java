/*
 * Collects touch and key input for each frame, answers hit tests against rectangles and polygons,
 * keeps an OpenGL texture cache, reads packed binary resources and save files, and lays out paged
 * message text. Touch: beginPointer, movePointer, endPointer and cancelPointer update five pointer
 * slots and set pending flags. updateFrameFlags then moves those flags into the *ThisFrame arrays
 * that the hit tests read, and a successful hit test stores its slot in hitIndex. Textures:
 * initNodes and setGL must run before any texture call. allocateNode links each texture into a
 * list so that reloadTextures, deleteTextures and releaseAllTextures can walk it. Text: layoutText
 * turns sentence ends into %r breaks, wraps lines by measured width through cutLine, and inserts
 * %w%c page breaks once a page holds lines_max lines.
 */
package jp.co.cymevan.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.view.KeyEvent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class TouchSurface {
	// Configuration
	public final int keyLeft = 0x10000;
	/**
	 * keyLeft and these masks are distinct single bits above bit 15, so takeKeyFlags can OR
	 * several keys into one int without collisions.
	 */
	public final int keyUp = 0x20000;
	public final int keyRight = 0x40000;
	public final int keyDown = 0x80000;

	/**
	 * Enter, Back and Menu also replace keyCode in onKeyDown instead of adding to it.
	 */
	public final int keyEnter = 0x100000;
	public final int keyBack = 0x1000000;
	public final int keyMenu = 0x2000000;
	
	public final int keyShoulderL = 0x4000000;
	public final int keyShoulderR = 0x8000000;

    /**
     * While true, isHit, isPressed, isDragged, isAnyPointerIn, touchState, isClickInside and
     * isTouchInside store their test shapes for drawEvents.
     */
    private boolean recording = false;

	// Common variables
    public int cacheLimit = 64;
	/**
	 * Each of the 68 slots is indexed by a resource index. parseResource fills a slot and
	 * releaseResource empties it.
	 */
	public byte[][] resourceData = new byte[68][];
	public int[] frameCount = new int[68];
	/**
	 * frameRanges[res][frame] is {byte offset, byte length} into resourceData[res].
	 */
	public int[][][] frameRanges = new int[68][][];
	public String[][] frameNames = new String[68][];
	public int[] dataLengths = new int[68];
	/**
	 * Holds the byte length of the string last decoded by readString. The field is static, so
	 * every instance shares it.
	 */
	public static int decodedLength;
	/**
	 * Holds the platform pointer id for each of the five slots, or -1 when the slot is free.
	 */
	protected int[] pointerIds = new int[5];
	
    /**
     * These pending flags are set by endPointer and consumed by updateFrameFlags.
     */
    private boolean[] pressedFlags = new boolean[5];
	private boolean[] movedFlags = new boolean[5];
	private boolean[] releaseFlags = new boolean[5];
    /**
     * These are the per-frame copies of the pending flags. Each stays true for exactly one
     * updateFrameFlags cycle.
     */
    public boolean[] pressedThisFrame = new boolean[5];
    public boolean[] movedThisFrame = new boolean[5];
    public boolean[] releasedThisFrame = new boolean[5];
	/**
	 * A value of 0 means the slot is not held. Any other value is the millisecond time of
	 * touch-down, and every "held" check in this class tests for nonzero.
	 */
	public long[] downTimes = new long[5];
	public int[] downX = new int[5];
	public int[] downY = new int[5];
	public int[] curX = new int[5];
	public int[] curY = new int[5];
	public int[] prevX = new int[5];
	public int[] prevY = new int[5];
	/**
	 * This is the release position of the last click in each slot, and isTappedIn tests it.
	 */
	public int[] tapX = new int[5];
	public int[] tapY = new int[5];
    /**
     * Holds the slot matched by the most recent successful test. isClickInside and isTouchInside
     * read curX/curY at this index.
     */
    public int hitIndex = 0;
    public int[] pressedCounts = new int[5];
    public int pressedTotal = 0;
	/**
	 * Holds the movement summed since touch-down. beginPointer resets it, and movePointer and
	 * endPointer add to it.
	 */
	public int[] deltaX = new int[5];
	public int[] deltaY = new int[5];
	public float frameRate = 20;

    private boolean paused = false;

    /**
     * Sets the size of nodePool. allocateNode starts its search at 1, so at most maxNodes-1
     * textures are linked at once.
     */
    protected int maxNodes = 768;
    /**
     * These are in milliseconds and pixels. A release counts as a click only if it comes before
     * clickTimeout and stays within clickSlop on both axes.
     */
    public int clickTimeout = 1400;
	public int clickSlop = 64;
	public int releaseTimeout = 1600;
	/**
	 * endPointer writes only slots 0 and 1, holding the touch-down time and the release time.
	 */
	private long[] lastPressTimes = new long[5];

	// Touch specific variables
	public boolean enabled = true;
	/**
	 * hasTwoPointers fills this with the two lowest held slots.
	 */
	private int[] activePointers = new int[2];

    private int eventCount;
    private int polylineCount;
	/**
	 * eventCount and polylineCount index these records. Each event row is {color index, x, y, w,
	 * h}, and resetEvents sets both counts back to 0.
	 */
	private int[][] eventRecords = new int[256][5];
	private int[][][] polylines = new int[256][][];
	private int[] polylineColors = new int[256];

	// keyboard
	private boolean keyPending;
	private int keyCode;
	private int keyFlags;

	// debug log
    public String eventLog;

    protected int mode;

	/**
	 * These are RGB rows chosen by the color index passed to recordEvent and addPolyline, so valid
	 * indexes are 0 to 3.
	 */
	private static final int[][] colors = {
		{ 0, 120, 255 }, { 255, 60, 60 }, { 200, 180, 0 }, { 0, 255, 90 }
	};

	private String[] stringTable = new String[1000];

    private GL10 gl;

    public Random random;

    /**
     * The list runs from tailNode through next to headNode, and new nodes go in right after
     * tailNode. Walking prev from headNode.prev therefore visits the oldest texture first and
     * stops at tailNode.
     */
    private CacheNode[] nodePool;
	private CacheNode headNode;
	private CacheNode tailNode;

    /**
     * layoutText resets this to false and sets it when any page reaches lines_max lines.
     */
    public static  boolean pageOverflow = false;
	
	/**
	 * Holds the line cut off by the last cutLine call. It is static, so concurrent wrapping would
	 * mix results.
	 */
	private static String lastCutLine;

	/**
	 * The constructor sets up neither the texture list nor the GL handle. initNodes and setGL must
	 * be called before any texture method.
	 */
	public TouchSurface(Context context, float frameRate)
	{
		for(int i=0; i<5; i++)
		{
			pointerIds[i] = -1;
		}
		
		assetLoader = null;

		this.context = context;
		this.frameRate = frameRate;
		paused = false;

        random = new Random();
        random.setSeed(System.currentTimeMillis());

        mode = 1;
	}

	/**
	 * Writes the low byte_count bytes of data in big-endian order. For example, writeInt(0x1234,
	 * buf, 0, 2) gives buf[0]=0x12 and buf[1]=0x34, and the method returns 2.
	 */
	public static int writeInt( int data, byte[] buffer, int offset, int byte_count )
	{
		int i;
	
		for( i=0; i<byte_count; i++ )
		{
			buffer[offset+i] = ( byte )( ( data >> ( (byte_count-(i+1))*8 ) ) & 0xff );
		}
	
		return byte_count;
	}

    public static int writeLong( long data, byte[] buffer, int offset, int byte_count )
	{
		int i;
	
		for( i=0; i<byte_count; i++ )
		{
			buffer[offset+i] = ( byte )( ( data >> ( (byte_count-(i+1))*8 ) ) & 0xff );
		}
	
		return byte_count;
	}

    /**
     * Writes a 2-byte big-endian length followed by the string's bytes in the platform default
     * charset, and returns the total bytes written. Null and "" both write just a 0 length, so
     * readString gives null back for either.
     */
    public static int writeString( String data, byte[] buffer, int offset )
	{
		byte[] str_bytes;
		int length;
	
		if( data == null || data.equals( "" ) )
		{
			writeInt( 0, buffer, offset, 2 );
			length = 2;
		}
		else
		{
			str_bytes = data.getBytes();
			writeInt( str_bytes.length, buffer, offset, 2 );
			System.arraycopy( str_bytes, 0, buffer, offset+2, str_bytes.length );
	
			length = str_bytes.length + 2;
		}
		
		return length;
	}
	
	/**
	 * Splits mes at each "%r" into to_write, fills unused entries with "", and returns the count
	 * filled. For example, "A%rB" into a 3-element array gives ["A","B",""] and returns 2. If the
	 * array fills first, any text after the last piece stored is dropped.
	 */
	public static int splitLines(String mes, String[] to_write)
	{
		int iCur;
		for(iCur=0; iCur<to_write.length; iCur++)
		{
			int pos = mes.indexOf("%r");
			if(pos<0)
			{
				to_write[iCur] = mes;
				// The break skips the for loop's increment, so the count is bumped here to include
				// the final piece.
				iCur++;
				break;
			}
			to_write[iCur] = mes.substring(0, pos);
			mes = mes.substring(pos+2);
		}
		
		for(int i=iCur; i<to_write.length; i++)
		{
			to_write[i] = "";
		}

		return iCur;
	}
	
    /**
     * Reads byte_count bytes as big-endian and unsigned per byte. For example, bytes 0x01 0x02
     * read with a count of 2 give 258. With a count of 4 and the top bit set, the int result is
     * negative.
     */
    public static int readInt( byte[] buffer, int offset, int byte_count )
	{
		int i;
		int data = 0;
	
		for( i=0; i<byte_count; i++ )
		{
			data = ( data << 8 ) + Math.abs( buffer[offset+i] & 0xff );
		}
	
		return data;
	}
	
	/*** 
	 * int型配列からBitmapを作成する。
	 * R成分とB成分を入れ替え、上下反転して描画する。
	 * @param pixels int型配列 
	 * @param width  構築するBitmapの幅 
	 * @param height 構築するBitmapの高さ 
	 * @param config Bitmapフォーマット 
	 */ 
	public static Bitmap createBitmapFromPixels(int[] pixels, int width, int height, Bitmap.Config config) 
	{
	    // The matrix swaps the red and blue rows and leaves green and alpha unchanged.
	    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	    paint.setColorFilter( new ColorMatrixColorFilter(new ColorMatrix(new float[]{
	            0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 
	            0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 
	            1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 
	            0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 
	        })));
	 
	    // Bitmapを作成する。 
	    Bitmap bitmap = Bitmap.createBitmap(width, height, config);
	 
	    // ビットマップを上下反転させる。 
	    Canvas canvas = new Canvas(bitmap);
	    Matrix matrix = new Matrix();

	    // Scaling y by -1 and then shifting by height maps pixel row 0 to the bottom row, which
	    // flips the image vertically.
	    matrix.postScale(1, -1);
	    matrix.postTranslate(0, height);
	    canvas.concat(matrix);
	     
	    // 作成したBitmapにピクセルデータを渡す。 
	    canvas.drawBitmap(pixels, 0, width, 0, 0, width, height, false, paint);
	     
	    return bitmap;
	}

    /**
     * Uses the canvas's own text size and log=true, so ". " sentence ends also become line breaks.
     */
    public static String wrapText(String message, int wrap_length, int lines_max, GlCanvas canvas)
	{
		return layoutText(message, wrap_length, lines_max, canvas, canvas.textSize, true);
	}

    /**
     * Finds the first slot from index 1 whose texture is null, links that node right after
     * tailNode, and returns its index. It returns -1 when the pool is full, and that texture is
     * then never reloaded or deleted by the list walks.
     */
    private int allocateNode(TextBitmap texture)
	{
		int ind;
	
		for(ind = 1; ind<maxNodes; ind++)
		{
			if(nodePool[ind].texture == null)
			{
				break;
			}
		}

		if(ind>=maxNodes)
			{ return -1; }

		// The old first node's prev must point at the new node before tailNode.next is
		// overwritten, because tailNode.next is the only reference to it.
		tailNode.next.prev = nodePool[ind];
		nodePool[ind].next = tailNode.next;
		nodePool[ind].prev = tailNode;
		tailNode.next = nodePool[ind];

		nodePool[ind].texture = texture;

		return ind;
	}

    /**
     * Reads a 2-byte length and then that many bytes in the default charset. It returns null when
     * the length is 0 or above max_length.
     */
    public static String readString( byte[] buffer, int offset, int max_length )
	{
		String data = null;
		int length = readInt( buffer, offset, 2 );

		if( length > 0 && length <= max_length )
		{
			byte[] str_bytes = new byte[length];
			System.arraycopy( buffer, offset+2, str_bytes, 0, length );
			decodedLength = length;
			data = new String( str_bytes );
		}

		return data;
	}

    /**
     * Applies the rewrites in order. ".. " and Mr./Mrs./Ms. are masked so their periods do not end
     * sentences. Each ". ", "! " and "? " is then rewritten to mark a break, "&&" becomes a space
     * and " %r" loses its space. For example, "Hi. Bye" with log set goes "Hi.&&%rBye", then "Hi.
     * %rBye", then "Hi.%rBye". "%s" then becomes a plain space before wrapping.
     */
    public static String layoutText( String mes, int wrap_length, int lines_max, GlCanvas canvas, int text_size, boolean log )
	{
		int last_eol;
	
		int break_index;
		int m, n;
		int cur;
		int[] index = new int[3];
		int line_count = 0;
	
		pageOverflow = false;
	
        mes = replaceAll( mes, ".. ", "&&&" );
		if(mes.indexOf("Mr. ")>=0)
		{
			 mes = replaceAll( mes, "Mr. ", "Mr__" );
		}

        if(mes.indexOf("Mrs. ")>=0)
		  {
		  mes = replaceAll( mes, "Mrs. ", "Mrs__" );
		  }

      if(mes.indexOf("Ms. ")>=0)
		{
		mes = replaceAll( mes, "Ms. ", "Ms__" );
		}

		if(log)
		{
			if(mes.indexOf(". ")>=0)
			{
				 mes = replaceAll( mes, ". ", ".&&%r" );
			}
		}
	
        if(mes.indexOf("Mr__")>=0)
		  {
		  mes = replaceAll( mes, "Mr__", "Mr. " );
		  }

      if(mes.indexOf("Mrs__")>=0)
		{
		mes = replaceAll( mes, "Mrs__", "Mrs. " );
		}

      if(mes.indexOf("Ms__")>=0)
		{
		mes = replaceAll( mes, "Ms__", "Ms. " );
		}

        mes = replaceAll( mes, "&&&", ".. " );
		if(mes.indexOf("! ")>=0)
		{
			 mes = replaceAll( mes, "! ", "!&&%r" );
		}

        if(mes.indexOf("? ")>=0)
	{
	 mes = replaceAll( mes, "? ", "?&&%r" );
	 }
	
		if( mes.indexOf( "&&" ) >= 0 )
		{
            mes = replaceAll( mes, "&&", " " );
		}
	
		if( mes.indexOf( " %r" ) >= 0 )
		{
            mes = replaceAll( mes, " %r", "%r" );
		}

		if(mes.indexOf("%s")>=0)
		{
			mes = replaceAll(mes, "%s", " ");
		}

        // wrapLines runs before counting, so the lines counted below include the breaks added for
        // width.
        mes = wrapLines( mes, wrap_length, canvas );

		// 改行コードを数える（１ページあたりの最大行数を超えないようにする）
		last_eol = 0;
		// cur is the scan position and last_eol is the start of the current page. line_count
		// counts %r codes on that page.
		cur = 0;
		while( true )
		{
			int eol_ind = mes.indexOf( "%r", cur );
			// Text after the last %r is not counted as a line.
			if( eol_ind < 0 ) { break; }
	
			int new_page_ind = 0; // 改ページコードの位置
			if(mes.indexOf("%c", cur)>=0)
			{
				new_page_ind = mes.indexOf("%c", cur);
				// A %c before the next %r is an explicit page break, so counting restarts after
				// it.
				if(new_page_ind<eol_ind)
				{
					cur = new_page_ind + 2;
					line_count = 0;
					last_eol = cur;
					continue;
				}
			}
			cur = eol_ind + 2;
	
			line_count++;
			// When the page is full, the method first looks for the last sentence end on the page.
			// Failing that, it replaces the current %r with "%w%c...". For example, with
			// lines_max=2, "A%rB%rC" becomes "A%rB%w%c...C".
			if( line_count >= lines_max )
			{
				pageOverflow = true;
				line_count = 0;
	
				// 1ページを走査
				String page = mes.substring( 0, cur );
				index[0] = page.indexOf( ". %r", last_eol );
				index[1] = page.indexOf( "! %r", last_eol );
				index[2] = page.indexOf( "? %r", last_eol );
	
				// ページ内で最も後ろにある文末（. ! ?）の改行位置を探す
				m = index[0];
				for( n=1; n<3; n++ )
				{
					if( m < index[n] )
					{
						m = index[n];
					}
				}
	
				if( m >= 0 )
				{
					// break_index lands just after the punctuation, and the 3 characters skipped
					// after it are taken to be " %r".
					break_index = m + 1;
					mes = mes.substring(0, break_index) + "%w%c" + mes.substring(break_index+3);
	
					last_eol = break_index + 5;
					cur = last_eol;
					continue;
				}
				else
				{
					break_index = cur - 2;
					// The inserted text is 5 characters longer than the removed %r, so
					// last_eol=cur points at the new %c. The next pass then treats that %c as a
					// page break.
					mes = mes.substring(0, break_index) + "%w%c..." + mes.substring( cur );
	
					last_eol = cur;
					continue;
				}
			}
		}
	
		return mes;
	}

	/**
	 * Appends one cut line per cutLine call. The loop ends when cutLine returns null (the rest
	 * fits) or "" (nothing remains), and empty input returns "" without measuring.
	 */
	private static String wrapLines(String mes, int len, GlCanvas canvas)
	{
		String dst = "";
		String res = mes;
	
		while( res != null && !res.equals( "" ) )
		{
			res = cutLine( res, len, true, canvas );
			dst += lastCutLine;
		}
	
		return dst;
	}

	/**
	 * Returns the rest after one line and leaves the cut line in the static lastCutLine, so this and
	 * wrapLines are not re-entrant. Returns null when all of mes fits.
	 */
	private static String cutLine( String mes, int len, boolean use_codes, GlCanvas canvas )
	{
		// When everything fits, no %r is added, so the wrapped text has no trailing break.
		if( canvas.measureText2( stripMarkup( mes ) ) <= len )
		{
			lastCutLine = mes;
			return null;
		}
	
		int length = 0;
	
		// An existing %r, or else a %c, is used as the cut point when the text before it fits the
		// width.
		if( use_codes )
		{
			int pos = mes.indexOf( "%r" );
			if( pos >= 0 )
			{
				String piece = mes.substring( 0, pos );
				if( canvas.measureText2( stripMarkup( piece ) ) <= len )
				{
					lastCutLine = piece + "%r";
					return mes.substring(pos+2);
				}
			}

			pos = mes.indexOf("%c");
			if(pos>=0)
			{
				String piece = mes.substring(0, pos);
				if(canvas.measureText2(stripMarkup(piece))<=len)
				{
					lastCutLine = piece + "%c";
					return mes.substring(pos+2);
				}
			}
		}
	
		// Scans the spaces from index 1 onward, and length keeps the last space whose prefix fits.
		// The whole text was found too wide above, so reaching pos<0 always exceeds len and the
		// loop ends. For example, if "aa bb" fits but "aa bb cc" does not, the line is "aa bb%r"
		// and "cc" is returned.
		int pos = 0;
		while( true )
		{
			pos = mes.indexOf( " ", pos+1 );
			int measure_len;
			if( pos < 0 )
			{
				measure_len = canvas.measureText2( stripMarkup( mes ) );
			}
			else
			{
				measure_len = canvas.measureText2( stripMarkup( mes.substring( 0, pos ) ) );
			}
	
			if( measure_len > len )
			{
				// If even the first word is too wide, the whole rest becomes one line and wrapping
				// stops, so the word is not split.
				if( length == 0 )
				{
					lastCutLine = mes;
					return null;
				}
	
				lastCutLine = mes.substring( 0, length );
				if( use_codes )
				{
					lastCutLine += "%r";

					// A %h inside the cut line is repeated at the start of the remainder. The
					// space at length is dropped in both return paths.
					if(lastCutLine.indexOf("%h")>=0)
					{
						return "%h" + mes.substring(length+1);
					}
				}
	
				return mes.substring( length + 1 );
			}
	
			length = pos;
		}
	}

	/**
	 * Each pass replaces the leftmost match and rescans from the start, including the inserted
	 * text. For example, replaceAll("a  %r", " %r", "%r") yields "a%r" because both spaces go.
	 * newStr must not contain oldStr and oldStr must not be empty, or the loop never ends.
	 */
	public static String replaceAll(String value, String oldStr, String newStr)
	{
		for(;;)
		{
		int pos = value.indexOf(oldStr);
		if(pos<0)
		{
			return value;
		}

		value = value.substring(0, pos) + newStr + value.substring(pos+oldStr.length());
		}
	}

	private void loadTextureFromResource( TextBitmap texture, int resource_id, boolean use_cache )
	{
		// context.getResources() is read, and gl must already be set for the upload below.
		Bitmap src = BitmapFactory.decodeResource( context.getResources(), resource_id );
		texture.loadBitmap(src);
		src.recycle();

		texture.sourceText = "create from id = " + resource_id;

        texture.textureName = this.uploadTexture( texture.bitmap );

		// Only a cached texture keeps its resource id, and reloadTextures uses a nonzero id to
		// rebuild it.
		if( use_cache )
		{
			texture.resourceId = resource_id;
		}
		else
		{
			texture.resourceId = 0;
		}
		texture.rawData = null;
		// After the upload only the GL copy remains, because the bitmap is recycled and cleared.
		texture.bitmap.recycle();
		texture.bitmap = null;
	}

	/**
	 * Checks whether both points lie on the same side of the line through (a1,b1)-(a2,b2) by the
	 * sign of each cross product, with a point on the line counting as same side. For example,
	 * with the line (0,0)-(10,0), the points (5,5) and (5,-5) give t1=-50 and t2=50, so the result
	 * is false.
	 */
	private boolean isOnSameSide(float a1, float b1, float a2, float b2, float x1, float y1, float x2, float y2)
	{
		float t1 = (a1-a2)*(y1-b1)+(b1-b2)*(a1-x1);
		float t2 = (a1-a2)*(y2-b1)+(b1-b2)*(a1-x2);

		if( t1*t2>=0 )
		{
			return true;
		}

		return false;
	}

	/**
	 * The comparisons are strict, so rectangles that only share an edge do not intersect.
	 */
	public boolean intersects(Rect rect1, Rect rect2)
	{
		if( rect1.left < rect2.right && rect1.right > rect2.left  &&
				rect1.top < rect2.bottom && rect1.bottom > rect2.top )
		{
			return true;
		}
	
		return false;
	}

    public static long readLong( byte[] buffer, int offset, int byte_count )
	{
		int i;
		long data = 0;
	
		for( i=0; i<byte_count; i++ )
		{
			data = ( data << 8 ) + Math.abs( buffer[offset+i] & 0xff );
		}
	
		return data;
	}
	
	/**
	 * Writes path+".sav" in app-private internal storage, replacing any earlier contents. sync()
	 * forces the data to the device before true is returned, and any exception yields false.
	 */
	public boolean saveFile(String path, byte[] buffer)
	{
		boolean result = false;
		
		FileOutputStream fos = null;
		try
		{
			fos = context.openFileOutput(path+".sav", Context.MODE_PRIVATE);
			fos.write(buffer);
			fos.flush();
			fos.getFD().sync();
			result = true;
			
		}
		catch(Exception e)
		{
			result = false;
		}
		finally
		{
			try
			{
				if(fos!=null)
				{
					fos.close();
				}
			}
			catch(Exception e)
			{
			}
		}

		return result;
	}

    /**
     * Reads from getFilesDir(), which is the same folder openFileOutput writes to in saveFile.
     * buffer must be at least as long as the file, otherwise arraycopy throws and false is
     * returned with the buffer partly filled.
     */
    public boolean loadFile(String path, byte[] buffer, boolean create_new)
	{
		FileInputStream fis = null;
		
		boolean result = false;
		boolean not_found = false;
		
		try
		{
			byte[] read_buf = new byte[1024];

			String fileName = context.getFilesDir()+"/" + path + ".sav";
			int readCount = 0;
			int totalCount = 0;
			fis = new FileInputStream(fileName);

			while(true)
			{
				readCount = fis.read(read_buf);
				if(readCount<=0)
				{
					break;
				}
				
				System.arraycopy(read_buf, 0, buffer, totalCount, readCount);
				totalCount += readCount;
			}

			result = true;
		}
		catch(FileNotFoundException e)
		{
			not_found = true;
		}
		catch(Exception e)
		{
			result = false;
		}
		finally
		{
			try
			{
				if(fis!=null)
				{
					fis.close();
				}
			}
			catch(Exception e)
			{
			}
		}
		
		// only a missing file is replaced by a new, zero-filled one
		if(create_new && not_found)
		{
			Arrays.fill(buffer, (byte)0);
			result = saveFile(path, buffer);
		}

		return result;
	}
	
	/**
	 * The buffer layout is a 4-byte data length, a 2-byte frame count, then per frame a 4-byte
	 * offset and a 4-byte length, then the data. For example, 2 frames put the data at byte
	 * 6+2*8=22. The bytes after the header are copied into an array of the stated length, so the
	 * two sizes must agree.
	 */
	public boolean parseResource(int resource_index, byte[] buffer)
	{
		releaseResource(resource_index);
		
		dataLengths[resource_index] = readInt( buffer, 0, 4 );
		resourceData[resource_index] = new byte[ dataLengths[resource_index] ];
		
		frameCount[resource_index] = readInt( buffer, 4, 2 );
		// readInt with 2 bytes already yields a value of 0 to 65535, so the mask leaves it
		// unchanged.
		frameCount[resource_index] &= 0xFFFF;
		frameRanges[resource_index] = new int[frameCount[resource_index]][2];
		for( int i=0; i<frameCount[resource_index]; i++ )
		{
			frameRanges[resource_index][i][0] = readInt( buffer, 6+i*8, 4 );
			frameRanges[resource_index][i][1] = readInt( buffer, 6+i*8+4, 4 );
		}

		System.arraycopy( buffer, 6 + frameCount[resource_index] * 8, resourceData[resource_index], 0,
			buffer.length - ( 6 + frameCount[resource_index] * 8 ) );

		System.gc();

		return true;
	}

    /**
     * Appends one rectangle record for drawEvents, where color_index selects a row of colors.
     */
    public void recordEvent(int color_index, int x, int y, int w, int h)
	{
		eventRecords[eventCount][0] = color_index;
		eventRecords[eventCount][1] = x;
		eventRecords[eventCount][2] = y;
		eventRecords[eventCount][3] = w;
		eventRecords[eventCount][4] = h;
		eventCount++;
	}

    /**
     * Removes the codes that take no width before text is measured. %r and %c are kept.
     */
    private static String stripMarkup(String mes)
		{
		String dst = mes;
	
	    dst = replaceAll( dst, "%is:", "" );
		dst = replaceAll( dst, "%ie", "" );
		dst = replaceAll( dst, "%h", "" );
		dst = replaceAll( dst, "%S", "" );
		dst = replaceAll( dst, "%w", "" );
		dst = replaceAll( dst, "%F", "" );
	
		return dst;
	}

	/**
	 * Records the two lowest held slots in activePointers and returns false when fewer than two
	 * are held.
	 */
	private boolean hasTwoPointers()
	{
		int index = 0;

		for(int i=0; i<5; i++)
		{
			if(downTimes[i] == 0)
			{
				continue;
			}
			if(index==2)
			{
				break;
			}
			activePointers[index] = i;
			index++;
		}
		
		if(index<2)
		{
			return false;
		}
		if(downTimes[activePointers[0]] == 0)
		{
			return false;
		}
		if(downTimes[activePointers[1]] == 0)
		{
			return false;
		}
		
		return true;
	}

	/**
	 * The texture is returned even when allocateNode finds no slot and nodeIndex is -1.
	 */
	public TextBitmap loadTexture(int resource_id, boolean use_cache)
	{
		TextBitmap tex = new TextBitmap();
		
		loadTextureFromResource( tex, resource_id, use_cache );
		
		tex.nodeIndex = this.allocateNode( tex );

		return tex;
	}
	
	/**
	 * The texture keeps its bitmap, and reloadTextures re-uploads it from that bitmap.
	 */
	public TextBitmap createTexture(Bitmap bitmap)
	{
		TextBitmap texture = new TextBitmap();
		texture.loadBitmap( bitmap );		
		texture.sourceText = "create from buffer " + "size = " + "ss";

        texture.textureName = this.uploadTexture(texture.bitmap);

		texture.resourceId = 0;
		texture.rawData = null;
		
		texture.nodeIndex = this.allocateNode(texture);

		return texture;
	}

    /**
     * The cache_mode value decides what the texture keeps for reloadTextures. With 0 it keeps a
     * copy of the encoded bytes, and with 1 it keeps the decoded bitmap. Any other value keeps
     * neither, and since resourceId is 0 that texture is skipped on reload.
     */
    public TextBitmap createTextureFromBytes( byte[] buffer, int offset, int length, int cache_mode )
	{
		Bitmap bitmap = BitmapFactory.decodeByteArray( buffer, offset, length);

		TextBitmap texture = new TextBitmap();
		texture.loadBitmap( bitmap );
		bitmap.recycle();
		
		texture.sourceText = "create from buffer " + "size = " + length;

        texture.textureName = this.uploadTexture(texture.bitmap);

		texture.resourceId = 0;

		if( cache_mode == 0 )
		{
			texture.bitmap.recycle();
			texture.bitmap = null;

			texture.rawData = new byte[length];
			System.arraycopy( buffer, offset, texture.rawData, 0, length);
		}
		else
		{
			if( cache_mode == 1 )
			{
				
			}
			else
			{
				texture.bitmap.recycle();
				texture.bitmap = null;
			}

			texture.rawData = null;
		}
		
		texture.nodeIndex = this.allocateNode(texture);

		return texture;
	}

	/**
	 * Uses cache mode 0, so the texture keeps its encoded bytes.
	 */
	public TextBitmap decodeTexture( byte[] buffer, int offset, int length )
	{
		return this.createTextureFromBytes( buffer, offset, length, 0 );
	}

	protected void reloadTextures()
	{
		// Each cached texture is uploaded again from whichever source it kept: a live bitmap, the
		// raw encoded bytes, or a resource id stored in resourceId (0 means none).
		CacheNode node = headNode.prev;
		
		// The walk goes from the oldest texture to the newest and stops at the tailNode sentinel.
		while( node != tailNode ) {
			if( node.texture.bitmap != null )
			{
				node.texture.textureName = this.uploadTexture(node.texture.bitmap);
			}
			else if( node.texture.rawData != null )
			{
				Bitmap src = BitmapFactory.decodeByteArray( node.texture.rawData, 0, node.texture.rawData.length );
				node.texture.loadBitmap(src);
				src.recycle();

                node.texture.textureName = this.uploadTexture(node.texture.bitmap);

				node.texture.bitmap.recycle();
				node.texture.bitmap = null;
			}
			else if( node.texture.resourceId != 0 )
			{
				// This path reassigns resourceId from the same id, so the texture keeps being
				// reloadable from resources.
				this.loadTextureFromResource(node.texture, node.texture.resourceId, true);
			}
			
			node = node.prev;
		}
	}

    public void setRecording(boolean recording)
	{
		this.recording = recording;
    }

    /**
     * Deletes the GL name of each linked texture but leaves textureName values and list links
     * unchanged.
     */
    protected void deleteTextures()
	{
		int[] delete_arr;
		CacheNode node = headNode.prev;
		
		while( node != tailNode ) {
			if( node.texture.textureName != 0 )
			{
				delete_arr = new int[] { node.texture.textureName };
				gl.glDeleteTextures( 1, delete_arr, 0 );
			}
			
			node = node.prev;
		}
	}

    /**
     * Frees a held slot without setting any click, release or move flag.
     */
    protected void cancelPointer(int id)
	{
		if(pointerIds[id]>=0)
		{
            eventLog += " Cancel";
			pointerIds[id] = -1;
			downTimes[id] = 0;
		}
	}

    /**
     * id is the slot, 0 to 4, and raw_id is the platform pointer id. The down, previous and
     * current positions all start at x,y.
     */
    protected void beginPointer(int id, int raw_id, int x, int y)
	{
        eventLog = "Began";
		
		pointerIds[id] = raw_id;
		downX[id] = x;
		downY[id] = y;
		prevX[id] = x;
		prevY[id] = y;
		curX[id] = x;
		curY[id] = y;
  
		deltaX[id] = 0;
		deltaY[id] = 0;
  
		downTimes[id] = System.currentTimeMillis();
	}

    /**
     * Updates are ignored for a free slot. Deltas accumulate: a touch down at (10,10) that moves
     * to (14,7) and then (20,7) ends with deltaX 10 and deltaY -3.
     */
    protected void movePointer(int id, int x, int y)
	{
		if(pointerIds[id]>=0)
		{
            eventLog += " Moved";
			
			prevX[id] = curX[id];
			prevY[id] = curY[id];
			curX[id] = x;
			curY[id] = y;
			

			deltaX[id] += curX[id] - prevX[id];
			deltaY[id] += curY[id] - prevY[id];
		}
	}

    protected void endPointer(int id, int raw_id, int x, int y)
	{
		if(pointerIds[id]>=0)
		{
            eventLog += " End";

			// short touch that stayed near its starting point counts as a click
			if(System.currentTimeMillis() - downTimes[id] < clickTimeout &&
				Math.abs(curX[id] - downX[id]) < clickSlop && Math.abs(curY[id] - downY[id]) < clickSlop)
			{
				// The click test above uses the last moved position before this release point is
				// applied, while tapX/tapY store the release point itself.
				pressedFlags[id] = true;
				tapX[id] = x;
				tapY[id] = y;
                eventLog += " Click";
			}

			// The release point becomes the current position, so the hit tests that read curX see
			// where the finger lifted.
			prevX[id] = curX[id];
			prevY[id] = curY[id];
			curX[id] = x;
			curY[id] = y;

			deltaX[id] += curX[id] - prevX[id];
			deltaY[id] += curY[id] - prevY[id];

			// Sets the flag behind isPressedIn for any release within releaseTimeout of
			// touch-down, whatever the movement. lastPressTimes always writes slots 0 and 1, not
			// the slot for id.
			if(System.currentTimeMillis() - downTimes[id] < releaseTimeout)
			{
				releaseFlags[id] = true;
				lastPressTimes[0] = downTimes[id];
				lastPressTimes[1] = System.currentTimeMillis();
			}

			// Any difference between the release point and the down point counts as movement, but
			// only within clickTimeout.
			if(System.currentTimeMillis() - downTimes[id] < clickTimeout &&
				(curX[id] != downX[id] || curY[id] != downY[id]))
			{
				movedFlags[id] = true;
			}

			// Clearing downTimes here ends the hold that isPointerIn, isCurrentIn and
			// hasActivePointer test for.
			downTimes[id] = 0;
			pointerIds[id] = -1;
		}
	}

	/**
	 * Stores a copy of the points shifted by the offset, for drawEvents to draw as a polyline.
	 */
	public void addPolyline(int color_index, int[][] points, int point_count, int off_x, int off_y)
	{
		polylines[polylineCount] = new int[point_count][2];
		for(int i=0; i<point_count; i++)
		{
			polylines[polylineCount][i][0] = points[i][0] + off_x;
			polylines[polylineCount][i][1] = points[i][1] + off_y;
		}
		polylineColors[polylineCount] = color_index;
		polylineCount++;
	}

	protected void setGL(GL10 gl)
	{
		this.gl = gl;
	}

    protected void drawEvents(GlCanvas canvas)
	{
		for(int i=0; i<eventCount; i++)
		{
			canvas.setColorArgb(colors[eventRecords[i][0]][0], colors[eventRecords[i][0]][1], colors[eventRecords[i][0]][2], 196);
			canvas.drawRectOutline(eventRecords[i][1], eventRecords[i][2], eventRecords[i][3], eventRecords[i][4]);
		}

		for(int i=0; i<polylineCount; i++)
		{
			canvas.setColorArgb(colors[polylineColors[i]][0], colors[polylineColors[i]][1], colors[polylineColors[i]][2], 196);
			// Only consecutive points are joined, so the outline closes only if the last point
			// repeats the first.
			for(int j=0; j<polylines[i].length-1; j++)
			{
				canvas.drawLine(polylines[i][j][0], polylines[i][j][1], polylines[i][j+1][0], polylines[i][j+1][1]);	
			}
		}

		canvas.setAlpha(255);
	}

	/**
	 * A nonzero textureName needs gl to be set. Unlinking frees the node slot for allocateNode.
	 */
	public void releaseTexture( TextBitmap tex )
	{
		if( tex != null )
		{
			if( tex.textureName != 0 )
			{
				int[] delete_arr = new int[] { tex.textureName };
				gl.glDeleteTextures( 1, delete_arr, 0 );
			}

			this.unlinkTexture( tex );
			
			tex.release();
		}
	}

    /**
     * Tests whether a click in this frame was released inside an inclusive rectangle. For example,
     * with x=10 and w=20, any tapX from 10 to 30 hits.
     */
    public boolean isTappedIn( int index, int x, int y, int w, int h )
	{
		// for debug
		if(enabled && pressedThisFrame[index])
		{
            eventLog += "？" + tapX[index] + "," + tapY[index] + "(" + x + "," + y + "," + w + "," + h + ")";
		}
		
		if( enabled && pressedThisFrame[index] && 
 	     tapX[index] >= x && tapX[index] <= x + w &&
		   tapY[index] >= y && tapY[index] <= y + h)
		{
			hitIndex = index;
     
     // for debug
            eventLog += "！！！";
			return true;
		}
		else
		{
			return false;
		}
	}
	
    /**
     * Returns false when no part of the named data is found, and otherwise returns parseResource's
     * result.
     */
    public boolean loadResource(int res_index, String path)
	{
		byte[] buf = readAsset( path );
		if(buf==null)
		{
			return false;
		}
		
		return parseResource(res_index, buf);
	}
	
    protected void resetEvents()
	{
		eventCount = 0;
		polylineCount = 0;
	}
	
    /**
     * Tests the click position from hasClick against every edge between consecutive points,
     * requiring it to lie on the same side as each point. This accepts positions inside a convex
     * polygon, and a point exactly on an edge counts as inside. The closing edge is tested only if
     * the last point repeats the first.
     */
    public boolean isClickInside(int[][] points, int point_count, int off_x, int off_y)
	{
		if( recording )
		{
			this.addPolyline(1, points, point_count, off_x, off_y);
		}

		if(!hasClick())
			{ return false; }

		for(int i=0; i<point_count-1; i++)
		{
			for(int j=0; j<point_count-1; j++)
			{
				if(!isOnSameSide(points[j][0] + off_x, points[j][1] + off_y, points[j+1][0] + off_x, points[j+1][1] + off_y,
							curX[hitIndex], curY[hitIndex], points[i][0] + off_x, points[i][1] + off_y ))
				{
					return false;
				}
			}
		}

		return true;
	}

    /**
     * Direction and shoulder keys OR into keyCode, so combinations pressed between reads add up.
     * Back, Enter and Menu replace keyCode, dropping earlier pending presses. Keys not listed
     * return before keyPending is set.
     */
    protected void onKeyDown(int key_code)
	{
		switch(key_code)
		{
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DEL:
			keyCode = keyBack;
			keyFlags |= keyBack;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			keyCode |= keyLeft;
			keyFlags |= keyLeft;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			keyCode |= keyUp;
			keyFlags |= keyUp;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			keyCode |= keyRight;
			keyFlags |= keyRight;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			keyCode |= keyDown;
			keyFlags |= keyDown;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			keyCode = keyEnter;
			keyFlags |= keyEnter;
			break;
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BUTTON_Y:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			keyCode = keyMenu;
			keyFlags |= keyMenu;
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
			keyCode |= keyShoulderL;
			keyFlags |= keyShoulderL;
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			keyCode |= keyShoulderR;
			keyFlags |= keyShoulderR;
			break;
		default:
			return;
		}
	
		keyPending = true;
	}

	/**
	 * Returns true for the first slot, in order 0 to 4, that clicked inside the rectangle.
	 */
	public boolean isHit( int x, int y, int w, int h )
	{
		if( recording )
		{
			this.recordEvent( 1, x, y, w, h );
		}

		if( !enabled )
			{ return false; }

		for( int i=0; i<5; i++ )
		{
		if( isTappedIn( i, x, y, w, h ) )
			{ return true; }
		}

		return false;
	}

    /**
     * Clears only the held bit, so a pending press in keyCode is still reported by takeKeyFlags.
     */
    protected void onKeyUp(int key_code)
	{
        switch(key_code)
		{
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DEL:
			keyFlags &= ~keyBack;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			keyFlags &= ~keyLeft;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			keyFlags &= ~keyUp;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			keyFlags &= ~keyRight;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			keyFlags &= ~keyDown;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			keyFlags &= ~keyEnter;
			break;
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BUTTON_Y:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			keyFlags &= ~keyMenu;
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
			keyFlags &= ~keyShoulderL;
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			keyFlags &= ~keyShoulderR;
			break;
		}
	}

	/**
	 * Tests for a release in this frame where both the touch-down and the lift positions lie in
	 * the rectangle. The enabled check happens inside isPressedIn.
	 */
	public boolean isPressed( int x, int y, int w, int h )
	{
		if( recording )
		{
			this.recordEvent( 2, x, y, w, h );
		}

		for( int i=0; i<5; i++ )
		{
			if( isPressedIn( i, x, y, w, h ) )
				{ return true; }
		}
	
		return false;
	}

	public boolean isPressedIn( int index, int x, int y, int w, int h )
	{
		// Released here means the touch ended within releaseTimeout of going down; both the
		// down and current positions must lie inside the inclusive rectangle.
		if( enabled && index >= 0 && index < 5 && releasedThisFrame[index] &&
		downX[index] >= x && downX[index] <= x + w &&
		downY[index] >= y && downY[index] <= y + h &&
		curX[index] >= x && curX[index] <= x + w &&
		curY[index] >= y && curY[index] <= y + h )
		{
			hitIndex = index;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Tests whether a slot is held and its latest position lies inside the inclusive rectangle.
	 */
	public boolean isCurrentIn( int index, int x, int y, int w, int h )
	{
		if( enabled && index >= 0 && index < 5 && downTimes[index] != 0 &&
		curX[index] >= x && curX[index] <= x + w &&
		curY[index] >= y && curY[index] <= y + h )
		{
			hitIndex = index;
			return true;
		}
		else
		{
			return false;
		}
	}

    /**
     * Must run once per frame. An endPointer flag set between two calls shows up in the *ThisFrame
     * arrays for exactly one frame and is then cleared.
     */
    protected void updateFrameFlags()
	{
		for(int i=0; i<5; i++)
		{
			movedThisFrame[i] = false;
			if(movedFlags[i])
			{
				movedThisFrame[i] = true;
			}
			movedFlags[i] = false;
			
			pressedThisFrame[i] = false;
			if(pressedFlags[i])
			{
				pressedThisFrame[i] = true;
			}
			pressedFlags[i] = false;
			
			releasedThisFrame[i] = false;
			if(releaseFlags[i])
			{
				releasedThisFrame[i] = true;
			}
			releaseFlags[i] = false;
		}
	}

    // column in zig-zag order: even rows count from the left, odd rows from the right
    public int serpentineIndex(int index, int column_count)
	{
		// For example, with 4 columns, index 2 (row 0) gives 2 and index 5 (row 1, odd) gives
		// 4-1-1=2.
		return

			(index%column_count)*(1-(index/column_count)%2) +

			(column_count-1-(index%column_count))*((index/column_count)%2);
	}

    /**
     * Creates the two sentinels linked to each other and a pool of unlinked nodes. Calling it
     * again drops every existing link.
     */
    protected void initNodes()
	{
		headNode = new CacheNode();
		tailNode = new CacheNode();
	
		headNode.prev = tailNode;
		headNode.next = null;
	
		tailNode.prev = null;
		tailNode.next = headNode;
		
		nodePool = new CacheNode[maxNodes];
		
		for(int i=0; i<maxNodes; i++)
		{
			nodePool[i] = new CacheNode();
		}
	}

	/**
	 * Tests whether a slot is held and its touch-down position, not its current one, lies inside
	 * the rectangle.
	 */
	public boolean isPointerIn( int index, int x, int y, int w, int h )
	{
		if( enabled && index >= 0 && index < 5 && downTimes[index] != 0 &&
		downX[index] >= x && downX[index] <= x + w &&
		downY[index] >= y && downY[index] <= y + h )
		{
			hitIndex = index;
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Uses the same polygon test as isClickInside, but requires only that some pointer is held. It
	 * tests the current position of slot hitIndex.
	 */
	public boolean isTouchInside(int[][] points, int point_count, int off_x, int off_y)
	{
		if( recording )
		{
			this.addPolyline(1, points, point_count, off_x, off_y);
		}

		if(!this.hasActivePointer())
			{ return false; }

		for(int i=0; i<point_count-1; i++)
		{
			for(int j=0; j<point_count-1; j++)
			{
				if( !isOnSameSide( points[j][0] + off_x, points[j][1] + off_y, 
					points[j+1][0] + off_x, points[j+1][1] + off_y,
					curX[hitIndex], curY[hitIndex], 
					points[i][0] + off_x, points[i][1] + off_y ) )
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * getIdentifier returns 0 for an unknown drawable name.
	 */
	public TextBitmap loadTextureByName( String resource_name )
	{
		return this.loadTexture(this.context.getResources().getIdentifier(resource_name, "drawable", context.getPackageName()), true );
	}

	/**
	 * Returns true when any held pointer went down inside the rectangle, wherever it is now.
	 */
	public boolean isDragged( int x, int y, int w, int h )
	{
		if( recording )
		{
			this.recordEvent( 3, x, y, w, h );
		}

		if( !enabled )
			{ return false; }

		for( int i=0; i<5; i++ )
		{
			if( isPointerIn( i, x, y, w, h ) )
			{
				hitIndex = i;
				return true;
			}
		}

		return false;
	}

    public Bitmap loadBitmap( String bitmap_name )
	{
		int id = context.getResources().getIdentifier(bitmap_name, "drawable", context.getPackageName());
		return BitmapFactory.decodeResource( context.getResources(), id );
	}

	/**
	 * Checks each held touch younger than time_limit ms for whether its displacement since
	 * touch-down falls in the inclusive ranges. For example, x_begin=50 and x_end=1000 with a wide
	 * y range match a rightward swipe of at least 50 px.
	 */
	public boolean isDeltaIn( int x_begin, int x_end, int y_begin, int y_end, int time_limit )
	{
		if( !enabled )
			{ return false; }

		for( int i=0; i<5; i++ )
		{
			if( downTimes[i] == 0 )
				{ continue; }
			if( System.currentTimeMillis() - downTimes[i] > time_limit )
				{ continue; }

			if( curX[i] - downX[i] >= x_begin && curX[i] - downX[i] <= x_end &&
			curY[i] - downY[i] >= y_begin && curY[i] - downY[i] <= y_end )
			{
				hitIndex = i;
				return true;
			}
		}
	
		return false;
	}

	/**
	 * Releases every linked texture object and clears its node. GL names are not deleted here,
	 * since deleteTextures does that.
	 */
	protected void releaseAllTextures()
	{
		CacheNode node = headNode.prev;
		
		while( node != tailNode ) {

			node.texture.release();
			node.texture = null;

			node = node.prev;
		}
	}

	/**
	 * Stops at the first held slot whose current position is inside the rectangle.
	 */
	public boolean isAnyPointerIn( int x, int y, int w, int h )
	{
        boolean ret_flag = false;

		if( recording )
		{
			this.recordEvent( 0, x, y, w, h );
		}

		for( int i=0; i<5; i++ )
		{
			if( isCurrentIn( i, x, y, w, h ) )
			{
				hitIndex = i;
                ret_flag = true;
                break;
			}
		}

		return ret_flag;
	}

    /**
     * Returns 2 for a click released inside in this frame, 1 for a pointer held inside, and 0
     * otherwise. With recording on, the rectangle is logged with color 0 here and again with color
     * 1 by isHit.
     */
    public int touchState(int x, int y, int w, int h)
	{
        int ret = 0;

        if(recording)
		{
			recordEvent(0, x, y, w, h);
		}

		if(!enabled)
			{ return ret; }

        if(isHit(x, y, w, h)) {
            ret = 2;
        }
        else
		{
			for(int i=0; i<5; i++)
			{
				if(downTimes[i] == 0)
				{
					continue;
				}

                if(curX[i]<x || curX[i]>(x+w) ||
				   curY[i]<y || curY[i]>(y+h))
				{
                    continue;
				}

                ret = 1;
                hitIndex = i;
                break;
			}
		}

        return ret;
	}

    public void enable()
	{
		enabled = true;
	}

    public void disable()
	{
		enabled = false;
	}

	/**
	 * Picks the lowest slot that clicked in this frame and stores it in hitIndex.
	 */
	public boolean hasClick()
	{
		if( !enabled ) { return false; }

		for(int i=0; i<5; i++)
		{
			if(pressedThisFrame[i])
			{
				hitIndex = i;
				return true;
			}
		}

		return false;
	}

	/**
	 * hitIndex is not changed here.
	 */
	public boolean hasActivePointer()
	{
		if(enabled)
		{
			for(int i=0; i<5; i++)
			{
				if(downTimes[i] != 0)
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Gives the horizontal distance between the touch-down points of the two lowest held slots, or
	 * -1 when fewer than two are held.
	 */
	public int pointerDistanceX()
	{
		if(!hasTwoPointers())
		{
			return -1;
		}

		return Math.abs(downX[activePointers[0]] - downX[activePointers[1]]);
	}

	public int pointerDistanceY()
	{
		if(!hasTwoPointers())
		{
			return -1;
		}
		
		return Math.abs(downY[activePointers[0]] - downY[activePointers[1]]);
	}

	/**
	 * Uses current positions rather than touch-down positions, so the value changes as the fingers
	 * move.
	 */
	public int pointerGapX()
	{
		if(!hasTwoPointers())
		{
			return -1;
		}
		
		return Math.abs(curX[activePointers[0]] - curX[activePointers[1]]);
	}

	public int pointerGapY()
	{
		if(!hasTwoPointers())
		{
			return -1;
		}

		return Math.abs(curY[activePointers[0]] - curY[activePointers[1]]);
	}

	/**
	 * keyCode is cleared when read, so each press is reported once. Keys still held keep appearing
	 * through keyFlags.
	 */
	public int takeKeyFlags()
	{
		int flags = 0;
		
		if(keyPending)
		{
			flags = keyCode;
			keyCode = 0;
		}
		
		flags |= keyFlags;
		
		return flags;
	}

    /**
     * Reads from resources or assetLoader, not from the file directories.
     */
    public byte[] readAsset(String asset_name)
	{
		return readFileBytes( asset_name, false);
	}

    /**
     * Concatenates the parts name, name_p_1, name_p_2 and so on until a part is missing, and
     * returns null if the first part is missing. With large set, each part is read from the
     * external files directory first, then the internal one. Otherwise each part is a drawable
     * resource, or else assetLoader's part+".bin", and an empty part makes the whole call return
     * null.
     */
    public byte[] readFileBytes(String file_name, boolean large)
	{
		byte[] file_buf = null;
		byte[] tmp_buf;
		byte[] cat_buf;
		int part_index;
		int buf_size;
		// Reads are issued in pieces of at most 300 KiB each, into a buffer sized from
		// available().
		int chunkSize = 1024 * 300;
		InputStream is = null;
		
		tmp_buf = null;
		buf_size = 0;

		for(part_index = 0; true; part_index++)
		{
			if(large)
			{
				try
				{
					int readSize;

					// The name is split at its first '.'. A name without one throws here, which
					// ends the loop through the outer catch.
					String s = file_name.substring(0, file_name.indexOf("."));
					int dirIndex = 0;
					
					// external files directory first, then the internal one
					while(true)
					{
						if(dirIndex>=2)
						{
							break;
						}

                        String ext = file_name.substring(file_name.indexOf("."));
                        String path;
						if(dirIndex==0)
						{
                            path = this.context.getExternalFilesDir(null).getAbsolutePath() + "/";
						}
						else
						{
                            path = this.context.getFileStreamPath("").getAbsolutePath() + "/";
						}

						// For example, part 2 of "map.dat" is opened as "map_p_2.dat".
						try (InputStream is_ex = new FileInputStream(path + s + ((part_index>0) ? "_p_"+part_index : "") + ext))
						{
							readSize = is_ex.available();
							buf_size = readSize;
							if(readSize>0)
							{
								int offset = 0;
								tmp_buf = new byte[readSize];
								while(offset<readSize)
								{
									int len = chunkSize;
									if(offset+chunkSize>readSize)
									{
										len = readSize - offset;
									}
									len = is_ex.read(tmp_buf, offset, len);
									if(len<0)
									{
										break;
									}
									offset += len;
								}

								is_ex.close();
								break;
							}
						}
						catch(Exception e)
						{
						}
						
						dirIndex++;
					}

					// A missing part in both directories ends the sequence.
					if(dirIndex==2)
					{
						break;
					}
				}
				catch(Exception e)
				{
					if(is!=null)
					{
						try {
							is.close();
						} catch(Exception e0) {

						}
					}
					break;
				}
			}
			else
			{
				try
				{
					int res_id;
					String part_name = file_name + ((part_index>0) ? "_p_"+part_index : "");
					res_id = context.getResources().getIdentifier(part_name, "drawable", context.getPackageName());
					if(res_id==0 && assetLoader!=null)
                    {
						is = assetLoader.open("" + part_name + ".bin");
					}
					else if(res_id==0)
					{
						break;
					}
					else
					{
						is = context.getResources().openRawResource(res_id);
					}
					int readSize = is.available();
					buf_size = readSize;

					if(readSize>0)
					{
						int offset = 0;
						tmp_buf = new byte[readSize];
						while(offset<readSize)
						{
							int len = chunkSize;
							if(offset+chunkSize>readSize)
							{
								len = readSize - offset;
							}
							len = is.read(tmp_buf, offset, len);
							if(len<0)
							{
								break;
							}
							offset += len;
						}

						is.close();
						is = null;
					}
					else
					{
						is.close();
						return null;
					}
				}
				catch(IOException e)
				{
					System.out.println(""+e);
					
					if(is!=null)
					{
						try {
							is.close();
						} catch(Exception e0) {

						}
					}
					break;
				}
				catch(Exception e)
				{
					if(is!=null)
					{
						try {
							is.close();
						} catch(Exception e0) {

						}
					}
					break;
				}
			}

			// Each later part is appended by allocating a buffer that is buf_size bytes longer and
			// copying both pieces into it.
			if(part_index>0)
			{
				cat_buf = file_buf;
				file_buf = null;

				file_buf = new byte[cat_buf.length+buf_size];
				System.arraycopy(cat_buf, 0, file_buf, 0, cat_buf.length);
				cat_buf = null;

				cat_buf = tmp_buf;
				tmp_buf = null;

				System.arraycopy(cat_buf, 0, file_buf, file_buf.length-buf_size, buf_size);
				cat_buf = null;
			}
			else
			{
				file_buf = tmp_buf;
			}
		}

		tmp_buf = null;
		
		return file_buf;
	}

    /**
     * Leaves the new texture bound to unit 0 with linear filtering and clamp-to-edge wrapping; the
     * name returned is what textureName holds.
     */
    public int uploadTexture(Bitmap bitmap)
	{
		int gl_id = 0;

		int[] gen_arr = new int[1];
		// gl must have been set by setGL.
		gl.glGenTextures( 1, gen_arr, 0 );
		gl_id = gen_arr[0];
		gen_arr = null;

		gl.glActiveTexture( GL10.GL_TEXTURE0 );

		gl.glBindTexture( GL10.GL_TEXTURE_2D, gl_id );
		GLUtils.texImage2D( GL10.GL_TEXTURE_2D, 0, bitmap, 0 );

		// The texture has only level 0. A non-mipmap minifying filter is required, because the
		// default filter uses mipmaps and would leave the texture incomplete.
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE );

		return gl_id;
	}

	/**
	 * Returns a copy of one frame's bytes, or null when the slot is empty or frame_index is not
	 * below the frame count.
	 */
	public byte[] getFrameData( int res_index, int frame_index )
	{
		byte[] frame_data = null;

		if( resourceData[res_index] != null && frame_index < frameCount[res_index] )
		{
			frame_data = new byte[ frameRanges[res_index][frame_index][1] ];
			System.arraycopy( resourceData[res_index], frameRanges[res_index][frame_index][0],
				frame_data, 0, frameRanges[res_index][frame_index][1] );
		}
		
		return frame_data;
	}

	public TextBitmap createFrameTexture( int res_index, int frame_index )
	{
		// Decodes straight from the shared resource buffer with cache mode 0, so the texture keeps
		// its own copy of the frame's bytes.
		return this.decodeTexture( resourceData[res_index], frameRanges[res_index][frame_index][0], frameRanges[res_index][frame_index][1] );
	}

	/**
	 * Clears the slot so that getFrameData returns null for it.
	 */
	public void releaseResource( int res_index )
	{
		resourceData[res_index] = null;
		frameCount[res_index] = 0;
		frameRanges[res_index] = null;
		dataLengths[res_index] = 0;

		System.gc();
	}

	/**
	 * Splices the node out of the list and frees its slot. A nodeIndex of -1 means not linked, so
	 * a repeated call does nothing.
	 */
	protected void unlinkTexture(TextBitmap texture)
	{
		if( texture.nodeIndex >= 0 )
		{
			nodePool[ texture.nodeIndex ].texture = null;
	
			nodePool[ texture.nodeIndex ].next.prev = nodePool[ texture.nodeIndex ].prev;
			// After the line above, next.prev is the old prev node, so this sets that node's next
			// and closes the gap.
			nodePool[ texture.nodeIndex ].next.prev.next = nodePool[ texture.nodeIndex ].next;
	
			nodePool[ texture.nodeIndex ].next = null;
			nodePool[ texture.nodeIndex ].prev = null;
	
			texture.nodeIndex = -1;
		}
	}
	
	private Context context;

	/**
	 * This is null unless set from outside. readFileBytes turns to it only when no drawable
	 * matches the part name.
	 */
	public android.content.res.AssetManager assetLoader;
}
