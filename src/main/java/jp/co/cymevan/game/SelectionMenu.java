package jp.co.cymevan.game;

import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.engine.TouchSurface;

/**
 * Menu of 32 touch triggers in layers. A trigger is a rectangle, or a convex polygon when
 * points[i] is set, with an action (what pollSelection reports) and one parameter (what
 * pressedParam reports). It takes the current layer when it is set, and only triggers of the
 * current layer respond.
 *
 * pollSelection runs once per frame. A trigger is pressed while a pointer that went down inside it
 * is still inside, and it is selected when that pointer is released inside as a click (on release,
 * never at a hold threshold). A held repeatable trigger is selected again every repeatFrames once
 * delayFrames have passed. This class draws only the key-focus frame; the subclass draws the
 * triggers.
 */
public class SelectionMenu {
	protected GlCanvas canvas;
	protected TouchSurface touch;
	/** Default text colour of new triggers, and the colour of the key-focus frame. */
	public int baseColor = 0xFFFFFFFF;
	/** Frames held for a long press, and before a repeatable trigger starts repeating. */
	public int delayFrames = 30;
	/** Counted by pollSelection; the key-focus frame shows while (frameCount / 10) is even. */
	public int frameCount;
	public int repeatFrames = 8;

	public boolean[] active = new boolean[32];
	public int[] layer = new int[32];
	/** A disabled trigger is drawn darkened and never pressed or selected. */
	public boolean[] enabled = new boolean[32];
	/** Set by the subclass for triggers it does not draw; the hit test ignores it. */
	public boolean[] polygonMode = new boolean[32];
	/** Polygon vertices, or null for the rectangle. */
	public int[][][] points = new int[32][][];
	/** Set position plus the setOffset offset: where the trigger is drawn and hit. */
	public int[] posX = new int[32];
	public int[] posY = new int[32];
	public int[] width = new int[32];
	public int[] height = new int[32];
	public TextBitmap[] images = new TextBitmap[32];
	public TextBitmap[] pressedImages = new TextBitmap[32];
	public TextBitmap[] icons = new TextBitmap[32];
	public boolean[] pressed = new boolean[32];
	public String[] labels = new String[32];
	public int[] textColors = new int[32];
	public int[] textSizes = new int[32];
	/** Reported by pollSelection; a negative action is drawn but never selected. */
	public int[] actions = new int[32];
	public int[] params = new int[32];
	public boolean[] repeatable = new boolean[32];
	/** Set by setToggleTrigger; toggled is its state, flipped on each selection. */
	public boolean[] toggle = new boolean[32];
	public boolean[] toggled = new boolean[32];

	/** Trigger selected last, or -1. Kept by clear and remove, so pressedParam still answers. */
	public int focusIndex = -1;
	/** The tap reported this frame had been held for delayFrames or more. */
	public boolean longPress;
	/** Input switch; pollSelection turns it off after a selection and the game turns it on every frame. */
	public boolean menuEnabled;

	private int currentLayer;
	private int[] baseX = new int[32];
	private int[] baseY = new int[32];
	private int[] offsetX = new int[32];
	private int[] offsetY = new int[32];
	// Frames held in the current press, kept through its release frame.
	private int[] holdFrames = new int[32];
	// A repeat fired during this press, so its release is not a tap as well.
	private boolean[] repeated = new boolean[32];
	private boolean cursorShown;

	public SelectionMenu(GlCanvas canvas, TouchSurface touch) {
		this.canvas = canvas;
		this.touch = touch;
	}

	public void setTrigger(int i, TextBitmap image, TextBitmap pressedImage, TextBitmap icon, String label,
			int x, int y, int w, int h, int action, int param) {
		initSlot(i, image, pressedImage, icon, label, x, y, w, h, action, param);
	}

	public void setToggleTrigger(int i, TextBitmap image, TextBitmap pressedImage, TextBitmap icon, String label,
			int x, int y, int w, int h, boolean on, int action, int param) {
		// Not through setTrigger, whose override resets the subclass's own state.
		initSlot(i, image, pressedImage, icon, label, x, y, w, h, action, param);
		toggle[i] = true;
		toggled[i] = on;
	}

	private void initSlot(int i, TextBitmap image, TextBitmap pressedImage, TextBitmap icon, String label,
			int x, int y, int w, int h, int action, int param) {
		active[i] = true;
		layer[i] = currentLayer;
		enabled[i] = true;
		polygonMode[i] = false;
		points[i] = null;
		images[i] = image;
		pressedImages[i] = pressedImage;
		icons[i] = icon;
		labels[i] = label;
		textColors[i] = baseColor;
		textSizes[i] = 24;
		baseX[i] = posX[i] = x;
		baseY[i] = posY[i] = y;
		offsetX[i] = offsetY[i] = 0;
		width[i] = w;
		height[i] = h;
		actions[i] = action;
		params[i] = param;
		pressed[i] = false;
		repeatable[i] = false;
		toggle[i] = false;
		toggled[i] = false;
	}

	/** Drops every trigger and goes back to layer 0. */
	public void clear() {
		for (int i = 0; i < 32; i++) {
			remove(i);
		}
		currentLayer = 0;
		cursorShown = false;
	}

	public void remove(int i) {
		active[i] = false;
		pressed[i] = false;
	}

	/** Later triggers go on layer n, and only layer n responds; a press on the old layer ends. */
	public void showLayer(int n) {
		currentLayer = n;
		for (int i = 0; i < 32; i++) {
			pressed[i] = false;
		}
	}

	public void clearLayer(int n) {
		for (int i = 0; i < 32; i++) {
			if (layer[i] == n) {
				remove(i);
			}
		}
	}

	public int getLayer() {
		return currentLayer;
	}

	/** Keeps the trigger drawn (darkened) but out of reach. */
	public void lockButton(int i) {
		enabled[i] = false;
		pressed[i] = false;
	}

	public void unlockButton(int i) {
		enabled[i] = true;
	}

	/** Moves the trigger to its set position plus (dx, dy); not cumulative. */
	public void setOffset(int i, int dx, int dy) {
		offsetX[i] = dx;
		offsetY[i] = dy;
		posX[i] = baseX[i] + dx;
		posY[i] = baseY[i] + dy;
	}

	/** Parameter of the trigger selected last, or -1; which is always 0. */
	public int pressedParam(int which) {
		return focusIndex < 0 ? -1 : params[focusIndex];
	}

	/** Updates the pressed triggers and returns the action selected this frame, or -1. */
	public int pollSelection() {
		longPress = false;
		frameCount++;
		if (!menuEnabled) {
			for (int i = 0; i < 32; i++) {
				pressed[i] = false;
			}
			return -1;
		}

		int found = -1;
		for (int i = 0; i < 32; i++) {
			// A trigger not held last frame starts a new count, so a press and release between two
			// frames is a short tap.
			if (!pressed[i]) {
				holdFrames[i] = 0;
				repeated[i] = false;
			}
			pressed[i] = isLive(i) && isHeld(i);
			if (pressed[i]) {
				holdFrames[i]++;
				if (found < 0 && repeatable[i] && actions[i] >= 0 && holdFrames[i] >= delayFrames
						&& (holdFrames[i] - delayFrames) % repeatFrames == 0) {
					repeated[i] = true;
					found = i;
				}
			}
		}
		// The lowest index wins, so a button over a full-screen trigger gets the tap.
		for (int i = 0; found < 0 && i < 32; i++) {
			if (isLive(i) && actions[i] >= 0 && !repeated[i] && isTapped(i)) {
				longPress = holdFrames[i] >= delayFrames;
				found = i;
			}
		}

		boolean byKey = false;
		if (found < 0) {
			int step = (isMoveUp() || isMoveLeft()) ? -1 : (isMoveDown() || isMoveRight()) ? 1 : 0;
			// The focus steps to the next live trigger by index, wrapping round.
			int j = focusIndex >= 0 ? focusIndex : (step > 0 ? 31 : 0);
			for (int n = 0; step != 0 && n < 32; n++) {
				j = (j + step + 32) % 32;
				if (isLive(j)) {
					focusIndex = j;
					cursorShown = true;
					break;
				}
			}
			if (step == 0 && isConfirm() && cursorShown && focusIndex >= 0 && isLive(focusIndex)
					&& actions[focusIndex] >= 0) {
				found = focusIndex;
				byKey = true;
			}
		}
		if (found < 0) {
			return -1;
		}

		focusIndex = found;
		if (toggle[found]) {
			toggled[found] = !toggled[found];
		}
		playSound(0, 100);
		if (!byKey) {
			cursorShown = false;
			// The scene code that runs after this must not take the same tap again.
			touch.disable();
		}
		menuEnabled = false;
		return actions[found];
	}

	private boolean isLive(int i) {
		return active[i] && layer[i] == currentLayer && enabled[i];
	}

	private boolean isHeld(int i) {
		if (points[i] != null) {
			// isTouchInside tests the pointer at hitIndex, so each pointer down is tried in turn.
			for (int k = 0; k < touch.downTimes.length; k++) {
				if (touch.downTimes[k] != 0) {
					touch.hitIndex = k;
					if (touch.isTouchInside(points[i], points[i].length, offsetX[i], offsetY[i])) {
						return true;
					}
				}
			}
			return false;
		}
		return touch.isDragged(posX[i], posY[i], width[i], height[i])
				&& touch.isCurrentIn(touch.hitIndex, posX[i], posY[i], width[i], height[i]);
	}

	private boolean isTapped(int i) {
		if (points[i] != null) {
			return touch.isClickInside(points[i], points[i].length, offsetX[i], offsetY[i]);
		}
		return touch.isHit(posX[i], posY[i], width[i], height[i]);
	}

	/** Draws the current layer. */
	public void draw() {
		draw(currentLayer);
	}

	/** Draws the key-focus frame when its trigger is on layer n; the subclass draws the triggers. */
	public void draw(int n) {
		int i = focusIndex;
		if (cursorShown && i >= 0 && active[i] && layer[i] == n && (frameCount / 10) % 2 == 0) {
			canvas.setColor(baseColor);
			canvas.drawRectOutline(posX[i] - 2, posY[i] - 2, width[i] + 4, height[i] + 4);
		}
	}

	/** Called once per selection; there is no sound source here. */
	public void playSound(int soundId, int volume) {
	}

	// Key-navigation hooks: no key source here, so none is ever on.
	public boolean isMoveUp() {
		return false;
	}

	public boolean isMoveDown() {
		return false;
	}

	public boolean isMoveLeft() {
		return false;
	}

	public boolean isMoveRight() {
		return false;
	}

	public boolean isConfirm() {
		return false;
	}
}
