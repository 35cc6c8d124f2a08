package cn.evberel.student.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.evberel.student.chatlib.controller.HXSDKHelper;
import cn.evberel.student.event.EvtUpdateUnreadData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地数据库：未读标记（群组、课、目录）和屏蔽的群组、用户
 */
public class UserDao {
	private static final String DATABASE_NAME = "student.db";
	private static final String UNREAD_TABLE = "unread";
	private static final String COLUMN_GROUP = "chatgroupId";
	private static final String COLUMN_LESSON = "lessonId";
	private static final String COLUMN_CATDIR = "catdirId";
	private static final String PREF_TABLE = "pref";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_VALUE = "value";
	private static final String DISABLED_GROUPS = "disabled_groups";
	private static final String DISABLED_IDS = "disabled_ids";

	private static UserDao instance;
	private final Context context;
	private final SQLiteOpenHelper dbHelper;

	private UserDao(Context context) {
		this.context = context;
		dbHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + UNREAD_TABLE + " (" + COLUMN_GROUP + " TEXT, " + COLUMN_LESSON
						+ " TEXT, " + COLUMN_CATDIR + " TEXT)");
				db.execSQL("CREATE TABLE " + PREF_TABLE + " (" + COLUMN_NAME + " TEXT PRIMARY KEY, "
						+ COLUMN_VALUE + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized UserDao getInstance() {
		Context context = HXSDKHelper.getInstance().getAppContext();
		if (instance == null || instance.context != context) {
			instance = new UserDao(context);
		}
		return instance;
	}

	/**
	 * 是否有此群组、课、目录的未读标记
	 */
	public boolean isExist(String chatgroupId, String lessonId, String catdirId) {
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT 1 FROM " + UNREAD_TABLE + " WHERE "
				+ COLUMN_GROUP + "=? AND " + COLUMN_LESSON + "=? AND " + COLUMN_CATDIR + "=?",
				new String[] { chatgroupId, lessonId, catdirId });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * 是否有这些目录的未读标记
	 */
	public boolean hasUnread(String... catdirIds) {
		for (String catdirId : catdirIds) {
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT 1 FROM " + UNREAD_TABLE + " WHERE "
					+ COLUMN_CATDIR + "=?", new String[] { catdirId });
			try {
				if (cursor.moveToFirst()) {
					return true;
				}
			} finally {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * 保存未读标记
	 */
	public synchronized void saveUnread(EvtUpdateUnreadData evt) {
		if (isExist(evt.getGroupId(), evt.getLessonId(), evt.getCatdirId())) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_GROUP, evt.getGroupId());
		values.put(COLUMN_LESSON, evt.getLessonId());
		values.put(COLUMN_CATDIR, evt.getCatdirId());
		dbHelper.getWritableDatabase().insert(UNREAD_TABLE, null, values);
	}

	/**
	 * 已读：删除未读标记
	 */
	public synchronized void setReaded(EvtUpdateUnreadData evt) {
		dbHelper.getWritableDatabase().delete(UNREAD_TABLE, COLUMN_GROUP + "=? AND " + COLUMN_LESSON + "=? AND "
				+ COLUMN_CATDIR + "=?", new String[] { evt.getGroupId(), evt.getLessonId(), evt.getCatdirId() });
	}

	public void setDisabledGroups(List<String> groups) {
		setList(DISABLED_GROUPS, groups);
	}

	public List<String> getDisabledGroups() {
		return getList(DISABLED_GROUPS);
	}

	public void setDisabledIds(List<String> ids) {
		setList(DISABLED_IDS, ids);
	}

	public List<String> getDisabledIds() {
		return getList(DISABLED_IDS);
	}

	private synchronized void setList(String name, List<String> list) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_VALUE, TextUtils.join("$", list));
		dbHelper.getWritableDatabase().replace(PREF_TABLE, null, values);
	}

	private List<String> getList(String name) {
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT " + COLUMN_VALUE + " FROM " + PREF_TABLE
				+ " WHERE " + COLUMN_NAME + "=?", new String[] { name });
		try {
			if (cursor.moveToFirst() && cursor.getString(0).length() > 0) {
				return new ArrayList<String>(Arrays.asList(cursor.getString(0).split("\\$")));
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
