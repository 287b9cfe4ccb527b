package com.QUAVORIO.hitra1ka.System;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database. Its only table, uporabnik, holds the saved login: one row of
 * uporabnisko_ime and geslo. Every method opens and closes its own connection, so it may be called
 * from AsyncTask background threads.
 */
public class Database extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "hitra1ka.db";
    private static final int DATABASE_VERSION = 1;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE uporabnik (uporabnisko_ime TEXT, geslo TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS uporabnik");
        onCreate(db);
    }

    /**
     * Returns the first row's values of columns, in the order of columns, or null when table has no
     * row matching selection (a WHERE clause without "WHERE"; null matches every row).
     */
    public static String[] getData(Context ctx, String table, String[] columns, String selection) {
        Database helper = new Database(ctx);
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.query(table, columns, selection, null, null, null, null, "1");
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                String[] row = new String[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = c.getString(i);
                }
                return row;
            } finally {
                c.close();
            }
        } finally {
            helper.close();
        }
    }

    public static void deleteAllRows(Context ctx, String table) {
        Database helper = new Database(ctx);
        try {
            helper.getWritableDatabase().delete(table, null, null);
        } finally {
            helper.close();
        }
    }

    /**
     * Saves the login as the only uporabnik row, replacing any earlier one.
     */
    public static void saveLogin(Context ctx, String uporabniskoIme, String geslo) {
        Database helper = new Database(ctx);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete("uporabnik", null, null);
                ContentValues values = new ContentValues();
                values.put("uporabnisko_ime", uporabniskoIme);
                values.put("geslo", geslo);
                db.insert("uporabnik", null, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            helper.close();
        }
    }
}
