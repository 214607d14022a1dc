/*
 * Holds one sprite's position, movement target, animation pattern and a set of texture slots.
 * updateMotion moves posX/posY toward targetX/targetY through stepMove, while setPattern and
 * forcePattern change the pattern through requestPattern under a priority rule. releaseTextures
 * hands each filled slot back to the TouchSurface given at construction. allocTextures must run
 * before setTexture or getTexture, since textures stays null until then.
 */
package jp.co.cymevan.engine;

public class SpriteBase {
	public boolean active ;
	public boolean alive ;
	protected float scale = 1 ;
	public int state ;
	public float posX ;
	public float posY ;
	public float targetX ;
	public float targetY ;

	public int speed ;
	public int timer ;
	public int count ;
	public int step ;
	public int phase ;
	public int attribute ;
	public int pattern ;
	public int frame ;
	public int mode ;
	public int option ;
	public boolean loop ;
	public int linkIndex ;
	public int ownerIndex ;
	public boolean flag ;
	public int delay ;
	public int basePattern = 0 ;
	public int priority ;
	private int textureCount ;
	public TextBitmap[] textures ;
	private TouchSurface surface ;
	private float baseScale = 1 ;
	public boolean pinned ;
	public int drawnX ;
	public int drawnY ;

	/**
	 * Every field that initDefaults covers is reset here, so a new sprite starts inactive and
	 * alive, with no pattern priority (-2) and speed 10.
	 */
	public SpriteBase(TouchSurface surface) {
		this.surface = surface ;
		initDefaults() ;
	}

	/**
	 * With a positive speed, the sprite moves that many units along the line to the target, and
	 * each axis stops at the target so it never overshoots. With speed 0 or less, it moves halfway
	 * each call, so from 0 toward 10 it goes 5, 7.5 and so on, and snaps once both axes are
	 * within 1.
	 */
	public static void stepMove(SpriteBase sprite) {
		if( sprite.speed > 0 ) {
			// 一定速度で目標へ近づく
			final float dx = sprite.targetX - sprite.posX ;
			final float dy = sprite.targetY - sprite.posY ;
			final float dist = (float)Math.sqrt(dx * dx + dy * dy) ;
			final float stepX = dx * sprite.speed / dist ;
			final float stepY = dy * sprite.speed / dist ;
			sprite.posX += stepX ;
			if( stepX > 0 && sprite.posX > sprite.targetX || stepX < 0 && sprite.posX < sprite.targetX ) {
				sprite.posX = sprite.targetX ;
			}
			sprite.posY += stepY ;
			if( stepY > 0 && sprite.posY > sprite.targetY || stepY < 0 && sprite.posY < sprite.targetY ) {
				sprite.posY = sprite.targetY ;
			}
		}
		else {
			// 目標との中間点へ寄せる
			sprite.posX = (sprite.targetX + sprite.posX) / 2 ;
			sprite.posY = (sprite.targetY + sprite.posY) / 2 ;
			if( Math.abs(sprite.targetX - sprite.posX) < 1 && Math.abs(sprite.targetY - sprite.posY) < 1 ) {
				sprite.posX = sprite.targetX ;
				sprite.posY = sprite.targetY ;
			}
		}
	}

	/**
	 * Textures are released and the array is dropped, so allocTextures is needed before slots are
	 * used again; linkIndex and ownerIndex go to -1 and priority goes to -2.
	 */
	public void clear() {
		releaseTextures() ;
		textures = null ;
		active = false ;
		alive = false ;
		linkIndex = -1 ;
		ownerIndex = -1 ;
		priority = -2 ;
	}

	public void setTexture(TextBitmap bmp, int index) {
		textures[index] = bmp ;
	}

	public boolean setPattern(int pattern, int priority) {
		return requestPattern(pattern, false, priority) ;
	}

	/**
	 * A request is taken only when its priority is at least the current one. Taking it always sets
	 * loop and active, but it returns true only when the pattern differs, and then frame goes to
	 * -1. Example: at current priority 2, a request with priority 1 is ignored and returns false.
	 */
	protected boolean requestPattern(int pattern, boolean loop, int priority) {
		boolean changed = false ;
		if( priority >= this.priority ) {
			this.priority = priority ;
			this.loop = loop ;
			active = true ;
			if( this.pattern != pattern ) {
				this.pattern = pattern ;
				frame = -1 ;
				changed = true ;
			}
		}
		return changed;
	}

	/**
	 * Releases whatever the old slots held before replacing them, and records capacity so
	 * releaseTextures walks exactly this many slots.
	 */
	public void allocTextures(int capacity) {
		releaseTextures() ;
		textureCount = capacity ;
		textures = new TextBitmap[capacity] ;
	}

	public void setStartPosition(int x, int y) {
		posX = x ;
		posY = y ;
		targetX = x ;
		targetY = y ;
	}

	public void setTargetPosition(int rawX, int rawY, int speed) {
		this.speed = speed ;
		targetX = rawX ;
		targetY = rawY;
	}

	public TextBitmap getTexture(int slot) {
		return textures[slot] ;
	}

	/**
	 * Skipping the call when the sprite is already at its target keeps stepMove's constant-speed
	 * branch from dividing by a zero distance.
	 */
	public void updateMotion() {
		if( active && (targetX != posX || targetY != posY) ) {
			stepMove(this) ;
		}
	}

	/**
	 * Priority -1 is above the -2 that initDefaults and clear leave, so a forced pattern takes
	 * hold on a reset sprite but is replaced by any later request with priority -1 or more.
	 */
	public boolean forcePattern(int pattern) {
		basePattern = pattern ;
		return requestPattern(basePattern, true, -1) ;
	}

	public void initDefaults() {
		active = false ;
		alive = true ;
		posX = 0 ;
		posY = 0 ;
		timer = 0 ;
		attribute = 0 ;
		state = 0 ;
		count = 0 ;
		step = 0 ;
		phase = 0 ;
		attribute = 0 ;
		pattern = 0 ;
		frame = 0 ;
		mode = 0 ;
		option = 0 ;
		loop = false ;
		linkIndex = -1 ;
		delay = 0 ;
		ownerIndex = -1 ;
		basePattern = 0 ;
		priority = -2 ;
		flag = false ;
		speed = 10 ;
		targetX = 0 ;
		targetY = 0 ;
	}

	/**
	 * Walks only the first textureCount slots and empties each one after handing it to the
	 * surface, so a second call does nothing.
	 */
	public void releaseTextures() {
		if( textures != null ) {
			int i = 0 ;
			while( true ) {
				if( i >= textureCount ) {
					return ;
				}
				if( textures[i] != null ) {
					surface.releaseTexture(textures[i]) ;
					textures[i] = null ;
				}
				++i ;
			}
		}
	}
}
