/*
 * Keeps a local SQLite table of saved accounts (name, password, login time and four "0"/"1" flag
 * columns) behind a lazily created singleton. Every public method first calls init, which opens
 * the database through SJBaseDbHelper and ensures the table exists. When sjsdk.db is present, init
 * adds the isPhone and isSMRZSuccess columns if they are missing. When it is absent, init copies
 * accounts in from SharedPreferences or an external file. init then sets null flag values to "0"
 * and deletes or converts rows marked as tourists. The shared db field is reopened and closed
 * inside each operation, and later calls reuse the context stored by the first init call.
 */
package com.daldara.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.daldara.utils.DaldaRaUserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDBManager {
	
	/**
	 * Holds the single instance created on the first getInstance call; it has no context until
	 * init is called on it.
	 */
	public static UserDBManager userDBManager;
	
	/**
	 * Returns the same instance on every call after the first, so a context passed to init is kept
	 * for all later callers.
	 */
	public static UserDBManager getInstance(){
		
		if(null == userDBManager){
			
			userDBManager = new UserDBManager();
			}
			
			return userDBManager;
	}
	
	private UserDBManager(){
		
	
	}
	

	/**
	 * Stored by init and passed back into init by every public method, so each operation re-runs
	 * the whole initialisation with this same context.
	 */
	private Context context;
	private static final String TABLE_NAME = "USER";
	/**
	 * Every column is text: flags are stored as the strings "0" or "1", and loginTime holds a
	 * decimal millisecond count that the readers turn back into a long with Long.parseLong.
	 */
	private static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + "(id integer primary key autoincrement, " +
	"username text, password text," + "loginTime text, isTourist text, isBind text, isPhone text, isSMRZSuccess text)";
	
	
	/**
	 * Helper and handle are shared by all methods; each method reassigns db with
	 * getWritableDatabase and closes it before returning, so no connection stays open between
	 * calls.
	 */
	private SJBaseDbHelper dbDatabaseHelper;
	private SQLiteDatabase db;
	
	
	
	
	/**
	 * Returns true only when File.exists reports the path; any exception while checking is
	 * swallowed and yields false.
	 */
	private boolean fileIsExists(String strFile)
    {

        boolean isExists = false;
        try
        {
            File f = new File(strFile);
            if ( f.exists())
                isExists = true;
            else
                return false;
        }
        catch (Exception e)
        {
        }

        return isExists;
    }
	
	
	
	public void init(Context context) {
		
		this.context = context;
		
        // The presence of this external-storage file selects the branch: if it exists, only column
        // migration runs; if not, the table is created and legacy accounts are imported.
        if(fileIsExists(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + "sjsdk"  +"/sjsdk.db") == true){
        	 
        	dbDatabaseHelper = new SJBaseDbHelper(context);
        	db = dbDatabaseHelper.getWritableDatabase();
        	 
        	// 增加新的列
	    	 
	    	if (!checkColumnExist("isPhone")) {
	    		 // SQLite fills the new column with its default for rows that already exist, so
	    		 // older rows get a default value instead of null.
	    		 addColumnToTable("isPhone");
	    	}
	    	 
	    	if (!checkColumnExist("isSMRZSuccess")) {
	    		 addColumnToTable("isSMRZSuccess");
	    	}
	    	 
	    	// Because of "if not exists", this statement changes nothing when the table is already
	    	// there.
	    	db.execSQL(CREATE_TABLE);
        	db.close();
        	
		}
		else{
			
			dbDatabaseHelper = new SJBaseDbHelper(context);
			db = dbDatabaseHelper.getWritableDatabase();
	    	db.execSQL(CREATE_TABLE);
	    	db.close();
	    	
	    	// 读取之前存储的本地用户数据
	    	readLocalUserInfoFromSharedPreferences();
	    	
		}
        
        // 将数据库中其它isPhone 和 isSMRZSuccess 字段值为null的都更新为0
        doSpecialActionToNewColumn();
        
        // 处理老版本遗留下来的游客数据
        handleOldTourist();
        
	}
	
	
	/**
	 * 更新本地用户数据
	 * @param username
	 * @param password
	 * @param isTourist 是否游客
	 * @param isBind 是否绑定
	 */
	public void updateUserInfo(String username , String password , String isTourist , String isBind, String isPhone, String isSMRZSuccess){
		
		// Re-runs init, then overwrites every column of all rows whose username matches, with
		// loginTime reset to the current time; when no row matches, nothing is inserted.
		init(context);
		db = dbDatabaseHelper.getWritableDatabase();
		
		db.execSQL("update " + TABLE_NAME + " set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?",
				new Object[]{password , String.valueOf(System.currentTimeMillis()) , isTourist, isBind, isPhone, isSMRZSuccess, username});
		
		db.close();
	}
	
	
	/**
	 * 添加本地用户数据 
	 * @param username
	 * @param password
	 * @param isTourist 是否游客
	 * @param isBind 是否绑定
	 */
	public void addUserInfo(String username, String password, String isTourist , String isBind, String isPhone, String isSMRZSuccess){
		
		// Acts as insert-or-update: a new row is inserted when the name is unknown, otherwise the
		// existing row is updated through updateUserInfo, which also refreshes loginTime.
		init(context);
		
		// A non-null result is an open cursor on the first match, so it must be closed in the
		// found branch.
		Cursor cursor = searchUserInfoByUserName(username);
		
		if(null == cursor){
			
			Log.d("kxd", "not found");
			
			db = dbDatabaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("username", username);
			values.put("password", password);
			values.put("loginTime",String.valueOf(System.currentTimeMillis()));
			values.put("isTourist", isTourist);
			values.put("isBind", isBind);
			values.put("isPhone", isPhone);
			values.put("isSMRZSuccess", isSMRZSuccess);
					
			db.insert(TABLE_NAME,null,values);
			db.close();
			
		}
		else{
			
			Log.d("kxd", "found");
			cursor.close();
			updateUserInfo(username, password , isTourist , isBind, isPhone, isSMRZSuccess);		
		}
	}
	
	
	/**
	 * 添加本地用户数据 (用于初始化数据库时，从本地文件取数据的时候loginTime的原值)
	 * @param username
	 * @param password
	 * @param isTourist 是否游客
	 * @param isBind 是否绑定
	 */
	public void addUserInfo(String username, String password ,String loginTime ,String isTourist , String isBind, String isPhone, String isSMRZSuccess){
		
		// Unlike the six-argument overload, this keeps the supplied loginTime and leaves an
		// existing row untouched, which is why the import code uses it.
		init(context);
		
		Cursor cursor = searchUserInfoByUserName(username);
		
		if(null == cursor){
			
			Log.d("kxd", "not found");
			
			db = dbDatabaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("username", username);
			values.put("password", password);
			values.put("loginTime",loginTime);
			values.put("isTourist", isTourist);
			values.put("isBind", isBind);
			values.put("isPhone", isPhone);
			values.put("isSMRZSuccess", isSMRZSuccess);
					
			db.insert(TABLE_NAME,null,values);
			db.close();
			
		}
		else{
			
			Log.d("kxd", "found");
			cursor.close();
			// 本次不执行更新动作
		}
	}
	
	
	/**
	 * 检查数据表是否为空
	 * @return
	 */
	public boolean checkTableIsEmpty(){
	
		// The loop only walks the cursor; the result comes from getCount, with zero rows meaning
		// empty.
		init(context);
		
		db = dbDatabaseHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
		cursor.moveToFirst();
		
		while(!cursor.isAfterLast()){
			
			cursor.moveToNext();
		}
		
		db.close();
		
		boolean isTableEmpty = false;
		
		if(cursor.getCount() == 0){

			Log.d("kxd", "checkTableIsEmpty 表中没有数据");
			isTableEmpty = true;
		}else{

			Log.d("kxd", "checkTableIsEmpty 表中有数据, count = " + cursor.getCount());
			isTableEmpty = false;
		}
		cursor.close();
		
		return isTableEmpty;
	}
	
	
	/**
	 * 将数据库中其它isPhone 和 isSMRZSuccess 字段值为null的都更新为0
	 */
	private void doSpecialActionToNewColumn(){
		
		// Called from init after the table exists. For every row where either flag column is null,
		// both flags are set to "0" by username. For example, isPhone "1" with isSMRZSuccess null
		// becomes "0" and "0".
		db = dbDatabaseHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
		cursor.moveToFirst();
		
		while(!cursor.isAfterLast()){
			
			int isPhoneInt = cursor.getColumnIndex("isPhone");
			int isSMRZSuccessInt = cursor.getColumnIndex("isSMRZSuccess");
			
			if (null == cursor.getString(isPhoneInt) || null == cursor.getString(isSMRZSuccessInt)){
				
				db.execSQL("update " + TABLE_NAME + " set isPhone=? , isSMRZSuccess=? where username=?",
						new Object[]{"0" , "0", cursor.getString(cursor.getColumnIndex("username"))});
			}
			cursor.moveToNext();
		}
		cursor.close();
		
		db.close();
		
	}
	
	
	
	/**
	 * 处理老版本遗留下来的游客数据
	 * 
	 * 
	 * 1、当用String username = cursor.getString(cursor.getColumnIndex("username"));
	 * 取出的这条数据的username长度为32位，则为游客，收藏这条数据，并进行删除；
	 * 
	 * 2、当用String username = cursor.getString(cursor.getColumnIndex("username"));
	 * 取出的这条数据的username长度不为32位，则不是游客，更新这条数据中的isTourist字段为0
	 */
	private void handleOldTourist(){
		
		// Runs in init after doSpecialActionToNewColumn, so isPhone and isSMRZSuccess are non-null
		// here; each row with isTourist "1" is read into a DaldaRaUserInfo before any row is
		// changed.
		db = dbDatabaseHelper.getWritableDatabase();
		List<DaldaRaUserInfo> daldaRaUserInfoList = new ArrayList<DaldaRaUserInfo>();
		
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where isTourist=?", new String[]{"1"});
		cursor.moveToFirst();
		
		while(!cursor.isAfterLast()){
			
			String username = cursor.getString(cursor.getColumnIndex("username"));
			String password = cursor.getString(cursor.getColumnIndex("password"));
			String loginTime = cursor.getString(cursor.getColumnIndex("loginTime"));
			String isTourist = cursor.getString(cursor.getColumnIndex("isTourist"));
			String isBind = cursor.getString(cursor.getColumnIndex("isBind"));
			String isPhone = cursor.getString(cursor.getColumnIndex("isPhone"));
			String isSMRZSuccess = cursor.getString(cursor.getColumnIndex("isSMRZSuccess"));
			
			
			DaldaRaUserInfo daldaRaUserInfo = new DaldaRaUserInfo();
			daldaRaUserInfo.setUsername(username);
			daldaRaUserInfo.setPassword(password);
			// A loginTime that is null or not numeric makes Long.parseLong throw, which stops the
			// rest of init.
			daldaRaUserInfo.setLogintime(Long.parseLong(loginTime));
			
			if(isBind.equals("1")){
				daldaRaUserInfo.setBind(true);
			}
			else{
				daldaRaUserInfo.setBind(false);
			}
			
			if(isTourist.equals("1")){
				daldaRaUserInfo.setTourist(true);
			}
			else{
				daldaRaUserInfo.setTourist(false);
			}
			
			if(isPhone.equals("1")){
				daldaRaUserInfo.setIsPhone(true);
			}
			else{
				daldaRaUserInfo.setIsPhone(false);
			}
			
			if(isSMRZSuccess.equals("1")){
				daldaRaUserInfo.setIsSMRZSuccess(true);
			}
			else{
				daldaRaUserInfo.setIsSMRZSuccess(false);
			}
			
			daldaRaUserInfoList.add(daldaRaUserInfo);
			
			cursor.moveToNext();
		}
		

		if(cursor != null && daldaRaUserInfoList.size() > 0){
			
			for(int i = 0; i < daldaRaUserInfoList.size(); i++){
				
				// A tourist row whose username is exactly 32 characters is deleted; any other
				// length keeps the row but rewrites isTourist to "0". For example, a 32-character
				// name is removed while "player01" stays as a non-tourist.
				if (daldaRaUserInfoList.get(i).getUsername().length() == 32){
					
					db.delete(TABLE_NAME, "username = ?", new String[]{daldaRaUserInfoList.get(i).getUsername()});
				}
				else{
					
					// The other fields are written back exactly as they were read; only isTourist
					// changes.
					db.execSQL("update " + TABLE_NAME + " set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?",
							new Object[]{daldaRaUserInfoList.get(i).getPassword() , String.valueOf(daldaRaUserInfoList.get(i).getLogintime()) , "0", daldaRaUserInfoList.get(i).isBind() ? "1" : "0",
									daldaRaUserInfoList.get(i).isPhone() ? "1" : "0", daldaRaUserInfoList.get(i).isSMRZSuccess() ? "1" : "0", daldaRaUserInfoList.get(i).getUsername()});
				}
				
			}
		}
		cursor.close();
	
		db.close();
	
	}
	
	
	/**
	 * 获取所有用户数据的集合
	 * @return
	 */
	public List<DaldaRaUserInfo> getAllUserInfo(){
		
		// Builds one DaldaRaUserInfo per row. Each flag is true only when its column holds the
		// string "1".
		init(context);
		
		List<DaldaRaUserInfo> daldaRaUserInfoList = new ArrayList<DaldaRaUserInfo>();
		
    	db = dbDatabaseHelper.getWritableDatabase();
    	Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
		cursor.moveToFirst();
		
		while(!cursor.isAfterLast()){
			
			String username = cursor.getString(cursor.getColumnIndex("username"));
			String password = cursor.getString(cursor.getColumnIndex("password"));
			String loginTime = cursor.getString(cursor.getColumnIndex("loginTime"));
			String isTourist = cursor.getString(cursor.getColumnIndex("isTourist"));
			String isBind = cursor.getString(cursor.getColumnIndex("isBind"));
			String isPhone = cursor.getString(cursor.getColumnIndex("isPhone"));
			String isSMRZSuccess = cursor.getString(cursor.getColumnIndex("isSMRZSuccess"));
			
			
			DaldaRaUserInfo daldaRaUserInfo = new DaldaRaUserInfo();
			daldaRaUserInfo.setUsername(username);
			daldaRaUserInfo.setPassword(password);
			daldaRaUserInfo.setLogintime(Long.parseLong(loginTime));
			
			if(isBind.equals("1")){
				daldaRaUserInfo.setBind(true);
			}
			else{
				daldaRaUserInfo.setBind(false);
			}
			
			if(isTourist.equals("1")){
				daldaRaUserInfo.setTourist(true);
			}
			else{
				daldaRaUserInfo.setTourist(false);
			}
			
			if(isPhone.equals("1")){
				daldaRaUserInfo.setIsPhone(true);
			}
			else{
				daldaRaUserInfo.setIsPhone(false);
			}
			
			if(isSMRZSuccess.equals("1")){
				daldaRaUserInfo.setIsSMRZSuccess(true);
			}
			else{
				daldaRaUserInfo.setIsSMRZSuccess(false);
			}
			
			daldaRaUserInfoList.add(daldaRaUserInfo);
			
			cursor.moveToNext();
		}
		
		db.close();
		
		// An empty table yields null rather than an empty list, so callers must check for null.
		if(cursor.getCount() == 0){
			
			Log.d("kxd", "getAllUserInfo 表中没有数据");
			daldaRaUserInfoList = null;
		}else{
			
			Log.d("kxd", "getAllUserInfo 表中有数据, count = " + cursor.getCount());
		}
		cursor.close();
		
		return daldaRaUserInfoList;
	}
	
	
	/**
	 * 根据用户name来搜索用户信息
	 * @return
	 */
	public Cursor searchUserInfoByUserName(String username){

		// Returns a cursor already positioned on the first row with this username, or null when
		// there is none; the caller owns a non-null cursor and must close it.
		init(context);
		
    	db = dbDatabaseHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where username=?", new String[]{username});
		cursor.moveToFirst();

		if(!cursor.isAfterLast()){
			
			db.close();
			
		}else{

			db.close();
			cursor.close();
			cursor = null;
		}

		return cursor;
	}
	
	
	/**
	 * Returns the isTourist value of the first row with this username, or "" when no row matches;
	 * a row whose column is null yields null.
	 */
	public String getIsTouristByUserName(String username){
		
		String isTourist = "";
		
		init(context);
		
    	db = dbDatabaseHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where username=?", new String[]{username});
		cursor.moveToFirst();

		if(!cursor.isAfterLast()){
			
			isTourist = cursor.getString(cursor.getColumnIndex("isTourist"));
			cursor.moveToNext();
			db.close();
			
		}else{

			db.close();
		}
		cursor.close();
		
		return isTourist;
	}
	
	
	/**
	 * 搜索所有游客数据
	 * @return
	 */
	public Cursor searchTouristUserInfo(){

		// Same contract as searchUserInfoByUserName: null when no row has isTourist "1", otherwise
		// an open cursor on the first tourist row that the caller must close.
		init(context);
		
    	db = dbDatabaseHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where isTourist=?", new String[]{"1"});
		cursor.moveToFirst();

		if(!cursor.isAfterLast()){
			
			db.close();
		}else{

			db.close();
			cursor.close();
			cursor = null;
		}
	
		return cursor;
	}
	
	
	
	/**
	 * 根据用户name来删除用户信息
	 */
	public void deleteUserInfo(String username){
    	
		// Removes every row with this username, so duplicates are deleted together.
		init(context);
		
    	db = dbDatabaseHelper.getWritableDatabase();
    	db.delete(TABLE_NAME,  "username = ?", new String[]{username});
    	db.close();
	}
	
	
	/**
	 * 删除所有游客数据
	 */
	public void deleteTouristUserInfo(){
    	
		init(context);
		
    	db = dbDatabaseHelper.getWritableDatabase();
    	// Deletes every row flagged as a tourist, whatever its username length.
    	db.delete(TABLE_NAME,  "isTourist = ?", new String[]{"1"});
    	db.close();
	}
	
	
	/**
     * 检查数据表中是否存在某列
     * @param columnName 某列
     * @return
     */
    private boolean checkColumnExist(String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
        	// LIMIT 0 returns column names without reading rows; any failure, such as a missing
        	// table, is caught and reported as the column not existing.
        	cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        }
        catch (Exception e) {
         result = false;
     } finally {
         if (cursor != null && !cursor.isClosed()) {
             cursor.close();
         }
     }
        
        return result;
    }
    
    
    /**
     * 添加新列
     * @param columnName 新增列的名称
     */
    private void addColumnToTable(String columnName) {
        // The column name is joined straight into the SQL; the callers in init pass only the fixed
        // names isPhone and isSMRZSuccess.
        db.execSQL("alter table " + TABLE_NAME + " add " + columnName + " text default 0");
    }
	
	
	/**
	 * 之前版本对用户数据的存储采用SharedPreferences存储机制，
	 * 初始化数据库时，会将之前存储下来的用户数据同步到数据库中。
	 */
	private void readLocalUserInfoFromSharedPreferences(){
		
		// Each value in this preference file is expected to be a JSON string with username,
		// password and logintime. Entries that fail to parse are printed and skipped.
		File sharedPreferencesFile_sjsdkAllUser = new File(context.getApplicationInfo().dataDir + "/shared_prefs/LittleSDKAllUser.xml");
		
		if(true == sharedPreferencesFile_sjsdkAllUser.exists()){
			
			Log.d("kxd", "LittleSDKAllUser exist");
			
			SharedPreferences sharedPreferences = context.getSharedPreferences("LittleSDKAllUser", 0);
			Map<String,?> sjsdkUserMap = sharedPreferences.getAll();
		
			if(!sjsdkUserMap.isEmpty()){
				Iterator<String> iterator = sjsdkUserMap.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String userinfo = (String) sjsdkUserMap.get(key);
					try {
						JSONObject userinfo_Jobj = new JSONObject(userinfo);
						// Imported accounts get all four flags "0"; the seven-argument overload
						// keeps their stored login time and leaves an existing row as it is.
						addUserInfo(
								userinfo_Jobj.getString("username"),
								userinfo_Jobj.getString("password"),
								String.valueOf(userinfo_Jobj
										.getLong("logintime")),"0", "0", "0", "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} 
			
		}else{
			
			Log.d("kxd", "LittleSDKAllUser not exist");
		}
		
		// 处理当前用户数据
		SharedPreferences sharedPreferences_lastUser = context.getSharedPreferences("LittleSDKUser", 0);
		
		
		// The last-user entry is imported only when its stored username is non-empty; name and
		// password pass through aes_decode, and the row is marked as a tourist.
		if (!"".equals(sharedPreferences_lastUser.getString("username", ""))){
			
			boolean isBind =sharedPreferences_lastUser.getBoolean("bind", false);

			String isBindStr = null;
			
			if (isBind == true){
				
				isBindStr = "1";
			}else{
				isBindStr = "0";
			}
			
			// A missing logintime falls back to 0 and is stored as "0". Because isTourist is "1",
			// handleOldTourist later deletes this row if its name is 32 characters long, or resets
			// it to a non-tourist.
			addUserInfo(aes_decode(sharedPreferences_lastUser.getString("username", "")),aes_decode(sharedPreferences_lastUser.getString("password", "")),String.valueOf(sharedPreferences_lastUser.getLong("logintime", 0L)), "1" , isBindStr, "0", "0");
			
		}else{
			
			// 处理本地文件用户数据
			File sjsdkUser_xmlFile = getHardwarePath();
			// Read only when the last-user preferences had no username; the whole file is read in
			// one call sized by available(), and an empty file is ignored.
			if(sjsdkUser_xmlFile.exists()){
						
			    try {
					FileInputStream fin = new FileInputStream(sjsdkUser_xmlFile);
					int length = fin.available();
					if(length > 0){
						byte[] buffer = new byte[length];
						fin.read(buffer);
						fin.close();
						String res = new String(buffer, "UTF-8");

						JSONObject jobj = new JSONObject(res);
						
						// The bind field is compared as the string "true"; any other value imports
						// the account with isBind "0".
						if (jobj.getString("bind").equals("true")){
							
							addUserInfo(aes_decode(jobj.getString("username")), aes_decode(jobj.getString("password")), jobj.getString("logintime"), "1", "1", "0", "0");
				
						}else{
							
							addUserInfo(aes_decode(jobj.getString("username")), aes_decode(jobj.getString("password")), jobj.getString("logintime"), "1", "0", "0", "0");
								
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
					
			}
			
		}
		
	}
	
	
	/**
     * 还原账号密码
     * @param src
     * @return
     */
  	private String aes_decode(String src){
  		
  		// Builds a DaldaRaAES from a fixed key string and returns InvCipher's result for the
  		// input.
  		String key = "AES_KEY_PLACEHOLDER";
  		DaldaRaAES aes = new DaldaRaAES(key);
  		String result = aes.InvCipher(src);
  		
  		return result;

  	}
  
  	
  	/**
  	 * The directory and file names are the results of DaldaRaMD5.upperCaseMd5 applied to fixed
  	 * words, placed under external storage.
  	 */
  	private File getHardwarePath() {
		
  		String cn = DaldaRaMD5.upperCaseMd5("cn");
  		String gamegod =  DaldaRaMD5.upperCaseMd5("gamegod");
  		String littlesdk =  DaldaRaMD5.upperCaseMd5("littlesdk");
  		String username = DaldaRaMD5.upperCaseMd5("username");
  		
  		String strPath = Environment.getExternalStorageDirectory().toString() + "/" + cn + "/" + gamegod + "/" + littlesdk  +"/" ;
		File tPath = new File(strPath);
		
		// Creating missing directories here means that merely locating the file leaves the folder
		// tree behind on external storage.
		if (!tPath.exists()) { // 判断文件目录是否存在
			tPath.mkdirs();
		}
		
		File file = new File(strPath + "/"+ username + ".xml");

		return file;
  	}
}
