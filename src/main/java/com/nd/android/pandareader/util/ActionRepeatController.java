/*
 * Throttles repeated user actions. isActionEnable refuses an action id while its last allowed run
 * is younger than the given delay, and recordAction marks an action as run without asking. Both
 * use one lazily created instance whose records are keyed by target and action id, and both pass
 * the shared lock object as the target. Every call bumps idleTimeout; DestroyThread watches that
 * value and drops the instance, with all its records, once a sleep passes without change.
 */
package com.nd.android.pandareader.util;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;

/**
 * 执行防连续器,防止用户操作时多次点击同一地址
 */
public final class ActionRepeatController
{
	/**
	 * Serves both as the monitor shared with DestroyThread and as the target of every record made
	 * through the public methods.
	 */
	final static Integer lock = new Integer( 0 );
	static ActionRepeatController instance = null;
	private ArrayList records = null;
	long idleTimeout = 1000;

	private ActionRepeatController()
	{
		records = new ArrayList();
		records.clear();
		LogUtils.debug( "ViewActionRepeatControllor Create" );
	}
	
	private ActionRecord findRecord( Object target, int actionID )
	{
		int n = records.size();
		for ( int i = 0; i < n; i++ )
		{
			ActionRecord r = (ActionRecord) records.get( i );
			// Targets are matched by reference, not by equals, so the same object is needed to
			// find a record again.
			if ( r.target == target && r.actionId == actionID )
				return (ActionRecord) records.get( i );
		}
		return null;
	}
	
	/**
	 * Raises the idle timeout to twice the delay once delay * 5 exceeds it. The timeout is never
	 * lowered, so a short delay such as 300 leaves the default of 1000 in place.
	 */
	private void adjustTimeout( int delay )
	{
		if ( delay * 5 > idleTimeout ) 
		{
			idleTimeout = Math.max( idleTimeout, delay * 2 );
		}
	}
	public static void recordAction( int actionID, int delay )
	{
		getInstance().adjustTimeout(delay);
		getInstance().tick();
		ActionRecord r = getInstance().findRecord( lock, actionID );
		// A record that has not yet expired is left as it is, so recording the action again during
		// its delay does not extend the delay.
		if(r == null)
		{
			r = getInstance().createRecord( lock, actionID, delay );
			getInstance().addRecord( r );
		}
		else if(r.isExpired())
		{
			r.timestamp = System.currentTimeMillis();
			r.delay = delay;
		}
	}

	private void addRecord( ActionRecord r )
	{
		if ( r == null || records == null ) return;
		records.add( r );
	}
	
	private static boolean checkAction( Object target, int actionID, int delay )
	{
		synchronized (lock)
		{
			// Bad input, meaning a null target or a delay outside 1 to 20000 ms, is logged and the
			// action is allowed.
			if(delay <= 0 || target == null || delay > 20000)
			{
				LogUtils.error("isActionEnable error input");
				return true;
			}
			
			getInstance().adjustTimeout(delay);
			getInstance().tick();
			ActionRecord r = getInstance().findRecord( target, actionID );
			if ( r == null )
			{
				r = getInstance().createRecord( target, actionID, delay );
				getInstance().addRecord( r );
				return true;
			}
			else 
			{
				// With delay 500, a call 200 ms after the last allowed one is refused and leaves
				// the timestamp unchanged; a call 600 ms after is allowed and starts a new window.
				if ( r.isExpired() )
				{
					r.timestamp = System.currentTimeMillis();
					r.delay = delay;
					return true;
				} else
				{
					LogUtils.debug( "obj.hashCode() : " + target.hashCode()
							+ " actionID: " + actionID + " check disable " );
					return false;
				}
			}
		}
	}
	
	private ActionRecord createRecord( Object target, int actionID, int delay )
	{
		return new ActionRecord( this, target, actionID, delay );
	}
	
	public static boolean isActionEnable( int actionID, int delay )
	{
		return checkAction( lock, actionID, delay );
	}
	
	private static ActionRepeatController getInstance()
	{
		if ( instance == null )
		{
			instance = new ActionRepeatController();
			( new DestroyThread( instance ) ).start();
		}
		return instance;
	}
	
	private final void tick()
	{
		// This growth is what DestroyThread watches to decide between sleeping again and releasing
		// the instance.
		idleTimeout += 1;
	}
}
