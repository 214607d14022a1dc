package jp.co.cymevan.engine;

import android.graphics.Rect;

/**
 * Sprite whose animation layout comes from a SpriteData blob and whose single texture slot holds
 * the image.
 */
public class Sprite extends SpriteBase
{

	private String			dataResource	= "";
	private int					dataEntry	= 0;
	private String			imageResource		= "";
	private int					imageEntry	= 0;

	public SpriteData		data		= new SpriteData();


	/* パブリックコンストラクタ公開 */
	public Sprite(TouchSurface textureManager)
	{
		super(textureManager);
		allocTextures(1);
	}

	public static void	clearData(Sprite s)
	{
		s.data.clear();
	}

	private void	drawFrame(GlCanvas g, TextBitmap image, float sx, float sy,		// イメージ・座標・転送範囲(使用しない場合はclipにnullを指定)
			int scrollX, int scrollY, Rect clip, float scale)											// スクロール量(使用しない場合は共に0を指定)
	{
		SpriteData.drawSprite(g, image, sx, sy, scrollX, scrollY, clip, data,
				scale, pattern, frame);
		// Stores the scroll-adjusted draw position, truncated to int, in drawnX and drawnY
		// after each draw.
		drawnX = (int) (sx - scrollX);
		drawnY = (int) (sy - scrollY);
	}

	private static boolean	loadData(byte[] resData, int offset, Sprite s)
	{
		clearData(s);
		return SpriteData.parse(s.data, resData, offset);
	}

	public static void	advanceFrame(Sprite sprite)
	{
		sprite.frame++;																		// アニメーション・フェーズをインクリメントする
		// patternLengths[pattern] is the frame count of the current pattern; e.g. with length
		// 4, phases 0..3 draw and phase 4 ends the pattern.
		if (sprite.data.patternLengths[sprite.pattern] <= sprite.frame)					// 終端に到達したかチェック
		{
			if (sprite.flag)																	// 非表示制御中の場合
			{
				sprite.active = false;															// 動作を停止して
				sprite.alive = false;														// 転送準備イベントも発生させない
			}
			else if (sprite.pattern == 0 || sprite.loop)						// 待機時終端到達あるいは反転している場合
				sprite.frame = 0;															// アニメーションをリピート
			else																										// その他の場合、待機状態へ復帰させる
			{
				// A non-zero, non-loop pattern that ends drops back to basePattern through
				// forcePattern, with priority reset to -1.
				sprite.priority = -1;
				sprite.forcePattern(sprite.basePattern);
			}
		}
	}

	// パターンの設定
	public int setPattern(int frame)
	{
		// Wraps frame into the pattern length, e.g. frame 9 with length 4 gives phase 1; a zero
		// length throws ArithmeticException.
		this.frame = frame % data.patternLengths[pattern];
		return this.frame;
	}

	public Rect getBounds(int pattern, int frame, int rectIndex) {
		Rect rec = null;
		if( pattern >= 0 && frame >= 0 ) {
			rec = new Rect();
			// frameIndex[pattern*6] is the start of the pattern in frameMap, and frame is added to
			// it to pick the sequence number.
			short seq = this.data.frameMap[this.data.frameIndex[pattern * 6] + frame];
			// Each sequence has 10 shorts, and slots 2..5 plus rectIndex*4 hold left, top, right,
			// bottom; a zero width or height returns null.
			if( ( this.data.sequences[4 + rectIndex * 4 + seq * 10] - this.data.sequences[2 + rectIndex * 4 + seq * 10] ) != 0 && ( this.data.sequences[5 + rectIndex * 4 + seq * 10] - this.data.sequences[3 + rectIndex * 4 + seq * 10] ) != 0 ) {
				rec.left = (int)(this.data.sequences[2 + rectIndex * 4 + seq * 10] * this.scale);
				rec.top = (int)(this.data.sequences[3 + rectIndex * 4 + seq * 10] * this.scale);
				rec.right = (int)(this.data.sequences[4 + rectIndex * 4 + seq * 10] * this.scale);
				rec.bottom = (int)(this.data.sequences[5 + rectIndex * 4 + seq * 10] * this.scale);
			}
			else {
				rec = null;
			}
		}
		return rec;
	}
	
	// TODO 引数を考える。
	@Override
	public void clear() {
		resetData();
		super.clear();
	}

	// TODO 引数を考える。
	public void loadAnim(TouchSurface textureManager, int dataId, int imageId) {
		
		textureManager.loadResource(dataId, this.dataResource);
		// The load offset comes from frameRanges[dataId][dataEntry][0]; the resource is released
		// only after parsing has read it.
		this.load(textureManager.resourceData[dataId], textureManager.frameRanges[dataId][this.dataEntry][0]);
		textureManager.releaseResource(dataId);
		textureManager.loadResource(imageId, this.imageResource);
		this.setImage(textureManager.createFrameTexture(imageId, this.imageEntry));
		textureManager.releaseResource(imageId);
	}

	// TODO 引数を考える。
	public void draw(GlCanvas g, int x, int y, int scrollX, int scrollY) {
		// Nothing is drawn until alive is set, or while pinned is true.
		if(this.alive != true || this.pinned == true) {
			return;
		}
		if(this.frame < 0) {
			this.frame = 0;
		}
		this.drawScaled(g, x, y, scrollX, scrollY, 1.0f);
	}

	// TODO 引数を考える。
	public void drawScaled(GlCanvas g, int x, int y, int scrollX, int scrollY, float zoom) {
		this.drawFrame(g, this.textures[0], x, y, scrollX, scrollY, null, zoom);
	}

	public void setImage(TextBitmap image) {
		super.setTexture(image, 0);
	}

	@Override
	protected boolean requestPattern(int pattern, boolean loop, int priority) {
		// Pattern numbers outside 0..frameIndexCount-1 are refused before the base class sees
		// them, which keeps patternLengths indexing in range.
		if(pattern < this.data.frameIndexCount && pattern >= 0) {
			return super.requestPattern(pattern, loop, priority);
		}
		return false;
	}

	public boolean load(byte[] resData, int offset) {
		return this.loadData(resData, offset, this);
	}

	public TextBitmap getImage() {
		return super.getTexture(0);
	}

	public void resetData() {
		clearData(this);
	}

	@Override
	public void updateMotion() {
		super.updateMotion();
		advanceFrame(this);
	}
}
