/*
 * Static helpers let an activity act through the AbstractActivityGroup that hosts it: starting a
 * child page, recording its class name, going back, checking whether it can go back, clearing to
 * the root and showing the current child. Each helper first checks whether getParent() is an
 * AbstractActivityGroup. If it is not, the helper falls back to plain Activity behaviour or does
 * nothing. destroyLocalActivity works on a LocalActivityManager directly: it destroys an embedded
 * activity, then removes that activity's leftover entries from the manager's private collections
 * by field name.
 */
package com.nd.android.pandareader;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public final class ActivityGroupHelper {

	/**
	 * Inside a group, returns whatever openActivityByName returns. Otherwise it starts a
	 * standalone activity built by buildChildIntent and returns null; in that case flags are not
	 * applied. A null activity also returns null.
	 */
	public static String startChildActivity(Activity activity, Class new_act_class, Bundle extras, int flags) {
		if(activity != null) {
			Activity parent = activity.getParent();
			if(parent != null && parent instanceof AbstractActivityGroup) {
				AbstractActivityGroup group = (AbstractActivityGroup) parent;
				return group.openActivityByName(null, new_act_class, extras, flags);
			}
			else {
				activity.startActivity(buildChildIntent(activity, new_act_class, extras));
			}
		}
		return null;
	}
	
	/**
	 * Stores the caller's fully qualified class name in the group's pendingActivityName. Outside a
	 * group nothing happens.
	 */
	public static void setChildActivityName(Activity activity) {
		if(activity != null) {
			String name = activity.getClass().getName();
			Activity parent = activity.getParent();
			if(parent != null && parent instanceof AbstractActivityGroup) {
				AbstractActivityGroup group = (AbstractActivityGroup) parent;
				group.pendingActivityName = name;
			}
		}
	}
	
	/**
	 * Outside a group, CLEAR_TOP is lost, because the fallback intent from buildChildIntent
	 * carries only SINGLE_TOP.
	 */
	public static void startChildActivityClearTop(Activity activity, Class new_act_class) {
		startChildActivity(activity, new_act_class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 * Returns false and does nothing for a null manager or an empty id. Otherwise it returns true
	 * even when the cleanup below throws, because the exception is only logged.
	 */
	public static boolean destroyLocalActivity(LocalActivityManager manager, String id) {
		if(manager == null || TextUtils.isEmpty(id)) {
			return false;
		}
		manager.destroyActivity(id, true);
		// drop the remaining records of the activity from the manager's private collections
		try {
			// mActivities is used as a map keyed by activity id, so a single remove call drops the
			// entry.
			Field mActivitiesField = LocalActivityManager.class.getDeclaredField("mActivities");
			if(mActivitiesField != null) {
				mActivitiesField.setAccessible(true);
				Map<String, Object> mActivities = (Map<String, Object>) mActivitiesField.get(manager);
				if(mActivities != null) {
					mActivities.remove(id);
				}
			}
			Field mActivityArrayField = LocalActivityManager.class.getDeclaredField("mActivityArray");
			if(mActivityArrayField != null) {
				mActivityArrayField.setAccessible(true);
				ArrayList<Object> mActivityArray = (ArrayList<Object>) mActivityArrayField.get(manager);
				if(mActivityArray != null) {
					// Each record's id is read from its own declared id field. The break right
					// after the remove matters: continuing a for-each over an ArrayList after
					// removing from it would throw ConcurrentModificationException.
					for(Object record : mActivityArray) {
						Field idField = record.getClass().getDeclaredField("id");
						if(idField != null) {
							idField.setAccessible(true);
							String _id = (String) idField.get(record);
							if(id.equals(_id)) {
								mActivityArray.remove(record);
								break;
							}
						}
					}
				}
			}
		}
		catch(Exception e) {
			LogUtils.error(e);
		}
		return true;
	}
	
	/**
	 * Returns null when the activity or the class is null. Otherwise the intent carries
	 * FLAG_ACTIVITY_SINGLE_TOP plus the extras, if any.
	 */
	static Intent buildChildIntent(Activity activity, Class new_act_class, Bundle extras) {
		Intent intent = null;
		if(activity != null && new_act_class != null) {
			intent = new Intent(activity, new_act_class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if(extras != null) {
				intent.putExtras(extras);
			}
		}
		return intent;
	}

	/**
	 * Without a group parent this does nothing.
	 */
	public static void parentGroupGoBack(Activity activity) {
		if(activity != null) {
			Activity parent = activity.getParent();
			if(parent != null && parent instanceof AbstractActivityGroup) {
				AbstractActivityGroup group = (AbstractActivityGroup) parent;
				group.goBack();
			}
		}
	}
	
	/**
	 * Returns true when there is no activity or no group parent, so a standalone activity counts
	 * as finishable.
	 */
	public static boolean isParentGroupFinishable(Activity activity) {
		if(activity != null) {
			Activity parent = activity.getParent();
			if(parent != null && parent instanceof AbstractActivityGroup) {
				AbstractActivityGroup group = (AbstractActivityGroup) parent;
				return group.canGoBack();
			}
		}
		return true;
	}
	
	/**
	 * Without a group parent this does nothing.
	 */
	public static void clearParentGroupToRoot(Activity activity) {
		if(activity != null) {
			Activity parent = activity.getParent();
			if(parent != null && parent instanceof AbstractActivityGroup) {
				AbstractActivityGroup group = (AbstractActivityGroup) parent;
				group.clearToRoot();
			}
		}
	}

	/** Tells the activity group the activity runs in that its child has changed. */
	public static void notifyParentGroup(Activity activity) {
		// instanceof is false for a null parent, so no separate null check is needed.
		if (activity != null && activity.getParent() instanceof AbstractActivityGroup) {
			((AbstractActivityGroup) activity.getParent()).showCurrent();
		}
	}

	/** A child of the group finishes: the group goes back to the page before it. */
	public static void notifyParentGroupD(Activity activity) {
		parentGroupGoBack(activity);
	}

	/**
	 * Same as startChildActivity, with the same null return outside a group.
	 */
	public static String startInGroup(Activity activity, Class new_act_class, Bundle extras, int flags) {
		return startChildActivity(activity, new_act_class, extras, flags);
	}
}
