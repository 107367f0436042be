/*
 * Shows the splash layout without a title bar for 2500 ms, then opens Login_view and finishes.
 */
package pelravel.pac;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class Top_view extends Activity{
	private Handler hdl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_lay);
		
		hdl = new Handler();
		 
		 // 2500ms遅延させる
		 hdl.postDelayed(new splashHandler(), 2500);
	}

	// 遅延前に閉じられたらログイン画面を開かない
	@Override
	protected void onDestroy() {
		hdl.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Runs on the main thread through the Handler, and finish() keeps the splash out of the back
	 * stack.
	 */
	class splashHandler implements Runnable {
		 public void run() {
			 Intent intent = new Intent(getApplication(), Login_view.class);
		  // 別画面のアクティビティを起動
				startActivity(intent);
				finish();
		 }
	}
}
