package jp.co.cymevan.nekoatsume;

// ============================================================
// StateBuffer - buffer of up to 128 entries that keeps a copy
// of its previous contents on reset
// ============================================================
public class StateBuffer {
    public short[] shortValues;    // size 128
    public byte[] byteValues;      // size 128
    public float[] floatValues;    // size 128
    public boolean[] flags;        // size 128
    public int count;
    public short[] savedShortValues; // size 128
    public byte[] savedByteValues;   // size 128
    public float[] savedFloatValues; // size 128
    public int savedCount;
    public boolean dirty;

    public StateBuffer() {
        this.shortValues = new short[128];
        this.byteValues = new byte[128];
        this.floatValues = new float[128];
        this.flags = new boolean[128];
        this.savedShortValues = new short[128];
        this.savedByteValues = new byte[128];
        this.savedFloatValues = new float[128];
    }

    /** Save current state to saved arrays */
    private void saveState() {
        this.savedCount = this.count;
        for (int i = 0; i < this.count; i++) {
            this.savedShortValues[i] = this.shortValues[i];
            this.savedByteValues[i] = this.byteValues[i];
            this.savedFloatValues[i] = this.floatValues[i];
        }
    }

    /** Save state, reset count to 0, clear dirty flag and flags */
    public void reset() {
        // The state is saved before count is cleared; done the other way round, nothing would be
        // copied.
        this.saveState();
        this.count = 0;
        this.dirty = false;
        // All 128 flags are cleared, not only the first count entries.
        for (int i = 0; i < this.flags.length; i++) {
            this.flags[i] = false;
        }
    }
}
