/*
 * Runs and draws the room scene as a numbered state machine: updateState2 advances `state` once
 * per update, reading touch results through touchedButton and sprite queries, and draw2 renders
 * whatever the current state needs. States 0 and 1 rebuild the room's sprite list and then settle
 * in state 2. State 2 routes taps to the quit prompt (5 then 6), a choice dialog (10), an item
 * change flow (20, then 21 or 25) or, when stats[12] is positive, the gift sequence (50, 51, 52).
 * Fields such as stateTimer, fadeStep, fadeTarget, giftScale, messageLines and backgroundSprite
 * carry data from update to draw, and textures loaded when a gift starts are released in state 52.
 */
package jp.co.cymevan.nekoatsume;

import java.util.Random;

import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.engine.core.RenderLayer;
import jp.co.cymevan.engine.SoundManager;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.engine.TouchSurface;
import jp.co.cymevan.game.ScrollController;

public class GameScreen extends GameLoopView {
    public FadeEffect fader;
    public int scrollX;
    public int scrollY;
    public GlCanvas canvas;
    public TouchSurface touch;
    public SoundManager sound2;
    public ObjectDrawer sprites;
    public int touchedButton;
    public Random random;
    public SubSystem subSystem;
    public Sprite giftSprite;
    public int noticeCount;
    /**
     * Horizontal room scroll copied from house.x; sprites 1, 3 and 12 to 31 are shifted by -80
     * minus this value every frame in state 2.
     */
    int scrollOffset;
    int selectedIndex;
    boolean catSelected;
    int pendingIndex;
    ScrollController house;
    TextBitmap backgroundSprite;
    int selectedIndex2;
    /**
     * During the gift sequence this holds stats[12] - 1; values below 100 choose the slide-in
     * animation, others the scale-up.
     */
    int fadeStep;
    /**
     * In the slide variant this is the gift sprite's x position, moved from 900 down to 330 in
     * steps of 5.
     */
    int fadeTarget;
    float giftScale;
    int dragOffset;
    int auxValue;
    /**
     * Values used here are 0, 1, 2, 5, 6, 10, 20, 21, 25, 50, 51 and 52; draw2 treats 50 to 59 as
     * the gift overlay.
     */
    private int state;
    /**
     * Update count within the current state; most transitions reset it to 0 before the next state
     * counts it up.
     */
    private int stateTimer;
    /**
     * Read only after busy3 clears; 0 takes the yes branch in states 5 and 20.
     */
    public int actionResult;
    private long elapsedMs;
    private boolean active2;
    private ScrollController listView;
    private boolean holdingTouch = false;
    boolean firstRun = false;
    private boolean exitPending = false;
    public boolean dirty = false;
    public RenderLayer[] layers = new RenderLayer[1];
    public int[] counters = new int[10];
    public int[] workValues = new int[50];
    public byte[] flags = new byte[300];
    public int[] areaByPlace = new int[30];
    public TextBitmap[] images;
    public Sprite[] animators;
    public int[] stats;
    public long[] timestamps;
    public String[] itemNames;
    public int[] dialogIds;
    public boolean[] dialogRead;
    public int[] listOrder;
    public int[] listValues;
    public TextBitmap[] itemImages;
    public int[][] valueTable;
    public boolean[][] flagTable;
    public short[] catIndex;
    String[] adviceList;
    int[] adviceIds;
    int[] catTypeMap;
    int albumIndex;
    private boolean[] canOpen;
    private boolean isMenuOpen;
    private boolean canExit;
    private boolean canConfirm;
    private boolean dialogOpen;
    /**
     * Consecutive updates with at least two touched slots while holdingTouch is set; any break
     * resets it to 0.
     */
    private int holdFrames;
    private boolean isDragging;
    private int dragIndex;
    /**
     * Indexed as [stats[14]][place][k]; entries k = 2 and k = 3 are used as the x and y of a
     * place.
     */
    private int[][][] coordinateSets;
    public String[] albumNames2;
    private boolean fromTitle;
    private int[] albumOfItem;
    private String[] messageLines;
    private boolean busy5;
    private int cooldown;
    public boolean busy3;
    private int[] creditIndices;

    /** Main state machine of the room scene. */
    private void updateState2() {
        // Each case either finishes the frame with break or changes state for the next update;
        // case 0 alone runs straight into case 1.
        switch (state) {
        // Setup that runs once, after which the room is rebuilt by case 1 in the same update.
        case 0:
            this.releaseGoodsImages(0);
            onKeyDown(4);
            this.showMessage("bgm_main");
            scheduleFinish();
            // Falls through to case 1.

        case 1:
            // The draw and touch list is rebuilt from empty on every entry to state 1, so each
            // return here registers the room buttons again.
            sprites.clear();
            canExit = false;
            canConfirm = false;
            sprites.drawImageByIndex(0, 259, 259, -1, null, 10 - canvas.marginX,
                    10 - canvas.marginY, 122, 128, 0, 0);
            // Places 0 and 7 draw their sprite when areaByPlace holds a non-negative entry; a
            // negative entry falls through to the marker drawing below.
            if (areaByPlace[0] >= 0)
                this.drawSprite(1, 0, coordinateSets[stats[14]][0][2],
                        coordinateSets[stats[14]][0][3], 30, 0);
            if (areaByPlace[7] >= 0) {
                this.drawSprite(3, 0, coordinateSets[stats[14]][7][2],
                        coordinateSets[stats[14]][7][3], 30, 1);
            }
            if (isFlag(10)) {
                if (areaByPlace[0] < 0 && canOpen[0]) {
                    // The 104 by 122 marker is offset 52 left and 112 up from the place point, so
                    // a place at (300, 400) gets its marker's corner at (248, 288).
                    sprites.drawImageByIndex(1, 1000, 1000, -1, null,
                            coordinateSets[stats[14]][0][2] - 42 - 10,
                            coordinateSets[stats[14]][0][3] - 102 - 10, 104, 122,
                            42, 0);
                }
                if (areaByPlace[7] < 0 && canOpen[1] && isFlag(20)) {
                    sprites.drawImageByIndex(3, 1000, 1000, -1, null,
                            coordinateSets[stats[14]][7][2] - 42 - 10,
                            coordinateSets[stats[14]][7][3] - 102 - 10, 104, 122,
                            42, 1);
                }
            }
            if (noticeCount > 0) {
                sprites.drawImageByIndex(2, 287, 287, -1, null, 370,
                        canvas.virtualHeight - canvas.marginY - 70, 230, 68, 4, 0);
            }
            // State 2 is set before the advice checks, so state 1 runs for a single update.
            state = 2;
            if (isFlag(21)) {
                clearFlag(21);
                setAdvice(20);
            }
            if (!isFlag(1) && !isFlag(10)) {
                setAdvice(10);
                setEventFlag(0);
            }
            if (isFlag(5)) {
                clearFlag(1);
                setAdvice(18);
            }
            if (isFlag(10)) {
                layoutCatList(true);
            }
            // The clock was set back by more than five minutes since the last update.
            if (isFlag(10) && cooldown <= 0 && elapsedMs / 1000L < -300L) {
                // timestamps[0] minus a negative elapsedMs gives the later time that is printed
                // inside the brackets.
                this.setSystemMessage("\u8fd4\u56de\u4e0a\u6b21\u66f4\u65b0%r\u4e4b\u524d\u7684\u65f6\u95f4\u70b9%r["
                        + formatDateTime(timestamps[0] - elapsedMs) + "]\u4e4b\u540e");
            }
            // Cleared so that no touch target chosen before the rebuild carries into state 2.
            dragIndex = -1;
            pendingIndex = -1;
            applyFlyer();
            break;
        case 2:
            // The reset to state 0 does not break, so the rest of case 2 still runs during this
            // update.
            if (isMenuOpen) {
                exitPending = false;
                firstRun = true;
                scrollX = 2;
                scrollY = 2;
                state = 0;
                stateTimer = 0;
                sprites.clear();
                releaseAllAssets();
            }

            // A hold of more than 40 frames toggles the list display.
            if (countTouchedSlots() >= 2 && holdingTouch) {
                holdFrames++;
            } else {
                holdFrames = 0;
            }
            // After a toggle the counter starts again, so keeping the hold longer toggles once
            // more after another 41 updates.
            if (holdFrames > 40) {
                if (!isDragging) {
                    isDragging = true;
                    initListView();
                } else {
                    isDragging = false;
                    listView = null;
                }
                holdFrames = 0;
            }
            // While the list view is shown it takes the whole update, and button handling and
            // scrolling are skipped.
            if (isDragging) {
                listView.update();
                break;
            }
            if (isFlag(2) && touchedButton < 0 && touch.hasClick()) {
                setAdvice(11);
            }
            if (isFlag(30)) {
                clearFlag(30);
                setAdvice(21);
            } else if (isFlag(31)) {
                clearFlag(31);
                setAdvice(22);
            }
            sprites.setOffset(1, -80 - scrollOffset, 0);
            sprites.setOffset(3, -80 - scrollOffset, 0);
            for (int i = 12; i < 32; i++) {
                sprites.setOffset(i, -80 - scrollOffset, 0);
            }
            // stats[12] holds a cat index plus one, so 0 means no gift; for example stats[12] = 3
            // gives fadeStep 2.
            if (cooldown == 0 && stats[12] > 0) {
                // Gift animation start.
                scrollOffset = (int) house.x;
                sprites.clear();
                fadeStep = stats[12] - 1;
                // The cat index is mapped through catTypeMap; the result later selects adviceIds
                // here and the adviceList text drawn in state 52.
                selectedIndex2 = catTypeMap[catIndex[fadeStep]];
                String msg = albumNames2[fadeStep] + "%r送出了【礼物】";
                // Fills messageLines, which draw2 prints in state 52.
                TouchSurface.measureText(msg, messageLines);
                this.setNekoSprite(fadeStep);
                // An earlier texture is released before the reference is replaced, so the older
                // one is not left loaded.
                if (backgroundSprite != null) {
                    touch.releaseTexture(backgroundSprite);
                    backgroundSprite = null;
                }
                // Slot 0 must stay loaded while the frame texture is created from it, and is freed
                // straight after so it can be reused for the animation data.
                touch.loadResource(0, "img_takara");
                backgroundSprite = touch.createFrameTexture(0, adviceIds[selectedIndex2]);
                touch.releaseResource(0);
                touch.loadResource(0, "anm_sys_anime");
                touch.loadResource(1, "img_sys_anime");
                animators[1] = new Sprite(touch);
                animators[1].init();
                animators[1].setAnimationData(touch.getFrameData(0, 1), 0);
                animators[1].textures[0] = touch.createFrameTexture(1, 1);
                touch.releaseResource(1);
                touch.releaseResource(0);
                // The slide variant starts the sprite at x 900; the scale variant draws at x 320
                // and grows from scale 0.
                if (fadeStep < 100) {
                    fadeTarget = 900;
                } else {
                    fadeTarget = 320;
                    giftScale = 0.0F;
                }
                state = 50;
                stateTimer = 0;
                fader.setTarget(2, 232, 5);
                break;
            }

            // Values 0, 1, 4, 21, 30 and 42 are handled; any other value, including -1, falls
            // through to the scroll check below.
            switch (touchedButton) {
            case 0:
                setupChoiceDialog(9);
                state = 10;
                break;
            case 1:
                // Quit confirmation.
                sound2.playEffect(6);
                setYesNo("结束游戏吗？");
                state = 5;
                break;
            case 4:
                sound2.playEffect(0);
                setFadeParams(7, 4, 4);
                sprites.suspend(5);
                sprites.freeze(0);
                break;
            case 21:
                // A long press on a list entry stores its index in pendingIndex; a short tap maps
                // it through albumOfItem into dragIndex instead.
                if (sprites.longPress) {
                    sound2.playEffect(0);
                    pendingIndex = sprites.getTouchedIndex(0);
                    setFadeParams(11, 0, 0);
                    sprites.suspend(5);
                    sprites.freeze(0);
                } else {
                    int t = albumOfItem[sprites.getTouchedIndex(0)];
                    sound2.playEffect(0);
                    dragIndex = t;
                    setFadeParams(4, 4, 4);
                    sprites.freeze(0);
                }
                break;
            // Touched index 0 selects place 0 and any other index selects place 7, through 0 +
            // albumIndex * 7.
            case 30:
                if (sprites.getTouchedIndex(0) == 0) {
                    albumIndex = 0;
                } else {
                    albumIndex = 1;
                }
                this.confirmChange(areaByPlace[0 + albumIndex * 7]);
                // Sprites 28 and 29 are removed again by state 20 once busy3 clears, and state 20
                // handles touchedButton 10 and 11.
                sprites.drawImageByIndex(28, 13, 13, -1, null, 121, 250, 58, 88,
                        10, 0);
                sprites.drawImageByIndex(29, 14, 14, -1, null, 481, 250, 58, 88,
                        11, 0);
                state = 20;
                sound2.playEffect(6);
                break;
            case 42:
                // Touched index 0 or 1 hides marker sprite 1 or 3 (1 + i * 2), the same ids state
                // 1 draws for places 0 and 7.
                canOpen[sprites.getTouchedIndex(0)] = false;
                sprites.remove(1 + sprites.getTouchedIndex(0) * 2);
                this.setSystemMessage("已经添加了原来没有的%r「新商品」%r快去看看吧");
                break;
            }
            // Scrolling follows the finger only when no button was hit during this update.
            if (touchedButton < 0) {
                this.trackScroll();
            }
            break;
        // Waiting for the answer to the quit confirmation.
        case 5:
            // Nothing happens until busy3 clears; yes fades to 255 and leaves through state 6, any
            // other answer returns to state 2.
            if (!this.busy3) {
                if (actionResult == 0) {
                    state = 6;
                    stateTimer = 0;
                    fader.setTarget(0, 255, 64);
                } else {
                    state = 2;
                    sound2.playEffect(1);
                }
            }
            break;
        case 6:
            stateTimer++;
            // exitApp is called from the fifth update in state 6 onwards.
            if (stateTimer > 4) {
                exitApp();
            }
            break;
        case 10:
            // State 1 is entered only once updateState3 reports true; until then the dialog keeps
            // getting updates.
            if (updateState3()) {
                state = 1;
                break;
            }
            break;

        case 20:
            // Cleared only when no pointer is down, so one swipe changes the selection once per
            // touch.
            if (!touch.hasActivePointer()) {
                catSelected = false;
            }
            // Only a drag inside the 300 by 260 box at (170, 160) that hit no button is treated as
            // a swipe.
            if (touchedButton == -1 && !catSelected
                    && touch.isDragged(170, 160, 300, 260)) {
                // A horizontal swipe of more than 80 pixels switches the selection.
                if (touch.curX[touch.hitIndex] - touch.downX[touch.hitIndex] > 80) {
                    touchedButton = 10;
                    catSelected = true;
                } else if (touch.curX[touch.hitIndex] - touch.downX[touch.hitIndex] < -80) {
                    touchedButton = 11;
                    catSelected = true;
                }
            }
            switch (touchedButton) {
            case 10:
                this.confirmChange(cycleRoomIndex(selectedIndex, -1));
                sound2.playEffect(2);
                break;
            case 11:
                this.confirmChange(cycleRoomIndex(selectedIndex, 1));
                sound2.playEffect(2);
                break;
            }
            if (!this.busy3) {
                dialogOpen = false;
                sprites.remove(28);
                sprites.remove(29);
                if (actionResult == 0) {
                    // Index 0 skips the stock check; any other index with a flags count of 0 goes
                    // to the shortage message in state 25.
                    if (selectedIndex != 0 && flags[selectedIndex] == 0) {
                        this.setSystemMessage(itemNames[selectedIndex] + "所持%r数量不足");
                        state = 25;
                        break;
                    }
                    state = 21;
                    stateTimer = 0;
                    fader.setTarget(0, 255, 64);
                } else {
                    state = 1;
                    sound2.playEffect(1);
                }
            }
            break;
        case 21:
            // Waits six updates while the fade set in state 20 covers the screen, then applies the
            // change and fades back.
            if (stateTimer > 5) {
                setSlotAnim(dragOffset, selectedIndex);
                state = 1;
                sound2.playEffect(4);
                stateTimer = 0;
                fader.setTarget(0, 0, 64);
            } else {
                stateTimer++;
            }
            break;
        // Not enough items in stock.
        case 25:
            // Waits until busy5 clears, meaning the shortage message is gone, before the fade
            // parameters are set.
            if (!this.busy5) {
                setFadeParams(6, 4, 4);
                fromTitle = true;
                sprites.suspend(5);
                sprites.suspend(6);
                sprites.suspend(0);
                sprites.freeze(0);
            }
            break;
        // Gift appearing.
        case 50:
            if (giftSprite != null) {
                giftSprite.update();
            }
            stateTimer++;
            if (fadeStep < 100) {
                // After 40 updates the sprite moves 5 per update, so going from 900 to 330 takes
                // 114 more updates.
                if (stateTimer > 40) {
                    fadeTarget -= 5;
                    if (fadeTarget <= 330) {
                        fadeTarget = 330;
                        state = 51;
                        stateTimer = 0;
                        if (giftSprite != null) {
                            giftSprite.setState(1);
                        }
                    }
                }
            } else {
                if (stateTimer > 80) {
                    // After 80 updates the scale rises 0.03 per update and is clamped at 1.0,
                    // which the 34th step reaches.
                    giftScale += 0.03F;
                    if (giftScale >= 1.0F) {
                        giftScale = 1.0F;
                        state = 51;
                        stateTimer = 0;
                    }
                }
            }
            break;
        case 51:
            stateTimer++;
            // Setting flag catIndex + 100 and clearing stats[12] keeps state 2 from starting the
            // same gift again.
            if (stateTimer > 10 && touch.hasClick()) {
                sound2.playEffect(7);
                state = 52;
                stateTimer = 0;
                setFlag(catIndex[fadeStep] + 100);
                stats[12] = 0;
                initEGL();
            }
            break;
        // Gift received; a tap closes it.
        case 52:
            animators[1].update();
            stateTimer++;
            // The gift sprite, the background texture and animators[1] are all released before
            // state 1 rebuilds the room.
            if (stateTimer > 10 && touch.hasClick()) {
                if (giftSprite != null) {
                    giftSprite.release();
                    giftSprite = null;
                }
                if (backgroundSprite != null) {
                    touch.releaseTexture(backgroundSprite);
                    backgroundSprite = null;
                }
                animators[1].release();
                fader.setTarget(2, 0, 64);
                state = 1;
            }
            break;
        }
    }

    /** Draws the room scene, or the gift display while one is shown. */
    private void draw2() {
        this.drawRoom(true);
        fader.draw(2);


        // States 50 to 59 draw only the gift overlay above the room and return before the top bar
        // and list rows.
        if (state >= 50 && state < 60) {
            if (fadeStep < 100) {
                if (giftSprite != null) {
                    giftSprite.draw(canvas, fadeTarget, 640, 0, 0);
                }
            } else {
                if (giftScale > 0.0F) {
                    // The scale is reset after the draw so that later drawing this frame is not
                    // scaled.
                    canvas.setScale(giftScale, giftScale, giftScale);
                    if (giftSprite != null) {
                        giftSprite.draw(canvas, 320, 640, 0, 0);
                    }
                    canvas.resetScale();
                }
            }
            if (state == 52) {
                canvas.drawImage(images[326], 320.0F, 200.0F, 1);
                canvas.drawImage(backgroundSprite, 320.0F, 370.0F, 3);
                canvas.setFontSize(24);
                canvas.drawString(adviceList[selectedIndex2], 320.0F, 230.0F, 1);
                canvas.drawImage(images[349], creditIndices[0], 680.0F, 0);
                for (int i = 0; i < 4; i++) {
                    if (!messageLines[i].equals("")) {
                        canvas.drawString(messageLines[i],
                                creditIndices[0] + 48, i * 36 + 716 + 2, 0);
                    }
                }
                animators[1].draw(canvas, 320, 330, 0, 0);
            }
            return;
        }


        this.drawTopBar();
        // List rows are drawn only while the hold-toggled list view is on.
        if (isDragging) {
            drawRows();
        }
    }

    /** Follows the room scroll. */
    private void trackScroll() {
        // The room scroll tracks house only while flag 20 is set; otherwise scrollOffset keeps its
        // last value.
        if (isFlag(20)) {
            house.update();
            scrollOffset = (int) house.x;
        }
    }

    /** Draws the image, name and stock of the selected item. */
    private void drawItemDetail() {
        // areaIndex stays 0, so getProgressFraction gets 1 when dragOffset is nonzero and 0
        // otherwise.
        int areaIndex = 0;
        this.drawTiledBackdrop(170, 160, 300, 260);

        int i = this.selectedIndex;
        canvas.drawImage(itemImages[dialogIds[i]], 320.0F, 250.0F, 1);
        canvas.setFontSize(28);
        canvas.setColor(0, 0, 0);
        canvas.drawString(itemNames[i], 320.0F, 180.0F, 1);
        // The stock count at (440, 360) is shown only for items whose dialogRead entry is set.
        if (dialogRead[i]) {
            drawAt(flags[selectedIndex], 440, 360);
        }
        // The progress bar is shown only when the selected item is the one stored for place
        // dragOffset.
        if (selectedIndex == areaByPlace[dragOffset]) {
            this.drawProgressBar(200, 370, 240, this.getProgressFraction(dragOffset != 0 ? 1 : areaIndex));

        }
    }

    private void resetPanelFlag() {
        active2 = false;
    }

    /**
     * Both panels sit 50 above the bottom margin, and the stats[5] and stats[6] values are drawn
     * 38 below the panel top.
     */
    private void drawTopBar() {
        canvas.drawImage(images[250], 8.0F, canvas.virtualHeight - canvas.marginY - 50, 0);
        this.drawSpriteAt(stats[5], 160.0F, canvas.virtualHeight - canvas.marginY - 50 + 38, 5);
        canvas.drawImage(images[251], 178.0F, canvas.virtualHeight - canvas.marginY - 50, 0);
        this.drawSpriteAt(stats[6], 341.0F, canvas.virtualHeight - canvas.marginY - 50 + 38, 4);
    }

    /**
     * Draws only the stats[6] panel, moved from x 178 to x 96.
     */
    private void drawBottomBar() {
        canvas.drawImage(images[251], 96.0F, canvas.virtualHeight - canvas.marginY - 50, 0);
        this.drawSpriteAt(stats[6], 259.0F, canvas.virtualHeight - canvas.marginY - 50 + 38, 4);
    }
}
