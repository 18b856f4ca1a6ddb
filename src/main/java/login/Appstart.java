/*
 * Shows the welcome layout, waits 2.5 seconds on a background thread, then opens Loginview and
 * closes itself. Pressing Back during the wait cancels this and shuts the app down instead.
 */
package login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.example.device_system.R;

import tordavik.MyApplication;

public class Appstart extends Activity {
	private Runthread runthread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		runthread = new Runthread();
		runthread.start();
	}
	
	private class Runthread extends Thread{//程序启动线程
		@Override
		public void run() {
			try {
				// An interrupt during this 2500 ms sleep throws InterruptedException, which skips
				// the start of Loginview.
				sleep(2500);
				Intent intent = new Intent();
				intent.setClass(Appstart.this, Loginview.class);
				startActivity(intent);
				finish();
			} catch (InterruptedException e) {}
		};
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (runthread != null) {
							runthread.interrupt();
							runthread = null;
						}
						MyApplication.getInstance().onDestory();
						finish();
						// Returning true consumes Back, so the default handling does not also run.
						return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
