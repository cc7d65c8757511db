/*
 * Keeps remembered accounts in a private SQLite table and mirrors the database file to a backup
 * file on storage. Every public method goes through openDatabase, which first restores the file
 * from the backup if the app's own copy is absent, then creates the table and migrates its schema.
 * After each write, save copies the file back over the backup, so that restore step always has the
 * latest rows. Each method opens and closes its own connection, and nothing is held between calls.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <b>用户信息数据库管理类</b>
 * <p>
 */
public final class SessionDatabase
{
	private final String dbName = "userSessionInfoDB";
	
	private final String tableName = "userSessionInfo";

	public SessionDatabase()
	{
	}	
	
    /**
     * The same path is written by save and read by openDatabase, so the two must keep agreeing.
     */
    private static String getBackupPath()
    {
		return StoragePaths.resolveFilePath("/download/backup/userSessionInfoDB.db", 20971520L);
    }	
	
	/**
	 * 返回所有用户
	 * 
	 * @param context
	 * @return List
	 */
	public static List queryAll(Context context)
	{
		List array;
		
		Cursor c = null;
		
		SQLiteDatabase db = null;

		array = new ArrayList();
		
		try
		{
			db = openDatabase(context);
			
			c = db.rawQuery("SELECT * FROM userSessionInfo", null);
			
			while (c.moveToNext())
			{
				SessionInfo u = new SessionInfo();
				
				// Columns are read by position: 0 userId, 1 password, 2 autoLogin, 3 remember, 4
				// login, 5 flag. This matches the creation order plus the flag column added in
				// migration.
				u.setAccount(c.getString(0));
				u.setPassword(c.getString(1));
				u.setAutoLogin(c.getInt(2));
				u.setRemember(c.getInt(3));
				u.setLogin(c.getInt(4));
				u.setFlag(c.getInt(5));
				
				array.add(u);
			}
		}
		catch (Exception e)
		{
			// A failure is logged and the rows read so far are returned, possibly an empty list,
			// never null.
			LogUtils.error(e);
		}
		finally
		{
			if (c!=null && !c.isClosed())
			{ 
				try { c.close(); } 
				catch (Exception e) { LogUtils.verbose(e); } 
			}
			
			if (db != null && db.isOpen()) 
			{ 
				try { db.close(); } 
				catch (Exception e) { LogUtils.verbose(e); } 
			}
		}
		
		return array;
	}

	/***
	 * 保存用户信息
	 * 
	 * @param user
	 * @param context
	 */
	public static void save(SessionInfo user, Context context)
	{
		SQLiteDatabase db = openDatabase(context);		
		
		// Keeps at most one row marked as logged in: every row is cleared first, then only the
		// saved user's row gets its own autoLogin and login values.
		db.execSQL("UPDATE userSessionInfo SET autoLogin=0,login=0");

		// 账号和密码以参数绑定方式传入
		Cursor c = db.rawQuery("SELECT userId FROM userSessionInfo WHERE userId=?;", new String[] { String.valueOf(user.getAccount()) });

		// Inserts a row for an unseen account and otherwise updates the existing one. Account and
		// password are bound as parameters, while the integer fields are concatenated into the
		// SQL.
		if (c.getCount() == 0)
		{
			db.execSQL("INSERT INTO userSessionInfo (userId,password,autoLogin,remember,login,flag) VALUES (?,?," + user.getAutoLogin() + "," + user.getRemember() + "," + user.getLogin() + "," + user.getFlag() + ");", new Object[] { String.valueOf(user.getAccount()), String.valueOf(user.getPassword()) });
		}
		else
		{
			db.execSQL("UPDATE userSessionInfo SET password=?,autoLogin=" + user.getAutoLogin() + ",remember=" + user.getRemember() + ",login=" + user.getLogin() + ",flag=" + user.getFlag() + " WHERE userId=?;", new Object[] { String.valueOf(user.getPassword()), String.valueOf(user.getAccount()) });			
		}
		
		c.close();
		
		db.close();
		
        // Runs only after the connection is closed. The file is copied over the backup after
        // deleting any old backup and creating its directories. Exceptions in save are not caught
        // and reach the caller.
        File dbPath = context.getDatabasePath("userSessionInfoDB");
        if (dbPath.exists() && dbPath.isFile())
        {
        	String path = getBackupPath();
        	
        	File dbBackupPath = new File(path);
        	
        	if (dbBackupPath.exists() && dbBackupPath.isFile())
        		dbBackupPath.delete();
        	
        	if (dbBackupPath.getParentFile() != null)
        		dbBackupPath.getParentFile().mkdirs();
			
        	FileNameUtil.copyFile(dbPath.getAbsolutePath(), dbBackupPath.getAbsolutePath());
        }        
	}

	/**
	 * 返回登录用户
	 * 
	 * @param context
	 * @return SessionInfo
	 */
	public static SessionInfo findLoggedIn(Context context)
	{
		Cursor cursor = null;
		
		SQLiteDatabase db = null;

		SessionInfo user = null;
		
		try
		{
			db = openDatabase(context);

			// Takes the first row with login=1, or null when there is none or the query fails.
			cursor = db.rawQuery("SELECT * FROM userSessionInfo where login=1", null);
			
			if (cursor.moveToNext())
			{
				user = new SessionInfo();
				
				user.setAccount(cursor.getString(0));
				user.setPassword(cursor.getString(1));
				user.setAutoLogin(cursor.getInt(2));
				user.setRemember(cursor.getInt(3));
				user.setLogin(cursor.getInt(4));
				user.setFlag(cursor.getInt(5));
			}
		}
		catch (Exception e)
		{
			LogUtils.error(e);
		}
		finally
		{
			if (cursor!=null && !cursor.isClosed())
			{ 
				try { cursor.close(); } 
				catch (Exception e) { LogUtils.verbose(e); } 
			}
			
			if (db != null && db.isOpen()) 
			{ 
				try { db.close(); } 
				catch (Exception e) { LogUtils.verbose(e); } 
			}
		}
		
		return user;
	}

	private static SQLiteDatabase openDatabase(Context context)
	{
        String dbName = "userSessionInfoDB";
        
        SQLiteDatabase db = null;
    	
        File dbPath = context.getDatabasePath(dbName);
        // When the app's database file is absent, the backup is copied in before opening, so
        // remembered accounts come back.
        if (!dbPath.exists() || !dbPath.isFile())
        {
        	String path = getBackupPath();
        	
        	File dbBackupPath = new File(path);
        	
        	if (dbBackupPath.exists() && dbBackupPath.isFile())
            	FileNameUtil.copyFile(dbBackupPath.getAbsolutePath(), dbPath.getAbsolutePath());    		
        }
        
        try
        {
        	db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        	
        	// Version 0 means a fresh database: the table is created with five columns and marked
        	// as version 1.
        	if (db.getVersion() <= 0)
        	{
	    		String sql = "CREATE TABLE IF NOT EXISTS userSessionInfo (userId VARCHAR, password VARCHAR,autoLogin int,remember int,login int);";
	    		
	    		db.execSQL(sql);
	    		
	    		db.setVersion(1);
        	}
        	
        	// Version 1 gains the flag column. A failing ALTER is only logged and the version
        	// still moves to 2, so this step runs once per database.
        	if (db.getVersion() == 1)
        	{
	    		String sql = "alter table userSessionInfo add flag int";
	    		
	    		try
	    		{
	    			db.execSQL(sql);
	    		}
	    		catch (Exception e)
	    		{
	    			LogUtils.error(e);
	    		}
	    		
	    		db.setVersion(2);        		
        	}
        }
        catch(Exception e )
        {
            // On failure null is returned. queryAll and findLoggedIn then fall into their catch
            // blocks and return their defaults, while save throws to its caller.
            LogUtils.error(e);
        }
        
        return db;
	}
}
