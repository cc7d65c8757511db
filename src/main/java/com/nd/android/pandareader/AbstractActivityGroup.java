/*
 * Hosts child activities inside one container view through a LocalActivityManager. It keeps a
 * stack of ActivityTarget entries (name plus class) for each key in a SparseArray.
 * openActivityByName pushes new names, starts the child under its name and swaps the child's view
 * into the container. goBack pops the newest entry and relaunches the one below it; the popped
 * child is destroyed only on that next open, after its view has been detached. clearToRoot
 * destroys every entry except the bottom one. onCreate must run first, because the stacks map is
 * null before it and every stack lookup then yields null. Subclasses supply the container and may
 * override getGroupId to keep stacks apart.
 */
package com.nd.android.pandareader;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.skin.SkinChangeListener;
import com.nd.android.pandareader.skin.SkinDrawableManager;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;

import java.lang.reflect.Method;
import java.util.Stack;

public abstract class AbstractActivityGroup extends ActivityGroup implements SkinChangeListener {

    /**
     * openActivity passes these values on unchanged as the flags of openActivityByName, where only
     * the FLAG_ACTIVITY_NEW_TASK bit is tested.
     */
    public static int MODE_NORMAL = 0;
    public static int MODE_SINGLE_TOP = 1;
    public static int MODE_NEW_TASK = 2;
    private LocalActivityManager localActivityManager;
    /**
     * Maps a stack key to a Stack of ActivityTarget. Stacks are created lazily by
     * getActivityNameStack.
     */
    private SparseArray activityNameStacks;
    private ViewGroup container;
    /**
     * Name popped by goBack. Its stack entry and local activity are destroyed at the start of the
     * next openActivityByName, once the container has been emptied.
     */
    String pendingActivityName;
    /**
     * Skin id recorded by onSkinChanged. onResume compares it with the current skin to decide
     * whether to reapply the skin.
     */
    private String skinKey;
    
    /**
     * Reopens the target under its stored name with no bundle and flags 0, so no timestamp is
     * appended. It then reports that the stack changed.
     */
    private void launchRecord(ActivityTarget top) {
        if (top != null) {
            openActivityByName(top.name, top.activityClass, null, 0);
            onStackChanged(false);
        }
    }

    /**
     * 创建子Activity模板的方法
     */
    protected abstract ViewGroup createContainer();

    /**
     * True when the class exposes a public getRootView method, including an inherited one. A
     * failed lookup counts as false.
     */
    private static boolean hasRootView(Activity activity) {
        boolean result = false;
        if (activity != null) {
            Class aClass = activity.getClass();
            Method m = null;
            try {
                m = aClass.getMethod("getRootView");
            } catch (Exception e) {
            }
            result = m != null;
        }
        return result;
    }

    /**
     * 判断堆栈内是否已经存在该名称的activity
     * @param activityName activity名称
     */
    private boolean containsActivity(String activityName) {
        // An empty or null name never matches an entry.
        if (!TextUtils.isEmpty(activityName)) {
            Stack<ActivityTarget> stack = getActivityNameStack(getStackKey());
            if (stack != null) {
                for (int i = 0, size = stack.size(); i < size; i++) {
                    if (activityName.equals(stack.get(i).name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断堆栈内是否存在2个以上activity，否则不允许关闭了
     * @param activityNameStack 堆栈
     */
    private static boolean hasPrevious(Stack<ActivityTarget> activityNameStack) {
        // A null stack, or one holding only the root entry, leaves nothing to go back to.
        return (activityNameStack != null) && (activityNameStack.size() > 1);
    }

    /**
     * 通过反射调用getRootView查找根视图
     */
    private static View findRootView(Activity activity) {
        // Calls getRootView reflectively. Returns null when the result is not a View or when any
        // exception is thrown.
        if (activity != null) {
            Class aClass = activity.getClass();
            Method m = null;
            try {
                m = aClass.getMethod("getRootView");
                if (m != null) {
                    Object result = m.invoke(activity);
                    if (result != null && result instanceof View) {
                        return (View) result;
                    }
                }
            } catch (Exception e) {
            }
        }
        return null;
    }
    
    /**
     * 从堆栈中删除某个名称的activity
     * @param activityName
     */
    private boolean removeActivity(String activityName) {
        // Removes only the first entry with the name. The break is needed because indices shift
        // after a removal.
        Stack<ActivityTarget> stack = getActivityNameStack(getStackKey());
        if (!TextUtils.isEmpty(activityName) && stack != null && !stack.isEmpty()) {
            for (int i = 0, size = stack.size(); i < size; i++) {
                if (activityName.equals(stack.get(i).name)) {
                    stack.remove(i);
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Offsets the group id by 1000, so the default group 0 uses key 1000.
     */
    private int getStackKey() {
        return getGroupId() + 1000;
    }

    public int getGroupId() {
        return 0;
    }

    /**
     * 在此Activity模版内打开新的Activity
     * @param cls 需要启动的activity
     * @param mode 启动标志
     */
    public final String openActivity(Class cls, int mode) {
        return openActivityByName(null, cls, null, mode);
    }

    /**
     * 在此Activity模版内打开新的Activity
     * @param activityName 打开的activity名称，若不同，会被放进显示堆栈
     * @param cls 需要启动的activity
     * @param flags 含FLAG_ACTIVITY_NEW_TASK时同一个activity可重复打开
     * @return 启动的activity的名称，便于关闭使用
     */
    public final String openActivityByName(String activityName, Class cls, Bundle bundle, int flags) {
        // With no class to start, nothing happens and null is returned.
        if (cls == null) {
            return null;
        }

        if (TextUtils.isEmpty(activityName)) {
            // The default name is the class name. With FLAG_ACTIVITY_NEW_TASK the current millis
            // are appended, so each call yields a distinct name, pushes a new entry and starts a
            // separate child. Only a generated name is written into the bundle as "activity_name".
            activityName = cls.getName();
            if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK) {
                // 同一个activity可以重叠多次显示
                activityName += System.currentTimeMillis();
            }
            if (bundle != null) {
                bundle.putString("activity_name", activityName);
            }
        }
        
        // A name already present anywhere in the stack is not pushed again. Reopening it only
        // shows it and leaves the stack order unchanged.
        if (!containsActivity(activityName) && !TextUtils.isEmpty(activityName)) {
            Stack<ActivityTarget> stack = getActivityNameStack(getStackKey());
            if (stack != null) {
                ActivityTarget top = null;
                if (!stack.isEmpty()) {
                    top = stack.firstElement();
                }
                if (top == null || !activityName.equals(top.name)) {
                    stack.push(new ActivityTarget(activityName, cls));
                }
            }
        }

        // Fetched lazily here, just as onPause and onResume do.
        if (localActivityManager == null) {
            localActivityManager = getLocalActivityManager();
        }
        if (container == null) {
            container = createContainer();
        }
        // Emptying the container before adding the new view keeps exactly one child view shown.
        container.removeAllViews(); // 将原有子窗体移除
        // The child popped by goBack is destroyed here, after its view has been detached just
        // above.
        if (!TextUtils.isEmpty(pendingActivityName)) {
            removeActivity(pendingActivityName);
            ActivityGroupHelper.destroyLocalActivity(localActivityManager, pendingActivityName);
            pendingActivityName = null;
        }

        Intent intent = ActivityGroupHelper.buildChildIntent(this, cls, bundle);
        localActivityManager.startActivity(activityName, intent);
        Activity activity = localActivityManager.getActivity(activityName);
        // The view comes from getRootView when the child defines it; otherwise the child's window
        // decor view is used.
        View view = hasRootView(activity) ? findRootView(activity) : activity.getWindow().getDecorView();
                
                
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        container.setFocusable(true);
        container.requestFocus();
        // The returned name identifies the child for later removal or destruction.
        return activityName;
    }

    /**
     * 回退状态改变
     * @param canGoBack 是否可回退, true 可回退
     */
    public void onStackChanged(boolean canGoBack)
    {
        
    }
    
    /**
     * 显示堆栈中最上层的activity
     */
    public final void showCurrent() {
        // Shows the newest entry without changing the stack.
        Stack<ActivityTarget> stack = getActivityNameStack(getStackKey());
        if (stack != null && !stack.isEmpty()) {
            launchRecord(stack.peek());
        }
    }
    
    /**
     * 回退一个窗口
     */
    protected final void goBack()
    {
        Stack<ActivityTarget> stack = getActivityNameStack(getStackKey());
        // Needs at least two entries, so the bottom entry is never popped. The popped name is
        // destroyed when the new top is relaunched.
        if (hasPrevious(stack)) {
            ActivityTarget top = stack.pop();
            if (top != null) {
                pendingActivityName = top.name;
            }
            if (!stack.isEmpty()) {
                launchRecord(stack.peek());
            }
        }
        
    }

    /**
     * 清空堆栈内所有activity，保留最底下的activity窗口
     */
    public final void clearToRoot() {
        Stack<ActivityTarget> stack = getActivityNameStack(getStackKey());
        if (stack != null) {
            int count = stack.size();
            if (count > 0) {
                // Pops count - 1 entries and destroys each one immediately. For example, 4 entries
                // give 3 pops, leaving only the bottom entry, which is then relaunched.
                for (int i = count - 1; i > 0; i--) {
                    ActivityTarget top = stack.pop();
                    if (top != null) {
                        ActivityGroupHelper.destroyLocalActivity(localActivityManager, top.name);
                    }
                }
                ActivityTarget top = stack.firstElement();
                launchRecord(top);
            }
        }
    }
    
    /**
     * 检测是否可回退
     */
    public final boolean canGoBack() {
        Stack<ActivityTarget> stack = getActivityNameStack(getStackKey());
        return hasPrevious(stack);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the exit animation, the reverse of the entry animation set in onCreate.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * The parameter is a stack key; callers pass getStackKey(). A missing stack is created on
     * first request. Null is returned only before onCreate has built the map.
     */
    public Stack getActivityNameStack(int groupId) {
        if (activityNameStacks != null) {
            Stack stack = (Stack) activityNameStacks.get(groupId);
            if (stack == null) {
                stack = new Stack();
                activityNameStacks.put(groupId, stack);
            }
            return stack;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any stack access; otherwise every lookup returns null.
        activityNameStacks = new SparseArray();
        
        ToastUtil.init();
        SkinDrawableManager.resetSkin();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        try {
			if (localActivityManager == null) {
				localActivityManager = getLocalActivityManager();
			}
			// Forwards the pause to the child activities, telling them whether this group is
			// finishing. Any exception is ignored.
			localActivityManager.dispatchPause(isFinishing());
		} catch (Exception ignored) {
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
			if (localActivityManager == null) {
				localActivityManager = getLocalActivityManager();
			}
			localActivityManager.dispatchResume();
		} catch (Exception ignored) {
		}
        //换肤
        if (SkinManager.isChanged(skinKey)) {
        	SkinManager.getInstance().applySkin(this);
        	onSkinChanged(false);
        }
    }
    
	@Override
	public void onSkinChanged(boolean byShake) {
		skinKey = SkinDrawableManager.getCurrentSkin();
	}

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }
    
}
