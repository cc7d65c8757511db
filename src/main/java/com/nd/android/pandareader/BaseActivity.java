/*
 * Base for the app's activities that keeps shared process state in step with the activity
 * lifecycle. onResume pushes the activity onto ActivityStack, listens for calls, applies
 * power-save mode and skin changes, and calls savePreferences when the app comes back from
 * outside. onPause and finish call resetPreferences when the app leaves the foreground, is locked,
 * is in a call or is exiting. The static mIsFromOtherApplication flag switches between FROM_APP
 * and FROM_OTHER, so each of those two methods does its work once per switch. Helpers for
 * bookmarks, the waiting dialog and screen orientation are shared by subclasses.
 */
package com.nd.android.pandareader;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.EyestrainManager;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.bookshelf.synchro.SynchroManager;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.ResultCallbackManager;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.favorite.BookMarkAddDiaActivity;
import com.nd.android.pandareader.favorite.BookMarkManager;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader.home.RepeatNotificationCanceller;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.util.ModeSet;
import com.nd.android.pandareader.setting.power.SavePower;
import com.nd.android.pandareader.setting.settingservice.ModeSetListener;
import com.nd.android.pandareader.setting.settingservice.ModeSetService;
import com.nd.android.pandareader.setting.settingservice.ModeSettingsStore;
import com.nd.android.pandareader.util.LoadingDialog;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.ShakeSensorManager;
import com.nd.android.pandareader.skin.SkinChangeListener;
import com.nd.android.pandareader.skin.SkinDrawableManager;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.AdManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.Callback;
import com.nd.android.pandareaderlib.util.ActivityCleaner;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Implements SkinChangeListener so that ShakeSensorManager, registered with this activity in
 * onResume, and onResume itself can route skin switches into onSkinChanged.
 */
public class BaseActivity extends Activity implements SkinChangeListener
{
    /**
     * Static, so canClickBack throttles clicks across all activities, not per instance.
     */
    private static long lastClickTime;
    private final long click_interval_time = 300L;
    /**
     * Static guard so the screen on/off receiver is registered at most once per process until
     * unregistScreenChangeReceiver clears it.
     */
    private static boolean mIsRegistScreenChangeReiver = false;
    private static BroadcastReceiver sScreenChangeReceiver;
    /**
     * Static and shared by all activities through getSystemScreenLight and setSystemScreenLight;
     * it starts at 30.
     */
    private static int systemScreenLight = 30;
    public static final int FROM_APP = 0;
    public static final int FROM_OTHER = 1;
    public static final int FROM_NONE = -1;
    /**
     * Return codes of the addBookmark overloads; ADD_BOOKMARK_NONE is what they return when the
     * bookmark already exists.
     */
    public static final int ADD_BOOKMARK_FAIL = -1;
    public static final int ADD_BOOKMARK_NONE = 0;
    public static final int ADD_BOOKMARK_SUCCESS = 1;
    public static final int DIALOG_DOWNLOAD_END = 44410;
    /**
     * Starts as FROM_NONE, which is not FROM_APP, so the first onResume in the process calls
     * savePreferences.
     */
    static int mIsFromOtherApplication = FROM_NONE;
    protected ModeSettingsStore mc = null;
    /**
     * True only between onResume and onPause.
     */
    public boolean isEnable = false;
    /**
     * True while onResume has bound ModeSetService and registered the battery receiver; onPause
     * uses it to undo both exactly once.
     */
    public boolean isbind = false;
    protected boolean isPhoneCallIn;
    protected String mSkinName;
    protected int screen_set;
    protected int batteryRemain = 0;
    protected String skin;
    protected boolean isNeedSkinSwitch = true;
    public AppSettings settingContent;
    /**
     * Set in onCreate and cleared by savePreferences.
     */
    protected boolean isCreated = false;
    protected int mainCreateCount = 0;
    /**
     * When true, onDestroy skips ActivityCleaner.clean; setScreen sets it for orientation values 0
     * to 2.
     */
    public boolean keepProperties = false;
    /**
     * Created lazily by getWaiting, so use that getter instead of the field.
     */
    private LoadingDialog waiting;
    /**
     * While true, every key and touch event is swallowed; showWaiting with interruptOperation sets
     * it and hideWaiting clears it.
     */
    protected boolean isInteruptOperation = false;
    /**
     * Static and created lazily in onPause, onResume or resetPreferences, whichever runs first.
     */
    protected static CallStateListener phoneListeren;
    /**
     * Each of these callbacks gets this activity, so they act on the instance that created them.
     */
    public Handler slHandler = new PowerSaveHandler(this);
    public ServiceConnection conn = new SettingServiceConnection(this);
    private BroadcastReceiver mBatInfoReceiver = new BatteryReceiver(this);
    ModeSetListener client = new SavePowerCallback(this);
    private final BroadcastReceiver screenChangeReceiver = new BrightnessCallback(this);

    /**
     * Called at the end of onCreate: when the stack holds an activity matching TextViewFilter and
     * this one is not a TextViewerActivity, the viewer's static saved state is dropped.
     */
    private void resetTextTempState()
    {
        if (ActivityStack.getInstance().findMatchingActivity(new TextViewFilter(this)) != null)
        {
            if (!(this instanceof TextViewerActivity))
            {
                TextViewerActivity.savedState = null;
            }
        }
    }

    /**
     * Stores a bookmark and shows a toast. It returns ADD_BOOKMARK_SUCCESS, ADD_BOOKMARK_FAIL on a
     * failed insert or an exception, or 0 when one already exists for this file and type.
     */
    protected int addBookmark(String filePath, String comment, long offset, float percent, int type)
    {
        int result = 0;
        BookMarkManager bookmarkManager = new BookMarkManager();
        try
        {
            bookmarkManager.open();
            BookMark bookmark = new BookMark();
            bookmark.setOffset(offset);
            bookmark.setComment(comment);
            // percent is a fraction scaled to a whole percentage, truncated by the cast: 0.456f
            // becomes 45 and 0.999f becomes 99.
            bookmark.setPercent((int) (percent * 100));
            bookmark.setTime(System.currentTimeMillis());
            bookmark.setType(type);
            // The same type value fills both the type and the book type.
            bookmark.setBookType(type);
            bookmark.setFilePath(filePath);
            // The existence check uses only filePath and type, so the offset plays no part in it;
            // the first branch leaves result at 0.
            if (!bookmarkManager.isNotExist(filePath, type))
            {
                ToastUtil.showToastAt(R.string.textBrowser_label_bookMarkExistAlready, Gravity.CENTER);
            }
            else if (bookmarkManager.addBookMark(bookmark))
            {
                ToastUtil.showToastAt(R.string.textBrowser_label_addSuccess, Gravity.CENTER);
                result = ADD_BOOKMARK_SUCCESS;
            }
            else
            {
                ToastUtil.showToastAt(R.string.textBrowser_label_addFail, Gravity.CENTER);
                result = ADD_BOOKMARK_FAIL;
            }
        }
        catch (Exception ex)
        {
            // Any exception from open or insert is logged and reported as a failure, not rethrown.
            LogUtils.error(ex);
            result = ADD_BOOKMARK_FAIL;
        }
        finally
        {
            // Runs on every path, including when open itself threw.
            bookmarkManager.close();
        }

        return result;
    }

    /**
     * Same flow as the five-argument overload, except that the catalog id is also stored on the
     * bookmark.
     */
    public int addBookmark(String filePath, String comment, long offset, float percent, int type, int catalogid)
    {
        int result = 0;
        BookMarkManager bookmarkManager = new BookMarkManager();
        try
        {
            bookmarkManager.open();
            BookMark bookmark = new BookMark();
            bookmark.setOffset(offset);
            bookmark.setComment(comment);
            bookmark.setPercent((int) (percent * 100));
            bookmark.setTime(System.currentTimeMillis());
            bookmark.setType(type);
            bookmark.setBookType(type);
            bookmark.setCatalogId(catalogid);
            bookmark.setFilePath(filePath);
            if (!bookmarkManager.isNotExist(filePath, type))
            {
                ToastUtil.showToastAt(R.string.textBrowser_label_bookMarkExistAlready, Gravity.CENTER);
            }
            else if (bookmarkManager.addBookMark(bookmark))
            {
                ToastUtil.showToastAt(R.string.textBrowser_label_addSuccess, Gravity.CENTER);
                result = ADD_BOOKMARK_SUCCESS;
            }
            else
            {
                ToastUtil.showToastAt(R.string.textBrowser_label_addFail, Gravity.CENTER);
                result = ADD_BOOKMARK_FAIL;
            }
        }
        catch (Exception ex)
        {
            LogUtils.error(ex);
            result = ADD_BOOKMARK_FAIL;
        }
        finally
        {
            bookmarkManager.close();
        }

        return result;
    }

    /**
     * Opens the bookmark input screen with the summary as its default text; the answer comes back
     * through onActivityResult with id as the request code.
     */
    protected void addBookmark(String summary, int id)
    {
        Intent intent = new Intent(getBaseContext(), BookMarkAddDiaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("defaultSummary", summary);
        intent.putExtras(bundle);
        startActivityForResult(intent, id);
    }

    /**
     * Uses a 300 ms window, the same value as click_interval_time.
     */
    public boolean canClickBack()
    {
        return canClickBack(300);
    }

    /**
     * Returns true when more than time ms have passed since the previous call from any instance.
     * lastClickTime is updated even on rejected calls: with time 300, calls at 1000, 1200 and 1450
     * give true, false and false, because the last gap is only 250.
     */
    public boolean canClickBack(long time)
    {
        long currentTimeMillis = System.currentTimeMillis();
        boolean canClick = ((currentTimeMillis - lastClickTime) > time);
        lastClickTime = currentTimeMillis;
        return canClick;
    }

    /**
     * Returns the manager's result, or false when open or delete throws; the finally block closes
     * the manager before the value is returned.
     */
    protected boolean delectBookMark(String filePath, int flag, String comment, long offset, int pageOffset, int mode)
    {
        BookMarkManager bookMarkManager = new BookMarkManager();
        try
        {
            bookMarkManager.open();
            return bookMarkManager.deleteBookMark(filePath, flag, comment, offset, pageOffset, mode);
        }
        catch (Exception ex)
        {
            LogUtils.error(ex);
        }
        finally
        {
            bookMarkManager.close();
        }

        return false;
    }

    /**
     * Returning true marks the event as consumed, so nothing reaches the views while a blocking
     * wait is shown.
     */
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (isInteruptOperation)
        {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (isInteruptOperation)
        {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Played at the end of onCreate; exitAnimation is the reverse pair played after finish.
     */
    protected void enterAnimation()
    {
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    protected void exitAnimation()
    {
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Inside the Pandareader activity group, a finishable child only notifies the group and does
     * not call super.finish itself.
     */
    @Override
    public void finish()
    {
        if (getParent() != null && getParent() instanceof Pandareader && ActivityGroupHelper.isParentGroupFinishable(BaseActivity.this))
        {
            ActivityGroupHelper.notifyParentGroupD(BaseActivity.this);
        }
        else
        {
            // When this is the last activity of the app, app-wide work is torn down before
            // finishing: ad updates stop, preferences are reset and the screen receiver is
            // unregistered.
            boolean isExitOnFinish = supposeExitPandaReader();
            if (isExitOnFinish)
            {
                AdManager.stopUpdate();
                resetPreferences();
                unregistScreenChangeReceiver();
            }
            super.finish();
            // overridePendingTransition takes effect only when called right after finish, so the
            // order must stay.
            exitAnimation();
        }

        LogUtils.debug("$$  finish activity: " + this.getClass().getSimpleName());
    }

    /**
     * Finishes directly, skipping the group notification, the exit teardown and the exit
     * animation.
     */
    public void finishBySuper()
    {
        super.finish();
    }

    /**
     * Subclasses override this; onCreate, onPause and onResume branch on the returned type.
     */
    public ActivityType getActivityType()
    {
        return ActivityType.other;
    }

    public Activity getParentOrSelfActivity()
    {
        if (isChildActivity())
            return getParent();
        else
            return this;
    }

    public int getSystemScreenLight()
    {
        return systemScreenLight;
    }

    /**
     * Creates the dialog on first use and reuses it after that.
     */
    public LoadingDialog getWaiting()
    {
        if (waiting == null)
        {
            waiting = new LoadingDialog(this);
        }
        return waiting;
    }

    protected boolean hasBookMark(String filePath, long offset, int type)
    {
        boolean result = false;
        BookMarkManager bookMarkManager = new BookMarkManager();
        try
        {
            bookMarkManager.open();
            result = bookMarkManager.hasBookMark(filePath, offset, type);
        }
        catch (Exception e)
        {
            LogUtils.error(e);
        }
        finally
        {
            bookMarkManager.close();
        }

        return result;
    }

    /**
     * The interrupt flag is cleared only when the dialog was showing, so a flag set while the
     * dialog failed to show stays set.
     */
    public void hideWaiting()
    {
        if (getWaiting().isShowing())
        {
            getWaiting().dismiss();
            isInteruptOperation = false;
        }
    }

    public boolean isChildActivity()
    {
        return getParent() != null;
    }

    public boolean isEnable()
    {
        return isEnable;
    }

    public boolean isInPandareaderActivityGroup(Activity activity)
    {
        return (activity != null && activity instanceof Pandareader);
    }

    public boolean isInPandareaderActivityGroup()
    {
        return isInPandareaderActivityGroup(getParent());
    }

    /**
     * The bookshelf counts as the main activity here, in onResume and in supposeExitPandaReader.
     */
    public boolean isMainActivity()
    {
        return this instanceof BookShelfActivity;
    }

    /**
     * Compares the current skin with the name recorded by notifySkinChanged; onResume reapplies
     * the skin when this returns true.
     */
    public boolean isSkinChanged()
    {
        return SkinManager.isSkinChanged(mSkinName);
    }

    public boolean isWaiting()
    {
        return getWaiting().isShowing();
    }

    public void notifySkinChanged()
    {
        mSkinName = SkinDrawableManager.getCurrentSkin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        isPhoneCallIn = false;
        super.onCreate(savedInstanceState);
        isCreated = true;
        // Image viewers reload settings before getInstance below, so they read fresh values.
        if (getActivityType() == ActivityType.view_image)
        {
            AppSettings.reload();
        }
        settingContent = AppSettings.getInstance();
        // Restores the ModeSet saved under "systemSet" by onSaveInstanceState when the activity is
        // recreated.
        if (savedInstanceState != null)
        {
            SavePower.setModeSet((ModeSet) savedInstanceState.getParcelable("systemSet"));
        }
        else
        {
            SavePower.getModeSet();
        }

        // Does nothing when another activity already registered the receiver.
        registScreenChangeReceiver();
        // For reading activity types, any other reading activity found by TextViewActivityFilter
        // is finished, so the new reader replaces it.
        if (ActivityType.text_view.equals(getActivityType()) || ActivityType.magazine.equals(getActivityType()) || ActivityType.magazine_online.equals(getActivityType()) || ActivityType.comic.equals(getActivityType()) || ActivityType.cartoon_online.equals(getActivityType()))
        {
            TextViewActivityFilter filter = new TextViewActivityFilter(this);
            BaseActivity textViewActivity = ActivityStack.getInstance().findMatchingActivity(filter);
            if (textViewActivity != null && textViewActivity != this)
            {
                textViewActivity.finish();
            }
        }
        resetTextTempState();
        enterAnimation();
    }

    /**
     * Removes this activity from ActivityStack and clears its skin drawable caches;
     * ActivityCleaner runs only when setScreen did not set keepProperties.
     */
    protected void onDestroy()
    {
        super.onDestroy();
        AppSettings.getInstance();
        AppSettings.release();
        ActivityStack.getInstance().onActivityDestroyed(this);
        if (!keepProperties)
        {
            ActivityCleaner.clean(this);
        }
        SkinDrawableManager.clearCaches(BaseActivity.this);
    }

    /**
     * With no download data it only shows a toast. Otherwise it shows a dialog with the title and
     * retry count, where yes opens the download and no goes to the bookshelf listener.
     */
    public void onDownloadComplete(DownloadData downloadData)
    {
        if (downloadData != null)
        {
            DialogBuilder builder = new DialogBuilder(this);
            builder.setTitle(R.string.title_download_end);
            ScrollView view = new ScrollView(this);
            TextView textview = new TextView(this);
            textview.setTextColor(getResources().getColor(R.color.common_black));
            textview.setTextSize(20);
            textview.setPadding(10, 10, 10, 10);
            textview.setText(DownloadClient.buildMessage(downloadData.getTitle(), downloadData.getRetryCount()));
            textview.setScrollContainer(true);
            view.addView(textview);
            builder.setView(view);
            builder.setPositiveButton(R.string.btn_yes_download_end, new OpenDownloadListener(this, downloadData));
            builder.setNegativeButton(R.string.btn_no_download_end, new BookShelfDialogListener(this));
            builder.show();
        }
        else
        {
            ToastUtil.showToast(R.string.title_download_end);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        isEnable = false;
        super.onPause();
        // The bookshelf keeps its waiting dialog across a pause; every other type hides it.
        if (getActivityType() != ActivityType.bookshelf)
        {
            hideWaiting();
        }
        if (phoneListeren == null)
            phoneListeren = new CallStateListener();
        // Resets preferences when the app leaves the foreground, the keyguard is locked or a call
        // is active. resetPreferences does nothing further until savePreferences runs again.
        if (!ActivityStack.isAppOnTop() || ReaderUtils.isKeyguardLockedNow() || phoneListeren.isCallActive())
        {
            resetPreferences();
        }

        // System settings changed by power saving are restored only when the service was bound and
        // the app is no longer on top.
        if (isbind && !ActivityStack.isAppOnTop())
        {
            SavePower.getInstance();
            SavePower.restoreSystemSettings(this, false);
        }

        // Undoes the bind and registration from onResume. isbind is cleared first, so a second
        // pause will not call unregisterReceiver again; Android throws for a receiver that is not
        // registered.
        if (isbind)
        {
            isbind = false;
            unbindService(conn);
            unregisterReceiver(mBatInfoReceiver);
        }

        // Activities started with CODE_ON_CALLBACK pop a null result from ResultCallbackManager
        // when they pause.
        if (getIntent().getBooleanExtra("CODE_ON_CALLBACK", false))
        {
            ResultCallbackManager.getInstance().popResult(null);
        }

        // Pairs with the shake registration at the end of onResume, for top-level activities that
        // use skin switching.
        if (!isChildActivity() && isNeedSkinSwitch && getParent() == null)
        {
            ShakeSensorManager.getInstance().unregister();
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isEnable = true;
        // A resumed activity goes on top of ActivityStack's list.
        ActivityStack.getInstance().pushActivity(this);
        // The call listener is reset and attached to TelephonyManager on every resume, so a call
        // that starts during this screen is seen by onPause.
        if (phoneListeren == null)
            phoneListeren = new CallStateListener();
        phoneListeren.reset();
        isPhoneCallIn = false;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneListeren, PhoneStateListener.LISTEN_CALL_STATE);
        // Saves preferences when the app returns from outside (flag FROM_OTHER or FROM_NONE), or
        // for the bookshelf when mainCreateCount is 1.
        if ((isMainActivity() && mainCreateCount == 1) || mIsFromOtherApplication != FROM_APP)
        {
            savePreferences();
        }
        RepeatNotificationCanceller.cancelRepeatNotification();
        if (getActivityType() == ActivityType.view_image)
        {
            AppSettings.reload();
        }
        // Covers a resume without onCreate having set settingContent on this instance.
        if (settingContent == null)
        {
            settingContent = AppSettings.getInstance();
        }
        LogUtils.debug("$$  *** is battery low: " + (settingContent.getPowerMode() == SavePower.MODE_POWER_SAVE));
        // In power-save mode, the mode is applied on every resume. Viewer activities also watch
        // the battery through ModeSetService unless the battery service is switched off, and
        // isbind records this for onPause.
        if (settingContent.getPowerMode() == SavePower.MODE_POWER_SAVE)
        {
            SavePower.applyCurrentMode(this);
            if (!AppSettings.getInstance().isBatteryServiceOff() && this instanceof SuperViewerActivity)
            {
                isbind = true;
                Intent intent = new Intent(this, ModeSetService.class);
                registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                bindService(intent, conn, BIND_AUTO_CREATE);
            }
        }
        // resetPreferences cancels this timer when the app leaves, so it is restarted here.
        if (!EyestrainManager.timerActive)
        {
            EyestrainManager.startTimer();
        }
        // Catches skin changes made while this activity was in the background.
        if (isSkinChanged())
        {
            onSkinChanged(false);
        }

        if (!isChildActivity() && isNeedSkinSwitch && getParent() == null)
        {
            ShakeSensorManager.getInstance().register(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saved under the key that onCreate reads back when the activity is recreated.
        outState.putParcelable("systemSet", SavePower.getModeSet());
        super.onSaveInstanceState(outState);
    }

    /**
     * Records the current skin name first, then applies the skin to this activity.
     */
    @Override public void onSkinChanged(boolean byShake)
    {
        notifySkinChanged();
        SkinManager.getInstance().applySkin(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    public void registScreenChangeReceiver()
    {
        // The flag is static, so one receiver is registered for the whole process, on the
        // application context, using the receiver of the activity that registered it first.
        if (!mIsRegistScreenChangeReiver)
        {
            // The flag is set before the try, so if registration throws, later calls do not retry
            // until unregistScreenChangeReceiver clears it.
            mIsRegistScreenChangeReiver = true;
            try
            {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                getApplicationContext().registerReceiver(screenChangeReceiver, filter);
                sScreenChangeReceiver = screenChangeReceiver;
            }
            catch (Throwable ex)
            {
                LogUtils.debug(ex);
            }
        }
    }

    /**
     * Runs its work only when the flag is not already FROM_OTHER, then sets it, so repeated pauses
     * while away act once. A call in progress is recorded in isPhoneCallIn.
     */
    public void resetPreferences()
    {
        LogUtils.info("$$ **** resetPreferences ****");
        if (mIsFromOtherApplication != FROM_OTHER)
        {
            mIsFromOtherApplication = FROM_OTHER;
            if (phoneListeren == null)
                phoneListeren = new CallStateListener();
            if (phoneListeren.isCallActive())
            {
                isPhoneCallIn = true;
            }

            LogUtils.debug("$$  *** isTimeOutModify: " + SavePower.isTimeoutModified() + " ***");
            // Restores the device screen timeout that was saved in ModeSet, using the group
            // parent's context when this is a child activity.
            if (SavePower.isTimeoutModified())
            {
                SavePower.setSystemTimeout((Context) getParentOrSelfActivity(), SavePower.getModeSet().getDeviceTimeout());
            }

            EyestrainManager.cancelTimer();
            // A sync thread starts when the sync type is 2, or when auto sync is on with a
            // positive sync-until time; after that, auto sync is switched off either way.
            if (SynchroManager.getSyncType() == 2)
            {
                new Thread(SynchroManager.createSyncRunnable()).start();
            }
            else if (SynchroManager.loadSynchroSettings().isAutoSync() && SynchroManager.getSyncUntilTime() > 0)
            {
                new Thread(SynchroManager.createSyncRunnable()).start();
            }
            SynchroManager.setAutoSyncOn(false);
            long alamInterval = 0;
            // The interval in milliseconds is used both as the delay to the first alarm and as the
            // repeat period; 259200000 is the fallback when developer notifications are off.
            if (DeveloperConfig.getInstance().isNotificationEnabled())
            {
                alamInterval = DeveloperConfig.getInstance().getNotificationInterval();
            }
            else
            {
                alamInterval = 259200000L;
            }

            Intent register = new Intent("com.nd.android.pandareader.RepeatNotificationReceiver.RepeatNotification");
            register.putExtra("notification_flag", 1);
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call,
            // so setRepeating replaces the earlier alarm instead of adding another.
            PendingIntent failPendIntent = PendingIntent.getBroadcast(ApplicationInit.appContext, 0, register, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) ApplicationInit.appContext.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alamInterval, alamInterval, failPendIntent);
        }
    }

    /**
     * Sets the flag to FROM_APP so the next departure runs resetPreferences again. It records the
     * current system timeout into ModeSet, saves it and turns sync type 3 into 1.
     */
    public void savePreferences()
    {
        LogUtils.info("$$ **** savePreferences ****");
        isCreated = false;
        mIsFromOtherApplication = FROM_APP;
        try
        {
            SavePower.getModeSet().setTimeout(SavePower.getSystemTimeout((Context) this));
            SavePower.getModeSet().setTimeout(SavePower.getSystemTimeout((Context) this));
            SavePower.getInstance().save();
            if (SynchroManager.getSyncType() == 3)
            {
                SynchroManager.setSyncType(1);
            }
        }
        catch (Exception ex)
        {
            LogUtils.error(ex);
        }

        // Outside the try, so auto sync is restored from the stored settings even when saving
        // failed.
        SynchroManager.setAutoSyncOn(SynchroManager.loadSynchroSettings().isAutoSync());
    }

    /**
     * Values 0, 1 and 2 request portrait, landscape and unspecified orientation and set
     * keepProperties. Any other value changes no orientation but is still stored in screen_set and
     * AppSettings. The method returns false in every case.
     */
    public boolean setScreen(int para)
    {
        keepProperties = false;
        int orientation = getResources().getConfiguration().orientation;
        switch (para)
        {
            case 0:
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                keepProperties = true;
                break;
            }
            case 1:
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                keepProperties = true;
                break;
            }
            case 2:
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                keepProperties = true;
                break;
            }
        }
        screen_set = para;
        AppSettings.getInstance().setScreenSet(para);
        return false;
    }

    /**
     * Same mapping as setScreen(int); AppSettings is written only when save is true.
     */
    protected boolean setScreen(int para, boolean save)
    {
        keepProperties = false;
        int orientation = getResources().getConfiguration().orientation;
        switch (para)
        {
            case 0:
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                keepProperties = true;
                break;
            }
            case 1:
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                keepProperties = true;
                break;
            }
            case 2:
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                keepProperties = true;
                break;
            }
        }
        screen_set = para;
        if (save)
        {
            AppSettings.getInstance().setScreenSet(para);
        }
        return false;
    }

    public void setSystemScreenLight(int light)
    {
        systemScreenLight = light;
    }

    /**
     * Same dialog with no callback.
     */
    protected void showAddBookmarkView(String comment, String defaultComment, long offset, float percent, int type)
    {
        showAddBookmarkView(comment, defaultComment, offset, percent, type, null);
    }

    /**
     * The confirm listener gets the EditText and reads the comment from it when pressed. The
     * default text is filled in after show, with the cursor placed at its end, and the skin is
     * applied again after the text is set.
     */
    protected void showAddBookmarkView(String comment, String defaultComment, final long offset, final float percent, final int type, final Callback dba)
    {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.add_book_mark);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setPadding(ReaderUtils.dpToPixels(5.0f), ReaderUtils.dpToPixels(10.0f), ReaderUtils.dpToPixels(5.0f), ReaderUtils.dpToPixels(10.0f));

        final EditText commentEditText = new EditText(this);
        commentEditText.setBackgroundResource(R.drawable.search_word);
        commentEditText.setTextColor(getResources().getColor(R.color.common_red));
        commentEditText.setTextSize(18);
        commentEditText.setGravity(Gravity.CENTER);
        SkinManager.getInstance().applyViewSkin(commentEditText, false);
        mainLayout.addView(commentEditText);
        builder.setView(mainLayout);
        builder.setPositiveButton(R.string.common_button_confirm, new AddBookmarkListener(this, commentEditText, comment, offset, percent, type, dba));
        builder.setNegativeButton(R.string.common_button_cancel, new DismissDialogListener(this));
        builder.show();

        if (!TextUtils.isEmpty(defaultComment))
        {
            commentEditText.setText(defaultComment);
            commentEditText.setSelection(defaultComment.length());
        }

        SkinManager.getInstance().applyViewSkin(commentEditText, false);
    }

    /**
     * Does nothing when the dialog is already showing.
     */
    public void showWaiting(int strid)
    {
        if (!getWaiting().isShowing())
        {
            getWaiting().show(strid);
        }
    }

    /**
     * Unlike the other overloads, this one sets the message and shows the dialog even when it is
     * already showing.
     */
    public void showWaiting(int strid, boolean cancelableTouch)
    {
        getWaiting().setMessage(strid).setCancelable(cancelableTouch).show(0);
    }

    /**
     * Hands the runnable to the dialog's runWithWaiting.
     */
    public void showWaiting(Runnable run)
    {
        getWaiting().runWithWaiting(run);
    }

    public void showWaiting(boolean cancelableKey, int strid)
    {
        if (!getWaiting().isShowing())
        {
            getWaiting().setCancelable(cancelableKey).show(strid);
        }
    }

    /**
     * The interrupt flag is set even when the dialog is already showing, and it stays set until
     * hideWaiting.
     */
    public void showWaiting(boolean cancelableKey, int strid, boolean interruptOperation)
    {
        isInteruptOperation = interruptOperation;
        if (!getWaiting().isShowing())
        {
            getWaiting().setCancelable(cancelableKey).show(strid);
        }
    }

    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Any exception from registration is swallowed.
     */
    public void startBatteryListener()
    {
        try
        {
            registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * True only when ActivityStack holds at most one activity, none of them matches the bookshelf
     * filter, and this is not the bookshelf; finish then treats the app as exiting.
     */
    public boolean supposeExitPandaReader()
    {
        boolean result = false;
        if (ActivityStack.getInstance().getCount() <= 1 && !ActivityStack.getInstance().hasActivity(new BookShelfFilter(this)) && !isMainActivity())
        {
            result = true;
        }

        return result;
    }

    public void unregistScreenChangeReceiver()
    {
        // The flag is cleared even if unregistering throws, so a later registScreenChangeReceiver
        // registers a receiver again.
        if (mIsRegistScreenChangeReiver)
        {
            try
            {
                getApplicationContext().unregisterReceiver(sScreenChangeReceiver);
                sScreenChangeReceiver = null;
            }
            catch (Throwable ex)
            {
                LogUtils.debug(ex);
            }
            mIsRegistScreenChangeReiver = false;
        }
    }
}
