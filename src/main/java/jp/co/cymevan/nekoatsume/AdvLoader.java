/*
 * Runs ad loading as a state machine that the caller moves forward by calling poll. startLoad
 * posts a task that requests the app ad list, or a campaign entry when the count is 0. poll then
 * parses the comma-separated reply and either fetches up to 16 icons, one request at a time, or
 * fetches a single campaign image. Network work runs on helper Runnables posted to the handler;
 * they write the shared fetchTask that poll reads, so poll returns -1 until a fetch task exists.
 * Decoded textures are kept in adImages and campaignImage and are released by releaseImages before
 * each new load.
 */
package jp.co.cymevan.nekoatsume;

import android.os.Handler;

import jp.co.cymevan.engine.TextBitmap;

public class AdvLoader {
    public GameScreen game;
    public Handler handler;
    public Runnable pendingTask;
    public HttpFetchTask fetchTask;
    public String imageUrl;

    String appName = "nekoatsume";
    private String baseUrl = "http://ads.example/app/appadv/";
    String appAdvUrl = "http://ads.example/app/appadv/get_appadv_url.php?getlimit=3&os=0&app=";
    String campaignAdvUrl = "http://ads.example/app/nekoatsume/get_camadv_url.php";

    public TextBitmap[] adImages;  // size 16
    public String[] iconNames;     // size 16
    public String[] adLinks;       // size 16

    /**
     * 0 idle, 1 waiting for the list reply, 2 finished (poll returns expectedCount), 3 no data
     * (poll returns 0), 4 start the next icon, 5 waiting for an icon, 6 waiting for the campaign
     * image.
     */
    private int state;
    /**
     * Slot of the next icon to fetch; it also advances past icons that failed.
     */
    private int loadIndex;
    /**
     * Number of ads parsed from the list; stays -1 until a list has been parsed.
     */
    private int expectedCount;
    int adCount;                   // number of ads to load

    public int campaignId;
    public TextBitmap campaignImage;
    public String adName;

    private String dataBuffer;     // parsing buffer

    public boolean loading;

    public AdvLoader(GameScreen g, Handler h, Runnable r) {
        this.adLinks = new String[16];
        this.iconNames = new String[16];
        this.adImages = new TextBitmap[16];
        this.game = g;
        this.handler = h;
        this.pendingTask = r;
        this.state = 0;
        this.loadIndex = 0;
        this.expectedCount = -1;
        this.campaignImage = null;
        this.loading = false;
    }

    /**
     * A first token of 100 or more is returned as-is as a campaign id, with its remaining tokens
     * left in dataBuffer for poll. Otherwise it reads that many id, icon and link triples, capped
     * at 16, and returns how many it stored. Every token must end with a comma:
     * "2,a,i1,l1,b,i2,l2," returns 2, while a missing comma or a non-number ends in the catch and
     * returns 0.
     */
    private int parseAdList(String data) {
        // Parse comma-separated ad data
        // Format: count, then for each ad: id, name, link
        dataBuffer = data;
        try {
            String countStr = readToken();
            int count = Integer.parseInt(countStr);
            if (count >= 100) return count;
            if (count > iconNames.length) count = iconNames.length;

            int i = 0;
            while (i < count) {
                // The id is read only to step past it; its value is not kept.
                String id = readToken();
                iconNames[i] = readToken();   // icon name
                adLinks[i] = readToken();     // link URL
                i++;
            }
            return i;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Removes a posted Runnable that has not run yet, so a queued older request cannot start after
     * a newer one is queued.
     */
    private void cancelPending() {
        if (pendingTask == null) return;
        if (handler != null) {
            handler.removeCallbacks(pendingTask);
        }
        pendingTask = null;
    }

    /**
     * Returns the text before the first comma and removes that text and the comma from dataBuffer;
     * with no comma left, indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
     */
    private String readToken() {
        // Read until next comma
        int comma = dataBuffer.indexOf(",");
        String token = dataBuffer.substring(0, comma);
        dataBuffer = dataBuffer.substring(comma + 1);
        return token;
    }

    /**
     * For icon name "abc" the URL is baseUrl + "icon/abc.png". Nulling fetchTask makes poll return
     * -1 until the posted task creates the new request, so an earlier result is never taken for
     * this icon.
     */
    private void loadIcon(int index) {
        // Load icon image from URL
        this.imageUrl = this.baseUrl;
        this.imageUrl = this.imageUrl + "icon/" + iconNames[index] + ".png";
        cancelPending();
        this.fetchTask = null;
        this.pendingTask = new AdvIconFetchTask(this);
        handler.post(this.pendingTask);
    }

    /**
     * Each texture is freed through game.touch and its reference nulled, so a second call frees
     * nothing twice.
     */
    public void releaseImages() {
        for (int i = 0; i < 16; i++) {
            if (adImages[i] != null) {
                game.touch.releaseTexture(adImages[i]);
                adImages[i] = null;
            }
        }
        if (campaignImage != null) {
            game.touch.releaseTexture(campaignImage);
            campaignImage = null;
        }
    }

    /**
     * A count of 0 asks for a campaign entry and may restart at any time; any other count is
     * accepted only while idle and is capped at 16, so 20 becomes 16.
     */
    public void startLoad(int count) {
        if (state == 0 || count == 0) {
            if (count > 16) count = 16;
            releaseImages();
            state = 1;
            loadIndex = 0;
            adCount = count;
            cancelPending();
            fetchTask = null;
            loading = true;
            this.pendingTask = new AdvStartTask(this);
            handler.post(this.pendingTask);
        }
    }

    /**
     * Advances at most one step per call and returns -1 while waiting, 0 when there is no data, 1
     * when the campaign image is ready, 999 when no campaign is to be shown, and otherwise the
     * number of ads.
     */
    public int poll() {
        if (fetchTask == null) return -1;

        switch (state) {
            case 0:
                return -1;

            case 1:
                if (fetchTask.pending) return -1;
                if (fetchTask.result == null || fetchTask.result.equals("")) {
                    state = 3;
                    return 0;
                }
                int res = parseAdList(fetchTask.result);
                if (res == 0) {
                    state = 3;
                    return 0;
                }
                // Below 100 the result is an ad count: 3 ads set expectedCount to 3 and move to
                // state 4.
                if (res < 100) {
                    expectedCount = res;
                    state = 4;
                    return -1;
                }
                // Ids of 900 and above give 999 without reading the threshold or the name.
                if (res >= 900) return 999;

                // The campaign is shown with a chance of threshold percent: nextInt(100) gives 0
                // to 99, so threshold 30 passes for draws 0 to 29, and 100 always passes.
                int threshold = Integer.parseInt(readToken());
                adName = readToken(); // ad name
                int r = game.random.nextInt(100);
                if (r >= threshold) return 999; // random check

                if (campaignImage != null) {
                    state = 2;
                    return 1;
                }
                loadCampaign(res);
                return -1;

            case 3:
                return 0;

            case 4:
                // Each icon takes two calls: this one posts the request and moves to state 5,
                // which then waits for the bytes.
                if (expectedCount > loadIndex) {
                    loadIcon(loadIndex);
                    state = 5;
                    return expectedCount;
                }
                state = 2;
                return loadIndex;

            case 5:
                if (fetchTask.pending) return expectedCount;
                // When no bytes came back the slot stays null; the index advances in both
                // branches, so the next icon is still tried.
                if (fetchTask.data == null) {
                    state = 4;
                } else {
                    // Only the first dataLength bytes are decoded.
                    adImages[loadIndex] = game.touch.decodeTexture(fetchTask.data, 0, fetchTask.dataLength);
                    state = 4;
                }
                loadIndex++;
                return expectedCount;

            case 6:
                if (fetchTask.pending) return -1;
                if (fetchTask.data == null) {
                    // Campaign image load failed
                    state = 3;
                    return -1;
                }
                // The old texture is freed before its reference is overwritten.
                if (campaignImage != null) {
                    game.touch.releaseTexture(campaignImage);
                    campaignImage = null;
                }
                campaignImage = game.touch.decodeTexture(fetchTask.data, 0, fetchTask.dataLength);
                state = 2;
                return 1;

            default:
                return expectedCount;
        }
    }

    public TextBitmap getAdImage(int index) {
        // The bound is the requested adCount, not the parsed expectedCount, so slots that were
        // never loaded return null.
        if (index >= adCount) return null;
        return adImages[index];
    }

    public String getAdLink(int index) {
        return adLinks[index];
    }

    /**
     * The campaign id becomes the image file name.
     */
    public void loadCampaign(int id) {
        // Id 123 requests baseUrl + "campaign/123.png". Nulling fetchTask keeps poll at -1 until
        // the posted task starts the new request.
        state = 6;
        campaignId = id;
        this.imageUrl = this.baseUrl;
        this.imageUrl = this.imageUrl + "campaign/" + campaignId + ".png";
        cancelPending();
        this.fetchTask = null;
        loading = true;
        this.pendingTask = new CampaignIconFetchTask(this);
        handler.post(this.pendingTask);
    }
}
