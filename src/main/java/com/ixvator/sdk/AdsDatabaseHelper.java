/*
 * Creates the local SQLite store for ads. The no-argument constructor opens "adsdb.db" at schema
 * version 1, and onCreate builds a single "ads" table the first time the database file is created.
 * onUpgrade has an empty body, so a version change runs no schema work.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class AdsDatabaseHelper extends SQLiteOpenHelper
{

    public AdsDatabaseHelper(Context context)
    {
        // A null CursorFactory makes SQLite use its default cursor class.
        this(context, "adsdb.db", null, 1);
    }

    public AdsDatabaseHelper(Context context, String name, CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    public void onCreate(SQLiteDatabase database)
    {
        // Runs only when SQLiteOpenHelper finds no database file; _id is an autoincrement integer
        // key and the other columns keep their short names as they stand.
        database.execSQL("create table ads (_id integer primary key autoincrement,"
                + "at int, " + "ad varchar(10), "
                + "gd varchar(100), " + "tk varchar(100), " + "pn varchar(100), "
                + "du varchar(300), "
                + "ss int, "
                + "rt int, "
                + "sp varchar(300), " + "an varchar(100), "
                + "p1 varchar(100), "
                + "p2 varchar(100), "
                + "p3 varchar(100)"
                + ")");
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
    }
}
