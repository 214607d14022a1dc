/*
 * Base activity that sends a fixed set of direction, confirm, menu, delete, shoulder and back keys
 * to a bound TouchSurface, and lets the hardware volume buttons control the music stream. A
 * subclass calls bind to attach the surface. Until then, every key event falls through to the
 * default Activity handling. The lifecycle overrides only forward to Activity, and onStop also
 * prints a marker line.
 */
package jp.co.cymevan.engine;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

public class GameActivity extends Activity {
	
	public GameActivity() {
		super();
	}

	/**
	 * Stays null until bind runs. Both key handlers test it to choose between forwarding a key and
	 * the default Activity handling.
	 */
	private	TouchSurface	touchSurface	= null;
	private	GameLoopView	gameLoop		= null;
	
	/**
	 * gameLoopViewとTouchSurfaceを紐づけます。
	 * @param	gameLoop_
	 * @param	touchSurface_
	 */
	protected void	bind( GameLoopView gameLoop_, TouchSurface touchSurface_ )
	{
		// Only the surface reference affects behaviour. Setting it switches key routing on for
		// later key events.
		touchSurface	= touchSurface_;
		
		//	現状は使いません。
		gameLoop		= gameLoop_;
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        //	音声ボリューム調整ボタンを操作時に、音楽・音声のボリューム操作を可能にする
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
    }
    
    /**
     * ●アクティビティを閉じるとき(戻るキーが押された場合等)
     */
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean	result	= false;
    	
    	// With no surface bound, the key goes straight to Activity, so BACK keeps its default
    	// behaviour of finishing the activity.
    	if( touchSurface == null ) {
    		result = super.onKeyDown(keyCode, event);
    	}
    	else {
	    	switch( keyCode ) {
	    	case KeyEvent.KEYCODE_DPAD_LEFT:
	    	case KeyEvent.KEYCODE_DPAD_RIGHT:
	    	case KeyEvent.KEYCODE_DPAD_UP:
	    	case KeyEvent.KEYCODE_DPAD_DOWN:
	    	case KeyEvent.KEYCODE_ENTER:
	    	case KeyEvent.KEYCODE_DPAD_CENTER:
	    	case KeyEvent.KEYCODE_MENU:
	    	case KeyEvent.KEYCODE_DEL:
	    	case KeyEvent.KEYCODE_BUTTON_L1:
	    	case KeyEvent.KEYCODE_BUTTON_R1:
	    	// BACK is in the forwarded set, so once a surface is bound, returning true keeps
	    	// Activity from running its own back handling. Closing the screen is then up to the
	    	// surface.
	    	case KeyEvent.KEYCODE_BACK:
	    		touchSurface.onKeyDown( keyCode );
	    		result	= true;
	    		break;
	    		
	    	// Keys outside the list, such as the volume keys, still reach Activity, so volume
	    	// control keeps working.
	    	default:
	    		result	= super.onKeyDown( keyCode, event );
	    	}
    	}
    	
    	return	result;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	
		boolean	result	= false;
    	
    	if( touchSurface == null ) {
    		result	= super.onKeyUp( keyCode, event );
    	}
    	else {
	    	// The same eleven keys are forwarded on release as on press, so the surface sees
	    	// matched down and up events for each of them.
	    	switch( keyCode ) {
	    	case KeyEvent.KEYCODE_BACK:		//	戻る

	    	case KeyEvent.KEYCODE_DPAD_LEFT:
	    	case KeyEvent.KEYCODE_DPAD_RIGHT:
	    	case KeyEvent.KEYCODE_DPAD_UP:
	    	case KeyEvent.KEYCODE_DPAD_DOWN:
	    	case KeyEvent.KEYCODE_ENTER:
	    	case KeyEvent.KEYCODE_DPAD_CENTER:
	    	case KeyEvent.KEYCODE_MENU:
	    	case KeyEvent.KEYCODE_DEL:
	    	case KeyEvent.KEYCODE_BUTTON_L1:
	    	case KeyEvent.KEYCODE_BUTTON_R1:
	    		touchSurface.onKeyUp( keyCode );
	    		result	= true;
	    		break;
	    		
	    	default:
	    		result	= super.onKeyUp( keyCode, event );
	    	}
    	}
    	
    	return	result;
    }


    @Override
	public void onPause() {
		super.onPause();
	}


    @Override
	public void onRestart() {
		super.onRestart();
	}


    @Override
	public void onResume() {
		super.onResume();
	}


    /* (非 Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
    	// Writes to standard output before the superclass stop handling runs.
    	System.out.println("★ stop ★");
    	super.onStop();
    }
}
