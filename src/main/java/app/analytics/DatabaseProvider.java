/*
 * Chooses where the analytics database lives and exposes it through the public store field that
 * AnalyticsStorage uses. With useExternal set and external storage mounted, it opens a file under
 * the external storage root; otherwise it goes through AnalyticsOpenHelper, choosing the SDK or
 * app file by isSDK.
 */
package app.analytics;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 提供分析数据库，可放在SD卡或应用数据目录。
 */
public final class DatabaseProvider
{
    private boolean useExternal = false;
    public AnalyticsDatabase store;
    /**
     * 初始化数据库。启用外部存储且SD卡已挂载时使用SD卡上的数据库文件，否则使用应用数据目录。
     *
     * @param context
     * 上下文
     * @param isSDK
     * 是否使用SDK的数据库文件
     */
    public DatabaseProvider(Context context, boolean isSDK)
    {
        String sdCardStatus = Environment.getExternalStorageState();
        if (useExternal && Environment.MEDIA_MOUNTED.equals(sdCardStatus))
        {
            File path = Environment.getExternalStorageDirectory();
            String file = isSDK ? "/ndcommplatform/91analytics_SDK_0515.db" : "/ndcommplatform/91analytics_0515.db";
            store = new AnalyticsDatabase(path.getAbsolutePath() + file);
        }
        else
        {
            store = new AnalyticsDatabase(context, isSDK);
        }
    }
}
