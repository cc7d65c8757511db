/*
 * Downloads the push-check document and acts on its items. An item with id 3 may start a
 * VersionCheckThread, and an item with id 4 may store a new refresh interval for
 * PopWordsRepository. The shared UpdateCheckManager lock keeps concurrent runs from overlapping,
 * and every early return still releases it in the finally block.
 */
package com.nd.android.pandareader.zone;

import android.os.Looper;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.zone.thirdpart.PopWordsRepository;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.XmlUtils;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class UpdateTask implements Runnable
{
    final UpdateCheckManager manager;
    
    UpdateTask(UpdateCheckManager manager)
    {
        super();
        
        this.manager = manager;
    }
    
    @Override
    public final void run()
    {
        // 消息泵轮询处理
        try
        {
            // Gives this thread a Looper. If the thread already has one, prepare throws; that
            // exception is logged and the check carries on.
            Looper.prepare();
        }
        catch(Exception e)
        {
            LogUtils.error(e);
        }

        // When another run holds the lock, this run skips the whole check instead of waiting for
        // it.
        if (!UpdateCheckManager.lock.isLocked()) 
        {
            UpdateCheckManager.lock.lock();
            try
            {
                Document document = DownloadClient.create(HttpMethod.get).readDocument(UrlUtils.buildUrl(AppConfig.URL_PUSH_CHECK));
                // Both of these steps happen as soon as the download returns, even when it yields
                // null and the run stops just below.
                ApplicationInit.guideEnabled = false;
                
                PopWordsRepository.clearCache();
                
                if (document == null) 
                {
                    return;
                }

                Element rootElement = document.getDocumentElement();
                if (rootElement == null)
                {
                    return;
                }
                
                String state = XmlUtils.getText(rootElement, "resultState/code");
                // A missing code or any value other than "0" ends the run with nothing applied.
                if (!"0".equals(state))
                {
                    return;
                }
                
                Element data = XmlUtils.getElement(rootElement, "data");
                if (data == null)
                {
                    return;
                }
                
                List<Element> elementList = XmlUtils.getElements(data, "item");
                if (elementList == null || elementList.size()<=0)
                {
                    return;
                }
                
                for (Element element : elementList)
                {
                    if (element == null)
                    {
                        continue;
                    }
                    
                    String id = XmlUtils.getText(element, "id");
                    // The already-parsed document is handed to VersionCheckThread so it does not
                    // fetch it again. guideEnabled is set first because that thread's run does
                    // nothing unless the flag is true.
                    if ("3".equals(id) && VersionCheckThread.isUpdateNeeded())
                    {
                        ApplicationInit.guideEnabled = true;
                        try
                        {
                            new VersionCheckThread(document).start();          //是否下载升级
                        }
                        catch(Exception e)
                        {
                            LogUtils.error(e);
                        }
                    }
                    else if ("4".equals(id) && PopWordsRepository.isUpdateDue())
                    {
                        String hour = null;
                        float ver = 1.0f;
                        // The hour comes from the data element, not the item; an empty or absent
                        // attribute leaves it null.
                        if (!TextUtils.isEmpty(data.getAttribute("hour"))) {
                            hour = data.getAttribute("hour");
                        }
                        try
                        {
                            // ver keeps 1.0 when the text is missing or not a number; a value such
                            // as "2.5" becomes 2.5f.
                            ver = Float.parseFloat(XmlUtils.getText(element, "ver"));
                        }
                        catch (Exception e)
                        {
                            LogUtils.error(e);
                        }
                        PopWordsRepository.saveUpdateInterval(hour, ver);
                    }
                }
            }
            catch(Exception e)
            {
                LogUtils.error(e);
            }
            finally
            {
                // Runs on every path, including the early returns above.
                UpdateCheckManager.lock.unlock();
            }
        }
    }
}
