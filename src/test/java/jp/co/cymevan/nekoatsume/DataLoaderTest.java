package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import gpu.RecordingGl;
import jp.co.cymevan.engine.StandInSystems;

/**
 * Runs src/test/res/drawable/dataloader_script (90 bytes, one label ENTRY_04_TAKARA): opcode 1000
 * with section 4 and two advice records (types 1 and 3, then the -1 end), the message
 * ("Tama", "Hello"), which yields, and the end of the slot; then the game's own evt00_data
 * (tools/make_res.py), all four labels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the message renders a line of text
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    @Test
    public void sectionFourFillsTheAdviceTablesAndTheMessageReachesTheWindow() {
        GameScreen screen = screen();
        assertEquals("the message yields once", 2, run(screen, "dataloader_script", "ENTRY_04_TAKARA"));
        assertEquals(2, screen.itemCount);
        assertArrayEquals(new int[] { 0, 2 }, Arrays.copyOf(screen.treasureIconIds, 2));
        assertArrayEquals(new int[] { 1, 3 }, Arrays.copyOf(screen.treasureTypes, 2));
        assertArrayEquals(new String[] { "Bell", "Ball" }, Arrays.copyOf(screen.treasureNames, 2));
        assertArrayEquals(new String[] { "evt_bell", "evt_ball" }, Arrays.copyOf(screen.treasureTexts, 2));
        assertArrayEquals(new int[] { 7, 9 }, Arrays.copyOf(screen.treasureFrameIds, 2));
        assertEquals(0, screen.treasureIndexByType[1]);
        assertEquals(1, screen.treasureIndexByType[3]);
        assertEquals("Tama", screen.scriptWindow.speakerName);
        assertEquals("Hello", screen.scriptWindow.script);
        assertTrue(screen.scriptWindow.isRunning);
    }

    @Test
    public void theGamesDataScriptFillsItsTables() {
        GameScreen screen = screen();
        for (String label : new String[] { "ENTRY_01_NEKO", "ENTRY_02_GOODS", "ENTRY_03_SHOP", "ENTRY_04_TAKARA" }) {
            run(screen, "evt00_data", label); // in the title loop's order
        }
        assertEquals("title_ground", screen.groupImageNames[0][0]); // section 0: image groups, sounds, advice rows
        assertEquals(246, screen.groupImageIds[0][0]);
        assertEquals("se_tap", screen.soundNames[0]);
        assertEquals("Welcome to the yard.", screen.labels3[10][0]);
        assertEquals("Cat A", screen.baseNames[0]); // section 1: the cats
        assertEquals("Cat S", screen.baseNames[100]);
        assertTrue(screen.unlockedFlags[4] && !screen.unlockedFlags[5]);
        assertEquals(14, screen.goodsCount); // section 2: foods and goods
        assertEquals("Food 1", screen.itemNames[0]);
        assertEquals("House Expansion", screen.itemNames[95]);
        assertEquals(11, screen.shopItemCounts[0]); // section 3: the shop, in its order
        assertEquals(98, screen.shopItemIds[0][0]);
        assertEquals(6, screen.itemCount); // section 4: the treasures, then the message for the window
        assertEquals("Memento 1", screen.treasureNames[0]);
        assertEquals("Welcome to the yard!%w%F", screen.scriptWindow.script);
    }

    @Test
    public void theCatsLoadedAgainKeepTheirRectTotals() {
        GameScreen screen = screen();
        run(screen, "evt00_data", "ENTRY_01_NEKO");
        int[] once = screen.slotCounts.clone();
        run(screen, "evt00_data", "ENTRY_01_NEKO");
        assertArrayEquals(once, screen.slotCounts);
    }

    /** As GameScreen.onCreate: canvas and touch from the loop, then the window and the loader. */
    private static GameScreen screen() {
        GameScreen screen = new GameScreen(Robolectric.buildActivity(GActivity.class).get());
        StandInSystems.attach(screen, new RecordingGl());
        screen.canvas = screen.getGraphics();
        screen.touch = screen.getGSystem();
        screen.scriptWindow = new PaletteView(screen);
        screen.dataLoader = new DataLoader(screen);
        return screen;
    }

    /** As GameScreen's title loop: loads the label and runs until no slot is active; the frames it took. */
    private static int run(GameScreen screen, String script, String label) {
        assertEquals(0, screen.dataLoader.loadScript(script, label));
        int frames = 0;
        do {
            screen.dataLoader.runUnmasked(0);
            frames++;
        } while (screen.dataLoader.countActive() != 0);
        return frames;
    }
}
