package jp.co.cymevan.game;

import jp.co.cymevan.engine.TouchSurface;

/**
 * Pixel scroller with a scroll bar: the yard's horizontal pan (x) and the vertical lists
 * (scrollY).
 *
 * A pointer that goes down inside the view area drags the content with the finger. When it lifts,
 * the content keeps moving at the last update's speed, which the friction multiplies on every
 * update(): 0.64 stops the yard soon, 0.95 lets a list run on. x stays within 0 to contentW - w and
 * scrollY within 0 to contentH - h, and a fling stops at either end.
 *
 * The bar runs down the bar area's height and follows scrollY. Its length is the visible share of
 * the track, track * h / contentH, and its distance from the top of the track is
 * track * scrollY / contentH, so at the far end it touches the track's bottom. The callers hand
 * these to InfoPanel.drawFrame(game, x, y, height, thumbOffset, thumbSize) as (trackLength,
 * thumbOffset, thumbSize).
 */
public class ScrollController {
	/** Horizontal scroll: GameScreen takes it as the yard's scrollOffset and sets it when the house grows. */
	public float x;
	/** Vertical scroll: list rows are drawn at their place minus scrollY. */
	public float scrollY;
	/** x where the current drag began; the drag puts x at startX plus the finger's travel to the left. */
	public int startX;
	/** Top left of the bar area; the callers draw the bar 20 to its right. */
	public int left;
	public int top;
	/** Length of the bar's track, the bar area's height (drawFrame's height). */
	public int trackLength;
	/** Distance of the bar from the top of its track (drawFrame's thumbOffset). */
	public int thumbOffset;
	/** Length of the bar (drawFrame's thumbSize). */
	public int thumbSize;

	private TouchSurface touch;
	private float friction;
	private int areaX, areaY, areaW, areaH;
	private int contentW, contentH;
	private int track;
	private float velocityX, velocityY;
	// Pointer slot of the drag, -1 while no drag is on.
	private int dragIndex = -1;
	private float startY;
	private int lastX, lastY;

	public ScrollController(TouchSurface touch, int x, int y, int w, int h, int contentW, int contentH, float friction) {
		this.touch = touch;
		this.friction = friction;
		setContentArea(x, y, w, h, contentW, contentH);
	}

	/** View area (where a drag starts) and the size of the content scrolled through it. */
	public void setContentArea(int x, int y, int w, int h, int contentW, int contentH) {
		areaX = x;
		areaY = y;
		areaW = w;
		areaH = h;
		this.contentW = contentW;
		this.contentH = contentH;
		placeBar();
	}

	/** Bar area. Only its height matters here, as the track; the width is the caller's to draw in. */
	public void setBarArea(int x, int y, int w, int h) {
		left = x;
		top = y;
		track = h;
		placeBar();
	}

	public void update() {
		if (dragIndex < 0 && touch.isDragged(areaX, areaY, areaW, areaH)) {
			dragIndex = touch.hitIndex;
			startX = (int) x;
			startY = scrollY;
			lastX = touch.downX[dragIndex];
			lastY = touch.downY[dragIndex];
		}

		if (dragIndex >= 0) {
			int curX = touch.curX[dragIndex];
			int curY = touch.curY[dragIndex];
			// A finger moving left or up scrolls toward the far end of the content.
			x = startX + touch.downX[dragIndex] - curX;
			scrollY = startY + touch.downY[dragIndex] - curY;
			// The travel since the last update is the speed the content keeps once the finger lifts.
			velocityX = lastX - curX;
			velocityY = lastY - curY;
			lastX = curX;
			lastY = curY;
			// endPointer clears downTimes after storing the last position, so the release update
			// still follows the finger.
			if (touch.downTimes[dragIndex] == 0) {
				dragIndex = -1;
			}
		} else {
			x += velocityX;
			scrollY += velocityY;
			velocityX *= friction;
			velocityY *= friction;
			// Under half a pixel per update the fling has stopped.
			if (Math.abs(velocityX) < 0.5f) {
				velocityX = 0;
			}
			if (Math.abs(velocityY) < 0.5f) {
				velocityY = 0;
			}
		}

		int maxX = Math.max(0, contentW - areaW);
		int maxY = Math.max(0, contentH - areaH);
		if (x < 0 || x > maxX) {
			x = x < 0 ? 0 : maxX;
			velocityX = 0;
		}
		if (scrollY < 0 || scrollY > maxY) {
			scrollY = scrollY < 0 ? 0 : maxY;
			velocityY = 0;
		}
		placeBar();
	}

	private void placeBar() {
		// Content shorter than the view gives a bar as long as the track.
		int span = Math.max(contentH, areaH);
		trackLength = track;
		thumbSize = span > 0 ? track * areaH / span : 0;
		thumbOffset = span > 0 ? (int) (track * scrollY / span) : 0;
	}
}
