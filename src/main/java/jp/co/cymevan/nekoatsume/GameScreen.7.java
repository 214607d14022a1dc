/*
 * Runs a photo screen as a per-frame state machine keyed on the state field. State 0 resets, state
 * 1 rebuilds the button sprites and state 2 reads input. States 50–55 capture the whole screen;
 * 60–65 capture a framed region and ask which album gets it. States 61–91 save, replace or add
 * album pages, and 100–106 capture three scrolled pages and stitch them into one image. States
 * wait on the busy3 and busy5 flags, then read actionResult. countSavedPhotos rescans the files
 * after every save so albumCounts stays current.
 */
package jp.co.cymevan.nekoatsume;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.lib.engine.Layer;
import jp.co.cymevan.engine.SoundManager;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.engine.TouchSurface;

public class GameScreen extends GameLoopView {
	
	//==================================================================
	// 定数
	//==================================================================
	
	// アルバム枠のサイズ
		private static final int[] bounds = {286, 242, 246, 164};


		//==================================================================
		// 一般データ
		//==================================================================
		
		public ObjectDrawer sprites;
		public int command;
		public int[] catSizes;
		public int[] albumCounts;
		public int[] stats;
		
		/**
		 * Incremented on every entry to state 1 and in state 79; state 2 compares it with
		 * selectedSlot2 when autoSelect is set.
		 */
		private int flyerSlot = 0;
		private boolean autoSelect = false;
		private int selectedSlot2 = 0;
		
		public SoundManager sound2;
		public int actionResult;
		public boolean busy;
		public boolean busy3;
		private boolean busy4;
		private boolean busy5;
		public GlCanvas canvas;
		public TouchSurface touch;
		public String[] itemNames;
		public boolean[] unlockedFlags;
		public AnimationPlayer[] albumSlots;
		public String[] albumNames2;
		public Layer[] layers = new Layer[1];
		
		
		//==================================================================
		// 状態データ
		//==================================================================
		
		private int state;
		/**
		 * Frame counter that states 50, 60 and 100 to 104 advance up to 3 before capturing; it is
		 * reset to 0 whenever one of those states is entered.
		 */
		private int stateTimer;
		int pageCount;
		private boolean canExit, canConfirm;
		/**
		 * Horizontal shift applied to the clip rectangle in state 60 so the enlarged frame stays
		 * inside the 640-wide view; state 65 and state 1 reset it to 0.
		 */
		private int backgroundId;
		InfoPanel albumListPanel;
		private int[] albumOfItem;
		private TextBitmap frameImage;
		private Bitmap photoBitmap;
		private int flyerSlot2;
		
		int scrollX;
		/**
		 * Pixel x offsets of the three captured pages, filled in states 100, 102 and 104 and read
		 * when stitching in state 106.
		 */
		int[] pageX;
		static final int MODE_NORMAL = 0;
		static final int MODE_MOVE = 1;
		static final int MODE_PHOTO = 2;
		static final int MODE_PAGE = 3;
		private int cameraMode;
		/**
		 * baseAdder is the committed frame enlargement, clamped to 0..200, and bonusAdder is the
		 * pinch amount still in progress; both are zeroed in state 1.
		 */
		public int baseAdder;
		public int bonusAdder;
		private int giftCount;
		/**
		 * Row of animationScales that holds the frame being moved, zoomed and captured in photo
		 * mode.
		 */
		int selectedSlot;
		private int albumIndex2;
		private int cooldown2;
		private int scrollDelta;
		int pendingIndex;
		private int deleteIndex;
		boolean pageDirty;
		/**
		 * Despite their names, these hold the touch-down x and y at the start of a drag, so a
		 * release within 16 px counts as a tap.
		 */
		private float previewScale, previewAlpha;
		private boolean justSelected;
		private boolean atEnd;
		InfoPanel albumScroller;
		int albumPage;
		private int[][] gridPositions;
		/**
		 * Per-sprite rectangle as x, y, width and height, kept as floats so half-step drag deltas
		 * can accumulate.
		 */
		private float[][] animationScales;


		//==================================================================
		// 待機状態（メインループ）
		//==================================================================
		private void runStateMachine()
		{
			int i, j;

			switch( this.state )
			{
			//----------------------------------------------------------------
			// 状態確認
			//----------------------------------------------------------------
			case  0:
				// 状態初期化
				this.sprites.clear();
				this.onKeyDown( 4 );
				this.canExit = this.canConfirm = false;
				this.state = 1;
				this.cameraMode = MODE_NORMAL;
				this.cooldown2 = 0;
				break;

			//----------------------------------------------------------------
			// ループイン
			//----------------------------------------------------------------
			case  1:
				// Counts each return to the main loop; with autoSelect, state 2 forces command 21
				// once selectedSlot2 is at least this value.
				this.flyerSlot++;

				// 残存画像を解放
				for (int m = 0; m < 3; m++) {
					// Frees capture bitmaps left over from an earlier capture; the null check and
					// reset let this run on every entry without recycling the same entry twice.
					if (captureBitmaps[m] != null) { captureBitmaps[m].recycle(); captureBitmaps[m] = null; }
				}

				// テクスチャを解放
				if( this.frameImage != null ) {
					// The texture was built from photoBitmap in state 65, so it is handed back
					// before photoBitmap is recycled below.
					this.touch.releaseTexture( this.frameImage );
					this.frameImage = null;
				}
				
				if( this.photoBitmap != null ) {
					this.photoBitmap.recycle();
					this.photoBitmap = null;
				}

				this.backgroundId = 0;

				// 確認フラグ
				this.canExit = this.canConfirm = false;

				// スプライト・アニメーション解除
				this.sprites.clear();

				// 背景を表示
				this.setModeCamera( this.cameraMode );
				
				int rotateMode = 0;
				// Buttons sit 120 px apart (96 wide plus a 24 gap), offset by the canvas margins;
				// with marginX 0 their x values are 10, 130, 250 and 370. The 1, 18, 19 and 34
				// passed here are the same numbers state 2 handles as commands.
				this.sprites.drawImageByIndex( 10, 255, 255, -1, null, 10-this.canvas.marginX, 10-this.canvas.marginY, 96, 102, 1, rotateMode );
				this.sprites.drawImageByIndex( 0, 1000, 1000, -1, null, 10-this.canvas.marginX + 96 + 24, 10-this.canvas.marginY, 96, 102, 18, rotateMode );
				this.sprites.drawImageByIndex( 1, 1000, 1000, -1, null, 10-this.canvas.marginX + (96 + 24) * 2, 10-this.canvas.marginY, 96, 102, 19, rotateMode );
				if( isFlag( 20 ) ) {
					this.sprites.drawImageByIndex( 2, 1000, 1000, -1, null, 10-this.canvas.marginX + (96 + 24) * 3, 10-this.canvas.marginY, 192, 102, 34, rotateMode );
				}

				// 内部データを初期化
				this.justSelected = false;
				this.bonusAdder = this.baseAdder = 0;

				// ボタン情報受け取りへ
				this.state++;
				break;

			//----------------------------------------------------------------
			// ボタン情報受け取り
			//----------------------------------------------------------------
			case  2:
				// 位置更新
				if( this.cooldown2 > 0 )
					this.cooldown2--;
				if (this.cameraMode == MODE_PHOTO) {
					// Any active pointer ends drag tracking; justSelected is kept only while
					// command is 21, so the tap that opened photo mode cannot also trigger the
					// capture.
					if (this.touch.hasActivePointer()) {
						this.pageDirty = false;
						if (this.command != 21)
							this.justSelected = false;
					}
					i = this.touch.pointerGapX();
					j = this.touch.pointerGapY();
					// Both gaps being non-negative is treated as a pinch. Example: gapX 150,
					// distanceX 100, gapY 90, distanceY 60 gives 50 + 30*2/3 = 70.
					if (i >= 0 && j >= 0) {
						this.bonusAdder = i - this.touch.pointerDistanceX() + (j - this.touch.pointerDistanceY()) * 2 / 3;
						clampCatPosition(this.giftCount);
						// Blocks dragging and capturing for five frames after a pinch, so lifting
						// the fingers is not read as a drag or a shutter tap.
						this.cooldown2 = 5;
					}
					else {
						int k;
						
						// When the pinch ends its amount is folded into baseAdder and clamped to
						// 0..200, so the frame never shrinks below its base size.
						this.baseAdder += this.bonusAdder;
						this.bonusAdder = 0;
						if (this.baseAdder > 200) this.baseAdder = 200;
						if (this.baseAdder < 0) this.baseAdder = 0;
						k = this.baseAdder;
						// The hit box grows by k around its centre, with height scaled by 2/3.
						// Example: k = 100 gives x - 50, y - 33, width + 100, height + 66.
						if (this.cooldown2 == 0 && this.touch.isDragged((int)this.animationScales[this.giftCount][0] - k / 2, (int)this.animationScales[this.giftCount][1] - (k / 2 * 2 / 3), (int)this.animationScales[this.giftCount][2] + k, (int)this.animationScales[this.giftCount][3] + (k * 2 / 3))) {
							if (!this.pageDirty) {
								this.previewScale = this.touch.downX[ this.touch.hitIndex ];
								this.previewAlpha = this.touch.downY[ this.touch.hitIndex ];
							}
							this.pageDirty = true;
							// Dragging waits until the finger has been down for 100 ms, then moves
							// the frame by half the pointer movement. Resetting downX and downY
							// afterwards makes each frame add only the new movement.
							if (System.currentTimeMillis() - this.touch.downTimes[ this.touch.hitIndex ] > 100L) {
								this.animationScales[this.giftCount][0] += (this.touch.curX[ this.touch.hitIndex ] - this.touch.downX[ this.touch.hitIndex ]) / 2.0F;
								this.animationScales[this.giftCount][1] += (this.touch.curY[ this.touch.hitIndex ] - this.touch.downY[ this.touch.hitIndex ]) / 2.0F;
								clampCatPosition(this.giftCount);
								this.sprites.drawImageByIndex(12, 1000, 1000, -1, null, (int)this.animationScales[this.giftCount][0] - k / 2, (int)this.animationScales[this.giftCount][1] - (k / 2 * 2 / 3), (int)this.animationScales[this.giftCount][2] + k, (int)this.animationScales[this.giftCount][3] + (k * 2 / 3), 21, 0);
						
								// Release near the drag's starting point within 500 ms of
								// touch-down is a tap, and it sets action 11 on sprite 12.
								if( Math.abs( this.previewScale - this.touch.downX[ this.touch.hitIndex ] ) < 16 && Math.abs( this.previewAlpha - this.touch.downY[ this.touch.hitIndex ] ) < 16 ) {
									if( System.currentTimeMillis() - this.touch.downTimes[this.touch.hitIndex] < 500 )
										this.sprites.actions[12] = 11;
								}
								this.touch.downX[ this.touch.hitIndex ] = this.touch.curX[ this.touch.hitIndex ];
								this.touch.downY[ this.touch.hitIndex ] = this.touch.curY[ this.touch.hitIndex ];
							}
						}
					}
				}
				else if (this.cameraMode == MODE_NORMAL) {
					// In normal mode sprites 12 to 31 follow the scroll; with scrollX 100 each is
					// offset by -180.
					this.pageDirty = false;
					for (i = 12; i < 32; i++) {
						int k = -80 - this.scrollX;
						this.sprites.setOffset(i, k, 0);
					}
				}
				
				// A pending frame index forces command 21, which picks that frame and enters photo
				// mode.
				if( this.pendingIndex >= 0 ) {
					this.command = 21;
				}

				if ( this.autoSelect && this.selectedSlot2 >= this.flyerSlot ) {
					this.command = 21;
					this.sprites.focusIndex = 12 + this.flyerSlot;
					// The focused rectangle's x becomes its centre minus 40 and its y becomes its
					// centre, truncated to ints; x 100 and width 200 give 160.
					this.animationScales[this.sprites.focusIndex][0] = (int)this.animationScales[this.sprites.focusIndex][0] + (int)this.animationScales[this.sprites.focusIndex][2] / 2;
					this.animationScales[this.sprites.focusIndex][0] -= 40;
					this.animationScales[this.sprites.focusIndex][1] = (int)this.animationScales[this.sprites.focusIndex][1] + (int)this.animationScales[this.sprites.focusIndex][3] / 2;
				}
				
				// 各ボタンを処理
				switch( this.command ) {
				// In photo mode the back button returns to normal mode through state 1; otherwise
				// it starts a fade.
				case 1:
					if( this.cameraMode == MODE_PHOTO ) {
						this.state = 1;
						this.cameraMode = MODE_NORMAL;
					}
					else {
						this.sound2.playEffect( 1 );
						setFadeParams( 3, 4, 4 );
					}
					break;
				
				// Whole-screen capture: sprites are cleared and state 50 waits before capturing.
				case 20:
					this.sound2.playEffect( 10 );
					this.state = 50;
					this.sprites.clear();
					this.stateTimer = 0;
					this.busy4 = true;
					break;

				case 19:
					this.sound2.playEffect( 0 );
					this.setModeCamera( MODE_MOVE );
					break;
				
				case 18:
					this.sound2.playEffect( 0 );
					this.setModeCamera( MODE_NORMAL );
					break;

				// In normal mode this picks a frame and switches to photo mode; in photo mode it
				// starts the framed capture unless the frame was just selected or a pinch cooldown
				// is running.
				case 21:
					if( this.cameraMode == MODE_NORMAL) {
						this.sound2.playEffect( 0 );
						if (this.pendingIndex >= 0) {
							this.giftCount = this.pendingIndex;
							this.pendingIndex = -1;
							this.justSelected = true;
						} else {
							this.giftCount = this.sprites.getSelectedIndex(0);
						}
						this.cameraMode = MODE_PHOTO;
						// 背景を表示
						this.sprites.clear();
						this.setModeCamera( this.cameraMode );
						rotateMode = 0;
						this.sprites.drawImageByIndex( 10, 255, 255, -1, null, 10-this.canvas.marginX, 10-this.canvas.marginY, 96, 102, 1, rotateMode );
						this.sprites.drawImageByIndex( 0, 1000, 1000, -1, null, 10-this.canvas.marginX + 96 + 24, 10-this.canvas.marginY, 96, 102, 18, rotateMode );
						this.sprites.drawImageByIndex( 1, 1000, 1000, -1, null, 10-this.canvas.marginX + (96 + 24) * 2, 10-this.canvas.marginY, 96, 102, 19, rotateMode );
						if( isFlag( 20 ) ) {
							this.sprites.drawImageByIndex( 2, 1000, 1000, -1, null, 10-this.canvas.marginX + (96 + 24) * 3, 10-this.canvas.marginY, 192, 102, 34, rotateMode );
						}
					}
					else if( !this.justSelected && this.cooldown2 <= 0 ) {
						this.sound2.playEffect( 10 );
						this.state = 60;
						this.busy4 = true;
						this.sprites.clear();
						this.backgroundId = 0;

						int picPlusX;
						picPlusX = getPicAdder();
						// Shifts the capture so the enlarged frame fits the 640-wide view; 300 is
						// used here as the frame width. Example with marginX 0 and picPlusX 40: x
						// = -30 gives a left edge of -50, so backgroundId is 50. x = 400 gives a
						// right edge of 720, so backgroundId is -80.
						if (this.animationScales[this.giftCount][0] - picPlusX / 2 + this.canvas.marginX < 0.0F) {
							this.backgroundId = -((int)this.animationScales[this.giftCount][0] - picPlusX / 2 + this.canvas.marginX);
						}
						else if (this.animationScales[this.giftCount][0] + 300.0F + picPlusX / 2 > this.canvas.marginX + 640) {
							this.backgroundId = -(300 + (int)this.animationScales[this.giftCount][0] + picPlusX / 2 - (this.canvas.marginX + 640));
						}
						this.stateTimer = 0;
					}
					break;

				case 33:
					this.sound2.playEffect( 10 );
					this.state = 100;
					this.sprites.clear();
					this.stateTimer = 0;
					this.busy4 = true;
					// The current scroll is kept in pageCount, and capture starts from scrollX 0.
					pageCount = scrollX;
					scrollX = 0;
					break;
				
				case 34:
					this.sound2.playEffect( 0 );
					this.setModeCamera( MODE_PAGE );
					break;

				}
				
				// Scrolling is tracked only when no button was pressed, no drag is active and the
				// pinch cooldown has ended.
				if( this.command < 0 && this.pageDirty == false && this.cooldown2 == 0 ) {
					trackScroll();
				}
				
				break;


			//----------------------------------------------------------------
			// 画面キャプチャ待機
			//----------------------------------------------------------------
			case  50:
				// Sprites were cleared on entry, so waiting three frames lets frames without them
				// be drawn before the capture is requested.
				if( this.stateTimer < 3 ) {
					this.stateTimer++;
				}
				else {
					this.busy4 = false;
					this.canvas.fullClipRegion( this );
					this.state = 55;
				}
				break;

			// While busy5 is set, capture bitmaps are freed every frame; once it clears, control
			// returns to state 1.
			case  51:
				if( this.busy5 ) {
					for( i = 0; i < 3; i++ ) {
						if( captureBitmaps[i] != null ) { captureBitmaps[i].recycle(); captureBitmaps[i] = null; };
					}
				}
				else {
					this.state = 1;
				}
				break;

			case  55:
				// 画面キャプチャを実行
				if( this.saveScreenshot( captureBitmaps[0], null, false ) == false ) {
					this.state = 51;
					this.setSystemMessage( "\u7167\u7247\u4fdd\u5b58\u5931\u8d25" );
				}
				else {
					this.state = 51;
					this.setSystemMessage( "\u7167\u7247\u5df2\u4fdd\u5b58%r\u8bf7\u5728\u753b\u5eca%r\u8fdb\u884c\u67e5\u770b" );
					this.sound2.playEffect( 7 );
				}
				break;

			case  60:
				// After the same three-frame wait, clips to the zoomed frame rectangle shifted by
				// the margins and backgroundId.
				if( this.stateTimer < 3 ) {
					this.stateTimer++;
				}
				else {
					this.busy4 = false;
					int picPlusX;
					picPlusX = getPicAdder();
					this.canvas.setClipRect( this, (int)this.animationScales[this.giftCount][0] - picPlusX / 2 + this.canvas.marginX + this.backgroundId, (int)this.animationScales[this.giftCount][1] - picPlusX / 2 * 2 / 3 + this.canvas.marginY, (int)this.animationScales[this.giftCount][2] + picPlusX, (int)this.animationScales[this.giftCount][3] + picPlusX * 2 / 3 );
					
					this.state = 65;
				}
				break;

			// While busy3 is set, only command 51 is handled: it restores sprite state, records
			// actionResult 2 and removes sprites 10, 30 and 31. After busy3 clears, 2 opens the
			// album list, 0 saves and any other value returns to photo mode.
			case  61:
				if( this.busy3 ) {
					switch( this.command ) {
					case 51:
						this.sound2.playEffect( 0 );

						this.sprites.restore( this.flyerSlot2 );
						
						this.actionResult = 2;
						this.busy3 = false;
						this.sprites.remove( 10 );
						this.sprites.remove( 30 );
						this.sprites.remove( 31 );
						break;
					}
				}
				else {
					if( this.actionResult == 2 ) {
						rotateMode = 0;
						this.sprites.drawImageByIndex( 10, 255, 255, -1, null, 10-this.canvas.marginX, 10-this.canvas.marginY, 96, 102, 1, rotateMode );
						createAlbumList();
						this.state = 71;
					}
					else if( this.actionResult == 0 ) {
						this.sound2.playEffect( 0 );

						int freeIndex;
						freeIndex = findFreeSlotIndex( this.albumIndex2 );
						
						// A free index equal to getCatHeight means every slot is used, so state 62
						// offers slots to overwrite.
						if( freeIndex == getCatHeight( this.albumIndex2 ) ) {
							this.state = 62;
							this.setSystemMessage( "\u76f8\u518c\u5df2\u6ee1%r\u8bf7\u9009\u62e9\u8981%r\u66ff\u6362\u7684\u7167\u7247" );
						}
						else {
							// On success the grid sprites 13 to 18 are removed and state 80 shows
							// the result; on failure the screen returns through state 51.
							if( this.saveScreenshot( this.photoBitmap, imageFileName( this.albumIndex2, freeIndex ), true ) == false ) {
								this.cameraMode = MODE_NORMAL;
								this.state = 51;
								this.setSystemMessage( "\u7167\u7247\u4fdd\u5b58\u5931\u8d25" );
							}
							else {
								countSavedPhotos();
								this.sound2.playEffect( 7 );
								this.state = 80;

								for( i = 0; i < 6; i++ ) {
									this.sprites.remove( 13 + i );
								}
								this.sprites.drawImageByIndex( 0, 299, 299, -1, null, 62, 600, 104, 93, 54, 0 );
							}
						}
					}
					else {
						this.sound2.playEffect( 1 );
						this.state = 79;
					}
				}
				break;
			
			case  62:
				// Waits for the message to close, then shows page 0 of the album as six cells with
				// nothing selected.
				if( this.busy5 == false ) {
					this.albumPage = 0;
					loadRow( this.albumIndex2, true );
					this.selectedSlot = -1;
					setAlbumPageList( this.albumIndex2 );

					for( i = 0; i < 6; i++ ) {
						this.sprites.drawImageByIndex( 13+i, 1000, 1000, -1, null, this.gridPositions[i][0], this.gridPositions[i][1], bounds[0], bounds[1], 32, i );
					}
					rotateMode = 0;
					this.sprites.drawImageByIndex( 10, 255, 255, -1, null, 10-this.canvas.marginX, 10-this.canvas.marginY, 96, 102, 1, rotateMode );
					setAddAlbumButton( this.albumIndex2 );

					this.state = 63;
				}
				break;

			case  63:
				int prevPage;
				
				prevPage = this.albumPage;
				this.albumScroller.updateScroll( this.touch, true );
				// The scroller offset is scaled by the width-to-height ratio; a page change clears
				// the selection and loads that page's row.
				this.scrollDelta = this.albumScroller.scrollOffset * this.canvas.virtualWidth / this.canvas.virtualHeight;
				this.albumPage = this.albumScroller.updateBounds();
				if( this.albumPage != prevPage ) {
					this.selectedSlot = -1;
					this.sound2.playEffect( 2 );
					loadRow( this.albumIndex2, false );
				}

				this.atEnd = false;
				// atEnd is true only when the scroller is at rest with no offset.
				if( this.scrollDelta == 0 && this.albumScroller.scrollSpeed == 0.0F ) {
					this.atEnd = true;
				}

				// 各ボタンを処理
				switch( this.command )
				{
					case 32:
						this.sound2.playEffect( 0 );
						// Absolute slot of the chosen cell, with six cells per page; page 2, cell
						// 3 gives 15. Despite its name, state 64 overwrites this slot.
						this.deleteIndex = this.sprites.getSelectedIndex( 0 ) + this.albumPage * 6;
						
						this.sound2.playEffect( 6 );
						this.startStage( "\u8981\u5220\u9664\u7167\u7247\u5417\uff1f", 140 );
						this.sprites.remove( 19 );
						this.state = 64;
						break;
	
					case 1:
						this.sound2.playEffect( 1 );
						this.cameraMode = MODE_NORMAL;
						this.state = 1;
						break;
	
					// Asks to add a page; state 90 charges 10 from stats[6] if it is confirmed.
					case 55:
						this.sound2.playEffect( 6 );
						this.startStage( "10\u91d1\u8ffd\u52a0\u7167\u7247\u9875\u9762%r\u786e\u8ba4\u5417\uff1f", 140 );
						this.sprites.remove( 19 );
						this.state = 90;
						break;
				}

				break;

			// Once busy3 clears, actionResult 0 overwrites slot deleteIndex; any other result
			// redraws the grid and returns to state 63.
			case  64:
				if( this.busy3 == false ) {
					if( this.actionResult == 0 ) {
						this.sound2.playEffect( 0 );
						if( this.saveScreenshot( this.photoBitmap, imageFileName( this.albumIndex2, this.deleteIndex ), true ) == false ) {
							this.cameraMode = MODE_NORMAL;
							this.state = 51;
							this.setSystemMessage( "\u7167\u7247\u4fdd\u5b58\u5931\u8d25" );
						}
						else {
							countSavedPhotos();
							this.sound2.playEffect( 7 );

							for( i = 0; i < 6; i++ ) {
								this.sprites.remove( 13 + i );
							}
							this.state = 80;
							this.sprites.drawImageByIndex( 0, 299, 299, -1, null, 62, 600, 104, 93, 54, 0 );
						}
					}
					else {
						this.cameraMode = MODE_NORMAL;

						for( i = 0; i < 6; i++ ) {
							this.sprites.drawImageByIndex( 13+i, 1000, 1000, -1, null, this.gridPositions[i][0], this.gridPositions[i][1], bounds[0], bounds[1], 32, i );
						}
						rotateMode = 0;
						this.sprites.drawImageByIndex( 10, 255, 255, -1, null, 10-this.canvas.marginX, 10-this.canvas.marginY, 96, 102, 1, rotateMode );

						this.state = 63;
						this.sound2.playEffect( 1 );
						setAddAlbumButton( this.albumIndex2 );
					}
				}
				break;

			// Runs for one frame. From here photoBitmap and captureBitmaps[0] refer to the same
			// bitmap, and the album comes from albumOfItem for the captured frame.
			case  65:
				this.photoBitmap = captureBitmaps[0];
				this.frameImage = this.touch.createTexture( this.photoBitmap );
				this.albumIndex2 = this.albumOfItem[this.giftCount];
				
				this.sound2.playEffect( 6 );
				this.startStage( this.albumNames2[this.albumIndex2] + "\u786e\u8ba4\u4fdd\u5b58\u5230%r\u76f8\u518c\u5417\uff1f", 150 );
				rotateMode = 0;
				this.sprites.drawImageByIndex( 10, 19, 19, -1, null, 159, 670, 323, 71, 51, rotateMode );

				this.state = 61;
				this.backgroundId = 0;

				break;
			
			// If command 28 and a cleared busy5 arrive together, the later check wins and the
			// state becomes 1.
			case  70:
				switch( this.command ) {
				case 28:
					this.state = 71;
					break;
				}

				if( this.busy5 == false ) {
					this.sprites.restore( 0 );
					this.state = 1;
				}
				break;

			//----------------------------------------------------------------
			// アルバムセレクトカード待機及びメッセージ受け取り
			//----------------------------------------------------------------
			case  71:
				switch( this.command ) {

				case 1:
					this.sound2.playEffect( 1 );
					this.state = 79;
					break;
				}
				
				if( this.command == -1 ) {
					if( this.albumListPanel != null ) {
						this.albumListPanel.updateTouch( this.touch );
						i = this.albumListPanel.getTouchedIndex( this.touch );
						// A negative item value maps to album 140. That is the first index
						// countSavedPhotos always counts, whatever unlockedFlags holds. Setting
						// actionResult 0 makes state 61 try the save on its next frame.
						if( i >= 0 ) {
							this.albumIndex2 = this.albumListPanel.getItemValue( i, 0 );
							if( this.albumIndex2 < 0 ) this.albumIndex2 = 140;
							this.state = 61;
							this.actionResult = 0;
						}
					}
				}

				break;

			// Returns to photo mode. Sprite 12 is redrawn at the frame's base rectangle without
			// the zoom, and flyerSlot is advanced.
			case  79:
				this.cameraMode = MODE_PHOTO;
				this.state = 2;
				if( this.frameImage != null ) {
					this.touch.releaseTexture( this.frameImage );
					this.frameImage = null;
				}

				this.canExit = this.canConfirm = false;
				this.sprites.drawImageByIndex( 10, 255, 255, -1, null, 10-this.canvas.marginX, 10-this.canvas.marginY, 96, 102, 1, 0 );
				clampCatPosition(this.giftCount);
				this.sprites.drawImageByIndex( 12, 1000, 1000, -1, null, (int)this.animationScales[this.giftCount][0], (int)this.animationScales[this.giftCount][1], (int)this.animationScales[this.giftCount][2], (int)this.animationScales[this.giftCount][3], 21, 0 );
				this.justSelected = false;
				
				this.flyerSlot++;
				
				break;

			// Command 54 draws the saved photo into the album page first; any other click only
			// returns to state 1.
			case  80:
				switch( this.command ) {
				case 54:
					drawAlbumPage( this.photoBitmap );
					this.cameraMode = MODE_NORMAL;
					this.state = 1;
					break;

				default:
					if( this.touch.hasClick() ) {
						this.cameraMode = MODE_NORMAL;
						this.state = 1;
					}
					break;

				}
				break;
			
			case  90:
				if( this.busy3 == false ) {
					if( this.actionResult == 0 ) {
						// Adding a page costs 10 from stats[6]. On success the album's catSizes
						// entry grows by one and state 61 repeats the free-slot check and the
						// save.
						if( this.stats[6] < 10 ) {
							this.sound2.playEffect( 6 );
							this.setSystemMessage( "\u3010\u91d1\u9c7c\u3011\u4e0d\u8db3..." );
							this.state = 91;
						}
						else {
							this.stats[6] -= 10;
							this.catSizes[this.albumIndex2]++;
		
							setAddAlbumButton( this.albumIndex2 );
							initEGL();

							this.sound2.playEffect( 7 );
							this.state = 61;
							this.actionResult = 0;
						}
					}
					else {
						this.sound2.playEffect( 1 );
						this.state = 63;
						setAddAlbumButton( this.albumIndex2 );
					}
				}
				break;
			
			// Waits for the shortage message to close, then returns to the album grid.
			case  91:
				if( this.busy5 == false ) {
					setAddAlbumButton( this.albumIndex2 );
					this.state = 63;
				}
				break;

			case  100:
			case  102:
			case  104:
				if( this.stateTimer < 3 ) {
					this.stateTimer++;
				}
				else {
					// (state - 100) / 2 maps states 100, 102 and 104 to pages 0, 1 and 2. Each
					// page records its scroll position in render pixels.
					this.pageX[(this.state - 100) / 2] = (int)(this.scrollX * this.canvas.renderScale);
					this.canvas.setClipRegion(this, (this.state - 100) / 2);
					this.state++;
					this.stateTimer = 0;
				}
				break;

			case  101:
			case  103:
			case  105:
				this.stateTimer = 0;
				this.state++;
				// The scroll advances one 640 screen per page, capped at 780: page offsets are 0,
				// 640 and 780, or 0, 960 and 1170 at renderScale 1.5.
				this.scrollX += 640;
				if( this.scrollX > 780 ) this.scrollX = 780;
				break;

			case  106:
				{
					float viewSpan;
					// Reduces to virtualWidth + 780, so a 640-wide view gives 1420, the right edge
					// of the last page drawn at 780.
					viewSpan = this.canvas.virtualWidth - 640 + 640 + 770 + 10;
					float viewHeight = this.canvas.virtualHeight;
					
					Bitmap save = Bitmap.createBitmap( (int)(viewSpan * this.canvas.renderScale), (int)(viewHeight * this.canvas.renderScale), Bitmap.Config.ARGB_8888 );
					Canvas canvas = new Canvas( save );
					for (int m = 0; m < 3; m++) {
						// Pages are drawn left to right, so where they overlap the later capture
						// covers the earlier one.
						canvas.drawBitmap( captureBitmaps[m], this.pageX[m], 0.0F, null );
					}
					
					// 画面キャプチャを実行
					if( this.saveScreenshot( save, null, false ) == false ) {
						this.state = 51;
						this.setSystemMessage( "\u7167\u7247\u4fdd\u5b58\u5931\u8d25" );
					}
					else {
						this.state = 51;
						this.setSystemMessage( "\u7167\u7247\u5df2\u4fdd\u5b58%r\u8bf7\u5728\u753b\u5eca%r\u8fdb\u884c\u67e5\u770b" );
						this.sound2.playEffect( 7 );

						// Only a successful save frees the page captures and the stitched bitmap
						// here; after a failure, state 51 frees the page captures while busy5 is
						// set.
						for (int m = 0; m < 3; m++) {
							if (captureBitmaps[m] != null) { captureBitmaps[m].recycle(); captureBitmaps[m] = null; }
						}
						save.recycle();
						this.busy4 = false;
					}
				}
				break;
			}
		}
		
		//==================================================================
		// 保存済み写真の数を数える
		//==================================================================
		private void countSavedPhotos() {
			// Checks albums 0 to 149. Those below 140 are counted only when unlocked and otherwise
			// stay 0. For each counted album, it adds one for every slot up to getCatHeight whose
			// image file exists.
			int i, j;
			for( i = 0; i < 150; i++ ) {
				this.albumCounts[i] = 0;
				if( this.unlockedFlags[i] || i >= 140 ) {
					int cs;
					cs = getCatHeight( i );

					for( j = 0; j < cs; j++ ) {
						if( checkImageFile( imageFileName( i, j ) ) ) {
							this.albumCounts[i]++;
						}
					}
				}
			}
		}
	}
