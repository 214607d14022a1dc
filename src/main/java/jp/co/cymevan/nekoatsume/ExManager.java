/*
 * Makes one text request at a time and hands back the comma-separated reply token by token. start
 * posts an ExConnectTask that fills task. poll returns -1 until that task finishes, then goes back
 * to idle and returns 0 for an empty or null reply, or 1 after keeping the text for readToken and
 * readInt, which each use up the text to the next comma.
 */
package jp.co.cymevan.nekoatsume;

import android.os.Handler;

public class ExManager {
    public GameScreen game;
    public Handler handler;
    public Runnable pendingTask;
    public HttpFetchTask task;
    private int state;
    public String exUrl;
    private String pendingData;

    public ExManager(GameScreen g, Handler h, Runnable r) {
        this.game = g;
        this.handler = h;
        this.pendingTask = r;
        this.state = 0;
    }

    private void cancelPending() {
        if (pendingTask == null) return;
        if (handler != null) {
            handler.removeCallbacks(pendingTask);
        }
        pendingTask = null;
    }

    /**
     * Empty hook called by start before the request is queued.
     */
    public void onStart() {
    }

    public void start(String url) {
        // Calls made while a request is running are ignored; state returns to 0 only when poll
        // sees the task finish.
        if (state != 0) return;
        this.onStart();
        state = 1;
        cancelPending();
        task = null;
        exUrl = url;
        this.pendingTask = new ExConnectTask(this);
        handler.post(this.pendingTask);
    }

    public int poll() {
        // Stays -1 until the posted ExConnectTask has created task.
        if (task == null) return -1;
        switch (state) {
            case 1:
                if (task.pending) return -1;
                state = 0;
                if (task.result == null || task.result.equals("")) {
                    return 0;
                }
                pendingData = task.result;
                return 1;
        }
        return -1;
    }

    public String readToken() {
        if (pendingData == null) return null;
        int comma = pendingData.indexOf(",");
        String token = pendingData.substring(0, comma);
        pendingData = pendingData.substring(comma + 1);
        return token;
    }

    /**
     * A non-numeric token is still used up and gives -1, as does a null buffer, so -1 cannot be
     * told apart from a literal "-1" token.
     */
    public int readInt() {
        if (pendingData == null) return -1;
        int comma = pendingData.indexOf(",");
        String token = pendingData.substring(0, comma);
        pendingData = pendingData.substring(comma + 1);
        try {
            return Integer.parseInt(token);
        } catch (Exception e) {
            return -1;
        }
    }
}
