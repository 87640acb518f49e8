package de.weltalor.umd.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import services.AppServices;

/**
 * Opens the database file that Room keeps, at Room's version, for UmdDbAdapter. Room creates and
 * migrates the schema, so this helper leaves it alone and has Room open the file first.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "emergencyhelper.db", null, 4);
		AppServices.INSTANCE.getAppStore().getDatabase().getOpenHelper().getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

}
