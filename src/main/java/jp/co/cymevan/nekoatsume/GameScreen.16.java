/*
 * Runs one game screen on the engine's frame loop. update samples input and switches the current
 * procedure, lateUpdate settles the frame's menu choice and advances the scene, draw renders the
 * layers, and postDraw counts frames. Player progress lives in parallel arrays that loadSaveData
 * fills from a fixed byte layout, and itemCounts doubles as the bit array behind setFlag,
 * clearFlag and isFlag. The style purchase and switch screen is a state machine in stopSound whose
 * yes/no answers arrive through busy3 and actionResult, which updateFlyer sets. Textures are
 * loaded and released in groups or windows so that only images in use stay resident.
 */
package jp.co.cymevan.nekoatsume;

import java.util.Calendar;
import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.engine.SoundManager;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.engine.TouchSurface;

public class GameScreen extends GameLoopView {
    public FadeEffect fader;
    /**
     * Procedure now running. update passes it to handleScreenCommand when scrollY asks for a
     * different one, then adopts scrollY.
     */
    public int scrollX;
    /**
     * Procedure requested by setNextGProc. It takes effect at the start of the next update.
     */
    public int scrollY;
    /**
     * Incremented once per frame in postDraw. resizeIfNeeded uses it to replay animators[2] every
     * 300 frames.
     */
    public int frameCount2;
    public GlCanvas canvas;
    public TouchSurface touch;
    public SoundManager sound2;
    public PaletteView ageState;
    public ObjectDrawer sprites;
    /**
     * Menu choice for the current frame. lateUpdate resets it to -1, then sets it from the sprite
     * selection or the edge-triggered input.
     */
    public int choice;
    public StateBuffer gameData;
    public int savedStat8;
    int savedStat10;
    int dialogWidth;
    int dialogHeight;
    int holidayCount;
    boolean hasBonusA;
    boolean hasBonusB;
    int auxCounter;
    /**
     * Step of the stopSound state machine. It is set back to 0 whenever the procedure changes.
     */
    private int state;
    private int stateTimer;
    private TextBitmap buttonSprite;
    /**
     * Input bits taken this frame. prevInputFlags keeps last frame's bits so that destroyEGL can
     * detect a press edge.
     */
    private int lastInputFlags;
    private int prevInputFlags;
    public int[] catIds;
    public int coinCount;
    public int actionResult;
    private int itemCount2;
    private int pageNo;
    private long elapsedMs;
    private InfoPanel bowlOpenAnm;
    private int doorState;
    private int flashIndex;
    private String[] fileNames;
    private int[] itemPrices;
    private String playerName;
    private int pendingProcValue;
    private int fadeCounter;
    private int flyerSlot2;
    private boolean flyerActive;
    private int flyerDelay;
    private boolean filterApplied = false;
    public int animFrame = 0;
    /**
     * Words 0..49 also serve as a bit array of 1600 flags. Flag n lives in word n/32 at bit n&31.
     */
    public int[] itemCounts = new int[50];
    public byte[] flags = new byte[300];
    /**
     * Item placed at each place, or -1 for an empty place. Places 0 and 7 are kept when the style
     * switches.
     */
    public int[] areaByPlace = new int[30];
    public boolean[] slotFlags = new boolean[30];
    public short[][] catData;
    public String[][] goodsImageNames;
    public short[][] goodsImageIds;
    /**
     * Per-image bitmask of the goods groups that use it. The image is released once the mask
     * reaches 0.
     */
    public int[] ages;
    public AnimationPlayer[] albumSlots;
    public TextBitmap[] images;
    public Sprite[] animators;
    public Sprite[] itemSprites;
    public int[] stats;
    public long[] timestamps;
    public int[][] animFrameIds;
    public int[] guestIds;
    public int[] guestStates;
    public int[] guestTimers;
    public int[][][] layoutTable;
    public TextBitmap[] itemImages;
    public boolean[] unlockedFlags;
    public String[] labelTexts;
    public int[][] albumBits;
    public long[] catLastSeen;
    public int[] catSizes;
    public short[][] affinity;
    int[][] holidayDates;
    String[] helpLabels;
    private boolean canExit;
    private boolean canConfirm;
    public int cursor;
    public int[] catFlags;
    public int[] itemLevels;
    public String[] albumNames2;
    public int[] catFlags2;
    public int[][] frames;
    public int[] imageSlotIndex;
    private int[] dropIds;
    private TextBitmap[] itemImages2;
    private String[] houseStyleNames;
    private int[] houseStyleCosts;
    private int[] houseStyleIcons;
    /**
     * One row of 30 saved placements per style, indexed like areaByPlace. A row of -1 means
     * nothing is placed in that style.
     */
    private int[][] bestScores;
    private boolean[] dialogShown;
    private boolean fading;
    private int fadeTotal;
    private String[] messageLines;
    /**
     * True while a system message is open. State 6 of stopSound waits for it to clear.
     */
    private boolean busy5;
    private boolean isAdShown;
    /**
     * True while a yes/no dialog is open. updateFlyer clears it and sets actionResult, where 0
     * means the player confirmed.
     */
    public boolean busy3;
    private String[] creditNames;
    private int[] creditIndices;
    public GActivity activity;

    // Reads the save file (or its backup, as marked in the file state) at fixed byte offsets.
    public boolean loadSaveData(boolean z) {
        // Only the stats[0] >= 6 block uses this as the cat index.
        int i = 0;
        String str = "savedata_system";
        // Byte 0 of the state file picks the save to read. Nonzero means the backup.
        byte[] bArr = new byte[10];
        this.touch.loadFile("savedata_file_state", bArr, z);
        if (bArr[0] != 0) {
            str = "savedata_backup";
        }
        byte[] bArr2 = new byte[50000];
        boolean loadFile = this.touch.loadFile(str, bArr2, z);
        // If the backup cannot be read, the primary save is tried instead, so a bad backup marker
        // still loads data.
        if (!loadFile && str.equals("savedata_backup")) {
            loadFile = this.touch.loadFile("savedata_system", bArr2, z);
        }
        if (loadFile) {
            // 19 ints at bytes 0..75 hold stats. stats[0] acts as the format level that decides
            // which later sections are read.
            for (int i3 = 0; i3 < 19; i3++) {
                this.stats[i3] = TouchSurface.readInt(bArr2, i3 * 4 + 0, 4);
            }
            for (int i4 = 0; i4 < 2; i4++) {
                this.timestamps[i4] = TouchSurface.readLong(bArr2, i4 * 8 + 200, 8);
            }
            for (int i5 = 0; i5 < 10; i5++) {
                this.itemCounts[i5] = TouchSurface.readInt(bArr2, i5 * 4 + 280, 4);
            }
            // Each flag is stored as a single byte at 320..619.
            for (int i6 = 0; i6 < 300; i6++) {
                this.flags[i6] = (byte) TouchSurface.readInt(bArr2, i6 * 1 + 320, 1);
            }
            // isFlag(20) works here only because itemCounts words 0..9 were read above. Flag 20 is
            // word 0, bit 20.
            if (this.flags[95] == 100 && !isFlag(20)) {
                setFlag(20);
                setFlag(21);
            }
            for (int i7 = 0; i7 < 10; i7++) {
                this.areaByPlace[i7] = TouchSurface.readInt(bArr2, i7 * 4 + 620, 4);
            }
            // Cat records start at 660. Each takes 20 bytes but only 9 shorts (18 bytes) are read,
            // so 150 records end at 3660. Affinity records then end at 5660.
            int i2 = 660;
            for (int i8 = 0; i8 < 150; i8++) {
                for (int i9 = 0; i9 < 9; i9++) {
                    this.catData[i8][i9] = (short) TouchSurface.readInt(bArr2, i9 * 2 + i2, 2);
                }
                i2 += 20;
            }
            for (int i10 = 0; i10 < 100; i10++) {
                for (int i11 = 0; i11 < 4; i11++) {
                    this.affinity[i10][i11] = (short) TouchSurface.readInt(bArr2, i11 * 2 + i2, 2);
                }
                i2 += 20;
            }
            // Each cat's block is 2+1+1+100+30 = 134 bytes. 150 blocks run from 5660 to 25760.
            for (int i12 = 0; i12 < 150; i12++) {
                this.catFlags[i12] = TouchSurface.readInt(bArr2, i2, 2);
                i2 += 2;
                this.itemLevels[i12] = TouchSurface.readInt(bArr2, i2, 1);
                i2 += 1;
                this.catFlags2[i12] = TouchSurface.readInt(bArr2, i2, 1);
                i2 += 1;
                // A stored value of 3 is widened to 7 by adding bit 4.
                if (this.catFlags2[i12] == 3) {
                    this.catFlags2[i12] = this.catFlags2[i12] | 4;
                }
                for (int i13 = 0; i13 < 100; i13++) {
                    this.frames[i12][i13] = TouchSurface.readInt(bArr2, i2, 1);
                    i2 += 1;
                }
                // A null name becomes an empty string, so later string use does not need a null
                // check.
                this.albumNames2[i12] = TouchSurface.readString(bArr2, i2, 30);
                if (this.albumNames2[i12] == null) {
                    this.albumNames2[i12] = "";
                }
                i2 += 30;
            }
            // Two bytes per cat, 300 bytes in all, ending at 26060. After them come 1200 bytes of
            // last-seen longs, ending at 27260.
            for (int i14 = 0; i14 < 150; i14++) {
                this.imageSlotIndex[i14] = TouchSurface.readInt(bArr2, i2, 1);
                i2 += 1;
                this.albumBits[i14][0] = TouchSurface.readInt(bArr2, i2, 1);
                i2 += 1;
            }
            for (int i15 = 0; i15 < 150; i15++) {
                this.catLastSeen[i15] = TouchSurface.readLong(bArr2, i2, 8);
                i2 += 8;
            }
            for (int i16 = 10; i16 < 30; i16++) {
                this.areaByPlace[i16] = TouchSurface.readInt(bArr2, i16 * 4 + i2, 4);
            }
            // The offset always advances by the section's full size, whether or not the section
            // was read. This keeps later sections at fixed offsets. With every section present,
            // the layout ends at 44000, inside the 50000-byte buffer.
            i2 += 80;
            if (this.stats[0] >= 3) {
                for (int i17 = 10; i17 < 50; i17++) {
                    this.itemCounts[i17] = TouchSurface.readInt(bArr2, i17 * 4 + i2, 4);
                }
            }
            i2 += 160;
            if (this.stats[0] >= 3) {
                this.playerName = TouchSurface.readString(bArr2, i2, 50);
            }
            // Older saves skip the name section, so playerName falls back to an empty string.
            if (this.playerName == null) {
                this.playerName = "";
            }
            i2 += 50;
            for (int i18 = 0; i18 < 10; i18++) {
                for (int i19 = 0; i19 < 30; i19++) {
                    this.bestScores[i18][i19] = TouchSurface.readInt(bArr2, i19 * 4 + i2, 4);
                }
                i2 += 120;
            }
            // Below level 5, the 100 bytes of labels and the 15000 bytes of extra frames are
            // skipped rather than read.
            if (this.stats[0] >= 5) {
                for (int i20 = 0; i20 < 5; i20++) {
                    this.helpLabels[i20] = TouchSurface.readString(bArr2, i2, 20);
                    i2 += 20;
                }
            } else {
                i2 += 100;
            }
            if (this.stats[0] >= 5) {
                for (int i21 = 0; i21 < 150; i21++) {
                    for (int i22 = 0; i22 < 100; i22++) {
                        // Frames 100..199 of each cat are filled from this section. Frames 0..99
                        // came from the per-cat block.
                        this.frames[i21][i22 + 100] = TouchSurface.readInt(bArr2, i2, 1);
                        i2 += 1;
                    }
                }
            } else {
                i2 += 15000;
            }
            if (this.stats[0] >= 6) {
                for (; i < 150; i++) {
                    this.catSizes[i] = TouchSurface.readInt(bArr2, i2, 1);
                    i2++;
                }
            } else {
                int i24 = i2 + 150;
            }
            // Two values are copied out of stats here so that later code can compare them with the
            // live stats.
            this.elapsedMs = (long) this.stats[7];
            this.savedStat8 = this.stats[8];
            // Without flag 20, stats[10] is forced to 780 before it is copied.
            if (!isFlag(20)) {
                this.stats[10] = 780;
            }
            this.savedStat10 = this.stats[10];
        }
        return loadFile;
    }

    public int getCatHeight(int i) {
        // Height grows 6 per size step from a base of 18 below index 140 and 72 from index 140 up.
        // For example, size 2 gives 30 for cat 5 and 84 for cat 145.
        return (this.catSizes[i] * 6) + (i < 140 ? 18 : 72);
    }

    @Override
    public void update() {
        if (this.gameData != null) {
            this.gameData.reset();
        }
        if (this.touch != null) {
            this.touch.enable();
            // The previous bits must be saved before new ones are taken, or destroyEGL would never
            // see a change.
            this.prevInputFlags = this.lastInputFlags;
            this.lastInputFlags = this.touch.takeKeyFlags();
        }
        if (this.scrollY != this.scrollX) {
            // The outgoing procedure id is handled before scrollX is overwritten. The state
            // machine then restarts at step 0 for the new procedure.
            handleScreenCommand(this.scrollX);
            this.scrollX = this.scrollY;
            this.state = 0;
            this.stateTimer = 0;
        }
        AnimationPlayer.resetFlags(this.albumSlots);
    }

    void releaseAnimations(boolean z) {
        // With z false, textures 77..82 are kept and all others are released. loadGoodsImages
        // loads the same two groups separately.
        for (int i2 = 0; i2 < 120; i2++) {
            if (this.itemImages[i2] != null) {
                switch (i2) {
                    case 77:
                    case 78:
                    case 79:
                    case 80:
                    case 81:
                    case 82:
                        if (z) {
                            this.touch.releaseTexture(this.itemImages[i2]);
                            this.itemImages[i2] = null;
                            break;
                        } else {
                            break;
                        }
                    default:
                        this.touch.releaseTexture(this.itemImages[i2]);
                        this.itemImages[i2] = null;
                        break;
                }
            }
        }
    }

    @Override
    public void lateUpdate() {
        // The choice is cleared every frame so that a selection acts only once. A later source
        // overrides an earlier one: the edge on bit 0x1000000 wins when flag 10 is set.
        this.choice = -1;
        handleAdviceResult();
        updateMessageWindow();
        if (this.sprites != null) {
            this.sprites.enabled = true;
            int c2 = this.sprites.pollSelection();
            if (c2 >= 0) {
                this.choice = c2;
            }
            // The edge check runs every frame but can only force choice 1 while flag 10 is set.
            if (destroyEGL() && isFlag(10)) {
                this.choice = 1;
            }
        }
        updateScene();
        this.ageState.updateSlot(2, this);
        AnimationPlayer.updateAll(this.albumSlots, -1);
        this.fader.update();
        // cursor counts down to 0, one step per frame.
        if (this.cursor > 0) {
            this.cursor--;
        }
    }

    public void onKeyDown(int i) {
        // Key 4 reloads the room background. Every other key code is passed to refreshSlots with
        // fixed arguments 0 and -1.
        if (i == 4) {
            loadRoomBackground(false);
        } else {
            refreshSlots(i, 0, -1);
        }
    }

    @Override
    public void draw() {
        // The layers are drawn back to front. The fader goes last so a fade covers the scene,
        // sprites and every dialog.
        this.canvas.setClearColor(0, 0, 0);
        this.canvas.clearScreen();
        drawScene();
        if (this.sprites != null) {
            this.sprites.draw();
        }
        drawSelectionCursor();
        drawMessageWindow();
        drawAdviceWindow();
        this.fader.draw(0);
        this.canvas.resetViewport();
    }

    public void releaseGoodsImages(int i) {
        // Only entries with a name are counted as owned by group i.
        for (int i2 = 0; i2 < this.goodsImageIds[i].length; i2++) {
            if (this.goodsImageNames[i][i2] != null) {
                short s = this.goodsImageIds[i][i2];
                // Clears group i's bit in the image's mask. The 65535 mask also drops bits above
                // 15, so only groups 0..15 can be tracked. Example: mask 0b101 with i = 0 becomes
                // 0b100, so the image stays loaded.
                this.ages[s] = this.ages[s] & ((1 << i) ^ 65535);
                if (this.ages[s] == 0 && this.images[s] != null) {
                    this.touch.releaseTexture(this.images[s]);
                    this.images[s] = null;
                }
            }
        }
    }

    @Override
    public void postDraw() {
        this.frameCount2++;
    }

    public boolean setFlag(int i) {
        // Example: flag 50 sets bit 18 of itemCounts[1]. Indexes up to 1599 fit the 50 words.
        this.itemCounts[i / 32] |= 1 << (i & 31);
        return false;
    }

    @Override
    public void releaseScene() {
    }

    public boolean clearFlag(int i) {
        this.itemCounts[i / 32] &= (1 << (i & 31)) ^ -1;
        return false;
    }

    /**
     * Zero always counts as set. A negative index asks whether flag -i is clear, so isFlag(-50) is
     * true when flag 50 is off.
     */
    public boolean isFlag(int i) {
        boolean z = true;
        if (i != 0) {
            if (i > 0) {
                if ((this.itemCounts[i / 32] & (1 << (i & 31))) == 0) {
                    z = false;
                }
                return z;
            }
            int i2 = i * -1;
            if ((this.itemCounts[i2 / 32] & (1 << (i2 & 31))) != 0) {
                z = false;
            }
        }
        return z;
    }

    void loadGoodsImages(int i) {
        // Bank 0 holds the goods image sheet while frames are cut from it, and it is released once
        // the loop ends.
        this.touch.loadResource(0, "img_goods");
        for (int i2 = 0; i2 < 120; i2++) {
            if (this.itemImages[i2] == null) {
                switch (i2) {
                    case 77:
                    case 78:
                    case 79:
                    case 80:
                    case 81:
                    case 82:
                        // Mode 0 loads only frames 77..82 and mode 1 loads all other frames.
                        // Frames already loaded are left alone.
                        if (i == 0) {
                            this.itemImages[i2] = this.touch.createFrameTexture(0, i2);
                            break;
                        }
                        break;
                    default:
                        if (i == 1) {
                            this.itemImages[i2] = this.touch.createFrameTexture(0, i2);
                            break;
                        }
                        break;
                }
            }
        }
        this.touch.releaseResource(0);
    }

    public void stopGame() {
        Calendar instance = Calendar.getInstance();
        int i2 = instance.get(1);
        // Calendar.MONTH counts from 0, so 1 is added to compare against months stored as 1..12.
        int i3 = instance.get(2) + 1;
        int i4 = instance.get(5);
        this.hasBonusA = false;
        // Only the first holidayCount rows are checked. The first exact year, month and day match
        // sets hasBonusA and stops the search.
        for (int i5 = 0; i5 < this.holidayCount; i5++) {
            if (i2 == this.holidayDates[i5][0] && i3 == this.holidayDates[i5][1] && i4 == this.holidayDates[i5][2]) {
                this.hasBonusA = true;
                return;
            }
        }
    }

    public void startGame() {
        boolean z = false;
        int i2 = Calendar.getInstance().get(2) + 1;
        this.hasBonusB = false;
        // hasBonusB is true only in months 4 and 5.
        if (i2 == 4 || i2 == 5) {
            z = true;
        }
        this.hasBonusB = z;
    }

    public void initGraphics() {
        // The previous texture is released before a new one is loaded, so calling this again does
        // not keep two copies.
        if (this.buttonSprite != null) {
            this.touch.releaseTexture(this.buttonSprite);
            this.buttonSprite = null;
        }
        this.buttonSprite = this.touch.loadTextureByName("flyer_killer_panda");
        this.filterApplied = true;
        this.dialogWidth = 640;
        this.dialogHeight = 640;
    }

    void destroyGame() {
        boolean[] zArr = new boolean[150];
        for (int i2 = 0; i2 < 150; i2++) {
            zArr[i2] = false;
        }
        // Keeps images for list positions pageNo*4-4 through pageNo*4+7: the previous, current and
        // next pages of four. Example: pageNo 2 keeps positions 4..15.
        int i3 = -4;
        while (i3 < 8) {
            int i4 = (this.pageNo * 4) + i3;
            if (i4 >= 0 && i4 < this.itemCount2) {
                int i5 = this.dropIds[i4];
                zArr[i5] = true;
                if (this.itemImages2[i5] == null) {
                    this.itemImages2[i5] = loadItemImage(i5);
                }
            }
            i3++;
        }
        // Every image outside that window is released. A page change therefore loads at most the
        // new neighbour page and frees the far one.
        for (int i6 = 0; i6 < 150; i6++) {
            if (!zArr[i6] && this.itemImages2[i6] != null) {
                this.touch.releaseTexture(this.itemImages2[i6]);
                this.itemImages2[i6] = null;
            }
        }
    }

    void stopSound() {
        int i2 = 0;
        switch (this.state) {
            case 0:
                // State 0 builds the style list. It then breaks out of the switch so the shared
                // setup after it runs and moves to state 2.
                onKeyDown(12);
                if (this.bowlOpenAnm != null) {
                    this.bowlOpenAnm = null;
                }
                this.bowlOpenAnm = new InfoPanel(this, 100, 1, 3);
                this.bowlOpenAnm.setPosition(26, 120);
                this.bowlOpenAnm.setSize(520, 214);
                this.bowlOpenAnm.setGrid(3, 1);
                this.bowlOpenAnm.setFrameType(2);
                this.bowlOpenAnm.setPadding(12, 12);
                this.bowlOpenAnm.setTextAlign(0);
                this.fileNames = new String[this.houseStyleNames.length];
                this.itemPrices = new int[this.houseStyleNames.length];
                this.catIds = new int[this.houseStyleNames.length];
                for (int i3 = 0; i3 < this.houseStyleNames.length; i3++) {
                    this.fileNames[i3] = this.houseStyleNames[i3];
                    this.itemPrices[i3] = this.houseStyleCosts[i3];
                    this.catIds[i3] = this.houseStyleIcons[i3];
                }
                for (int i4 = 0; i4 < this.fileNames.length; i4++) {
                    // Item value 0 holds the style index and value 2 holds the price shown in the
                    // list.
                    int a2 = this.bowlOpenAnm.addItem(-1, this.fileNames[i4]);
                    this.bowlOpenAnm.setItemValue(a2, 0, i4);
                    this.bowlOpenAnm.setItemValue(a2, 2, this.itemPrices[i4]);
                }
                this.bowlOpenAnm.scrollable = true;
                this.bowlOpenAnm.touchable = true;
                this.bowlOpenAnm.layout();
                this.bowlOpenAnm.setSelection(0);
                this.bowlOpenAnm.setItemHeight(60);
                this.state = 1;
                break;
            // State 1 also breaks out to the shared setup. State 10 returns here to rebuild the
            // buttons.
            case 1:
                break;
            case 2:
                if (this.bowlOpenAnm != null) {
                    this.bowlOpenAnm.handleTouch(this.touch);
                    int b2 = this.bowlOpenAnm.getTappedIndex(this.touch);
                    if (b2 >= 0) {
                        // Tapping the style already in use, stats[14], does nothing.
                        if (b2 == this.stats[14]) {
                            return;
                        }
                        this.flashIndex = b2;
                        int i5 = b2 + 50;
                        // Ownership of style n is flag n+50. An owned style goes straight to the
                        // apply prompt (state 20), and an unowned one to the purchase prompt
                        // (state 5).
                        if (isFlag(i5)) {
                            this.sound2.playEffect(6);
                            setYesNo("【" + this.fileNames[this.flashIndex] + "】%r" + "确认吗？");
                            this.state = 20;
                        } else {
                            this.sound2.playEffect(6);
                            setYesNo("【" + this.fileNames[this.flashIndex] + "】%r" + "确认购买吗？");
                            this.state = 5;
                        }
                    }
                }
                // Choice 0 opens dialog 44 and waits in state 10. Choice 1 fades out through
                // sprite phase 5.
                switch (this.choice) {
                    case 0:
                        setupChoiceDialog(44);
                        this.state = 10;
                        return;
                    case 1:
                        this.sound2.playEffect(0);
                        setFadeParams(3, 4, 4);
                        this.sprites.setPhase(5);
                        this.sprites.removeButton(0);
                        return;
                    default:
                        return;
                }
            case 5:
                // The state waits until the yes/no dialog closes. It always returns to state 2
                // unless the purchase succeeds.
                if (!this.busy3) {
                    this.state = 2;
                    if (this.actionResult == 0) {
                        int i6 = this.itemPrices[this.flashIndex];
                        // While stats[15] is positive the price is halved and one unit of
                        // stats[15] is used. Example: 300 costs 150 from stats[6].
                        if (this.stats[15] > 0) {
                            i6 /= 2;
                        }
                        if (this.stats[6] < i6) {
                            this.sound2.playEffect(6);
                            setSystemMessage("【金鱼】不足...");
                            return;
                        }
                        setFlag(this.flashIndex + 50);
                        int[] iArr = this.stats;
                        iArr[6] = iArr[6] - i6;
                        if (this.stats[15] > 0) {
                            int[] iArr2 = this.stats;
                            iArr2[15] = iArr2[15] - 1;
                        }
                        // A newly bought style starts with an empty placement row.
                        while (i2 < 30) {
                            this.bestScores[this.flashIndex][i2] = -1;
                            i2++;
                        }
                        // The purchase is saved at once. State 6 then waits for the message to
                        // close before offering to apply the style.
                        initEGL();
                        this.sound2.playEffect(6);
                        this.sound2.playEffect(8);
                        setSystemMessage("【" + this.fileNames[this.flashIndex] + "】%r" + "已购买！");
                        this.state = 6;
                        return;
                    }
                    return;
                }
                return;
            case 6:
                if (!this.busy5) {
                    this.sound2.playEffect(6);
                    setYesNo("【" + this.fileNames[this.flashIndex] + "】%r" + "确认吗？");
                    this.state = 20;
                    return;
                }
                return;
            case 10:
                if (updateState3()) {
                    this.state = 1;
                    return;
                }
                return;
            case 20:
                if (!this.busy3) {
                    this.state = 2;
                    if (this.actionResult == 0) {
                        // The current placements are stored in the row of the style being left.
                        for (int i7 = 0; i7 < 30; i7++) {
                            this.bestScores[this.stats[14]][i7] = this.areaByPlace[i7];
                        }
                        this.sound2.playEffect(4);
                        for (int i8 = 0; i8 < 30; i8++) {
                            // Every placed item except those at places 0 and 7 is removed. Each
                            // active, unlocked cat at that place gets addReward first.
                            if (!(i8 == 0 || i8 == 7 || this.areaByPlace[i8] < 0)) {
                                for (int i9 = 0; i9 < 150; i9++) {
                                    if (this.unlockedFlags[i9] && isActive(i9) && this.catData[i9][0] == i8) {
                                        addReward(i9, true);
                                    }
                                }
                                this.areaByPlace[i8] = -1;
                                this.slotFlags[i8] = false;
                            }
                        }
                        for (int i10 = 0; i10 < this.doorState; i10++) {
                            this.dialogShown[i10] = false;
                        }
                        // The new style is recorded and saved before its placements are copied
                        // back, except at places 0 and 7.
                        this.stats[14] = this.flashIndex;
                        initEGL();
                        this.touch.releaseTexture(this.images[48]);
                        for (int i11 = 0; i11 < 30; i11++) {
                            if (!(i11 == 0 || i11 == 7)) {
                                this.areaByPlace[i11] = this.bestScores[this.stats[14]][i11];
                            }
                        }
                        // Item animations are reloaded to match the new placements before the fade
                        // out.
                        resetFrameTimer();
                        setFadeParams(3, 4, 4);
                        this.sprites.setPhase(5);
                        this.sprites.removeButton(0);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
        // Shared setup for states 0 and 1: clears the buttons and adds the close button, offset by
        // the margins so it stays at the visible top-left. It then moves to state 2.
        this.sprites.clear();
        this.canExit = false;
        this.canConfirm = false;
        this.sprites.addButton(0, 259, 259, -1, null, 10 - this.canvas.marginX, 10 - this.canvas.marginY, 122, 128, 0, 0);
        this.state = 2;
    }

    void initSystems() {
        drawBackgroundTiles(282);
        GlCanvas glCanvas = this.canvas;
        TextBitmap textBitmap = this.images[280];
        // The glyph is placed 28 units in from the visible right and top edges, using the canvas
        // margins.
        float f2 = (float) ((this.canvas.virtualWidth - this.canvas.marginX) - 28);
        float f3 = (float) ((-this.canvas.marginY) + 28);
        glCanvas.drawGlyph(textBitmap, f2, f3, 4);
        if (this.bowlOpenAnm != null) {
            this.bowlOpenAnm.draw();
        }
        drawTopBar();
    }

    public void setNextGProc(int i) {
        this.scrollY = i;
        // A pending fade length starts the fade for the new procedure. Setting fadeTotal to -1
        // makes it apply to one switch only.
        if (this.fadeTotal > 0) {
            this.fading = true;
            this.fadeCounter = this.fadeTotal;
            this.pendingProcValue = this.fadeTotal;
            this.fadeTotal = -1;
        }
    }

    public void setSystemMessage(String str) {
        // Marks the message as open and splits the text into pages in messageLines.
        this.busy5 = true;
        TouchSurface.splitPages(str, this.messageLines);
        this.isAdShown = false;
    }

    public void setYesNo(String str) {
        showDialog(str, 0);
    }

    public void resizeIfNeeded() {
        // frameCount2 advances in postDraw, so animators[2] replays every 300 frames. It is
        // updated and drawn every call, anchored to the visible top-left.
        if (this.frameCount2 % 300 == 0) {
            this.animators[2].play(1, 10);
        }
        this.animators[2].update();
        this.animators[2].draw(this.canvas, 114 - this.canvas.marginX, 10 - this.canvas.marginY, 0, 0);
    }

    public void resetFrameTimer() {
        int i2;
        int i3 = 0;
        while (true) {
            i2 = i3;
            // Sprites 0..130 are released when no placed item's animFrameIds[item][0] names them.
            // Example: areaByPlace[3] = 12 with animFrameIds[12][0] = 5 keeps sprite 5.
            if (i2 >= 131) {
                break;
            }
            if (this.itemSprites[i2] != null) {
                int i4 = 0;
                while (i4 < this.areaByPlace.length && (this.areaByPlace[i4] < 0 || this.animFrameIds[this.areaByPlace[i4]][0] != i2)) {
                    i4++;
                }
                if (i4 >= this.areaByPlace.length) {
                    this.itemSprites[i2].release();
                    this.itemSprites[i2] = null;
                }
            }
            i3 = i2 + 1;
        }
        System.gc();
        // Both banks stay open while every placed item's animation loads. They are released in the
        // reverse order of loading.
        this.touch.loadResource(0, "anm_goods_anime");
        this.touch.loadResource(1, "img_goods_main");
        int i5 = 0;
        while (true) {
            int i6 = i5;
            if (i6 >= this.areaByPlace.length) {
                break;
            }
            int i7 = this.areaByPlace[i6];
            if (i7 >= 0) {
                loadAnimation(i7, true, 0);
            }
            i5 = i6 + 1;
        }
        this.touch.releaseResource(1);
        this.touch.releaseResource(0);
        System.gc();
    }

    public void throttleFrame() {
        // Copies the primary save file into a separate backup file through a buffer.
        byte[] bArr = new byte[30000];
        this.touch.loadFile("savedata_system", bArr, true);
        this.touch.saveFile("savedata_backup_system", bArr);
    }

    public void initEGL() {
        saveGame(false);
    }

    // True only on the frame where input bit 0x1000000 changes from released to pressed.
    public boolean destroyEGL() {
        if ((this.lastInputFlags & 0x1000000) == 0) {
            return false;
        }
        // The result depends on update having stored the previous frame's bits first.
        if ((this.prevInputFlags & 0x1000000) == 0) {
            return true;
        }
        return false;
    }

    public void updateFlyer() {
        this.flyerActive = false;
        // flyerActive marks that a dialog was processed this frame. drawFlyer draws only when it
        // is set.
        if (this.busy3) {
            this.flyerActive = true;
            // Input is ignored until flyerDelay counts down to 0.
            if (this.flyerDelay > 0) {
                this.flyerDelay--;
                return;
            }
            switch (this.choice) {
                // Choice 1 answers 1. Choice 12 answers with the sprite result. Both close the
                // dialog and reset buttons 30 and 31.
                case 1:
                    this.sprites.removeButton(this.flyerSlot2);
                    this.actionResult = 1;
                    this.busy3 = false;
                    this.sprites.resetButton(30);
                    this.sprites.resetButton(31);
                    return;
                case 12:
                    this.sprites.removeButton(this.flyerSlot2);
                    this.actionResult = this.sprites.getResult(0);
                    this.busy3 = false;
                    this.sprites.resetButton(30);
                    this.sprites.resetButton(31);
                    return;
                default:
                    return;
            }
        }
    }

    public void drawFlyer() {
        if (this.busy3 && this.flyerActive) {
            // A black overlay at alpha 64 dims the screen. The colour is then set back to opaque
            // black for the text.
            this.canvas.setColorArgb(0, 0, 0, 64);
            this.canvas.fillVirtualArea();
            this.canvas.setColorArgb(0, 0, 0, 255);
            GlCanvas glCanvas = this.canvas;
            TextBitmap textBitmap = this.images[349];
            float f2 = (float) this.creditIndices[0];
            // coinCount shifts the panel and its text down together.
            float f3 = (float) (this.creditIndices[1] + this.coinCount);
            glCanvas.drawGlyph(textBitmap, f2, f3, 0);
            this.canvas.setTextSize(30);
            for (int i2 = 0; i2 < 4; i2++) {
                if (!this.creditNames[i2].equals("")) {
                    GlCanvas glCanvas2 = this.canvas;
                    String str = this.creditNames[i2];
                    float f4 = (float) (this.creditIndices[0] + 48);
                    float f5 = (float) (this.creditIndices[1] + 36 + (i2 * 36) + this.coinCount);
                    glCanvas2.drawText(str, f4, f5, 0);
                }
            }
            // Cleared after drawing, so the panel only shows on frames where updateFlyer ran with
            // a dialog open.
            this.flyerActive = false;
        }
    }
}
