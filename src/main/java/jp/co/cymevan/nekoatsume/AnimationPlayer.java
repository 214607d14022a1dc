/*
 * Plays frame-timed animations over a shared pool of up to 64 sprites, each loaded once by name
 * and kept in the static tables. Each sprite has a 128-bit usage mask, one bit per player slot. A
 * constructed player sets its bit, and release clears it, freeing the sprite once no bit remains.
 * Per pass, updateAll steps each matching active player at most once; resetFlags must run between
 * passes so players can be stepped again.
 */
package jp.co.cymevan.nekoatsume;

public class AnimationPlayer {

	public static jp.co.cymevan.engine.GridDataLoader[] sprites = new jp.co.cymevan.engine.GridDataLoader[64];

	public static String[] spriteNames = new String[64];

	/** Per sprite, one bit for each player slot that uses it. */
	public static int[][] usageBits = new int[64][4];

	/** Returns true when the last frame has run out its duration. */
	public static boolean advanceFrame(AnimationPlayer animationPlayer) {
		boolean reachedEnd = false;
		// The timer is compared with the current frame's duration. For example, with a duration of
		// 3 on frame 0 of 2, the third call moves to frame 1 with timer 0. On the last frame the
		// index stays put and true is returned.
		animationPlayer.frameTimer++;
		if (animationPlayer.frameTimer >= animationPlayer.currentDuration()) {
			if (animationPlayer.frameIndex + 1 >= animationPlayer.frameCount) {
				reachedEnd = true;
			} else {
				animationPlayer.frameIndex++;
				animationPlayer.frameTimer = 0;
			}
		}
		return reachedEnd;
	}

	public static void resetFlags(AnimationPlayer[] players) {
		int i = 0;
		while (i < players.length) {
			if (players[i] != null) {
				players[i].finished = false;
				players[i].prepared = false;
			}
			i++;
		}
	}

	/** Steps each active player once; a negative sequence matches all. */
	public static void updateAll(AnimationPlayer[] players,
			int sequence) {
		int i = 0;
		while (i < players.length) {
			if (players[i] != null && players[i].active
					&& !players[i].finished
					&& (sequence < 0 || players[i].sequenceId == sequence)) {
				// Setting finished before stepping keeps a later matching call in the same pass
				// from stepping this player twice.
				players[i].finished = true;
				switch (players[i].playMode) {
					case 0:
						// Mode 0 plays once: the player goes inactive after the last frame's
						// duration has run out.
						if (advanceFrame(players[i]))
							players[i].active = false;
						break;
					case 1:
						// Mode 1 holds the last frame: stepping the timer back to one below the
						// duration makes every later step report the end again.
						if (advanceFrame(players[i]))
							players[i].frameTimer--;
						break;
					case 2:
						// Mode 2 only resets the timer, so the last frame is shown again for its
						// full duration.
						if (advanceFrame(players[i]))
							players[i].frameTimer = 0;
						break;
				}
			}
			i++;
		}
	}

	public short[] frameIds;

	public int frameCount;

	public int sequenceId;

	public int frameIndex;

	public int frameTimer;

	public int offsetX;

	public int offsetY;

	public boolean finished;

	public boolean active;

	public boolean prepared;

	public int slotIndex;

	public int spriteIndex;

	public int playMode;

	public AnimationPlayer(jp.co.cymevan.engine.TouchSurface touchSurface, String name, int slot) {
		frameIds = new short[16];
		this.slotIndex = slot;
		spriteIndex = loadSprite(touchSurface, name);
		registerSlot(this);
		// The player starts on frame 0 in mode 0 but is marked inactive, so it is not stepped
		// until play or start is called.
		setSequence(0);
		play(0, 0);
		finished = false;
		prepared = false;
		active = false;
	}

	public int loadSprite(jp.co.cymevan.engine.TouchSurface touchSurface,
			String name) {
		int free = -1;
		// A matching name is still found when it lies after an empty slot. Without a match, the
		// first empty slot is used. When all 64 slots are in use, -1 is returned.
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i] == null) {
				if (free < 0)
					free = i;
			} else if (spriteNames[i].equals(name)) {
				return i;
			}
		}
		if (free == -1)
			return -1;
		sprites[free] = new jp.co.cymevan.engine.GridDataLoader(touchSurface);
		sprites[free].load(touchSurface, "san_" + name, "apng_" + name, 0);
		spriteNames[free] = name;
		return free;
	}

	public void release() {
		unregister(this);
	}

	public void registerSlot(AnimationPlayer animationPlayer) {
		int[] bits = usageBits[animationPlayer.spriteIndex];
		// The slot picks a word by division and a bit by remainder. For example, slot 40 sets bit
		// 8 of word 1, so four words cover slots 0 to 127.
		bits[animationPlayer.slotIndex / 32] = bits[animationPlayer.slotIndex / 32]
				| (1 << (animationPlayer.slotIndex % 32));
	}

	public void setSequence(int sequence) {
		sequenceId = sequence;
	}

	public void play(int frame, int mode) {
		start(new short[]{(short) frame}, 0, 1, mode);
	}

	public void start(short[] frames, int offset, int count, int mode) {
		frameIndex = 0;
		// frameIds holds 16 entries, so count must be at most 16.
		for (int i = 0; i < count; i++) {
			frameIds[i] = frames[offset + i];
		}
		frameCount = count;
		frameTimer = 0;
		// A negative mode keeps the current play mode.
		if (mode >= 0)
			playMode = mode;
		active = true;
	}

	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public int currentDuration() {
		// The per-frame duration is stored in the sprite's frameDurations table, indexed by frame id.
		return sprites[spriteIndex].frameDurations[currentFrame()];
	}

	public void unregister(AnimationPlayer animationPlayer) {
		int[] bits = usageBits[animationPlayer.spriteIndex];
		bits[animationPlayer.slotIndex / 32] = bits[animationPlayer.slotIndex / 32]
				& (~(1 << (animationPlayer.slotIndex % 32)));
		// The sprite is released only when all four words of its mask are zero.
		for (int i : usageBits[animationPlayer.spriteIndex]) {
			if (i != 0) {
				return;
			}
		}
		sprites[animationPlayer.spriteIndex].release();
		sprites[animationPlayer.spriteIndex] = null;
	}

	public int currentFrame() {
		return frameIds[frameIndex];
	}
}
