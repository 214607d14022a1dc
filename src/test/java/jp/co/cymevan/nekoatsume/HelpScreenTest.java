package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.game.ScrollController;

/** The help (screen 10) from the yard's menu: page 1's text and picture, its scroll, paging, back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the game renders its texts
public class HelpScreenTest {

    private final GameRun run;

    public HelpScreenTest() throws Exception {
        run = new GameRun();
    }

    @After
    public void tearDown() throws InterruptedException {
        run.stop();
    }

    /** Whether the last frame drew the picture. */
    private boolean drew(TextBitmap image) {
        return image != null && run.gpu.lastFrame().stream().anyMatch(d -> d.texture == image.textureName);
    }

    /** Whether the last frame drew the text. */
    private boolean drew(String text) {
        TextBitmap[] texts = ReflectionHelpers.getField(run.game.getGraphics(), "glyphs");
        return Arrays.stream(texts).anyMatch(t -> t != null && ("STR:" + text).equals(t.sourceText) && drew(t));
    }

    @Test
    public void helpShowsScrollsAndPagesItsRowsAndBackReturnsToTheYard() throws Exception {
        run.frames(60); // the yard takes taps again after the tutorial's advices
        run.tap(60, 60); // menu
        run.frames(30);
        run.tap(464, 617); // MORE
        run.frames(20);
        run.tap(264, 419); // HELP
        run.frames(40);
        assertTrue(drew("Help page 1: the yard") && drew(run.game.images[102]));
        run.drag(320, 800, 320, 400);
        run.frames(30);
        assertTrue(((ScrollController) run.get("pageScroller")).scrollY > 0 && drew("Help page 1, line 22."));
        run.tap(610, 425); // next
        assertEquals(1, run.get("pageIndex"));
        assertTrue(drew("Help page 2: food"));
        run.tap(60, 60); // back
        run.frames(30);
        assertEquals(3, run.game.procId);
    }
}
