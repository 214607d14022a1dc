/*
 * Runs one game screen per frame, picked by scrollX. runFrameLogic updates that screen, or a
 * finished or running overlay instead, then sets the fader target. renderFrame draws the same
 * screen, then the dialogs, overlays, sprite layers and one-frame effects in a fixed order. The
 * many flags are shared by both passes, so resetState clears them together, releases loaded
 * texture groups and rebuilds the scene. Album pages read stored-picture bits from albumBits and
 * images from cachedBitmaps, and saved pictures are counted by probing files in the app's private
 * storage.
 */
package jp.co.cymevan.nekoatsume;

import java.io.File;
import java.util.Random;
import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.engine.SoundManager;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.core.Texture;
import jp.co.cymevan.engine.TouchSurface;

/**
 * scrollX picks the screen in both runFrameLogic and renderFrame, so a new screen needs a case in
 * each switch. A value with no case, such as 9, neither updates nor draws a screen.
 */
public class GameView extends GameLoopView
	{

	// Album photo frame width, frame height, picture width, picture height
	private static final int[] PHOTO_FRAME = {286, 242, 246, 164};
	public FadeEffect fader;
	public int scrollX;
	public int scrollY;
	public int frameCount2;
	public GlCanvas canvas;
	public TouchSurface touch;
	public SoundManager sound2;
	public PaletteView ageState;
	public ObjectDrawer sprites;
	public Random random;
	public StateBuffer gameData;
	public Sprite backdrop;
	int cameraX;
	int dialogWidth;
	int dialogHeight;
	public boolean screenDimmed;
	public boolean pendingFlag;
	public boolean advanceFlag;
	int albumPage;
	int selectedSlot;
	private int state;
	private Texture filterTexture;
	private PreviewPanel previewPanel;
	private boolean active2;
	private int bonusIndex;
	/**
	 * Horizontal slide offset of album pages, subtracted from every slot's x. The hint arrow cases
	 * that check it draw nothing while it is nonzero.
	 */
	private int scrollDelta;
	private int bedX;
	private int backgroundId;
	private boolean exitPending = false;
	private boolean filterApplied = false;
	public boolean started = false;
	public int stepCount = 0;
	public int[] slotValues = new int[10];
	public int[] areaByPlace = new int[30];
	public boolean[] catHidden = new boolean[30];
	public String[][] textTable;
	public short[][] catTable;
	public int[] ages;
	public String[] textList;
	public byte[][] byteTable;
	public String[] fileNames;
	public Texture[] images;
	public Sprite[] baseSprites;
	public Sprite[] itemSprites;
	public Sprite[] catSprites2;
	public Texture[] catImages;
	public int[][][] frameTable;
	public int[][][] offsetTable;
	public int[][] pointTable;
	public int[] stats;
	public boolean panelOpen;
	public boolean firstOption;
	public boolean secondOption;
	public int[] counts;
	public String[][] messageTable;
	public boolean[] unlocked;
	public int[] amounts;
	public int[][] placements;
	public byte[] flags;
	public byte[] extraFlags;
	public int[][] records;
	public int[][] history;
	public short[] catImageIds;
	/**
	 * For each cat, bit slot % 32 of word slot / 32 marks a stored picture. For example, slot 37
	 * is bit 5 of word 1.
	 */
	public int[][] albumBits;
	String[] adviceList;
	String[] adviceFiles;
	int[] adviceIds;
	boolean waitFlag;
	boolean holdFlag;
	int cycle;
	boolean previewShown;
	private boolean ready;
	boolean flashRequested;
	private boolean canExit;
	private boolean canConfirm;
	private boolean extraLayer;
	private int[][][] coordinateSets;
	private boolean waiting;
	boolean eventActive;
	public int cursor;
	public boolean active;
	/**
	 * One-based per-cat slot number; drawAlbumPage gives slot imageSlotIndex - 1 the other frame
	 * image, so 0 marks no slot.
	 */
	public int[] imageSlotIndex;
	/**
	 * Indexed by album slot; drawAlbumPage reads up to slot albumPage * 6 + 11, so the array must
	 * reach that far.
	 */
	private Texture[] cachedBitmaps;
	private float alphaScale;
	private int[] iconIds;
	private int[][] gridPositions;
	private int pageIndex;
	private boolean fromTitle;
	private int[][] cellPositions;
	private boolean locked;
	private boolean secondaryLock;
	private Texture[] iconBitmaps;
	/**
	 * clampPicture limits elements 0 and 1 of a row and uses element 3 in the lower bound for
	 * element 1.
	 */
	private float[][] animationScales;
	private boolean finished;
	private boolean isAppRunning;
	private String[] messageLines;
	private boolean busy5;
	private int cooldown;
	public boolean dragging;
	/**
	 * Element 0 is the x position of the advice panel, used by both drawAdvice and drawAdviceText.
	 */
	private int[] creditIndices;
	public GActivity activity;

	/**
	 * Draws the advice panel for one entry. The same index selects the string in adviceList and
	 * the icon in adviceIds, so the two arrays must line up. The text body is drawn separately by
	 * drawAdviceText.
	 */
	private void drawAdvice(int index) {
		this.canvas.drawImage(this.images[326], 320.0F, 200.0F, 1);
		this.canvas.drawImage(this.iconBitmaps[this.adviceIds[index]], 320.0F, 370.0F, 3);
		this.canvas.setFontSize(24);
		this.canvas.drawString(this.adviceList[index], 320.0F, 230.0F, 1);
		this.canvas.drawImage(this.images[349], (float)this.creditIndices[0], 500.0F, 0);
	}

	/**
	 * Splits the entry's text into messageLines and draws up to four rows, so messageLines needs
	 * at least four non-null entries after the split.
	 */
	private void drawAdviceText(int index) {
		TouchSurface.splitPages(this.adviceFiles[index], this.messageLines);
		this.canvas.setFontSize(24);

		for(int line = 0; line < 4; ++line) {
			// An empty row is skipped but keeps its place, so the rows stay on a fixed 36-pixel
			// grid.
			if(!this.messageLines[line].equals("")) {
				String text = this.messageLines[line];
				float x = (float)(this.creditIndices[0] + 48);
				// Row 0 lands at y 540 and row 3 at y 648, each 48 pixels right of the panel's x.
				this.canvas.drawString(text, x, (float)(line * 36 + 536 + 4), 0);
			}
		}

	}

	/**
	 * Returns the screen to its starting condition: it clears the flags, releases texture groups,
	 * then rebuilds. exitPending is set, not cleared, and ready becomes true only after startScene
	 * returns.
	 */
	private void resetState() {
		this.stopEffects();
		this.exitPending = true;
		this.panelOpen = false;
		this.backgroundId = 0;
		this.finished = false;
		this.isAppRunning = false;
		this.locked = false;
		this.waiting = false;
		this.busy5 = false;
		this.dragging = false;
		this.extraLayer = false;
		this.waitFlag = false;
		this.holdFlag = false;
		this.filterApplied = false;
		this.previewShown = false;
		this.eventActive = false;
		this.screenDimmed = false;
		this.active = false;
		this.cursor = 0;
		this.pendingFlag = false;
		this.advanceFlag = false;
		this.fromTitle = false;
		this.secondaryLock = false;
		this.cycle = 0;
		this.clearInput();
		this.setAdvice(0);
		this.releaseIcons();
		this.releaseGroup(2);
		this.releaseGroup(4);
		this.releaseGroup(5);
		this.releaseGroup(6);
		this.releaseGroup(15);
		this.releaseGroup(3);
		this.releaseGroup(12);
		this.releaseGroup(13);
		this.releaseGroup(14);
		this.releaseGroup(16);
		this.releaseGroup(15);
		this.releaseGroup(18);
		this.releaseGroup(17);
		// The rebuild calls follow all the releases, in the order refreshState, resetView,
		// startScene.
		this.refreshState(true);
		this.resetView();
		this.startScene();
		this.ready = true;
	}

	/**
	 * Keeps a picture inside bounds that shrink with half of getPicAdder. With picAdder 200, x
	 * stays within 20..320. y stays within -marginY + 66 and virtualHeight - marginY - height -
	 * 66, because picAdder / 2 * 2 / 3 is evaluated left to right as 100 * 2 / 3 = 66.
	 */
	private void clampPicture(int index) {
		int picAdder = this.getPicAdder();
		if(this.animationScales[index][0] < (float)(picAdder / 2 - 80)) {
			this.animationScales[index][0] = (float)(picAdder / 2 - 80);
		}

		if(this.animationScales[index][0] > (float)(420 - picAdder / 2)) {
			this.animationScales[index][0] = (float)(420 - picAdder / 2);
		}

		if(this.animationScales[index][1] < (float)(-this.canvas.marginY + picAdder / 2 * 2 / 3)) {
			this.animationScales[index][1] = (float)(-this.canvas.marginY + picAdder / 2 * 2 / 3);
		}

		if(this.animationScales[index][1] > this.canvas.virtualHeight - this.canvas.marginY - this.animationScales[index][3] - picAdder / 2 * 2 / 3) {
			this.animationScales[index][1] = this.canvas.virtualHeight - this.canvas.marginY - this.animationScales[index][3] - picAdder / 2 * 2 / 3;
		}

	}

	// Counts the consecutive saved pictures of a cat, starting at index 0
	private int countSavedPictures(int catId) {
		String dir = this.activity.getFileStreamPath("").getAbsolutePath() + "/";

		int count;
		// Stops at the first missing index, so pictures after a gap are not counted; the count
		// never exceeds 96. Cat 5's first file is named nk100005_0.png.
		for(count = 0; count < 96; ++count) {
			String name = "nk" + (100000 + catId) + "_" + count + ".png";
			if(!(new File(dir + name)).exists()) {
				break;
			}
		}

		return count;
	}

	/**
	 * Releases the 47 icon textures and nulls each slot, so calling this again skips slots already
	 * released.
	 */
	private void releaseIcons() {
		for(int index = 0; index < 47; ++index) {
			if(this.iconBitmaps[index] != null) {
				this.touch.releaseTexture(this.iconBitmaps[index]);
				this.iconBitmaps[index] = null;
			}
		}

	}

	/**
	 * Releases the 150 cat sprites, the 117 item sprites and the backdrop, nulling each one so a
	 * repeat call skips it, and clears all 30 catHidden flags. System.gc only asks for a
	 * collection after the references are dropped.
	 */
	private void releaseSprites() {
		for(int index = 0; index < 150; ++index) {
			if(this.catSprites2[index] != null) {
				this.catSprites2[index].release();
				this.catSprites2[index] = null;
			}
		}

		for(int index = 0; index < 117; ++index) {
			if(this.itemSprites[index] != null) {
				this.itemSprites[index].release();
				this.itemSprites[index] = null;
			}
		}

		if(this.backdrop != null) {
			this.backdrop.release();
			this.backdrop = null;
		}

		for(int index = 0; index < 30; ++index) {
			this.catHidden[index] = false;
		}

		System.gc();
	}

	/**
	 * Draws a cat's album page, or a single tinted placeholder frame when the cat's bit 0 is
	 * clear, or when the first cached bitmap is missing on page 0.
	 */
	private void drawAlbumPage(int cat) {
		if((this.albumBits[cat][0] & 1) != 0 && (this.cachedBitmaps[0] != null || this.albumPage != 0)) {
			// Draws the previous, current and next page so that the pages can slide
			for(int offset = -6; offset < 12; ++offset) {
				// On page 1, offsets -6..11 cover slots 0..17, which is the previous, current and
				// next pages.
				int slot = this.albumPage * 6 + offset;
				// slot >= 0 drops the previous page while on page 0. A slot is drawn only when its
				// bit is set and its bitmap is loaded.
				if(slot >= 0 && (this.albumBits[cat][slot / 32] & 1 << slot % 32) != 0 && this.cachedBitmaps[slot] != null) {
					// (offset + 6) % 6 gives the grid column, and (offset + 6) / 6 - 1 gives -1, 0
					// or 1 screen widths. Offset -3 lands at gridPositions[3][0] - virtualWidth -
					// scrollDelta.
					int x = this.gridPositions[(offset + 6) % 6][0] + ((offset + 6) / 6 - 1) * this.canvas.virtualWidth - this.scrollDelta;
					if(slot + 1 == this.imageSlotIndex[cat]) {
						this.canvas.drawImage(this.images[11], (float)x, (float)this.gridPositions[slot % 6][1], 0);
					} else {
						this.canvas.drawImage(this.images[10], (float)x, (float)this.gridPositions[slot % 6][1], 0);
					}

					// The picture starts (286 - 246) / 2 + 2 = 22 pixels right of the frame and 20
					// pixels below it.
					this.drawPicture(this.cachedBitmaps[slot], (PHOTO_FRAME[0] - PHOTO_FRAME[2]) / 2 + x + 2, this.gridPositions[slot % 6][1] + 20, PHOTO_FRAME[2], PHOTO_FRAME[3]);
					this.canvas.drawImage(this.images[this.iconIds[slot % 6]], (float)(x + 142 - 2), (float)(this.gridPositions[slot % 6][1] - 27), 0);
					// The selection highlight appears only in state 200. Its overlay alpha pulses
					// as serpentineIndex times 16.
					if(slot % 6 == this.selectedSlot && this.state == 200) {
						this.canvas.drawImage(this.images[307], (float)(x + 142), (float)this.gridPositions[slot % 6][1], 1);
						this.canvas.setAlpha(this.touch.serpentineIndex(this.frameCount2, 16) * 16);
						this.canvas.drawImage(this.images[308], (float)(x + 142), (float)this.gridPositions[slot % 6][1], 1);
						this.canvas.setAlpha(255);
					}
				}
			}

			// Page numbers are shown one-based.
			this.drawPageNumber(this.albumPage + 1, this.getPageCount(cat), -72);
			return;
		}

		// Placeholder: the cat image tinted by alphaScale under a half-transparent black caption,
		// with the first slot's icon on top.
		this.canvas.drawImage(this.images[10], (float)this.gridPositions[0][0], (float)this.gridPositions[0][1], 0);
		this.canvas.setTint(this.alphaScale, this.alphaScale, this.alphaScale);
		this.canvas.drawImage(this.catImages[this.catImageIds[cat]], (float)(this.gridPositions[0][0] + 142), (float)(this.gridPositions[0][1] + 100), 3);
		this.canvas.setTint(1.0F, 1.0F, 1.0F);
		this.canvas.setFontSize(24);
		this.canvas.setDrawColor(0, 0, 0, 128);
		this.canvas.drawString("No picture", (float)(this.gridPositions[0][0] + 142), (float)(this.gridPositions[0][1] + 160), 1);
		this.canvas.setAlpha(255);
		this.canvas.drawImage(this.images[this.iconIds[0]], (float)(this.gridPositions[0][0] + 142 - 2), (float)(this.gridPositions[0][1] - 27), 0);
	}

	// Draws the hint pointer for the current guide step
	private void drawHintArrow() {
		// Nothing is drawn unless active2 is set, busy5 is clear and cooldown has run out.
		if(this.active2 && !this.busy5 && this.cooldown <= 0) {
			int x;
			boolean bobbing;
			boolean visible;
			int y;
			// Every exit from this labeled block sets x, y, visible and bobbing. A plain break,
			// taken when a case's state does not match, falls to the defaults below and draws the
			// arrow at the origin.
			position: {
				switch(this.bonusIndex) {
				case 0:
					if(this.state == 10) {
						visible = true;
						bobbing = true;
						y = 387;
						x = 321;
						break position;
					}

					// Top-left spot, shifted by the canvas margins so it stays in the corner on
					// any screen size.
					x = 10 - this.canvas.marginX + 48;
					y = 10 - this.canvas.marginY + 48 + 51;
					visible = true;
					bobbing = true;
					break position;
				case 1:
					if(this.scrollDelta != 0) {
						return;
					}

					if(this.state == 2) {
						if(this.pageIndex <= 1) {
							// Blinks for 15 of every 30 frames and slides left 24 pixels per frame
							// from 480. At frame 40, 40 % 30 = 10 gives x 240.
							visible = this.frameCount2 % 30 < 15;
							x = 480 - this.frameCount2 % 30 * 24;
							y = 440;
							bobbing = false;
							break position;
						}

						if(this.pageIndex == 2) {
							x = this.cellPositions[0][0] + 141;
							y = this.cellPositions[0][1] + 145 + 70;
							visible = true;
							bobbing = true;
							break position;
						}

						visible = this.frameCount2 % 30 < 15;
						// Same blink, but sliding right from 160.
						x = this.frameCount2 % 30 * 24 + 160;
						y = 440;
						bobbing = false;
						break position;
					}

					if(this.state == 5) {
						visible = true;
						bobbing = true;
						y = 500;
						x = 212;
						break position;
					}
					break;
				case 2:
					if(this.state == 10) {
						visible = true;
						bobbing = true;
						y = 387;
						x = 454;
						break position;
					}

					x = 10 - this.canvas.marginX + 48;
					y = 10 - this.canvas.marginY + 48 + 51;
					visible = true;
					bobbing = true;
					break position;
				case 3:
					if(this.scrollDelta != 0) {
						return;
					}

					if(this.state == 2) {
						if(this.bedX == 0) {
							visible = this.frameCount2 % 30 < 15;
							x = 480 - this.frameCount2 % 30 * 24;
							y = 440;
							bobbing = false;
							break position;
						}

						if(this.bedX == 1) {
							x = this.cellPositions[2][0] + 141;
							y = this.cellPositions[2][1] + 145 + 70;
							visible = true;
							bobbing = true;
							break position;
						}

						visible = this.frameCount2 % 30 < 15;
						x = this.frameCount2 % 30 * 24 + 160;
						y = 440;
						bobbing = false;
						break position;
					}
					break;
				case 4: {
					// Draws five arrows at points 1..5 of the current coordinate set, shifted by
					// cameraX, then returns without using the shared drawing below. Alpha drops by
					// 4 for each unit of bounce.
					this.canvas.setAlpha(255 - this.touch.serpentineIndex(this.frameCount2, 10) * 4);
					int bounce = this.touch.serpentineIndex(this.frameCount2, 10);
					for(int point = 1; point < 6; ++point) {
						float pointX = (float)(this.coordinateSets[this.stats[14]][point][0] - 36 - 80 - this.cameraX);
						float pointY = (float)(this.coordinateSets[this.stats[14]][point][1] - 8 + bounce + 30);
						this.canvas.drawImage(this.images[351], pointX, pointY, 0);
					}
					this.canvas.setAlpha(255);
					return;
				}
				case 5:
					if(this.scrollDelta != 0) {
						return;
					}

					if(this.state == 2) {
						if(this.bedX == 0) {
							x = this.cellPositions[0][0] + 141;
							y = this.cellPositions[0][1] + 145 + 70;
							visible = true;
							bobbing = true;
							break position;
						}

						visible = this.frameCount2 % 30 < 15;
						x = this.frameCount2 % 30 * 24 + 160;
						y = 440;
						bobbing = false;
						break position;
					}
					break;
				case 6:
					// Uses elements 2 and 3 of point 0, not elements 0 and 1 as case 4 does.
					x = this.coordinateSets[this.stats[14]][0][2] - 36 - 80 - this.cameraX;
					y = this.coordinateSets[this.stats[14]][0][3] - 8 + 30;
					visible = true;
					bobbing = true;
					break position;
				case 11:
					visible = true;
					bobbing = true;
					y = 190;
					x = 290;
					break position;
				default:
					break;
				}

				x = 0;
				bobbing = true;
				visible = true;
				y = 0;
			}

			if(visible) {
				if(bobbing) {
					// Bobbing moves the arrow down by the wave value and fades it as it drops.
					y += this.touch.serpentineIndex(this.frameCount2, 10);
					this.canvas.setAlpha(255 - this.touch.serpentineIndex(this.frameCount2, 10) * 4);
				}

				// The same -36 and -8 shift that case 4 applies to each point.
				x -= 36;
				y -= 8;
				this.canvas.drawImage(this.images[351], (float)x, (float)y, 0);
				this.canvas.setAlpha(255);
			}
		}

	}

	/**
	 * finished takes priority over isAppRunning, and either one replaces all screen logic. When
	 * handlePopup returns true, the screen update is skipped for that frame, but updateCommon
	 * still runs.
	 */
	private void runFrameLogic() {
		if(this.finished) {
			this.updateFinishedOverlay();
		} else if(this.isAppRunning) {
			this.updateRunningOverlay();
		} else {
			if(!this.handlePopup()) {
				switch(this.scrollX) {
				case 0:
					this.updateScreen0();
					break;
				case 1:
					this.updateScreen1();
					break;
				case 2:
					this.updateScreen2();
					break;
				case 3:
					this.updateScreen3();
					break;
				case 4:
					this.updateScreen4();
					break;
				case 5:
					this.updateScreen5();
					break;
				case 6:
					this.updateScreen6();
					break;
				case 7:
					this.updateScreen7();
					break;
				case 8:
					this.updateScreen8();
					break;
				case 10:
					this.updateScreen10();
					break;
				case 11:
					this.updateScreen11();
					break;
				case 12:
					this.updateScreen12();
					break;
				case 13:
					this.updateScreen13();
					break;
				case 14:
					this.updateScreen14();
					break;
				case 15:
					this.updateScreen15();
					break;
				default:
					break;
				}
			}

			this.updateCommon();
		}

		// The fader aims at 64 instead of 0 while the exit dialog or either overlay is up.
		if(!this.canExit && !this.finished && !this.isAppRunning) {
			this.fader.setTarget(1, 0, 16);
		} else {
			this.fader.setTarget(1, 64, 16);
		}

	}

	/**
	 * Draws the current screen, then the dialog or overlay, the common layer, sprite layers,
	 * dimming, filter, preview and flash, in that order. Later items cover earlier ones.
	 */
	private void renderFrame() {
		switch(this.scrollX) {
		case 0:
			this.drawScreen0();
			break;
		case 1:
			this.drawScreen1();
			break;
		case 2:
			this.drawScreen2();
			break;
		case 3:
			this.drawScreen3();
			break;
		case 4:
			this.drawScreen4();
			break;
		case 5:
			this.drawScreen5();
			break;
		case 6:
			this.drawScreen6();
			break;
		case 7:
			this.drawScreen7();
			break;
		case 8:
			this.drawScreen8();
			break;
		case 10:
			this.drawScreen10();
			break;
		case 11:
			this.drawScreen11();
			break;
		case 12:
			this.drawScreen12();
			break;
		case 13:
			this.drawScreen13();
			break;
		case 14:
			this.drawScreen14();
			break;
		case 15:
			this.drawScreen15();
			break;
		default:
			break;
		}

		// Without canConfirm the fader goes under the exit panel. With canConfirm it goes over the
		// panel, and four corner regions of the same image and layer 6 are drawn above it.
		if(this.canExit) {
			if(!this.canConfirm) {
				this.fader.draw(1);
			}

			this.canvas.drawImage(this.images[272], 320.0F, 260.0F, 1);
			this.sprites.drawLayer(5);
			if(this.canConfirm) {
				this.fader.draw(1);
				this.canvas.drawRegion(this.images[272], 0, 0, 155, 149, 166.0F, 322.0F, 0);
				this.canvas.drawRegion(this.images[272], 286, 0, 154, 149, 320.0F, 322.0F, 0);
				this.canvas.drawRegion(this.images[272], 0, 280, 155, 148, 166.0F, 470.0F, 0);
				this.canvas.drawRegion(this.images[272], 286, 280, 154, 148, 320.0F, 470.0F, 0);
				this.sprites.drawLayer(6);
			}
		} else if(this.finished) {
			this.fader.draw(1);
			// Four strips from one image, with the middle strip drawn twice to make the panel
			// taller.
			this.canvas.drawRegion(this.images[316], 0, 0, 578, 102, 31.0F, 320.0F, 0);
			this.canvas.drawRegion(this.images[316], 0, 100, 578, 102, 31.0F, 420.0F, 0);
			this.canvas.drawRegion(this.images[316], 0, 100, 578, 102, 31.0F, 520.0F, 0);
			this.canvas.drawRegion(this.images[316], 0, 198, 578, 100, 31.0F, 620.0F, 0);
		} else {
			this.fader.draw(1);
		}

		if(this.finished) {
			this.drawFinishedOverlay();
		}

		if(this.isAppRunning) {
			this.drawRunningOverlay();
		}

		this.drawCommon();
		if(this.extraLayer) {
			this.drawExtraLayer();
		}

		// Layers 0 to 4 are drawn only here and before the dim fill, so the 64-alpha black covers
		// them too.
		if(this.screenDimmed || this.filterApplied) {
			this.sprites.drawLayer(0);
			this.sprites.drawLayer(1);
			this.sprites.drawLayer(2);
			this.sprites.drawLayer(3);
			this.sprites.drawLayer(4);
		}

		if(this.screenDimmed) {
			this.canvas.setDrawColor(0, 0, 0, 64);
			this.canvas.fillScreen();
			this.canvas.setAlpha(255);
		}

		if(this.filterApplied) {
			this.canvas.drawStretched(this.filterTexture, 0.0F, 160.0F, 640.0F, 640.0F, 0);
			this.canvas.drawImage(this.images[347], 3.0F, (float)(480 - this.dialogHeight / 2 + 3), 0);
		}

		if(this.previewShown) {
			// The preview is centered on y 480, scaled to dialogWidth by dialogHeight.
			this.canvas.drawStretched(this.previewPanel.texture, 0.0F, (float)(480 - this.dialogHeight / 2), (float)this.dialogWidth, (float)this.dialogHeight, 0);
			this.canvas.drawImage(this.images[347], 3.0F, (float)(480 - this.dialogHeight / 2 + 3), 0);
		}

		// The flag is cleared as soon as it is drawn, so each request shows the pulse for a single
		// frame.
		if(this.flashRequested) {
			this.flashRequested = false;
			this.canvas.setScale(1.0F + this.touch.serpentineIndex(this.frameCount2, 20) / 100.0F);
			this.canvas.drawImage(this.images[346], 320.0F, 480.0F, 19);
			this.canvas.setScale(1.0F);
		}
	}
}
