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
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import java.util.Random;

/**
 * Extends GameLoopView and adds no methods of its own, so every behaviour of an instance comes
 * from the superclass; the body below only adds fields.
 */
public class GameScreen extends jp.co.cymevan.engine.GameLoopView
{
    /**
     * Four fixed ints. The final modifier fixes the array reference, not its elements; because the
     * array is private, only code in this class could overwrite an element.
     */
    private static final int[] bounds = { 286, 242, 246, 164 };
    /**
     * Five fixed ints under the same rule as bounds. Since the array is static, a write to an
     * element would change it for every instance at once.
     */
    private static final int[] buttonXs = { 40, 140, 520, 700, 570 };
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
    public DataLoader dataStore;
    public int state;
    public int catLevel;
    public int cycle;
    /**
     * The engine objects canvas, sound and touch are not created here and start null. Any call on
     * one of them before it is assigned throws NullPointerException.
     */
    public jp.co.cymevan.engine.GlCanvas canvas;
    public jp.co.cymevan.engine.SoundManager sound;
    public jp.co.cymevan.engine.TouchSurface touch;
    public PaletteView ageState;
    public BillingSession items;
    public ObjectDrawer sprites;
    public int counter;
    /**
     * Left null instead of being constructed at declaration, so it must be assigned before any
     * number is drawn from it.
     */
    public Random random;
    public ScrollSurface books;
    public int frameCount;
    public jp.co.cymevan.engine.ImageAtlas backdrop;
    public int selectedSlot;
    /**
     * These package-private ints start at 0, so other classes in jp.co.cymevan.nekoatsume can
     * read and change them.
     */
    int selectedIndex;
    int scrollIndex;
    boolean pageDirty;
    int pageCount;
    int menuY;
    boolean menuOpen;
    int menuCursor;
    int dragOffset;
    int dragStart;
    public StateBuffer gameData;
    jp.co.cymevan.game.ScrollController lowerPanel;
    jp.co.cymevan.game.ScrollController house;
    /**
     * gameOver, advanceFlag and isReady are public and start false.
     */
    public boolean gameOver;
    public boolean advanceFlag;
    public boolean isReady;
    public String savedPath;
    jp.co.cymevan.engine.TextBitmap headerBitmap;
    int cursor;
    int cursorX;
    int cursorY;
    /**
     * Defaults to 0.0f, not 1.0f, so using it as a multiplier before it is set multiplies any size
     * down to 0.
     */
    float zoomScale;
    int fadeTarget;
    int fadeStep;
    boolean fadeIn;
    boolean fadeOut;
    boolean fadeDone;
    InfoPanel albumMenu;
    int coinCount;
    int coinDelta;
    int coinTimer;
    boolean coinVisible;
    int bounceStep;
    boolean bouncing;
    InfoPanel bounceAnimation;
    InfoPanel bedFrame;
    InfoPanel albumScroller;
    private int doorX;
    private int doorY;
    private jp.co.cymevan.engine.TextBitmap backgroundSprite;
    private jp.co.cymevan.engine.TextBitmap buttonSprite;
    private jp.co.cymevan.engine.TextBitmap frameSprite;
    private int bedX;
    private int bedY;
    /**
     * Held as a long because a millisecond count stored in an int overflows after 2^31 ms, which
     * is about 24.8 days.
     */
    private long elapsedMs;
    private int giftScale;
    public String version;
    public ViewController viewController;
    public ViewController subController;
    public int[] stats;
    public int currentStage;
    public int bonusItems;
    public boolean blocked;
    public int bonusAdder;
    public int baseAdder;
    private BGMController bgmController;
    private int eventIndex;
    private int eventPhase;
    private int eventTimer;
    private int eventStep;
    private InfoPanel cameraAnimation;
    private int cameraIndex;
    private int cameraStep;
    private int cameraFrame;
    private int srcHeight;
    private int srcWidth;
    private int deleteIndex;
    private boolean deleting;
    private Intent pendingIntent;
    private int drawY;
    private int drawX;
    private boolean active;
    /**
     * Also a long starting at 0. Subtracting it from a current time before it is set yields the
     * full time value rather than a short interval.
     */
    private long startTime;
    private boolean atEnd;
    private int scrollX;
    private int scrollY;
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
    private int pendingProcValue;
    private jp.co.cymevan.game.ScrollController pageScroller;
    private int menuButtonIndex;
    private int actionResult;
    private InfoPanel confirmPanel;
    private int confirmChoice;
    private boolean confirmed;
    private int flingCount;
    private float flingVelocity;
    private int touchX;
    private int touchY;
    private int touchTime;
    private int prevTouchX;
    private int prevTouchY;
    private int prevInputFlags;
    private int inputFlags;
    private int holdFrames;
    private String messageText;
    private String[] messageLines;
    private int[] messageColors;
    private int albumPage;
    private jp.co.cymevan.engine.TextBitmap albumFrame;
    private jp.co.cymevan.engine.TextBitmap albumCover;
    private int albumCount;
    private String imagePath;
    private int imageIndex;
    private int shareState;
    private int shareResult;
    private int loadStep;
    private boolean loading;
    private int loadProgress;
    private int photoIndex;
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
    private BGMController soundController;
    private int linkState;
    private jp.co.cymevan.game.ScrollController listScroller;
    /**
     * pausedByDialog and resumeRequested are package-private and start false.
     */
    boolean pausedByDialog;
    boolean resumeRequested;
    private AdvLoader adClient;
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
    /**
     * Package-private, unlike the private flags around it, so other classes in the same package
     * can read or set dialogOpen directly.
     */
    boolean dialogOpen = false;
    private boolean paused = false;
    private boolean resumed = false;
    public boolean initialized = false;
    /**
     * The only float in the class given a non-zero start value. As a multiplier, 1.5F turns a step
     * of 10 into 15.
     */
    private float speedFactor = 1.5F;
    public int mode = 0;
    /**
     * A one-element array allocated for each instance. Its only slot is null until a Sprite is
     * stored there, and any index of 1 or higher throws ArrayIndexOutOfBoundsException.
     */
    public jp.co.cymevan.engine.Sprite[] catSprites = new jp.co.cymevan.engine.Sprite[ 1 ];
    /**
     * settings, counts and saveBuffer are zero-filled buffers created for each instance, with 10,
     * 50 and 300 elements. Valid indexes run from 0 to size minus 1.
     */
    public int[] settings = new int[10];
    public int[] counts = new int[50];
    public byte[] saveBuffer = new byte[300];
    /**
     * slotIds, slotFlags and slotLocked all have length 30, so one index from 0 to 29 addresses
     * the matching slot in each. Resizing one array without the others breaks that pairing.
     */
    public int[] slotIds = new int[30];
    public boolean[] slotFlags = new boolean[30];
    public boolean[] slotLocked = new boolean[30];
    /**
     * From here on, arrays have no initializer and stay null. Once assigned, the rows of a nested
     * array such as short[][] or int[][][] may have different lengths, so code should check each
     * row's length.
     */
    public short[][] catParams;
    public String[][] catTexts;
    public short[][] goodsParams;
    public int[] areaByPlace;
    public AnimationPlayer[] albumSlots;
    public String[] catNames;
    public byte[][] placeTable;
    public short[] goodsPrices;
    public short[] goodsCurrency;
    public String[] goodsNames;
    public jp.co.cymevan.engine.TextBitmap[] images;
    public jp.co.cymevan.engine.ImageAtlas[] catAtlases;
    public jp.co.cymevan.engine.ImageAtlas[] goodsAtlases;
    public jp.co.cymevan.engine.ImageAtlas[] uiAtlases;
    public jp.co.cymevan.engine.TextBitmap[] itemImages;
    public int[][][] catFrames;
    public int[][][] goodsFrames;
    public int[][] placePositions;
    public String[] memoTexts;
    public int[] memoIds;
    public long[] timestamps;
    public String[] giftTexts;
    public boolean adLoaded;
    public boolean noticeLoaded;
    public boolean reviewAsked;
    public String[] noticeTitles;
    public int[] noticeIds;
    public String[][] noticeBodies;
    public boolean[] catHidden;
    public int[] frames;
    public int[][] catVisits;
    public byte[] catStates;
    public byte[] goodsStates;
    public int[][] placeItems;
    public int[] imageSlotIndex;
    public int[] pageX;
    public int[] pageY;
    public int[] menuButtonPosition;
    /**
     * A three-level array, so layoutRects[a][b][c] needs non-null rows at both outer levels before
     * the innermost index can be read.
     */
    public int[][][] layoutRects;
    public int[] animOffsets;
    public int[] animWidths;
    public jp.co.cymevan.engine.TextBitmap[] weatherImages;
    public jp.co.cymevan.engine.TextBitmap[] shopImages;
    public int[][] shopRects;
    public int[][] shopLayout;
    public boolean[][] shopSoldOut;
    public int[][] shopPrices;
    public int[] animHeights;
    public String[] shopLabels;
    public int[] eventRounds;
    public int[] eventDurations;
    public jp.co.cymevan.engine.TextBitmap[] eventImages;
    public int[] giftIds;
    public int[] giftCounts;
    public int[] giftTypes;
    public int[] visitCounts;
    public int[] visitTimes;
    public int[] fishCounts;
    public int[] goldFishCounts;
    public int[] memoStates;
    public int[] catPowers;
    public boolean[] catUnlocked;
    public String[] catDescriptions;
    public String[] catPersonalities;
    public String[] goodsDescriptions;
    public String[] placeNames;
    public short[] catWeights;
    public short[] catRates;
    public short[] goodsSizes;
    public short[] goodsDurations;
    public short[] placeLimits;
    public short[] foodValues;
    public short[][] catPlaceTable;
    public int[] catPlaceCounts;
    public short[][] goodsPlaceTable;
    public int[] goodsPlaceCounts;
    public int[][] eventSchedule;
    public long[] eventTimes;
    public int[] eventFlags;
    public int[] eventIds;
    public short[][] motionTable;
    public int[][] motionFrames;
    public String[][] helpTexts;
    public boolean[][] helpSeen;
    public int[][] tutorialSteps;
    public int[][] tutorialRects;
    public int[] dialogIds;
    /**
     * rewardTable through optionValues are package-private and start null. The list booleans start
     * false, and listTop and listBottom start at 0.
     */
    int[] rewardTable;
    int[] bonusRects;
    String[] fileNames;
    String[] filePaths;
    int[] fileSizes;
    int[] fileDates;
    int[] listOrder;
    int[] listIndex;
    boolean[] listChecked;
    int[][] listRects;
    boolean listOpen;
    boolean listScrolling;
    boolean listDirty;
    boolean listLocked;
    boolean listWrapped;
    int listTop;
    int listBottom;
    String[] optionLabels;
    int[] optionValues;
    String statusText;
    private boolean[] pageVisited;
    /**
     * bgmOn and seOn are package-private and start false, while soundEnabled above starts true.
     */
    boolean bgmOn;
    boolean seOn;
    public int[] volumeLevels;
    private boolean muted;
    boolean loaded;
    private boolean saveRequested;
    private int[] weekDays;
    private String[][][] calendarTexts;
    private int[] dateParts;
    private int[] timeParts;
    private int[] alarmTimes;
    private boolean alarmSet;
    private boolean alarmFired;
    private int[][] alarmSlots;
    private int[][][] alarmRects;
    private boolean feeding;
    private int feedType;
    private boolean refilling;
    private int refillTimer;
    private int[][] bowlRects;
    private int[][][] bowlFrames;
    private int[][] yardRects;
    private int[][] roomRects;
    private int[][][] remodelFrames;
    private int[][] remodelRects;
    private boolean remodeling;
    int roomIndex;
    boolean roomChanged;
    public int roomCount;
    public boolean yardExpanded;
    public boolean roomExpanded;
    public int[] placeIds;
    public int[] placeOwners;
    public String[] placeLabels;
    public int[] placeTypes;
    public int[][] placeAnchors;
    public int[] placeOrder;
    private int[] catQueue;
    private int[][] catPositions;
    private jp.co.cymevan.engine.TextBitmap[] catShadows;
    private jp.co.cymevan.engine.TextBitmap[] catEffects;
    private int effectX;
    private int effectY;
    private float effectScale;
    private int[] effectFrames;
    private int[][] effectRects;
    private int panelX;
    private int panelY;
    private boolean panelHidden;
    /**
     * The URL strings start null. Joining a null String with + in Java gives the text "null"
     * instead of throwing, so baseUrl + "x" yields "nullx".
     */
    public String baseUrl;
    public String enqueteUrl;
    public String aikotobaUrl;
    public String dailyUrl;
    private String[] logTitles;
    private int[] logIds;
    private int[] logTimes;
    private String[] newsTitles;
    private int[] newsIds;
    private int[] newsDates;
    private int[][] newsRects;
    private int[][] newsIcons;
    private String[] menuLabels;
    private int[] menuIcons;
    private int[] sortKeys;
    private boolean[] filterFlags;
    private boolean filterActive;
    private boolean sortDescending;
    private boolean[] badgeFlags;
    private int[] badgeCounts;
    private int[][] badgeRects;
    private int[] tabIds;
    private jp.co.cymevan.engine.TextBitmap[] tabImages;
    private float[][] tabScales;
    private int[] tabOffsets;
    private boolean tabChanged;
    private int[] scrollStarts;
    private int[] scrollEnds;
    private boolean scrollLocked;
    private String[] shareTexts;
    private String shareTitle;
    private String shareUrl;
    private int[] photoIds;
    private int[] photoOrder;
    private int photoCount;
    private boolean photoSelected;
    private int photoPage;
    private boolean photoDeleting;
    private int[] passwordDigits;
    private int[] passwordInput;
    private int[] passwordMask;
    private String[] passwordTexts;
    private boolean passwordValid;
    private boolean passwordSent;
    private int passwordState;
    /**
     * Public and false by default until assigned.
     */
    public boolean isAppRunning;
    private String[] errorTexts;
    private int[] iconIds;
    private int[] iconOrder;
    private int iconCount;
    private String[] creditTexts;
    private int[] medalIds;
    private int[] medalCounts;
    private jp.co.cymevan.engine.TextBitmap[] medalImages;
    private int[] medalOrder;
    private String[] medalNames;
    private String[] medalDescriptions;
    private int[][] medalRects;
    /**
     * Public and null until assigned. Like the other engine and platform references, it must be
     * set before anything dereferences it.
     */
    public GActivity activity;
}
