/*
 * Plays a text script into a fixed number of line slots, each drawn to its own texture. runLoop
 * reads the script one character at a time from position and sends the character after each '%' to
 * handleTag. Other characters are appended to pageLines[pageIndex], and advancePage is called when
 * the measured width would pass maxWidth. renderPage draws a slot by running the loop suppressed
 * to read ahead, then restores every slot field it saved. When the last slot is full the slots
 * scroll up, and resetPage can push current textures into a history of earlier scripts.
 */
package jp.co.cymevan.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

//**********************************************************************************
//  テキストエンジン基底
//**********************************************************************************

public abstract class TextEngine {
	/**
	 * Sets how many times, under instant calls, a %w tag is read again before the text goes on;
	 * see handleTag.
	 */
	private int waitDefault = 5 ;
	/**
	 * Holds ARGB values, indexed by colorIndex for plain text and by the color byte of each
	 * segment.
	 */
	public int[] colorTable = new int[64] ;
	public boolean needsRender = false ;

	// 状態
	public String speakerName ;
	private String currentKey ;
	public boolean isRunning ;
	public boolean wantActive ;
	public boolean isActive ;
	public int pauseTimer ;
	public boolean waitingForInput ;
	public boolean skipMode ;
	// 表示端末
	protected String[] lineBuffer = new String[50] ;
	protected int lineBufferCount = 0 ;
	public GlCanvas context ;
	// 文字の座標系
	public int frameX, frameY, frameWidth ;
	public int maxWidth ;
	public int lineHeight ;
	public int fontSize = 28 ;
	// テキスト情報
	public String script ;
	public int position ;
	public String token ;
	public int colorIndex = 0 ;
	// 色分け区間中
	public boolean inSegment ;
	// 行内の範囲情報
	public int[] rangeCounts ;
	/**
	 * For each slot, holds up to five [start, end] pairs of character counts marked by %vs and
	 * %ve.
	 */
	public int[][][] rangeData ;
	private byte[][] savedCharData ;
	private int[] savedSegmentCounts ;
	private String[] savedLines ;
	private boolean[] savedFlags ;
	private int[] savedRangeCounts ;
	private int[][][] savedRanges ;
	// ページ情報
	public int[] segmentCounts ;
	/**
	 * For each slot, holds five colored segments of three bytes each: color index, start character
	 * count and end character count. The extra last row is where the bottom slot scrolls in from.
	 */
	public byte[][] charData ;
	public TextBitmap[] pageTextures ;
	public String[] pageLines ;
	/**
	 * Holds each slot's text as the read-ahead in renderPage left it, so the current slot holds
	 * the line up to where it breaks rather than the part shown so far.
	 */
	public String[] savedPages ;
	public boolean[] pageFlags ;
	public int pageCount ;
	public int pageIndex ;
	public int lineWidth ;
	public int lineCharCount ;
	private boolean newlyStarted = false ;

	// 行履歴
	private boolean historyEnabled = false ;
	private int historyDepth = 0 ;
	public int historyCount = 0 ;
	private int historyCapacity = 0 ;
	protected int historyIndex = 0 ;
	private String[][] historyLines ;
	private String[] historyNames ;
	private int totalSaved = 0 ;

	// 分析中フラグ
	protected boolean suppressOutput = false ;

	// 中止フラグ
	private boolean interrupted = false ;

	// 影
	private int shadowColor = 0 ;
	private int shadowOffsetX, shadowOffsetY ;
	private int shadowMode = 0 ;

	private TextBitmap[][] historyTextures ;
	public String[] historyLabels ;

	private int pendingFlagA = 0 ;
	private int pendingFlagB = 0 ;
	private int pendingFlagC = 0 ;

	private int waitCount ;

	private int mode ;

	/**
	 * The slot arrays are built by setPageCount; history stays off until resetWithSize is called
	 * with a positive size.
	 */
	public TextEngine(GlCanvas canvas, int pages, int marginX, int marginY, int marginWidth, int rowHeight) {
		context = canvas ;
		speakerName = "" ;
		script = "" ;
		isRunning = false ;
		setPageCount(pages) ;
		maxWidth = 512 ;
		setMargins(marginX, marginY, marginWidth) ;
		setLineHeight(rowHeight) ;
		mode = 0 ;
	}

	public void advance(int limit, boolean instant) {
		advanceIfRunning(limit, instant, false) ;
	}

	/**
	 * Does nothing when no script is running.
	 */
	public void advanceIfRunning(int limit, boolean instant, boolean waitFlag) {
		if( isRunning ) {
			runLoop(limit, instant, waitFlag, false) ;
		}
	}

	/**
	 * Draws text with its top at startY by moving the baseline down by the font ascent, and
	 * returns the x just past it; empty text draws nothing and leaves x unchanged.
	 */
	private int drawSegment(String text, int color, int startX, int startY, Paint paint, Canvas canvas) {
		if( !text.equals("") ) {
			paint.setColor(color) ;
			canvas.drawText(text, startX, (int)-paint.ascent() + startY, paint) ;
			startX += context.measureTextSize(text, fontSize) ;
		}
		return startX ;
	}

	public void start(String name, String text) {
		startScript(name, text, 1024) ;
	}

	/**
	 * Any script still running is first driven to its end with instant calls, so its end-of-script
	 * steps run before the new text replaces it. resetPage runs before currentKey is updated, so
	 * textures moved into history carry the previous script's key.
	 */
	public void startScript(String name, String text, int wrapWidth) {
		while( isRunning ) {
			advance(-1, true) ;
		}
		speakerName = name ;
		script = text ;
		isActive = true ;
		wantActive = true ;
		if( mode == 1 ) {
			script = TouchSurface.wrapText(script, wrapWidth, 3, context) ;
		}
		position = 0 ;
		resetPage(true) ;
		currentKey = name ;
		isRunning = true ;
		newlyStarted = true ;
	}

	public String readChar(boolean advance) {
		return readSource(0, 1, advance) ;
	}

	/**
	 * Reads the characters from position up to the next ':' and moves past the colon; with "12:"
	 * at position it returns "12" and advances 3. If no ':' follows, substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public String readNumberToken() {
		int ahead = 1 ;
		while( true ) {
			token = readSource(ahead, 1, false) ;
			if( token.equals(":") ) {
				token = readSource(0, ahead, false) ;
				position += ahead + 1 ;
				return token ;
			}
			++ahead ;
		}
	}

	/**
	 * The parsed number is cut to a byte, so 200 becomes -56.
	 */
	public int readByteValue() {
		return (byte)Integer.parseInt(readNumberToken()) ;
	}

	/**
	 * limit is the number of counted passes per call. When limit is 0 or less, or instant is set,
	 * waitingForInput is raised outside skipMode, and the loop then runs past limit until
	 * something clears it. That can be the end of the script, a line break under limit -2, the
	 * first read of %w, or %c or %F while suppressed. With limit -1 this drains the whole script.
	 */
	private void runLoop(int limit, boolean instant, boolean waitFlag, boolean suppress) {
		suppressOutput = suppress ;
		if( !skipMode ) {
			if( instant || limit <= 0 ) {
				waitingForInput = true ;
			}
		}
		needsRender = false ;
		int count = 0 ;
		while( true ) {
			if( position < script.length() && !interrupted ) {
				if( pauseTimer != 0 ) {
					pauseTimer = 0 ;
				}
				token = readChar(true) ;
				// When canSkip refuses, the tag character is dropped without being handled and the
				// pass is not counted.
				if( token.equals("%") ) {
					token = readChar(true) ;
					// 表示しないタグは文字数に数えない
					if( !canSkip(instant) || !handleTag(limit, instant | waitFlag, suppress) ) {
						continue ;
					}
				} else {
					flushIfFull(limit, suppress) ;
				}
				// Only a non-empty token becomes shown text, and lineWidth is measured again over
				// the whole line each time rather than added up.
				if( token != null && !token.equals("") ) {
					pageLines[pageIndex] += token ;
					++lineCharCount ;
					lineWidth = context.measureTextSize(pageLines[pageIndex], fontSize) ;
				}
			} else {
				// Past the end, each further pass up to limit repeats these steps; a suppressed
				// read-ahead leaves isRunning set and skips history.
				token = "" ;
				if( !suppress ) {
					isRunning = false ;
				}
				interrupted = false ;
				isActive = wantActive ;
				if( waitingForInput ) {
					waitingForInput = false ;
				}
				if( !suppress ) {
					flushHistoryLine() ;
				}
			}
			++count ;
			if( count < limit ) {
				instant = false ;
				continue ;
			}
			if( !waitingForInput ) {
				suppressOutput = false ;
				return ;
			}
			instant = false ;
		}
	}

	/**
	 * Returns true when token should be appended and counted, and false when the tag is consumed
	 * silently. The tags are r line break, w timed wait, i colored segment, c clear, v range mark,
	 * k reactivate, F stop, S wait for input, h slot flag and %% a literal '%'; unknown letters
	 * are dropped.
	 */
	private boolean handleTag(int limit, boolean instant, boolean suppress) {
		boolean shouldBreak = true ;
		if( token.equals("r") ) {
			advancePage(limit, suppress) ;
			token = "" ;
			if( !suppress ) {
				shouldBreak = false ;
			}
		} else if( token.equals("w") ) {
			token = "" ;
			if( !suppress ) {
				if( waitCount > 0 ) {
					--waitCount ;
				}
				if( !skipMode ) {
					waitingForInput = false ;
					// Moving back two puts position on the '%' again, so the same %w is read on
					// the next pass. Each later read lowers waitCount while it is above 0 and
					// rewinds again, unless the call is instant and waitCount has reached 0. With
					// waitDefault 5, a run of instant reads passes on the sixth read.
					position -= 2 ;
					skipMode = true ;
					waitCount = waitDefault ;
				} else if( !instant || waitCount > 0 ) {
					skipMode = true ;
					position -= 2 ;
				} else {
					skipMode = false ;
				}
			}
		} else if( token.equals("i") ) {
			token = readChar(false) ;
			if( token.equals("s") ) {
				if( inSegment ) {
					charData[pageIndex][(segmentCounts[pageIndex] - 1) * 3 + 2] = (byte)lineCharCount ;
				}
				// position still sits on the 's' because readChar(false) did not advance. This
				// skips the 's' and the character after it, then readByteValue reads the color
				// index up to ':'. Any open segment has already been closed at the current count.
				position += 2 ;
				int idx = readByteValue() ;
				charData[pageIndex][segmentCounts[pageIndex] * 3] = (byte)idx ;
				charData[pageIndex][segmentCounts[pageIndex] * 3 + 1] = (byte)lineCharCount ;
				++segmentCounts[pageIndex] ;
				inSegment = true ;
				token = "" ;
				shouldBreak = false ;
			} else if( token.equals("e") ) {
				charData[pageIndex][(segmentCounts[pageIndex] - 1) * 3 + 2] = (byte)lineCharCount ;
				++position ;
				inSegment = false ;
				token = "" ;
				shouldBreak = false ;
			} else {
				shouldBreak = false ;
			}
		} else if( token.equals("c") ) {
			if( suppress ) {
				token = "" ;
				waitingForInput = false ;
			} else {
				resetPage(true) ;
				shouldBreak = false ;
			}
		} else if( token.equals("v") ) {
			token = readChar(true) ;
			if( token.equals("s") ) {
				// Ranges are counted per slot with room for five, and %ve closes the most recent
				// one.
				rangeData[pageIndex][rangeCounts[pageIndex]][0] = lineCharCount ;
				++rangeCounts[pageIndex] ;
			} else if( token.equals("e") ) {
				rangeData[pageIndex][rangeCounts[pageIndex] - 1][1] = lineCharCount ;
			}
			shouldBreak = false ;
		} else if( token.equals("k") ) {
			wantActive = true ;
			shouldBreak = false ;
		} else if( token.equals("F") ) {
			if( suppress ) {
				token = "" ;
				waitingForInput = false ;
			} else {
				return stop() ;
			}
		} else if( token.equals("S") ) {
			waitingForInput = true ;
			shouldBreak = false ;
		} else if( token.equals("h") ) {
			pageFlags[pageIndex] = true ;
			shouldBreak = false ;
		} else if( token.equals("%") ) {
			// %% acts like a plain character: the width check runs, then it is shown as '%'.
			flushIfFull(limit, suppress) ;
		} else {
			shouldBreak = false ;
		}
		return shouldBreak ;
	}

	private void flushIfFull(int limit, boolean suppress) {
		if( lineWidth + context.measureTextSize(token, fontSize) > maxWidth ) {
			advancePage(limit, suppress) ;
		}
		if( !suppress ) {
			needsRender = true ;
		}
	}

	/**
	 * An open colored segment is closed on this line and reopened at character 0 of the next line
	 * with the same color, so a color can span a line break. Scrolling happens only outside
	 * suppression; a suppressed read-ahead at the last slot just resets the line counters.
	 */
	private void advancePage(int limit, boolean suppress) {
		byte segColor = 0 ;
		// 分割中
		if( inSegment ) {
			charData[pageIndex][ (segmentCounts[pageIndex] - 1) * 3 + 2 ] = (byte)lineCharCount ;
			segColor = charData[pageIndex][ (segmentCounts[pageIndex] - 1) * 3 + 0 ] ;
		}
		if( pageIndex == pageCount - 1 ) {
			// ページを繰り上げる
			if( !suppress ) {
				// 一番古いページを破棄
				releaseTexture(pageTextures[0]) ;
				pageTextures[0] = null ;
				// データ移動
				for(int i = 0; i < pageCount; ++i) {
					// 文字列
					pageLines[i] = pageLines[i + 1] ;
					// char系
					System.arraycopy(charData[i + 1], 0, charData[i], 0, 15) ;
					segmentCounts[i] = segmentCounts[i + 1] ;
					// bitmap
					pageTextures[i] = pageTextures[i + 1] ;
				}
				// Lines, segments and textures above shifted over pageCount+1 rows, so the spare
				// row pageCount moved up into the last slot. Flags and ranges have only pageCount
				// rows and stop one earlier.
				for(int i = 0; i < pageCount - 1; ++i) {
					// flag
					pageFlags[i] = pageFlags[i + 1] ;
					// range
					rangeCounts[i] = rangeCounts[i + 1] ;
					for(int r = 0; r < 5; ++r) {
						rangeData[i][r][0] = rangeData[i + 1][r][0] ;
						rangeData[i][r][1] = rangeData[i + 1][r][1] ;
					}
				}
				// 後始末
				pageFlags[pageCount - 1] = false ;
				rangeCounts[pageCount - 1] = 0 ;
				pageLines[pageCount] = "" ;
				// 待ち時間
				pauseTimer = lineHeight / 2 ;
			}
		} else {
			++pageIndex ;
		}
		lineWidth = 0 ;
		lineCharCount = 0 ;
		// 分割中なら引き継ぐ
		if( inSegment ) {
			// 色情報
			charData[pageIndex][ segmentCounts[pageIndex] * 3 ] = segColor ;
			// 位置情報
			charData[pageIndex][ segmentCounts[pageIndex] * 3 + 1 ] = (byte)lineCharCount ;
			++segmentCounts[pageIndex] ;
		}
		// Under the read-ahead's limit of -2, a line break is what ends the read-ahead.
		if( limit == -2 ) {
			waitingForInput = false ;
		}
		if( !suppress ) {
			renderPage() ;
		}
	}

	/**
	 * History is rebuilt before pageCount changes, because clearHistory inside initHistory walks
	 * the old dimensions. pageLines holds nulls until resetPage fills it with empty strings.
	 */
	public void setPageCount(int pages) {
		if( historyEnabled ) {
			initHistory( historyDepth, pages);
		}
		pageCount = pages ;
		pageTextures = new TextBitmap[pageCount + 1] ;
		pageLines = new String[pageCount + 1] ;
		charData = new byte[pageCount + 1][15] ;
		pageFlags = new boolean[pageCount] ;
		rangeCounts = new int[pageCount] ;
		rangeData = new int[pageCount][5][2] ;
		segmentCounts = new int[pageCount + 1] ;
		savedPages = new String[pageCount + 1] ;
		savedLines = new String[pageCount + 1] ;
		savedCharData = new byte[pageCount + 1][15] ;
		savedFlags = new boolean[pageCount] ;
		savedRangeCounts = new int[pageCount] ;
		savedRanges = new int[pageCount][5][2] ;
		savedSegmentCounts = new int[pageCount + 1] ;
	}

	/**
	 * Saves every slot field, then runs the loop suppressed with limit -2 from the current
	 * position to read ahead until the line breaks or the script ends. It draws that line into a
	 * new bitmap and texture for the current slot and restores the saved fields. lineWidth and
	 * lineCharCount come back as 0, not as saved.
	 */
	private void renderPage() {
		int originalSize = context.textSize ;
		for(int i = 0; i < pageCount; ++i) {
			savedFlags[i] = pageFlags[i] ;
			savedRangeCounts[i] = rangeCounts[i] ;
			for(int r = 0; r < 5; ++r) {
				savedRanges[i][r][0] = rangeData[i][r][0] ;
				savedRanges[i][r][1] = rangeData[i][r][1] ;
			}
		}
		context.setTextSize(fontSize) ;
		for(int i = 0; i < pageCount + 1; ++i) {
			for(int j = 0; j < 5; ++j) {
				savedCharData[i][ j * 3 + 0 ] = charData[i][ j * 3 + 0 ] ;
				savedCharData[i][ j * 3 + 1 ] = charData[i][ j * 3 + 1 ] ;
				savedCharData[i][ j * 3 + 2 ] = charData[i][ j * 3 + 2 ] ;
			}
			savedSegmentCounts[i] = segmentCounts[i] ;
			savedLines[i] = pageLines[i] ;
		}
		token = "" ;
		int savedIndex = pageIndex ;
		int savedPos = position ;
		boolean savedSegment = inSegment ;
		runLoop(-2, false, false, true) ;
		for(int i = 0; i < pageCount; ++i) {
			savedPages[i] = pageLines[i] ;
		}
		// An empty line is drawn as a single space, since Bitmap.createBitmap rejects a zero
		// width.
		String text = pageLines[savedIndex] ;
		if( text.equals("") ) {
			text = " " ;
		}
		if( historyCapacity > 0 ) {
			lineBuffer[lineBufferCount] = text ;
			++lineBufferCount ;
		}
		int w = context.measureTextSize(text, fontSize) ;
		int h = context.measureLineHeight() ;
		switch( shadowMode ) {
		case 1:
			w += shadowOffsetX ;
			h += shadowOffsetY ;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) ;
		Canvas canvas = new Canvas(bitmap) ;
		Paint paint = context.createPaint() ;
		switch( shadowMode ) {
		case 1:
			drawSegment(pageLines[savedIndex].substring(0), shadowColor, 0 + shadowOffsetX, shadowOffsetY, paint, canvas) ;
		}
		int x = 0 ;
		byte prevEnd = 0 ;
		// Each segment is drawn in two parts: first the plain text from the previous segment's end
		// to its start in colorTable[colorIndex], then its own span in its color. The tail after
		// the last segment follows. With one segment (2, 1, 4) on "abcdef", "a" is drawn plain,
		// "bcd" in color 2 and "ef" plain.
		for(int i = 0; i < segmentCounts[savedIndex]; ++i) {
			int bodyX = drawSegment(pageLines[savedIndex].substring(prevEnd, charData[savedIndex][i * 3 + 1]), colorTable[colorIndex], x, 0, paint, canvas) ;
			x = drawSegment(pageLines[savedIndex].substring(charData[savedIndex][i * 3 + 1], charData[savedIndex][i * 3 + 2]), colorTable[charData[savedIndex][i * 3 + 0]], bodyX, 0, paint, canvas) ;
			prevEnd = charData[savedIndex][i * 3 + 2] ;
		}
		drawSegment(pageLines[savedIndex].substring(prevEnd), colorTable[colorIndex], x, 0, paint, canvas) ;
		pageTextures[savedIndex] = new TextBitmap() ;
		pageTextures[savedIndex].loadBitmap(bitmap) ;
		// The bitmap stays in the TextBitmap, and refreshTextures uploads it again from there.
		pageTextures[savedIndex].textureName = context.textureManager.uploadTexture(pageTextures[savedIndex].bitmap) ;
		for(int i = 0; i < pageCount; ++i) {
			pageFlags[i] = savedFlags[i] ;
			rangeCounts[i] = savedRangeCounts[i] ;
			for(int r = 0; r < 5; ++r) {
				rangeData[i][r][0] = savedRanges[i][r][0] ;
				rangeData[i][r][1] = savedRanges[i][r][1] ;
			}
		}
		for(int i = 0; i < pageCount + 1; ++i) {
			for(int j = 0; j < 5; ++j) {
				charData[i][ j * 3 + 0 ] = savedCharData[i][ j * 3 + 0 ] ;
				charData[i][ j * 3 + 1 ] = savedCharData[i][ j * 3 + 1 ] ;
				charData[i][ j * 3 + 2 ] = savedCharData[i][ j * 3 + 2 ] ;
			}
			segmentCounts[i] = savedSegmentCounts[i] ;
			pageLines[i] = savedLines[i] ;
		}
		lineWidth = 0 ;
		lineCharCount = 0 ;
		token = "" ;
		pageIndex = savedIndex ;
		position = savedPos ;
		inSegment = savedSegment ;
		context.setTextSize(originalSize) ;
	}

	/**
	 * With history enabled and a texture in the first slot, the oldest history entry's textures
	 * are released and the current textures are pushed onto the front; historyCount rises up to
	 * historyDepth. Otherwise the slot textures are simply released below.
	 */
	public void resetPage(boolean render) {
		lineWidth = 0 ;
		pageIndex = 0 ;
		lineCharCount = 0 ;
		for(int i = 0; i < pageCount; ++i) {
			pageFlags[i] = false ;
			rangeCounts[i] = 0 ;
		}
		if( historyEnabled && pageTextures[0] != null ) {
			for(int i = 0; i < pageCount; ++i) {
				releaseTexture(historyTextures[ historyDepth - 1 ][i]) ;
				historyTextures[historyDepth - 1][i] = null ;
			}
			for(int i = historyDepth - 1; i > 0; --i) {
				for(int j = 0; j < pageCount; ++j) {
					historyTextures[i][j] = historyTextures[i - 1][j] ;
					historyLabels[i] = historyLabels[i - 1] ;
				}
			}
			for(int i = 0; i < pageCount; ++i) {
				historyTextures[0][i] = pageTextures[i] ;
				pageTextures[i] = null ;
			}
			historyLabels[0] = currentKey ;
			++historyCount ;
			if( historyCount > historyDepth ) {
				historyCount = historyDepth ;
			}
		}
		for(int i = 0; i < pageCount + 1; ++i) {
			for(int j = 0; j < 5; ++j) {
				charData[i][ j * 3 ] = 0 ;
				charData[i][ j * 3 + 1 ] = 0 ;
				charData[i][ j * 3 + 2 ] = 0 ;
			}
			segmentCounts[i] = 0 ;
			pageLines[i] = "" ;
			releaseTexture(pageTextures[i]) ;
			pageTextures[i] = null ;
		}
		token = "" ;
		if( render ) {
			renderPage() ;
		}
	}

	/**
	 * advance moves position by one whatever length is, so a multi-character read must move
	 * position itself, as readNumberToken does.
	 */
	public String readSource(int offset, int length, boolean advance) {
		String chunk = script.substring(position + offset, position + offset + length) ;
		if( advance ) {
			++position ;
		}
		return chunk ;
	}

	/**
	 * Uploads again the kept bitmap of each of the first pageCount slots and stores the new
	 * texture name; slots without a bitmap are skipped.
	 */
	public void refreshTextures() {
		for(int i = 0; i < pageCount; ++i) {
			if( pageTextures[i] != null && pageTextures[i].bitmap != null ) {
				pageTextures[i].textureName = context.textureManager.uploadTexture(pageTextures[i].bitmap) ;
			}
		}
	}

	public void setLineHeight(int height) {
		lineHeight = height ;
	}

	public void setColorEntry(int index, int argb) {
		colorTable[index] = argb ;
	}

	public void setMargins(int x, int y, int width) {
		frameX = x ;
		frameY = y ;
		frameWidth = width ;
	}

	/**
	 * Copies the buffered lines into entry historyIndex of a ring of historyCapacity entries,
	 * named by currentKey. A script with an empty key discards its buffer instead.
	 */
	protected void flushHistoryLine() {
		if( historyCapacity == 0 ) {
			return ;
		}
		if( lineBufferCount == 0 ) {
			return ;
		}
		if( !currentKey.equals("") ) {
			historyLines[historyIndex] = new String[lineBufferCount] ;
			for(int i = 0; i < lineBufferCount; ++i) {
				historyLines[historyIndex][i] = lineBuffer[i] ;
			}
			historyNames[historyIndex] = currentKey ;
			++historyIndex ;
			historyIndex %= historyCapacity ;
			++totalSaved ;
			lineBufferCount = 0 ;
		} else {
			lineBufferCount = 0 ;
		}
	}

	public void resetWithSize(int size) {
		initHistory(size, pageCount) ;
	}

	public abstract boolean canSkip(boolean instant) ;

	/**
	 * When all three values are zero the shadow is off. Otherwise renderPage widens the bitmap by
	 * the offsets and first draws the whole line in this color at the offset.
	 */
	public void setShadow(int color, int offsetX, int offsetY) {
		if( color == 0 && offsetX == 0 && offsetY == 0) {
			shadowMode = 0 ;
		} else {
			shadowMode = 1 ;
			shadowColor = color ;
			shadowOffsetX = offsetX ;
			shadowOffsetY = offsetY ;
		}
	}

	public void setWidth(int width) {
		maxWidth = width ;
	}

	/**
	 * Returns true once after each startScript, then false until the next one.
	 */
	public boolean consumeStartFlag() {
		boolean was = newlyStarted ;
		newlyStarted = false ;
		return was ;
	}

	/**
	 * A capacity of 0 or less turns history off.
	 */
	private void initHistory(int capacity, int pageCount) {
		clearHistory() ;
		historyDepth = capacity ;
		if( historyDepth > 0 ) {
			historyTextures = new TextBitmap[capacity][pageCount] ;
			historyLabels = new String[capacity] ;
			historyEnabled = true ;
		} else {
			historyEnabled = false ;
		}
	}

	/**
	 * Deletes the GL texture name when one was assigned, then frees the bitmap data.
	 */
	private void releaseTexture(TextBitmap bmp) {
		if( bmp != null ) {
			if( bmp.textureName != 0 ) {
				context.gl.glDeleteTextures(1, new int[]{bmp.textureName}, 0) ;
			}
			bmp.release() ;
		}
	}

	/**
	 * Leaves the arrays and historyDepth in place; only the textures and historyCount are cleared.
	 */
	public void clearHistory() {
		for(int i = 0; i < historyDepth; ++i) {
			for(int j = 0; j < pageCount; ++j) {
				releaseTexture(historyTextures[i][j]) ;
				historyTextures[i][j] = null ;
			}
		}
		historyCount = 0 ;
	}

	/**
	 * Returns false so a %F tag adds nothing to the line; isRunning is not touched here.
	 */
	public boolean stop() {
		wantActive = false ;
		isActive = false ;
		for(int i = 0; i < pageCount; ++i) {
			releaseTexture(pageTextures[i]) ;
			pageTextures[i] = null ;
		}
		speakerName = "" ;
		return false ;
	}
}
