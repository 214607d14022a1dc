/*
 * Runs a game screen that rewards cats, renders a scrollable grid of collected items, and saves or
 * shares screenshots. addReward turns a cat's catData row into a queued entry in the affinity
 * rows. updateState4 is a small state machine that the frame loop calls each tick; drawCatGrid
 * renders the same state. Both methods share layout, queueActive, selectedIndex2 and lowerPanel's
 * scroll offset, and they compute cell positions with the same formula, so the hit tests line up
 * with what is drawn. saveScreenshot and renameScreenshot keep PNG files either in the app's
 * private files directory or in a folder on external storage.
 */
package jp.co.cymevan.nekoatsume;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.engine.SoundManager;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.engine.TouchSurface;
import jp.co.cymevan.game.ScrollController;

public class GameScreen extends GameLoopView {
   public int buttonPressed;
   int selectedIndex2;
   public GActivity activity;
   int counter;
   public int rewardCount;
   public boolean catPresent;
   /**
    * Grid rectangle as left, top, width, height, plus a horizontal start at index 4. Both the clip
    * in drawCatGrid and the ScrollController use it.
    */
   private int[] layout;
   public byte[] flags = new byte[300];
   public short[] frameCounts;
   int itemCount;
   int[] queueIds;
   int[] queueTypes;
   public short[] catImageIds;
   public short[][] catData;
   public short[][] affinity;
   /**
    * Maps a queue type to an index into catImageIds, which drawCatGrid uses to pick the selected
    * item's picture.
    */
   int[] catSlot;
   public TextBitmap[] catImages;
   public TextBitmap[] images;
   private TextBitmap[] iconBitmaps;
   private int[] creditOffsets;
   /**
    * Highlight flags, one per grid item. They are cleared and rebuilt every tick in state 2, and
    * drawCatGrid tints the flagged cells.
    */
   boolean[] queueActive;
   private boolean canExit;
   private boolean canConfirm;
   public int[] stats;
   /**
    * State of updateState4: 0 initialises, 1 rebuilds sprites, 2 is interactive, 5 shows a
    * selected item, 10 waits on a choice dialog.
    */
   private int state;
   public SoundManager sound2;
   public TouchSurface touch;
   public GlCanvas canvas;
   public ObjectDrawer sprites;
   public Random random;
   private String savedPath;
   public boolean adviceShown;
   public FadeEffect fader;
   ScrollController lowerPanel;
   public int[] animWidths;

   private void addReward(int catIndex, boolean reset) {
      // Base reward is (catData[6] − catData[2]) times frameCounts. For example, 10, 4 and 50 give
      // 300; kind 5 then scales it to 60 percent, giving 187.
      int amount = (this.catData[catIndex][6] - this.catData[catIndex][2]) * this.frameCounts[catIndex];
      if(this.catData[catIndex][8] == 5) {
         amount = amount * 100 / 160;
      }

      // A negative amount queues nothing, but it still resets the cat when reset is set.
      if(amount < 0) {
         if(reset) {
            this.catData[catIndex][2] = 0;
            this.catData[catIndex][3] += (this.random.nextInt() & 15) + 8;
         }

      } else {
         // The random spread is up to half the amount. nextInt needs a positive bound, so a half
         // of 0 is raised to 1, which makes the spread 0.
         int half = amount / 2;
         int value = half;
         if(half == 0) {
            value = 1;
         }

         int randomized = this.random.nextInt(value) + amount;
         // Scales the reward by animWidths for this cat. With amount 300, a spread of 0 to 149 and
         // a width of 500, the result is 6 to 8. Any non-positive result is raised to a minimum of
         // 1.
         int reward = randomized * this.animWidths[this.catData[catIndex][4]] / 100 / 250;
         value = reward;
         if(reward <= 0) {
            value = 1;
         }

         // With 100 queued entries, the oldest entry's two values are added into stats[5] and
         // stats[6] before removeSlot(0) is called.
         if(this.rewardCount == 100) {
            this.stats[5] += this.affinity[0][2];
            this.stats[6] += this.affinity[0][3];
            this.removeSlot(0);
         }

         this.affinity[this.rewardCount][0] = (short)catIndex;
         this.affinity[this.rewardCount][1] = this.catData[catIndex][7];
         // Only a cat whose catData[2] is zero can roll a bonus. The chance is 4 percent when
         // catData[0] is above 7, and 8 percent otherwise.
         if(this.catData[catIndex][2] == 0 && this.random.nextInt(100) < (this.catData[catIndex][0] > 7?4:8)) {
            // A bonus entry stores 0 in column 2 and puts half of catData[6] in column 3, scaled
            // for kind 5 and at least 1. A normal entry holds only the column 2 value.
            this.affinity[this.rewardCount][2] = 0;
            int bonus = this.catData[catIndex][6] * 1 / 2;
            if(this.catData[catIndex][8] == 5) {
               bonus = bonus * 100 / 160;
            }

            value = bonus;
            if(bonus < 1) {
               value = 1;
            }

            this.affinity[this.rewardCount][3] = (short)value;
         } else {
            this.affinity[this.rewardCount][2] = (short)value;
            this.affinity[this.rewardCount][3] = 0;
         }

         ++this.rewardCount;
         if(reset) {
            this.catData[catIndex][2] = 0;
            // Resetting clears catData[2] and adds 8 to 23 to catData[3], because nextInt() & 15
            // yields 0 to 15.
            this.catData[catIndex][3] += (this.random.nextInt() & 15) + 8;
         }
      }

   }

   private void drawAlbumPage(Bitmap photo) {
      String[] pins = new String[]{"sysimg_album_pin00", "sysimg_album_pin01", "sysimg_album_pin02", "sysimg_album_pin03", "sysimg_album_pin04", "sysimg_album_pin05"};
      Bitmap window = this.touch.loadBitmap("sysimg_album_window");
      Bitmap wall = this.touch.loadBitmap("sysimg_album_wall");
      // Picks one of the six pin images at random. The photo is composed onto the wall and window
      // images at a fixed 300×300 size, then passed to shareToTwitter with a hashtag caption.
      int pinIndex = this.random.nextInt(6);
      this.shareToTwitter(" #\u732b\u54aa\u6536\u85cf", this.composeFramedImage(window, 300, 300, wall, photo, 22, 20, 246, 164, this.touch.loadBitmap(pins[pinIndex])));
   }

   // Inline color codes: "@ccRRGGBB" plus one separator switches the color, "@cb" plus one separator restores it.
   private void drawColoredText(String text, float x, float y, int anchor) {
      int[] rgb = new int[3];
      int offset = 0;

      while(true) {
         int markIndex = text.indexOf("@");
         if(markIndex < 0) {
            this.canvas.drawText(text, offset + x, y, anchor);
            return;
         }

         if(markIndex > 0) {
            this.canvas.drawText(text.substring(0, markIndex), offset + x, y, anchor);
            offset += this.canvas.measureText2(text.substring(0, markIndex));
            text = text.substring(markIndex);
         }

         // Any other character after "@" falls through to the else branch, which draws the "@" on
         // its own and continues with the rest of the text.
         String code = text.substring(1, 3);
         if(code.equals("cc")) {
            this.creditOffsets[0] = this.canvas.getColorChannel(0);
            this.creditOffsets[1] = this.canvas.getColorChannel(1);
            this.creditOffsets[2] = this.canvas.getColorChannel(2);
            // Parses the six hex digits that follow "cc" as red, green and blue. A code shorter
            // than 9 characters throws here.
            rgb[0] = Integer.parseInt(text.substring(3, 5), 16);
            rgb[1] = Integer.parseInt(text.substring(5, 7), 16);
            rgb[2] = Integer.parseInt(text.substring(7, 9), 16);
            this.canvas.setColorRgb(rgb[0], rgb[1], rgb[2]);
            text = text.substring(10);
         } else {
            if(code.equals("cb")) {
               this.canvas.setColorRgb(this.creditOffsets[0], this.creditOffsets[1], this.creditOffsets[2]);
               text = text.substring(4);
               continue;
            }

            this.canvas.drawText(text.substring(0, 1), offset + x, y, anchor);
            offset += this.canvas.measureText2(text.substring(0, 1));
            text = text.substring(1);
         }
      }
   }

   private void drawImage(TextBitmap image, int x, int y, int width, int height) {
      try {
         GlCanvas target = this.canvas;
         int sourceWidth = image.width;
         int sourceHeight = image.height;
         target.drawGlyphClipped(image, 0, 0, sourceWidth, sourceHeight, x, y, width, height, 0);
      } catch (Exception e) {
         this.canvas.setTextSize(24);
         this.canvas.setColorArgb(0, 0, 0, 192);
         GlCanvas target = this.canvas;
         float centerX = width / 2 + x;
         float centerY = height / 2 + y;
         target.drawText("Read error", centerX, centerY, 3);
         this.canvas.setAlpha(255);
      }

   }

   private boolean saveScreenshot(Bitmap bitmap, String name, boolean scaled) {
      boolean saved = false;
      try {
         String directory;
         String fileName;
         // A null name saves to external storage under a timestamped name, and stats[13] picks the
         // folder. A given name saves into the app's private files directory instead.
         if(name == null) {
            if(this.stats[13] == 1) {
               directory = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/screen shot/Neko Atsume/").toString();
            } else {
               directory = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/screen shot/Nako Atsume/").toString();
            }

            Date now = new Date();
            fileName = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(now) + ".png";
         } else {
            directory = new StringBuilder(String.valueOf(this.activity.getFileStreamPath("").getAbsolutePath())).append("/").toString();
            fileName = name + ".png";
         }

         File folder = new File(directory);
         if(!folder.exists()) {
            folder.mkdirs();
         }

         // The false flag truncates any existing file of the same name rather than appending to
         // it.
         FileOutputStream stream = new FileOutputStream(new StringBuilder(String.valueOf(directory)).append(fileName).toString(), false);
         if(scaled) {
            // The scaled image is 300×200 base units mapped to view pixels. For example, a
            // viewWidth of 1080 over a baseWidth of 720 gives a width of 450.
            Bitmap.createScaledBitmap(bitmap, (int)(300.0F * this.canvas.viewWidth / this.canvas.baseWidth), (int)(200.0F * this.canvas.viewHeight / this.canvas.baseHeight), false).compress(Bitmap.CompressFormat.PNG, 100, stream);
         } else {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
         }

         stream.close();
         this.savedPath = new StringBuilder(String.valueOf(directory)).append(fileName).toString();
         // Only the external timestamped files are registered with the gallery. savedPath records
         // the last file written either way.
         if(name == null) {
            this.registerImageInGallery(new StringBuilder(String.valueOf(directory)).append(fileName).toString());
         }

         saved = true;
      } catch (Exception e) {
         // Any failure, including a missing directory or a compression error, is logged and leaves
         // the result false.
         Log.e("Error", "" + e.toString());
      }

      return saved;
   }

   /**
    * Both names are resolved in the private files directory with ".png" appended. The result is
    * the result of File.renameTo, or false if an exception is thrown.
    */
   private boolean renameScreenshot(String oldName, String newName) {
      boolean renamed;
      try {
         StringBuilder builder = new StringBuilder(String.valueOf(this.activity.getFileStreamPath("").getAbsolutePath()));
         builder.append("/");
         String directory = builder.toString();
         builder = new StringBuilder(String.valueOf(directory));
         builder.append(oldName);
         builder.append(".png");
         File file = new File(builder.toString());
         builder = new StringBuilder(String.valueOf(directory));
         builder.append(newName);
         builder.append(".png");
         boolean success = file.renameTo(new File(builder.toString()));
         if(success) {
            renamed = true;
            return renamed;
         }
      } catch (Exception e) {
         renamed = false;
         return renamed;
      }

      renamed = false;
      return renamed;
   }

   private void updateState4() {
      switch(this.state) {
      case 0:
         this.onKeyDown(5);
         this.touch.loadResource(0, "img_takara");

         // Creates the 47 icon textures from resource slot 0 only where none exists yet, so later
         // visits reuse the cached bitmaps. The resource is released afterwards.
         for(int icon = 0; icon < 47; ++icon) {
            if(this.iconBitmaps[icon] == null) {
               this.iconBitmaps[icon] = this.touch.createFrameTexture(0, icon);
            }
         }

         this.touch.releaseResource(0);
         this.sprites.clear();
         // The state moves on before the remaining setup finishes, so the next tick goes straight
         // to building sprites in state 1.
         this.state = 1;

         for(int item = 0; item < this.itemCount; ++item) {
            this.queueActive[item] = false;
         }

         this.canExit = false;
         this.canConfirm = false;
         // The scroll panel is created only once, but its horizontal range is reapplied on every
         // entry.
         if(this.lowerPanel == null) {
            this.lowerPanel = new ScrollController(this.touch, this.layout[0], this.layout[1], this.layout[2], this.layout[3], this.layout[2], 1489, 0.95F);
         }

         this.lowerPanel.setHorizontalRange(this.layout[4], this.layout[1], 60, this.layout[3]);
         this.selectedIndex2 = -1;
         break;
      case 1:
         this.canExit = false;
         this.canConfirm = false;
         this.sprites.clear();
         // Adds the corner sprite. Subtracting offsetX and offsetY keeps it at 10,10 from the
         // visible screen edge.
         this.sprites.add(0, 259, 259, -1, null, 10 - this.canvas.offsetX, 10 - this.canvas.offsetY, 122, 128, 0, 0);
         this.state = 2;
         break;
      case 2:
         this.lowerPanel.update();

         int item;
         for(item = 0; item < this.itemCount; ++item) {
            this.queueActive[item] = false;
         }

         this.selectedIndex2 = -1;
         if(this.touch.hasClick()) {
            for(item = 0; item < this.itemCount; ++item) {
               // Cells sit 132 apart horizontally in 4 columns and 120 apart vertically, shifted
               // by the scroll. Item 5, for example, is at layout[0]+152, layout[1]+144−scrollY.
               // Only unlocked items, where flag queueType+100 is set, react, and the first hit
               // wins.
               if(this.isFlag(this.queueTypes[item] + 100) && this.touch.isHit(this.layout[0] + 20 + item % 4 * 132, this.layout[1] + 24 + item / 4 * 120 - (int)this.lowerPanel.scrollY, 126, 112)) {
                  this.queueActive[item] = true;
                  this.selectedIndex2 = item;
                  this.sound2.playEffect(0);
                  break;
               }
            }
         }

         // While a pointer is held down, every unlocked cell under it is highlighted,
         // independently of click selection.
         if(this.touch.hasActivePointer()) {
            for(item = 0; item < this.itemCount; ++item) {
               if(this.isFlag(this.queueTypes[item] + 100) && this.touch.isAnyPointerIn(this.layout[0] + 20 + item % 4 * 132, this.layout[1] + 24 + item / 4 * 120 - (int)this.lowerPanel.scrollY, 126, 112)) {
                  this.queueActive[item] = true;
               }
            }
         }

         // A selection fades the backdrop, swaps the corner sprite and enters state 5. Otherwise
         // button 0 opens choice dialog 35 and button 1 starts the exit fade.
         if(this.selectedIndex2 >= 0) {
            this.fader.setTarget(2, 168, 64);
            this.sprites.clear();
            this.sprites.add(0, 255, 255, -1, null, 10 - this.canvas.offsetX, 10 - this.canvas.offsetY, 122, 128, 1, 0);
            this.state = 5;
         } else {
            switch(this.buttonPressed) {
            case 0:
               this.setupChoiceDialog(35);
               this.state = 10;
               break;
            case 1:
               this.sound2.playEffect(0);
               this.setFadeParams(3, 4, 4);
               this.sprites.setEvent(5);
               this.sprites.trigger(0);
               break;
            }
         }
         break;
      case 5:
         for(item = 0; item < this.itemCount; ++item) {
            this.queueActive[item] = false;
         }

         switch(this.buttonPressed) {
         case 1:
            this.sound2.playEffect(1);
            this.fader.setTarget(2, 0, 64);
            // Closing the detail view returns to state 1, so the corner sprite is rebuilt before
            // the grid becomes interactive again.
            this.state = 1;
         }
         break;
      case 10:
         // Stays in state 10 until updateState3 reports that the dialog is finished.
         if(this.updateState3()) {
            this.state = 1;
         }
         break;
      }

   }

   private void drawCatGrid() {
      this.drawBackgroundTiles(325);
      GlCanvas target = this.canvas;
      TextBitmap closeIcon = this.images[324];
      // Places the close icon 28 units in from the visible top-right corner by removing the canvas
      // offsets.
      float iconX = this.canvas.baseWidth - this.canvas.offsetX - 28;
      float iconY = -this.canvas.offsetY + 28;
      target.drawGlyph(closeIcon, iconX, iconY, 4);
      this.canvas.setClip(this.layout[0], this.layout[1], this.layout[2], this.layout[3]);
      int rowY = this.layout[1] - (int)this.lowerPanel.scrollY;

      int index;
      // Draws the frame image in 16 strips: a 41-pixel top piece advancing 40, then 14 middle
      // pieces of 104 pixels advancing 99 so that they overlap, then a 48-pixel bottom piece.
      for(index = 0; index < 16; ++index) {
         if(index == 0) {
            target = this.canvas;
            TextBitmap frame = this.images[323];
            target.drawGlyphAt(frame, 0, 0, 561, 41, 9.0F, rowY, 0);
            rowY += 40;
         } else if(index == 15) {
            target = this.canvas;
            TextBitmap frame = this.images[323];
            target.drawGlyphAt(frame, 0, 144, 561, 48, 9.0F, rowY, 0);
         } else {
            target = this.canvas;
            TextBitmap frame = this.images[323];
            target.drawGlyphAt(frame, 0, 40, 561, 104, 9.0F, rowY, 0);
            rowY += 99;
         }
      }

      // Rounds the cell count up to a whole row. For example, 45 items draw 48 cells, and indexes
      // 45 to 47 use the empty-cell image.
      for(index = 0; index < (this.itemCount + 3) / 4 * 4; ++index) {
         int cellX = this.layout[0] + 20 + index % 4 * 132;
         int cellY = this.layout[1] + 24 + index / 4 * 120 - (int)this.lowerPanel.scrollY;
         if(index >= this.itemCount) {
            target = this.canvas;
            TextBitmap emptyCell = this.images[321];
            target.drawGlyph(emptyCell, cellX, cellY, 0);
         } else {
            // pushTint and restoreTint are both guarded by the same flag, so every push is paired
            // with its restore.
            if(this.queueActive[index]) {
               this.canvas.pushTint(0.8F, 0.8F, 0.95F);
            }

            if(this.isFlag(this.queueTypes[index] + 100)) {
               target = this.canvas;
               TextBitmap cell = this.images[320];
               target.drawGlyph(cell, cellX, cellY, 0);
               int iconIndex = this.queueIds[index];
               int iconWidth = this.iconBitmaps[iconIndex].width / 2;
               int iconHeight = this.iconBitmaps[iconIndex].height / 2;
               GlCanvas iconTarget = this.canvas;
               TextBitmap icon = this.iconBitmaps[iconIndex];
               // The icon is drawn at half size, centred on cellX+63 and cellY+56, which is the
               // middle of the 126×112 cell.
               iconTarget.drawGlyphRect(icon, cellX + 63 - this.iconBitmaps[iconIndex].width / 4, cellY + 56 - this.iconBitmaps[iconIndex].height / 4, iconWidth, iconHeight, 0);
            } else {
               target = this.canvas;
               TextBitmap lockedCell = this.images[322];
               target.drawGlyph(lockedCell, cellX, cellY, 0);
            }

            if(this.queueActive[index]) {
               this.canvas.restoreTint();
            }
         }
      }

      // Ends the grid clip before the scrollbar and overlays are drawn. InfoPanel.drawFrame draws
      // the scrollbar from the panel's track, bar length and bar position.
      this.canvas.resetViewport();
      InfoPanel.drawFrame(this, this.lowerPanel.left + 20, this.lowerPanel.top, this.lowerPanel.trackLength, this.lowerPanel.barLength, this.lowerPanel.barPosition);
      this.fader.draw(2);
      // In state 5 the overlay shows the selected item's advice card, its cat picture found
      // through catSlot and catImageIds, and its choice list.
      if(this.state == 5) {
         this.drawAdviceCard(this.selectedIndex2);
         target = this.canvas;
         TextBitmap catImage = this.catImages[this.catImageIds[this.catSlot[this.queueTypes[this.selectedIndex2]]]];
         target.drawGlyph(catImage, 420.0F, 200.0F, 3);
         this.drawChoiceList(this.selectedIndex2);
      }

   }
}
