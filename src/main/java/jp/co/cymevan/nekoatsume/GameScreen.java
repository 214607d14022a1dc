/*
 * Declares the state of a screen class built on the engine's GameLoopView: a few private static
 * constants fixed when the class loads, then many instance fields for engine objects, input,
 * panels, lookup tables and flags. The class body holds only declarations, so every field has
 * either the initializer written here or the Java default (0, false, 0.0 or null) until something
 * assigns it. Many fields are public or package-private, so other classes can read and write them
 * directly, and the declarations enforce no order between those writes. Arrays are allocated here
 * only where a size is given; the rest stay null.
 */
package jp.co.cymevan.nekoatsume;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.engine.ScrollGrid;
import jp.co.cymevan.engine.SoundManager;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.engine.TouchSurface;
import jp.co.cymevan.game.ScrollController;

/**
 * Extends GameLoopView and adds no methods of its own, so every behaviour of an instance comes
 * from the superclass; the body below only adds fields.
 */
public class GameScreen extends GameLoopView {

    /**
     * Four fixed ints. The final modifier fixes the array reference, not its elements; because the
     * array is private, only code in this class could overwrite an element.
     */
    private static final int[] bounds = { 286, 242, 246, 164 };

    /**
     * Five fixed ints under the same rule as bounds. Since the array is static, a write to an
     * element would change it for every instance at once.
     */
    private static final int[] logListArea = {0x28, 0x8C, 0x208, 0x2B8, 0x23A};

    /**
     * Read once at class initialization. This is the content URI that MediaStore exposes for
     * images on the primary external volume, kept as a constant so it is not looked up again.
     */
    private static final Uri externalImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Built once when the class loads by appending "/Neko Atsume" to the external storage root.
     * For a root of /storage/emulated/0 it becomes /storage/emulated/0/Neko Atsume. Because it is
     * static final, a later change of the root is not picked up. It is only a path string, and
     * nothing here creates the directory.
     */
    private static final String albumDirectory =
            Environment.getExternalStorageDirectory().toString() + "/" + "Neko Atsume";

    public DataLoader dataLoader;

    private int state;

    public int catLevel;

    /**
     * The engine objects canvas, sound and touch are not created here and start null. Any call on
     * one of them before it is assigned throws NullPointerException.
     */
    public GlCanvas canvas;

    public SoundManager sound2;

    public TouchSurface touch;

    public PaletteView scriptWindow;

    public BillingSession coinBilling;

    public ObjectDrawer sprites;

    public int command;

    /**
     * Left null instead of being constructed at declaration, so it must be assigned before any
     * number is drawn from it.
     */
    public Random random;

    public int frameTicks;

    public Sprite giftCatSprite;

    int selectedSlot;

    /**
     * These package-private ints start at 0, so other classes in jp.co.cymevan.nekoatsume can
     * read and change them.
     */
    int changeItem;

    private int stateTimer;

    boolean draggingFrame;

    int savedScrollOffset;

    int coinPackIndex;

    boolean menuOpen;

    int menuCursor;

    int changePlace;

    int dragStart;

    public StateBuffer gameData;

    jp.co.cymevan.game.ScrollController lowerPanel;

    ScrollController house;

    /**
     * gameOver, advanceFlag and isReady are public and start false.
     */
    public boolean gameOver;

    public boolean advanceFlag;

    public String savedPath;

    jp.co.cymevan.engine.TextBitmap headerBitmap;

    int cursorX;

    int cursorY;

    /**
     * Defaults to 0.0f, not 1.0f, so using it as a multiplier before it is set multiplies any size
     * down to 0.
     */
    float zoomScale;

    int giftCatX;

    int giftCatIndex;

    boolean fadeIn;

    boolean fadeOut;

    boolean fadeDone;

    InfoPanel albumMenu;

    public int yesNoOffsetY;

    int coinDelta;

    int coinTimer;

    boolean coinVisible;

    int bounceStep;

    boolean bouncing;

    InfoPanel bounceAnimation;

    private InfoPanel goodsListPager;

    InfoPanel albumScroller;

    private int pickedCell;

    private int goodsPageCount;

    TextBitmap giftTexture;

    private TextBitmap buttonSprite;

    private jp.co.cymevan.engine.TextBitmap frameSprite;

    private int goodsListPage;

    private int bedY;

    /**
     * Held as a long because a millisecond count stored in an int overflows after 2^31 ms, which
     * is about 24.8 days.
     */
    private long elapsedMs;

    float giftScale;

    public int bonusItems;

    public int pinchGrowth;

    public int frameGrowth;

    private int eventIndex;

    private int eventPhase;

    private int eventTimer;

    private int eventStep;

    private InfoPanel shopPager;

    private int pageTotal;

    private int visitorCount;

    private int cameraFrame;

    private int srcHeight;

    private int srcWidth;

    private int deleteIndex;

    private boolean deleting;

    private Intent pendingIntent;

    private int drawY;

    private int drawX;

    /**
     * Also a long starting at 0. Subtracting it from a current time before it is set yields the
     * full time value rather than a short interval.
     */
    private long startTime;

    private boolean atEnd;

    public int procId;

    public int nextProcId;

    private InfoPanel bowlAnimation;

    private int bowlFrame;

    private InfoPanel giftPanel;

    private InfoPanel noticePanel;

    private int noticeX;

    private int noticeY;

    private int noticeWidth;

    private int noticeHeight;

    private int noticeTimer;

    private int houseFrame;

    private int fadeInSteps;

    private jp.co.cymevan.game.ScrollController pageScroller;

    private int menuButtonIndex;

    public int actionResult;

    private InfoPanel confirmPanel;

    private int confirmChoice;

    private boolean confirmed;

    private int flingCount;

    private float animScale;

    private int touchX;

    private int touchY;

    private int touchTime;

    private int prevTouchX;

    private int prevTouchY;

    private int prevInputFlags;

    private int inputFlags;

    private String messageText;

    private int[] messageColors;

    int albumPage;

    private TextBitmap faceTexture;

    private TextBitmap flyerTexture;

    private int albumCount;

    private String playerName;

    private int imageIndex;

    private int shareState;

    private int shareResult;

    private int loadStep;

    private boolean loading;

    private int loadProgress;

    private int catbookView;

    private int photoX;

    private int photoY;

    private jp.co.cymevan.engine.TextBitmap photoSprite;

    private Bitmap photoBitmap;

    private int photoRotation;

    private float photoScale;

    /**
     * photoScale and photoAlpha start at 0.0f, like every float in this class without an
     * initializer.
     */
    private float photoAlpha;

    private boolean photoSaved;

    private int saveCount;

    private int saveResult;

    private String saveFileName;

    private int saveStep;

    private boolean saving;

    private int linkState;

    private jp.co.cymevan.game.ScrollController listScroller;

    /**
     * pausedByDialog and resumeRequested are package-private and start false.
     */
    boolean pausedByDialog;

    private AdvLoader appAdLoader;

    private int adState;

    /**
     * The show flags are set to false explicitly, which matches the default. Each is an
     * independent boolean, so nothing in these declarations stops several of them from being true
     * at the same time.
     */
    private boolean showMenu = false;

    private boolean showAlbum = false;

    private boolean showShop = false;

    private boolean showNotice = false;

    private boolean showGift = false;

    private boolean showSettings = false;

    private boolean showHelp = false;

    private boolean showCredits = false;

    private boolean showCamera = false;

    private boolean showLink = false;

    private boolean showLog = false;

    private int tapCount = 0;

    private int tapTimer = 0;

    /**
     * The only flag in this group that starts true. Every neighbouring boolean starts false.
     */
    private boolean soundEnabled = true;

    private boolean vibrating = false;

    private boolean resumed = false;

    /**
     * The only float in the class given a non-zero start value. As a multiplier, 1.5F turns a step
     * of 10 into 15.
     */
    private float cellScale = 1.5f;

    public int mode = 0;

    /**
     * A one-element array allocated for each instance. Its only slot is null until a Sprite is
     * stored there, and any index of 1 or higher throws ArrayIndexOutOfBoundsException.
     */
    public jp.co.cymevan.engine.ScrollGrid[] catSprites = new jp.co.cymevan.engine.ScrollGrid[1];

    /**
     * settings, counts and saveBuffer are zero-filled buffers created for each instance, with 10,
     * 50 and 300 elements. Valid indexes run from 0 to size minus 1.
     */
    public int[] catPositions = new int[10];

    public int[] flagBits = new int[50];

    public byte[] flags = new byte[300];

    /**
     * slotIds, slotFlags and slotLocked all have length 30, so one index from 0 to 29 addresses
     * the matching slot in each. Resizing one array without the others breaks that pairing.
     */
    public int[] areaByPlace = new int[30];

    public boolean[] slotFlags = new boolean[30];

    public boolean[] slotLocked = new boolean[30];

    /**
     * From here on, arrays have no initializer and stay null. Once assigned, the rows of a nested
     * array such as short[][] or int[][][] may have different lengths, so code should check each
     * row's length.
     */
    public short[][] catData;

    public String[][] groupImageNames;

    public short[][] groupImageIds;

    public int[] groupMasks;

    public AnimationPlayer[] albumSlots;

    public String[] labels;

    public byte[][] bytePairs;

    public short[] idxBuf;

    public short[] itemSizes;

    public String[] soundNames;

    public TextBitmap[] images;

    public Sprite[] animators;

    public Sprite[] itemSprites;

    public Sprite[] catSprites2;

    public TextBitmap[] catImages;

    public int[][][] layoutTables;

    public int[][][] ellipsePoints;

    public int[][] ellipseBounds;

    public String[] messageTexts;

    public int[] stats;

    public long[] timestamps;

    public String[] currentText;

    public boolean dataLoaded;

    public boolean inCoinShop;

    public boolean busy;

    public String[] itemNames;

    public int[] goodsPictureIds;

    public String[][] goodsTexts;

    public boolean[] goodsConsumable;

    public int[] animIndex;

    public int[][] animFrameIds;

    public byte[] itemTypes;

    public byte[] goodsCategories;

    public int[][] goodsSpots;

    public int[] goodsSpotCounts;

    public int[] goodsIds;

    public int[] spotGoods;

    public int[] guestTimers;

    /**
     * A three-level array, so layoutRects[a][b][c] needs non-null rows at both outer levels before
     * the innermost index can be read.
     */
    public int[][][] catLayouts;

    public int[] spotLayoutCounts;

    public int[] achievementFlags;

    public TextBitmap[] itemImages;

    public TextBitmap[] bitmaps;

    public int[][] shopItemIds;

    public int[][] shopAmounts;

    public boolean[][] shopGoldFlags;

    public int[][] shopItemPrices;

    public int[] shopItemCounts;

    public String[] animNames;

    public int[] animDelays;

    public int[] animLoops;

    public TextBitmap[] animSprites;

    public int[] spotIds;

    public int[] spotRewards;

    public int[] spotHolidayBonuses;

    public int[] spotSpringBonuses;

    public int[] animEnds;

    public int[] animSteps;

    public int[] animPhases;

    public int[] animGroups;

    public int[] spotChances;

    public boolean[] unlockedFlags;

    public String[] baseNames;

    public String[] catInfo;

    public String[] catNames2;

    public String[] imageNames;

    public short[] nekoSpecialIds;

    public short[] catImageIds;

    public short[] catScores;

    public short[] catIndex;

    public short[] frameCounts;

    public short[] frameDelays;

    public short[][] frameRects;

    public int[] slotCounts;

    public short[][] chanceTable;

    public int[] spotWeightTotals;

    public int[][] albumBits;

    public long[] catLastSeen;

    public int[] albumExtraPages;

    public int[] albumCounts;

    public short[][] pendingGifts;

    public int[][] textLineIds;

    public String[][] labels3;

    public boolean[][] labelEnabled;

    public int[][] textLineHeights;

    public int[][] imageIndices;

    public int[] textHeights;

    /**
     * rewardTable through optionValues are package-private and start null. The list booleans start
     * false, and listTop and listBottom start at 0.
     */
    int[] pageX;

    int[] treasureIconIds;

    String[] treasureNames;

    String[] treasureTexts;

    int[] treasureFrameIds;

    int[] treasureTypes;

    int[] treasureIndexByType;

    int[] catSlot;

    boolean[] queueActive;

    int[][] holidayDates;

    boolean albumActive;

    boolean buttonsShown;

    boolean overDeleteButton;

    boolean overMoveButton;

    boolean overShareButton;

    int cycle;

    int bowlIndex;

    String[] enteredCodes;

    int[] stampReward;

    String version;

    private boolean[] canOpen;

    /**
     * bgmOn and seOn are package-private and start false, while soundEnabled above starts true.
     */
    boolean adShown;

    boolean adLoaded;

    public int[] cells;

    private boolean isMenuOpen;

    boolean flashRequested;

    private boolean checkAppUpd;

    private int[] backgroundIds;

    private String[][][] haikeiImageNames;

    private int[] haikeiCounts;

    private int[] roomOrder;

    private int[] bowlTimerStats;

    private boolean canExit;

    private boolean canConfirm;

    private int[][] buttonLayouts;

    private int[][][] subChoices;

    private boolean dialogOpen;

    private int holdFrames;

    private boolean isDragging;

    private int directCat;

    private int[][] drawOrder;

    private int[][][] coordinateSets;

    private int[][] roomSlotTypes;

    private int[][] roomOffsets;

    private int[][][] eventTable2;

    private int[][] roomOrnamentPos;

    private boolean captureBusy;

    int currentStage;

    boolean blocked;

    public int cursor;

    public boolean active;

    public boolean isReady;

    public int[] catVisitCounts;

    public int[] itemLevels;

    public String[] catGivenNames;

    public int[] albumStatus;

    public int[][] frames;

    public int[] coverPhotoSlots;

    private int[] listedCats;

    private int[][] slotPositions;

    private TextBitmap[] cachedBitmaps;

    private TextBitmap[] coverImages;

    private int adviceButtonX;

    private int adviceButtonY;

    private float alphaScale;

    private int[] iconIds;

    private int[][] gridPositions;

    private int pageIndex;

    private int hoverIndex;

    private boolean fromTitle;

    /**
     * The URL strings start null. Joining a null String with + in Java gives the text "null"
     * instead of throwing, so baseUrl + "x" yields "nullx".
     */
    public String aikotobaUrl;

    public String enqueteUrl;

    public String dailyUrl;

    public String baseUrl;

    private String[] houseStyleNames;

    private int[] houseStyleCosts;

    private int[] houseStyleIcons;

    private String[] shopCategoryNames;

    private int[] shopCategoryCosts;

    private int[] shopCategoryIcons;

    private int[][] stylePlacements;

    private int[][] cellPositions;

    private String[] coinPackLabels;

    private int[] coinPackIds;

    private int[] goodsListIds;

    private boolean[] goodsInUse;

    private boolean editing;

    private boolean exitRequested2;

    private boolean[] isSelected;

    private int[] messageIds;

    private int[][] messageTriggers;

    private int[] layout;

    private TextBitmap[] iconBitmaps;

    private float[][] visitorRects;

    private int[] albumOfItem;

    private boolean settingsOpen;

    private int[] musicSliderPos;

    private int[] effectSliderPos;

    private boolean infoOpen;

    private String[] otherAppPackages;

    private String todayCode;

    private String todayCodeMessage;

    private int[] bonusRects;

    private int[] rewardTable;

    private int pendingProc;

    private boolean fading;

    private int fadeInLength;

    private boolean isPlayingBgm;

    private int[] bestIndices;

    private int[] digitImageIds;

    private int[] digitMetrics;

    private String[] messageLines;

    private boolean systemMessageOpen;

    private boolean isAdShown;

    private int adviceId;

    /**
     * Public and false by default until assigned.
     */
    public boolean yesNoOpen;

    private String[] yesNoLines;

    private int[] dialogLayout;

    private int[] savedRgb;

    private int logCount;

    private String[] logTexts;

    private int[] bonusIds;

    private int[] bonusChances;

    private TextBitmap[] bonusImages;

    private int[] adIds;

    private String[] adUrls;

    private String[] adTexts;

    private int[][] creditGrid;

    /**
     * Public and null until assigned. Like the other engine and platform references, it must be
     * set before anything dereferences it.
     */
    public GActivity activity;

	// Fields that GameScreen.java did not declare, gathered from the pieces that use them.
	static final int MODE_MOVE = 1;
	static final int MODE_NORMAL = 0;
	static final int MODE_PAGE = 3;
	static final int MODE_PHOTO = 2;
	private boolean hintShown;
	private int adIndex;
	public boolean adRequested;
	public boolean adviceShown;
	public int pendingGiftCount;
	private String aikotobaText;
	int albumCursor;
	private int albumCat;
	InfoPanel albumListPanel;
	boolean anYet = false;
	private boolean ariKido = false;
	private boolean autoSelect = false;
	private int captureShiftX;
	private InfoPanel giftListPanel;
	private int bonusCount;
	private boolean bonusDisabled = false;
	private int hintStep;
	private int bonusPoints;
	private InfoPanel styleListPanel;
	boolean bUseGetInfoForCard;
	private int nextState;
	private int cameraMode;
	private AdvLoader campaignTask;
	private int categoryFilter;
	int[] styleIcons;
	boolean catSelected;
	boolean gridScrollable;
	private boolean cheatMode = false;
	private int pinchCooldown;
	private int currentItemIndex;
	private int cursorIndex = 0;
	private int dragPointer;
	private int delayCounter;
	private int deleteSlot;
	public CodeConnectTask codeTask;
	int dialogHeight;
	private ExManager flyerLoader;
	int dialogWidth;
	private int goodsListCount;
	private int dragSlot;
	private int drawMode;
	int edgeHoldCount;
	private boolean lowQuality;
	private boolean exitPending = false;
	int expandedHouseX;
	private int fadeCounter;
	public FadeEffect fader;
	private int fileDataLength;
	String[] styleNames;
	private boolean filterApplied = false;
	boolean finished2 = false;
	boolean firstRun = false;
	private int purchaseIndex;
	private boolean yesNoDrawn;
	private int yesNoDelay;
	private int flyerIndex;
	public boolean flyerReady;
	private int autoShotIndex = 0;
	private int layerBeforeYesNo;
	private TextBitmap frameImage;
	private int framedVisitor;
	private boolean gridVisible = true;
	public int goodsCount;
	boolean hasBadge;
	boolean hasBonusA;
	boolean hasBonusB;
	boolean hasBonusC;
	private boolean holdingTouch = false;
	int holidayCount;
	private InfoPanel catListPager;
	public boolean connectPending;
	private Intent inputIntent;
	int itemCount;
	private int listedCatCount;
	private int[] itemPrices;
	private boolean justSelected;
	private int lastInputFlags;
	private int lastPage;
	private ScrollController listView;
	private TextBitmap loadbkg;
	public boolean loadFinished;
	private TextBitmap loadGear;
	private TextBitmap loadImg;
	private long loadStartTime;
	private int catListPageCount;
	public boolean menuVisible;
	private int replyKind;
	private int messageLevel;
	private int codeId;
	public boolean openMenu;
	private int overlayIndex;
	int albumPageCount;
	private int pageNo;
	public boolean pendingFlag;
	int pendingIndex;
	public CodeConnectTask pendingLink;
	int photoPageCount;
	private float dragStartY;
	private float dragStartX;
	private boolean ready = false;
	private boolean rewardReady = false;
	public boolean interstitialBusy;
	public boolean screenDimmed;
	private int scrollDelta;
	int scrollOffset;
	private int bannerStep;
	private int selectedEntry;
	int treasureIndex;
	private int selectedItem;
	private int autoShotLimit = 0;
	private boolean setupDone;
	private boolean swipeLatched;

/*
 * Builds the main game view by passing the activity to GameLoopView, then giving every field of
 * GameScreen either a zeroed fixed-size buffer or a constant lookup table. Most state is kept in
 * parallel arrays that share one length, so a single index (0..149, 0..199, 0..299 and so on)
 * reaches the same record in each of them, and code that uses them must keep those indices in
 * range and consistent. Several tables mark empty or ended entries with -1, or put a count in the
 * first element, instead of storing a separate length. The activity field is set last, after all
 * tables exist.
 */
/**
 * State is held in public or package-private arrays, so other classes read and write these buffers
 * directly. Changing an array's size in the constructor changes the valid index range for every
 * caller.
 */
    int stateCounter;
    /**
     * Needs a usable activity. It goes to GameLoopView together with 40, 640 and 960, and is
     * stored in the activity field as the final step. Every array field gets a new array here, so
     * separate GameScreen instances never share these buffers.
     */
    public GameScreen(GActivity activity) {
        super(activity, 40, 640, 960);
        // Passing the dimension array {150, 9} to Array.newInstance builds the same rectangular
        // array as new short[150][9]: 150 rows of nine zeros. The variable iArr is reused below
        // with new contents.
        int[] iArr = {150, 9};
        catData = (short[][]) Array.newInstance(Short.TYPE, iArr);
        groupImageNames = new String[19][];
        groupImageIds = new short[19][];
        groupMasks = new int[352];
        albumSlots = new AnimationPlayer[0];
        labels = new String[0];
        // Dimensions 0 and 2 give an outer array of length zero. No two-byte rows are ever
        // created, because there are no rows to hold them.
        bytePairs = (byte[][]) Array.newInstance(Byte.TYPE, 0, 2);
        idxBuf = new short[32];
        itemSizes = new short[]{0, 3, 1, 2};
        soundNames = new String[12];
        images = new TextBitmap[352];
        animators = new Sprite[4];
        itemSprites = new Sprite[131];
        catSprites2 = new Sprite[150];
        catImages = new TextBitmap[48];
        layoutTables = new int[1][][];
        // With iArr now {3, 17, 2}, pointTable becomes 3 blocks of 17 rows of two ints each, which
        // is 102 zeroed values.
        iArr = new int[]{3, 17, 2};
        ellipsePoints = (int[][][]) Array.newInstance(Integer.TYPE, iArr);
        int[] iArr2 = new int[]{3, 4};
        ellipseBounds = (int[][]) Array.newInstance(Integer.TYPE, iArr2);
        messageTexts = new String[90];
        stats = new int[19];
        timestamps = new long[2];
        currentText = new String[1];
        dataLoaded = false;
        inCoinShop = false;
        busy = false;
        itemNames = new String[300];
        goodsPictureIds = new int[300];
        // 300 rows of two Strings, all null until set, so callers must handle null before calling
        // String methods on an element.
        goodsTexts = (String[][]) Array.newInstance(String.class, new int[]{300, 2});
        goodsConsumable = new boolean[300];
        animIndex = new int[300];
        animFrameIds = (int[][]) Array.newInstance(Integer.TYPE, new int[]{300, 3});
        itemTypes = new byte[300];
        goodsCategories = new byte[300];
        goodsSpots = (int[][]) Array.newInstance(Integer.TYPE, new int[]{210, 10});
        goodsSpotCounts = new int[210];
        goodsIds = new int[200];
        spotGoods = new int[200];
        guestTimers = new int[200];
        // 200 records of 6 rows by 3 ints, which is 3,600 zeroed ints.
        catLayouts = (int[][][]) Array.newInstance(Integer.TYPE, new int[]{200, 6, 3});
        spotLayoutCounts = new int[200];
        achievementFlags = new int[46];
        itemImages = new TextBitmap[120];
        bitmaps = new TextBitmap[120];
        // All four 20-by-200 tables are created with the same dimension values. A (group, step)
        // pair that is valid in one of them is therefore valid in the other three.
        shopItemIds = (int[][]) Array.newInstance(Integer.TYPE, new int[]{20, 200});
        shopAmounts = (int[][]) Array.newInstance(Integer.TYPE, new int[]{20, 200});
        shopGoldFlags = (boolean[][]) Array.newInstance(Boolean.TYPE, new int[]{20, 200});
        shopItemPrices = (int[][]) Array.newInstance(Integer.TYPE, new int[]{20, 200});
        shopItemCounts = new int[20];
        animNames = new String[20];
        animDelays = new int[20];
        animLoops = new int[20];
        animSprites = new TextBitmap[12];
        // The nine 200-length spot arrays from spotIds to spotChances are parallel and
        // share the index range 0..199.
        spotIds = new int[200];
        spotRewards = new int[200];
        spotHolidayBonuses = new int[200];
        spotSpringBonuses = new int[200];
        animEnds = new int[200];
        animSteps = new int[200];
        animPhases = new int[200];
        animGroups = new int[200];
        spotChances = new int[200];
        unlockedFlags = new boolean[150];
        baseNames = new String[150];
        catInfo = new String[150];
        catNames2 = new String[150];
        imageNames = new String[150];
        nekoSpecialIds = new short[150];
        catImageIds = new short[150];
        catScores = new short[150];
        catIndex = new short[150];
        frameCounts = new short[150];
        frameDelays = new short[150];
        frameRects = (short[][]) Array.newInstance(Short.TYPE, new int[]{150, 6});
        slotCounts = new int[6];
        // Allocates 150 × 200 shorts in one call, which is the largest table built here apart from
        // frames, which holds the same number of ints.
        chanceTable = (short[][]) Array.newInstance(Short.TYPE, new int[]{150, 200});
        spotWeightTotals = new int[200];
        albumBits = (int[][]) Array.newInstance(Integer.TYPE, new int[]{150, 3});
        catLastSeen = new long[150];
        albumExtraPages = new int[150];
        albumCounts = new int[150];
        pendingGifts = (short[][]) Array.newInstance(Short.TYPE, new int[]{100, 4});
        // The four 30-by-64 tables and labels3 are built with identical dimensions, so a (row,
        // column) pair carries across all of them.
        textLineIds = (int[][]) Array.newInstance(Integer.TYPE, new int[]{30, 64});
        labels3 = (String[][]) Array.newInstance(String.class, new int[]{30, 64});
        labelEnabled = (boolean[][]) Array.newInstance(Boolean.TYPE, new int[]{30, 64});
        textLineHeights = (int[][]) Array.newInstance(Integer.TYPE, new int[]{30, 64});
        imageIndices = (int[][]) Array.newInstance(Integer.TYPE, new int[]{30, 64});
        textHeights = new int[30];
        pageX = new int[3];
        treasureIconIds = new int[50];
        treasureNames = new String[50];
        treasureTexts = new String[50];
        treasureFrameIds = new int[50];
        treasureTypes = new int[50];
        treasureIndexByType = new int[50];
        catSlot = new int[50];
        queueActive = new boolean[50];
        // 100 rows of three ints, zeroed. affinityTable also has 100 rows but holds four shorts
        // per row.
        holidayDates = (int[][]) Array.newInstance(Integer.TYPE, new int[]{100, 3});
        albumActive = false;
        buttonsShown = false;
        overDeleteButton = false;
        overMoveButton = false;
        overShareButton = false;
        cycle = 0;
        bowlIndex = 0;
        enteredCodes = new String[5];
        stampReward = new int[5];
        version = "";
        canOpen = new boolean[2];
        adShown = false;
        adLoaded = false;
        // RGB colour palette
        cells = new int[]{0, 16777215, 16711680, 255, 3000621, 16776960, 46335, 16714480, 15754480, 15731440, 8421504, 8529485, 16753408};
        isMenuOpen = false;
        flashRequested = false;
        checkAppUpd = false;
        // Twelve consecutive values from 48 to 59. This matches the twelve names in each family of
        // haikeiImageNames, so one index in 0..11 fits both.
        backgroundIds = new int[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59};
        // The array is shaped [2][6][12]. The second block repeats the first with an "_s" variant
        // in each name, each block holds six name families, and each family holds twelve names
        // numbered 00 to 11. The index order is [block][family][number]; putting a family index in
        // the first position fails above 1, because only two blocks exist.
        haikeiImageNames = new String[][][]{new String[][]{new String[]{"sysimg_haikei_00", "sysimg_haikei_01", "sysimg_haikei_02", "sysimg_haikei_03", "sysimg_haikei_04", "sysimg_haikei_05", "sysimg_haikei_06", "sysimg_haikei_07", "sysimg_haikei_08", "sysimg_haikei_09", "sysimg_haikei_10", "sysimg_haikei_11"}, new String[]{"sysimg_haikei_snow_00", "sysimg_haikei_snow_01", "sysimg_haikei_snow_02", "sysimg_haikei_snow_03", "sysimg_haikei_snow_04", "sysimg_haikei_snow_05", "sysimg_haikei_snow_06", "sysimg_haikei_snow_07", "sysimg_haikei_snow_08", "sysimg_haikei_snow_09", "sysimg_haikei_snow_10", "sysimg_haikei_snow_11"}, new String[]{"sysimg_haikei_wa_00", "sysimg_haikei_wa_01", "sysimg_haikei_wa_02", "sysimg_haikei_wa_03", "sysimg_haikei_wa_04", "sysimg_haikei_wa_05", "sysimg_haikei_wa_06", "sysimg_haikei_wa_07", "sysimg_haikei_wa_08", "sysimg_haikei_wa_09", "sysimg_haikei_wa_10", "sysimg_haikei_wa_11"}, new String[]{"sysimg_haikei_yo_00", "sysimg_haikei_yo_01", "sysimg_haikei_yo_02", "sysimg_haikei_yo_03", "sysimg_haikei_yo_04", "sysimg_haikei_yo_05", "sysimg_haikei_yo_06", "sysimg_haikei_yo_07", "sysimg_haikei_yo_08", "sysimg_haikei_yo_09", "sysimg_haikei_yo_10", "sysimg_haikei_yo_11"}, new String[]{"sysimg_haikei_mo_00", "sysimg_haikei_mo_01", "sysimg_haikei_mo_02", "sysimg_haikei_mo_03", "sysimg_haikei_mo_04", "sysimg_haikei_mo_05", "sysimg_haikei_mo_06", "sysimg_haikei_mo_07", "sysimg_haikei_mo_08", "sysimg_haikei_mo_09", "sysimg_haikei_mo_10", "sysimg_haikei_mo_11"}, new String[]{"sysimg_haikei_sb_00", "sysimg_haikei_sb_01", "sysimg_haikei_sb_02", "sysimg_haikei_sb_03", "sysimg_haikei_sb_04", "sysimg_haikei_sb_05", "sysimg_haikei_sb_06", "sysimg_haikei_sb_07", "sysimg_haikei_sb_08", "sysimg_haikei_sb_09", "sysimg_haikei_sb_10", "sysimg_haikei_sb_11"}}, new String[][]{new String[]{"sysimg_haikei_s_00", "sysimg_haikei_s_01", "sysimg_haikei_s_02", "sysimg_haikei_s_03", "sysimg_haikei_s_04", "sysimg_haikei_s_05", "sysimg_haikei_s_06", "sysimg_haikei_s_07", "sysimg_haikei_s_08", "sysimg_haikei_s_09", "sysimg_haikei_s_10", "sysimg_haikei_s_11"}, new String[]{"sysimg_haikei_s_snow_00", "sysimg_haikei_s_snow_01", "sysimg_haikei_s_snow_02", "sysimg_haikei_s_snow_03", "sysimg_haikei_s_snow_04", "sysimg_haikei_s_snow_05", "sysimg_haikei_s_snow_06", "sysimg_haikei_s_snow_07", "sysimg_haikei_s_snow_08", "sysimg_haikei_s_snow_09", "sysimg_haikei_s_snow_10", "sysimg_haikei_s_snow_11"}, new String[]{"sysimg_haikei_wa_s_00", "sysimg_haikei_wa_s_01", "sysimg_haikei_wa_s_02", "sysimg_haikei_wa_s_03", "sysimg_haikei_wa_s_04", "sysimg_haikei_wa_s_05", "sysimg_haikei_wa_s_06", "sysimg_haikei_wa_s_07", "sysimg_haikei_wa_s_08", "sysimg_haikei_wa_s_09", "sysimg_haikei_wa_s_10", "sysimg_haikei_wa_s_11"}, new String[]{"sysimg_haikei_yo_s_00", "sysimg_haikei_yo_s_01", "sysimg_haikei_yo_s_02", "sysimg_haikei_yo_s_03", "sysimg_haikei_yo_s_04", "sysimg_haikei_yo_s_05", "sysimg_haikei_yo_s_06", "sysimg_haikei_yo_s_07", "sysimg_haikei_yo_s_08", "sysimg_haikei_yo_s_09", "sysimg_haikei_yo_s_10", "sysimg_haikei_yo_s_11"}, new String[]{"sysimg_haikei_mo_s_00", "sysimg_haikei_mo_s_01", "sysimg_haikei_mo_s_02", "sysimg_haikei_mo_s_03", "sysimg_haikei_mo_s_04", "sysimg_haikei_mo_s_05", "sysimg_haikei_mo_s_06", "sysimg_haikei_mo_s_07", "sysimg_haikei_mo_s_08", "sysimg_haikei_mo_s_09", "sysimg_haikei_mo_s_10", "sysimg_haikei_mo_s_11"}, new String[]{"sysimg_haikei_sb_s_00", "sysimg_haikei_sb_s_01", "sysimg_haikei_sb_s_02", "sysimg_haikei_sb_s_03", "sysimg_haikei_sb_s_04", "sysimg_haikei_sb_s_05", "sysimg_haikei_sb_s_06", "sysimg_haikei_sb_s_07", "sysimg_haikei_sb_s_08", "sysimg_haikei_sb_s_09", "sysimg_haikei_sb_s_10", "sysimg_haikei_sb_s_11"}}};
        // Holds one value per family of haikeiImageNames (six in all). Every value, from 8 down to
        // 3, is within the twelve names each family holds.
        haikeiCounts = new int[]{8, 6, 3, 3, 3, 3};
        // Not in ascending order: 98, 96 and 90 sit between small values, so code that depends on
        // position must keep this order as written.
        roomOrder = new int[]{0, 98, 1, 2, 96, 90};
        bowlTimerStats = new int[]{9, 11};
        canExit = false;
        canConfirm = false;
        // Nine fixed pairs of two ints each. Callers read element [0] and [1] from every row.
        buttonLayouts = new int[][]{new int[]{261, 48}, new int[]{258, 3}, new int[]{256, 5}, new int[]{267, 6}, new int[]{264, 9}, new int[]{263, 4}, new int[]{268, 7}, new int[]{262, 26}, new int[]{266, 47}};
        // Has ten rows, each a list of pairs ended by a one-element {-1}. Rows 1 through 7 contain
        // only that terminator, so they list nothing. A reader must test element [0] against -1
        // before reading [1], because the terminator has length 1. For example, row 8 gives the
        // pairs {257, 8} and {271, 37} before it stops.
        subChoices = new int[][][]{new int[][]{new int[]{270, 2}, new int[]{252, 49}, new int[]{269, 35}, new int[]{-1}}, new int[][]{new int[]{-1}}, new int[][]{new int[]{-1}}, new int[][]{new int[]{-1}}, new int[][]{new int[]{-1}}, new int[][]{new int[]{-1}}, new int[][]{new int[]{-1}}, new int[][]{new int[]{-1}}, new int[][]{new int[]{257, 8}, new int[]{271, 37}, new int[]{-1}}, new int[][]{new int[]{257, 8}, new int[]{271, 37}, new int[]{260, 44}, new int[]{-1}}};
        dialogOpen = false;
        holdFrames = 0;
        isDragging = false;
        directCat = -1;
        // Each of the five rows is a permutation of 0..13, so walking one row visits each of the
        // 14 slots exactly once. Row 0, for example, starts at slot 7 and ends at slot 0.
        drawOrder = new int[][]{new int[]{7, 4, 10, 11, 13, 12, 1, 8, 9, 2, 3, 6, 5, 0}, new int[]{4, 1, 2, 3, 6, 8, 7, 10, 11, 13, 9, 12, 5, 0}, new int[]{1, 4, 2, 3, 6, 8, 9, 10, 12, 5, 13, 7, 11, 0}, new int[]{7, 1, 8, 9, 12, 4, 10, 11, 13, 0, 5, 2, 3, 6}, new int[]{7, 12, 11, 1, 2, 0, 13, 9, 10, 8, 5, 6, 3, 4}};
        // Shaped 5 × 14 × 4 to match the five rows and 14 slots of drawOrder. Most entries repeat
        // the same x,y twice. Entries 0 and 7 of every row span 15 by 20 instead; for example, row
        // 0 entry 0 runs from 1060,840 to 1075,860.
        coordinateSets = new int[][][]{new int[][]{new int[]{1060, 840, 1075, 860}, new int[]{950, 420, 950, 420}, new int[]{1270, 540, 1270, 540}, new int[]{1140, 680, 1140, 680}, new int[]{1230, 390, 1230, 390}, new int[]{1390, 820, 1390, 820}, new int[]{1190, 590, 1190, 590}, new int[]{591, 381, 606, 401}, new int[]{726, 597, 726, 597}, new int[]{589, 771, 589, 771}, new int[]{226, 559, 226, 559}, new int[]{414, 662, 414, 662}, new int[]{221, 824, 221, 824}, new int[]{334, 585, 334, 585}}, new int[][]{new int[]{349, 853, 364, 873}, new int[]{225, 435, 225, 435}, new int[]{600, 564, 600, 564}, new int[]{378, 677, 378, 677}, new int[]{662, 227, 662, 227}, new int[]{1019, 817, 1019, 817}, new int[]{477, 589, 477, 589}, new int[]{862, 529, 877, 549}, new int[]{956, 459, 956, 459}, new int[]{736, 698, 736, 698}, new int[]{1343, 487, 1343, 487}, new int[]{1106, 604, 1106, 604}, new int[]{1342, 744, 1342, 744}, new int[]{1261, 516, 1261, 516}}, new int[][]{new int[]{1077, 866, 1092, 886}, new int[]{1045, 176, 1045, 176}, new int[]{1294, 644, 1294, 644}, new int[]{1220, 770, 1220, 770}, new int[]{1384, 281, 1384, 281}, new int[]{800, 785, 800, 785}, new int[]{1264, 671, 1264, 671}, new int[]{210, 792, 225, 812}, new int[]{454, 470, 454, 470}, new int[]{220, 529, 220, 529}, new int[]{723, 650, 723, 650}, new int[]{499, 882, 499, 882}, new int[]{309, 697, 309, 697}, new int[]{742, 690, 742, 690}}, new int[][]{new int[]{783, 649, 798, 669}, new int[]{1281, 328, 1281, 328}, new int[]{1280, 659, 1280, 659}, new int[]{1098, 794, 1098, 794}, new int[]{894, 532, 894, 532}, new int[]{776, 800, 776, 800}, new int[]{1189, 703, 1189, 703}, new int[]{543, 170, 558, 190}, new int[]{1002, 368, 1002, 368}, new int[]{659, 369, 659, 369}, new int[]{488, 519, 488, 519}, new int[]{245, 628, 245, 628}, new int[]{405, 337, 405, 337}, new int[]{349, 551, 349, 551}}, new int[][]{new int[]{1068, 512, 1083, 532}, new int[]{1378, 315, 1378, 315}, new int[]{1291, 460, 1291, 460}, new int[]{1358, 705, 1358, 705}, new int[]{1152, 832, 1152, 832}, new int[]{752, 846, 752, 846}, new int[]{1244, 780, 1244, 780}, new int[]{160, 336, 175, 356}, new int[]{838, 657, 838, 657}, new int[]{340, 637, 340, 637}, new int[]{354, 777, 354, 777}, new int[]{729, 339, 729, 339}, new int[]{464, 338, 464, 338}, new int[]{333, 677, 333, 677}}};
        // Values run from 0 to 3. In every row, slots 0 and 7 are the only ones with value 3,
        // which are the same slots whose coordinateSets entries are spans, and slots 6 and 13
        // always hold 2.
        roomSlotTypes = new int[][]{new int[]{3, 0, 1, 1, 0, 0, 2, 3, 0, 0, 1, 1, 0, 2}, new int[]{3, 0, 1, 1, 0, 0, 2, 3, 0, 0, 1, 1, 0, 2}, new int[]{3, 0, 1, 1, 0, 1, 2, 3, 0, 0, 1, 0, 0, 2}, new int[]{3, 0, 1, 1, 0, 0, 2, 3, 0, 0, 1, 1, 0, 2}, new int[]{3, 0, 0, 1, 1, 0, 2, 3, 0, 1, 1, 0, 0, 2}};
        // A 5-by-14 table of 0/1 values, with the same shape as roomSlotTypes, so the same (row,
        // slot) pair indexes both.
        roomOffsets = new int[][]{new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1}, new int[]{0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1}, new int[]{0, 0, 0, 1, 1, 0, 1, 0, 0, 1, 1, 0, 0, 1}};
        // Each entry is a count followed by that many slot indices. Room 0 slot 6 is {3, 2, 3, 6}:
        // a count of 3, then slots 2, 3 and 6. In every row the list for slot s includes s itself,
        // and every index lies in 0..13.
        eventTable2 = new int[][][]{new int[][]{new int[]{1, 0}, new int[]{1, 1}, new int[]{2, 2, 6}, new int[]{2, 3, 6}, new int[]{1, 4}, new int[]{1, 5}, new int[]{3, 2, 3, 6}, new int[]{1, 7}, new int[]{1, 8}, new int[]{1, 9}, new int[]{2, 10, 13}, new int[]{2, 11, 13}, new int[]{1, 12}, new int[]{3, 10, 11, 13}}, new int[][]{new int[]{1, 0}, new int[]{1, 1}, new int[]{2, 2, 6}, new int[]{2, 3, 6}, new int[]{1, 4}, new int[]{1, 5}, new int[]{3, 2, 3, 6}, new int[]{1, 7}, new int[]{1, 8}, new int[]{1, 9}, new int[]{2, 10, 13}, new int[]{2, 11, 13}, new int[]{1, 12}, new int[]{3, 10, 11, 13}}, new int[][]{new int[]{1, 0}, new int[]{1, 1}, new int[]{2, 2, 6}, new int[]{2, 3, 6}, new int[]{1, 4}, new int[]{2, 5, 13}, new int[]{3, 2, 3, 6}, new int[]{1, 7}, new int[]{1, 8}, new int[]{1, 9}, new int[]{2, 10, 13}, new int[]{1, 11}, new int[]{1, 12}, new int[]{3, 5, 10, 13}}, new int[][]{new int[]{1, 0}, new int[]{1, 1}, new int[]{2, 2, 6}, new int[]{2, 3, 6}, new int[]{1, 4}, new int[]{1, 5}, new int[]{3, 2, 3, 6}, new int[]{1, 7}, new int[]{1, 8}, new int[]{1, 9}, new int[]{2, 10, 13}, new int[]{2, 11, 13}, new int[]{1, 12}, new int[]{3, 10, 11, 13}}, new int[][]{new int[]{1, 0}, new int[]{1, 1}, new int[]{1, 2}, new int[]{2, 3, 6}, new int[]{2, 4, 6}, new int[]{1, 5}, new int[]{3, 3, 4, 6}, new int[]{1, 7}, new int[]{1, 8}, new int[]{2, 9, 13}, new int[]{2, 10, 13}, new int[]{1, 11}, new int[]{1, 12}, new int[]{3, 9, 10, 13}}};
        // One three-int row per room index 0..4. Rows 2 and 4 are all -1, so each row must be
        // checked for -1 before its values are used. The third values, 0, 4 and 13, fall within
        // the 0..13 slot range of the tables above.
        roomOrnamentPos = new int[][]{new int[]{359, 536, 0}, new int[]{558, 664, 4}, new int[]{-1, -1, -1}, new int[]{0, 861, 13}, new int[]{-1, -1, -1}};
        captureBusy = false;
        currentStage = 0;
        blocked = false;
        cursor = 0;
        active = false;
        isReady = false;
        catVisitCounts = new int[150];
        itemLevels = new int[150];
        catGivenNames = new String[150];
        albumStatus = new int[150];
        frames = (int[][]) Array.newInstance(Integer.TYPE, new int[]{150, 200});
        coverPhotoSlots = new int[150];
        listedCats = new int[150];
        // Four x,y positions in two columns (28 and 330). cellPositions uses the same columns, but
        // its second row is at 416 instead of 434.
        slotPositions = new int[][]{new int[]{28, 118}, new int[]{330, 118}, new int[]{28, 434}, new int[]{330, 434}};
        cachedBitmaps = new TextBitmap[96];
        coverImages = new TextBitmap[150];
        adviceButtonX = 460;
        adviceButtonY = 633;
        alphaScale = 0.2f;
        iconIds = new int[]{2, 3, 4, 5, 6, 7};
        // Six x,y positions in two columns (26, 328) and three rows (140, 388, 636), with the rows
        // 248 apart.
        gridPositions = new int[][]{new int[]{26, 140}, new int[]{328, 140}, new int[]{26, 388}, new int[]{328, 388}, new int[]{26, 636}, new int[]{328, 636}};
        pageIndex = 0;
        hoverIndex = 0;
        fromTitle = false;
        aikotobaUrl = "http://app-server.example/app/nekoatsume/neko_aikotoba.php?";
        enqueteUrl = "http://app-server.example/app/nekoatsume/neko_enquete.php?";
        dailyUrl = "http://app-server.example/app/nekoatsume/neko_daily.php";
        baseUrl = "http://app-server.example/app/nekoatsume/add_counter.php?";
        // houseStyleNames, houseStyleCosts and houseStyleIcons are parallel arrays of length 4.
        // The first entry costs 2 and the other three cost 280.
        houseStyleNames = new String[]{"保持原样", "日式和风", "洋气木质", "现代风格"};
        houseStyleCosts = new int[]{2, 280, 280, 280};
        houseStyleIcons = new int[]{275, 276, 277, 278};
        // The first four entries of these three parallel arrays equal the house style arrays, and
        // a fifth entry is added with cost 280 and icon 35. The two sets are separate arrays, so
        // changing one does not change the other.
        shopCategoryNames = new String[]{"保持原样", "日式和风", "洋气木质", "现代风格", "SBM商店"};
        shopCategoryCosts = new int[]{2, 280, 280, 280, 280};
        shopCategoryIcons = new int[]{275, 276, 277, 278, 35};
        stylePlacements = (int[][]) Array.newInstance(Integer.TYPE, new int[]{10, 30});
        cellPositions = new int[][]{new int[]{28, 118}, new int[]{330, 118}, new int[]{28, 416}, new int[]{330, 416}};
        // coinPackLabels and coinPackIds are parallel arrays: label i goes with id 242 + i.
        coinPackLabels = new String[]{"50金", "120金", "200金", "300金"};
        coinPackIds = new int[]{242, 243, 244, 245};
        goodsListIds = new int[300];
        goodsInUse = new boolean[300];
        editing = false;
        exitRequested2 = false;
        isSelected = new boolean[10];
        // The values 200 to 209 in order, except that 208 and 207 are swapped at positions 7 and
        // 8. The length of 10 matches isSelected.
        messageIds = new int[]{200, 201, 202, 203, 204, 205, 206, 208, 207, 209};
        messageTriggers = (int[][]) Array.newInstance(Integer.TYPE, new int[]{200, 3});
        layout = new int[]{9, 120, 561, 800, 570};
        iconBitmaps = new TextBitmap[47];
        // The first dimension, 16, matches the length of g_cat_root_lut, so one index in 0..15
        // fits both. All values start at zero.
        visitorRects = (float[][]) Array.newInstance(Float.TYPE, new int[]{16, 5});
        albumOfItem = new int[16];
        settingsOpen = false;
        musicSliderPos = new int[]{226, 384};
        effectSliderPos = new int[]{226, 494};
        infoOpen = false;
        otherAppPackages = new String[]{"jp.co.cymevan.mogurush", "jp.co.cymevan.gekkan_first", "jp.co.cymevan.gekkan_1312"};
        todayCode = "";
        todayCodeMessage = "";
        // 40 ints, read as 20 pairs. The first seven pairs start with 0 and the remaining thirteen
        // with 1. The second values fall 80, 60, 40, 20, 5, -5, -10, then become -5 once and 0
        // after that.
        bonusRects = new int[]{0, 80, 0, 60, 0, 40, 0, 20, 0, 5, 0, -5, 0, -10, 1, -5, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0};
        // Never increases from one entry to the next. Indices 0 to 5 give 200, then the values
        // drop 180, 150, 120, 90, 60, 40, 20, 10, 5 and reach 0 at index 15, staying 0 to the end.
        rewardTable = new int[]{200, 200, 200, 200, 200, 200, 180, 150, 120, 90, 60, 40, 20, 10, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        pendingProc = -1;
        fading = false;
        fadeInLength = -1;
        isPlayingBgm = false;
        bestIndices = new int[3];
        // The values 339 to 344 are all below 352, so they are valid indices into images and
        // imageStates.
        digitImageIds = new int[]{339, 340, 341, 342, 343, 344};
        // 18 values in six groups of three. The first three groups repeat 35, 44, 24 and the last
        // three repeat 29, 36, 20.
        digitMetrics = new int[]{35, 44, 24, 35, 44, 24, 35, 44, 24, 29, 36, 20, 29, 36, 20, 29, 36, 20};
        messageLines = new String[4];
        systemMessageOpen = false;
        isAdShown = false;
        adviceId = 0;
        yesNoOpen = false;
        yesNoLines = new String[4];
        // Holds six ints, twice the length of savedRgb.
        dialogLayout = new int[]{62, 260, 130, 420, 350, 420};
        savedRgb = new int[3];
        logCount = 0;
        logTexts = new String[100];
        bonusIds = new int[16];
        bonusChances = new int[16];
        bonusImages = new TextBitmap[16];
        adIds = new int[16];
        adUrls = new String[16];
        adTexts = new String[16];
        // One row with one value, so only creditGrid[0][0] can be read.
        creditGrid = new int[][]{new int[]{32}};
        // Done after every table above has been built, as the last step of construction.
        this.activity = activity;
    }

/*
 * Runs the startup and opening scenes of a game view. onCreate wires up the graphics, touch and
 * audio systems and the helper objects, precomputes three outline point sets with their bounding
 * boxes, and moves the hit rectangles down by the vertical margin. updateLoading and updateMain
 * are per-frame step machines that share the loadState and iEnterTimer fields, so each call does
 * one slice of loading and then moves to the next state. updateState moves the settings array up a
 * numbered chain of stages. drawLogo and drawTitle draw those phases, and drawTitle reads
 * loadState to fill its progress marks.
 */
	public int screenX;
	public int screenY;
	public int screenMode;
	public int resultCode;
	public int counterValue;
	int counter;
	private String[] texts;
	public int[] indexTable;
	public int[] params;
	public int[][] layoutTable;
	public int[][] animTable;
	/**
	 * The helper constructors take only this, so paletteView.dataLoader can be linked only after
	 * both objects exist.
	 */
	private void onCreate() {

		initInternal();

		canvas = getGraphics();
		touch = getGSystem();
		sound2 = getAudio();

		sound2.setActivity(activity);
		sound2.initSoundPool(12);

		scriptWindow = new PaletteView(this);
		dataLoader = new DataLoader(this);

		scriptWindow.dataLoader = dataLoader;
		scriptWindow.setMargins(50, 670, 320);
		scriptWindow.limit = 27;
		for (int i = 0; i < cells.length; i++) scriptWindow.setColorEntry(i, 0xFF000000 | cells[i]);

		fader = new FadeEffect(this, 4);

		postConnectRunnable();

		campaignTask = new AdvLoader(this, activity.handler, activity.completeTask);
		appAdLoader = new AdvLoader(this, activity.handler, activity.appAdTask);

		// Fills the first 32 entries with 0..31. idxBuf must already hold at least 32 entries or
		// this throws.
		for (int i = 0; i < 32; i++) {
			idxBuf[i] = (short)(i);
		}

		sprites = new ObjectDrawer(this);
		sprites.menuEnabled = true;

		touch.setRecording(debugEnabled);

		gameData = new StateBuffer();

		setupDone = false;
		bUseGetInfoForCard = false;

		random = new Random();
		// Seeding from the clock gives each run a different sequence, for example the title sprite
		// pattern and the face picks.
		random.setSeed(System.currentTimeMillis());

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
		canvas.putCirclePoints(coordBuf, 16, 0, 0, 125);
		// Seventeen points are taken with i % 16, so the 17th repeats the first and closes the
		// outline. The y value is squashed by 90/250: a point at y 125 becomes 125*90/250 = 45,
		// which gives the 250 by 90 box set in ellipseBounds[0].
		for (int i = 0; i < 17; i++) {
			ellipsePoints[0][i][0] = (int)coordBuf[i % 16 * 3 + 0];
			ellipsePoints[0][i][1] = (int)(coordBuf[i % 16 * 3 + 1] * 90 / 250);
		}

		canvas.putCirclePoints(coordBuf, 16, 0, 0, 185);
		// Same squash for the larger outline: 185*130/370 = 65, which matches the 370 by 130 box.
		for (int i = 0; i < 17; i++) {
			ellipsePoints[1][i][0] = (int)coordBuf[i % 16 * 3 + 0];
			ellipsePoints[1][i][1] = (int)(coordBuf[i % 16 * 3 + 1] * 130 / 370);
		}

		canvas.putCirclePoints(coordBuf, 16, 0, 0, 100);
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
		for (int i = 0; i < coordinateSets.length; i++) {
			for (int j = 0; j < coordinateSets[i].length; j++) {
				// Indices 1 and 3 both move with the margin, so both hold y positions rather than
				// a size. Running this loop a second time would shift the rectangles again.
				coordinateSets[i][j][1] += canvas.marginY;
				coordinateSets[i][j][3] += canvas.marginY;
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
	/**
	 * Screen 0 is the black screen before the logo. onCreate arms the hand-over to the logo (or the
	 * title) with setFadeParams and updateTransition, which runs before this, carries it out, so the
	 * screen has nothing of its own to update.
	 */
	private void updateScreen0() {
	}
	private void clearScreen() {

		// The fourth argument acts as alpha, as the 64-then-setAlpha(255) overlay in drawTitle
		// shows, so this paints opaque black.
		canvas.setColorArgb(0, 0, 0, 255);
		canvas.fillVirtualArea();

	}
	/**
	 * When settings[1] is 0, defaults are written and saved, with settings[0] set to 6 so the
	 * stage chain below is skipped. The stages are separate ifs, not else-ifs, so one call runs
	 * every stage from the current one up to 6. For example, settings[0] == 3 runs stages 3, 4 and
	 * 5 and ends at 6. Each stage clears its own block of data and calls autoSave before moving on.
	 */
	private void updateState() {

		if (stats[1] == 0) {

			stats[0] = 6;
			stats[1] = 1;
			stats[2] = 7;
			stats[3] = 7;
			stats[4] = 1;
			stats[5] = 60;
			stats[6] = 0;
			stats[18] = 0;
			flags[0] = 100;

			// -1 marks an empty slot. updateSlots skips negative entries.
			for (int j = 0; j < areaByPlace.length; j++) {
				areaByPlace[j] = -1;
			}
			for (int i = 0; i < 5; i++) {
				enteredCodes[i] = "";
			}
			stats[10] = 0;
			stats[11] = 0;
			stats[12] = 0;
			// Only entries 10..49 are cleared here. Entries 0..9 of states are left untouched.
			for (int i = 10; i < 50; i++) {
				flagBits[i] = 0;
			}

			playerName = "";

			if (ariKido) {
				areaByPlace[1] = 13;
			}

			pendingGiftCount = 0;
			stats[13] = 1;
			stats[16] = 0;
			for (int i = 0; i < 150; i++) {
				albumExtraPages[i] = 0;
			}
			saveGame(true);
		}

		if (stats[0] == 1) {
			backupSaveFile();
			stats[0] = 2;
			// Only slots 10..29 are emptied at this stage. The first ten slots keep their ids.
			for (int j = 10; j < 30; j++) {
				areaByPlace[j] = -1;
			}
			stats[10] = 0;
			stats[11] = 0;
			stats[12] = 0;

			setFlag(30);
			setFlag(31);
			autoSave();
		}
		if (stats[0] == 2) {
			for (int i = 10; i < 50; i++) {
				flagBits[i] = 0;
			}

			playerName = "";
			stats[0] = 3;
			autoSave();
		}
		if (stats[0] == 3) {
			stats[14] = 0;
			stats[16] = 0;
			for (int i = 0; i < 10; i++) {
				for (int j = 0; j < 30; j++) {
					stylePlacements[i][j] = -1;
				}
			}
			stats[0] = 4;
			autoSave();
		}
		if (stats[0] == 4) {
			backupSaveFile();
			albumBits[140][0] = 0;
			albumBits[140][1] = 0;
			albumBits[140][2] = 0;
			coverPhotoSlots[140] = -1;
			stats[0] = 5;
			stats[18] = 0;
			for (int i = 0; i < 5; i++) {
				enteredCodes[i] = "";
			}
			for (int i = 0; i < 150; i++) {
				for (int j = 0; j < 100; j++) {
					// Clears the upper half (columns 100..199) of each catData row and leaves
					// columns 0..99 as they were.
					frames[i][j + 100] = 0;
				}
			}
			autoSave();
		}
		if (stats[0] == 5) {
			for (int i = 0; i < 150; i++) {
				albumExtraPages[i] = 0;
			}
			stats[0] = 6;
			autoSave();
		}

		// Rewritten on every call, whatever was loaded.
		flags[0] = 100;
		// When cheatMode is on, these values are written and saved on every call.
		if (cheatMode) {
			stats[5] = 99999;
			stats[6] = 999;
			saveGame(true);
		}

		// Volumes are stored in tenths. The default of 7 gives 70.
		sound2.setSoundVolume(stats[2] * 10);
		sound2.setMusicVolume(stats[3] * 10);

	}
	private void updateLoading() {

		// A tap on any frame sets checkAppUpd, which lets the state-3 wait below end early. State
		// 0 clears it again.
		if (touch.hasClick()) {
			checkAppUpd = true;
		}

		switch (state) {
		case 0:

			ready = false;
			adShown = false;

			// Releasing any textures left from an earlier pass before loading new ones keeps
			// repeat entries from holding stale handles.
			if (loadbkg != null) {
				touch.releaseTexture(loadbkg);
				loadbkg = null;
			}

			if (loadImg != null) {
				touch.releaseTexture(loadImg);
				loadImg = null;
			}
			if (loadGear != null) {
				touch.releaseTexture(loadGear);
				loadGear = null;
			}

			loadImg = touch.loadTextureByName("hplogo");
			loadGear = touch.loadTextureByName("load_gear");

			state = 1;
			stateTimer = 0;
			fader.setTarget(0, 255, 0);
			fader.setTarget(0, 0, 64);

			checkAppUpd = false;

			break;

		case 1:
		{
			stateTimer++;

			// The counter reaches 9 on the ninth frame, so the logo shows for nine frames before
			// the timed wait starts.
			if (stateTimer > 8) {

				state = 2;
				loadStartTime = System.currentTimeMillis();
			}

		}
		break;
		case 2:

		{

			stateTimer++;

			// Waits until connectPending clears. The pending runnable is cancelled before resources load
			// so it cannot fire afterwards.
			if (!connectPending) {
				{
					if (activity.handler != null) {
						activity.handler.removeCallbacks(activity.connectTask);
						activity.connectTask = null;
					}

					loadResources();
					state = 3;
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
		switch (state) {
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
					stateTimer = 0;
					state = 4;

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

		canvas.setColorArgb(255, 255, 255, 255);
		canvas.fillVirtualArea();

		if (loadImg != null) {
			canvas.drawGlyph(loadImg, 320.0F, 480.0F, 3);
		}

	}
	private void updateMain() {

		{
			switch (state) {
			case 0:

				{

					captureBusy = false;
					adShown = false;
					openMenu = false;
					active = false;
					cursor = 0;
					menuVisible = false;
					flyerReady = false;

					cycle = 0;

					if (loadImg != null) {
						touch.releaseTexture(loadImg);
						loadImg = null;
					}
					if (loadGear != null) {
						touch.releaseTexture(loadGear);
						loadGear = null;
					}


					// The set-up block runs only on the first frame of this state. Later frames
					// only count up to the hand-over below.
					if (stateTimer == 0) {

						if (anYet) {
							loadImageGroup(0);
						}
						fader.setTarget(2, 0, 255);

						canExit = false;
						canConfirm = false;

						animators[3].forcePattern(random.nextInt(7));

						if (!anYet) {
							// With no save data, a prompt opens and the state jumps to 0x32. The
							// break skips the frame counter, so set-up runs again if the state
							// comes back with the timer at 0.
							if (!loadSaveData(false)) {
								showYesNo("\u672a\u53d1\u73b0\u5b58\u6863%r\u8981\u5236\u4f5c%r\u65b0\u7684\u5b58\u6863\u5417\uff1f", 0x8c);
								state = 0x32;
								break;
							}
							else {
								updateState();
							}
						}
						if (house == null) {

							// Works out to virtualWidth + 780. For example, a width of 640 gives
							// 1420.
							int rightBound = canvas.virtualWidth - 640 + 640 + 770 + 10;
							house = new ScrollController(touch,
														 -canvas.marginX,
														 -canvas.marginY,
														 canvas.virtualWidth,
														 canvas.virtualHeight,
														 rightBound,
														 canvas.virtualHeight,
														 0.64f);
							house.setBarArea(-canvas.marginX,
												   -canvas.marginY - 200,
												   canvas.virtualWidth,
												   40);

							house.x = scrollOffset;

						}

					}

					stateTimer++;
					if (stateTimer > 5) {

						checkHolidayBonus();
						checkSpringBonus();

						loadSaveData(true);
						logCount = 0;

						if (!anYet) {

							dataLoader.loadScript("evt00_data", "ENTRY_01_NEKO");
							// do-while, so the entry is processed at least once. The loop then
							// runs in this single frame until no events remain.
							do {
								dataLoader.runUnmasked(0);
							} while (dataLoader.countActive() != 0);

						}

						// Registered entries with a null or empty name take the matching entry
						// from baseNames.
						for (int i = 0; i < 150; i++) {
							if (unlockedFlags[i]) {
								if ((catGivenNames[i] == null) || (catGivenNames[i].equals(""))) {
									catGivenNames[i] = baseNames[i];
								}
							}
						}

						state = 1;
						stateTimer = 0;
					}
				}
				break;

			case 1:
			{
				loadFlyer();


				flashRequested = false;
				touch.loadResource(0, "img_face");
				// Only null entries are created, so frames already built are kept. Resource slot 0
				// is released right after use.
				for (int i = 0; i < 48; i++) {
					if (catImages[i] == null) {

						catImages[i] = touch.createFrameTexture(0, i);
					}

				}
				touch.releaseResource(0);


				state = 2;
			}

			break;
			case 2:
				// The slot refresh is split into two halves of 50 over two frames, to spread the
				// work.
				loadSysImages(1, 0, 50);
				state = 3;
				break;
			case 3:
				loadSysImages(1, 50, 50);
				state = 4;
				break;

			case 4:
				state = 5;
				break;
			case 5:
				if (!anYet) {

					dataLoader.loadScript("evt00_data", "ENTRY_02_GOODS");
					do {
						dataLoader.runUnmasked(0);
					} while (dataLoader.countActive() != 0);

					dataLoader.loadScript("evt00_data", "ENTRY_03_SHOP");
					do {
						dataLoader.runUnmasked(0);
					} while (dataLoader.countActive() != 0);

					dataLoader.loadScript("evt00_data", "ENTRY_04_TAKARA");
					do {
						dataLoader.runUnmasked(0);
					} while (dataLoader.countActive() != 0);

				}
				state = 6;
				break;
			case 6:
				loadGoodsImages(0);
				state = 7;
				break;


			case 7:
				reloadPlacedGoods();
				state = 8;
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
				state = 9;
			}
				break;

			case 9:

				{
					// Sounds load in two halves over two frames. With an odd length such as 5, the
					// first pass loads 0..1 and the second loads 2..4.
					for (int i = 0; i < soundNames.length / 2; i++) {
						if (soundNames[i] != null) {
							sound2.loadSound(soundNames[i], i);
						}
					}
					state = 10;
				}
				break;
			case 10:
				{
					for (int i = soundNames.length / 2; i < soundNames.length; i++) {
						if (soundNames[i] != null) {
							sound2.loadSound(soundNames[i], i);
						}
					}
					state = 11;
				}
				break;
			case 11:
				{
					autoSave();
					loadRoomBackground(true);


					touch.loadResource(0, "img_a_face");
					int[] a_seq = new int[30];
					int c;

					c = 0;
					for (int j = 0; j < 27; j++) {
						// Collects the indices among the first 27 whose flags in both arrays are
						// nonzero. The array of 30 is large enough for all 27.
						if (catVisitCounts[j] != 0 && albumStatus[j] != 0) {
							a_seq[c++] = j;
						}
					}


					// Adding index 0 when nothing matched keeps c above zero, because
					// rnd.nextInt(0) would throw.
					if (c == 0) {
						a_seq[c++] = 0;
					}


					if (faceTexture != null) {
						touch.releaseTexture(faceTexture);
					}
					faceTexture = touch.createFrameTexture(0, a_seq[random.nextInt(c)]);
					touch.releaseResource(0);

					// The flyer is picked the same way, but only when ads are not disabled.
					// flyerIndex keeps the chosen frame.
					if (!(activity.adsDisabled)) {
						touch.loadResource(0, "img_flyer");
						a_seq = new int[30];

						c = 0;
						for (int j = 0; j < 27; j++) {
							if (catVisitCounts[j] != 0 && albumStatus[j] != 0) {
								a_seq[c++] = j;
							}
						}

						if (c == 0) {
							a_seq[c++] = 0;
						}


						if (flyerTexture != null) {
							touch.releaseTexture(flyerTexture);
						}
						flyerIndex = a_seq[random.nextInt(c)];
						flyerTexture = touch.createFrameTexture(0, flyerIndex);

						flyerReady = true;

						touch.releaseResource(0);
					}
					stateTimer = 0;


					setFadeParams(3, 4, 4);
					dataLoaded = true;
					anYet = false;
					canOpen[0] = true;
					canOpen[1] = true;
					flags[0] = 100;
					state = 12;

					// -1 means no entry is selected when the main scene starts.
					cursorIndex = -1;

					countSavedPhotos();
				}

				break;

			case 0x32:

				if (!yesNoOpen) {

					// callBackRes 0 is the first dialog choice. It loads and upgrades the data,
					// builds the scroll controller if needed, and returns to state 0 with the
					// timer at 1, so the one-time set-up block is skipped there.
					if (actionResult == 0) {
						loadSaveData(true);
						updateState();

						if (house == null) {

							int rightBound = canvas.virtualWidth - 640 + 640 + 770 + 10;

							house = new ScrollController(touch,
														 -canvas.marginX,
														 -canvas.marginY,
														 canvas.virtualWidth,
														 canvas.virtualHeight,
														 rightBound,
														 canvas.virtualHeight,
														 0.64f);
							house.setBarArea(-canvas.marginX,
												   -canvas.marginY - 200,
												   canvas.virtualWidth,
												   40);

							house.x = scrollOffset;

						}

						stateTimer = 1;
						state = 0;
						break;
					}
					// Any other answer opens the second prompt, and the answer is read in state
					// 0x33.
					showYesNo("\u7ed3\u675f\u6e38\u620f\u5417\uff1f%r\u9009\u62e9\u300c\u5426\u300d%r\u7ee7\u7eed\u6e38\u620f", 0x8c);
					state = 0x33;

				}
				break;

			case 0x33:
			{
				if (!yesNoOpen) {
					// Answer 0 fades out and exits four frames later through state 0x34. Any other
					// answer returns to state 0 with the timer at 0, which reloads and can show
					// the first prompt again.
					if (actionResult == 0) {
						state = 0x34;
						stateTimer = 0;
						fader.setTarget(0, 255, 64);
						break;
					}
					state = 0;
					stateTimer = 0;
				}
			}

			break;

			case 0x34:

				stateTimer++;
				if (stateTimer > 4) {
					requestExit();
				}

				break;

			default:
				break;
			}

		}
	}
	private void drawTitle() {

		canvas.setColorArgb(255, 255, 255, 255);
		canvas.fillVirtualArea();

		//版本号
		canvas.setColorRgb(22, 16, 0);
		canvas.setTextSize(20);
		canvas.drawText("Ver. " + version, 10 - canvas.marginX, 10 - canvas.marginY, 0);

		canvas.drawGlyph(images[246], 320.0F, canvas.virtualHeight - canvas.marginY, 9);

		canvas.drawGlyph(images[249], 320.0F, 260.0F, 1);
		// Ten marks zig-zag between y 571 and 616. Mark i is filled when loadState - 1 > i, so
		// loadState 5 fills marks 0..3. Dialog states (20 and above) show all marks unfilled.
		if (state < 20) {
			for (int i = 0; i < 10; i++) {
				canvas.drawGlyph((state - 1) > i ? images[248] : images[247],
							i * 50 + 70,
							((i & 01) * 45) + 571,
							0);
			}
		}
		else {
			for (int i = 0; i < 10; i++) {
				canvas.drawGlyph(images[247],
							i * 50 + 70,
							((i & 01) * 45) + 571,
							0);
			}
		}
		animators[3].draw(canvas, 540, canvas.marginY + 882, 0, 0);

		// 50 and 51 are the dialog states 0x32 and 0x33. The dark overlay appears only once the
		// dialog is no longer busy, and setAlpha restores full opacity afterwards.
		if (((state == 50) || (state == 51)) && !yesNoOpen) {
			canvas.setColorArgb(0, 0, 0, 64);
			canvas.fillVirtualArea();
			canvas.setAlpha(255);
		}

	}
	/**
	 * Counts both timers of every registered entry down toward zero. Index 2 fires once, on the
	 * step from 1 to 0: it calls addReward and writes a log line. A timer already at 0 stays idle.
	 */
	private void updateTimers() {
		for (int i = 0; i < 150; i++) {
			if (unlockedFlags[i]) {
				if (catData[i][3] > 0) {
					catData[i][3]--;
				}
				if (catData[i][2] > 0) {
					catData[i][2]--;
					if (catData[i][2] == 0) {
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
		for (int i = 0; i < areaByPlace.length; i++) {
			if (areaByPlace[i] >= 0) {
				slotFlags[i] = setRowVisible(i, true);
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
			if (unlockedFlags[j] && isActive(j)) {
				activeCount++;
			}
		}

		return activeCount;
	}

/*
 * Runs and draws the room scene as a numbered state machine: updateState2 advances `state` once
 * per update, reading touch results through touchedButton and sprite queries, and draw2 renders
 * whatever the current state needs. States 0 and 1 rebuild the room's sprite list and then settle
 * in state 2. State 2 routes taps to the quit prompt (5 then 6), a choice dialog (10), an item
 * change flow (20, then 21 or 25) or, when stats[12] is positive, the gift sequence (50, 51, 52).
 * Fields such as stateTimer, giftCatIndex, giftCatX, giftScale, messageLines and giftTexture
 * carry data from update to draw, and textures loaded when a gift starts are released in state 52.
 */
    int auxValue;
    public boolean dirty = false;
    public int[] counters = new int[10];
    public int[] workValues = new int[50];
    public int[] listOrder;
    public int[] listValues;
    public int[][] valueTable;
    public boolean[][] flagTable;
    /** Main state machine of the room scene. */
    private void updateState2() {
        // Each case either finishes the frame with break or changes state for the next update;
        // case 0 alone runs straight into case 1.
        switch (state) {
        // Setup that runs once, after which the room is rebuilt by case 1 in the same update.
        case 0:
            this.releaseImageGroup(0);
            loadImageGroup(4);
            this.playBgm("bgm_main");
            hideAdContainer();
            // Falls through to case 1.

        case 1:
            // The draw and touch list is rebuilt from empty on every entry to state 1, so each
            // return here registers the room buttons again.
            sprites.clear();
            canExit = false;
            canConfirm = false;
            sprites.setTriggerByIndex(0, 259, 259, -1, null, 10 - canvas.marginX,
                    10 - canvas.marginY, 122, 128, 0, 0);
            // Places 0 and 7 draw their sprite when areaByPlace holds a non-negative entry; a
            // negative entry falls through to the marker drawing below.
            if (areaByPlace[0] >= 0)
                this.drawSprite(1, 0, coordinateSets[stats[14]][0][2],
                        coordinateSets[stats[14]][0][3], 30, 0);
            if (areaByPlace[7] >= 0) {
                this.drawSprite(3, 0, coordinateSets[stats[14]][7][2],
                        coordinateSets[stats[14]][7][3], 30, 1);
            }
            if (isFlag(10)) {
                if (areaByPlace[0] < 0 && canOpen[0]) {
                    // The 104 by 122 marker is offset 52 left and 112 up from the place point, so
                    // a place at (300, 400) gets its marker's corner at (248, 288).
                    sprites.setTriggerByIndex(1, 1000, 1000, -1, null,
                            coordinateSets[stats[14]][0][2] - 42 - 10,
                            coordinateSets[stats[14]][0][3] - 102 - 10, 104, 122,
                            42, 0);
                }
                if (areaByPlace[7] < 0 && canOpen[1] && isFlag(20)) {
                    sprites.setTriggerByIndex(3, 1000, 1000, -1, null,
                            coordinateSets[stats[14]][7][2] - 42 - 10,
                            coordinateSets[stats[14]][7][3] - 102 - 10, 104, 122,
                            42, 1);
                }
            }
            if (pendingGiftCount > 0) {
                sprites.setTriggerByIndex(2, 287, 287, -1, null, 370,
                        canvas.virtualHeight - canvas.marginY - 70, 230, 68, 4, 0);
            }
            // State 2 is set before the advice checks, so state 1 runs for a single update.
            state = 2;
            if (isFlag(21)) {
                clearFlag(21);
                setAdvice(20);
            }
            if (!isFlag(1) && !isFlag(10)) {
                setAdvice(10);
                showHint(0);
            }
            if (isFlag(5)) {
                clearFlag(1);
                setAdvice(18);
            }
            if (isFlag(10)) {
                layoutCatList(true);
            }
            // The clock was set back by more than five minutes since the last update.
            if (isFlag(10) && adviceId <= 0 && elapsedMs / 1000L < -300L) {
                // timestamps[0] minus a negative elapsedMs gives the later time that is printed
                // inside the brackets.
                this.setSystemMessage("\u8fd4\u56de\u4e0a\u6b21\u66f4\u65b0%r\u4e4b\u524d\u7684\u65f6\u95f4\u70b9%r["
                        + formatDateTime(timestamps[0] - elapsedMs) + "]\u4e4b\u540e");
            }
            // Cleared so that no touch target chosen before the rebuild carries into state 2.
            directCat = -1;
            pendingIndex = -1;
            applyFlyer();
            break;
        case 2:
            // The reset to state 0 ends this update.
            if (isMenuOpen) {
                exitPending = false;
                firstRun = true;
                procId = 2;
                nextProcId = 2;
                state = 0;
                stateTimer = 0;
                sprites.clear();
                releaseAllAssets();
                break;
            }

            // A hold of more than 40 frames toggles the list display.
            if (countPointersOnScreen() >= 2 && holdingTouch) {
                holdFrames++;
            } else {
                holdFrames = 0;
            }
            // After a toggle the counter starts again, so keeping the hold longer toggles once
            // more after another 41 updates.
            if (holdFrames > 40) {
                if (!isDragging) {
                    isDragging = true;
                    initListView();
                } else {
                    isDragging = false;
                    listView = null;
                }
                holdFrames = 0;
            }
            // While the list view is shown it takes the whole update, and button handling and
            // scrolling are skipped.
            if (isDragging) {
                listView.update();
                break;
            }
            if (isFlag(2) && command < 0 && touch.hasClick()) {
                setAdvice(11);
            }
            if (isFlag(30)) {
                clearFlag(30);
                setAdvice(21);
            } else if (isFlag(31)) {
                clearFlag(31);
                setAdvice(22);
            }
            sprites.setOffset(1, -80 - scrollOffset, 0);
            sprites.setOffset(3, -80 - scrollOffset, 0);
            for (int i = 12; i < 32; i++) {
                sprites.setOffset(i, -80 - scrollOffset, 0);
            }
            // stats[12] holds a cat index plus one, so 0 means no gift; for example stats[12] = 3
            // gives giftCatIndex 2.
            if (adviceId == 0 && stats[12] > 0) {
                // Gift animation start.
                scrollOffset = (int) house.x;
                sprites.clear();
                giftCatIndex = stats[12] - 1;
                // The cat index is mapped through treasureIndexByType; the result later selects treasureFrameIds
                // here and the treasureNames text drawn in state 52.
                treasureIndex = treasureIndexByType[catIndex[giftCatIndex]];
                String msg = catGivenNames[giftCatIndex] + "%r送出了【礼物】";
                // Fills messageLines, which draw2 prints in state 52.
                TouchSurface.splitLines(msg, messageLines);
                this.setNekoSprite(giftCatIndex);
                // An earlier texture is released before the reference is replaced, so the older
                // one is not left loaded.
                if (giftTexture != null) {
                    touch.releaseTexture(giftTexture);
                    giftTexture = null;
                }
                // Slot 0 must stay loaded while the frame texture is created from it, and is freed
                // straight after so it can be reused for the animation data.
                touch.loadResource(0, "img_takara");
                giftTexture = touch.createFrameTexture(0, treasureFrameIds[treasureIndex]);
                touch.releaseResource(0);
                touch.loadResource(0, "anm_sys_anime");
                touch.loadResource(1, "img_sys_anime");
                animators[1] = new Sprite(touch);
                animators[1].initDefaults();
                animators[1].load(touch.getFrameData(0, 1), 0);
                animators[1].textures[0] = touch.createFrameTexture(1, 1);
                touch.releaseResource(1);
                touch.releaseResource(0);
                // The slide variant starts the sprite at x 900; the scale variant draws at x 320
                // and grows from scale 0.
                if (giftCatIndex < 100) {
                    giftCatX = 900;
                } else {
                    giftCatX = 320;
                    giftScale = 0.0F;
                }
                state = 50;
                stateTimer = 0;
                fader.setTarget(2, 232, 5);
                break;
            }

            // Values 0, 1, 4, 21, 30 and 42 are handled; any other value, including -1, falls
            // through to the scroll check below.
            switch (command) {
            case 0:
                setupChoiceDialog(9);
                state = 10;
                break;
            case 1:
                // Quit confirmation.
                sound2.playEffect(6);
                setYesNo("结束游戏吗？");
                state = 5;
                break;
            case 4:
                sound2.playEffect(0);
                setFadeParams(7, 4, 4);
                sprites.clearLayer(5);
                sprites.showLayer(0);
                break;
            case 21:
                // A long press on a list entry stores its index in pendingIndex; a short tap maps
                // it through albumOfItem into directCat instead.
                if (sprites.longPress) {
                    sound2.playEffect(0);
                    pendingIndex = sprites.pressedParam(0);
                    setFadeParams(11, 0, 0);
                    sprites.clearLayer(5);
                    sprites.showLayer(0);
                } else {
                    int t = albumOfItem[sprites.pressedParam(0)];
                    sound2.playEffect(0);
                    directCat = t;
                    setFadeParams(4, 4, 4);
                    sprites.showLayer(0);
                }
                break;
            // Touched index 0 selects place 0 and any other index selects place 7, through 0 +
            // bowlIndex * 7.
            case 30:
                if (sprites.pressedParam(0) == 0) {
                    bowlIndex = 0;
                } else {
                    bowlIndex = 1;
                }
                this.confirmChange(areaByPlace[0 + bowlIndex * 7]);
                // Sprites 28 and 29 are removed again by state 20 once yesNoOpen clears, and state 20
                // handles touchedButton 10 and 11.
                sprites.setTriggerByIndex(28, 13, 13, -1, null, 121, 250, 58, 88,
                        10, 0);
                sprites.setTriggerByIndex(29, 14, 14, -1, null, 481, 250, 58, 88,
                        11, 0);
                state = 20;
                sound2.playEffect(6);
                break;
            case 42:
                // Touched index 0 or 1 hides marker sprite 1 or 3 (1 + i * 2), the same ids state
                // 1 draws for places 0 and 7.
                canOpen[sprites.pressedParam(0)] = false;
                sprites.remove(1 + sprites.pressedParam(0) * 2);
                this.setSystemMessage("已经添加了原来没有的%r「新商品」%r快去看看吧");
                break;
            }
            // Scrolling follows the finger only when no button was hit during this update.
            if (command < 0) {
                this.trackScroll();
            }
            break;
        // Waiting for the answer to the quit confirmation.
        case 5:
            // Nothing happens until yesNoOpen clears; yes fades to 255 and leaves through state 6, any
            // other answer returns to state 2.
            if (!this.yesNoOpen) {
                if (actionResult == 0) {
                    state = 6;
                    stateTimer = 0;
                    fader.setTarget(0, 255, 64);
                } else {
                    state = 2;
                    sound2.playEffect(1);
                }
            }
            break;
        case 6:
            stateTimer++;
            // exitApp is called from the fifth update in state 6 onwards.
            if (stateTimer > 4) {
                requestExit();
            }
            break;
        case 10:
            // State 1 is entered only once tickScene reports true; until then the dialog keeps
            // getting updates.
            if (tickScene()) {
                state = 1;
                break;
            }
            break;

        case 20:
            // Cleared only when no pointer is down, so one swipe changes the selection once per
            // touch.
            if (!touch.hasActivePointer()) {
                catSelected = false;
            }
            // Only a drag inside the 300 by 260 box at (170, 160) that hit no button is treated as
            // a swipe.
            if (command == -1 && !catSelected
                    && touch.isDragged(170, 160, 300, 260)) {
                // A horizontal swipe of more than 80 pixels switches the selection.
                if (touch.curX[touch.hitIndex] - touch.downX[touch.hitIndex] > 80) {
                    command = 10;
                    catSelected = true;
                } else if (touch.curX[touch.hitIndex] - touch.downX[touch.hitIndex] < -80) {
                    command = 11;
                    catSelected = true;
                }
            }
            switch (command) {
            case 10:
                this.confirmChange(cycleRoomIndex(changeItem, -1));
                sound2.playEffect(2);
                break;
            case 11:
                this.confirmChange(cycleRoomIndex(changeItem, 1));
                sound2.playEffect(2);
                break;
            }
            if (!this.yesNoOpen) {
                dialogOpen = false;
                sprites.remove(28);
                sprites.remove(29);
                if (actionResult == 0) {
                    // Index 0 skips the stock check; any other index with a flags count of 0 goes
                    // to the shortage message in state 25.
                    if (changeItem != 0 && flags[changeItem] == 0) {
                        this.setSystemMessage(itemNames[changeItem] + "所持%r数量不足");
                        state = 25;
                        break;
                    }
                    state = 21;
                    stateTimer = 0;
                    fader.setTarget(0, 255, 64);
                } else {
                    state = 1;
                    sound2.playEffect(1);
                }
            }
            break;
        case 21:
            // Waits six updates while the fade set in state 20 covers the screen, then applies the
            // change and fades back.
            if (stateTimer > 5) {
                setSlotAnim(changePlace, changeItem);
                state = 1;
                sound2.playEffect(4);
                stateTimer = 0;
                fader.setTarget(0, 0, 64);
            } else {
                stateTimer++;
            }
            break;
        // Not enough items in stock.
        case 25:
            // Waits until systemMessageOpen clears, meaning the shortage message is gone, before the fade
            // parameters are set.
            if (!this.systemMessageOpen) {
                setFadeParams(6, 4, 4);
                fromTitle = true;
                sprites.clearLayer(5);
                sprites.clearLayer(6);
                sprites.clearLayer(0);
                sprites.showLayer(0);
            }
            break;
        // Gift appearing.
        case 50:
            if (giftCatSprite != null) {
                giftCatSprite.updateMotion();
            }
            stateTimer++;
            if (giftCatIndex < 100) {
                // After 40 updates the sprite moves 5 per update, so going from 900 to 330 takes
                // 114 more updates.
                if (stateTimer > 40) {
                    giftCatX -= 5;
                    if (giftCatX <= 330) {
                        giftCatX = 330;
                        state = 51;
                        stateTimer = 0;
                        if (giftCatSprite != null) {
                            giftCatSprite.forcePattern(1);
                        }
                    }
                }
            } else {
                if (stateTimer > 80) {
                    // After 80 updates the scale rises 0.03 per update and is clamped at 1.0,
                    // which the 34th step reaches.
                    giftScale += 0.03F;
                    if (giftScale >= 1.0F) {
                        giftScale = 1.0F;
                        state = 51;
                        stateTimer = 0;
                    }
                }
            }
            break;
        case 51:
            stateTimer++;
            // Setting flag catIndex + 100 and clearing stats[12] keeps state 2 from starting the
            // same gift again.
            if (stateTimer > 10 && touch.hasClick()) {
                sound2.playEffect(7);
                state = 52;
                stateTimer = 0;
                setFlag(catIndex[giftCatIndex] + 100);
                stats[12] = 0;
                autoSave();
            }
            break;
        // Gift received; a tap closes it.
        case 52:
            animators[1].updateMotion();
            stateTimer++;
            // The gift sprite, the background texture and animators[1] are all released before
            // state 1 rebuilds the room.
            if (stateTimer > 10 && touch.hasClick()) {
                if (giftCatSprite != null) {
                    giftCatSprite.clear();
                    giftCatSprite = null;
                }
                if (giftTexture != null) {
                    touch.releaseTexture(giftTexture);
                    giftTexture = null;
                }
                animators[1].clear();
                fader.setTarget(2, 0, 64);
                state = 1;
            }
            break;
        }
    }
    /** Draws the room scene, or the gift display while one is shown. */
    private void draw2() {
        this.drawRoom(true);
        fader.draw(2);


        // States 50 to 59 draw only the gift overlay above the room and return before the top bar
        // and list rows.
        if (state >= 50 && state < 60) {
            if (giftCatIndex < 100) {
                if (giftCatSprite != null) {
                    giftCatSprite.draw(canvas, giftCatX, 640, 0, 0);
                }
            } else {
                if (giftScale > 0.0F) {
                    // The scale is reset after the draw so that later drawing this frame is not
                    // scaled.
                    if (giftCatSprite != null) {
                        giftCatSprite.drawScaled(canvas, 320, 640, 0, 0, giftScale);
                    }
                }
            }
            if (state == 52) {
                canvas.drawGlyph(images[326], 320.0F, 200.0F, 1);
                canvas.drawGlyph(giftTexture, 320.0F, 370.0F, 3);
                canvas.setTextSize(24);
                canvas.drawText(treasureNames[treasureIndex], 320.0F, 230.0F, 1);
                canvas.drawGlyph(images[349], dialogLayout[0], 680.0F, 0);
                for (int i = 0; i < 4; i++) {
                    if (!messageLines[i].equals("")) {
                        canvas.drawText(messageLines[i],
                                dialogLayout[0] + 48, i * 36 + 716 + 2, 0);
                    }
                }
                animators[1].draw(canvas, 320, 330, 0, 0);
            }
            return;
        }


        this.drawTopBar();
        // List rows are drawn only while the hold-toggled list view is on.
        if (isDragging) {
            drawRows();
        }
    }
    /** Follows the room scroll. */
    private void trackScroll() {
        // The room scroll tracks house only while flag 20 is set; otherwise scrollOffset keeps its
        // last value.
        if (isFlag(20)) {
            house.update();
            scrollOffset = (int) house.x;
        }
    }
    /** Draws the image, name and stock of the selected item. */
    private void drawItemDetail() {
        // areaIndex stays 0, so getProgressFraction gets 1 when changePlace is nonzero and 0
        // otherwise.
        int areaIndex = 0;
        this.drawTiledBackdrop(170, 160, 300, 260);

        int i = this.changeItem;
        canvas.drawGlyph(itemImages[goodsPictureIds[i]], 320.0F, 250.0F, 1);
        canvas.setTextSize(28);
        canvas.setColorRgb(0, 0, 0);
        canvas.drawText(itemNames[i], 320.0F, 180.0F, 1);
        // The stock count at (440, 360) is shown only for items whose goodsConsumable entry is set.
        if (goodsConsumable[i]) {
            drawNumberAt(flags[changeItem], 440, 360, 0);
        }
        // The progress bar is shown only when the selected item is the one stored for place
        // changePlace.
        if (changeItem == areaByPlace[changePlace]) {
            this.drawProgressBar(200, 370, 240, this.getProgressFraction(changePlace != 0 ? 1 : areaIndex));

        }
    }
    private void hideHint() {
        hintShown = false;
    }
    /**
     * Both panels sit 50 above the bottom margin, and the stats[5] and stats[6] values are drawn
     * 38 below the panel top.
     */
    private void drawTopBar() {
        canvas.drawGlyph(images[250], 8.0F, canvas.virtualHeight - canvas.marginY - 50, 0);
        this.drawNumberAt(stats[5], 160.0F, canvas.virtualHeight - canvas.marginY - 50 + 38, 5);
        canvas.drawGlyph(images[251], 178.0F, canvas.virtualHeight - canvas.marginY - 50, 0);
        this.drawNumberAt(stats[6], 341.0F, canvas.virtualHeight - canvas.marginY - 50 + 38, 4);
    }
    /**
     * Draws only the stats[6] panel, moved from x 178 to x 96.
     */
    private void drawBottomBar() {
        canvas.drawGlyph(images[251], 96.0F, canvas.virtualHeight - canvas.marginY - 50, 0);
        this.drawNumberAt(stats[6], 259.0F, canvas.virtualHeight - canvas.marginY - 50 + 38, 4);
    }
    /**
     * Catches the yard up with the clock. Every whole five minutes since timestamps[0] is one
     * step: the visit timers count down, each occupied place rolls for visitors with the food of
     * its half of the yard (places 0..6 bowl 0, places 7.. bowl 7; no food, no visitors), and
     * each bowl with food left uses one of its haikeiCounts * 12 portions, so a count of 8 lasts
     * 8 hours. The step is the 300 seconds the yard's clock warning allows for a clock set back:
     * that leaves elapsedMs negative, so no step runs until the clock has caught up. force runs
     * one step even when less than a step has passed. Returns the number of steps run.
     */
    private int advanceTime(boolean force) {
        final long step = 300000L;
        long now = System.currentTimeMillis();
        elapsedMs += now - timestamps[0];
        timestamps[0] = now;
        int count = 0;
        while (elapsedMs >= step || force && count == 0) {
            elapsedMs = Math.max(elapsedMs - step, 0L);
            updateTimers();
            for (int x = 0; x < areaByPlace.length; x++) {
                int food = getItemLevelStatus(x < 7 ? 0 : 1);
                if (food >= 0) {
                    rollVisitors(x, food);
                }
            }
            for (int bowl = 0; bowl < 2; bowl++) {
                if (getItemLevelStatus(bowl) >= 0) {
                    stats[bowlTimerStats[bowl]]++;
                }
            }
            count++;
        }
        return count;
    }
    /**
     * Whether place is shown in the current room: show, and the place lies in the first half of
     * the yard or the yard has been extended (flag 20), and the room style has that slot.
     */
    private boolean setRowVisible(int place, boolean show) {
        return show && (place < 7 || isFlag(20)) && roomSlotTypes[stats[14]][place] != -1;
    }
    /**
     * Lists the visiting cats, at most 16 in cat order: albumOfItem[i] is the cat,
     * visitorRects[i] its rectangle in room coordinates (x before -80 - scrollOffset), and
     * trigger 12 + i reports action 21 with i. In the yard the rectangle is the area the cat's
     * sprite draws (120 by 120 around its place when the pose has none); for the camera it is
     * the 300 by 200 photo frame centred on that area. visitorCount holds the count. Sprites of
     * cats that have left are released.
     */
    private void layoutCatList(boolean yard) {
        visitorCount = 0;
        for (int c = 0; c < 150; c++) {
            if (!unlockedFlags[c] || !isActive(c)) {
                if (catSprites2[c] != null) {
                    catSprites2[c].clear();
                    catSprites2[c] = null;
                }
                continue;
            }
            if (visitorCount == albumOfItem.length) {
                continue;
            }
            int[] point = coordinateSets[stats[14]][catData[c][0]];
            Rect box = loadCatSprite(c).getBounds(0, 0, 0);
            if (box == null) {
                box = new Rect(-60, -60, 60, 60);
            }
            float[] r = visitorRects[visitorCount];
            r[2] = yard ? box.width() : 300;
            r[3] = yard ? box.height() : 200;
            r[0] = point[0] + box.centerX() - r[2] / 2;
            r[1] = point[1] + box.centerY() - r[3] / 2;
            albumOfItem[visitorCount] = c;
            sprites.setTriggerByIndex(12 + visitorCount, 1000, 1000, -1, null, (int) r[0], (int) r[1],
                    (int) r[2], (int) r[3], 21, visitorCount);
            visitorCount++;
        }
    }
    /**
     * The sprite of visiting cat c, loaded the first time it is needed: frame p of the cat's image
     * container and of anm_neko, where p is the pose catLayouts gives for its spot and variant.
     * Cats from 100 up take their special frame from img_neko_special and anm_neko_special.
     */
    private Sprite loadCatSprite(int c) {
        if (catSprites2[c] == null) {
            int pose = catLayouts[catData[c][4]][catData[c][5]][0];
            String image = imageNames[c];
            String anim = "anm_neko";
            if (c >= 100) {
                pose = nekoSpecialIds[c];
                image = "img_neko_special";
                anim = "anm_neko_special";
            }
            Sprite cat = new Sprite(touch);
            touch.loadResource(0, image);
            cat.setImage(touch.createFrameTexture(0, pose));
            touch.releaseResource(0);
            touch.loadResource(0, anim);
            cat.load(touch.getFrameData(0, pose), 0);
            touch.releaseResource(0);
            catSprites2[c] = cat;
        }
        return catSprites2[c];
    }
    /**
     * Frees every texture and sprite the screens load on demand, so that the title (procedure 2)
     * loads them again at the current quality: the icons, the image groups 2..6 and 12..18, the
     * goods images, the cat, goods and gift sprites, the animation textures, the small goods
     * images, the photo covers and the cached photos.
     */
    private void releaseAllAssets() {
        releaseIcons();
        for (int g = 2; g <= 18; g++) {
            if (g <= 6 || g >= 12) {
                releaseImageGroup(g);
            }
        }
        releaseGoodsTextures(true);
        releaseSprites();
        releasePendingImages();
        releaseSmallGoodsImages();
        for (int i = 0; i < coverImages.length; i++) {
            if (coverImages[i] != null) {
                touch.releaseTexture(coverImages[i]);
                coverImages[i] = null;
            }
        }
        for (int i = 0; i < cachedBitmaps.length; i++) {
            if (cachedBitmaps[i] != null) {
                touch.releaseTexture(cachedBitmaps[i]);
                cachedBitmaps[i] = null;
            }
        }
    }
    /**
     * The food before (step -1) or after (step 1) item in roomOrder, wrapping round at either
     * end. An item not in the list counts from the first entry.
     */
    private int cycleRoomIndex(int item, int step) {
        int i = roomOrder.length - 1;
        while (i > 0 && roomOrder[i] != item) {
            i--;
        }
        return roomOrder[(i + step + roomOrder.length) % roomOrder.length];
    }
    /**
     * Puts item on place. What stood on the places it covers is cleared first (their cats are
     * rewarded and untouched food goes back to stock), one is taken from a counted item's stock,
     * a food bowl (place 0 or 7) starts full, and the item's sprite is loaded.
     */
    private void setSlotAnim(int place, int item) {
        releaseItemSprites(place);
        areaByPlace[place] = item;
        slotFlags[place] = setRowVisible(place, true);
        if (goodsConsumable[item]) {
            flags[item]--;
        }
        if (place == 0 || place == 7) {
            stats[bowlTimerStats[place == 7 ? 1 : 0]] = 0;
        }
        loadAnimation(item, false, 0);
    }
    /**
     * Draws the yard: the background, the goods in the room's draw order with the ornament among
     * them, and each visiting cat between the two layers of the goods it sits on. animate moves
     * the cats' animations on; the camera passes false so that they hold still for the photo.
     */
    private void drawRoom(boolean animate) {
        int h16 = -80 - scrollOffset;
        int h17 = canvas.virtualHeight - canvas.marginY - 1138;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                TextBitmap tile = images[backgroundIds[i * 4 + j]];
                if (lowQuality) {
                    canvas.drawGlyphRect(tile, j * 510 + h16, i * 510 + h17, tile.width * 2, tile.height * 2, 0);
                } else {
                    canvas.drawGlyph(tile, j * 510 + h16, i * 510 + h17, 0);
                }
            }
        }
        int[][] points = coordinateSets[stats[14]];
        for (int i = 0; i < drawOrder[stats[14]].length; i++) {
            int num = drawOrder[stats[14]][i];
            if (setRowVisible(num, areaByPlace[num] >= 0)) {
                Sprite goods = itemSprites[animIndex[areaByPlace[num]]];
                if (goods != null) {
                    goods.setPattern(0);
                    goods.draw(canvas, points[num][0] + h16, points[num][1], 0, 0);
                }
                for (int c = 0; c < 150; c++) {
                    if (unlockedFlags[c] && isActive(c) && catData[c][0] == num) {
                        Sprite cat = loadCatSprite(c);
                        if (animate) {
                            cat.updateMotion();
                        }
                        cat.draw(canvas, points[num][0] + h16, points[num][1], 0, 0);
                    }
                }
                if (goods != null) {
                    goods.setPattern(1);
                    goods.draw(canvas, points[num][0] + h16, points[num][1], 0, 0);
                }
            }
            if (roomOrnamentPos[stats[14]][2] == i && images[60] != null) {
                if (lowQuality) {
                    canvas.drawGlyphRect(images[60], roomOrnamentPos[stats[14]][0] + h16 + 2,
                            roomOrnamentPos[stats[14]][1] + h17 + 2, images[60].width * 2, images[60].height * 2, 0);
                } else {
                    canvas.drawGlyph(images[60], roomOrnamentPos[stats[14]][0] + h16, roomOrnamentPos[stats[14]][1] + h17, 0);
                }
            }
        }
    }

/*
 * Handles one frame of scene input for the game screen and supplies helpers for it: composing and
 * saving a framed picture, rolling which catID turns up at each place, and drawing list rows,
 * progress bars and blinking cursor corners. The game loop drives tickScene, which checks in a
 * fixed order for an open dialog, a blocked request, a finished load, and finally the stage's own
 * button action. Fields such as filterApplied, adShown, blocked, adRequested, adLoaded and
 * loadFinished form a small state machine. Polling campaignTask, posted UI-thread tasks and later
 * frames move that state machine along. rollVisitors reads lookup tables (goodsSpots, chanceTable,
 * spotChances, frameRects and others) that must already be filled.
 */
	int pendingPanel;
	public int[] slotData = new int[50];
	public short[] packedValues;
	public TextBitmap[] extraImages;
	public boolean[][] gridFlags;
	/**
	 * Returns true only when a stage action has fully consumed the frame (the second branch of
	 * stage 1, stage 7 and stage 26). Every other path returns false, including an open advice
	 * (adviceId). The four top-level branches are exclusive, so an open dialog hides all stage
	 * handling until it closes.
	 */
	private boolean tickScene() {
		if (adviceId > 0) {
			return false;
		}
		// While a dialog is open, stage 1 always closes it. Any other stage resolves the tap by
		// where it lands: the close box, the dialog body (which opens a link), or any other click
		// (which closes).
		if (filterApplied || adShown) {
			switch (command) {
			default:
				// The close box is 100x100 and straddles the dialog's top-left corner, with the
				// dialog centred on (320, 480). For example, a 400x300 dialog puts the box at (95,
				// 305).
				if (touch.isHit(
						320 - dialogWidth / 2 - 25,
						480 - dialogHeight / 2 - 25,
						100,
						100)) {
						sound2.playEffect(1);
						filterApplied = false;
						adShown = false;
						adRequested = false;
						if (buttonSprite != null) {
							touch.releaseTexture(buttonSprite);
							buttonSprite = null;
						}
						sprites.showLayer(5);
				} else if (touch
						.isHit(
								320 - dialogWidth / 2,
								480
										- dialogHeight / 2,
								dialogWidth,
								dialogHeight)) {
					// Picks the link target. With adIndex below 0, a shown campaign uses
					// campaignTask.adName and anything else uses the fixed store page. A
					// non-negative adIndex uses adUrls[adIndex].
					Uri adUri = null;
					if (adIndex < 0) {
						if (adShown) {
							adUri = Uri.parse(campaignTask.adName);
						} else {
							adUri = Uri
									.parse("https://play.google.com/store/apps/details?id=com.example.game");
						}
					} else {
						adUri = Uri.parse(adUrls[adIndex]);
					}
					Intent intent = new Intent("android.intent.action.VIEW",
							adUri);
					activity.startActivity(intent);
					// Every closing path clears the same three flags, releases buttonSprite's
					// texture and shows layer 5. A new exit path must do the same, or the next
					// frame re-enters the dialog branch.
					filterApplied = false;
					adShown = false;
					adRequested = false;
					if (buttonSprite != null) {
						touch.releaseTexture(buttonSprite);
						buttonSprite = null;
					}
					sprites.showLayer(5);
				} else if (touch.hasClick()) {
					sound2.playEffect(1);
					filterApplied = false;
					adShown = false;
					adRequested = false;
					if (buttonSprite != null) {
						touch.releaseTexture(buttonSprite);
						buttonSprite = null;
					}
					sprites.showLayer(5);
				}
				break;
			case 1:
				sound2.playEffect(1);
				filterApplied = false;
				adShown = false;
				adRequested = false;
				if (buttonSprite != null) {
					touch.releaseTexture(buttonSprite);
					buttonSprite = null;
				}
				sprites.showLayer(5);
				break;

			}
		} else if (blocked) {
			// While blocked, the screen waits on campaignTask; poll() is called once per frame
			// until it yields a result.
			if (campaignTask.loading) {
				int result = campaignTask.poll();
				// a negative result means the request is still running
				if (result >= 0) {
					// A positive result below 900 counts as success and sets loadFinished, so the
					// next frame opens the dialog. A result of 0 or 900 and above hands off to
					// PollTask on the UI thread.
					if (result < 900 && result != 0) {
						campaignTask.loading = false;
						adLoaded = true;
						activity.interstitialLoaded = false;
						loadFinished = true;
						adRequested = false;
					} else {
						campaignTask.loading = false;
						activity.runOnUiThread(new PollTask(this));
					}
				}
			} else if (adRequested) {
				if (adLoaded) {
					blocked = false;
				} else {
					if (active) {
						// cursor starts at 150 in stage 43. Reaching zero, or activity.interstitialLoaded
						// becoming set, abandons the wait: the pending handler task is cancelled
						// and CompleteTask is posted in its place.
						if (cursor == 0 || activity.interstitialLoaded) {
							active = false;
							cursor = 0;
							cancelHandlerTask();
							activity.handler.post(activity.completeTask = new CompleteTask(this));
						}
					}
				}
			} else if (!yesNoOpen) {
				// With no action pending, an actionResult of 0 starts the flyer request and
				// reports a view. Any other value drops out of the blocked state without showing
				// anything.
				if (actionResult == 0) {
					sound2.playEffect(7);
					adRequested = true;
					active = true;

					reportView("view_nekochirashi", 0);
				} else {
					blocked = false;
					adLoaded = false;
					loadFinished = false;
				}
			}
		} else if (loadFinished) {
			// On success, the dialog is drawn at twice the campaign image's size (a 160x120 image
			// gives 320x240), and the view is reported with the campaign id.
			if (adLoaded) {
				adShown = true;
				dialogWidth = campaignTask.campaignImage.width * 2;
				dialogHeight = campaignTask.campaignImage.height * 2;
				reportView("view_campaign", campaignTask.campaignId);
			} else {
				// A specific ad that failed to load shows the connection message and returns to
				// layer 5 early. The layer 10 step below is skipped.
				if (adIndex >= 0) {
					setSystemMessage("通信失败%r请检查信号%r重新确认");
					loadFinished = false;
					isReady = true;
					sprites.showLayer(5);
					return false;
				}
				showFallbackFlyer();
			}
			loadFinished = false;
			isReady = true;
			sprites.showLayer(10);
		} else {

			if (isReady) {
				isReady = false;
				advanceFlag = false;

			}
			// The two flag checks chain across frames. Flag 20 sets flag 50 with advice 26, and
			// because this check runs first, advice 27, stats[15] and autoSave only follow on a
			// later call.
			if (isFlag(50) && !isFlag(49)) {
				setAdvice(27);
				setFlag(49);
				stats[15] = 1;
				autoSave();
			}
			if (isFlag(20) && !isFlag(50)) {
				setAdvice(26);
				setFlag(50);
			}
			if (command >= 0) {
				activity.interstitialOpen = false;
			}
			switch (command) {
			// Stage 1 toggles. If canConfirm is set, the first press closes layer 6 and draws the
			// back entry on layer 5. Otherwise the press returns to layer 0, applies the flyer and
			// ends the frame.
			case 1: {
				sound2.playEffect(1);
				if (canConfirm) {
					canConfirm = false;
					sprites.clearLayer(6);
					sprites.showLayer(5);
					sprites.setTriggerByIndex(10, 255, 255, -1,
							null, 10 - canvas.marginX,
							10 - canvas.marginY,
							122, 128, 1, 0);
				} else {
					sprites.clearLayer(5);
					sprites.showLayer(0);
					applyFlyer();
					return true;
				}
			}
				break;
			// The fade stages share one pattern: effect 0, a stage-specific first fade argument,
			// clearing layers 6 and 5, then showing layer 0. Stages 3 and 5 also reset the panel
			// flag.
			case 2:
				sound2.playEffect(0);
				setFadeParams(4, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			case 3:
				sound2.playEffect(0);
				setFadeParams(6, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				hideHint();
				break;
			case 4:
				sound2.playEffect(0);
				setFadeParams(7, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			case 5:
				sound2.playEffect(0);
				setFadeParams(8, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				hideHint();
				break;
			case 6:
				sound2.playEffect(0);
				setFadeParams(11, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			case 7:
				sound2.playEffect(0);
				// Stage 7 sets settingsOpen and builds only the back entry on layer 5, then ends the
				// frame so nothing else runs this tick.
				settingsOpen = true;
				canExit = false;
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(5);
				sprites.setTriggerByIndex(0, 255, 255, -1, null, 10
						- canvas.marginX, 10 - canvas.marginY,
						96, 102, 1, 0);
				return true;
			case 8:
				sound2.playEffect(0);
				setFadeParams(10, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			case 9:
				sound2.playEffect(0);
				setFadeParams(3, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			case 26:
			{
				// Stage 26 clears todayCode, starts the save request with dailyUrl and album load
				// mode 3, and builds entries 0–6 on layer 5.
				todayCode = "";
				startAikotobaRequest(dailyUrl);
				appAdLoader.startLoad(3);
				sound2.playEffect(0);
				infoOpen = true;
				canExit = false;
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(5);
				sprites.setTriggerByIndex(0, 255, 255, -1, null, 10 - canvas.marginX,
						10 - canvas.marginY, 96, 102, 1, 0);
				sprites.setTriggerByIndex(1, 283, 283, -1, null,
						115, 326, 190, 166, 27, 0);
				sprites.setTriggerByIndex(2, 284, 284, -1, null,
						335, 326, 190, 166, 28, 0);
				sprites.setTriggerByIndex(3, 1000, 1000, -1, null, 90,
						518, 144, 144, 29, 0);
				sprites.setTriggerByIndex(4, 1000, 1000, -1, null, 247,
						518, 144, 144, 29, 1);
				sprites.setTriggerByIndex(5, 1000, 1000, -1, null, 404,
						518, 144, 144, 29, 2);
				sprites.setTriggerByIndex(6, 1000, 1000, -1, null, 190, 110, 260,
						180, 41, 0);
				// Entry 7 is hidden when the package that isPackageInstalled checks is missing.
				if (!isPackageInstalled("com.twitter.android")) {
					sprites.remove(7);
				}
				// bannerStep is reset before showAdContainer, so the list always opens at the
				// top.
				bannerStep = 0;
				showAdContainer();
				return true;
			}
			case 35:
				sound2.playEffect(0);
				setFadeParams(13, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			case 37:
				sound2.playEffect(0);
				setFadeParams(14, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			case 43:// ad prompt
			{
				// cursor = 150 sets the wait budget that the blocked branch counts against.
				cursor = 150;
				adLoaded = false;
				if (adIndex < 0) {
					// A load starts only when none is running, so repeat entries never stack
					// requests. Without a specific ad, the prompt names the current flyer; with
					// one, it uses that ad's text and loads its campaign id.
					if (!campaignTask.loading) {
						campaignTask.startLoad(0);
					}
					blocked = true;
					showYesNo(catGivenNames[flyerIndex]
							+ "要%r看一看广告%r吗？", 140);
				} else {
					showYesNo(adTexts[adIndex], 140);
					blocked = true;
					if (!campaignTask.loading) {
						campaignTask.loadCampaign(adIds[adIndex]);
					}
				}
				sound2.playEffect(6);
				break;
			}
			case 44:
				sound2.playEffect(0);
				setFadeParams(15, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			case 47:
				// Once flag 20 is set, panel 9 is offered instead of panel 8.
				if (isFlag(20)) {
					showChoicePanel(9);
				} else {
					showChoicePanel(8);
				}
				break;
			case 48:
				showChoicePanel(0);
				break;
			case 49:
				sound2.playEffect(0);
				setFadeParams(5, 4, 4);
				sprites.clearLayer(6);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;
			}
		}
		return false;
	}
	private Bitmap composeFramedImage(Bitmap background, int dstWidth, int dstHeight,
            Bitmap bg, Bitmap frame, int left, int top,
            int frameWidth, int frameHeight, Bitmap stamp) {
        // The background tile is repeated using ceiling division so it covers the whole output.
        // For example, a 640-wide output with a 300-wide tile draws (300+639)/300 = 3 columns, and
        // the last one is clipped.
        Bitmap merged = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        for (int row = 0; row < (bg.getHeight() + dstHeight - 1)
                / bg.getHeight(); ++row) {
            for (int col = 0; col < (bg.getWidth() + dstWidth - 1)
                    / bg.getWidth(); ++col) {
                canvas.drawBitmap(bg,
                        col * bg.getWidth(), row * bg.getHeight(),
                        null);
            }
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int bgX = (dstWidth - bgWidth)/2;
        int bgY = (dstHeight - bgHeight)/2 + 10;
        // left and top place the frame relative to the background's drawn origin (bgX, bgY), not
        // the output's. The frame bitmap is scaled to frameWidth x frameHeight.
        canvas.drawBitmap(background, bgX, bgY, null);
        canvas.drawBitmap(
                frame,
                new Rect(0, 0, frame.getWidth(),
                        frame.getHeight()),
                new Rect(left + bgX, top + bgY,
                        frameWidth + left + bgX, frameHeight + top + bgY), null);
        // The stamp sits over the frame's horizontal centre, shifted 2 px left and 27 px above the
        // background's top edge.
        canvas.drawBitmap(stamp, left + bgX + (frameWidth/2) -2,
                bgY - 27, null);
        return merged;
    }
	private Uri saveImage(ContentResolver resolver, Bitmap bitmap) {
		// The same timestamp becomes the title, the file name and the datetaken column, so all
		// three always match.
		long now = System.currentTimeMillis();
		String name = formatTimestamp(now);
		return insertImage(resolver, name, now, albumDirectory, name, bitmap);
	}
	private Uri insertImage(ContentResolver resolver, String title, long dateTaken,
			String directory, String fileName, Bitmap bitmap) {
		String path = new StringBuilder(String.valueOf(directory)).append("/")
				.append(fileName).toString();
		OutputStream stream = null;
		try {
			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(directory, fileName);
			// createNewFile returns false when the file already exists. That file is then deleted
			// and created again before the PNG is written. The quality value 100 has no effect for
			// lossless PNG.
			if (file.createNewFile()) {
				stream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			} else {
				// replace an existing file with the same name
				file.delete();
				if (file.createNewFile()) {
					stream = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				}
			}
		} catch (Exception e) {
			// Any failure while creating the folder or writing the file returns null before a
			// media row is inserted.
			return null;
		} finally {
			// The stream is closed in finally, so it is closed whether or not the write succeeded;
			// an error on close is ignored.
			if (stream != null) {
				try {
					stream.close();
				} catch (Throwable ignored) {
				}
			}
		}
		// The keys are MediaStore image column names. _data points the row at the file just
		// written, and the returned Uri is the new row.
		ContentValues values = new ContentValues(7);
		values.put("title", title);
		values.put("_display_name", fileName);
		values.put("datetaken", Long.valueOf(dateTaken));
		values.put("mime_type", "image/png");
		values.put("_data", path);
		return resolver.insert(externalImageUri, values);
	}
	/**
	 * x selects the place and y selects the frameRects column. A place whose area is negative is
	 * skipped. Slots are visited from the last down, and only empty slots get a roll.
	 */
	private void rollVisitors(int x, int y) {
		int location = areaByPlace[x];
		if (location < 0) {
			return;
		}
		int maxSlotIndex = goodsSpotCounts[location];
		for (int slotIndex = maxSlotIndex - 1; slotIndex >= 0; slotIndex--) {
			if (!hasSlotAt(x, slotIndex)) {
				int eventType = goodsSpots[location][slotIndex];
				int eventCount = spotWeightTotals[eventType];
				if (eventCount <= 0) {
					continue;
				}
				// This is a weighted draw over the unlocked catIndex entries. rnd is taken from
				// [0, spotWeightTotals) and reduced by each chanceTable weight until it goes negative.
				// With weights 3 and 5 and rnd 4, the steps are 4-3 = 1, then 1-5 = -4, which
				// picks the second. If no weight pushes rnd below zero, catID stays 0.
				int rnd = random.nextInt(eventCount);
				int catID = 0;
				if (!isFlag(5)) {
					for (int catIndex = 0; catIndex < 150; catIndex++) {
						if (unlockedFlags[catIndex]) {
							rnd -= chanceTable[catIndex][eventType];
							if (rnd < 0) {
								catID = catIndex;
								break;
							}
						}
					}
				}
				// The roll is skipped when the drawn catID is already available. It is also
				// skipped for the special 108 / event 76–77 pairing while the other event of that
				// pair is present.
				if (isVisible(catID)
						|| (catID == 108 && eventType == 77 && findCatByEvent(76) >= 0)
						|| (eventType == 76 && findCatByEvent(77) == 108)) {
					continue;
				}
				if (!isFlag(5)) {
					// chance is out of 10000, and each bonus multiplies it by (100 + frameDelays ×
					// table / 100) / 100 with integer truncation. For example, 2000 with
					// frameDelays 50 and spotHolidayBonuses 40 gives 100 + 20 = 120, so 2400.
					int chance = spotChances[eventType];
					if (hasBonusA) {
						chance = chance
								* (100 + frameDelays[catID]
										* spotHolidayBonuses[eventType] / 100)
								/ 100;
					}
					if (hasBonusB) {
						chance = chance
								* (100 + frameDelays[catID]
										* spotSpringBonuses[eventType] / 100)
								/ 100;
					}
					if (hasBonusC) {
						chance = chance
								* (100 + frameDelays[catID]
										* animEnds[eventType] / 100)
								/ 100;
					}
					// For places 0–7, with bonus C and a non-zero group, chance is replaced rather
					// than multiplied: it is recomputed from the base spotChances value, discarding
					// the earlier bonuses.
					if (x <= 7 && hasBonusC
							&& animGroups[eventType] != 0) {
						chance = spotChances[eventType]
								* (100 + animGroups[eventType])
								/ 100;
					}
					chance = chance * (100 * frameRects[catID][y]) / 100;
					// The visit happens only when a draw from [0, 10000) falls below chance. While
					// flag 5 is set, this check and the weighted draw are both skipped, so catID 0
					// is always placed.
					if (random.nextInt(10000) >= chance) {
						continue;
					}
				}
				// Each visit gets a random duration from 5 to 14.
				onCatAction(catID, x, slotIndex, random.nextInt(10) + 5, y);
				addLogLine(new StringBuilder(String.valueOf(baseNames[catID]))
						.append("稍等片刻").toString());
				addLogLine("场所" + x + " No." + location + ":"
						+ itemNames[location]);
				//最终访问时间
				catLastSeen[catID] = System.currentTimeMillis();
				// Under flag 5, the first placement also sets flag 6 and calls autoSave.
				if (isFlag(5)) {
					setFlag(6);
					autoSave();
				}
			}
		}
	}
	/**
	 * flag packs the table row in its upper 16 bits and the column in its low 8 bits; for example,
	 * 0x00020005 is row 2, column 5. y picks the row kind: 1 is a text label, 2 is an image, 10 is
	 * a message image. Enabled items shift right by defWidth/2 - 44 and use align 1, while
	 * disabled ones stay left with align 0.
	 */
	private void drawListItem(int y, int flag, float x, float z, int defWidth) {
		int align = 1;
		switch (y) {
		case 1: {
			float left = x + 44.0F;
			if (labelEnabled[flag >> 16][flag & 0xff]) {
				left += (float) (defWidth / 2 - 44);
			} else {
				align = 0;
			}
			canvas.setColorArgb(0, 0, 0, 255);
			canvas.setTextSize(28);
			// The label is drawn only while z lies between 100 and 920, which clips rows that have
			// scrolled out of the visible band.
			if (!(z < 100.0F) && !(z > 920.0F)) {
				drawColoredText(labels3[flag >> 16][flag & 0xff], left, z, align);
			}
			break;
		}
		case 2: {
			float left = x + 44.0F;
			if (labelEnabled[flag >> 16][flag & 0xff]) {
				left = defWidth / 2 - 44 + left;
			} else {
				align = 0;
			}
			// The image is loaded lazily from slot 17 on first use, before it is drawn.
			if (images[imageIndices[flag >> 16][flag & 0xff]] == null) {
				int index = indexOfSlot(17,
						imageIndices[flag >> 16][flag & 0xff]);
				if (index >= 0) {
					loadSysImageIfMissing(17, index);
				}
			}
			canvas.drawGlyph(images[imageIndices[flag >> 16][flag & 0xff]], left,
					4.0F + z, align);
			break;
		}
		case 10:
			canvas.drawGlyph(images[messageIds[flag]], 24.0F + x, z, 0);
			break;
		default:
			break;
		}
	}
	/**
	 * The track uses images[15]: a 32-px left cap at x, 32-px middle tiles from x+30, a partial
	 * tile for the remainder, and a right cap at x+width drawn with flag 4. For example, width 200
	 * gives (200-60)/32 = 4 full tiles plus a 12-px piece.
	 */
	private void drawProgressBar(int x, int y, int width, float prog) {
		int i = 0;
		while (i < (width - 60) / 32) {
			canvas
					.drawGlyphAt(images[15],
 32, 0, 33, 22, x + 30
							+ i * 32, y, 0);
			i++;
		}
		int rest = (width - 60) % 32;
		if (rest > 0) {
			canvas
					.drawGlyphAt(images[15],
 32, 0, rest, 22, x + 30
							+ i * 32, y, 0);
		}
		canvas.drawGlyphAt(images[15], 0,
 0, 32, 22, x, y, 0);
		canvas.drawGlyphAt(images[15],
 64,
				0,
				32,
				22,
				x + width, y, 4);
		// The fill from images[16] spans (width-12) × prog pixels and starts 6 px in. At 50 px or
		// more it is built like the track, and returns early.
		int ix = (int) ((width - 12) * prog);
		x += 6;
		if (ix != 0) {
			if (ix >= 50) {
				i = 0;
				while (i < (ix - 60) / 32) {
					canvas
							.drawGlyphAt(images[16],
 32, 0, 33, 22,
									x + 30 + i * 32, y, 0);
					i++;
				}
				rest = (ix - 60) % 32;
				if (rest > 0) {
					canvas
							.drawGlyphAt(images[16], 32,
									0, rest, 22, x + 30 + i * 32, y, 0);
				}
				canvas.drawGlyphAt(images[16],
						0,
						0,
						32,
						22,
						x, y, 0);
				canvas.drawGlyphAt(images[16], 64,
						0,
						32,
						22,
						x + ix, y, 4);
				return;
			}
			// Shorter fills, clamped to at least 2 px and then incremented, draw the left and
			// right halves of the cap. For example, ix 10 becomes 11, and each half is 11/2 = 5 px
			// wide.
			if (ix < 2) {
				ix = 2;
			}
			ix++;
			canvas.drawGlyphAt(images[16], 0, 0,
					ix / 2, 22, x, y, 0);
			canvas.drawGlyphAt(images[16],
					96 - ix / 2, 0, ix / 2, 22, x
							+ ix - 1, y, 4);
		}
	}
	private void drawSprite(int index, int p1, int p2, int p3, int p4, int p5) {
		// When stats[16] is 0, the entry uses the buttonLayouts table directly. Otherwise
		// gridCounts[p1] supplies an x/y offset added to p2 and p3, plus the width and height.
		if (stats[16] == 0) {
			sprites.setPoints(index,
					ellipsePoints[p1], p2, p3, p4, p5);
		} else {
			sprites
					.setTriggerByIndex(index, 1000, 1000, -1,
							null, p2 + ellipseBounds[p1][0], p3
									+ ellipseBounds[p1][1],
							ellipseBounds[p1][2], ellipseBounds[p1][3], p4, p5);
		}
	}
	// Draws the four cursor corners; when both sets are shown they blink alternately.
	private void drawCursorCorners(int left, int right, int top, int bottom,
			boolean showFirst, boolean showSecond) {
		int[][] corners = { { left, top }, { left, bottom }, { right, top },
				{ right, bottom } };
		// time is frameCount/2 and drives both the animation frame and a 70-step blink. When both
		// sets are on, actions 0–3 show while time % 70 is 0–34 and actions 4–7 show for 35–69,
		// one action per corner in corners' order.
		int time = frameTicks / 2;
		if (showFirst && (!showSecond || time % 70 < 35)) {
			for (int i = 0; i < 4; i++) {
				animators[0].forcePattern(i);
				animators[0].setPattern(time);
				animators[0].draw(canvas, corners[i][0], corners[i][1], 0, 0);
			}
		}
		if (showSecond && (!showFirst || time % 70 >= 35)) {
			for (int i = 0; i < 4; i++) {
				animators[0].forcePattern(i + 4);
				animators[0].setPattern(time);
				animators[0].draw(canvas, corners[i][0], corners[i][1], 0, 0);
			}
		}
	}

/*
 * Runs a game screen that rewards cats, renders a scrollable grid of collected items, and saves or
 * shares screenshots. addReward turns a cat's catData row into a queued entry in the pendingGifts
 * rows. updateState4 is a small state machine that the frame loop calls each tick; drawCatGrid
 * renders the same state. Both methods share layout, queueActive, treasureIndex and lowerPanel's
 * scroll offset, and they compute cell positions with the same formula, so the hit tests line up
 * with what is drawn. saveScreenshot and renameScreenshot keep PNG files either in the app's
 * private files directory or in a folder on external storage.
 */
   private void addReward(int catIndex, boolean reset) {
      // Base reward is (catData[6] − catData[2]) times frameCounts. For example, 10, 4 and 50 give
      // 300; kind 5 then scales it to 60 percent, giving 187.
      int amount = (this.catData[catIndex][6] - this.catData[catIndex][2]) * this.frameCounts[catIndex];
      if(this.catData[catIndex][8] == 5) {
         amount = amount * 100 / 160;
      }

      // A negative amount queues nothing, but it still resets the cat when reset is set.
      if(amount < 0) {
         if(reset) {
            this.catData[catIndex][2] = 0;
            this.catData[catIndex][3] += (this.random.nextInt() & 15) + 8;
         }

      } else {
         // The random spread is up to half the amount. nextInt needs a positive bound, so a half
         // of 0 is raised to 1, which makes the spread 0.
         int half = amount / 2;
         int value = half;
         if(half == 0) {
            value = 1;
         }

         int randomized = this.random.nextInt(value) + amount;
         // Scales the reward by spotRewards for this cat. With amount 300, a spread of 0 to 149 and
         // a width of 500, the result is 6 to 8. Any non-positive result is raised to a minimum of
         // 1.
         int reward = randomized * this.spotRewards[this.catData[catIndex][4]] / 100 / 250;
         value = reward;
         if(reward <= 0) {
            value = 1;
         }

         // With 100 queued entries, the oldest entry's two values are added into stats[5] and
         // stats[6] before removeSlot(0) is called.
         if(this.pendingGiftCount == 100) {
            this.stats[5] += this.pendingGifts[0][2];
            this.stats[6] += this.pendingGifts[0][3];
            this.removeSlot(0);
         }

         this.pendingGifts[this.pendingGiftCount][0] = (short)catIndex;
         this.pendingGifts[this.pendingGiftCount][1] = this.catData[catIndex][7];
         // Only a cat whose catData[2] is zero can roll a bonus. The chance is 4 percent when
         // catData[0] is above 7, and 8 percent otherwise.
         if(this.catData[catIndex][2] == 0 && this.random.nextInt(100) < (this.catData[catIndex][0] > 7?4:8)) {
            // A bonus entry stores 0 in column 2 and puts half of catData[6] in column 3, scaled
            // for kind 5 and at least 1. A normal entry holds only the column 2 value.
            this.pendingGifts[this.pendingGiftCount][2] = 0;
            int bonus = this.catData[catIndex][6] * 1 / 2;
            if(this.catData[catIndex][8] == 5) {
               bonus = bonus * 100 / 160;
            }

            value = bonus;
            if(bonus < 1) {
               value = 1;
            }

            this.pendingGifts[this.pendingGiftCount][3] = (short)value;
         } else {
            this.pendingGifts[this.pendingGiftCount][2] = (short)value;
            this.pendingGifts[this.pendingGiftCount][3] = 0;
         }

         ++this.pendingGiftCount;
         if(reset) {
            this.catData[catIndex][2] = 0;
            // Resetting clears catData[2] and adds 8 to 23 to catData[3], because nextInt() & 15
            // yields 0 to 15.
            this.catData[catIndex][3] += (this.random.nextInt() & 15) + 8;
         }
      }

   }
   private void sharePhoto(Bitmap photo) {
      String[] pins = new String[]{"sysimg_album_pin00", "sysimg_album_pin01", "sysimg_album_pin02", "sysimg_album_pin03", "sysimg_album_pin04", "sysimg_album_pin05"};
      Bitmap window = this.touch.loadBitmap("sysimg_album_window");
      Bitmap wall = this.touch.loadBitmap("sysimg_album_wall");
      // Picks one of the six pin images at random. The photo is composed onto the wall and window
      // images at a fixed 300×300 size, then passed to shareToTwitter with a hashtag caption.
      int pinIndex = this.random.nextInt(6);
      this.shareToTwitter(" #\u732b\u54aa\u6536\u85cf", this.composeFramedImage(window, 300, 300, wall, photo, 22, 20, 246, 164, this.touch.loadBitmap(pins[pinIndex])));
   }
   // Inline color codes: "@ccRRGGBB" plus one separator switches the color, "@cb" plus one separator restores it.
   private void drawColoredText(String text, float x, float y, int anchor) {
      int[] rgb = new int[3];
      int offset = 0;

      while(true) {
         int markIndex = text.indexOf("@");
         if(markIndex < 0) {
            this.canvas.drawText(text, offset + x, y, anchor);
            return;
         }

         if(markIndex > 0) {
            this.canvas.drawText(text.substring(0, markIndex), offset + x, y, anchor);
            offset += this.canvas.measureText2(text.substring(0, markIndex));
            text = text.substring(markIndex);
         }

         // Any other character after "@" falls through to the else branch, which draws the "@" on
         // its own and continues with the rest of the text.
         String code = text.substring(1, Math.min(3, text.length()));
         if(code.equals("cc")) {
            this.savedRgb[0] = this.canvas.getColorComponent(0);
            this.savedRgb[1] = this.canvas.getColorComponent(1);
            this.savedRgb[2] = this.canvas.getColorComponent(2);
            // Parses the six hex digits that follow "cc" as red, green and blue. A code shorter
            // than 9 characters throws here.
            rgb[0] = Integer.parseInt(text.substring(3, 5), 16);
            rgb[1] = Integer.parseInt(text.substring(5, 7), 16);
            rgb[2] = Integer.parseInt(text.substring(7, 9), 16);
            this.canvas.setColorRgb(rgb[0], rgb[1], rgb[2]);
            text = text.substring(10);
         } else {
            if(code.equals("cb")) {
               this.canvas.setColorRgb(this.savedRgb[0], this.savedRgb[1], this.savedRgb[2]);
               text = text.substring(4);
               continue;
            }

            this.canvas.drawText(text.substring(0, 1), offset + x, y, anchor);
            offset += this.canvas.measureText2(text.substring(0, 1));
            text = text.substring(1);
         }
      }
   }
   private void drawImage(TextBitmap image, int x, int y, int width, int height) {
      try {
         GlCanvas target = this.canvas;
         int sourceWidth = image.width;
         int sourceHeight = image.height;
         target.drawGlyphClipped(image, 0, 0, sourceWidth, sourceHeight, x, y, width, height, 0);
      } catch (Exception e) {
         this.canvas.setTextSize(24);
         this.canvas.setColorArgb(0, 0, 0, 192);
         GlCanvas target = this.canvas;
         float centerX = width / 2 + x;
         float centerY = height / 2 + y;
         target.drawText("Read error", centerX, centerY, 3);
         this.canvas.setAlpha(255);
      }

   }
   private boolean saveScreenshot(Bitmap bitmap, String name, boolean scaled) {
      boolean saved = false;
      try {
         String directory;
         String fileName;
         // A null name saves to external storage under a timestamped name, and stats[13] picks the
         // folder. A given name saves into the app's private files directory instead.
         if(name == null) {
            if(this.stats[13] == 1) {
               directory = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/screen shot/Neko Atsume/").toString();
            } else {
               directory = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/screen shot/Nako Atsume/").toString();
            }

            Date now = new Date();
            fileName = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(now) + ".png";
         } else {
            directory = new StringBuilder(String.valueOf(this.activity.getFileStreamPath("").getAbsolutePath())).append("/").toString();
            fileName = name + ".png";
         }

         File folder = new File(directory);
         if(!folder.exists()) {
            folder.mkdirs();
         }

         // The false flag truncates any existing file of the same name rather than appending to
         // it.
         FileOutputStream stream = new FileOutputStream(new StringBuilder(String.valueOf(directory)).append(fileName).toString(), false);
         try {
            if(scaled) {
               // The scaled image is 300×200 base units mapped to view pixels. For example, a
               // viewWidth of 1080 over a baseWidth of 720 gives a width of 450.
               Bitmap.createScaledBitmap(bitmap, (int)(300.0F * this.canvas.surfaceWidth / this.canvas.virtualWidth), (int)(200.0F * this.canvas.surfaceHeight / this.canvas.virtualHeight), false).compress(Bitmap.CompressFormat.PNG, 100, stream);
            } else {
               bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
         } finally {
            stream.close();
         }
         this.savedPath = new StringBuilder(String.valueOf(directory)).append(fileName).toString();
         // Only the external timestamped files are registered with the gallery. savedPath records
         // the last file written either way.
         if(name == null) {
            this.registerImageInGallery(new StringBuilder(String.valueOf(directory)).append(fileName).toString());
         }

         saved = true;
      } catch (Exception e) {
         // Any failure, including a missing directory or a compression error, is logged and leaves
         // the result false.
         Log.e("Error", "" + e.toString());
      }

      return saved;
   }
   /**
    * Both names are resolved in the private files directory with ".png" appended. The result is
    * the result of File.renameTo, or false if an exception is thrown.
    */
   private boolean renameScreenshot(String oldName, String newName) {
      boolean renamed;
      try {
         StringBuilder builder = new StringBuilder(String.valueOf(this.activity.getFileStreamPath("").getAbsolutePath()));
         builder.append("/");
         String directory = builder.toString();
         builder = new StringBuilder(String.valueOf(directory));
         builder.append(oldName);
         builder.append(".png");
         File file = new File(builder.toString());
         builder = new StringBuilder(String.valueOf(directory));
         builder.append(newName);
         builder.append(".png");
         boolean success = file.renameTo(new File(builder.toString()));
         if(success) {
            renamed = true;
            return renamed;
         }
      } catch (Exception e) {
         renamed = false;
         return renamed;
      }

      renamed = false;
      return renamed;
   }
   private void updateState4() {
      switch(this.state) {
      case 0:
         this.loadImageGroup(5);
         this.touch.loadResource(0, "img_takara");

         // Creates the 47 icon textures from resource slot 0 only where none exists yet, so later
         // visits reuse the cached bitmaps. The resource is released afterwards.
         for(int icon = 0; icon < 47; ++icon) {
            if(this.iconBitmaps[icon] == null) {
               this.iconBitmaps[icon] = this.touch.createFrameTexture(0, icon);
            }
         }

         this.touch.releaseResource(0);
         this.sprites.clear();
         // The state moves on before the remaining setup finishes, so the next tick goes straight
         // to building sprites in state 1.
         this.state = 1;

         for(int item = 0; item < this.itemCount; ++item) {
            this.queueActive[item] = false;
         }

         this.canExit = false;
         this.canConfirm = false;
         // The scroll panel is created only once, but its horizontal range is reapplied on every
         // entry.
         if(this.lowerPanel == null) {
            this.lowerPanel = new ScrollController(this.touch, this.layout[0], this.layout[1], this.layout[2], this.layout[3], this.layout[2], 1489, 0.95F);
         }

         this.lowerPanel.setBarArea(this.layout[4], this.layout[1], 60, this.layout[3]);
         this.treasureIndex = -1;
         break;
      case 1:
         this.canExit = false;
         this.canConfirm = false;
         this.sprites.clear();
         // Adds the corner sprite. Subtracting offsetX and offsetY keeps it at 10,10 from the
         // visible screen edge.
         this.sprites.setTriggerByIndex(0, 259, 259, -1, null, 10 - this.canvas.marginX, 10 - this.canvas.marginY, 122, 128, 0, 0);
         this.state = 2;
         break;
      case 2:
         this.lowerPanel.update();

         int item;
         for(item = 0; item < this.itemCount; ++item) {
            this.queueActive[item] = false;
         }

         this.treasureIndex = -1;
         if(this.touch.hasClick()) {
            for(item = 0; item < this.itemCount; ++item) {
               // Cells sit 132 apart horizontally in 4 columns and 120 apart vertically, shifted
               // by the scroll. Item 5, for example, is at layout[0]+152, layout[1]+144−lowerPanel.scrollY.
               // Only unlocked items, where flag queueType+100 is set, react, and the first hit
               // wins.
               if(this.isFlag(this.treasureTypes[item] + 100) && this.touch.isHit(this.layout[0] + 20 + item % 4 * 132, this.layout[1] + 24 + item / 4 * 120 - (int)this.lowerPanel.scrollY, 126, 112)) {
                  this.queueActive[item] = true;
                  this.treasureIndex = item;
                  this.sound2.playEffect(0);
                  break;
               }
            }
         }

         // While a pointer is held down, every unlocked cell under it is highlighted,
         // independently of click selection.
         if(this.touch.hasActivePointer()) {
            for(item = 0; item < this.itemCount; ++item) {
               if(this.isFlag(this.treasureTypes[item] + 100) && this.touch.isAnyPointerIn(this.layout[0] + 20 + item % 4 * 132, this.layout[1] + 24 + item / 4 * 120 - (int)this.lowerPanel.scrollY, 126, 112)) {
                  this.queueActive[item] = true;
               }
            }
         }

         // A selection fades the giftCatSprite, swaps the corner sprite and enters state 5. Otherwise
         // button 0 opens choice dialog 35 and button 1 starts the exit fade.
         if(this.treasureIndex >= 0) {
            this.fader.setTarget(2, 168, 64);
            this.sprites.clear();
            this.sprites.setTriggerByIndex(0, 255, 255, -1, null, 10 - this.canvas.marginX, 10 - this.canvas.marginY, 122, 128, 1, 0);
            this.state = 5;
         } else {
            switch(this.command) {
            case 0:
               this.setupChoiceDialog(35);
               this.state = 10;
               break;
            case 1:
               this.sound2.playEffect(0);
               this.setFadeParams(3, 4, 4);
               this.sprites.clearLayer(5);
               this.sprites.showLayer(0);
               break;
            }
         }
         break;
      case 5:
         for(item = 0; item < this.itemCount; ++item) {
            this.queueActive[item] = false;
         }

         switch(this.command) {
         case 1:
            this.sound2.playEffect(1);
            this.fader.setTarget(2, 0, 64);
            // Closing the detail view returns to state 1, so the corner sprite is rebuilt before
            // the grid becomes interactive again.
            this.state = 1;
         }
         break;
      case 10:
         // Stays in state 10 until tickScene reports that the dialog is finished.
         if(this.tickScene()) {
            this.state = 1;
         }
         break;
      }

   }
   private void drawCatGrid() {
      this.drawBackgroundTiles(325);
      GlCanvas target = this.canvas;
      TextBitmap closeIcon = this.images[324];
      // Places the close icon 28 units in from the visible top-right corner by removing the canvas
      // offsets.
      float iconX = this.canvas.virtualWidth - this.canvas.marginX - 28;
      float iconY = -this.canvas.marginY + 28;
      target.drawGlyph(closeIcon, iconX, iconY, 4);
      this.canvas.setViewportRect(this.layout[0], this.layout[1], this.layout[2], this.layout[3]);
      int rowY = this.layout[1] - (int)this.lowerPanel.scrollY;

      int index;
      // Draws the frame image in 16 strips: a 41-pixel top piece advancing 40, then 14 middle
      // pieces of 104 pixels advancing 99 so that they overlap, then a 48-pixel bottom piece.
      for(index = 0; index < 16; ++index) {
         if(index == 0) {
            target = this.canvas;
            TextBitmap frame = this.images[323];
            target.drawGlyphAt(frame, 0, 0, 561, 41, 9.0F, rowY, 0);
            rowY += 40;
         } else if(index == 15) {
            target = this.canvas;
            TextBitmap frame = this.images[323];
            target.drawGlyphAt(frame, 0, 144, 561, 48, 9.0F, rowY, 0);
         } else {
            target = this.canvas;
            TextBitmap frame = this.images[323];
            target.drawGlyphAt(frame, 0, 40, 561, 104, 9.0F, rowY, 0);
            rowY += 99;
         }
      }

      // Rounds the cell count up to a whole row. For example, 45 items draw 48 cells, and indexes
      // 45 to 47 use the empty-cell image.
      for(index = 0; index < (this.itemCount + 3) / 4 * 4; ++index) {
         int cellX = this.layout[0] + 20 + index % 4 * 132;
         int cellY = this.layout[1] + 24 + index / 4 * 120 - (int)this.lowerPanel.scrollY;
         if(index >= this.itemCount) {
            target = this.canvas;
            TextBitmap emptyCell = this.images[321];
            target.drawGlyph(emptyCell, cellX, cellY, 0);
         } else {
            // pushTint and restoreTint are both guarded by the same flag, so every push is paired
            // with its restore.
            if(this.queueActive[index]) {
               this.canvas.pushTint(0.8F, 0.8F, 0.95F);
            }

            if(this.isFlag(this.treasureTypes[index] + 100)) {
               target = this.canvas;
               TextBitmap cell = this.images[320];
               target.drawGlyph(cell, cellX, cellY, 0);
               int iconIndex = this.treasureIconIds[index];
               int iconWidth = this.iconBitmaps[iconIndex].width / 2;
               int iconHeight = this.iconBitmaps[iconIndex].height / 2;
               GlCanvas iconTarget = this.canvas;
               TextBitmap icon = this.iconBitmaps[iconIndex];
               // The icon is drawn at half size, centred on cellX+63 and cellY+56, which is the
               // middle of the 126×112 cell.
               iconTarget.drawGlyphRect(icon, cellX + 63 - this.iconBitmaps[iconIndex].width / 4, cellY + 56 - this.iconBitmaps[iconIndex].height / 4, iconWidth, iconHeight, 0);
            } else {
               target = this.canvas;
               TextBitmap lockedCell = this.images[322];
               target.drawGlyph(lockedCell, cellX, cellY, 0);
            }

            if(this.queueActive[index]) {
               this.canvas.restoreTint();
            }
         }
      }

      // Ends the grid clip before the scrollbar and overlays are drawn. InfoPanel.drawFrame draws
      // the scrollbar from the panel's track, bar length and bar position.
      this.canvas.resetViewport();
      InfoPanel.drawFrame(this, this.lowerPanel.left + 20, this.lowerPanel.top, this.lowerPanel.trackLength, this.lowerPanel.thumbOffset, this.lowerPanel.thumbSize);
      this.fader.draw(2);
      // In state 5 the overlay shows the selected item's advice card, its cat picture found
      // through catSlot and catImageIds, and its choice list.
      if(this.state == 5) {
         this.drawAdviceCard(this.treasureIndex);
         target = this.canvas;
         TextBitmap catImage = this.catImages[this.catImageIds[this.catSlot[this.treasureTypes[this.treasureIndex]]]];
         target.drawGlyph(catImage, 420.0F, 200.0F, 3);
         this.drawAdviceText(this.treasureIndex);
      }

   }

/*
 * Runs a photo screen as a per-frame state machine keyed on the state field. State 0 resets, state
 * 1 rebuilds the button sprites and state 2 reads input. States 50–55 capture the whole screen;
 * 60–65 capture a framed region and ask which album gets it. States 61–91 save, replace or add
 * album pages, and 100–106 capture three scrolled pages and stitch them into one image. States
 * wait on the yesNoOpen and systemMessageOpen flags, then read actionResult. countSavedPhotos rescans the files
 * after every save so albumCounts stays current.
 */
		//==================================================================
		// 待機状態（メインループ）
		//==================================================================
		private void updateCamera()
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
				this.loadImageGroup( 4 );
				this.canExit = this.canConfirm = false;
				this.state = 1;
				this.cameraMode = MODE_NORMAL;
				this.pinchCooldown = 0;
				break;

			//----------------------------------------------------------------
			// ループイン
			//----------------------------------------------------------------
			case  1:
				// Counts each return to the main loop; with autoSelect, state 2 forces command 21
				// once autoShotLimit is at least this value.
				this.autoShotIndex++;

				// 残存画像を解放
				for (int m = 0; m < 3; m++) {
					// Frees capture bitmaps left over from an earlier capture; the null check and
					// reset let this run on every entry without recycling the same entry twice.
					if (screenshots[m] != null) { screenshots[m].recycle(); screenshots[m] = null; }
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

				this.captureShiftX = 0;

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
				this.sprites.setTriggerByIndex( 10, 255, 255, -1, null, 10-this.canvas.marginX, 10-this.canvas.marginY, 96, 102, 1, rotateMode );
				this.sprites.setTriggerByIndex( 0, 1000, 1000, -1, null, 10-this.canvas.marginX + 96 + 24, 10-this.canvas.marginY, 96, 102, 18, rotateMode );
				this.sprites.setTriggerByIndex( 1, 1000, 1000, -1, null, 10-this.canvas.marginX + (96 + 24) * 2, 10-this.canvas.marginY, 96, 102, 19, rotateMode );
				if( isFlag( 20 ) ) {
					this.sprites.setTriggerByIndex( 2, 1000, 1000, -1, null, 10-this.canvas.marginX + (96 + 24) * 3, 10-this.canvas.marginY, 192, 102, 34, rotateMode );
				}

				// 内部データを初期化
				this.justSelected = false;
				this.pinchGrowth = this.frameGrowth = 0;

				// ボタン情報受け取りへ
				this.state++;
				break;

			//----------------------------------------------------------------
			// ボタン情報受け取り
			//----------------------------------------------------------------
			case  2:
				// 位置更新
				if( this.pinchCooldown > 0 )
					this.pinchCooldown--;
				if (this.cameraMode == MODE_PHOTO) {
					// Any active pointer ends drag tracking; justSelected is kept only while
					// command is 21, so the tap that opened photo mode cannot also trigger the
					// capture.
					if (this.touch.hasActivePointer()) {
						this.draggingFrame = false;
						if (this.command != 21)
							this.justSelected = false;
					}
					i = this.touch.pointerGapX();
					j = this.touch.pointerGapY();
					// Both gaps being non-negative is treated as a pinch. Example: gapX 150,
					// distanceX 100, gapY 90, distanceY 60 gives 50 + 30*2/3 = 70.
					if (i >= 0 && j >= 0) {
						this.pinchGrowth = i - this.touch.pointerDistanceX() + (j - this.touch.pointerDistanceY()) * 2 / 3;
						clampCatPosition(this.framedVisitor);
						// Blocks dragging and capturing for five frames after a pinch, so lifting
						// the fingers is not read as a drag or a shutter tap.
						this.pinchCooldown = 5;
					}
					else {
						int k;
						
						// When the pinch ends its amount is folded into frameGrowth and clamped to
						// 0..200, so the frame never shrinks below its base size.
						this.frameGrowth += this.pinchGrowth;
						this.pinchGrowth = 0;
						if (this.frameGrowth > 200) this.frameGrowth = 200;
						if (this.frameGrowth < 0) this.frameGrowth = 0;
						k = this.frameGrowth;
						// The hit box grows by k around its centre, with height scaled by 2/3.
						// Example: k = 100 gives x - 50, y - 33, width + 100, height + 66.
						if (this.pinchCooldown == 0 && this.touch.isDragged((int)this.visitorRects[this.framedVisitor][0] - k / 2, (int)this.visitorRects[this.framedVisitor][1] - (k / 2 * 2 / 3), (int)this.visitorRects[this.framedVisitor][2] + k, (int)this.visitorRects[this.framedVisitor][3] + (k * 2 / 3))) {
							if (!this.draggingFrame) {
								this.dragStartX = this.touch.downX[ this.touch.hitIndex ];
								this.dragStartY = this.touch.downY[ this.touch.hitIndex ];
							}
							this.draggingFrame = true;
							// Dragging waits until the finger has been down for 100 ms, then moves
							// the frame by half the pointer movement. Resetting downX and downY
							// afterwards makes each frame add only the new movement.
							if (System.currentTimeMillis() - this.touch.downTimes[ this.touch.hitIndex ] > 100L) {
								this.visitorRects[this.framedVisitor][0] += (this.touch.curX[ this.touch.hitIndex ] - this.touch.downX[ this.touch.hitIndex ]) / 2.0F;
								this.visitorRects[this.framedVisitor][1] += (this.touch.curY[ this.touch.hitIndex ] - this.touch.downY[ this.touch.hitIndex ]) / 2.0F;
								clampCatPosition(this.framedVisitor);
								this.sprites.setTriggerByIndex(12, 1000, 1000, -1, null, (int)this.visitorRects[this.framedVisitor][0] - k / 2, (int)this.visitorRects[this.framedVisitor][1] - (k / 2 * 2 / 3), (int)this.visitorRects[this.framedVisitor][2] + k, (int)this.visitorRects[this.framedVisitor][3] + (k * 2 / 3), 21, 0);
						
								// Release near the drag's starting point within 500 ms of
								// touch-down is a tap, and it sets action 11 on sprite 12.
								if( Math.abs( this.dragStartX - this.touch.downX[ this.touch.hitIndex ] ) < 16 && Math.abs( this.dragStartY - this.touch.downY[ this.touch.hitIndex ] ) < 16 ) {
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
					// In normal mode sprites 12 to 31 follow the scroll; with scrollOffset 100 each is
					// offset by -180.
					this.draggingFrame = false;
					for (i = 12; i < 32; i++) {
						int k = -80 - this.scrollOffset;
						this.sprites.setOffset(i, k, 0);
					}
				}
				
				// A pending frame index forces command 21, which picks that frame and enters photo
				// mode.
				if( this.pendingIndex >= 0 ) {
					this.command = 21;
				}

				if ( this.autoSelect && this.autoShotLimit >= this.autoShotIndex ) {
					this.command = 21;
					this.sprites.focusIndex = 12 + this.autoShotIndex;
					// The focused rectangle's x becomes its centre minus 40 and its y becomes its
					// centre, truncated to ints; x 100 and width 200 give 160.
					this.visitorRects[this.sprites.focusIndex][0] = (int)this.visitorRects[this.sprites.focusIndex][0] + (int)this.visitorRects[this.sprites.focusIndex][2] / 2;
					this.visitorRects[this.sprites.focusIndex][0] -= 40;
					this.visitorRects[this.sprites.focusIndex][1] = (int)this.visitorRects[this.sprites.focusIndex][1] + (int)this.visitorRects[this.sprites.focusIndex][3] / 2;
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
					this.captureBusy = true;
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
							this.framedVisitor = this.pendingIndex;
							this.pendingIndex = -1;
							this.justSelected = true;
						} else {
							this.framedVisitor = this.sprites.pressedParam(0);
						}
						this.cameraMode = MODE_PHOTO;
						// 背景を表示
						this.sprites.clear();
						this.setModeCamera( this.cameraMode );
						rotateMode = 0;
						this.sprites.setTriggerByIndex( 10, 255, 255, -1, null, 10-this.canvas.marginX, 10-this.canvas.marginY, 96, 102, 1, rotateMode );
						this.sprites.setTriggerByIndex( 0, 1000, 1000, -1, null, 10-this.canvas.marginX + 96 + 24, 10-this.canvas.marginY, 96, 102, 18, rotateMode );
						this.sprites.setTriggerByIndex( 1, 1000, 1000, -1, null, 10-this.canvas.marginX + (96 + 24) * 2, 10-this.canvas.marginY, 96, 102, 19, rotateMode );
						if( isFlag( 20 ) ) {
							this.sprites.setTriggerByIndex( 2, 1000, 1000, -1, null, 10-this.canvas.marginX + (96 + 24) * 3, 10-this.canvas.marginY, 192, 102, 34, rotateMode );
						}
					}
					else if( !this.justSelected && this.pinchCooldown <= 0 ) {
						this.sound2.playEffect( 10 );
						this.state = 60;
						this.captureBusy = true;
						this.sprites.clear();
						this.captureShiftX = 0;

						int picPlusX;
						picPlusX = getPicAdder();
						// Shifts the capture so the enlarged frame fits the 640-wide view; 300 is
						// used here as the frame width. Example with marginX 0 and picPlusX 40: x
						// = -30 gives a left edge of -50, so captureShiftX is 50. x = 400 gives a
						// right edge of 720, so captureShiftX is -80.
						if (this.visitorRects[this.framedVisitor][0] - picPlusX / 2 + this.canvas.marginX < 0.0F) {
							this.captureShiftX = -((int)this.visitorRects[this.framedVisitor][0] - picPlusX / 2 + this.canvas.marginX);
						}
						else if (this.visitorRects[this.framedVisitor][0] + 300.0F + picPlusX / 2 > this.canvas.marginX + 640) {
							this.captureShiftX = -(300 + (int)this.visitorRects[this.framedVisitor][0] + picPlusX / 2 - (this.canvas.marginX + 640));
						}
						this.stateTimer = 0;
					}
					break;

				case 33:
					this.sound2.playEffect( 10 );
					this.state = 100;
					this.sprites.clear();
					this.stateTimer = 0;
					this.captureBusy = true;
					// The current scroll is kept in savedScrollOffset, and capture starts from scrollOffset 0.
					savedScrollOffset = scrollOffset;
					scrollOffset = 0;
					break;
				
				case 34:
					this.sound2.playEffect( 0 );
					this.setModeCamera( MODE_PAGE );
					break;

				}
				
				// Scrolling is tracked only when no button was pressed, no drag is active and the
				// pinch cooldown has ended.
				if( this.command < 0 && this.draggingFrame == false && this.pinchCooldown == 0 ) {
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
					this.captureBusy = false;
					this.canvas.fullCaptureRegion( this );
					this.state = 55;
				}
				break;

			// While systemMessageOpen is set, capture bitmaps are freed every frame; once it clears, control
			// returns to state 1.
			case  51:
				if( this.systemMessageOpen ) {
					for( i = 0; i < 3; i++ ) {
						if( screenshots[i] != null ) { screenshots[i].recycle(); screenshots[i] = null; };
					}
				}
				else {
					this.state = 1;
				}
				break;

			case  55:
				// 画面キャプチャを実行
				if( this.saveScreenshot( screenshots[0], null, false ) == false ) {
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
				// the margins and captureShiftX.
				if( this.stateTimer < 3 ) {
					this.stateTimer++;
				}
				else {
					this.captureBusy = false;
					int picPlusX;
					picPlusX = getPicAdder();
					this.canvas.setCaptureRect( this, (int)this.visitorRects[this.framedVisitor][0] - picPlusX / 2 + this.canvas.marginX + this.captureShiftX, (int)this.visitorRects[this.framedVisitor][1] - picPlusX / 2 * 2 / 3 + this.canvas.marginY, (int)this.visitorRects[this.framedVisitor][2] + picPlusX, (int)this.visitorRects[this.framedVisitor][3] + picPlusX * 2 / 3 );
					
					this.state = 65;
				}
				break;

			// While yesNoOpen is set, only command 51 is handled: it restores sprite state, records
			// actionResult 2 and removes sprites 10, 30 and 31. After yesNoOpen clears, 2 opens the
			// album list, 0 saves and any other value returns to photo mode.
			case  61:
				if( this.yesNoOpen ) {
					switch( this.command ) {
					case 51:
						this.sound2.playEffect( 0 );

						this.sprites.showLayer( this.layerBeforeYesNo );
						
						this.actionResult = 2;
						this.yesNoOpen = false;
						this.sprites.remove( 10 );
						this.sprites.remove( 30 );
						this.sprites.remove( 31 );
						break;
					}
				}
				else {
					if( this.actionResult == 2 ) {
						rotateMode = 0;
						this.sprites.setTriggerByIndex( 10, 255, 255, -1, null, 10-this.canvas.marginX, 10-this.canvas.marginY, 96, 102, 1, rotateMode );
						createAlbumList();
						this.state = 71;
					}
					else if( this.actionResult == 0 ) {
						this.sound2.playEffect( 0 );

						int freeIndex;
						freeIndex = findFreeSlotIndex( this.albumCat );
						
						// A free index equal to getAlbumCapacity means every slot is used, so state 62
						// offers slots to overwrite.
						if( freeIndex == getAlbumCapacity( this.albumCat ) ) {
							this.state = 62;
							this.setSystemMessage( "\u76f8\u518c\u5df2\u6ee1%r\u8bf7\u9009\u62e9\u8981%r\u66ff\u6362\u7684\u7167\u7247" );
						}
						else {
							// On success the grid sprites 13 to 18 are removed and state 80 shows
							// the result; on failure the screen returns through state 51.
							if( this.saveScreenshot( this.photoBitmap, imageFileName( this.albumCat, freeIndex ), true ) == false ) {
								this.cameraMode = MODE_NORMAL;
								this.state = 51;
								this.setSystemMessage( "\u7167\u7247\u4fdd\u5b58\u5931\u8d25" );
							}
							else {
								countSavedPhotos();
								// The cat's first photo registers its album (1: new), which the album
								// list, the Catbook and the title read; its page view marks it seen.
								if( this.albumStatus[ this.albumCat ] == 0 ) {
									this.albumStatus[ this.albumCat ] = 1;
								}
								this.sound2.playEffect( 7 );
								this.state = 80;

								for( i = 0; i < 6; i++ ) {
									this.sprites.remove( 13 + i );
								}
								this.sprites.setTriggerByIndex( 0, 299, 299, -1, null, 62, 600, 104, 93, 54, 0 );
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
				if( this.systemMessageOpen == false ) {
					buildAlbumIndex( this.albumCat ); // albumBits from the files: camera saves leave it as it was
					this.albumPage = 0;
					loadRow( this.albumCat, true );
					this.selectedSlot = -1;
					setAlbumPageList( this.albumCat );

					for( i = 0; i < 6; i++ ) {
						this.sprites.setTriggerByIndex( 13+i, 1000, 1000, -1, null, this.gridPositions[i][0], this.gridPositions[i][1], bounds[0], bounds[1], 32, i );
					}
					rotateMode = 0;
					this.sprites.setTriggerByIndex( 10, 255, 255, -1, null, 10-this.canvas.marginX, 10-this.canvas.marginY, 96, 102, 1, rotateMode );
					setAddAlbumButton( this.albumCat );

					this.state = 63;
				}
				break;

			case  63:
				int prevPage;
				
				prevPage = this.albumPage;
				this.albumScroller.handleTouch( this.touch, true );
				// The scroller offset is scaled by the width-to-height ratio; a page change clears
				// the selection and loads that page's row.
				this.scrollDelta = this.albumScroller.scrollRemainder * this.canvas.virtualWidth / this.canvas.virtualHeight;
				this.albumPage = this.albumScroller.getScrollRow();
				if( this.albumPage != prevPage ) {
					this.selectedSlot = -1;
					this.sound2.playEffect( 2 );
					loadRow( this.albumCat, false );
				}

				this.atEnd = false;
				// atEnd is true only when the scroller is at rest with no offset.
				if( this.scrollDelta == 0 && this.albumScroller.velocity == 0.0F ) {
					this.atEnd = true;
				}

				// 各ボタンを処理
				switch( this.command )
				{
					case 32:
						this.sound2.playEffect( 0 );
						// Absolute slot of the chosen cell, with six cells per page; page 2, cell
						// 3 gives 15. Despite its name, state 64 overwrites this slot.
						this.deleteIndex = this.sprites.pressedParam( 0 ) + this.albumPage * 6;
						
						this.sound2.playEffect( 6 );
						this.showYesNo( "\u8981\u5220\u9664\u7167\u7247\u5417\uff1f", 140 );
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
						this.showYesNo( "10\u91d1\u8ffd\u52a0\u7167\u7247\u9875\u9762%r\u786e\u8ba4\u5417\uff1f", 140 );
						this.sprites.remove( 19 );
						this.state = 90;
						break;
				}

				break;

			// Once yesNoOpen clears, actionResult 0 overwrites slot deleteIndex; any other result
			// redraws the grid and returns to state 63.
			case  64:
				if( this.yesNoOpen == false ) {
					if( this.actionResult == 0 ) {
						this.sound2.playEffect( 0 );
						if( this.saveScreenshot( this.photoBitmap, imageFileName( this.albumCat, this.deleteIndex ), true ) == false ) {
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
							this.sprites.setTriggerByIndex( 0, 299, 299, -1, null, 62, 600, 104, 93, 54, 0 );
						}
					}
					else {
						this.cameraMode = MODE_NORMAL;

						for( i = 0; i < 6; i++ ) {
							this.sprites.setTriggerByIndex( 13+i, 1000, 1000, -1, null, this.gridPositions[i][0], this.gridPositions[i][1], bounds[0], bounds[1], 32, i );
						}
						rotateMode = 0;
						this.sprites.setTriggerByIndex( 10, 255, 255, -1, null, 10-this.canvas.marginX, 10-this.canvas.marginY, 96, 102, 1, rotateMode );

						this.state = 63;
						this.sound2.playEffect( 1 );
						setAddAlbumButton( this.albumCat );
					}
				}
				break;

			// Runs for one frame. From here photoBitmap and screenshots[0] refer to the same
			// bitmap, and the album comes from albumOfItem for the captured frame.
			case  65:
				this.photoBitmap = screenshots[0];
				this.frameImage = this.touch.createTexture( this.photoBitmap );
				this.albumCat = this.albumOfItem[this.framedVisitor];
				
				this.sound2.playEffect( 6 );
				this.showYesNo( this.catGivenNames[this.albumCat] + "\u786e\u8ba4\u4fdd\u5b58\u5230%r\u76f8\u518c\u5417\uff1f", 150 );
				rotateMode = 0;
				this.sprites.setTriggerByIndex( 10, 19, 19, -1, null, 159, 670, 323, 71, 51, rotateMode );

				this.state = 61;
				this.captureShiftX = 0;

				break;
			
			// If command 28 and a cleared systemMessageOpen arrive together, the later check wins and the
			// state becomes 1.
			case  70:
				switch( this.command ) {
				case 28:
					this.state = 71;
					break;
				}

				if( this.systemMessageOpen == false ) {
					this.sprites.showLayer( 0 );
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
						this.albumListPanel.handleTouch( this.touch );
						i = this.albumListPanel.findFocusedItem( this.touch );
						// A negative item value maps to album 140. That is the first index
						// countSavedPhotos always counts, whatever unlockedFlags holds. Setting
						// actionResult 0 makes state 61 try the save on its next frame.
						if( i >= 0 ) {
							this.albumCat = this.albumListPanel.getValue( i, 0 );
							if( this.albumCat < 0 ) this.albumCat = 140;
							this.state = 61;
							this.actionResult = 0;
						}
					}
				}

				break;

			// Returns to photo mode. Sprite 12 is redrawn at the frame's base rectangle without
			// the zoom, and autoShotIndex is advanced.
			case  79:
				this.cameraMode = MODE_PHOTO;
				this.state = 2;
				if( this.frameImage != null ) {
					this.touch.releaseTexture( this.frameImage );
					this.frameImage = null;
				}

				this.canExit = this.canConfirm = false;
				this.sprites.setTriggerByIndex( 10, 255, 255, -1, null, 10-this.canvas.marginX, 10-this.canvas.marginY, 96, 102, 1, 0 );
				clampCatPosition(this.framedVisitor);
				this.sprites.setTriggerByIndex( 12, 1000, 1000, -1, null, (int)this.visitorRects[this.framedVisitor][0], (int)this.visitorRects[this.framedVisitor][1], (int)this.visitorRects[this.framedVisitor][2], (int)this.visitorRects[this.framedVisitor][3], 21, 0 );
				this.justSelected = false;
				
				this.autoShotIndex++;
				
				break;

			// Command 54 draws the saved photo into the album page first; any other click only
			// returns to state 1.
			case  80:
				switch( this.command ) {
				case 54:
					sharePhoto( this.photoBitmap );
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
				if( this.yesNoOpen == false ) {
					if( this.actionResult == 0 ) {
						// Adding a page costs 10 from stats[6]. On success the album's albumExtraPages
						// entry grows by one and state 61 repeats the free-slot check and the
						// save.
						if( this.stats[6] < 10 ) {
							this.sound2.playEffect( 6 );
							this.setSystemMessage( "\u3010\u91d1\u9c7c\u3011\u4e0d\u8db3..." );
							this.state = 91;
						}
						else {
							this.stats[6] -= 10;
							this.albumExtraPages[this.albumCat]++;
		
							setAddAlbumButton( this.albumCat );
							autoSave();

							this.sound2.playEffect( 7 );
							this.state = 61;
							this.actionResult = 0;
						}
					}
					else {
						this.sound2.playEffect( 1 );
						this.state = 63;
						setAddAlbumButton( this.albumCat );
					}
				}
				break;
			
			// Waits for the shortage message to close, then returns to the album grid.
			case  91:
				if( this.systemMessageOpen == false ) {
					setAddAlbumButton( this.albumCat );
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
					this.pageX[(this.state - 100) / 2] = (int)(this.scrollOffset * this.canvas.renderScale);
					this.canvas.setCaptureRegion(this, (this.state - 100) / 2);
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
				this.scrollOffset += 640;
				if( this.scrollOffset > 780 ) this.scrollOffset = 780;
				break;

			case  106:
				{
					float viewSpan;
					// Reduces to virtualWidth + 780, so a 640-wide view gives 1420, the right edge
					// of the last page drawn at 780.
					viewSpan = this.canvas.virtualWidth - 640 + 640 + 770 + 10;
					float viewHeight = this.canvas.virtualHeight;
					
					this.scrollOffset = savedScrollOffset;
					Bitmap save = Bitmap.createBitmap( (int)(viewSpan * this.canvas.renderScale), (int)(viewHeight * this.canvas.renderScale), Bitmap.Config.ARGB_8888 );
					Canvas canvas = new Canvas( save );
					for (int m = 0; m < 3; m++) {
						// Pages are drawn left to right, so where they overlap the later capture
						// covers the earlier one.
						canvas.drawBitmap( screenshots[m], this.pageX[m], 0.0F, null );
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
						// here; after a failure, state 51 frees the page captures while systemMessageOpen is
						// set.
						for (int m = 0; m < 3; m++) {
							if (screenshots[m] != null) { screenshots[m].recycle(); screenshots[m] = null; }
						}
						save.recycle();
						this.captureBusy = false;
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
			// stay 0. For each counted album, it adds one for every slot up to getAlbumCapacity whose
			// image file exists.
			int i, j;
			for( i = 0; i < 150; i++ ) {
				this.albumCounts[i] = 0;
				if( this.unlockedFlags[i] || i >= 140 ) {
					int cs;
					cs = getAlbumCapacity( i );

					for( j = 0; j < cs; j++ ) {
						if( checkImageFile( imageFileName( i, j ) ) ) {
							this.albumCounts[i]++;
						}
					}
				}
			}
		}

/*
 * Draws the game screen's per-frame overlays and handles its settings, action and ad-list screens,
 * all working from shared fields rather than parameters. The drawing methods read `state`,
 * `cameraMode`, `stats` and the image table to choose what to paint over the room. The input
 * handlers react to `command`, which is set elsewhere before they run, and they change volume
 * and quality settings, restart the scene or launch outside intents through `activity`. Slider
 * geometry ties `handleInput` to `drawSliders`: both use 33-pixel steps from the same origin
 * arrays, so changing one means changing the other.
 */
    int subCounter;
    public String[][] textTable;
    public int[] paramTable;
    public int[][] dataTable;
    public int[][] gridTable;
    /**
     * The room is always drawn first so the overlays land on top of it.
     */
    private void drawCamera() {
        drawRoom(false);
        // Horizontal shift for the markers drawn in the default camera mode. For example,
        // scrollOffset 20 moves every marker 100 px left.
        int s1 = -80 - scrollOffset;
        if (state == 50 || state == 55 || state == 60 || state == 65 || state == 100 || state == 101 || state == 102 || state == 103 || state == 104 || state == 105 || state == 106) {
            // 这些状态下不绘制叠加层
        } else {
            // Modes 1 and 3 pulse a blue wash over the whole screen. The alpha comes from
            // touch.serpentineIndex(...) plus 16, so it never fully disappears.
            if (cameraMode == MODE_MOVE || cameraMode == MODE_PAGE) {
                canvas.setColorArgb(0, 0, 255, touch.serpentineIndex(frameTicks, 16) + 16);
                canvas.fillVirtualArea();
                canvas.setAlpha(255);
                canvas.drawGlyph(images[295], 320.0f, 480.0f, 3);
            } else if (cameraMode == MODE_PHOTO) {
                // Frame mode grows a box around the selected slot. With animFrameCount 60, integer
                // maths gives lt = imgx-30 and tp = imgy-20, for a box of imgw+60 by imgh+40.
                int animFrameCount = getPicAdder();
                float imgx = visitorRects[framedVisitor][0];
                float imgy = visitorRects[framedVisitor][1];
                float imgw = visitorRects[framedVisitor][2];
                float imgh = visitorRects[framedVisitor][3];
                canvas.setColorArgb(0, 0, 255, touch.serpentineIndex(frameTicks, 16) + 16);
                canvas.fillRect(imgx - animFrameCount / 2, imgy - (animFrameCount / 2 * 2) / 3, animFrameCount + imgw, animFrameCount * 2 / 3 + imgh);
                canvas.setColorArgb(255, 255, 255, 255);
                float lt = imgx - animFrameCount / 2;
                float rt = lt + imgw + animFrameCount;
                float tp = imgy - animFrameCount / 2 * 2 / 3;
                float bt = tp + imgh + animFrameCount * 2 / 3;
                // Exceptions from the outline drawing are discarded so that the image and arrows
                // below are still drawn.
                try {
                    canvas.drawLine(lt, tp, lt, bt);
                    canvas.drawLine(lt, bt, rt, bt);
                    canvas.drawLine(rt, tp, rt, bt);
                    canvas.drawLine(lt, tp, rt, tp);
                } catch (Exception e) {
                }
                canvas.drawGlyph(images[295], imgx + imgw / 2.0f, imgy + imgh / 2.0f, 3);
                // The two flags depend on whether the growth is under 200 and above 0.
                drawCursorCorners((int) lt, (int) rt, (int) tp, (int) bt, animFrameCount < 200, animFrameCount > 0);
            } else {
                for (int i = 0; i < visitorCount; i++) {
                    canvas.drawGlyph(images[327], visitorRects[i][0] + visitorRects[i][2] / 2.0f + s1, visitorRects[i][1] + visitorRects[i][3] / 2.0f, 3);
                }
            }
            // One row per cameraMode holds the tint of each of the three icons. The active icon
            // keeps 1.0 and the others are halved, and modes 0 and 2 both highlight the first
            // icon.
            float[][] rate = {{1.0f, 0.5f, 0.5f}, {0.5f, 1.0f, 0.5f}, {1.0f, 0.5f, 0.5f}, {0.5f, 0.5f, 1.0f}};
            // 上方图标，当前模式的图标不变暗
            canvas.pushTint(rate[cameraMode][0], rate[cameraMode][0], rate[cameraMode][0]);
            // Subtracting the margins pins the icons to the visible top-left. Icons are spaced 120
            // px apart starting at 130.
            canvas.drawGlyph(images[296], 10 - canvas.marginX + 1 * 120, 10 - canvas.marginY, 0);
            canvas.pushTint(rate[cameraMode][1], rate[cameraMode][1], rate[cameraMode][1]);
            canvas.drawGlyph(images[297], 10 - canvas.marginX + 2 * 120, 10 - canvas.marginY, 0);
            // The third icon appears only once flag 20 is set.
            if (isFlag(20)) {
                canvas.pushTint(rate[cameraMode][2], rate[cameraMode][2], rate[cameraMode][2]);
                canvas.drawGlyph(images[298], 10 - canvas.marginX + 3 * 120, 10 - canvas.marginY, 0);
            }
            // The tint is reset so later drawing is not dimmed.
            canvas.pushTint(1.0f, 1.0f, 1.0f);
            // 状态61
            if (state == 61) {
                drawYesNo();
                canvas.drawGlyph(images[10], 177.0f, 160.0f, 0);
                // The photo is centred inside the frame image. (286-246)/2+177+2 gives x=199, and
                // it is fitted into the 246x164 inner area.
                drawImage(frameImage, (bounds[0] - bounds[2]) / 2 + 177 + 2, 180, bounds[2], bounds[3]);
            }
            // 状态71
            if (state == 71) {
                if (albumListPanel != null) albumListPanel.draw();
            }
            // 状态63
            if (state == 63) {
                canvas.setColorArgb(0, 0, 0, 64);
                canvas.fillVirtualArea();
                canvas.setAlpha(255);
                drawPictureSlot(albumCat);
            }
            // 状态64
            if (state == 64) {
                drawYesNo();
                canvas.drawGlyph(images[10], 177.0f, 160.0f, 0);
                // Same placement as state 61, but it shows the cached bitmap picked by
                // deleteIndex.
                drawImage(cachedBitmaps[deleteIndex], (bounds[0] - bounds[2]) / 2 + 177 + 2, 180, bounds[2], bounds[3]);
            }
            // 状态80：照片页面已保存
            if (state == 80) {
                canvas.drawGlyph(images[349], dialogLayout[0], dialogLayout[1] + 150, 0);
                canvas.setTextSize(30);
                canvas.setColorArgb(0, 0, 0, 255);
                canvas.drawText("照片页面已保存", dialogLayout[0] + 48, dialogLayout[1] + 150 + 36 + 0, 0);
                canvas.setTextSize(30);
                canvas.drawGlyph(images[12], dialogLayout[0] + 440, (dialogLayout[1] + 130 + 150) + touch.serpentineIndex(frameTicks / 2, 8), 0);
                canvas.drawGlyph(images[10], 177.0f, 160.0f, 0);
                drawImage(frameImage, (bounds[0] - bounds[2]) / 2 + 177 + 2, 180, bounds[2], bounds[3]);
            }
            // 状态90
            if (state == 90) {
                drawTopBar();
            }
        }
    }
    // 设置画面的触摸处理
    private void handleInput() {
        // The quality checkbox must respond even while input is disabled. Input is forced on for
        // this one test and then the previous disabled state is restored.
        boolean flag = touch.enabled;
        touch.enable();
        if (touch.isHit(104, 576 + 18, 75, 76)) {
            // XOR keeps the toggle alternating between 0 and 1.
            stats[16] ^= 1;
            autoSave();
        }
        if (!flag) {
            touch.disable();
        }
        switch (command) {
            case 1:
                sound2.playEffect(1);
                settingsOpen = false;
                sprites.clear();
                sprites.setTriggerByIndex(0, 259, 259, -1, null, 10 - canvas.marginX, 10 - canvas.marginY, 122, 128, 0, 0);
                // If the quality toggle no longer matches lowQuality, the scene is torn down and
                // restarted at scene 2 with assets released. Otherwise the case falls into the
                // slider code.
                if (stats[16] != (lowQuality ? 1 : 0)) {
                    resetSession();
                    exitPending = false;
                    firstRun = true;
                    procId = 2;
                    nextProcId = 2;
                    state = 0;
                    stateTimer = 0;
                    sprites.clear();
                    releaseAllAssets();
                    break;
                }
                // 设置未变时继续处理滑块
            default:
                // The hit box starts 30 px left and 10 px above the slider and covers 12 steps of
                // 33 px, 80 px high.
                if (touch.isAnyPointerIn(musicSliderPos[0] - 30, musicSliderPos[1] - 10, 33 * 12, 40 * 2)) {
                    // p is the step under the finger. For example, with origin 100 and touch x
                    // 200, p = 3.
                    int p = (touch.curX[touch.hitIndex] - musicSliderPos[0]) / 33;
                    // The value moves only one step per call toward p, so a knob at 1 reaches 3
                    // after two frames. The clamp keeps it within 0..10 and skips the sound and
                    // volume update at the ends.
                    if (stats[3] < p) {
                        stats[3]++;
                        if (stats[3] > 10) stats[3] = 10;
                        else {
                            sound2.playEffect(2);
                            // The 0..10 step is scaled by 10 to set the volume.
                            sound2.setMusicVolume(stats[3] * 10);
                            autoSave();
                        }
                    } else if (stats[3] > p) {
                        stats[3]--;
                        if (stats[3] < 0) stats[3] = 0;
                        else {
                            sound2.playEffect(2);
                            sound2.setMusicVolume(stats[3] * 10);
                            autoSave();
                        }
                    }
                }
                if (touch.isAnyPointerIn(effectSliderPos[0] - 30, effectSliderPos[1] - 10, 33 * 12, 40 * 2)) {
                    int p = (touch.curX[touch.hitIndex] - effectSliderPos[0]) / 33;
                    if (stats[2] < p) {
                        stats[2]++;
                        if (stats[2] > 10) stats[2] = 10;
                        else {
                            sound2.playEffect(2);
                            sound2.setSoundVolume(stats[2] * 10);
                            autoSave();
                        }
                    } else if (stats[2] > p) {
                        stats[2]--;
                        if (stats[2] < 0) stats[2] = 0;
                        else {
                            sound2.playEffect(2);
                            sound2.setSoundVolume(stats[2] * 10);
                            autoSave();
                        }
                    }
                }
                break;
        }
    }
    // 音量滑块和画质选项
    private void drawSliders() {
        // Each slider draws a track and then a fill cropped to value*33 px. The knob sits at -40 +
        // value*33 from the origin, which matches the step width used in handleInput.
        canvas.drawGlyph(images[314], musicSliderPos[0] - 146, musicSliderPos[1] + 14, 0);
        canvas.drawGlyph(images[309], musicSliderPos[0] - 20, musicSliderPos[1] + 6, 0);
        canvas.drawGlyphAt(images[310], 0, 0, stats[3] * 33, 51, musicSliderPos[0] - 20, musicSliderPos[1] + 6, 0);
        canvas.drawGlyph(images[313], musicSliderPos[0] - 40 + stats[3] * 33, musicSliderPos[1] - 8, 0);
        canvas.drawGlyph(images[315], effectSliderPos[0] - 146, effectSliderPos[1] + 14, 0);
        canvas.drawGlyph(images[309], effectSliderPos[0] - 20, effectSliderPos[1] + 6, 0);
        canvas.drawGlyphAt(images[310], 0, 0, stats[2] * 33, 51, effectSliderPos[0] - 20, effectSliderPos[1] + 6, 0);
        canvas.drawGlyph(images[313], effectSliderPos[0] - 40 + stats[2] * 33, effectSliderPos[1] - 8, 0);
        canvas.drawGlyph(images[311], 120.0f, 610.0f, 0);
        // The check mark is drawn only while the low-quality toggle is on.
        if (stats[16] != 0) canvas.drawGlyph(images[312], 120.0f, 610.0f, 0);
        canvas.setTextSize(28);
        canvas.setColorRgb(0, 0, 0);
        canvas.drawText("会降低画质", 176.0f, 618.0f, 0);
        canvas.setTextSize(24);
        canvas.drawText("(只有部分内存少的手机会出现这种状况)", 106.0f, 658.0f, 0);
    }
    // 动作按钮
    private void handleAction() {
        // A null todayCode is treated as empty, so the equals check below cannot fail on null.
        if (todayCode == null) todayCode = "";
        if (todayCode.equals("")) {
            // While todayCode is empty, the pending task is polled each call. Once it stops
            // running, its result becomes aikotobaText and the task is dropped.
            if (pendingLink != null && pendingLink.pending == false) {
                aikotobaText = pendingLink.result;
                pendingLink = null;
                getTodayAikotoba();
            }

        } else {
            // Otherwise a counter advances once per call, capped at 20; case 41 waits until it
            // reaches 15.
            bannerStep++;
            if (bannerStep > 20) bannerStep = 20;
        }
        // While systemMessageOpen is set, no button is handled.
        if (systemMessageOpen) {
        } else {
            switch (command) {
                case 1:
                    sound2.playEffect(1);
                    infoOpen = false;
                    hideAdContainer();
                    sprites.clearLayer(5);
                    sprites.showLayer(0);
                    sprites.setTriggerByIndex(0, 259, 259, -1, null, 10 - canvas.marginX, 10 - canvas.marginY, 122, 128, 0, 0);
                    break;
                case 27: // 打开商店页面
                    hideAdContainer();
                    sound2.playEffect(7);
                    Uri uri = Uri
                            .parse("market://details?id=com.example.catcollector");
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    activity.startActivity(intent);
                    break;
                case 28: // 推特按钮
                    hideAdContainer();
                    sound2.playEffect(7);
                    // The post intent is used only when that package is installed; otherwise a
                    // system message is shown instead. Encoding or launch failures are discarded.
                    if (isPackageInstalled("com.twitter.android")) {
                        try {
                            String tweet = "#" + "";
                            Uri uri1 = Uri
                                    .parse("twitter://post?message= "
                                            + URLEncoder.encode(tweet,
                                            "UTF-8") + "官网  http://www.studio.example/games/neko/index.html");
                            Intent intent1 = new Intent("android.intent.action.VIEW",
                                    uri1);
                            activity.startActivity(intent1);
                        } catch (Exception e) {
                        }
                    } else setSystemMessage("推特%r无法确认");
                    break;
                case 29: { // 点击广告时打开链接
                    int index = sprites.pressedParam(0);
                    // poll returns the number of loaded ads, or a negative value while loading.
                    // The cursor must fall within that count before a link is looked up.
                    if (index >= 0 && sprites.pressedParam(0) < appAdLoader.poll()) {
                        String url = appAdLoader.getAdLink(sprites.pressedParam(0));
                        if (url != null) {
                            sound2.playEffect(0);
                            Uri uri1 = Uri.parse(url);
                            Intent intent1 = new Intent("android.intent.action.VIEW",
                                    uri1);
                            activity.startActivity(intent1);
                        }
                    }
                }
                break;

                case 41:
                    if (bannerStep >= 15) {
                        infoOpen = false;
                        hideAdContainer();
                        sprites.clearLayer(5);
                        sprites.showLayer(0);
                        sound2.playEffect(0);
                        setFadeParams(14, 4, 4);
                        sprites.clearLayer(5);
                        sprites.showLayer(0);
                    }
                    break;
            }
        }
    }
    private void drawInfoOverlay() {
        drawTodayAikotoba(0, 0);
        canvas.drawGlyph(images[286], 320.0f, 242 + 40, 1);
        drawTodayAikotoba(1, 0);
        // A negative count means the ads are still loading, so the spinner branch below is taken.
        int picNum = appAdLoader.poll();
        for (int i = 0; i < picNum; i++) {
            TextBitmap bmp = appAdLoader.getAdImage(i);
            // Slots are 157 px apart starting at x=90, so three slots sit at 90, 247 and 404.
            if (bmp != null) canvas.drawGlyph(bmp, 90 + i * 157, 518.0f, 0);
        }
        if (picNum >= 0) { // 空位用占位图填满
            // With one ad loaded, placeholders fill the slots at 247 and 404.
            for (int i = picNum; i < 3; i++) {
                canvas.drawGlyph(images[30], 90 + i * 157, 518.0f, 0);
            }
        } else { // 广告加载中，显示旋转图标
            for (int i = 0; i < 3; i++) {
                // The spinners are centred 72 px into each slot. They turn 9 degrees per frame
                // counter step, counter-clockwise because the angle is subtracted from 360.
                canvas.drawGlyphRotatedAtCentre(images[232], 90 + i * 157 + 72, 518.0f + 72, 3, (360 - frameTicks * 9) % 360);
            }
        }
    }

    public short[][] shortTable;
    public int[] slotValues;
    public int[] slotStates;
    public TextBitmap[] slotTextures;
    public TextBitmap[] slotIcons;
    public int[][] slotGrid;
    public int[][] slotParams;
    private void initListView() {
        int l0 = logListArea[0];
        int l1 = logListArea[1];
        int l2 = logListArea[2];
        int l5 = logListArea[3];
        int l6 = logListArea[2];
        int l7 = 0x3e8;
        float f0 = 0.95F;
        listView = new ScrollController(touch, l0, l1, l2, l5, l6, l7, f0);

        int dx = logListArea[4];
        int dy = logListArea[1];
        int dw = 0x3c;
        int dh = logListArea[3];
        int contentHeight = logCount * 0x22 + 0x96;
        if (contentHeight < logListArea[3]) {
            contentHeight = logListArea[3];
        }
        listView.setContentArea(logListArea[0], logListArea[1], logListArea[2], l5, l6, contentHeight);
        listView.setBarArea(dx, dy, dw, dh);
    }
    private void drawRows() {
        drawTiledBackdrop(logListArea[0], logListArea[1], logListArea[2], logListArea[3]);
        int l0 = logListArea[0];
        int l1 = logListArea[1];
        int i2 = logListArea[2];
        int i3 = logListArea[3] - 0x1C;
        canvas.setViewportRect(l0, l1 + 0xD, i2, i3);

        for (int l4 = 0; l4 < logCount; l4++) {
            GlCanvas glcanvas = canvas;
            float f0 = logListArea[0] + 0x28;
            float f1 = logListArea[1] + l4 * 0x22 - listView.scrollY + 32.0F;
            glcanvas.drawText(logTexts[l4], f0, f1, 0);
        }

        canvas.resetViewport();

        l0 = listView.left + 0x14;
        l1 = listView.top;
        int l8 = listView.trackLength;
        int l9 = listView.thumbOffset;
        int l10 = listView.thumbSize;
        InfoPanel
            .drawFrame(this, l0, l1, l8, l9, l10);
    }
    private int countPointersOnScreen() {
        int l1 = 0;
        for (int l0 = 0; l0 < 4; l0++) {
            int l2 = touch.isPointerIn(l0, -canvas.marginX, -canvas.marginY,
                canvas.virtualWidth, canvas.virtualHeight)
                ? 1
                : 0;
            l1 += l2;
        }

        return l1;
    }
    private void showAdContainer() {
        if(!activity.adsDisabled) {
            if(activity.adContainerTask != null) {
                activity.handler.removeCallbacks(activity.adContainerTask);
                activity.adContainerTask = null;
            }

            activity.handler.post(activity.adContainerTask = new ShowAdContainerRunnable(this));
        }
    }
    private void hideAdContainer() {
        if(!this.activity.adsDisabled) {
            if(!finished2) {
                if(activity.adContainerTask != null) {
                    activity.handler.removeCallbacks(activity.adContainerTask);
                    activity.adContainerTask = null;
                }

                GActivity g = activity;
                g.handler.post(g.adContainerTask = new HideAdContainerRunnable(this));
            }
        }

    }
    private void loadFlyer() {
        this.flyerLoader = new ExManager(this, this.activity.handler, this.activity.flyerTask);
        this.flyerLoader.start("http://www.flyer-host.example/app/ex_extra/ex_flyer.html");
        this.bonusCount = 0;
    }
    private void applyFlyer() {
        if(this.flyerLoader != null) {
            int l0 = this.flyerLoader.poll();
            if(l0 >= 0) {
                switch(l0) {
                    case 1:
                        this.bonusCount = this.flyerLoader.readInt();
                        int maxBonus = Math.min(Math.min(this.bonusIds.length, this.bonusChances.length),
                            Math.min(Math.min(this.adIds.length, this.adTexts.length),
                                Math.min(this.adUrls.length, this.bonusImages.length)));
                        if(this.bonusCount > maxBonus)
                            this.bonusCount = maxBonus;
                        int l2 = this.bonusCount;
                        if(l2 <= 0)
                            break;

                        touch.loadResource(0, "img_flyer");
                        l2 = 0;

                        for(int l3 = 0; l3 < this.bonusCount; l3++) {
                            int bonusId = this.flyerLoader.readInt();
                            if(bonusId < 0 || bonusId >= this.creditGrid.length
                                    || this.creditGrid[bonusId] == null || this.creditGrid[bonusId].length == 0) {
                                this.bonusCount = l3;
                                break;
                            }
                            this.bonusIds[l3] = bonusId;
                            // running total of the values read so far
                            l2 += this.flyerLoader.readInt();
                            this.bonusChances[l3] = l2;
                            this.adIds[l3] = this.flyerLoader.readInt();
                            this.adTexts[l3] = this.flyerLoader.readToken();
                            this.adUrls[l3] = this.flyerLoader.readToken();
                            if(this.bonusImages[l3] != null)
                                touch.releaseTexture(this.bonusImages[l3]);
                            this.bonusImages[l3] = null;

                            if(this.creditGrid[this.bonusIds[l3]][0] >= 0) {
                                TouchSurface graphics = touch;
                                int l4 = this.creditGrid[this.bonusIds[l3]][0];
                                this.bonusImages[l3] = graphics.createFrameTexture(0, l4);
                            }
                        }

                        touch.releaseResource(0);
                        break;
                    default:
                        break;
                }

                this.flyerLoader = null;
            }
        }

    }

    /**
     * Reports one view of kind (the flyer prompt, a campaign image) with id to the counter server
     * at baseUrl. The request runs on the UI thread and its reply is not read.
     */
    private void reportView(String kind, int id) {
        final String url = baseUrl + "kind=" + kind + "&id=" + id;
        activity.runOnUiThread(() -> new CodeConnectTask().execute(new String[]{url, "campaign_connect"}));
    }
    /**
     * Starts the daily-code request into pendingLink on the UI thread; handleAction polls it
     * until it is no longer pending and reads its result.
     */
    private void startAikotobaRequest(final String url) {
        activity.runOnUiThread(() -> {
            pendingLink = new CodeConnectTask();
            pendingLink.execute(new String[]{url, "aikotoba_connect"});
        });
    }
    private boolean isPackageInstalled(String pkg) {
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /** The gallery file name for a picture taken at time, e.g. "20240131_235959.png". */
    private String formatTimestamp(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(time)) + ".png";
    }
    /** Whether a cat staying in the yard (isActive) sits at this place and slot. */
    private boolean hasSlotAt(int place, int slot) {
        for (int c = 0; c < 150; c++) {
            if (isActive(c) && catData[c][0] == place && catData[c][1] == slot) {
                return true;
            }
        }
        return false;
    }
    /** The index j with groupImageIds[group][j] == imageId, or -1 when the group has no such image. */
    private int indexOfSlot(int group, int imageId) {
        for (int j = 0; j < groupImageIds[group].length; j++) {
            if (groupImageIds[group][j] == imageId) {
                return j;
            }
        }
        return -1;
    }
    /**
     * Keeps cachedBitmaps loaded for the saved photos of album on the previous, current and next
     * page (the slots drawPictureSlot draws around albumPage) and frees every other slot. reload
     * frees all 96 first, for when the files were renamed or another album is shown.
     */
    private void loadRow(int album, boolean reload) {
        loadRow(album, reload, -1);
    }

    /** As loadRow(album, reload), but the photo in keepSlot (the one being dragged) stays loaded. */
    private void loadRow(int album, boolean reload, int keepSlot) {
        for (int s = 0; s < 96; s++) {
            boolean keep = s == keepSlot || s >= albumPage * 6 - 6 && s < albumPage * 6 + 12
                    && (albumBits[album][s / 32] & (1 << (s % 32))) != 0;
            if (cachedBitmaps[s] != null && (reload && s != keepSlot || !keep)) {
                touch.releaseTexture(cachedBitmaps[s]);
                cachedBitmaps[s] = null;
            }
            if (keep && cachedBitmaps[s] == null) {
                cachedBitmaps[s] = loadBitmap(imageFileName(album, s));
            }
        }
    }

/*
 * Runs an album-browsing screen as a state machine that advances one step per call to
 * updateCatbook. It reads the command value set by the sprites, changes the private state
 * field, and rebuilds the sprite buttons whenever it moves between three views: a paged item list,
 * one item's detail view, and that item's photo grid. InfoPanel scrollers page the list and the
 * grid, and their scroll offset and velocity decide when taps are accepted. Photos live in files
 * named by album index and slot; albumBits holds the occupied slots and coverPhotoSlots holds the
 * cover. Confirm dialogs and text input finish asynchronously, so the machine polls yesNoOpen, systemMessageOpen
 * and activity.busy before it reads actionResult or the activity's result text.
 */
	public boolean[] slotMarks=new boolean[30];
	public String[] textList;
	/**
	 * Advances the album screen by one step. States 0–10 are the item list, 99–101 and 300–301 the
	 * detail view, and 199–401 the photo grid. Most transitions clear and re-add sprites, so the
	 * buttons always match the current state.
	 */
	private void updateCatbook()
	{
		switch(state)
		{
			case 0:
				loadImageGroup(6);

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

				// Packs the indices of unlocked items into listedCats. For example, if 3, 7 and 9 are
				// unlocked, listedCats starts {3,7,9} and listedCatCount is 3. Each packed item's cached
				// image is freed so it gets rebuilt later.
				listedCatCount=0;
				for(int i=0;i<150;i++)
				{
					if(unlockedFlags[i])
					{
						listedCats[listedCatCount]=i;
						if(coverImages[i]!=null)
						{
							touch.releaseTexture(coverImages[i]);
							coverImages[i]=null;
						}
						listedCatCount++;
					}
				}

				scrollDelta=0;
				pageNo=0;
				lastPage=-1;

				// four items per row
				catListPageCount=(listedCatCount+3)/4;
				// catListPageCount is the list's page count. Ten items give (10+3)/4 = 3 pages; zero items
				// give zero pages and no entries.
				catListPager=new InfoPanel(this,catListPageCount,1,1);
				catListPager.setOrigin(-canvas.marginX,-canvas.marginY);
				catListPager.setCellSize(canvas.virtualWidth,canvas.virtualHeight);
				catListPager.setGrid(1,1);
				catListPager.setState(0);
				catListPager.setGap(0,0);
				catListPager.setMode(1);

				for(int i=0;i<catListPageCount;i++)
				{
					int entry=catListPager.addItem(-1,"\u7f51\u98751");
					catListPager.setValue(entry,0,i);
				}

				catListPager.painted=true;
				catListPager.friction=0.8f;
				catListPager.stopThreshold=32;
				catListPager.snapDistance=31;
				catListPager.speedScale=cellScale;

				catListPager.enable();
				catListPager.scrollTo(pageNo); catListPager.setCursorIndex(pageNo);

				houseFrame=0;
				updateCoverWindow();

				// With directCat set, the list is skipped. stateTimer starts at 4, so state 99
				// finishes its wait on the next call and opens that item's detail view directly.
				if(directCat>=0)
				{
					albumCat=directCat;
					setGetUseItemBest(albumCat);
					state=99;
					stateTimer=4;
					catbookView=1;
					break;
				}
				// fall through to build the item list buttons

			case 1:
				// Rebuilds the list: button 0 raises action 0, buttons 1 and 2 raise 10 and 11,
				// and the four item buttons raise 14 with their column 0–3 as the parameter.
				catbookView=0;
				sprites.clear();

				canExit=false;
				canConfirm=false;

				sprites.setTriggerByIndex(0,259,259,-1,null,10-canvas.marginX,10-canvas.marginY,122,128,0,0);
				sprites.setTriggerByIndex(1,13,13,-1,null,10-canvas.marginX+21-13,380,90,90,10,0);
				sprites.setTriggerByIndex(2,14,14,-1,null,canvas.virtualWidth-canvas.marginX-90+21+13,380,90,90,11,0);

				for(int i=0;i<4;i++)
					sprites.setTriggerByIndex(i+4,1000,1000,-1,null,slotPositions[i][0],slotPositions[i][1],282,308,14,i);

				updatePageButtons();

				state=2;
				break;

			case 2:
			{
				updatePageButtons();

				int oldPageNo=pageNo;

				catListPager.handleTouch(touch,true);

				// Scales the scroll offset by width/height with integer arithmetic. The
				// multiplication comes first, so small offsets are not truncated to zero early.
				scrollDelta=catListPager.scrollRemainder*canvas.virtualWidth/canvas.virtualHeight;

				pageNo=catListPager.getScrollRow();

				// A page change resets lastPage to -1 and calls updateCoverWindow so that page's content
				// is rebuilt.
				if(pageNo!=oldPageNo)
				{
					updateCoverWindow();
					lastPage=-1;
					sound2.playEffect(2);
				}

				// atEnd is true only when the scroller has fully settled. Arrow presses and item
				// taps are ignored while it moves, which stops a second fling from stacking on the
				// first.
				atEnd=false;
				if(scrollDelta==0&&catListPager.velocity==0)
					atEnd=true;

				switch(command)
				{
					case 0:
						setupChoiceDialog(2);
						state=10;
						break;
					case 1:
						sound2.playEffect(0);
						setFadeParams(3,4,4);

						sprites.clearLayer(5);
						sprites.showLayer(0);
						break;
					case 10:
						if(atEnd)
						{
							// A negative velocity scrolls toward the previous page and 290 toward
							// the next; the scroller's paging snaps to the page it lands on.
							catListPager.velocity=-290;
							atEnd=false;
						}
						break;
					case 11:
						if(atEnd)
						{
							catListPager.velocity=290;
							atEnd=false;
						}
						break;
					default:
						break;
				}

				if(atEnd)
				{
					switch(command)
					{
						case 14:
							// Maps the tapped column to an item. Page 2, column 3 gives 2*4+3 =
							// 11. Past the last item, or with catVisitCounts zero, the tap does nothing.
							currentItemIndex=pageNo*4+sprites.pressedParam(0);
							if(currentItemIndex<listedCatCount)
							{
								albumCat=listedCats[currentItemIndex];
								if(catVisitCounts[albumCat]!=0)
								{
									setGetUseItemBest(albumCat);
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
				if(tickScene())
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
						releaseImageGroup(15);

						loadImageGroup(6);

						if(giftTexture!=null)
						{
							touch.releaseTexture(giftTexture);
							giftTexture=null;
						}

						for(int i=0;i<96;i++)
						{
							if(cachedBitmaps[i]!=null)
							{
								touch.releaseTexture(cachedBitmaps[i]);
								cachedBitmaps[i]=null;
							}
						}

						catbookView=1;
						fader.setTarget(0,0,64);
						state=100;
						sprites.clear();

						sprites.setTriggerByIndex(0,255,255,-1,null,10-canvas.marginX,10-canvas.marginY,122,128,1,0);

						// Previous/next arrows appear only when browsing from the list. Each is
						// removed when findNeighborSlot finds nothing in that direction.
						if(directCat<0)
						{
							sprites.setTriggerByIndex(1,13,13,-1,null,10-canvas.marginX+21-13,380,90,90,10,0);
							sprites.setTriggerByIndex(2,14,14,-1,null,canvas.virtualWidth-canvas.marginX-90+21+13,380,90,90,11,0);

							if(findNeighborSlot(-1)<0)
								sprites.remove(1);
							if(findNeighborSlot(1)<0)
								sprites.remove(2);
						}

						sprites.setTriggerByIndex(3,328,328,-1,null,476,527,112,118,23,0);

						sprites.setTriggerByIndex(4,1000,1000,-1,null,170,120,300,70,31,0);
						sprites.setTriggerByIndex(5,1000,1000,-1,null,adviceButtonX,adviceButtonY,126,112,36,0);
					}
				}

				break;

			case 100:
				// mark the item as seen on its first view
				if(albumStatus[albumCat]==1)
				{
					albumStatus[albumCat]|=2;
				}

				if(!touch.hasActivePointer())
					swipeLatched=false;

				// A swipe counts once per touch: swipeLatched blocks repeats until no pointer is
				// active. The two isDeltaIn windows mirror each other in their first two bounds
				// and map to actions 10 and 11, so swipes reuse the arrow handling below.
				if(!swipeLatched&&directCat<0)
				{
					if(touch.isDeltaIn(50,1000,-300,300,200))
					{
						command=10;
						swipeLatched=true;
					}
					else if(touch.isDeltaIn(-1000,-50,-300,300,200))
					{
						command=11;
						swipeLatched=true;
					}
				}

				switch(command)
				{
					case 1:
						sound2.playEffect(1);

						// When entered through directCat, back fades out through setFadeParams
						// instead of returning to the list.
						if(directCat>=0)
						{
							setFadeParams(3,4,4);
							break;
						}

						updateCoverWindow();
						state=1;
						break;

					case 10:
						{
							int prev=findNeighborSlot(-1);
							if(prev>=0)
							{
								currentItemIndex=prev;
								albumCat=listedCats[prev];

								sound2.playEffect(2);

								sprites.setTriggerByIndex(2,14,14,-1,null,canvas.virtualWidth-canvas.marginX-90+21+13,380,90,90,11,0);

								if(findNeighborSlot(-1)<0)
									sprites.remove(1);

								setGetUseItemBest(albumCat);
								// updateCoverWindow runs with pageNo set to the page holding the new
								// item (item 9 gives page 2). Then the list's own page is put back
								// so it still matches catListPager.
								int oldPageNo=pageNo;
								pageNo=currentItemIndex/4;
								updateCoverWindow();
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
								albumCat=listedCats[next];

								sound2.playEffect(2);

								sprites.setTriggerByIndex(1,13,13,-1,null,10-canvas.marginX+21-13,380,90,90,10,0);
								if(findNeighborSlot(1)<0)
									sprites.remove(2);

								setGetUseItemBest(albumCat);
								int oldPageNo=pageNo;
								pageNo=currentItemIndex/4;
								updateCoverWindow();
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
						startNameInput(catGivenNames[albumCat]);
						state=300;
						break;

					case 36:
						// The extra-info button acts only when flag catIndex+100 is set. Its
						// target comes from treasureIndexByType, and back (action 1) in state 101 clears it
						// again.
						if(isFlag(catIndex[albumCat]+100))
						{
							sound2.playEffect(0);
							treasureIndex=treasureIndexByType[catIndex[albumCat]];
							state=101;
							stateTimer=0;
						}
						break;

					default:
						break;
				}

				break;

			case 101:
				switch(command)
				{
					case 1:
						sound2.playEffect(1);
						treasureIndex=-1;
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

					// Same five-call fade wait as state 99, ending in the photo grid. albumPage is
					// reset before loadRow and setAlbumPageList use it.
					if(stateTimer==5)
					{
						loadImageGroup(15);
						catbookView=2;
						fader.setTarget(0,0,64);
						state=200;
						sprites.clear();

						sprites.setTriggerByIndex(0,255,255,-1,null,10-canvas.marginX,10-canvas.marginY,122,128,1,0);

						setAddAlbumButton(albumCat);
						buildAlbumIndex(albumCat);
						albumPage=0;
						loadRow(albumCat,true);
						setAlbumPageList(albumCat);

						// six photo slots per page
						for(int i=0;i<6;i++)
							sprites.setTriggerByIndex(i+1,1000,1000,-1,null,gridPositions[i][0],gridPositions[i][1],bounds[0],bounds[1],24,i+1);

						selectedSlot=-1;
					}
				}

				break;

			case 200:
				overDeleteButton=false;
				overShareButton=false;
				overMoveButton=false;
				gridScrollable=true;

				// buttonsShown stops buttons 10–12 (actions 52, 53, 54) from being re-added on
				// every call while a slot stays selected. They are removed once the selection
				// clears.
				if(selectedSlot>=0&&!buttonsShown)
				{
					buttonsShown=true;
					sprites.setTriggerByIndex(10,23,23,-1,null,10-canvas.marginX+110,10-canvas.marginY,122,128,52,0);
					sprites.setTriggerByIndex(11,20,20,-1,null,10-canvas.marginX+220,10-canvas.marginY,122,128,53,0);

					sprites.setTriggerByIndex(12,299,299,-1,null,10-canvas.marginX,canvas.marginY+960-60-16,104,93,54,0);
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
						int ii=i+albumPage*6;
						if((albumBits[albumCat][ii/32]&(1<<(ii%32)))!=0)
						{
							if(touch.isDragged(gridPositions[ii%6][0],gridPositions[ii%6][1],bounds[0],bounds[1])
							&&touch.isCurrentIn(touch.hitIndex,gridPositions[ii%6][0],gridPositions[ii%6][1],bounds[0],bounds[1]))
							{
								// A long press means the pointer stays within 20 pixels of where
								// it went down on both axes for at least 1300 ms.
								if(Math.abs(touch.curX[touch.hitIndex]-touch.downX[touch.hitIndex])<=20
								&&Math.abs(touch.curY[touch.hitIndex]-touch.downY[touch.hitIndex])<=20
								&&(System.currentTimeMillis()-touch.downTimes[touch.hitIndex])>=1300L)
								{
									deleteIndex=ii;
									sound2.playEffect(6);
									showYesNo("\u8981\u5220\u9664\u7167\u7247\u5417\uff1f",140);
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
						int ii=i+albumPage*6;
						if((albumBits[albumCat][ii/32]&(1<<(ii%32)))!=0)
						{
							if(touch.isDragged(gridPositions[ii%6][0],gridPositions[ii%6][1],bounds[0],bounds[1]))
							{
								gridScrollable=false;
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
									dragPointer=touch.hitIndex;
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
					if(gridScrollable)
					{
						int oldPage=albumPage;
						albumScroller.handleTouch(touch,true);
						scrollDelta=albumScroller.scrollRemainder*canvas.virtualWidth/canvas.virtualHeight;

						albumPage=albumScroller.getScrollRow();
						if(albumPage!=oldPage)
						{
							selectedSlot=-1;
							sound2.playEffect(2);
							loadRow(albumCat,false);
						}

						atEnd=false;
						if(scrollDelta==0&&albumScroller.velocity==0)
							atEnd=true;
					}

					if(atEnd)
					{
						switch(command)
						{
							case 1:
								sound2.playEffect(1);
								if(!albumActive)
									fader.setTarget(0,255,64);
								state=99;
								stateTimer=0;
								albumActive=false;
								// Returning here keeps the slot-tap logic below from running. Only
								// action 24 (a slot tap) reaches it, because every other action
								// returns.
								return;

							case 24:
								break;

							case 52:
							{
								int i=deleteIndex=selectedSlot+albumPage*6;

								sound2.playEffect(6);
								showYesNo("\u8981\u5220\u9664\u7167\u7247\u5417\uff1f",140);
								deleteSlot=i;
								state=205;

								sprites.remove(19);
								return;
							}

							case 53:
								showOtherAlbumMenu(albumCat);
								dragSlot=selectedSlot+albumPage*6;

								sprites.showLayer(1);

								sprites.setTriggerByIndex(0,255,255,-1,null,10-canvas.marginX,10-canvas.marginY,122,128,1,0);

								state=210;

								sprites.remove(19);
								return;

							case 54:
							{
								int i=selectedSlot+albumPage*6;
								// fileDataLength is used as the byte count, so it must describe
								// the array that readPngBytes just returned.
								Bitmap nameImage=BitmapFactory.decodeByteArray(readPngBytes(imageFileName(albumCat,i)),0,fileDataLength);
								sharePhoto(nameImage);
								return;
							}

							case 55:
								sound2.playEffect(6);
								showYesNo("10\u91d1\u8ffd\u52a0\u7167\u7247\u9875\u9762%r\u786e\u8ba4\u5417\uff1f",140);
								state=400;

								sprites.remove(19);
								return;

							default:
								return;
						}

						// a tap on a filled slot selects it; a second tap sets or clears it as the cover photo
						if((albumBits[albumCat][(sprites.pressedParam(0)-1+albumPage*6)/32]&(1<<((sprites.pressedParam(0)-1+albumPage*6)%32)))!=0)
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
							if(albumCat<140)
							{
								if(coverPhotoSlots[albumCat]!=sprites.pressedParam(0)+albumPage*6)
								{
									coverPhotoSlots[albumCat]=sprites.pressedParam(0)+albumPage*6;
									sound2.playEffect(7);
									autoSave();

									if(coverImages[albumCat]!=null)
									{
										touch.releaseTexture(coverImages[albumCat]);
										coverImages[albumCat]=null;
									}
									coverImages[albumCat]=loadCoverImage(albumCat);
									return;
								}

								if(coverImages[albumCat]!=null)
								{
									touch.releaseTexture(coverImages[albumCat]);
									coverImages[albumCat]=null;
								}
								coverPhotoSlots[albumCat]=0;

								sound2.playEffect(1);
								autoSave();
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
					albumScroller.settleScroll(false);
					scrollDelta=albumScroller.scrollRemainder*canvas.virtualWidth/canvas.virtualHeight;

					albumPage=albumScroller.getScrollRow();
					if(scrollDelta==0&&albumScroller.velocity==0)
					{
						edgeHoldCount=0;

						sound2.playEffect(0);
						loadRow(albumCat,false,dragSlot);
					}
					break;
				}

				overDeleteButton=false;
				overShareButton=false;
				overMoveButton=false;

				// Buttons 10 and 11 are tested by the horizontal distance from their centres to
				// the pointer, and only the nearer one is checked. Any hit needs both axes within
				// 80 pixels, and button 12 is checked before either.
				int dist1ToArrow=Math.abs(sprites.posX[10]+sprites.width[10]/2-touch.curX[dragPointer]);
				int dist2ToArrow=Math.abs(sprites.posX[11]+sprites.width[11]/2-touch.curX[dragPointer]);

				if(Math.abs(sprites.posX[12]+sprites.width[12]/2-touch.curX[dragPointer])<80
				&&Math.abs(sprites.posY[12]+sprites.height[12]/2-touch.curY[dragPointer])<80)
				{
					overShareButton=true;
				}
				else if(dist1ToArrow<dist2ToArrow)
				{
					if(dist1ToArrow<80&&Math.abs(sprites.posY[10]+sprites.height[10]/2-touch.curY[dragPointer])<80)
					{
						overDeleteButton=true;
					}
				}
				else if(dist2ToArrow<80&&Math.abs(sprites.posY[11]+sprites.height[11]/2-touch.curY[dragPointer])<80)
				{
					overMoveButton=true;
				}

				// the dragged photo is dropped here
				if(!touch.isCurrentIn(dragPointer,-canvas.marginX,-canvas.marginY,canvas.virtualWidth,canvas.virtualHeight))
				{
					int i;
					// The pointer is treated as a 3x3 rectangle. The loop stops at the first
					// occupied slot it touches; if none, i ends at 6.
					for(i=0;i<6;i++)
					{
						int ii=i+albumPage*6;
						if((albumBits[albumCat][ii/32]&(1<<(ii%32)))!=0)
						{
							Rect photo1=new Rect(touch.curX[dragPointer]-1,touch.curY[dragPointer]-1,touch.curX[dragPointer]+2,touch.curY[dragPointer]+2);
							Rect photo2=new Rect(gridPositions[i][0],gridPositions[i][1],gridPositions[i][0]+bounds[0],gridPositions[i][1]+bounds[1]);
							if(touch.intersects(photo1,photo2))
							{
								if(ii!=dragSlot)
								{
									// slot 999 is a scratch file while the two photos change places
									renameScreenshot(imageFileName(albumCat,ii),imageFileName(albumCat,999));
									renameScreenshot(imageFileName(albumCat,dragSlot),imageFileName(albumCat,ii));
									renameScreenshot(imageFileName(albumCat,999),imageFileName(albumCat,dragSlot));

									sound2.playEffect(0);
									loadRow(albumCat,true);

									// The cover follows the moved photo. If the cover is 4 (ii =
									// 3) and slot 0 is dropped there, the cover becomes 1.
									if(coverPhotoSlots[albumCat]==ii+1)
										coverPhotoSlots[albumCat]=dragSlot+1;
									else if(coverPhotoSlots[albumCat]==dragSlot+1)
										coverPhotoSlots[albumCat]=ii+1;

									selectedSlot=-1;
								}
								break;
							}
						}
					}

					// not dropped on a photo slot: check the buttons it was dropped on
					if(i>=6)
					{
						if(overDeleteButton)
						{
							int index=deleteIndex=dragSlot;

							sound2.playEffect(6);
							showYesNo("\u8981\u5220\u9664\u7167\u7247\u5417\uff1f",140);
							deleteSlot=index;
							state=205;
							overDeleteButton=false;

							sprites.remove(19);
							break;
						}
						if(overMoveButton)
						{
							showOtherAlbumMenu(albumCat);

							sprites.showLayer(1);

							sprites.setTriggerByIndex(0,255,255,-1,null,10-canvas.marginX,10-canvas.marginY,122,128,1,0);

							state=210;

							sprites.remove(19);
							overMoveButton=false;
							break;
						}
						if(overShareButton)
						{
							int index=dragSlot;
							Bitmap nameImage=BitmapFactory.decodeByteArray(readPngBytes(imageFileName(albumCat,index)),0,fileDataLength);
							sharePhoto(nameImage);

							state=200;
							overShareButton=false;
							break;
						}
					}

					state=200;
					break;
				}

				// Holding the dragged photo in a 100-pixel edge strip for more than 17 calls
				// starts an auto-scroll. Setting the counter to 100 switches to the branch at the
				// top of this state.
				if(albumPage>0&&touch.isAnyPointerIn(-canvas.marginX,-canvas.marginY,100,canvas.virtualHeight))
				{
					edgeHoldCount++;

					if(edgeHoldCount>17)
					{
						albumScroller.velocity=-290;
						edgeHoldCount=100;
					}
				}
				else if(albumPage+1<=albumPageCount-1&&touch.isAnyPointerIn(-canvas.marginX+canvas.virtualWidth-100,-canvas.marginY,100,canvas.virtualHeight))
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
				if(!yesNoOpen)
				{
					state=200;

					if(actionResult==0)
					{
						sound2.playEffect(0);
						deleteImageFile(imageFileName(albumCat,deleteSlot));

						if(coverPhotoSlots[albumCat]==deleteSlot+1)
							coverPhotoSlots[albumCat]=0;

						buildAlbumIndex(albumCat);

						loadRow(albumCat,true);

						selectedSlot=-1;

						setAlbumPageList(albumCat);

						setAddAlbumButton(albumCat);
					}
					else
					{
						sound2.playEffect(1);
						selectedSlot=-1;
						setAddAlbumButton(albumCat);
					}
				}

				break;

			case 210:
				switch(command)
				{
					case 1:
						sound2.playEffect(1);

						selectedSlot=-1;
						state=200;

						sprites.showLayer(0);

						sprites.setTriggerByIndex(0,255,255,-1,null,10-canvas.marginX,10-canvas.marginY,122,128,1,0);

						setAddAlbumButton(albumCat);
						break;

					default:
						break;
				}
				// moving the photo to the album picked from the menu
				if(command<0&&albumMenu!=null)
				{
					albumMenu.handleTouch(touch);
					int index=albumMenu.findFocusedItem(touch);

					if(index>=0)
					{
						// Hands the dragged photo's file name and the chosen album's slot -1 name
						// to renameScreenshot. It then fakes a confirmed dialog (actionResult 0, yesNoOpen
						// false), so state 205 removes the source slot on the next call.
						renameScreenshot(imageFileName(albumCat,dragSlot),imageFileName(albumMenu.getValue(index,0),-1));
						deleteIndex=dragSlot;

						deleteSlot=dragSlot;
						state=205;
						actionResult=0;
						yesNoOpen=false;

						countSavedPhotos();

						sprites.showLayer(0);

						sprites.setTriggerByIndex(0,255,255,-1,null,10-canvas.marginX,10-canvas.marginY,122,128,1,0);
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
							activity.resultText=baseNames[albumCat];

						catGivenNames[albumCat]=activity.resultText;
						autoSave();
					}
					state=100;
					break;
				}
				stateTimer++;
				break;

			case 400:
				if(!yesNoOpen)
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
						albumExtraPages[albumCat]++;
						autoSave();
						sound2.playEffect(7);
						setAddAlbumButton(albumCat);
						state=200;
						break;
					}

					sound2.playEffect(1);
					setAddAlbumButton(albumCat);
					state=200;
				}
				break;

			case 401:
				if(!systemMessageOpen)
				{
					setAddAlbumButton(albumCat);
					state=200;
				}
				break;

			default:
				break;
		}
	}
	/**
	 * The list arrows hide and disable themselves on the first and last page. With catListPageCount 3, page
	 * 0 hides button 1 and page 2 hides button 2.
	 */
	private void updatePageButtons()
	{
		if(pageNo!=0)
		{
			sprites.active[1]=true;
			sprites.enabled[1]=true;
		}
		else
		{
			sprites.active[1]=false;
			sprites.enabled[1]=false;
		}

		if(pageNo<catListPageCount-1)
		{
			sprites.active[2]=true;
			sprites.enabled[2]=true;
		}
		else
		{
			sprites.active[2]=false;
			sprites.enabled[2]=false;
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

/*
 * Draws and steps an album screen that has two modes, chosen by albumActive. One mode is a
 * scrolling list of albums. The other is an album page that catbookView sets to a four-slot paged
 * grid (0), a single-entry detail view (1) or a six-frame photo layout (any other value).
 * updateAlbumState advances a numeric state machine from state and command, and hands
 * control to updateCatbook once an album is opened. drawAlbumView and drawAlbumPage read the same
 * fields (state, albumCat, pageNo, scrollDelta, sprites) to decide what to render. The per-cat
 * arrays (catVisitCounts, albumStatus, catGivenNames, catImageIds, catLastSeen and others) are all
 * indexed by the same cat id.
 */
    public String[][] stringTable;
    public int[] intValues;
    /**
     * Renders the album page for the current catbookView, then draws state-dependent overlays,
     * sprite layer 0 and the highlight frames on top. Detail state 101 returns early and skips all
     * of those later layers.
     */
    private void drawAlbumPage() {
        if(catbookView == 0) {
            this.drawBackgroundTiles(331);
            this.canvas.drawGlyph(this.images[330], (float) (this.canvas.screenWidth - this.canvas.marginX - 28)
                    , (float) (-this.canvas.marginY + 28), 4);
            if(this.goodsListPager != null) {
                this.goodsListPager.draw();
            }

            // draws the current page of four slots plus the neighbouring pages while scrolling
            for(int offset = -4; offset < 8; ++offset) {
                // Example: pageNo 2 and offset 5 give itemIndex 13, slot 9, position 9 % 4 = 1 and
                // page shift 9 / 4 - 1 = +1, so x = slotPositions[1][0] + screenWidth -
                // scrollDelta.
                int itemIndex = this.pageNo * 4 + offset;
                // Indices before the first or past the last entry are skipped, so the first and
                // last pages show no ghost slots.
                if(itemIndex >= 0 && itemIndex < this.listedCatCount) {
                    int slot = offset + 4;
                    int slotX = this.slotPositions[slot % 4][0] + (slot / 4 - 1) * this.canvas.screenWidth - this.scrollDelta;
                    // Skips slots lying fully outside the visible width; 300 covers the 286-pixel
                    // frame.
                    if(slotX <= this.canvas.screenWidth - this.canvas.marginX && slotX + 300 >= 0) {
                        int slotY = this.slotPositions[slot % 4][1];
                        this.canvas.drawGlyph(this.images[332], (float) slotX, (float) slotY, 0);
                        int catId = this.listedCats[itemIndex];
                        this.canvas.setTextSize(24);
                        this.canvas.setColorRgb(0, 0, 0);
                        // A cat that was never visited gets placeholder text and catImages[47]
                        // instead of its real name and image.
                        if(this.catVisitCounts[catId] == 0) {
                            this.canvas.drawText("？？？？", (float) (slotX + 141)
                                    , (float) (slotY + 30), 1);
                            this.canvas.drawGlyph(this.catImages[47], (float) (slotX + 141 + 4)
                                    , (float) (slotY + 154 + 10), 3);
                        } else if(albumStatus[catId] > 0) {
                            this.canvas.drawText(this.catGivenNames[catId], (float) (slotX + 141)
                                    , (float) (slotY + 30), 1);
                            if(this.coverImages[catId] != null) {
                                // With frame width 286 and photo width 246 the centring term is
                                // 20, so the photo starts at slotX + 19, 20 pixels below the title
                                // area at slotY + 76.
                                this.drawImage(this.coverImages[catId], slotX - 3 + (bounds[0] - bounds[2]) / 2 + 2, slotY + 56 + 20, bounds[2], bounds[3]);
                            } else {
                                this.canvas.drawGlyph(this.catImages[this.catImageIds[catId]], (float) (slotX + 141 + 4)
                                        , (float) (slotY + 154 + 10), 3);
                            }

                            if(albumStatus[catId] == 1 || albumStatus[catId] == 3) {
                                this.canvas.drawGlyph(this.images[329], (float) (slotX + 234), (float) (slotY + 100), 3);
                            }
                        } else {
                            // Visited but with no positive album state: the name is shown, but the
                            // cat image is dimmed by alphaScale and the tint is reset right after
                            // so later slots draw normally.
                            this.canvas.drawText(this.catGivenNames[catId], (float) (slotX + 141)
                                    , (float) (slotY + 30), 1);
                            this.canvas.pushTint(this.alphaScale, this.alphaScale, this.alphaScale);
                            this.canvas.drawGlyph(this.catImages[this.catImageIds[catId]], (float) (slotX + 141 + 4)
                                    , (float) (slotY + 154 + 10), 3);
                            this.canvas.restoreTint();
                        }

                        this.canvas.setTextSize(24);
                        this.canvas.setColorRgb(0, 0, 0);
                        // The date comes out in the default time zone; a new formatter is built
                        // for each visible slot on every frame.
                        if(this.catLastSeen[catId] > 0L) {
                            Date date = new Date(this.catLastSeen[catId]);
                            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                            this.canvas.drawText(format.format(date), (float) (slotX + 141)
                                    , (float) (slotY + 30 + 226), 1);
                        } else {
                            this.canvas.drawText("----/--/--", (float) (slotX + 141)
                                    , (float) (slotY + 30 + 226), 1);
                        }

                        this.canvas.setTextSize(24);
                        this.canvas.setColorRgb(0, 0, 0);
                    }
                }
            }

            // Page numbers are shown 1-based, so pageNo 0 is displayed as page 1.
            this.drawPageNumber(this.pageNo + 1, this.catListPageCount, 0);
        } else if(catbookView == 1) {
            this.drawBackgroundTiles(331);
            this.canvas.drawGlyph(this.images[330], (float) (this.canvas.screenWidth - this.canvas.marginX - 28)
                    , (float) (-this.canvas.marginY + 28), 4);
            this.canvas.drawGlyph(this.images[333], 27.0F, 120.0F, 0);
            this.canvas.setTextSize(24);
            this.canvas.setColorRgb(0, 0, 0);
            // Known entries show name, score, visit count and info; unknown ones hide the name and
            // score but still show the visit count, and leave a dim tint set.
            if(albumStatus[this.albumCat] > 0) {
                this.canvas.setTextSize(28);
                this.canvas.drawText(this.catNames2[this.albumCat], 478.0F, 270.0F, 1);
                this.canvas.drawText("" + this.catScores[this.albumCat], 478.0F, 372.0F, 1);
                this.canvas.drawText("" + this.catVisitCounts[this.albumCat], 478.0F, 474.0F, 1);
                this.canvas.drawText(this.catInfo[this.albumCat], 204.0F, 474.0F, 1);
                this.canvas.drawText(this.catGivenNames[this.albumCat], 320.0F, 140.0F, 1);
            } else {
                this.canvas.setTextSize(28);
                this.canvas.drawText("？？？？？", 478.0F, 270.0F, 1);
                this.canvas.drawText("???", 478.0F, 372.0F, 1);
                this.canvas.drawText("" + this.catVisitCounts[this.albumCat], 478.0F, 474.0F, 1);
                this.canvas.drawText(this.catInfo[this.albumCat], 204.0F, 474.0F, 1);
                this.canvas.drawText(this.catGivenNames[this.albumCat], 320.0F, 140.0F, 1);
                this.canvas.pushTint(this.alphaScale, this.alphaScale, this.alphaScale);
            }

            // The photo texture is loaded on first display and cached in coverImages, so later
            // frames reuse it.
            if(this.coverPhotoSlots[this.albumCat] > 0) {
                this.canvas.drawGlyph(this.images[10], 60.0F, 210.0F, 0);
                if(this.coverImages[this.albumCat] == null) {
                    this.coverImages[this.albumCat] = this.loadCoverImage(this.albumCat);
                }

                this.drawImage(this.coverImages[this.albumCat], (bounds[0] - bounds[2]) / 2 + 60 + 2, 230, bounds[2], bounds[3]);
            } else {
                // Only ids below 140 index catImageIds here; the list's first entry carries id 140
                // and so shows just "No picture".
                if(this.albumCat < 140) {
                    this.canvas.drawGlyph(this.catImages[this.catImageIds[this.albumCat]], 200.0F, 300.0F, 3);
                }

                this.canvas.setTextSize(24);
                this.canvas.setColorArgb(0, 0, 0, 128);
                this.canvas.drawText("No picture", 200.0F, 360.0F, 1);
                this.canvas.setAlpha(255);
            }

            this.canvas.setTextSize(26);
            this.canvas.setColorArgb(0, 0, 0, 255);

            for(int i = 0; i < 3; ++i) {
                if(this.bestIndices[i] >= 0) {
                    this.canvas.drawText(this.itemNames[this.bestIndices[i]], 104.0F, (float) (i * 39 + 607), 0);
                }
            }

            this.canvas.pushTint(1.0F, 1.0F, 1.0F);
            this.sprites.draw(0);
            if(isFlag(catIndex[albumCat] + 100)) {
                this.canvas.drawGlyph(this.images[320], (float) this.adviceButtonX, (float) this.adviceButtonY, 0);
                int iconIndex = this.treasureFrameIds[this.treasureIndexByType[this.catIndex[this.albumCat]]];
                // The icon is drawn at half size and centred on (adviceButtonX + 63, adviceButtonY + 56):
                // subtracting width / 4 is half of the halved width.
                int halfWidth = this.iconBitmaps[iconIndex].width / 2;
                int halfHeight = this.iconBitmaps[iconIndex].height / 2;
                this.canvas.drawGlyphRect(this.iconBitmaps[iconIndex], (float) (this.adviceButtonX + 63 - this.iconBitmaps[iconIndex].width / 4), (float) (this.adviceButtonY + 56 - this.iconBitmaps[iconIndex].height / 4), halfWidth, halfHeight, 0);
            } else {
                this.canvas.drawGlyph(this.images[322], (float) this.adviceButtonX, (float) this.adviceButtonY, 0);
            }

            // The popup is the last thing drawn in this state; returning here skips the shared
            // overlays and sprite layer below.
            if(this.state == 101) {
                this.drawAdviceCard(this.treasureIndex);
                this.drawAdviceText(this.treasureIndex);
                return;
            }
        } else {
            // Photo-layout mode (catbookView 2 after opening an album) uses its own background and
            // sprite layer 5.
            this.drawBackgroundTiles(9);
            this.canvas.drawGlyph(this.images[8], (float) (this.canvas.screenWidth - this.canvas.marginX - 28), (float) (-this.canvas.marginY + 28), 4);
            this.sprites.draw(5);
            if(this.albumScroller != null) {
                this.albumScroller.draw();
            }

            this.drawPictureSlot(this.albumCat);
            if(this.state == 210 && this.albumMenu != null) {
                this.albumMenu.draw();
            }
        }

        // Shows the photo picked by deleteIndex in a frame over the flyer, with the photo centred
        // 20 pixels in from the frame's left edge.
        if(this.state == 205) {
            this.drawYesNo();
            this.canvas.drawGlyph(this.images[10], 177.0F, 160.0F, 0);
            this.drawImage(this.cachedBitmaps[this.deleteIndex], (bounds[0] - bounds[2]) / 2 + 177 + 2, 180, bounds[2], bounds[3]);
        }

        if(this.state == 201) {
            // 143 and 121 are half the 286 by 242 frame, so the half-transparent dragged copy is
            // centred on the touch point tracked by dragPointer.
            int dragX = this.touch.curX[this.dragPointer] - 143;
            int dragY = this.touch.curY[this.dragPointer] - 121;
            this.canvas.setAlpha(128);
            this.canvas.drawGlyph(this.images[10], (float) dragX, (float) dragY, 0);
            this.drawImage(this.cachedBitmaps[this.dragSlot], dragX + (bounds[0] - bounds[2]) / 2 + 2, dragY + 20, bounds[2], bounds[3]);
            this.canvas.setAlpha(255);
        }

        if(this.state == 400) {
            this.drawBottomBar();
        }

        this.sprites.draw(0);
        if(this.overDeleteButton) {
            // Each highlight rectangle extends 20 pixels past the sprite on every side, so its
            // size is the sprite size plus 40.
            this.canvas.drawGlyphRect(this.images[23], (float) (this.sprites.posX[10] - 20), (float) (this.sprites.posY[10] - 20), (float) (this.sprites.width[10] + 40), (float) (this.sprites.height[10] + 40), 0);
        }

        if(this.overMoveButton) {
            this.canvas.drawGlyphRect(this.images[20], (float) (this.sprites.posX[11] - 20), (float) (this.sprites.posY[11] - 20), (float) (this.sprites.width[11] + 40), (float) (this.sprites.height[11] + 40), 0);
        }

        if(this.overShareButton) {
            this.canvas.drawGlyphRect(this.images[299], (float) (this.sprites.posX[12] - 20), (float) (this.sprites.posY[12] - 20), (float) (this.sprites.width[12] + 40), (float) (this.sprites.height[12] + 40), 0);
        }

    }
    /**
     * Runs one step of the screen logic per call; once albumActive is set, every later call goes
     * to updateCatbook instead. Cases that end with break, namely 0 and 1, fall through to the
     * rebuild block after the switch, so the state 1 set in case 0 is replaced by 2 in the same
     * call.
     */
    private void updateAlbumState() {
        if(this.albumActive) {
            this.updateCatbook();
        } else {
            switch(this.state) {
                case 0:
                    this.loadImageGroup(15);
                    this.state = 1;
                    break;
                case 1:
                    break;
                case 2:
                    // Button 0 opens dialog 49 and waits in state 10; button 1 plays a sound,
                    // starts a fade and switches the sprite layer. In both cases the -1 check
                    // below fails and the method returns.
                    switch(this.command) {
                        case 0:
                            this.setupChoiceDialog(49);
                            this.state = 10;
                            break;
                        case 1:
                            this.sound2.playEffect(0);
                            this.setFadeParams(3, 4, 4);
                            this.sprites.clearLayer(5);
                            this.sprites.showLayer(0);
                            break;
                        default:
                            break;
                    }
                    if(this.command == -1 && this.albumListPanel != null) {
                        this.albumListPanel.handleTouch(this.touch);
                        // A tapped row gives back the album id stored as item data 0 by
                        // createAlbumList.
                        int tapped = this.albumListPanel.findFocusedItem(this.touch);
                        if(tapped >= 0) {
                            this.sound2.playEffect(0);
                            this.albumCat = this.albumListPanel.getValue(tapped, 0);
                            this.albumCursor = 0;
                            // Builds the index, loads the row and sets the page list for the
                            // chosen album before the sprites are rebuilt, so the new sprites
                            // reflect that album.
                            this.buildAlbumIndex(this.albumCat);
                            this.loadRow(this.albumCat, true);
                            this.setAlbumPageList(this.albumCat);
                            this.sprites.clear();
                            this.sprites.setTriggerByIndex(0, 255, 255, -1, null, 10 - this.canvas.marginX, 10 - this.canvas.marginY, 122, 128, 1, 0);
                            this.setAddAlbumButton(this.albumCat);

                            // Adds six photo-frame sprites, ids 1 to 6, sized to the full frame at
                            // gridPositions, one per visible photo slot.
                            for(int i = 0; i < 6; ++i) {
                                this.sprites.setTriggerByIndex(i + 1, 1000, 1000, -1, null, this.gridPositions[i][0], this.gridPositions[i][1], bounds[0], bounds[1], 24, i + 1);
                            }

                            this.selectedSlot = -1;
                            this.state = 200;
                            // From the next call updates go to updateCatbook and drawing goes to
                            // drawAlbumPage in photo-layout mode.
                            this.albumActive = true;
                            this.catbookView = 2;
                            return;
                        }
                    }
                    return;
                case 10:
                    // Waits for tickScene to report completion; the following call then reaches
                    // case 1, which rebuilds the list and returns to state 2.
                    if(this.tickScene()) {
                        this.state = 1;
                    }
                    return;
                case 99:
                    // Restores only the back-button sprite and keeps the existing albumListPanel
                    // rather than rebuilding it.
                    this.sprites.clear();
                    this.sprites.setTriggerByIndex(0, 259, 259, -1, null, 10 - this.canvas.marginX, 10 - this.canvas.marginY, 122, 128, 0, 0);
                    this.state = 2;
                    return;
                default:
                    return;
            }

            // Shared rebuild for states 0 and 1: clears sprites and both exit/confirm flags,
            // re-adds the back button and creates a fresh album list before waiting in state 2.
            this.sprites.clear();
            this.canExit = false;
            this.canConfirm = false;
            this.sprites.setTriggerByIndex(0, 259, 259, -1, null, 10 - this.canvas.marginX, 10 - this.canvas.marginY, 122, 128, 0, 0);
            this.createAlbumList();
            this.state = 2;
        }
    }
    /**
     * List mode draws the background, a corner image and the album list; album mode hands all
     * drawing to drawAlbumPage.
     */
    private void drawAlbumView() {
        if(this.albumActive) {
            this.drawAlbumPage();
        } else {
            this.drawBackgroundTiles(9);
            this.canvas.drawGlyph(this.images[8], (float) (this.canvas.screenWidth - this.canvas.marginX - 28)
                    , (float) (-this.canvas.marginY + 28), 4);
            if(this.albumListPanel != null) {
                this.albumListPanel.draw();
            }
        }
    }
    /**
     * Replaces the panel with a new one whose first row carries id 140, followed by every id from
     * 0 to 149 that is unlocked and has a positive album state, in id order. Each id goes into
     * item data slot 0, which the tap handler in updateAlbumState reads back.
     */
    private void createAlbumList() {
        if(this.albumListPanel != null) {
            this.albumListPanel = null;
        }

        this.albumListPanel = new InfoPanel(this, 100, 1, 1);
        this.albumListPanel.setOrigin(32, 120);
        this.albumListPanel.setCellSize(510, 96);
        this.albumListPanel.setGrid(8, 1);
        this.albumListPanel.setState(3);
        this.albumListPanel.setGap(12, 8);
        this.albumListPanel.setMode(0);
        int index = this.albumListPanel.addItem(-1, "其他相册");
        this.albumListPanel.setValue(index, 0, 140);

        for(int i = 0; i < 150; ++i) {
            if(unlockedFlags[i] && albumStatus[i] > 0) {
                index = this.albumListPanel.addItem(-1, this.catGivenNames[i]);
                this.albumListPanel.setValue(index, 0, i);
            }
        }

        // Scrolling and the scroll bar are turned on before build(), and selection and row height
        // are set after it.
        this.albumListPanel.painted = true;
        this.albumListPanel.autoScroll = true;
        this.albumListPanel.enable();
        this.albumListPanel.setCursorIndex(0);
        this.albumListPanel.setMinThumbSize(60);
    }
    /**
     * Releases the first twelve animation textures through the touch surface. Each entry is set to
     * null after release, so calling this again skips it instead of releasing it twice.
     */
    private void releasePendingImages() {
        for(int i = 0; i < 12; ++i) {
            if(this.animSprites[i] != null) {
                this.touch.releaseTexture(this.animSprites[i]);
                this.animSprites[i] = null;
            }
        }

    }

/*
 * Runs the in-game goods shop and the coin-pack shop as a per-frame state machine, and draws
 * whichever page is active. updateShop advances `state` once per frame, reading `command`
 * and the touch pager. It spends or credits `stats` and `flags`, then saves. drawShop chooses
 * its layout from `drawMode`, which that state machine sets. Both methods share the page position
 * (`pageIndex`, `scrollDelta`), the tapped slot (`hoverIndex`, `purchaseIndex`) and the per-category
 * catalogue arrays indexed as [categoryFilter][item]. The goods buttons are rebuilt at the end of
 * updateShop, which only states 0 and 1 reach.
 */
	int auxCounter;
	public byte flagBytes[][];
	public String adviceTexts[];
	/**
	 * Only states 0 and 1 leave the switch with break; every other state returns, so only those
	 * two rebuild the goods page buttons below. Button actions arrive in command as the
	 * second-to-last setTriggerByIndex argument (0/1, 10, 11, 14, 22, 25), and pressedParam(0) returns
	 * the last one, the slot number 0–3.
	 */
	private void updateShop()
	{
		switch (state)
		{
		case 0:
			loadImageGroup(3);
			if (gridVisible)
			{
				loadGoodsImages(1);

				categoryFilter = 0;
			}

			scrollDelta = 0;
			pageIndex = 0;
			hoverIndex = -1;

			pageTotal = 0;

			// Page count is the item count divided by four and rounded up, e.g. 10 items give
			// (10+3)/4 = 3 pages.
			pageTotal = (shopItemCounts[categoryFilter] + 4 - 1) / 4;

			// The pager is sized to cover the whole visible canvas, including the area left of the
			// origin, so a horizontal drag anywhere pages the grid.
			shopPager = new InfoPanel(this, pageTotal, 1, 1);
			shopPager.setOrigin(-canvas.marginX, -canvas.marginY);
			shopPager.setCellSize(canvas.virtualWidth, canvas.virtualHeight);
			shopPager.setBounds(-canvas.marginX, -canvas.marginY, canvas.virtualWidth, canvas.virtualHeight);
			shopPager.setGrid(1, 1);
			shopPager.skipDisabled = false;
			shopPager.setState(0);
			shopPager.setGap(0, 0);
			shopPager.setMode(1);

			// One empty frame per page; the pager only uses these frames to know how many pages it
			// can snap between.
			for (int i = 0; i < pageTotal; i++)
			{
				int hLayer = shopPager.addItem(-1, "网页1");
				shopPager.setValue(hLayer, 0, i);
			}

			shopPager.painted = true;
			shopPager.friction = 0.8F;
			shopPager.stopThreshold = 32.0F;
			shopPager.snapDistance = 31;
			shopPager.speedScale = cellScale;
			shopPager.enable();
			shopPager.scrollTo(pageIndex); shopPager.setCursorIndex(pageIndex);

			cameraFrame = 0;
			break;
		case 1:
			break;
		case 2:
			updatePageArrows();

			int previousPage = pageIndex;
			shopPager.handleTouch(touch, true);
			// Converts the pager offset into screen pixels for drawShop by scaling with
			// width/height.
			scrollDelta = ((shopPager.scrollRemainder * canvas.virtualWidth) / canvas.virtualHeight);

			pageIndex = shopPager.getScrollRow();

			// A swipe that lands on a new page drops the selected slot, so a stale hoverIndex
			// never points into the new page.
			if (pageIndex != previousPage)
			{
				updateCoverWindow();

				hoverIndex = -1;

				sound2.playEffect(2);
			}

			atEnd = false;

			// atEnd is true only when the pager is at rest; arrow paging and slot taps are ignored
			// while it is still moving.
			if (scrollDelta == 0 && shopPager.velocity == 0.0F)
				atEnd = true;

			switch (command)
			{
			case 0:
				setupChoiceDialog(3);
				state = 10;
				return;
			case 1:
				if (gridVisible)
				{
					sound2.playEffect(0);
					setFadeParams(3, 4, 4);
					sprites.clearLayer(5);
					sprites.showLayer(0);
					return;
				}

				sound2.playEffect(1);
				releaseGoodsTextures(false);

				if (fromTitle)
				{
					fromTitle = false;

					setFadeParams(3, 4, 4);
					sprites.clearLayer(5);
					sprites.showLayer(0);
				}
				else
				{
					state = 199;

					fader.setTarget(0, 255, 64);

					stateTimer = 0;
				}

				if (isFlag(3))
					bounceAnimation.setVisible(0, false);

				return;
			case 22:
				state = 99;
				stateTimer = 0;

				sound2.playEffect(0);

				fader.setTarget(0, 255, 64);

				inCoinShop = true;

				return;
			// Arrow taps move one page only when the pager is at rest and not already at the first
			// or last page; offset and velocity are cleared first so the shift is not mixed with a
			// drag in progress.
			case 10:
				if (atEnd && pageIndex > 0)
				{
					shopPager.scrollRemainder = 0;
					shopPager.velocity = 0.0F;

					shopPager.scrollBy(-1);

					scrollDelta = 0;
					pageIndex--;

					hoverIndex = -1;
				}
				return;
			case 11:
				if (atEnd && pageIndex < pageTotal - 1)
				{
					shopPager.scrollRemainder = 0;
					shopPager.velocity = 0.0F;

					shopPager.scrollBy(1);

					scrollDelta = 0;
					pageIndex++;

					hoverIndex = -1;
				}
				return;
			}

			if (!atEnd)
				return;

			switch (command)
			{
			case 14:
				// Ignores taps on empty cells of the last page, e.g. with 10 items, slots 2 and 3
				// of page 2 (index 8+2 = 10) fall through.
				if (pageIndex * 4 + sprites.pressedParam(0) < shopItemCounts[categoryFilter])
				{
					{
						// The first tap selects a slot, a second tap on the same slot buys it
						if (hoverIndex != sprites.pressedParam(0))
						{
							hoverIndex = sprites.pressedParam(0);

							sound2.playEffect(2);
						}
						else
						{
							purchaseIndex = pageIndex * 4 + hoverIndex;

							if (isFlag(2) && shopItemIds[categoryFilter][purchaseIndex] != 4)
							{
								setAdvice(12);
								return;
							}

							if (isFlag(3))
							{
								setAdvice(13);

								return;
							}

							if (!isFlag(20) && shopItemIds[categoryFilter][purchaseIndex] == 107)
							{
								setAdvice(24);
								return;
							}

							// Refuses the purchase when the item is already owned (100), or when
							// adding its amount would push a held count past 99.
							if (flags[shopItemIds[categoryFilter][purchaseIndex]] == 100 || (flags[shopItemIds[categoryFilter][purchaseIndex]] != 0 && flags[shopItemIds[categoryFilter][purchaseIndex]] + shopAmounts[categoryFilter][purchaseIndex] > 99))
								return;

							sound2.playEffect(6);

							setYesNo("【" + itemNames[shopItemIds[categoryFilter][purchaseIndex]] + "】%r确认购买吗？");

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
			if (!yesNoOpen)
			{
				state = 2;
				if (actionResult == 0)
				{
					// Items flagged in shopGoldFlags are paid from stats[6], the rest from stats[5];
					// the price comes from shopItemPrices. A shortfall shows a message and spends
					// nothing.
					if (shopGoldFlags[categoryFilter][purchaseIndex])
					{
						if (stats[6] < shopItemPrices[categoryFilter][purchaseIndex])
						{
							sound2.playEffect(6);
							setSystemMessage("【金鱼】不足...");

							return;
						}

						stats[6] -= shopItemPrices[categoryFilter][purchaseIndex];
					}
					else
					{
						if (stats[5] < shopItemPrices[categoryFilter][purchaseIndex])
						{
							sound2.playEffect(6);
							setSystemMessage("【银鱼】不足...");

							return;
						}

						stats[5] -= shopItemPrices[categoryFilter][purchaseIndex];
					}

					// shopAmounts sets the purchase kind. 0 means a one-off item, marked owned and
					// animated in state 20. 100 or more credits stats[5] by that amount, 10 to 99
					// credits stats[6], and 1 to 9 adds to the item's own count in flags.
					if (shopAmounts[categoryFilter][purchaseIndex] == 0)
					{
						state = 20;
						stateTimer = 0;

						animScale = 1.5F;

						flags[shopItemIds[categoryFilter][purchaseIndex]] = 100;
						autoSave();
					}
					else if (shopAmounts[categoryFilter][purchaseIndex] >= 10)
					{
						if (shopAmounts[categoryFilter][purchaseIndex] >= 100)
						{
							stats[5] += shopAmounts[categoryFilter][purchaseIndex];
							autoSave();
						}
						else
						{
							stats[6] += shopAmounts[categoryFilter][purchaseIndex];
							autoSave();
						}
					}
					else
					{
						flags[shopItemIds[categoryFilter][purchaseIndex]] += shopAmounts[categoryFilter][purchaseIndex];
						autoSave();
					}
					hideHint();
					sound2.playEffect(8);
					return;
				}
				sound2.playEffect(1);
			}
			return;
		case 10:
			if (tickScene())
				state = 1;
			return;
		case 210:
			if (tickScene())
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

				sound2.playEffect(6);

				// Item 95 is the house expansion: it sets flags 20 and 21 and moves the house
				// scroll position to expandedHouseX. State 22 then starts a fade when flag 21 is
				// set.
				if (shopItemIds[categoryFilter][purchaseIndex] == 95)
				{
					setSystemMessage("【房屋】扩张了！");
					setFlag(20);
					setFlag(21);
					house.x = expandedHouseX;
				}
				else
				{
					setSystemMessage("【" + itemNames[shopItemIds[categoryFilter][purchaseIndex]] + "】%r已购买！");

					if (!isFlag(10))
						showHint(2);
				}
				autoSave();

				state = 22;

				break;
			case 4:
				sound2.playEffect(7);

				flags[shopItemIds[categoryFilter][purchaseIndex]] = 100;

				// Any item numbered 250 or higher also marks flags[250] as owned.
				if (shopItemIds[categoryFilter][purchaseIndex] >= 250)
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
			// Waits until systemMessageOpen clears before returning to the goods page.
			if (!systemMessageOpen)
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
					sprites.clearLayer(5);
					sprites.showLayer(0);
					return;
				}
			}
			return;
		case 99:
			// Lets the fade-out run six frames before opening the billing session and asking for
			// prices. The fade is then reversed and the goods buttons cleared.
			if (stateTimer > 5)
			{
				coinBilling = new BillingSession(this, 8, null);
				coinBilling.queryPrices();
				state = 100;
				sprites.clear();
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

			switch (coinBilling.status)
			{
			case 0:
				state = 101;
				sprites.clear();
				sprites.setTriggerByIndex(0, 255, 255, -1, null, 10 - canvas.marginX, 10 - canvas.marginY, 122, 128, 1, 0);

				for (int i = 0; i < 4; i++)
				{
					// The coin pack shop reuses the goods cell positions and action 14, so the
					// same slot index selects a pack.
					sprites.setTriggerByIndex(i + 4, 1000, 1000, -1, null, cellPositions[i][0], cellPositions[i][1], 282, 290, 14, i);
				}

				sprites.setTriggerByIndex(9, 334, 334, -1, null, 36, 740, 594, 97, 25, 0);

				drawMode = 2;

				return;
			case 1:
				sound2.playEffect(6);
				setSystemMessage("道具获取失败%r请确认%r网络情况");
				state = 105;
				return;
			default:
				return;
			}
		case 101:
			switch (command)
			{
			case 25:
				state = 120;
				return;
			case 1:
				inCoinShop = false;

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
				coinPackIndex = sprites.pressedParam(0);
				coinBilling.purchase(coinPackIndex);
				state = 102;
				return;
			}
			return;

		case 102:
			int result = coinBilling.pollPurchase();
			// A negative result means the purchase is still pending, so the state is polled again
			// next frame.
			if (result < 0)
				return;

			switch (result)
			{
			case 1:
				state = 101;
				setSystemMessage(coinPackLabels[coinPackIndex] + "%r已购入！");
				return;
			default:
				state = 129;
				setSystemMessage("已购入。");
				return;
			}
		case 105:
			if (systemMessageOpen)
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
			// Status 2 from startUrlCheck is treated as an immediate communication failure;
			// otherwise the flow waits in state 121 for the connection to finish.
			if (activity.webPage.startUrlCheck() == 2)
			{
				state = 129;
				setSystemMessage("通信失败%r请检查信号%r重新确认");
				return;
			}
			state = 121;
			return;
		case 121:
			if (activity.webPage.hasMessage)
				return;
			if (activity.webPage.failed)
			{
				activity.webPage.failed = false;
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
				activity.webPage.handler.post(activity.webPage::buildWebLayout);
				activity.webPage.showWebPage();
				state = 101;
			}
			stateTimer += 1;
			return;
		case 129:
			if (systemMessageOpen)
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

		sprites.clear();

		canExit = false;
		canConfirm = false;

		if (gridVisible)
		{
			sprites.setTriggerByIndex(0, 259, 259, -1, null, 10 - canvas.marginX, 10 - canvas.marginY, 122, 128, 0, 0);
		}
		else
		{
			sprites.setTriggerByIndex(0, 255, 255, -1, null, 10 - canvas.marginX, 10 - canvas.marginY, 122, 128, 1, 0);
		}

		// The page arrows are repeatable buttons; their visibility is set right after by
		// updatePageArrows.
		sprites.setTriggerByIndex(1, 13, 13, -1, null, (10 + 21 - 13 - canvas.marginX), 380, 90, 90, 10, 0);
		sprites.repeatable[1] = true;
		sprites.setTriggerByIndex(2, 14, 14, -1, null, canvas.virtualWidth - canvas.marginX - 90 + 21 + 13, 380, 90, 90, 11, 0);
		sprites.repeatable[2] = true;

		for (int i = 0; i < 4; i++)
		{
			sprites.setTriggerByIndex(i + 4, 1000, 1000, -1, null, cellPositions[i][0], cellPositions[i][1], 282, 290, 14, i);
		}

		if (!activity.shopHidden)
			sprites.setTriggerByIndex(9, 233, 233, -1, null, 114 - canvas.marginX, 10 - canvas.marginY, 168, 102, 22, 0);

		state = 2;

		updatePageArrows();

		// While flag 2 is set, the back and coin-shop buttons are locked and advice 12 is shown.
		// In that mode only item 4 can be bought, as the check in state 2 enforces.
		if (isFlag(2))
		{
			sprites.lockButton(0);
			sprites.lockButton(9);
			setAdvice(12);
			showHint(1);
		}
	}
	/**
	 * The task reference is cleared even when no handler exists, so a second call does nothing.
	 */
	private void cancelHandlerTask()
	{
		if (activity.flyerTask != null)
		{
			if (activity.handler != null)
				activity.handler.removeCallbacks(activity.flyerTask);

			activity.flyerTask = null;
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
			sprites.active[1] = true;
			sprites.enabled[1] = true;
		}
		else
		{
			sprites.active[1] = false;
			sprites.enabled[1] = false;
		}

		if (pageIndex < pageTotal - 1)
		{
			sprites.active[2] = true;
			sprites.enabled[2] = true;
		}
		else
		{
			sprites.active[2] = false;
			sprites.enabled[2] = false;
		}
	}
	private void drawShop()
	{
		drawBackgroundTiles(237);

		canvas.drawGlyph(images[236], canvas.virtualWidth - canvas.marginX - 28, -canvas.marginY + 28, 4);

		if (drawMode == 20)
		{
			if (bounceAnimation != null)
				bounceAnimation.draw();
		}
		else if (drawMode == 0)
		{
			if (shopPager != null)
				shopPager.draw();

			// Draws the previous, current and next pages (i from -4 to 7) so neighbouring cells
			// slide in during a drag. For example, i = -4 is slot 0 one screen-width to the left,
			// and i = 5 is slot 1 one screen-width to the right. Cells fully off-screen are
			// skipped.
			for (int i = -4; i < 8; i++)
			{
				int zy = pageIndex * 4 + i;

				if (zy < 0 || zy >= shopItemCounts[categoryFilter])
					continue;
				int spf = shopItemIds[categoryFilter][zy];

				int x = cellPositions[(i + 4) % 4][0] + ((i + 4) / 4 - 1) * canvas.virtualWidth - scrollDelta;
				if (x > canvas.virtualWidth - canvas.marginX || x + 300 < 0)
					continue;
				int y = cellPositions[(i + 4) % 4][1];

				canvas.drawGlyph(images[shopGoldFlags[categoryFilter][zy] ? 239 : 238], x, y, 0);

				if (spf == 95)
					canvas.drawGlyph(itemImages[goodsPictureIds[spf]], x + 141, y + 145, 3);
				else
					canvas.drawGlyph(itemImages[goodsPictureIds[spf]], x + 141 + 4, y + 145 + 10, 3);

				if (!(spf >= 95 && spf < 100) && itemTypes[spf] < 2)
					canvas.drawGlyph(images[itemTypes[spf] == 0 ? 318 : 317], x + 21, y + 75, 0);

				// When rewardReady and flag 10 are both set, one-off items are marked owned as
				// they are drawn.
				if (rewardReady && isFlag(10) && shopAmounts[categoryFilter][zy] == 0)
					flags[spf] = 100;

				// Shows the owned mark at 100, or the full mark when one more purchase would
				// exceed 99, matching the purchase refusal in state 2.
				if (flags[spf] == 100)
					canvas.drawGlyph(images[235], x + 141 + 4, y + 145 + 10, 3);
				else if (flags[spf] != 0 && flags[spf] + shopAmounts[categoryFilter][zy] > 99)
					canvas.drawGlyph(images[234], x + 141 + 4, y + 145 + 10, 3);

				canvas.setTextSize(24);
				canvas.setColorRgb(0, 0, 0);
				canvas.drawText(itemNames[spf], x + 141, y + 30, 1);

				drawNumberAt(shopItemPrices[categoryFilter][zy], (float) (x + 220), (float) (y + 268), shopGoldFlags[categoryFilter][zy] ? 1 : 2);
			}

			canvas.drawGlyph(images[348], 26.0F, 716.0F, 0);

			if (hoverIndex >= 0)
			{
				String strings[] = new String[3];

				// The description of the selected item is split into three lines below the grid.
				TouchSurface.splitLines(goodsTexts[shopItemIds[categoryFilter][pageIndex * 4 + hoverIndex]][0], strings);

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
					canvas.setAlpha(touch.serpentineIndex(frameTicks, 16) * 16);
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
			drawPageNumber(pageIndex + 1, pageTotal, 0);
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

				coinBilling.prices[i].length();

				canvas.drawGlyph(images[241], x + 141 + 4, (y + 290 - 20 - 15 - 8), 3);

				int m = (y + 290 - 20 - 15 - 6);
				canvas.setColorArgb(16, 16, 0, 255);
				canvas.setTextSize(32);
				// Each price is drawn four times, offset by one pixel, as an outline, then once in
				// the centre in a second colour.
				canvas.drawText(coinBilling.prices[i], x + 141 + 4 - 1, m, 3);

				canvas.drawText(coinBilling.prices[i], x + 141 + 4 + 1, m, 3);

				canvas.drawText(coinBilling.prices[i], x + 141 + 4, m - 1, 3);

				canvas.drawText(coinBilling.prices[i], x + 141 + 4, m + 1, 3);

				canvas.setColorArgb(32, 32, 16, 255);

				canvas.drawText(coinBilling.prices[i], x + 141 + 4, m, 3);
			}

			if (state == 102)
			{
				canvas.drawGlyph(images[305], cellPositions[coinPackIndex][0] - 2, cellPositions[coinPackIndex][1] - 2, 0);
				canvas.setAlpha(touch.serpentineIndex(frameTicks, 16) * 16);
				canvas.drawGlyph(images[306], cellPositions[coinPackIndex][0] - 2, cellPositions[coinPackIndex][1] - 2, 0);
				canvas.setAlpha(255);
			}

			// The ad view refresh is run from the draw pass and the flag is cleared first, so it
			// runs once per request.
			if (activity.webPage.loaded)
			{
				activity.webPage.loaded = false;
				activity.webPage.showContentView(this);
			}
		}
		// The pulsing wait indicator shows during billing work (except in state 200) or while a
		// dialog is open.
		if (activity.billingBusy && state != 200 || codeTask != null)
		{
			canvas.setSizeMultiplier(1.0F + touch.serpentineIndex(frameTicks, 20) / 100.0F);
			canvas.drawGlyph(images[346], 320.0F, 480.0F, 19);
			canvas.setSizeMultiplier(1.0F);
		}

		drawTopBar();

		sprites.draw(0);
	}

/*
 * Runs the state machines and drawing for three linked screens: a list of pendingGifts entries
 * whose stat rewards are collected, a paged grid of goods entries, and a room view where the
 * chosen good is placed into a slot. Each update method switches on the shared state field and
 * reads command, the value of the sprite button touched this frame. State 0 builds panels, state 1
 * lays out buttons, state 2 handles input, and higher states wait on a dialog or a timer. The grid
 * stores the chosen item in selectedItem and sets editing before fading to the room view. On
 * return, editing makes the grid keep its list and page.
 */
	int subState;
	public int[][][] animationFrames;
	/**
	 * Lists the pendingGifts entries and adds each one's columns 2 and 3 to stats[5] and
	 * stats[6] when tapped, or all of them at once on command 16.
	 */
	private void updateInventory() 
	{
		switch (state)
		{
		case 0: 
			loadSmallGoodsImages();
			loadImageGroup(16);

			giftListPanel = new InfoPanel(this, 100, 1, 1);
			giftListPanel.setOrigin(26, 120);
			giftListPanel.setCellSize(520, 214);
			giftListPanel.setGrid(3, 1);
			giftListPanel.setState(1);
			giftListPanel.setGap(12, 12);
			giftListPanel.setMode(0);

			// Items are added from the last entry to the first, so the newest entry shows first;
			// the value stored in column 0 maps a tapped row back to its pendingGifts index.
			for (int i = pendingGiftCount - 1; i >= 0; i--)
			{
				int index = giftListPanel.addItem(-1, catGivenNames[pendingGifts[i][0]]);
				giftListPanel.setValue(index, 0, i);
			}

			giftListPanel.painted = true;
			giftListPanel.autoScroll = true;
			giftListPanel.enable();
			giftListPanel.setCursorIndex(0);
			giftListPanel.setMinThumbSize(60);
			giftListPanel.setPadding(150, 138, 216, 67);

			// Falls into case 1, which breaks out to the button setup below the switch.
			state = 1;
			
		case 1: 
			
			break;

		case 2: 
			if (giftListPanel != null)
			{
				giftListPanel.handleTouch(touch);
				int index = giftListPanel.findFocusedItem(touch);
				
				// A negative index means no item was focused this frame.
				if (index >= 0)
				{
					sound2.playEffect(9);
	        		
					int value = giftListPanel.getValue(index, 0);
					stats[5] += pendingGifts[value][2];
					stats[6] += pendingGifts[value][3];
					removeSlot(value);
					
					// pendingGiftCount is read again after removeSlot, so the list is rebuilt from
					// the remaining entries, or the panel is dropped when none remain.
					if (pendingGiftCount != 0)
					{
						giftListPanel.resetRows();

						for (int i = pendingGiftCount - 1; i >= 0; i--)
						{
							int f0 = giftListPanel.addItem(-1, catGivenNames[pendingGifts[i][0]]);
							giftListPanel.setValue(f0, 0, i);
						}
						
						giftListPanel.setCursorIndex(0);
					}
					else
					{
						giftListPanel.disable();
						giftListPanel = null;
						sprites.lockButton(1);
					}
					
					autoSave();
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
        		
				for (int i = 0; i < pendingGiftCount; i++) {
					stats[5] += pendingGifts[i][2];
					stats[6] += pendingGifts[i][3];
				}
				
				// Reset after the loop so that each pending entry's stats are added exactly once.
				pendingGiftCount = 0;
				
				if (giftListPanel != null)
				{
					giftListPanel.disable();
					giftListPanel = null;
				}
				
				sprites.lockButton(1);
				autoSave();
				return;
				
			case 1: 
				sound2.playEffect(0);
				setFadeParams(3, 4, 4);

				sprites.clearLayer(5);
				sprites.showLayer(0);
				return;

			default:
				return;
			}
			
		case 10: 
			// Back to state 1 redraws the buttons but keeps the existing panel.
			if (tickScene()) state = 1;
			return;

		default:
			return;
		}
		
		// Reached only from state 0 or 1; lays out the back button and the collect-all button,
		// which sends command 16.
		sprites.clear();
		
		canExit = false;
		canConfirm = false;

		sprites.setTriggerByIndex(0, 259, 259, -1, null, 10 - canvas.marginX, 10 - canvas.marginY, 122, 128, 0, 0);
		sprites.setTriggerByIndex(1, 292, 292, -1, null, 131, 790, 378, 71, 16, 0);
		
		if (pendingGiftCount == 0)
		{
			sprites.lockButton(1);
		}
		
		state = 2;
	}
	/**
	 * Draws the title bar, the corner icon, the entry panel while it exists, and the overlay on
	 * top.
	 */
	private void drawGiftList()
	{
		drawBackgroundTiles(293);
		canvas.drawGlyph(images[290], canvas.virtualWidth - canvas.marginX - 28, -canvas.marginY + 28, 0x000004);

		if (giftListPanel != null)
		{
			giftListPanel.draw();
		}
		drawTopBar();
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

    		loadImageGroup(3);

    		if (gridVisible)
    		{
    			loadGoodsImages(1);
    			categoryFilter = 0;
    		}

			if (!editing)
			{
				goodsListCount = 0;

				for (int i = 0; i < goodsCount; i++)
				{
					int id = goodsIds[i];

					// An entry is listed when it is read or has a nonzero count, is not id 95, and
					// matches categoryFilter when that filter is positive.
					if ((goodsConsumable[id] || flags[id] != 0) && id != 95 && (categoryFilter <= 0 || ((int) goodsCategories[id]) == categoryFilter))
					{
						goodsListIds[goodsListCount] = id;
						goodsInUse[goodsListCount] = false;

						// Slots 0 and 7 are excluded here and again in updateRoomView, so an item
						// in those slots never marks its entry as in use.
						for (int j = 0; j < areaByPlace.length; j++)
						{
							if (areaByPlace[j] == id && j != 0 && j != 7)
							{
								goodsInUse[goodsListCount] = true;
							}
						}

						// Ids from 250 up are room styles; the current one counts as in use.
						if (id >= 250 && stats[14] == id - 250)
						{
							goodsInUse[goodsListCount] = true;
						}

						goodsListCount++;
					}
				}

				scrollDelta = 0;
				goodsListPage = 0;
				pickedCell = -1;
				
				goodsPageCount = (goodsListCount + 3) / 4;

				// The panel has one item per page and fills the screen; it only supplies swipe
				// physics and the page index, while drawEntryList draws the cells itself.
				goodsListPager = new InfoPanel(this, goodsPageCount, 1, 1);
				goodsListPager.setOrigin(-canvas.marginX, -canvas.marginY);
				goodsListPager.setCellSize(canvas.virtualWidth, canvas.virtualHeight);
				goodsListPager.setGrid(1, 1);
				goodsListPager.setState(0);
				goodsListPager.setGap(0, 0);
				goodsListPager.setMode(1);

				for (row = 0; row < goodsPageCount; row++)
				{
					int f0 = goodsListPager.addItem(-1, "\u7f51\u98751");
					goodsListPager.setValue(f0, 0, row);
				}

				goodsListPager.painted = true;
				goodsListPager.friction = 0.8f;
				goodsListPager.stopThreshold = 32f;
				goodsListPager.snapDistance = 31;
				goodsListPager.speedScale = cellScale;
				goodsListPager.enable();
				goodsListPager.scrollTo(goodsListPage); goodsListPager.setCursorIndex(goodsListPage);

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
			releasePendingImages();
    		loadGoodsImages(1);
			fader.setTarget(0, 0, 64);
			sprites.clear();
			canExit = false;
			canConfirm = false;

    		if (gridVisible)
    		{
    			sprites.setTriggerByIndex(0, 259, 259, -1, null, 10 - canvas.marginX, 10 - canvas.marginY, 122, 128, 0, 0);
    		}
    		else
    		{
    			sprites.setTriggerByIndex(0, 255, 255, -1, null, 10 - canvas.marginX, 10 - canvas.marginY, 122, 128, 1, 0);
    		}

			sprites.setTriggerByIndex(1, 13, 13, -1, null, 10 - canvas.marginX + 21 - 13, 380, 90, 90, 10, 0);
			sprites.setTriggerByIndex(2, 14, 14, -1, null, canvas.virtualWidth - canvas.marginX - 90 + 21 + 13, 380, 90, 90, 11, 0);

    		// Four cell buttons all send command 14; their row value 0..3 is what pressedParam(0)
    		// later returns.
    		for (row = 0; row < 4; row++)
    		{
    			sprites.setTriggerByIndex(row + 4, 1000, 1000, -1, null, cellPositions[row][0], cellPositions[row][1], 282, 290, 14, row);
    		}

    		state = 2;
    		updateGoodsPageArrows();
			
    		// Tutorial flags 3 and 4 hide the buttons and show advice; input is then limited to
    		// one entry in the command 14 handling below.
    		if (isFlag(3))
    		{
    			sprites.lockButton(0);
    			setAdvice(14);
    			showHint(3);
    		}
    		if (isFlag(4))
    		{
    			sprites.lockButton(0);
    			setAdvice(16);
    			showHint(5);
    		}
			break;

		case 2: 
    		updateGoodsPageArrows();

    		int prevBedX = goodsListPage;

			goodsListPager.handleTouch(touch, true);
			// The panel's offset is scaled by width / height to get the pixel shift used for
			// drawing.
			scrollDelta = goodsListPager.scrollRemainder * canvas.virtualWidth / canvas.virtualHeight;
			goodsListPage = goodsListPager.getScrollRow();

    		// Any page change clears the picked cell, so a stale description is never shown for
    		// the new page.
    		if (goodsListPage != prevBedX)
    		{
    			pickedCell = -1;
    			sound2.playEffect(2);
    		}

			atEnd = false;
			
			if (scrollDelta == 0 && goodsListPager.velocity == 0)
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
					sprites.clearLayer(5);
					sprites.showLayer(0);
    			}
    			else
    			{
    				sound2.playEffect(1);
    				releaseGoodsTextures(false);
    				state = 199;
    				fader.setTarget(0, 255, 64);
    				stateTimer = 0;
    			}
    			break;

    		case 10: 
    			if (atEnd)
    			{
    				goodsListPager.velocity = -290f;
    				atEnd = false;
    			}
    			break;


    		case 11: 
    			if (atEnd)
    			{
    				goodsListPager.velocity = 290f;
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
    				if (goodsListPage * 4 + sprites.pressedParam(0) < goodsListCount)
    				{
    					// The first tap on a cell only picks it and shows its description; a
    					// second tap on the same cell acts on it.
    					if (pickedCell != sprites.pressedParam(0))
    					{
    						sound2.playEffect(2);
    						pickedCell = sprites.pressedParam(0);
    						break;
    					}

    					selectedEntry = goodsListPage * 4 + pickedCell;

    					if (isFlag(3) && goodsListIds[selectedEntry] != 4)
    					{
    						setAdvice(14);
    						break;
    					}
    					if (isFlag(4) && goodsListIds[selectedEntry] != 0)
    					{
    						setAdvice(16);
    						break;
    					}

    					// Ids from 250 up are room styles; choosing the current style does
    					// nothing, and another style asks for confirmation in state 20.
    					if (goodsListIds[selectedEntry] >= 250)
    					{
    						if (stats[14] != goodsListIds[selectedEntry] - 250)
    						{
    							setYesNo("\u8981\u6539\u53d8\u623f\u95f4\u7684\u6837\u5f0f\u5417\uff1f%r\u203b\u6539\u53d8\u6837\u5f0f\u4e4b\u540e%r\u6240\u6709\u7684\u9053\u5177\u90fd\u4f1a\u56de\u6536");
    							state = 20;
    						}
    						break;
    					}

    					if (goodsInUse[selectedEntry])
    					{
    						sound2.playEffect(6);

							setYesNo("\u5df2\u5b8c\u6210%r\u3010" + itemNames[goodsListIds[selectedEntry]] + "\u3011%r\u6536\u62fe\u8d77\u6765\u5417\uff1f");
    						state = 5;
    					}
    					else if (!goodsConsumable[goodsListIds[selectedEntry]] || flags[goodsListIds[selectedEntry]] != 0)
    					{
    						sound2.playEffect(0);

							selectedItem = goodsListIds[selectedEntry];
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
    		if (!yesNoOpen)
    		{
        		state = 2;
        		
				if (actionResult == 0)
				{
					sound2.playEffect(4);
					
					for (int i = 0; i < areaByPlace.length; i++)
					{
						if (areaByPlace[i] == goodsListIds[selectedEntry])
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
					
					goodsInUse[selectedEntry] = false;

					if (goodsConsumable[goodsListIds[selectedEntry]])
					{
						// Picking an item back up raises its count only for entries that are read.
						flags[goodsListIds[selectedEntry]]++;
					}
				}
				else
				{
					sound2.playEffect(1);
				}
    		}
    		break;

    	case 10:
    		if (tickScene())
    		{
    			state = 1;
    		}
    		break;

    	case 20:
    		if (!yesNoOpen)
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

							// A read good goes back to its stock, food only from a bowl still full.
							if (goodsConsumable[areaByPlace[i]] && !(i == 0 && stats[9] != 0) && !(i == 7 && stats[11] != 0)) flags[areaByPlace[i]]++;
	                    	areaByPlace[i] = -1;
	                    	slotFlags[i] = false;
						}
					}
					
					for (int i = 0; i < goodsListCount; i++)
					{
						goodsInUse[i] = false;
					}

					goodsInUse[selectedEntry] = true;

					if (goodsConsumable[goodsListIds[selectedEntry]])
					{
						flags[goodsListIds[selectedEntry]]++;
					}

					// Maps the entry id back to a style number; for example, entry 252 becomes
					// style 2.
					stats[14] = goodsListIds[selectedEntry] - 250;
					autoSave();
				}
				else
				{
					sound2.playEffect(1);
				}
    		}
    		break;

    	case 210: 
    		if (tickScene())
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
	private void updateGoodsPageArrows()
	{
		if (goodsListPage != 0)
		{
			sprites.enabled[1] = true;
			sprites.active[1] = true;
		}
		else
		{
			sprites.enabled[1] = false;
			sprites.active[1] = false;
		}

		if (goodsListPage < goodsPageCount - 1)
		{
			sprites.enabled[2] = true;
			sprites.active[2] = true;
		}
		else
		{
			sprites.enabled[2] = false;
			sprites.active[2] = false;
		}
	}
	private void drawEntryList()
	{
		drawBackgroundTiles(46);
		canvas.drawGlyph(images[45], canvas.virtualWidth - canvas.marginX - 28, -canvas.marginY + 28, 0x000004);

		if (goodsListPager != null)
		{
			goodsListPager.draw();
		}

		if (state < 200)
		{
			// Draws the previous, current and next pages, i from -4 to 7, so neighbouring cells
			// slide in during a swipe.
			for (int i = -4; i < 8; i++)
			{
				int index = goodsListPage * 4 + i;

				if (index >= 0 && index < goodsListCount)
				{
					int idx = goodsListIds[index];

					// For example, i = -4 gives cell 0 shifted one screen left, and i = 5 gives
					// cell 1 shifted one screen right, before subtracting scrollDelta.
					int x = cellPositions[(i + 4) % 4][0] + ((i + 4) / 4 - 1) * canvas.virtualWidth - scrollDelta;

					// Skips cells that lie fully off screen, treating each cell as 300 pixels
					// wide.
					if (x <= canvas.virtualWidth - canvas.marginX && x + 300 >= 0)
					{
						boolean f0 = false;

						if (goodsConsumable[idx] && flags[idx] == 0 && !goodsInUse[index])
						{
							f0 = true;
							canvas.pushTint(0.5f, 0.5f, 0.5f);
						}

						int h0 = cellPositions[(i + 4) % 4][1];

						canvas.drawGlyph(images[47], x, h0, 0x000000);

						canvas.drawGlyph(itemImages[goodsPictureIds[idx]], x + 141 + 4, h0 + 145 + 10, 0x000003);

						if (goodsInUse[index])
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

						if (goodsConsumable[idx])
						{
							drawNumberAt(flags[idx], x + 190, h0 + 270, 0);
						}

						if (f0)
						{
							canvas.restoreTint();
						}
					}
				}
			}

			canvas.drawGlyph(images[348], 26, 716, 0);

			if (pickedCell >= 0)
			{
				String[] array = new String[3];
				// The picked entry's text is split into at most three lines, drawn 38 pixels
				// apart.
				TouchSurface.splitLines(goodsTexts[goodsListIds[goodsListPage * 4 + pickedCell]][1], array);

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
					canvas.drawGlyph(images[305], cellPositions[pickedCell][0] - 2, cellPositions[pickedCell][1] - 2, 0);
					canvas.setAlpha(touch.serpentineIndex(frameTicks, 16) << 4);
					canvas.drawGlyph(images[306], cellPositions[pickedCell][0] - 2, cellPositions[pickedCell][1] - 2, 0);
					canvas.setAlpha(255);
				}
			}

			// Page indicator, shown one-based against the total page count.
			drawPageNumber(goodsListPage + 1, goodsPageCount, 0);
		}
		else if (bounceAnimation != null)
		{
			bounceAnimation.draw();
		}

		sprites.draw(0);
	}
	/**
	 * The help (screen 10): fixed row pageIndex of the ten (DataLoader), its lines scrolled by
	 * pageScroller; the arrows (commands 10, 11) page through the rows, shown by updatePageArrows
	 * as in the shop (page pageIndex of pageTotal), and back goes to the yard.
	 */
	private void updateScreen10()
	{
		switch (state)
		{
		case 0:
			loadImageGroup(2);
			loadImageGroup(17);
			pageIndex = 0;
			pageTotal = 10;
			sprites.clear();
			canExit = false;
			canConfirm = false;
			sprites.setTriggerByIndex(0, 255, 255, -1, null, 10 - canvas.marginX, 10 - canvas.marginY, 122, 128, 1, 0);
			sprites.setTriggerByIndex(1, 13, 13, -1, null, 10 - canvas.marginX + 21 - 13, 380, 90, 90, 10, 0);
			sprites.setTriggerByIndex(2, 14, 14, -1, null, canvas.virtualWidth - canvas.marginX - 90 + 21 + 13, 380, 90, 90, 11, 0);

		// Each page starts at its top: the lines and 30 above and below them scroll in the panel.
		case 1:
			pageScroller = new ScrollController(touch, 110, 150, 420, 740, 420, textHeights[pageIndex] + 60, 0.95F);
			pageScroller.setBarArea(520, 150, 60, 740);
			updatePageArrows();
			state = 2;
			break;

		case 2:
			pageScroller.update();
			switch (command)
			{
			case 1:
				sound2.playEffect(0);
				setFadeParams(3, 4, 4);
				sprites.clearLayer(5);
				sprites.showLayer(0);
				break;

			case 10:
			case 11:
				sound2.playEffect(9);
				pageIndex += command == 10 ? -1 : 1;
				state = 1;
				break;
			}
			break;
		}
	}
	private void drawScreen10()
	{
		drawBackgroundTiles(336);
		canvas.drawGlyph(images[337], canvas.virtualWidth - canvas.marginX - 28, -canvas.marginY + 28, 4);
		drawTiledBackdrop(110, 150, 420, 740);
		canvas.setViewportRect(110, 150, 420, 740);
		int lineY = 180 - (int) pageScroller.scrollY;
		for (int line = 0; textLineIds[pageIndex][line] >= 0; line++)
		{
			drawListItem(textLineIds[pageIndex][line] + 1, pageIndex << 16 | line, 110.0f, (float) lineY, 420);
			lineY += textLineHeights[pageIndex][line];
		}
		canvas.resetViewport();
		InfoPanel.drawFrame(this, pageScroller.left + 20, pageScroller.top, pageScroller.trackLength, pageScroller.thumbOffset, pageScroller.thumbSize);
		drawPageNumber(pageIndex + 1, pageTotal, 0);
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
			hideHint();
    		releaseGoodsTextures(false);
    		releaseImageGroup(3);
    		loadImageGroup(4);
    		loadImageGroup(18);
    		sprites.clear();
    		canExit = false;
    		canConfirm = false;
    		sprites.setTriggerByIndex(0, 255, 255, -1, null, 10 - canvas.marginX, 10 - canvas.marginY, 122, 128, 1, 0);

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
        				// number is stored as the row for pressedParam.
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
    			sprites.lockButton(0);
    			setAdvice(15);
    			showHint(4);
    		}
    		if (isFlag(4))
    		{
    			sprites.lockButton(0);
    		}
    		if (!hintShown && !isFlag(10))
    		{
    			showHint(6);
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
    			sprites.setOffset(i + 1, -80 - scrollOffset, 0);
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

    			setSlotAnim(sprites.pressedParam(0), selectedItem);

    			// After placement, in-use marks are recomputed for the whole grid, because the
    			// item may have displaced another from its slot.
    			for (int i = 0; i < goodsListCount; i++)
    			{
    				goodsInUse[i] = goodsListIds[i] >= 250 && stats[14] == goodsListIds[i] - 250;

    				for (int j = 0; j < areaByPlace.length; j++)
    				{
    					if (j == 0 || j == 7)
    					{
    						continue;
    					}

    					if (areaByPlace[j] == goodsListIds[i])
    					{
    						goodsInUse[i] = true;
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
    				setFlag(10);
    				completeFlag(4);
    				setFlag(5);
    				state = 6;
    				setAdvice(17);
    				autoSave();
    				hideHint();
    				break;
    			}

    			autoSave();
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
	private void drawRoomView()
	{
		// h16 shifts everything by the room scroll; h17 anchors the background 1138 pixels above
		// the screen bottom.
		int h16 = -80 - scrollOffset;
		int h17 = canvas.virtualHeight - canvas.marginY - 1138;
		
        // 背景を敷き詰める
        if (lowQuality)
        {
    		// Twelve tiles in a 3 by 4 grid, each 510 pixels apart; with lowQuality set they are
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

				pConverted.setPattern(0);
				// Frames 0 and 1 of the goods sprite are drawn at the same spot, layering one over
				// the other.
				pConverted.draw(canvas, coordinateSets[stats[14]][num][0] + h16, coordinateSets[stats[14]][num][1], 0, 0);
				pConverted.setPattern(1);
				pConverted.draw(canvas, coordinateSets[stats[14]][num][0] + h16, coordinateSets[stats[14]][num][1], 0, 0);			    
			}

            // The ornament is drawn right after the slot whose position in the draw order equals
            // roomOrnamentPos[style][2], so goods drawn later cover it.
            if (roomOrnamentPos[stats[14]][2] == i && images[60] != null)
            {
                if (lowQuality)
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
		    				drawSlotOutline(num, 0, h16);
	    				}
	    				else
	    				{
		    				drawSlotOutline(num, 1, h16);
	    				}
	    				break;
	    			case 1: 
	    				if (itemType == 0)
	    				{
		    				drawSlotOutline(num, 0, h16);
	    				}
	    				else if (itemType == 3)
	    				{
		    				drawSlotOutline(num, 1, h16);
	    				}
	    				break;
	    			case 2: 
	    				if (itemType == 1)
	    				{
	    					if (selectedItem == 107 && roomOffsets[stats[14]][num] != 1)
	    					{
			    				drawSlotOutline(num, 3, h16);
	    					}
	    					else 
	    					{
			    				drawSlotOutline(num, 2, h16);
	    					}
	    				}
	    				break;
	    			case 3: 
	    				if (itemType == 3)
	    				{
		    				drawSlotOutline(num, 0, h16);
	    				}
	    				break;
	    			}
	    		}
            }
		}
	}
	/**
	 * Opens the text input activity with request code 1 to rename a cat, starting from its current
	 * name. Like openMessageInput it sets both busy flags, so state 300 waits on activity.busy and
	 * state 301 reads activity.resultText and activity.resultCancelled.
	 */
	private void startNameInput(String text)
	{
		inputIntent=new Intent(activity,InputEditText.class);
		inputIntent.putExtra("GETSTRING",text);
		inputIntent.putExtra("GETTITLESTRING","\u8bf7\u8f93\u5165\u540d\u5b57");
		inputIntent.putExtra("GETHINTSTRING","\u540d\u5b57");
		inputIntent.putExtra("GETSTEINGLIMIT",32);
		activity.busy=true;
		busy=true;
		activity.startActivityForResult(inputIntent,1);
	}

	/**
	 * Ends tutorial step step and starts the next one.
	 */
	private void completeFlag(int step)
	{
		clearFlag(step);
		setFlag(step + 1);
	}

	/**
	 * Outlines slot slot of room style stats[14] at its button position, shifted by the room
	 * scroll dx. Variants 0 and 1 use the floor outline, 2 and 3 the larger outline updateRoomView
	 * gives type 2 slots; variants 0 and 2 accept selectedItem, 1 and 3 reject it.
	 */
	private void drawSlotOutline(int slot, int variant, int dx)
	{
		int[][] points = ellipsePoints[variant < 2 ? 0 : 1];
		int x = coordinateSets[stats[14]][slot][2] + dx;
		int y = coordinateSets[stats[14]][slot][3];

		if (variant % 2 == 0)
			canvas.setColorArgb(255, 255, 255, 255);
		else
			canvas.setColorArgb(96, 96, 96, 160);

		// The points close the outline: the last one repeats the first.
		for (int j = 0; j + 1 < points.length; j++)
			canvas.drawLine(x + points[j][0], y + points[j][1], x + points[j + 1][0], y + points[j + 1][1]);

		canvas.setColorArgb(255, 255, 255, 255);
	}

/*
 * Holds the state of the main game screen and the helpers that read and change it. Shared tables
 * link the helpers: areaByPlace maps a place to the item on it, stats and haikeiCounts bound item
 * use, albumBits and coverPhotoSlots track saved pictures, and the image arrays cache loaded
 * bitmaps. Saved pictures are PNG files in the app's private files directory, named from a cat
 * index and a slot number. The helpers that name, check, read, delete and compact these files must
 * agree on that naming. Other helpers build scroll lists and button dialogs through the sprite
 * drawer, and free image groups when a screen command arrives.
 */
	/**
	 * Returns the text before the first comma and removes it, comma included, from aikotobaText;
	 * "1,abc," gives "1" and leaves "abc,". Returns null without consuming anything when no comma
	 * is left, so a last field with no trailing comma is never returned.
	 */
	private String getConResNextString() {
		int pos;
		String result = null;
		pos = aikotobaText.indexOf(",");
		if (pos < 0)
			return null;
		result = aikotobaText.substring(0, pos);
		aikotobaText = aikotobaText.substring(pos + 1);
		return result;
	}
	/**
	 * Clamps the combined adder to 0..200; base 150 plus bonus 80 yields 200, and a negative sum
	 * yields 0.
	 */
	private int getPicAdder() {
		int val = frameGrowth + pinchGrowth;
		if (val < 0)
			val = 0;
		if (val > 200)
			val = 200;
		return val;
	}
	/**
	 * Clears todayCode first, so a null or empty text leaves it empty. When the next integer field
	 * is 1, three more fields are read in fixed order: the string for todayCode, the integer for
	 * overlayIndex, then the string for todayCodeMessage.
	 */
	private void getTodayAikotoba() {
		String aikotoba = "";
		todayCode = aikotoba;
		if (!(aikotobaText == null || aikotobaText.equals(aikotoba)))
			if (1 == getConResNextInt()) {
				aikotoba = getConResNextString();
				todayCode = aikotoba;
				overlayIndex = getConResNextInt();
				todayCodeMessage = getConResNextString();
			}
	}
	/**
	 * Adds 100000 to the cat index, so cat 5 and frame 2 give "nk100005_2". A negative frame asks
	 * findFreeSlotIndex for the slot number instead.
	 */
	private String imageFileName(final int cat, int frame) {
		if (frame < 0)
			return "nk" + (cat + 100000) + "_" + findFreeSlotIndex(cat);
		return "nk" + (cat + 100000) + "_" + frame;
	}
	/**
	 * The result of File.delete is not checked, so true only means no exception was thrown,
	 * including when no file existed.
	 */
	private boolean deleteImageFile(final String name) {
		try {
			String parent = activity.getFileStreamPath("").getAbsolutePath() + "/";
			String temp = parent + name + ".png";
			File program = new File(temp);
			program.delete();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Draws nothing while bannerStep is 0. The banner and todayCode text appear only on pass 0,
	 * at a y taken from rewardTable. The icon appears on the pass named by the first value of the
	 * bonusRects pair for this position, at that pair's y offset; pt shifts everything vertically.
	 */
	private void drawTodayAikotoba(final int i, final int pt) {
		if (bannerStep != 0) {
			if (i == 0) {
				canvas.drawGlyph(images[285], 188.0f, rewardTable[bannerStep] + 113 + pt, 0);
				canvas.setTextSize(30);
				canvas.setColorRgb(0, 0, 0);
				canvas.drawTextRotated(todayCode, 316.0f, rewardTable[bannerStep] + 219 + pt, 3, 3.4f);
			}
			if (bonusRects[bannerStep * 2 + 0] == i)
				canvas.drawGlyph(faceTexture, 356.0f, bonusRects[bannerStep * 2 + 1] + 241 + pt, 0);
		}
	}
	/**
	 * Any exception while building the path counts as a missing file.
	 */
	private boolean imageFileExists(final String name) {
		try {
			String parent = activity.getFileStreamPath("").getAbsolutePath() + "/";
			String temp = parent + name + ".png";
			File program = new File(temp);
			return program.exists();
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * The name goes into the _data column as it is, so the caller must pass the full file path,
	 * not the bare name used by the file helpers.
	 */
	private void registerImageInGallery(final String name) {
		ContentValues values = new ContentValues();
		ContentResolver resolver = activity.getContentResolver();
		values.put("mime_type", "image/png");
		values.put("_data", name);
		resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	/**
	 * When the album entry exists, bit index1 of the image's groupMasks value is always set, even if the
	 * image is already cached; index1 3 sets bit 8. Returns true only when a load was started
	 * here.
	 */
	private boolean loadSysImageIfMissing(final int index1, final int index2) {
		if (groupImageNames[index1][index2] != null) {
			groupMasks[groupImageIds[index1][index2]] |= 1 << index1;
			if (images[groupImageIds[index1][index2]] == null) {
				images[groupImageIds[index1][index2]] = touch
						.loadTextureByName("sysimg_" + groupImageNames[index1][index2]);
				return true;
			}
		}
		return false;
	}
	/**
	 * Frees the image groups of the screen being left. For commands 3 and 11, group 4 is kept when
	 * nextProcId is the other of the two, so moving between those screens keeps their shared images.
	 */
	private void handleScreenCommand(final int command) {
		switch (command) {
		case 10:
			releaseImageGroup(2);
			releaseImageGroup(17);
			break;
		case 8:
			releaseImageGroup(3);
			releaseImageGroup(4);
			releaseImageGroup(18);
			releaseGoodsTextures(false);
			releasePendingImages();
			break;
		case 6:
			releaseImageGroup(3);
			releaseGoodsTextures(false);
			releasePendingImages();
			break;
		case 3:
			if (nextProcId != 11)
				releaseImageGroup(4);
			sprites.clear();
			break;
		case 11:
			if (nextProcId != 3)
				releaseImageGroup(4);
			sprites.clear();
			break;
		case 12:
			releaseImageGroup(4);
			releaseImageGroup(18);
			releaseGoodsTextures(false);
			break;
		case 13:
			releaseImageGroup(5);
			break;
		case 14:
			releaseImageGroup(14);
			break;
		case 15:
			releaseImageGroup(12);
			break;
		case 7:
			releaseImageGroup(16);
			releaseSmallGoodsImages();
			break;
		case 4:
			releaseImageGroup(6);
			releaseImageGroup(15);
			// Only unlocked entries among the first 150 are freed; each slot is set to null so a
			// later visit reloads it.
			for (int j = 0; j < 150; j++) {
				if (unlockedFlags[j] && coverImages[j] != null) {
					touch.releaseTexture(coverImages[j]);
					coverImages[j] = null;
				}
			}
			break;
		case 5:
			releaseImageGroup(15);
			break;
		default:
			break;
		}
	}
	private boolean checkImageFile(final String name) {
		return imageFileExists(name);
	}
	/**
	 * Reads place 7 for item type 1 and place 0 otherwise, then maps the area value to a
	 * background index: 0→0, 98→1, 1→2, 2→3, 96→4, 90→5. Any other value returns -1.
	 */
	private int getItemLevelStatus(final int itemType) {
		int result = -1;
		int area = areaByPlace[itemType == 1 ? 7 : 0];
		switch (area) {
		case 98:
			result = 1;
			break;
		case 96:
			result = 4;
			break;
		case 2:
			result = 3;
			break;
		case 1:
			result = 2;
			break;
		case 90:
			result = 5;
			break;
		case 0:
			result = 0;
			break;
		default:
			break;
		}
		if (result < 0)
			return result;
		// The limit is twelve uses per background count; with haikeiCounts 3, a usage of 36 or
		// more returns -2 for used up.
		if (stats[bowlTimerStats[itemType]] >= haikeiCounts[result] * 12)
			result = -2;
		return result;
	}
	/**
	 * Returns null for an empty file or on any error. fileDataLength is updated only when there is
	 * data. The size comes from available() on the raw stream before the read.
	 */
	private byte[] readPngBytes(final String name) {
		byte[] data = null;
		FileInputStream is = null;
		try {
			String parent = activity.getFileStreamPath("").getAbsolutePath() + "/";
			String temp = name + ".png";
			is = new FileInputStream(parent + temp);
			BufferedInputStream bis = new BufferedInputStream(is);
			int size = is.available();
			if (0 >= size)
				return data;
			fileDataLength = size;
			data = new byte[size];
			bis.read(data);
		} catch (Exception e) {
			// Errors are logged and null is returned; the finally block still closes the stream.
			Log.e("Error", e.toString() + "");
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e2) {
			}
		}
		return data;
	}
	/**
	 * Uses the same area-to-background mapping as getItemLevelStatus, so the two must change
	 * together. Returns the fraction left: haikeiCounts 2 and usage 6 gives (24-6)/24 = 0.75.
	 * Unknown areas and used-up items return 0.
	 */
	private float getProgressFraction(final int type) {
		int haikeiIndex = -1;
		int area = areaByPlace[type == 1 ? 7 : 0];
		switch (area) {
		case 98:
			haikeiIndex = 1;
			break;
		case 96:
			haikeiIndex = 4;
			break;
		case 2:
			haikeiIndex = 3;
			break;
		case 1:
			haikeiIndex = 2;
			break;
		case 90:
			haikeiIndex = 5;
			break;
		case 0:
			haikeiIndex = 0;
			break;
		default:
			haikeiIndex = -1;
			break;
		}
		if (haikeiIndex < 0)
			return 0.0f;
		if (stats[bowlTimerStats[type]] >= haikeiCounts[haikeiIndex] * 12)
			return 0.0f;
		return (float) (haikeiCounts[haikeiIndex] * 12 - stats[bowlTimerStats[type]])
				/ (float) (haikeiCounts[haikeiIndex] * 12);
	}
	/**
	 * Holds at most 100 lines; lines after that are dropped.
	 */
	private void addLogLine(final String text) {
		if (logCount != 100) {
			logTexts[logCount] = text;
			logCount++;
		}
	}
	/**
	 * Shifts rows index+1..99 down one row, four columns each; row 99 keeps its old values. The
	 * array needs at least 100 rows.
	 */
	private void removeSlot(final int index) {
		for (int i = index; i < 99; i++)
			for (int j = 0; j < 4; j++)
				pendingGifts[i][j] = pendingGifts[i + 1][j];
		pendingGiftCount--;
	}
	/**
	 * Returns the first unlocked, active entry among 150 whose catData column 4 equals index, or
	 * -1.
	 */
	private int findCatByEvent(final int index) {
		for (int i = 0; i < 150; i++)
			if (unlockedFlags[i] && isActive(i) && catData[i][4] == index)
				return i;
		return -1;
	}
	/**
	 * Frees the previous giftCatSprite before building a new one. Cats 100 and above use the special
	 * archives, indexed by nekoSpecialIds for both image and animation, with animation type 2.
	 * Others use image 36 of their own archive and animation 45 of the shared one, with type 0.
	 * Archive slot 0 is opened and closed around each load, so it is free when this returns.
	 */
	private void setNekoSprite(int cat) {
		if (giftCatSprite != null) {
			giftCatSprite.clear();
			giftCatSprite = null;
		}
		giftCatSprite = new Sprite(touch);
		if (cat >= 100) {
			touch.loadResource(0, ("img_neko_special"));
			giftCatSprite.setImage(touch.createFrameTexture(0, nekoSpecialIds[cat]));
			touch.releaseResource(0);
			touch.loadResource(0, "anm_neko_special");
			giftCatSprite.load(touch.getFrameData(0, nekoSpecialIds[cat]), 0);
			touch.releaseResource(0);
			giftCatSprite.forcePattern(2);
		} else {
			touch.loadResource(0, imageNames[cat]);
			giftCatSprite.setImage(touch.createFrameTexture(0, 36));
			touch.releaseResource(0);
			touch.loadResource(0, "anm_neko");
			giftCatSprite.load(touch.getFrameData(0, 45), 0);
			touch.releaseResource(0);
			giftCatSprite.forcePattern(0);
		}
	}
	/**
	 * bowlIndex*7 selects place 0 or 7. A different item gets the change prompt. The same item
	 * gets the refill prompt when it is item 0 or used up (-2), and the make-new prompt otherwise.
	 * Place and item are kept in changePlace and changeItem for the confirmation step.
	 */
	private void confirmChange(final int newItem) {
		String str;
		if (newItem != areaByPlace[bowlIndex * 7]) {
			str = itemNames[newItem] + "%r\u786e\u8ba4\u53d8\u66f4\u5417\uff1f";
		} else {
			if (newItem == 0 || getItemLevelStatus(bowlIndex) == -2)
				str = itemNames[newItem] + "%r\u8981\u8865\u5145\u5417\uff1f";
			else
				str = itemNames[newItem] + "%r\u8981\u505a\u65b0\u7684\u5417\uff1f";
		}
		showYesNo(str, 140);
		dialogOpen = true;
		changePlace = bowlIndex * 7;
		changeItem = newItem;
	}
	private void showHint(final int i) {
		hintShown = true;
		hintStep = i;
	}
	/**
	 * Draws the close button, then a grid of up to nine buttons in three columns, 133 px apart
	 * across and 132 down. Button 4 sits at column 1, row 1: x 273, y 424. Entries with a negative
	 * layout are skipped.
	 */
	private void setupChoiceDialog(final int initialState) {
		int flag19 = 10;
		int flag20 = 10;
		int cameraHeight = 128;
		int cameraWidth = 122;
		int flag128 = 255;
		int imgIndex = 10;
		sound2.playEffect(6);
		sprites.remove(0);
		sprites.showLayer(5);
		sprites.setTriggerByIndex(imgIndex, flag128, flag128, -1, null,
				flag19 - canvas.marginX, flag20 - canvas.marginY, cameraWidth,
				cameraHeight, 1, 0);
		for (int val = 0; val < 9; val++)
			if (buttonLayouts[val][0] >= 0) {
				if (val == 9 && !isFlag(20))
					continue;
				sprites.setTriggerByIndex(11 + val, buttonLayouts[val][0],
						buttonLayouts[val][0], -1, null, 140 + (val % 3) * 133,
						294 + (val / 3) * 132 - 63 + 61, 116, 122,
						buttonLayouts[val][1], 0);
				// The button for the state already shown is disabled. Flag 2 leaves only buttons 1
				// and 6 enabled, and flag 3 only 2 and 6.
				if (buttonLayouts[val][1] == initialState)
					sprites.enabled[11 + val] = false;
				if (isFlag(2)) {
					if (val == 1 || val == 6)
						continue;
					sprites.enabled[11 + val] = false;
				}
				if (isFlag(3) && val != 2 && val != 6)
					sprites.enabled[11 + val] = false;
			}
		// adIndex stays -1 unless a bonus is picked.
		adIndex = -1;
		// A random bonus is offered when the bonus is not suppressed, or when flyerReady is false
		// or ads are off. Suppressed means bonusDisabled, or a 1-in-8 roll with flag 10. The roll
		// picks the first entry whose threshold exceeds it, so bonusChances must rise: thresholds
		// 30 and 60 with a roll of 45 pick the second.
		if (!(bonusDisabled || (random.nextInt(8) == 0 && isFlag(10)))
				|| !flyerReady || activity.adsDisabled) {
			if (bonusCount > 0) {
				int num = random.nextInt(100);
				for (int i = 0; i < bonusCount; i++) {
					if (num < bonusChances[i]) {
						sprites.setToggleTrigger(29, bonusImages[i],
								bonusImages[i], null, null, 440,
								185, 92, 92, true, 43, 0);
						adIndex = bonusIds[i];
						break;
					}
				}
			}
		} else
			sprites.setToggleTrigger(29, flyerTexture, flyerTexture, null, null, 440, 185, 92,
					92, true, 43, 0);
		currentStage = initialState;
		canExit = true;
	}
	/**
	 * Always removes sprite 19, then redraws it only when the capacity is neither 48 nor 96 and
	 * the filled pages match the capacity's pages. Capacity 12 and 7 pictures give 2 pages each,
	 * so the button is shown.
	 */
	private void setAddAlbumButton(final int index) {
		sprites.remove(19);
		int h = getAlbumCapacity(index);
		if (h != 48 && h != 96) {
			if ((albumCounts[index] + 5) / 6 == h / 6) {
				sprites.setTriggerByIndex(19, 0, 0, -1, null, 640 + canvas.marginX - 60
						- 15 - 11, canvas.marginY + 960 - 60 - 16, 104, 93, 55,
						0);
			}
		}
	}
	private void setAdvice(final int value) {
		adviceId = value;
	}
	/**
	 * Counts set bits over all 96 slots, then pages = ceil(count/6), so 13 pictures give 3 pages.
	 * albumPage moves back only one step when past the end, then is floored at 0. The scroll list
	 * gets one full-screen cell per page, holding the page number as value 0.
	 */
	private void setAlbumPageList(final int index) {
		int count = 0;
		int value = 0;
		for (int i = 0; i < 96; i++) {
			if ((albumBits[index][i / 32] & (1 << (i % 32))) != 0)
				count++;
		}
		value = (count + 5) / 6;
		albumPageCount = value;
		albumCounts[index] = count;
		if (albumPage >= value)
			albumPage--;
		if (albumPage < 0)
			albumPage = 0;
		albumScroller = new InfoPanel(this, value, 1, 1);
		albumScroller.setOrigin(-canvas.marginX, -canvas.marginY);
		albumScroller.setCellSize(canvas.virtualWidth, canvas.virtualHeight);
		albumScroller.setGrid(1, 1);
		albumScroller.setState(0);
		albumScroller.setGap(0, 0);
		albumScroller.setMode(1);
		for (int i = 0; i < albumPageCount; i++) {
			int j = albumScroller.addItem(-1, "\u7f51\u98751");
			albumScroller.setValue(j, 0, i);
		}
		albumScroller.painted = true;
		albumScroller.friction = 1.0f;
		albumScroller.stopThreshold = 32;
		albumScroller.snapDistance = 31;
		albumScroller.speedScale = cellScale;
		albumScroller.enable();
		albumScroller.scrollTo(albumPage);
		albumScroller.setCursorIndex(albumPage);
	}
	/**
	 * Keeps the three largest counts of frames[i] over 200 entries in descending order; zero
	 * counts are skipped and unfilled places stay -1. Because ties use <=, a later index goes
	 * ahead: counts 5 at 3, 9 at 7 and 5 at 9 give 7, 9, 3.
	 */
	private void setGetUseItemBest(final int i) {
		int[] usedCount = new int[3];
		int j;
		int k;
		bestIndices[0] = -1;
		bestIndices[1] = -1;
		bestIndices[2] = -1;
		usedCount[0] = 0;
		usedCount[1] = 0;
		usedCount[2] = 0;
		for (j = 0; j < 200; j++) {
			if (frames[i][j] == 0)
				continue;
			for (k = 0; k < 3; k++) {
				if (usedCount[k] <= frames[i][j]) {
					for (int l = 2; l > k; l--) {
						bestIndices[l] = bestIndices[l - 1];
						usedCount[l] = usedCount[l - 1];
					}
					bestIndices[k] = j;
					usedCount[k] = frames[i][j];
					break;
				}
			}
		}
	}
	/**
	 * Mode 0 clears sprite 11 and sprites 12..27, then lays out the list again. Mode 2 also moves
	 * the chosen cat left by 80 plus the camera scroll, clamps it, and places touch area 12 on its
	 * rectangle. Modes 1 and 3 cover the whole screen with sprite 11, using ids 20 or 33.
	 */
	private void setModeCamera(final int mode) {
		cameraMode = mode;
		if (mode == MODE_NORMAL) {
			sprites.remove(11);
			for (int i = 0; i < 16; i++)
				sprites.remove(12 + i);
			layoutCatList(false);
		} else if (mode == MODE_PHOTO) {
			sprites.remove(11);
			for (int i = 0; i < 16; i++)
				sprites.remove(12 + i);
			visitorCount = 1;
			visitorRects[framedVisitor][0] += -80 - scrollOffset;
			clampCatPosition(framedVisitor);
			sprites.setTriggerByIndex(12, 1000, 1000, -1, null,
					(int) (visitorRects[framedVisitor][0]),
					(int) (visitorRects[framedVisitor][1]),
					(int) (visitorRects[framedVisitor][2]),
					(int) (visitorRects[framedVisitor][3]), 21, 0);
		} else if (mode == MODE_MOVE) {
			for (int i = 0; i < 16; i++)
				sprites.remove(12 + i);
			sprites.setTriggerByIndex(11, 1000, 1000, -1, null,
					-canvas.marginX, -canvas.marginY, canvas.virtualWidth,
					canvas.virtualHeight, 20, 0);
		} else if (mode == MODE_PAGE) {
			for (int i = 0; i < 16; i++)
				sprites.remove(12 + i);
			sprites.setTriggerByIndex(11, 1000, 1000, -1, null,
					-canvas.marginX, -canvas.marginY, canvas.virtualWidth,
					canvas.virtualHeight, 33, 0);
		}
	}
	/**
	 * Two-column grid from subChoices[val]; entries stop at the first negative image. Row y is
	 * 294 + row*132 + 64. The entry for currentStage is disabled.
	 */
	private void showChoicePanel(final int val) {
		int k;
		sound2.playEffect(6);
		sprites.showLayer(6);
		sprites.setTriggerByIndex(10, 255, 255, -1, null, 10 - canvas.marginX, 10
				- canvas.marginY, 122, 128, 1, 0);
		for (k = 0; k < 4; k++) {
			if (subChoices[val][k][0] < 0)
				break;
			sprites.setTriggerByIndex(20 + k, subChoices[val][k][0],
					subChoices[val][k][0], -1, null, 206 + (k % 2) * 133,
					294 + (k / 2) * 132 - 63 + 61 + 66, 116, 122, subChoices[val][k][1],
					0);
			if (subChoices[val][k][1] == currentStage)
				sprites.enabled[20 + k] = false;
		}
		// Fill the remaining slots with empty placeholders
		while (k < 4) {
			sprites.setTriggerByIndex(20 + k, 254, 254, -1, null, 206 + (k % 2)
					* 133, 294 + (k / 2) * 132 - 63 + 61 + 66, 116, 122, -1, 0);
			k++;
		}
		canConfirm = true;
	}
	/**
	 * A failed load sets the slot back to 0, so the missing file is not tried again.
	 */
	private TextBitmap loadCoverImage(int index) {
		TextBitmap result = null;
		if (coverPhotoSlots[index] != 0) {
			String temp = imageFileName(index, coverPhotoSlots[index] - 1);
			result = loadBitmap(temp);
			if (result == null)
				coverPhotoSlots[index] = 0;
		}
		return result;
	}
	/**
	 * Clears all 96 bits, then for each missing slot i moves the next existing file j into it.
	 * Files at 0 and 2 become 0 and 1. If coverPhotoSlots pointed at the moved file (j+1), it now
	 * points at i+1.
	 */
	private void buildAlbumIndex(final int albumType) {
		albumBits[albumType][0] = 0;
		albumBits[albumType][1] = 0;
		albumBits[albumType][2] = 0;
		int maxPages = getAlbumCapacity(albumType);
		// Compact the saved pictures so that the file numbers have no gaps
		for (int i = 0; i < maxPages; i++)
			if (!imageFileExists(imageFileName(albumType, i))) {
				int j = i + 1;
				while (j < maxPages) {
					if (!imageFileExists(imageFileName(albumType, j))) {
						j++;
						continue;
					}
					renameScreenshot(imageFileName(albumType, j),
							imageFileName(albumType, i));
					// The increment turns j into the one-based form of the moved slot, so it can
					// be compared with coverPhotoSlots.
					if (coverPhotoSlots[albumType] == ++j)
						coverPhotoSlots[albumType] = (i + 1);
					albumBits[albumType][i / 32] |= (1 << (i % 32));
					break;
				}
			} else {
				albumBits[albumType][i / 32] |= (1 << (i % 32));
			}
		autoSave();
	}
	/**
	 * Walks listedCats from currentItemIndex in the direction of step to the next entry whose
	 * catVisitCounts is nonzero. Returns -1 when the walk runs off either end.
	 */
	private int findNeighborSlot(final int step) {
		int value = -1;
		if (step < 0) {
			int i;

			for (i = currentItemIndex - 1; i >= 0 && catVisitCounts[listedCats[i]] == 0; i--)
				;
			value = i;
			if (value < 0)
				value = -1;
		} else {
			int i;

			for (i = currentItemIndex + 1; i < listedCatCount
					&& catVisitCounts[listedCats[i]] == 0; i++)
				;
			value = i;
			if (value >= listedCatCount)
				value = -1;
		}
		return value;
	}
	/**
	 * Tiles 120x110 images over the screen and its margins. frameTicks moves rows up and columns
	 * right, wrapping every 110 and 120 frames.
	 */
	private void drawBackgroundTiles(final int kind) {
		int canvasHeight1 = 110;
		int canvasWidth2 = 120;
		for (int y = -canvas.marginY - frameTicks % canvasHeight1; y < canvas.virtualHeight
				+ canvasHeight1 - canvasHeight1; y += canvasHeight1)
			for (int x = -canvasWidth2 - canvas.marginX + frameTicks
					% canvasWidth2; x < canvas.virtualWidth + canvasWidth2 + 120; x += canvasWidth2)
				canvas.drawGlyph(images[kind], x, y, 32);
	}
	/**
	 * Horizontal list of eight cells. Album 140 comes first, then every unlocked album with
	 * albumStatus above 0 except type. Full albums stay listed but are disabled;
	 * setVisible(..., false) keeps them drawn.
	 */
	private void showOtherAlbumMenu(final int type) {
		if (albumMenu != null)
			albumMenu = null;
		albumMenu = new InfoPanel(this, 100, 1, 1);
		albumMenu.setOrigin(32, 120);
		albumMenu.setCellSize(510, 96);
		albumMenu.setGrid(8, 1);
		albumMenu.setState(3);
		albumMenu.setGap(12, 8);
		albumMenu.setMode(0);
		int idx = albumMenu.addItem(-1, "\u5176\u4ed6\u76f8\u518c");
		albumMenu.setValue(idx, 0, 140);
		if (albumCounts[140] >= getAlbumCapacity(140))
			albumMenu.setVisible(idx, false);
		for (int i = 0; i < 150; i++) {
			if ((unlockedFlags[i]) && (albumStatus[i] > 0)) {
				if (i == type)
					continue;
				idx = albumMenu.addItem(-1, catGivenNames[i]);
				albumMenu.setValue(idx, 0, i);
				if (albumCounts[i] < getAlbumCapacity(i))
					continue;
				albumMenu.setVisible(idx, false);
			}
		}
		albumMenu.painted = true;
		albumMenu.autoScroll = true;
		albumMenu.enable();
		albumMenu.scrollTo(0);
		albumMenu.setMinThumbSize(60);
	}
	private void releaseItemSprites(final int i) {
		// The event row for stats[14] and entry i holds a count followed by that many place
		// indices.
		for (int l = 0; l < eventTable2[stats[14]][i][0]; l++) {
			int area = eventTable2[stats[14]][i][l + 1];
			if (areaByPlace[area] < 0)
				continue;
			if (area == 0 || area == 7) {
				// Places 0 and 7 free their sprite only when they hold different items, since the
				// same item at both shares one sprite.
				if (areaByPlace[0] != areaByPlace[7]
						&& itemSprites[animIndex[areaByPlace[area]]] != null) {
					itemSprites[animIndex[areaByPlace[area]]].clear();
					itemSprites[animIndex[areaByPlace[area]]] = null;
				}
			} else {
				if (itemSprites[animIndex[areaByPlace[area]]] != null) {
					itemSprites[animIndex[areaByPlace[area]]].clear();
					itemSprites[animIndex[areaByPlace[area]]] = null;
				}
			}
			if (area == 0 && stats[9] == 0)
				flags[areaByPlace[area]]++;
			if (area == 7 && stats[11] == 0)
				flags[areaByPlace[area]]++;
			// Each active, unlocked cat sitting at this place gets its reward before the place is
			// cleared.
			for (int m = 0; m < 150; m++)
				if (unlockedFlags[m] && isActive(m))
					if (catData[m][0] == area)
						addReward(m, true);
			areaByPlace[area] = -1;
			slotFlags[area] = false;
		}
	}
	void loadSmallGoodsImages() {
		// stats[16] nonzero loads every one of the 120 small goods images still missing; otherwise
		// loadGoodsImages(1) does the loading.
		if (stats[16] != 0) {
			touch.loadResource(0, "img_goods_s");
			for (int l = 0; l < 120; l++) {
				if (bitmaps[l] == null)
					bitmaps[l] = touch.createFrameTexture(0, l);
			}
			touch.releaseResource(0);
		} else {
			loadGoodsImages(1);
		}
	}
	void releaseSmallGoodsImages() {
		for (int j = 0; j < 120; j++)
			if (bitmaps[j] != null) {
				touch.releaseTexture(bitmaps[j]);
				bitmaps[j] = null;
			}
	}
	/**
	 * Gives "year/MM/dd HH:mm" with zero padding, so hour 7 and minute 5 print as "07:05". Field 2
	 * is the zero-based month, hence the +1. The ja_JP_JP locale gives Java's Japanese imperial
	 * calendar, so the year is the era year.
	 */
	public String formatDateTime(final long val) {
		Locale locale = new Locale("ja", "JP", "JP");
		Calendar calendar = Calendar.getInstance(locale);
		calendar.setTimeInMillis(val);
		int year = calendar.get(Calendar.YEAR);
		int month = 1 + calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		return year + "/" + (month < 10 ? "0" : "") + month + "/"
				+ (day < 10 ? "0" : "") + day + " " + (hour < 10 ? "0" : "")
				+ hour + ":" + (minute < 10 ? "0" : "") + minute;
	}
	@Override
	public void loadContent() {
		onCreate();
	}
	/**
	 * Draws at scale 1.0 through drawNumber.
	 */
	public void drawNumberAt(final int val, final float x, final float y,
			final int align) {
		drawNumber(val, x, y, align, 1.0f);
	}

/*
 * GameScreen is a GameLoopView that holds the game's shared state and draws from it. That state is
 * kept in parallel arrays: per-cat rows in catData, per-area counts in frames, plus flags, stats
 * and item counts, with textures in images. Drawing helpers turn this state into glyph calls on
 * canvas, including digit strings, nine-patch frames, tiled backdrops and room backgrounds picked
 * from stats[14] and stats[16]. onCatAction records a cat's visit and may set stats[12] after a
 * weighted random roll. saveGame packs all of this into one fixed-offset buffer written through
 * touch.
 */
	int pendingCount;
	
	@Override
	public void initScene() {

		if (scriptWindow != null) {
			scriptWindow.refreshTextures();
		}

		// Only once exitPending is set are scroll, state and sprites reset, and firstRun then
		// blocks resetSession in pauseScene.
		if (exitPending)
		{
			exitPending = false;
			firstRun = true;

			procId = 2;
			nextProcId = 2;
			state = 0;
			stateTimer = 0;
			

			sprites.clear();
			
			releaseAllAssets();
		}
		
	}
	
	/**
	 * Digits go into array least significant first, and each one pulls rem left by one spacing so
	 * the number ends at x; digitMetrics holds width, height and spacing per type, e.g. 305 with
	 * spacing s draws 3 at x-3s, 0 at x-2s and 5 at x-s, while 0 still draws one digit.
	 */
	public void drawNumber(int num, float x, float y, int type, float scale)
	{
		int[] array = new int[12];
		int i = 0;
		int rem = 0;
		
		for(i=0; i<array.length; i++)
		{
			array[i] = num % 10;
			rem -= digitMetrics[3*type + 2];
			if ((num /= 10) == 0) break;
		}
		
		canvas.setSizeMultiplier(scale);
		int top = i;
		int index = 0;
		for(i=top; i>=0; i--)
		{				
			index = array[i];
			canvas.drawGlyphAt(images[digitImageIds[type]], digitMetrics[3*type + 0] * index, 0, digitMetrics[3*type + 0] - 1, digitMetrics[3*type + 1], x+rem, y, 8);
			rem += digitMetrics[3*type + 2];
		}
		canvas.setSizeMultiplier(1);
	}
	
	/**
	 * The fader starts only when p1 > 0, with the step (p1-1+255)/p1, the ceiling of 255/p1; e.g.
	 * p1 = 10 gives 264/10 = 26.
	 */
	public void setFadeParams(int p0, int p1, int p2)
	{
		int elapsed;
		pendingProc = p0;
		delayCounter = p1;
		fadeInLength = p2;
		elapsed = p1;
		if(elapsed > 0)
		{
			elapsed -= 1;
			fader.setTarget(0, 255, (elapsed+255) / p1);
		}
	}
	
	/**
	 * Fills the interior with 79-pixel tiles inset 80 pixels, then frames it with drawNinePatch;
	 * columns are ceil((c-160)/79), e.g. c = 400 gives 318/79 = 4.
	 */
	public void drawTiledBackdrop(int a, int b, int c, int d)
	{
		for(int i=0; i<(d-160+79-1)/79; i++)
		{
			for(int j=0; j<(c-160+79-1)/79; j++)
			{
				canvas.drawGlyphAt(images[230], 80, 80, 79, 79, a + 80 + 79*j, b + 80 + 79*i, 0);
			}
		}
		drawNinePatch(images[230], a, b, c, d, 80, 79, 80, 80, 79, 80);
	}
	
	public void onCatAction(int cat, int itemId, int areaId, int p3, int mode)
	{
		
		int adPercent;
		if (mode == 5) 
		{
			// Mode 5 raises p3 by 60 percent, e.g. 50 becomes 80.
			p3 = p3 * 160 / 100;
		}
		
		catData[cat][0] = (short) itemId;
		catData[cat][1] = (short) areaId;
		catData[cat][2] = (short) p3;
		catData[cat][6] = (short) p3;
		catData[cat][7] = (short) areaByPlace[itemId];
		catData[cat][8] = (short) mode;
		catVisitCounts[cat]++;
		
		// The cap keeps the count within the two bytes saveGame gives it.
		if(catVisitCounts[cat] > 9999) catVisitCounts[cat] = 9999;
		
		frames[cat][areaByPlace[itemId]]++;
		
		// When the incremented count passes 99, every count above 1 in the row drops to 70
		// percent, e.g. 100 becomes 70, so values stay within the one-byte save field.
		if(frames[cat][areaByPlace[itemId]] > 99)
		{
			for(int i=0; i<200; i++)
			{
				if(frames[cat][i] > 1) frames[cat][i] = frames[cat][i] * 7 / 10;
			}
		}
		
		int areaIndex = areaByPlace[itemId];
		// Slot 4 picks a layout from the area and areaId, and slot 5 a random index below
		// spotLayoutCounts[layout].
		catData[cat][4] = (short) goodsSpots[areaIndex][areaId];
		for(int i=0; i<4; i++)
		{
			catData[cat][5] = (short) random.nextInt(spotLayoutCounts[catData[cat][4]]);
			if(catLayouts[catData[cat][4]][catData[cat][5]][2] == 0) break;
		}
		
		if(itemId == 0)
		{
			float val;
			for(val=getProgressFraction(0); val>0; val=getProgressFraction(0)) stats[9]++;
		}
		
		// No roll while one is pending in stats[12] or when this cat's flag at catIndex+100 is
		// set.
		if((stats[12] > 0) || (isFlag(catIndex[cat] + 100))) return;
		
		float v2 = 4;
		float v4 = catVisitCounts[cat];
		if(cat < 100) v2 = 10;
		v4 = v4 - v2;
		if(v4 < 0) return;
		
		// v3 is a percent chance: visits beyond 10 (4 for cat >= 100) add 0.1 each to 2.5, e.g.
		// cat 5 with 30 visits in mode 2 gives (2.5+2)*1.2 = 5.4, so 540 of 10000 rolls succeed.
		float v3 = 2.5F + v4 / 10;
		
		if(itemId > 7) v3 *= 1.15;
		
		if((mode == 2) || (mode == 3)) v3 *= 1.2F;
		if(mode == 5) v3 *= 1.2F;
		if(mode == 0) v3 *= 0.2F;
		
		if(mode == 4) 
		{
			v3 *= 2.0F;
			v3 += 10;
		}
		
		v3 *= 100.0F;
		adPercent = random.nextInt(10000);
		if(adPercent < v3)
		{
			// Stored as cat+1 so that cat 0 differs from the empty value 0.
			stats[12] = cat + 1;
			autoSave();
		}
		
	}
	
	public void loadAnimation(int index, boolean outParam, int frameIndex)
	{
		// The old sprite in this slot is released before it is replaced.
		int slot = animIndex[index];
		int frames = animFrameIds[index][frameIndex];
		if(itemSprites[slot] != null)
		{
			itemSprites[slot].clear();
			itemSprites[slot] = null;
		}
		
		int keyRes = 0;
		int texRes = 1;
		// When outParam is true, resources 0 and 1 are neither loaded nor released here, so touch
		// must already hold them.
		if(!outParam)
		{
			touch.loadResource(keyRes, "anm_goods_anime");
			touch.loadResource(texRes, "img_goods_main");
		}
		
		itemSprites[slot] = new Sprite(touch);
		itemSprites[slot].initDefaults();
		itemSprites[slot].load(touch.getFrameData(keyRes, frames), 0);
		itemSprites[slot].textures[0] = touch.createFrameTexture(texRes, slot);
		if(!outParam)
		{
			touch.releaseResource(texRes);
			touch.releaseResource(keyRes);
		}
	}
	
	public void useItem(String itemStr)
	{
		// Only the first four product ids are checked, and at most one match adds its gold fish to
		// stats[6].
		for(int i=0; i<4; i++)
		{
			if(coinBilling.productIds[i].equals(itemStr))
			{
				stats[6] += coinBilling.goldFishAmounts[i];
				autoSave();
				break;
			}
		}
	}
	

	public void showYesNo(String n, int p)
	{
		yesNoOpen = true;
		yesNoOffsetY = p;
		TouchSurface.splitLines(n, yesNoLines);
		actionResult = 0;
		// The current layer is kept in layerBeforeYesNo before drawing on layer 10; both images are
		// shifted down by yesNoOffsetY.
		layerBeforeYesNo = sprites.getLayer();
		sprites.showLayer(10);
		sprites.setTriggerByIndex(30, 25, 25, -1, null, dialogLayout[2], dialogLayout[3] + yesNoOffsetY, 170, 108, 12, 0);
		sprites.setTriggerByIndex(31, 21, 21, -1, null, dialogLayout[4], dialogLayout[5] + yesNoOffsetY, 202, 108, 12, 1);
		yesNoDelay = 5;
	}
	
	// Nine-patch frame: edges are tiled first, corners are drawn last
	public void drawNinePatch(TextBitmap sprite, int s3, int s4, int w, int h, int w1, int w2, int h1, int h2, int w3, int h3)
	{
		int i=0;
		// After the edge loops, xQuota and yQuota point at the right column and bottom row, where
		// the corners are placed.
		int xQuota = s3+w1, yQuota = s4+h2;
		// top and bottom edges
		for(i=0; i<(w-w1-h1)/w2; i++)
		{
			canvas.drawGlyphAt(sprite, w1, 0, w2, h2, xQuota, s4, 0);
			canvas.drawGlyphAt(sprite, w1, sprite.height - h3, w2, h3, xQuota, s4+h-h3, 0);
			xQuota+=w2;
		}
		// A partial tile covers what whole tiles leave over.
		int ww = (w-w1-h1)%w2;
		if(ww > 0)
		{
			canvas.drawGlyphAt(sprite, w1, 0, ww, h2, xQuota, s4, 0);
			canvas.drawGlyphAt(sprite, w1, sprite.height - h3, ww, h3, xQuota, s4+h-h3, 0);
			xQuota+=ww;
		}
		// left and right edges
		for(i=0; i<(h-h2-h3)/w3; i++)
		{
			canvas.drawGlyphAt(sprite, 0, h2, w1, w3, s3, yQuota, 0);
			canvas.drawGlyphAt(sprite, sprite.width - h1, h2, h1, w3, s3+w-h1, yQuota, 0);
			yQuota+=w3;
		}
		int hh = (h-h2-h3)%w3;
		if(hh > 0)
		{
			canvas.drawGlyphAt(sprite, 0, h2, w1, hh, s3, yQuota, 0);
			canvas.drawGlyphAt(sprite, sprite.width - h1, h2, h1, hh, s3+w-h1, yQuota, 0);
			yQuota+=hh;
		}
		// shrink the corners when the frame is smaller than them
		if(w < w1+h1)
		{
			// E.g. w = 100 with 80-pixel corners gives diff 30, so both corners become 50 wide and
			// meet; the edge loops drew nothing because their counts were negative.
			int diff = (w1+h1-w)/2;
			w1-=diff;
			h1=w-w1;
			xQuota = s3+w1;
		}
		if(h < h2+h3)
		{
			int diff = (h2+h3-h)/2;
			h2-=diff;
			h3=h-h2;
			yQuota = s4+h2;
		}
		canvas.drawGlyphAt(sprite, 0, 0, w1, h2, s3, s4, 0);
		canvas.drawGlyphAt(sprite, sprite.width - h1, 0, h1, h2, xQuota, s4, 0);
		canvas.drawGlyphAt(sprite, 0, sprite.height - h3, w1, h3, s3, yQuota, 0);
		canvas.drawGlyphAt(sprite, sprite.width - h1, sprite.height - h3, h1, h3, xQuota, yQuota, 0);
	}
	
	public void loadRoomBackground(boolean b)
	{
		// Runs only when images[48] is empty or a reload is forced; all 12 background textures and
		// images[60] are freed first.
		if((images[48] == null) || (b))
		{
			for(int i=0; i<12; i++)
			{
				if(images[backgroundIds[i]] != null) touch.releaseTexture(images[backgroundIds[i]]);
				images[backgroundIds[i]] = null;
			}
			
			if(images[60] != null) touch.releaseTexture(images[60]);
			images[60] = null;
			
			lowQuality = false;
			if(stats[16] != 0) lowQuality = true;
			eventIndex = stats[16];
			
			// stats[14] picks the name set (set 1 for a badge in style 0); images[60] stays null
			// for styles 2 and 4 and for style 0 during an event, and any other style loads
			// nothing.
			switch(stats[14])
			{
				case 0:
					if(hasBadge)
					{
						for(int i=0; i<12; i++) images[backgroundIds[i]] = touch.loadTextureByName(haikeiImageNames[eventIndex][1][i]);
						if(!lowQuality) images[60] = touch.loadTextureByName("sysimg_haikei_engawa_snow");
					}
					else
					{
						for(int i=0; i<12; i++) images[backgroundIds[i]] = touch.loadTextureByName(haikeiImageNames[eventIndex][0][i]);
						if(!lowQuality) images[60] = touch.loadTextureByName("sysimg_haikei_engawa");
					}
					break;
				case 1:
					for(int i=0; i<12; i++) images[backgroundIds[i]] = touch.loadTextureByName(haikeiImageNames[eventIndex][2][i]);
					if(eventIndex == 0) images[60] = touch.loadTextureByName("sysimg_haikei_wa_engawa");
					else images[60] = touch.loadTextureByName("sysimg_haikei_wa_s_engawa");
					break;
				case 2:
					for(int i=0; i<12; i++) images[backgroundIds[i]] = touch.loadTextureByName(haikeiImageNames[eventIndex][3][i]);
					break;
				case 3:
					for(int i=0; i<12; i++) images[backgroundIds[i]] = touch.loadTextureByName(haikeiImageNames[eventIndex][4][i]);
					if(eventIndex == 0) images[60] = touch.loadTextureByName("sysimg_haikei_mo_engawa");
					else images[60] = touch.loadTextureByName("sysimg_haikei_mo_s_engawa");
					break;
				case 4:
					for(int i=0; i<12; i++) images[backgroundIds[i]] = touch.loadTextureByName(haikeiImageNames[eventIndex][5][i]);
					break;
			}
		}
	}
	
	public boolean isActive(int cat)
	{
		return (catData[cat][2] > 0);
	}
	
	boolean shareToTwitter(String content, Bitmap image)
	{
        boolean found = false;
        try {
        	Uri uri = saveImage(activity.getContentResolver(), image);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, content);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("image/png");

            // The first handler whose activity name contains "twitter" is targeted explicitly; if
            // none does, a message is shown and false is returned, and any exception also returns
            // false.
            List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : resInfo)
            {
               if (info.activityInfo.name.contains("twitter"))
               {
                  share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                  found = true;
                  break;
               }
            }
            
            if (!found)
            {
            	setSystemMessage("推特%r无法确认");
                return false;
            }
            activity.startActivity(share);
            return true;
        }
        catch (Exception e)
        {
        	System.out.println(e);
        	return false;
        }
    }
	
	public void drawDigit(int digit, float x, float y, int type)
	{
		// Glyphs for 0..9 sit side by side in one strip, so the source x is width times digit.
		canvas.drawGlyphAt(images[digitImageIds[type]], digitMetrics[3*type + 0] * digit, 0, digitMetrics[3*type + 0], digitMetrics[3*type + 1], x, y, 12);
	}
	
	public void loadSysImages(int row, int start, int count)
	{
		// a negative count loads the whole row
		if(count < 0) count = groupImageIds[row].length;
		// Stops at the row's end even if start+count runs past it.
		for(int i=start; i<groupImageIds[row].length && i<start+count; i++)
		{
			loadSysImageIfMissing(row, i);
		}
	}
	
	public void playBgm(String name)
	{
		// When the same track is current, only its volume is set, so it is not restarted.
		if(sound2.currentName != null && sound2.currentName.equals(name))
		{
			sound2.fadeTo(100, 0);
		}
		else
		{
			sound2.play(name, 0);
		}
	}
	
	public void saveGame(boolean force)
	{
		// The saving flag makes a nested call return at once; nothing is written unless flag 10 is
		// set or force is true.
		if(saving) return;
		saving = true;
		byte[] data = new byte[50000];
		if(isFlag(10) || force)
		{
			timestamps[0] = System.currentTimeMillis();
			stats[7] = (int) elapsedMs;
			stats[8] = pendingGiftCount;
			stats[10] = scrollOffset;
			for(int i=0; i<19; i++) TouchSurface.writeInt(stats[i], data, i*4 + 0, 4);
			for(int i=0; i<2; i++) TouchSurface.writeLong(timestamps[i], data, i*8 + 200, 8);
			for(int i=0; i<10; i++) TouchSurface.writeInt(flagBits[i], data, i*4 + 280, 4);
			for(int i=0; i<300; i++) TouchSurface.writeInt(flags[i], data, i*1 + 320, 1);
			for(int i=0; i<10; i++) TouchSurface.writeInt(areaByPlace[i], data, i*4 + 620, 4);
			
			// Offsets are fixed, so moving or resizing any block shifts every later field; cat
			// rows begin at 660 and pendingGifts rows at 3660.
			int offset = 660;
			for(int i=0; i<150; i++)
			{
				for(int j=0; j<9; j++) TouchSurface.writeInt(catData[i][j], data, j*2 + offset, 2);
				offset += 20;
			}
			for(int i=0; i<100; i++)
			{
				for(int j=0; j<4; j++) TouchSurface.writeInt(pendingGifts[i][j], data, j*2 + offset, 2);
				offset += 20;
			}
			for(int i=0; i<150; i++)
			{
				// Per cat: a 2-byte count, one level byte, one state byte, 100 area bytes and a
				// 30-byte name, 134 bytes in all.
				TouchSurface.writeInt(catVisitCounts[i], data, offset, 2);
				offset += 2;
				TouchSurface.writeInt(itemLevels[i], data, offset, 1);
				offset++;
				TouchSurface.writeInt(albumStatus[i], data, offset, 1);
				offset++;
				for(int j=0; j<100; j++)
				{
					TouchSurface.writeInt(frames[i][j], data, offset, 1);
					offset++;
				}
				TouchSurface.writeString(catGivenNames[i], data, offset);
				offset += 30;
			}
			for(int i=0; i<150; i++)
			{
				TouchSurface.writeInt(coverPhotoSlots[i], data, offset, 1);
				offset++;
				TouchSurface.writeInt(albumBits[i][0], data, offset, 1);
				offset++;
			}
			for(int i=0; i<150; i++)
			{
				TouchSurface.writeLong(catLastSeen[i], data, offset, 8);
				offset += 8;
			}
			for(int i=10; i<30; i++) TouchSurface.writeInt(areaByPlace[i], data, (i-10)*4 + offset, 4);
			offset += 80;
			// This block always takes 210 bytes, so later fields stay at the offsets loadSaveData reads.
			if(stats[0] >= 3)
			{
				for(int i=10; i<50; i++) TouchSurface.writeInt(flagBits[i], data, (i-10)*4 + offset, 4);
				offset += 160;
				TouchSurface.writeString(playerName, data, offset);
				offset += 50;
			}
			else offset += 210;
			for(int i=0; i<10; i++)
			{
				for(int j=0; j<30; j++) TouchSurface.writeInt(stylePlacements[i][j], data, j*4 + offset, 4);
				offset += 120;
			}
			for(int i=0; i<5; i++)
			{
				TouchSurface.writeString(enteredCodes[i], data, offset);
				offset += 20;
			}
			for(int i=0; i<150; i++)
			{
				for(int j=0; j<100; j++)
				{
					TouchSurface.writeInt(frames[i][j + 100], data, offset, 1);
					offset++;
				}
			}
			for(int i=0; i<150; i++)
			{
				TouchSurface.writeInt(albumExtraPages[i], data, offset, 1);
				offset++;
			}
			
			// the state file marks a write in progress, so the backup is written first
			touch.saveFile("savedata_backup", data);
			byte[] fileState = new byte[10];
			fileState[0] = 1;
			touch.saveFile("savedata_file_state", fileState);
			touch.saveFile("savedata_system", data);
			fileState[0] = 0;
			touch.saveFile("savedata_file_state", fileState);
			saving = false;
			return;
		}
		saving = false;
	}
	
	public boolean isVisible(int cat)
	{
		return (catData[cat][3] > 0) || (catData[cat][2] > 0);
	}
	
	public int getAlbumPageCount(int cat)
	{
		// Cats below 140 start at slot 3, others at slot 12, plus their own index.
		return (cat < 140 ? 18 : 72) / 6 + albumExtraPages[cat];
	}
	
	@Override
	public void pauseScene() {
		// resetSession runs only after advice has been shown, with flag 10 set, nothing busy, no
		// cat present and the activity in the foreground.
		if (!firstRun && adviceShown && !busy && !inCoinShop && isFlag(10) && !activity.inBackground) {
			resetSession();
		}
	}

/*
 * Runs one game screen on the engine's frame loop. update samples input and switches the current
 * procedure, lateUpdate settles the frame's menu choice and advances the scene, draw renders the
 * layers, and postDraw counts frames. Player progress lives in parallel arrays that loadSaveData
 * fills from a fixed byte layout, and flagBits doubles as the bit array behind setFlag,
 * clearFlag and isFlag. The style purchase and switch screen is a state machine in updateRemodel whose
 * yes/no answers arrive through yesNoOpen and actionResult, which updateYesNo sets. Textures are
 * loaded and released in groups or windows so that only images in use stay resident.
 */
    public int animFrame = 0;
    public String[] labelTexts;
    // Reads the save file (or its backup, as marked in the file state) at fixed byte offsets.
    public boolean loadSaveData(boolean z) {
        // Only the stats[0] >= 6 block uses this as the cat index.
        int i = 0;
        String str = "savedata_system";
        // Byte 0 of the state file picks the save to read. Nonzero means the backup.
        byte[] bArr = new byte[10];
        this.touch.loadFile("savedata_file_state", bArr, z);
        if (bArr[0] != 0) {
            str = "savedata_backup";
        }
        byte[] bArr2 = new byte[50000];
        boolean loadFile = this.touch.loadFile(str, bArr2, z);
        // If the backup cannot be read, the primary save is tried instead, so a bad backup marker
        // still loads data.
        if (!loadFile && str.equals("savedata_backup")) {
            loadFile = this.touch.loadFile("savedata_system", bArr2, z);
        }
        if (loadFile) {
            // 19 ints at bytes 0..75 hold stats. stats[0] acts as the format level that decides
            // which later sections are read.
            for (int i3 = 0; i3 < 19; i3++) {
                this.stats[i3] = TouchSurface.readInt(bArr2, i3 * 4 + 0, 4);
            }
            for (int i4 = 0; i4 < 2; i4++) {
                this.timestamps[i4] = TouchSurface.readLong(bArr2, i4 * 8 + 200, 8);
            }
            for (int i5 = 0; i5 < 10; i5++) {
                this.flagBits[i5] = TouchSurface.readInt(bArr2, i5 * 4 + 280, 4);
            }
            // Each flag is stored as a single byte at 320..619.
            for (int i6 = 0; i6 < 300; i6++) {
                this.flags[i6] = (byte) TouchSurface.readInt(bArr2, i6 * 1 + 320, 1);
            }
            // isFlag(20) works here only because flagBits words 0..9 were read above. Flag 20 is
            // word 0, bit 20.
            if (this.flags[95] == 100 && !isFlag(20)) {
                setFlag(20);
                setFlag(21);
            }
            for (int i7 = 0; i7 < 10; i7++) {
                this.areaByPlace[i7] = TouchSurface.readInt(bArr2, i7 * 4 + 620, 4);
            }
            // Cat records start at 660. Each takes 20 bytes but only 9 shorts (18 bytes) are read,
            // so 150 records end at 3660. Affinity records then end at 5660.
            int i2 = 660;
            for (int i8 = 0; i8 < 150; i8++) {
                for (int i9 = 0; i9 < 9; i9++) {
                    this.catData[i8][i9] = (short) TouchSurface.readInt(bArr2, i9 * 2 + i2, 2);
                }
                i2 += 20;
            }
            for (int i10 = 0; i10 < 100; i10++) {
                for (int i11 = 0; i11 < 4; i11++) {
                    this.pendingGifts[i10][i11] = (short) TouchSurface.readInt(bArr2, i11 * 2 + i2, 2);
                }
                i2 += 20;
            }
            // Each cat's block is 2+1+1+100+30 = 134 bytes. 150 blocks run from 5660 to 25760.
            for (int i12 = 0; i12 < 150; i12++) {
                this.catVisitCounts[i12] = TouchSurface.readInt(bArr2, i2, 2);
                i2 += 2;
                this.itemLevels[i12] = TouchSurface.readInt(bArr2, i2, 1);
                i2 += 1;
                this.albumStatus[i12] = TouchSurface.readInt(bArr2, i2, 1);
                i2 += 1;
                // A stored value of 3 is widened to 7 by adding bit 4.
                if (this.albumStatus[i12] == 3) {
                    this.albumStatus[i12] = this.albumStatus[i12] | 4;
                }
                for (int i13 = 0; i13 < 100; i13++) {
                    this.frames[i12][i13] = TouchSurface.readInt(bArr2, i2, 1);
                    i2 += 1;
                }
                // A null name becomes an empty string, so later string use does not need a null
                // check.
                this.catGivenNames[i12] = TouchSurface.readString(bArr2, i2, 30);
                if (this.catGivenNames[i12] == null) {
                    this.catGivenNames[i12] = "";
                }
                i2 += 30;
            }
            // Two bytes per cat, 300 bytes in all, ending at 26060. After them come 1200 bytes of
            // last-seen longs, ending at 27260.
            for (int i14 = 0; i14 < 150; i14++) {
                this.coverPhotoSlots[i14] = TouchSurface.readInt(bArr2, i2, 1);
                i2 += 1;
                this.albumBits[i14][0] = TouchSurface.readInt(bArr2, i2, 1);
                i2 += 1;
            }
            for (int i15 = 0; i15 < 150; i15++) {
                this.catLastSeen[i15] = TouchSurface.readLong(bArr2, i2, 8);
                i2 += 8;
            }
            for (int i16 = 10; i16 < 30; i16++) {
                this.areaByPlace[i16] = TouchSurface.readInt(bArr2, (i16 - 10) * 4 + i2, 4);
            }
            // The offset always advances by the section's full size, whether or not the section
            // was read. This keeps later sections at fixed offsets. With every section present,
            // the layout ends at 44000, inside the 50000-byte buffer.
            i2 += 80;
            if (this.stats[0] >= 3) {
                for (int i17 = 10; i17 < 50; i17++) {
                    this.flagBits[i17] = TouchSurface.readInt(bArr2, (i17 - 10) * 4 + i2, 4);
                }
            }
            i2 += 160;
            if (this.stats[0] >= 3) {
                this.playerName = TouchSurface.readString(bArr2, i2, 50);
            }
            // Older saves skip the name section, so playerName falls back to an empty string.
            if (this.playerName == null) {
                this.playerName = "";
            }
            i2 += 50;
            for (int i18 = 0; i18 < 10; i18++) {
                for (int i19 = 0; i19 < 30; i19++) {
                    this.stylePlacements[i18][i19] = TouchSurface.readInt(bArr2, i19 * 4 + i2, 4);
                }
                i2 += 120;
            }
            // Below level 5, the 100 bytes of labels and the 15000 bytes of extra frames are
            // skipped rather than read.
            if (this.stats[0] >= 5) {
                for (int i20 = 0; i20 < 5; i20++) {
                    this.enteredCodes[i20] = TouchSurface.readString(bArr2, i2, 20);
                    i2 += 20;
                }
            } else {
                i2 += 100;
            }
            if (this.stats[0] >= 5) {
                for (int i21 = 0; i21 < 150; i21++) {
                    for (int i22 = 0; i22 < 100; i22++) {
                        // Frames 100..199 of each cat are filled from this section. Frames 0..99
                        // came from the per-cat block.
                        this.frames[i21][i22 + 100] = TouchSurface.readInt(bArr2, i2, 1);
                        i2 += 1;
                    }
                }
            } else {
                i2 += 15000;
            }
            if (this.stats[0] >= 6) {
                for (; i < 150; i++) {
                    this.albumExtraPages[i] = TouchSurface.readInt(bArr2, i2, 1);
                    i2++;
                }
            } else {
                int i24 = i2 + 150;
            }
            // Two values are copied out of stats here so that later code can compare them with the
            // live stats.
            this.elapsedMs = this.stats[7];
            this.pendingGiftCount = this.stats[8];
            // Without flag 20, stats[10] is forced to 780 before it is copied.
            if (!isFlag(20)) {
                this.stats[10] = 780;
            }
            this.scrollOffset = this.stats[10];
        }
        return loadFile;
    }
    public int getAlbumCapacity(int i) {
        // Height grows 6 per size step from a base of 18 below index 140 and 72 from index 140 up.
        // For example, size 2 gives 30 for cat 5 and 84 for cat 145.
        return (this.albumExtraPages[i] * 6) + (i < 140 ? 18 : 72);
    }
    @Override
    public void update() {
        if (this.gameData != null) {
            this.gameData.reset();
        }
        if (this.touch != null) {
            this.touch.enable();
            // The previous bits must be saved before new ones are taken, or isBackPressed would never
            // see a change.
            this.prevInputFlags = this.lastInputFlags;
            this.lastInputFlags = this.touch.takeKeyFlags();
        }
        if (this.nextProcId != this.procId) {
            // The outgoing procedure id is handled before procId is overwritten. The state
            // machine then restarts at step 0 for the new procedure.
            handleScreenCommand(this.procId);
            this.procId = this.nextProcId;
            this.state = 0;
            this.stateTimer = 0;
        }
        AnimationPlayer.resetFlags(this.albumSlots);
    }
    void releaseGoodsTextures(boolean z) {
        // With z false, textures 77..82 are kept and all others are released. loadGoodsImages
        // loads the same two groups separately.
        for (int i2 = 0; i2 < 120; i2++) {
            if (this.itemImages[i2] != null) {
                switch (i2) {
                    case 77:
                    case 78:
                    case 79:
                    case 80:
                    case 81:
                    case 82:
                        if (z) {
                            this.touch.releaseTexture(this.itemImages[i2]);
                            this.itemImages[i2] = null;
                            break;
                        } else {
                            break;
                        }
                    default:
                        this.touch.releaseTexture(this.itemImages[i2]);
                        this.itemImages[i2] = null;
                        break;
                }
            }
        }
    }
    @Override
    public void lateUpdate() {
        // The choice is cleared every frame so that a selection acts only once. A later source
        // overrides an earlier one: the edge on bit 0x1000000 wins when flag 10 is set.
        this.command = -1;
        handleAdviceResult();
        updateMessageWindow();
        if (this.sprites != null) {
            this.sprites.menuEnabled = true;
            int c2 = this.sprites.pollSelection();
            if (c2 >= 0) {
                this.command = c2;
            }
            // The edge check runs every frame but can only force choice 1 while flag 10 is set.
            if (isBackPressed() && isFlag(10)) {
                this.command = 1;
            }
        }
        updateScene();
        AnimationPlayer.updateAll(this.albumSlots, -1);
        this.fader.update();
        // cursor counts down to 0, one step per frame.
        if (this.cursor > 0) {
            this.cursor--;
        }
    }
    public void loadImageGroup(int i) {
        // Key 4 reloads the room background. Every other key code is passed to loadSysImages with
        // fixed arguments 0 and -1.
        if (i == 4) {
            loadRoomBackground(false);
        } else {
            loadSysImages(i, 0, -1);
        }
    }
    @Override
    public void draw() {
        // The layers are drawn back to front. The fader goes last so a fade covers the scene,
        // sprites and every dialog.
        this.canvas.setClearColor(0, 0, 0);
        this.canvas.clear();
        drawScene();
        this.scriptWindow.updateSlot(2, this);
        if (this.sprites != null) {
            this.sprites.draw();
        }
        drawHintPointer();
        drawMessageWindow();
        drawAdviceWindow();
        this.fader.draw(0);
        this.canvas.resetViewport();
    }
    public void releaseImageGroup(int i) {
        // Only entries with a name are counted as owned by group i.
        for (int i2 = 0; i2 < this.groupImageIds[i].length; i2++) {
            if (this.groupImageNames[i][i2] != null) {
                short s = this.groupImageIds[i][i2];
                // Clears group i's bit in the image's mask. The 65535 mask also drops bits above
                // 15, so only groups 0..15 can be tracked. Example: mask 0b101 with i = 0 becomes
                // 0b100, so the image stays loaded.
                this.groupMasks[s] = this.groupMasks[s] & ((1 << i) ^ 65535);
                if (this.groupMasks[s] == 0 && this.images[s] != null) {
                    this.touch.releaseTexture(this.images[s]);
                    this.images[s] = null;
                }
            }
        }
    }
    @Override
    public void postDraw() {
        this.frameTicks++;
    }
    public boolean setFlag(int i) {
        // Example: flag 50 sets bit 18 of flagBits[1]. Indexes up to 1599 fit the 50 words.
        this.flagBits[i / 32] |= 1 << (i & 31);
        return false;
    }
    @Override
    public void releaseScene() {
    }
    public boolean clearFlag(int i) {
        this.flagBits[i / 32] &= (1 << (i & 31)) ^ -1;
        return false;
    }
    /**
     * Zero always counts as set. A negative index asks whether flag -i is clear, so isFlag(-50) is
     * true when flag 50 is off.
     */
    public boolean isFlag(int i) {
        boolean z = true;
        if (i != 0) {
            if (i > 0) {
                if ((this.flagBits[i / 32] & (1 << (i & 31))) == 0) {
                    z = false;
                }
                return z;
            }
            int i2 = i * -1;
            if ((this.flagBits[i2 / 32] & (1 << (i2 & 31))) != 0) {
                z = false;
            }
        }
        return z;
    }
    void loadGoodsImages(int i) {
        // Bank 0 holds the goods image sheet while frames are cut from it, and it is released once
        // the loop ends.
        this.touch.loadResource(0, "img_goods");
        for (int i2 = 0; i2 < 120; i2++) {
            if (this.itemImages[i2] == null) {
                switch (i2) {
                    case 77:
                    case 78:
                    case 79:
                    case 80:
                    case 81:
                    case 82:
                        // Mode 0 loads only frames 77..82 and mode 1 loads all other frames.
                        // Frames already loaded are left alone.
                        if (i == 0) {
                            this.itemImages[i2] = this.touch.createFrameTexture(0, i2);
                            break;
                        }
                        break;
                    default:
                        if (i == 1) {
                            this.itemImages[i2] = this.touch.createFrameTexture(0, i2);
                            break;
                        }
                        break;
                }
            }
        }
        this.touch.releaseResource(0);
    }
    public void checkHolidayBonus() {
        Calendar instance = Calendar.getInstance();
        int i2 = instance.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to compare against months stored as 1..12.
        int i3 = instance.get(Calendar.MONTH) + 1;
        int i4 = instance.get(Calendar.DAY_OF_MONTH);
        this.hasBonusA = false;
        // Only the first holidayCount rows are checked. The first exact year, month and day match
        // sets hasBonusA and stops the search.
        for (int i5 = 0; i5 < this.holidayCount; i5++) {
            if (i2 == this.holidayDates[i5][0] && i3 == this.holidayDates[i5][1] && i4 == this.holidayDates[i5][2]) {
                this.hasBonusA = true;
                return;
            }
        }
    }
    public void checkSpringBonus() {
        boolean z = false;
        int i2 = Calendar.getInstance().get(Calendar.MONTH) + 1;
        this.hasBonusB = false;
        // hasBonusB is true only in months 4 and 5.
        if (i2 == 4 || i2 == 5) {
            z = true;
        }
        this.hasBonusB = z;
    }
    public void showFallbackFlyer() {
        // The previous texture is released before a new one is loaded, so calling this again does
        // not keep two copies.
        if (this.buttonSprite != null) {
            this.touch.releaseTexture(this.buttonSprite);
            this.buttonSprite = null;
        }
        this.buttonSprite = this.touch.loadTextureByName("flyer_killer_panda");
        this.filterApplied = true;
        this.dialogWidth = 640;
        this.dialogHeight = 640;
    }
    void updateCoverWindow() {
        boolean[] zArr = new boolean[150];
        for (int i2 = 0; i2 < 150; i2++) {
            zArr[i2] = false;
        }
        // Keeps images for list positions pageNo*4-4 through pageNo*4+7: the previous, current and
        // next pages of four. Example: pageNo 2 keeps positions 4..15.
        int i3 = -4;
        while (i3 < 8) {
            int i4 = (this.pageNo * 4) + i3;
            if (i4 >= 0 && i4 < this.listedCatCount) {
                int i5 = this.listedCats[i4];
                zArr[i5] = true;
                if (this.coverImages[i5] == null) {
                    this.coverImages[i5] = loadCoverImage(i5);
                }
            }
            i3++;
        }
        // Every image outside that window is released. A page change therefore loads at most the
        // new neighbour page and frees the far one.
        for (int i6 = 0; i6 < 150; i6++) {
            if (!zArr[i6] && this.coverImages[i6] != null) {
                this.touch.releaseTexture(this.coverImages[i6]);
                this.coverImages[i6] = null;
            }
        }
    }
    void updateRemodel() {
        int i2 = 0;
        switch (this.state) {
            case 0:
                // State 0 builds the style list. It then breaks out of the switch so the shared
                // setup after it runs and moves to state 2.
                loadImageGroup(12);
                if (this.styleListPanel != null) {
                    this.styleListPanel = null;
                }
                this.styleListPanel = new InfoPanel(this, 100, 1, 3);
                this.styleListPanel.setOrigin(26, 120);
                this.styleListPanel.setCellSize(520, 214);
                this.styleListPanel.setGrid(3, 1);
                this.styleListPanel.setState(2);
                this.styleListPanel.setGap(12, 12);
                this.styleListPanel.setMode(0);
                this.styleNames = new String[this.houseStyleNames.length];
                this.itemPrices = new int[this.houseStyleNames.length];
                this.styleIcons = new int[this.houseStyleNames.length];
                for (int i3 = 0; i3 < this.houseStyleNames.length; i3++) {
                    this.styleNames[i3] = this.houseStyleNames[i3];
                    this.itemPrices[i3] = this.houseStyleCosts[i3];
                    this.styleIcons[i3] = this.houseStyleIcons[i3];
                }
                for (int i4 = 0; i4 < this.styleNames.length; i4++) {
                    // Item value 0 holds the style index and value 2 holds the price shown in the
                    // list.
                    int a2 = this.styleListPanel.addItem(-1, this.styleNames[i4]);
                    this.styleListPanel.setValue(a2, 0, i4);
                    this.styleListPanel.setValue(a2, 2, this.itemPrices[i4]);
                }
                this.styleListPanel.painted = true;
                this.styleListPanel.autoScroll = true;
                this.styleListPanel.enable();
                this.styleListPanel.setCursorIndex(0);
                this.styleListPanel.setMinThumbSize(60);
                this.state = 1;
                break;
            // State 1 also breaks out to the shared setup. State 10 returns here to rebuild the
            // buttons.
            case 1:
                break;
            case 2:
                if (this.styleListPanel != null) {
                    this.styleListPanel.handleTouch(this.touch);
                    int b2 = this.styleListPanel.findFocusedItem(this.touch);
                    if (b2 >= 0) {
                        // Tapping the style already in use, stats[14], does nothing.
                        if (b2 == this.stats[14]) {
                            return;
                        }
                        this.purchaseIndex = b2;
                        int i5 = b2 + 50;
                        // Ownership of style n is flag n+50. An owned style goes straight to the
                        // apply prompt (state 20), and an unowned one to the purchase prompt
                        // (state 5).
                        if (isFlag(i5)) {
                            this.sound2.playEffect(6);
                            setYesNo("【" + this.styleNames[this.purchaseIndex] + "】%r" + "确认吗？");
                            this.state = 20;
                        } else {
                            this.sound2.playEffect(6);
                            setYesNo("【" + this.styleNames[this.purchaseIndex] + "】%r" + "确认购买吗？");
                            this.state = 5;
                        }
                    }
                }
                // Choice 0 opens dialog 44 and waits in state 10. Choice 1 fades out through
                // sprite phase 5.
                switch (this.command) {
                    case 0:
                        setupChoiceDialog(44);
                        this.state = 10;
                        return;
                    case 1:
                        this.sound2.playEffect(0);
                        setFadeParams(3, 4, 4);
                        this.sprites.clearLayer(5);
                        this.sprites.showLayer(0);
                        return;
                    default:
                        return;
                }
            case 5:
                // The state waits until the yes/no dialog closes. It always returns to state 2
                // unless the purchase succeeds.
                if (!this.yesNoOpen) {
                    this.state = 2;
                    if (this.actionResult == 0) {
                        int i6 = this.itemPrices[this.purchaseIndex];
                        // While stats[15] is positive the price is halved and one unit of
                        // stats[15] is used. Example: 300 costs 150 from stats[6].
                        if (this.stats[15] > 0) {
                            i6 /= 2;
                        }
                        if (this.stats[6] < i6) {
                            this.sound2.playEffect(6);
                            setSystemMessage("【金鱼】不足...");
                            return;
                        }
                        setFlag(this.purchaseIndex + 50);
                        int[] iArr = this.stats;
                        iArr[6] = iArr[6] - i6;
                        if (this.stats[15] > 0) {
                            int[] iArr2 = this.stats;
                            iArr2[15] = iArr2[15] - 1;
                        }
                        // A newly bought style starts with an empty placement row.
                        while (i2 < 30) {
                            this.stylePlacements[this.purchaseIndex][i2] = -1;
                            i2++;
                        }
                        // The purchase is saved at once. State 6 then waits for the message to
                        // close before offering to apply the style.
                        autoSave();
                        this.sound2.playEffect(6);
                        this.sound2.playEffect(8);
                        setSystemMessage("【" + this.styleNames[this.purchaseIndex] + "】%r" + "已购买！");
                        this.state = 6;
                        return;
                    }
                    return;
                }
                return;
            case 6:
                if (!this.systemMessageOpen) {
                    this.sound2.playEffect(6);
                    setYesNo("【" + this.styleNames[this.purchaseIndex] + "】%r" + "确认吗？");
                    this.state = 20;
                    return;
                }
                return;
            case 10:
                if (tickScene()) {
                    this.state = 1;
                    return;
                }
                return;
            case 20:
                if (!this.yesNoOpen) {
                    this.state = 2;
                    if (this.actionResult == 0) {
                        // The current placements are stored in the row of the style being left.
                        for (int i7 = 0; i7 < 30; i7++) {
                            this.stylePlacements[this.stats[14]][i7] = this.areaByPlace[i7];
                        }
                        this.sound2.playEffect(4);
                        for (int i8 = 0; i8 < 30; i8++) {
                            // Every placed item except those at places 0 and 7 is removed. Each
                            // active, unlocked cat at that place gets addReward first.
                            if (!(i8 == 0 || i8 == 7 || this.areaByPlace[i8] < 0)) {
                                for (int i9 = 0; i9 < 150; i9++) {
                                    if (this.unlockedFlags[i9] && isActive(i9) && this.catData[i9][0] == i8) {
                                        addReward(i9, true);
                                    }
                                }
                                this.areaByPlace[i8] = -1;
                                this.slotFlags[i8] = false;
                            }
                        }
                        for (int i10 = 0; i10 < this.goodsListCount; i10++) {
                            this.goodsInUse[i10] = false;
                        }
                        // The new style is recorded and saved before its placements are copied
                        // back, except at places 0 and 7.
                        this.stats[14] = this.purchaseIndex;
                        autoSave();
                        this.touch.releaseTexture(this.images[48]);
                        for (int i11 = 0; i11 < 30; i11++) {
                            if (!(i11 == 0 || i11 == 7)) {
                                this.areaByPlace[i11] = this.stylePlacements[this.stats[14]][i11];
                            }
                        }
                        // Item animations are reloaded to match the new placements before the fade
                        // out.
                        reloadPlacedGoods();
                        setFadeParams(3, 4, 4);
                        this.sprites.clearLayer(5);
                        this.sprites.showLayer(0);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
        // Shared setup for states 0 and 1: clears the buttons and adds the close button, offset by
        // the margins so it stays at the visible top-left. It then moves to state 2.
        this.sprites.clear();
        this.canExit = false;
        this.canConfirm = false;
        this.sprites.setTriggerByIndex(0, 259, 259, -1, null, 10 - this.canvas.marginX, 10 - this.canvas.marginY, 122, 128, 0, 0);
        this.state = 2;
    }
    void drawRemodel() {
        drawBackgroundTiles(282);
        GlCanvas glCanvas = this.canvas;
        TextBitmap textBitmap = this.images[280];
        // The glyph is placed 28 units in from the visible right and top edges, using the canvas
        // margins.
        float f2 = (float) ((this.canvas.virtualWidth - this.canvas.marginX) - 28);
        float f3 = (float) ((-this.canvas.marginY) + 28);
        glCanvas.drawGlyph(textBitmap, f2, f3, 4);
        if (this.styleListPanel != null) {
            this.styleListPanel.draw();
        }
        drawTopBar();
    }
    public void setNextGProc(int i) {
        this.nextProcId = i;
        // A pending fade length starts the fade for the new procedure. Setting fadeInLength to -1
        // makes it apply to one switch only.
        if (this.fadeInLength > 0) {
            this.fading = true;
            this.fadeCounter = this.fadeInLength;
            this.fadeInSteps = this.fadeInLength;
            this.fadeInLength = -1;
        }
    }
    public void setSystemMessage(String str) {
        // Marks the message as open and splits the text into pages in messageLines.
        this.systemMessageOpen = true;
        TouchSurface.splitLines(str, this.messageLines);
        this.isAdShown = false;
    }
    public void setYesNo(String str) {
        showYesNo(str, 0);
    }
    public void drawCoinShopBadge() {
        // frameTicks advances in postDraw, so animators[2] replays every 300 frames. It is
        // updated and drawn every call, anchored to the visible top-left.
        if (this.frameTicks % 300 == 0) {
            this.animators[2].setPattern(1, 10);
        }
        this.animators[2].updateMotion();
        this.animators[2].draw(this.canvas, 114 - this.canvas.marginX, 10 - this.canvas.marginY, 0, 0);
    }
    public void reloadPlacedGoods() {
        int i2;
        int i3 = 0;
        while (true) {
            i2 = i3;
            // Sprites 0..130 are released when no placed item's animFrameIds[item][0] names them.
            // Example: areaByPlace[3] = 12 with animFrameIds[12][0] = 5 keeps sprite 5.
            if (i2 >= 131) {
                break;
            }
            if (this.itemSprites[i2] != null) {
                int i4 = 0;
                while (i4 < this.areaByPlace.length && (this.areaByPlace[i4] < 0 || this.animFrameIds[this.areaByPlace[i4]][0] != i2)) {
                    i4++;
                }
                if (i4 >= this.areaByPlace.length) {
                    this.itemSprites[i2].clear();
                    this.itemSprites[i2] = null;
                }
            }
            i3 = i2 + 1;
        }
        System.gc();
        // Both banks stay open while every placed item's animation loads. They are released in the
        // reverse order of loading.
        this.touch.loadResource(0, "anm_goods_anime");
        this.touch.loadResource(1, "img_goods_main");
        int i5 = 0;
        while (true) {
            int i6 = i5;
            if (i6 >= this.areaByPlace.length) {
                break;
            }
            int i7 = this.areaByPlace[i6];
            if (i7 >= 0) {
                loadAnimation(i7, true, 0);
            }
            i5 = i6 + 1;
        }
        this.touch.releaseResource(1);
        this.touch.releaseResource(0);
        System.gc();
    }
    public void backupSaveFile() {
        // Copies the primary save file into a separate backup file through a buffer.
        byte[] bArr = new byte[50000];
        this.touch.loadFile("savedata_system", bArr, true);
        this.touch.saveFile("savedata_backup_system", bArr);
    }
    public void autoSave() {
        saveGame(false);
    }
    // True only on the frame where input bit 0x1000000 changes from released to pressed.
    public boolean isBackPressed() {
        if ((this.lastInputFlags & this.touch.keyBack) == 0) {
            return false;
        }
        // The result depends on update having stored the previous frame's bits first.
        if ((this.prevInputFlags & this.touch.keyBack) == 0) {
            return true;
        }
        return false;
    }
    public void updateYesNo() {
        this.yesNoDrawn = false;
        // yesNoDrawn marks that a dialog was processed this frame. drawYesNo draws only when it
        // is set.
        if (this.yesNoOpen) {
            this.yesNoDrawn = true;
            // Input is ignored until yesNoDelay counts down to 0.
            if (this.yesNoDelay > 0) {
                this.yesNoDelay--;
                return;
            }
            switch (this.command) {
                // Choice 1 answers 1. Choice 12 answers with the sprite result. Both close the
                // dialog and reset buttons 30 and 31.
                case 1:
                    this.sprites.showLayer(this.layerBeforeYesNo);
                    this.actionResult = 1;
                    this.yesNoOpen = false;
                    this.sprites.remove(30);
                    this.sprites.remove(31);
                    return;
                case 12:
                    this.sprites.showLayer(this.layerBeforeYesNo);
                    this.actionResult = this.sprites.pressedParam(0);
                    this.yesNoOpen = false;
                    this.sprites.remove(30);
                    this.sprites.remove(31);
                    return;
                default:
                    return;
            }
        }
    }
    public void drawYesNo() {
        if (this.yesNoOpen && this.yesNoDrawn) {
            // A black overlay at alpha 64 dims the screen. The colour is then set back to opaque
            // black for the text.
            this.canvas.setColorArgb(0, 0, 0, 64);
            this.canvas.fillVirtualArea();
            this.canvas.setColorArgb(0, 0, 0, 255);
            GlCanvas glCanvas = this.canvas;
            TextBitmap textBitmap = this.images[349];
            float f2 = (float) this.dialogLayout[0];
            // yesNoOffsetY shifts the panel and its text down together.
            float f3 = (float) (this.dialogLayout[1] + this.yesNoOffsetY);
            glCanvas.drawGlyph(textBitmap, f2, f3, 0);
            this.canvas.setTextSize(30);
            for (int i2 = 0; i2 < 4; i2++) {
                if (!this.yesNoLines[i2].equals("")) {
                    GlCanvas glCanvas2 = this.canvas;
                    String str = this.yesNoLines[i2];
                    float f4 = (float) (this.dialogLayout[0] + 48);
                    float f5 = (float) (this.dialogLayout[1] + 36 + (i2 * 36) + this.yesNoOffsetY);
                    glCanvas2.drawText(str, f4, f5, 0);
                }
            }
            // Cleared after drawing, so the panel only shows on frames where updateYesNo ran with
            // a dialog open.
            this.yesNoDrawn = false;
        }
    }
    /**
     * Takes the next comma field of aikotobaText (getConResNextString) as a number. A missing or
     * non-numeric field gives 0.
     */
    private int getConResNextInt() {
        try {
            return Integer.parseInt(getConResNextString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    /**
     * Decodes the saved picture <filesDir>/<name>.png into a texture. Returns null when the file
     * is missing, empty or unreadable.
     */
    private TextBitmap loadBitmap(String name) {
        byte[] data = readPngBytes(name);
        if (data == null) {
            return null;
        }
        return this.touch.decodeTexture(data, 0, this.fileDataLength);
    }

/*
 * Runs one game screen per frame, picked by procId. updateScene updates that screen, or the
 * settings or info overlay instead, then sets the fader target. drawScene draws the same
 * screen, then the dialogs, overlays, sprite layers and one-frame effects in a fixed order. The
 * many flags are shared by both passes, so resetState clears them together, releases loaded
 * texture groups and rebuilds the scene. Album pages read stored-picture bits from albumBits and
 * images from cachedBitmaps, and saved pictures are counted by probing files in the app's private
 * storage.
 */
	// URL of the code-server request that the next ConnectRunnable starts (set by startLoadRequest);
	// null when postConnectRunnable runs without one, as at boot.
	public String requestUrl;
/**
 * procId picks the screen in both updateScene and drawScene, so a new screen needs a case in
 * each switch. A value with no case, such as 9, neither updates nor draws a screen.
 */
	public boolean started = false;
	public int stepCount = 0;
	public byte[][] byteTable;
	public Sprite[] baseSprites;
	public int[][][] frameTable;
	public int[][][] offsetTable;
	public int[][] pointTable;
	public boolean firstOption;
	public boolean secondOption;
	public String[][] messageTable;
	public boolean[] unlocked;
	public int[] amounts;
	public int[][] placements;
	public byte[] extraFlags;
	public int[][] history;
	/**
	 * Draws the advice panel for one entry. The same index selects the string in treasureNames and
	 * the icon in treasureFrameIds, so the two arrays must line up. The text body is drawn separately by
	 * drawAdviceText.
	 */
	private void drawAdviceCard(int index) {
		this.canvas.drawGlyph(this.images[326], 320.0F, 200.0F, 1);
		this.canvas.drawGlyph(this.iconBitmaps[this.treasureFrameIds[index]], 320.0F, 370.0F, 3);
		this.canvas.setTextSize(24);
		this.canvas.drawText(this.treasureNames[index], 320.0F, 230.0F, 1);
		this.canvas.drawGlyph(this.images[349], (float)this.dialogLayout[0], 500.0F, 0);
	}
	/**
	 * Splits the entry's text into messageLines and draws up to four rows, so messageLines needs
	 * at least four non-null entries after the split.
	 */
	private void drawAdviceText(int index) {
		TouchSurface.splitLines(this.treasureTexts[index], this.messageLines);
		this.canvas.setTextSize(24);

		for(int line = 0; line < 4; ++line) {
			// An empty row is skipped but keeps its place, so the rows stay on a fixed 36-pixel
			// grid.
			if(!this.messageLines[line].equals("")) {
				String text = this.messageLines[line];
				float x = (float)(this.dialogLayout[0] + 48);
				// Row 0 lands at y 540 and row 3 at y 648, each 48 pixels right of the panel's x.
				this.canvas.drawText(text, x, (float)(line * 36 + 536 + 4), 0);
			}
		}

	}
	/**
	 * Returns the screen to its starting condition: it clears the flags, releases texture groups,
	 * then rebuilds. exitPending is set, so that initScene puts the game back at the
	 * title, and ready becomes true only after it returns.
	 */
	private void resetSession() {
		this.sound2.stopAllEffects();
		this.exitPending = true;
		this.dataLoaded = false;
		this.captureShiftX = 0;
		this.settingsOpen = false;
		this.infoOpen = false;
		this.editing = false;
		this.captureBusy = false;
		this.systemMessageOpen = false;
		this.yesNoOpen = false;
		this.dialogOpen = false;
		this.albumActive = false;
		this.buttonsShown = false;
		this.filterApplied = false;
		this.adShown = false;
		this.blocked = false;
		this.screenDimmed = false;
		this.active = false;
		this.cursor = 0;
		this.pendingFlag = false;
		this.advanceFlag = false;
		this.fromTitle = false;
		this.exitRequested2 = false;
		this.cycle = 0;
		this.clearInput();
		this.setAdvice(0);
		this.releaseIcons();
		this.releaseImageGroup(2);
		this.releaseImageGroup(4);
		this.releaseImageGroup(5);
		this.releaseImageGroup(6);
		this.releaseImageGroup(15);
		this.releaseImageGroup(3);
		this.releaseImageGroup(12);
		this.releaseImageGroup(13);
		this.releaseImageGroup(14);
		this.releaseImageGroup(16);
		this.releaseImageGroup(15);
		this.releaseImageGroup(18);
		this.releaseImageGroup(17);
		// The rebuild calls follow all the releases, in the order releaseGoodsTextures,
		// releaseSprites, initScene.
		this.releaseGoodsTextures(true);
		this.releaseSprites();
		this.initScene();
		this.ready = true;
	}
	/**
	 * Keeps a picture inside bounds that shrink with half of getPicAdder. With picAdder 200, x
	 * stays within 20..320. y stays within -marginY + 66 and virtualHeight - marginY - height -
	 * 66, because picAdder / 2 * 2 / 3 is evaluated left to right as 100 * 2 / 3 = 66.
	 */
	private void clampCatPosition(int index) {
		int picAdder = this.getPicAdder();
		if(this.visitorRects[index][0] < (float)(picAdder / 2 - 80)) {
			this.visitorRects[index][0] = (float)(picAdder / 2 - 80);
		}

		if(this.visitorRects[index][0] > (float)(420 - picAdder / 2)) {
			this.visitorRects[index][0] = (float)(420 - picAdder / 2);
		}

		if(this.visitorRects[index][1] < (float)(-this.canvas.marginY + picAdder / 2 * 2 / 3)) {
			this.visitorRects[index][1] = (float)(-this.canvas.marginY + picAdder / 2 * 2 / 3);
		}

		if(this.visitorRects[index][1] > this.canvas.virtualHeight - this.canvas.marginY - this.visitorRects[index][3] - picAdder / 2 * 2 / 3) {
			this.visitorRects[index][1] = this.canvas.virtualHeight - this.canvas.marginY - this.visitorRects[index][3] - picAdder / 2 * 2 / 3;
		}

	}
	// Counts the consecutive saved pictures of a cat, starting at index 0
	private int findFreeSlotIndex(int catId) {
		String dir = this.activity.getFileStreamPath("").getAbsolutePath() + "/";

		int count;
		// Stops at the first missing index, so pictures after a gap are not counted; the count
		// never exceeds 96. Cat 5's first file is named nk100005_0.png.
		for(count = 0; count < 96; ++count) {
			String name = "nk" + (100000 + catId) + "_" + count + ".png";
			if(!(new File(dir + name)).exists()) {
				break;
			}
		}

		return count;
	}
	/**
	 * Releases the 47 icon textures and nulls each slot, so calling this again skips slots already
	 * released.
	 */
	private void releaseIcons() {
		for(int index = 0; index < 47; ++index) {
			if(this.iconBitmaps[index] != null) {
				this.touch.releaseTexture(this.iconBitmaps[index]);
				this.iconBitmaps[index] = null;
			}
		}

	}
	/**
	 * Releases the 150 cat sprites, the 117 item sprites and the giftCatSprite, nulling each one so a
	 * repeat call skips it, and clears all 30 slotFlags. System.gc only asks for a
	 * collection after the references are dropped.
	 */
	private void releaseSprites() {
		for(int index = 0; index < 150; ++index) {
			if(this.catSprites2[index] != null) {
				this.catSprites2[index].clear();
				this.catSprites2[index] = null;
			}
		}

		for(int index = 0; index < 117; ++index) {
			if(this.itemSprites[index] != null) {
				this.itemSprites[index].clear();
				this.itemSprites[index] = null;
			}
		}

		if(this.giftCatSprite != null) {
			this.giftCatSprite.clear();
			this.giftCatSprite = null;
		}

		for(int index = 0; index < 30; ++index) {
			this.slotFlags[index] = false;
		}

		System.gc();
	}
	/**
	 * Draws a cat's album page, or a single tinted placeholder frame when the cat's bit 0 is
	 * clear, or when the first cached bitmap is missing on page 0.
	 */
	private void drawPictureSlot(int cat) {
		if((this.albumBits[cat][0] & 1) != 0 && (this.cachedBitmaps[0] != null || this.albumPage != 0)) {
			// Draws the previous, current and next page so that the pages can slide
			for(int offset = -6; offset < 12; ++offset) {
				// On page 1, offsets -6..11 cover slots 0..17, which is the previous, current and
				// next pages.
				int slot = this.albumPage * 6 + offset;
				// slot >= 0 drops the previous page while on page 0. A slot is drawn only when its
				// bit is set and its bitmap is loaded.
				if(slot >= 0 && (this.albumBits[cat][slot / 32] & 1 << slot % 32) != 0 && this.cachedBitmaps[slot] != null) {
					// (offset + 6) % 6 gives the grid column, and (offset + 6) / 6 - 1 gives -1, 0
					// or 1 screen widths. Offset -3 lands at gridPositions[3][0] - virtualWidth -
					// scrollDelta.
					int x = this.gridPositions[(offset + 6) % 6][0] + ((offset + 6) / 6 - 1) * this.canvas.virtualWidth - this.scrollDelta;
					if(slot + 1 == this.coverPhotoSlots[cat]) {
						this.canvas.drawGlyph(this.images[11], (float)x, (float)this.gridPositions[slot % 6][1], 0);
					} else {
						this.canvas.drawGlyph(this.images[10], (float)x, (float)this.gridPositions[slot % 6][1], 0);
					}

					// The picture starts (286 - 246) / 2 + 2 = 22 pixels right of the frame and 20
					// pixels below it.
					this.drawImage(this.cachedBitmaps[slot], (bounds[0] - bounds[2]) / 2 + x + 2, this.gridPositions[slot % 6][1] + 20, bounds[2], bounds[3]);
					this.canvas.drawGlyph(this.images[this.iconIds[slot % 6]], (float)(x + 142 - 2), (float)(this.gridPositions[slot % 6][1] - 27), 0);
					// The selection highlight appears only in state 200. Its overlay alpha pulses
					// as serpentineIndex times 16.
					if(slot % 6 == this.selectedSlot && this.state == 200) {
						this.canvas.drawGlyph(this.images[307], (float)(x + 142), (float)this.gridPositions[slot % 6][1], 1);
						this.canvas.setAlpha(this.touch.serpentineIndex(this.frameTicks, 16) * 16);
						this.canvas.drawGlyph(this.images[308], (float)(x + 142), (float)this.gridPositions[slot % 6][1], 1);
						this.canvas.setAlpha(255);
					}
				}
			}

			// Page numbers are shown one-based.
			this.drawPageNumber(this.albumPage + 1, this.getAlbumPageCount(cat), -72);
			return;
		}

		// Placeholder: the cat image tinted by alphaScale under a half-transparent black caption,
		// with the first slot's icon on top.
		this.canvas.drawGlyph(this.images[10], (float)this.gridPositions[0][0], (float)this.gridPositions[0][1], 0);
		this.canvas.pushTint(this.alphaScale, this.alphaScale, this.alphaScale);
		this.canvas.drawGlyph(this.catImages[this.catImageIds[cat]], (float)(this.gridPositions[0][0] + 142), (float)(this.gridPositions[0][1] + 100), 3);
		this.canvas.pushTint(1.0F, 1.0F, 1.0F);
		this.canvas.setTextSize(24);
		this.canvas.setColorArgb(0, 0, 0, 128);
		this.canvas.drawText("No picture", (float)(this.gridPositions[0][0] + 142), (float)(this.gridPositions[0][1] + 160), 1);
		this.canvas.setAlpha(255);
		this.canvas.drawGlyph(this.images[this.iconIds[0]], (float)(this.gridPositions[0][0] + 142 - 2), (float)(this.gridPositions[0][1] - 27), 0);
	}
	// Draws the hint pointer for the current guide step
	private void drawHintPointer() {
		// Nothing is drawn unless hintShown is set, systemMessageOpen is clear and no advice is open.
		if(this.hintShown && !this.systemMessageOpen && this.adviceId <= 0) {
			int x;
			boolean bobbing;
			boolean visible;
			int y;
			// Every exit from this labeled block sets x, y, visible and bobbing. A plain break,
			// taken when a case's state does not match, falls to the defaults below and draws the
			// arrow at the origin.
			position: {
				switch(this.hintStep) {
				case 0:
					if(this.state == 10) {
						visible = true;
						bobbing = true;
						y = 387;
						x = 321;
						break position;
					}

					// Top-left spot, shifted by the canvas margins so it stays in the corner on
					// any screen size.
					x = 10 - this.canvas.marginX + 48;
					y = 10 - this.canvas.marginY + 48 + 51;
					visible = true;
					bobbing = true;
					break position;
				case 1:
					if(this.scrollDelta != 0) {
						return;
					}

					if(this.state == 2) {
						if(this.pageIndex <= 1) {
							// Blinks for 15 of every 30 frames and slides left 24 pixels per frame
							// from 480. At frame 40, 40 % 30 = 10 gives x 240.
							visible = this.frameTicks % 30 < 15;
							x = 480 - this.frameTicks % 30 * 24;
							y = 440;
							bobbing = false;
							break position;
						}

						if(this.pageIndex == 2) {
							x = this.cellPositions[0][0] + 141;
							y = this.cellPositions[0][1] + 145 + 70;
							visible = true;
							bobbing = true;
							break position;
						}

						visible = this.frameTicks % 30 < 15;
						// Same blink, but sliding right from 160.
						x = this.frameTicks % 30 * 24 + 160;
						y = 440;
						bobbing = false;
						break position;
					}

					if(this.state == 5) {
						visible = true;
						bobbing = true;
						y = 500;
						x = 212;
						break position;
					}
					break;
				case 2:
					if(this.state == 10) {
						visible = true;
						bobbing = true;
						y = 387;
						x = 454;
						break position;
					}

					x = 10 - this.canvas.marginX + 48;
					y = 10 - this.canvas.marginY + 48 + 51;
					visible = true;
					bobbing = true;
					break position;
				case 3:
					if(this.scrollDelta != 0) {
						return;
					}

					if(this.state == 2) {
						if(this.goodsListPage == 0) {
							visible = this.frameTicks % 30 < 15;
							x = 480 - this.frameTicks % 30 * 24;
							y = 440;
							bobbing = false;
							break position;
						}

						if(this.goodsListPage == 1) {
							x = this.cellPositions[2][0] + 141;
							y = this.cellPositions[2][1] + 145 + 70;
							visible = true;
							bobbing = true;
							break position;
						}

						visible = this.frameTicks % 30 < 15;
						x = this.frameTicks % 30 * 24 + 160;
						y = 440;
						bobbing = false;
						break position;
					}
					break;
				case 4: {
					// Draws five arrows at points 1..5 of the current coordinate set, shifted by
					// cameraX, then returns without using the shared drawing below. Alpha drops by
					// 4 for each unit of bounce.
					this.canvas.setAlpha(255 - this.touch.serpentineIndex(this.frameTicks, 10) * 4);
					int bounce = this.touch.serpentineIndex(this.frameTicks, 10);
					for(int point = 1; point < 6; ++point) {
						float pointX = (float)(this.coordinateSets[this.stats[14]][point][0] - 36 - 80 - this.scrollOffset);
						float pointY = (float)(this.coordinateSets[this.stats[14]][point][1] - 8 + bounce + 30);
						this.canvas.drawGlyph(this.images[351], pointX, pointY, 0);
					}
					this.canvas.setAlpha(255);
					return;
				}
				case 5:
					if(this.scrollDelta != 0) {
						return;
					}

					if(this.state == 2) {
						if(this.goodsListPage == 0) {
							x = this.cellPositions[0][0] + 141;
							y = this.cellPositions[0][1] + 145 + 70;
							visible = true;
							bobbing = true;
							break position;
						}

						visible = this.frameTicks % 30 < 15;
						x = this.frameTicks % 30 * 24 + 160;
						y = 440;
						bobbing = false;
						break position;
					}
					break;
				case 6:
					// Uses elements 2 and 3 of point 0, not elements 0 and 1 as case 4 does.
					x = this.coordinateSets[this.stats[14]][0][2] - 36 - 80 - this.scrollOffset;
					y = this.coordinateSets[this.stats[14]][0][3] - 8 + 30;
					visible = true;
					bobbing = true;
					break position;
				case 11:
					visible = true;
					bobbing = true;
					y = 190;
					x = 290;
					break position;
				default:
					break;
				}

				x = 0;
				bobbing = true;
				visible = true;
				y = 0;
			}

			if(visible) {
				if(bobbing) {
					// Bobbing moves the arrow down by the wave value and fades it as it drops.
					y += this.touch.serpentineIndex(this.frameTicks, 10);
					this.canvas.setAlpha(255 - this.touch.serpentineIndex(this.frameTicks, 10) * 4);
				}

				// The same -36 and -8 shift that case 4 applies to each point.
				x -= 36;
				y -= 8;
				this.canvas.drawGlyph(this.images[351], (float)x, (float)y, 0);
				this.canvas.setAlpha(255);
			}
		}

	}
	/**
	 * settingsOpen takes priority over infoOpen, and either one replaces all screen logic. When
	 * handlePopup returns true, the screen update is skipped for that frame, but updateCommon
	 * still runs.
	 */
	private void updateScene() {
		if(this.settingsOpen) {
			this.handleInput();
		} else if(this.infoOpen) {
			this.handleAction();
		} else {
			if(!this.updateTransition()) {
				switch(this.procId) {
				case 0:
					this.updateScreen0();
					break;
				case 1:
					this.updateLoading();
					break;
				case 2:
					this.updateMain();
					break;
				case 3:
					this.updateState2();
					break;
				case 4:
					this.updateCatbook();
					break;
				case 5:
					this.updateAlbumState();
					break;
				case 6:
					this.updateShop();
					break;
				case 7:
					this.updateInventory();
					break;
				case 8:
					this.updateEntryList();
					break;
				case 10:
					this.updateScreen10();
					break;
				case 11:
					this.updateCamera();
					break;
				case 12:
					this.updateRoomView();
					break;
				case 13:
					this.updateState4();
					break;
				case 14:
					this.updateContactMenu();
					break;
				case 15:
					this.updateRemodel();
					break;
				default:
					break;
				}
			}

			this.updateCommon();
		}

		// The fader aims at 64 instead of 0 while the exit dialog or either overlay is up.
		if(!this.canExit && !this.settingsOpen && !this.infoOpen) {
			this.fader.setTarget(1, 0, 16);
		} else {
			this.fader.setTarget(1, 64, 16);
		}

	}
	/**
	 * Draws the current screen, then the dialog or overlay, the common layer, sprite layers,
	 * dimming, filter, preview and flash, in that order. Later items cover earlier ones.
	 */
	private void drawScene() {
		switch(this.procId) {
		case 0:
			this.clearScreen();
			break;
		case 1:
			this.drawLogo();
			break;
		case 2:
			this.drawTitle();
			break;
		case 3:
			this.draw2();
			break;
		case 4:
			this.drawAlbumPage();
			break;
		case 5:
			this.drawAlbumView();
			break;
		case 6:
			this.drawShop();
			break;
		case 7:
			this.drawGiftList();
			break;
		case 8:
			this.drawEntryList();
			break;
		case 10:
			this.drawScreen10();
			break;
		case 11:
			this.drawCamera();
			break;
		case 12:
			this.drawRoomView();
			break;
		case 13:
			this.drawCatGrid();
			break;
		case 14:
			this.drawContactDialog();
			break;
		case 15:
			this.drawRemodel();
			break;
		default:
			break;
		}

		// Without canConfirm the fader goes under the exit panel. With canConfirm it goes over the
		// panel, and four corner regions of the same image and layer 6 are drawn above it.
		if(this.canExit) {
			if(!this.canConfirm) {
				this.fader.draw(1);
			}

			this.canvas.drawGlyph(this.images[272], 320.0F, 260.0F, 1);
			this.sprites.draw(5);
			if(this.canConfirm) {
				this.fader.draw(1);
				this.canvas.drawGlyphAt(this.images[272], 0, 0, 155, 149, 166.0F, 322.0F, 0);
				this.canvas.drawGlyphAt(this.images[272], 286, 0, 154, 149, 320.0F, 322.0F, 0);
				this.canvas.drawGlyphAt(this.images[272], 0, 280, 155, 148, 166.0F, 470.0F, 0);
				this.canvas.drawGlyphAt(this.images[272], 286, 280, 154, 148, 320.0F, 470.0F, 0);
				this.sprites.draw(6);
			}
		} else if(this.settingsOpen) {
			this.fader.draw(1);
			// Four strips from one image, with the middle strip drawn twice to make the panel
			// taller.
			this.canvas.drawGlyphAt(this.images[316], 0, 0, 578, 102, 31.0F, 320.0F, 0);
			this.canvas.drawGlyphAt(this.images[316], 0, 100, 578, 102, 31.0F, 420.0F, 0);
			this.canvas.drawGlyphAt(this.images[316], 0, 100, 578, 102, 31.0F, 520.0F, 0);
			this.canvas.drawGlyphAt(this.images[316], 0, 198, 578, 100, 31.0F, 620.0F, 0);
		} else {
			this.fader.draw(1);
		}

		if(this.settingsOpen) {
			this.drawSliders();
		}

		if(this.infoOpen) {
			this.drawInfoOverlay();
		}

		this.drawYesNo();
		if(this.dialogOpen) {
			this.drawItemDetail();
		}

		// Layers 0 to 4 are drawn only here and before the dim fill, so the 64-alpha black covers
		// them too.
		if(this.screenDimmed || this.filterApplied) {
			this.sprites.draw(0);
			this.sprites.draw(1);
			this.sprites.draw(2);
			this.sprites.draw(3);
			this.sprites.draw(4);
		}

		if(this.screenDimmed) {
			this.canvas.setColorArgb(0, 0, 0, 64);
			this.canvas.fillVirtualArea();
			this.canvas.setAlpha(255);
		}

		if(this.filterApplied) {
			this.canvas.drawGlyphRect(this.buttonSprite, 0.0F, 160.0F, 640.0F, 640.0F, 0);
			this.canvas.drawGlyph(this.images[347], 3.0F, (float)(480 - this.dialogHeight / 2 + 3), 0);
		}

		if(this.adShown) {
			// The preview is centered on y 480, scaled to dialogWidth by dialogHeight.
			this.canvas.drawGlyphRect(this.campaignTask.campaignImage, 0.0F, (float)(480 - this.dialogHeight / 2), (float)this.dialogWidth, (float)this.dialogHeight, 0);
			this.canvas.drawGlyph(this.images[347], 3.0F, (float)(480 - this.dialogHeight / 2 + 3), 0);
		}

		// The flag is cleared as soon as it is drawn, so each request shows the pulse for a single
		// frame.
		if(this.flashRequested) {
			this.flashRequested = false;
			this.canvas.setSizeMultiplier(1.0F + this.touch.serpentineIndex(this.frameTicks, 20) / 100.0F);
			this.canvas.drawGlyph(this.images[346], 320.0F, 480.0F, 19);
			this.canvas.setSizeMultiplier(1.0F);
		}
	}

/*
 * Runs a contact and reward-code menu as a per-frame state machine and draws it. updateContactMenu
 * advances the integer state once per call: it shows the buttons, hands input to the activity and
 * waits while it is busy, sends a request through startLoadRequest, then polls codeTask until it is
 * no longer pending and parses the reply. drawContactDialog renders whatever the current state
 * implies. Messages are shown through setSystemMessage, and state 211 waits until
 * updateMessageWindow clears systemMessageOpen before jumping to the state stored in nextState. stateTimer
 * is a frame counter shared by many states and restarts only where a state sets it to zero.
 */
	public int inPlay2;
	int catSetIndex;
	public boolean[] catHidden = new boolean[30];
	private void updateContactMenu(){
		// Each call handles exactly one state, so a multi-step flow takes one frame per step
		// unless a case falls through.
		switch (this.state){
		case 0:
			// No break follows, so state 0 falls through and builds the menu in the same frame.
			this.loadImageGroup(14);
			this.state = 1;
		case 1:
			this.sprites.clear();
			this.canExit = false;
			this.canConfirm = false;
			// The eleventh argument of these calls, 38, 39, 45 and 40, is the same number tested
			// against selectedButton in state 2.
			this.sprites.setTriggerByIndex(0, 259, 259, -1, null, 10 - this.canvas.marginX, 10 - this.canvas.marginY, 122, 128, 0, 0);
			this.sprites.setTriggerByIndex(1, 17, 17, -1, null, 152, 258, 336, 72, 38, 0);
			this.sprites.setTriggerByIndex(2, 26, 26, -1, null, 152, 455, 336, 72, 39, 0);
			this.sprites.setTriggerByIndex(4, 22, 22, -1, null, 183, 736, 274, 72, 45, 0);
			this.sprites.setTriggerByIndex(3, 18, 18, -1, null, 183, 860, 274, 72, 40, 0); // the support mail (state 2, case 40)
			this.state = 2;
			break;
		case 2:
			this.busy = false;
			this.sprites.unlockButton(1);
			switch (this.command)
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
				this.sprites.clearLayer(5);
				this.sprites.showLayer(0);
				break;
			}
			case 38:
				this.openMessageInput();
				this.state = 200;
				this.sprites.lockButton(1);
				break;
			case 39:
				this.postInputTask();
				this.state = 500;
				this.sprites.lockButton(1);
				break;
			case 40:
				this.state = 100;
				this.setAdvice(25);
				break;
			case 45:
				// The string and the value 140 go to showYesNo, and state 20 then waits for the
				// resulting choice.
				this.showYesNo("\u8bbf\u95ee\u300c\u732b\u54aa\u6536\u85cf\u300d\u7684Web\u5b98\u7f51\uff0c%r\u786e\u8ba4%r\u5417\uff1f", 140);
				this.state = 20;
				break;
			default:
				break;
			}
			break;
		case 10:
			if (this.tickScene())
			{
				this.state = 1;
			}
			break;
		case 20:
			// yesNoOpen dropping to false marks the end of the choice; an actionResult of 0 opens the
			// web page through a standard VIEW intent, and any other value just returns to the
			// menu.
			if (!this.yesNoOpen)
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
			// Waits until the advice set in case 40 is dismissed, which sets adviceId to 0, before
			// opening a mail composer through a SENDTO intent with a preset subject.
			if (this.adviceId <= 0)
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
				this.sprites.unlockButton(1);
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
			// The request is done when codeTask exists and pending is false; the task is then
			// dropped so the reply is handled only once.
			if (this.codeTask != null && !this.codeTask.pending)
			{
				this.aikotobaText = this.codeTask.result;
				this.codeTask = null;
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
						// stampReward[0] of 0 waits for a click.
						if (conResNextString.equals(this.playerName))
						{
							this.stampReward[0] = 0;
							this.nextState = 403;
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
						this.todayCode = this.activity.resultText;
						// Stores the entered text in a five-slot ring. For example, count 4 writes
						// slot 4 and becomes 5, completing a set; count 5 writes slot 0, becomes 6
						// and is reset to 1.
						this.enteredCodes[this.stats[18] % 5] = this.todayCode;
						int[] statValues = this.stats;
						statValues[18] = statValues[18] + 1;
						this.stampReward[0] = 0;
						if (this.stats[18] >= 6)
						{
							this.stats[18] = 1;
						}
						else if (this.stats[18] == 5)
						{
							// On the fifth stamp, stampReward[0] becomes 1 and flags[1] is raised
							// while it is below 99; otherwise it becomes 2 and stats[6] gains 3.
							if (this.flags[1] < 99)
							{
								this.stampReward[0] = 1;
								byte[] flagBytes = this.flags;
								byte flagIndex = 1;
								flagBytes[flagIndex] = (byte)(flagBytes[flagIndex] + 1);
							}
							else
							{
								this.stampReward[0] = 2;
								int[] statTotals = this.stats;
								statTotals[6] += 3;
							}
						}
						this.autoSave();
						this.sound2.playEffect(7);
						this.setSystemMessage("\u3010\u4eca\u65e5\u7684\u5956\u54c1\u3011\u8ba4\u8bc1%r\u6210\u529f");
						// State 310 leads to the stamp animation in state 400 once the message is
						// dismissed and the screen is clicked.
						this.nextState = 310;
						this.state = 211;
						break;
					}
					this.replyKind = this.getConResNextInt();
					if (this.replyKind == 0)
					{
						this.bonusPoints = this.getConResNextInt();
						this.bonusItems = this.getConResNextInt();
						this.codeId = this.getConResNextInt();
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
						this.nextState = 300;
						this.state = 211;
						break;
					}
					else if (this.replyKind == 1)
					{
						this.bonusPoints = this.getConResNextInt();
						this.bonusItems = this.getConResNextInt();
						this.codeId = this.getConResNextInt();
						this.messageLevel = this.getConResNextInt();
						this.sound2.playEffect(7);
						// Clears elapsedMs and calls autoSave, then returns to the menu through 211
						// with nextState 2.
						this.elapsedMs = 0L;
						this.autoSave();
						this.setSystemMessage("\u5185\u7f6e\u65f6\u95f4\u8c03\u6574%r\u7ed3\u675f");
						this.state = 211;
						this.nextState = 2;
					}
					break;
				}
				this.state = 210;
			}
			break;
		case 210:
			this.setSystemMessage("\u3010\u5956\u54c1\u3011\u8ba4\u8bc1%r\u5931\u8d25\u3002");
			this.state = 211;
			this.nextState = 2;
			break;
		case 211:
			// Common exit for every message: it waits until the box is dismissed, then moves to
			// the state stored in nextState.
			if (!this.systemMessageOpen)
			{
				this.state = this.nextState;
			}
			break;
		case 220:
			this.setSystemMessage("\u8fd9\u4e2a\u3010\u5956\u54c1\u3011%r\u4f7f\u7528\u8fc7\u4e86");
			this.state = 211;
			this.nextState = 2;
			break;
		case 230:
			// States 230 and 240 do not set nextState, so they keep whatever follow-up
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
			this.nextState = 2;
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
			// Without a completed set (stampReward[0] of 0) a click returns to the menu; otherwise
			// after 40 frames the set-complete animation starts at scale 1.5.
			if (this.stampReward[0] == 0)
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
				if (this.stampReward[0] == 1)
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
			if (!this.systemMessageOpen)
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
			if (this.codeTask != null && !this.codeTask.pending)
			{
				this.aikotobaText = this.codeTask.result;
				this.codeTask = null;
				if (this.aikotobaText == null || this.aikotobaText.equals(""))
				{
					this.setSystemMessage("\u901a\u4fe1\u9519\u8bef%r\u65e0\u6cd5\u53d1\u9001\u4fe1\u606f");
					this.nextState = 2;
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
				this.nextState = 2;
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
		this.sprites.draw(0);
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
				this.canvas.drawText(this.enteredCodes[idx], 280.0f, 259 + idx * 59, 0);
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
			if (this.stampReward[0] == 1 && this.state == 422)
			{
				boxH += 80;
				boxY -= 40;
			}
			this.drawTiledBackdrop(80, 460 - boxH / 2, 480, boxH);
			if (this.bonusPoints > 0)
			{
				this.canvas.drawGlyph(this.images[288], 234.0f, boxY - 26, 0);
				this.drawNumberAt(this.bonusPoints, 374.0f, 20 + boxY, 5);
				boxY += 60;
			}
			if (this.bonusItems > 0)
			{
				this.canvas.drawGlyph(this.images[289], 234.0f, boxY - 26, 0);
				this.drawNumberAt(this.bonusItems, 374.0f, 20 + boxY, 4);
				boxY += 60;
			}
			if (this.stampReward[0] == 1 && this.state == 422)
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
		if (this.activity.busy && this.state != 200 || this.codeTask != null)
		{
			this.canvas.setSizeMultiplier(1.0f + this.touch.serpentineIndex(this.frameTicks, 20) / 100.0f);
			this.canvas.drawGlyph(this.images[346], 320.0f, 482.0f, 3 | 16);
			this.canvas.setSizeMultiplier(1.0f);
		}
	
	}
	
	/**
	 * Returns true only while a pending process switch is counting down; when delayCounter reaches
	 * 0 it calls setNextGProc with pendingProc and sets pendingProc to -1 to disarm it.
	 */
	private boolean updateTransition(){
		boolean handled = false;
		if (this.pendingProc >= 0)
		{
			this.delayCounter--;
			if (this.delayCounter <= 0)
			{
				this.setNextGProc(this.pendingProc);
				this.pendingProc = -1;
			}
			handled = true;
		}
		else if (this.fading)
		{
			// The step is 255 divided by fadeInSteps, rounded up; a value of 4 gives (255 +
			// 3) / 4 = 64 per call until fadeCounter runs out.
			this.fader.setTarget(0, 0, (255 + (this.fadeInSteps - 1)) / this.fadeInSteps);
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
	 * pending on the handler; connectPending is set before posting.
	 */
	private void postConnectRunnable(){
		if (this.activity.handler != null)
		{
			this.activity.handler.removeCallbacks(this.activity.connectTask);
			this.activity.connectTask = null;
		}
		this.connectPending = true;
		this.activity.handler.post(this.activity.connectTask = new ConnectRunnable(this));
	}
	
	private void loadResources(){
		// The image groups are tables of the data script, so its first entry runs before group 0
		// loads; the title runs it again with the save.
		if (this.groupImageIds[0] == null) {
			this.dataLoader.loadScript("evt00_data", "ENTRY_01_NEKO");
			do {
				this.dataLoader.runUnmasked(0);
			} while (this.dataLoader.countActive() != 0);
		}
		this.loadImageGroup(0);
		this.touch.loadResource(0, "anm_sys_anime");
		this.touch.loadResource(1, "img_sys_anime");
		// Creates only the sprites that are still null, so repeated calls keep the existing ones;
		// each takes animation data from archive 0 and its image from archive 1 before both
		// archives are released.
		for (int idx = 0; idx < 4; idx++)
		{
			if (this.animators[idx] == null)
			{
				this.animators[idx] = new Sprite(this.touch);
				this.animators[idx].initDefaults();
				this.animators[idx].load(this.touch.getFrameData(0, idx), 0);
				this.animators[idx].textures[0] = this.touch.createFrameTexture(1, idx);
			}
		}
		this.touch.releaseResource(1);
		this.touch.releaseResource(0);
	}
	
	private void updateMessageWindow(){
		if (this.systemMessageOpen)
		{
			if (this.touch.hasClick())
			{
				this.systemMessageOpen = false;
			}
			// While a message is shown, touch.enabled is cleared so the tap does not reach the screen
			// beneath, unless isAdShown forces it back to true.
			this.touch.enabled = false;
			if (this.isAdShown)
			{
				this.touch.enabled = true;
			}
		}
	}
	
	private void drawMessageWindow(){
		if (this.systemMessageOpen)
		{
			this.canvas.drawGlyph(this.images[349], (float) this.dialogLayout[0], (float) this.dialogLayout[1], 0);
			this.canvas.setTextSize(30);
			this.canvas.setColorArgb(0, 0, 0, 255);
			// Expects four non-null entries in messageLines; empty ones are skipped, and each line
			// sits 36 pixels below the previous one.
			for (int line = 0; line < 4; line++)
			{
				if (!this.messageLines[line].equals(""))
				{
					this.canvas.drawText(this.messageLines[line], (float) (this.dialogLayout[0] + 48), (float) (this.dialogLayout[1] + 36 + line * 36), 0);
				}
			}
			// Bobbing "next" marker below the message text
			this.canvas.drawGlyph(this.images[12], (float) (this.dialogLayout[0] + 440), (float) (this.dialogLayout[1] + 130 + this.touch.serpentineIndex(this.frameTicks / 2, 8)), 0);
		}
	}
	
	private void handleAdviceResult(){
		// A click closes the advice and may chain to the next one; touch.enabled is cleared every
		// frame while advice is up so input does not reach the screen beneath.
		if (this.adviceId != 0)
		{
			if (this.touch.hasClick())
			{
				int current = this.adviceId;
				this.adviceId = 0;
				this.releaseImageGroup(17);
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
					this.adviceId = 17;
					break;
				case 18:
					this.setAdvice(19);
					// Advice 18 sets stats[5] to 300 and stats[6] to 10 and chains to 19, whose
					// dismissal normalizes both stats and calls autoSave.
					this.stats[5] = 300;
					this.stats[6] = 10;
					break;
				case 19:
				{
					this.clearFlag(5);
					this.clearFlag(6);
					this.autoSave();
					break;
				}
				default:
					break;
				}
			}
			this.touch.enabled = false;
		}
	}
	
	private void drawAdviceWindow(){
		if (this.adviceId != 0)
		{
			// The box is centered on y = 480 and is textHeights plus 60 tall; for a value of 120
			// it spans 390 to 570, and the first line sits at 420.
			this.drawTiledBackdrop(80, 480 - (this.textHeights[this.adviceId] + 60) / 2, 480, this.textHeights[this.adviceId] + 60);
			int lineY = 480 - (this.textHeights[this.adviceId] + 60) / 2 + 30;
			// A negative entry ends the list of lines for this advice
			for (int line = 0; line < 100 && this.textLineIds[this.adviceId][line] >= 0; line++)
			{
				// Each line's key packs the advice id into the high 16 bits and the line number
				// into the low bits; textLineHeights then gives the spacing to the next line.
				this.drawListItem(this.textLineIds[this.adviceId][line] + 1, this.adviceId << 16 | line, 70.0f, (float) lineY, 480);
				lineY = this.textLineHeights[this.adviceId][line] + lineY;
			}
		}
	}

	/**
	 * Forgets the input of the frame the session was reset in: no button counts as pressed, and
	 * the key bits that isBackPressed compares start again from none.
	 */
	private void clearInput(){
		this.command = -1;
		this.lastInputFlags = 0;
		this.prevInputFlags = 0;
	}
	
	/**
	 * Draws "page/pages" centred near the lower right corner, moved dy pixels down; the album
	 * grid passes -72 to keep it above the corner buttons. Position and size are placeholders.
	 */
	private void drawPageNumber(int page, int pages, int dy){
		this.canvas.setTextSize(28);
		this.canvas.setColorRgb(0, 0, 0);
		this.canvas.drawText(page + "/" + pages, (float) (this.canvas.virtualWidth - this.canvas.marginX - 90), (float) (this.canvas.virtualHeight - this.canvas.marginY - 28 + dy), 3);
	}
	
	/**
	 * Per-frame work after the screen update (not while the settings or info overlay runs): the
	 * yes/no prompt's input, then, once the title has handed over to the yard or a later screen
	 * (so the save is loaded), the game clock, which makes cats come and go while playing.
	 */
	private void updateCommon(){
		this.updateYesNo();
		if (this.procId >= 3)
		{
			this.advanceTime(false);
		}
	}
	
	/**
	 * Starts a code-server request for url and returns true, or returns false without one when
	 * there is no network. ConnectRunnable runs on the UI thread, creates and executes the
	 * CodeConnectTask ("aikotoba_connect") for requestUrl into codeTask, and clears connectPending.
	 */
	private boolean startLoadRequest(String url){
		if (!WebPageController.isOnline(this.activity))
		{
			return false;
		}
		this.requestUrl = url;
		this.postConnectRunnable();
		return true;
	}
	
	/**
	 * Redeems a reward code from the reply read in state 202: false when the code, whose id is in
	 * codeId, was redeemed before; otherwise marks it, adds bonusPoints silver and
	 * bonusItems gold fish, saves and returns true. Redeemed ids are kept as flags 1000 + id,
	 * clear of the flags the game uses.
	 */
	private boolean getCheckAikotobaNiboshi(){
		if (this.isFlag(1000 + this.codeId))
		{
			return false;
		}
		this.setFlag(1000 + this.codeId);
		this.stats[5] += this.bonusPoints;
		this.stats[6] += this.bonusItems;
		this.autoSave();
		return true;
	}
	
	// Marks a tutorial step as reached: flag 1 once advice 10 was read, flag 2 (the shop lesson)
	// once advice 11 was read.
	private void advanceTutorial(int step){
		this.setFlag(step);
	}
	
}
