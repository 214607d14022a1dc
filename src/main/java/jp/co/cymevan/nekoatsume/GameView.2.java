/*
 * Runs a contact and reward-code menu as a per-frame state machine and draws it. runStateMachine2
 * advances the integer state once per call: it shows the buttons, hands input to the activity and
 * waits while it is busy, sends a request through startLoadRequest, then polls dialog until it is
 * no longer pending and parses the reply. drawContactDialog renders whatever the current state
 * implies. Messages are shown through setSystemMessage, and state 211 waits until
 * updateSystemMessage clears busy5 before jumping to the state stored in buttonIndex. stateTimer
 * is a frame counter shared by many states and restarts only where a state sets it to zero.
 */
package jp.co.cymevan.nekoatsume;

import android.content.Intent;
import android.net.Uri;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.engine.SoundManager;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.engine.TouchSurface;

public class GameView extends GameLoopView
{
	public Fader fader;
	public int frameCount2;
	public GlCanvas canvas;
	public TouchSurface touch;
	public SoundManager sound2;
	public ButtonSprites sprites;
	public int selectedButton;
	public int inPlay2;
	int catSetIndex;
	/**
	 * Current step of runStateMachine2; values are grouped by flow: 1–20 menu, 100 mail, 200s code
	 * entry and reply, 300s result screens, 400s stamp animation, 500s comment sending.
	 */
	private int state;
	/**
	 * Frame counter shared across states; several states move on without resetting it, so a later
	 * state may start with a non-zero value.
	 */
	private int stateTimer;
	public CodeConnectTask dialog;
	public boolean busy2;
	public int actionResult;
	private long elapsedMs;
	private float animScale;
	private int messageIndex;
	private int bonusPoints;
	private int bonusItems;
	private int messageTimer;
	private int messageLevel;
	/**
	 * Raw reply text taken from dialog.result, kept non-empty before any getConResNextInt parsing.
	 */
	private String aikotobaText;
	/**
	 * Besides button use, holds the state that 211 jumps to once the current system message is
	 * dismissed.
	 */
	private int buttonIndex;
	private String playerName;
	private int pendingProcValue;
	private int delayCounter;
	private int fadeCounter;
	public byte[] flags = new byte[300];
	public boolean[] catHidden = new boolean[30];
	public short[][] catData;
	public TextBitmap[] images;
	public Sprite[] animators;
	public int[] stats;
	public boolean busy;
	public byte[] itemTypes;
	public byte[] dialogStates;
	public int[][] eventTable;
	public int[] counts;
	public int[] guestIds;
	public int[] guestStates;
	public int[] guestTimers;
	public int[][][] catLayouts;
	public TextBitmap[] itemImages;
	public int[][] itemIds;
	public int[][] itemHeights;
	public int[] itemCounts2;
	String[] helpLabels;
	int[] helpOrder;
	String version;
	private boolean canExit;
	private boolean canConfirm;
	public String aikotobaUrl;
	public String enqueteUrl;
	private String lastUser;
	private int fadeStart;
	private boolean fading;
	private String[] messageLines;
	/**
	 * True while a system message box is shown; updateSystemMessage clears it on a click, and
	 * states 211, 421 and 422 wait on it.
	 */
	private boolean busy5;
	private boolean isAdShown;
	/**
	 * Id of the advice window on screen, or 0 when none; it indexes itemIds, itemHeights and
	 * itemCounts2.
	 */
	private int cooldown;
	public boolean busy3;
	/**
	 * Holds the screen x and y of the system message box in elements 0 and 1.
	 */
	private int[] extraItems;
	public GActivity activity;

	private void runStateMachine2(){
		// Each call handles exactly one state, so a multi-step flow takes one frame per step
		// unless a case falls through.
		switch (this.state){
		case 0:
			// No break follows, so state 0 falls through and builds the menu in the same frame.
			this.onKeyDown(14);
			this.state = 1;
		case 1:
			this.sprites.clear();
			this.canExit = false;
			this.canConfirm = false;
			// The eleventh argument of these calls, 38, 39 and 45, is the same number tested
			// against selectedButton in state 2.
			this.sprites.drawImageByIndex(0, 259, 259, -1, null, 10 - this.canvas.marginX, 10 - this.canvas.marginY, 122, 128, 0, 0);
			this.sprites.drawImageByIndex(1, 17, 17, -1, null, 152, 258, 336, 72, 38, 0);
			this.sprites.drawImageByIndex(2, 26, 26, -1, null, 152, 455, 336, 72, 39, 0);
			this.sprites.drawImageByIndex(4, 22, 22, -1, null, 183, 736, 274, 72, 45, 0);
			this.state = 2;
			break;
		case 2:
			this.busy = false;
			this.sprites.hideSlot(1);
			switch (this.selectedButton)
			{
			// Values not matched here leave the state at 2, so the menu simply waits another
			// frame.
			case 0:
				this.setupChoiceDialog(37);
				this.state = 10;
				break;
			case 1:
			{
				this.sound2.playEffect(0);
				// Case 1 changes no state, so the menu stays active while the fade and slot 5
				// play.
				this.setFadeParams(3, 4, 4);
				this.sprites.selectSlot(5);
				this.sprites.playSlot(0);
				break;
			}
			case 38:
				this.openNameInput();
				this.state = 200;
				this.sprites.resetSlot(1);
				break;
			case 39:
				this.postRefresh();
				this.state = 500;
				this.sprites.resetSlot(1);
				break;
			case 40:
				this.state = 100;
				this.setAdvice(25);
				break;
			case 45:
				// The string and the value 140 go to startStage, and state 20 then waits for the
				// resulting choice.
				this.startStage("\u8bbf\u95ee\u300c\u732b\u54aa\u6536\u85cf\u300d\u7684Web\u5b98\u7f51\uff0c%r\u786e\u8ba4%r\u5417\uff1f", 140);
				this.state = 20;
				break;
			default:
				break;
			}
			break;
		case 10:
			if (this.updateState3())
			{
				this.state = 1;
			}
			break;
		case 20:
			// busy3 dropping to false marks the end of the choice; an actionResult of 0 opens the
			// web page through a standard VIEW intent, and any other value just returns to the
			// menu.
			if (!this.busy3)
			{
				this.state = 1;
				if (this.actionResult == 0)
				{
					Uri uri = Uri.parse("http://www.studio.example/games/faq/index.html");
					Intent intent = new Intent("android.intent.action.VIEW", uri);
					this.activity.startActivity(intent);
				}
			}
			break;
		case 100:
			// Waits until the advice set in case 40 is dismissed, which sets cooldown to 0, before
			// opening a mail composer through a SENDTO intent with a preset subject.
			if (this.cooldown <= 0)
			{
				this.busy = true;
				Uri uri = Uri.parse("mailto:support@studio.example");
				Intent intent = new Intent("android.intent.action.SENDTO", uri);
				intent.putExtra("android.intent.extra.SUBJECT", "\u5173\u4e8e\u732b\u54aa\u6536\u85cf\u7684\u5404\u79cd\u95ee\u9898");
				this.activity.startActivity(intent);
				this.state = 2;
			}
			break;
		case 200:
			// Stays here while the activity input is open; a paused view does not wait, so
			// resuming never leaves the flow stuck.
			if (this.activity.busy && !this.paused)
			{
				break;
			}
			this.state = 201;
			this.stateTimer = 0;
			break;
		case 201:
			// stateTimer starts at 0 in state 201, so the result is read one frame after input
			// closes.
			if (this.stateTimer > 0)
			{
				this.sprites.hideSlot(1);
				this.busy = false;
				// A null or empty entry, or a cancelled one, returns to the menu without sending
				// anything.
				if (this.activity.resultText == null || this.activity.resultText.equals("") || this.activity.resultCancelled)
				{
					this.state = 2;
					break;
				}
				String aikotobaUrl = this.aikotobaUrl;
				String url = new StringBuilder(String.valueOf(aikotobaUrl)).append("aiko=").append(this.activity.resultText).toString();
				String url1 = new StringBuilder(String.valueOf(url)).append("&sn=").append(this.stats[5]).toString();
				// The query carries the entered text plus stats[5] and stats[6]; if the request
				// cannot start, state 290 shows the no-connection message.
				if (!this.startLoadRequest(new StringBuilder(String.valueOf(url1)).append("&gn=").append(this.stats[6]).toString()))
				{
					this.state = 290;
					break;
				}
				this.state = 202;
				break;
			}
			this.stateTimer++;
			break;
		case 202:
			// The request is done when dialog exists and pending is false; the dialog is then
			// dropped so the reply is handled only once.
			if (this.dialog != null && !this.dialog.pending)
			{
				this.aikotobaText = this.dialog.result;
				this.dialog = null;
				if (this.aikotobaText != null && !this.aikotobaText.equals(""))
				{
					// The reply fields are taken by successive getConResNextInt and
					// getConResNextString calls in order; the first value picks the branch, with 0
					// meaning failure and 2 meaning the daily code.
					int conResNextInt = this.getConResNextInt();
					if (conResNextInt == 0)
					{
						this.state = 210;
						break;
					}
					if (conResNextInt == 2)
					{
						String conResNextString = this.getConResNextString();
						int conResNextInt1 = this.getConResNextInt();
						int conResNextInt2 = this.getConResNextInt();
						// A name equal to the stored playerName means this reward was already
						// taken; state 240 shows that message and then goes to 403, where
						// helpOrder[0] of 0 waits for a click.
						if (conResNextString.equals(this.playerName))
						{
							this.helpOrder[0] = 0;
							this.buttonIndex = 403;
							this.animScale = 1.0f;
							this.state = 240;
							break;
						}
						this.bonusPoints = conResNextInt1;
						this.bonusItems = conResNextInt2;
						this.playerName = conResNextString;
						this.stats[5] += this.bonusPoints;
						this.stats[6] += this.bonusItems;
						// Clamps the stamp count to 0..5 before it is used as an index.
						if (this.stats[18] < 0 || this.stats[18] > 5)
						{
							this.stats[18] = 0;
						}
						this.lastUser = this.activity.resultText;
						// Stores the entered text in a five-slot ring. For example, count 4 writes
						// slot 4 and becomes 5, completing a set; count 5 writes slot 0, becomes 6
						// and is reset to 1.
						this.helpLabels[this.stats[18] % 5] = this.lastUser;
						int[] statValues = this.stats;
						statValues[18] = statValues[18] + 1;
						this.helpOrder[0] = 0;
						if (this.stats[18] >= 6)
						{
							this.stats[18] = 1;
						}
						else if (this.stats[18] == 5)
						{
							// On the fifth stamp, helpOrder[0] becomes 1 and flags[1] is raised
							// while it is below 99; otherwise it becomes 2 and stats[6] gains 3.
							if (this.flags[1] < 99)
							{
								this.helpOrder[0] = 1;
								byte[] flagBytes = this.flags;
								byte flagIndex = 1;
								flagBytes[flagIndex] = (byte)(flagBytes[flagIndex] + 1);
							}
							else
							{
								this.helpOrder[0] = 2;
								int[] statTotals = this.stats;
								statTotals[6] += 3;
							}
						}
						this.initEGL();
						this.sound2.playEffect(7);
						this.setSystemMessage("\u3010\u4eca\u65e5\u7684\u5956\u54c1\u3011\u8ba4\u8bc1%r\u6210\u529f");
						// State 310 leads to the stamp animation in state 400 once the message is
						// dismissed and the screen is clicked.
						this.buttonIndex = 310;
						this.state = 211;
						break;
					}
					this.messageIndex = this.getConResNextInt();
					if (this.messageIndex == 0)
					{
						this.bonusPoints = this.getConResNextInt();
						this.bonusItems = this.getConResNextInt();
						this.messageTimer = this.getConResNextInt();
						this.messageLevel = this.getConResNextInt();
						// A false check ends in state 220, which shows the already-used message
						// and grants nothing.
						if (!this.getCheckAikotobaNiboshi())
						{
							this.state = 220;
							break;
						}
						this.sound2.playEffect(7);
						this.setSystemMessage("\u3010\u5956\u54c1\u3011\u8ba4\u8bc1%r\u6210\u529f");
						this.buttonIndex = 300;
						this.state = 211;
						break;
					}
					else if (this.messageIndex == 1)
					{
						this.bonusPoints = this.getConResNextInt();
						this.bonusItems = this.getConResNextInt();
						this.messageTimer = this.getConResNextInt();
						this.messageLevel = this.getConResNextInt();
						this.sound2.playEffect(7);
						// Clears elapsedMs and calls initEGL, then returns to the menu through 211
						// with buttonIndex 2.
						this.elapsedMs = 0L;
						this.initEGL();
						this.setSystemMessage("\u5185\u7f6e\u65f6\u95f4\u8c03\u6574%r\u7ed3\u675f");
						this.state = 211;
						this.buttonIndex = 2;
					}
					break;
				}
				this.state = 210;
			}
			break;
		case 210:
			this.setSystemMessage("\u3010\u5956\u54c1\u3011\u8ba4\u8bc1%r\u5931\u8d25\u3002");
			this.state = 211;
			this.buttonIndex = 2;
			break;
		case 211:
			// Common exit for every message: it waits until the box is dismissed, then moves to
			// the state stored in buttonIndex.
			if (!this.busy5)
			{
				this.state = this.buttonIndex;
			}
			break;
		case 220:
			this.setSystemMessage("\u8fd9\u4e2a\u3010\u5956\u54c1\u3011%r\u4f7f\u7528\u8fc7\u4e86");
			this.state = 211;
			this.buttonIndex = 2;
			break;
		case 230:
			// States 230, 240 and 290 do not set buttonIndex, so they keep whatever follow-up
			// state was stored before.
			this.setSystemMessage("\u3010\u5956\u54c1\u3011\u8ba4\u8bc1%r\u6210\u529f");
			this.state = 211;
			break;
		case 240:
			this.setSystemMessage("\u3010\u4eca\u65e5\u5956\u54c1\u3011%r\u5df2\u7ecf\u9886\u53d6\u8fc7\u4e86");
			this.state = 211;
			break;
		case 290:
			this.setSystemMessage("\u7f51\u7edc\u672a\u8fde\u63a5%r\u65e0\u6cd5\u8fdb\u884c%r\u901a\u4fe1");
			this.state = 211;
			break;
		case 300:
		case 310:
			// Ignores clicks for the first few frames so the tap that dismissed the message does
			// not also leave this screen; only 310 goes on to the stamp animation.
			if (this.stateTimer > 5)
			{
				if (this.touch.hasClick())
				{
					this.sound2.playEffect(9);
					if (this.state == 310)
					{
						this.state = 400;
						this.stateTimer = 0;
						break;
					}
					else
					{
						this.state = 2;
					}
				}
				break;
			}
			this.stateTimer++;
			break;
		case 400:
		{
			switch (this.stateTimer)
			{
			// Plays effect 11 at frames 0, 3 and 9, then moves to 401 after frame 10 with the
			// timer reset.
			case 0:
			case 3:
			case 9:
				this.sound2.playEffect(11);
				break;
			default:
				break;
			}
			if (this.stateTimer < 10)
			{
				this.stateTimer++;
				break;
			}
			else
			{
				this.stateTimer = 0;
				this.state = 401;
				break;
			}
		}
		case 401:
		{
			// After 15 frames of 401, the new label is drawn and the state moves to 402, where its
			// stamp appears.
			if (this.stateTimer < 15)
			{
				this.stateTimer++;
				break;
			}
			this.sound2.playEffect(4);
			this.state = 402;
			break;
		}
		case 402:
		case 403:
			// Without a completed set (helpOrder[0] of 0) a click returns to the menu; otherwise
			// after 40 frames the set-complete animation starts at scale 1.5.
			if (this.helpOrder[0] == 0)
			{
				if (this.touch.hasClick())
				{
					this.state = 2;
				}
			}
			else if (this.stateTimer < 40)
			{
				this.stateTimer++;
				break;
			}
			else
			{
				this.state = 420;
				this.animScale = 1.5f;
				this.stateTimer = 0;
				break;
			}
			break;
		case 420:
			switch (this.stateTimer)
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				// Frames 0–4 each take 0.1 off animScale, bringing 1.5 down to about 1.0 with a
				// sound on frame 4. Frames 5–29 only count, and frame 30 shows the message and
				// sets the reward shown.
				if (this.stateTimer == 4)
				{
					this.sound2.playEffect(4);
				}
				this.animScale -= 0.1f;
				break;
			case 30:
				this.animScale = 1.0f;
				this.sound2.playEffect(6);
				this.setSystemMessage("\u96c6\u9f50\u4e865\u4e2a\uff01");
				if (this.helpOrder[0] == 1)
				{
					this.bonusPoints = 0;
					this.bonusItems = 0;
				}
				else
				{
					this.bonusPoints = 0;
					this.bonusItems = 3;
				}
				this.state = 421;
				break;
			}
			this.stateTimer++;
			break;
		case 421:
		case 422:
			// Once the message closes, 421 plays its sound once and becomes 422, which then waits
			// for a click to return to the menu.
			if (!this.busy5)
			{
				if (this.state == 421)
				{
					this.sound2.playEffect(7);
				}
				this.state = 422;
				if (this.touch.hasClick())
				{
					this.state = 2;
					this.sound2.playEffect(0);
				}
			}
			break;
		case 500:
			// Same wait as state 200, but for the comment form, whose inSendForm flag is cleared
			// once it closes.
			if (this.activity.busy && !this.paused)
			{
				break;
			}
			this.activity.inSendForm = false;
			this.state = 501;
			this.stateTimer = 0;
			break;
		case 501:
			if (this.stateTimer > 0)
			{
				this.busy = false;
				// An empty comment returns to the menu without sending.
				if (this.activity.commentInput.equals(""))
				{
					this.state = 2;
					break;
				}
				// Replace characters that would break the query string with full-width forms
				this.activity.commentInput = TouchSurface.replaceAll(this.activity.commentInput, "\n", "\uff5c");
				this.activity.commentInput = TouchSurface.replaceAll(this.activity.commentInput, " ", "_");
				this.activity.commentInput = TouchSurface.replaceAll(this.activity.commentInput, "&", "\uff06");
				this.activity.commentInput = TouchSurface.replaceAll(this.activity.commentInput, "%", "\uff05");
				this.activity.commentInput = TouchSurface.replaceAll(this.activity.commentInput, "#", "\uff03");
				this.activity.commentInput = TouchSurface.replaceAll(this.activity.commentInput, "?", "\uff1f");
				this.activity.commentInput = TouchSurface.replaceAll(this.activity.commentInput, "!", "\uff01");
				this.activity.commentInput = TouchSurface.replaceAll(this.activity.commentInput, "\"", "\u201d");
				this.activity.commentInput = TouchSurface.replaceAll(this.activity.commentInput, "+", "\uff0b");
				this.activity.commentInput = TouchSurface.replaceAll(this.activity.commentInput, "-", "\u2212");
				this.activity.commentInput = TouchSurface.replaceAll(this.activity.commentInput, ";", "\uff1b");
				this.activity.commentInput = TouchSurface.replaceAll(this.activity.commentInput, "@", "\uff20");
				this.activity.commentInput = TouchSurface.replaceAll(this.activity.commentInput, "/", "\uff0f");
				this.activity.commentInput = TouchSurface.replaceAll(this.activity.commentInput, "\\", "\uffe5");
				String enqueteUrl = this.enqueteUrl;
				// Builds the query from version, stats[5], stats[6], the entered name and the
				// rewritten comment.
				String url = new StringBuilder(String.valueOf(enqueteUrl)).append("os=0").toString();
				String url1 = new StringBuilder(String.valueOf(url)).append("&ver=").append(this.version).toString();
				String url2 = new StringBuilder(String.valueOf(url1)).append("&sn=").append(this.stats[5]).toString();
				String url3 = new StringBuilder(String.valueOf(url2)).append("&gn=").append(this.stats[6]).toString();
				String url4 = new StringBuilder(String.valueOf(url3)).append("&name=").append(this.activity.nameInput).toString();
				if (!this.startLoadRequest(new StringBuilder(String.valueOf(url4)).append("&mes=").append(this.activity.commentInput).toString()))
				{
					this.state = 290;
					break;
				}
				this.state = 502;
				break;
			}
			this.stateTimer++;
			break;
		case 502:
			// An empty reply or a first value other than 0 shows the error message; either way the
			// flow returns to the menu through 211.
			if (this.dialog != null && !this.dialog.pending)
			{
				this.aikotobaText = this.dialog.result;
				this.dialog = null;
				if (this.aikotobaText == null || this.aikotobaText.equals(""))
				{
					this.setSystemMessage("\u901a\u4fe1\u9519\u8bef%r\u65e0\u6cd5\u53d1\u9001\u4fe1\u606f");
					this.buttonIndex = 2;
					this.state = 211;
					break;
				}
				if (this.getConResNextInt() == 0)
				{
					this.setSystemMessage("\u9001\u4fe1\u7ed3\u675f%r");
				}
				else
				{
					this.setSystemMessage("\u901a\u4fe1\u9519\u8bef%r\u65e0\u6cd5\u53d1\u9001\u4fe1\u606f");
				}
				this.buttonIndex = 2;
				this.state = 211;
			}
			break;
		default:
			break;
		}
	
	}
	
	/**
	 * Draws the menu panels every frame and then overlays the parts that depend on state: the
	 * stamp card in the 400s, the reward box in 300, 310 and 422, and a pulsing busy icon.
	 */
	private void drawContactDialog(){
		this.drawBackgroundTiles(293);
		this.canvas.drawGlyph(this.images[32], (float) (this.canvas.virtualWidth - this.canvas.marginX - 28), (float) (28 - this.canvas.marginY), 4);
		this.drawTiledBackdrop(50, 140, 540, 220);
		this.canvas.setTextSize(30);
		this.canvas.setColorRgb(0, 0, 0);
		this.canvas.drawText("\u300c\u5185\u5bb9\u300d\u53d1\u9001", 320.0f, 176.0f, 1);
		this.canvas.setTextSize(26);
		this.canvas.setColorRgb(20, 20, 180);
		this.canvas.drawText("\u8be6\u7ec6\u5185\u5bb9\u8fdb\u884c\u786e\u8ba4", 320.0f, 214.0f, 1);
		this.drawTiledBackdrop(50, 370, 540, 260);
		this.canvas.setTextSize(30);
		this.canvas.setColorRgb(0, 0, 0);
		this.canvas.drawText("\u610f\u89c1\u30fb\u8981\u6c42", 320.0f, 406.0f, 1);
		this.canvas.setTextSize(26);
		this.canvas.drawText("\u6211\u4eec\u4f1a\u8ba4\u771f\u7684\u56de\u590d", 320.0f, 535.0f, 1);
		this.canvas.drawText("\u2193\u8be2\u95ee\u8bf7\u5148\u770b\u4ee5\u4e0b\u8bf4\u660e\u2193", 320.0f, 569.0f, 1);
		this.drawTiledBackdrop(50, 640, 540, 200);
		this.canvas.drawText("\u304a\u554f\u3044\u5408\u308f\u305b\u5185\u5bb9\u3092", 320.0f, 670.0f, 1);
		this.canvas.drawText("\u5b98\u7f51\u67e5\u770bQ&A\u8fdb\u884c\u786e\u8ba4", 320.0f, 700.0f, 1);
		this.sprites.setMode(0);
		if (this.state >= 400 && this.state < 500)
		{
			this.canvas.drawGlyph(this.images[319], 320.0f, 230.0f, 1);
			this.canvas.setTextSize(30);
			this.canvas.setColorRgb(0, 0, 0);
			// Labels and stamps both show stats[18] - 1 entries; the newest label appears from
			// state 401 and its stamp from 402, each row 59 pixels lower than the last.
			int labels = this.stats[18] - 1;
			if (this.state >= 401)
			{
				labels++;
			}
			for (int idx = 0; idx < labels; idx = 1 + idx)
			{
				this.canvas.drawText(this.helpLabels[idx], 280.0f, 259 + idx * 59, 0);
			}
			int slots = this.stats[18] - 1;
			if (this.state >= 402)
			{
				slots++;
			}
			for (int slot = 0; slot < slots; slot = 1 + slot)
			{
				this.canvas.drawGlyph(this.images[33], 174.0f, 258 + slot * 59, 0);
			}
			// The large set-complete glyph is scaled by animScale, which state 420 shrinks from
			// 1.5 to 1.0.
			if (this.stats[18] >= 5 && (this.state >= 420 && this.state <= 422 || this.state == 403))
			{
				this.canvas.setSizeMultiplier(this.animScale);
				this.canvas.drawGlyph(this.images[31], 320, 391, 3 | 16);
				this.canvas.setSizeMultiplier(1.0f);
			}
		}
		if (this.state == 300 || this.state == 310 || this.state == 422)
		{
			// Box height grows per shown reward and its anchor moves up by half of that growth.
			// For example, with points and items, boxH 260 gives a top at 330 and text rows at 408
			// and 468, followed by the closing text at 528.
			int boxH = 140;
			int boxY = 468;
			if (this.bonusPoints > 0)
			{
				boxH = 200;
				boxY = 438;
			}
			if (this.bonusItems > 0)
			{
				boxH += 60;
				boxY -= 30;
			}
			if (this.helpOrder[0] == 1 && this.state == 422)
			{
				boxH += 80;
				boxY -= 40;
			}
			this.drawTiledBackdrop(80, 460 - boxH / 2, 480, boxH);
			if (this.bonusPoints > 0)
			{
				this.canvas.drawGlyph(this.images[288], 234.0f, boxY - 26, 0);
				this.drawSpriteAt(this.bonusPoints, 374.0f, 20 + boxY, 5);
				boxY += 60;
			}
			if (this.bonusItems > 0)
			{
				this.canvas.drawGlyph(this.images[289], 234.0f, boxY - 26, 0);
				this.drawSpriteAt(this.bonusItems, 374.0f, 20 + boxY, 4);
				boxY += 60;
			}
			if (this.helpOrder[0] == 1 && this.state == 422)
			{
				this.canvas.drawGlyph(this.itemImages[80], 220.0f, boxY - 26 - 4, 0);
				this.canvas.drawText("\u732b\u7f36", 340.0f, boxY, 0);
				boxY += 80;
			}
			if (this.state == 422)
			{
				this.canvas.drawText("get\uff01", 320.0f, boxY, 3);
			}
			else
			{
				this.canvas.drawText("\u5165\u624b\u4e86\uff01", 320.0f, boxY, 3);
			}
		}
		// The pulsing icon shows while the activity is busy (except during state 200's input) or
		// while a request is outstanding.
		if (this.activity.busy && this.state != 200 || this.dialog != null)
		{
			this.canvas.setSizeMultiplier(1.0f + this.touch.serpentineIndex(this.frameCount2, 20) / 100.0f);
			this.canvas.drawGlyph(this.images[346], 320.0f, 482.0f, 3 | 16);
			this.canvas.setSizeMultiplier(1.0f);
		}
	
	}
	
	/**
	 * Returns true only while a pending process switch is counting down; when delayCounter reaches
	 * 0 it calls setNextGProc with fadeStart and sets fadeStart to -1 to disarm it.
	 */
	private boolean updateTransition(){
		boolean handled = false;
		if (this.fadeStart >= 0)
		{
			this.delayCounter--;
			if (this.delayCounter <= 0)
			{
				this.setNextGProc(this.fadeStart);
				this.fadeStart = -1;
			}
			handled = true;
		}
		else if (this.fading)
		{
			// The step is 255 divided by pendingProcValue, rounded up; a value of 4 gives (255 +
			// 3) / 4 = 64 per call until fadeCounter runs out.
			this.fader.setTarget(0, 0, (255 + (this.pendingProcValue - 1)) / this.pendingProcValue);
			this.fadeCounter--;
			if (this.fadeCounter <= 0)
			{
				this.fading = false;
			}
		}
		return handled;
	}
	
	/**
	 * Removes any earlier ConnectRunnable still queued before posting a new one, so only one is
	 * pending on resultHandler; busy2 is set before posting.
	 */
	private void startGameLoop(){
		if (this.activity.resultHandler != null)
		{
			this.activity.resultHandler.removeCallbacks(this.activity.pendingRunnable);
			this.activity.pendingRunnable = null;
		}
		this.busy2 = true;
		this.activity.resultHandler.post(this.activity.pendingRunnable = new ConnectRunnable(this));
	}
	
	private void loadResources(){
		this.onKeyDown(0);
		this.touch.loadArchive(0, "anm_sys_anime");
		this.touch.loadArchive(1, "img_sys_anime");
		// Creates only the sprites that are still null, so repeated calls keep the existing ones;
		// each takes animation data from archive 0 and its image from archive 1 before both
		// archives are released.
		for (int idx = 0; idx < 4; idx++)
		{
			if (this.animators[idx] == null)
			{
				this.animators[idx] = new Sprite(this.touch);
				this.animators[idx].reset();
				this.animators[idx].setAnimation(this.touch.getArchiveData(0, idx), 0);
				this.animators[idx].frames[0] = this.touch.getArchiveImage(1, idx);
			}
		}
		this.touch.releaseArchive(1);
		this.touch.releaseArchive(0);
	}
	
	private void updateSystemMessage(){
		if (this.busy5)
		{
			if (this.touch.hasClick())
			{
				this.busy5 = false;
			}
			// While a message is shown, touchHeld is cleared so the tap does not reach the screen
			// beneath, unless isAdShown forces it back to true.
			this.touch.touchHeld = false;
			if (this.isAdShown)
			{
				this.touch.touchHeld = true;
			}
		}
	}
	
	private void drawSystemMessage(){
		if (this.busy5)
		{
			this.canvas.drawGlyph(this.images[349], (float) this.extraItems[0], (float) this.extraItems[1], 0);
			this.canvas.setTextSize(30);
			this.canvas.setColorRgba(0, 0, 0, 255);
			// Expects four non-null entries in messageLines; empty ones are skipped, and each line
			// sits 36 pixels below the previous one.
			for (int line = 0; line < 4; line++)
			{
				if (!this.messageLines[line].equals(""))
				{
					this.canvas.drawText(this.messageLines[line], (float) (this.extraItems[0] + 48), (float) (this.extraItems[1] + 36 + line * 36), 0);
				}
			}
			// Bobbing "next" marker below the message text
			this.canvas.drawGlyph(this.images[12], (float) (this.extraItems[0] + 440), (float) (this.extraItems[1] + 130 + this.touch.serpentineIndex(this.frameCount2 / 2, 8)), 0);
		}
	}
	
	private void updateAdvice(){
		// A click closes the advice and may chain to the next one; touchHeld is cleared every
		// frame while advice is up so input does not reach the screen beneath.
		if (this.cooldown != 0)
		{
			if (this.touch.hasClick())
			{
				int current = this.cooldown;
				this.cooldown = 0;
				this.closeWindow(17);
				switch (current)
				{
				case 10:
				{
					this.advanceTutorial(1);
					this.setAdvice(11);
					break;
				}
				case 11:
				{
					this.advanceTutorial(2);
					break;
				}
				case 17:
					// Advice 17 puts itself back after a click, so it stays on screen.
					this.cooldown = 17;
					break;
				case 18:
					this.setAdvice(19);
					// Advice 18 sets stats[5] to 300 and stats[6] to 10 and chains to 19, whose
					// dismissal normalizes both stats and calls initEGL.
					this.stats[5] = 300;
					this.stats[6] = 10;
					break;
				case 19:
				{
					this.normalizeStat(5);
					this.normalizeStat(6);
					this.initEGL();
					break;
				}
				default:
					break;
				}
			}
			this.touch.touchHeld = false;
		}
	}
	
	private void drawAdvice(){
		if (this.cooldown != 0)
		{
			// The box is centered on y = 480 and is itemCounts2 plus 60 tall; for a value of 120
			// it spans 390 to 570, and the first line sits at 420.
			this.drawTiledBackdrop(80, 480 - (this.itemCounts2[this.cooldown] + 60) / 2, 480, this.itemCounts2[this.cooldown] + 60);
			int lineY = 480 - (this.itemCounts2[this.cooldown] + 60) / 2 + 30;
			// A negative entry ends the list of lines for this advice
			for (int line = 0; line < 100 && this.itemIds[this.cooldown][line] >= 0; line++)
			{
				// Each line's key packs the advice id into the high 16 bits and the line number
				// into the low bits; itemHeights then gives the spacing to the next line.
				this.drawTextEntry(this.itemIds[this.cooldown][line] + 1, this.cooldown << 16 | line, 70.0f, (float) lineY, 480);
				lineY = this.itemHeights[this.cooldown][line] + lineY;
			}
		}
	}
}
