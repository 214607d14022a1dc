package jp.co.cymevan.nekoatsume;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import jp.co.cymevan.engine.GameActivity;
import jp.co.cymevan.nekoatsume.billing.BillingManager;
import jp.co.cymevan.nekoatsume.billing.RestoreListener;

/**
 * The start activity. It creates the GameScreen, makes it the content view and passes its
 * lifecycle on to the game loop (paused, inBackground). It holds what the game thread reads on
 * `activity.`: the text-input result, the feedback form, the handlers that run the game's
 * runnables on the UI thread, the interstitial ad and the billing state. The game thread polls
 * these fields while the UI thread writes them, so the flags are volatile.
 */
public class GActivity extends GameActivity {

	GameScreen gameScreen;

	// Text input: InputEditText, started for result with request code 1 (GameScreen
	// openMessageInput). busy stays true until its result is in resultText and resultCancelled.
	public volatile boolean busy;
	public volatile String resultText;
	public volatile boolean resultCancelled;

	// Feedback form (code menu button 39): InputTask opens it; while it is up inSendForm is set,
	// and on closing it leaves the name and the comment ("" when cancelled) here and clears busy.
	public volatile String nameInput = "";
	public volatile String commentInput = "";
	public volatile boolean inSendForm;
	EditText nameField;
	EditText commentField;

	/** The legal-notice web page of the coin shop. */
	public WebPageController webPage;

	/** The UI-thread handler that runs the game's runnables below. */
	public Handler handler;
	/** ConnectRunnable (GameScreen postConnectRunnable). */
	public Runnable connectTask;
	/** CompleteTask; also the first pending task of the campaign AdvLoader. */
	public Runnable completeTask;
	/** Never set: the first pending task of the other-apps AdvLoader. */
	public Runnable appAdTask;
	/** Never set: the first pending task of the flyer ExManager. */
	public Runnable flyerTask;
	/** ShowAdContainerRunnable or HideAdContainerRunnable. */
	public Runnable adContainerTask;
	/** InputTask. */
	public Runnable inputTask;

	/** Where the banner ad goes: shown while the info overlay is open, over the game screen. */
	FrameLayout adContainer;

	// The interstitial: PollTask loads it, AdStateListener sets interstitialLoaded when it has loaded,
	// CompleteTask shows it.
	public InterstitialAd interstitialAd;
	public AdRequest adRequest;
	public volatile boolean interstitialReady;
	public volatile boolean interstitialShown;
	public volatile boolean interstitialLoaded;
	public volatile boolean interstitialOpen;
	public volatile boolean adsDisabled;
	public volatile boolean shopHidden;
	public volatile boolean inBackground;

	// Billing: BillingSession posts ActionRunnable, which launches the purchase with
	// purchaseListener; purchaseState is 1 when bought, 2 when not.
	public BillingManager billingManager;
	public RestoreListener purchaseListener;
	public volatile int purchaseState;
	public int lastResultCode;
	public volatile boolean billingBusy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler(Looper.getMainLooper());

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdListener(new AdStateListener(this));
		adRequest = new AdRequest();
		purchaseListener = new PurchaseFinishedListener(this);

		adContainer = new FrameLayout(this);
		adContainer.setVisibility(View.GONE);

		gameScreen = new GameScreen(this);
		webPage = new WebPageController(this, gameScreen);
		setContentView(gameScreen);
	}

	/**
	 * The banner container goes back over the game screen each time the game screen becomes the
	 * content view again (after the web page or the feedback form).
	 */
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		if (view == gameScreen) {
			addContentView(adContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
	}

	/** Sets up billing once; GameScreen calls it from the title screen. */
	public void initBilling() {
		if (billingManager != null) {
			return;
		}
		billingManager = new BillingManager(this);
		billingManager.setup(new DismissListener(this));
	}

	/**
	 * The text-input activity's answer: OK brings the text under GETSTRING; anything else is a
	 * cancel. busy is cleared last, so the game thread sees the result once it sees busy false.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 1) {
			return;
		}
		if (resultCode == RESULT_OK && data != null) {
			resultText = data.getStringExtra("GETSTRING");
			resultCancelled = false;
		} else {
			resultText = null;
			resultCancelled = true;
		}
		busy = false;
	}

	/** Shows the feedback form in place of the game screen (InputTask, on the UI thread). */
	void openSendForm() {
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(this);
		title.setText("\u610f\u89c1\u30fb\u8981\u6c42");
		form.addView(title);

		nameField = new EditText(this);
		nameField.setSingleLine();
		nameField.setHint("\u540d\u5b57");
		nameField.setText(nameInput);
		nameField.setOnFocusChangeListener(new InputFocusListener(this));
		form.addView(nameField);

		commentField = new EditText(this);
		commentField.setMinLines(4);
		commentField.setHint("\u5185\u5bb9");
		commentField.setOnFocusChangeListener(new EditFocusHideListener(this));
		form.addView(commentField);

		Button send = new Button(this);
		send.setText("\u53d1\u9001");
		send.setOnClickListener(view -> closeSendForm(true));
		form.addView(send);

		Button back = new Button(this);
		back.setText("\u8fd4\u56de");
		back.setOnClickListener(view -> closeSendForm(false));
		form.addView(back);

		inSendForm = true;
		setContentView(form);
	}

	/** Closes the feedback form; a cancel leaves an empty comment, which the game does not send. */
	void closeSendForm(boolean send) {
		nameInput = nameField.getText().toString();
		commentInput = send ? commentField.getText().toString() : "";
		setContentView(gameScreen);
		busy = false;
	}

	/** Back on the open feedback form cancels it instead of reaching the game. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && inSendForm && busy) {
			closeSendForm(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
		inBackground = false;
		gameScreen.inBackground = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		gameScreen.paused = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		gameScreen.paused = true;
	}

	@Override
	public void onStop() {
		inBackground = true;
		gameScreen.inBackground = true;
		super.onStop();
	}

	/** The loop ends with the activity; its thread then releases the scene and stops. */
	@Override
	public void onDestroy() {
		gameScreen.running = false;
		super.onDestroy();
	}
}
