/*
 * Opens the SQLite file at a fixed external-storage path with schema version 1, and leaves table
 * setup to other code.
 */
package com.daldara.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

/**
 * 本地账号数据库，文件在外部存储的 sjsdk/sjsdk.db（UserDBManager.init 按这个路径判断数据库是否已存在）。
 * USER 表由 UserDBManager 创建和升级。
 */
public class SJBaseDbHelper extends SQLiteOpenHelper {

	public SJBaseDbHelper(Context context) {
		super(context, Environment.getExternalStorageDirectory().getAbsolutePath() + "/sjsdk/sjsdk.db",
				null, 1);
	}

	/**
	 * Both hooks are empty, so this class creates no tables in a fresh file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
