/*
 * Builds the main game view by passing the activity to GameLoopView, then giving every field of
 * GameScreen either a zeroed fixed-size buffer or a constant lookup table. Most state is kept in
 * parallel arrays that share one length, so a single index (0..149, 0..199, 0..299 and so on)
 * reaches the same record in each of them, and code that uses them must keep those indices in
 * range and consistent. Several tables mark empty or ended entries with -1, or put a count in the
 * first element, instead of storing a separate length. The activity field is set last, after all
 * tables exist.
 */
package jp.co.cymevan.nekoatsume;

import java.lang.reflect.Array;
import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.Sprite;
import jp.co.cymevan.engine.TextBitmap;

/**
 * State is held in public or package-private arrays, so other classes read and write these buffers
 * directly. Changing an array's size in the constructor changes the valid index range for every
 * caller.
 */
public class GameScreen extends GameLoopView {
    int stateCounter;
    /**
     * Rows are indexed 0..149, like the many other 150-length arrays below. Each row holds nine
     * shorts, all zero until filled.
     */
    public short[][] catParams;
    /**
     * The constructor creates only the 19 outer slots, and each row stays null until it is
     * assigned, so textGroups[i][j] throws NullPointerException before row i is set. valueGroups
     * and groupCounts use the same 19-slot outer index.
     */
    public String[][] textGroups;
    public short[][] valueGroups;
    /**
     * Has the same length, 352, as images, so an index valid in one array is valid in the other.
     */
    public int[] imageStates;
    /**
     * Zero length, as are extraNames and bytePairs: any element access throws
     * ArrayIndexOutOfBoundsException until the field is replaced with a longer array.
     */
    public AnimationPlayer[] animationPlayers;
    public String[] extraNames;
    public byte[][] bytePairs;
    public short[] shortBuffer;
    public short[] itemSizes;
    public String[] menuLabels;
    public TextBitmap[] images;
    public Sprite[] mainSprites;
    public Sprite[] uiSprites;
    public Sprite[] catSprites;
    public TextBitmap[] catImages;
    public int[][][] layoutTables;
    public int[][][] pointTable;
    public int[][] album;
    public String[] messageTexts;
    public int[] groupCounts;
    public long[] timestamps;
    public String[] currentText;
    public boolean dataLoaded;
    public boolean catPresent;
    public boolean busy;
    /**
     * itemNames, dialogIds, dialogPairs, dialogRead, animIndex, animFrameIds, itemTypes,
     * dialogStates, dialogOrder and dialogShown are all sized 300, so any index in 0..299 is valid
     * across all of them.
     */
    public String[] itemNames;
    public int[] dialogIds;
    public String[][] dialogPairs;
    public boolean[] dialogRead;
    public int[] animIndex;
    public int[][] animFrameIds;
    public byte[] itemTypes;
    public byte[] dialogStates;
    /**
     * Has one 10-int row for each of the 210 entries in counts.
     */
    public int[][] recordTable;
    public int[] counts;
    /**
     * guestIds, guestStates, guestTimers, extras and the outer level of catLayouts all hold 200
     * entries and share the index range 0..199.
     */
    public int[] guestIds;
    public int[] guestStates;
    public int[] guestTimers;
    public int[][][] catLayouts;
    public int[] extras;
    public int[] achievementFlags;
    public TextBitmap[] itemImages;
    public TextBitmap[] bitmaps;
    /**
     * animFrames, animTimes, animFlags and animIndices share a 20-by-200 shape. Their first index
     * matches the 20-length animSpeeds, animNames, animDelays and animLoops.
     */
    public int[][] animFrames;
    public int[][] animTimes;
    public boolean[][] animFlags;
    public int[][] animIndices;
    public int[] animSpeeds;
    public String[] animNames;
    public int[] animDelays;
    public int[] animLoops;
    public TextBitmap[] animSprites;
    public int[] animOffsets;
    public int[] animWidths;
    public int[] animHeights;
    public int[] animStarts;
    public int[] animEnds;
    public int[] animSteps;
    public int[] animPhases;
    public int[] animGroups;
    public int[] animOrders;
    public boolean[] unlockedFlags;
    public String[] baseNames;
    public String[] catInfo;
    public String[] catNames2;
    public String[] itemNames2;
    public short[] nekoSpecialIds;
    public short[] catImageIds;
    public short[] catScores;
    public short[] catIndex;
    public short[] frameCounts;
    public short[] frameDelays;
    public short[][] frameRects;
    public int[] slotCounts;
    /**
     * Rows line up with the other 150-entry arrays. Each row holds 200 shorts, for 30,000 shorts
     * (60,000 bytes of element data) in total.
     */
    public short[][] chanceTable;
    public int[] eventRounds;
    public int[][] itemPrices;
    public long[] lastPlayed;
    public int[] itemCounts;
    public int[] itemWeights;
    public short[][] affinityTable;
    /**
     * itemIds, labels3, labelEnabled, itemHeights and imageIndices share a 30-by-64 shape.
     * itemCounts2 has one entry for each of the 30 rows.
     */
    public int[][] itemIds;
    public String[][] labels3;
    public boolean[][] labelEnabled;
    public int[][] itemHeights;
    public int[][] imageIndices;
    public int[] itemCounts2;
    int[] pageX;
    /**
     * itemIds2, eventTexts, eventFiles, eventIds2, types, catIds, catIndices and activePositions
     * are all length 50 and share the index range 0..49.
     */
    int[] itemIds2;
    String[] eventTexts;
    String[] eventFiles;
    int[] eventIds2;
    int[] types;
    int[] catIds;
    int[] catIndices;
    boolean[] activePositions;
    int[][] holidayDates;
    boolean albumActive;
    boolean buttonsShown;
    boolean deleteHinted;
    boolean helpShown;
    boolean bottomBadgeShown;
    int cycle;
    int albumIndex;
    String[] helpLabels;
    int[] helpOrder;
    String version;
    private boolean[] canOpen;
    boolean adShown;
    boolean adLoaded;
    public int[] cells;
    private boolean isMenuOpen;
    boolean flashRequested;
    private boolean isCheckingUpdate;
    private int[] backgroundIds;
    private String[][][] haikeiImageNames;
    private int[] haikeiCounts;
    private int[] roomOrder;
    private int[] itemLevels2;
    private boolean canExit;
    private boolean canConfirm;
    private int[][] buttonLayouts;
    private int[][][] choiceTable3;
    private boolean dialogOpen;
    private int holdFrames;
    private boolean isDragging;
    /**
     * Starts at -1, which is outside every array's range, together with isDragging false and
     * holdFrames 0. An index must be stored here before it is used to read an array.
     */
    private int dragIndex;
    private int[][] drawOrder;
    private int[][][] coordinateSets;
    private int[][] roomSlotTypes;
    private int[][] roomOffsets;
    private int[][][] eventTable2;
    private int[][] roomOrnamentPos;
    private boolean busy4;
    int currentStage;
    boolean blocked;
    public int cursor;
    public boolean active;
    public boolean isReady;
    public int[] catFlags;
    public int[] itemLevels;
    public String[] albumNames2;
    public int[] catFlags2;
    public int[][] frames;
    public int[] imageSlotIndex;
    private int[] unlockedFlags2;
    private int[][] panelPositions;
    private TextBitmap[] cachedBitmaps;
    private TextBitmap[] itemImages2;
    private int deleteX;
    private int deleteY;
    private float alphaScale;
    private int[] iconIds;
    private int[][] gridPositions;
    private int pageIndex;
    private int hoverIndex;
    private boolean fromTitle;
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
    private int[][] bestScores;
    private int[][] cellPositions;
    private String[] coinPackLabels;
    private int[] coinPackIds;
    private int[] dialogOrder;
    private boolean[] dialogShown;
    private boolean editing;
    private boolean exitRequested2;
    private boolean[] isSelected;
    private int[] messageIds;
    private int[][] messageTriggers;
    private int[] layout;
    private TextBitmap[] iconBitmaps;
    private float[][] animationScales;
    private int[] g_cat_root_lut;
    private boolean finished;
    private int[] homeButtonPosition;
    private int[] menuButtonPosition;
    private boolean isAppRunning;
    private String[] otherAppPackages;
    private String lastUser;
    private String lastMessage;
    private int[] bonusRects;
    private int[] rewardTable;
    /**
     * fadeStart and fadeTotal both start at -1 while fading is false. Code that computes progress
     * from them must check fading first, or it will work with negative values.
     */
    private int fadeStart;
    private boolean fading;
    private int fadeTotal;
    private boolean isPlayingBgm;
    private int[] bestIndices;
    private int[] spriteIndices;
    private int[] eventDurations;
    private String[] messageLines;
    private boolean busy5;
    private boolean isAdShown;
    private int cooldown;
    public boolean busy3;
    private String[] creditNames;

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
        catParams = (short[][]) Array.newInstance(Short.TYPE, iArr);
        textGroups = new String[19][];
        valueGroups = new short[19][];
        imageStates = new int[352];
        animationPlayers = new AnimationPlayer[0];
        extraNames = new String[0];
        // Dimensions 0 and 2 give an outer array of length zero. No two-byte rows are ever
        // created, because there are no rows to hold them.
        bytePairs = (byte[][]) Array.newInstance(Byte.TYPE, 0, 2);
        shortBuffer = new short[32];
        itemSizes = new short[]{0, 3, 1, 2};
        menuLabels = new String[12];
        images = new TextBitmap[352];
        mainSprites = new Sprite[4];
        uiSprites = new Sprite[131];
        catSprites = new Sprite[150];
        catImages = new TextBitmap[48];
        layoutTables = new int[1][][];
        // With iArr now {3, 17, 2}, pointTable becomes 3 blocks of 17 rows of two ints each, which
        // is 102 zeroed values.
        iArr = new int[]{3, 17, 2};
        pointTable = (int[][][]) Array.newInstance(Integer.TYPE, iArr);
        int[] iArr2 = new int[]{3, 4};
        album = (int[][]) Array.newInstance(Integer.TYPE, iArr2);
        messageTexts = new String[90];
        groupCounts = new int[19];
        timestamps = new long[2];
        currentText = new String[1];
        dataLoaded = false;
        catPresent = false;
        busy = false;
        itemNames = new String[300];
        dialogIds = new int[300];
        // 300 rows of two Strings, all null until set, so callers must handle null before calling
        // String methods on an element.
        dialogPairs = (String[][]) Array.newInstance(String.class, new int[]{300, 2});
        dialogRead = new boolean[300];
        animIndex = new int[300];
        animFrameIds = (int[][]) Array.newInstance(Integer.TYPE, new int[]{300, 3});
        itemTypes = new byte[300];
        dialogStates = new byte[300];
        recordTable = (int[][]) Array.newInstance(Integer.TYPE, new int[]{210, 10});
        counts = new int[210];
        guestIds = new int[200];
        guestStates = new int[200];
        guestTimers = new int[200];
        // 200 records of 6 rows by 3 ints, which is 3,600 zeroed ints.
        catLayouts = (int[][][]) Array.newInstance(Integer.TYPE, new int[]{200, 6, 3});
        extras = new int[200];
        achievementFlags = new int[46];
        itemImages = new TextBitmap[120];
        bitmaps = new TextBitmap[120];
        // All four 20-by-200 tables are created with the same dimension values. A (group, step)
        // pair that is valid in one of them is therefore valid in the other three.
        animFrames = (int[][]) Array.newInstance(Integer.TYPE, new int[]{20, 200});
        animTimes = (int[][]) Array.newInstance(Integer.TYPE, new int[]{20, 200});
        animFlags = (boolean[][]) Array.newInstance(Boolean.TYPE, new int[]{20, 200});
        animIndices = (int[][]) Array.newInstance(Integer.TYPE, new int[]{20, 200});
        animSpeeds = new int[20];
        animNames = new String[20];
        animDelays = new int[20];
        animLoops = new int[20];
        animSprites = new TextBitmap[12];
        // The nine 200-length animation arrays from animOffsets to animOrders are parallel and
        // share the index range 0..199.
        animOffsets = new int[200];
        animWidths = new int[200];
        animHeights = new int[200];
        animStarts = new int[200];
        animEnds = new int[200];
        animSteps = new int[200];
        animPhases = new int[200];
        animGroups = new int[200];
        animOrders = new int[200];
        unlockedFlags = new boolean[150];
        baseNames = new String[150];
        catInfo = new String[150];
        catNames2 = new String[150];
        itemNames2 = new String[150];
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
        eventRounds = new int[200];
        itemPrices = (int[][]) Array.newInstance(Integer.TYPE, new int[]{150, 3});
        lastPlayed = new long[150];
        itemCounts = new int[150];
        itemWeights = new int[150];
        affinityTable = (short[][]) Array.newInstance(Short.TYPE, new int[]{100, 4});
        // The four 30-by-64 tables and labels3 are built with identical dimensions, so a (row,
        // column) pair carries across all of them.
        itemIds = (int[][]) Array.newInstance(Integer.TYPE, new int[]{30, 64});
        labels3 = (String[][]) Array.newInstance(String.class, new int[]{30, 64});
        labelEnabled = (boolean[][]) Array.newInstance(Boolean.TYPE, new int[]{30, 64});
        itemHeights = (int[][]) Array.newInstance(Integer.TYPE, new int[]{30, 64});
        imageIndices = (int[][]) Array.newInstance(Integer.TYPE, new int[]{30, 64});
        itemCounts2 = new int[30];
        pageX = new int[3];
        itemIds2 = new int[50];
        eventTexts = new String[50];
        eventFiles = new String[50];
        eventIds2 = new int[50];
        types = new int[50];
        catIds = new int[50];
        catIndices = new int[50];
        activePositions = new boolean[50];
        // 100 rows of three ints, zeroed. affinityTable also has 100 rows but holds four shorts
        // per row.
        holidayDates = (int[][]) Array.newInstance(Integer.TYPE, new int[]{100, 3});
        albumActive = false;
        buttonsShown = false;
        deleteHinted = false;
        helpShown = false;
        bottomBadgeShown = false;
        cycle = 0;
        albumIndex = 0;
        helpLabels = new String[5];
        helpOrder = new int[5];
        version = "";
        canOpen = new boolean[2];
        adShown = false;
        adLoaded = false;
        // RGB colour palette
        cells = new int[]{0, 16777215, 16711680, 255, 3000621, 16776960, 46335, 16714480, 15754480, 15731440, 8421504, 8529485, 16753408};
        isMenuOpen = false;
        flashRequested = false;
        isCheckingUpdate = false;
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
        itemLevels2 = new int[]{9, 11};
        canExit = false;
        canConfirm = false;
        // Nine fixed pairs of two ints each. Callers read element [0] and [1] from every row.
        buttonLayouts = new int[][]{new int[]{261, 48}, new int[]{258, 3}, new int[]{256, 5}, new int[]{267, 6}, new int[]{264, 9}, new int[]{263, 4}, new int[]{268, 7}, new int[]{262, 26}, new int[]{266, 47}};
        // Has ten rows, each a list of pairs ended by a one-element {-1}. Rows 1 through 7 contain
        // only that terminator, so they list nothing. A reader must test element [0] against -1
        // before reading [1], because the terminator has length 1. For example, row 8 gives the
        // pairs {257, 8} and {271, 37} before it stops.
        choiceTable3 = new int[][][]{new int[][]{new int[]{270, 2}, new int[]{252, 49}, new int[]{269, 35}, new int[]{-1}}, new int[][]{new int[]{-1}}, new int[][]{new int[]{-1}}, new int[][]{new int[]{-1}}, new int[][]{new int[]{-1}}, new int[][]{new int[]{-1}}, new int[][]{new int[]{-1}}, new int[][]{new int[]{-1}}, new int[][]{new int[]{257, 8}, new int[]{271, 37}, new int[]{-1}}, new int[][]{new int[]{257, 8}, new int[]{271, 37}, new int[]{260, 44}, new int[]{-1}}};
        dialogOpen = false;
        holdFrames = 0;
        isDragging = false;
        dragIndex = -1;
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
        busy4 = false;
        currentStage = 0;
        blocked = false;
        cursor = 0;
        active = false;
        isReady = false;
        catFlags = new int[150];
        itemLevels = new int[150];
        albumNames2 = new String[150];
        catFlags2 = new int[150];
        frames = (int[][]) Array.newInstance(Integer.TYPE, new int[]{150, 200});
        imageSlotIndex = new int[150];
        unlockedFlags2 = new int[150];
        // Four x,y positions in two columns (28 and 330). cellPositions uses the same columns, but
        // its second row is at 416 instead of 434.
        panelPositions = new int[][]{new int[]{28, 118}, new int[]{330, 118}, new int[]{28, 434}, new int[]{330, 434}};
        cachedBitmaps = new TextBitmap[96];
        itemImages2 = new TextBitmap[150];
        deleteX = 460;
        deleteY = 633;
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
        bestScores = (int[][]) Array.newInstance(Integer.TYPE, new int[]{10, 30});
        cellPositions = new int[][]{new int[]{28, 118}, new int[]{330, 118}, new int[]{28, 416}, new int[]{330, 416}};
        // coinPackLabels and coinPackIds are parallel arrays: label i goes with id 242 + i.
        coinPackLabels = new String[]{"50金", "120金", "200金", "300金"};
        coinPackIds = new int[]{242, 243, 244, 245};
        dialogOrder = new int[300];
        dialogShown = new boolean[300];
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
        animationScales = (float[][]) Array.newInstance(Float.TYPE, new int[]{16, 5});
        g_cat_root_lut = new int[16];
        finished = false;
        homeButtonPosition = new int[]{226, 384};
        menuButtonPosition = new int[]{226, 494};
        isAppRunning = false;
        otherAppPackages = new String[]{"jp.co.cymevan.mogurush", "jp.co.cymevan.gekkan_first", "jp.co.cymevan.gekkan_1312"};
        lastUser = "";
        lastMessage = "";
        // 40 ints, read as 20 pairs. The first seven pairs start with 0 and the remaining thirteen
        // with 1. The second values fall 80, 60, 40, 20, 5, -5, -10, then become -5 once and 0
        // after that.
        bonusRects = new int[]{0, 80, 0, 60, 0, 40, 0, 20, 0, 5, 0, -5, 0, -10, 1, -5, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0};
        // Never increases from one entry to the next. Indices 0 to 5 give 200, then the values
        // drop 180, 150, 120, 90, 60, 40, 20, 10, 5 and reach 0 at index 15, staying 0 to the end.
        rewardTable = new int[]{200, 200, 200, 200, 200, 200, 180, 150, 120, 90, 60, 40, 20, 10, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        fadeStart = -1;
        fading = false;
        fadeTotal = -1;
        isPlayingBgm = false;
        bestIndices = new int[3];
        // The values 339 to 344 are all below 352, so they are valid indices into images and
        // imageStates.
        spriteIndices = new int[]{339, 340, 341, 342, 343, 344};
        // 18 values in six groups of three. The first three groups repeat 35, 44, 24 and the last
        // three repeat 29, 36, 20.
        eventDurations = new int[]{35, 44, 24, 35, 44, 24, 35, 44, 24, 29, 36, 20, 29, 36, 20, 29, 36, 20};
        messageLines = new String[4];
        busy5 = false;
        isAdShown = false;
        cooldown = 0;
        busy3 = false;
        creditNames = new String[4];
        // Holds six ints, twice the length of creditOffsets.
        creditIndices = new int[]{62, 260, 130, 420, 350, 420};
        creditOffsets = new int[3];
        creditCount = 0;
        creditLabels = new String[100];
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
}
