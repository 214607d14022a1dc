package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.engine.TouchSurface;
import jp.co.cymevan.game.ScrollController;

public class GameScreen extends GameLoopView {
    // list panel: x, y, width, height, scroll bar x
    static private final int[] buttonXs = {0x28, 0x8C, 0x208, 0x2B8, 0x23A};

    public TouchSurface touch;

    public GActivity activity;
    private ScrollController listView;

    public GlCanvas canvas;

    int stateCounter;

    boolean finished2 = false;
    private ExManager dialogScene;

    public String[][] textTable;
    public short[][] shortTable;
    public int[] slotValues;
    public int[] slotStates;
    public TextBitmap[] slotTextures;
    public TextBitmap[] slotIcons;
    public int[][] slotGrid;
    public int[][] slotParams;
    public boolean[][] slotFlags;

    private int bonusCount;
    private int creditCount;
    private String[] creditLabels;
    private int[] bonusIds;
    private int[] bonusChances;
    private TextBitmap[] bonusImages;
    private int[] adIds;
    private String[] adUrls;
    private String[] adTexts;
    private int[][] creditGrid;

    private void initListView() {
        int l0 = buttonXs[0];
        int l1 = buttonXs[1];
        int l2 = buttonXs[2];
        int l5 = buttonXs[3];
        int l6 = buttonXs[2];
        int l7 = 0x3e8;
        float f0 = 0.95F;
        listView = new ScrollController(touch, l0, l1, l2, l5, l6, l7, f0);

        int dx = buttonXs[4];
        int dy = buttonXs[1];
        int dw = 0x3c;
        int dh = buttonXs[3];
        int contentHeight = creditCount * 0x20 + 0x96;
        if (contentHeight < buttonXs[3]) {
            contentHeight = buttonXs[3];
        }
        listView.setContentArea(buttonXs[0], buttonXs[1], buttonXs[2], l5, l6, contentHeight);
        listView.setBarArea(dx, dy, dw, dh);
    }

    private void drawRows() {
        drawTiledBackdrop(buttonXs[0], buttonXs[1], buttonXs[2], buttonXs[3]);
        int l0 = buttonXs[0];
        int l1 = buttonXs[1];
        int i2 = buttonXs[2];
        int i3 = buttonXs[3] - 0x1C;
        canvas.setClip(l0, l1 + 0xD, i2, i3);

        for (int l4 = 0; l4 < creditCount; l4++) {
            GlCanvas glcanvas = canvas;
            float f0 = buttonXs[0] + 0x28;
            float f1 = buttonXs[1] + l4 * 0x22 - listView.scrollY + 32.0F;
            glcanvas.drawString(creditLabels[l4], f0, f1, 0);
        }

        canvas.clearClip();

        l0 = listView.left + 0x14;
        l1 = listView.top;
        int l8 = listView.viewHeight;
        int l9 = listView.contentHeight;
        int l10 = listView.barOffset;
        InfoPanel
            .drawFrame(this, l0, l1, l8, l9, l10);
    }

    private int countTouchedSlots() {
        int l1 = 0;
        for (int l0 = 0; l0 < 4; l0++) {
            int l2 = touch.isPointerInRect(l0, -canvas.originX, -canvas.originY,
                canvas.width, canvas.height)
                ? 1
                : 0;
            l1 += l2;
        }

        return l1;
    }

    private void scheduleStart() {
        if(!activity.adsDisabled) {
            if(activity.retryTask != null) {
                activity.mainHandler.removeCallbacks(activity.retryTask);
                activity.retryTask = null;
            }

            activity.mainHandler.post(activity.retryTask = new ShowAdContainerRunnable(this));
        }
    }

    private void scheduleFinish() {
        if(!this.activity.adsDisabled) {
            if(!finished2) {
                if(activity.retryTask != null) {
                    activity.mainHandler.removeCallbacks(activity.retryTask);
                    activity.retryTask = null;
                }

                GActivity g = activity;
                g.mainHandler.post(g.retryTask = new HideAdContainerRunnable(this));
            }
        }

    }

    private void loadFlyer() {
        this.dialogScene = new ExManager(this, this.activity.retryHandler, this.activity.pollTask);
        this.dialogScene.start("http://www.flyer-host.example/app/ex_extra/ex_flyer.html");
        this.bonusCount = 0;
    }

    private void applyFlyer() {
        if(this.dialogScene != null) {
            int l0 = this.dialogScene.poll();
            if(l0 >= 0) {
                switch(l0) {
                    case 1:
                        this.bonusCount = this.dialogScene.readInt();
                        int maxBonus = Math.min(Math.min(this.bonusIds.length, this.bonusChances.length),
                            Math.min(Math.min(this.adIds.length, this.adTexts.length),
                                Math.min(this.adUrls.length, this.bonusImages.length)));
                        if(this.bonusCount > maxBonus)
                            this.bonusCount = maxBonus;
                        int l2 = this.bonusCount;
                        if(l2 <= 0)
                            break;

                        touch.loadResource(0, "img_flyer");
                        l2 = 0;

                        for(int l3 = 0; l3 < this.bonusCount; l3++) {
                            int bonusId = this.dialogScene.readInt();
                            if(bonusId < 0 || bonusId >= this.creditGrid.length
                                    || this.creditGrid[bonusId] == null || this.creditGrid[bonusId].length == 0) {
                                this.bonusCount = l3;
                                break;
                            }
                            this.bonusIds[l3] = bonusId;
                            // running total of the values read so far
                            l2 += this.dialogScene.readInt();
                            this.bonusChances[l3] = l2;
                            this.adIds[l3] = this.dialogScene.readInt();
                            this.adTexts[l3] = this.dialogScene.readToken();
                            this.adUrls[l3] = this.dialogScene.readToken();
                            if(this.bonusImages[l3] != null)
                                touch.releaseTexture(this.bonusImages[l3]);

                            if(this.creditGrid[this.bonusIds[l3]][0] >= 0) {
                                TouchSurface graphics = touch;
                                int l4 = this.creditGrid[this.bonusIds[l3]][0];
                                this.bonusImages[l3] = graphics.createFrameTexture(0, l4);
                            }
                        }

                        touch.releaseResource(0);
                        break;
                    default:
                        break;
                }

                this.dialogScene = null;
            }
        }

    }
}
