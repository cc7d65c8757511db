/*
 * Keeps one process-wide record of the app's open BaseActivity screens in a Stack, with a separate
 * count field, and answers questions about its top, previous and root entries. Most static entry
 * points wrap the shared instance and an argument in a small task object and return that task's
 * execute() result cast to BaseActivity. removeFromStack is the shared helper that searches from
 * the top, unlinks a match and keeps count in step with the Stack. The static wrappers read the
 * instance field directly, so they hand the tasks null until getInstance() has run once. The
 * foreground checks ask ActivityManager's running task list rather than the stack.
 */
package com.nd.android.pandareader.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.List;
import java.util.Stack;

/**
 * 这个栈用于保存应用中已经被打开的Activity.
 */
public class ActivityStack {
    
    /**
     * Created lazily by getInstance(); the static wrappers pass it along as it is, null included.
     */
    private static ActivityStack instance;
    
    /**
     * Entry count kept by hand beside activities; removeFromStack and clear both update it, and
     * removeFromStack indexes by this value, not by activities.size().
     */
    int count = 0;
    
    /**
     * Raw Stack used in push order: index 0 is the bottom (root) and the last index is the top.
     */
    Stack activities = new Stack();
    
    private ActivityStack() {
    }
    
    public static BaseActivity getActivityAt(int index) {
        return (BaseActivity) new ActivityAtTask(instance, index).execute();
    }
    
    public static BaseActivity takeActivityOut(BaseActivity activity) {
        return (BaseActivity) new FindActivityTask(instance, activity).execute();
    }
    
    // 从栈顶开始查找指定的Activity, 找到后将其移出栈
    static BaseActivity removeFromStack(ActivityStack stack, BaseActivity activity) {
        if (stack.count > 0 && activity != null) {
            for (int i = stack.count - 1; i >= 0; i--) {
                BaseActivity current;
                // If the Stack is empty while count is still positive, current is null and the
                // loop runs on without indexing, so the method returns null.
                if (stack.activities != null && !stack.activities.isEmpty()) {
                    current = (BaseActivity) stack.activities.get(i);
                } else {
                    current = null;
                }
                if (current != null && current == activity) {
                    if (stack.activities != null) {
                        stack.activities.remove(i);
                        stack.count--;
                    }
                    return current;
                }
            }
        }
        return null;
    }
    
    /**
     * 单例模式.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                // The second null check inside the lock stops two threads that both saw null
                // outside it from each creating an instance.
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    // 判断一个Activity是否已经处于最上方
    public static boolean isTopActivity(Activity activity) {
        boolean isTop = false;
        if (activity != null) {
            ActivityManager.RunningTaskInfo taskInfo = getTopTaskInfo();
            // True only when this activity's component is the top activity of the most recent
            // running task; a null task info gives false.
            if (taskInfo != null && activity.getComponentName().equals(taskInfo.topActivity)) {
                isTop = true;
            }
        }
        return isTop;
    }
    
    public static boolean hasActivity(ActivityFilter f) {
        return findMatchingActivity(f) != null;
    }
 
    public static BaseActivity removeActivity(BaseActivity activity) {
        return (BaseActivity) new RemoveActivityTask(instance, activity).execute();
    }
    
    /** Puts the activity on top of the stack, taking it out of its old place first. */
    public static BaseActivity pushActivity(BaseActivity activity) {
        return (BaseActivity) new PushActivityTask(instance, activity).execute();
    }

    public static BaseActivity findMatchingActivity(ActivityFilter f) {
        return (BaseActivity) new FilterActivityTask(instance, f).execute();
    }
    
    public static BaseActivity getCurrent() {
        return (BaseActivity) new CurrentActivityTask(instance).execute();
    }
    
    public static BaseActivity getPrevious() {
        return (BaseActivity) new PeekActivityTask(instance).execute();
    }
    
    public static BaseActivity getRoot() {
        return (BaseActivity) new RootActivityTask(instance).execute();
    }

    /** 
     * <p>判断应用是否处于前台
     */
    public static boolean isAppOnTop() {
        boolean isOnTop = false;
        ActivityManager.RunningTaskInfo taskInfo = getTopTaskInfo();
        // Compares the package of the most recent task's top activity with the app's own package
        // name.
        if (taskInfo != null && ApplicationInit.packageName.equals(taskInfo.topActivity.getPackageName())) {
            isOnTop = true;
        }
        return isOnTop;
    }

    private static ActivityManager.RunningTaskInfo getTopTaskInfo() {
        ActivityManager.RunningTaskInfo topTaskInfo = null;
        ActivityManager topTaskManager = (ActivityManager) ApplicationInit.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) asks for just the most recent task, which is element 0 when the list
        // is non-empty.
        List<ActivityManager.RunningTaskInfo> manager = topTaskManager.getRunningTasks(1);
        if (manager != null && !manager.isEmpty()) {
            topTaskInfo = manager.get(0);
        }
        return topTaskInfo;
    }

    public final void clear() {
        if (activities != null) {
            activities.clear();
        }
        // count is reset with the Stack so that later searches do not index past an empty Stack.
        count = 0;
    }
    
    public final int getCount() {
        return count;
    }
    
    /**
     * <p>
     * 打印当前栈中以名字方式存放的每一个Activity
     */
    public final void dumpStack() {
        if (activities != null && activities.size() > 0) {
            StringBuilder sb = new StringBuilder("[");
            // Walks from the top down, so the topmost name is printed first; the separator goes
            // after every entry but the one at index 0. Example: Shelf at 0 and Reader at 1 logs
            // "[Reader, Shelf]".
            for (int i = activities.size() - 1; i >= 0; i--) {
                BaseActivity activity = (BaseActivity) activities.get(i);
                if (activity != null) {
                    sb.append(activity.getClass().getSimpleName());
                    if (i > 0) {
                        sb.append(", ");
                    }
                }
            }
            sb.append("]");
            LogUtils.debug(sb);
        }
    }

    /** The topmost activity the filter accepts, left on the stack; null when none does. */
    public static BaseActivity findActivity(ActivityFilter f) {
        // getInstance() runs first so the task is not handed a null instance.
        getInstance();
        return findMatchingActivity(f);
    }

    /**
     * Alias of getCount().
     */
    public final int getActivityCount() {
        return getCount();
    }

    public final int size() {
        return getCount();
    }

    public final BaseActivity getTopActivity() {
        // Calls the static getCurrent(), which works on the shared instance rather than this
        // object; the two are the same because the constructor is private and getInstance() is the
        // only creator.
        return getCurrent();
    }

    /** Takes the top activity off the stack and returns it; null when the stack is empty. */
    public final BaseActivity removeTopActivity() {
        // The top is read and then removed in two separate calls.
        BaseActivity top = getCurrent();
        return top == null ? null : removeActivity(top);
    }

    /** A destroyed activity leaves the stack. */
    public final void onActivityDestroyed(BaseActivity activity) {
        removeActivity(activity);
    }
}
