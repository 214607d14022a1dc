/*
 * GameScreen is a GameLoopView that holds the game's shared state and draws from it. That state is
 * kept in parallel arrays: per-cat rows in catData, per-area counts in frames, plus flags, stats
 * and item counts, with textures in images. Drawing helpers turn this state into glyph calls on
 * canvas, including digit strings, nine-patch frames, tiled backdrops and room backgrounds picked
 * from stats[14] and stats[16]. onCatAction records a cat's visit and may set stats[12] after a
 * weighted random roll. saveGame packs all of this into one fixed-offset buffer written through
 * touch.
 */
package jp.co.cymevan.nekoatsume;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import java.util.List;
import java.util.Random;
import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.engine.SoundManager;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.engine.TouchSurface;

public class GameScreen extends GameLoopView
{
	public int scrollX;
	public int scrollY;
	public int sessionCount;
	int sessionTotal;
	public BillingSession items;
	int pendingCount;
	
	private int state;
	private int stateTimer;
	
	public int coinCount;
	public int actionResult;
	private int eventIndex;
	private boolean eventActive;
	private long elapsedMs;
	boolean hasBadge;
	private int delayCounter;
	private String savedName;
	private int flyerSlot2;
	private int flyerDelay;
	private int fadeStart;
	private int fadeTotal;
	private boolean saving;

	
	boolean firstRun = false;
	private boolean exitPending = false;
	
	public boolean dirty = false;
	/**
	 * saveGame always writes indices 0..9 but writes 10..49 only when stats[0] >= 3.
	 */
	public int[] itemCounts = new int[50];
	/**
	 * Saved one byte per entry at offsets 320..619.
	 */
	public byte[] flags = new byte[300];
	/**
	 * Maps an itemId to an area, which onCatAction uses as a column of frames and a row of
	 * eventTable; it is saved in two parts, 0..9 and 10..29.
	 */
	public int[] areaByPlace = new int[30];
	/**
	 * One row per cat: onCatAction fills slots 0..8, isActive reads slot 2 and isVisible reads
	 * slots 2 and 3; only slots 0..8 are saved, as shorts in 20-byte strides.
	 */
	public short[][] catData;
	public short[][] sysImageIds;
	public short affinity[][];
	public short[] catIndex;
	public long[] catLastSeen;
	public int[] imageSlotIndex;
	String[] helpLabels;
	
	public int[] catFlags;
	public int[] catLevels;
	public String[] catNames;
	public int[] catStates;
	/**
	 * Per-cat counts indexed by area; the save stores columns 0..99 and 100..199 in separate
	 * one-byte blocks.
	 */
	public int[][] frames;
	public int[] catMarks;
	public int[][] albumBits;
	private int[][] slotTable;
	
	private int[] backgroundIds;
	private String[][][] haikeiImageNames;
	private int[] spriteIndices;
	private int[] eventDurations;
	public boolean busy3;
	private String[] creditNames;
	private int[] creditIndices;
	
	public TextBitmap[] images;

	public String[] imageNames;

	public Sprite[] itemSprites;

	/**
	 * Slots used here: 6 gains retry delays, 7, 8 and 10 are copied in at save time, 9 is counted
	 * up in onCatAction, 12 holds cat+1 after a roll (0 means none), 14 picks the room style and
	 * 16 the event set; only 0..18 are saved.
	 */
	public int[] stats;
	
	public long[] timestamps;
	
	public boolean adviceShown;
	public boolean busy;
	public boolean catPresent;
	public int[] animIndex;
	public int[][] animFrameIds;
	public int[][] eventTable;
	public int[][][] catLayouts;
	public int[] extras;
	
	public PaletteView ageState;
	public TouchSurface touch;
	public SoundManager sound;
	public FadeEffect fader;
	public ObjectDrawer sprites;
	public GlCanvas canvas;
	public Random random;
	public GActivity activity;
	
	@Override
	public void initScene() {

		if (ageState != null) {
			ageState.refresh();
		}

		// Only once exitPending is set are scroll, state and sprites reset, and firstRun then
		// blocks resetSession in suspendScene.
		if (exitPending)
		{
			exitPending = false;
			firstRun = true;

			scrollX = 2;
			scrollY = 2;
			state = 0;
			stateTimer = 0;
			

			sprites.clear();
			
			releaseAllAssets();
		}
		
	}
	
	/**
	 * Digits go into array least significant first, and each one pulls rem left by one spacing so
	 * the number ends at x; eventDurations holds width, height and spacing per type, e.g. 305 with
	 * spacing s draws 3 at x-3s, 0 at x-2s and 5 at x-s, while 0 still draws one digit.
	 */
	public void drawNumber(int num, float x, float y, int type, float scale)
	{
		int[] array = new int[12];
		int i = 0;
		int rem = 0;
		
		for(i=0; i<array.length; i++)
		{
			array[i] = num % 10;
			rem -= eventDurations[3*type + 2];
			if ((num /= 10) == 0) break;
		}
		
		canvas.setSizeMultiplier(scale);
		int top = i;
		int index = 0;
		for(i=top; i>=0; i--)
		{				
			index = array[i];
			canvas.drawGlyphAtF(images[spriteIndices[type]], eventDurations[3*type + 0] * index, 0, eventDurations[3*type + 0] - 1, eventDurations[3*type + 1], x+rem, y, 8);
			rem += eventDurations[3*type + 2];
		}
		canvas.setSizeMultiplier(1);
	}
	
	/**
	 * The fader starts only when p1 > 0, with the step (p1-1+255)/p1, the ceiling of 255/p1; e.g.
	 * p1 = 10 gives 264/10 = 26.
	 */
	public void setFadeParams(int p0, int p1, int p2)
	{
		int elapsed;
		fadeStart = p0;
		delayCounter = p1;
		fadeTotal = p2;
		elapsed = p1;
		if(elapsed > 0)
		{
			elapsed -= 1;
			fader.setTarget(0, 255, (elapsed+255) / p1);
		}
	}
	
	/**
	 * Fills the interior with 79-pixel tiles inset 80 pixels, then frames it with drawNinePatch;
	 * columns are ceil((c-160)/79), e.g. c = 400 gives 318/79 = 4.
	 */
	public void drawTiledBackdrop(int a, int b, int c, int d)
	{
		for(int i=0; i<(d-160+79-1)/79; i++)
		{
			for(int j=0; j<(c-160+79-1)/79; j++)
			{
				canvas.drawGlyphAt(images[230], 80, 80, 79, 79, a + 80 + 79*j, b + 80 + 79*i, 0);
			}
		}
		drawNinePatch(images[230], a, b, c, d, 80, 79, 80, 80, 79, 80);
	}
	
	public void onCatAction(int cat, int itemId, int areaId, int p3, int mode)
	{
		
		int adPercent;
		if (mode == 5) 
		{
			// Mode 5 raises p3 by 60 percent, e.g. 50 becomes 80.
			p3 = p3 * 160 / 100;
		}
		
		catData[cat][0] = (short) itemId;
		catData[cat][1] = (short) areaId;
		catData[cat][2] = (short) p3;
		catData[cat][6] = (short) p3;
		catData[cat][7] = (short) areaByPlace[itemId];
		catData[cat][8] = (short) mode;
		catFlags[cat]++;
		
		// The cap keeps the count within the two bytes saveGame gives it.
		if(catFlags[cat] > 9999) catFlags[cat] = 9999;
		
		frames[cat][areaByPlace[itemId]]++;
		
		// When the incremented count passes 99, every count above 1 in the row drops to 70
		// percent, e.g. 100 becomes 70, so values stay within the one-byte save field.
		if(frames[cat][areaByPlace[itemId]] > 99)
		{
			for(int i=0; i<200; i++)
			{
				if(frames[cat][i] > 1) frames[cat][i] = frames[cat][i] * 7 / 10;
			}
		}
		
		int areaIndex = areaByPlace[itemId];
		// Slot 4 picks a layout from the area and areaId, and slot 5 a random index below
		// extras[layout].
		catData[cat][4] = (short) eventTable[areaIndex][areaId];
		for(int i=0; i<4; i++)
		{
			catData[cat][5] = (short) random.nextInt(extras[catData[cat][4]]);
			if(catLayouts[catData[cat][4]][catData[cat][5]][2] != 0) continue;
		}
		
		if(itemId == 0)
		{
			float val;
			for(val=getProgressFraction(0); val>0; val=getProgressFraction(0)) stats[9]++;
		}
		
		// No roll while one is pending in stats[12] or when this cat's flag at catIndex+100 is
		// set.
		if((stats[12] > 0) || (isFlag(catIndex[cat] + 100))) return;
		
		float v2 = 4;
		float v4 = catFlags[cat];
		if(cat < 100) v2 = 10;
		v4 = v4 - v2;
		if(v4 < 0) return;
		
		// v3 is a percent chance: visits beyond 10 (4 for cat >= 100) add 0.1 each to 2.5, e.g.
		// cat 5 with 30 visits in mode 2 gives (2.5+2)*1.2 = 5.4, so 540 of 10000 rolls succeed.
		float v3 = 2.5F + v4 / 10;
		
		if(itemId > 7) v3 *= 1.15;
		
		if((mode == 2) || (mode == 3)) v3 *= 1.2F;
		if(mode == 5) v3 *= 1.2F;
		if(mode == 0) v3 *= 0.2F;
		
		if(mode == 4) 
		{
			v3 *= 2.0F;
			v3 += 10;
		}
		
		v3 *= 100.0F;
		adPercent = random.nextInt(10000);
		if(adPercent < v3)
		{
			// Stored as cat+1 so that cat 0 differs from the empty value 0.
			stats[12] = cat + 1;
			initEGL();
		}
		
	}
	
	public void loadAnimation(int index, boolean outParam, int frameIndex)
	{
		// The old sprite in this slot is released before it is replaced.
		int slot = animIndex[index];
		int frames = animFrameIds[index][frameIndex];
		if(itemSprites[slot] != null)
		{
			itemSprites[slot].release();
			itemSprites[slot] = null;
		}
		
		int keyRes = 0;
		int texRes = 1;
		// When outParam is true, resources 0 and 1 are neither loaded nor released here, so touch
		// must already hold them.
		if(!outParam)
		{
			touch.loadResource(keyRes, "anm_goods_anime");
			touch.loadResource(texRes, "img_goods_main");
		}
		
		itemSprites[slot] = new Sprite(touch);
		itemSprites[slot].init();
		itemSprites[slot].setAnimation(touch.getFrameData(keyRes, frames), 0);
		itemSprites[slot].textures[0] = touch.createFrameTexture(texRes, slot);
		if(!outParam)
		{
			touch.releaseResource(texRes);
			touch.releaseResource(keyRes);
		}
	}
	
	public void useItem(String itemStr)
	{
		// Only the first four product ids are checked, and at most one match adds its delay to
		// stats[6].
		for(int i=0; i<4; i++)
		{
			if(items.productIds[i].equals(itemStr))
			{
				stats[6] += items.retryDelays[i];
				initEGL();
				break;
			}
		}
	}
	

	public void startStage(String n, int p)
	{
		busy3 = true;
		coinCount = p;
		TouchSurface.splitPages(n, creditNames);
		actionResult = 0;
		// The current layer is kept in flyerSlot2 before drawing on layer 10; both images are
		// shifted down by coinCount.
		flyerSlot2 = sprites.getLayer();
		sprites.setLayer(10);
		sprites.drawImageByIndex(30, 25, 25, -1, null, creditIndices[2], creditIndices[3] + coinCount, 170, 108, 12, 0);
		sprites.drawImageByIndex(31, 21, 21, -1, null, creditIndices[4], creditIndices[5] + coinCount, 202, 108, 12, 1);
		flyerDelay = 5;
	}
	
	// Nine-patch frame: edges are tiled first, corners are drawn last
	public void drawNinePatch(TextBitmap sprite, int s3, int s4, int w, int h, int w1, int w2, int h1, int h2, int w3, int h3)
	{
		int i=0;
		// After the edge loops, xQuota and yQuota point at the right column and bottom row, where
		// the corners are placed.
		int xQuota = s3+w1, yQuota = s4+h2;
		// top and bottom edges
		for(i=0; i<(w-w1-h1)/w2; i++)
		{
			canvas.drawGlyphAt(sprite, w1, 0, w2, h2, xQuota, s4, 0);
			canvas.drawGlyphAt(sprite, w1, sprite.height - h3, w2, h3, xQuota, s4+h-h3, 0);
			xQuota+=w2;
		}
		// A partial tile covers what whole tiles leave over.
		int ww = (w-w1-h1)%w2;
		if(ww > 0)
		{
			canvas.drawGlyphAt(sprite, w1, 0, ww, h2, xQuota, s4, 0);
			canvas.drawGlyphAt(sprite, w1, sprite.height - h3, ww, h3, xQuota, s4+h-h3, 0);
			xQuota+=ww;
		}
		// left and right edges
		for(i=0; i<(h-h2-h3)/w3; i++)
		{
			canvas.drawGlyphAt(sprite, 0, h2, w1, w3, s3, yQuota, 0);
			canvas.drawGlyphAt(sprite, sprite.width - h1, h2, h1, w3, s3+w-h1, yQuota, 0);
			yQuota+=w3;
		}
		int hh = (h-h2-h3)%w3;
		if(hh > 0)
		{
			canvas.drawGlyphAt(sprite, 0, h2, w1, hh, s3, yQuota, 0);
			canvas.drawGlyphAt(sprite, sprite.width - h1, h2, h1, hh, s3+w-h1, yQuota, 0);
			yQuota+=hh;
		}
		// shrink the corners when the frame is smaller than them
		if(w < w1+h1)
		{
			// E.g. w = 100 with 80-pixel corners gives diff 30, so both corners become 50 wide and
			// meet; the edge loops drew nothing because their counts were negative.
			int diff = (w1+h1-w)/2;
			w1-=diff;
			h1=w-w1;
			xQuota = s3+w1;
		}
		if(h < h2+h3)
		{
			int diff = (h2+h3-h)/2;
			h2-=diff;
			h3=h-h2;
			yQuota = s4+h2;
		}
		canvas.drawGlyphAt(sprite, 0, 0, w1, h2, s3, s4, 0);
		canvas.drawGlyphAt(sprite, sprite.width - h1, 0, h1, h2, xQuota, s4, 0);
		canvas.drawGlyphAt(sprite, 0, sprite.height - h3, w1, h3, s3, yQuota, 0);
		canvas.drawGlyphAt(sprite, sprite.width - h1, sprite.height - h3, h1, h3, xQuota, yQuota, 0);
	}
	
	public void loadRoomBackground(boolean b)
	{
		// Runs only when images[48] is empty or a reload is forced; all 12 background textures and
		// images[60] are freed first.
		if((images[48] == null) || (b))
		{
			for(int i=0; i<12; i++)
			{
				if(images[backgroundIds[i]] != null) touch.releaseTexture(images[backgroundIds[i]]);
				images[backgroundIds[i]] = null;
			}
			
			if(images[60] != null) touch.releaseTexture(images[60]);
			images[60] = null;
			
			eventActive = false;
			if(stats[16] != 0) eventActive = true;
			eventIndex = stats[16];
			
			// stats[14] picks the name set (set 1 for a badge in style 0); images[60] stays null
			// for styles 2 and 4 and for style 0 during an event, and any other style loads
			// nothing.
			switch(stats[14])
			{
				case 0:
					if(hasBadge)
					{
						for(int i=0; i<12; i++) images[backgroundIds[i]] = touch.loadTextureByName(haikeiImageNames[eventIndex][1][i]);
						if(!eventActive) images[60] = touch.loadTextureByName("sysimg_haikei_engawa_snow");
					}
					else
					{
						for(int i=0; i<12; i++) images[backgroundIds[i]] = touch.loadTextureByName(haikeiImageNames[eventIndex][0][i]);
						if(!eventActive) images[60] = touch.loadTextureByName("sysimg_haikei_engawa");
					}
					break;
				case 1:
					for(int i=0; i<12; i++) images[backgroundIds[i]] = touch.loadTextureByName(haikeiImageNames[eventIndex][2][i]);
					if(eventIndex == 0) images[60] = touch.loadTextureByName("sysimg_haikei_wa_engawa");
					else images[60] = touch.loadTextureByName("sysimg_haikei_wa_s_engawa");
					break;
				case 2:
					for(int i=0; i<12; i++) images[backgroundIds[i]] = touch.loadTextureByName(haikeiImageNames[eventIndex][3][i]);
					break;
				case 3:
					for(int i=0; i<12; i++) images[backgroundIds[i]] = touch.loadTextureByName(haikeiImageNames[eventIndex][4][i]);
					if(eventIndex == 0) images[60] = touch.loadTextureByName("sysimg_haikei_mo_engawa");
					else images[60] = touch.loadTextureByName("sysimg_haikei_mo_s_engawa");
					break;
				case 4:
					for(int i=0; i<12; i++) images[backgroundIds[i]] = touch.loadTextureByName(haikeiImageNames[eventIndex][5][i]);
					break;
			}
		}
	}
	
	public boolean isActive(int cat)
	{
		return (catData[cat][2] > 0);
	}
	
	boolean shareToTwitter(String content, Bitmap image)
	{
        boolean found = false;
        try {
        	Uri uri = saveToGallery(activity.getContentResolver(), image);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, content);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("image/png");

            // The first handler whose activity name contains "twitter" is targeted explicitly; if
            // none does, a message is shown and false is returned, and any exception also returns
            // false.
            List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : resInfo)
            {
               if (info.activityInfo.name.contains("twitter"))
               {
                  share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                  found = true;
                  break;
               }
            }
            
            if (!found)
            {
            	setSystemMessage("推特%r无法确认");
                return false;
            }
            activity.startActivity(share);
            return true;
        }
        catch (Exception e)
        {
        	System.out.println(e);
        	return false;
        }
    }
	
	public void drawDigit(int digit, float x, float y, int type)
	{
		// Glyphs for 0..9 sit side by side in one strip, so the source x is width times digit.
		canvas.drawGlyphAtF(images[spriteIndices[type]], eventDurations[3*type + 0] * digit, 0, eventDurations[3*type + 0], eventDurations[3*type + 1], x, y, 12);
	}
	
	public void loadSysImages(int row, int start, int count)
	{
		// a negative count loads the whole row
		if(count < 0) count = sysImageIds[row].length;
		// Stops at the row's end even if start+count runs past it.
		for(int i=start; i<sysImageIds[row].length && i<start+count; i++)
		{
			loadSysImageIfMissing(row, i);
		}
	}
	
	public void playBgm(String name)
	{
		// When the same track is current, only its volume is set, so it is not restarted.
		if(sound.currentName != null && sound.currentName.equals(name))
		{
			sound.setVolume(100, 0);
		}
		else
		{
			sound.play(name, 0);
		}
	}
	
	public void saveGame(boolean force)
	{
		// The saving flag makes a nested call return at once; nothing is written unless flag 10 is
		// set or force is true.
		if(saving) return;
		saving = true;
		byte[] data = new byte[50000];
		if(isFlag(10) || force)
		{
			timestamps[0] = System.currentTimeMillis();
			stats[7] = (int) elapsedMs;
			stats[8] = sessionCount;
			stats[10] = sessionTotal;
			for(int i=0; i<19; i++) TouchSurface.putInt(stats[i], data, i*4 + 0, 4);
			for(int i=0; i<2; i++) TouchSurface.putLong(timestamps[i], data, i*8 + 200, 8);
			for(int i=0; i<10; i++) TouchSurface.putInt(itemCounts[i], data, i*4 + 280, 4);
			for(int i=0; i<300; i++) TouchSurface.putInt(flags[i], data, i*1 + 320, 1);
			for(int i=0; i<10; i++) TouchSurface.putInt(areaByPlace[i], data, i*4 + 620, 4);
			
			// Offsets are fixed, so moving or resizing any block shifts every later field; cat
			// rows begin at 660 and affinity rows at 3660.
			int offset = 660;
			for(int i=0; i<150; i++)
			{
				for(int j=0; j<9; j++) TouchSurface.putInt(catData[i][j], data, j*2 + offset, 2);
				offset += 20;
			}
			for(int i=0; i<100; i++)
			{
				for(int j=0; j<4; j++) TouchSurface.putInt(affinity[i][j], data, j*2 + offset, 2);
				offset += 20;
			}
			for(int i=0; i<150; i++)
			{
				// Per cat: a 2-byte count, one level byte, one state byte, 100 area bytes and a
				// 30-byte name, 134 bytes in all.
				TouchSurface.putInt(catFlags[i], data, offset, 2);
				offset += 2;
				TouchSurface.putInt(catLevels[i], data, offset, 1);
				offset++;
				TouchSurface.putInt(catStates[i], data, offset, 1);
				offset++;
				for(int j=0; j<100; j++)
				{
					TouchSurface.putInt(frames[i][j], data, offset, 1);
					offset++;
				}
				TouchSurface.putString(catNames[i], data, offset);
				offset += 30;
			}
			for(int i=0; i<150; i++)
			{
				TouchSurface.putInt(catMarks[i], data, offset, 1);
				offset++;
				TouchSurface.putInt(albumBits[i][0], data, offset, 1);
				offset++;
			}
			for(int i=0; i<150; i++)
			{
				TouchSurface.putLong(catLastSeen[i], data, offset, 8);
				offset += 8;
			}
			for(int i=10; i<30; i++) TouchSurface.putInt(areaByPlace[i], data, i*4 + offset, 4);
			offset += 80;
			// This block adds 210 bytes, so the position of every later field depends on stats[0].
			if(stats[0] >= 3)
			{
				for(int i=10; i<50; i++) TouchSurface.putInt(itemCounts[i], data, i*4 + offset, 4);
				offset += 160;
				TouchSurface.putString(savedName, data, offset);
				offset += 50;
			}
			for(int i=0; i<10; i++)
			{
				for(int j=0; j<30; j++) TouchSurface.putInt(slotTable[i][j], data, j*4 + offset, 4);
				offset += 120;
			}
			for(int i=0; i<5; i++)
			{
				TouchSurface.putString(helpLabels[i], data, offset);
				offset += 20;
			}
			for(int i=0; i<150; i++)
			{
				for(int j=0; j<100; j++)
				{
					TouchSurface.putInt(frames[i][j + 100], data, offset, 1);
					offset++;
				}
			}
			for(int i=0; i<150; i++)
			{
				TouchSurface.putInt(imageSlotIndex[i], data, offset, 1);
				offset++;
			}
			
			// the state file marks a write in progress, so the backup is written first
			touch.saveFile("savedata_backup", data);
			byte[] fileState = new byte[10];
			fileState[0] = 1;
			touch.saveFile("savedata_file_state", fileState);
			touch.saveFile("savedata_system", data);
			fileState[0] = 0;
			touch.saveFile("savedata_file_state", fileState);
			saving = false;
			return;
		}
		saving = false;
	}
	
	public boolean isVisible(int cat)
	{
		return (catData[cat][3] > 0) || (catData[cat][2] > 0);
	}
	
	public int getImageSlot(int cat)
	{
		// Cats below 140 start at slot 3, others at slot 12, plus their own index.
		return (cat < 140 ? 18 : 72) / 6 + imageSlotIndex[cat];
	}
	
	@Override
	public void suspendScene() {
		// resetSession runs only after advice has been shown, with flag 10 set, nothing busy, no
		// cat present and the activity in the foreground.
		if (!firstRun && adviceShown && !busy && !catPresent && isFlag(10) && !activity.inBackground) {
			resetSession();
		}
	}
}
