/*
 * Reports the phone's GPS position to a ride-share server every three seconds while sending is on,
 * and posts a riding or finished status whenever the mode radio changes. onCreate reads the
 * logged-in id and account from SQLite into d_id and db_acc. send_start starts a Timer running
 * send_task and registers for GPS fixes; onLocationChanged stores digit-only coordinates in the
 * static lat and lng fields, which send_task reads through the static getters. send_fg records
 * whether sending is on: onPause stops the timer and listener and onResume restarts them, while
 * with sending off onPause finishes the activity.
 */
package pelravel.pac;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Pelravel_main extends Activity implements LocationListener {

	private TextView acc;
	private TextView status;
	private TextView n_lat;
	private TextView n_lng;
	private RadioGroup mode;
	private LocationManager locman;
	/**
	 * Static so the static send_task can read them; each holds the coordinate text with its
	 * decimal point removed, and both stay null until the first fix.
	 */
	private static String lat;
	private static String lng;

	/**
	 * Zero means no account row has been read; send_start refuses to start sending while it is
	 * zero.
	 */
	private static int d_id = 0;

	/**
	 * 1 while sending is on, 0 otherwise; onPause, onResume and onDestroy branch on it.
	 */
	private int send_fg = 0;
	/**
	 * 1 for "相乗り中", 0 for "相乗り終了"; status_change posts this value as the status.
	 */
	private int select_b = 0;
	private String db_acc;
	private Timer send_timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelravel_lay);
		System.out.println("-------create-------");
		locman = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		acc = (TextView) findViewById(R.id.driver);
		status = (TextView) findViewById(R.id.status_text);
		n_lat = (TextView) findViewById(R.id.lat_data);
		n_lng = (TextView) findViewById(R.id.lng_data);
		mode = (RadioGroup) findViewById(R.id.r_mode);

		account_get();
		acc.setText(db_acc);

		send_fg = 0;

		// モード変更ボタン処理
		mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The mode is chosen by comparing the button's label text. A label matching
				// neither string leaves select_b unchanged but still posts it.
				RadioButton r_mode = (RadioButton) findViewById(checkedId);
				if (r_mode.isChecked() == true) {
					if (r_mode.getText().toString().equals("相乗り中")) {
						select_b = 1;
					} else if (r_mode.getText().toString().equals("相乗り終了")) {
						select_b = 0;
					}
					status_change();
				}

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pelravel_main, menu);
		return true;
	}

	// メニュー
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			Intent intent = new Intent(getApplication(), Login_view.class);
			startActivity(intent);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	// sqliteからID、アカウントを取得
	public void account_get() {
		// ヘルパーオブジェクトを作成
		Account_data helper = new Account_data(this);
		// DBを取得
		SQLiteDatabase db = helper.getReadableDatabase();
		StringBuilder sql_sb = new StringBuilder();
		sql_sb.append(" SELECT");
		sql_sb.append(" id,account");
		sql_sb.append(" FROM account_tbl");
		Cursor cursor = db.rawQuery(sql_sb.toString(), null);

		// If several rows exist, the last one read wins; with no rows, d_id and db_acc keep their
		// previous values.
		while (cursor.moveToNext()) {
			d_id = cursor.getInt(0);
			db_acc = cursor.getString(1);
			Log.d("data1", String.valueOf(d_id));
			Log.d("data2", db_acc);
		}
		cursor.close();

		db.close();
	}

	// start処理
	public void send_start(View v) {
		status.setText("送信中");
		if (d_id == 0) {
			Toast toast = Toast.makeText(this, "送信前にログインを行ってください",
					Toast.LENGTH_SHORT);
			toast.show();
		} else {
			// The guard stops repeated taps from starting a second Timer or registering the GPS
			// listener twice.
			if (send_fg == 0) {
				System.out.println("-------userstart-------");
				send_fg = 1;
				send_timer = new Timer();
				// Zero delay and a 3000 ms period run the task at once and then every three
				// seconds, on the Timer's own thread, so its blocking HTTP GET stays off the UI
				// thread.
				send_timer.scheduleAtFixedRate(new send_task(), 0, 3000);
				if (locman != null) {
					// A minimum time of 0 and a minimum distance of 0 ask for every fix the GPS
					// provider delivers.
					locman.requestLocationUpdates(LocationManager.GPS_PROVIDER,
							0, 0.0f, this);
				}
			}
		}
	}

	// end処理
	public void send_stop(View v) {
		status.setText("送信終了");
		if (send_fg == 1) {
			send_fg = 0;
			System.out.println("--------userstop-------");
			// A cancelled Timer cannot schedule again, so send_start and onResume each create a
			// new one.
			send_timer.cancel();
			send_timer = null;
			if (locman != null) {
				locman.removeUpdates(this);
			}
		}
	}

	// mode変更時に走る処理
	public void status_change() {
		// Sends id and select_b as form parameters asynchronously. The success toast reads
		// select_b when the response arrives, so it shows the value at that moment.
		String url = "http://ride-share.example/event/cfn/ride/status.php";
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();

		client.setUserAgent("ride_share");

		params.put("id", String.valueOf(d_id));
		params.put("status", String.valueOf(select_b));

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String message) {
				// 正常時の処理
				// 確認用

				switch (select_b) {
				case 0:
					Toast.makeText(Pelravel_main.this, "「相乗り終了」を送信", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(Pelravel_main.this, "「相乗り中」を送信",
							Toast.LENGTH_SHORT).show();
					break;
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(Pelravel_main.this, "ネットワークエラー",
						Toast.LENGTH_SHORT).show();
			}

		});

	}

	// activity復帰時に走る処理
	@Override
	protected void onResume() {
		System.out.println("-------onResume-------");
		if (send_fg == 1) {
			// onPause cancelled the previous timer, so a fresh one is needed. Its first run uses
			// the last stored coordinates.
			send_timer = new Timer();
			send_timer.scheduleAtFixedRate(new send_task(), 0, 3000);
			try {
				// Blocks the UI thread for three seconds before GPS updates are requested again.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			if (locman != null) {
				locman.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
						0.0f, this);
			}

		}
		super.onResume();
	}

	// activity開始時に走る処理
	@Override
	protected void onStart() {
		System.out.println("-------onStart-------");
		super.onStart();
	}

	// Activity再表示時に呼ばれる処理
	@Override
	protected void onRestart() {
		System.out.println("--------restart-------");
		super.onRestart();
	}

	// activity停止時に走る処理
	@Override
	protected void onStop() {
		System.out.println("--------stop-------");
		super.onStop();
	}

	// activity一時停止時に走る処理
	@Override
	protected void onPause() {
		// Stopping the timer and the listener here lets onResume restart both while send_fg stays
		// 1.
		if (send_fg == 1) {
			System.out.println("--------Pause-------");
			if (send_timer != null) {
				send_timer.cancel();
			}
			send_timer = null;
			if (locman != null) {
				locman.removeUpdates(this);
			}
		}
		super.onPause();
		// 送信中は終了せず、onResumeで送信を再開する
		if (send_fg == 0) {
			finish();
		}

	}

	// activity終了時に走る処理
	@Override
	protected void onDestroy() {
		// Posts status 0 so the server is told the ride ended when the activity goes away while
		// sending. The post completes asynchronously.
		if (send_fg == 1) {
			select_b = 0;
			status_change();
			System.out.println("--------onDestroy-------");
			if (send_timer != null) {
				send_timer.cancel();
			}
			send_timer = null;
			if (locman != null) {
				locman.removeUpdates(this);
				locman = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		System.out.println("--------location_change-------");
		// For example, 35.6812345 becomes "356812345"; a minus sign is kept.
		lat = String.valueOf(location.getLatitude()).replace(".", "");
		lng = String.valueOf(location.getLongitude()).replace(".", "");
		// The display is cut to 10 characters for latitude and 11 for longitude, e.g.
		// "139.76712345" shows as "139.7671234".
		if (String.valueOf(location.getLatitude()).length() >= 10) {
			n_lat.setText(String.valueOf(location.getLatitude()).substring(0,
					10));
		} else {
			n_lat.setText(String.valueOf(location.getLatitude()));
		}
		if (String.valueOf(location.getLongitude()).length() >= 11) {
			n_lng.setText(String.valueOf(location.getLongitude()).substring(0,
					11));
		} else {
			n_lng.setText(String.valueOf(location.getLongitude()));
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Provider status changes are only logged and do not affect sending.
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			Log.v("Status", "OUT_OF_SERVICE");
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			Log.v("Status", "TEMPORARILY_UNAVAILABLE");
			break;
		case LocationProvider.AVAILABLE:
			Log.v("Status", "AVAILABLE");
			break;
		}

	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * These getters are the only path from the activity's GPS data to send_task, which has no
	 * reference to the activity instance.
	 */
	public static String get_lat() {
		return lat;
	}

	public static String get_lng() {
		return lng;
	}

	public static int get_id() {
		return d_id;
	}

	// URL変換用に時間とユーザID、経度緯度を入れる
	public static class send_task extends TimerTask {
		// 現在時刻の保存用
		private Time time = new Time("Asia/Tokyo");
		/**
		 * n_time holds HHMMSS; d_lat2 and d_lng2 hold the fixed-width coordinate pieces built each
		 * run.
		 */
		private String n_time;
		private String d_lat;
		private String d_lng;
		private int d_id2;
		private String d_lat2;
		private String d_lng2;

		@Override
		public void run() {
			// 時間を文字列に変換
			time.setToNow();
			// Each of hour, minute and second is zero-padded to two digits across the eight
			// branches, e.g. 9:05:30 gives "090530".
			if (time.hour < 10) {
				if (time.minute < 10) {
					if (time.second < 10) {
						n_time = "0" + time.hour + "0" + time.minute + "0"
								+ time.second;
					} else {
						n_time = "0" + time.hour + "0" + time.minute
								+ time.second;
					}
				} else {
					if (time.second < 10) {
						n_time = "0" + time.hour + time.minute + "0"
								+ time.second;
					} else {
						n_time = "0" + time.hour + time.minute + time.second;
					}
				}
			} else {
				if (time.minute < 10) {
					if (time.second < 10) {
						n_time = time.hour + "0" + time.minute + "0"
								+ time.second;
					} else {
						n_time = time.hour + "0" + time.minute + time.second;
					}
				} else {
					if (time.second < 10) {
						n_time = String.valueOf(time.hour) + time.minute + "0" + time.second;
					} else {
						n_time = String.valueOf(time.hour) + time.minute + time.second;
					}
				}
			}
			Log.d("time", n_time);
			d_lat = Pelravel_main.get_lat();
			d_lng = Pelravel_main.get_lng();
			d_id2 = Pelravel_main.get_id();

			// No request is sent until onLocationChanged has stored a first fix.
			if (d_lat != null && d_lng != null) {
				d_lat2 = "";
				d_lng2 = "";

				// Latitude is forced to exactly 8 characters by truncating or right-padding with
				// zeros: "356812345" gives "35681234" and "3568" gives "35680000".
				if (d_lat.length() >= 8) {
					d_lat2 = d_lat.substring(0, 8);
				} else {
					d_lat2 = d_lat.substring(0, d_lat.length());
					for (int i = d_lat.length(); i < 8; i++) {
						d_lat2 = d_lat2 + "0";
					}
				}
				// Longitude is forced to 9 characters the same way: "13976712345" gives
				// "139767123".
				if (d_lng.length() >= 9) {
					d_lng2 = d_lng.substring(0, 9);
				} else {
					d_lng2 = d_lng.substring(0, d_lng.length());
					for (int i = d_lng.length(); i < 9; i++) {
						d_lng2 = d_lng2 + "0";
					}
				}
				// The data parameter is always 23 characters: 6 for the time, 8 for latitude and 9
				// for longitude.
				final Uri.Builder builder = new Uri.Builder();
				builder.scheme("http");
				builder.encodedAuthority("ride-share.example");
				builder.path("/event/cfn/ride/urlget.php");

				// 時刻、緯度経度を結合してパラメータに設定
				builder.appendQueryParameter("data", n_time + d_lat2 + d_lng2);
				builder.appendQueryParameter("id", String.valueOf(d_id2));

				Log.d("url", builder.build().toString());

				HttpGet request = new HttpGet(builder.build().toString());
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// 送信を取得
				try {
					String httpResult = httpClient.execute(request,
							new ResponseHandler<String>() {
								@Override
								public String handleResponse(HttpResponse res)
										throws ClientProtocolException,
										IOException {

									int statusCode = res.getStatusLine()
											.getStatusCode();
									// Only 200 returns the body. A 404 or any other status throws
									// ClientProtocolException, which the catch below just logs.
									switch (statusCode) {
									case HttpStatus.SC_OK: // 200
										return EntityUtils.toString(
												res.getEntity(), "UTF-8");
									case HttpStatus.SC_NOT_FOUND: // 404
										throw new ClientProtocolException("データ無し");
									default:
										System.out.println("エラーメッセージ："
												+ res.getStatusLine()
														.getStatusCode());
										throw new ClientProtocolException("通信エラー");
									}
								}
							});
					// ↓の出力は確認用
					Log.d("test", httpResult);
				} catch (ClientProtocolException e) {
					Log.d("neterror", "ClientProtocolException");
				} catch (IOException e) {
					Log.d("neterror", "IOException");
				} finally {
					// A new DefaultHttpClient is created on each tick, so its connection manager
					// is shut down here whether or not the request succeeded.
					builder.clearQuery();
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
	}

}
