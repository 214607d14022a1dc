/*
 * Draws the game screen's per-frame overlays and handles its settings, action and ad-list screens,
 * all working from shared fields rather than parameters. The drawing methods read `state`,
 * `cameraMode`, `stats` and the image table to choose what to paint over the room. The input
 * handlers react to `touchedId`, which is set elsewhere before they run, and they change volume
 * and quality settings, restart the scene or launch outside intents through `activity`. Slider
 * geometry ties `handleInput` to `drawSliders`: both use 33-pixel steps from the same origin
 * arrays, so changing one means changing the other.
 */
package jp.co.cymevan.nekoatsume;

import android.content.Intent;
import android.net.Uri;
import java.net.URLEncoder;
import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.engine.SoundManager;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.engine.TouchSurface;

// 游戏主屏幕类
public class GameScreen extends GameLoopView {
    // 帧图片大小
    private static final int bounds[] = {286, 242, 246, 164};
    /**
     * Scene ids; a quality change sets both to 2 so the current and the next scene agree after the
     * reset.
     */
    public int sceneId;
    public int nextSceneId;
    public int frameCount2;
    public GlCanvas canvas;
    public TouchSurface touch;
    public SoundManager sound2;
    public ObjectDrawer sprites;
    /**
     * Id of the touched sprite; the switches in handleInput and handleAction branch on it.
     */
    public int touchedId;
    int slideOffset;
    int subCounter;
    InfoPanel albumListPanel;
    /**
     * Selects which overlay drawStateOverlay paints; some values suppress all overlays.
     */
    private int state;
    private int stateTimer;
    public CodeConnectTask pendingLink;
    private int albumIndex2;
    private boolean eventActive;
    private String aikotobaText;
    private String[] fileNames;
    private int scrollPosition;
    private int cameraMode;
    private int giftCount;
    private TextBitmap frameImage;
    private int deleteIndex;
    private int cameraStep;
    private AdvLoader albumList;
    boolean firstRun = false;
    private boolean exitPending = false;
    public boolean suspended = false;
    public TextBitmap[] images;
    /**
     * Settings slots used here: index 2 is sound-effect volume, 3 is music volume (each 0..10),
     * and 16 is the low-quality toggle, flipped between 0 and 1.
     */
    public int[] stats;
    public int[] valueTable;
    public String[][] textTable;
    public boolean[] flagTable;
    public int[] paramTable;
    public int[][] dataTable;
    public int[][] gridTable;
    private TextBitmap[] cachedBitmaps;
    /**
     * Rows of x, y, width, height, indexed by giftCount in frame mode and by 0..cameraStep-1 for
     * the markers.
     */
    private float animationScales[][];
    private boolean finished;
    // 音量滑块的位置
    private int[] homeButtonPosition;
    /**
     * Origin of the sound-effect slider; it plays the same role as homeButtonPosition does for
     * music.
     */
    private int[] menuButtonPosition;
    private boolean isAppRunning;
    private String lastUser;
    private boolean busy5;
    /**
     * x,y origin of the saved-photo message drawn in state 80.
     */
    private int[] creditIndices;
    public GActivity activity;

    /**
     * The room is always drawn first so the overlays land on top of it.
     */
    private void drawStateOverlay() {
        drawRoom(false);
        // Horizontal shift for the markers drawn in the default camera mode. For example,
        // slideOffset 20 moves every marker 100 px left.
        int s1 = -80 - slideOffset;
        if (state == 50 || state == 55 || state == 60 || state == 65 || state == 100 || state == 101 || state == 102 || state == 103 || state == 104 || state == 105 || state == 106) {
            // 这些状态下不绘制叠加层
        } else {
            // Modes 1 and 3 pulse a blue wash over the whole screen. The alpha comes from
            // touch.wave plus 16, so it never fully disappears.
            if (cameraMode == 1 || cameraMode == 3) {
                canvas.setColor(0, 0, 255, touch.wave(frameCount2, 16) + 16);
                canvas.fillScreen();
                canvas.setAlpha(255);
                canvas.drawImage(images[295], 320.0f, 480.0f, 3);
            } else if (cameraMode == 2) {
                // Frame mode grows a box around the selected slot. With animFrameCount 60, integer
                // maths gives lt = imgx-30 and tp = imgy-20, for a box of imgw+60 by imgh+40.
                int animFrameCount = getPicAdder();
                float imgx = animationScales[giftCount][0];
                float imgy = animationScales[giftCount][1];
                float imgw = animationScales[giftCount][2];
                float imgh = animationScales[giftCount][3];
                canvas.setColor(0, 0, 255, touch.wave(frameCount2, 16) + 16);
                canvas.fillRect(imgx - animFrameCount / 2, imgy - (animFrameCount / 2 * 2) / 3, animFrameCount + imgw, animFrameCount * 2 / 3 + imgh);
                canvas.setColor(255, 255, 255, 255);
                float lt = imgx - animFrameCount / 2;
                float rt = lt + imgw + animFrameCount;
                float tp = imgy - animFrameCount / 2 * 2 / 3;
                float bt = tp + imgh + animFrameCount * 2 / 3;
                // Exceptions from the outline drawing are discarded so that the image and arrows
                // below are still drawn.
                try {
                    canvas.drawLine(lt, tp, lt, bt);
                    canvas.drawLine(lt, bt, rt, bt);
                    canvas.drawLine(rt, tp, rt, bt);
                    canvas.drawLine(lt, tp, rt, tp);
                } catch (Exception e) {
                }
                canvas.drawImage(images[295], imgx + imgw / 2.0f, imgy + imgh / 2.0f, 3);
                // The two flags depend on whether the growth is under 200 and above 0.
                drawFrameArrows((int) lt, (int) rt, (int) tp, (int) bt, animFrameCount < 200, animFrameCount > 0);
            } else {
                for (int i = 0; i < cameraStep; i++) {
                    canvas.drawImage(images[327], animationScales[i][0] + animationScales[i][2] / 2.0f + s1, animationScales[i][1] + animationScales[i][3] / 2.0f, 3);
                }
            }
            // One row per cameraMode holds the tint of each of the three icons. The active icon
            // keeps 1.0 and the others are halved, and modes 0 and 2 both highlight the first
            // icon.
            float[][] rate = {{1.0f, 0.5f, 0.5f}, {0.5f, 1.0f, 0.5f}, {1.0f, 0.5f, 0.5f}, {0.5f, 0.5f, 1.0f}};
            // 上方图标，当前模式的图标不变暗
            canvas.setTint(rate[cameraMode][0], rate[cameraMode][0], rate[cameraMode][0]);
            // Subtracting the margins pins the icons to the visible top-left. Icons are spaced 120
            // px apart starting at 130.
            canvas.drawImage(images[296], 10 - canvas.marginX + 1 * 120, 10 - canvas.marginY, 0);
            canvas.setTint(rate[cameraMode][1], rate[cameraMode][1], rate[cameraMode][1]);
            canvas.drawImage(images[297], 10 - canvas.marginX + 2 * 120, 10 - canvas.marginY, 0);
            // The third icon appears only once flag 20 is set.
            if (isFlag(20)) {
                canvas.setTint(rate[cameraMode][2], rate[cameraMode][2], rate[cameraMode][2]);
                canvas.drawImage(images[298], 10 - canvas.marginX + 3 * 120, 10 - canvas.marginY, 0);
            }
            // The tint is reset so later drawing is not dimmed.
            canvas.setTint(1.0f, 1.0f, 1.0f);
            // 状态61
            if (state == 61) {
                drawFlyer();
                canvas.drawImage(images[10], 177.0f, 160.0f, 0);
                // The photo is centred inside the frame image. (286-246)/2+177+2 gives x=199, and
                // it is fitted into the 246x164 inner area.
                drawImageFit(frameImage, (bounds[0] - bounds[2]) / 2 + 177 + 2, 180, bounds[2], bounds[3]);
            }
            // 状态71
            if (state == 71) {
                if (albumListPanel != null) albumListPanel.draw();
            }
            // 状态63
            if (state == 63) {
                canvas.setColor(0, 0, 0, 64);
                canvas.fillScreen();
                canvas.setAlpha(255);
                drawPictureSlot(albumIndex2);
            }
            // 状态64
            if (state == 64) {
                drawFlyer();
                canvas.drawImage(images[10], 177.0f, 160.0f, 0);
                // Same placement as state 61, but it shows the cached bitmap picked by
                // deleteIndex.
                drawImageFit(cachedBitmaps[deleteIndex], (bounds[0] - bounds[2]) / 2 + 177 + 2, 180, bounds[2], bounds[3]);
            }
            // 状态80：照片页面已保存
            if (state == 80) {
                canvas.drawImage(images[349], creditIndices[0], creditIndices[1] + 150, 0);
                canvas.setFontSize(30);
                canvas.setColor(0, 0, 0, 255);
                canvas.drawString("照片页面已保存", creditIndices[0] + 48, creditIndices[1] + 150 + 36 + 0, 0);
                canvas.setFontSize(30);
                canvas.drawImage(images[12], creditIndices[0] + 440, (creditIndices[1] + 130 + 150) + touch.wave(frameCount2 / 2, 8), 0);
                canvas.drawImage(images[10], 177.0f, 160.0f, 0);
                drawImageFit(frameImage, (bounds[0] - bounds[2]) / 2 + 177 + 2, 180, bounds[2], bounds[3]);
            }
            // 状态90
            if (state == 90) {
                drawTopBar();
            }
        }
    }

    // 设置画面的触摸处理
    private void handleInput() {
        // The quality checkbox must respond even while input is disabled. Input is forced on for
        // this one test and then the previous disabled state is restored.
        boolean flag = touch.inputEnabled;
        touch.enableInput();
        if (touch.isTapped(104, 576 + 18, 75, 76)) {
            // XOR keeps the toggle alternating between 0 and 1.
            stats[16] ^= 1;
            initEGL();
        }
        if (!flag) {
            touch.disableInput();
        }
        switch (touchedId) {
            case 1:
                sound2.playSe(1);
                finished = false;
                sprites.clear();
                sprites.add(0, 259, 259, -1, null, 10 - canvas.marginX, 10 - canvas.marginY, 122, 128, 0, 0);
                // If the quality toggle no longer matches eventActive, the scene is torn down and
                // restarted at scene 2 with assets released. Otherwise the case falls into the
                // slider code.
                if (stats[16] != (eventActive ? 1 : 0)) {
                    resetSession();
                    exitPending = false;
                    firstRun = true;
                    sceneId = 2;
                    nextSceneId = 2;
                    state = 0;
                    stateTimer = 0;
                    sprites.clear();
                    releaseAllAssets();
                    break;
                }
                // 设置未变时继续处理滑块
            default:
                // The hit box starts 30 px left and 10 px above the slider and covers 12 steps of
                // 33 px, 80 px high.
                if (touch.isTouching(homeButtonPosition[0] - 30, homeButtonPosition[1] - 10, 33 * 12, 40 * 2)) {
                    // p is the step under the finger. For example, with origin 100 and touch x
                    // 200, p = 3.
                    int p = (touch.curX[touch.hitIndex] - homeButtonPosition[0]) / 33;
                    // The value moves only one step per call toward p, so a knob at 1 reaches 3
                    // after two frames. The clamp keeps it within 0..10 and skips the sound and
                    // volume update at the ends.
                    if (stats[3] < p) {
                        stats[3]++;
                        if (stats[3] > 10) stats[3] = 10;
                        else {
                            sound2.playSe(2);
                            // The 0..10 step is scaled by 10 to set the volume.
                            sound2.setBgmVolume(stats[3] * 10);
                            initEGL();
                        }
                    } else if (stats[3] > p) {
                        stats[3]--;
                        if (stats[3] < 0) stats[3] = 0;
                        else {
                            sound2.playSe(2);
                            sound2.setBgmVolume(stats[3] * 10);
                            initEGL();
                        }
                    }
                }
                if (touch.isTouching(menuButtonPosition[0] - 30, menuButtonPosition[1] - 10, 33 * 12, 40 * 2)) {
                    int p = (touch.curX[touch.hitIndex] - menuButtonPosition[0]) / 33;
                    if (stats[2] < p) {
                        stats[2]++;
                        if (stats[2] > 10) stats[2] = 10;
                        else {
                            sound2.playSe(2);
                            sound2.setSeVolume(stats[2] * 10);
                            initEGL();
                        }
                    } else if (stats[2] > p) {
                        stats[2]--;
                        if (stats[2] < 0) stats[2] = 0;
                        else {
                            sound2.playSe(2);
                            sound2.setSeVolume(stats[2] * 10);
                            initEGL();
                        }
                    }
                }
                break;
        }
    }

    // 音量滑块和画质选项
    private void drawSliders() {
        // Each slider draws a track and then a fill cropped to value*33 px. The knob sits at -40 +
        // value*33 from the origin, which matches the step width used in handleInput.
        canvas.drawImage(images[314], homeButtonPosition[0] - 146, homeButtonPosition[1] + 14, 0);
        canvas.drawImage(images[309], homeButtonPosition[0] - 20, homeButtonPosition[1] + 6, 0);
        canvas.drawImageRegion(images[310], 0, 0, stats[3] * 33, 51, homeButtonPosition[0] - 20, homeButtonPosition[1] + 6, 0);
        canvas.drawImage(images[313], homeButtonPosition[0] - 40 + stats[3] * 33, homeButtonPosition[1] - 8, 0);
        canvas.drawImage(images[315], menuButtonPosition[0] - 146, menuButtonPosition[1] + 14, 0);
        canvas.drawImage(images[309], menuButtonPosition[0] - 20, menuButtonPosition[1] + 6, 0);
        canvas.drawImageRegion(images[310], 0, 0, stats[2] * 33, 51, menuButtonPosition[0] - 20, menuButtonPosition[1] + 6, 0);
        canvas.drawImage(images[313], menuButtonPosition[0] - 40 + stats[2] * 33, menuButtonPosition[1] - 8, 0);
        canvas.drawImage(images[311], 120.0f, 610.0f, 0);
        // The check mark is drawn only while the low-quality toggle is on.
        if (stats[16] != 0) canvas.drawImage(images[312], 120.0f, 610.0f, 0);
        canvas.setFontSize(28);
        canvas.setFontColor(0, 0, 0);
        canvas.drawString("会降低画质", 176.0f, 618.0f, 0);
        canvas.setFontSize(24);
        canvas.drawString("(只有部分内存少的手机会出现这种状况)", 106.0f, 658.0f, 0);
    }


    // 动作按钮
    private void handleAction() {
        // A null lastUser is treated as empty, so the equals check below cannot fail on null.
        if (lastUser == null) lastUser = "";
        if (lastUser.equals("")) {
            // While lastUser is empty, the pending task is polled each call. Once it stops
            // running, its result becomes aikotobaText and the task is dropped.
            if (pendingLink != null && pendingLink.isRunning == false) {
                aikotobaText = pendingLink.result;
                pendingLink = null;
                getTodayAikotoba();
            }

        } else {
            // Otherwise a counter advances once per call, capped at 20; case 41 waits until it
            // reaches 15.
            scrollPosition++;
            if (scrollPosition > 20) scrollPosition = 20;
        }
        // While busy5 is set, no button is handled.
        if (busy5) {
        } else {
            switch (touchedId) {
                case 1:
                    sound2.playSe(1);
                    isAppRunning = false;
                    scheduleFinish();
                    sprites.setState(5);
                    sprites.setCursor(0);
                    sprites.add(0, 259, 259, -1, null, 10 - canvas.marginX, 10 - canvas.marginY, 122, 128, 0, 0);
                    break;
                case 27: // 打开商店页面
                    scheduleFinish();
                    sound2.playSe(7);
                    Uri uri = Uri
                            .parse("market://details?id=com.example.catcollector");
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    activity.startActivity(intent);
                    break;
                case 28: // 推特按钮
                    scheduleFinish();
                    sound2.playSe(7);
                    // The post intent is used only when that package is installed; otherwise a
                    // system message is shown instead. Encoding or launch failures are discarded.
                    if (isPackageInstalled("com.twitter.android")) {
                        try {
                            String tweet = "#" + "";
                            Uri uri1 = Uri
                                    .parse("twitter://post?message= "
                                            + URLEncoder.encode(tweet,
                                            "UTF-8") + "官网  http://www.studio.example/games/neko/index.html");
                            Intent intent1 = new Intent("android.intent.action.VIEW",
                                    uri1);
                            activity.startActivity(intent1);
                        } catch (Exception e) {
                        }
                    } else setSystemMessage("推特%r无法确认");
                    break;
                case 29: { // 点击广告时打开链接
                    int index = sprites.getCursor(0);
                    // poll returns the number of loaded ads, or a negative value while loading.
                    // The cursor must fall within that count before a link is looked up.
                    if (index >= 0 && sprites.getCursor(0) < albumList.poll()) {
                        String url = albumList.getAdLink(sprites.getCursor(0));
                        if (url != null) {
                            sound2.playSe(0);
                            Uri uri1 = Uri.parse(url);
                            Intent intent1 = new Intent("android.intent.action.VIEW",
                                    uri1);
                            activity.startActivity(intent1);
                        }
                    }
                }
                break;

                case 41:
                    if (scrollPosition >= 15) {
                        isAppRunning = false;
                        scheduleFinish();
                        sprites.setState(5);
                        sprites.setCursor(0);
                        sound2.playSe(0);
                        setFadeParams(14, 4, 4);
                        sprites.setState(5);
                        sprites.setCursor(0);
                    }
                    break;
            }
        }
    }

    private void drawAlbumList() {
        drawTodayAikotoba(0, 0);
        canvas.drawImage(images[286], 320.0f, 242 + 40, 1);
        drawTodayAikotoba(1, 0);
        // A negative count means the ads are still loading, so the spinner branch below is taken.
        int picNum = albumList.poll();
        for (int i = 0; i < picNum; i++) {
            TextBitmap bmp = albumList.getAdImage(i);
            // Slots are 157 px apart starting at x=90, so three slots sit at 90, 247 and 404.
            if (bmp != null) canvas.drawImage(bmp, 90 + i * 157, 518.0f, 0);
        }
        if (picNum >= 0) { // 空位用占位图填满
            // With one ad loaded, placeholders fill the slots at 247 and 404.
            for (int i = picNum; i < 3; i++) {
                canvas.drawImage(images[30], 90 + i * 157, 518.0f, 0);
            }
        } else { // 广告加载中，显示旋转图标
            for (int i = 0; i < 3; i++) {
                // The spinners are centred 72 px into each slot. They turn 9 degrees per frame
                // counter step, counter-clockwise because the angle is subtracted from 360.
                canvas.drawImageRotated(images[232], 90 + i * 157 + 72, 518.0f + 72, 3, (360 - frameCount2 * 9) % 360);
            }
        }
    }

}
