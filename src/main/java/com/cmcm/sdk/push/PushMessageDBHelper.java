/*
 * Keeps push messages and per-action version strings in a local SQLite database, reached through
 * one shared instance. Messages sit in one table keyed by an integer push id, and the insert path
 * keeps at most one row for each channel and action pair. A second table maps an action number to
 * a version string. Each data method takes the static sDBLock, opens the database, runs its work
 * and closes the database before returning. Exceptions are swallowed: reads return null, and
 * writes return false or -1.
 */
package com.cmcm.sdk.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cmcm.sdk.push.bean.OldPushMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PushMessageDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "cm_push_message_db.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PUSH_TABLE_NAME = "push_msg_table";
	private static final String COMMON_ACTION_TABLE_NAME = "common_action_table";
	
	private static final String PUSH_ID = "push_id";
	private static final String PUSH_CHANNEL = "push_channel";
	private static final String PUSH_ACTION = "push_action";
	private static final String PUSH_VER = "push_version";
	private static final String PUSH_CONTENT = "push_content";
	
	private static final String COMMON_ACTION = "common_action";
	private static final String COMMON_ACTION_VER = "common_action_version";
	
	/**
	 * Set once by getInstance and reused afterwards; getInstance locks on the class, while data
	 * access locks on sDBLock.
	 */
	private static PushMessageDBHelper mInstance = null;
	private static Object sDBLock = new Object();
	
	public static synchronized PushMessageDBHelper getInstance(Context context) {
		// If the first call passes a null context, null is returned. Once the instance exists,
		// later contexts are ignored.
		if (mInstance == null && context != null) {
			mInstance = new PushMessageDBHelper(context);
		}

		return mInstance;
	}
	
	private PushMessageDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	private PushMessageDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// push_id is the primary key, so two messages with the same id cannot coexist even on
		// different channels. push_version is TEXT, so ORDER BY on it compares strings: "10" sorts
		// before "9".
		db.execSQL("CREATE TABLE push_msg_table(push_id INTEGER primary key, push_channel TEXT, push_action INTEGER, push_version TEXT, push_content TEXT);");
		db.execSQL("CREATE TABLE common_action_table(common_action INTEGER primary key, common_action_version TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
	
	public boolean addMessage(String pushChannel, OldPushMessage message) {
		synchronized (sDBLock) {
			SQLiteDatabase sqliteDatabase = null;
			try {
				// Invalid input is silently skipped and still reported as success
				if (message == null || message.getAction() <= 0 || TextUtils.isEmpty(message.getID())
					|| TextUtils.isEmpty(pushChannel) || TextUtils.isEmpty(message.getValue(PushMessageSectionName.KEY_PUSH_VERSION))) {
					return true;
				}
				
				// Reached only when the message has a positive action, a non-empty id, channel and
				// push version.
				sqliteDatabase = getWritableDatabase();
				if (sqliteDatabase == null) {
					return true;
				}
				
				// Deleting first keeps at most one row per (channel, action) pair. That is why the
				// single-row getMessage(channel, action) reads only the first row. The delete and the
				// insert share a transaction, so a failed insert keeps the old row.
				sqliteDatabase.beginTransaction();
				sqliteDatabase.delete(PUSH_TABLE_NAME, 
						PUSH_CHANNEL + "=? AND " + PUSH_ACTION + "=?", 
						new String[]{pushChannel, String.valueOf(message.getAction())});
				String sql = String.format(Locale.US, "insert into %s(%s, %s, %s, %s, %s) values(?,?,?,?,?)", PUSH_TABLE_NAME, PUSH_ID,
						PUSH_CHANNEL, PUSH_ACTION, PUSH_VER, PUSH_CONTENT);
				// The id must parse as an integer. A NumberFormatException, or a duplicate push_id
				// from another channel/action hitting the primary key, lands in the catch and
				// returns false, and the delete is rolled back.
				sqliteDatabase.execSQL(sql, new Object[]{
						Integer.valueOf(message.getID()),
						pushChannel, 
						message.getAction(), 
						message.getValue(PushMessageSectionName.KEY_PUSH_VERSION), 
						message.getOriginalContent()});
				sqliteDatabase.setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				return false;
			} finally {
				if (sqliteDatabase != null) {
					if (sqliteDatabase.inTransaction()) {
						sqliteDatabase.endTransaction();
					}
					sqliteDatabase.close();
				}
			}
		}
	}
	
	public List<OldPushMessage> getMessage() {
		synchronized (sDBLock) {
			SQLiteDatabase sqliteDatabase = null;
			Cursor cursor = null;
			List<OldPushMessage> aPushMessages = null;
			try {
				sqliteDatabase = getReadableDatabase();
				if (sqliteDatabase == null) {
					return null;
				}
				
				// Only the stored original content is read back. Rows come out ordered by
				// push_version as text.
				cursor = sqliteDatabase.query(PUSH_TABLE_NAME, new String[] {
					 PUSH_CONTENT
				}, null, null, null, null, PUSH_VER);
				if (cursor != null) {
					aPushMessages = new ArrayList<OldPushMessage>();
					byte[] data;
					while (cursor.moveToNext()) {
						// The content is fetched as bytes and decoded with the platform default
						// charset before OldPushMessage.load parses it.
						data = cursor.getBlob(0);
						if (data != null && data.length > 0) {
							String content = new String(data);
							OldPushMessage message = new OldPushMessage();
							message.load(content);
							// Messages whose type stays null after loading are dropped, so a table
							// of unparsable rows yields an empty list rather than null.
							if (message.getMsgType() != null) {
								aPushMessages.add(message);
							}
						}
					}
				}

				// A non-null list means the query ran; null means the database was unavailable or
				// an exception occurred.
				return aPushMessages;
			} catch (Exception e) {
				return null;
			} finally {
				if (sqliteDatabase != null) {
					sqliteDatabase.close();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 获取当前channel下的所有消息(按版本号排序)
	 * @param pushChannel
	 */
	public List<OldPushMessage> getMessage(String pushChannel) {
		// An empty channel returns null before the lock is taken or the database is opened.
		if(TextUtils.isEmpty(pushChannel)) return null;
		synchronized (sDBLock) {
			SQLiteDatabase sqliteDatabase = null;
			Cursor cursor = null;
			List<OldPushMessage> aPushMessages = null;
			try {
				sqliteDatabase = getReadableDatabase();
				if (sqliteDatabase == null) {
					return null;
				}
				
				String sql = PUSH_CHANNEL + " = ?";
				// Same decoding and filtering as the unfiltered read, restricted to rows whose
				// push_channel equals the argument.
				cursor = sqliteDatabase.query(PUSH_TABLE_NAME, new String[] {
					 PUSH_CONTENT
				}, sql, new String[]{pushChannel}, null, null, PUSH_VER);
				if (cursor != null) {
					aPushMessages = new ArrayList<OldPushMessage>();
					byte[] data;
					while (cursor.moveToNext()) {
						data = cursor.getBlob(0);
						if (data != null && data.length > 0) {
							String content = new String(data);
							OldPushMessage message = new OldPushMessage();
							message.load(content);
							if (message.getMsgType() != null) {
								aPushMessages.add(message);
							}
						}
					}
				}

				return aPushMessages;
			} catch (Exception e) {
				return null;
			} finally {
				if (sqliteDatabase != null) {
					sqliteDatabase.close();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 获取当前channel下某个action对应的消息
	 */
	public OldPushMessage getMessage(String pushChannel, int pushAction) {
		if(TextUtils.isEmpty(pushChannel)) return null;
		synchronized (sDBLock) {
			SQLiteDatabase sqliteDatabase = null;
			Cursor cursor = null;
			OldPushMessage aPushMessage = null;
			byte[] data;
			try {
				sqliteDatabase = getReadableDatabase();
				if (sqliteDatabase == null) {
					return null;
				}
				
				String sql = PUSH_CHANNEL + "=? AND " + PUSH_ACTION + "=?";
				cursor = sqliteDatabase.query(PUSH_TABLE_NAME, new String[] {
					 PUSH_CONTENT
				}, sql, new String[]{pushChannel, String.valueOf(pushAction)}, 
				   null, null, PUSH_VER);
				if (cursor != null) {
					// Returns null when no row matches, when the content is empty, or when parsing
					// leaves no message type.
					if (cursor.moveToNext()) {
						data = cursor.getBlob(0);
						if (data != null && data.length > 0) {
							String content = new String(data);
							aPushMessage= new OldPushMessage();
							aPushMessage.load(content);
							if (aPushMessage.getMsgType() == null) {
								aPushMessage = null;
							}
						}
					}
				}

				return aPushMessage;
			} catch (Exception e) {
				return null;
			} finally {
				if (sqliteDatabase != null) {
					sqliteDatabase.close();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	public int deleteMessage(int pushID) {
		synchronized (sDBLock) {
			SQLiteDatabase sqliteDatabase = null;
			try {
				sqliteDatabase = getWritableDatabase();
				if (sqliteDatabase != null) {
					// Because push_id is the primary key, the returned row count is 0 or 1.
					String sql = PUSH_ID + "=" + String.valueOf(pushID);
					return sqliteDatabase.delete(PUSH_TABLE_NAME, sql, null);
				}
			} catch (Exception e) {
			} finally {
				if (sqliteDatabase != null) {
					sqliteDatabase.close();
				}
			}
			
			// Reached when the database could not be opened or the delete threw; callers can tell
			// failure (-1) from no match (0).
			return -1;
		}
	}
	
	/**
	 * 删除某个channel对应的消息
	 * @param channel
	 */
	public int deleteMessage(String channel) {
		// An empty channel returns 0 without opening the database, so it looks the same as a
		// channel with no rows.
		if(TextUtils.isEmpty(channel)) return 0;
		synchronized (sDBLock) {
			SQLiteDatabase sqliteDatabase = null;
			try {
				sqliteDatabase = getWritableDatabase();
				if (sqliteDatabase != null) {
					String sql = PUSH_CHANNEL + "=?";
					// Returns how many messages of that channel were removed.
					return sqliteDatabase.delete(PUSH_TABLE_NAME, sql, new String[]{channel});
				}
			} catch (Exception e) {
			} finally {
				if (sqliteDatabase != null) {
					sqliteDatabase.close();
				}
			}
			
			return -1;
		}
	}
	
	public boolean updateActionVersion(int action, String version) {
		if (TextUtils.isEmpty(version)) {
			return false;
		}
		
		SQLiteDatabase database = null;
		synchronized (sDBLock) {
			try {
				database = getWritableDatabase();
				if (database == null) {
					return false;
				}
				
				ContentValues cValues = new ContentValues();
				cValues.put(COMMON_ACTION, action);
				cValues.put(COMMON_ACTION_VER, version);

				// Update-then-insert behaves as an upsert. For example, the first call for action
				// 3 with "1.2" updates 0 rows and inserts. A later call with "1.3" updates 1 row
				// and skips the insert.
				int updateRows = database.update(COMMON_ACTION_TABLE_NAME, cValues, COMMON_ACTION + "=?", 
						         new String[]{String.valueOf(action)});
				if (updateRows == 0) {
					String sql = String.format(Locale.US, "insert into %s(%s, %s) values(?,?)", COMMON_ACTION_TABLE_NAME,
							COMMON_ACTION, COMMON_ACTION_VER);
					// The action is bound as a string; the INTEGER affinity of the primary key
					// column stores "3" as the integer 3, so later lookups by
					// String.valueOf(action) still match.
					database.execSQL(sql, new Object[]{String.valueOf(action), version});
				}
				
				return true;
			} catch (Exception e) {
				return false;
			} finally {
				if (database != null) {
					database.close();
				}
			}
		}
	}
	
	public String getActionVersion(int action) {
		synchronized (sDBLock) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			String version = null;
			try {
				database = getWritableDatabase();
				if (database == null) {
					return null;
				}
				
				// common_action is the primary key, so at most one row can match and only the
				// first is read.
				cursor = database.query(COMMON_ACTION_TABLE_NAME, new String[]{
						COMMON_ACTION_VER
				}, COMMON_ACTION + "=?", new String[]{
						String.valueOf(action)
				}, null, null, null);
				if (cursor != null) {
					if (cursor.moveToNext()) {
						version = cursor.getString(0);
					}
				}
				
				// Null means no version was stored for this action, or the query failed.
				return version;
			} catch (Exception e) {
				return null;
			} finally {
				if (database != null) {
					database.close();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	public boolean clearActionVersion(int action) {
		synchronized (sDBLock) {
			SQLiteDatabase database = null;
			try {
				database = getWritableDatabase();
				// Succeeds with true whether or not a row for the action existed.
				database.delete(COMMON_ACTION_TABLE_NAME, COMMON_ACTION + "=?", new String[]{String.valueOf(action)});
				
				return true;
			} catch (Exception e) {
				return false;
			} finally {
				if (database != null) {
					database.close();
				}
			}
		}
	}
}
