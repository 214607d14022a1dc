/*
 * Subclasses supply the drawing hooks while this class keeps the item tables, geometry and scroll
 * state. A caller allocates capacity, then sets grid shape, cell size, gap and origin; each setter
 * recomputes the content size through updateBounds. After adding items, each frame calls
 * handleTouch, then findFocusedItem or updateSelection, then draw. handleTouch turns TouchSurface
 * pointer data into velocity and scrollRemainder. scrollBy moves whole rows and carries the cursor
 * row with them. getItemRect maps an index to pixels from the same scroll state that draw and hit
 * tests read. The pointer slots dragIndex and pressIndex hold -1 when idle, which keeps scrollbar
 * and grid gestures from running at once.
 */
package jp.co.cymevan.engine;

import android.graphics.Rect;

/**
 * Scrollable, selectable grid of cells.
 *
 * Keeps a table of cells (a label row, two int rows and a value row per cell),
 * the first visible row (`scrollRow`) with a pixel remainder, and steps touch
 * input through scrollbar dragging, scrollbar page jumps, grid dragging and
 * settling of the scroll position.
 *
 * Mode 0 draws through onBeginDraw/drawItem/onEndDraw, mode 1 through
 * onBeginDrawAlt/drawItemFocused/onEndDrawAlt; other modes ignore input and
 * draw nothing.
 *
 * smoothScroll selects settleScroll (true) or settleScrollAlt (false) after
 * each touch step. settleScroll applies no friction and stops a fast fling
 * once the remainder is smaller than the velocity; settleScrollAlt applies
 * friction every step and stops a fling once the velocity drops below
 * stopThreshold.
 *
 * scrollBy() and scrollTo() clamp the first visible row to the valid range.
 *
 * Selection regions are four ints each, handed to the touch surface; a region
 * in touch state 2 is returned by updateSelection() as 1000 + its index, and
 * regions in state 1 or 2 are marked in selectedFlags.
 *
 * Cell positions: rect.left = originX + (cellWidth+gapX)*col;
 * rect.top = originY + (cellHeight+gapY)*(row-scrollRow) - scrollRemainder.
 */
public abstract class ScrollGrid {
   private String names[];
   private int regionCount;
   public boolean[] selectedFlags;
   /**
    * Cursor position in absolute rows, not relative to scrollRow; the item index is cursorColumn +
    * cursorRow*columnCount.
    */
   protected int cursorRow, cursorColumn;
   public boolean hitFlag;
   private int lastIndex;
   protected int originX, originY;
   protected int cellWidth, cellHeight;
   protected int gapX, gapY;
   public boolean changed;
   protected int visibleRows, columnCount;
   /**
    * Size of the visible cell block without a trailing gap; recomputed by updateBounds.
    */
   protected int contentWidth, contentHeight;
   /**
    * Pixels per row; the settle methods divide by it, so cellHeight+gapY must not be 0.
    */
   protected int stepSize;
   protected int scrollRow, totalRows;
   private int mode;
   /**
    * Pixels added to scrollRemainder per step; positive moves toward later rows.
    */
   public float velocity;
   /**
    * Right after each modulo its magnitude is below stepSize, and its sign follows the direction
    * of travel.
    */
   public int scrollRemainder;
   /**
    * -100 means no drag sample has been taken yet.
    */
   private int lastValue = -100;
   /**
    * Pointer slot of an active thumb drag, or -1.
    */
   private int dragIndex = -1;
   /**
    * Pointer slot of an active scrollbar press, or -1.
    */
   private int pressIndex = -1;
   /**
    * 1 when the press landed above the thumb centre, 2 when it landed at or below it.
    */
   private int pressDirection = 0;
   private int pressCount = 0;
   /**
    * Counts the steps a grid drag has lasted; scrolling starts once it exceeds 5.
    */
   private int moveCount = 0;
   /**
    * Set when a hover moves the cursor; it blocks selection until a step with no hover.
    */
   private boolean cursorMoved = false;
   private String labels[][];
   private int intData[][];
   private int extraData[][];
   private int dataColumns;
   private int values[][];
   private int dataSlots;
   private int rowOf[];
   private int colOf[];
   private int[][] regions;
   private int maxItems;
   /**
    * When false, the grid drag area follows the origin and the content size.
    */
   private boolean hasBounds;
   private boolean hasPadding;
   private int paddingLeft, paddingTop, paddingWidth, paddingHeight;
   private int[] regionValues;
   public float friction = 0.7f;
   public float stopThreshold = 4.0f;
   public boolean smoothScroll;
   private int[] touchXs = new int[100];
   private int[] touchYs = new int[100];
   private int[] touchTimes = new int[100];
   private int[] touchIds = new int[100];
   private int state;
   /**
    * Width of the scrollbar strip that starts at the right edge of the content.
    */
   protected int hitWidth;
   private int itemCount;
   /**
    * addItem refuses any index at or beyond this.
    */
   private int capacity;
   /**
    * boundLeft, boundTop, boundWidth and boundHeight form the area in which a drag scrolls the
    * grid.
    */
   private int boundWidth;
   private int boundHeight;
   private int boundLeft;
   private int boundTop;
   /**
    * findFocusedItem returns only items whose flag is true.
    */
   private boolean[] visible;
   /**
    * In mode 0 the cursor cell is drawn selected only while this is set; draw replaces it with
    * pendingHot.
    */
   public boolean cursorHot = false;
   public boolean pendingHot = false;
   public boolean autoScroll;
   public float speedScale = 1.0f;
   public int snapDistance = 3;
   public int maxOvershoot = 3;
   public boolean skipDisabled;
   private int minThumbSize = 40;
   /**
    * Thumb position in pixels below originY, used only while dragIndex is set.
    */
   private int thumbOffset;
   /**
    * enable and disable set both flags; enabled gates input and painted gates draw.
    */
   public boolean enabled;
   public boolean painted;
   /**
    * The index being drawn, readable from the hooks through getCurrentIndex.
    */
   private int currentIndex;

   /**
    * A negative index appends at itemCount, and -1 is returned once the slot reaches capacity.
    * Only the first label column is set. totalRows rounds up: 7 items in 3 columns give (7+2)/3 =
    * 3 rows.
    */
   public int addItem(int index, String text) {
      if (index < 0) index = itemCount;
      if (index >= capacity) { index = -1; }
      else {
         labels[index][0] = text;
         rowOf[index] = index / columnCount;
         colOf[index] = index % columnCount;
         visible[index] = true;
         ++itemCount;
         totalRows = (itemCount + columnCount - 1) / columnCount;
      }
      return index;
   }

   /**
    * Subtracting one gap drops the trailing gap: 3 rows of 30 px with 5 px gaps give 35*3-5 = 100.
    * An area given to setBounds is kept.
    */
   private void updateBounds() {
      contentWidth = (cellWidth + gapX) * columnCount - gapX;
      contentHeight = (cellHeight + gapY) * visibleRows - gapY;
      stepSize = cellHeight + gapY;
      if (!hasBounds) { boundLeft = originX; boundTop = originY; boundWidth = contentWidth; boundHeight = contentHeight; }
   }

   public ScrollGrid() {}

   public ScrollGrid(int maxItemCount, int extraDataLen, int valuesLen) { allocate(maxItemCount, extraDataLen, valuesLen); }

   /**
    * Drops the tables but leaves geometry and scroll fields; allocate calls it first.
    */
   public void reset() { labels = null; values = null; rowOf = null; colOf = null; dataColumns = 0; dataSlots = 0; regions = null; selectedFlags = null; regionValues = null; regionCount = 0; }

   public void setMode(int m) { mode = m; }

   /**
    * Without setBounds the drag area moves with the origin; its size still comes from
    * updateBounds.
    */
   public void setOrigin(int x, int y) { originX = x; originY = y; if (!hasBounds) { boundLeft = originX; boundTop = originY; } }

   /**
    * Tables get two spare rows beyond maxItemCount, but addItem still stops at capacity. Geometry
    * returns to defaults: one column, 3 visible rows of 50x30 cells, 5 px gaps, origin 0,0. Shape,
    * size and origin must therefore be set after this call, and input stays off until enable.
    */
   public void allocate(int maxItemCount, int extraDataLen, int valuesLen) {
      reset();
      maxItems = maxItemCount + 1;
      capacity = maxItemCount;
      dataColumns = extraDataLen;
      skipDisabled = false;
      labels = new String[maxItemCount + 2][extraDataLen];
      intData = new int[maxItemCount + 2][extraDataLen];
      extraData = new int[maxItemCount + 2][extraDataLen];
      dataSlots = valuesLen;
      values = new int[maxItemCount + 2][valuesLen];
      rowOf = new int[maxItemCount + 2];
      colOf = new int[maxItemCount + 2];
      visible = new boolean[maxItemCount + 2];
      regions = null; regionCount = 0; selectedFlags = null; regionValues = null;
      itemCount = 0;
      scrollRow = 0; cursorColumn = 0; cursorRow = 0; mode = 0; velocity = 0.0f; scrollRemainder = 0; lastValue = -100;
      originX = 0; originY = 0; cellWidth = 50; cellHeight = 30; visibleRows = 3; columnCount = 1; gapX = 5;
      gapY = 5; lastIndex = -1;
      hitWidth = 80;
      hasBounds = false; updateBounds();
      enabled = false; painted = false; changed = false; cursorHot = false; pendingHot = false; hasPadding = false;
      autoScroll = true; smoothScroll = true; state = 0;
      totalRows = (itemCount + columnCount - 1) / columnCount;
   }

   /**
    * Once this is called, later calls to setOrigin, setGrid, setCellSize or setGap leave the drag
    * area alone.
    */
   public void setBounds(int left, int top, int width, int height) { boundLeft = left; boundTop = top; boundWidth = width; boundHeight = height; hasBounds = true; }

   /**
    * allocateRegions must run first to create the arrays.
    */
   public void setRegion(int index, String name, int value) { names[index] = name; regionValues[index] = value; }

   public void setVisible(int index, boolean v) { visible[index] = v; }

   public void handleTouch(TouchSurface s) { handleTouch(s, false); }

   /**
    * Order matters: thumb drag, then scrollbar press, then grid drag, each starting only while no
    * other gesture owns a pointer. Settling runs every step even without touch, so a fling keeps
    * moving. altAxis reads horizontal pointer coordinates for the grid drag but still scrolls
    * rows.
    */
   public void handleTouch(TouchSurface s, boolean altAxis) {
      switch (mode) {
         case 0: case 1: {
            if (autoScroll) {
               // scrollbar drag
               if (totalRows > visibleRows && pressIndex < 0 && dragIndex < 0 && enabled && s.isDragged(originX + contentWidth, originY + getThumbOffset(), hitWidth, getThumbSize())) {
                  dragIndex = s.hitIndex;
               }
               if (dragIndex >= 0) {
                  // A zero down time ends the drag and frees the slot.
                  if (s.downTimes[dragIndex] != 0L) {
                     int thumb = getThumbSize(); velocity = 0.0f;
                     // Centres the thumb on the finger and clamps it to 0 through
                     // contentHeight-thumb.
                     thumbOffset = s.curY[dragIndex] - thumb / 2 - originY;
                     if (thumbOffset < 0) thumbOffset = 0;
                     if (thumbOffset > contentHeight - thumb) thumbOffset = contentHeight - thumb;
                     int denom = contentHeight - thumb;
                     // Maps the thumb linearly onto the scrollable pixels. Example: rows of 35 px,
                     // 10 rows, 3 visible gives 245 px; with contentHeight 100 and thumb 40 the
                     // denominator is 60, so offset 30 yields 245*30/60 = 122, which is row 3 with
                     // remainder 17.
                     int fine = (cellHeight + gapY) * (totalRows - visibleRows) * thumbOffset / denom;
                     int rowDelta = fine / (cellHeight + gapY);
                     if (rowDelta != scrollRow) scrollBy(rowDelta - scrollRow);
                     scrollRemainder = fine % (cellHeight + gapY);
                  } else { dragIndex = -1; }
               }
               // scrollbar press (page-jumps)
               if (totalRows > visibleRows && pressIndex < 0 && dragIndex < 0 && enabled && s.isAnyPointerIn(originX + contentWidth, originY, hitWidth, contentHeight)) {
                  int thumbY = originY + getThumbOffset() + getThumbSize() / 2;
                  pressIndex = s.hitIndex;
                  if (s.curY[s.hitIndex] < thumbY) pressDirection = 1; else pressDirection = 2;
                  pressCount = 0;
               }
               if (pressIndex >= 0) {
                  if (s.downTimes[pressIndex] != 0L) {
                     // The first step jumps a page at once, and later steps jump only after half
                     // of s.frameRate ticks of holding, which gives repeat-on-hold.
                     if (pressCount == 0 || pressCount > (int)(s.frameRate * 0.5f)) {
                        int thumbY = originY + getThumbOffset() + getThumbSize() / 2;
                        // Paging stops once the thumb centre passes the finger, so holding does
                        // not page beyond the press point.
                        if (pressDirection == 1) { if (s.curY[pressIndex] < thumbY) scrollBy(-visibleRows); }
                        else { if (s.curY[pressIndex] > thumbY) scrollBy(visibleRows); }
                     }
                     ++pressCount;
                  } else { pressIndex = -1; }
               }
            }
            // grid drag
            boolean moved = false;
            if (totalRows > visibleRows && pressIndex < 0 && dragIndex < 0 && enabled && s.isDragged(boundLeft, boundTop, boundWidth, boundHeight)) {
               int prev = s.prevY[s.hitIndex], down = s.downY[s.hitIndex], cur = s.curY[s.hitIndex];
               if (altAxis) { prev = s.prevX[s.hitIndex]; down = s.downX[s.hitIndex]; cur = s.curX[s.hitIndex]; }
               ++moveCount;
               if (Math.abs(down - cur) > 8) moveCount = 10;   // a drag of more than 8 pixels starts scrolling at once
               // Without a large move, a slow drag waits six steps before scrolling, which ignores
               // small jitter.
               if (moveCount > 5) {
                  // The first scrolling sample uses the previous position as its baseline.
                  if (lastValue == -100) lastValue = prev;
                  // The sign is flipped so that dragging upward scrolls to later rows. Example:
                  // lastValue 200, cur 188 and speedScale 1 give velocity 12.
                  velocity = (lastValue - cur) * speedScale;
                  lastValue = cur; moved = true;
               }
            } else { moveCount = 0; lastValue = -100; }
            // Runs even while moved is true; the fling and snap handling applies only after
            // release.
            if (smoothScroll) settleScroll(moved); else settleScrollAlt(moved);
            break;
         }
      }
   }

   /**
    * Adds velocity to the remainder, turns whole steps into rows with scrollBy, and keeps the
    * rest. At the first or last row the remainder is held to maxOvershoot. After release, a slow
    * velocity snaps the remainder by snapDistance toward the nearer row edge. A fast one is capped
    * at ±300 and stops once the remainder falls below it.
    */
   public void settleScroll(boolean moving) {
      scrollRemainder = (int)(scrollRemainder + velocity);
      if (scrollRemainder != 0) {
         if (scrollBy(scrollRemainder / stepSize)) {
            // Computes the last row from itemCount, matching the clamp in scrollBy.
            if (scrollRow == (itemCount + columnCount - 1) / columnCount - visibleRows && scrollRemainder > maxOvershoot) {
               scrollRemainder = maxOvershoot;
            }
            if (scrollRow == 0 && scrollRemainder < -maxOvershoot) scrollRemainder = -maxOvershoot;
         }
         // Java's % keeps the dividend's sign, so -40 with step 35 becomes -5, not 30.
         scrollRemainder = scrollRemainder % stepSize;
      }
      if (!moving) {
         if (velocity < stopThreshold && velocity > -stopThreshold) {
            velocity = velocity * friction;
            // Example with stepSize 35 and snapDistance 3: 2 becomes 0, 20 moves to 23, 10 moves
            // to 7, and -5 moves to -2.
            if (Math.abs(scrollRemainder) < snapDistance) scrollRemainder = 0;
            else if ((scrollRemainder + stepSize) % stepSize > stepSize / 2) scrollRemainder = scrollRemainder + snapDistance;
            else scrollRemainder = scrollRemainder - snapDistance;
            velocity = 0.0f;
         } else {
            if (velocity > 300.0f) velocity = 300.0f;
            else if (velocity < -300.0f) velocity = -300.0f;
            // Example: velocity 12 with remainder 8 clears both.
            if (Math.abs(scrollRemainder) < Math.abs(velocity)) { scrollRemainder = 0; velocity = 0.0f; }
         }
      }
   }

   /**
    * draw calls this in mode 0 for each drawn cell, passing that item's table rows and pixel rect;
    * selected is true only for the cursor cell while cursorHot is set.
    */
   public abstract void drawItem(String[] labels, int[] intData, int[] extraData, int left, int top, int width, int height, boolean selected);

   public int getState() { return state; }

   /**
    * Hovering over a cell in rows scrollRow through scrollRow+visibleRows-1 moves the cursor and
    * marks it hot; the first hit wins. A press on the cursor cell then returns its index, but only
    * if velocity is below stopThreshold and the cursor did not just move (unless skipDisabled is
    * set). Otherwise -1 is returned.
    */
   public int findFocusedItem(TouchSurface s) {
      int result = -1;
      if (enabled) {
         hitFlag = false;
         switch (mode) {
            case 0: case 1: {
               boolean any = false;
               for (int i = scrollRow * columnCount; i < scrollRow * columnCount + visibleRows * columnCount; ++i) {
                  Rect r = getItemRect(i, true);
                  if (r == null) continue;
                  if (s.isAnyPointerIn(r.left, r.top, r.width(), r.height())) {
                     int col = i % columnCount, row = i / columnCount;
                     if (cursorColumn != col || cursorRow != row) { cursorColumn = col; cursorRow = row; cursorMoved = true; }
                     cursorHot = true; hitFlag = true; any = true; break;
                  }
               }
               if (Math.abs(velocity) < stopThreshold && (!cursorMoved || skipDisabled)) {
                  Rect r = getItemRect(cursorColumn + cursorRow * columnCount, true);
                  if (r != null && s.isPressed(r.left, r.top, r.width(), r.height())) {
                     int index = cursorColumn + cursorRow * columnCount;
                     // Items hidden through setVisible are never returned.
                     if (visible[index]) return index;
                  }
               }
               if (!any) cursorMoved = false;
            }
         }
      }
      return result;
   }

   /**
    * Returns null outside 0..itemCount-1. Example: origin (10,20), 50x30 cells, 5 px gaps, 2
    * columns, scrollRow 1 and remainder 4 put index 5 at column 1, row 2, so left = 10+55 = 65 and
    * top = 20+35-4 = 51. With padding, the padding box inside the cell is used; hit tests ask for
    * it and draw does not.
    */
   public Rect getItemRect(int index, boolean withPadding) {
      if (index >= itemCount || index < 0) return null;
      Rect r = new Rect();
      if (hasPadding && withPadding) {
         r.left = originX + (cellWidth + gapX) * (index % columnCount) + paddingLeft;
         r.top = originY + (cellHeight + gapY) * (index / columnCount - scrollRow) - scrollRemainder + paddingTop;
         r.right = r.left + paddingWidth;
         r.bottom = r.top + paddingHeight;
      } else {
         r.left = originX + (cellWidth + gapX) * (index % columnCount);
         r.top = originY + (cellHeight + gapY) * (index / columnCount - scrollRow) - scrollRemainder;
         r.right = r.left + cellWidth;
         r.bottom = r.top + cellHeight;
      }
      return r;
   }

   public void setState(int st) { state = st; }

   public void setCellSize(int w, int h) { cellWidth = w; cellHeight = h; updateBounds(); }

   public void setValue(int index, int slot, int value) { values[index][slot] = value; }

   public void setPadding(int left, int top, int width, int height) { paddingLeft = left; paddingTop = top; paddingWidth = width; paddingHeight = height; hasPadding = true; }

   /**
    * Applies friction before the stop test, so a released fling decays every step until it drops
    * under stopThreshold, then snaps. Example with friction 0.7 and threshold 4: velocity 20 goes
    * to 14, 9.8, 6.86, 4.80 and then 3.36, where it stops.
    */
   public void settleScrollAlt(boolean moving) {
      scrollRemainder = (int)(scrollRemainder + velocity);
      if (scrollRemainder != 0) {
         if (scrollBy(scrollRemainder / stepSize)) {
            if (scrollRow == (itemCount + columnCount - 1) / columnCount - visibleRows && scrollRemainder > maxOvershoot) {
               scrollRemainder = maxOvershoot;
            }
            if (scrollRow == 0 && scrollRemainder < -maxOvershoot) scrollRemainder = -maxOvershoot;
         }
         scrollRemainder = scrollRemainder % stepSize;
      }
      if (!moving) {
         velocity = velocity * friction;
         if (velocity < stopThreshold && velocity > -stopThreshold) {
            if (Math.abs(scrollRemainder) < snapDistance) scrollRemainder = 0;
            else if ((scrollRemainder + stepSize) % stepSize > stepSize / 2) scrollRemainder = scrollRemainder + snapDistance;
            else scrollRemainder = scrollRemainder - snapDistance;
            velocity = 0.0f;
         } else {
            if (velocity > 300.0f) velocity = 300.0f;
            else if (velocity < -300.0f) velocity = -300.0f;
            if (stopThreshold > Math.abs(velocity)) { scrollRemainder = 0; velocity = 0.0f; }
         }
      }
   }

   public abstract void drawItemFocused(String[] labels, int[] intData, int[] extraData, int left, int top, int width, int height, boolean selected);

   /**
    * Flags are cleared first, so only regions touched this step stay set. When several regions are
    * in state 2 the last one wins, and s.disable() runs for each of them.
    */
   public int updateSelection(TouchSurface s) {
      int result = -1;
      for (int i = 0; i < regionCount; ++i) selectedFlags[i] = false;
      for (int i = 0; i < regionCount; ++i) {
         switch (s.touchState(regions[i][0], regions[i][1], regions[i][2], regions[i][3])) {
            // state 2 falls through and also marks the region
            case 2: result = i + 1000; s.disable();
            case 1: selectedFlags[i] = true; break;
         }
      }
      return result;
   }

   /**
    * Empties the grid without freeing tables; old labels stay until addItem overwrites them.
    */
   public void resetRows() { itemCount = 0; totalRows = 0; scrollRow = 0; scrollRemainder = 0; cursorRow = 0; cursorColumn = 0; }

   public void setGap(int x, int y) { gapX = x; gapY = y; updateBounds(); }

   public abstract void onBeginDraw(int left, int top, int width, int height);

   public boolean isItemVisible(int index) { return visible[index]; }

   public void enable() { enabled = true; painted = true; }

   public void allocateRegions(int n) { regionCount = n; names = new String[regionCount]; regions = new int[n][4]; selectedFlags = new boolean[n]; regionValues = new int[n]; }

   /**
    * totalRows is recomputed because the column count changes how items wrap: 7 items in 2 columns
    * give 4 rows.
    */
   public void setGrid(int rows, int columns) {
      visibleRows = rows;
      columnCount = columns;
      updateBounds();
      totalRows = (itemCount + columnCount - 1) / columnCount;
   }

   public abstract void onEndDraw(int left, int top, int width, int height);

   public int getValue(int index, int slot) { return values[index][slot]; }

   public void disable() { enabled = false; painted = false; }

   /**
    * Unlike scrollBy, this leaves the cursor and scrollRemainder unchanged and bounds the row by
    * totalRows.
    */
   public void scrollTo(int row) {
      if (totalRows <= visibleRows) scrollRow = 0;
      else {
         scrollRow = row;
         if (scrollRow > totalRows - visibleRows) scrollRow = totalRows - visibleRows;
         if (scrollRow < 0) scrollRow = 0;
      }
   }

   public abstract void onBeginDrawAlt(int left, int top, int width, int height);

   public int getCursorIndex() { return cursorColumn + cursorRow * columnCount; }

   /**
    * Example: index 7 with 3 columns gives column 1, row 2.
    */
   public void setCursorIndex(int index) { cursorColumn = index % columnCount; cursorRow = index / columnCount; }

   public abstract void onEndDrawAlt(int left, int top, int width, int height);

   /**
    * Meaningful inside the drawing hooks; after draw it holds the last index tried.
    */
   public int getCurrentIndex() { return currentIndex; }

   /**
    * Clamps to the range 0 through ceil(itemCount/columnCount)-visibleRows, and forces 0 when
    * every row fits. The cursor row shifts by the rows actually scrolled, moves up one row if that
    * puts it past the last item, and resets to the first cell below zero. Returns true at the
    * first or last row, where the settle methods cap overshoot.
    */
   public boolean scrollBy(int delta) {
      boolean topOrBottom = false;
      int oldRow = scrollRow;
      scrollRow = scrollRow + delta;
      if (scrollRow < 0) scrollRow = 0;
      if (scrollRow > (itemCount + columnCount - 1) / columnCount - visibleRows) {
         scrollRow = (itemCount + columnCount - 1) / columnCount - visibleRows;
      }
      if (visibleRows >= totalRows) scrollRow = 0;
      cursorRow = cursorRow + (scrollRow - oldRow);
      if (cursorRow * columnCount + cursorColumn >= itemCount) --cursorRow;
      if (cursorRow < 0) { cursorRow = 0; cursorColumn = 0; }
      if (scrollRow == 0 || scrollRow == (itemCount + columnCount - 1) / columnCount - visibleRows) topOrBottom = true;
      return topOrBottom;
   }

   public void setMinThumbSize(int size) { minThumbSize = size; }

   /**
    * Draws one extra row above when the remainder is negative, or below when it is positive,
    * because a partial row shows at that edge. Afterwards cursorHot takes pendingHot, so a hover
    * highlight lasts one draw unless pendingHot is set.
    */
   public void draw() {
      int baseIndex = scrollRow * columnCount;
      int fromRow = 0, toRow = visibleRows;
      if (scrollRemainder < 0) fromRow = -1;
      else if (scrollRemainder > 0) toRow = visibleRows + 1;
      if (painted) {
         switch (mode) {
            case 0: {
               onBeginDraw(originX, originY, contentWidth, contentHeight);
               for (int r = fromRow; r < toRow; ++r) {
                  for (int c = 0; c < columnCount; ++c) {
                     currentIndex = baseIndex + c + columnCount * r;
                     if (currentIndex < 0 || currentIndex >= itemCount) continue;
                     Rect cell = getItemRect(currentIndex, false);
                     drawItem(labels[currentIndex], intData[currentIndex], extraData[currentIndex], cell.left, cell.top, cell.width(), cell.height(), currentIndex == cursorRow * columnCount + cursorColumn && cursorHot);
                  }
               }
               onEndDraw(originX, originY, (cellWidth + gapX) * columnCount - gapX, (cellHeight + gapY) * visibleRows - gapY);
               break;
            }
            case 1: {
               onBeginDrawAlt(originX, originY, contentWidth, contentHeight);
               for (int r = fromRow; r < toRow; ++r) {
                  for (int c = 0; c < columnCount; ++c) {
                     currentIndex = baseIndex + c + columnCount * r;
                     if (currentIndex < 0 || currentIndex >= itemCount) continue;
                     Rect cell = getItemRect(currentIndex, false);
                     // Mode 1 marks the cursor cell whether or not cursorHot is set.
                     drawItemFocused(labels[currentIndex], intData[currentIndex], extraData[currentIndex], cell.left, cell.top, cell.width(), cell.height(), currentIndex == cursorRow * columnCount + cursorColumn);
                  }
               }
               onEndDrawAlt(originX, originY, (cellWidth + gapX) * columnCount - gapX, (cellHeight + gapY) * visibleRows - gapY);
               break;
            }
         }
         cursorHot = pendingHot;
      }
   }

   /**
    * While dragging, returns the finger-driven offset. Otherwise scales the pixel position of
    * scrollRow into the track, shortening the track by whatever length the thumb gained from
    * minThumbSize. Example: contentHeight 100, 10 rows of 35 px, thumb 28 raised to 40: range 88,
    * so scrollRow 7 gives 88*245/345 = 62.
    */
   public int getThumbOffset() {
      if (dragIndex >= 0) return thumbOffset;
      int range = contentHeight;
      int thumbLen = contentHeight * contentHeight / ((cellHeight + gapY) * totalRows - gapY);
      if (thumbLen < minThumbSize) range = contentHeight - (minThumbSize - thumbLen);
      return range * ((cellHeight + gapY) * scrollRow) / ((cellHeight + gapY) * totalRows - gapY);
   }

   /**
    * Gives the visible share of the content height times contentHeight: 100*100/345 = 28, raised
    * to minThumbSize 40.
    */
   public int getThumbSize() {
      int t = contentHeight * contentHeight / ((cellHeight + gapY) * totalRows - gapY);
      if (t < minThumbSize) t = minThumbSize;
      return t;
   }
}
