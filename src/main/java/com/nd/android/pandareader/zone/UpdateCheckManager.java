/*
 * startCheck asks canStartCheck, which holds the shared static lock while polling
 * VersionCheckThread.isUpdateNeeded and PopWordsRepository.isUpdateDue; if either is due,
 * startCheck starts a new thread running the one UpdateTask that was created with this manager.
 */
package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.zone.thirdpart.PopWordsRepository;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 更新管理者
 */
public class UpdateCheckManager
{
	private static UpdateCheckManager instance;
	/**
	 * Guards the update check so that only one check runs at a time.
	 */
	public static ReentrantLock lock = new ReentrantLock();;
	
	private UpdateCheckManager() {}
	
	
	/**
	 * Lazy singleton built with double-checked locking.
	 */
	public static UpdateCheckManager getInstance()
	{
		if (instance == null)
		{
			synchronized (UpdateCheckManager.class)
			{
				if (instance == null)
				{
					// The private constructor makes this the only place an instance is created.
					instance = new UpdateCheckManager();
				}
			}
		}

		return instance;
	}
	
	/**
	 * 可以启动更新检测
	 */
	private static boolean canStartCheck()
	{
		// If the lock is already held, this returns false right away instead of waiting, so a
		// check already running blocks a new one.
		if (!lock.isLocked()) 
		{
			lock.lock();
			try
			{
                // Either source being due is enough; an exception from either is logged and
                // treated as nothing due.
                if (VersionCheckThread.isUpdateNeeded() || PopWordsRepository.isUpdateDue())
				{
				    return true;
				}
			}
			catch(Throwable e)
			{
		        LogUtils.error(e);
			}
		    finally
		    {
			    // The unlock runs on every path, including the return true and a caught Throwable.
			    lock.unlock();
		    }
		}
		return false;
	}
	
	/**
	 * 启动更新检测
	 */
	public final void startCheck()
	{
		if(canStartCheck())
		{
			// The worker checks the lock again itself, since it is released before the thread
			// starts.
			new Thread(worker).start();
		}
	}
	
	/**
	 * 检测要更新的任务
	 */
	private Runnable worker = new UpdateTask(this);
}
