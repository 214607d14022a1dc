package jp.co.cymevan.engine;

/**
 * Linked-list node that holds a cached texture and its use count.
 */
public class CacheNode { TextBitmap texture;
    CacheNode prev;
    CacheNode next;
    public int useCount;
}
