/*
 * Holds one download task and carries it between processes. It is a Binder that returns itself
 * from asBinder and a Parcelable whose constructor and writeToParcel must keep the same field
 * order. Static helpers convert between a category number and its localized label, and build the
 * storage path for a file of a category. When a download ends, finishDownload switches on the
 * category number held in the type field to install a plugin or APK, unpack a typeface, tell the
 * root activity, or show a toast. Some interface accessors share a field; getMimeType, getReferer
 * and getTitle all return title.
 */
package com.nd.android.pandareader.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.browser.compressfile.ZipCompressFile;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.plugin.PlugInDetailActivity;
import com.nd.android.pandareader.plugin.PlugInHelper;
import com.nd.android.pandareader.setting.color.TypefaceActivity;
import com.nd.android.pandareader.setting.color.TypefaceManager;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.io.IOException;

public class DownloadData extends Binder implements Parcelable, DownloadServiceInterface {

    /**
     * Task id from setTaskId, -1 until one is set.
     */
    private int downloadId = -1;

    private String url = "";

    private String title = "";

    private String source = "";

    private String extension = "";

    private String category = "";

    private String localPath = "";

    /**
     * Read and written through getPriority and setPriority; -1 by default.
     */
    private int version = -1;

    private String fileName = "";

    /**
     * Read and written through getProgress and setProgress.
     */
    private int state = 0;

    private String extra = null;

    private int flag = 0;

    /**
     * Category number: setFlags and setRetryCount both write it, and finishDownload switches on
     * it.
     */
    private int type;

    /**
     * Written by both setActionLabel and setAuthToken.
     */
    private String installMode;

    /**
     * Read and written through getState and setState.
     */
    private int progress;
    
    /**
     * Resolved once when the class loads, so ApplicationInit.appContext must already be set before
     * DownloadData is first used.
     */
    public static final String labelSoftware = ApplicationInit.appContext.getString(R.string.label_software);
    public static final String labelTheme = ApplicationInit.appContext.getString(R.string.label_theme);
    public static final String labelRing = ApplicationInit.appContext.getString(R.string.label_ring);
    public static final String labelWallpaper = ApplicationInit.appContext.getString(R.string.label_wallpaper);
    public static final String labelNovel = ApplicationInit.appContext.getString(R.string.label_novel);
    public static final String labelMagazine = ApplicationInit.appContext.getString(R.string.label_magazine);
    public static final String labelMessage = ApplicationInit.appContext.getString(R.string.label_message);
    public static final String labelBook = ApplicationInit.appContext.getString(R.string.label_book);
    public static final String labelCartoon = ApplicationInit.appContext.getString(R.string.label_cartoon);
    public static final String labelNews = ApplicationInit.appContext.getString(R.string.label_news);
    public static final String labelTypeface = ApplicationInit.appContext.getString(R.string.label_typeface);
    
    public DownloadData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every later value.
     */
    public DownloadData(Parcel in) {
        this.downloadId = in.readInt();
        this.type = in.readInt();
        this.installMode = in.readString();
        this.extra = in.readString();
        this.url = in.readString();
        this.title = in.readString();
        this.category = in.readString();
        this.source = in.readString();
        this.extension = in.readString();
        this.localPath = in.readString();
        this.version = in.readInt();
        this.fileName = in.readString();
        this.progress = in.readInt();
        this.state = in.readInt();
        this.flag = in.readInt();
    }

    /**
     * Turns a label into a category number. A digit string is parsed as it stands, so "7" gives 7.
     * A known localized label gives its number; for example, the book label gives 9 and the plugin
     * label gives 14. An empty or unknown label gives 0.
     */
    public static int getTypeFromLabel(String label) {
        int result = 0;
        if(!TextUtils.isEmpty(label)){
            if(NumberUtils.isDigits(label)){
                result = Integer.valueOf(label);
            }else if(ApplicationInit.appContext.getString(R.string.label_novel).equals(label)){
                result = 5;
            }else if(ApplicationInit.appContext.getString(R.string.label_book).equals(label)){
                result = 9;
            }else if(ApplicationInit.appContext.getString(R.string.label_cartoon).equals(label)){
                result = 10;
            }else if(ApplicationInit.appContext.getString(R.string.label_magazine).equals(label)){
                result = 7;
            }else if(ApplicationInit.appContext.getString(R.string.label_software).equals(label)){
                result = 1;
            }else if(ApplicationInit.appContext.getString(R.string.label_ring).equals(label)){
                result = 3;
            }else if(ApplicationInit.appContext.getString(R.string.label_wallpaper).equals(label)){
                result = 4;
            }else if(ApplicationInit.appContext.getString(R.string.label_message).equals(label)){
                result = 8;
            }else if(ApplicationInit.appContext.getString(R.string.label_news).equals(label)){
                result = 11;
            }else if(ApplicationInit.appContext.getString(R.string.label_typeface).equals(label)){
                result = 12;
            }else if(ApplicationInit.appContext.getString(R.string.label_plugin).equals(label)){
                result = 14;
            }
        }
        return result;
    }

    /**
     * Reverses getTypeFromLabel for the numbers it knows, and gives 13 the shake-share label. 0
     * and every unlisted number get the other label. Both the shake-share label and the other
     * label map back to 0 in getTypeFromLabel.
     */
    public static String getLabelForType(int type) {
        String resultLabel;
        switch (type) {
        case 5:
            resultLabel = ApplicationInit.appContext.getString(R.string.label_novel);
            break;
        case 11:
            resultLabel = ApplicationInit.appContext.getString(R.string.label_news);
            break;
        case 12:
            resultLabel = ApplicationInit.appContext.getString(R.string.label_typeface);
            break;
        case 14:
            resultLabel = ApplicationInit.appContext.getString(R.string.label_plugin);
            break;
        case 8:
            resultLabel = ApplicationInit.appContext.getString(R.string.label_message);
            break;
        case 4:
            resultLabel = ApplicationInit.appContext.getString(R.string.label_wallpaper);
            break;
        case 10:
            resultLabel = ApplicationInit.appContext.getString(R.string.label_cartoon);
            break;
        case 3:
            resultLabel = ApplicationInit.appContext.getString(R.string.label_ring);
            break;
        case 9:
            resultLabel = ApplicationInit.appContext.getString(R.string.label_book);
            break;
        case 7:
            resultLabel = ApplicationInit.appContext.getString(R.string.label_magazine);
            break;
        case 1:
            resultLabel = ApplicationInit.appContext.getString(R.string.label_software);
            break;
        case 13:
            resultLabel = ApplicationInit.appContext.getString(R.string.shakeshare_in_label);
            break;
        default:
            resultLabel = ApplicationInit.appContext.getString(R.string.label_other);
        }

        return resultLabel;
    }

    /**
     * Type 13 gets the bare separator as its directory, and every other type gets a directory
     * named by getTypeDirectory. StoragePaths.resolveFilePath resolves that relative directory,
     * and then the name is appended, or the current time in milliseconds when the name is empty.
     * For type 0 the relative part is "download" plus the separator.
     */
    public static String buildFilePath(String name, int type) {
        String fileDirStr = null;
        if(type == 13){
            fileDirStr = File.separator;
        }else{
            fileDirStr = getTypeDirectory(type) + File.separator;
        }
        StringBuffer pathStringBuffer = new StringBuffer();
        pathStringBuffer.append(StoragePaths.resolveFilePath(fileDirStr, 20971520L));
        pathStringBuffer.append(TextUtils.isEmpty(name) ? System.currentTimeMillis() : name);
        return pathStringBuffer.toString();
    }

    /**
     * Type 0 uses the plain download directory. Every other number, known or not, uses its
     * getLabelForType label, so all unlisted numbers share the directory of the other label.
     */
    public static String getTypeDirectory(int type) {
        return type == 0 ? "download" : DownloadData.getLabelForType(type);
    }

    /**
     * Uses the title field, which getMimeType returns, as the name, and the type field, which
     * getRetryCount returns, as the category.
     */
    public final String getFullPath() {
        return buildFilePath(getMimeType(), getRetryCount());
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public final void finishDownload() {
        // Nothing happens until a save path has been set.
        if (!TextUtils.isEmpty(getSavePath())) {

            switch (this.getRetryCount()) {
            case 14: {
                // 创建插件目录
                new File(PlugInHelper.pluginDir).mkdirs();
                ActivityStack.getInstance();
                // If the activity stack yields a PlugInDetailActivity through PluginCallback, that
                // page handles the finished file. Otherwise the file is installed here according
                // to its ending.
                BaseActivity activity = ActivityStack.findMatchingActivity(new PluginCallback(this));
                if (activity != null && activity instanceof PlugInDetailActivity) {
                    PlugInDetailActivity mActivity = (PlugInDetailActivity) activity;
                    mActivity.onDownloadFinished(this);
                } else {
                    if (getSavePath().toLowerCase().endsWith(".apk")) {
                        File oldPlugin = new File(this.getSavePath());
                        if (oldPlugin.exists() && oldPlugin.isFile()) {
                            File newPlugin = new File(PlugInHelper.getPluginFilePath());
                            // The APK is moved to the path from PlugInHelper.getPluginFilePath
                            // before the installer is started on that new path.
                            oldPlugin.renameTo(newPlugin);
                            ReaderUtils.installApk(ApplicationInit.appContext, newPlugin.getAbsolutePath());
                        }
                    } else if (getSavePath().toLowerCase().endsWith(".zip")) {
                        // Starts as a non-zero code, so the failure toast is shown unless
                        // extraction runs and returns 0.
                        ResultMessage resultMessage = new ResultMessage(-90);
                        DownloadData data = this;
                        if (data != null) {
                            ZipCompressFile zipCompressFile;

                            if (new File(getSavePath()).exists()) {
                                zipCompressFile = new ZipCompressFile(getSavePath());

                                String srcZipPath = getSavePath()
                                                .substring(0, getSavePath().lastIndexOf(File.separator)) + File.separator;

                                // ZIP压缩包的相对目录位置
                                String zipEntryName = (String) zipCompressFile.listFiles().get(0);
                                LogUtils.debug("unZipInfo: " + srcZipPath + zipEntryName);
                                String descFilePath = PlugInHelper.pluginDir + zipEntryName;
                                String srcFilePath = srcZipPath + zipEntryName;
                                // Extraction runs only when the target in the plugin directory and
                                // the extracted file beside the zip both resolve inside their base
                                // directories. For a zip at /sd/x/p.zip whose first entry is
                                // a.apk, the source is /sd/x/a.apk and the target is pluginDir +
                                // a.apk. An entry such as ../a.apk resolves outside its base and
                                // leaves the code at -90.
                                if (isInsideDirectory(PlugInHelper.pluginDir, descFilePath)
                                        && isInsideDirectory(srcZipPath, srcFilePath)) {
                                    resultMessage = ZipCompressFile.extractZipFile(getSavePath(), null, null);
                                }

                                if (resultMessage.getCode() == 0) {
                                    // After a successful extraction, the file beside the zip is
                                    // copied into the plugin directory, and the toast names the
                                    // title.
                                    FileNameUtil.copyFile(srcFilePath, descFilePath);
                                    ToastUtil.show(R.string.plugin_install_success, new Object[]{getMimeType()});
                                } else {
                                    ToastUtil.show(R.string.plugin_install_fail, new Object[]{getMimeType()});
                                }
                            } else {
                                ToastUtil.show(R.string.plugin_install_fail, new Object[]{getMimeType()});
                            }

                        }
                    }
                }
                break;
            }
            case 5:
            case 7:
            case 9:
            case 10:
            case 13: {// 通知Activity下载完毕
                // Type 13 with getSpeedLimit() equal to 1 only shows a toast. Every other case
                // here hands the task to the root activity, and only when that activity exists and
                // is not finishing.
                if((13 == getRetryCount()) && (getSpeedLimit() == 1)){
                    ToastUtil.show(R.string.software_download_end, new Object[]{getMimeType()});
                }else{
                    ActivityStack.getInstance();
                    BaseActivity activity = ActivityStack.getRoot();
                    if (!(activity == null || activity.isFinishing())) {
                        activity.onDownloadComplete(this);
                    }
                }
                break;
            }
            case 12: {
                ActivityStack.getInstance();
                // A TypefaceActivity found through TypefaceCallback unpacks the font itself.
                // Otherwise the zip is extracted here into TypefaceManager.fontDirectory under the
                // title.
                BaseActivity activity = ActivityStack.findMatchingActivity(new TypefaceCallback(this));
                if (activity != null && activity instanceof TypefaceActivity) {
                    TypefaceActivity mActivity = (TypefaceActivity) activity;
                    mActivity.unpackTypeface(this);
                } else {
                    ResultMessage resultMessage = null;
                    if (new File(getSavePath()).exists()) {
                        // 解压缩到字体目录
                        resultMessage = ZipCompressFile.extractZipFile(getSavePath(), TypefaceManager.fontDirectory,
                                this.getMimeType());
                    }

                    // The toast prefers the extractor's own message when it has one. Otherwise it
                    // reports the added typeface on code 0 and a failed download in every other
                    // case, including when the file was missing and nothing was extracted.
                    String errorString = null;
                    String msg = ApplicationInit.appContext.getString(R.string.download_fail);
                    if (resultMessage != null) {
                        errorString = resultMessage.getMessage();
                        if (resultMessage.getCode() == 0) {
                            msg = ApplicationInit.appContext.getString(R.string.hite_download_typeface, this.getMimeType());
                        }
                    }

                    ToastUtil.showText(!TextUtils.isEmpty(errorString) ? errorString : msg);
                }
                break;
            }
            case 1: {
                // Installs at once when getProgress, which reads the state field, is 1, or when
                // the install mode equals the install-immediately label. In every other case
                // nothing is done.
                if (1 == this.getProgress() || ApplicationInit.appContext.getString(R.string.label_install_immediately).equals(this.getAuthToken())) {
                    Intent intent = new Intent();
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + this.getSavePath()), "application/vnd.android.package-archive");
                    ApplicationInit.appContext.startActivity(intent);
                }
                break;
            }
            default: {
                // Every other category, including 0, only reports that the download ended.
                ToastUtil.show(R.string.software_download_end, new Object[]{this.getMimeType()});
                break;
            }
            }
        }
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved before the check.
     * The separator added to the base keeps a sibling such as /a/plugins2 from matching the base
     * /a/plugins. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /** The label of the action offered when the download ends, such as installing it at once. */
    public final void setActionLabel(String label) {
        this.installMode = label;
    }

    public final void setTaskId(int taskId) {
        this.downloadId = taskId;
    }

    public final int getTaskId() {
        return this.downloadId;
    }

    @Override
    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns the state field, which setProgress writes; the type-1 case of finishDownload reads
     * it.
     */
    @Override
    public final int getProgress() {
        return this.state;
    }

    @Override
    public final void setUrl(String url) {
        this.url = url;
    }

    @Override
    public final void setProgress(int progress) {
        this.state = progress;
    }

    /**
     * Returns the progress field, which setState writes.
     */
    @Override
    public final int getState() {
        return this.progress;
    }

    @Override
    public final void setSavePath(String savePath) {
        this.localPath = savePath;
    }

    @Override
    public final void setState(int state) {
        this.progress = state;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final String getUrl() {
        return this.url;
    }

    @Override
    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public final void setPriority(int priority) {
        this.version = priority;
    }

    @Override
    public final int getPriority() {
        return this.version;
    }

    @Override
    public final void setCookie(String cookie) {
        this.extension = cookie;
    }

    @Override
    public final void setFlags(int flags) {
        this.type = flags;
    }

    @Override
    public final String getSavePath() {
        return this.localPath;
    }

    /**
     * Writes title, the same field that setTitle and setMimeType write.
     */
    @Override
    public final void setReferer(String referer) {
        this.title = referer;
    }

    /**
     * Writes type, the category number; setFlags writes it too.
     */
    @Override
    public final void setRetryCount(int retryCount) {
        this.type = retryCount;
    }

    @Override
    public final String getFileName() {
        return this.fileName;
    }

    @Override
    public final void setMimeType(String mimeType) {
        this.title = mimeType;
    }

    @Override
    public final void setSpeedLimit(int speedLimit) {
        this.flag = speedLimit;
    }

    @Override
    public final int getRetryCount() {
        return this.type;
    }

    @Override
    public final void setAuthToken(String authToken) {
        this.installMode = authToken;
    }

    /**
     * Reads installMode, which setActionLabel also writes. finishDownload compares it with the
     * install-immediately label.
     */
    @Override
    public final String getAuthToken() {
        return this.installMode;
    }

    @Override
    public final void setChecksum(String checksum) {
        this.extra = checksum;
    }

    @Override
    public final String getChecksum() {
        return this.extra;
    }

    @Override
    public final String getMimeType() {
        return this.title;
    }

    @Override
    public final String getReferer() {
        return this.title;
    }

    @Override
    public final String getCookie() {
        return this.extension;
    }

    @Override
    public final int getFlags() {
        return this.type;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    @Override
    public final int getSpeedLimit() {
        return this.flag;
    }

    /**
     * The order must match the Parcel constructor, since ints and strings are read back by
     * position, not by name.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.downloadId);
        parcel.writeInt(this.type);
        parcel.writeString(this.installMode);
        parcel.writeString(this.extra);
        parcel.writeString(this.url);
        parcel.writeString(this.title);
        parcel.writeString(this.category);
        parcel.writeString(this.source);
        parcel.writeString(this.extension);
        parcel.writeString(this.localPath);
        parcel.writeInt(this.version);
        parcel.writeString(this.fileName);
        parcel.writeInt(this.progress);
        parcel.writeInt(this.state);
        parcel.writeInt(this.flag);
    }

    /**
     * Parcelable classes must expose a static CREATOR, which Android uses to rebuild instances
     * from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new DownloadDataCreator();

}
