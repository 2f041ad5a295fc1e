/*
 * Checks UserDBManager's local account table under Robolectric: adding, overwriting, searching and
 * deleting rows, removing and resetting tourist rows, upgrading an older USER table that lacks the
 * newer columns, and importing accounts on first start from SharedPreferences or from an encrypted
 * JSON file on external storage. Every test calls init(context) on the shared singleton before any
 * query. Rows come back as Cursors, which the column helper reads, or as DaldaRaUserInfo lists.
 * The import tests build their encrypted input with aes.
 */
package com.daldara.tools;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.daldara.utils.DaldaRaUserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local account store as the SDK uses it. */
@RunWith(RobolectricTestRunner.class)
public class UserDBManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The one shared singleton. init must run before use, so each test calls it first.
	 */
	private final UserDBManager db = UserDBManager.getInstance();

	/**
	 * Encrypts with AES/ECB/PKCS5Padding over the UTF-8 bytes, keyed with the first 16 characters
	 * of the fixed string, and writes each ciphertext byte as two lowercase hex digits. For
	 * example, "grace" is 5 bytes and pads to one 16-byte block, which gives 32 hex characters.
	 * The import tests expect init to decrypt these values back to the plain names.
	 */
	private static String aes(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_PLACEHOLDER".substring(0, 16).getBytes(), "AES"));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(plain.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * Reads by column name from the Cursor as it is handed over, with no moveToFirst. It relies on
	 * searchUserInfoByUserName returning a Cursor that already sits on the matching row.
	 */
	private static String column(Cursor cursor, String name) {
		return cursor.getString(cursor.getColumnIndex(name));
	}

	@Test
	public void addUpdateSearchAndDelete() {
		db.init(context);
		assertTrue(db.checkTableIsEmpty());
		// An empty table gives null here, not an empty list.
		assertNull(db.getAllUserInfo());
		db.addUserInfo("alice", "pw1", "0", "1", "0", "1");
		db.addUserInfo("bob", "pw2", "100", "0", "0", "0", "0");
		// Re-adding alice with the six-argument form overwrites her row. Afterwards the password
		// reads pw3, isBind reads 0 and isPhone reads 1.
		db.addUserInfo("alice", "pw3", "0", "0", "1", "0");
		Cursor alice = db.searchUserInfoByUserName("alice");
		assertEquals("pw3", column(alice, "password"));
		assertEquals("0", column(alice, "isBind"));
		assertEquals("1", column(alice, "isPhone"));
		// the seven-argument add keeps an existing account as it is
		db.addUserInfo("bob", "other", "200", "0", "1", "1", "1");
		assertEquals("pw2", column(db.searchUserInfoByUserName("bob"), "password"));

		// Two rows: alice and bob. bob's second add created no new row.
		List<DaldaRaUserInfo> users = db.getAllUserInfo();
		assertEquals(2, users.size());
		db.deleteUserInfo("alice");
		// A deleted name gives null instead of an empty Cursor, and getIsTouristByUserName gives
		// an empty string for it.
		assertNull(db.searchUserInfoByUserName("alice"));
		assertEquals("", db.getIsTouristByUserName("alice"));
		assertFalse(db.checkTableIsEmpty());
	}

	@Test
	public void oldTouristsAreCleanedUp() {
		db.init(context);
		// The old-style tourist name is the uppercase MD5 of a device string.
		String oldTourist = DaldaRaMD5.upperCaseMd5("device");
		db.addUserInfo(oldTourist, "t1", "1", "0", "0", "0");
		db.addUserInfo("guest", "t2", "100", "1", "1", "0", "0");
		db.addUserInfo("carol", "pw", "0", "1", "0", "0");
		// After carol is added, no row is flagged as a tourist. The MD5-named row is gone, and
		// guest stays with only isTourist reset to 0.
		assertNull(db.searchTouristUserInfo());
		assertNull(db.searchUserInfoByUserName(oldTourist));
		Cursor guest = db.searchUserInfoByUserName("guest");
		assertEquals("0", column(guest, "isTourist"));
		// only the tourist flag changes
		assertEquals("t2", column(guest, "password"));
		assertEquals("100", column(guest, "loginTime"));
		assertEquals("1", column(guest, "isBind"));
		db.deleteTouristUserInfo();
		// Three rows were added and the MD5-named one was removed, which leaves guest and carol.
		// With no tourist left, deleteTouristUserInfo removes nothing.
		assertEquals(2, db.getAllUserInfo().size());
	}

	@Test
	public void olderDatabaseGainsNewColumns() {
		// Writes sjsdk/sjsdk.db on external storage with the older USER schema, which has no
		// isPhone or isSMRZSuccess column. init has to open this file and add those columns, which
		// then read "0" for the existing row.
		File dir = new File(Environment.getExternalStorageDirectory(), "sjsdk");
		dir.mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(dir, "sjsdk.db"), null);
		old.execSQL("create table USER(id integer primary key autoincrement, username text, password text,"
				+ " loginTime text, isTourist text, isBind text)");
		old.execSQL("insert into USER(username, password, loginTime, isTourist, isBind) values('dave', 'pw', '5', '0', '1')");
		old.close();

		db.init(context);
		DaldaRaUserInfo dave = db.getAllUserInfo().get(0);
		assertEquals("dave", dave.getUsername());
		// The stored text '1' in isBind maps to true. The added columns map to false.
		assertTrue(dave.isBind());
		assertFalse(dave.isPhone());
		assertFalse(dave.isSMRZSuccess());
		assertEquals("0", column(db.searchUserInfoByUserName("dave"), "isSMRZSuccess"));
	}

	@Test
	public void firstStartImportsSharedPreferences() throws Exception {
		// Mode 0 is MODE_PRIVATE. LittleSDKAllUser holds one JSON account per key with a numeric
		// logintime. LittleSDKUser holds the last user with an AES-hex name and password, a bind
		// flag and a long logintime. commit writes synchronously, so init sees both.
		context.getSharedPreferences("LittleSDKAllUser", 0).edit()
				.putString("a", "{\"username\":\"erin\",\"password\":\"pw\",\"logintime\":300}")
				.putString("b", "{\"username\":\"frank\",\"password\":\"pw2\",\"logintime\":400}").commit();
		context.getSharedPreferences("LittleSDKUser", 0).edit().putString("username", aes("grace"))
				.putString("password", aes("secret")).putBoolean("bind", true).putLong("logintime", 500L).commit();

		db.init(context);
		Cursor erin = db.searchUserInfoByUserName("erin");
		assertEquals("pw", column(erin, "password"));
		// The numeric logintime 300 is stored as the text "300".
		assertEquals("300", column(erin, "loginTime"));
		assertNotNull(db.searchUserInfoByUserName("frank"));
		// the last user was a tourist: imported, then cleared as an old tourist
		Cursor grace = db.searchUserInfoByUserName("grace");
		assertEquals("1", column(grace, "isBind"));
		assertEquals("0", column(grace, "isTourist"));
		// Three rows: erin and frank from the account list, plus grace from the last-user entry.
		assertEquals(3, db.getAllUserInfo().size());
	}

	@Test
	public void firstStartImportsTheEncodedFile() throws Exception {
		// The folder path is three levels, each named by the uppercase MD5 of a fixed word. The
		// file is named by the MD5 of "username" plus ".xml". It holds one JSON object with the
		// AES-hex name and password, and with logintime and bind as strings.
		File dir = new File(Environment.getExternalStorageDirectory(), DaldaRaMD5.upperCaseMd5("cn") + "/"
				+ DaldaRaMD5.upperCaseMd5("gamegod") + "/" + DaldaRaMD5.upperCaseMd5("littlesdk"));
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, DaldaRaMD5.upperCaseMd5("username") + ".xml"));
		out.write(("{\"username\":\"" + aes("heidi") + "\",\"password\":\"" + aes("pw") + "\",\"logintime\":\"700\","
				+ "\"bind\":\"false\"}").getBytes("UTF-8"));
		out.close();

		db.init(context);
		Cursor heidi = db.searchUserInfoByUserName("heidi");
		// bind "false" is stored as isBind 0, and exactly one row is imported.
		assertEquals("0", column(heidi, "isBind"));
		assertEquals(1, db.getAllUserInfo().size());
	}
}
