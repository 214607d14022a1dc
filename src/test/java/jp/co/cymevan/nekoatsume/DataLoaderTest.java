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
 * ("Tama", "Hello"), which yields, and the end of the slot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the message renders a line of text
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    @Test
    public void sectionFourFillsTheAdviceTablesAndTheMessageReachesTheWindow() {
        // As GameScreen.onCreate: canvas and touch from the loop, then the window and the loader.
        GameScreen screen = new GameScreen(Robolectric.buildActivity(GActivity.class).get());
        StandInSystems.attach(screen, new RecordingGl());
        screen.canvas = screen.getGraphics();
        screen.touch = screen.getGSystem();
        screen.ageState = new PaletteView(screen);
        screen.dataLoader = new DataLoader(screen);

        // As GameScreen's title loop: load the section, run until no slot is active.
        assertEquals(0, screen.dataLoader.loadScript("dataloader_script", "ENTRY_04_TAKARA"));
        int frames = 0;
        do {
            screen.dataLoader.runUnmasked(0);
            frames++;
        } while (screen.dataLoader.countActive() != 0);

        assertEquals("the message yields once", 2, frames);
        assertEquals(2, screen.itemCount);
        assertArrayEquals(new int[] { 0, 2 }, Arrays.copyOf(screen.itemIds2, 2));
        assertArrayEquals(new int[] { 1, 3 }, Arrays.copyOf(screen.queueTypes, 2));
        assertArrayEquals(new String[] { "Bell", "Ball" }, Arrays.copyOf(screen.adviceList, 2));
        assertArrayEquals(new String[] { "evt_bell", "evt_ball" }, Arrays.copyOf(screen.eventFiles, 2));
        assertArrayEquals(new int[] { 7, 9 }, Arrays.copyOf(screen.adviceIds, 2));
        assertEquals(0, screen.catTypeMap[1]);
        assertEquals(1, screen.catTypeMap[3]);
        assertEquals("Tama", screen.ageState.speakerName);
        assertEquals("Hello", screen.ageState.script);
        assertTrue(screen.ageState.isRunning);
    }
}
