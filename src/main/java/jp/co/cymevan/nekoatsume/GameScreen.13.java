/*
 * Runs the state machines and drawing for three linked screens: a list of pending affinity entries
 * whose stat rewards are collected, a paged grid of goods entries, and a room view where the
 * chosen good is placed into a slot. Each update method switches on the shared state field and
 * reads command, the value of the sprite button touched this frame. State 0 builds panels, state 1
 * lays out buttons, state 2 handles input, and higher states wait on a dialog or a timer. The grid
 * stores the chosen item in selectedItem and sets editing before fading to the room view. On
 * return, editing makes the grid keep its list and page.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.engine.ScrollGrid;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.SoundManager;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.engine.TouchSurface;

public class GameScreen extends GameLoopView {
	public FadeEffect fader;
	public int frameCount2;
	public GlCanvas canvas;
	public TouchSurface touch;
	public SoundManager sound2;
	public ObjectDrawer sprites;
	public int command;
	public int guestCount;
	public Sprite backdrop;
	public int affinityCount;
	int scrollX;
	int subState;
	InfoPanel bounceAnimation;
	/**
	 * Current step of whichever screen's update method is running; each method restarts from 0 and
	 * falls through 0 into 1 to build its panel and then its buttons.
	 */
	private int state;
    /**
     * Frame counter for the timed waits in updateRoomView state 5 and the exit path of state 199.
     */
    private int stateTimer;
	public int actionResult;

	private boolean eventActive;
	private boolean active2;

    /**
     * Horizontal pixel offset of the grid while a page swipe is in progress; it is 0 when the
     * pages are at rest.
     */
    private int scrollDelta;

	private InfoPanel bedAnimation;

    private InfoPanel bedFrame;
	
	/**
	 * Current page of the goods grid; cell k of that page is entry bedX * 4 + k.
	 */
	private int bedX;

    private int bedY;

    /**
     * Cell 0..3 picked on the current page, or -1 when none is picked; a new page resets it to -1.
     */
    private int doorX;

    /**
     * Number of grid pages, (doorState + 3) / 4, so 9 entries give 3 pages and 0 entries give 0.
     */
    private int doorY;

    /**
     * Number of entries stored in dialogOrder and dialogShown.
     */
    private int doorState;

    private int selectedEntry;
	private int selectedItem;
	
    /**
     * True only when the page panel has neither offset nor velocity; arrow and cell commands are
     * ignored until then.
     */
    private boolean atEnd;

    private float animScale;

	private int categoryFilter;

	/**
	 * Selects which back button the grid shows and what command 1 does, fading out or releasing
	 * the entries and moving to state 199.
	 */
	private boolean gridVisible = true;

	private float cellScale = 1.5f;
	
    public ScrollGrid[] catSprites = new ScrollGrid[1];
	
    public int[] itemCounts = new int[50];
    public byte[] flags = new byte[300];
	/**
	 * Item id placed in each room slot, or -1 for an empty slot; the slot index is also the value
	 * matched against catData[cat][0].
	 */
	public int[] areaByPlace = new int[30];
	public boolean[] slotFlags = new boolean[30];
	
	public short[][] catData;
	public String[] labels;
	public TextBitmap[] images;
	public Sprite[] animators;
	public Sprite[] itemSprites;
	public Sprite[] catSprites2;
	public int[][][] animationFrames;
	public int[] stats;
	public String[] itemNames;
	public int[] dialogIds;
	public String[][] dialogPairs;
	public boolean[] dialogRead;
	public int[] animIndex;
	public byte[] itemTypes;
	public byte[] dialogStates;
	public int[] guestIds;
	public TextBitmap[] itemImages;
	public boolean[] unlockedFlags;
	public short[][] affinity;

    private int[] backgroundIds;
	private boolean canExit;
	private boolean canConfirm;

    private int[][] drawOrder;
	
    private int[][][] coordinateSets;
	
    private int[][] roomSlotTypes;
	
    private int[][] roomOffsets;
	
    private int[][] roomOrnamentPos;
	
	public String[] albumNames2;
	
	private int[][] cellPositions;
	
	/**
	 * Entry ids in grid order, built from guestIds in updateEntryList state 0.
	 */
	private int[] dialogOrder;
	
	/**
	 * Per grid position, whether that entry is in use, meaning it is placed in a slot other than 0
	 * and 7 or is the current room style.
	 */
	private boolean[] dialogShown;
	
    /**
     * Set when an item is chosen for placement, so the next pass through updateEntryList state 0
     * keeps the old list and page instead of rebuilding them.
     */
    private boolean editing;

    private boolean exitRequested2;
	
	public boolean busy3;

	/**
	 * Lists the pending affinity entries and adds each one's columns 2 and 3 to stats[5] and
	 * stats[6] when tapped, or all of them at once on command 16.
	 */
	private void updateInventory() 
	{
		switch (state)
		{
		case 0: 
			loadGoodsImages();
			setFlag(16);

			bedAnimation = new InfoPanel(this, 100, 1, 1);
			bedAnimation.setPosition(26, 120);
			bedAnimation.setSize(520, 214);
			bedAnimation.setGrid(3, 1);
			bedAnimation.setMode(1);
			bedAnimation.setGap(12, 12);
			bedAnimation.setState(0);

			// Items are added from the last entry to the first, so the newest entry shows first;
			// the value stored in column 0 maps a tapped row back to its affinity index.
			for (int i = affinityCount - 1; i >= 0; i--)
			{
				int index = bedAnimation.addItem(-1, albumNames2[affinity[i][0]]);
				bedAnimation.setValue(index, 0, i);
			}

			bedAnimation.visible = true;
			bedAnimation.dirty = true;
			bedAnimation.layout();
			bedAnimation.setCursorIndex(0);
			bedAnimation.setSpeed(60);
			bedAnimation.setRect(150, 138, 216, 67);

			// Falls into case 1, which breaks out to the button setup below the switch.
			state = 1;
			
		case 1: 
			
			break;

		case 2: 
			if (bedAnimation != null)
			{
				bedAnimation.handleTouch(touch);
				int index = bedAnimation.findFocusedItem(touch);
				
				// A negative index means no item was focused this frame.
				if (index >= 0)
				{
					sound2.playEffect(9);
	        		
					int value = bedAnimation.getValue(index, 0);
					stats[5] += affinity[value][2];
					stats[6] += affinity[value][3];
					removeSlot(value);
					
					// affinityCount is read again after removeSlot, so the list is rebuilt from
					// the remaining entries, or the panel is dropped when none remain.
					if (affinityCount != 0)
					{
						bedAnimation.clear();

						for (int i = affinityCount - 1; i >= 0; i--)
						{
							int f0 = bedAnimation.addItem(-1, albumNames2[affinity[i][0]]);
							bedAnimation.setValue(f0, 0, i);
						}
						
						bedAnimation.setSelected(0);
					}
					else
					{
						bedAnimation.release();
						bedAnimation = null;
						sprites.setVisible(1);
					}
					
					initEGL();
				}
			}
			
			// Every branch here returns, so case 2 never falls into case 10.
			switch (command)
			{
			case 0: 
				setupChoiceDialog(4);
				state = 10;
				return;
				
			case 16: 
				sound2.playEffect(9);
        		
				for (int i = 0; i < affinityCount; i++) {
					stats[5] += affinity[i][2];
					stats[6] += affinity[i][3];
				}
				
				// Reset after the loop so that each pending entry's stats are added exactly once.
				affinityCount = 0;
				
				if (bedAnimation != null)
				{
					bedAnimation.release();
					bedAnimation = null;
				}
				
				sprites.setVisible(1);
				initEGL();
				return;
				
			case 1: 
				sound2.playEffect(0);
				setFadeParams(3, 4, 4);

				sprites.setCount(5);
				sprites.select(0);
				return;

			default:
				return;
			}
			
		case 10: 
			// Back to state 1 redraws the buttons but keeps the existing panel.
			if (updateState3()) state = 1;
			return;

		default:
			return;
		}
		
		// Reached only from state 0 or 1; lays out the back button and the collect-all button,
		// which sends command 16.
		sprites.clear();
		
		canExit = false;
		canConfirm = false;

		sprites.drawImageByIndex(0, 259, 259, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 0, 0);
		sprites.drawImageByIndex(1, 292, 292, -1, null, 131, 790, 378, 71, 16, 0);
		
		if (affinityCount == 0)
		{
			sprites.setVisible(1);
		}
		
		state = 2;
	}

	/**
	 * Draws the title bar, the corner icon, the entry panel while it exists, and the overlay on
	 * top.
	 */
	private void drawHeader()
	{
		drawTopBar(293);
		canvas.drawGlyph(images[290], canvas.width - canvas.offsetX - 28, -canvas.offsetY + 28, 0x000004);

		if (bedAnimation != null)
		{
			bedAnimation.draw();
		}
		drawOverlay();
	}
	
	/**
	 * Builds and drives the paged grid of goods entries, from which an item is picked to place, a
	 * placed item is picked up, or a room style is switched.
	 */
	private void updateEntryList() 
	{
		switch (state)
		{
		case 0: 
			int row = 0;

    		setFlag(3);

    		if (gridVisible)
    		{
    			setDisplayMode(1);
    			categoryFilter = 0;
    		}

			if (!editing)
			{
				doorState = 0;

				for (int i = 0; i < guestCount; i++)
				{
					int id = guestIds[i];

					// An entry is listed when it is read or has a nonzero count, is not id 95, and
					// matches categoryFilter when that filter is positive.
					if ((dialogRead[id] || flags[id] != 0) && id != 95 && (categoryFilter <= 0 || ((int) dialogStates[id]) == categoryFilter))
					{
						dialogOrder[doorState] = id;
						dialogShown[doorState] = false;

						// Slots 0 and 7 are excluded here and again in updateRoomView, so an item
						// in those slots never marks its entry as in use.
						for (int j = 0; j < areaByPlace.length; j++)
						{
							if (areaByPlace[j] == id && j != 0 && j != 7)
							{
								dialogShown[doorState] = true;
							}
						}

						// Ids from 250 up are room styles; the current one counts as in use.
						if (id >= 250 && stats[14] == id - 250)
						{
							dialogShown[doorState] = true;
						}

						doorState++;
					}
				}

				scrollDelta = 0;
				bedX = 0;
				doorX = -1;
				
				doorY = (doorState + 3) / 4;

				// The panel has one item per page and fills the screen; it only supplies swipe
				// physics and the page index, while drawEntryList draws the cells itself.
				bedFrame = new InfoPanel(this, doorY, 1, 1);
				bedFrame.setPosition(-canvas.offsetX, -canvas.offsetY);
				bedFrame.setSize(canvas.width, canvas.height);
				bedFrame.setGrid(1, 1);
				bedFrame.setMode(0);
				bedFrame.setGap(0, 0);
				bedFrame.setState(1);

				for (row = 0; row < doorY; row++)
				{
					int f0 = bedFrame.addItem(-1, "\u7f51\u98751");
					bedFrame.setValue(f0, 0, row);
				}

				bedFrame.visible = true;
				bedFrame.friction = 0.8f;
				bedFrame.stopThreshold = 32f;
				bedFrame.snapDistance = 31;
				bedFrame.speedScale = cellScale;
				bedFrame.layout();
				bedFrame.setCursorIndex(bedX);

				bedY = 0;
				animScale = 1f;
			}
			else
			{
				editing = false;
			}
				
			state = 1;
		
		// Case 1 is reached after state 0 and again after a dialog closes, so buttons are always
		// laid out fresh.
		case 1: 
			updateHeader();
    		setDisplayMode(1);
			fader.setTarget(0, 0, 64);
			sprites.clear();
			canExit = false;
			canConfirm = false;

    		if (gridVisible)
    		{
    			sprites.drawImageByIndex(0, 259, 259, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 0, 0);
    		}
    		else
    		{
    			sprites.drawImageByIndex(0, 255, 255, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 1, 0);
    		}

			sprites.drawImageByIndex(1, 13, 13, -1, null, 10 - canvas.offsetX + 21 - 13, 380, 90, 90, 10, 0);
			sprites.drawImageByIndex(2, 14, 14, -1, null, canvas.width - canvas.offsetX - 90 + 21 + 13, 380, 90, 90, 11, 0);

    		// Four cell buttons all send command 14; their row value 0..3 is what getSelected(0)
    		// later returns.
    		for (row = 0; row < 4; row++)
    		{
    			sprites.drawImageByIndex(row + 4, 1000, 1000, -1, null, cellPositions[row][0], cellPositions[row][1], 282, 290, 14, row);
    		}

    		state = 2;
    		updatePageArrows2();
			
    		// Tutorial flags 3 and 4 hide the buttons and show advice; input is then limited to
    		// one entry in the command 14 handling below.
    		if (isFlag(3))
    		{
    			sprites.setVisible(0);
    			setAdvice(14);
    			setEventFlag(3);
    		}
    		if (isFlag(4))
    		{
    			sprites.setVisible(0);
    			setAdvice(16);
    			setEventFlag(5);
    		}
			break;

		case 2: 
    		updatePageArrows2();

    		int prevBedX = bedX;

			bedFrame.handleTouch(touch, true);
			// The panel's offset is scaled by width / height to get the pixel shift used for
			// drawing.
			scrollDelta = bedFrame.scrollOffset * canvas.width / canvas.height;
			bedX = bedFrame.getSelectedIndex();

    		// Any page change clears the picked cell, so a stale description is never shown for
    		// the new page.
    		if (bedX != prevBedX)
    		{
    			doorX = -1;
    			sound2.playEffect(2);
    		}

			atEnd = false;
			
			if (scrollDelta == 0 && bedFrame.velocity == 0)
			{
				atEnd = true;
			}

    		switch (command)
    		{
    		case 1: 
    			if (gridVisible)
    			{
    				sound2.playEffect(0);

					setFadeParams(3, 4, 4);
					sprites.setCount(5);
					sprites.select(0);
    			}
    			else
    			{
    				sound2.playEffect(1);
    				releaseEntries(false);
    				state = 199;
    				fader.setTarget(0, 255, 64);
    				stateTimer = 0;
    			}
    			break;

    		case 10: 
    			if (atEnd)
    			{
    				bedFrame.velocity = -290f;
    				atEnd = false;
    			}
    			break;


    		case 11: 
    			if (atEnd)
    			{
    				bedFrame.velocity = 290f;
    				atEnd = false;
    			}
    			break;

    		case 0: 
    			setupChoiceDialog(5);
    			state = 10;
    			break;
    		}
    		
    		if (atEnd)
    		{
    			switch (command)
    			{
    			case 14: 
    				// Taps on cells past the last entry of a partial page are ignored; for
    				// example, with 9 entries page 2 has only cell 0.
    				if (bedX * 4 + sprites.getSelected(0) < doorState)
    				{
    					// The first tap on a cell only picks it and shows its description; a
    					// second tap on the same cell acts on it.
    					if (doorX != sprites.getSelected(0))
    					{
    						sound2.playEffect(2);
    						doorX = sprites.getSelected(0);
    						break;
    					}

    					selectedEntry = bedX * 4 + doorX;

    					if (isFlag(3) && dialogOrder[selectedEntry] != 4)
    					{
    						setAdvice(14);
    						break;
    					}
    					if (isFlag(4) && dialogOrder[selectedEntry] != 0)
    					{
    						setAdvice(16);
    						break;
    					}

    					// Ids from 250 up are room styles; choosing the current style does
    					// nothing, and another style asks for confirmation in state 20.
    					if (dialogOrder[selectedEntry] >= 250)
    					{
    						if (stats[14] != dialogOrder[selectedEntry] - 250)
    						{
    							setYesNo("\u8981\u6539\u53d8\u623f\u95f4\u7684\u6837\u5f0f\u5417\uff1f%r\u203b\u6539\u53d8\u6837\u5f0f\u4e4b\u540e%r\u6240\u6709\u7684\u9053\u5177\u90fd\u4f1a\u56de\u6536");
    							state = 20;
    						}
    						break;
    					}

    					if (dialogShown[selectedEntry])
    					{
    						sound2.playEffect(6);

							setYesNo("\u5df2\u5b8c\u6210%r\u3010" + itemNames[dialogOrder[selectedEntry]] + "\u3011%r\u6536\u62fe\u8d77\u6765\u5417\uff1f");
    						state = 5;
    					}
    					else if (!dialogRead[dialogOrder[selectedEntry]] || flags[dialogOrder[selectedEntry]] != 0)
    					{
    						sound2.playEffect(0);

							selectedItem = dialogOrder[selectedEntry];
    						// The fade goes to the room view; editing keeps this list for the
    						// return trip.
    						setFadeParams(12, 4, 4);

    						editing = true;
    					}
    				}
    				break;
    			}
    		}
			break;

    	case 5:
    		// Waits until the yes/no dialog is no longer busy; actionResult 0 is the confirming
    		// answer.
    		if (!busy3)
    		{
        		state = 2;
        		
				if (actionResult == 0)
				{
					sound2.playEffect(4);
					
					for (int i = 0; i < areaByPlace.length; i++)
					{
						if (areaByPlace[i] == dialogOrder[selectedEntry])
						{
							// Before a slot is emptied, every unlocked and active cat whose
							// catData[cat][0] equals that slot gets addReward.
							for (int cat = 0; cat < 150; cat++)
							{
		                    	if (unlockedFlags[cat] && isActive(cat) && ((int) catData[cat][0]) == i)
		                    	{
		                    		addReward(cat, true);
		                    	}
							}

	                    	areaByPlace[i] = -1;
	                    	slotFlags[i] = false;
						}
					}
					
					dialogShown[selectedEntry] = false;

					if (dialogRead[dialogOrder[selectedEntry]])
					{
						// Picking an item back up raises its count only for entries that are read.
						flags[dialogOrder[selectedEntry]]++;
					}
				}
				else
				{
					sound2.playEffect(1);
				}
    		}
    		break;

    	case 10:
    		if (updateState3())
    		{
    			state = 1;
    		}
    		break;

    	case 20:
    		if (!busy3)
    		{
        		state = 2;

				if (actionResult == 0)
				{
					sound2.playEffect(4);
					
					for (int i = 0; i < areaByPlace.length; i++)
					{
						// Changing the style empties every occupied slot in the same way as
						// picking up a single item.
						if (areaByPlace[i] >= 0)
						{
							for (int cat = 0; cat < 150; cat++)
							{
		                    	if (unlockedFlags[cat] && isActive(cat) && ((int) catData[cat][0]) == i)
		                    	{
		                    		addReward(cat, true);
		                    	}
							}

	                    	areaByPlace[i] = -1;
	                    	slotFlags[i] = false;
						}
					}
					
					for (int i = 0; i < doorState; i++)
					{
						dialogShown[i] = false;
					}

					dialogShown[selectedEntry] = true;

					if (dialogRead[dialogOrder[selectedEntry]])
					{
						flags[dialogOrder[selectedEntry]]++;
					}

					// Maps the entry id back to a style number; for example, entry 252 becomes
					// style 2.
					stats[14] = dialogOrder[selectedEntry] - 250;
					initEGL();
				}
				else
				{
					sound2.playEffect(1);
				}
    		}
    		break;

    	case 210: 
    		if (updateState3())
    		{
    			state = 200;
    		}
    		break;
		}
	}

	/**
	 * Shows the previous-page button except on page 0 and the next-page button except on the last
	 * page; with 0 pages both stay hidden.
	 */
	private void updatePageArrows2()
	{
		if (bedX != 0)
		{
			sprites.buttonEnabled[1] = true;
			sprites.buttonHidden[1] = false;
		}
		else
		{
			sprites.buttonEnabled[1] = false;
			sprites.buttonHidden[1] = true;
		}

		if (bedX < doorY - 1)
		{
			sprites.buttonEnabled[2] = true;
			sprites.buttonHidden[2] = false;
		}
		else
		{
			sprites.buttonEnabled[2] = false;
			sprites.buttonHidden[2] = true;
		}
	}

	private void drawEntryList()
	{
		drawTopBar(46);
		canvas.drawGlyph(images[45], canvas.width - canvas.offsetX - 28, -canvas.offsetY + 28, 0x000004);

		if (bedFrame != null)
		{
			bedFrame.draw();
		}

		if (state < 200)
		{
			// Draws the previous, current and next pages, i from -4 to 7, so neighbouring cells
			// slide in during a swipe.
			for (int i = -4; i < 8; i++)
			{
				int index = bedX * 4 + i;

				if (index >= 0 && index < doorState)
				{
					int idx = dialogOrder[index];

					// For example, i = -4 gives cell 0 shifted one screen left, and i = 5 gives
					// cell 1 shifted one screen right, before subtracting scrollDelta.
					int x = cellPositions[(i + 4) % 4][0] + ((i + 4) / 4 - 1) * canvas.width - scrollDelta;

					// Skips cells that lie fully off screen, treating each cell as 300 pixels
					// wide.
					if (x <= canvas.width - canvas.offsetX && x + 300 >= 0)
					{
						boolean f0 = false;

						if (dialogRead[idx] && flags[idx] == 0 && !dialogShown[index])
						{
							f0 = true;
							canvas.pushTint(0.5f, 0.5f, 0.5f);
						}

						int h0 = cellPositions[(i + 4) % 4][1];

						canvas.drawGlyph(images[47], x, h0, 0x000000);

						canvas.drawGlyph(itemImages[dialogIds[idx]], x + 141 + 4, h0 + 145 + 10, 0x000003);

						if (dialogShown[index])
						{
							canvas.drawGlyph(images[44], x + 141 + 4, h0 + 145 + 10, 0x000003);
						}

						// The type badge is drawn only for ids outside 95..99 whose itemTypes
						// value is below 2: image 318 for type 0, 317 otherwise.
						if (idx >= 95 && idx < 100 || ((int) itemTypes[idx]) >= 2);
						else
						{
							canvas.drawGlyph(images[itemTypes[idx] == 0 ? 318 : 317], x + 21, h0 + 75, 0x000000);
						}

						canvas.setTextSize(24);
						canvas.setColorRgb(0, 0, 0);
						canvas.drawText(itemNames[idx], x + 141, h0 + 30, 0x000001);

						if (dialogRead[idx])
						{
							drawAt(flags[idx], x + 190, h0 + 270);
						}

						if (f0)
						{
							canvas.restoreTint();
						}
					}
				}
			}

			canvas.drawGlyph(images[348], 26, 716, 0);

			if (doorX >= 0)
			{
				String[] array = new String[3];
				// The picked entry's text is split into at most three lines, drawn 38 pixels
				// apart.
				TouchSurface.splitPages(dialogPairs[dialogOrder[bedX * 4 + doorX]][1], array);

				canvas.setTextSize(24);
				canvas.setColorRgb(0, 0, 0);

				for (int i = 0; i < 3; i++)
				{
					canvas.drawText(array[i], 64, 754 + i * 38, 0);
				}

				// The highlight frame is drawn only when the pages are at rest, since
				// cellPositions ignores the swipe offset.
				if (scrollDelta == 0)
				{
					canvas.drawGlyph(images[305], cellPositions[doorX][0] - 2, cellPositions[doorX][1] - 2, 0);
					canvas.setAlpha(touch.serpentineIndex(frameCount2, 16) << 4);
					canvas.drawGlyph(images[306], cellPositions[doorX][0] - 2, cellPositions[doorX][1] - 2, 0);
					canvas.setAlpha(255);
				}
			}

			// Page indicator, shown one-based against the total page count.
			drawPriceTag(bedX + 1, doorY, 0);
		}
		else if (bounceAnimation != null)
		{
			bounceAnimation.draw();
		}

		sprites.setFocus(0);
	}

	/**
	 * Shows the room for the current style stats[14] and puts a slot button, command 15, on each
	 * slot that accepts the chosen item; a tap there places it.
	 */
	private void updateRoomView()
	{
		switch (state)
		{
		case 0:
		case 1: 
			resetPanelFlag();
    		releaseEntries(false);
    		releaseGoodsImages(3);
    		setFlag(4);
    		setFlag(18);
    		sprites.clear();
    		canExit = false;
    		canConfirm = false;
    		sprites.drawImageByIndex(0, 255, 255, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 1, 0);

    		for (int i = 0; i < drawOrder[stats[14]].length; i++)
    		{
    			int cellType = drawOrder[stats[14]][i];

                // Slots 7 and up appear only when flag 20 is set, and a slot type of -1 means the
                // style has no such slot; drawRoom applies the same filter.
                if (!isFlag(20) && cellType >= 7 || roomSlotTypes[stats[14]][cellType] == -1)
    			{
    				continue;
    			}

    			byte itemType = itemTypes[selectedItem];
    			// Item 107 may go only into type 2 slots whose roomOffsets value is 1.
    			int off24 = selectedItem == 107 ? 1 : 0;

    			switch (roomSlotTypes[stats[14]][cellType])
    			{
    			// Slot types 0 and 1 accept itemType 0, type 2 accepts itemType 1, and type 3
    			// accepts itemType 3.
    			case 0: 
        			if (itemType == 0)
        			{
        				// Sprite index i + 1 keeps index 0 for the back button, and the slot
        				// number is stored as the row for getSelected.
        				drawSprite(i + 1, 0, coordinateSets[stats[14]][cellType][2], coordinateSets[stats[14]][cellType][3], 15, cellType);
        			}
    				break;
    			case 1: 
        			if (itemType == 0)
        			{
        				drawSprite(i + 1, 0, coordinateSets[stats[14]][cellType][2], coordinateSets[stats[14]][cellType][3], 15, cellType);
        			}
    				break;
    			case 2: 
        			if (itemType == 1)
        			{
        				if (off24 != 0)
        				{
        					if (roomOffsets[stats[14]][cellType] != 1)
        					{
        						continue;
        					}
        				}

        				drawSprite(i + 1, 1, coordinateSets[stats[14]][cellType][2], coordinateSets[stats[14]][cellType][3], 15, cellType);
        			}
    				break;
    			case 3: 
        			if (itemType == 3)
        			{
        				drawSprite(i + 1, 0, coordinateSets[stats[14]][cellType][2], coordinateSets[stats[14]][cellType][3], 15, cellType);
        			}
    				break;
    			}
    		}

    		if (isFlag(3))
    		{
    			sprites.setVisible(0);
    			setAdvice(15);
    			setEventFlag(4);
    		}
    		if (isFlag(4))
    		{
    			sprites.setVisible(0);
    		}
    		if (!active2 && !isFlag(10))
    		{
    			setEventFlag(6);
    		}

    		trackScroll();
    		state = 2;
			break;

    	case 2: 
    		for (int i = 0; i < coordinateSets[stats[14]].length; i++)
    		{
    			int num = drawOrder[stats[14]][i];

                if (!isFlag(20) && num >= 7 || roomSlotTypes[stats[14]][num] == -1)
    			{
    				continue;
    			}

    			// Every frame the slot buttons are moved to follow the room's horizontal scroll.
    			sprites.moveTo(i + 1, -80 - scrollX, 0);
    		}

    		switch (command)
    		{
    		case 1: 
    			sound2.playEffect(1);

    			setFadeParams(8, 4, 4);
    			exitRequested2 = true;
    			break;

    		case 15: 
    			sound2.playEffect(4);

    			setSlotAnim(sprites.getSelected(0), selectedItem);

    			// After placement, in-use marks are recomputed for the whole grid, because the
    			// item may have displaced another from its slot.
    			for (int i = 0; i < doorState; i++)
    			{
    				dialogShown[i] = false;

    				for (int j = 0; j < areaByPlace.length; j++)
    				{
    					if (j == 0 || j == 7)
    					{
    						continue;
    					}

    					if (areaByPlace[j] == dialogOrder[i])
    					{
    						dialogShown[i] = true;
    					}
    				}
    			}

    			state = 5;
    			stateTimer = 0;
    			break;
    		}

    		trackScroll();
			break;

    	case 5: 
    		// Waits 21 frames after placement, then either advances the tutorial step or fades
    		// back to the grid.
    		if (stateTimer > 20)
    		{
    			if (isFlag(3))
    			{
    				clearFlag(4);
    				completeFlag(3);
    			}
    			else if (isFlag(4))
    			{
    				clearFlag(10);
    				completeFlag(4);
    				clearFlag(5);
    				state = 6;
    				setAdvice(17);
    				initEGL();
    				resetPanelFlag();
    				break;
    			}

    			initEGL();
    			setFadeParams(8, 4, 4);
    			exitRequested2 = true;
    		}
    		else
    		{
    			stateTimer++;
    		}
			break;
		}
	}
	
	/**
	 * Draws the room background, the placed goods in draw order, one ornament layered among them,
	 * and the slot markers for the item being placed.
	 */
	private void drawRoom()
	{
		// h16 shifts everything by the room scroll; h17 anchors the background 1138 pixels above
		// the screen bottom.
		int h16 = -80 - scrollX;
		int h17 = canvas.height - canvas.offsetY - 1138;
		
        // 背景を敷き詰める
        if (eventActive)
        {
    		// Twelve tiles in a 3 by 4 grid, each 510 pixels apart; with eventActive set they are
    		// drawn at double size.
    		for (int i = 0; i < 3; i++)
    		{
    			for (int j = 0; j < 4; j++)
    			{
    				canvas.drawGlyphRect(images[backgroundIds[i * 4 + j]], j * 510 + h16, i * 510 + h17, images[backgroundIds[i * 4 + j]].width * 2, images[backgroundIds[i * 4 + j]].height * 2, 0x000000);
    			}
    		}
        }
        else
        {
    		for (int i = 0; i < 3; i++)
    		{
    			for (int j = 0; j < 4; j++)
    			{
    				canvas.drawGlyph(images[backgroundIds[i * 4 + j]], j * 510 + h16, i * 510 + h17, 0x000000);
    			}
    		}
        }

        // Draw the goods placed in each slot
		for (int i = 0; i < drawOrder[stats[14]].length; i++)
		{
			int num = drawOrder[stats[14]][i];

            if (!isFlag(20) && num >= 7)
			{
				continue;
			}

			if (areaByPlace[num] >= 0)
			{
				if (itemSprites[animIndex[areaByPlace[num]]] == null)
				{
					continue;
				}

				Sprite pConverted = itemSprites[animIndex[areaByPlace[num]]];

				pConverted.setFrame(0);
				// Frames 0 and 1 of the goods sprite are drawn at the same spot, layering one over
				// the other.
				pConverted.draw(canvas, coordinateSets[stats[14]][num][0] + h16, coordinateSets[stats[14]][num][1], 0, 0);
				pConverted.setFrame(1);
				pConverted.draw(canvas, coordinateSets[stats[14]][num][0] + h16, coordinateSets[stats[14]][num][1], 0, 0);			    
			}

            // The ornament is drawn right after the slot whose position in the draw order equals
            // roomOrnamentPos[style][2], so goods drawn later cover it.
            if (roomOrnamentPos[stats[14]][2] == i && images[60] != null)
            {
                if (eventActive)
                {
        			canvas.drawGlyphRect(images[60], roomOrnamentPos[stats[14]][0] + h16 + 2, roomOrnamentPos[stats[14]][1] + h17 + 2, images[60].width * 2, images[60].height * 2, 0x000000);
                }
                else
                {
        			canvas.drawGlyph(images[60], roomOrnamentPos[stats[14]][0] + h16, roomOrnamentPos[stats[14]][1] + h17, 0x000000);
                }
            }
		}

		// Draw the slot markers for the selected item
		for (int i = 0; i < drawOrder[stats[14]].length; i++)
		{
			int num = drawOrder[stats[14]][i];

            if (isFlag(20) || num < 7)
            {
	            if (roomSlotTypes[stats[14]][num] != -1)
	            {
	    			byte itemType = itemTypes[selectedItem];

	    			// Marker variant 0 or 2 marks a slot where updateRoomView placed a button;
	    			// variants 1 and 3 mark slots that reject the chosen item.
	    			switch (roomSlotTypes[stats[14]][num])
	    			{
	    			case 0: 
	    				if (itemType == 0)
	    				{
		    				drawRoomDecoration(num, 0, h16);
	    				}
	    				else
	    				{
		    				drawRoomDecoration(num, 1, h16);
	    				}
	    				break;
	    			case 1: 
	    				if (itemType == 0)
	    				{
		    				drawRoomDecoration(num, 0, h16);
	    				}
	    				else if (itemType == 3)
	    				{
		    				drawRoomDecoration(num, 1, h16);
	    				}
	    				break;
	    			case 2: 
	    				if (itemType == 1)
	    				{
	    					if (selectedItem == 107 && roomOffsets[stats[14]][num] != 1)
	    					{
			    				drawRoomDecoration(num, 3, h16);
	    					}
	    					else 
	    					{
			    				drawRoomDecoration(num, 2, h16);
	    					}
	    				}
	    				break;
	    			case 3: 
	    				if (itemType == 3)
	    				{
		    				drawRoomDecoration(num, 0, h16);
	    				}
	    				break;
	    			}
	    		}
            }
		}
	}
}
