package jp.solvolin.blog_lite.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.Window;

import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.framework.BlogActivity_Base;

/**
 * This is the class for the splash screen
 */
public class SplashActivity extends BlogActivity_Base {

	
	
	/** 
	 * load splash view data at first
	 */
	@Override
	protected void beforeInitialize() {
		// requestWindowFeature below has to run before setContentView, so the order of these steps
		// is fixed.
		super.beforeInitialize();
		/* Delete title bar */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* draw splash view layout */
		setContentView(R.layout.splash);
	}
	/**
	 * delayFinish after about 2 seconds
	 */
	@Override
	protected void initialize() {
		// The splash stays for 2000 ms before MyTopActivity opens.
		delayFinish(2000);
	}
	
	/**
	 * cycle: when splash activity is going to finish
	 */
	@Override
	protected void destraction() {
		// NOP
	}
	
	
	/**
	 * 
	 * @param _msec_sec mili second
	 */
	private final void delayFinish(final int _msec_sec) {
		// The Handler posts to the UI thread that created it. finish() after startActivity keeps
		// the splash off the back stack.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				/* MyTopActivityへ遷移 */
				startActivity(new Intent(SplashActivity.this, MyTopActivity.class));
				/* finish Splash-Activity */
				finish();
			}
		}, _msec_sec);
	}
}
