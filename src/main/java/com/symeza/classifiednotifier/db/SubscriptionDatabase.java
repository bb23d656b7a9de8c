/*
 * Opens sub_base.db with a single table sub, whose rows hold an autoincrement _ID and two TEXT
 * columns named by PAYMENT_ID and LAST_TIME_PAYMENT. SQLiteOpenHelper runs onCreate the first time
 * the file is opened.
 */
package com.symeza.classifiednotifier.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class SubscriptionDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "sub_base.db";
	private static final int DATABASE_VERSION = 1;
	public static final String SUBSCRIPTION_TABLE_NAME = "sub";
	
	public static final String PAYMENT_ID = "x";
	public static final String LAST_TIME_PAYMENT = "y";
    /**
     * Both data columns have no constraints, so rows may hold null in either one.
     */
    private static final String DICTIONARY_TABLE_CREATE =
                "CREATE TABLE " + SUBSCRIPTION_TABLE_NAME + " (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + PAYMENT_ID + " TEXT, " + LAST_TIME_PAYMENT + " TEXT);";

    public SubscriptionDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DICTIONARY_TABLE_CREATE);
    }

    /**
     * The version is still 1, so this never runs now; if DATABASE_VERSION is raised, an existing
     * file keeps its old schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
