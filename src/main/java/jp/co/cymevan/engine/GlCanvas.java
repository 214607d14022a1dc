package jp.co.cymevan.engine;

import android.graphics.Paint;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * OpenGL ES キャンバスクラス
 */
public class GlCanvas {
	/** FLOAT バッファサイズ */
	private static final int[] floatBufferSizes = { 32, 32, 48, 64 };

	/** SHORT バッファサイズ */
	private static final int[] shortBufferSizes = { 32, 32, 48, 64 };

	/** FLOAT バイトバッファ */
	private static ByteBuffer[] floatByteBuffers = new ByteBuffer[floatBufferSizes.length];

	/** FLOAT バッファ */
	private static FloatBuffer[] floatBuffers = new FloatBuffer[floatBufferSizes.length];

	/** SHORT バイトバッファ */
	private static ByteBuffer[] shortByteBuffers = new ByteBuffer[shortBufferSizes.length];

	/** SHORT バッファ */
	private static ShortBuffer[] shortBuffers = new ShortBuffer[shortBufferSizes.length];

	/**
	 * FLOAT バッファに配列をセットする。
	 * 
	 * @param array セットする配列
	 * @param bufferIndex 使用するバッファの番号
	 * @return 配列がセットされた FLOAT バッファ
	 */
	private static FloatBuffer fillFloatBuffer(float[] array, int bufferIndex) {
		floatBuffers[bufferIndex].put(array);
		floatBuffers[bufferIndex].position(0);
		return floatBuffers[bufferIndex];
	}

	/** OpenGL ES インターフェース */
	protected GL10 gl;

	/** テクスチャ管理クラス */
	protected TouchSurface textureManager;

	/** 論理スクリーンの幅 */
	public int virtualWidth;

	/** 論理スクリーンの高さ */
	public int virtualHeight;

	/** スクリーンの幅 */
	public int screenWidth;

	/** スクリーンの高さ */
	public int screenHeight;

	/** 左マージン */
	public int marginX;

	/** 上マージン */
	public int marginY;

	/** サーフェスの幅 */
	public int surfaceWidth;

	/** サーフェスの高さ */
	public int surfaceHeight;

	/** 文字サイズ */
	public int textSize = 24;

	/** 前回描画した時の左側X座標 */
	public float lastX;

	/** 前回描画した時の左上Y座標 */
	public float lastY;

	/** 前回描画した時の幅 */
	public float lastWidth;

	/** 前回描画した時の高さ */
	public float lastHeight;

	/** ペン位置X座標 */
	private float penX;

	/** ペン位置Y座標 */
	private float penY;

	/** ビューポートX座標 */
	private float viewportX;

	/** ビューポートY座標 */
	private float viewportY;

	/** ビューポート幅 */
	private float viewportWidth;

	/** ビューポート高さ */
	private float viewportHeight;

	/** 画面座標変換倍率 */
	private float pixelScale = 1;

	/** 描画サイズ倍率 */
	public float renderScale = 1;

	/** シザー有効フラグ */
	private boolean scissorEnabled;

	/** 状態フラグ */
	private boolean dirty;

	/** 描画座標X座標 */
	private float drawX;

	/** 描画座標Y座標 */
	private float drawY;

	/** 描画座標幅 */
	private float drawWidth;

	/** 描画座標高さ */
	private float drawHeight;

	/** 頂点座標配列 */
	private float[] vertices = new float[4 * 3];

	/** 色情報配列（透明を含めた場合） */
	private float[] colors = new float[4 * 4];

	/** 描画サイズ制限 */
	private Rect clipRect;

	/** キャッシュキーリスト */
	private ArrayList cacheKeys;

	/** キャッシュインデックスリスト */
	private ArrayList cacheIndices;

	/** LRU先頭 */
	private CacheNode lruHead;

	/** LRU終端 */
	private CacheNode lruTail;

	/** グリフビットマップキャッシュ */
	private TextBitmap[] glyphs = new TextBitmap[128];

	/** ノードキャッシュ */
	private CacheNode[] cacheNodes = new CacheNode[129];

	/** 塗る色のRGBA */
	private int[] color = { 0, 0, 0, 255 };

	/** 乗算カラー */
	public float[] tint = new float[4];

	/** 退避用乗算カラー */
	private float[] savedTint = new float[3];

	/** バッチ描画用頂点数 */
	protected final int batchSize = 100;

	/** 描画サイズ水増し */
	private float sizeMultiplier = 1.0f;

	/** 描画反転フラグ */
	private boolean flipped = false;

	/** 反転原点X座標 */
	private int flipOriginX;

	/** 反転原点Y座標 */
	private int flipOriginY;

	/** 反転幅 */
	private int flipWidth;

	/** 反転高さ */
	private int flipHeight;

	/** X座標サブピクセル移動量 */
	private float fractionX = 0;

	/** Y座標サブピクセル移動量 */
	private float fractionY = 0;

	/** 図形描画用ペイント */
	private Paint paint;

	/**
	 * コンストラクタ。
	 * 
	 * FLOAT バイトバッファ生成 FLOAT バイトバッファをネイティブ順指定 FLOAT バッファ生成 SHORT バイトバッファ生成
	 * SHORT バイトバッファをネイティブ順指定 SHORT バッファ生成 ペイント生成 アンチエイリアス指定
	 */
	protected GlCanvas() {
		paint = new Paint();
		paint.setAntiAlias(true);
		for (int i = 0; i < floatBufferSizes.length; i++) {
			floatByteBuffers[i] = ByteBuffer
					.allocateDirect(floatBufferSizes[i]);
			floatByteBuffers[i].order(ByteOrder.nativeOrder());
			floatBuffers[i] = floatByteBuffers[i].asFloatBuffer();
		}
		for (int i = 0; i < shortBufferSizes.length; i++) {
			shortByteBuffers[i] = ByteBuffer
					.allocateDirect(shortBufferSizes[i]);
			shortByteBuffers[i].order(ByteOrder.nativeOrder());
			shortBuffers[i] = shortByteBuffers[i].asShortBuffer();
		}
	}

	/**
	 * 投影行列を設定する。
	 * 
	 * @param viewWidth 表示幅
	 * @param viewHeight 表示高さ
	 */
	private void applyProjection(float viewWidth, float viewHeight) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Uses the same fitting rule as setSurfaceSize but with the current viewport size, and
		// reuses the offsets that setSurfaceSize stored, so setSurfaceSize must have run first.
		if (viewWidth / screenWidth < viewHeight / screenHeight) {
			float adjustH = screenWidth * viewHeight / viewWidth;
			gl.glOrthof(0, screenWidth, 0, adjustH, -100, 100);
			gl.glTranslatef(offsetX, offsetY, 0);
		} else {
			float adjustW = screenHeight * viewWidth / viewHeight;
			gl.glOrthof(0, adjustW, 0, screenHeight, -100, 100);
			gl.glTranslatef(offsetX, offsetY, 0);
		}
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	/** 投影行列の平行移動量X */
	private float offsetX;

	/** 投影行列の平行移動量Y */
	private float offsetY;

	/**
	 * サーフェスサイズを設定する。
	 * 
	 * @param sw サーフェス幅
	 * @param sh サーフェス高さ
	 */
	protected void setSurfaceSize(int sw, int sh) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// The axis that scales less is fitted exactly and the other axis gets extra logical space,
		// split as equal margins. Example: 480x320 screen on a 960x720 surface gives 720*480/960 =
		// 360 high, so marginY = 20.
		if ((float) sw / screenWidth < (float) sh / screenHeight) {
			float adjustH = (float) sh * screenWidth / sw;
			marginX = 0;
			marginY = (int) (adjustH - screenHeight) / 2;
			gl.glOrthof(0, screenWidth, 0, adjustH, -100, 100);
			offsetX = 0;
			// The Y axis points down in drawing calls; the origin is moved to the logical top,
			// which is why callers pass negative Y to GL.
			offsetY = adjustH - marginY;
			gl.glTranslatef(offsetX, offsetY, 0);
			virtualWidth = screenWidth;
			// Rounds up, so a fractional logical height like 360.2 becomes 361 and still covers
			// the whole surface.
			virtualHeight = (int) (adjustH + 0.999f);
			pixelScale = (float) sw / screenWidth;
		} else {
			float adjustW = (float) sw * screenHeight / sh;
			marginX = (int) (adjustW - screenWidth) / 2;
			marginY = 0;
			gl.glOrthof(0, adjustW, 0, screenHeight, -100, 100);
			offsetX = marginX;
			offsetY = screenHeight;
			gl.glTranslatef(offsetX, offsetY, 0);
			virtualWidth = (int) (adjustW + 0.999f);
			virtualHeight = screenHeight;
			pixelScale = (float) sh / screenHeight;
		}
		surfaceWidth = sw;
		surfaceHeight = sh;
		gl.glViewport(0, 0, surfaceWidth, surfaceHeight);
		renderScale = pixelScale;
		penX = 0;
		penY = 0;
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// One pixel larger than the surface so edge-touching rectangles still pass intersectsClip.
		setClipSize(surfaceWidth + 1, surfaceHeight + 1);
	}

	/**
	 * スクリーンサイズを設定し、描画状態を初期化する。
	 * 
	 * @param sw サーフェス幅
	 * @param sh サーフェス高さ
	 * @param width スクリーン幅
	 * @param height スクリーン高さ
	 */
	protected void initScreen(int sw, int sh, int width, int height) {
		screenWidth = width;
		screenHeight = height;
		setSurfaceSize(sw, sh);
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		enableBlend();
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_POINT_SMOOTH);
	}

	/**
	 * 色を設定する。
	 * 
	 * @param col 設定色
	 */
	public void setColor(int col) {
		// Input is ARGB packed as 0xAARRGGBB; color keeps it in RGBA order.
		color[0] = (col >> 16) & 0xff;
		color[1] = (col >> 8) & 0xff;
		color[2] = (col >> 0) & 0xff;
		color[3] = (col >> 24) & 0xff;
		paint.setColor(col);
	}

	/**
	 * 色をRGBで設定する。
	 * 
	 * @param r 赤カラー強度 :0～255
	 * @param g 緑カラー強度 :0～255
	 * @param b 青カラー強度 :0～255
	 */
	public void setColorRgb(int r, int g, int b) {
		setColorArgb(r, g, b, color[3]);
	}

	/**
	 * ビューのキャプチャ領域を論理座標で設定する。
	 * 
	 * @param view 設定先GameLoopView
	 * @param x 始点X座標
	 * @param y 始点Y座標
	 * @param w 幅
	 * @param h 高さ
	 */
	public void setCaptureRect(GameLoopView view, int x, int y, int w, int h) {
		view.screenshotIndex = 0;
		int clipX = (int) ((float) x * surfaceWidth / virtualWidth);
		int clipY = (int) ((float) y * surfaceHeight / virtualHeight);
		int clipW = (int) ((float) w * surfaceWidth / virtualWidth);
		int clipH = (int) ((float) h * surfaceHeight / virtualHeight);
		// GL reads pixels from the bottom-left, so the top-based logical Y is flipped. Example:
		// y=0, h=100 on an 800-pixel-high surface gives clipY = 700.
		clipY = surfaceHeight - (clipY + clipH);
		view.captureRequested = true;
		view.captureX = clipX;
		view.captureY = clipY;
		view.captureWidth = clipW;
		view.captureHeight = clipH;
	}

	/**
	 * キャプチャ領域をサーフェス全体に設定する。
	 * 
	 * @param view 設定先GameLoopView
	 */
	public void fullCaptureRegion(GameLoopView view) {
		setCaptureRegion(view, 0);
	}

	/**
	 * キャプチャ領域をサーフェス全体に設定する。
	 * 
	 * @param view 設定先GameLoopView
	 * @param type クリップ領域の指定種別
	 */
	public void setCaptureRegion(GameLoopView view, int type) {
		view.screenshotIndex = type;
		view.captureRequested = true;
		view.captureX = 0;
		view.captureY = 0;
		view.captureWidth = surfaceWidth;
		view.captureHeight = surfaceHeight;
	}

	/**
	 * 前回描画枠を保存する。
	 */
	private void saveLastBounds() {
		lastX = drawX;
		lastY = drawY;
		lastWidth = drawWidth;
		lastHeight = drawHeight;
	}

	/**
	 * テクスチャをキャッシュに登録し、グリフキーのインデックスを返す。
	 * 
	 * @param name テキスト内容
	 * @return グリフキャッシュのインデックス
	 */
	private int cacheText(String name) {
		// The key covers text, RGB and text size but not alpha, so the same text at different
		// alphas shares one texture and alpha is applied at draw time.
		String key = name + ",r=" + color[0] + ",g=" + color[1] + ",b="
				+ color[2] + ",fsize=" + textSize;
		int idx = -1;
		if (cacheKeys.contains(key)) {
			idx = cacheKeys.indexOf(key);
		}
		int glyphIndex;
		if (idx >= 0) {
			// On a hit the key and its slot index move together to the front, keeping both lists
			// in the same order; the glyph is not redrawn.
			cacheKeys.remove(idx);
			cacheKeys.add(0, key);
			glyphIndex = (Integer) cacheIndices.get(idx);
			cacheIndices.remove(idx);
			cacheIndices.add(0, glyphIndex);
		} else if (idx < 0) {
			// The key list holds at most 127 entries; when adding one would reach 128, the entry
			// at index 126, the least recently used, is evicted first and its texture deleted.
			if (cacheKeys.size() + 1 >= 128) {
				cacheKeys.remove(126);
				int oldIdx = (Integer) cacheIndices.get(126);
				cacheIndices.remove(126);
				if (glyphs[oldIdx].textureName != 0) {
					int[] tex = { glyphs[oldIdx].textureName };
					gl.glDeleteTextures(1, tex, 0);
				}
				glyphs[oldIdx].release();
				// The evicted slot's node is found by walking from the head side and is relinked
				// just before the tail, so the next allocation reuses that same glyph slot.
				CacheNode oldNode = lruHead.prev;
				while (oldNode != lruTail) {
					if (oldNode.glyphSlot == oldIdx) {
						oldNode.next.prev = oldNode.prev;
						oldNode.prev.next = oldNode.next;
						oldNode.next = lruTail;
						oldNode.prev = lruTail.prev;
						oldNode.next.prev = oldNode;
						oldNode.prev.next = oldNode;
						break;
					}
					oldNode = oldNode.prev;
				}
			}
			cacheKeys.add(0, key);
			// The node just before the tail always carries the glyph slot to fill next; its
			// glyphSlot is an index into glyphs.
			glyphIndex = lruTail.prev.glyphSlot;
			cacheIndices.add(0, glyphIndex);

			CacheNode newHead = lruTail.prev;
			CacheNode afterNewHead = lruTail.prev.prev;
			// Move the tail-most free node to the front of the ring: tail.prev becomes the node
			// after the tail, so the next allocation takes the node behind it.
			lruTail.next.prev = newHead;
			newHead.next = lruTail.next;
			newHead.prev = lruTail;
			lruTail.next = newHead;
			lruTail.prev = afterNewHead;
			afterNewHead.next = lruTail;
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(textSize);
			// In this mode the bitmap is drawn fully opaque, and paint gets back the current alpha
			// afterwards so other uses of paint keep it.
			if (textureManager.mode > 1) {
				paint.setColor((0xff << 24) | (color[0] << 16)
						| (color[1] << 8) | (color[2] << 0));
			}
			paint.setTextAlign(Paint.Align.LEFT);
			glyphs[glyphIndex] = new TextBitmap(name, paint);
			glyphs[glyphIndex].textureName = textureManager
					.uploadTexture(glyphs[glyphIndex].bitmap);
			// Only the GL texture name in textureName is kept; the bitmap is recycled once it has
			// been uploaded.
			glyphs[glyphIndex].bitmap.recycle();

			if (textureManager.mode > 1) {
				paint.setColor((color[3] << 24) | (color[0] << 16)
						| (color[1] << 8) | (color[2] << 0));
			}
		} else {
			glyphIndex = 0;
		}
		return glyphIndex;
	}

	/**
	 * 枠が描画制限範囲と重なるかチェックする。
	 * 
	 * @param x0 枠X1座標
	 * @param y0 枠Y1座標
	 * @param x1 枠X2座標
	 * @param y1 枠Y2座標
	 * @return 重なる場合：true／重ならない場合：false
	 */
	private boolean intersectsClip(float x0, float y0, float x1, float y1) {
		float tmp;
		if (x0 > x1) {
			tmp = x0;
			x0 = x1;
			x1 = tmp;
		}
		if (y0 > y1) {
			tmp = y0;
			y0 = y1;
			y1 = tmp;
		}
		return (!(x0 > clipRect.right) && !(x1 < clipRect.left)
				&& !(y0 > clipRect.bottom) && !(y1 < clipRect.top));
	}

	/**
	 * 頂点カラー配列を設定する。
	 * 
	 * @param n 頂点数
	 */
	private void fillColors(int n) {
		for (int i = 0; i < n; i++) {
			float a = color[3] / 255.0f;
			colors[i * 4 + 0] = color[0] / 255.0f * tint[0] * a;
			colors[i * 4 + 1] = color[1] / 255.0f * tint[1] * a;
			colors[i * 4 + 2] = a * (color[2] / 255.0f * tint[2]);
			colors[i * 4 + 3] = color[3] / 255.0f * tint[3];
		}
	}

	/**
	 * ビューポートに描画矩形を収める。
	 * 
	 * @param tx テクスチャX座標
	 * @param ty テクスチャY座標
	 * @param tw テクスチャ幅
	 * @param th テクスチャ高さ
	 * @return 収めた後の座標情報
	 */
	private int[] clipToViewport(int tx, int ty, int tw, int th) {
		// Negative differences mean the draw rectangle sticks out past that side of the viewport;
		// the overhang is cut from both the screen rectangle and, scaled by texels per pixel, the
		// texture crop.
		float diffX0 = drawX - viewportX;
		float diffX1 = viewportX + viewportWidth - (drawX + drawWidth);
		float diffY0 = surfaceHeight - viewportY - (drawY + drawHeight);
		float diffY1 = drawY - (surfaceHeight - (viewportY + viewportHeight));

		float factorW = tw / drawWidth;
		float factorH = th / drawHeight;

		if (diffX0 < 0) {
			drawWidth += diffX0;
			tx = (int) (tx - diffX0 * factorW);
			tw = (int) (tw + diffX0 * factorW);
			drawX -= diffX0;
		}
		if (diffX1 < 0) {
			drawWidth += diffX1;
			tw = (int) (tw + diffX1 * factorW);
		}
		if (diffY0 < 0) {
			drawHeight += diffY0;
			ty = (int) (ty - diffY0 * factorH);
			th = (int) (th + diffY0 * factorH);
			drawY = surfaceHeight - viewportY - drawHeight;
			// This nudge and the 0.9999 on the top edge keep a trimmed edge from spilling one
			// pixel past the viewport when the value is truncated to an int.
			drawHeight -= 0.9999f;
		}
		if (diffY1 < 0) {
			drawHeight += diffY1;
			drawY -= (diffY1 + 0.9999f);
			th = (int) (th + diffY1 * factorH);
		}
		// The crop rectangle is returned bottom-up, starting at ty+th with a negative height, the
		// same form the callers build.
		return new int[] { tx, ty + th, tw, -th };
	}

	/**
	 * 描画矩形を計算する。
	 * 
	 * @param x 始点X座標
	 * @param y 始点Y座標
	 * @param w 幅
	 * @param h 高さ
	 * @param flags レイアウトフラグ
	 * @param toWindow 画面座標へ変換するか
	 */
	private void layoutRect(float x, float y, float w, float h, int flags,
			boolean toWindow) {
		if (flipped) {
			if ((flags & flagFlipX) != 0) {
				// Mirrors the rectangle inside the flip region. Example: origin 0, width 100,
				// x=10, w=20 gives 100-10-20 = 70.
				x = flipOriginX + flipWidth - (x - flipOriginX) - w;
			}
			if ((flags & flagFlipY) != 0) {
				y = flipOriginY + flipHeight - (y - flipOriginY) - h;
			}
		}
		if (toWindow) {
			drawX = marginX + x;
			// With toWindow true the result is in window pixels with Y up for glDrawTexfOES, so
			// alignment flags move Y up (+=) where the other branch moves it down.
			drawY = virtualHeight - y - h - marginY;
			drawWidth = w;
			drawHeight = h;
		} else {
			drawX = x;
			drawY = y;
			drawWidth = w;
			drawHeight = h;
		}

		if (toWindow) {
			if ((flags & flagRight) != 0) {
				drawX -= drawWidth;
			}
			if ((flags & flagBottom) != 0) {
				drawY += drawHeight;
			}
			if ((flags & flagCenterX) != 0) {
				drawX -= drawWidth / 2;
			}
			if ((flags & flagCenterY) != 0) {
				drawY += drawHeight / 2;
			}
		} else {
			if ((flags & flagRight) != 0) {
				drawX -= drawWidth;
			}
			if ((flags & flagBottom) != 0) {
				drawY -= drawHeight;
			}
			if ((flags & flagCenterX) != 0) {
				drawX -= drawWidth / 2;
			}
			if ((flags & flagCenterY) != 0) {
				drawY -= drawHeight / 2;
			}
		}
		// Grows the rectangle around its anchor. drawY is the bottom edge on screen (Y up) and the
		// top edge otherwise, so the edge that must stay in place is kept there.
		if ((flags & flagScale) != 0) {
			float tw = drawWidth;
			float th = drawHeight;
			drawWidth *= sizeMultiplier;
			drawHeight *= sizeMultiplier;
			if (toWindow ? (flags & (flagBottom | flagCenterY)) == 0 : (flags & flagBottom) != 0) {
				drawY -= (drawHeight - th);
			}
			if ((flags & flagRight) != 0) {
				drawX -= (drawWidth - tw);
			}
			if ((flags & flagCenterX) != 0) {
				drawX -= (drawWidth - tw) / 2;
			}
			if ((flags & flagCenterY) != 0) {
				drawY -= (drawHeight - th) / 2;
			}
		}
		if ((flags & flagExpand) != 0) {
			drawWidth += 0.7f;
			drawHeight += 0.6f;
			drawX -= 0.6f;
			drawY -= 0.6f;
		}
		if (toWindow) {
			drawX *= pixelScale;
			drawY *= pixelScale;
			drawWidth *= pixelScale;
			drawHeight *= pixelScale;
		}
	}

	/**
	 * 指定された座標・色で直線を描画する。
	 * 
	 * @param x0 端点X1座標
	 * @param y0 端点Y1座標
	 * @param x1 端点X2座標
	 * @param y1 端点Y2座標
	 */
	public void drawLine(float x0, float y0, float x1, float y1) {
		vertices[0] = x0;
		vertices[1] = -y0;
		vertices[2] = 0.0f;
		vertices[3] = x1;
		vertices[4] = -y1;
		vertices[5] = 0.0f;
		// Type 4 draws a line strip from the first 2 vertices; count 6 applies the sub-pixel shift
		// to just those two.
		drawBatch(4, 6);
	}

	/**
	 * 指定された座標・色で矩形の枠を描画する。
	 * 
	 * @param x 始点X座標
	 * @param y 始点Y座標
	 * @param width 幅
	 * @param height 高さ
	 */
	public void drawRectOutline(float x, float y, float width, float height) {
		// The outline is pulled in one unit on each side so the line loop and its corner points
		// lie inside the given rectangle.
		x += 1;
		y += 1;
		width -= 2;
		height -= 2;
		vertices[0] = x;
		vertices[1] = -y;
		vertices[2] = 0.0f;
		vertices[3] = x;
		vertices[4] = -y - height;
		vertices[5] = 0.0f;
		vertices[6] = x + width;
		vertices[7] = -y - height;
		vertices[8] = 0.0f;
		vertices[9] = x + width;
		vertices[10] = -y;
		vertices[11] = 0.0f;
		drawBatch(0, 12);
	}

	/**
	 * 指定された座標・色で矩形を塗り潰す。
	 * 
	 * @param x 始点X座標
	 * @param y 始点Y座標
	 * @param width 幅
	 * @param height 高さ
	 */
	public void fillRect(float x, float y, float width, float height) {
		vertices[0] = x;
		vertices[1] = -y;
		vertices[2] = 0.0f;
		vertices[3] = x;
		vertices[4] = -y - height;
		vertices[5] = 0.0f;
		vertices[6] = x + width;
		vertices[7] = -y;
		vertices[8] = 0.0f;
		vertices[9] = x + width;
		vertices[10] = -y - height;
		vertices[11] = 0.0f;
		drawBatch(1, 12);
	}

	/**
	 * 論理スクリーン全体を現在の色で塗り潰す。
	 */
	public void fillVirtualArea() {
		enableBlend();
		fillRect(-marginX, -marginY, virtualWidth, virtualHeight);
	}

	/**
	 * 半径radius、頂点数 nの円にデータを詰め込む。
	 * 
	 * @param vcData 座標配列
	 * @param n 分割数
	 * @param cx 中心座標
	 * @param cy 中心座標
	 * @param radius 半径
	 */
	public void putCirclePoints(float[] vcData, int n, float cx, float cy,
			float radius) {
		for (int i = 0; i < n; i++) {
			float angle = (float) (Math.PI * 2 * i / n);
			vcData[i * 3 + 0] = (float) (cx + Math.cos(angle) * radius);
			vcData[i * 3 + 1] = (float) (-cy + Math.sin(angle) * radius);
			vcData[i * 3 + 2] = 2.0f;
		}
	}

	/**
	 * 乗算カラーを保存する。
	 * 
	 * @param r 赤カラー、緑カラー、青カラー
	 */
	public void pushTint(float r, float g, float b) {
		// Only one level is saved; a second push overwrites the first saved tint, and alpha tint
		// is not saved.
		savedTint[0] = tint[0];
		savedTint[1] = tint[1];
		savedTint[2] = tint[2];
		tint[0] = r;
		tint[1] = g;
		tint[2] = b;
	}

	/**
	 * 退避しておいた乗算カラーを戻す。
	 */
	public void restoreTint() {
		tint[0] = savedTint[0];
		tint[1] = savedTint[1];
		tint[2] = savedTint[2];
	}

	/**
	 * 水増し係数を設定する。
	 * 
	 * @param mag 水増し係数
	 */
	public void setSizeMultiplier(float mag) {
		sizeMultiplier = mag;
	}

	/**
	 * 背景クリア色を設定する。
	 * 
	 * @param r 赤カラー
	 * @param g 緑カラー
	 * @param b 青カラー
	 */
	public void setClearColor(int r, int g, int b) {
		gl.glClearColor(r / 255.0f, g / 255.0f, b / 255.0f, 1);
	}

	/**
	 * RGBと透明度の引数から値を設定する。
	 * 
	 * @param r 赤カラー
	 * @param g 緑カラー
	 * @param b 青カラー
	 * @param a 透明度
	 */
	public void setColorArgb(int r, int g, int b, int a) {
		color[0] = r;
		color[1] = g;
		color[2] = b;
		color[3] = a;
		paint.setColor((color[3] << 24) | (color[0] << 16) | (color[1] << 8)
				| (color[2] << 0));
	}

	/**
	 * 現在の色の成分を取得する。
	 * 
	 * @param index 成分番号（0:赤、1:緑、2:青、3:透明度）
	 * @return 成分値
	 */
	public int getColorComponent(int index) {
		return color[index];
	}

	/**
	 * フォントサイズを設定する。
	 * 
	 * @param fontSize フォントサイズ
	 */
	public void setTextSize(int fontSize) {
		textSize = fontSize;
		paint.setTextSize(fontSize);
	}

	/**
	 * 描き込み制限サイズを指定する。
	 * 
	 * @param cw サーフェス幅
	 * @param ch サーフェス高さ
	 */
	public void setClipSize(int cw, int ch) {
		clipRect = new Rect(0, 0, cw, ch);
	}

	/**
	 * OpenGL ES インターフェースを設定する。
	 * 
	 * @param g OpenGL ES インターフェース
	 * @param st テクスチャ管理クラス
	 */
	protected void attachGl(GL10 g, TouchSurface st) {
		gl = g;
		textureManager = st;
		cacheKeys = new ArrayList();
		cacheIndices = new ArrayList();
		lruHead = new CacheNode();
		lruTail = new CacheNode();
		// Nodes 0 to 127 are chained between the two sentinels, 0 next to the tail; node 128 is
		// linked to 127 and then cut off by setting 127.prev to null, so only 128 slots cycle.
		for (int i = 0; i < 129; i++) {
			cacheNodes[i] = new CacheNode();
			cacheNodes[i].glyphSlot = i;
		}

		lruHead.next = null;
		lruHead.prev = lruTail;
		lruTail.next = lruHead;
		lruTail.prev = cacheNodes[0];
		cacheNodes[0].next = lruTail;
		for (int i = 1; i < 128; i++) {
			cacheNodes[i - 1].prev = cacheNodes[i];
			cacheNodes[i].next = cacheNodes[i - 1];
			cacheNodes[i].prev = cacheNodes[i + 1];
			cacheNodes[i + 1].next = cacheNodes[i];
		}
		cacheNodes[127].prev = null;
		for (int i = 0; i < 4; i++)
			tint[i] = 1.0f;
		dirty = false;
		scissorEnabled = false;
	}

	/**
	 * 透明度を設定する。
	 * 
	 * @param a 透明度
	 * @return 変更前の透明度
	 */
	public int setAlpha(int a) {
		int prevAlpha = color[3];
		setColorArgb(color[0], color[1], color[2], a);
		return prevAlpha;
	}

	/**
	 * テキストを描画する。
	 * 
	 * @param name テキスト内容
	 * @param x 始点X座標
	 * @param y 始点Y座標
	 * @param flags レイアウトフラグ
	 */
	public void drawText(String name, float x, float y, int flags) {
		// Null or empty text draws nothing and leaves the cache unchanged.
		if (name != null && !name.equals("")) {
			int idx = cacheText(name);
			drawGlyph(glyphs[idx], x, y, flags);
		}
	}

	/**
	 * 左上を中心に回転させたテキストを描画する。
	 * 
	 * @param name テキスト内容
	 * @param x 始点X座標
	 * @param y 始点Y座標
	 * @param flags レイアウトフラグ
	 * @param angle Z軸回転角
	 */
	public void drawTextRotated(String name, float x, float y, int flags,
			float angle) {
		if (name != null && !name.equals("")) {
			int idx = cacheText(name);
			drawGlyphFlagged(glyphs[idx], 0, 0, glyphs[idx].width,
					glyphs[idx].height, x, y, flags, 0, 0, angle, 0);
		}
	}

	/**
	 * アンカーフラグから回転中心を求めて画像を回転描画する。
	 * 
	 * @param glyph 表示画像
	 * @param sx0 切り出し始点X座標
	 * @param sy0 切り出し始点Y座標
	 * @param sx1 切り出し幅
	 * @param sy1 切り出し高さ
	 * @param dx 描画先X座標
	 * @param dy 描画先Y座標
	 * @param flags レイアウトフラグ
	 * @param dAngleX X軸角度
	 * @param dAngleY Y軸角度
	 * @param dAngleZ Z軸回転角
	 * @param offsetCenterFlags 回転中心のアンカーフラグ
	 */
	public void drawGlyphFlagged(TextBitmap glyph, float sx0, float sy0,
			float sx1, float sy1, float dx, float dy, int flags,
			float dAngleX, float dAngleY, float dAngleZ, int offsetCenterFlags) {
		int offsetX = 0;
		int offsetY = 0;
		if ((offsetCenterFlags & flagRight) != 0) {
			offsetX += sx1;
		}
		if ((offsetCenterFlags & flagBottom) != 0) {
			offsetY += sy1;
		}
		if ((offsetCenterFlags & flagCenterX) != 0) {
			offsetX += sx1 / 2.0f;
		}
		if ((offsetCenterFlags & flagCenterY) != 0) {
			offsetY += sy1 / 2.0f;
		}
		drawGlyphRotated(glyph, sx0, sy0, sx1, sy1, dx, dy, flags, dAngleX,
				dAngleY, dAngleZ, offsetX, offsetY);
	}

	/**
	 * 回転中心を指定して画像を回転描画する。
	 * 
	 * @param glyph 表示画像
	 * @param sx0 切り出し始点X座標
	 * @param sy0 切り出し始点Y座標
	 * @param sx1 切り出し幅
	 * @param sy1 切り出し高さ
	 * @param dx 描画先X座標
	 * @param dy 描画先Y座標
	 * @param flags レイアウトフラグ
	 * @param dAngleX X軸角度
	 * @param dAngleY Y軸角度
	 * @param dAngleZ Z軸回転角
	 * @param offsetX X軸オフセット
	 * @param offsetY Y軸オフセット
	 */
	public void drawGlyphRotated(TextBitmap glyph, float sx0, float sy0,
			float sx1, float sy1, float dx, float dy, int flags,
			float dAngleX, float dAngleY, float dAngleZ, int offsetX, int offsetY) {
		layoutRect(dx, dy, sx1, sy1, flags, false);

		float[] coords = { 0, 0, 0, -1, 1, 0, 1, -1 };
		float[] texCoords = new float[8];
		texCoords[0] = sx0 / glyph.textureWidth;
		texCoords[1] = sy0 / glyph.textureHeight;
		texCoords[2] = sx0 / glyph.textureWidth;
		texCoords[3] = (sy0 + sy1) / glyph.textureHeight;
		texCoords[4] = (sx0 + sx1) / glyph.textureWidth;
		texCoords[5] = sy0 / glyph.textureHeight;
		texCoords[6] = (sx0 + sx1) / glyph.textureWidth;
		texCoords[7] = (sy0 + sy1) / glyph.textureHeight;

		gl.glBindTexture(GL10.GL_TEXTURE_2D, glyph.textureName);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
				fillFloatBuffer(texCoords, 0));
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, fillFloatBuffer(coords, 1));
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

		gl.glPushMatrix();
		float alpha = color[3] / 255.0f;
		gl.glColor4f(tint[0] * alpha, tint[1] * alpha, tint[2] * alpha, alpha);
		gl.glTranslatef(drawX + offsetX, -(drawY + offsetY), 0);
		gl.glRotatef(dAngleX, 1, 0, 0);
		gl.glRotatef(dAngleY, 0, 1, 0);
		gl.glRotatef(dAngleZ, 0, 0, 1);
		// Y is already negated at this point, so using +offsetY here undoes the pivot shift done
		// by the first translate.
		gl.glTranslatef(-offsetX, offsetY, 0);
		gl.glScalef(drawWidth, drawHeight, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glPopMatrix();
	}

	/**
	 * 描画サイズを指定して画像全体を描画する。
	 * 
	 * @param glyph 表示画像
	 * @param dx 始点X座標
	 * @param dy 始点Y座標
	 * @param sx1 描画幅
	 * @param sy1 描画高さ
	 * @param flags レイアウトフラグ
	 */
	public void drawGlyphRect(TextBitmap glyph, float dx, float dy, float sx1,
			float sy1, int flags) {
		layoutRect(dx, dy, sx1, sy1, flags, true);
		// The pen offset set by translate is added here by hand, because glDrawTexfOES ignores the
		// modelview matrix that translate also changes.
		drawX += penX * pixelScale;
		drawY -= penY * pixelScale;
		boolean renderable = intersectsClip(drawX, drawY, drawX + drawWidth,
				drawY + drawHeight);
		if (renderable) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, glyph.textureName);
			float a = color[3] / 255.0f;
			gl.glColor4f(tint[0] * a, tint[1] * a, tint[2] * a, a);
			// The crop is bottom-up, starting at the glyph height with a negative height, so the
			// bitmap is not drawn upside down.
			int[] param = { 0, glyph.height, glyph.width, -glyph.height };
			if (scissorEnabled) {
				// The full-surface viewport is restored for this call because glDrawTexfOES works
				// in window coordinates; the clipped viewport is put back afterwards.
				gl.glViewport(0, 0, surfaceWidth, surfaceHeight);
				param = clipToViewport(0, 0, glyph.width, glyph.height);
			}
			if ((flags & flagFlipX) != 0) {
				param[0] += param[2];
				param[2] *= -1;
			}
			if ((flags & flagFlipY) != 0) {
				param[1] += param[3];
				param[3] *= -1;

			}
			((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D,
					GL11Ext.GL_TEXTURE_CROP_RECT_OES, param, 0);
			if ((flags & flagBlend) != 0) {
				// Inverting blend for flagBlend draws; the normal blend function is restored right
				// after the draw.
				gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE_MINUS_SRC_COLOR);
			}
			((GL11Ext) gl).glDrawTexfOES(drawX, drawY, 0, drawWidth, drawHeight);
			if ((flags & flagBlend) != 0) {
				enableBlend();
			}
			if (scissorEnabled) {
				gl.glViewport((int) viewportX, (int) (surfaceHeight
						+ (-viewportHeight - viewportY)), (int) viewportWidth,
						(int) viewportHeight);
			}
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			saveLastBounds();
		}
	}

	/**
	 * 画像を描画する。
	 * 
	 * @param glyph 表示画像
	 * @param dx 始点X座標
	 * @param dy 始点Y座標
	 * @param flags レイアウトフラグ
	 */
	public void drawGlyph(TextBitmap glyph, float dx, float dy, int flags) {
		if (glyph != null) {
			drawGlyphRect(glyph, dx, dy, glyph.width, glyph.height, flags);
		}
	}

	/**
	 * 中心で回転させた画像を描画する。
	 * 
	 * @param glyph 表示画像
	 * @param dx 始点X座標
	 * @param dy 始点Y座標
	 * @param flags レイアウトフラグ
	 * @param angle Z軸回転角
	 */
	public void drawGlyphRotatedAtCentre(TextBitmap glyph, float dx, float dy,
			int flags, float angle) {
		// Flags value 3 is flagCenterX with flagCenterY, which rotates around the centre.
		drawGlyphFlagged(glyph, 0, 0, glyph.width, glyph.height, dx, dy, flags,
				0, 0, angle, 3);
	}

	/**
	 * 指定切り出し画像を描画する。
	 * 
	 * @param glyph 表示画像
	 * @param sx0 切り出し始点X座標
	 * @param sy0 切り出し始点Y座標
	 * @param sx1 切り出し幅
	 * @param sy1 切り出し高さ
	 * @param dx 描画先X座標
	 * @param dy 描画先Y座標
	 * @param dx1 描画幅
	 * @param dy1 描画高さ
	 * @param flags レイアウトフラグ
	 */
	public void drawGlyphClipped(TextBitmap glyph, int sx0, int sy0, int sx1,
			int sy1, float dx, float dy, float dx1, float dy1, int flags) {
		layoutRect(dx, dy, dx1, dy1, flags, true);
		drawX += penX * pixelScale;
		drawY -= penY * pixelScale;
		boolean renderable = intersectsClip(drawX, drawY, drawX + drawWidth,
				drawY + drawHeight);
		if (renderable) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, glyph.textureName);
			float a = color[3] / 255.0f;
			gl.glColor4f(tint[0] * a, tint[1] * a, tint[2] * a, a);
			int[] param = { sx0, sy0 + sy1, sx1, -sy1 };
			if ((flags & flagFlipX) != 0) {
				param[0] += param[2];
				param[2] *= -1;
			}
			if ((flags & flagFlipY) != 0) {
				param[1] += param[3];
				param[3] *= -1;
			}
			if (scissorEnabled) {
				gl.glViewport(0, 0, surfaceWidth, surfaceHeight);
				// The crop, already flipped, is passed to clipToViewport in top-down form; on
				// return it is bottom-up again.
				param = clipToViewport(param[0], param[1] + param[3],
						param[2], -param[3]);
			}
			float[] fparam = { param[0], param[1], param[2], param[3] };
			((GL11) gl).glTexParameterfv(GL10.GL_TEXTURE_2D,
					GL11Ext.GL_TEXTURE_CROP_RECT_OES, fparam, 0);
			if ((flags & flagBlend) != 0) {
				gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE_MINUS_SRC_COLOR);
			}
			((GL11Ext) gl).glDrawTexfOES(drawX, drawY, 0, drawWidth, drawHeight);
			if ((flags & flagBlend) != 0) {
				enableBlend();
			}
			if (scissorEnabled) {
				gl.glViewport((int) viewportX, (int) (surfaceHeight
						+ (-viewportHeight - viewportY)), (int) viewportWidth,
						(int) viewportHeight);
			}
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			saveLastBounds();
		}
	}

	/**
	 * 指定位置の切り出し画像を描画する。
	 * 
	 * @param glyph 表示画像
	 * @param sx0 切り出し始点X座標
	 * @param sy0 切り出し始点Y座標
	 * @param sx1 切り出し幅
	 * @param sy1 切り出し高さ
	 * @param dx 描画先X座標
	 * @param dy 描画先Y座標
	 * @param flags レイアウトフラグ
	 */
	public void drawGlyphAt(TextBitmap glyph, int sx0, int sy0, int sx1,
			int sy1, float dx, float dy, int flags) {
		drawGlyphClipped(glyph, sx0, sy0, sx1, sy1, dx, dy, sx1, sy1, flags);
	}

	/**
	 * 拡大の基点を指定して切り出し画像を拡大描画する。
	 * 
	 * @param glyph 表示画像
	 * @param sx0 切り出し始点X座標
	 * @param sy0 切り出し始点Y座標
	 * @param sx1 切り出し幅
	 * @param sy1 切り出し高さ
	 * @param dx 描画先X座標
	 * @param dy 描画先Y座標
	 * @param flags レイアウトフラグ
	 * @param xOffset 拡大基点X座標
	 * @param yOffset 拡大基点Y座標
	 * @param scale 拡大率
	 */
	public void drawGlyphAnchored(TextBitmap glyph, int sx0, int sy0, int sx1,
			int sy1, float dx, float dy, int flags, float xOffset,
			float yOffset, float scale) {
		dx = xOffset + (dx - xOffset) * scale;
		dy = yOffset + (dy - yOffset) * scale;

		if ((flags & flagRight) != 0) {
			dx -= sx1 * scale;
		}
		if ((flags & flagBottom) != 0) {
			dy -= sy1 * scale;
		}
		if ((flags & flagCenterX) != 0) {
			dx -= sx1 * scale / 2;
		}
		if ((flags & flagCenterY) != 0) {
			dy -= sy1 * scale / 2;
		}
		drawGlyphClipped(glyph, sx0, sy0, sx1, sy1, dx, dy, sx1 * scale, sy1
				* scale, flags & ~0xf);
	}

	/**
	 * バッチ描画を開始する。
	 * 
	 * @param type 種別
	 * @param count 描画数
	 */
	protected void drawBatch(int type, int count) {
		// Only the first 4 vertex colours are filled; batch types 2 and 3 draw batchSize vertices
		// from buffers that hold fewer than that.
		fillColors(4);
		for (int i = 0; i < count; i++) {
			// Adds the viewport's sub-pixel remainder to x and y of each xyz triple so shapes line
			// up with the truncated integer viewport.
			switch (i % 3) {
			case 0:
				vertices[i] += fractionX;
				break;
			case 1:
				vertices[i] -= fractionY;
				break;
			}
		}
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		// Pooled buffer index 2 is 48 bytes, exactly 12 floats, and index 3 is 64 bytes for 16
		// colour floats. fillFloatBuffer does not clear the buffer first, so a longer array
		// overflows it.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fillFloatBuffer(vertices, 2));
		gl.glColorPointer(4, GL10.GL_FLOAT, 0,
				fillFloatBuffer(colors, 3));
		gl.glPushMatrix();
		switch (type) {
		case 0:
			gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);
			gl.glDrawArrays(GL10.GL_POINTS, 0, 4);
			break;
		case 1:
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			break;
		case 2:
			gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, batchSize);
			gl.glDrawArrays(GL10.GL_POINTS, 0, batchSize);
			break;
		case 3:
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, batchSize);
			break;
		case 4:
			gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 2);
			break;
		}
		gl.glPopMatrix();
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * RGBによる色を計算させる。
	 * 
	 * @param r 赤カラー
	 * @param g 緑カラー
	 * @param b 青カラー
	 * @return カラー数値
	 */
	public int packRgb(int r, int g, int b) {
		return (0xff << 24) | (r << 16) | (g << 8) | (b << 0);
	}

	/**
	 * ARGBによる色を計算させる。
	 * 
	 * @param r 赤カラー
	 * @param g 緑カラー
	 * @param b 青カラー
	 * @param a 透明度
	 * @return カラー数値
	 */
	public int packArgb(int r, int g, int b, int a) {
		return (a << 24) | (r << 16) | (g << 8) | (b << 0);
	}

	/**
	 * 文字計測用のペイントを生成する。
	 * 
	 * @return 現在の文字サイズを設定したペイント
	 */
	protected Paint createPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		return paint;
	}

	/**
	 * 文字列の幅を測定する。
	 * 
	 * @param name 測定文字列
	 * 
	 * @return 幅
	 */
	public int measureText2(String name) {
		Paint paint = createPaint();
		return (int) paint.measureText(name);
	}

	/**
	 * 指定した文字サイズで文字列の幅を測定する。
	 * 
	 * @param testname 測定文字列
	 * @param testtextSize テキストサイズ
	 * @return 幅
	 */
	public int measureTextSize(String testname, int testtextSize) {
		Paint paint = createPaint();
		paint.setTextSize(testtextSize);
		return (int) paint.measureText(testname);
	}

	/**
	 * 行の高さを取得する。
	 * 
	 * @return 行の高さ
	 */
	public int measureLineHeight() {
		Paint paint = createPaint();
		return (int) (paint.descent() - paint.ascent());
	}

	/**
	 * 原点座標を指定する。
	 * 
	 * @param dx 原点X座標
	 * @param dy 原点Y座標
	 */
	public void translate(int dx, int dy) {
		penX += dx;
		penY += dy;
		gl.glTranslatef(dx, -dy, 0);
	}

	/**
	 * 画面をクリア色で塗り潰す。
	 */
	public void clear() {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * ビューポートを指定する。
	 * 
	 * @param sx 始点X座標
	 * @param sy 始点Y座標
	 * @param sw 幅
	 * @param sh 高さ
	 */
	public void setViewportRect(int sx, int sy, int sw, int sh) {
		viewportX = ((float) sx + marginX) * pixelScale;
		viewportY = ((float) sy + marginY) * pixelScale;
		viewportWidth = sw * pixelScale;
		viewportHeight = sh * pixelScale;

		// Keeps the fractional part that the integer glViewport drops so drawBatch can move
		// vertices to make up for it.
		fractionX = viewportX - (int) viewportX;
		fractionY = (int) (surfaceHeight + (-viewportHeight - viewportY))
				- (surfaceHeight + (-viewportHeight - viewportY));

		gl.glViewport((int) viewportX, (int) (surfaceHeight
				+ (-viewportHeight - viewportY)), (int) viewportWidth,
				(int) viewportHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, sw, 0, sh, -100, 100);
		// The projection is in logical units of the sub-area, with (sx, sy) at its top-left.
		gl.glTranslatef(-sx, sh + sy, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		scissorEnabled = true;
	}

	/**
	 * ビューポートを戻す。
	 */
	public void resetViewport() {
		viewportX = 0;
		viewportY = 0;
		viewportWidth = surfaceWidth;
		viewportHeight = surfaceHeight;

		fractionX = 0;
		fractionY = 0;

		gl.glViewport((int) viewportX, (int) viewportY, (int) viewportWidth,
				(int) viewportHeight);
		applyProjection(viewportWidth, viewportHeight);
		scissorEnabled = false;
	}

	/**
	 * ブレンド関数を乗算済みアルファ用に戻す。
	 */
	private void enableBlend() {
		// Expects colours with alpha already multiplied in, matching the tint*alpha values set
		// before each draw.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	/** フラグなし */
	public final int flagNone = 0x0;

	/** フラグ左方向 */
	public final int flagLeft = 0x0;

	/** フラグX軸中央 */
	public final int flagCenterX = 0x1;

	/** フラグY軸中央 */
	public final int flagCenterY = 0x2;

	/** フラグ右方向 */
	public final int flagRight = 0x4;

	/** フラグ下方向 */
	public final int flagBottom = 0x8;

	/** フラグ水増し */
	public final int flagScale = 0x10;

	/** フラグ描画枠を少し広げる */
	public final int flagExpand = 0x20;

	/** フラグX軸反転 */
	public final int flagFlipX = 0x40;

	/** フラグY軸反転 */
	public final int flagFlipY = 0x80;

	/** フラグブレンド */
	public final int flagBlend = 0x100;
}
