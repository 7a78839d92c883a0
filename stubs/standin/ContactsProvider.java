/*
 * Stand-in for the device's contacts provider (ContactsContract.AUTHORITY): not Android's own.
 * Tests and the README's start run register it with Robolectric. It keeps what is inserted in an
 * SQLite database in memory and answers the app's queries with the app's own selection,
 * arguments and sort order.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;

public class ContactsProvider extends ContentProvider {

	private static final int GROUPS = 1;
	private static final int GROUPS_SUMMARY = 2;
	private static final int DATA = 3;
	private static final int EMAILS = 4;
	private static final int CONTACT_PHOTO = 5;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "groups_summary", GROUPS_SUMMARY);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
	}

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
						+ " account_name TEXT, account_type TEXT, system_id TEXT, group_visible INTEGER DEFAULT 1)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " display_name TEXT, mimetype TEXT, data1 TEXT, is_primary INTEGER DEFAULT 0, data15 BLOB)");
				// summ_count: the group's members, i.e. its group-membership rows
				db.execSQL("CREATE VIEW groups_summary AS SELECT groups.*, (SELECT COUNT(*) FROM data"
						+ " WHERE data.mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE + "'"
						+ " AND data.data1 = groups._id) AS summ_count FROM groups");
				db.execSQL("CREATE VIEW emails AS SELECT * FROM data WHERE mimetype = '" + Email.CONTENT_ITEM_TYPE + "'");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The plain groups URI matches but is not queried here and throws, whereas the real
		// provider answers it.
		switch (MATCHER.match(uri)) {
			case GROUPS_SUMMARY:
				return mDb.query("groups_summary", projection, selection, selectionArgs, null, null, sortOrder);
			case DATA:
				return mDb.query("data", projection, selection, selectionArgs, null, null, sortOrder);
			case EMAILS:
				return mDb.query("emails", projection, selection, selectionArgs, null, null, sortOrder);
			case CONTACT_PHOTO:
				return mDb.query("data", projection, "contact_id = ? AND mimetype = ? AND data15 NOTNULL",
						new String[] { uri.getPathSegments().get(1), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE },
						null, null, null);
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table;
		switch (MATCHER.match(uri)) {
			case GROUPS:
				table = "groups";
				break;
			case DATA:
				table = "data";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Rows go straight into these two tables, with data keyed by contact id; the real provider
		// keys data rows by raw contact and also takes raw contacts, which this stub rejects.
		return ContentUris.withAppendedId(uri, mDb.insertOrThrow(table, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The real provider updates and deletes rows; here both calls always throw.
		throw new UnsupportedOperationException("not used by the app");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("not used by the app");
	}

	@Override
	public String getType(Uri uri) {
		// The real provider gives a MIME type for each of these URIs; this stub gives null.
		return null;
	}
}
