package jp.co.cymevan.engine;

/**
 * Linked-list node of a texture cache: TouchSurface's nodes hold a cached texture, GlCanvas's text
 * cache nodes the index of a glyph slot.
 */
public class CacheNode { TextBitmap texture;
    CacheNode prev;
    CacheNode next;
    public int glyphSlot;
}
