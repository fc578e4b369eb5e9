/*
 * Builds and runs SQLite statements against one table in a database file reached by path, using a
 * chainable query builder. The where, Order, limit and field setters store clauses in instance
 * fields, and find and select turn them into a select string passed to the static getListMap.
 * delete, updata and add hand the table name and where clause to the platform helpers. Each
 * operation opens the database file and closes it before returning, so no connection is held
 * between calls. Clause state stays across calls until reset restores the defaults.
 */
package com.teltenor.core.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltenor.core.base.ThinkActionManager;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.unit.ThinkStringU;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThinkDB {

	private static final String TAG = ThinkDB.class.getName();
	private String mPath = "";
	private String mTabName = "";

	/**
	 * Raw SQL fragments placed after "where" and "order by"; null leaves that clause out.
	 */
	private String mWhere = null;
	private String mOrder = null;
	/**
	 * An offset of -1 means select adds no limit clause; mLength is used only when the offset is 0
	 * or more.
	 */
	private int mOffset = -1;
	private int mLength = 10;
	private String mField = null;

	public ThinkDB(String path, String tabname) {
		super();
		mPath = path;
		// When this check returns false, mTabName stays empty and later statements name no table.
		if (ThinkActionManager.getCopyRight()) {
			mTabName = tabname;
		}

	}

	/**
	 * 初始化数据库操作（建立数据库）
	 * 
	 * @param activity
	 * @param dbName
	 * @param rebuiding
	 */
	public static void InitCreateDBFile(Activity activity, String dbName,
			boolean rebuiding) {
		// Resolves the name inside the app's database directory. With rebuild set, an existing
		// file is deleted and an empty one created; without it, an existing file is left untouched
		// and sd stays null.
		File dbfile = activity.getDatabasePath(dbName);
		SQLiteDatabase sd = null;
		if (dbfile.exists()) {
			if (rebuiding) {
				dbfile.delete();
				sd = activity.openOrCreateDatabase(dbName, 0, null);
			}
		} else {
			sd = activity.openOrCreateDatabase(dbName, 0, null);
		}
		if (sd != null) {
			sd.close();
		}
	}

	public ThinkDB reset() {
		mWhere = null;
		mOrder = null;
		mOffset = -1;
		mLength = 10;
		mField = null;
		return this;
	}

	public ThinkDB where(String where) {
		mWhere = where;
		return this;
	}

	public ThinkDB Order(String Oreder) {
		mOrder = Oreder;
		return this;
	}

	public ThinkDB limit(int offset, int length) {
		mOffset = offset;
		mLength = length;
		return this;
	}

	/**
	 * Joins the names with commas, so field("id", "name") yields "id,name"; a null array leaves
	 * the selected columns unchanged.
	 */
	public ThinkDB field(String... fields) {
		if (fields != null) {
			boolean isfirst = true;
			StringBuilder sb = new StringBuilder();
			for (String field : fields) {
				if (isfirst) {
					sb.append(field);
					isfirst = false;
				} else {
					sb.append("," + field);
				}
			}
			mField = sb.toString();
			return this;
		}
		return this;
	}

	/**
	 * Ignores the limit settings and returns the first row of the full result, or null when there
	 * is none.
	 */
	public Map find() {
		StringBuilder sb = new StringBuilder();
		sb.append("select ");
		sb.append(mField == null ? " * " : mField);
		sb.append(" from " + mTabName);
		sb.append(mWhere == null ? "" : " where " + mWhere);
		sb.append(mOrder == null ? "" : " order by  " + mOrder);
		String findsql = sb.toString();
		List<Map> list = getListMap(mPath, findsql);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	public List<Map> select() {
		StringBuilder sb = new StringBuilder();
		sb.append("select ");
		sb.append(mField == null ? " * " : mField);
		sb.append(" from " + mTabName);
		sb.append(mWhere == null ? "" : " where " + mWhere);
		sb.append(mOrder == null ? "" : " order by  " + mOrder);
		// For example limit(20, 10) appends " limit 20,10", which SQLite reads as skip 20 rows and
		// return at most 10.
		sb.append(mOffset > -1 ? " limit " + mOffset + "," + mLength : " ");
		String selectsql = sb.toString();
		List<Map> list = getListMap(mPath, selectsql);
		if (list == null) {
			list = null;
		}
		return list;
	}

	public int delete() {
		int i = 0;
		// Without a where clause nothing is deleted and 0 is returned, so a bare delete cannot
		// clear the table.
		if (mWhere == null) {
			i = 0;
		} else {
			SQLiteDatabase sqlbase = SQLiteDatabase.openOrCreateDatabase(mPath,
					null);
			try {
				i = sqlbase.delete(mTabName, mWhere, null);
			} finally {
				sqlbase.close();
			}
		}

		return i;
	}

	/**
	 * 更新
	 * 
	 * @param map
	 */
	public int updata(Map map) {
		SQLiteDatabase sqlbase = SQLiteDatabase.openOrCreateDatabase(mPath,
				null);
		int row;
		try {
			// Every value is stored as its string form; rows matching mWhere are changed, or all
			// rows when it is null.
			ContentValues cv = new ContentValues();
			Iterator i = map.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry e = (Map.Entry) i.next();
				String key = e.getKey().toString();
				String value = e.getValue().toString();
				cv.put(key, value);
			}
			row = sqlbase.update(mTabName, cv, mWhere, null);
		} finally {
			sqlbase.close();
		}
		return row;
	}

	/**
	 * 添加
	 * 
	 * @param map
	 */
	public long add(Map map) {
		if (map != null) {
			ContentValues cv = new ContentValues();
			Iterator i = map.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry e = (Map.Entry) i.next();
				String key = e.getKey().toString();
				String value = e.getValue().toString();
				cv.put(key, value);
			}
			SQLiteDatabase sqlbase = SQLiteDatabase.openOrCreateDatabase(mPath,
					null);
			// Returns the new row id, or -1 when SQLite rejects the row; a null map returns 0
			// without opening the database.
			long insert = sqlbase.insert(mTabName, null, cv);
			sqlbase.close();
			return insert;
		}
		return 0;
	}

	public static void exec(String path, String sql) {
		if (!ThinkStringU.isEmpty(sql)) {
			SQLiteDatabase sqlbase = SQLiteDatabase.openOrCreateDatabase(path,
					null);
			try {
				sqlbase.execSQL(sql);
			} finally {
				sqlbase.close();
			}
		}
	}

	/**
	 * Runs a raw query and copies each row into a map from column name to that column's string
	 * value.
	 */
	public static List<Map> getListMap(String databasepath, String selectsql) {
		ThinkLog.e(TAG, "dbpath:" + databasepath);
		ThinkLog.e(TAG, "sql:" + selectsql);
		SQLiteDatabase sqlbase = SQLiteDatabase.openOrCreateDatabase(
				databasepath, null);
		Cursor cursor;
		try {
			cursor = sqlbase.rawQuery(selectsql, null);
		} catch (RuntimeException e) {
			sqlbase.close();
			throw e;
		}
		List<Map> list = new ArrayList<Map>();
		// An empty result gives null rather than an empty list, so callers of find and select must
		// check for null.
		if (!cursor.moveToFirst() || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			if (null != sqlbase) {
				sqlbase.close();
			}
			ThinkLog.e(TAG, "SelectList find resultset is null");
			return null;
		}
		String[] ColumnNames = cursor.getColumnNames();
		do {
			try {
				Map map = new HashMap(ColumnNames.length);
				for (String key : ColumnNames) {
					String value = cursor.getString(cursor
							.getColumnIndex(key));
					map.put(key, value);
				}
				list.add(map);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} while (cursor.moveToNext());
		cursor.close();
		sqlbase.close();
		return list;
	}

}
