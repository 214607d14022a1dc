package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gpu.RecordingGl;
import jp.co.cymevan.engine.StandInSystems;
import jp.co.cymevan.engine.TouchSurface;

/** The save: saveGame's fixed layout in savedata_*.sav under the files directory, and loadSaveData. */
@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {

    @Test
    public void aSaveIsWrittenAtItsOffsetsAndReadBack() throws IOException {
        GameScreen screen = saved();
        byte[] main = Files.readAllBytes(file(screen, "savedata_system"));
        assertArrayEquals("the backup is written first", main, Files.readAllBytes(file(screen, "savedata_backup")));
        assertEquals("the write finished", 0, Files.readAllBytes(file(screen, "savedata_file_state"))[0]);
        assertEquals(1234, TouchSurface.readInt(main, 5 * 4, 4)); // stats from 0, 4 bytes each
        assertEquals(300, TouchSurface.readInt(main, 10 * 4, 4)); // stats[10]: the yard scroll
        assertEquals(1 << 20, TouchSurface.readInt(main, 280, 4)); // the flag words from 280
        assertEquals(98, TouchSurface.readInt(main, 620, 4)); // what stands on each place from 620
        assertEquals(300, TouchSurface.readInt(main, 660 + 2 * 20 + 2, 2)); // cat rows of 20 bytes from 660
        assertEquals("Tama", TouchSurface.readString(main, 5660 + 134 + 104, 30)); // cat blocks of 134 from 5660
        assertEquals(3, main[43999]); // the cat sizes end the layout

        GameScreen again = screen();
        assertTrue(again.loadSaveData(false));
        assertReadBack(again);
    }

    @Test
    public void aMainFileLeftHalfWrittenFallsBackToTheBackup() throws IOException {
        GameScreen screen = saved();
        // The game stopped while it wrote the main file: the state file still marks the write.
        Files.write(file(screen, "savedata_file_state"), new byte[] { 1 });
        Files.write(file(screen, "savedata_system"), new byte[100]);

        GameScreen again = screen();
        assertTrue(again.loadSaveData(false));
        assertReadBack(again);
    }

    /** A GameScreen with the touch surface its loop would give it, on the app's files directory. */
    private static GameScreen screen() {
        GameScreen screen = new GameScreen(Robolectric.buildActivity(GActivity.class).get());
        StandInSystems.attach(screen, new RecordingGl());
        screen.touch = screen.getGSystem();
        return screen;
    }

    private static GameScreen saved() {
        GameScreen screen = screen();
        screen.stats[0] = 6; // the newest layout, in which every section is read
        screen.stats[5] = 1234;
        screen.setFlag(20); // the house is bigger, so the yard scroll is kept
        screen.scrollOffset = 300;
        screen.areaByPlace[0] = 98;
        screen.catData[2][1] = 300;
        screen.catGivenNames[1] = "Tama";
        screen.albumExtraPages[149] = 3;
        screen.saveGame(true);
        return screen;
    }

    private static void assertReadBack(GameScreen screen) {
        assertEquals(1234, screen.stats[5]);
        assertTrue(screen.isFlag(20));
        assertEquals(300, screen.scrollOffset);
        assertEquals(98, screen.areaByPlace[0]);
        assertEquals(300, screen.catData[2][1]);
        assertEquals("Tama", screen.catGivenNames[1]);
        assertEquals(3, screen.albumExtraPages[149]);
    }

    private static Path file(GameScreen screen, String name) {
        return new File(screen.getContext().getFilesDir(), name + ".sav").toPath();
    }
}
