/*
 * Holds one parsed sprite animation and draws its frames. parse reads a big-endian byte record,
 * starting at a caller-given offset, into cell rectangles, sequences, per-layer frame rows, a
 * pattern index and a run-length frame map, then builds patternLengths from the index. clear drops
 * all of it; Sprite clears before each parse and reads patternLengths to step and wrap animation
 * phases. drawSprite turns a pattern and phase into a sequence through frameIndex and frameMap,
 * then draws that sequence's layers from their cell rectangles with a per-layer flip.
 */
package jp.co.cymevan.engine;

import android.graphics.Rect;

public class SpriteData
{

	/**
	 * With scale at 1.0, parse keeps cell sizes and layer offsets exactly as stored.
	 */
	public SpriteData()
	{
		scale = 1.0F;
		mirrored = false;
	}

	/**
	 * Applied only inside parse, to cells and frame offsets, so it must be set before parsing to
	 * take effect.
	 */
	public float			scale;
	public byte[]			rawBytes;
	//
	// << データベース >>
	//
	public short				cellCount;														// セル数
	public short				pairCount;														// 矩形ペア数
	public short				sequenceCount;												// シーケンス数
	public short				frameCount;														// フレーム・デフォ内セル数
	public short				frameIndexCount;											// フレーム数
	public short				mapCount;															// フレームマップ数
	public short[]			cells;																// セル＝テクスチャ内矩形(４次元)
	public short[]			sequences;														// シーケンス(２次元)
	public short[]			frames;																// フレーム・デフォ(２次元)
	/**
	 * Uses a stride of 6 per pattern. Slot 0 is the start position in frameMap and slot 1 is the
	 * pattern length; parse fills slots 0 to 3 and leaves 4 and 5 at zero.
	 */
	public short[]			frameIndex;
	/**
	 * Holds one sequence number per phase, expanded from run-length pairs during parse.
	 */
	public short[]			frameMap;
	//
	// << 再生用 >>
	//
	public short[]			patternLengths;												// パターン長テーブル
	public boolean			mirrored;
	
	
	/**
	 * Each byte is masked to 0..255 and shifted in most-significant first. For example, bytes 0x01
	 * 0x02 with size 2 give 258.
	 */
	protected static int		readUnsigned(byte[] buf, int offset, int size)	// 値の読み出し(ビッグエンディアン)
	{
		int result = 0;
		for (int i = 0; i < size; i++)
		{
			result <<= 8;
			result += Math.abs(buf[offset + i] & 0xff);
		}
		return result;
	}

	// プデフォの転送
	public static void drawSprite(GlCanvas g, TextBitmap image,
			float sx, float sy, int scrollX, int scrollY, Rect clip, SpriteData data,
			float scale, int index, int phase) {

		// セル⇒テクスチャ内矩形
		int seq = data.frameMap[data.frameIndex[index * 6] + phase];

		// シーケンス数単位に処理実行
		for (int layer = data.sequences[seq * 10]; (layer < data.sequences[seq * 10]
				+ data.sequences[seq * 10 + 1]); layer++)
		{
			//１フレーム内のセル番号
			int cell = data.frames[layer * 4 + 0] * 4;
			//補正の種類
			short flipType = data.frames[layer * 4 + 3];

			// seq comes from frameMap[frameIndex[index*6] + phase]. The layers run from
			// sequences[seq*10] for sequences[seq*10+1] rows of frames, each row 4 shorts: cell, x
			// offset, y offset, flip type. When scale is not 1, cells are drawn through
			// drawGlyphAnchored, anchored at the scroll-adjusted sprite origin. A flip type
			// outside 0 to 3 draws nothing in either branch.
			if (scale != 1)
			{
				//	普通の転送
				if (flipType == 0)
				{
					//	転送範囲 (_msWGL)
					short srcX = data.cells[cell];
					short srcY = data.cells[cell + 1];
					short srcW = data.cells[cell + 2];
					short srcH = data.cells[cell + 3];

					//	転送先X座標＋オフセットY座標
					float dx = sx + (float) data.frames[layer * 4 + 1] - scrollX;
					// The destination is the sprite origin plus the layer offset minus the scroll.
					float dy = sy + (float) data.frames[layer * 4 + 2] - scrollY;

					//  左右反転処理
					int flags = 0x00;

					if (data.mirrored) flags |= g.flagFlipX;

					//	セル描画
					g.drawGlyphAnchored(image, srcX, srcY, srcW, srcH, dx, dy, flags,
							sx - scrollX, sy - scrollY, scale);
				}
				//	右方向に鏡映(反転は前提としていない)
				else if (flipType == 1)
				{
					//	転送範囲 (_msWGL)
					short srcX = data.cells[cell];
					short srcY = data.cells[cell + 1];
					short srcW = data.cells[cell + 2];
					short srcH = data.cells[cell + 3];

					//	転送先X座標＋オフセットY座標
					float dx = sx + (float) data.frames[layer * 4 + 1] - (float) data.cells[cell + 2] - scrollX;
					// A horizontal flip moves the cell left by its width. For example, sx 100,
					// offset 10, width 16 and scrollX 0 give dx 94.
					float dy = sy + (float) data.frames[layer * 4 + 2] - scrollY;

					int flags = 0x00;

					flags |= g.flagFlipX;

					if (data.mirrored) flags |= g.flagFlipX;

					//	セル描画
					g.drawGlyphAnchored(image, srcX, srcY, srcW, srcH, dx, dy, flags,
							sx - scrollX, sy - scrollY, scale);
				}
				//	縦方向に鏡映(反転は前提としていない)
				else if (flipType == 2)
				{
					//	転送範囲 (_msWGL)
					short srcX = data.cells[cell];
					short srcY = data.cells[cell + 1];
					short srcW = data.cells[cell + 2];
					short srcH = data.cells[cell + 3];

					//	転送先X座標＋オフセットY座標
					float dx = sx + (float) data.frames[layer * 4 + 1] - scrollX;
					// A vertical flip moves the cell up by its height instead.
					float dy = sy + (float) data.frames[layer * 4 + 2] - (float) data.cells[cell + 3] - scrollY;

					int flags = 0x00;

					flags |= g.flagFlipY;

					if (data.mirrored) flags |= g.flagFlipX;

					//	セル描画
					g.drawGlyphAnchored(image, srcX, srcY, srcW, srcH, dx, dy, flags,
							sx - scrollX, sy - scrollY, scale);
				}
				//	左右方向＋上下方向に鏡映(反転は前提としていない)
				else if (flipType == 3)
				{
					//	転送範囲 (_msWGL)
					short srcX = data.cells[cell];
					short srcY = data.cells[cell + 1];
					short srcW = data.cells[cell + 2];
					short srcH = data.cells[cell + 3];

					//	転送先X座標＋オフセットY座標
					float dx = sx + (float) data.frames[layer * 4 + 1] - (float) data.cells[cell + 2] - scrollX;
					// Flip type 3 applies both shifts and both flip flags.
					float dy = sy + (float) data.frames[layer * 4 + 2] - (float) data.cells[cell + 3] - scrollY;

					int flags = 0x00;

					flags |= (g.flagFlipX |
							   g.flagFlipY);

					if (data.mirrored) flags |= g.flagFlipX;

					//	セル描画
					g.drawGlyphAnchored(image, srcX, srcY, srcW, srcH, dx, dy, flags,
							sx - scrollX, sy - scrollY, scale);
				}
			}
			else
			{
				//	普通の転送
				if (flipType == 0)
				{
					//	転送範囲 (_msWGL)
					short srcX = data.cells[cell + 0];
					short srcY = data.cells[cell + 1];
					short srcW = data.cells[cell + 2];
					short srcH = data.cells[cell + 3];

					//	転送先X座標＋オフセットY座標
					float dx = sx + (float) data.frames[layer * 4 + 1] - scrollX;
					float dy = sy + (float) data.frames[layer * 4 + 2] - scrollY;

					// At scale 1, the same offsets and flags are used, but drawGlyphAt is called
					// with no anchor or scale.
					int flags = 0x00;

					if (data.mirrored) flags |= g.flagFlipX;

					//	セル描画
					g.drawGlyphAt(image, srcX, srcY, srcW, srcH, dx, dy, flags);
				}
				//	右方向に鏡映(反転は前提としていない)
				else if (flipType == 1)
				{
					//	転送範囲 (_msWGL)
					short srcX = data.cells[cell + 0];
					short srcY = data.cells[cell + 1];
					short srcW = data.cells[cell + 2];
					short srcH = data.cells[cell + 3];

					//	転送先X座標＋オフセットY座標
					float dx = sx + (float) data.frames[layer * 4 + 1] - (float) data.cells[cell + 2] - scrollX;
					float dy = sy + (float) data.frames[layer * 4 + 2] - scrollY;

					int flags = 0x00;

					flags |= g.flagFlipX;

					if (data.mirrored) flags |= g.flagFlipX;

					//	セル描画
					g.drawGlyphAt(image, srcX, srcY, srcW, srcH, dx, dy, flags);
				}
				//	縦方向に鏡映(反転は前提としていない)
				else if (flipType == 2)
				{
					//	転送範囲 (_msWGL)
					short srcX = data.cells[cell + 0];
					short srcY = data.cells[cell + 1];
					short srcW = data.cells[cell + 2];
					short srcH = data.cells[cell + 3];

					//	転送先X座標＋オフセットY座標
					float dx = sx + (float) data.frames[layer * 4 + 1] - scrollX;
					float dy = sy + (float) data.frames[layer * 4 + 2] - data.cells[cell + 3] - scrollY;

					int flags = 0x00;

					flags |= g.flagFlipY;

					if (data.mirrored) flags |= g.flagFlipX;

					//	セル描画
					g.drawGlyphAt(image, srcX, srcY, srcW, srcH, dx, dy, flags);
				}
				//	左右方向＋上下方向に鏡映(反転は前提としていない)
				else if (flipType == 3)
				{
					//	転送範囲 (_msWGL)
					short srcX = data.cells[cell + 0];
					short srcY = data.cells[cell + 1];
					short srcW = data.cells[cell + 2];
					short srcH = data.cells[cell + 3];

					//	転送先X座標＋オフセットY座標
					float dx = sx + (float) data.frames[layer * 4 + 1] - data.cells[cell + 2] - scrollX;
					float dy = sy + (float) data.frames[layer * 4 + 2] - data.cells[cell + 3] - scrollY;

					int flags = 0x00;

					flags |= (g.flagFlipY |
							   g.flagFlipX);

					if (data.mirrored) flags |= g.flagFlipX;

					//	セル描画
					g.drawGlyphAt(image, srcX, srcY, srcW, srcH, dx, dy, flags);
				}
			}
		}
	}


	public static boolean	parse(SpriteData d, byte[] resData, int resOffset)
	{
		// offset advances by each field's width, so the field order below must match the byte
		// layout exactly.
		int		offset				= resOffset;															// 引数のオフセットのみそのまま使う
		//
		// １．情報記述部
		//
		d.cellCount = (short) (readUnsigned(resData, offset, 1) & 0xff);	// セルの矩形数
		// Each cell takes 4 shorts (x, y, width, height as drawSprite reads them), and each is
		// first filled from a single low byte.
		d.cells = new short[(d.cellCount & 0xff) * 4];						// メモリ確保
		offset += 1;
		for (int i = 0; i < (d.cellCount & 0xff) * 4; i++)							// セルの矩形幅・高さを読み出す
		{
			d.cells[i] = (short) readUnsigned(resData, offset, 1);
			offset += 1;
		}
		d.pairCount = (short) (readUnsigned(resData, offset, 1) & 0xff);
		offset += 1;
		// Each pair names a cell n and a component m, and adds a high byte into bits 8 to 15. For
		// example, n 2, m 1 and high byte 1 turn cells[9] from 40 into 296.
		for (int i = 0; i < d.pairCount; i++)	// 矩形ペアを読み出す（上位バイトを付加）
		{
			int n   = readUnsigned(resData, offset, 1);
			offset += 1;
			int m   = readUnsigned(resData, offset, 1);
			offset += 1;
			d.cells[m + (n * 4)] |= ((readUnsigned(resData, offset, 1) << 8));
			offset += 1;
		}

		// セルの拡大率補正
		for (int i = 0; i < (d.cellCount & 0xff) * 4; i++)
		{
			// Scaling runs after the high bytes are merged, so the full value is scaled. The
			// compound assignment truncates back to short, so 15 times 1.5 becomes 22.
			d.cells[i] *= d.scale;
		}

		d.sequenceCount = (short) (readUnsigned(resData, offset, 1) & 0xff);	// シーケンス数(１パターン分の合成レイヤーデータ)
		d.sequences = new short[d.sequenceCount * 10];						// メモリ確保
		offset += 1;
		for (int i = 0; i < d.sequenceCount; i++)										// シーケンス情報の読み出し
		{
			d.sequences[i * 10 + 0] = (short) readUnsigned(resData, offset, 2);		// アトリビュート
			offset += 2;
			// The layer count passes through a byte cast, so stored values 128 to 255 become
			// negative and such a sequence draws no layers.
			d.sequences[i * 10 + 1] = (byte) readUnsigned(resData, offset, 1);		// 層数
			offset += 1;
			// Slots 2 to 5 and 6 to 9 are read by Sprite.getBounds as rectangles for rectIndex 0
			// and 1. A zero width or height there makes getBounds return null.
			d.sequences[i * 10 + 2] = (short) readUnsigned(resData, offset, 2);		// 矩形の描画範囲
			offset += 2;
			d.sequences[i * 10 + 3] = (short) readUnsigned(resData, offset, 2);
			offset += 2;
			d.sequences[i * 10 + 4] = (short) readUnsigned(resData, offset, 2);
			offset += 2;
			d.sequences[i * 10 + 5] = (short) readUnsigned(resData, offset, 2);
			offset += 2;
			d.sequences[i * 10 + 6] = (short) readUnsigned(resData, offset, 2);		// 矩形の描画先
			offset += 2;
			d.sequences[i * 10 + 7] = (short) readUnsigned(resData, offset, 2);
			offset += 2;
			d.sequences[i * 10 + 8] = (short) readUnsigned(resData, offset, 2);
			offset += 2;
			d.sequences[i * 10 + 9] = (short) readUnsigned(resData, offset, 2);
			offset += 2;
		}
		// Each frame record that follows takes 6 bytes: cell 1, x 2, y 2, flip 1.
		d.frameCount = (short) (readUnsigned(resData, offset, 2));					// フレーム数
		d.frames = new short[d.frameCount * 4];												// メモリ確保
		offset += 2;
		for (int i = 0; i < d.frameCount; i++)
		{
			d.frames[i * 4 + 0] = (short) (readUnsigned(resData, offset, 1));							// セル番号
			offset += 1;
			// The cast to short happens before scaling, so 0xFFFF is read as -1 and negative
			// offsets survive.
			d.frames[i * 4 + 1] = (short)((short) readUnsigned(resData, offset, 2) * d.scale);	// 移動量
			offset += 2;
			d.frames[i * 4 + 2] = (short)((short) readUnsigned(resData, offset, 2) * d.scale);
			offset += 2;
			d.frames[i * 4 + 3] = (byte) (readUnsigned(resData, offset, 1));					// 補正の種類
			offset += 1;
		}
		d.frameIndexCount = (short) (readUnsigned(resData, offset, 1) & 0xff);// フレーム数
		// Each pattern entry reads 5 bytes into the first 4 slots of its 6-slot row.
		d.frameIndex = new short[d.frameIndexCount * 6];										// メモリ確保
		offset += 1;
		for (int i = 0; i < d.frameIndexCount; i++)
		{
			d.frameIndex[i * 6 + 0] = (short) readUnsigned(resData, offset, 2);	// インデックス
			offset += 2;
			d.frameIndex[i * 6 + 1] = (byte) readUnsigned(resData, offset, 1);
			offset += 1;
			d.frameIndex[i * 6 + 2] = (byte) readUnsigned(resData, offset, 1);
			offset += 1;
			d.frameIndex[i * 6 + 3] = (byte) readUnsigned(resData, offset, 1);
			offset += 1;
		}
		d.mapCount = (short) (readUnsigned(resData, offset, 2));					// フレームマップ数
		d.frameMap = new short[d.mapCount];																// メモリ確保
		offset += 2;
		// The map is run-length coded as (sequence, count) pairs, and i advances only inside the
		// inner loop. For example, pairs (3,2),(5,1) with mapCount 3 give [3,3,5]. A run that
		// passes mapCount throws ArrayIndexOutOfBoundsException.
		for (int i = 0;									i < d.mapCount;)
		{
			int frameNum   = readUnsigned(resData, offset, 1);							// フレーム番号
			offset += 1;
			int frameXNum  = readUnsigned(resData, offset, 1);							// 連続数
			offset += 1;
			for (int j = 0; j < frameXNum; j++,	i++)
			{
				d.frameMap[i] = (short) frameNum;
			}
		}

		//
		// ２．再生部
		//
		d.patternLengths = new short[d.frameIndexCount];					// 領域確保
		// Sprite.advanceFrame compares the phase with these lengths to end or repeat a pattern.
		for (int i = 0; i < d.frameIndexCount; i++)					// 各パターンの長さをテーブル化
			d.patternLengths[i] = d.frameIndex[i * 6 + 1];

		// Returns true on every path; a buffer that is too short throws instead.
		return true;
	}

	// データの破棄
	public void	clear()
	{
		// scale is not reset here, so a scale set before one parse also applies to the next.
		cells = null;
		rawBytes = null;
		sequences = null;
		frames = null;
		frameIndex = null;
		frameMap = null;
		pairCount = 0;
		cellCount = 0;
		frameCount = 0;
		sequenceCount = 0;
		frameIndexCount = 0;
		mapCount = 0;
		patternLengths = null;
		mirrored = false;
	}

}
