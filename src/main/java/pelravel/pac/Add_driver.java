/*
 * Lets the user register or edit a driver account. onCreate loads the local account row, fills the
 * form from it, and shows the register button when every stored text field is empty, otherwise the
 * change button. regist and change copy the form into the input_ fields and post them to the
 * server. On a positive numeric reply they call account_update, which writes the same input_
 * values and d_id into the local row. The input_ fields, d_id and result are state shared between
 * the click handlers and the asynchronous callbacks.
 */
package pelravel.pac;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class Add_driver extends Activity {
	class splashHandler implements Runnable {
		public void run() {
			// スプラッシュ完了後に実行するActivityを指定
			Intent intent = new Intent(getApplication(), Login_view.class);
			startActivity(intent);

			finish(); // このActivityを終了
		}
	}
	private RadioGroup r_group;
	private RadioButton male;
	private RadioButton female;
	private EditText acc;
	private EditText pass;
	private EditText e_mail;
	private EditText car;
	private EditText people;
	private String db_acc;
	private String db_pass;
	private String db_e_mail;
	private String db_car;
	private String db_people;

	/**
	 * Stored sex code: 1 checks the male button, 2 the female button, and any other value, such as
	 * the seeded 0, falls back to male.
	 */
	private int db_sex;

	private String input_acc;
	private String input_pass;
	private String input_car;
	private String input_people;
	private String input_e_mail;
	/**
	 * Row id read from the local table, replaced by the server's id after a successful
	 * registration; change sends it as "id" and account_update writes it back.
	 */
	private int d_id;
	private int r_id;
	private Button regist_b;
	private Button change_b;
	private int result;
	/**
	 * Sex code sent to the server and stored locally; it keeps its previous value when neither
	 * radio button is checked.
	 */
	private int input_sex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int widthPx = metrics.widthPixels;  // 幅の解像度(px) WVGA = 480 ,HVGA = 320 ,QVGA = 240
		int heightPx = metrics.heightPixels; // 高さの解像度(px) WVGA = 800 ,HVGA = 480 ,QVGA = 320
		float xdpi = metrics.xdpi; // 1inchの幅あたりのドット数[dpi]
		float ydpi = metrics.ydpi; // 1inchの高さあたりのドット数[dpi]
		float widthInch = widthPx / xdpi;  // 物理的な幅のインチ(inch)
		float heightInch= heightPx / ydpi; // 物理的なの高さインチ(inch)
		//対角線を求め、画面の大きさを判定
		double inch = Math.sqrt(widthInch * widthInch + heightInch * heightInch);
		Log.d("inch",String.valueOf(inch));


		// Screens under 6 inches diagonal get the phone layout, larger ones the tablet layout;
		// both must define the same view ids used below.
		if(6.0 > inch ){
			// 6inch未満の場合布局1を適用
			Log.d("lay1", "スマフォ用");
			setContentView(R.layout.add_driver_lay);
		} else {
			// 6inch以上の場合布局2を適用
			Log.d("lay2", "タブレット用");
			setContentView(R.layout.l_add_driver_lay);
		}




		//アカウント
		acc = (EditText) findViewById(R.id.acc_text);
		//パスワード
		pass = (EditText) findViewById(R.id.pass_text2);
		//e_mail
		e_mail = (EditText) findViewById(R.id.mail_text);
		//車種
		car = (EditText) findViewById(R.id.car_text);
		//乗車人数
		people = (EditText) findViewById(R.id.people_text);
		r_group = (RadioGroup) findViewById(R.id.r_mode);
		male = (RadioButton) findViewById(R.id.r_mail);
		female = (RadioButton) findViewById(R.id.r_female);

		regist_b = (Button) findViewById(R.id.regist_b);
		change_b = (Button) findViewById(R.id.change_b);

		acc.clearFocus();
		pass.clearFocus();
		e_mail.clearFocus();
		car.clearFocus();
		people.clearFocus();
        // Must run after the views are found and before the fields are filled, since it sets the
        // db_ values read next.
        account_get();

		if(db_acc != null){
			acc.setText(db_acc);
		}
		if(db_pass != null){
			pass.setText(db_pass);
		}
		if(db_e_mail != null){
			e_mail.setText(db_e_mail);
		}
		if(db_car != null){
			car.setText(db_car);
		}
		if(db_people != null){
			people.setText(db_people);
		}
		switch (db_sex){
			case 1:male.setChecked(true);
				   female.setChecked(false);
					break;
			case 2:male.setChecked(false);
				   female.setChecked(true);
					break;
			default:male.setChecked(true);
					female.setChecked(false);
		}
			// All five text fields empty means the row is still the seeded one, so only
			// registration is offered; GONE also removes the hidden button from the layout.
			if ((db_acc.length() == 0) && (db_pass.length() == 0)&& (db_e_mail.length() == 0)
					&& (db_car.length() == 0) && (db_people.length() == 0))  {
				regist_b.setClickable(true);
				regist_b.setVisibility(View.VISIBLE);
				change_b.setClickable(false);
				change_b.setVisibility(View.GONE);

			} else {
				regist_b.setClickable(false);
				regist_b.setVisibility(View.GONE);
				change_b.setClickable(true);
				change_b.setVisibility(View.VISIBLE);
			}
			// Reset so the code sent is taken from the radio group when regist or change runs.
			input_sex = 0;
	}

		/**
		 * Reads every row with SELECT *, relying on the column order id, account, pass, address,
		 * sex, car, people set in Account_data; with several rows the last one's values remain.
		 * Closes the cursor and database before returning.
		 */
		public void account_get(){
		//データベースに保存した登録情報を取得
		Account_data hlpr = new Account_data(this);
		SQLiteDatabase db = hlpr.getReadableDatabase();

		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT");
		sql.append(" * ");
		sql.append("FROM account_tbl");
		Cursor cur = db.rawQuery(sql.toString(), null);
		while (cur.moveToNext()) {
			d_id = cur.getInt(0);
			db_acc = cur.getString(1);
			db_pass = cur.getString(2);
			db_e_mail = cur.getString(3);
			db_sex = cur.getInt(4);
			db_car = cur.getString(5);
			db_people = cur.getString(6);

		}
		cur.close();
		db.close();
	}

	/**
	 * Overwrites every row of account_tbl with d_id and the input_ values, because the where
	 * clause is empty; with the single seeded row this replaces it, id included. It only holds
	 * meaningful values after regist or change has read the form.
	 */
	public void account_update(){
		//データベースに保存した登録情報を更新する
		Account_data hlpr = new Account_data(this);
		SQLiteDatabase db = hlpr.getReadableDatabase();

		ContentValues koushin = new ContentValues();
		koushin.put("id", d_id);
		koushin.put("account", input_acc );
		koushin.put("pass", input_pass);
		koushin.put("address", input_e_mail);
		koushin.put("sex", input_sex);
		koushin.put("car", input_car);
		koushin.put("people", input_people);
		try {
			db.update("account_tbl",koushin, "", null);
		} finally {
			db.close();
		}
	}


	public void regist(View view){
		input_acc = acc.getText().toString();
		input_pass = pass.getText().toString();
		input_e_mail = e_mail.getText().toString();
		input_car = car.getText().toString();
		input_people = people.getText().toString();
		// getCheckedRadioButtonId returns -1 when no button is checked, which matches neither
		// branch.
		r_id = r_group.getCheckedRadioButtonId();
		if(r_id == male.getId()){
			input_sex = 1;
		}else if(r_id == female.getId()){
			input_sex =2;
		}
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setUserAgent("ride_share");
		params.put("acc",input_acc);
		params.put("pass",input_pass);
		params.put("mail",input_e_mail);
		params.put("sex",String.valueOf(input_sex));
		params.put("car",input_car);
		params.put("people",input_people);

		// The callbacks run after the request completes, so this method returns before any result,
		// toast or local update.
		client.post("http://rideshare.example/ride/ac_regist.php", params, new AsyncHttpResponseHandler() {
											public void onSuccess(String response) {
												// Drops the first character of the reply and parses
												// the rest, so a five-character body yields the
												// integer in characters 1 to 4; a non-numeric rest
												// throws NumberFormatException.
												result = Integer.parseInt(response.substring(1,response.length()));
												// A positive value is taken as the new account id
												// from the server.
												if(result > 0){
													d_id = result;

													System.out.println(result);
													// Must follow the assignment to d_id so the local
													// row stores the server id.
													account_update();
													// Swaps the buttons so later edits go through change
													// instead of registering again.
													regist_b.setClickable(false);
													regist_b.setVisibility(View.GONE);
													change_b.setClickable(true);
													change_b.setVisibility(View.VISIBLE);
													Toast.makeText(Add_driver.this, "登録完了", Toast.LENGTH_SHORT).show();
												}else{
													Toast.makeText(Add_driver.this, getString(R.string.operation_failure), Toast.LENGTH_SHORT).show();

												}

											}
											public void onFailure(Throwable error, String response) {
												Toast.makeText(Add_driver.this, "ネットワークエラー", Toast.LENGTH_SHORT).show();
											}
			});

	}

	public void change(View view){
		input_acc = acc.getText().toString();
		input_pass = pass.getText().toString();
		input_e_mail = e_mail.getText().toString();
		input_car = car.getText().toString();
		input_people = people.getText().toString();
		r_id = r_group.getCheckedRadioButtonId();
		if(r_id == male.getId()){
			input_sex = 1;
		}else if(r_id == female.getId()){
			input_sex =2;
		}
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setUserAgent("ride_share");
		// Sends the id stored locally, so the server knows which account to update.
		params.put("id", String.valueOf(d_id));
		params.put("acc",input_acc);
		params.put("pass",input_pass);
		params.put("mail",input_e_mail);
		params.put("sex",String.valueOf(input_sex));
		params.put("car",input_car);
		params.put("people",input_people);

		client.post("http://rideshare.example/ride/ac_update.php", params, new AsyncHttpResponseHandler() {
											public void onSuccess(String response) {
												// Parses the whole body, unlike regist, which skips
												// its first character.
												result = Integer.parseInt(response);
												System.out.println(result);
												if (result > 0) {
													// Stores the edited values locally with the
													// unchanged d_id.
													account_update();
													Toast.makeText(Add_driver.this, getString(R.string.change_fin), Toast.LENGTH_SHORT).show();
												} else {
													Toast.makeText(Add_driver.this, getString(R.string.operation_failure), Toast.LENGTH_SHORT).show();
												}
											}

											public void onFailure(Throwable error, String response) {
												Toast.makeText(Add_driver.this, "ネットワークエラー", Toast.LENGTH_SHORT).show();
											}
		});
	}

	/**
	 * Starts a new login screen and closes this one.
	 */
	public void back(View view){
		Intent intent = new Intent(getApplication(), Login_view.class);
		startActivity(intent);
		finish(); // このActivityを終了

	}
}
