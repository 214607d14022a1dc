/*
 * Shows a web page over the game screen and checks whether its URL can be reached. A check runs on
 * a background task that reports through markLoaded or markFailed and clears the progress message
 * at the end. View changes are posted through a handler, and the last posted action is kept so
 * closeWebPage can cancel it. buildWebLayout must run before showWebPage or closeWebPage, since
 * both use the web view and container it creates.
 */
package jp.co.cymevan.nekoatsume;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

public class WebPageController {

	public GActivity activity;

	public GameScreen contentView;

	public boolean checking = false;

	public boolean hasMessage = false;

	public String message = "";

	public String title = "";

	public String url = "http://www.company.example/info/tokushou.html";

	public boolean loaded = false;

	public boolean failed = false;

	FrameLayout container = null;

	WebView webView = null;

	Button closeButton = null;

	public Handler handler = new Handler();

	public Runnable pendingAction;

	boolean pageReady = false;

	public WebPageController(GActivity activity, GameScreen contentView) {
		this.activity = activity;
		this.contentView = contentView;
	}

	/**
	 * Reports false when there is no active network at all.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null)
			return conMgr.getActiveNetworkInfo().isConnected();
		return false;
	}

	/**
	 * Returns 0 when a check is already running, 2 when offline and 1 when a new check has
	 * started. The checking flag stays set after a successful check and is cleared by markFailed
	 * or closeWebPage.
	 */
	public int startUrlCheck() {
		if (checking) {
			return 0;
		}
		if (!isOnline(activity)) {
			return 2;
		}
		checking = true;
		failed = false;
		new UrlCheckTask(this).execute(new Void[0]);
		return 1;
	}

	public void setMessage(String string) {
		message = string;
		hasMessage = true;
	}

	public void showContentView(GameScreen gameScreen) {
		contentView = gameScreen;
		// Keeping the posted runnable lets closeWebPage remove it if it has not run yet.
		handler.post(pendingAction = new ShowContentRunnable(this));
	}

	public void clearMessage() {
		hasMessage = false;
	}

	public void markLoaded() {
		loaded = true;
	}

	public void markFailed() {
		// Clearing checking here lets startUrlCheck begin again after a failure.
		loaded = false;
		checking = false;
		failed = true;
	}

	public void buildWebLayout() {
		container = new FrameLayout(activity.getApplicationContext());

		// create web view
		webView = new WebView(activity);
		container.addView(webView);

		// create close button
		closeButton = new Button(activity);
		closeButton.setText(" 閉じる ");
		closeButton.setTag("TAG_END");
		closeButton.setGravity(Gravity.RIGHT);
		closeButton.setOnClickListener(new CloseButtonListener(this));
		closeButton.setBackgroundColor(Color.argb(128, 200, 200, 200));

		// The button sizes to its text.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		closeButton.setLayoutParams(layoutParams);

		container.addView(closeButton);
	}

	public void showWebPage() {
		handler.post(pendingAction = new ShowWebViewRunnable(this));
	}

	public void closeWebPage() {
		// A blank page is loaded before the view is torn down so the old page stops showing.
		webView.loadUrl("about:blank");
		destroyWebView();
		// With no game screen to return to, the web layout stays and the flags are left unchanged.
		if (contentView != null) {
			activity.setContentView(contentView);
			pageReady = false;
			checking = false;
		}
		handler.removeCallbacks(pendingAction);
	}

	public void destroyWebView() {
		if (webView != null) {
			webView.stopLoading();
			webView.clearCache(true);
			webView.clearHistory();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			container.removeView(webView);
			webView.destroy();
		}
	}
}
