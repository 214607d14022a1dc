/*
 * Draws and steps an album screen that has two modes, chosen by albumActive. One mode is a
 * scrolling list of albums. The other is an album page that photoIndex sets to a four-slot paged
 * grid (0), a single-entry detail view (1) or a six-frame photo layout (any other value).
 * updateAlbumState advances a numeric state machine from state and pressedButton, and hands
 * control to updateState5 once an album is opened. drawAlbumView and drawAlbumPage read the same
 * fields (state, albumIndex2, pageNo, scrollDelta, sprites) to decide what to render. The per-cat
 * arrays (visitCounts, albumStates, albumNames2, catImageIds, catLastSeen and others) are all
 * indexed by the same cat id.
 */
package jp.co.cymevan.nekoatsume;

import java.text.SimpleDateFormat;
import java.util.Date;
import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.engine.SoundManager;
import jp.co.cymevan.core.engine.Texture;
import jp.co.cymevan.engine.TouchSurface;

public class GameScreen extends GameLoopView {

    // frame width, frame height, photo width, photo height
    private static final int[] PHOTO_SIZES = {286, 242, 246, 164};
    public GlCanvas graphics;
    public TouchSurface touch;
    public SoundManager sound;
    public SpriteSet sprites;
    /**
     * Read in state 2 of updateAlbumState: 0 and 1 are handled as buttons, and only -1 lets the
     * album list panel take the touch.
     */
    public int pressedButton;
    int selectedIndex2;
    InfoPanel albumScroller;
    int albumCursor;
    int selectedSlot;
    InfoPanel albumListPanel;
    InfoPanel albumMenu;
    /**
     * Values used in this class are 0, 1, 2, 10, 99 in list mode and 101, 200, 201, 205, 210 and
     * 400 in album mode; drawing code adds overlays for 101, 201, 205, 210 and 400.
     */
    private int state;
    private int itemCount2;
    /**
     * Page number of the four-slot grid; slot contents are dropIds[pageNo * 4 + offset].
     */
    private int pageNo;
    /**
     * Passed with the 1-based page number to drawPriceTag.
     */
    private int maxRow;
    private int albumIndex2;
    private int dragSlot;
    private int cursorSlot;
    /**
     * Selects the drawAlbumPage branch; set to 2 when an album is opened from the list.
     */
    private int photoIndex;
    /**
     * Horizontal scroll offset in pixels, subtracted from every slot's x so neighbouring pages
     * slide in.
     */
    private int scrollDelta;
    private InfoPanel bedFrame;
    private int deleteIndex;
    public boolean dirty = false;
    /**
     * Read through isFlag; the detail view tests index catIndex[albumIndex2] + 100.
     */
    public byte[] flags = new byte[300];
    public int[] areaByPlace = new int[30];
    public String[][] stringTable;
    public short[][] shortTable;
    public int[] intValues;
    public DataRecord[] records;
    public String[] labels;
    public Texture[] images;
    public Texture[] catImages;
    public String[] itemNames;
    public Texture[] animSprites;
    public boolean[] unlockedFlags;
    public String[] catInfo;
    public String[] catNames2;
    public short[] catImageIds;
    public short[] catScores;
    public short[] catIndex;
    /**
     * Timestamps in milliseconds for java.util.Date; a value of 0 or less is shown as
     * "----/--/--".
     */
    public long[] catLastSeen;
    int[] adviceIds;
    int[] catTypeMap;
    boolean albumActive;
    boolean deleteHinted;
    boolean helpShown;
    boolean bottomBadgeShown;
    private boolean canExit;
    private boolean canConfirm;
    public int[] visitCounts;
    public String[] albumNames2;
    /**
     * A value above 0 shows the entry's name and image normally, and 1 or 3 also draws images[329]
     * on the grid slot; only entries above 0 are listed by createAlbumList.
     */
    public int[] albumStates;
    /**
     * A value above 0 makes the detail view show a framed photo instead of the cat image and "No
     * picture".
     */
    public int[] imageSlotIndex;
    /**
     * Maps a grid position (pageNo * 4 + offset) to the cat id whose data that slot shows.
     */
    private int[] dropIds;
    /**
     * Four x/y origins, one per slot of a grid page, reused for the previous and next pages by
     * shifting a screen width.
     */
    private int[][] slotPositions;
    private Texture[] cachedBitmaps;
    private Texture[] itemImages2;
    private int deleteX;
    private int deleteY;
    /**
     * Used as an equal RGB tint to dim entries whose albumStates value is not above 0.
     */
    private float alphaScale;
    /**
     * Six x/y origins for the photo-frame sprites added when an album is opened.
     */
    private int[][] gridPositions;
    private Texture[] iconBitmaps;
    /**
     * Up to three item indices for the detail view; negative entries leave that line blank.
     */
    private int[] bestIndices;

    /**
     * Renders the album page for the current photoIndex, then draws state-dependent overlays,
     * sprite layer 0 and the highlight frames on top. Detail state 101 returns early and skips all
     * of those later layers.
     */
    private void drawAlbumPage() {
        if(photoIndex == 0) {
            this.drawBackgroundTiles(331);
            this.graphics.drawTexture(this.images[330], (float) (this.graphics.screenWidth - this.graphics.offsetX - 28)
                    , (float) (-this.graphics.offsetY + 28), 4);
            if(this.bedFrame != null) {
                this.bedFrame.draw();
            }

            // draws the current page of four slots plus the neighbouring pages while scrolling
            for(int offset = -4; offset < 8; ++offset) {
                // Example: pageNo 2 and offset 5 give itemIndex 13, slot 9, position 9 % 4 = 1 and
                // page shift 9 / 4 - 1 = +1, so x = slotPositions[1][0] + screenWidth -
                // scrollDelta.
                int itemIndex = this.pageNo * 4 + offset;
                // Indices before the first or past the last entry are skipped, so the first and
                // last pages show no ghost slots.
                if(itemIndex >= 0 && itemIndex < this.itemCount2) {
                    int slot = offset + 4;
                    int slotX = this.slotPositions[slot % 4][0] + (slot / 4 - 1) * this.graphics.screenWidth - this.scrollDelta;
                    // Skips slots lying fully outside the visible width; 300 covers the 286-pixel
                    // frame.
                    if(slotX <= this.graphics.screenWidth - this.graphics.offsetX && slotX + 300 >= 0) {
                        int slotY = this.slotPositions[slot % 4][1];
                        this.graphics.drawTexture(this.images[332], (float) slotX, (float) slotY, 0);
                        int catId = this.dropIds[itemIndex];
                        this.graphics.setFontSize(24);
                        this.graphics.setColor(0, 0, 0);
                        // A cat that was never visited gets placeholder text and catImages[47]
                        // instead of its real name and image.
                        if(this.visitCounts[catId] == 0) {
                            this.graphics.drawString("？？？？", (float) (slotX + 141)
                                    , (float) (slotY + 30), 1);
                            this.graphics.drawTexture(this.catImages[47], (float) (slotX + 141 + 4)
                                    , (float) (slotY + 154 + 10), 3);
                        } else if(albumStates[catId] > 0) {
                            this.graphics.drawString(this.albumNames2[catId], (float) (slotX + 141)
                                    , (float) (slotY + 30), 1);
                            if(this.itemImages2[catId] != null) {
                                // With frame width 286 and photo width 246 the centring term is
                                // 20, so the photo starts at slotX + 19, 20 pixels below the title
                                // area at slotY + 76.
                                this.drawImage(this.itemImages2[catId], slotX - 3 + (PHOTO_SIZES[0] - PHOTO_SIZES[2]) / 2 + 2, slotY + 56 + 20, PHOTO_SIZES[2], PHOTO_SIZES[3]);
                            } else {
                                this.graphics.drawTexture(this.catImages[this.catImageIds[catId]], (float) (slotX + 141 + 4)
                                        , (float) (slotY + 154 + 10), 3);
                            }

                            if(albumStates[catId] == 1 || albumStates[catId] == 3) {
                                this.graphics.drawTexture(this.images[329], (float) (slotX + 234), (float) (slotY + 100), 3);
                            }
                        } else {
                            // Visited but with no positive album state: the name is shown, but the
                            // cat image is dimmed by alphaScale and the tint is reset right after
                            // so later slots draw normally.
                            this.graphics.drawString(this.albumNames2[catId], (float) (slotX + 141)
                                    , (float) (slotY + 30), 1);
                            this.graphics.setTint(this.alphaScale, this.alphaScale, this.alphaScale);
                            this.graphics.drawTexture(this.catImages[this.catImageIds[catId]], (float) (slotX + 141 + 4)
                                    , (float) (slotY + 154 + 10), 3);
                            this.graphics.resetTint();
                        }

                        this.graphics.setFontSize(24);
                        this.graphics.setColor(0, 0, 0);
                        // The date comes out in the default time zone; a new formatter is built
                        // for each visible slot on every frame.
                        if(this.catLastSeen[catId] > 0L) {
                            Date date = new Date(this.catLastSeen[catId]);
                            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                            this.graphics.drawString(format.format(date), (float) (slotX + 141)
                                    , (float) (slotY + 30 + 226), 1);
                        } else {
                            this.graphics.drawString("----/--/--", (float) (slotX + 141)
                                    , (float) (slotY + 30 + 226), 1);
                        }

                        this.graphics.setFontSize(24);
                        this.graphics.setColor(0, 0, 0);
                    }
                }
            }

            // Page numbers are shown 1-based, so pageNo 0 is displayed as page 1.
            this.drawPriceTag(this.pageNo + 1, this.maxRow, 0);
        } else if(photoIndex == 1) {
            this.drawBackgroundTiles(331);
            this.graphics.drawTexture(this.images[330], (float) (this.graphics.screenWidth - this.graphics.offsetX - 28)
                    , (float) (-this.graphics.offsetY + 28), 4);
            this.graphics.drawTexture(this.images[333], 27.0F, 120.0F, 0);
            this.graphics.setFontSize(24);
            this.graphics.setColor(0, 0, 0);
            // Known entries show name, score, visit count and info; unknown ones hide the name and
            // score but still show the visit count, and leave a dim tint set.
            if(albumStates[this.albumIndex2] > 0) {
                this.graphics.setFontSize(28);
                this.graphics.drawString(this.catNames2[this.albumIndex2], 478.0F, 270.0F, 1);
                this.graphics.drawString("" + this.catScores[this.albumIndex2], 478.0F, 372.0F, 1);
                this.graphics.drawString("" + this.visitCounts[this.albumIndex2], 478.0F, 474.0F, 1);
                this.graphics.drawString(this.catInfo[this.albumIndex2], 204.0F, 474.0F, 1);
                this.graphics.drawString(this.albumNames2[this.albumIndex2], 320.0F, 140.0F, 1);
            } else {
                this.graphics.setFontSize(28);
                this.graphics.drawString("？？？？？", 478.0F, 270.0F, 1);
                this.graphics.drawString("???", 478.0F, 372.0F, 1);
                this.graphics.drawString("" + this.visitCounts[this.albumIndex2], 478.0F, 474.0F, 1);
                this.graphics.drawString(this.catInfo[this.albumIndex2], 204.0F, 474.0F, 1);
                this.graphics.drawString(this.albumNames2[this.albumIndex2], 320.0F, 140.0F, 1);
                this.graphics.setTint(this.alphaScale, this.alphaScale, this.alphaScale);
            }

            // The photo texture is loaded on first display and cached in itemImages2, so later
            // frames reuse it.
            if(this.imageSlotIndex[this.albumIndex2] > 0) {
                this.graphics.drawTexture(this.images[10], 60.0F, 210.0F, 0);
                if(this.itemImages2[this.albumIndex2] == null) {
                    this.itemImages2[this.albumIndex2] = this.loadItemImage(this.albumIndex2);
                }

                this.drawImage(this.itemImages2[this.albumIndex2], (PHOTO_SIZES[0] - PHOTO_SIZES[2]) / 2 + 60 + 2, 230, PHOTO_SIZES[2], PHOTO_SIZES[3]);
            } else {
                // Only ids below 140 index catImageIds here; the list's first entry carries id 140
                // and so shows just "No picture".
                if(this.albumIndex2 < 140) {
                    this.graphics.drawTexture(this.catImages[this.catImageIds[this.albumIndex2]], 200.0F, 300.0F, 3);
                }

                this.graphics.setFontSize(24);
                this.graphics.setColorAlpha(0, 0, 0, 128);
                this.graphics.drawString("No picture", 200.0F, 360.0F, 1);
                this.graphics.setAlpha(255);
            }

            this.graphics.setFontSize(26);
            this.graphics.setColorAlpha(0, 0, 0, 255);

            for(int i = 0; i < 3; ++i) {
                if(this.bestIndices[i] >= 0) {
                    this.graphics.drawString(this.itemNames[this.bestIndices[i]], 104.0F, (float) (i * 39 + 607), 0);
                }
            }

            this.graphics.setTint(1.0F, 1.0F, 1.0F);
            this.sprites.drawLayer(0);
            if(isFlag(catIndex[albumIndex2] + 100)) {
                this.graphics.drawTexture(this.images[320], (float) this.deleteX, (float) this.deleteY, 0);
                int iconIndex = this.adviceIds[this.catTypeMap[this.catIndex[this.albumIndex2]]];
                // The icon is drawn at half size and centred on (deleteX + 63, deleteY + 56):
                // subtracting width / 4 is half of the halved width.
                int halfWidth = this.iconBitmaps[iconIndex].width / 2;
                int halfHeight = this.iconBitmaps[iconIndex].height / 2;
                this.graphics.drawTextureSized(this.iconBitmaps[iconIndex], (float) (this.deleteX + 63 - this.iconBitmaps[iconIndex].width / 4), (float) (this.deleteY + 56 - this.iconBitmaps[iconIndex].height / 4), halfWidth, halfHeight, 0);
            } else {
                this.graphics.drawTexture(this.images[322], (float) this.deleteX, (float) this.deleteY, 0);
            }

            // The popup is the last thing drawn in this state; returning here skips the shared
            // overlays and sprite layer below.
            if(this.state == 101) {
                this.drawDetailPopup(this.selectedIndex2);
                this.drawDetailButtons(this.selectedIndex2);
                return;
            }
        } else {
            // Photo-layout mode (photoIndex 2 after opening an album) uses its own background and
            // sprite layer 5.
            this.drawBackgroundTiles(9);
            this.graphics.drawTexture(this.images[8], (float) (this.graphics.screenWidth - this.graphics.offsetX - 28), (float) (-this.graphics.offsetY + 28), 4);
            this.sprites.drawLayer(5);
            if(this.albumScroller != null) {
                this.albumScroller.draw();
            }

            this.drawPictureSlot(this.albumIndex2);
            if(this.state == 210 && this.albumMenu != null) {
                this.albumMenu.draw();
            }
        }

        // Shows the photo picked by deleteIndex in a frame over the flyer, with the photo centred
        // 20 pixels in from the frame's left edge.
        if(this.state == 205) {
            this.drawFlyer();
            this.graphics.drawTexture(this.images[10], 177.0F, 160.0F, 0);
            this.drawImage(this.cachedBitmaps[this.deleteIndex], (PHOTO_SIZES[0] - PHOTO_SIZES[2]) / 2 + 177 + 2, 180, PHOTO_SIZES[2], PHOTO_SIZES[3]);
        }

        if(this.state == 201) {
            // 143 and 121 are half the 286 by 242 frame, so the half-transparent dragged copy is
            // centred on the touch point tracked by cursorSlot.
            int dragX = this.touch.x[this.cursorSlot] - 143;
            int dragY = this.touch.y[this.cursorSlot] - 121;
            this.graphics.setAlpha(128);
            this.graphics.drawTexture(this.images[10], (float) dragX, (float) dragY, 0);
            this.drawImage(this.cachedBitmaps[this.dragSlot], dragX + (PHOTO_SIZES[0] - PHOTO_SIZES[2]) / 2 + 2, dragY + 20, PHOTO_SIZES[2], PHOTO_SIZES[3]);
            this.graphics.setAlpha(255);
        }

        if(this.state == 400) {
            this.drawBottomBar();
        }

        this.sprites.drawLayer(0);
        if(this.deleteHinted) {
            // Each highlight rectangle extends 20 pixels past the sprite on every side, so its
            // size is the sprite size plus 40.
            this.graphics.drawTextureRect(this.images[23], (float) (this.sprites.left[10] - 20), (float) (this.sprites.top[10] - 20), (float) (this.sprites.width[10] + 40), (float) (this.sprites.height[10] + 40), 0);
        }

        if(this.helpShown) {
            this.graphics.drawTextureRect(this.images[20], (float) (this.sprites.left[11] - 20), (float) (this.sprites.top[11] - 20), (float) (this.sprites.width[11] + 40), (float) (this.sprites.height[11] + 40), 0);
        }

        if(this.bottomBadgeShown) {
            this.graphics.drawTextureRect(this.images[299], (float) (this.sprites.left[12] - 20), (float) (this.sprites.top[12] - 20), (float) (this.sprites.width[12] + 40), (float) (this.sprites.height[12] + 40), 0);
        }

    }

    /**
     * Runs one step of the screen logic per call; once albumActive is set, every later call goes
     * to updateState5 instead. Cases that end with break, namely 0 and 1, fall through to the
     * rebuild block after the switch, so the state 1 set in case 0 is replaced by 2 in the same
     * call.
     */
    private void updateAlbumState() {
        if(this.albumActive) {
            this.updateState5();
        } else {
            switch(this.state) {
                case 0:
                    this.setupChoiceDialog(15);
                    this.state = 1;
                    break;
                case 1:
                    break;
                case 2:
                    // Button 0 opens dialog 49 and waits in state 10; button 1 plays a sound,
                    // starts a fade and switches the sprite layer. In both cases the -1 check
                    // below fails and the method returns.
                    switch(this.pressedButton) {
                        case 0:
                            this.showDialog(49);
                            this.state = 10;
                            break;
                        case 1:
                            this.sound.playEffect(0);
                            this.setFadeParams(3, 4, 4);
                            this.sprites.setActiveLayer(5);
                            this.sprites.setState(0);
                            break;
                        default:
                            break;
                    }
                    if(this.pressedButton == -1 && this.albumListPanel != null) {
                        this.albumListPanel.update(this.touch);
                        // A tapped row gives back the album id stored as item data 0 by
                        // createAlbumList.
                        int tapped = this.albumListPanel.getTappedItem(this.touch);
                        if(tapped >= 0) {
                            this.sound.playEffect(0);
                            this.albumIndex2 = this.albumListPanel.getItemData(tapped, 0);
                            this.albumCursor = 0;
                            // Builds the index, loads the row and sets the page list for the
                            // chosen album before the sprites are rebuilt, so the new sprites
                            // reflect that album.
                            this.buildAlbumIndex(this.albumIndex2);
                            this.loadRow(this.albumIndex2, true);
                            this.setAlbumPageList(this.albumIndex2);
                            this.sprites.clear();
                            this.sprites.add(0, 255, 255, -1, null, 10 - this.graphics.offsetX, 10 - this.graphics.offsetY, 122, 128, 1, 0);
                            this.setAddAlbumButton(this.albumIndex2);

                            // Adds six photo-frame sprites, ids 1 to 6, sized to the full frame at
                            // gridPositions, one per visible photo slot.
                            for(int i = 0; i < 6; ++i) {
                                this.sprites.add(i + 1, 1000, 1000, -1, null, this.gridPositions[i][0], this.gridPositions[i][1], PHOTO_SIZES[0], PHOTO_SIZES[1], 24, i + 1);
                            }

                            this.selectedSlot = -1;
                            this.state = 200;
                            // From the next call updates go to updateState5 and drawing goes to
                            // drawAlbumPage in photo-layout mode.
                            this.albumActive = true;
                            this.photoIndex = 2;
                            return;
                        }
                    }
                    return;
                case 10:
                    // Waits for updateState3 to report completion; the following call then reaches
                    // case 1, which rebuilds the list and returns to state 2.
                    if(this.updateState3()) {
                        this.state = 1;
                    }
                    return;
                case 99:
                    // Restores only the back-button sprite and keeps the existing albumListPanel
                    // rather than rebuilding it.
                    this.sprites.clear();
                    this.sprites.add(0, 259, 259, -1, null, 10 - this.graphics.offsetX, 10 - this.graphics.offsetY, 122, 128, 0, 0);
                    this.state = 2;
                    return;
                default:
                    return;
            }

            // Shared rebuild for states 0 and 1: clears sprites and both exit/confirm flags,
            // re-adds the back button and creates a fresh album list before waiting in state 2.
            this.sprites.clear();
            this.canExit = false;
            this.canConfirm = false;
            this.sprites.add(0, 259, 259, -1, null, 10 - this.graphics.offsetX, 10 - this.graphics.offsetY, 122, 128, 0, 0);
            this.createAlbumList();
            this.state = 2;
        }
    }

    /**
     * List mode draws the background, a corner image and the album list; album mode hands all
     * drawing to drawAlbumPage.
     */
    private void drawAlbumView() {
        if(this.albumActive) {
            this.drawAlbumPage();
        } else {
            this.drawBackgroundTiles(9);
            this.graphics.drawTexture(this.images[8], (float) (this.graphics.screenWidth - this.graphics.offsetX - 28)
                    , (float) (-this.graphics.offsetY + 28), 4);
            if(this.albumListPanel != null) {
                this.albumListPanel.draw();
            }
        }
    }

    /**
     * Replaces the panel with a new one whose first row carries id 140, followed by every id from
     * 0 to 149 that is unlocked and has a positive album state, in id order. Each id goes into
     * item data slot 0, which the tap handler in updateAlbumState reads back.
     */
    private void createAlbumList() {
        if(this.albumListPanel != null) {
            this.albumListPanel = null;
        }

        this.albumListPanel = new InfoPanel(this, 100, 1, 1);
        this.albumListPanel.setPosition(32, 120);
        this.albumListPanel.setSize(510, 96);
        this.albumListPanel.setLayout(8, 1);
        this.albumListPanel.setFrameStyle(3);
        this.albumListPanel.setPadding(12, 8);
        this.albumListPanel.setAlign(0);
        int index = this.albumListPanel.addItem(-1, "其他相册");
        this.albumListPanel.setItemData(index, 0, 140);

        for(int i = 0; i < 150; ++i) {
            if(unlockedFlags[i] && albumStates[i] > 0) {
                index = this.albumListPanel.addItem(-1, this.albumNames2[i]);
                this.albumListPanel.setItemData(index, 0, i);
            }
        }

        // Scrolling and the scroll bar are turned on before build(), and selection and row height
        // are set after it.
        this.albumListPanel.scrollable = true;
        this.albumListPanel.showScrollBar = true;
        this.albumListPanel.build();
        this.albumListPanel.setSelection(0);
        this.albumListPanel.setItemHeight(60);
    }

    /**
     * Releases the first twelve animation textures through the touch surface. Each entry is set to
     * null after release, so calling this again skips it instead of releasing it twice.
     */
    private void releasePendingImages() {
        for(int i = 0; i < 12; ++i) {
            if(this.animSprites[i] != null) {
                this.touch.releaseTexture(this.animSprites[i]);
                this.animSprites[i] = null;
            }
        }

    }
}
