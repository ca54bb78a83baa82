/*
 * Creates and migrates the local SQLite database that holds the cards and users tables, through
 * one shared helper instance. getInstance builds that instance on first use under a class lock.
 * onCreate reuses onUpgrade from version 0, so new and upgraded installs run the same schema
 * steps.
 */
package com.payUMoney.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.payUMoney.sdk.Constants;

class PayUDatabaseHelper extends SQLiteOpenHelper {

    private static PayUDatabaseHelper INSTANCE;

    private static final String DATABASE_NAME = "payumoney";

    private static final int DATABASE_VERSION = 2;

    private PayUDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first caller's Context builds the instance; later contexts are ignored once INSTANCE is
     * set.
     */
    public static synchronized PayUDatabaseHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PayUDatabaseHelper(context);
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Passing 0 makes the oldVersion < 2 check true, so a fresh database gets the full version
        // 2 schema.
        onUpgrade(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (Constants.DEBUG)
            Log.w("Mira", "Upgrading database from version " + oldVersion + " to " + newVersion);

        // Any database older than version 2 has both tables dropped first, so their rows are
        // discarded rather than migrated.
        if (oldVersion < 2) {
            db.execSQL("drop table if exists cards");
            db.execSQL("drop table if exists users");
            String CREATE_CARDS_TABLE = "create table cards(";
            CREATE_CARDS_TABLE += "id INTEGER, ";
            CREATE_CARDS_TABLE += "name STRING, ";
            CREATE_CARDS_TABLE += "label STRING, ";
            CREATE_CARDS_TABLE += "token STRING, ";
            CREATE_CARDS_TABLE += "mode STRING, ";
            CREATE_CARDS_TABLE += "number STRING)";
            db.execSQL(CREATE_CARDS_TABLE);
            // Inserts that leave out hidden store false.
            db.execSQL("ALTER TABLE cards ADD COLUMN hidden BOOLEAN DEFAULT false");

            String CREATE_USERS_TABLE = "create table users(";
            CREATE_USERS_TABLE += "id INTEGER, ";
            CREATE_USERS_TABLE += "avatar STRING, ";
            CREATE_USERS_TABLE += "name STRING, ";
            CREATE_USERS_TABLE += "email STRING, ";
            CREATE_USERS_TABLE += "phone STRING)";
            db.execSQL(CREATE_USERS_TABLE);
            db.execSQL("ALTER TABLE users ADD COLUMN password_changed BOOLEAN DEFAULT false");
        }
    }
}
