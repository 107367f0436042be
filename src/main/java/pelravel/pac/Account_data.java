/*
 * Creates the local SQLite database that holds one account row, which the login and driver screens
 * read and overwrite in place.
 */
package pelravel.pac;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Account_data extends SQLiteOpenHelper {

	private static final String DB_NAME = "account_db";
	private static final int DB_VER = 1;

	public Account_data(Context context) {
		super(context, DB_NAME, null, DB_VER);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "";
		sql += "create table account_tbl (";
		sql += " id integer not null";
		sql += ",account text";
		sql += ",pass text";
		sql += ",address text";
		sql += ",sex integer";
		sql += ",car text";
		sql += ",people text";
		sql += ",primary key(id) ";
		sql += ")";

		db.execSQL(sql);
		// Seeds the single row with id 1, empty strings and sex 0, so readers find a row before
		// any registration and updates without a where clause have a row to change.
		db.execSQL("Insert into account_tbl values(1,'','','',0,'','')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
