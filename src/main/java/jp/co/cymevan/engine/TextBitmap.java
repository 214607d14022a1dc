/*
 * Holds a bitmap whose sides are padded to powers of two from 16 to 2048, drawn either from a
 * string with a Paint or from a source Bitmap. width and height keep the content size,
 * textureWidth and textureHeight the padded size, with the content at the top left.
 */
package jp.co.cymevan.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class TextBitmap
{
  public Bitmap bitmap;
  public int width;
  public int height;
  public int textureWidth;
  public int textureHeight;
  public int nodeIndex;
  public String sourceText;
  public byte[] rawData;
  public int resourceId;
  public int textureName;

  public TextBitmap(String text, Paint paint)
  {
    this.width = ((int)paint.measureText(text));

    this.height = ((int)(paint.descent() - paint.ascent()));
    this.textureWidth = nextPowerOfTwo(this.width);
    this.textureHeight = nextPowerOfTwo(this.height);
    if (this.bitmap != null) {
      this.bitmap.recycle();
      this.bitmap = null;
    }
    this.bitmap = Bitmap.createBitmap(this.textureWidth, this.textureHeight, Bitmap.Config.ARGB_8888);

    // The baseline sits at -ascent so the top of the text touches row 0.
    new Canvas(this.bitmap).drawText(text, 0.0F, (int)(-paint.ascent()), paint);
    // Records the drawn text with a "STR:" prefix.
    this.sourceText = ("STR:" + text);
  }

  public TextBitmap()
  {
  }

  // Smallest power of two from 16 up to 2048 that is not below the given size.
  private int nextPowerOfTwo(int size)
  {
    // Size 100 doubles from 16 through 32 and 64 to 128; size 3000 stops at 2048, below the
    // content size.
    int i = 16;
    while ((i < size) && (i < 2048))
      i <<= 1;
    return i;
  }

  public void release() {
    if (this.bitmap != null) {
      this.bitmap.recycle();
      this.bitmap = null;
    }
    // Leaves the object empty so it can be loaded again.
    this.textureName = 0;
    this.resourceId = 0;
    this.rawData = null;
  }

  public void loadBitmap(Bitmap source)
  {
    this.width = source.getWidth();
    this.height = source.getHeight();
    this.textureWidth = nextPowerOfTwo(this.width);
    this.textureHeight = nextPowerOfTwo(this.height);
    if (this.bitmap != null) {
      this.bitmap.recycle();
      this.bitmap = null;
    }
    this.bitmap = Bitmap.createBitmap(this.textureWidth, this.textureHeight, Bitmap.Config.ARGB_8888);
    new Canvas(this.bitmap).drawBitmap(source, 0.0F, 0.0F, null);
  }
}
