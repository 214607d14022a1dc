package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import jp.co.cymevan.engine.TextBitmap;

/**
 * The Catbook (screen 4), photo albums (5), camera (11) and treasures (13) of a game whose cats
 * 0-2 are in the yard: the Catbook's first cell is Cat A, the camera shows Cat B's frame at 205,422.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatbookCameraTest {

    private final GameRun run;

    public CatbookCameraTest() throws Exception {
        run = new GameRun();
    }

    @After
    public void tearDown() throws InterruptedException {
        run.stop();
    }

    private void openCatA() throws Exception {
        run.open(4);
        run.tap(170, 260);
        run.frames(20);
    }

    @Test
    public void catPagesStepThroughVisitedCatsAndShowTheMemento() throws Exception {
        run.edit(() -> run.game.setFlag(run.game.catIndex[0] + 100)); // Cat A's memento came
        openCatA();
        run.tap(600, 420); // next
        assertEquals(1, run.get("albumCat"));
        run.tap(60, 420); // previous
        assertEquals(0, run.get("albumCat"));
        run.tap(520, 690); // the memento
        assertEquals(101, run.get("state"));
    }

    /** Answers the text input the game started, as InputEditText does (OK: the text in GETSTRING). */
    private void answer(int result, String text) throws Exception {
        Intent asked = shadowOf(run.activity).getNextStartedActivityForResult().intent;
        assertEquals(32, asked.getIntExtra("GETSTEINGLIMIT", 0));
        shadowOf(run.activity).receiveResult(asked, result, new Intent().putExtra("GETSTRING", text));
        run.frames(10);
    }

    @Test
    public void renameTakesTheTypedNameAndKeepsItOnCancel() throws Exception {
        openCatA();
        run.tap(300, 150); // the name
        answer(Activity.RESULT_OK, "Tama");
        assertEquals("Tama", run.game.catGivenNames[0]);
        run.tap(300, 150);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("Tama", run.game.catGivenNames[0]);
    }

    @Test
    public void photoGridSetsTheCoverReordersAndMovesAPhotoToAnotherAlbum() throws Exception {
        run.putPhoto(0, 0, Color.RED);
        run.putPhoto(0, 1, Color.BLUE);
        openCatA();
        run.tap(530, 580); // photos
        run.tap(160, 240); // select the first
        run.tap(160, 240); // and make it the cover
        assertEquals(1, run.game.coverPhotoSlots[0]);
        run.drag(160, 240, 460, 240); // onto the second
        assertEquals(Color.BLUE, run.colour(0, 0));
        assertEquals(Color.RED, run.colour(0, 1));
        assertEquals(2, run.game.coverPhotoSlots[0]); // the cover went with it
        run.tap(160, 240); // select the blue one
        run.tap(290, 60); // move
        run.tap(280, 170); // to the other album, the first row
        assertEquals(Color.BLUE, run.colour(140, 0));
        assertEquals(Color.RED, run.colour(0, 0));
        assertFalse(run.photo(0, 1).exists());
    }

    @Test
    public void aPhotoDraggedBackAPageAndDroppedOnShareIsTheOneShared() throws Exception {
        for (int i = 0; i < 7; i++) run.putPhoto(0, i, i < 6 ? Color.RED : Color.BLUE); // page 2: the blue one
        openCatA();
        run.tap(530, 580); // photos
        run.drag(560, 364, 160, 364); // to page 2
        run.tap(160, 240); // select the blue one
        run.touch(MotionEvent.ACTION_DOWN, 2, 160, 240);
        run.touch(MotionEvent.ACTION_MOVE, 60, 40, 240); // held at the left edge: back to page 1
        run.touch(MotionEvent.ACTION_MOVE, 10, 62, 930); // onto share
        run.touch(MotionEvent.ACTION_UP, 10, 62, 930);
        File[] shared = new File((String) run.get("albumDirectory")).listFiles();
        Arrays.sort(shared); // named by the time
        byte[] b = Files.readAllBytes(shared[shared.length - 1].toPath());
        assertEquals(Color.BLUE, BitmapFactory.decodeByteArray(b, 0, b.length).getPixel(150, 100)); // in its frame
    }

    @Test
    public void aPhotoHeldAtTheRightEdgeTurnsToTheNextPage() throws Exception {
        for (int i = 0; i < 7; i++) run.putPhoto(0, i, Color.RED);
        openCatA();
        run.tap(530, 580); // photos
        run.tap(160, 240); // select the first one
        run.touch(MotionEvent.ACTION_DOWN, 2, 160, 240);
        run.touch(MotionEvent.ACTION_MOVE, 60, 600, 240); // held at the right edge
        assertEquals(1, run.get("albumPage"));
        run.touch(MotionEvent.ACTION_UP, 10, 600, 240);
    }

    @Test
    public void albumListOpensTheOtherAlbumWithItsPhotos() throws Exception {
        run.putPhoto(140, 0, Color.GREEN);
        run.open(5);
        run.tap(280, 170); // the first row, the other album
        assertEquals(1, run.game.albumCounts[140]);
        assertNotNull(((TextBitmap[]) run.get("cachedBitmaps"))[0]); // its page holds the photo
    }

    @Test
    public void treasureGridOpensTheDetailOfACollectedMementoOnly() throws Exception {
        run.edit(() -> run.game.setFlag(run.game.treasureTypes[0] + 100)); // the first memento
        run.open(13);
        run.tap(220, 200); // the second cell, not collected
        assertEquals(2, run.get("state"));
        run.tap(90, 200);
        assertEquals(5, run.get("state"));
    }

    private void shootCatB() throws Exception {
        run.tap(300, 520);
        run.frames(20);
        run.tap(215, 624);
        run.frames(20);
    }

    @Test
    public void cameraMovesTheFrameAndSavesItIntoTheCatsAlbumAndSharesIt() throws Exception {
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.ComposerActivity";
        shadowOf(run.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), twitter);
        run.open(11);
        run.tap(300, 520); // pick Cat B
        run.drag(355, 520, 255, 520);
        assertEquals(155, ((float[][]) run.get("visitorRects"))[1][0], 1); // half the finger's way
        shootCatB();
        assertEquals(Color.BLACK, run.colour(1, 0)); // the photo file holds the GPU stand-in's frame
        assertEquals(1, run.game.albumStatus[1]); // Cat B's album is registered: the album list shows it
        run.tap(110, 640); // share
        Intent shared = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(twitter.activityInfo.name, shared.getComponent().getClassName());
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private void shootIntoTheFullAlbumAndBuyAPage() throws Exception {
        run.tap(300, 520); // pick Cat B
        shootCatB();
        run.tap(320, 480); // "full: pick a photo to replace"
        run.tap(600, 930); // buy a page
        run.tap(215, 614); // yes
    }

    @Test
    public void aFullAlbumAsksToReplaceAPhotoUntilAPageIsBought() throws Exception {
        for (int i = 0; i < 18; i++) run.putPhoto(1, i, Color.RED); // 18 photos fill an album
        run.edit(() -> run.game.stats[6] = 9); // gold fish
        run.open(11);
        shootIntoTheFullAlbumAndBuyAPage();
        assertNotNull(((TextBitmap[]) run.get("cachedBitmaps"))[0]); // the photos to pick from
        run.tap(320, 480); // "not enough gold fish"
        run.tap(160, 240); // replace the first photo instead
        run.tap(215, 614);
        assertEquals(Color.BLACK, run.colour(1, 0));
        assertEquals(0, run.game.albumExtraPages[1]);

        run.edit(() -> run.game.stats[6] = 10);
        run.tap(320, 480); // leave the saved photo
        shootIntoTheFullAlbumAndBuyAPage();
        assertEquals(1, run.game.albumExtraPages[1]);
        assertEquals(0, run.game.stats[6]);
        assertEquals(Color.BLACK, run.colour(1, 18));
    }
}
