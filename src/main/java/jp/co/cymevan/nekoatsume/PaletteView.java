package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.TextEngine;

/**
 * The message window: the engine's TextEngine fed by the script's messages (DataLoader.handleMessage
 * starts a text here). TextEngine only renders each line into pageTextures; this class draws them,
 * line i at (frameX, frameY + i * lineHeight). GameScreen places the window with setMargins and
 * fills colorTable from its cells palette.
 */
public class PaletteView extends TextEngine {
    // Four lines 36 pixels apart, as in GameScreen's own message box (messageLines, drawMessageWindow).
    private static final int LINES = 4;
    private static final int LINE_HEIGHT = 36;

    /** Linked by GameScreen after both objects exist; nothing here reads it. */
    public DataLoader dataLoader;
    /** Set to 27 by GameScreen; nothing in the tree reads it. */
    public int limit;

    public PaletteView(GameScreen game) {
        super(game.canvas, LINES, 0, 0, 0, LINE_HEIGHT);
    }

    /**
     * Called once a frame: advances the running text by n characters, or, on a tap, to the next
     * wait (a tap also passes a %w wait once its short hold has run out), then draws the lines
     * rendered so far while the window is active. A text that has ended closes on a tap (%F closes
     * it at once). Any tap of the frame counts, also one that a button or box took before the window
     * (hasClick answers the first taker only), so the window does not stay over later screens.
     */
    public void updateSlot(int n, GameScreen game) {
        boolean tap = false;
        for (boolean pressed : game.touch.pressedThisFrame) {
            tap |= pressed;
        }
        if (tap && !isRunning) {
            stop();
        }
        advanceIfRunning(n, tap, false);
        for (int i = 0; isActive && i < pageCount; i++) {
            game.canvas.drawGlyph(pageTextures[i], frameX, frameY + i * lineHeight, 0); // skips a null line
        }
    }

    /** Every tag is processed: runLoop drops a tag when this returns false. */
    @Override
    public boolean canSkip(boolean instant) {
        return true;
    }
}
