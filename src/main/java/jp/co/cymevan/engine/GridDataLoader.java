/*
 * Turns two byte assets into usable data. parse walks one big-endian buffer once with a running
 * position, filling per-frame arrays, a duration table and per-cell grid arrays. loadStrings reads
 * a run of names from a second buffer and asks the owning TouchSurface for one texture per name.
 * load runs both in that order. Textures are held here: allocate and release hand any held ones
 * back through releaseTexture before dropping them, and clearAll or release null every parsed
 * array.
 */
package jp.co.cymevan.engine;

/**
 * Loader for the grid-shaped binary blob (big-endian).
 *
 * Layout:
 *   - u16 frameCount, then per-frame: u8 type followed by type body
 *       type 0 -> u8 raw
 *       type 1 -> 4× u16 + u16 count + count × { u16, u16, u16, 2 floats,
 *                                                 2 floats, u8 }
 *   - u8 entryCount, entryCount+1 u16 offsets; frameDurations are the
 *     differences of neighbouring offsets, at least 1
 *   - u16 gridCols, u16 gridRows
 *   - for each (col,row): u32 id; if id != 0 -> u16 flag, 2× u16,
 *                                                2 floats, 2 floats, u8
 *
 * The texture names come from a separate asset (`loadStrings`): a run of
 * strings read with TouchSurface.readString, each followed by two bytes.
 *
 * `parse` returns true whenever it finishes reading.
 */
public class GridDataLoader {
   /**
    * Length of items; releaseItems walks exactly this many slots, so it must match the array set
    * by allocate.
    */
   private int itemCount;
   public TextBitmap[] items;
   /**
    * Surface used by releaseItems to free textures; textures loaded through load's owner argument
    * are still freed through this one.
    */
   private TouchSurface owner;
   public float scale;
   public float offset;
   private int index;

   private int frameCount;
   /**
    * sizes holds a value only for type 0 frames. The inner arrays of indices, pairs, xs, ys and
    * flags exist only for type 1 frames and are null for others, where shortParams and counts stay
    * zero.
    */
   private int[] types;
   private int[] sizes;
   private int[][] shortParams;
   private int[] counts;
   private int[][] indices;
   private int[][][] pairs;
   private double[][][] xs;
   private double[][][] ys;
   private short[][] flags;
   private int[] breaks;
   public short[] frameDurations;
   private int cols, rows;
   /**
    * Grid arrays are indexed [col][row]; a cell whose id is 0 keeps zeros in all the other grid
    * arrays.
    */
   private int[][] ids;
   private int[][] gridFlags;
   private int[][][] shorts;
   private double[][][] floats1;
   private double[][][] floats2;
   private short[][] bytes;

   /**
    * Builds the value most significant byte first, masking each byte with 0xff to stop sign
    * extension. Example: bytes 0x01 0x2C with size 2 give (1<<8)+44 = 300. With size 4 the top bit
    * lands in the int sign bit, which is what Float.intBitsToFloat needs to rebuild the float.
    */
   protected static int readUnsigned(byte[] data, int pos, int size) {
      int v = 0;
      for (int k = 0; k < size; ++k) v = (v << 8) + (data[pos + k] & 0xff);
      return v;
   }

   /**
    * Parses the data asset from its start, then reads the name asset and loads one texture per
    * name through owner.
    */
   private static void loadNamed(GridDataLoader g, TouchSurface owner, String dataAsset, String stringAsset, int isCompressed) {
      g.parse(owner.readAsset(dataAsset), 0);
      byte[] strings = owner.readAsset(stringAsset);
      loadStrings(g, owner, strings);
   }

   /**
    * Leaves frameCount, cols and rows as they were, so the arrays must be parsed again before any
    * indexing.
    */
   protected static void clearFields(GridDataLoader g) {
      g.types = null; g.sizes = null; g.shortParams = null; g.counts = null;
      g.indices = null; g.pairs = null; g.xs = null; g.ys = null;
      g.flags = null; g.breaks = null; g.frameDurations = null; g.ids = null;
      g.gridFlags = null; g.shorts = null; g.floats1 = null; g.floats2 = null; g.bytes = null;
   }

   /**
    * pos advances by exactly the bytes each field uses, so fields must appear in layout order; a
    * buffer shorter than the layout makes readUnsigned throw ArrayIndexOutOfBoundsException.
    * Clearing first means an exception leaves later arrays null.
    */
   private static boolean parseBody(byte[] data, int offset, GridDataLoader g) {
      clearFields(g);
      int pos = offset;
      // The count passes through a short cast, so only header values up to 32767 stay positive.
      g.frameCount = (short)readUnsigned(data, pos, 2); pos += 2;
      g.types = new int[g.frameCount];
      g.sizes = new int[g.frameCount];
      g.shortParams = new int[g.frameCount][4];
      g.counts = new int[g.frameCount];
      g.indices = new int[g.frameCount][];
      g.pairs = new int[g.frameCount][][];
      g.xs = new double[g.frameCount][][];
      g.ys = new double[g.frameCount][][];
      g.flags = new short[g.frameCount][];
      for (int i = 0; i < g.frameCount; ++i) {
         // A type with no case reads no body, so the next byte is taken as the next frame's type.
         g.types[i] = readUnsigned(data, pos, 1) & 0xff; ++pos;
         switch (g.types[i]) {
            case 0: g.sizes[i] = readUnsigned(data, pos, 1) & 0xff; ++pos; break;
            case 1: {
               // The short cast makes these signed: 0xFFFF is stored as -1, not 65535.
               for (int k = 0; k < 4; ++k) { g.shortParams[i][k] = (short)readUnsigned(data, pos, 2); pos += 2; }
               g.counts[i] = (short)readUnsigned(data, pos, 2); pos += 2;
               g.indices[i] = new int[g.counts[i]];
               g.pairs[i] = new int[g.counts[i]][2];
               g.xs[i] = new double[g.counts[i]][2];
               g.ys[i] = new double[g.counts[i]][2];
               g.flags[i] = new short[g.counts[i]];
               // Each element takes 2+2+2+8+8+1 = 23 bytes.
               for (int k = 0; k < g.counts[i]; ++k) {
                  g.indices[i][k] = (short)readUnsigned(data, pos, 2); pos += 2;
                  g.pairs[i][k][0] = (short)readUnsigned(data, pos, 2); pos += 2;
                  g.pairs[i][k][1] = (short)readUnsigned(data, pos, 2); pos += 2;
                  // Both floats are read before pos moves; the +4 reaches the second one.
                  g.xs[i][k][0] = Float.intBitsToFloat(readUnsigned(data, pos, 4));
                  g.xs[i][k][1] = Float.intBitsToFloat(readUnsigned(data, pos + 4, 4));
                  pos += 8;
                  g.ys[i][k][0] = Float.intBitsToFloat(readUnsigned(data, pos, 4));
                  g.ys[i][k][1] = Float.intBitsToFloat(readUnsigned(data, pos + 4, 4));
                  pos += 8;
                  g.flags[i][k] = (short)readUnsigned(data, pos, 1); ++pos;
               }
               break;
            }
         }
      }
      // One unsigned byte, so at most 255 durations.
      int entryCount = readUnsigned(data, pos, 1) & 0xff; ++pos;
      g.breaks = new int[entryCount + 1];
      // Offsets are kept unsigned, 0 to 65535, with no short cast.
      for (int k = 0; k < entryCount + 1; ++k) { g.breaks[k] = readUnsigned(data, pos, 2); pos += 2; }
      g.frameDurations = new short[entryCount];
      for (int k = 0; k < entryCount; ++k) {
         // Example: offsets 0, 10, 10, 25 give 10, 0 and 15; the zero is raised to 1. A decreasing
         // pair gives a negative difference, which is also raised to 1.
         g.frameDurations[k] = (short)(g.breaks[k + 1] - g.breaks[k]);
         if (g.frameDurations[k] < 1) g.frameDurations[k] = 1;
      }
      g.cols = readUnsigned(data, pos, 2); pos += 2;
      g.rows = readUnsigned(data, pos, 2); pos += 2;
      g.ids = new int[g.cols][g.rows];
      g.gridFlags = new int[g.cols][g.rows];
      g.shorts = new int[g.cols][g.rows][2];
      g.floats1 = new double[g.cols][g.rows][2];
      g.floats2 = new double[g.cols][g.rows][2];
      g.bytes = new short[g.cols][g.rows];
      // Column-major order: every row of column 0 comes before column 1.
      for (int col = 0; col < g.cols; ++col) {
         for (int row = 0; row < g.rows; ++row) {
            // An id with its top bit set comes out negative but is still nonzero, so its body is
            // read.
            g.ids[col][row] = readUnsigned(data, pos, 4);
            pos += 4;
            if (g.ids[col][row] != 0) {
               g.gridFlags[col][row] = (short)readUnsigned(data, pos, 2); pos += 2;
               g.shorts[col][row][0] = (short)readUnsigned(data, pos, 2); pos += 2;
               g.shorts[col][row][1] = (short)readUnsigned(data, pos, 2); pos += 2;
               g.floats1[col][row][0] = Float.intBitsToFloat(readUnsigned(data, pos, 4));
               g.floats1[col][row][1] = Float.intBitsToFloat(readUnsigned(data, pos + 4, 4));
               pos += 8;
               g.floats2[col][row][0] = Float.intBitsToFloat(readUnsigned(data, pos, 4));
               g.floats2[col][row][1] = Float.intBitsToFloat(readUnsigned(data, pos + 4, 4));
               pos += 8;
               g.bytes[col][row] = (short)readUnsigned(data, pos, 1); ++pos;
            }
         }
      }
      return true;
   }

   /**
    * Names are gathered first so allocate can size items exactly. The do-while makes one read
    * before testing pos, then stops once pos reaches the buffer end.
    */
   private static void loadStrings(GridDataLoader g, TouchSurface owner, byte[] data) {
      String[] strings = new String[100];
      int itemCount = 0, pos = 0, j = 0;
      do {
         strings[j] = TouchSurface.readString(data, pos, 2048);
         pos += strings[j].length() + 2;
         ++itemCount; ++j;
      } while (pos < data.length);
      // Releases any previous textures before items is replaced.
      g.allocate(itemCount);
      for (int i = 0; i < itemCount; ++i) g.setItem(owner.loadTextureByName(strings[i]), i);
   }

   /**
    * items stays null until allocate or load runs.
    */
   public GridDataLoader(TouchSurface owner) { this.owner = owner; scale = 1.0f; index = 0; offset = 0.0f; }

   /**
    * Textures go back to the owner before items is dropped, then every parsed array is cleared.
    */
   public void release() { releaseItems(); items = null; clearAll(); }

   /**
    * Old textures are released against the previous itemCount before the count changes; the new
    * slots start null.
    */
   public void allocate(int count) { releaseItems(); itemCount = count; items = new TextBitmap[itemCount]; }

   public void load(TouchSurface owner, String dataAsset, String stringAsset, int isCompressed) { loadNamed(this, owner, dataAsset, stringAsset, isCompressed); }

   public void setItem(TextBitmap bmp, int idx) { items[idx] = bmp; }

   /**
    * offset lets the blob start inside a larger buffer.
    */
   public boolean parse(byte[] data, int offset) { return parseBody(data, offset, this); }

   /**
    * Each slot is nulled after release, so calling this twice frees nothing twice.
    */
   public void releaseItems() {
      if (items != null) {
         for (int i = 0; i < itemCount; ++i) {
            if (items[i] != null) { owner.releaseTexture(items[i]); items[i] = null; }
         }
      }
   }

   /**
    * Keeps items and its textures; release frees both.
    */
   public void clearAll() { clearFields(this); frameDurations = null; }
}
