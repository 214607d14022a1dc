/*
 * Runs an album-browsing screen as a state machine that advances one step per call to
 * updateState5. It reads the touchAction value set by the button panel, changes the private state
 * field, and rebuilds the sprite buttons whenever it moves between three views: a paged item list,
 * one item's detail view, and that item's photo grid. InfoPanel scrollers page the list and the
 * grid, and their scroll offset and velocity decide when taps are accepted. Photos live in files
 * named by album index and slot; albumBits holds the occupied slots and imageSlotIndex holds the
 * cover. Confirm dialogs and text input finish asynchronously, so the machine polls busy3, busy5
 * and activity.busy before it reads actionResult or the activity's result text.
 */
package jp.co.cymevan.nekoatsume;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.engine.SoundManager;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.engine.TouchSurface;

public class GameScreen extends GameLoopView
{
	/**
	 * Photo slot width and height in pixels. Only indices 0 and 1 are read, always paired with a
	 * top-left corner from gridPositions, both for hit tests and for drop rectangles.
	 */
	private final static int photoSlotBounds[]={286,242,246,164};

	public Fader fader;
	public GlCanvas canvas;
	public TouchSurface touch;
	public SoundManager sound2;
	public ButtonPanel sprites;
	public int touchAction;
	TextBitmap backgroundSprite;
	int selectedIndex2;
	InfoPanel albumScroller;
	int photoPage;
	int selectedSlot;
	int photoPageCount;
	boolean catVisible;
	int edgeHoldCount;
	InfoPanel albumMenu;
	private int state;
	/**
	 * Counts calls during fade waits. States 99, 199 and 301 move on once it reaches its limit.
	 */
	private int stateTimer;
	public int actionResult;
	private int itemCount2;
	private int pageNo;
	private int lastPage;
	private int maxRow;
	private InfoPanel houseAnimation;
	private int houseFrame;
	private int albumIndex2;
	private int currentItemIndex;
	private int deleteSlot;
	private int dragSlot;
	private int cursorSlot;
	private boolean swipeLatched;
	private Intent inputIntent;
	private int photoIndex;
	private int scrollDelta;
	private boolean atEnd;
	private int deleteIndex;
	private int fileDataLength;

	/**
	 * Passed to the list scroller as its cell scale when that scroller is built.
	 */
	private float cellScale=1.5f;

	public byte flags[]=new byte[300];
	public int[] slotValues=new int[30];
	public boolean[] slotFlags=new boolean[30];
	public boolean[] slotMarks=new boolean[30];
	public short[][] shortTable;
	public int[] stats;
	public boolean busy;
	public String[] textList;
	public boolean[] unlockedFlags;
	public String[] baseNames;
	public short[] catIndex;
	public int[][] albumBits;
	public int[] catSizes;
	int[] catTypeMap;
	boolean skipExitFade;
	boolean buttonsShown;
	boolean deleteHinted;
	boolean helpShown;
	boolean bottomBadgeShown;
	private boolean canExit;
	private boolean canConfirm;
	private int dragIndex;
	public int[] catFlags;
	public String[] albumNames2;
	public int[] seenFlags;
	public int[] imageSlotIndex;
	private int[] dropIds;
	private int[][] slotPositions;
	private TextBitmap[] cachedBitmaps;
	private TextBitmap[] itemImages2;
	private int deleteX;
	private int deleteY;
	private int[][] gridPositions;
	private TextBitmap[] iconBitmaps;
	private boolean busy5;
	public boolean busy3;
	public GActivity activity;

	/**
	 * Advances the album screen by one step. States 0–10 are the item list, 99–101 and 300–301 the
	 * detail view, and 199–401 the photo grid. Most transitions clear and re-add sprites, so the
	 * buttons always match the current state.
	 */
	private void updateState5()
	{
		switch(state)
		{
			case 0:
				onKeyDown(6);

				// Frame textures are cut only for the 47 icon slots still empty, and the shared
				// resource is released right after. Re-entering state 0 therefore reuses icons
				// that already exist.
				touch.loadResource(0,"img_takara");

				for(int i=0;i<47;i++)
				{
					if(iconBitmaps[i]==null)
						iconBitmaps[i]=touch.createFrameTexture(0,i);
				}

				touch.releaseResource(0);

				// Packs the indices of unlocked items into dropIds. For example, if 3, 7 and 9 are
				// unlocked, dropIds starts {3,7,9} and itemCount2 is 3. Each packed item's cached
				// image is freed so it gets rebuilt later.
				itemCount2=0;
				for(int i=0;i<150;i++)
				{
					if(unlockedFlags[i])
					{
						dropIds[itemCount2]=i;
						if(itemImages2[i]!=null)
						{
							touch.releaseTexture(itemImages2[i]);
							itemImages2[i]=null;
						}
						itemCount2++;
					}
				}

				scrollDelta=0;
				pageNo=0;
				lastPage=-1;

				// four items per row
				maxRow=(itemCount2+3)/4;
				// maxRow is the list's page count. Ten items give (10+3)/4 = 3 pages; zero items
				// give zero pages and no entries.
				houseAnimation=new InfoPanel(this,maxRow,1,1);
				houseAnimation.setPosition(-canvas.offsetX,-canvas.offsetY);
				houseAnimation.setSize(canvas.width,canvas.height);
				houseAnimation.setCellCount(1,1);
				houseAnimation.setOrientation(0);
				houseAnimation.setMargin(0,0);
				houseAnimation.setMode(1);

				for(int i=0;i<maxRow;i++)
				{
					int entry=houseAnimation.addEntry(-1,"\u7f51\u98751");
					houseAnimation.placeEntry(entry,0,i);
				}

				houseAnimation.paging=true;
				houseAnimation.friction=0.8f;
				houseAnimation.snapSpeed=32;
				houseAnimation.snapFrames=31;
				houseAnimation.scale=cellScale;

				houseAnimation.layout();
				houseAnimation.scrollToPage(pageNo);

				houseFrame=0;
				destroyGame();

				// With dragIndex set, the list is skipped. stateTimer starts at 4, so state 99
				// finishes its wait on the next call and opens that item's detail view directly.
				if(dragIndex>=0)
				{
					albumIndex2=dragIndex;
					setGetUseItemBest(albumIndex2);
					state=99;
					stateTimer=4;
					photoIndex=1;
					break;
				}
				// fall through to build the item list buttons

			case 1:
				// Rebuilds the list: button 0 raises action 0, buttons 1 and 2 raise 10 and 11,
				// and the four item buttons raise 14 with their column 0–3 as the parameter.
				photoIndex=0;
				sprites.clear();

				canExit=false;
				canConfirm=false;

				sprites.add(0,259,259,-1,null,10-canvas.offsetX,10-canvas.offsetY,122,128,0,0);
				sprites.add(1,13,13,-1,null,10-canvas.offsetX+21-13,380,90,90,10,0);
				sprites.add(2,14,14,-1,null,canvas.width-canvas.offsetX-90+21+13,380,90,90,11,0);

				for(int i=0;i<4;i++)
					sprites.add(i+4,1000,1000,-1,null,slotPositions[i][0],slotPositions[i][1],282,308,14,i);

				updatePageButtons();

				state=2;
				break;

			case 2:
			{
				updatePageButtons();

				int oldPageNo=pageNo;

				houseAnimation.update(touch,true);

				// Scales the scroll offset by width/height with integer arithmetic. The
				// multiplication comes first, so small offsets are not truncated to zero early.
				scrollDelta=houseAnimation.scrollOffset*canvas.width/canvas.height;

				pageNo=houseAnimation.currentPage();

				// A page change resets lastPage to -1 and calls destroyGame so that page's content
				// is rebuilt.
				if(pageNo!=oldPageNo)
				{
					destroyGame();
					lastPage=-1;
					sound2.playEffect(2);
				}

				// atEnd is true only when the scroller has fully settled. Arrow presses and item
				// taps are ignored while it moves, which stops a second fling from stacking on the
				// first.
				atEnd=false;
				if(scrollDelta==0&&houseAnimation.velocity==0)
					atEnd=true;

				switch(touchAction)
				{
					case 0:
						setupChoiceDialog(2);
						state=10;
						break;
					case 1:
						sound2.playEffect(0);
						setFadeParams(3,4,4);

						sprites.lock(5);
						sprites.reset(0);
						break;
					case 10:
						if(atEnd)
						{
							// A negative velocity scrolls toward the previous page and 290 toward
							// the next; the scroller's paging snaps to the page it lands on.
							houseAnimation.velocity=-290;
							atEnd=false;
						}
						break;
					case 11:
						if(atEnd)
						{
							houseAnimation.velocity=290;
							atEnd=false;
						}
						break;
					default:
						break;
				}

				if(atEnd)
				{
					switch(touchAction)
					{
						case 14:
							// Maps the tapped column to an item. Page 2, column 3 gives 2*4+3 =
							// 11. Past the last item, or with catFlags zero, the tap does nothing.
							currentItemIndex=pageNo*4+sprites.pressedParam(0);
							if(currentItemIndex<itemCount2)
							{
								albumIndex2=dropIds[currentItemIndex];
								if(catFlags[albumIndex2]!=0)
								{
									setGetUseItemBest(albumIndex2);
									sound2.playEffect(0);
									fader.setTarget(0,255,64);

									state=99;
									stateTimer=0;
									break;
								}
							}
							break;
						default:
							break;
					}
				}

				break;
			}

			case 10:
				if(touchLatched())
					state=1;
				break;

			case 99:
				// Waits five calls after the fade to full was requested. Then it frees list-view
				// textures, fades back in and builds the detail view's buttons.
				if(stateTimer<5)
				{
					stateTimer++;

					if(stateTimer==5)
					{
						releaseGoodsImages(15);

						onKeyDown(6);

						if(backgroundSprite!=null)
						{
							touch.releaseTexture(backgroundSprite);
							backgroundSprite=null;
						}

						for(int i=0;i<96;i++)
						{
							if(cachedBitmaps[i]!=null)
							{
								touch.releaseTexture(cachedBitmaps[i]);
								cachedBitmaps[i]=null;
							}
						}

						photoIndex=1;
						fader.setTarget(0,0,64);
						state=100;
						sprites.clear();

						sprites.add(0,255,255,-1,null,10-canvas.offsetX,10-canvas.offsetY,122,128,1,0);

						// Previous/next arrows appear only when browsing from the list. Each is
						// removed when findNeighborSlot finds nothing in that direction.
						if(dragIndex<0)
						{
							sprites.add(1,13,13,-1,null,10-canvas.offsetX+21-13,380,90,90,10,0);
							sprites.add(2,14,14,-1,null,canvas.width-canvas.offsetX-90+21+13,380,90,90,11,0);

							if(findNeighborSlot(-1)<0)
								sprites.remove(1);
							if(findNeighborSlot(1)<0)
								sprites.remove(2);
						}

						sprites.add(3,328,328,-1,null,476,527,112,118,23,0);

						sprites.add(4,1000,1000,-1,null,170,120,300,70,31,0);
						sprites.add(5,1000,1000,-1,null,deleteX,deleteY,126,112,36,0);
					}
				}

				break;

			case 100:
				// mark the item as seen on its first view
				if(seenFlags[albumIndex2]==1)
				{
					seenFlags[albumIndex2]|=2;
				}

				if(!touch.hasActivePointer())
					swipeLatched=false;

				// A swipe counts once per touch: swipeLatched blocks repeats until no pointer is
				// active. The two isDeltaIn windows mirror each other in their first two bounds
				// and map to actions 10 and 11, so swipes reuse the arrow handling below.
				if(!swipeLatched&&dragIndex<0)
				{
					if(touch.isDeltaIn(50,1000,-300,300,200))
					{
						touchAction=10;
						swipeLatched=true;
					}
					else if(touch.isDeltaIn(-1000,-50,-300,300,200))
					{
						touchAction=11;
						swipeLatched=true;
					}
				}

				switch(touchAction)
				{
					case 1:
						sound2.playEffect(1);

						// When entered through dragIndex, back fades out through setFadeParams
						// instead of returning to the list.
						if(dragIndex>=0)
						{
							setFadeParams(3,4,4);
							break;
						}

						destroyGame();
						state=1;
						break;

					case 10:
						{
							int prev=findNeighborSlot(-1);
							if(prev>=0)
							{
								currentItemIndex=prev;
								albumIndex2=dropIds[prev];

								sound2.playEffect(2);

								sprites.add(2,14,14,-1,null,canvas.width-canvas.offsetX-90+21+13,380,90,90,11,0);

								if(findNeighborSlot(-1)<0)
									sprites.remove(1);

								setGetUseItemBest(albumIndex2);
								// destroyGame runs with pageNo set to the page holding the new
								// item (item 9 gives page 2). Then the list's own page is put back
								// so it still matches houseAnimation.
								int oldPageNo=pageNo;
								pageNo=currentItemIndex/4;
								destroyGame();
								pageNo=oldPageNo;
							}
						}
						break;

					case 11:
						{
							int next=findNeighborSlot(1);

							if(next>=0)
							{
								currentItemIndex=next;
								albumIndex2=dropIds[next];

								sound2.playEffect(2);

								sprites.add(1,13,13,-1,null,10-canvas.offsetX+21-13,380,90,90,10,0);
								if(findNeighborSlot(1)<0)
									sprites.remove(2);

								setGetUseItemBest(albumIndex2);
								int oldPageNo=pageNo;
								pageNo=currentItemIndex/4;
								destroyGame();
								pageNo=oldPageNo;
							}
						}
						break;

					case 23:
						sound2.playEffect(0);

						fader.setTarget(0,255,64);
						state=199;
						stateTimer=0;
						break;

					case 31:
						sound2.playEffect(0);
						startNameInput(albumNames2[albumIndex2]);
						state=300;
						break;

					case 36:
						// The extra-info button acts only when flag catIndex+100 is set. Its
						// target comes from catTypeMap, and back (action 1) in state 101 clears it
						// again.
						if(isFlag(catIndex[albumIndex2]+100))
						{
							sound2.playEffect(0);
							selectedIndex2=catTypeMap[catIndex[albumIndex2]];
							state=101;
							stateTimer=0;
						}
						break;

					default:
						break;
				}

				break;

			case 101:
				switch(touchAction)
				{
					case 1:
						sound2.playEffect(1);
						selectedIndex2=-1;
						state=100;
						break;

					default:
						break;
				}

				break;

			case 199:
				if(stateTimer<5)
				{
					stateTimer++;

					// Same five-call fade wait as state 99, ending in the photo grid. photoPage is
					// reset before loadRow and setAlbumPageList use it.
					if(stateTimer==5)
					{
						onKeyDown(15);
						photoIndex=2;
						fader.setTarget(0,0,64);
						state=200;
						sprites.clear();

						sprites.add(0,255,255,-1,null,10-canvas.offsetX,10-canvas.offsetY,122,128,1,0);

						setAddAlbumButton(albumIndex2);
						buildAlbumIndex(albumIndex2);
						photoPage=0;
						loadRow(albumIndex2,true);
						setAlbumPageList(albumIndex2);

						// six photo slots per page
						for(int i=0;i<6;i++)
							sprites.add(i+1,1000,1000,-1,null,gridPositions[i][0],gridPositions[i][1],photoSlotBounds[0],photoSlotBounds[1],24,i+1);

						selectedSlot=-1;
					}
				}

				break;

			case 200:
				deleteHinted=false;
				bottomBadgeShown=false;
				helpShown=false;
				catVisible=true;

				// buttonsShown stops buttons 10–12 (actions 52, 53, 54) from being re-added on
				// every call while a slot stays selected. They are removed once the selection
				// clears.
				if(selectedSlot>=0&&!buttonsShown)
				{
					buttonsShown=true;
					sprites.add(10,23,23,-1,null,10-canvas.offsetX+110,10-canvas.offsetY,122,128,52,0);
					sprites.add(11,20,20,-1,null,10-canvas.offsetX+220,10-canvas.offsetY,122,128,53,0);

					sprites.add(12,299,299,-1,null,10-canvas.offsetX,canvas.offsetY+960-60-16,104,93,54,0);
				}
				else if(selectedSlot<0&&buttonsShown)
				{
					buttonsShown=false;
					sprites.remove(10);
					sprites.remove(11);
					sprites.remove(12);
				}

				if(selectedSlot>=0)
				{
					// a long press on the selected photo asks to delete it
					for(int i=selectedSlot;i<selectedSlot+1;i++)
					{
						// ii is the photo's index across all pages, and its occupied bit is bit
						// ii%32 of word ii/32. For example, ii = 37 reads word 1, bit 5.
						int ii=i+photoPage*6;
						if((albumBits[albumIndex2][ii/32]&(1<<(ii%32)))!=0)
						{
							if(touch.isDragged(gridPositions[ii%6][0],gridPositions[ii%6][1],photoSlotBounds[0],photoSlotBounds[1])
							&&touch.isCurrentIn(touch.hitIndex,gridPositions[ii%6][0],gridPositions[ii%6][1],photoSlotBounds[0],photoSlotBounds[1]))
							{
								// A long press means the pointer stays within 20 pixels of where
								// it went down on both axes for at least 1300 ms.
								if(Math.abs(touch.curX[touch.hitIndex]-touch.downX[touch.hitIndex])<=20
								&&Math.abs(touch.curY[touch.hitIndex]-touch.downY[touch.hitIndex])<=20
								&&(System.currentTimeMillis()-touch.downTimes[touch.hitIndex])>=1300L)
								{
									deleteIndex=ii;
									sound2.playEffect(6);
									startStage("\u8981\u5220\u9664\u7167\u7247\u5417\uff1f",140);
									deleteSlot=ii;
									state=205;

									sprites.remove(19);
									break;
								}
							}
						}
					}
					// moving the pointer on the selected photo starts dragging it
					for(int i=selectedSlot;i<selectedSlot+1;i++)
					{
						int ii=i+photoPage*6;
						if((albumBits[albumIndex2][ii/32]&(1<<(ii%32)))!=0)
						{
							if(touch.isDragged(gridPositions[ii%6][0],gridPositions[ii%6][1],photoSlotBounds[0],photoSlotBounds[1]))
							{
								catVisible=false;
								// Moving more than 20 pixels enters drag state 201. It stops the
								// grid scroller and keeps the dragged index and pointer index for
								// the drop test.
								if(Math.abs(touch.curX[touch.hitIndex]-touch.downX[touch.hitIndex])>20
								||Math.abs(touch.curY[touch.hitIndex]-touch.downY[touch.hitIndex])>20)
								{
									state=201;
									scrollDelta=0;
									albumScroller.velocity=0;
									edgeHoldCount=0;
									dragSlot=ii;
									cursorSlot=touch.hitIndex;
									break;
								}
							}
						}
					}
				}

				// Skipped if a long press or drag above already changed state, so that call does
				// not also scroll or handle taps.
				if(state==200)
				{
					if(catVisible)
					{
						int oldPage=photoPage;
						albumScroller.update(touch,true);
						scrollDelta=albumScroller.scrollOffset*canvas.width/canvas.height;

						photoPage=albumScroller.currentPage();
						if(photoPage!=oldPage)
						{
							selectedSlot=-1;
							sound2.playEffect(2);
							loadRow(albumIndex2,false);
						}

						atEnd=false;
						if(scrollDelta==0&&albumScroller.velocity==0)
							atEnd=true;
					}

					if(atEnd)
					{
						switch(touchAction)
						{
							case 1:
								sound2.playEffect(1);
								if(!skipExitFade)
									fader.setTarget(0,255,64);
								state=99;
								stateTimer=0;
								skipExitFade=false;
								// Returning here keeps the slot-tap logic below from running. Only
								// action 24 (a slot tap) reaches it, because every other action
								// returns.
								return;

							case 24:
								break;

							case 52:
							{
								int i=deleteIndex=selectedSlot+photoPage*6;

								sound2.playEffect(6);
								startStage("\u8981\u5220\u9664\u7167\u7247\u5417\uff1f",140);
								deleteSlot=i;
								state=205;

								sprites.remove(19);
								return;
							}

							case 53:
								showOtherAlbumMenu(albumIndex2);
								dragSlot=selectedSlot+photoPage*6;

								sprites.reset(1);

								sprites.add(0,255,255,-1,null,10-canvas.offsetX,10-canvas.offsetY,122,128,1,0);

								state=210;

								sprites.remove(19);
								return;

							case 54:
							{
								int i=selectedSlot+photoPage*6;
								// fileDataLength is used as the byte count, so it must describe
								// the array that readPngBytes just returned.
								Bitmap nameImage=BitmapFactory.decodeByteArray(readPngBytes(imageFileName(albumIndex2,i)),0,fileDataLength);
								drawAlbumPage(nameImage);
								break;
							}

							case 55:
								sound2.playEffect(6);
								startStage("10\u91d1\u8ffd\u52a0\u7167\u7247\u9875\u9762%r\u786e\u8ba4\u5417\uff1f",140);
								state=400;

								sprites.remove(19);
								return;

							default:
								return;
						}

						// a tap on a filled slot selects it; a second tap sets or clears it as the cover photo
						if((albumBits[albumIndex2][(sprites.pressedParam(0)-1+photoPage*6)/32]&(1<<((sprites.pressedParam(0)-1+photoPage*6)%32)))!=0)
						{
							// Slot buttons carry parameter i+1, so subtracting 1 gives the on-page
							// slot 0–5.
							if(sprites.pressedParam(0)-1!=selectedSlot)
							{
								sound2.playEffect(0);
								selectedSlot=sprites.pressedParam(0)-1;
								return;
							}

							// Covers exist only for albums below 140. The cover is stored
							// one-based (parameter + page*6 equals slot + 1), so 0 means none;
							// tapping the current cover again clears it.
							if(albumIndex2<140)
							{
								if(imageSlotIndex[albumIndex2]!=sprites.pressedParam(0)+photoPage*6)
								{
									imageSlotIndex[albumIndex2]=sprites.pressedParam(0)+photoPage*6;
									sound2.playEffect(7);
									initEGL();

									if(itemImages2[albumIndex2]!=null)
									{
										touch.releaseTexture(itemImages2[albumIndex2]);
										itemImages2[albumIndex2]=null;
									}
									itemImages2[albumIndex2]=loadItemImage(albumIndex2);
									return;
								}

								if(itemImages2[albumIndex2]!=null)
								{
									touch.releaseTexture(itemImages2[albumIndex2]);
									itemImages2[albumIndex2]=null;
								}
								imageSlotIndex[albumIndex2]=0;

								sound2.playEffect(1);
								initEGL();
								return;
							}
						}
					}
				}

				break;

			case 201:
			{
				// scrolling to the neighbouring page while a photo is dragged to the screen edge
				if(edgeHoldCount>=100)
				{
					edgeHoldCount++;
					albumScroller.scrollStep(false);
					scrollDelta=albumScroller.scrollOffset*canvas.width/canvas.height;

					photoPage=albumScroller.currentPage();
					if(scrollDelta==0&&albumScroller.velocity==0)
					{
						edgeHoldCount=0;

						sound2.playEffect(0);
						setFadeParams2(albumIndex2,false,dragSlot);
					}
					break;
				}

				deleteHinted=false;
				bottomBadgeShown=false;
				helpShown=false;

				// Buttons 10 and 11 are tested by the horizontal distance from their centres to
				// the pointer, and only the nearer one is checked. Any hit needs both axes within
				// 80 pixels, and button 12 is checked before either.
				int dist1ToArrow=Math.abs(sprites.x[10]+sprites.width[10]/2-touch.curX[cursorSlot]);
				int dist2ToArrow=Math.abs(sprites.x[11]+sprites.width[11]/2-touch.curX[cursorSlot]);

				if(Math.abs(sprites.x[12]+sprites.width[12]/2-touch.curX[cursorSlot])<80
				&&Math.abs(sprites.y[12]+sprites.height[12]/2-touch.curY[cursorSlot])<80)
				{
					bottomBadgeShown=true;
				}
				else if(dist1ToArrow<dist2ToArrow)
				{
					if(dist1ToArrow<80&&Math.abs(sprites.y[10]+sprites.height[10]/2-touch.curY[cursorSlot])<80)
					{
						deleteHinted=true;
					}
				}
				else if(dist2ToArrow<80&&Math.abs(sprites.y[11]+sprites.height[11]/2-touch.curY[cursorSlot])<80)
				{
					helpShown=true;
				}

				// the dragged photo is dropped here
				if(!touch.isCurrentIn(cursorSlot,-canvas.offsetX,-canvas.offsetY,canvas.width,canvas.height))
				{
					int i;
					// The pointer is treated as a 3x3 rectangle. The loop stops at the first
					// occupied slot it touches; if none, i ends at 6.
					for(i=0;i<6;i++)
					{
						int ii=i+photoPage*6;
						if((albumBits[albumIndex2][ii/32]&(1<<(ii%32)))!=0)
						{
							Rect photo1=new Rect(touch.curX[cursorSlot]-1,touch.curY[cursorSlot]-1,touch.curX[cursorSlot]+2,touch.curY[cursorSlot]+2);
							Rect photo2=new Rect(gridPositions[i][0],gridPositions[i][1],gridPositions[i][0]+photoSlotBounds[0],gridPositions[i][1]+photoSlotBounds[1]);
							if(touch.intersects(photo1,photo2))
							{
								if(ii!=dragSlot)
								{
									// slot 999 is a scratch file while the two photos change places
									swapSlots(imageFileName(albumIndex2,ii),imageFileName(albumIndex2,999));
									swapSlots(imageFileName(albumIndex2,dragSlot),imageFileName(albumIndex2,ii));
									swapSlots(imageFileName(albumIndex2,999),imageFileName(albumIndex2,dragSlot));

									sound2.playEffect(0);
									loadRow(albumIndex2,true);

									// The cover follows the moved photo. If the cover is 4 (ii =
									// 3) and slot 0 is dropped there, the cover becomes 1.
									if(imageSlotIndex[albumIndex2]==ii+1)
										imageSlotIndex[albumIndex2]=dragSlot+1;
									else if(imageSlotIndex[albumIndex2]==dragSlot+1)
										imageSlotIndex[albumIndex2]=ii+1;

									selectedSlot=-1;
								}
								break;
							}
						}
					}

					// not dropped on a photo slot: check the buttons it was dropped on
					if(i>=6)
					{
						if(deleteHinted)
						{
							int index=deleteIndex=dragSlot;

							sound2.playEffect(6);
							startStage("\u8981\u5220\u9664\u7167\u7247\u5417\uff1f",140);
							deleteSlot=index;
							state=205;
							deleteHinted=false;

							sprites.remove(19);
							break;
						}
						if(helpShown)
						{
							showOtherAlbumMenu(albumIndex2);

							sprites.reset(1);

							sprites.add(0,255,255,-1,null,10-canvas.offsetX,10-canvas.offsetY,122,128,1,0);

							state=210;

							sprites.remove(19);
							helpShown=false;
							break;
						}
						if(bottomBadgeShown)
						{
							int index=selectedSlot+photoPage*6;
							Bitmap nameImage=BitmapFactory.decodeByteArray(readPngBytes(imageFileName(albumIndex2,index)),0,fileDataLength);
							drawAlbumPage(nameImage);

							state=200;
							bottomBadgeShown=false;
							break;
						}
					}

					state=200;
					break;
				}

				// Holding the dragged photo in a 100-pixel edge strip for more than 17 calls
				// starts an auto-scroll. Setting the counter to 100 switches to the branch at the
				// top of this state.
				if(photoPage>0&&touch.isAnyPointerIn(-canvas.offsetX,-canvas.offsetY,100,canvas.height))
				{
					edgeHoldCount++;

					if(edgeHoldCount>17)
					{
						albumScroller.velocity=-290;
						edgeHoldCount=100;
					}
				}
				else if(photoPage+1<=photoPageCount-1&&touch.isAnyPointerIn(-canvas.offsetX+canvas.width-100,-canvas.offsetY,100,canvas.height))
				{
					edgeHoldCount++;

					if(edgeHoldCount>17)
					{
						albumScroller.velocity=290;
						edgeHoldCount=100;
					}
				}
				else
					edgeHoldCount=0;

				break;
			}

			case 205:
				// Waits for the confirm dialog to close. An actionResult of 0 means yes: the file
				// is deleted, a cover pointing at it is cleared, and the index, row images, page
				// list and add-page button are rebuilt in that order.
				if(!busy3)
				{
					state=200;

					if(actionResult==0)
					{
						sound2.playEffect(0);
						deleteImageFile(imageFileName(albumIndex2,deleteSlot));

						if(imageSlotIndex[albumIndex2]==deleteSlot+1)
							imageSlotIndex[albumIndex2]=0;

						buildAlbumIndex(albumIndex2);

						loadRow(albumIndex2,true);

						selectedSlot=-1;

						setAlbumPageList(albumIndex2);

						setAddAlbumButton(albumIndex2);
					}
					else
					{
						sound2.playEffect(1);
						selectedSlot=-1;
						setAddAlbumButton(albumIndex2);
					}
				}

				break;

			case 210:
				switch(touchAction)
				{
					case 1:
						sound2.playEffect(1);

						selectedSlot=-1;
						state=200;

						sprites.reset(0);

						sprites.add(0,255,255,-1,null,10-canvas.offsetX,10-canvas.offsetY,122,128,1,0);

						setAddAlbumButton(albumIndex2);
						break;

					default:
						break;
				}
				// moving the photo to the album picked from the menu
				if(touchAction<0&&albumMenu!=null)
				{
					albumMenu.handleTouch(touch);
					int index=albumMenu.tappedIndex(touch);

					if(index>=0)
					{
						// Hands the dragged photo's file name and the chosen album's slot -1 name
						// to swapSlots. It then fakes a confirmed dialog (actionResult 0, busy3
						// false), so state 205 removes the source slot on the next call.
						swapSlots(imageFileName(albumIndex2,dragSlot),imageFileName(albumMenu.entryValue(index,0),-1));
						deleteIndex=dragSlot;

						deleteSlot=dragSlot;
						state=205;
						actionResult=0;
						busy3=false;

						countSavedPhotos();

						sprites.reset(0);

						sprites.add(0,255,255,-1,null,10-canvas.offsetX,10-canvas.offsetY,122,128,1,0);
					}
				}
				break;

			case 300:
				// Waits while the input activity is running, unless the screen is paused.
				if(activity.busy&&!paused)
					break;
				state=301;
				stateTimer=0;
				break;

			case 301:
				// An extra call goes by before the result is read. A null or empty result falls
				// back to the item's base name.
				if(stateTimer>0)
				{
					busy=false;

					if(!activity.resultCancelled)
					{
						if(activity.resultText==null||activity.resultText.equals(""))
							activity.resultText=baseNames[albumIndex2];

						albumNames2[albumIndex2]=activity.resultText;
						initEGL();
					}
					state=100;
					break;
				}
				stateTimer++;
				break;

			case 400:
				if(!busy3)
				{
					if(actionResult==0)
					{
						// an extra photo page costs 10 gold fish
						if(stats[6]<10)
						{
							sound2.playEffect(6);
							setSystemMessage("\u3010\u91d1\u9c7c\u3011\u4e0d\u8db3...");
							state=401;
							break;
						}

						stats[6]-=10;
						catSizes[albumIndex2]++;
						initEGL();
						sound2.playEffect(7);
						setAddAlbumButton(albumIndex2);
						state=200;
						break;
					}

					sound2.playEffect(1);
					setAddAlbumButton(albumIndex2);
					state=200;
				}
				break;

			case 401:
				if(!busy5)
				{
					setAddAlbumButton(albumIndex2);
					state=200;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * The list arrows hide and disable themselves on the first and last page. With maxRow 3, page
	 * 0 hides button 1 and page 2 hides button 2.
	 */
	private void updatePageButtons()
	{
		if(pageNo!=0)
		{
			sprites.visible[1]=true;
			sprites.disabled[1]=false;
		}
		else
		{
			sprites.visible[1]=false;
			sprites.disabled[1]=true;
		}

		if(pageNo<maxRow-1)
		{
			sprites.visible[2]=true;
			sprites.disabled[2]=false;
		}
		else
		{
			sprites.visible[2]=false;
			sprites.disabled[2]=true;
		}
	}

	/**
	 * Opens the text input activity with request code 1. It sets both busy flags so state 300 can
	 * wait on activity.busy.
	 */
	private void openMessageInput()
	{
		inputIntent=new Intent(activity,InputEditText.class);
		inputIntent.putExtra("GETSTRING","");
		inputIntent.putExtra("GETTITLESTRING","\u8bf7\u8f93\u5165\u4fe1\u606f");
		inputIntent.putExtra("GETHINTSTRING","\u5185\u5bb9");
		inputIntent.putExtra("GETSTEINGLIMIT",32);
		activity.busy=true;
		busy=true;
		activity.startActivityForResult(inputIntent,1);
	}

	private void postInputTask()
	{
		busy=true;
		activity.busy=true;

		// drop a task that is still pending before posting a new one
		if(activity.inputTask!=null)
		{
			if(activity.handler!=null)
				activity.handler.removeCallbacks(activity.inputTask);
			activity.inputTask=null;
		}
		activity.handler.post(activity.inputTask=new InputTask(this));
	}
}
