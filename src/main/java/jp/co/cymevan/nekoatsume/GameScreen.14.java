/*
 * Holds the state of the main game screen and the helpers that read and change it. Shared tables
 * link the helpers: areaByPlace maps a place to the item on it, stats and haikeiCounts bound item
 * use, albumBits and imageSlotIndex track saved pictures, and the image arrays cache loaded
 * bitmaps. Saved pictures are PNG files in the app's private files directory, named from a cat
 * index and a slot number. The helpers that name, check, read, delete and compact these files must
 * agree on that naming. Other helpers build scroll lists and button dialogs through the sprite
 * drawer, and free image groups when a screen command arrives.
 */
package jp.co.cymevan.nekoatsume;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.engine.SoundManager;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.engine.TouchSurface;

public class GameScreen extends GameLoopView {
	public int scrollY;
	public int frameCount2;
	public GlCanvas canvas;
	public TouchSurface touch;
	public SoundManager sound2;
	public ObjectDrawer sprites;
	public Random random;
	public Sprite backdrop;
	public int affinityCount;
	int cameraScrollX;
	int selectedIndex;
	public boolean bonusReady;
	int dragOffset;
	ScrollList albumScroller;
	int albumPage;
	int pageCount2;
	ScrollList albumMenu;
	public int bonusAdder;
	public int baseAdder;
	private int itemCount2;
	private int currentItemIndex;
	private boolean active2;
	private int bonusIndex;
	private int adIndex;
	private String aikotobaText;
	private int scrollPosition;
	private TextBitmap aikotobaIcon;
	private TextBitmap bonusIcon;
	private int cameraMode;
	private int giftCount;
	private int cameraStep;
	private int fileDataLength;
	private int overlayIndex;
	private int bonusCount;
	private boolean bonusDisabled = false;
	private float cellScale = 1.5f;
	/**
	 * One byte counter per item id; releaseItemSprites increments the entry for the item at place
	 * 0 or 7.
	 */
	public byte[] flags = new byte[300];
	/**
	 * Item placed at each of 30 places, where -1 means empty; places 0 and 7 are the two spots
	 * that item type 0 and type 1 read.
	 */
	public int[] areaByPlace = new int[30];
	public boolean[] slotFlags = new boolean[30];
	public short[][] catData;
	public String[][] albumNames;
	public short[][] catTable;
	public int[] ages;
	public String[] labels;
	public TextBitmap[] images;
	public Sprite[] itemSprites;
	public int[] stats;
	public String[] itemNames;
	public int[] animIndex;
	public TextBitmap[] bitmaps;
	public boolean[] unlockedFlags;
	public String[] imageNames;
	public short[] nekoSpecialIds;
	/**
	 * Three 32-bit words per album give 96 slot bits; bit n is set when picture file n exists
	 * after buildAlbumIndex.
	 */
	public int[][] albumBits;
	public int[] albumCounts;
	public short[][] affinity;
	int albumIndex;
	private int[] haikeiCounts;
	private int[] itemLevels2;
	private boolean canExit;
	private boolean canConfirm;
	private int[][] buttonLayouts;
	private int[][][] choiceTable3;
	private boolean confirmPending;
	private int[][][] eventTable2;
	int currentStage;
	public int[] catFlags;
	public String[] albumNames2;
	public int[] catFlags2;
	public int[][] frames;
	/**
	 * One-based picture slot per cat; 0 means no picture, so a value of 3 refers to frame 2.
	 */
	public int[] imageSlotIndex;
	private int[] dropIds;
	private TextBitmap[] itemImages2;
	private float[][] animationScales;
	private String lastUser;
	private String lastMessage;
	private int[] bonusRects;
	private int[] rewardTable;
	private int[] bestIndices;
	private int cooldown;
	private int creditCount;
	private String[] creditLabels;
	private int[] bonusIds;
	private int[] bonusChances;
	private TextBitmap[] bonusImages;
	public GActivity activity;

	/**
	 * Returns the text before the first comma and removes it, comma included, from aikotobaText;
	 * "1,abc," gives "1" and leaves "abc,". Returns null without consuming anything when no comma
	 * is left, so a last field with no trailing comma is never returned.
	 */
	private String getConResNextString() {
		int pos;
		String result = null;
		pos = aikotobaText.indexOf(",");
		if (pos < 0)
			return null;
		result = aikotobaText.substring(0, pos);
		aikotobaText = aikotobaText.substring(pos + 1);
		return result;
	}

	/**
	 * Clamps the combined adder to 0..200; base 150 plus bonus 80 yields 200, and a negative sum
	 * yields 0.
	 */
	private int getPicAdder() {
		int val = baseAdder + bonusAdder;
		if (val < 0)
			val = 0;
		if (val > 200)
			val = 200;
		return val;
	}

	/**
	 * Clears lastUser first, so a null or empty text leaves it empty. When the next integer field
	 * is 1, three more fields are read in fixed order: the string for lastUser, the integer for
	 * overlayIndex, then the string for lastMessage.
	 */
	private void getTodayAikotoba() {
		String aikotoba = "";
		lastUser = aikotoba;
		if (!(aikotobaText == null || aikotobaText.equals(aikotoba)))
			if (1 == getConResNextInt()) {
				aikotoba = getConResNextString();
				lastUser = aikotoba;
				overlayIndex = getConResNextInt();
				lastMessage = getConResNextString();
			}
	}

	/**
	 * Adds 100000 to the cat index, so cat 5 and frame 2 give "nk100005_2". A negative frame asks
	 * findFreeSlotIndex for the slot number instead.
	 */
	private String imageFileName(final int cat, int frame) {
		if (frame < 0)
			return "nk" + (cat + 100000) + "_" + findFreeSlotIndex(cat);
		return "nk" + (cat + 100000) + "_" + frame;
	}

	/**
	 * The result of File.delete is not checked, so true only means no exception was thrown,
	 * including when no file existed.
	 */
	private boolean deleteImageFile(final String name) {
		try {
			String parent = activity.getFileStreamPath("").getAbsolutePath() + "/";
			String temp = parent + name + ".png";
			File program = new File(temp);
			program.delete();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Draws nothing while scrollPosition is 0. The banner and lastUser text appear only on pass 0,
	 * at a y taken from rewardTable. The icon appears on the pass named by the first value of the
	 * bonusRects pair for this position, at that pair's y offset; pt shifts everything vertically.
	 */
	private void drawTodayAikotoba(final int i, final int pt) {
		if (scrollPosition != 0) {
			if (i == 0) {
				canvas.drawImage(images[285], 188.0f, rewardTable[scrollPosition] + 113 + pt, 0);
				canvas.setFontSize(30);
				canvas.setColor(0, 0, 0);
				canvas.drawString(lastUser, 316.0f, rewardTable[scrollPosition] + 219 + pt, 3, 3.4f);
			}
			if (bonusRects[scrollPosition * 2 + 0] == i)
				canvas.drawImage(aikotobaIcon, 356.0f, bonusRects[scrollPosition * 2 + 1] + 241 + pt, 0);
		}
	}

	/**
	 * Any exception while building the path counts as a missing file.
	 */
	private boolean imageFileExists(final String name) {
		try {
			String parent = activity.getFileStreamPath("").getAbsolutePath() + "/";
			String temp = parent + name + ".png";
			File program = new File(temp);
			return program.exists();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The name goes into the _data column as it is, so the caller must pass the full file path,
	 * not the bare name used by the file helpers.
	 */
	private void registerImageInGallery(final String name) {
		ContentValues values = new ContentValues();
		ContentResolver resolver = activity.getContentResolver();
		values.put("mime_type", "image/png");
		values.put("_data", name);
		resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * When the album entry exists, bit index1 of the cat's ages value is always set, even if the
	 * image is already cached; index1 3 sets bit 8. Returns true only when a load was started
	 * here.
	 */
	private boolean loadSysImageIfMissing(final int index1, final int index2) {
		if (albumNames[index1][index2] != null) {
			ages[catTable[index1][index2]] |= 1 << index1;
			if (images[catTable[index1][index2]] == null) {
				images[catTable[index1][index2]] = touch
						.loadImage("sysimg_" + albumNames[index1][index2]);
				return true;
			}
		}
		return false;
	}

	/**
	 * Frees the image groups of the screen being left. For commands 3 and 11, group 4 is kept when
	 * scrollY is the other of the two, so moving between those screens keeps their shared images.
	 */
	private void handleScreenCommand(final int command) {
		switch (command) {
		case 10:
			releaseImageGroup(2);
			releaseImageGroup(17);
			break;
		case 8:
			releaseImageGroup(3);
			releaseImageGroup(4);
			releaseImageGroup(18);
			releaseAnimations(false);
			releasePendingImages();
			break;
		case 6:
			releaseImageGroup(3);
			releaseAnimations(false);
			releasePendingImages();
			break;
		case 3:
			if (scrollY != 11)
				releaseImageGroup(4);
			sprites.resetAll();
			break;
		case 11:
			if (scrollY != 3)
				releaseImageGroup(4);
			sprites.resetAll();
			break;
		case 12:
			releaseImageGroup(4);
			releaseImageGroup(18);
			releaseAnimations(false);
			break;
		case 13:
			releaseImageGroup(5);
			break;
		case 14:
			releaseImageGroup(14);
			break;
		case 15:
			releaseImageGroup(12);
			break;
		case 7:
			releaseImageGroup(16);
			releaseGoodsImages();
			break;
		case 4:
			releaseImageGroup(6);
			releaseImageGroup(15);
			// Only unlocked entries among the first 150 are freed; each slot is set to null so a
			// later visit reloads it.
			for (int j = 0; j < 150; j++) {
				if (unlockedFlags[j] && itemImages2[j] != null) {
					touch.release(itemImages2[j]);
					itemImages2[j] = null;
				}
			}
			break;
		case 5:
			releaseImageGroup(15);
			break;
		default:
			break;
		}
	}

	private boolean checkImageFile(final String name) {
		return imageFileExists(name);
	}

	/**
	 * Reads place 7 for item type 1 and place 0 otherwise, then maps the area value to a
	 * background index: 0→0, 98→1, 1→2, 2→3, 96→4, 90→5. Any other value returns -1.
	 */
	private int getItemLevelStatus(final int itemType) {
		int result = -1;
		int area = areaByPlace[itemType == 1 ? 7 : 0];
		switch (area) {
		case 98:
			result = 1;
			break;
		case 96:
			result = 4;
			break;
		case 2:
			result = 3;
			break;
		case 1:
			result = 2;
			break;
		case 90:
			result = 5;
			break;
		case 0:
			result = 0;
			break;
		default:
			break;
		}
		if (result < 0)
			return result;
		// The limit is twelve uses per background count; with haikeiCounts 3, a usage of 36 or
		// more returns -2 for used up.
		if (stats[itemLevels2[itemType]] >= haikeiCounts[result] * 12)
			result = -2;
		return result;
	}

	/**
	 * Returns null for an empty file or on any error. fileDataLength is updated only when there is
	 * data. The size comes from available() on the raw stream before the read.
	 */
	private byte[] readPngBytes(final String name) {
		byte[] data = null;
		FileInputStream is = null;
		try {
			String parent = activity.getFileStreamPath("").getAbsolutePath() + "/";
			String temp = name + ".png";
			is = new FileInputStream(parent + temp);
			BufferedInputStream bis = new BufferedInputStream(is);
			int size = is.available();
			if (0 >= size)
				return data;
			fileDataLength = size;
			data = new byte[size];
			bis.read(data);
		} catch (Exception e) {
			// Errors are logged and null is returned; the finally block still closes the stream.
			Log.e("Error", e.toString() + "");
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e2) {
			}
		}
		return data;
	}

	/**
	 * Uses the same area-to-background mapping as getItemLevelStatus, so the two must change
	 * together. Returns the fraction left: haikeiCounts 2 and usage 6 gives (24-6)/24 = 0.75.
	 * Unknown areas and used-up items return 0.
	 */
	private float getProgressFraction(final int type) {
		int haikeiIndex = -1;
		int area = areaByPlace[type == 1 ? 7 : 0];
		switch (area) {
		case 98:
			haikeiIndex = 1;
			break;
		case 96:
			haikeiIndex = 4;
			break;
		case 2:
			haikeiIndex = 3;
			break;
		case 1:
			haikeiIndex = 2;
			break;
		case 90:
			haikeiIndex = 5;
			break;
		case 0:
			haikeiIndex = 0;
			break;
		default:
			haikeiIndex = -1;
			break;
		}
		if (haikeiIndex < 0)
			return 0.0f;
		if (stats[itemLevels2[type]] >= haikeiCounts[haikeiIndex] * 12)
			return 0.0f;
		return (float) (haikeiCounts[haikeiIndex] * 12 - stats[itemLevels2[type]])
				/ (float) (haikeiCounts[haikeiIndex] * 12);
	}

	/**
	 * Holds at most 100 lines; lines after that are dropped.
	 */
	private void addLogLine(final String text) {
		if (creditCount != 100) {
			creditLabels[creditCount] = text;
			creditCount++;
		}
	}

	/**
	 * Shifts rows index+1..99 down one row, four columns each; row 99 keeps its old values. The
	 * array needs at least 100 rows.
	 */
	private void removeSlot(final int index) {
		for (int i = index; i < 99; i++)
			for (int j = 0; j < 4; j++)
				affinity[i][j] = affinity[i + 1][j];
		affinityCount--;
	}

	/**
	 * Returns the first unlocked, active entry among 150 whose catData column 4 equals index, or
	 * -1.
	 */
	private int findPageByIndex(final int index) {
		for (int i = 0; i < 150; i++)
			if (unlockedFlags[i] && isActive(i) && catData[i][4] == index)
				return i;
		return -1;
	}

	/**
	 * Frees the previous backdrop before building a new one. Cats 100 and above use the special
	 * archives, indexed by nekoSpecialIds for both image and animation, with animation type 2.
	 * Others use image 36 of their own archive and animation 45 of the shared one, with type 0.
	 * Archive slot 0 is opened and closed around each load, so it is free when this returns.
	 */
	private void setNekoSprite(int cat) {
		if (backdrop != null) {
			backdrop.release();
			backdrop = null;
		}
		backdrop = new Sprite(touch);
		if (cat >= 100) {
			touch.openArchive(0, ("img_neko_special"));
			backdrop.setImage(touch.loadArchiveImage(0, nekoSpecialIds[cat]));
			touch.closeArchive(0);
			touch.openArchive(0, "anm_neko_special");
			backdrop.setAnimation(touch.loadArchiveAnimation(0, nekoSpecialIds[cat]), 0);
			touch.closeArchive(0);
			backdrop.setAnimationType(2);
		} else {
			touch.openArchive(0, imageNames[cat]);
			backdrop.setImage(touch.loadArchiveImage(0, 36));
			touch.closeArchive(0);
			touch.openArchive(0, "anm_neko");
			backdrop.setAnimation(touch.loadArchiveAnimation(0, 45), 0);
			touch.closeArchive(0);
			backdrop.setAnimationType(0);
		}
	}

	/**
	 * albumIndex*7 selects place 0 or 7. A different item gets the change prompt. The same item
	 * gets the refill prompt when it is item 0 or used up (-2), and the make-new prompt otherwise.
	 * Place and item are kept in dragOffset and selectedIndex for the confirmation step.
	 */
	private void confirmChange(final int newItem) {
		String str;
		if (newItem != areaByPlace[albumIndex * 7]) {
			str = itemNames[newItem] + "%r\u786e\u8ba4\u53d8\u66f4\u5417\uff1f";
		} else {
			if (newItem == 0 || getItemLevelStatus(albumIndex) == -2)
				str = itemNames[newItem] + "%r\u8981\u8865\u5145\u5417\uff1f";
			else
				str = itemNames[newItem] + "%r\u8981\u505a\u65b0\u7684\u5417\uff1f";
		}
		startStage(str, 140);
		confirmPending = true;
		dragOffset = albumIndex * 7;
		selectedIndex = newItem;
	}

	private void setEventFlag(final int i) {
		active2 = true;
		bonusIndex = i;
	}

	/**
	 * Draws the close button, then a grid of up to nine buttons in three columns, 133 px apart
	 * across and 132 down. Button 4 sits at column 1, row 1: x 273, y 424. Entries with a negative
	 * layout are skipped.
	 */
	private void setupChoiceDialog(final int initialState) {
		int flag19 = 10;
		int flag20 = 10;
		int cameraHeight = 128;
		int cameraWidth = 122;
		int flag128 = 255;
		int imgIndex = 10;
		sound2.playEffect(6);
		sprites.remove(0);
		sprites.setGroup(5);
		sprites.drawImageByIndex(imgIndex, flag128, flag128, -1, null,
				flag19 - canvas.marginX, flag20 - canvas.marginY, cameraWidth,
				cameraHeight, 1, 0);
		for (int val = 0; val < 9; val++)
			if (buttonLayouts[val][0] >= 0) {
				if (val == 9 && !isFlag(20))
					continue;
				sprites.drawImageByIndex(11 + val, buttonLayouts[val][0],
						buttonLayouts[val][0], -1, null, 140 + (val % 3) * 133,
						294 + (val / 3) * 132 - 63 + 61, 116, 122,
						buttonLayouts[val][1], 0);
				// The button for the state already shown is disabled. Flag 2 leaves only buttons 1
				// and 6 enabled, and flag 3 only 2 and 6.
				if (buttonLayouts[val][1] == initialState)
					sprites.enabled[11 + val] = false;
				if (isFlag(2)) {
					if (val == 1 || val == 6)
						continue;
					sprites.enabled[11 + val] = false;
				}
				if (isFlag(3) && val != 2 && val != 6)
					sprites.enabled[11 + val] = false;
			}
		// adIndex stays -1 unless a bonus is picked.
		adIndex = -1;
		// A random bonus is offered when the bonus is not suppressed, or when bonusReady is false
		// or ads are off. Suppressed means bonusDisabled, or a 1-in-8 roll with flag 10. The roll
		// picks the first entry whose threshold exceeds it, so bonusChances must rise: thresholds
		// 30 and 60 with a roll of 45 pick the second.
		if (!(bonusDisabled || (random.nextInt(8) == 0 && isFlag(10)))
				|| !bonusReady || activity.adsDisabled) {
			if (bonusCount > 0) {
				int num = random.nextInt(100);
				for (int i = 0; i < bonusCount; i++) {
					if (num < bonusChances[i]) {
						sprites.drawImageButton(29, bonusImages[i],
								bonusImages[i], null, null, 440,
								185, 92, 92, true, 43, 0);
						adIndex = bonusIds[i];
						break;
					}
				}
			}
		} else
			sprites.drawImageButton(29, bonusIcon, bonusIcon, null, null, 440, 185, 92,
					92, true, 43, 0);
		currentStage = initialState;
		canExit = true;
	}

	/**
	 * Always removes sprite 19, then redraws it only when the capacity is neither 48 nor 96 and
	 * the filled pages match the capacity's pages. Capacity 12 and 7 pictures give 2 pages each,
	 * so the button is shown.
	 */
	private void setAddAlbumButton(final int index) {
		sprites.remove(19);
		int h = getCatHeight(index);
		if (h != 48 && h != 96) {
			if ((albumCounts[index] + 5) / 6 == h / 6) {
				sprites.drawImageByIndex(19, 0, 0, -1, null, 640 + canvas.marginX - 60
						- 15 - 11, canvas.marginY + 960 - 60 - 16, 104, 93, 55,
						0);
			}
		}
	}

	private void setAdvice(final int value) {
		cooldown = value;
	}

	/**
	 * Counts set bits over all 96 slots, then pages = ceil(count/6), so 13 pictures give 3 pages.
	 * albumPage moves back only one step when past the end, then is floored at 0. The scroll list
	 * gets one full-screen cell per page, holding the page number as value 0.
	 */
	private void setAlbumPageList(final int index) {
		int count = 0;
		int value = 0;
		for (int i = 0; i < 96; i++) {
			if ((albumBits[index][i / 32] & (1 << (i % 32))) != 0)
				count++;
		}
		value = (count + 5) / 6;
		pageCount2 = value;
		albumCounts[index] = count;
		if (albumPage >= value)
			albumPage--;
		if (albumPage < 0)
			albumPage = 0;
		albumScroller = new ScrollList(this, value, 1, 1);
		albumScroller.setPosition(-canvas.marginX, -canvas.marginY);
		albumScroller.setSize(canvas.virtualWidth, canvas.virtualHeight);
		albumScroller.setCellCount(1, 1);
		albumScroller.setMargin(0);
		albumScroller.setPadding(0, 0);
		albumScroller.setOrientation(1);
		for (int i = 0; i < pageCount2; i++) {
			int j = albumScroller.addItem(-1, "\u7f51\u98751");
			albumScroller.setItemValue(j, 0, i);
		}
		albumScroller.visible = true;
		albumScroller.minScale = 1.0f;
		albumScroller.scrollSpeed = 32;
		albumScroller.frameId = 31;
		albumScroller.cellScale = cellScale;
		albumScroller.build();
		albumScroller.scrollTo(albumPage);
		albumScroller.select(albumPage);
	}

	/**
	 * Keeps the three largest counts of frames[i] over 200 entries in descending order; zero
	 * counts are skipped and unfilled places stay -1. Because ties use <=, a later index goes
	 * ahead: counts 5 at 3, 9 at 7 and 5 at 9 give 7, 9, 3.
	 */
	private void setGetUseItemBest(final int i) {
		int[] usedCount = new int[3];
		int j;
		int k;
		bestIndices[0] = -1;
		bestIndices[1] = -1;
		bestIndices[2] = -1;
		usedCount[0] = 0;
		usedCount[1] = 0;
		usedCount[2] = 0;
		for (j = 0; j < 200; j++) {
			if (frames[i][j] == 0)
				continue;
			for (k = 0; k < 3; k++) {
				if (usedCount[k] <= frames[i][j]) {
					for (int l = 2; l > k; l--) {
						bestIndices[l] = bestIndices[l - 1];
						usedCount[l] = usedCount[l - 1];
					}
					bestIndices[k] = j;
					usedCount[k] = frames[i][j];
					break;
				}
			}
		}
	}

	/**
	 * Mode 0 clears sprite 11 and sprites 12..27, then lays out the list again. Mode 2 also moves
	 * the chosen cat left by 80 plus the camera scroll, clamps it, and places touch area 12 on its
	 * rectangle. Modes 1 and 3 cover the whole screen with sprite 11, using ids 20 or 33.
	 */
	private void setModeCamera(final int index) {
		cameraMode = index;
		if (index == 0) {
			sprites.remove(11);
			for (int i = 0; i < 16; i++)
				sprites.remove(12 + i);
			layoutCatList(false);
		} else if (index == 2) {
			sprites.remove(11);
			for (int i = 0; i < 16; i++)
				sprites.remove(12 + i);
			cameraStep = 1;
			animationScales[giftCount][0] += -80 - cameraScrollX;
			clampCatPosition(giftCount);
			sprites.drawImageByIndex(12, 1000, 1000, -1, null,
					(int) (animationScales[giftCount][0]),
					(int) (animationScales[giftCount][1]),
					(int) (animationScales[giftCount][2]),
					(int) (animationScales[giftCount][3]), 21, 0);
		} else if (index == 1) {
			for (int i = 0; i < 16; i++)
				sprites.remove(12 + i);
			sprites.drawImageByIndex(11, 1000, 1000, -1, null,
					-canvas.marginX, -canvas.marginY, canvas.virtualWidth,
					canvas.virtualHeight, 20, 0);
		} else if (index == 3) {
			for (int i = 0; i < 16; i++)
				sprites.remove(12 + i);
			sprites.drawImageByIndex(11, 1000, 1000, -1, null,
					-canvas.marginX, -canvas.marginY, canvas.virtualWidth,
					canvas.virtualHeight, 33, 0);
		}
	}

	/**
	 * Two-column grid from choiceTable3[val]; entries stop at the first negative image. Row y is
	 * 294 + row*132 + 64. The entry for currentStage is disabled.
	 */
	private void showChoicePanel(final int val) {
		int k;
		sound2.playEffect(6);
		sprites.setGroup(6);
		sprites.drawImageByIndex(10, 255, 255, -1, null, 10 - canvas.marginX, 10
				- canvas.marginY, 122, 128, 1, 0);
		for (k = 0; k < 4; k++) {
			if (choiceTable3[val][k][0] < 0)
				break;
			sprites.drawImageByIndex(20 + k, choiceTable3[val][k][0],
					choiceTable3[val][k][0], -1, null, 206 + (k % 2) * 133,
					294 + (k / 2) * 132 - 63 + 61 + 66, 116, 122, choiceTable3[val][k][1],
					0);
			if (choiceTable3[val][k][1] == currentStage)
				sprites.enabled[20 + k] = false;
		}
		// Fill the remaining slots with empty placeholders
		while (k < 4) {
			sprites.drawImageByIndex(20 + k, 254, 254, -1, null, 206 + (k % 2)
					* 133, 294 + (k / 2) * 132 - 63 + 61 + 66, 116, 122, -1, 0);
			k++;
		}
		canConfirm = true;
	}

	/**
	 * A failed load sets the slot back to 0, so the missing file is not tried again.
	 */
	private TextBitmap loadItemImage(int index) {
		TextBitmap result = null;
		if (imageSlotIndex[index] != 0) {
			String temp = imageFileName(index, imageSlotIndex[index] - 1);
			result = loadBitmap(temp);
			if (result == null)
				imageSlotIndex[index] = 0;
		}
		return result;
	}

	/**
	 * Clears all 96 bits, then for each missing slot i moves the next existing file j into it.
	 * Files at 0 and 2 become 0 and 1. If imageSlotIndex pointed at the moved file (j+1), it now
	 * points at i+1.
	 */
	private void buildAlbumIndex(final int albumType) {
		albumBits[albumType][0] = 0;
		albumBits[albumType][1] = 0;
		albumBits[albumType][2] = 0;
		int maxPages = getCatHeight(albumType);
		// Compact the saved pictures so that the file numbers have no gaps
		for (int i = 0; i < maxPages; i++)
			if (!imageFileExists(imageFileName(albumType, i))) {
				int j = i + 1;
				while (j < maxPages) {
					if (!imageFileExists(imageFileName(albumType, j))) {
						j++;
						continue;
					}
					renameScreenshot(imageFileName(albumType, j),
							imageFileName(albumType, i));
					// The increment turns j into the one-based form of the moved slot, so it can
					// be compared with imageSlotIndex.
					if (imageSlotIndex[albumType] == ++j)
						imageSlotIndex[albumType] = (i + 1);
					albumBits[albumType][i / 32] |= (1 << (i % 32));
					break;
				}
			} else {
				albumBits[albumType][i / 32] |= (1 << (i % 32));
			}
		initEGL();
	}

	/**
	 * Walks dropIds from currentItemIndex in the direction of step to the next entry whose
	 * catFlags is nonzero. Returns -1 when the walk runs off either end.
	 */
	private int findNeighborSlot(final int step) {
		int value = -1;
		if (step < 0) {
			int i;

			for (i = currentItemIndex - 1; i >= 0 && catFlags[dropIds[i]] == 0; i--)
				;
			value = i;
			if (value < 0)
				value = -1;
		} else {
			int i;

			for (i = currentItemIndex + 1; i < itemCount2
					&& catFlags[dropIds[i]] == 0; i++)
				;
			value = i;
			if (value >= itemCount2)
				value = -1;
		}
		return value;
	}

	/**
	 * Tiles 120x110 images over the screen and its margins. frameCount2 moves rows up and columns
	 * right, wrapping every 110 and 120 frames.
	 */
	private void drawBackgroundTiles(final int kind) {
		int canvasHeight1 = 110;
		int canvasWidth2 = 120;
		for (int y = -canvas.marginY - frameCount2 % canvasHeight1; y < canvas.virtualHeight
				+ canvasHeight1 - canvasHeight1; y += canvasHeight1)
			for (int x = -canvasWidth2 - canvas.marginX + frameCount2
					% canvasWidth2; x < canvas.virtualWidth + canvasWidth2 + 120; x += canvasWidth2)
				canvas.drawImage(images[kind], x, y, 32);
	}

	/**
	 * Horizontal list of eight cells. Album 140 comes first, then every unlocked album with
	 * catFlags2 above 0 except type. Full albums stay listed but are disabled, and showDisabled
	 * keeps them drawn.
	 */
	private void showOtherAlbumMenu(final int type) {
		if (albumMenu != null)
			albumMenu = null;
		albumMenu = new ScrollList(this, 100, 1, 1);
		albumMenu.setPosition(32, 120);
		albumMenu.setSize(510, 96);
		albumMenu.setCellCount(8, 1);
		albumMenu.setMargin(3);
		albumMenu.setPadding(12, 8);
		albumMenu.setOrientation(0);
		int idx = albumMenu.addItem(-1, "\u5176\u4ed6\u76f8\u518c");
		albumMenu.setItemValue(idx, 0, 140);
		if (albumCounts[140] >= getCatHeight(140))
			albumMenu.setItemEnabled(idx, false);
		for (int i = 0; i < 150; i++) {
			if ((unlockedFlags[i]) && (catFlags2[i] > 0)) {
				if (i == type)
					continue;
				idx = albumMenu.addItem(-1, albumNames2[i]);
				albumMenu.setItemValue(idx, 0, i);
				if (albumCounts[i] < getCatHeight(i))
					continue;
				albumMenu.setItemEnabled(idx, false);
			}
		}
		albumMenu.visible = true;
		albumMenu.showDisabled = true;
		albumMenu.build();
		albumMenu.scrollTo(0);
		albumMenu.setScrollDelay(60);
	}

	private void releaseItemSprites(final int i) {
		// The event row for stats[14] and entry i holds a count followed by that many place
		// indices.
		for (int l = 0; l < eventTable2[stats[14]][i][0]; l++) {
			int area = eventTable2[stats[14]][i][l + 1];
			if (areaByPlace[area] < 0)
				continue;
			if (area == 0 || area == 7) {
				// Places 0 and 7 free their sprite only when they hold different items, since the
				// same item at both shares one sprite.
				if (areaByPlace[0] != areaByPlace[7]
						&& itemSprites[animIndex[areaByPlace[area]]] != null) {
					itemSprites[animIndex[areaByPlace[area]]].release();
					itemSprites[animIndex[areaByPlace[area]]] = null;
				}
			} else {
				if (itemSprites[animIndex[areaByPlace[area]]] != null) {
					itemSprites[animIndex[areaByPlace[area]]].release();
					itemSprites[animIndex[areaByPlace[area]]] = null;
				}
			}
			if (area == 0 && stats[9] == 0)
				flags[areaByPlace[area]]++;
			if (area == 7 && stats[11] == 0)
				flags[areaByPlace[area]]++;
			// Each active, unlocked cat sitting at this place gets its reward before the place is
			// cleared.
			for (int m = 0; m < 150; m++)
				if (unlockedFlags[m] && isActive(m))
					if (catData[m][0] == area)
						addReward(m, true);
			areaByPlace[area] = -1;
			slotFlags[area] = false;
		}
	}

	void loadGoodsImages() {
		// stats[16] nonzero loads every one of the 120 small goods images still missing; otherwise
		// loadGoodsImageSet(1) does the loading.
		if (stats[16] != 0) {
			touch.openArchive(0, ("img_goods_s".toString()));
			for (int l = 0; l < 120; l++) {
				if (bitmaps[l] == null)
					bitmaps[l] = touch.loadArchiveImage(0, l);
			}
			touch.closeArchive(0);
		} else {
			loadGoodsImageSet(1);
		}
	}

	void releaseGoodsImages() {
		for (int j = 0; j < 120; j++)
			if (bitmaps[j] != null) {
				touch.release(bitmaps[j]);
				bitmaps[j] = null;
			}
	}

	/**
	 * Gives "year/MM/dd HH:mm" with zero padding, so hour 7 and minute 5 print as "07:05". Field 2
	 * is the zero-based month, hence the +1. The ja_JP_JP locale gives Java's Japanese imperial
	 * calendar, so the year is the era year.
	 */
	public String formatDateTime(final long val) {
		Locale locale = new Locale("ja", "JP", "JP");
		Calendar calendar = Calendar.getInstance(locale);
		calendar.setTimeInMillis(val);
		int year = calendar.get(1);
		int month = 1 + calendar.get(2);
		int day = calendar.get(5);
		int hour = calendar.get(11);
		int minute = calendar.get(12);
		int second = calendar.get(13);
		int dayOfYear = calendar.get(6);
		return year + "/" + (month < 10 ? "0" : "") + month + "/"
				+ (day < 10 ? "0" : "") + day + " " + (hour < 10 ? "0" : "")
				+ hour + ":" + (minute < 10 ? "0" : "") + minute;
	}

	@Override
	public void loadContent() {}

	/**
	 * Draws at scale 1.0 through drawSpriteScaled.
	 */
	public void drawSpriteAt(final int val, final float x, final float y,
			final int align) {
		drawSpriteScaled(val, x, y, align, 1.0f);
	}
}
