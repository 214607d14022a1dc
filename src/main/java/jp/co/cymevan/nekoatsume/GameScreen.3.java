/*
 * Runs the startup and opening scenes of a game view. onCreate wires up the graphics, touch and
 * audio systems and the helper objects, precomputes three outline point sets with their bounding
 * boxes, and moves the hit rectangles down by the vertical margin. updateLoading and updateMain
 * are per-frame step machines that share the loadState and iEnterTimer fields, so each call does
 * one slice of loading and then moves to the next state. updateState moves the settings array up a
 * numbered chain of stages. drawLogo and drawTitle draw those phases, and drawTitle reads
 * loadState to fill its progress marks.
 */
package jp.co.cymevan.nekoatsume;

import java.util.Random;
import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.SoundManager;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.engine.TouchSurface;
import jp.co.cymevan.game.ScrollController;

public class GameScreen extends GameLoopView {

	public FadeEffect fadeEffect;
	public int screenX;
	public int screenY;
	public int screenMode;
	public GlCanvas graphics;
	public TouchSurface gsys;
	public SoundManager audio;
	public PaletteView paletteView;
	public DataLoader dataLoader;
	public ObjectDrawer obj;
	public int resultCode;
	public Random rnd;
	public StateBuffer stateBuffer;
	public int counterValue;
	public int bonusCount;
	int scrollOffset;
	ScrollController house;
	public boolean openMenu;
	public boolean menuVisible;
	public boolean flyerReady;
	int counter;
	boolean bUseGetInfoForCard;
	/**
	 * Step index shared by updateLoading and updateMain. Values 0x32 to 0x34 (50 to 52) are the
	 * save-data dialog and exit states in updateMain.
	 */
	private int loadState;
	/**
	 * Per-state frame counter. Each state resets it when it hands over, except where noted in
	 * updateMain.
	 */
	private int iEnterTimer;
	private TextBitmap loadImg;
	private TextBitmap loadGear;
	private TextBitmap loadbkg;
	private long loadStartTime;
	private int flyerIndex;
	public boolean initBusy;
	public int callBackRes;
	private AdvLoader adCl;
	private String[] texts;
	private TextBitmap faceTexture;
	private TextBitmap flyerTexture;
	private String inputText;
	private boolean setupDone;
	private AdvLoader advLoader;
	private boolean debugEnabled = false;
	private boolean cheatMode = false;
	private boolean ariKido = false;
	private int cursorIndex = 0;
	boolean anYet = false;
	private boolean ready = false;
	public int[] states = new int[50];
	public byte[] facs = new byte[300];
	public int[] posId = new int[30];
	public boolean[] isShown = new boolean[30];
	public short[][] catTimers;
	public int[] indexTable;
	public short[] idxBuf;
	public String[] soundNames;
	public TextBitmap[] cellImg;
	public Sprite[] sprites;
	public TextBitmap[] catBitmap;
	public int[][][] ellipsePoints;
	public int[][] ellipseBounds;
	public int[] settings;
	public boolean mainReady;
	public String[] labels;
	public int[] params;
	public int[][] layoutTable;
	public int[][] animTable;
	public boolean[] catRegistered;
	public String[] baseNames;
	public int[][] catParams;
	public int[] catSize;
	int cycle;
	String[] logLines;
	String version;
	private boolean[] canOpen;
	boolean push;
	public int[] cellImgId;
	private boolean bBusy;
	private boolean checkAppUpd;
	private boolean canLoadMenu;
	private boolean canReset;
	private int[][][] hitRects;
	boolean sceneChanged;
	public int cursor;
	public boolean menuMoving;
	public int[] catFlags;
	public String[] catNames;
	public int[] catFlags2;
	public int[][] catData;
	public int[] catTargets;
	private int[][] bestScores;
	public boolean busy;
	private int gameStartCount;
	public GActivity activity;

	/**
	 * The helper constructors take only this, so paletteView.dataLoader can be linked only after
	 * both objects exist.
	 */
	private void onCreate() {

		initInternal();

		graphics = getGraphics();
		gsys = getGSystem();
		audio = getAudio();

		audio.setActivity(activity);
		audio.initSoundPool(12);

		paletteView = new PaletteView(this);
		dataLoader = new DataLoader(this);

		paletteView.dataLoader = dataLoader;
		paletteView.setLayout(50, 670, 320);
		paletteView.limit = 27;
		dataLoader.setCells(cellImgId.length, cellImgId);

		fadeEffect = new FadeEffect(this, 4);

		startGameLoop();

		advLoader = new AdvLoader(this, activity.pollHandler, activity.closeTask);
		adCl = new AdvLoader(this, activity.delayHandler, activity.resumeTask);

		// Fills the first 32 entries with 0..31. idxBuf must already hold at least 32 entries or
		// this throws.
		for (int i = 0; i < 32; i++) {
			idxBuf[i] = (short)(i);
		}

		obj = new ObjectDrawer(this);
		obj.enabled = true;

		gsys.setRecording(debugEnabled);

		stateBuffer = new StateBuffer();

		setupDone = false;
		bUseGetInfoForCard = false;

		rnd = new Random();
		// Seeding from the clock gives each run a different sequence, for example the title sprite
		// pattern and the face picks.
		rnd.setSeed(System.currentTimeMillis());

		version = "";
		// If the package lookup throws, version keeps the value set just above, and the title
		// shows the prefix alone.
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		}
		catch (Exception e) {
		}

		// Room for 16 points of three floats each. Only the first two floats of each point are
		// read below.
		float[] coordBuf = new float[16 * 3];
		graphics.fillCircle(coordBuf, 16, 0, 0, 125);
		// Seventeen points are taken with i % 16, so the 17th repeats the first and closes the
		// outline. The y value is squashed by 90/250: a point at y 125 becomes 125*90/250 = 45,
		// which gives the 250 by 90 box set in ellipseBounds[0].
		for (int i = 0; i < 17; i++) {
			ellipsePoints[0][i][0] = (int)coordBuf[i % 16 * 3 + 0];
			ellipsePoints[0][i][1] = (int)(coordBuf[i % 16 * 3 + 1] * 90 / 250);
		}

		graphics.fillCircle(coordBuf, 16, 0, 0, 185);
		// Same squash for the larger outline: 185*130/370 = 65, which matches the 370 by 130 box.
		for (int i = 0; i < 17; i++) {
			ellipsePoints[1][i][0] = (int)coordBuf[i % 16 * 3 + 0];
			ellipsePoints[1][i][1] = (int)(coordBuf[i % 16 * 3 + 1] * 130 / 370);
		}

		graphics.fillCircle(coordBuf, 16, 0, 0, 100);
		for (int i = 0; i < 17; i++) {
			ellipsePoints[2][i][0] = (int)coordBuf[i % 16 * 3 + 0];
			ellipsePoints[2][i][1] = (int)coordBuf[i % 16 * 3 + 1];
		}

		// fixed outlines when the computed points came back empty
		if ((ellipsePoints[0][0][0] == 0) && (ellipsePoints[0][0][1] == 0)) {
			// Same shape as the computed sets: three outlines of 17 points whose last point equals
			// the first, spanning 125 by 45, 185 by 65 and 100 by 100. Only the first point of
			// outline 0 is tested, but all three outlines are overwritten together.
			int[][][] awDef = {
				{
					{ 125, 0 },
					{ 115, 17 },
					{ 88, 31 },
					{ 47, 41 },
					{ 0, 45 },
					{ -47, 41 },
					{ -88, 31 },
					{ -115, 17 },
					{ -125, 0 },
					{ -115, -17 },
					{ -88, -31 },
					{ -47, -41 },
					{ 0, -45 },
					{ 47, -41 },
					{ 88, -31 },
					{ 115, -17 },
					{ 125, 0 },
				},
				{
					{ 185, 0 },
					{ 170, 24 },
					{ 130, 45 },
					{ 70, 60 },
					{ 0, 65 },
					{ -70, 60 },
					{ -130, 45 },
					{ -170, 24 },
					{ -185, 0 },
					{ -170, -24 },
					{ -130, -45 },
					{ -70, -60 },
					{ 0, -65 },
					{ 70, -60 },
					{ 130, -45 },
					{ 170, -24 },
					{ 185, 0 },
				},
				{
					{ 100, 0 },
					{ 92, 38 },
					{ 70, 70 },
					{ 38, 92 },
					{ 0, 100 },
					{ -38, 92 },
					{ -70, 70 },
					{ -92, 38 },
					{ -100, 0 },
					{ -92, -38 },
					{ -70, -70 },
					{ -38, -92 },
					{ 0, -100 },
					{ 38, -92 },
					{ 70, -70 },
					{ 92, -38 },
					{ 100, 0 },
				},
			};

			for (int i = 0; i < awDef.length; i++) {
				for (int j = 0; j < awDef[i].length; j++) {
					ellipsePoints[i][j][0] = awDef[i][j][0];
					ellipsePoints[i][j][1] = (awDef[i][j][1]);
				}
			}
		}

		// Each entry is x, y, width, height of a box centred on the origin. Outline 0 spans
		// -125..125 by -45..45, so it is 250 wide and 90 high.
		ellipseBounds[0][0] = (-125) ;
		ellipseBounds[0][1] = (-45);
		ellipseBounds[0][2] = (+125 * 2) ;
		ellipseBounds[0][3] = (+45 * 2);

		ellipseBounds[1][0] = (-185);
		ellipseBounds[1][1] = (-65);
		ellipseBounds[1][2] = (+185 * 2) ;
		ellipseBounds[1][3] = (+65 * 2) ;

		ellipseBounds[2][0] = (-100);
		ellipseBounds[2][1] = (-100);
		ellipseBounds[2][2] = (+100 * 2) ;
		ellipseBounds[2][3] = (+100 * 2) ;

		// shift the hit rectangles by the vertical margin
		for (int i = 0; i < hitRects.length; i++) {
			for (int j = 0; j < hitRects[i].length; j++) {
				// Indices 1 and 3 both move with the margin, so both hold y positions rather than
				// a size. Running this loop a second time would shift the rectangles again.
				hitRects[i][j][1] += graphics.marginY;
				hitRects[i][j][3] += graphics.marginY;
			}
		}

		// anYet picks the fade parameters. Both branches use 4 as the last value.
		if (anYet) {
			setFadeParams(2, 4, 4);
		}
		else {
			setFadeParams(1, 0, 4);
		}
	}

	private void clearScreen() {

		// The fourth argument acts as alpha, as the 64-then-setAlpha(255) overlay in drawTitle
		// shows, so this paints opaque black.
		graphics.setColorArgb(0, 0, 0, 255);
		graphics.fillVirtualArea();

	}

	/**
	 * When settings[1] is 0, defaults are written and saved, with settings[0] set to 6 so the
	 * stage chain below is skipped. The stages are separate ifs, not else-ifs, so one call runs
	 * every stage from the current one up to 6. For example, settings[0] == 3 runs stages 3, 4 and
	 * 5 and ends at 6. Each stage clears its own block of data and calls initEGL before moving on.
	 */
	private void updateState() {

		if (settings[1] == 0) {

			settings[0] = 6;
			settings[1] = 1;
			settings[2] = 7;
			settings[3] = 7;
			settings[4] = 1;
			settings[5] = 60;
			settings[6] = 0;
			settings[18] = 0;
			facs[0] = 100;

			// -1 marks an empty slot. updateSlots skips negative entries.
			for (int j = 0; j < posId.length; j++) {
				posId[j] = -1;
			}
			for (int i = 0; i < 5; i++) {
				logLines[i] = "";
			}
			settings[10] = 0;
			settings[11] = 0;
			settings[12] = 0;
			// Only entries 10..49 are cleared here. Entries 0..9 of states are left untouched.
			for (int i = 10; i < 50; i++) {
				states[i] = 0;
			}

			inputText = "";

			if (ariKido) {
				posId[1] = 13;
			}

			bonusCount = 0;
			settings[13] = 1;
			settings[16] = 0;
			for (int i = 0; i < 150; i++) {
				catSize[i] = 0;
			}
			saveGame(true);
		}

		if (settings[0] == 1) {
			throttleFrame();
			settings[0] = 2;
			// Only slots 10..29 are emptied at this stage. The first ten slots keep their ids.
			for (int j = 10; j < 30; j++) {
				posId[j] = -1;
			}
			settings[10] = 0;
			settings[11] = 0;
			settings[12] = 0;

			setFlag(30);
			setFlag(31);
			initEGL();
		}
		if (settings[0] == 2) {
			for (int i = 10; i < 50; i++) {
				states[i] = 0;
			}

			inputText = "";
			settings[0] = 3;
			initEGL();
		}
		if (settings[0] == 3) {
			settings[14] = 0;
			settings[16] = 0;
			for (int i = 0; i < 10; i++) {
				for (int j = 0; j < 30; j++) {
					bestScores[i][j] = -1;
				}
			}
			settings[0] = 4;
			initEGL();
		}
		if (settings[0] == 4) {
			throttleFrame();
			catParams[140][0] = 0;
			catParams[140][1] = 0;
			catParams[140][2] = 0;
			catTargets[140] = -1;
			settings[0] = 5;
			settings[18] = 0;
			for (int i = 0; i < 5; i++) {
				logLines[i] = "";
			}
			for (int i = 0; i < 150; i++) {
				for (int j = 0; j < 100; j++) {
					// Clears the upper half (columns 100..199) of each catData row and leaves
					// columns 0..99 as they were.
					catData[i][j + 100] = 0;
				}
			}
			initEGL();
		}
		if (settings[0] == 5) {
			for (int i = 0; i < 150; i++) {
				catSize[i] = 0;
			}
			settings[0] = 6;
			initEGL();
		}

		// Rewritten on every call, whatever was loaded.
		facs[0] = 100;
		// When cheatMode is on, these values are written and saved on every call.
		if (cheatMode) {
			settings[5] = 99999;
			settings[6] = 999;
			saveGame(true);
		}

		// Volumes are stored in tenths. The default of 7 gives 70.
		audio.setSoundVolume(settings[2] * 10);
		audio.setVolume2(settings[3] * 10);

	}


	private void updateLoading() {

		// A tap on any frame sets checkAppUpd, which lets the state-3 wait below end early. State
		// 0 clears it again.
		if (gsys.hasClick()) {
			checkAppUpd = true;
		}

		switch (loadState) {
		case 0:

			ready = false;
			push = false;

			// Releasing any textures left from an earlier pass before loading new ones keeps
			// repeat entries from holding stale handles.
			if (loadbkg != null) {
				gsys.releaseTexture(loadbkg);
				loadbkg = null;
			}

			if (loadImg != null) {
				gsys.releaseTexture(loadImg);
				loadImg = null;
			}
			if (loadGear != null) {
				gsys.releaseTexture(loadGear);
				loadGear = null;
			}

			loadImg = gsys.loadTextureByName("hplogo");
			loadGear = gsys.loadTextureByName("load_gear");

			loadState = 1;
			iEnterTimer = 0;
			fadeEffect.setTarget(0, 255, 0);
			fadeEffect.setTarget(0, 0, 64);

			checkAppUpd = false;

			break;

		case 1:
		{
			iEnterTimer++;

			// The counter reaches 9 on the ninth frame, so the logo shows for nine frames before
			// the timed wait starts.
			if (iEnterTimer > 8) {

				loadState = 2;
				loadStartTime = System.currentTimeMillis();
			}

		}
		break;
		case 2:

		{

			iEnterTimer++;

			// Waits until initBusy clears. The pending runnable is cancelled before resources load
			// so it cannot fire afterwards.
			if (!initBusy) {
				{
					if (activity.resultHandler != null) {
						activity.resultHandler.removeCallbacks(activity.pendingRunnable);
						activity.pendingRunnable = null;
					}

					loadResources();
					loadState = 3;
				}
			}
		}
		break;
		case 3:
		{

		}
		break;

		default:
			break;
		}


		// A second switch, so a move to state 3 in the first switch is timed on the same frame.
		switch (loadState) {
		case 3:
		{
			// Elapsed time in tenths of a second. A negative value, which happens if the clock
			// went backwards, is forced to 50 so the wait ends at once.
			long t = (System.currentTimeMillis() - loadStartTime) / 100;
			if (t < 0) {
				t = 50;
			}
			// Moves on after more than 3 s, or after more than 0.5 s once the screen has been
			// tapped. For example, 1.2 s gives t = 12, which passes only if there was a tap.
			if (t > 30 ||
				checkAppUpd && t > 5) {

				{
					iEnterTimer = 0;
					loadState = 4;

					activity.initBilling();

					setFadeParams(2, 4, 4);
				}
			}

		}
		break;
		default:
			break;
		}

	}

	private void drawLogo() {

		graphics.setColorArgb(255, 255, 255, 255);
		graphics.fillVirtualArea();

		if (loadImg != null) {
			graphics.drawGlyph(loadImg, 320.0F, 480.0F, 3);
		}

	}

	private void updateMain() {

		{
			switch (loadState) {
			case 0:

				{

					sceneChanged = false;
					push = false;
					openMenu = false;
					menuMoving = false;
					cursor = 0;
					menuVisible = false;
					flyerReady = false;

					cycle = 0;

					if (loadImg != null) {
						gsys.releaseTexture(loadImg);
						loadImg = null;
					}
					if (loadGear != null) {
						gsys.releaseTexture(loadGear);
						loadGear = null;
					}


					// The set-up block runs only on the first frame of this state. Later frames
					// only count up to the hand-over below.
					if (iEnterTimer == 0) {

						if (anYet) {
							onKeyDown(0);
						}
						fadeEffect.setTarget(2, 0, 255);

						canLoadMenu = false;
						canReset = false;

						sprites[3].setPatternIndex(rnd.nextInt(7));

						if (!anYet) {
							// With no save data, a prompt opens and the state jumps to 0x32. The
							// break skips the frame counter, so set-up runs again if the state
							// comes back with the timer at 0.
							if (!loadSaveData(false)) {
								startStage("\u672a\u53d1\u73b0\u5b58\u6863%r\u8981\u5236\u4f5c%r\u65b0\u7684\u5b58\u6863\u5417\uff1f", 0x8c);
								loadState = 0x32;
								break;
							}
							else {
								updateState();
							}
						}
						if (house == null) {

							// Works out to virtualWidth + 780. For example, a width of 640 gives
							// 1420.
							int rightBound = graphics.virtualWidth - 640 + 640 + 770 + 10;
							house = new ScrollController(gsys,
														 -graphics.marginX,
														 -graphics.marginY,
														 graphics.virtualWidth,
														 graphics.virtualHeight,
														 rightBound,
														 graphics.virtualHeight,
														 0.64f);
							house.setVerticalRange(-graphics.marginX,
												   -graphics.marginY - 200,
												   graphics.virtualWidth,
												   40);

							house.offset = scrollOffset;

						}

					}

					iEnterTimer++;
					if (iEnterTimer > 5) {

						stopGame();
						startGame();

						loadSaveData(true);
						gameStartCount = 0;

						if (!anYet) {

							dataLoader.loadEvent("evt00_data", "ENTRY_01_NEKO");
							// do-while, so the entry is processed at least once. The loop then
							// runs in this single frame until no events remain.
							do {
								dataLoader.processEvent();
							} while (dataLoader.remainingEvents() != 0);

						}

						// Registered entries with a null or empty name take the matching entry
						// from baseNames.
						for (int i = 0; i < 150; i++) {
							if (catRegistered[i]) {
								if ((catNames[i] == null) || (catNames[i].equals(""))) {
									catNames[i] = baseNames[i];
								}
							}
						}

						loadState = 1;
						iEnterTimer = 0;
					}
				}
				break;

			case 1:
			{
				loadFlyer();


				bBusy = false;
				gsys.loadResource(0, "img_face");
				// Only null entries are created, so frames already built are kept. Resource slot 0
				// is released right after use.
				for (int i = 0; i < 48; i++) {
					if (catBitmap[i] == null) {

						catBitmap[i] = gsys.createFrameTexture(0, i);
					}

				}
				gsys.releaseResource(0);


				loadState = 2;
			}

			break;
			case 2:
				// The slot refresh is split into two halves of 50 over two frames, to spread the
				// work.
				refreshSlots(1, 0, 50);
				loadState = 3;
				break;
			case 3:
				refreshSlots(1, 50, 50);
				loadState = 4;
				break;

			case 4:
				loadState = 5;
				break;
			case 5:
				if (!anYet) {

					dataLoader.loadEvent("evt00_data", "ENTRY_02_GOODS");
					do {
						dataLoader.processEvent();
					} while (dataLoader.remainingEvents() != 0);

					dataLoader.loadEvent("evt00_data", "ENTRY_03_SHOP");
					do {
						dataLoader.processEvent();
					} while (dataLoader.remainingEvents() != 0);

					dataLoader.loadEvent("evt00_data", "ENTRY_04_TAKARA");
					do {
						dataLoader.processEvent();
					} while (dataLoader.remainingEvents() != 0);

				}
				loadState = 6;
				break;
			case 6:
				loadGoodsImages(0);
				loadState = 7;
				break;


			case 7:
				resetFrameTimer();
				loadState = 8;
				break;


			case 8:
			{
				int count = 0;

				// When flag 6 is clear and time advances with nothing active, up to three more
				// advances are tried, stopping as soon as countActive finds one.
				if (!isFlag(6)) {
					if (advanceTime(false) > 0) {
						if (countActive() == 0) {
							while (count < 3) {
								count++;
								advanceTime(true);
								if (countActive() > 0) {
									break;
								}
							}
						}
					}

					updateSlots();
				}
				loadState = 9;
			}
				break;

			case 9:

				{
					// Sounds load in two halves over two frames. With an odd length such as 5, the
					// first pass loads 0..1 and the second loads 2..4.
					for (int i = 0; i < soundNames.length / 2; i++) {
						if (soundNames[i] != null) {
							audio.loadSound(soundNames[i], i);
						}
					}
					loadState = 10;
				}
				break;
			case 10:
				{
					for (int i = soundNames.length / 2; i < soundNames.length; i++) {
						if (soundNames[i] != null) {
							audio.loadSound(soundNames[i], i);
						}
					}
					loadState = 11;
				}
				break;
			case 11:
				{
					initEGL();
					loadRoomBackground(true);


					gsys.loadResource(0, "img_a_face");
					int[] a_seq = new int[30];
					int c;

					c = 0;
					for (int j = 0; j < 27; j++) {
						// Collects the indices among the first 27 whose flags in both arrays are
						// nonzero. The array of 30 is large enough for all 27.
						if (catFlags[j] != 0 && catFlags2[j] != 0) {
							a_seq[c++] = j;
						}
					}


					// Adding index 0 when nothing matched keeps c above zero, because
					// rnd.nextInt(0) would throw.
					if (c == 0) {
						a_seq[c++] = 0;
					}


					if (faceTexture != null) {
						gsys.releaseTexture(faceTexture);
					}
					faceTexture = gsys.createFrameTexture(0, a_seq[rnd.nextInt(c)]);
					gsys.releaseResource(0);

					// The flyer is picked the same way, but only when ads are not disabled.
					// flyerIndex keeps the chosen frame.
					if (!(activity.adsDisabled)) {
						gsys.loadResource(0, "img_flyer");
						a_seq = new int[30];

						c = 0;
						for (int j = 0; j < 27; j++) {
							if (catFlags[j] != 0 && catFlags2[j] != 0) {
								a_seq[c++] = j;
							}
						}

						if (c == 0) {
							a_seq[c++] = 0;
						}


						if (flyerTexture != null) {
							gsys.releaseTexture(flyerTexture);
						}
						flyerIndex = a_seq[rnd.nextInt(c)];
						flyerTexture = gsys.createFrameTexture(0, flyerIndex);

						flyerReady = true;

						gsys.releaseResource(0);
					}
					iEnterTimer = 0;


					setFadeParams(3, 4, 4);
					mainReady = true;
					anYet = false;
					canOpen[0] = true;
					canOpen[1] = true;
					facs[0] = 100;
					loadState = 12;

					// -1 means no entry is selected when the main scene starts.
					cursorIndex = -1;

					countSavedPhotos();
				}

				break;

			case 0x32:

				if (!busy) {

					// callBackRes 0 is the first dialog choice. It loads and upgrades the data,
					// builds the scroll controller if needed, and returns to state 0 with the
					// timer at 1, so the one-time set-up block is skipped there.
					if (callBackRes == 0) {
						loadSaveData(true);
						updateState();

						if (house == null) {

							int rightBound = graphics.virtualWidth - 640 + 640 + 770 + 10;

							house = new ScrollController(gsys,
														 -graphics.marginX,
														 -graphics.marginY,
														 graphics.virtualWidth,
														 graphics.virtualHeight,
														 rightBound,
														 graphics.virtualHeight,
														 0.64f);
							house.setVerticalRange(-graphics.marginX,
												   -graphics.marginY - 200,
												   graphics.virtualWidth,
												   40);

							house.offset = scrollOffset;

						}

						iEnterTimer = 1;
						loadState = 0;
						break;
					}
					// Any other answer opens the second prompt, and the answer is read in state
					// 0x33.
					startStage("\u7ed3\u675f\u6e38\u620f\u5417\uff1f%r\u9009\u62e9\u300c\u5426\u300d%r\u7ee7\u7eed\u6e38\u620f", 0x8c);
					loadState = 0x33;

				}
				break;

			case 0x33:
			{
				if (!busy) {
					// Answer 0 fades out and exits four frames later through state 0x34. Any other
					// answer returns to state 0 with the timer at 0, which reloads and can show
					// the first prompt again.
					if (callBackRes == 0) {
						loadState = 0x34;
						iEnterTimer = 0;
						fadeEffect.setTarget(0, 255, 64);
						break;
					}
					loadState = 0;
					iEnterTimer = 0;
				}
			}

			break;

			case 0x34:

				iEnterTimer++;
				if (iEnterTimer > 4) {
					exitGame();
				}

				break;

			default:
				break;
			}

		}
	}

	private void drawTitle() {

		graphics.setColorArgb(255, 255, 255, 255);
		graphics.fillVirtualArea();

		//版本号
		graphics.setColorRgb(22, 16, 0);
		graphics.setTextSize(20);
		graphics.drawText("Ver. " + version, 10 - graphics.marginX, 10 - graphics.marginY, 0);

		graphics.drawGlyph(cellImg[246], 320.0F, graphics.virtualHeight - graphics.marginY, 9);

		graphics.drawGlyph(cellImg[249], 320.0F, 260.0F, 1);
		// Ten marks zig-zag between y 571 and 616. Mark i is filled when loadState - 1 > i, so
		// loadState 5 fills marks 0..3. Dialog states (20 and above) show all marks unfilled.
		if (loadState < 20) {
			for (int i = 0; i < 10; i++) {
				graphics.drawGlyph((loadState - 1) > i ? cellImg[248] : cellImg[247],
							i * 50 + 70,
							((i & 01) * 45) + 571,
							0);
			}
		}
		else {
			for (int i = 0; i < 10; i++) {
				graphics.drawGlyph(cellImg[247],
							i * 50 + 70,
							((i & 01) * 45) + 571,
							0);
			}
		}
		sprites[3].draw(graphics, 540, graphics.marginY + 882, 0, 0);

		// 50 and 51 are the dialog states 0x32 and 0x33. The dark overlay appears only once the
		// dialog is no longer busy, and setAlpha restores full opacity afterwards.
		if (((loadState == 50) || (loadState == 51)) && !busy) {
			graphics.setColorArgb(0, 0, 0, 64);
			graphics.fillVirtualArea();
			graphics.setAlpha(255);
		}

	}

	/**
	 * Counts both timers of every registered entry down toward zero. Index 2 fires once, on the
	 * step from 1 to 0: it calls addReward and writes a log line. A timer already at 0 stays idle.
	 */
	private void updateTimers() {
		for (int i = 0; i < 150; i++) {
			if (catRegistered[i]) {
				if (catTimers[i][3] > 0) {
					catTimers[i][3]--;
				}
				if (catTimers[i][2] > 0) {
					catTimers[i][2]--;
					if (catTimers[i][2] == 0) {
						addReward(i, true);
						addLogLine(baseNames[i] + "返回");
					}
				}
			}
		}
	}

	/**
	 * Only occupied slots are updated. Empty slots (-1) keep their previous isShown value.
	 */
	private void updateSlots() {
		for (int i = 0; i < posId.length; i++) {
			if (posId[i] >= 0) {
				isShown[i] = setRowVisible(i, true);
			}
		}
	}

	/**
	 * Counts entries that are both registered and active, out of the fixed range of 150. Case 8 in
	 * updateMain uses this count.
	 */
	private int countActive() {
		int activeCount = 0;
		for (int j = 0; j < 150; j++) {
			if (catRegistered[j] && isActive(j)) {
				activeCount++;
			}
		}

		return activeCount;
	}
}
