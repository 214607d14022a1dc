package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.game.SelectionMenu;

// ============================================================
// ObjectDrawer: SelectionMenu whose triggers take their images
// from the game's image table and are drawn with tinted
// pressed and disabled states.
// ============================================================
public class ObjectDrawer extends SelectionMenu {

    /**
     * Triggers whose image is given by game image index, drawn with a darker tint when disabled
     * and a lighter one when pressed.
     */
    protected int[] imageIndex;     // size 32 - index into the game's image table
    protected boolean[] pictureMode; // size 32 - picture (full image) mode vs box mode
    protected boolean[] mirrored;   // size 32
    protected boolean[] dirty;      // size 32
    private GameScreen game;
    private int[] scratchInts;    // size 4
    private int[] layerOrder;     // size 32
    private float[] savedColor;   // size 3 (savedR, savedG, savedB)

    public ObjectDrawer(GameScreen screen) {
        super(screen.canvas, screen.touch);
        this.imageIndex = new int[32];
        this.pictureMode = new boolean[32];
        this.mirrored = new boolean[32];
        this.dirty = new boolean[32];
        this.scratchInts = new int[4];
        this.layerOrder = new int[32];
        this.savedColor = new float[3];
        this.game = screen;
        this.baseColor = screen.canvas.packRgb(255, 255, 255);
        this.delayFrames = 30;
        this.frameCount = 0;
    }

    // ============================================================
    // Color save/restore for disabled trigger rendering
    // ============================================================

    /** Save current tint color and apply 50% gray. */
    private void pushColor() {
        this.savedColor[0] = this.canvas.tint[0];
        this.savedColor[1] = this.canvas.tint[1];
        this.savedColor[2] = this.canvas.tint[2];
        this.canvas.pushTint(0.5F, 0.5F, 0.5F);
    }

    /** Restore tint color saved by pushColor. */
    private void popColor() {
        this.canvas.tint[0] = this.savedColor[0];
        this.canvas.tint[1] = this.savedColor[1];
        this.canvas.tint[2] = this.savedColor[2];
    }

    // ============================================================
    // Trigger setup
    // ============================================================

    /** 複数画像指定で画像を設定 */
    public void setTriggerByIndex(int triggerIdx, int texIdx, int pressedTexIdx, int iconTexIdx,
                                 String text, int x, int y, int w, int h, int action, int param) {
        // Indices 1000 and up are markers, not images: 1000 polygon, 1001 mirrored. The third
        // index has no upper check.
        setTrigger(triggerIdx,
                (texIdx >= 0 && texIdx < 1000) ? this.game.images[texIdx] : null,
                (pressedTexIdx >= 0 && pressedTexIdx < 1000) ? this.game.images[pressedTexIdx] : null,
                (iconTexIdx >= 0) ? this.game.images[iconTexIdx] : null,
                text, x, y, w, h, action, param);

        // Index 1000 marks a polygon trigger
        if (texIdx == 1000) {
            this.polygonMode[triggerIdx] = true;
        }

        // Index 1001 for the second image sets the mirrored flag
        this.mirrored[triggerIdx] = false;
        if (pressedTexIdx == 1001) {
            this.mirrored[triggerIdx] = true;
        }

        this.imageIndex[triggerIdx] = texIdx;
        this.dirty[triggerIdx] = false;
    }

    /** Resets the picture mode and layer order of the trigger. */
    @Override
    public void setTrigger(int triggerIdx, TextBitmap normalImage, TextBitmap pressedImage,
                           TextBitmap iconImage, String text, int x, int y,
                           int w, int h, int action, int param) {
        super.setTrigger(triggerIdx, normalImage, pressedImage, iconImage, text, x, y, w, h, action, param);
        this.pictureMode[triggerIdx] = false;
        // -1 means no layer order is set; only this method resets pictureMode.
        this.layerOrder[triggerIdx] = -1;
    }

    /** Resets the mirrored and dirty flags of the trigger. */
    @Override
    public void setToggleTrigger(int triggerIdx, TextBitmap normalImage, TextBitmap pressedImage,
                                 TextBitmap iconImage, String text, int x, int y,
                                 int w, int h, boolean toggledOn, int action, int param) {
        super.setToggleTrigger(triggerIdx, normalImage, pressedImage, iconImage, text, x, y,
                w, h, toggledOn, action, param);
        this.mirrored[triggerIdx] = false;
        this.dirty[triggerIdx] = false;
    }

    /** Sets a polygon trigger whose points are offset by the given position. */
    public void setPoints(int triggerIdx, int[][] points, int offsetX, int offsetY, int action, int param) {
        // Polygon source (index 1000)
        setTriggerByIndex(triggerIdx, 1000, -1, -1, null, 0, 0, 0, 0, action, param);
        // Copy points and offset them
        this.points[triggerIdx] = new int[points.length][2];
        for (int i = 0; i < points.length; i++) {
            this.points[triggerIdx][i][0] = points[i][0] + offsetX;
            this.points[triggerIdx][i][1] = points[i][1] + offsetY;
        }
    }

    // ============================================================
    // Overridden input methods - no-ops
    // ============================================================

    @Override
    public void playSound(int soundId, int volume) {
    }

    // ============================================================
    // Render all active triggers
    // ============================================================
    @Override
    public void draw(int layerFilter) {
        // frameCount is reset on every draw.
        this.frameCount = 0;
        for (int i = 0; i < 32; i++) {
            // Skip if not in use, wrong layer, or polygon trigger
            if (!this.active[i] || layerFilter != this.layer[i] || this.polygonMode[i]) {
                continue;
            }

            // Disabled triggers are drawn darkened
            if (!this.enabled[i]) {
                this.pushColor();
            }

            int drawX = this.posX[i];
            int drawY = this.posY[i];
            TextBitmap tex = this.images[i];
            int texW;
            int texH;

            if (this.pictureMode[i]) {
                // 画像表示モード
                TextBitmap displayTex = tex;
                // In picture mode a pressed trigger swaps images with no tint.
                if (this.pressed[i] && this.pressedImages[i] != null) {
                    displayTex = this.pressedImages[i];
                }
                texW = displayTex.width;
                texH = displayTex.height;
                this.canvas.drawGlyph(displayTex, drawX, drawY, 0);
                // Draw the icon centred on the image
                if (this.icons[i] != null) {
                    // Anchor 3 centres the icon at the middle of the image; the integer halving
                    // rounds down, for example width 45 gives 22.
                    this.canvas.drawGlyph(this.icons[i], (float) (drawX + texW / 2), (float) (drawY + texH / 2), 3);
                }
            } else {
                // 画像選択モード
                TextBitmap displayTex = tex;
                texW = tex.width;
                texH = tex.height;

                boolean applyTint = false;
                if (this.pressed[i] && this.pressedImages[i] != null) {
                    // If the pressed image is the same as the normal one, a bluish tint shows the
                    // press instead.
                    if (this.pressedImages[i] == tex) {
                        this.canvas.pushTint(0.8F, 0.8F, 0.95F);
                        applyTint = true;
                    } else {
                        displayTex = this.pressedImages[i];
                    }
                }
                this.canvas.drawGlyph(displayTex, drawX, drawY, 0);
                if (applyTint) {
                    this.canvas.restoreTint();
                }

                // Draw the icon centred on the image
                if (this.icons[i] != null) {
                    this.canvas.drawGlyph(this.icons[i], (float) (drawX + texW / 2), (float) (drawY + texH / 2), 3);
                }
            }

            // Draw trigger text
            if (this.labels[i] != null && !this.labels[i].equals("")) {
                this.canvas.setColor(this.textColors[i]);
                this.canvas.setTextSize(this.textSizes[i]);
                this.canvas.drawText(this.labels[i], (float) (drawX + texW / 2), (float) (drawY + texH / 2), 3);
            }

            // Action 22 notifies the game
            if (this.actions[i] == 22) {
                this.game.drawCoinShopBadge();
            }

            if (!this.enabled[i]) {
                this.popColor();
            }
        }

        // Drawn after this loop, so the base class output appears on top.
        super.draw(layerFilter);
    }

    @Override
    public boolean isMoveUp() { return false; }
    @Override
    public boolean isMoveDown() { return false; }
    @Override
    public boolean isMoveRight() { return false; }
    @Override
    public boolean isMoveLeft() { return false; }
    @Override
    public boolean isConfirm() { return false; }
}
