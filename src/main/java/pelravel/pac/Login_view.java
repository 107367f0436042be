/*
 * Shows a login form filled from the stored account row and posts the entered account and password
 * to the server. A positive reply is used as the account id: it and the credentials go into the
 * local row, and a Handler opens the main screen 1.5 seconds later. hdl must be created in
 * onCreate before a reply can schedule that switch. add_driver opens the registration screen
 * instead.
 */
package pelravel.pac;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class Login_view extends Activity {
    private EditText acc;
    private EditText pass;
    private String db_acc;
    private String db_pass;
    private String input_acc;
    private String input_pass;
    /**
     * Server id from the last successful login, written to the local row by account_update.
     */
    private int d_id;
    private int login_result;
    private Handler hdl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_view_lay);
        acc = (EditText) findViewById(R.id.ac_input);
        pass = (EditText) findViewById(R.id.pass_input);
        acc.clearFocus();
        pass.clearFocus();
        hdl = new Handler();

        account_get();
        // The seeded row holds empty strings, so before any registration both fields are set to
        // empty text.
        if((db_acc != null ) && (db_pass != null)){
            acc.setText(db_acc);
            pass.setText(db_pass);
        }
    }

    /**
     * Selects only account and pass, so the cursor indexes are 0 and 1; with several rows the last
     * row's values remain.
     */
    public void account_get(){
        //データベースに保存した登録情報を取得
        Account_data hlpr = new Account_data(this);
        SQLiteDatabase db = hlpr.getReadableDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT");
        sql.append(" account,pass");
        sql.append(" FROM account_tbl");
        Cursor cur = db.rawQuery(sql.toString(), null);
        while (cur.moveToNext()) {
            db_acc = cur.getString(0);
            db_pass = cur.getString(1);
            Log.d("data1",db_acc);

        }
        cur.close();
        db.close();
    }
    /**
     * Writes id, account and pass into every row, since the where clause is empty; address, sex,
     * car and people are not in the values and stay unchanged.
     */
    public void account_update(){
        //データベースに保存した登録情報を更新する
        Account_data hlpr = new Account_data(this);
        SQLiteDatabase db = hlpr.getReadableDatabase();

        ContentValues koushin = new ContentValues();
        koushin.put("id", d_id);
        koushin.put("account", input_acc );
        koushin.put("pass", input_pass);

        try {
            db.update("account_tbl",koushin, "", null);
        } finally {
            db.close();
        }
    }
    public void login(View view){
        input_acc = acc.getText().toString();
        input_pass = pass.getText().toString();
        //入力されたアカウント、パスワードをサーバーに送信。
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setUserAgent("ride_share");
        params.put("acc",input_acc);
        params.put("pass",input_pass);

        client.post("http://rideshare.example/ride/ac_check.php", params, new AsyncHttpResponseHandler() {
            public void onSuccess(String response) {
                // The whole body must be an integer; anything else throws NumberFormatException in
                // this callback.
                login_result = Integer.parseInt(response);
                if(login_result > 0) {
                    //テーブル更新もここで行う。
                        d_id = login_result;
                    if((db_acc != input_acc) && (db_pass != input_pass)){
                        System.out.println("update");
                        account_update();
                    }

                    Toast.makeText(Login_view.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                    // Waits 1500 ms so the success toast is visible before splashHandler switches
                    // screens.
                    hdl.postDelayed(new splashHandler(), 1500); //1.5秒後に指定したActivityに飛ぶ（完了した後）
                }else{
                    Toast.makeText(Login_view.this, getString(R.string.failure), Toast.LENGTH_SHORT).show();

                }
            }
            public void onFailure(Throwable error, String response) {
                Toast.makeText(Login_view.this, "ネットワークエラー", Toast.LENGTH_SHORT).show();
            }
        });

    }
    public void add_driver(View view){
        Intent intent = new Intent(getApplication(), Add_driver.class);
        startActivity(intent);

        // Closes the login screen; Add_driver's back starts a fresh one, which reloads the stored
        // row.
        finish();
    }
    /**
     * Runs on the main thread through hdl; it opens the main screen and closes this one.
     */
    class splashHandler implements Runnable {
        public void run() {
            // スプラッシュ完了後に実行するActivityを指定
            Intent intent = new Intent(getApplication(), Pelravel_main.class);
            startActivity(intent);

            finish(); // このActivityを終了
        }
    }
}
