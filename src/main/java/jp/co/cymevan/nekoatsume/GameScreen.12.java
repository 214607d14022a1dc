/*
 * Runs the in-game goods shop and the coin-pack shop as a per-frame state machine, and draws
 * whichever page is active. updateState6 advances `state` once per frame, reading `pressedButton`
 * and the touch pager. It spends or credits `stats` and `flags`, then saves. drawScreen chooses
 * its layout from `drawMode`, which that state machine sets. Both methods share the page position
 * (`pageIndex`, `scrollDelta`), the tapped slot (`hoverIndex`, `flashIndex`) and the per-category
 * catalogue arrays indexed as [categoryFilter][item]. The goods buttons are rebuilt at the end of
 * updateState6, which only states 0 and 1 reach.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.framework.engine.SoundPlayer;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.engine.TouchSurface;
import jp.co.cymevan.game.ScrollController;

public class GameScreen extends GameLoopView
{
	public FadeEffect fader;

	public int frameCount2;

	public GlCanvas canvas;

	public TouchSurface touch;

	public SoundPlayer sound2;

	public ObjectDrawer sprites;

	public int pressedButton;

	int expandedHouseX;

	public BillingSession items;

	ScrollController house;

	int auxCounter;

	InfoPanel bounceAnimation;

	private int state;
	private int stateTimer;
	public CodeConnectTask dialog;
	public int actionResult;
	private int scrollDelta;
	private int cameraIndex;
	private InfoPanel cameraAnimation;
	private int cameraFrame;
	private boolean atEnd;
	private int flashIndex;
	private float animScale;
	private int drawMode;
	private int menuY;
	private int categoryFilter;

	private boolean rewardReady = false;
	private boolean gridVisible = true;
	private float scrollScale = 1.5F;

	public int itemCounts[] = new int[50];
	public byte flags[] = new byte[300];
	public AnimationPlayer albumSlots[];

	public String labels[];

	public byte flagBytes[][];
	public short indexTable[];
	public String adviceTexts[];

	public TextBitmap images[];

	public int stats[];
	public boolean catPresent;
	public String itemNames[];

	public int dialogIds[];

	public String dialogPairs[][];
	public byte itemTypes[];

	public TextBitmap itemImages[];

	public int animFrames[][];
	public int animTimes[][];
	public boolean animFlags[][];
	public int animIndices[][];
	public int animSpeeds[];

	private boolean canExit;
	private boolean canConfirm;
	private int pageIndex;
	private int hoverIndex;
	private boolean fromTitle;
	private int cellPositions[][];
	private String coinPackLabels[];
	private int coinPackIds[];
	private boolean busy5;

	public boolean busy3;
	public GActivity activity;

	/**
	 * Only states 0 and 1 leave the switch with break; every other state returns, so only those
	 * two rebuild the goods page buttons below. Button actions arrive in pressedButton as the
	 * second-to-last addButton argument (0/1, 10, 11, 14, 22, 25), and getPressedSub(0) returns
	 * the last one, the slot number 0–3.
	 */
	private void updateState6()
	{
		switch (state)
		{
		case 0:
			onKeyDown(3);
			if (gridVisible)
			{
				loadGoodsImages(1);

				categoryFilter = 0;
			}

			scrollDelta = 0;
			pageIndex = 0;
			hoverIndex = -1;

			cameraIndex = 0;

			// Page count is the item count divided by four and rounded up, e.g. 10 items give
			// (10+3)/4 = 3 pages.
			cameraIndex = (animSpeeds[categoryFilter] + 4 - 1) / 4;

			// The pager is sized to cover the whole visible canvas, including the area left of the
			// origin, so a horizontal drag anywhere pages the grid.
			cameraAnimation = new InfoPanel(this, cameraIndex, 1, 1);
			cameraAnimation.setOrigin(-canvas.originX, -canvas.originY);
			cameraAnimation.setSize(canvas.width, canvas.height);
			cameraAnimation.setClip(-canvas.originX, -canvas.originY, canvas.width, canvas.height);
			cameraAnimation.setGrid(1, 1);
			cameraAnimation.wrap = false;
			cameraAnimation.setDelay(0);
			cameraAnimation.setAnchor(0, 0);
			cameraAnimation.setCount(1);

			// One empty frame per page; the pager only uses these frames to know how many pages it
			// can snap between.
			for (int i = 0; i < cameraIndex; i++)
			{
				int hLayer = cameraAnimation.addFrame(-1, "网页1");
				cameraAnimation.setFrame(hLayer, 0, i);
			}

			cameraAnimation.visible = true;
			cameraAnimation.speed = 0.8F;
			cameraAnimation.spacing = 32.0F;
			cameraAnimation.rowHeight = 31;
			cameraAnimation.scale = scrollScale;
			cameraAnimation.reset();
			cameraAnimation.setIndex(pageIndex);

			cameraFrame = 0;
			break;
		case 1:
			break;
		case 2:
			updatePageArrows();

			int previousPage = pageIndex;
			cameraAnimation.handleTouch(touch, true);
			// Converts the pager offset into screen pixels for drawScreen by scaling with
			// width/height.
			scrollDelta = ((cameraAnimation.offset * canvas.width) / canvas.height);

			pageIndex = cameraAnimation.getIndex();

			// A swipe that lands on a new page drops the selected slot, so a stale hoverIndex
			// never points into the new page.
			if (pageIndex != previousPage)
			{
				destroyGame();

				hoverIndex = -1;

				sound2.play(2);
			}

			atEnd = false;

			// atEnd is true only when the pager is at rest; arrow paging and slot taps are ignored
			// while it is still moving.
			if (scrollDelta == 0 && cameraAnimation.velocity == 0.0F)
				atEnd = true;

			switch (pressedButton)
			{
			case 0:
				setupChoiceDialog(3);
				state = 10;
				return;
			case 1:
				if (gridVisible)
				{
					sound2.play(0);
					setFadeParams(3, 4, 4);
					sprites.setFadeType(5);
					sprites.startFade(0);
					return;
				}

				sound2.play(1);
				releaseAnimations(false);

				if (fromTitle)
				{
					fromTitle = false;

					setFadeParams(3, 4, 4);
					sprites.setFadeType(5);
					sprites.startFade(0);
				}
				else
				{
					state = 199;

					fader.setTarget(0, 255, 64);

					stateTimer = 0;
				}

				if (isFlag(3))
					bounceAnimation.setState(0, false);

				return;
			case 22:
				state = 99;
				stateTimer = 0;

				sound2.play(0);

				fader.setTarget(0, 255, 64);

				catPresent = true;

				return;
			// Arrow taps move one page only when the pager is at rest and not already at the first
			// or last page; offset and velocity are cleared first so the shift is not mixed with a
			// drag in progress.
			case 10:
				if (atEnd && pageIndex > 0)
				{
					cameraAnimation.offset = 0;
					cameraAnimation.velocity = 0.0F;

					cameraAnimation.shift(-1);

					scrollDelta = 0;
					pageIndex--;

					hoverIndex = -1;
				}
				return;
			case 11:
				if (atEnd && pageIndex < cameraIndex - 1)
				{
					cameraAnimation.offset = 0;
					cameraAnimation.velocity = 0.0F;

					cameraAnimation.shift(1);

					scrollDelta = 0;
					pageIndex++;

					hoverIndex = -1;
				}
				return;
			}

			if (!atEnd)
				return;

			switch (pressedButton)
			{
			case 14:
				// Ignores taps on empty cells of the last page, e.g. with 10 items, slots 2 and 3
				// of page 2 (index 8+2 = 10) fall through.
				if (pageIndex * 4 + sprites.getPressedSub(0) < animSpeeds[categoryFilter])
				{
					{
						// The first tap selects a slot, a second tap on the same slot buys it
						if (hoverIndex != sprites.getPressedSub(0))
						{
							hoverIndex = sprites.getPressedSub(0);

							sound2.play(2);
						}
						else
						{
							flashIndex = pageIndex * 4 + hoverIndex;

							if (isFlag(2) && animFrames[categoryFilter][flashIndex] != 4)
							{
								setAdvice(12);
								return;
							}

							if (isFlag(3))
							{
								setAdvice(13);

								return;
							}

							if (!isFlag(20) && animFrames[categoryFilter][flashIndex] == 107)
							{
								setAdvice(24);
								return;
							}

							// Refuses the purchase when the item is already owned (100), or when
							// adding its amount would push a held count past 99.
							if (flags[animFrames[categoryFilter][flashIndex]] == 100 || (flags[animFrames[categoryFilter][flashIndex]] != 0 && flags[animFrames[categoryFilter][flashIndex]] + animTimes[categoryFilter][flashIndex] > 99))
								return;

							sound2.play(6);

							setYesNo("【" + itemNames[animFrames[categoryFilter][flashIndex]] + "】%r确认购买吗？");

							state = 5;

							return;
						}
					}
				}
				return;
			default:
				return;
			}
		case 5:
			if (!busy3)
			{
				state = 2;
				if (actionResult == 0)
				{
					// Items flagged in animFlags are paid from stats[6], the rest from stats[5];
					// the price comes from animIndices. A shortfall shows a message and spends
					// nothing.
					if (animFlags[categoryFilter][flashIndex])
					{
						if (stats[6] < animIndices[categoryFilter][flashIndex])
						{
							sound2.play(6);
							setSystemMessage("【金鱼】不足...");

							return;
						}

						stats[6] -= animIndices[categoryFilter][flashIndex];
					}
					else
					{
						if (stats[5] < animIndices[categoryFilter][flashIndex])
						{
							sound2.play(6);
							setSystemMessage("【银鱼】不足...");

							return;
						}

						stats[5] -= animIndices[categoryFilter][flashIndex];
					}

					// animTimes sets the purchase kind. 0 means a one-off item, marked owned and
					// animated in state 20. 100 or more credits stats[5] by that amount, 10 to 99
					// credits stats[6], and 1 to 9 adds to the item's own count in flags.
					if (animTimes[categoryFilter][flashIndex] == 0)
					{
						state = 20;
						stateTimer = 0;

						animScale = 1.5F;

						flags[animFrames[categoryFilter][flashIndex]] = 100;
						saveGame();
					}
					else if (animTimes[categoryFilter][flashIndex] >= 10)
					{
						if (animTimes[categoryFilter][flashIndex] >= 100)
						{
							stats[5] += animTimes[categoryFilter][flashIndex];
							saveGame();
						}
						else
						{
							stats[6] += animTimes[categoryFilter][flashIndex];
							saveGame();
						}
					}
					else
					{
						flags[animFrames[categoryFilter][flashIndex]] += animTimes[categoryFilter][flashIndex];
						saveGame();
					}
					resetPanelFlag();
					sound2.play(8);
					return;
				}
				sound2.play(1);
			}
			return;
		case 10:
			if (updateState3())
				state = 1;
			return;
		case 210:
			if (updateState3())
				state = 200;
			return;
		case 20:
			// The stamp starts at scale 1.5 and shrinks by 0.1 on ticks 0 to 4, ending at 1.0.
			// Tick 4 also plays a sound, marks the item owned and then falls through to shrink.
			// Tick 30 shows the result and moves to state 22.
			switch (stateTimer)
			{
			case 30:
				animScale = 1.0F;

				sound2.play(6);

				// Item 95 is the house expansion: it sets flags 20 and 21 and moves the house
				// scroll position to expandedHouseX. State 22 then starts a fade when flag 21 is
				// set.
				if (animFrames[categoryFilter][flashIndex] == 95)
				{
					setSystemMessage("【房屋】扩张了！");
					setFlag(20);
					setFlag(21);
					house.x = expandedHouseX;
				}
				else
				{
					setSystemMessage("【" + itemNames[animFrames[categoryFilter][flashIndex]] + "】%r已购买！");

					if (!isFlag(10))
						setEventFlag(2);
				}
				saveGame();

				state = 22;

				break;
			case 4:
				sound2.play(7);

				flags[animFrames[categoryFilter][flashIndex]] = 100;

				// Any item numbered 250 or higher also marks flags[250] as owned.
				if (animFrames[categoryFilter][flashIndex] >= 250)
					flags[250] = 100;
			case 0:
			case 1:
			case 2:
			case 3:
				animScale -= 0.1F;

				break;
			}
			stateTimer += 1;

			return;
		case 22:
			// Waits until busy5 clears before returning to the goods page.
			if (!busy5)
			{
				if (isFlag(2))
				{
					clearFlag(2);
					setFlag(3);
					setAdvice(13);
					sprites.unlockButton(0);
				}
				state = 2;

				if (isFlag(21))
				{
					setFadeParams(3, 4, 4);
					sprites.setFadeType(5);
					sprites.startFade(0);
					return;
				}
			}
			return;
		case 99:
			// Lets the fade-out run six frames before opening the billing session and asking for
			// prices. The fade is then reversed and the goods buttons cleared.
			if (stateTimer > 5)
			{
				items = new BillingSession(this, 8, null);
				items.queryPrices();
				state = 100;
				sprites.clearButtons();
				drawMode = 1;
				fader.setTarget(0, 0, 64);
				return;
			}
			stateTimer += 1;
			return;
		case 100:
			// Waits while the activity reports billing work in progress; status 0 means prices
			// arrived, 1 means the query failed.
			if (activity.billingBusy)
				return;

			switch (items.status)
			{
			case 0:
				state = 101;
				sprites.clearButtons();
				sprites.addButton(0, 255, 255, -1, null, 10 - canvas.originX, 10 - canvas.originY, 122, 128, 1, 0);

				for (int i = 0; i < 4; i++)
				{
					// The coin pack shop reuses the goods cell positions and action 14, so the
					// same slot index selects a pack.
					sprites.addButton(i + 4, 1000, 1000, -1, null, cellPositions[i][0], cellPositions[i][1], 282, 290, 14, i);
				}

				sprites.addButton(9, 334, 334, -1, null, 36, 740, 594, 97, 25, 0);

				drawMode = 2;

				return;
			case 1:
				sound2.play(6);
				setSystemMessage("道具获取失败%r请确认%r网络情况");
				state = 105;
				return;
			default:
				return;
			}
		case 101:
			switch (pressedButton)
			{
			case 25:
				state = 120;
				return;
			case 1:
				catPresent = false;

				// Leaving the coin shop goes through the six-frame fade of state 110 back to state
				// 1, which rebuilds the goods page.
				if (categoryFilter >= 0)
				{
					state = 110;
				}
				else
					state = 199;

				stateTimer = 0;
				fader.setTarget(0, 255, 64);
				return;
			case 14:
				menuY = sprites.getPressedSub(0);
				items.purchase(menuY);
				state = 102;
				return;
			}
			return;

		case 102:
			int result = items.pollPurchase();
			// A negative result means the purchase is still pending, so the state is polled again
			// next frame.
			if (result < 0)
				return;

			switch (result)
			{
			case 1:
				state = 101;
				setSystemMessage(coinPackLabels[menuY] + "%r已购入！");
				return;
			default:
				state = 129;
				setSystemMessage("已购入。");
				return;
			}
		case 105:
			if (busy5)
				return;

			state = 110;

			stateTimer = 0;
			fader.setTarget(0, 255, 64);

			return;
		case 110:
			if (stateTimer > 5)
			{
				state = 1;
				return;
			}
			stateTimer += 1;
			return;
		case 120:
			// Status 2 from checkStatus is treated as an immediate communication failure;
			// otherwise the flow waits in state 121 for the connection to finish.
			if (activity.adLoader.checkStatus() == 2)
			{
				state = 129;
				setSystemMessage("通信失败%r请检查信号%r重新确认");
				return;
			}
			state = 121;
			return;
		case 121:
			if (activity.adLoader.connecting)
				return;
			if (activity.adLoader.failed)
			{
				activity.adLoader.failed = false;
				state = 129;
				setSystemMessage("通信失败%r请检查信号%r重新确认");
				return;
			}
			state = 122;
			stateTimer = 0;
			return;
		case 122:
			// Waits one extra frame before opening the ad, then returns to the coin-pack menu.
			if (stateTimer > 0)
			{
				activity.adLoader.open(this);
				state = 101;
			}
			stateTimer += 1;
			return;
		case 129:
			if (busy5)
				return;
			state = 101;
			return;
		default:
			return;
		}

		// (Re)build the goods page buttons
		releasePendingImages();
		loadGoodsImages(1);

		fader.setTarget(0, 0, 64);

		drawMode = 0;

		sprites.clearButtons();

		canExit = false;
		canConfirm = false;

		if (gridVisible)
		{
			sprites.addButton(0, 259, 259, -1, null, 10 - canvas.originX, 10 - canvas.originY, 122, 128, 0, 0);
		}
		else
		{
			sprites.addButton(0, 255, 255, -1, null, 10 - canvas.originX, 10 - canvas.originY, 122, 128, 1, 0);
		}

		// The page arrows are repeatable buttons; their visibility is set right after by
		// updatePageArrows.
		sprites.addButton(1, 13, 13, -1, null, (10 + 21 - 13 - canvas.originX), 380, 90, 90, 10, 0);
		sprites.repeatable[1] = true;
		sprites.addButton(2, 14, 14, -1, null, canvas.width - canvas.originX - 90 + 21 + 13, 380, 90, 90, 11, 0);
		sprites.repeatable[2] = true;

		for (int i = 0; i < 4; i++)
		{
			sprites.addButton(i + 4, 1000, 1000, -1, null, cellPositions[i][0], cellPositions[i][1], 282, 290, 14, i);
		}

		if (!activity.shopHidden)
			sprites.addButton(9, 233, 233, -1, null, 114 - canvas.originX, 10 - canvas.originY, 168, 102, 22, 0);

		state = 2;

		updatePageArrows();

		// While flag 2 is set, the back and coin-shop buttons are locked and advice 12 is shown.
		// In that mode only item 4 can be bought, as the check in state 2 enforces.
		if (isFlag(2))
		{
			sprites.lockButton(0);
			sprites.lockButton(9);
			setAdvice(12);
			setEventFlag(1);
		}
	}

	/**
	 * The task reference is cleared even when no handler exists, so a second call does nothing.
	 */
	private void cancelHandlerTask()
	{
		if (activity.pollTask != null)
		{
			if (activity.pollHandler != null)
				activity.pollHandler.removeCallbacks(activity.pollTask);

			activity.pollTask = null;
		}
	}

	/**
	 * The left arrow is hidden and dimmed on the first page, the right arrow on the last. With one
	 * page, both are hidden.
	 */
	private void updatePageArrows()
	{
		if (pageIndex != 0)
		{
			sprites.visible[1] = true;
			sprites.dimmed[1] = false;
		}
		else
		{
			sprites.visible[1] = false;
			sprites.dimmed[1] = true;
		}

		if (pageIndex < cameraIndex - 1)
		{
			sprites.visible[2] = true;
			sprites.dimmed[2] = false;
		}
		else
		{
			sprites.visible[2] = false;
			sprites.dimmed[2] = true;
		}
	}

	private void drawScreen()
	{
		drawBackgroundTiles(237);

		canvas.drawGlyph(images[236], canvas.width - canvas.originX - 28, -canvas.originY + 28, 4);

		if (drawMode == 20)
		{
			if (bounceAnimation != null)
				bounceAnimation.draw();
		}
		else if (drawMode == 0)
		{
			if (cameraAnimation != null)
				cameraAnimation.draw();

			// Draws the previous, current and next pages (i from -4 to 7) so neighbouring cells
			// slide in during a drag. For example, i = -4 is slot 0 one screen-width to the left,
			// and i = 5 is slot 1 one screen-width to the right. Cells fully off-screen are
			// skipped.
			for (int i = -4; i < 8; i++)
			{
				int zy = pageIndex * 4 + i;

				if (zy < 0 || zy >= animSpeeds[categoryFilter])
					continue;
				int spf = animFrames[categoryFilter][zy];

				int x = cellPositions[(i + 4) % 4][0] + ((i + 4) / 4 - 1) * canvas.width - scrollDelta;
				if (x > canvas.width - canvas.originX || x + 300 < 0)
					continue;
				int y = cellPositions[(i + 4) % 4][1];

				canvas.drawGlyph(images[animFlags[categoryFilter][zy] ? 239 : 238], x, y, 0);

				if (spf == 95)
					canvas.drawGlyph(itemImages[dialogIds[spf]], x + 141, y + 145, 3);
				else
					canvas.drawGlyph(itemImages[dialogIds[spf]], x + 141 + 4, y + 145 + 10, 3);

				if (!(spf >= 95 && spf < 100) && itemTypes[spf] < 2)
					canvas.drawGlyph(images[itemTypes[spf] == 0 ? 318 : 317], x + 21, y + 75, 0);

				// When rewardReady and flag 10 are both set, one-off items are marked owned as
				// they are drawn.
				if (rewardReady && isFlag(10) && animTimes[categoryFilter][zy] == 0)
					flags[spf] = 100;

				// Shows the owned mark at 100, or the full mark when one more purchase would
				// exceed 99, matching the purchase refusal in state 2.
				if (flags[spf] == 100)
					canvas.drawGlyph(images[235], x + 141 + 4, y + 145 + 10, 3);
				else if (flags[spf] != 0 && flags[spf] + animTimes[categoryFilter][zy] > 99)
					canvas.drawGlyph(images[234], x + 141 + 4, y + 145 + 10, 3);

				canvas.setTextSize(24);
				canvas.setColorRgb(0, 0, 0);
				canvas.drawText(itemNames[spf], x + 141, y + 30, 1);

				drawSpriteAt(animIndices[categoryFilter][zy], (float) (x + 220), (float) (y + 268), animFlags[categoryFilter][zy] ? 1 : 2);
			}

			canvas.drawGlyph(images[348], 26.0F, 716.0F, 0);

			if (hoverIndex >= 0)
			{
				String strings[] = new String[3];

				// The description of the selected item is split into three lines below the grid.
				TouchSurface.splitPages(dialogPairs[animFrames[categoryFilter][pageIndex * 4 + hoverIndex]][0], strings);

				canvas.setTextSize(24);
				canvas.setColorRgb(0, 0, 0);
				for (int i = 0; i < 3; i++)
				{
					canvas.drawText(strings[i], 64.0F, 754 + i * 38, 0);
				}

				if (scrollDelta == 0)
				{
					canvas.drawGlyph(images[305], cellPositions[hoverIndex][0] - 2, cellPositions[hoverIndex][1] - 2, 0);
					// The highlight overlay pulses by scaling serpentineIndex by 16 into an alpha
					// value; it is drawn only while the pager is at rest.
					canvas.setAlpha(touch.serpentineIndex(frameCount2, 16) * 16);
					canvas.drawGlyph(images[306], cellPositions[hoverIndex][0] - 2, cellPositions[hoverIndex][1] - 2, 0);
					canvas.setAlpha(255);
				}
			}

			{
				// During the purchase states 20 to 22, the stamp is drawn over the selected slot
				// at animScale.
				if (state >= 20 && state <= 22)
				{
					int x = cellPositions[(4 + hoverIndex) % 4][0];
					int y = cellPositions[(4 + hoverIndex) % 4][1];

					canvas.setSizeMultiplier(animScale);

					canvas.drawGlyph(images[235], x + 141 + 4, y + 145 + 10, 19);

					canvas.setSizeMultiplier(1.0F);
				}
			}
			drawPriceTag(pageIndex + 1, cameraIndex, 0);
		}
		else if (drawMode == 2)
		{
			for (int i = 0; i < 4; i++)
			{
				int x = cellPositions[(i + 4) % 4][0];
				int y = cellPositions[(i + 4) % 4][1];

				canvas.drawGlyph(images[240], x, y, 0);
				canvas.drawGlyph(images[coinPackIds[i]], x + 141 + 4, y + 145 + 10, 3);

				canvas.setColorArgb(0, 0, 0, 255);
				canvas.setTextSize(30);
				canvas.drawText(coinPackLabels[i], x + 141 + 4, y + 44, 3);

				items.prices[i].length();

				canvas.drawGlyph(images[241], x + 141 + 4, (y + 290 - 20 - 15 - 8), 3);

				int m = (y + 290 - 20 - 15 - 6);
				canvas.setColorArgb(16, 16, 0, 255);
				canvas.setTextSize(32);
				// Each price is drawn four times, offset by one pixel, as an outline, then once in
				// the centre in a second colour.
				canvas.drawText(items.prices[i], x + 141 + 4 - 1, m, 3);

				canvas.drawText(items.prices[i], x + 141 + 4 + 1, m, 3);

				canvas.drawText(items.prices[i], x + 141 + 4, m - 1, 3);

				canvas.drawText(items.prices[i], x + 141 + 4, m + 1, 3);

				canvas.setColorArgb(32, 32, 16, 255);

				canvas.drawText(items.prices[i], x + 141 + 4, m, 3);
			}

			if (state == 102)
			{
				canvas.drawGlyph(images[305], cellPositions[menuY][0] - 2, cellPositions[menuY][1] - 2, 0);
				canvas.setAlpha(touch.serpentineIndex(frameCount2, 16) * 16);
				canvas.drawGlyph(images[306], cellPositions[menuY][0] - 2, cellPositions[menuY][1] - 2, 0);
				canvas.setAlpha(255);
			}

			// The ad view refresh is run from the draw pass and the flag is cleared first, so it
			// runs once per request.
			if (activity.adLoader.needsRefresh)
			{
				activity.adLoader.needsRefresh = false;
				activity.adLoader.refresh();
			}
		}
		// The pulsing wait indicator shows during billing work (except in state 200) or while a
		// dialog is open.
		if (activity.billingBusy && state != 200 || dialog != null)
		{
			canvas.setSizeMultiplier(1.0F + touch.serpentineIndex(frameCount2, 20) / 100.0F);
			canvas.drawGlyph(images[346], 320.0F, 480.0F, 19);
			canvas.setSizeMultiplier(1.0F);
		}

		drawTopBar();

		sprites.draw(0);
	}

}
