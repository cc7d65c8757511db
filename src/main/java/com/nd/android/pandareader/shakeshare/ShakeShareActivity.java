/*
 * Drives a location-based book sharing screen: a phone shake fetches nearby shared books, a
 * share-out page uploads local files, and a list page shows other users' shares. The current
 * coordinates live in static fields that every URL builder formats and signs, so a location must
 * be set, by startLocation or the fallback locating task, before requests are built. Page changes
 * go through switchTab, which inflates each page's ViewStub on first use and afterwards only
 * toggles visibility. Loading is handed to helper task objects, and the many Handler fields, each
 * built around this activity, carry messages back to it.
 */
package com.nd.android.pandareader.shakeshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityLauncher;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.ServerConfig;
import com.nd.android.pandareader.bookshelf.BookEntry;
import com.nd.android.pandareader.bookshelf.BookFileUtils;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.files.FileHelper;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.ShakeSensorManager;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.ndaction.DownloadNdAction;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.util.crypto.Signer;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.net.upload.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ShakeShareActivity extends BaseActivity {
    /**
     * The coordinates are static, so every instance and every static URL builder reads the same
     * values. randomizeLocation or a location fix overwrites them, and onDestroy resets all three
     * to 0.
     */
    static double latitude = 0;
    static double longitude = 0;
    static double altitude = 0;
    /**
     * A single static listener is registered for both network and GPS updates in startLocation and
     * removed in onDestroy; being static it is shared by all instances.
     */
    private static final LocationListener locationListener = new LocationUpdateListener();
    /**
     * Size of the default cover drawable, read once in onCreate. Downloaded covers are scaled to
     * it, and the grid layout falls back to a fresh lookup when it is null.
     */
    PageSize defaultCoverBitmapInfo;
    /**
     * Maps a cover URL to a WeakReference of its Bitmap, so the garbage collector may clear an
     * entry and loadCoverBitmap checks the referent before using it. It is set to null in
     * onDestroy after the bitmaps are recycled.
     */
    private HashMap bitmapCache;

    int shareInCount;
    int shareOutCount;
    ArrayList selectedBookList;

    int randomBookIndex;

    private SensorManager sensorManager = null;
    private Sensor accelerometerSensor = null;
    private ShakeDetector shakeListener = null;
    /**
     * canShake and shakeTimes form a debounce: after a shake triggers, canShake stays false until
     * enableShake runs, and meanwhile onShake only counts up to five ignored shakes before falling
     * through to the time check.
     */
    boolean canShake = true;
    ShareListAdapter shareInTask = null;
    UploadShareAdapter fileAdapter = null;
    ShareListAdapter shareOutTask = null;

    private LocationManager locationManager = null;

    ArrayList otherShareList = new ArrayList();
    ArrayList otherShareItems = new ArrayList();
    ArrayList otherShareFiles = new ArrayList();

    /**
     * Files queued for upload on the share-out page, in display order. removeShareOutFile takes
     * one-based positions into this list, and openFileSelector refuses new picks while it is
     * non-empty.
     */
    ArrayList<UploadItem> shareOutFiles = new ArrayList<UploadItem>();

    // md5 values of the files reported back by the share-out request
    ArrayList md5List = new ArrayList();

    int otherPage = 0;
    int otherPageSize = -1;
    int shareOutPage = -1;

    int shareInPage = -1;

    long lastShakeTime = 0;
    long lastRequestTime = 0;
    long lastLoadTime = 0;
    boolean isLoadingOther = false;
    boolean isLoadingShareOut = false;
    boolean isLoadingShareIn= false;
    boolean isLoadingRandom = false;

    ArrayList randomBookList = new ArrayList();
    ArrayList<String> selectedFilePaths = null;

    /**
     * Largest allowed file size, handed to SelectFileActivity under the "ShakeShare_MaxSize"
     * extra; Long.MAX_VALUE means no limit unless something lowers it.
     */
    long maxFileSize = Long.MAX_VALUE;
    long shakeCount = 0;

    /**
     * Set in onCreate so the first showShareInPage keeps the waiting view up for a short delay
     * instead of hiding it at once; cleared on that first use.
     */
    private boolean needShowWaiting = false;

    boolean isShaking = false;
    boolean isRefreshing = false;

    boolean isFirstShowShareIn = false;

    boolean isFirstShowOther = false;

    int shakeTimes = 0;

    LinearLayout shareOutFooter = null;

    LinearLayout otherFooter = null;

    LinearLayout shareInFooter = null;

    int otherNextPage = 1;
    int otherPageIndex = 1;

    int shareInNextPage = 1;

    // time of the last shake that started a new random request
    long lastShakeTriggerTime = 0;

    private float lastTouchX = -1;
    private float lastTouchY = -1;

    boolean isShakeProcessing = false;

    /**
     * Every handler below is built around this activity; fetchShakeCount, for example, sends
     * what=1 to shakeCountHandler, and onShake sends what=0 to shakeHandler after 100 ms.
     */
    public Handler uiHandler = new ShakeShareResultHandler(this);

    Handler callbackHandler = new Handler();
    Handler postHandler = new Handler();
    Handler shakeHandler = new ShakeAnimationHandler(this);
    Handler shakeCountHandler = new ActivityMessageHandler(this);
    Handler listHandler = new OtherListHandler(this);
    Handler pageHandler = new ShakeShareListHandler(this);
    Handler otherHandler = new ShareListHandler(this);
    Handler uploadHandler = new UploadHandler(this);
    Handler addHandler = new AddHandler(this);
    Handler fileHandler = new ShakeResultHandler(this);

    /**
     * Request code for SelectFileActivity; onActivityResult handles only this code and passes
     * every other code to the superclass.
     */
    private final static int REQUEST_CODE_ADDFILE = 0;

    static void clearShakeProcessing(ShakeShareActivity activity) {
        activity.isShakeProcessing = false;
    }

    /**
     * Turns each selected path into a BookEntry named after the file and carrying its FileHelper
     * info, in selection order, and returns how many were built. With a null or empty selection it
     * returns 0 and leaves selectedBookList as it was.
     */
    static int buildSelectedBookList(ShakeShareActivity activity) {
        int count = 0;
        if (activity.selectedFilePaths != null && activity.selectedFilePaths.size() > 0) {
            activity.selectedBookList = new ArrayList(activity.selectedFilePaths.size());
            count = activity.selectedFilePaths.size();
            for (int index=0; index<count; index++) {
                File file = new File(activity.selectedFilePaths.get(index));
                String filePath = file.getAbsolutePath();
                BookEntry entry = new BookEntry();
                entry.name = file.getName();
                entry.fileInfo = FileHelper.getFileInfo(filePath);
                activity.selectedBookList.add(entry);
            }
        }
        return count;
    }

    /**
     * This and the other group helpers act only when the parent activity is a ShakeShareGroup;
     * hosted any other way they do nothing or return false.
     */
    static void refreshGroupTabs(ShakeShareActivity activity) {
        Activity parent = activity.getParent();
        if (parent != null && parent instanceof ShakeShareGroup) {
            ((ShakeShareGroup)parent).showTabs();
        }
    }

    /**
     * Builds the signed upload URL for a single file. The timestamp and the coordinate strings are
     * computed once, so the signature and the query carry identical values. The signed string
     * joins md5, device key, longitude, latitude, altitude, timestamp, then "1", the client id and
     * a fixed suffix; because the left side is already a String, "+ 1" appends the character 1,
     * matching the filecount=1 parameter. The file name and size appear only in the query and are
     * not signed.
     */
    static String buildUploadUrl(String fileName, String md5, long fileSize) {
        String mobileKey = NdbBookReader.getDeviceId(ApplicationInit.appContext);
        long timestamp = System.currentTimeMillis();
        String lat = formatCoordinate(latitude);
        String lon = formatCoordinate(longitude);
        String alt = formatCoordinate(altitude);
        String signSource = md5 + mobileKey + lon + lat + alt + timestamp + 1 + ReaderUtils.getClientId() + "SIGN_SALT_PLACEHOLDER";
        String sign = new Signer().sign(signSource);
        return new StringBuffer(UrlUtils.appendCommonParams(ServerConfig.URL_SHAKE_UPLOAD))
                .append("&fmd=" + md5).append("&mobilekey=" + mobileKey).append("&longitude=" + lon)
                .append("&latitude=" + lat).append("&altitude=" + alt).append("&ts=" + timestamp)
                .append("&filecount=1").append("&sign=" + sign)
                .append("&filename=" + URLEncoder.encode(fileName)).append("&filesize=" + fileSize).toString();
    }

    /**
     * An index at or past the end of shareOutFiles does nothing. Otherwise the item is marked not
     * continuable, and then an UploadThread is started for that index with delayMillis passed
     * along.
     */
    final void loadFileItem(int index, int delayMillis) {
        if (shareOutFiles != null && shareOutFiles.size() > index) {
            UploadItem fileItem = shareOutFiles.get(index);
            fileItem.setContinuable(false);
            new UploadThread(this, index, delayMillis).start();
        }
    }

    /**
     * With isAnim true the waiting view is shown unless it is already up; the task then receives
     * the page number and the isRefresh flag.
     */
    final void loadShareList(int nextPage, boolean isRefresh, boolean isAnim) {
        if (!isWaiting() && isAnim) {
            showWaiting(false, 0);
        }
        new LoadShareListTask(this, isRefresh, nextPage).start();
    }

    /**
     * Same waiting rule as loadShareList; uploadNext and uploadPosition go to the page task
     * together with the page number.
     */
    final void loadShareListPage(int nextPage, boolean isRefresh, boolean uploadNext, int uploadPosition, boolean isAnim) {
        if (!isWaiting() && isAnim) {
            showWaiting(false, 0);
        }
        new LoadShareListPageTask(this, isRefresh, uploadNext, uploadPosition, nextPage).start();
    }

    /**
     * The silent variants pass isAnim false, so no waiting view is shown.
     */
    static void loadShareListSilently(ShakeShareActivity activity, int nextPage, boolean isRefresh) {
        activity.loadShareList(nextPage, isRefresh, false);
    }

    static void loadShareListPageSilently(ShakeShareActivity activity, int nextPage, boolean isRefresh, boolean uploadNext, int uploadPosition) {
        activity.loadShareListPage(nextPage, isRefresh, uploadNext, uploadPosition, false);
    }

    /**
     * Places the fetched random books as a two-column grid inside layout_sharein_random, each card
     * sliding in from an offset start. A null or empty list shows layout_none instead and returns.
     */
    static void showRandomBooks(ShakeShareActivity activity, ScrollView scrollView) {
        if (scrollView == null) {
            return;
        }

        if (activity.randomBookList == null || activity.randomBookList.isEmpty()) {
            scrollView.findViewById(R.id.layout_has).setVisibility(View.GONE);
            scrollView.findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
            return;
        }

        ArrayList books = activity.randomBookList;
        int bookSize = books.size();

        // random order of the start slots the books fly in from
        ArrayList slots = new ArrayList();
        Random random = new Random();
        while (slots.size() < bookSize) {
            int slot = random.nextInt(bookSize);
            if (!slots.contains(slot)) {
                slots.add(slot);
            }
        }

        // margin is 50 px expressed as a fraction of the screen width; on a 480 px wide display it
        // is about 0.104.
        float margin = 50.0f / activity.getWindowManager().getDefaultDisplay().getWidth();
        for (int index=0; index<books.size() && index<slots.size(); index++) {
            int slot = (Integer)slots.get(index);
            ShareItem item = (ShareItem)books.get(index);
            if (item != null) {
                float fromX = 0;
                float fromY = 0;
                // The start offset depends on both the random slot and the grid index, for slots 0
                // to 3 and indices 0 to 3. Any other pair leaves both offsets at 0, so that card's
                // animation starts in place. Example: slot 0 with index 0 gives fromX = fromY =
                // -0.5 - margin.
                if (slot == 0 && index == 0) {
                    fromX = -0.5f - margin;
                    fromY = -0.5f - margin;
                } else if (slot == 0 && index == 1) {
                    fromX = -1.0f - margin;
                    fromY = -0.5f - margin;
                } else if (slot == 0 && index == 2) {
                    fromX = -0.5f - margin;
                    fromY = -1.0f - margin;
                } else if (slot == 0 && index == 3) {
                    fromX = -1.0f - margin;
                    fromY = -1.0f - margin;
                } else if (slot == 1 && index == 0) {
                    fromX = 1.0f + margin;
                    fromY = -0.5f - margin;
                } else if (slot == 1 && index == 1) {
                    fromX = 0.5f + margin;
                    fromY = -0.5f - margin;
                } else if (slot == 1 && index == 2) {
                    fromX = 1.0f + margin;
                    fromY = -1.0f - margin;
                } else if (slot == 1 && index == 3) {
                    fromX = 0.5f + margin;
                    fromY = -1.0f - margin;
                } else if (slot == 2 && index == 0) {
                    fromX = -0.5f - margin;
                    fromY = 1.0f + margin;
                } else if (slot == 2 && index == 1) {
                    fromX = -1.0f - margin;
                    fromY = 1.0f + margin;
                } else if (slot == 2 && index == 2) {
                    fromX = -0.5f - margin;
                    fromY = 0.5f + margin;
                } else if (slot == 2 && index == 3) {
                    fromX = -1.0f - margin;
                    fromY = 0.5f + margin;
                } else if (slot == 3 && index == 0) {
                    fromX = 1.0f + margin;
                    fromY = 1.0f + margin;
                } else if (slot == 3 && index == 1) {
                    fromX = 0.5f + margin;
                    fromY = 1.0f + margin;
                } else if (slot == 3 && index == 2) {
                    fromX = 1.0f + margin;
                    fromY = 0.5f + margin;
                } else if (slot == 3 && index == 3) {
                    fromX = 0.5f + margin;
                    fromY = 0.5f + margin;
                }

                // The offsets are doubled and taken relative to the card itself, so slot 0, index
                // 0 on a 480 px display starts about 1.21 card widths left and 1.21 card heights
                // up, then slides into place over 600 ms.
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2.0f * fromX,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fromY * 2.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(600);
                animation.setStartOffset(0);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                item.setAnimation(animation);
            }
        }

        scrollView.findViewById(R.id.layout_none).setVisibility(View.GONE);
        scrollView.findViewById(R.id.layout_has).setVisibility(View.VISIBLE);

        int itemCount = activity.randomBookList.size();
        FrameLayout container = (FrameLayout)scrollView.findViewById(R.id.layout_sharein_random);
        container.removeAllViews();
        // rowCount rounds up: 3 books give 2 rows, and the fourth cell is filled with an empty
        // LinearLayout.
        int rowCount = itemCount % 2 == 0 ? itemCount / 2 : itemCount / 2 + 1;
        for (int row=0; row<rowCount; row++) {
            for (int column=0; column<2; column++) {
                int position = row * 2 + column;
                View itemView;
                if (position < itemCount) {
                    itemView = View.inflate(activity, R.layout.shakeshare_bookitem_random, null);
                    ShareItem item = (ShareItem)activity.randomBookList.get(position);
                    View selectView = itemView.findViewById(R.id.btn_select);
                    selectView.setSelected(item.isSelected());
                    ImageView coverView = (ImageView)itemView.findViewById(R.id.cover);
                    String coverUrl = item.getCoverUrl();
                    // Each card gets its own CoverHandler, built around that card's cover
                    // ImageView, and its own CoverLoadThread for the item's cover URL.
                    CoverHandler coverHandler = new CoverHandler(activity, coverView);
                    new CoverLoadThread(activity, coverUrl, coverHandler).start();
                    ((TextView)itemView.findViewById(R.id.name)).setText(item.getName());
                    ((TextView)itemView.findViewById(R.id.user)).setText(item.getShareUserName());
                    ((TextView)itemView.findViewById(R.id.distance_size)).setText(String.valueOf(item.getDistance()) + "|" + item.getSize());
                    itemView.setOnClickListener(new RandomItemClickListener(activity, selectView, item));
                    // Only cards that were given an animation above are made visible and started
                    // here.
                    if (item.getAnimation() != null) {
                        itemView.setVisibility(View.VISIBLE);
                        itemView.startAnimation(item.getAnimation());
                        item.getAnimation().startNow();
                    }
                } else {
                    itemView = new LinearLayout(activity);
                }

                // Cells are placed absolutely in the FrameLayout: width is half of the screen
                // width minus 30 dp, even positions sit at the left edge and odd ones at the
                // right, and topMargin is row × (cover height + 24 dp + 10 dp). Position 3, for
                // example, is row 1 in the right column.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.width = (activity.getWindowManager().getDefaultDisplay().getWidth() - ReaderUtils.dpToPixels(30.0f)) / 2;
                params.gravity = position % 2 == 0 ? Gravity.LEFT | Gravity.TOP : Gravity.RIGHT | Gravity.TOP;
                PageSize coverSize = BitmapUtils.getResourceSize(R.drawable.default_cover);
                params.topMargin = (coverSize.height + ReaderUtils.dpToPixels(24.0f) + ReaderUtils.dpToPixels(10.0f)) * (position / 2);
                itemView.setLayoutParams(params);
                container.addView(itemView);
            }
        }

        // The description block is pushed below a fixed two-row grid, 45 dp plus twice (cover
        // height + 24 dp), whatever the number of books.
        PageSize coverSize = activity.defaultCoverBitmapInfo != null ? activity.defaultCoverBitmapInfo : BitmapUtils.getResourceSize(R.drawable.default_cover);
        int listHeight = (coverSize.height + ReaderUtils.dpToPixels(24.0f)) * 2;
        int topMargin = ReaderUtils.dpToPixels(45.0f) + listHeight;
        View desView = activity.findViewById(R.id.layout_des);
        if (desView != null) {
            ViewGroup.LayoutParams layoutParams = desView.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams desParams = (FrameLayout.LayoutParams)layoutParams;
                desParams.topMargin = topMargin;
                desView.setLayoutParams(desParams);
            }
        }

        // The new list may change which books are selected, so the add button is evaluated again.
        activity.updateAddButton();
    }

    /**
     * When sound is on, plays the download sound first; a sound failure is logged and does not
     * stop the downloads. Then one download per non-null book is started through NdActionHelper. A
     * null or empty list does nothing at all.
     */
    static void downloadBooks(ShakeShareActivity activity, ArrayList books) {
        if (books != null && !books.isEmpty()) {
            if (AppSettings.getInstance().isSoundOn()) {
                try {
                    MediaPlayer player = MediaPlayer.create(activity.getApplicationContext(), R.raw.down_sound);
                    player.start();
                    player.setOnCompletionListener(new SoundCompletionListener(new ShakeAnimationHandler(activity)));
                } catch (Exception e) {
                    LogUtils.error(e);
                }
            }

            int bookSize = books.size();
            for (int index=0; index<bookSize; index++) {
                ShareItem item = (ShareItem)books.get(index);
                if (item != null) {
                    NdActionHelper.startDownload(activity, DownloadNdAction.buildRequest(item.getNdAction(), item.getName(), 13, "", 1));
                }
            }
        }
    }

    static void applyShareFiles(ShakeShareActivity activity, List fileInfos) {
        activity.addShareFiles(fileInfos);
    }

    /**
     * md5List is cleared first, so it holds only results from this response. Result code "0" leads
     * to the data items: if data has a non-empty message attribute, the items go to
     * ShareFilesConfirmListener on the dialog's confirm button, otherwise they are applied at
     * once. Any other code shows the description followed by each error text, comma-separated,
     * such as "failed,too big". A null document shows the generic failure toast.
     */
    static void parseShareOutResult(ShakeShareActivity activity, Document document) {
        activity.md5List.clear();
        if (document != null) {
            Element root = document.getDocumentElement();
            if (root != null) {
                if ("0".equals(XmlUtils.getTextAtPath(root, "resultState/code"))) {
                    Element data = XmlUtils.getElementAtPath(root, "data");
                    if (data != null) {
                        List items = XmlUtils.getElementsAtPath(data, "item");
                        String message = data.getAttribute("message");
                        if (!TextUtils.isEmpty(message)) {
                            new DialogBuilder(activity)
                                    .setTitle(R.string.hite_humoral).setMessageText(message)
                                    .setPositiveButton(R.string.label_confirm, new ShareFilesConfirmListener(activity, items))
                                    .show();
                        } else {
                            activity.addShareFiles(items);
                        }
                    }
                } else {
                    String description = XmlUtils.getTextAtPath(root, "resultState/description");
                    List errors = XmlUtils.getElementsAtPath(root, "resultState/errorList/error");
                    if (errors != null && !errors.isEmpty()) {
                        for (Object error : errors) {
                            description = description + "," + XmlUtils.getText((Element)error);
                        }
                    }
                    ToastUtil.showMessage(description);
                }
            }
        } else {
            ToastUtil.showMessage(R.string.shakeshare_fail);
        }
    }

    /**
     * Fetches the total shake count with a signed request whose signed string has neither md5 nor
     * file count, unlike the share and upload URLs. Only when the first code element's text trims
     * to "0" is the first count element under the first data element parsed; any parse failure is
     * logged and leaves shakeCount unchanged.
     */
    static void fetchShakeCount(ShakeShareActivity activity) {
        try {
            String mobileKey = NdbBookReader.getDeviceId(ApplicationInit.appContext);
            long timestamp = System.currentTimeMillis();
            String lat = formatCoordinate(latitude);
            String lon = formatCoordinate(longitude);
            String alt = formatCoordinate(altitude);
            String signSource = mobileKey + lon + lat + alt + timestamp + ReaderUtils.getClientId() + "SIGN_SALT_PLACEHOLDER";
            String sign = new Signer().sign(signSource);
            StringBuffer url = new StringBuffer(UrlUtils.appendCommonParams(ServerConfig.URL_SHAKE_COUNT))
                    .append("&mobilekey=" + mobileKey).append("&longitude=" + lon).append("&latitude=" + lat)
                    .append("&altitude=" + alt).append("&ts=" + timestamp).append("&sign=" + sign);
            Document document = DownloadClient.create(HttpMethod.get).readDocument(url.toString());
            if (document != null) {
                NodeList codeNodes = ((Element)document.getElementsByTagName("code").item(0)).getChildNodes();
                if (codeNodes != null && codeNodes.getLength() > 0
                        && "0".equals(codeNodes.item(0).getNodeValue().trim())) {
                    NodeList dataNodes = document.getElementsByTagName("data");
                    if (dataNodes != null && dataNodes.getLength() > 0) {
                        Node dataNode = dataNodes.item(0);
                        if (dataNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element data = (Element)dataNode;
                            try {
                                activity.shakeCount = Long.parseLong(((Element)data.getElementsByTagName("count").item(0))
                                        .getChildNodes().item(0).getNodeValue().trim());
                            } catch (Exception e) {
                                LogUtils.error(e);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            // The finally block posts what=1 whether the request succeeded, failed or threw, so
            // the handler is notified every time.
            if (activity.shakeCountHandler != null) {
                activity.shakeCountHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Same signing scheme as buildUploadUrl but without the md5 and with the given file count;
     * fileCount 3, for example, goes into the signed string as "3" and into the query as
     * filecount=3.
     */
    static String buildShareUrl(int fileCount) {
        String mobileKey = NdbBookReader.getDeviceId(ApplicationInit.appContext);
        long timestamp = System.currentTimeMillis();
        String lat = formatCoordinate(latitude);
        String lon = formatCoordinate(longitude);
        String alt = formatCoordinate(altitude);
        String signSource = mobileKey + lon + lat + alt + timestamp + fileCount + ReaderUtils.getClientId() + "SIGN_SALT_PLACEHOLDER";
        String sign = new Signer().sign(signSource);
        return new StringBuffer(UrlUtils.appendCommonParams(ServerConfig.URL_SHAKE_SHARE))
                .append("&mobilekey=" + mobileKey).append("&longitude=" + lon).append("&latitude=" + lat)
                .append("&altitude=" + alt).append("&ts=" + timestamp).append("&filecount=" + fileCount)
                .append("&sign=" + sign).toString();
    }

    /**
     * Mirrors loadShareList for the other-user share-out list, handing the page and refresh flag
     * to a LoadOtherListTask.
     */
    final void loadOtherList(int nextPage, boolean isRefresh, boolean isAnim) {
        if (!isWaiting() && isAnim) {
            showWaiting(false, 0);
        }
        new LoadOtherListTask(this, isRefresh, nextPage).start();
    }

    static void loadOtherListSilently(ShakeShareActivity activity, int nextPage, boolean isRefresh) {
        activity.loadOtherList(nextPage, isRefresh, false);
    }

    static boolean isGroupSettingShowing(ShakeShareActivity activity) {
        Activity parent = activity.getParent();
        if (parent != null && parent instanceof ShakeShareGroup) {
            return ((ShakeShareGroup)parent).isMenuShowing();
        } else {
            return false;
        }
    }

    /**
     * Type 0 shows the settings button, 1 the add button and 2 hides it; any other value leaves
     * the view as it is. The skin is applied again after every call.
     */
    final void setRightButton(int type) {
        TextView rightView = (TextView)findViewById(R.id.right_view);
        if (rightView != null) {
            switch(type) {
                case 0:
                    rightView.setBackgroundResource(R.drawable.btn_topbar_edge_selector);
                    rightView.setText(R.string.common_button_set);
                    rightView.setOnClickListener(rightButtonSetListener);
                    rightView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    rightView.setBackgroundResource(R.drawable.btn_topbar_add_selector);
                    rightView.setText("");
                    rightView.setOnClickListener(rightButtonAddListener);
                    rightView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    rightView.setVisibility(View.GONE);
                    break;
            }
        }

        SkinManager.getInstance().applySkin(rightView, false);
    }

    static void showGroupSetting(ShakeShareActivity activity) {
        Activity parent = activity.getParent();
        if (parent != null && parent instanceof ShakeShareGroup) {
            ((ShakeShareGroup)parent).showMenu();
        }
    }

    /**
     * Type 0 is the share title, 1 the other-shares title and 2 the upload title; other values
     * leave the title unchanged.
     */
    private void setTitleLabel(int type) {
        TextView title = (TextView)findViewById(R.id.name_label);
        if (title != null) {
            switch(type) {
                case 0:
                    title.setText(R.string.label_shake_share);
                    break;
                case 1:
                    title.setText(R.string.label_shake_other);
                    break;
                case 2:
                    title.setText(R.string.label_shake_upload);
                    break;
            }
        }
    }

    static void closeGroupSetting(ShakeShareActivity activity) {
        Activity parent = activity.getParent();
        if (parent != null && parent instanceof ShakeShareGroup) {
            ((ShakeShareGroup)parent).hideMenu();
        }
    }

    /**
     * Shows the waiting view unless it is already up, then hands the index to a new
     * RandomAddThread.
     */
    static void startRandomAddTask(ShakeShareActivity activity, int index) {
        if (!activity.isWaiting()) {
            activity.showWaiting(false, 0);
        }
        new RandomAddThread(activity, index).start();
    }

    /**
     * Listener fields are created along with the activity, so setRightButton can attach them at
     * any time.
     */
    private View.OnClickListener rightButtonSetListener = new RightButtonSetListener(this);

    private View.OnClickListener rightButtonAddListener = new RightButtonAddListener(this);

    /**
     * Formats to exactly six decimals, so 31.2 becomes "31.200000" and 0 becomes "0.000000"; every
     * URL builder uses it for both the signed string and the query.
     */
    static String formatCoordinate(double coordinate) {
        DecimalFormat df = new DecimalFormat("0.000000");
        return df.format(coordinate);
    }

    // picks a random position when no real location is available
    static void randomizeLocation() {
        // Latitude is drawn uniformly from [3.86, 54.55) and longitude from [73.66, 136.05);
        // altitude is fixed at 0.
        Random random = new Random();
        latitude = random.nextDouble() * 50.69 + 3.86;
        longitude = random.nextDouble() * 62.390000000000015 + 73.66;
        altitude = 0;
    }

    /**
     * The picker is blocked while any share-out file is queued; otherwise SelectFileActivity opens
     * with the size limit, and its result comes back to onActivityResult under
     * REQUEST_CODE_ADDFILE.
     */
    static void openFileSelector(ShakeShareActivity activity) {
        if (activity.shareOutFiles.size() > 0) {
            ToastUtil.showMessage(R.string.shakeshare_cant_addfile_hint);
        } else {
            Intent intent = new Intent(activity, SelectFileActivity.class);
            intent.putExtra("ShakeShare_MaxSize", activity.maxFileSize);
            activity.startActivityForResult(intent, REQUEST_CODE_ADDFILE);
        }
    }

    /**
     * When ShakeShareGroup.isShareLocation() is false, the consent page is shown with agree and
     * later buttons and no right button; otherwise it goes straight to the share-in page. A null
     * scrollView_share_init means the stub has not been inflated yet, so it is inflated now.
     */
    final void showInitPage() {
        if (!ShakeShareGroup.isShareLocation()) {
            if (isWaiting()) {
                hideWaiting();
            }

            setTitleLabel(0);

            setRightButton(2);

            if (findViewById(R.id.scrollView_share_init) == null) {
                ((ViewStub)findViewById(R.id.viewStub_init)).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.scrollView_share_init).setVisibility(View.VISIBLE);
            }

            if (findViewById(R.id.shareout_main) != null) {
                findViewById(R.id.shareout_main).setVisibility(View.GONE);
            }

            View agreeView = findViewById(R.id.imageButton_agree);
            agreeView.setOnClickListener(new AgreeClickListener(this));

            SkinManager.getInstance().applySkin(agreeView, false);

            findViewById(R.id.imageButton_later).setOnClickListener(new LaterClickListener(this));
        } else {
            showShareInPage();
        }
    }

    static void clearTabSelection(ShakeShareActivity activity) {
        View leftTab = activity.findViewById(R.id.tab_left);
        if (leftTab != null) {
            leftTab.setSelected(false);
        }

        View rightTab = activity.findViewById(R.id.tab_right);
        if (rightTab != null) {
            rightTab.setSelected(false);
        }
    }

    /**
     * Shows the tabs and the share-in page, hiding the init, other-share and share-out pages. On
     * the first visit the stub is inflated and its buttons, skins and count font are set up; later
     * visits only make it visible again.
     */
    final void showShareInPage() {
        Activity parent = getParent();
        if (parent != null && parent instanceof ShakeShareGroup) {
            ((ShakeShareGroup)parent).showTabs();
        }

        setTitleLabel(0);

        setRightButton(0);

        if (findViewById(R.id.sharein_main) == null) {
            ((ViewStub)findViewById(R.id.viewStub_sharein)).setVisibility(View.VISIBLE);

            ImageView infoView = (ImageView)findViewById(R.id.img_info);

            infoView.setOnClickListener(new InfoClickListener(this));

            SkinManager.getInstance().applySkinBackground(infoView, false);

            View addView = findViewById(R.id.btn_add_random_book);
            addView.setOnClickListener(new RandomAddClickListener(this));

            SkinManager.getInstance().applySkin(addView, false);

            SkinManager.getInstance().applySkin(findViewById(R.id.linearLayout2), false);
            SkinManager.getInstance().applySkinBackground(findViewById(R.id.imageView2), false);

            SkinManager.getInstance().applySkinBackground(findViewById(R.id.imageView4), false);
            // The count font comes from assets; if loading it fails the error is logged and the
            // default typeface stays.
            try {
                Typeface face = Typeface.createFromAsset(getAssets(),"font/DFP_GBWW5.TTF");
                TextView countText = (TextView)findViewById(R.id.tv_shakecount);
                countText.setTypeface(face);
            } catch (Exception e) {
                LogUtils.error(e);
            }

            refreshShakeCount();
        } else {
            findViewById(R.id.sharein_main).setVisibility(View.VISIBLE);
        }

        if (findViewById(R.id.scrollView_share_init) != null) {
            findViewById(R.id.scrollView_share_init).setVisibility(View.GONE);
        }

        if (findViewById(R.id.shareother_main) != null) {
            findViewById(R.id.shareother_main).setVisibility(View.INVISIBLE);
        }

        if (findViewById(R.id.shareout_main) != null) {
            findViewById(R.id.shareout_main).setVisibility(View.INVISIBLE);
        }

        // On the first visit after onCreate the waiting view stays up and ShareInDelayRunnable is
        // posted 300 ms later; on later visits the waiting view is hidden at once.
        if (needShowWaiting) {
            needShowWaiting = false;
            new Handler().postDelayed(new ShareInDelayRunnable(this), 300);
        } else {
            hideWaiting();
        }
    }

    /**
     * Shows the own-upload list and hides the other list on the share-out page. The list is set up
     * only once, guarded by isOutListInited; its first page is requested only when otherShareItems
     * is empty, and its footer is kept in shareInFooter.
     */
    final void initShareOutList() {
        findViewById(R.id.listView_shareout_other).setVisibility(View.INVISIBLE);

        PullToRefreshListView outListView = (PullToRefreshListView)findViewById(R.id.listView_shareout);
        outListView.setVisibility(View.VISIBLE);
        if (!isOutListInited) {
            isOutListInited = true;

            outListView.resetHeader();

            outListView.setBackgroundColor(getResources().getColor(R.color.transparent));

            outListView.setOnRefreshListener(new RefreshListener(this));

            ListView listView = (ListView)outListView.getAdapterView();
            listView.setFocusable(true);
            listView.requestFocus();
            listView.requestFocusFromTouch();
            listView.setDivider(getResources().getDrawable(R.color.transparent));
            listView.setDividerHeight(0);
            listView.setCacheColorHint(getResources().getColor(R.color.transparent));
            listView.setFadingEdgeLength(0);
            listView.setDrawSelectorOnTop(false);

            shareInFooter = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.shakeshare_list_footer, null);
            listView.addFooterView(shareInFooter);

            listView.setBackgroundColor(getResources().getColor(R.color.transparent));

            listView.setOnItemSelectedListener(new ItemSelectedListener(this));
            listView.setOnItemClickListener(new ItemClickListener(this));
            listView.setOnScrollListener(new ScrollListener(this));

            if (otherShareItems.size() <= 0) {
                loadShareListPage(shareInNextPage, false, false, -1, true);
            }
        }
    }

    /**
     * Counterpart of initShareOutList for the other-user list, guarded by isOtherListInited. Its
     * first page, at otherPageIndex, is loaded with the waiting view only when otherShareFiles is
     * empty, and the footer is kept in shareOutFooter.
     */
    static void initOtherShareOutList(ShakeShareActivity activity) {
        activity.findViewById(R.id.listView_shareout).setVisibility(View.INVISIBLE);

        PullToRefreshListView otherListView = (PullToRefreshListView)activity.findViewById(R.id.listView_shareout_other);
        otherListView.setVisibility(View.VISIBLE);
        if (!activity.isOtherListInited) {
            activity.isOtherListInited = true;

            otherListView.setNoneStyle(1);
            otherListView.resetHeader();

            otherListView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));

            otherListView.setOnRefreshListener(new OtherOutRefreshListener(activity));

            ListView listView = (ListView)otherListView.getAdapterView();
            listView.setFocusable(true);
            listView.requestFocus();
            listView.requestFocusFromTouch();
            listView.setCacheColorHint(activity.getResources().getColor(R.color.transparent));
            listView.setDivider(activity.getResources().getDrawable(R.color.transparent));
            listView.setDividerHeight(0);
            listView.setFadingEdgeLength(0);
            listView.setDrawSelectorOnTop(false);

            activity.shareOutFooter = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.shakeshare_list_footer, null);
            listView.addFooterView(activity.shareOutFooter);

            listView.setOnItemClickListener(new OtherOutItemClickListener(activity));
            listView.setOnScrollListener(new OtherOutScrollListener(activity));

            if (activity.otherShareFiles.size() <= 0) {
                activity.loadOtherList(activity.otherPageIndex, false, true);
            }
        }
    }

    final void loadShakeCount() {
        new ShakeCountTask(this).start();
    }

    /**
     * Called for each detected shake; nothing happens while the waiting view is up or isShaking is
     * set. While canShake is false, the first five shakes only raise shakeTimes; after that, or
     * once canShake is true, a shake triggers only if 3 s have passed since the last trigger. A
     * trigger resets shakeTimes, blocks further shakes, clears the random list, hides the result
     * area and sends message 0 to shakeHandler after 100 ms.
     */
    static void onShake(ShakeShareActivity activity) {
        if (!activity.isWaiting() && !activity.isShaking) {
            if (!activity.canShake && activity.shakeTimes < 5) {
                activity.shakeTimes++;
            } else if (System.currentTimeMillis() - activity.lastShakeTriggerTime >= 3000) {
                activity.lastShakeTriggerTime = System.currentTimeMillis();
                activity.isShakeProcessing = true;
                activity.shakeTimes = 0;
                activity.canShake = false;
                if (activity.randomBookList != null) {
                    activity.randomBookList.clear();
                }

                if (activity.findViewById(R.id.sharein_main) != null) {
                    activity.findViewById(R.id.sharein_random_book).setVisibility(View.INVISIBLE);
                }

                if (activity.shakeHandler != null) {
                    activity.shakeHandler.sendEmptyMessageDelayed(0, 100);
                }
            }
        }
    }

    /**
     * Hides the group tabs, then tries the network provider and falls back to GPS, registering the
     * static listener on each with a 10 s minimum interval and no minimum distance. It returns
     * true only when a last-known location was found and copied into the static coordinates; no
     * fix, or an exception before one is found, returns false.
     */
    private boolean startLocation() {
        Activity parent = getParent();
        if (parent != null && parent instanceof ShakeShareGroup) {
            ((ShakeShareGroup)parent).hideTabs();
        }

        boolean isLoaded = false;

        try   {
            locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10*1000, 0, locationListener);

            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                isLoaded = true;

                latitude = location.getLatitude();
                longitude = location.getLongitude();
                altitude = location.getAltitude();
            } else {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10*1000, 0, locationListener);

                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    isLoaded = true;

                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    altitude = location.getAltitude();
                }
            }
        } catch (Exception e)      {}


        return isLoaded;
    }

    /**
     * The add button is enabled only while at least one random book is selected; a null or empty
     * list disables it.
     */
    final void updateAddButton() {
        View addView = findViewById(R.id.btn_add_random_book);
        if (addView != null) {
            boolean enable = false;
            if (randomBookList != null && !randomBookList.isEmpty()) {
                int bookSize = randomBookList.size();
                for (int index=0; index<bookSize; index++) {
                    ShareItem item = (ShareItem)randomBookList.get(index);
                    if (item != null && item.isSelected()) {
                        enable = true;
                        break;
                    }
                }
            }

            addView.setEnabled(enable);
        }
    }

    /**
     * The adapter is created on first use and reused until onDestroy recycles its bitmaps and
     * drops it.
     */
    final UploadShareAdapter getFileAdapter() {
        if (fileAdapter == null) {
            fileAdapter = new UploadShareAdapter(this);
        }

        return fileAdapter;
    }

    /**
     * Makes the load view visible if it exists, then starts a LoadDataThread.
     */
    static void startLoading(ShakeShareActivity activity) {
        View loadView = activity.findViewById(R.id.load);
        if (loadView != null) {
            loadView.setVisibility(View.VISIBLE);
        }
        new LoadDataThread(activity).start();
    }

    // position is one-based
    static void removeShareOutFile(ShakeShareActivity activity, int position) {
        // The guard checks that position does not exceed the list size; position 2 cancels and
        // removes index 1. A failed cancel is logged as a warning, and the item is removed and the
        // adapter refreshed anyway.
        if (activity.shareOutFiles != null && activity.shareOutFiles.size() >= position) {
            UploadItem item = activity.shareOutFiles.get(position - 1);
            try {
                UploadManager.getInstance();
                UploadManager.cancel(item.getPath(), String.valueOf(item.getPriority()));
            } catch (Exception e) {
                LogUtils.warn(e);
            }
            activity.shareOutFiles.remove(position - 1);
            activity.getFileAdapter().notifyDataSetChanged();
        }
    }

    /**
     * True only while the group's info view is showing; onKeyDown then hides that view instead of
     * exiting.
     */
    final boolean canGoBack() {
        Activity parent = getParent();
        if (parent != null && parent instanceof ShakeShareGroup) {
            return ((ShakeShareGroup)parent).isInfoShowing();
        } else {
            return false;
        }
    }

    /**
     * Shows the count with locale grouping inside the shakeshare_totalcount string, so 12345 reads
     * "12,345" in an English locale; a count of zero or below hides the view.
     */
    final void refreshShakeCount() {
        if (findViewById(R.id.tv_shakecount) != null) {
            if (shakeCount > 0) {
                NumberFormat nf = NumberFormat.getNumberInstance();
                String countFormat = nf.format(shakeCount);
                ((TextView)findViewById(R.id.tv_shakecount)).setText(getString(R.string.shakeshare_totalcount, countFormat));
                findViewById(R.id.tv_shakecount).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_shakecount).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Allows shakes to trigger again; onShake stays in its counting branch until this runs.
     */
    static void enableShake(ShakeShareActivity activity) {
        activity.canShake = true;
    }

    /**
     * Hides the waiting view and shows the error page, inflating its stub and hiding the right
     * button the first time.
     */
    static void showErrorPage(ShakeShareActivity activity) {
        if (activity.isWaiting()) {
            activity.hideWaiting();
        }

        if (activity.findViewById(R.id.scrollView_error_main) == null) {
            ((ViewStub)activity.findViewById(R.id.viewStub_error)).setVisibility(View.VISIBLE);
            activity.setRightButton(2);
        } else {
            activity.findViewById(R.id.scrollView_error_main).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up a cover in three steps: a live, valid bitmap from the weak cache; then a PNG under
     * /temp named by the URL's file key; then an HTTP download. The download is read fully into
     * memory, decoded as ARGB_4444, scaled to the default cover size, written back as PNG for next
     * time and cached. Network and I/O run on the calling thread. Network errors are logged, and
     * an OutOfMemoryError during decode or save is logged too, returning whatever bitmap was
     * reached, possibly null.
     */
    public final Bitmap loadCoverBitmap(String url) {
        Bitmap bitmap = null;
        // A cache hit needs the key present, a non-null reference, a referent not yet collected
        // and a bitmap that BitmapUtils accepts as valid.
        if (bitmapCache != null && bitmapCache.containsKey(url) && bitmapCache.get(url) != null && ((Reference)bitmapCache.get(url)).get() != null && !BitmapUtils.isBitmapInvalid((Bitmap)((Reference)bitmapCache.get(url)).get())) {
            bitmap = (Bitmap)((Reference)bitmapCache.get(url)).get();
        } else {
            String coverPath = StoragePaths.findExistingPath("/temp/" + BookFileUtils.getFileKey(url) + "_new.png");
            if (!TextUtils.isEmpty(coverPath) && new File(coverPath).exists()) {
                Drawable coverDrawable = new BitmapDrawable(getResources(), coverPath);
                bitmap = ((BitmapDrawable)coverDrawable).getBitmap();
                // A bitmap read from the file copy is cached and returned straight away, skipping
                // the download.
                if (bitmap != null) {
                    if (bitmapCache != null) {
                        bitmapCache.put(url, new WeakReference(bitmap));
                    }
                    return bitmap;
                }
            }

            try {
                DefaultHttpClient client = ReaderUtils.newHttpClient();
                HttpGet request = new HttpGet(url);
                HttpResponse response = client.execute(request);
                InputStream in = response.getEntity().getContent();

                ByteArrayOutputStream outs = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while(true) {
                    int bytesread = in.read(buffer);
                    if (bytesread == -1) break;
                    outs.write(buffer, 0, bytesread);
                    outs.flush();
                }
                in.close();
                byte[] coverData = outs.toByteArray();
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(coverData, 0, coverData.length, opt);
                opt.inJustDecodeBounds = false;
                opt.inPreferredConfig = Bitmap.Config.ARGB_4444;

                try {
                    bitmap = BitmapFactory.decodeByteArray(coverData, 0, coverData.length, opt);
                    if (bitmap != null) {

                        // Covers are scaled to the default cover's size so they match the
                        // placeholder; if that size was never read it is looked up now.
                        PageSize compressSize = defaultCoverBitmapInfo;
                        if (compressSize == null) {
                            compressSize = BitmapUtils.getResourceSize(R.drawable.default_cover);
                        }

                        bitmap = Bitmap.createScaledBitmap(bitmap, compressSize.width, compressSize.height, true);

                        String filePath = StoragePaths.resolveFilePath("/temp/" + BookFileUtils.getFileKey(url) + "_new.png", 20*1024*1024);
                        if (!TextUtils.isEmpty(filePath)) {
                            File findFile = new File(filePath);
                            // Any old file is deleted and created again so the PNG is written
                            // fresh. Each stream step logs its own failure and moves on to the
                            // next.
                            if (findFile.exists()) {
                                findFile.delete();
                            }

                            try {
                                findFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            FileOutputStream outStream = null;
                            try {
                                outStream = new FileOutputStream(findFile);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                            try {
                                if (!BitmapUtils.isBitmapInvalid(bitmap)) {
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                                }
                            } catch (Exception e) {
                                LogUtils.error(e);
                            }

                            if (outStream != null) {
                                try {
                                    outStream.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    outStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (OutOfMemoryError e) {
                    LogUtils.error(e);
                }

                // Only a non-null result is cached, and only while the cache still exists.
                if (bitmap != null && bitmapCache != null) {
                    bitmapCache.put(url, new WeakReference(bitmap));
                }
            } catch (MalformedURLException e) {
                LogUtils.error(e);
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }

        return bitmap;
    }

    /**
     * Asks for confirmation, on a dialog owned by the parent activity, only when some upload is
     * uploading or pending; otherwise it finishes at once.
     */
    public final void confirmExit() {
        boolean isShowing = false;
        for (int index=0; index<shareOutFiles.size(); index++) {
            int status = shareOutFiles.get(index).getStatus();
            if (status == UploadItem.STATUS_UPLOADING || status == UploadItem.STATUS_PENDING) {
                isShowing = true;
                break;
            }
        }

        if (isShowing) {
            DialogBuilder dialogBuilder = new DialogBuilder(getParent());
            dialogBuilder.setTitle(R.string.hite_humoral);
            dialogBuilder.setMessage(R.string.shakeshare_exit_hint);
            dialogBuilder.setPositiveButton(R.string.common_button_confirm, new ExitConfirmListener(this));
            dialogBuilder.setNegativeButton(R.string.common_button_cancel, new ExitCancelListener(this));
            dialogBuilder.show();
        } else {
            finish();
        }
    }

    /**
     * Type 0 shows the share-in page, 1 the other-shares list, 2 opens ShakeShareObtainedActivity
     * with the formatted coordinates and 3 the share-out page; other values do nothing. Pages are
     * inflated from their stubs on first visit and later only made visible.
     */
    public final void switchTab(int switchType) {
        switch(switchType) {
            case 0:
                showShareInPage();
                break;
            case 1:
                setTitleLabel(1);

                setRightButton(0);

                if (findViewById(R.id.shareother_main) == null) {
                    ((ViewStub)findViewById(R.id.viewStub_shareother)).setVisibility(View.VISIBLE);

                    PullToRefreshListView refreshListView = (PullToRefreshListView)findViewById(R.id.refreshOtherListView);
                    refreshListView.setNoneStyle(1);
                    refreshListView.resetHeader();
                    refreshListView.setBackgroundResource(R.color.transparent);
                    refreshListView.setOnRefreshListener(new OtherRefreshListener(this));

                    ListView listView = (ListView)refreshListView.getAdapterView();
                    listView.setFocusable(true);
                    listView.requestFocus();
                    listView.requestFocusFromTouch();
                    listView.setSelector(getResources().getDrawable(R.color.transparent));
                    listView.setCacheColorHint(getResources().getColor(R.color.transparent));
                    listView.setDivider(getResources().getDrawable(R.color.transparent));
                    listView.setDividerHeight(0);
                    listView.setFadingEdgeLength(0);
                    listView.setDrawSelectorOnTop(false);

                    otherFooter = (LinearLayout)LayoutInflater.from(getApplicationContext()).inflate(R.layout.shakeshare_list_footer, null);
                    listView.addFooterView(otherFooter);

                    listView.setOnItemClickListener(new OtherItemClickListener(this));
                    listView.setOnScrollListener(new OtherScrollListener(this));

                    // The first page is fetched, with the waiting view, only when the list is
                    // still empty.
                    if (otherShareList != null && otherShareList.size() <= 0) {
                        loadShareList(otherNextPage, false, true);
                    }
                } else {
                    findViewById(R.id.shareother_main).setVisibility(View.VISIBLE);
                }

                if (findViewById(R.id.sharein_main) != null) {
                    findViewById(R.id.sharein_main).setVisibility(View.INVISIBLE);
                }

                if (findViewById(R.id.shareout_main) != null) {
                    findViewById(R.id.shareout_main).setVisibility(View.INVISIBLE);
                }

                break;
            case 2:
                {
                    // The coordinates are sent as the same six-decimal strings the URL builders
                    // use; the flags bring an existing instance to the front instead of stacking a
                    // new one.
                    String lat = formatCoordinate(latitude);
                    String lon = formatCoordinate(longitude);
                    String alt = formatCoordinate(altitude);
                    Bundle bundle = new Bundle();
                    bundle.putString("key_latitude", lat);
                    bundle.putString("key_longitude", lon);
                    bundle.putString("key_altitude", alt);
                    ActivityLauncher.launch(this, ShakeShareObtainedActivity.class, bundle,
                            Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                break;
            case 3:
                {
                    setTitleLabel(2);

                    setRightButton(1);

                    if (findViewById(R.id.scrollView_share_init) != null) {
                        findViewById(R.id.scrollView_share_init).setVisibility(View.GONE);
                    }

                    if (findViewById(R.id.shareout_main) == null) {
                        ((ViewStub)findViewById(R.id.viewStub_shareout)).setVisibility(View.VISIBLE);

                        // The left tab starts selected, matching initShareOutList showing the
                        // own-upload list; both tabs share tabClickListener.
                        View leftTab = findViewById(R.id.tab_left);
                        leftTab.setSelected(true);
                        leftTab.setOnClickListener(tabClickListener);
                        SkinManager.getInstance().applySkin(leftTab, false);
                        View rightTab = findViewById(R.id.tab_right);
                        rightTab.setSelected(false);
                        rightTab.setOnClickListener(tabClickListener);
                        SkinManager.getInstance().applySkin(rightTab, false);

                        initShareOutList();
                    } else {
                        findViewById(R.id.shareout_main).setVisibility(View.VISIBLE);
                    }

                    if (findViewById(R.id.sharein_main) != null) {
                        findViewById(R.id.sharein_main).setVisibility(View.INVISIBLE);
                    }

                    if (findViewById(R.id.shareother_main) != null) {
                        findViewById(R.id.shareother_main).setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }

    private View.OnClickListener tabClickListener = new TabClickListener(this);

    /**
     * First collects into md5List the md5 of each returned element whose action equals
     * UploadItem.TYPE_NOT_UPLOADED; elements without an md5 are skipped. Then each selected path
     * becomes an UploadItem appended to shareOutFiles, and the list gets the upload adapter.
     */
    private void addShareFiles(List fileInfos) {
        if (fileInfos != null && !fileInfos.isEmpty()) {
            Iterator fileIter = fileInfos.iterator();
            while (fileIter.hasNext()) {
                Element fileInfo = (Element)fileIter.next();
                if (fileInfo != null) {
                    String md5 = XmlUtils.getTextAtPath(fileInfo, "md5");
                    String action = XmlUtils.getTextAtPath(fileInfo, "action");
                    if (!TextUtils.isEmpty(md5)) {
                        if (UploadItem.TYPE_NOT_UPLOADED.equals(action)) {
                            md5List.add(md5);
                        }
                    }
                }
            }
        }

        if (selectedFilePaths != null && selectedFilePaths.size() > 0) {
            for(int index=0; index<selectedFilePaths.size(); index++) {
                File shareFile = new File(selectedFilePaths.get(index));
                String filePath = shareFile.getAbsolutePath();
                UploadItem shareBook = new UploadItem(filePath, shareFile.getName(), shareFile.length());
                shareBook.setCallback(new ItemSelectListener(this));
                shareOutFiles.add(shareBook);
            }

            getFileAdapter().setUploadItems(shareOutFiles);

            PullToRefreshListView outListView = (PullToRefreshListView)findViewById(R.id.listView_shareout);
            outListView.hideHeader();
            outListView.resetHeader();
            ListView listView = (ListView)outListView.getAdapterView();
            listView.setAdapter(fileAdapter);
        }

        getFileAdapter().notifyDataSetChanged();

        // Starts the first item's upload with no delay; when shareOutFiles is empty, loadFileItem
        // does nothing.
        loadFileItem(0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // touches are swallowed while the waiting view is shown
        return isWaiting() ? true : super.dispatchTouchEvent(event);
    }

    /**
     * On RESULT_OK the picked paths replace selectedFilePaths. A non-empty pick selects the left
     * tab, sets up the own-upload list and shows the waiting view with SelectedFilesRunnable. Any
     * other result for this code changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_CODE_ADDFILE:
                if (resultCode == RESULT_OK) {
                    selectedFilePaths = data.getStringArrayListExtra("ShakeShare_SelectedFileList");
                    if (selectedFilePaths != null && selectedFilePaths.size() > 0) {
                        View leftTab = findViewById(R.id.tab_left);
                        if (leftTab != null) {
                            leftTab.setSelected(true);
                        }

                        View rightTab = findViewById(R.id.tab_right);
                        if (rightTab != null) {
                            rightTab.setSelected(false);
                        }

                        initShareOutList();

                        Runnable showRunnable = new SelectedFilesRunnable(this);

                        showWaiting(showRunnable);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Returning true consumes every trackball event, so none reach the views.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return true;
    }

    private boolean isOutListInited = false;

    boolean isOtherListInited = false;

    /**
     * isNeedSkinSwitch is cleared before super.onCreate, and the waiting flag is set for the first
     * share-in visit. If startLocation finds a fix, the shake count is fetched and the init page
     * shown. Otherwise the waiting view is shown and a LocationTask is started with a PageBuffer
     * and a WifiScanner built on the application context.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        isNeedSkinSwitch = false;
        super.onCreate(icicle);

        if (Build.MODEL.equals("M040")) {
            ReaderUtils.hideNavigationBar(getWindow().getDecorView());
        }

        setContentView(R.layout.shakeshare_layout);
        needShowWaiting = true;

        defaultCoverBitmapInfo = BitmapUtils.getResourceSize(R.drawable.default_cover);

        bitmapCache = new HashMap();

        setTitleLabel(0);

        View backView = findViewById(R.id.common_back);
        backView.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        backView.setOnClickListener(new BackClickListener(this));

        if (startLocation()) {
            loadShakeCount();
            showInitPage();
        } else {
            if (!isWaiting()) {
                showWaiting(false, 0);
            }

            sensorHelper = new PageBuffer(getApplicationContext());
            uploadHelper = new WifiScanner(getApplicationContext());
            shareController = new LocationTask(this, getApplicationContext(), sensorHelper, uploadHelper);

            shareController.startLocating();
        }
    }

    /**
     * The static coordinates are reset first so a later instance does not reuse them. Cached
     * bitmaps that are still reachable are recycled before the map is dropped, and uploads are
     * cancelled for every item that has an uploader.
     */
    @Override
    protected void onDestroy() {
        latitude = 0;
        longitude = 0;
        altitude = 0;
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        sensorHelper = null;
        uploadHelper = null;
        shareController = null;

        if (fileAdapter != null) {
            fileAdapter.recycleBitmaps();
            fileAdapter = null;
        }

        if (shareInTask != null) {
            shareInTask.clearCache();
            shareInTask = null;
        }

        if (shareOutTask != null) {
            shareOutTask.clearCache();
            shareOutTask = null;
        }

        if (bitmapCache != null) {
            for (Object cacheEntry : bitmapCache.entrySet()) {
                Map.Entry entry = (Map.Entry)cacheEntry;
                if (entry != null) {
                    Bitmap bitmap = (Bitmap)((Reference)entry.getValue()).get();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            bitmapCache.clear();
            bitmapCache = null;
        }

        if (shareOutFiles != null) {
            for (Object file : shareOutFiles) {
                UploadItem item = (UploadItem)file;
                if (item.getUploader() != null) {
                    UploadManager.getInstance();
                    UploadManager.cancel(item.getPath(), String.valueOf(item.getPriority()));
                }
            }
        }

        super.onDestroy();
    }

    /**
     * setIntent makes getIntent return the new intent, so the tab comes from its "tag_tab" extra,
     * defaulting to 0, the share-in page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        switchTab(getIntent().getIntExtra("tag_tab", 0));
    }

    @Override
    public void onSkinChanged(boolean needGobal) {
        super.onSkinChanged(needGobal);
    }

    private PageBuffer sensorHelper = null;

    private WifiScanner uploadHelper = null;

    private ScanController shareController = null;

    /**
     * Each resume unregisters the global ShakeSensorManager and registers this screen's own
     * ShakeDetector. The sensor manager is looked up lazily; without an accelerometer it is reset
     * to null and the method returns, so no listener is registered and the next resume tries
     * again.
     */
    @Override
    protected void onResume() {
        isNeedSkinSwitch = false;
        super.onResume();

        ShakeSensorManager.getInstance().unregister();

        if (sensorManager == null)
        {
            sensorManager = (SensorManager)ApplicationInit.appContext.getSystemService(Activity.SENSOR_SERVICE);
            List sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

            if (sensorList.size() > 0)
            {
                accelerometerSensor = (Sensor)sensorList.get(0);
                shakeListener = new ShakeDetector(this.sensorCallback);
            }
            else
            {
                sensorManager = null;
                return;
            }
        }
        // Registers at the SENSOR_DELAY_UI rate; this repeats on every resume and is undone in
        // onPause.
        sensorManager.registerListener(shakeListener, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * ShakeDetector receives this listener, which is built around the activity.
     */
    private ShakeListener sensorCallback = new IdleCheckListener(this);

    @Override
    protected void onPause()
    {
        super.onPause();

        // Unregisters only when both the manager and the detector exist; without an accelerometer
        // nothing was registered.
        if ((this.sensorManager != null) && (this.shakeListener != null))
        {
            LogUtils.info();
            this.sensorManager.unregisterListener(this.shakeListener);
        }
    }

    /**
     * Back hides the group's info view when it is showing and otherwise goes through confirmExit;
     * either way the key is consumed. All other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (canGoBack()) {
                    Activity parent = getParent();
                    if (parent != null && parent instanceof ShakeShareGroup) {
                        ((ShakeShareGroup)parent).hideInfo();
                    }
                } else {
                    confirmExit();
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
