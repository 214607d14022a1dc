package jp.co.cymevan.nekoatsume;

/**
 * Scrollable list whose rows are drawn according to the list's state.
 */
public class InfoPanel extends jp.co.cymevan.engine.ScrollGrid {

	/** Graphics context used for all drawing operations. */
	private jp.co.cymevan.engine.GlCanvas graphics;

	/** Shared game state and asset references. */
	private GameScreen game;

	/**
	 * Creates a new InfoPanel.
	 * 
	 * @param game
	 *            owning game instance providing drawing resources
	 */
	public InfoPanel(GameScreen game, int rows, int columns, int rowHeight) {
		super(rows, columns, rowHeight);
		this.game = game;
		this.graphics = game.canvas;
	}

	/**
	 * Renders the scroll bar: its frame, buttons and thumb.
	 * 
	 * @param game
	 *            owning game instance
	 * @param x
	 *            X coordinate of the bar area
	 * @param y
	 *            Y coordinate of the bar area
	 * @param height
	 *            height of the bar
	 * @param thumbOffset
	 *            vertical offset for the scroll thumb
	 * @param thumbSize
	 *            size of the scroll thumb in pixels
	 */
	public static void drawFrame(GameScreen game, int x, int y, int height,
			int thumbOffset, int thumbSize) {
		// Layout: a 25-pixel up button at the top, 25-pixel middle tiles, and a 25-pixel down
		// button at the bottom, all 10 pixels right of x.
		jp.co.cymevan.engine.GlCanvas canvas = game.canvas;

		// 上ボタン
		canvas.drawGlyphAt(game.images[212], 0, 0, 22, 26, x + 10, y, 1);

		// 中部枠
		int i, h = height - 50 - ((height - 50) / 25) * 25;
		for (i = 0; i < (height - 50) / 25; i++) {
			canvas.drawGlyphAt(game.images[212], 0, 25, 22, 26, x + 10, y
					+ 25 + i * 25, 1);
		}
		// The partial tile is drawn one pixel taller than the remainder, so it overlaps the down
		// button and leaves no gap.
		if (h > 0) {
			canvas.drawGlyphAt(game.images[212], 0, 25, 22, 1 + h, x + 10, y
					+ 25 + i * 25, 1);
		}

		// 下ボタン
		canvas.drawGlyphAt(game.images[212], 0, 215, 22, 25, x + 10, y + height
				- 25, 1);

		// スクロールバーの中部描画
		int j, k = (thumbSize - 24) - ((thumbSize - 24) / 12) * 12;

		for (j = 0; j < (thumbSize - 24) / 12; j++) {
			// Tiles start 12 pixels below thumbOffset, just past the top cap, and are 13 high so
			// neighbouring tiles overlap by one pixel.
			canvas.drawGlyphAt(game.images[211], 0, 12, 22, 13, x + 10, y
					+ thumbOffset + j * 12 + 12, 1);
		}
		if (k > 0) {
			canvas.drawGlyphAt(game.images[211], 0, 12, 22, k + 1, x + 10, y
					+ thumbOffset + j * 12 + 12, 1);
		}

		// スクロールバー上部
		canvas.drawGlyphAt(game.images[211], 0, 0, 22, 12, x + 10, y
				+ thumbOffset, 1);
		// スクロールバー下部
		canvas.drawGlyphAt(game.images[211], 0, 228, 22, 12, x + 10, y
				+ thumbOffset + thumbSize - 12, 1);

		// スクロールつまみ描画
		canvas.drawGlyph(game.images[313], x + 10 + 11 - 10, y + thumbOffset
				+ thumbSize / 2, 3);

	}

	/** Returns the current scroll row. */
	public int getScrollRow() {
		return scrollRow;
	}

	/** {@inheritDoc} */
	@Override
	public void drawItem(String[] strings, int[] ints, int[] ids, int xpos,
			int ypos, int width, int height, boolean selected) {
		// The list state picks the row layout; states other than 1 to 4 draw nothing.
		switch (getState()) {
		case 1:
			// 名前欄
			graphics.drawGlyph(game.images[294], xpos, ypos, 0);
			graphics.setTextSize(30);
			graphics.setColorRgb(0, 0, 0);
			graphics.drawText(strings[0], xpos + 152, ypos + 46, 3);
			// Column 0 of the row value indexes pendingGifts, whose entry 0 picks the cat and entry 1
			// the item.
			int i = getValue(getCurrentIndex(), 0);
			int j = game.pendingGifts[i][0];

			// フラグが0なら暗く表示する
			if (game.albumStatus[j] == 0)
				graphics.pushTint(0.2f, 0.2f, 0.2f);
			// ベースネコ
			graphics.drawGlyph(game.catImages[game.catImageIds[j]], xpos + 74,
					ypos + 110, 3);
			// The tint pushed above must be popped under the same condition, or it leaks into
			// later drawing.
			if (game.albumStatus[j] == 0)
				graphics.restoreTint();

			// Any failure looking up or drawing the item image is swallowed, so the rest of the
			// row still draws.
			try {
				if (game.stats[16] == 0) {
					graphics.drawGlyph(game.itemImages[game.goodsPictureIds[game.pendingGifts[i][1]]],
							xpos + 400, ypos + 80, 3);
				} else {
					jp.co.cymevan.engine.TextBitmap bitmap = game.bitmaps[game.goodsPictureIds[game.pendingGifts[i][1]]];
					// This branch draws the bitmap at twice its own width and height.
					graphics.drawGlyphRect(bitmap, xpos + 400,
							ypos + 80, bitmap.width * 2, bitmap.height * 2, 3);
				}
			} catch (Exception e) {
			}

			// A positive pendingGifts[i][2] is shown with one label image and number style 2;
			// otherwise pendingGifts[i][3] is shown with the other.
			if (game.pendingGifts[i][2] > 0) {
				graphics.drawGlyph(game.images[288], xpos + 124, ypos + 81, 0);
				game.drawNumberAt(
						(int) game.pendingGifts[i][2],
						(float) (xpos + 124 + 136),
						(float) (ypos + 81 + 46), 2);
			} else {
				graphics.drawGlyph(game.images[289], xpos + 124, ypos + 81, 0);
				game.drawNumberAt(
						(int) game.pendingGifts[i][3],
						(float) (xpos + 124 + 136),
						(float) (ypos + 81 + 46), 1);
			}
			// Only the row under the cursor in a focused list gets the bluish tint on its cursor
			// frame.
			if (cursorHot && getCursorIndex() == getCurrentIndex())
				graphics.pushTint(0.8f, 0.8f, 0.95f);

			// カーソル枠
			graphics.drawGlyph(game.images[291], xpos + 150, ypos + 148, 0);
			if (cursorHot && getCursorIndex() == getCurrentIndex())
				graphics.restoreTint();
			break;
		case 2: // ネコ名
			// ベースネコ
			graphics.drawGlyph(game.images[game.styleIcons[getCurrentIndex()]], xpos,
					ypos, 0);
			graphics.setTextSize(26);
			graphics.setColorRgb(0, 0, 0);
			graphics.drawText(strings[0], xpos + 148, ypos + 146 + ((int)(6 + 26 - 3))-2, 3);

			// The flag index is 0x32 plus the row index, so rows map to consecutive flags starting
			// at 50.
			if (!game.isFlag(0X32 + getCurrentIndex())) {
				graphics.drawGlyph(game.images[231], xpos + 80, ypos + 25, 0);
				graphics.drawGlyph(game.images[273], xpos + width - 4, ypos + height, 12);
				game.drawNumberAt(getValue(getCurrentIndex(), 2),
						(float) (xpos + width - 32),
						(float) (ypos + height - 12), 1);

				if (game.stats[15] > 0) {
					graphics.drawGlyph(game.images[279], xpos + width - 200, ypos + height
							- 100, 0);
					graphics.drawGlyph(game.images[281], xpos + width - 110, ypos + height
							- 40, 0);
					// This second number is half of column 2, drawn 46 pixels above the first.
					game.drawNumberAt(
							getValue(getCurrentIndex(), 2) / 2,
							(float) (xpos + width - 32),
							(float) (ypos + height - 12 - 46), 1);
				}
			}
			break;
		case 3: // アルバム見取り図
			game.drawTiledBackdrop(xpos,
					ypos, width, height);
			graphics.setTextSize(30);
			if (isItemVisible(this.getCurrentIndex()))
				graphics.setColorRgb(0, 0, 0);
			else
				graphics.setColorRgb(128, 128, 128);
			graphics.drawText(strings[0], xpos + 136, ypos
					+ 36, 0);
			int idx = getValue(getCurrentIndex(), 0);

			// Indices from 140 upward all share the count and image of slot 140.
			if (idx < 140) {
				graphics.drawText("" + game.albumCounts[idx] + "/"
						+ game.getAlbumCapacity(idx), xpos + width
						- 24, ypos + 36, 4);
				graphics.drawGlyph(game.catImages[game.catImageIds[idx]], xpos + 76, ypos
						+ height / 2, 3);
			} else { // 140以上は140の枠で表示
				graphics.drawText("" + game.albumCounts[140] + "/"
						+ game.getAlbumCapacity(140), xpos + width
						- 24, ypos + 36, 4);
				graphics.drawGlyph(game.images[1], xpos + 76, ypos + height / 2, 3);
			}
			break;
		case 4: // アルバム（ムービー）欄
			graphics.setTextSize(30);
			if (isItemVisible(this.getCurrentIndex()))
				graphics.setColorRgb(0, 0, 0);
			else {
				// Rows that are not visible are drawn dimmed; the tint is reset to white at the
				// end of this case.
				graphics.pushTint(0.7f, 0.7f, 0.7f);
				graphics.setColorRgb(128, 128, 128);
			}
			game.drawTiledBackdrop(xpos,
					ypos, width, height);
			graphics.drawText(strings[0], xpos + 136,
					ypos + 36, 0);
			idx = getValue(getCurrentIndex(), 0);
			graphics.drawGlyph(game.animSprites[game.animLoops[idx]], xpos + 76, ypos
					+ height / 2, 3);

			graphics.pushTint(1.0f, 1.0f, 1.0f);
			break;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void drawItemFocused(String[] strings, int[] ints, int[] ids,
			int x, int y, int width, int height, boolean selected) {
	}

	/** {@inheritDoc} */
	@Override
	public void onBeginDraw(int x, int y, int width, int height) {
		// The clip is widened by 16 pixels above and below, so rows partly scrolled out still draw
		// at the edges.
		graphics.setViewportRect(x, y - 16, width, height + 32);
	}

	/** {@inheritDoc} */
	@Override
	public void onEndDraw(int x, int y, int width, int height) {
		graphics.resetViewport();

		// The scroll bar appears only when the rows overflow the visible area.
		if (totalRows > visibleRows)
			drawFrame(game, x + width + 30, y, contentHeight, getThumbOffset(),
					getThumbSize());
	}

	/** {@inheritDoc} */
	@Override
	public void onBeginDrawAlt(int x, int y, int width, int height) {
	}

	/** {@inheritDoc} */
	@Override
	public void onEndDrawAlt(int x, int y, int width, int height) {
	}
}
