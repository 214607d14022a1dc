/*
 * Handles one frame of scene input for the game screen and supplies helpers for it: composing and
 * saving a framed picture, rolling which catID turns up at each place, and drawing list rows,
 * progress bars and blinking cursor corners. The game loop drives tickScene, which checks in a
 * fixed order for an open dialog, a blocked request, a finished load, and finally the stage's own
 * button action. Fields such as filterApplied, adShown, blocked, adRequested, adLoaded and
 * loadFinished form a small state machine. Polling campaignTask, posted UI-thread tasks and later
 * frames move that state machine along. rollVisitors reads lookup tables (eventTable, chanceTable,
 * animOrders, frameRects and others) that must already be filled.
 */
package jp.co.cymevan.nekoatsume;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;
import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.engine.SoundManager;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.engine.TouchSurface;

public class GameScreen extends GameLoopView {
	private static final Uri externalImageUri;

	private static final String albumDirectory;

	static {
		externalImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// The album folder is a fixed subfolder of the external storage root; insertImage creates
		// it the first time a picture is saved.
		albumDirectory = new StringBuilder(String.valueOf(Environment
				.getExternalStorageDirectory().toString())).append("/")
				.append("Neko Atsume").toString();
	}

	public int frameCount;
	public GlCanvas canvas;
	public TouchSurface touch;
	public SoundManager sound2;
	public SpriteManager sprites;
	public int stage;
	public Random random;
	int dialogWidth;
	int dialogHeight;
	public boolean adRequested;
	public boolean loadFinished;
	public boolean advanceFlag;
	boolean hasBonusA;
	boolean hasBonusB;
	boolean hasBonusC;
	int pendingPanel;
	private TextBitmap buttonSprite;
	private int flyerIndex;
	public int actionResult;
	private NetworkTask campaignTask;
	private int adIndex;
	private int scrollPosition;
	private NetworkTask albumList;
	private boolean filterApplied = false;
	public int[] slotData = new int[50];
	public byte[] flags = new byte[300];
	public int[] areaByPlace = new int[30];
	public short[] packedValues;
	public TextBitmap[] images;
	public Sprite[] animations;
	public int[][][] buttonLayouts;
	public int[][] gridCounts;
	public int[] stats;
	public String[] itemNames;
	public int[][] eventTable;
	public int[] counts;
	public TextBitmap[] extraImages;
	public boolean[][] gridFlags;
	public int[] animHeights;
	public int[] animStarts;
	public int[] animEnds;
	public int[] animGroups;
	public int[] animOrders;
	public boolean[] unlockedFlags;
	public String[] baseNames;
	public short[] frameDelays;
	public short[][] frameRects;
	public short[][] chanceTable;
	public int[] eventRounds;
	public long[] catLastSeen;
	public String[][] labels;
	public boolean[][] ITEM_ENABLED;
	public int[][] imageIndices;
	boolean adShown;
	boolean adLoaded;
	private boolean canExit;
	private boolean canConfirm;
	boolean blocked;
	public int cursor;
	public boolean active;
	public boolean isReady;
	public String[] albumNames2;
	public String dailyUrl;
	private int[] messageIds;
	private boolean finished;
	private boolean isAppRunning;
	private String lastUser;
	private int cooldown;
	public boolean busy3;
	private int[] adIds;
	private String[] adUrls;
	private String[] adTexts;
	public GActivity activity;

	/**
	 * Returns true only when a stage action has fully consumed the frame (the second branch of
	 * stage 1, stage 7 and stage 26). Every other path returns false, including an active
	 * cooldown. The four top-level branches are exclusive, so an open dialog hides all stage
	 * handling until it closes.
	 */
	private boolean tickScene() {
		if (cooldown > 0) {
			return false;
		}
		// While a dialog is open, stage 1 always closes it. Any other stage resolves the tap by
		// where it lands: the close box, the dialog body (which opens a link), or any other click
		// (which closes).
		if (filterApplied || adShown) {
			switch (stage) {
			default:
				// The close box is 100x100 and straddles the dialog's top-left corner, with the
				// dialog centred on (320, 480). For example, a 400x300 dialog puts the box at (95,
				// 305).
				if (touch.isHit(
						320 - dialogWidth / 2 - 25,
						480 - dialogHeight / 2 - 25,
						100,
						100)) {
						sound2.playEffect(1);
						filterApplied = false;
						adShown = false;
						adRequested = false;
						if (buttonSprite != null) {
							touch.releaseTexture(buttonSprite);
							buttonSprite = null;
						}
						sprites.showLayer(5);
				} else if (touch
						.isHit(
								320 - dialogWidth / 2,
								480
										- dialogHeight / 2,
								dialogWidth,
								dialogHeight)) {
					// Picks the link target. With adIndex below 0, a shown campaign uses
					// campaignTask.adName and anything else uses the fixed store page. A
					// non-negative adIndex uses adUrls[adIndex].
					Uri adUri = null;
					if (adIndex < 0) {
						if (adShown) {
							adUri = Uri.parse(campaignTask.adName);
						} else {
							adUri = Uri
									.parse("https://play.google.com/store/apps/details?id=com.example.game");
						}
					} else {
						adUri = Uri.parse(adUrls[adIndex]);
					}
					Intent intent = new Intent("android.intent.action.VIEW",
							adUri);
					activity.startActivity(intent);
					// Every closing path clears the same three flags, releases buttonSprite's
					// texture and shows layer 5. A new exit path must do the same, or the next
					// frame re-enters the dialog branch.
					filterApplied = false;
					adShown = false;
					adRequested = false;
					if (buttonSprite != null) {
						touch.releaseTexture(buttonSprite);
						buttonSprite = null;
					}
					sprites.showLayer(5);
				} else if (touch.hasClick()) {
					sound2.playEffect(1);
					filterApplied = false;
					adShown = false;
					adRequested = false;
					if (buttonSprite != null) {
						touch.releaseTexture(buttonSprite);
						buttonSprite = null;
					}
					sprites.showLayer(5);
				}
				break;
			case 1:
				sound2.playEffect(1);
				filterApplied = false;
				adShown = false;
				adRequested = false;
				if (buttonSprite != null) {
					touch.releaseTexture(buttonSprite);
					buttonSprite = null;
				}
				sprites.showLayer(5);
				break;

			}
		} else if (blocked) {
			// While blocked, the screen waits on campaignTask; poll() is called once per frame
			// until it yields a result.
			if (campaignTask.loading) {
				int result = campaignTask.poll();
				// a negative result means the request is still running
				if (result >= 0) {
					// A positive result below 900 counts as success and sets loadFinished, so the
					// next frame opens the dialog. A result of 0 or 900 and above hands off to
					// PollTask on the UI thread.
					if (result < 900 && result != 0) {
						campaignTask.loading = false;
						adLoaded = true;
						activity.initDone = false;
						loadFinished = true;
						adRequested = false;
					} else {
						campaignTask.loading = false;
						activity.runOnUiThread(new PollTask(this));
					}
				}
			} else if (adRequested) {
				if (adLoaded) {
					blocked = false;
				} else {
					if (active) {
						// cursor starts at 150 in stage 43. Reaching zero, or activity.initDone
						// becoming set, abandons the wait: the pending handler task is cancelled
						// and CompleteTask is posted in its place.
						if (cursor == 0 || activity.initDone) {
							active = false;
							cursor = 0;
							cancelHandlerTask();
							activity.pollHandler.post(activity.closeTask = new CompleteTask(this));
						}
					}
				}
			} else if (!busy3) {
				// With no action pending, an actionResult of 0 starts the flyer request and
				// reports a view. Any other value drops out of the blocked state without showing
				// anything.
				if (actionResult == 0) {
					sound2.playEffect(7);
					adRequested = true;
					active = true;

					buildRequestUrl("view_nekochirashi", 0);
				} else {
					blocked = false;
					adLoaded = false;
					loadFinished = false;
				}
			}
		} else if (loadFinished) {
			// On success, the dialog is drawn at twice the campaign image's size (a 160x120 image
			// gives 320x240), and the view is reported with the campaign id.
			if (adLoaded) {
				adShown = true;
				dialogWidth = campaignTask.campaignImage.width * 2;
				dialogHeight = campaignTask.campaignImage.height * 2;
				buildRequestUrl("view_campaign", campaignTask.campaignId);
			} else {
				// A specific ad that failed to load shows the connection message and returns to
				// layer 5 early. The layer 10 step below is skipped.
				if (adIndex >= 0) {
					setSystemMessage("通信失败%r请检查信号%r重新确认");
					loadFinished = false;
					isReady = true;
					sprites.showLayer(5);
					return false;
				}
				initGraphics();
			}
			loadFinished = false;
			isReady = true;
			sprites.showLayer(10);
		} else {

			if (isReady) {
				isReady = false;
				advanceFlag = false;

			}
			// The two flag checks chain across frames. Flag 20 sets flag 50 with advice 26, and
			// because this check runs first, advice 27, stats[15] and initEGL only follow on a
			// later call.
			if (isFlag(50) && !isFlag(49)) {
				setAdvice(27);
				setFlag(49);
				stats[15] = 1;
				initEGL();
			}
			if (isFlag(20) && !isFlag(50)) {
				setAdvice(26);
				setFlag(50);
			}
			if (stage >= 0) {
				activity.billingChecked = false;
			}
			switch (stage) {
			// Stage 1 toggles. If canConfirm is set, the first press closes layer 6 and draws the
			// back entry on layer 5. Otherwise the press returns to layer 0, applies the flyer and
			// ends the frame.
			case 1: {
				sound2.playEffect(1);
				if (canConfirm) {
					canConfirm = false;
					sprites.clearLayer(6);
					sprites.showLayer(5);
					sprites.setEntry(10, 255, 255, -1,
							null, 10 - canvas.marginX,
							10 - canvas.marginY,
							122, 128, 1, 0);
				} else {
					sprites.clearLayer(5);
					sprites.showLayer(0);
					applyFlyer();
					return true;
				}
			}
				break;
			// The fade stages share one pattern: effect 0, a stage-specific first fade argument,
			// clearing layers 6 and 5, then showing layer 0. Stages 3 and 5 also reset the panel
			// flag.
			case 2:
				sound2.playEffect(0);
				setFadeParams(4, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			case 3:
				sound2.playEffect(0);
				setFadeParams(6, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				resetPanelFlag();
				break;
			case 4:
				sound2.playEffect(0);
				setFadeParams(7, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			case 5:
				sound2.playEffect(0);
				setFadeParams(8, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				resetPanelFlag();
				break;
			case 6:
				sound2.playEffect(0);
				setFadeParams(11, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			case 7:
				sound2.playEffect(0);
				// Stage 7 sets finished and builds only the back entry on layer 5, then ends the
				// frame so nothing else runs this tick.
				finished = true;
				canExit = false;
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(5);
				sprites.setEntry(0, 255, 255, -1, null, 10
						- canvas.marginX, 10 - canvas.marginY,
						96, 102, 1, 0);
				return true;
			case 8:
				sound2.playEffect(0);
				setFadeParams(10, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			case 9:
				sound2.playEffect(0);
				setFadeParams(3, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			case 26:
			{
				// Stage 26 clears lastUser, starts the save request with dailyUrl and album load
				// mode 3, and builds entries 0–6 on layer 5.
				lastUser = "";
				startSaveRequest(dailyUrl);
				albumList.startLoad(3);
				sound2.playEffect(0);
				isAppRunning = true;
				canExit = false;
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(5);
				sprites.setEntry(0, 255, 255, -1, null, 10 - canvas.marginX,
						10 - canvas.marginY, 96, 102, 1, 0);
				sprites.setEntry(1, 283, 283, -1, null,
						115, 326, 190, 166, 27, 0);
				sprites.setEntry(2, 284, 284, -1, null,
						335, 326, 190, 166, 28, 0);
				sprites.setEntry(3, 1000, 1000, -1, null, 90,
						518, 144, 144, 29, 0);
				sprites.setEntry(4, 1000, 1000, -1, null, 247,
						518, 144, 144, 29, 1);
				sprites.setEntry(5, 1000, 1000, -1, null, 404,
						518, 144, 144, 29, 2);
				sprites.setEntry(6, 1000, 1000, -1, null, 190, 110, 260,
						180, 41, 0);
				// Entry 7 is hidden when the package that isPackageInstalled checks is missing.
				if (!isPackageInstalled("com.twitter.android")) {
					sprites.hideEntry(7);
				}
				// scrollPosition is reset before scheduleStart, so the list always opens at the
				// top.
				scrollPosition = 0;
				scheduleStart();
				return true;
			}
			case 35:
				sound2.playEffect(0);
				setFadeParams(13, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			case 37:
				sound2.playEffect(0);
				setFadeParams(14, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			case 43:// ad prompt
			{
				// cursor = 150 sets the wait budget that the blocked branch counts against.
				cursor = 150;
				adLoaded = false;
				if (adIndex < 0) {
					// A load starts only when none is running, so repeat entries never stack
					// requests. Without a specific ad, the prompt names the current flyer; with
					// one, it uses that ad's text and loads its campaign id.
					if (!campaignTask.loading) {
						campaignTask.startLoad(0);
					}
					blocked = true;
					startStage(albumNames2[flyerIndex]
							+ "要%r看一看广告%r吗？", 140);
				} else {
					startStage(adTexts[adIndex], 140);
					blocked = true;
					if (!campaignTask.loading) {
						campaignTask.loadCampaign(adIds[adIndex]);
					}
				}
				sound2.playEffect(6);
				break;
			}
			case 44:
				sound2.playEffect(0);
				setFadeParams(15, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			case 47:
				// Once flag 20 is set, panel 9 is offered instead of panel 8.
				if (isFlag(20)) {
					showChoicePanel(9);
				} else {
					showChoicePanel(8);
				}
				break;
			case 48:
				showChoicePanel(0);
				break;
			case 49:
				sound2.playEffect(0);
				setFadeParams(5, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			}
		}
		return false;
	}

	private Bitmap composeFramedImage(Bitmap background, int dstWidth, int dstHeight,
            Bitmap bg, Bitmap frame, int left, int top,
            int frameWidth, int frameHeight, Bitmap stamp) {
        // The background tile is repeated using ceiling division so it covers the whole output.
        // For example, a 640-wide output with a 300-wide tile draws (300+639)/300 = 3 columns, and
        // the last one is clipped.
        Bitmap merged = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        for (int row = 0; row < (bg.getHeight() + dstHeight - 1)
                / bg.getHeight(); ++row) {
            for (int col = 0; col < (bg.getWidth() + dstWidth - 1)
                    / bg.getWidth(); ++col) {
                canvas.drawBitmap(bg,
                        col * bg.getWidth(), row * bg.getHeight(),
                        null);
            }
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int bgX = (dstWidth - bgWidth)/2;
        int bgY = (dstWidth - bgHeight)/2 + 10;
        // left and top place the frame relative to the background's drawn origin (bgX, bgY), not
        // the output's. The frame bitmap is scaled to frameWidth x frameHeight.
        canvas.drawBitmap(background, bgX, bgY, null);
        canvas.drawBitmap(
                frame,
                new Rect(0, 0, frame.getWidth(),
                        frame.getHeight()),
                new Rect(left + bgX, top + bgY,
                        frameWidth + left + bgX, frameHeight + top + bgY), null);
        // The stamp sits over the frame's horizontal centre, shifted 2 px left and 27 px above the
        // background's top edge.
        canvas.drawBitmap(stamp, left + bgX + (frameWidth/2) -2,
                bgY - 27, null);
        return merged;
    }

	private Uri saveImage(ContentResolver resolver, Bitmap bitmap) {
		// The same timestamp becomes the title, the file name and the datetaken column, so all
		// three always match.
		long now = System.currentTimeMillis();
		String name = formatTimestamp(now);
		return insertImage(resolver, name, now, albumDirectory, name, bitmap);
	}

	private Uri insertImage(ContentResolver resolver, String title, long dateTaken,
			String directory, String fileName, Bitmap bitmap) {
		String path = new StringBuilder(String.valueOf(directory)).append("/")
				.append(fileName).toString();
		OutputStream stream = null;
		try {
			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(directory, fileName);
			// createNewFile returns false when the file already exists. That file is then deleted
			// and created again before the PNG is written. The quality value 100 has no effect for
			// lossless PNG.
			if (file.createNewFile()) {
				stream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			} else {
				// replace an existing file with the same name
				file.delete();
				if (file.createNewFile()) {
					stream = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				}
			}
		} catch (Exception e) {
			// Any failure while creating the folder or writing the file returns null before a
			// media row is inserted.
			return null;
		} finally {
			// The stream is closed in finally, so it is closed whether or not the write succeeded;
			// an error on close is ignored.
			if (stream != null) {
				try {
					stream.close();
				} catch (Throwable ignored) {
				}
			}
		}
		// The keys are MediaStore image column names. _data points the row at the file just
		// written, and the returned Uri is the new row.
		ContentValues values = new ContentValues(7);
		values.put("title", title);
		values.put("_display_name", fileName);
		values.put("datetaken", Long.valueOf(dateTaken));
		values.put("mime_type", "image/png");
		values.put("_data", path);
		return resolver.insert(externalImageUri, values);
	}

	/**
	 * x selects the place and y selects the frameRects column. A place whose area is negative is
	 * skipped. Slots are visited from the last down, and only empty slots get a roll.
	 */
	private void rollVisitors(int x, int y) {
		int location = areaByPlace[x];
		if (location < 0) {
			return;
		}
		int maxSlotIndex = counts[location];
		for (int slotIndex = maxSlotIndex - 1; slotIndex >= 0; slotIndex--) {
			if (!hasSlotAt(x, slotIndex)) {
				int eventType = eventTable[location][slotIndex];
				int eventCount = eventRounds[eventType];
				if (eventCount <= 0) {
					continue;
				}
				// This is a weighted draw over the unlocked catIndex entries. rnd is taken from
				// [0, eventRounds) and reduced by each chanceTable weight until it goes negative.
				// With weights 3 and 5 and rnd 4, the steps are 4-3 = 1, then 1-5 = -4, which
				// picks the second. If no weight pushes rnd below zero, catID stays 0.
				int rnd = random.nextInt(eventCount);
				int catID = 0;
				if (!isFlag(5)) {
					for (int catIndex = 0; catIndex < 150; catIndex++) {
						if (unlockedFlags[catIndex]) {
							rnd -= chanceTable[catIndex][eventType];
							if (rnd < 0) {
								catID = catIndex;
								break;
							}
						}
					}
				}
				// The roll is skipped when the drawn catID is already available. It is also
				// skipped for the special 108 / event 76–77 pairing while the other event of that
				// pair is present.
				if (isAvailable(catID)
						|| (catID == 108 && eventType == 77 && findPageByIndex(76) >= 0)
						|| (eventType == 76 && findPageByIndex(77) == 108)) {
					continue;
				}
				if (!isFlag(5)) {
					// chance is out of 10000, and each bonus multiplies it by (100 + frameDelays ×
					// table / 100) / 100 with integer truncation. For example, 2000 with
					// frameDelays 50 and animHeights 40 gives 100 + 20 = 120, so 2400.
					int chance = animOrders[eventType];
					if (hasBonusA) {
						chance = chance
								* (100 + frameDelays[catID]
										* animHeights[eventType] / 100)
								/ 100;
					}
					if (hasBonusB) {
						chance = chance
								* (100 + frameDelays[catID]
										* animStarts[eventType] / 100)
								/ 100;
					}
					if (hasBonusC) {
						chance = chance
								* (100 + frameDelays[catID]
										* animEnds[eventType] / 100)
								/ 100;
					}
					// For places 0–7, with bonus C and a non-zero group, chance is replaced rather
					// than multiplied: it is recomputed from the base animOrders value, discarding
					// the earlier bonuses.
					if (x <= 7 && hasBonusC
							&& animGroups[eventType] != 0) {
						chance = animOrders[eventType]
								* (100 + animGroups[eventType])
								/ 100;
					}
					chance = chance * (100 * frameRects[catID][y]) / 100;
					// The visit happens only when a draw from [0, 10000) falls below chance. While
					// flag 5 is set, this check and the weighted draw are both skipped, so catID 0
					// is always placed.
					if (random.nextInt(10000) >= chance) {
						continue;
					}
				}
				// Each visit gets a random duration from 5 to 14.
				onCatAction(catID, x, slotIndex, random.nextInt(10) + 5, y);
				addLogLine(new StringBuilder(String.valueOf(baseNames[catID]))
						.append("稍等片刻").toString());
				addLogLine("场所" + x + " No." + location + ":"
						+ itemNames[location]);
				//最终访问时间
				catLastSeen[catID] = System.currentTimeMillis();
				// Under flag 5, the first placement also sets flag 6 and calls initEGL.
				if (isFlag(5)) {
					setFlag(6);
					initEGL();
				}
			}
		}
	}

	/**
	 * flag packs the table row in its upper 16 bits and the column in its low 8 bits; for example,
	 * 0x00020005 is row 2, column 5. y picks the row kind: 1 is a text label, 2 is an image, 10 is
	 * a message image. Enabled items shift right by defWidth/2 - 44 and use align 1, while
	 * disabled ones stay left with align 0.
	 */
	private void drawListItem(int y, int flag, float x, float z, int defWidth) {
		int align = 1;
		switch (y) {
		case 1: {
			float left = x + 44.0F;
			if (ITEM_ENABLED[flag >> 16][flag & 0xff]) {
				left += (float) (defWidth / 2 - 44);
			} else {
				align = 0;
			}
			canvas.setColor(0, 0, 0, 255);
			canvas.setFontSize(28);
			// The label is drawn only while z lies between 100 and 920, which clips rows that have
			// scrolled out of the visible band.
			if (!(z < 100.0F) && !(z > 920.0F)) {
				drawLabel(labels[flag >> 16][flag & 0xff], left, z, align);
			}
			break;
		}
		case 2: {
			float left = x + 44.0F;
			if (ITEM_ENABLED[flag >> 16][flag & 0xff]) {
				left = defWidth / 2 - 44 + left;
			} else {
				align = 0;
			}
			// The image is loaded lazily from slot 17 on first use, before it is drawn.
			if (images[imageIndices[flag >> 16][flag & 0xff]] == null) {
				int index = indexOfSlot(17,
						imageIndices[flag >> 16][flag & 0xff]);
				if (index >= 0) {
					loadSysImageIfMissing(17, index);
				}
			}
			canvas.drawImage(images[imageIndices[flag >> 16][flag & 0xff]], left,
					4.0F + z, align);
			break;
		}
		case 10:
			canvas.drawImage(images[messageIds[flag]], 24.0F + x, z, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * The track uses images[15]: a 32-px left cap at x, 32-px middle tiles from x+30, a partial
	 * tile for the remainder, and a right cap at x+width drawn with flag 4. For example, width 200
	 * gives (200-60)/32 = 4 full tiles plus a 12-px piece.
	 */
	private void drawProgressBar(int x, int y, int width, float prog) {
		int i = 0;
		while (i < (width - 60) / 32) {
			canvas
					.drawRegion(images[15],
 32, 0, 33, 22, x + 30
							+ i * 32, y, 0);
			i++;
		}
		int rest = (width - 60) % 32;
		if (rest > 0) {
			canvas
					.drawRegion(images[15],
 32, 0, rest, 22, x + 30
							+ i * 32, y, 0);
		}
		canvas.drawRegion(images[15], 0,
 0, 32, 22, x, y, 0);
		canvas.drawRegion(images[15],
 64,
				0,
				32,
				22,
				x + width, y, 4);
		// The fill from images[16] spans (width-12) × prog pixels and starts 6 px in. At 50 px or
		// more it is built like the track, and returns early.
		int ix = (int) ((width - 12) * prog);
		x += 6;
		if (ix != 0) {
			if (ix >= 50) {
				i = 0;
				while (i < (ix - 60) / 32) {
					canvas
							.drawRegion(images[16],
 32, 0, 33, 22,
									x + 30 + i * 32, y, 0);
					i++;
				}
				rest = (ix - 60) % 32;
				if (rest > 0) {
					canvas
							.drawRegion(images[16], 32,
									0, rest, 22, x + 30 + i * 32, y, 0);
				}
				canvas.drawRegion(images[16],
						0,
						0,
						32,
						22,
						x, y, 0);
				canvas.drawRegion(images[16], 64,
						0,
						32,
						22,
						x + ix, y, 4);
				return;
			}
			// Shorter fills, clamped to at least 2 px and then incremented, draw the left and
			// right halves of the cap. For example, ix 10 becomes 11, and each half is 11/2 = 5 px
			// wide.
			if (ix < 2) {
				ix = 2;
			}
			ix++;
			canvas.drawRegion(images[16], 0, 0,
					ix / 2, 22, x, y, 0);
			canvas.drawRegion(images[16],
					96 - ix / 2, 0, ix / 2, 22, x
							+ ix - 1, y, 4);
		}
	}

	private void drawSprite(int index, int p1, int p2, int p3, int p4, int p5) {
		// When stats[16] is 0, the entry uses the buttonLayouts table directly. Otherwise
		// gridCounts[p1] supplies an x/y offset added to p2 and p3, plus the width and height.
		if (stats[16] == 0) {
			sprites.setEntry(index,
					buttonLayouts[p1], p2, p3, p4, p5);
		} else {
			sprites
					.setEntry(index, 1000, 1000, -1,
							null, p2 + gridCounts[p1][0], p3
									+ gridCounts[p1][1],
							gridCounts[p1][2], gridCounts[p1][3], p4, p5);
		}
	}

	// Draws the four cursor corners; when both sets are shown they blink alternately.
	private void drawCursorCorners(int left, int right, int top, int bottom,
			boolean showFirst, boolean showSecond) {
		int[][] corners = { { left, top }, { left, bottom }, { right, top },
				{ right, bottom } };
		// time is frameCount/2 and drives both the animation frame and a 70-step blink. When both
		// sets are on, actions 0–3 show while time % 70 is 0–34 and actions 4–7 show for 35–69,
		// one action per corner in corners' order.
		int time = frameCount / 2;
		if (showFirst && (!showSecond || time % 70 < 35)) {
			for (int i = 0; i < 4; i++) {
				animations[0].setAction(i);
				animations[0].setFrame(time);
				animations[0].draw(canvas, corners[i][0], corners[i][1], 0, 0);
			}
		}
		if (showSecond && (!showFirst || time % 70 >= 35)) {
			for (int i = 0; i < 4; i++) {
				animations[0].setAction(i + 4);
				animations[0].setFrame(time);
				animations[0].draw(canvas, corners[i][0], corners[i][1], 0, 0);
			}
		}
	}
}
