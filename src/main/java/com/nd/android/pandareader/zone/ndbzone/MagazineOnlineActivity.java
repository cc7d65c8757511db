/*
 * Shows an online magazine one page at a time. loadMagazineData works out the magazine id, name
 * and starting page from the intent, MagazineStore and FavoriteStore, and onCreate passes them to
 * pageSource, which fetches page files. showDownloadedPage parses each fetched page into a
 * ContainerElement, wraps it in a new PageNavigator (pager) and shows it as a thumbnail or a
 * whole-mode view; links inside a page open image, text or compose layers. These views sit in one
 * ViewStack, and its top view decides what handleResultCode does with the numeric commands that
 * keys, touches and callbacks send it. Reading position is written back under the key that
 * buildLocationKey returns.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.bookread.ndb.AdConstants;
import com.nd.android.pandareader.bookread.ndb.EffectActivity;
import com.nd.android.pandareader.bookread.ndb.MagazineViewActivity;
import com.nd.android.pandareader.bookread.ndb.cache.MagazineDownloader;
import com.nd.android.pandareader.bookread.ndb.cache.PageNavigator;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineConfig;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineStore;
import com.nd.android.pandareader.bookread.ndb.effect.geometry.Point2;
import com.nd.android.pandareader.bookread.ndb.info.NdbBookInfo;
import com.nd.android.pandareader.bookread.ndb.ui.GestureTracker;
import com.nd.android.pandareader.bookread.ndb.ui.ViewStack;
import com.nd.android.pandareader.bookread.ndb.view.AdView;
import com.nd.android.pandareader.bookread.ndb.view.BaseLayerView;
import com.nd.android.pandareader.bookread.ndb.view.ScrollComposeLayerView;
import com.nd.android.pandareader.bookread.ndb.view.ImageLayerView;
import com.nd.android.pandareader.bookread.ndb.view.TextLayerView;
import com.nd.android.pandareader.bookread.ndb.view.ThumbImageView;
import com.nd.android.pandareader.bookread.ndb.view.WholeModeView;
import com.nd.android.pandareader.bookread.scan.ImportManager;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.view.CaptionTextHelper;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.favorite.BookMarkManager;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.payment.PurchaseHintActivity;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.util.skin.SkinRefreshListener;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.Callback;
import com.nd.android.pandareaderlib.parser.ndb.ReaderLocation;
import com.nd.android.pandareaderlib.parser.ndb.element.BookAttributes;
import com.nd.android.pandareaderlib.parser.ndb.element.CompressedTextElement;
import com.nd.android.pandareaderlib.parser.ndb.element.ContainerElement;
import com.nd.android.pandareaderlib.parser.ndb.element.ElementHeader;
import com.nd.android.pandareaderlib.parser.ndb.element.GroupLayer;
import com.nd.android.pandareaderlib.parser.ndb.element.ImageElement;
import com.nd.android.pandareaderlib.parser.ndb.element.JumpElement;
import com.nd.android.pandareaderlib.parser.ndb.element.Layer;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class MagazineOnlineActivity extends MagazineViewActivity
{
    /**
     * Number of pages; goToPage accepts only indices 0 to pageCount - 1, and canGoNext and
     * getReadProgress measure against it.
     */
    int pageCount;
    /**
     * Index of the current page. loadMagazineData restores it, showDownloadedPage sets it once a
     * page parses, and savePosition and the bookmark calls write it out.
     */
    int pageIndex;
    /**
     * Inflated from R.layout.thumb and holds thumbView and the zoom controls. Only while it is the
     * top view do onTouchEvent and the D-pad keys act on the page.
     */
    AbsoluteLayout thumbLayout;
    private Toast toast;
    private View.OnClickListener backClickListener = new BackClickListener(this);
    MagazineDownloader pageSource = new MagazineIndexHandler(this);
    private long magazineId;
    private String magazineName;
    private String bookId;
    /**
     * Type code for each page, read by index. Code 3 marks the catalog page (findCatalogPage,
     * goToPage), and code 0 makes showCurrentPage use the whole-mode view.
     */
    int[] pageTypes;
    ThumbImageView thumbView;
    /**
     * Navigator over the current page's elements. showDownloadedPage replaces it for every parsed
     * page, so link positions always refer to the page last shown.
     */
    PageNavigator pager;
    private AdView adView;
    /**
     * Holds the six views added in onCreate; its top visible view decides how commands, keys and
     * touches are handled.
     */
    ViewStack layerSwitcher;
    private ImageLayerView imageLayer;
    private TextLayerView textLayer;
    private ScrollComposeLayerView composeLayer;
    private WholeModeView wholeModeLayer;
    /**
     * Subtracted from touch coordinates in onTouchEvent before the tap is passed to
     * thumbView.handleTap.
     */
    int[] viewOffset;
    /**
     * While true, the next previous or next command only calls refreshThumb instead of moving.
     * setPendingRefresh sets it; refreshThumb and command 9 clear it.
     */
    boolean pendingRefresh = false;
    /**
     * Position in the next downloaded page's pager whose link showDownloadedPage opens; -1 means
     * none. Command 5 sets 0 and command 4 sets Integer.MAX_VALUE when stepping off the current
     * page.
     */
    int pendingPage = -1;
    /**
     * One MagazineResultHandler shared by thumbView and every layer view created in onCreate.
     */
    private Callback layerCallback;
    boolean done;
    /**
     * Loaded once in onCreate and reused for every image and group layer.
     */
    private Animation layerEntryAnim;
    private ViewGroup contentRoot;

    /**
     * Type-203 location string built from magazineId and magazineName. The same string is the
     * MagazineStore path and series, the FavoriteStore URL and the bookmark keyword, so changing
     * its form stops saved entries from matching.
     */
    private String buildLocationKey()
    {
        return ReaderLocation.encode(203, magazineId, magazineName);
    }

    /**
     * Static access to getLayerAnimation for helper classes in the same package.
     */
    static Animation layerAnimationOf(MagazineOnlineActivity activity, Layer layer)
    {
        return activity.getLayerAnimation(layer);
    }

    /**
     * Image and group layers reuse the preloaded layerEntryAnim. A text layer gets a newly loaded
     * R.anim.text_layer_entry on each call. Any other type, or null, gets null, and the layer then
     * appears without animation.
     */
    private Animation getLayerAnimation(Layer layer)
    {
        if ((layer instanceof ImageElement) || (layer instanceof GroupLayer))
        {
            return layerEntryAnim;
        }
        if (layer instanceof CompressedTextElement)
        {
            return AnimationUtils.loadAnimation(this, R.anim.text_layer_entry);
        }
        return null;
    }

    // Encodes the argument of "name(arg)" forms, or the whole text when there is no such form.
    private static String normalizeUrl(String url)
    {
        if (url == null)
        {
            return null;
        }
        int beg = url.indexOf('(');
        // beg > 0 needs at least one character before '('. Text that starts with '(' or has no '('
        // is encoded whole in the else branch.
        if (beg > 0)
        {
            int end = url.lastIndexOf(')');
            // When ')' is missing or comes before '(', the text is returned unchanged and not
            // encoded.
            if (end > beg)
            {
                String host = url.substring(0, beg).trim();
                String path = url.substring(beg + 1, end).trim();
                path = UrlUtils.encode(path);
                // Example: "readmag( a b )" gives host "readmag" and the trimmed argument "a b";
                // the argument is encoded and rebuilt as readmag('…') in single quotes.
                url = host + "('" + path + "')";
            }
        }
        else
        {
            url = UrlUtils.encode(url);
        }
        return url;
    }

    /**
     * Thumbnail and whole-mode views replace everything else. The three layer views stack instead:
     * the current top is hidden and the new view is brought to the front.
     */
    private void showLayer(ViewGroup layer)
    {
        if (layer == thumbLayout)
        {
            layerSwitcher.hideAll();
            layer.setVisibility(View.VISIBLE);
        }
        else if (layer == wholeModeLayer)
        {
            layerSwitcher.hideAll();
            layer.setVisibility(View.VISIBLE);
        }
        else if (layer == imageLayer)
        {
            // Normally the current top is hidden. When a refresh is pending and the compose layer
            // is on top, that layer stays visible underneath the image layer.
            if (!pendingRefresh || !layerSwitcher.isTopOneOf(new View[] {composeLayer }))
            {
                layerSwitcher.hideTopView();
            }
            layerSwitcher.bringToFront(layer);
        }
        else if (layer == textLayer)
        {
            layerSwitcher.hideTopView();
            layerSwitcher.bringToFront(layer);
        }
        else if (layer == composeLayer)
        {
            layerSwitcher.hideTopView();
            layerSwitcher.bringToFront(layer);
        }
        // Runs after every branch, including for a view that matches none of them, such as adView.
        layerSwitcher.refreshLayerViews();
    }

    /**
     * Hands the view its layer, with pager.hasNext() and canGoNext() as its two flags. showLayer
     * is called only when the view is not already on top, because showLayer hides the top view
     * first and would otherwise hide this view itself.
     */
    private void showLayerView(BaseLayerView view, Layer baseLayer, Animation animation) throws IOException
    {
        view.setBaseLayer(baseLayer, pager.hasNext(), canGoNext());
        View top = this.layerSwitcher.getTopVisibleView();
        if (top != view)
        {
            showLayer(view);
        }
        // The layer's data is loaded from the pager source stream before animating. An IOException
        // there is ignored so the animation still starts.
        if (animation != null)
        {
            try
            {
                baseLayer.loadDataTimed(pager.getSource().getStream());
            }
            catch (IOException ex)
            {
            }
            view.getView().startAnimation(animation);
        }
        // top was taken before showLayer ran. The background fade is on only when arriving from a
        // view that is not one of the three layer views, and stays off when moving from one layer
        // to another.
        view.toggleBackgroundFade(!((top == imageLayer) || (top == textLayer) || (top == composeLayer)));
    }

    // Shows a page whose file is available and follows a link that waited for it.
    static void showDownloadedPage(MagazineOnlineActivity activity, int index) throws IOException
    {
        // Storage is chosen for the page's path with a size of 0, and the page is read from the
        // external or internal path depending on the result.
        StorageInfo info = StoragePaths.chooseStorage(activity.pageSource.buildPagePath(index), 0L);
        String path = info.external ? info.externalPath : info.internalPath;
        ContainerElement page = new ContainerElement(activity.getPageType(index));
        try
        {
            page.parseText(path);
            activity.thumbView.setBaseLayer(page);
            activity.thumbLayout.setVisibility(View.VISIBLE);
            activity.pageIndex = index;
            // Replaces the navigator, so any pendingPage below is looked up in this page's links.
            activity.pager = new PageNavigator(page);
            if (activity.pageState.isWholeMode())
            {
                activity.showCurrentPage();
            }
            // The pending link is used only outside whole mode. It is reset to -1 before the link
            // is shown, so it is consumed once, and only a jumpType 1 link is opened.
            if ((activity.pendingPage >= 0) && !activity.pageState.isWholeMode())
            {
                JumpElement link = activity.pager.getPageAt(activity.pendingPage);
                activity.pendingPage = -1;
                if ((link != null) && (link.jumpType == 1))
                {
                    activity.showPage(link);
                }
            }
        }
        catch (IOException ex)
        {
            LogUtils.error(ex);
        }
        activity.hideWaiting();
    }

    /**
     * Static access to showPage for helper classes.
     */
    static void showLink(MagazineOnlineActivity activity, JumpElement link)
    {
        activity.showPage(link);
    }

    /**
     * Picks the view by layer class; a layer of any other class is not shown.
     */
    final void showPageLayer(Layer layer, Animation animation) throws IOException
    {
        if (layer instanceof ImageElement)
        {
            showLayerView(imageLayer, layer, animation);
        }
        else if (layer instanceof CompressedTextElement)
        {
            showLayerView(textLayer, layer, animation);
        }
        else if (layer instanceof GroupLayer)
        {
            showLayerView(composeLayer, layer, animation);
        }
    }

    /**
     * jumpType 1 opens a layer inside the current page, found through pager.findEntryFor. jumpType
     * 2 loads another page by jumpIndex. Other types and a null link do nothing.
     */
    private void showPage(JumpElement linkPage)
    {
        if (linkPage != null)
        {
            switch (linkPage.jumpType)
            {
            case 1:
            {
                Layer layer = pager.findEntryFor(linkPage);
                Animation animation = getLayerAnimation(layer);
                if (layer != null)
                {
                    try
                    {
                        // A layer with no children is skipped.
                        if (layer.getChildren() != null)
                        {
                            showPageLayer(layer, animation);
                        }
                    }
                    catch (IOException ex)
                    {
                        // I/O failures show the "file not exist" toast; any other exception shows
                        // the format-error toast. Both are logged.
                        Toast.makeText(getApplicationContext(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                        LogUtils.error(ex);
                    }
                    catch (Exception ex)
                    {
                        Toast.makeText(getApplicationContext(), R.string.fileFormatError, Toast.LENGTH_SHORT).show();
                        LogUtils.error(ex);
                    }
                }
                break;
            }
            case 2:
                goToPage(linkPage.jumpIndex);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Returns the value of the first "id=" or "bookid=" parameter, matched case-insensitively. The
     * value keeps its case. Example: "x=1&ID=42&bookid=7" gives "42". Null input or no match gives
     * "".
     */
    private static String extractBookId(String url)
    {
        if (url == null)
        {
            return "";
        }
        NdActionLink action = NdActionLink.parse(url);
        // When the text parses as an NdActionLink, only its parameter part is searched.
        url = (action == null) ? url : action.getParams();

        String[] params = url.split("&");
        for (int i = 0; i < params.length; ++i)
        {
            // "bookid=" does not start with "id=", so the two checks never match the same
            // parameter.
            if (params[i].toLowerCase().startsWith("id="))
            {
                return params[i].substring(3);
            }
            else if (params[i].toLowerCase().startsWith("bookid="))
            {
                return params[i].substring(7);
            }
        }
        return "";
    }

    /**
     * Reuses one Toast. The one showing is cancelled and given the new text, so rapid presses
     * replace the message instead of queuing.
     */
    private void showToast(int resId)
    {
        if (toast != null)
        {
            toast.cancel();
            toast.setText(resId);
        }
        else
        {
            toast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Builds the label for a page from its type's header label and its position within the first
     * run of pages with that type. Example: pageTypes {3,1,1,1,2} with index 2 gives type 1, first
     * 1, last 4, so "2/3", or "L[2/3]" when the header label is L. Returns "" when pageTypes is
     * null.
     */
    final String getPageLabel(int index)
    {
        if (pageTypes != null)
        {
            // Indices past the array count as type 0, as in getPageType.
            int type = (index >= pageTypes.length) ? 0 : pageTypes[index];
            int first = -1;
            int last = -1;
            for (int j = 0; j < pageTypes.length; ++j)
            {
                // first is the first page with the type. last is the first page after it whose
                // type differs, which ends the run.
                if ((first == -1) && (pageTypes[j] == type))
                {
                    first = j;
                }
                if ((first != -1) && (pageTypes[j] != type))
                {
                    last = j;
                    break;
                }
            }
            // When no page has the type, the page is treated as a run of one at index.
            if (first == -1)
            {
                first = index;
                last = index;
            }
            else if (last == -1)
            {
                // A run that reaches the end of the array ends at pageCount.
                last = pageCount;
            }
            ElementHeader hdr = new ElementHeader(type);
            String title = hdr.getLabel();
            // For a run of one page, the header label stands alone and falls back to the fraction
            // only when it is empty.
            if (last - first <= 1)
            {
                if (StringUtils.isEmpty(title))
                {
                    title = (index - first + 1) + "/" + (last - first);
                }
                return title;
            }
            if (StringUtils.isEmpty(title))
            {
                return (index - first + 1) + "/" + (last - first);
            }
            else
            {
                return title + "[" + (index - first + 1) + "/" + (last - first) + "]";
            }
        }
        return "";
    }

    /**
     * Indices at or past the end of pageTypes count as type 0.
     */
    final int getPageType(int index)
    {
        return index >= pageTypes.length ? 0 : pageTypes[index];
    }

    /**
     * Starts fetching a page. When startPageDownload returns false, the waiting indicator is
     * shown; showDownloadedPage hides it after parsing. An index outside 0 to pageCount - 1 hides
     * the indicator and shows the page_none toast.
     */
    final void goToPage(int index)
    {
        if (pageSource == null)
        {
            hideWaiting();
        }
        else if ((index >= 0) && (index <= (pageCount - 1)))
        {
            if (!pageSource.startPageDownload(index))
            {
                showWaiting(false, 0);
            }
            // For a catalog page (type 3), the top view is hidden, twice when a refresh is
            // pending, before layout is requested again.
            if ((pageTypes.length > index) && (pageTypes[index] == 3))
            {
                if (pendingRefresh)
                {
                    layerSwitcher.hideTopView();
                }
                layerSwitcher.hideTopView();
                contentRoot.requestLayout();
            }
            // Prefetch: when the next page's chosen storage is internal and not ready, that page
            // is queued on MagazineDownloader.
            int nextPage = index + 1;
            if ((nextPage >= 0) && (nextPage <= (pageCount - 1)))
            {
                StorageInfo info = StoragePaths.chooseStorage(this.pageSource.buildPagePath(nextPage), 0L);
                if ((!info.external) && (!info.ready))
                {
                    MagazineDownloader.queuePage(nextPage);
                }
            }
        }
        else
        {
            hideWaiting();
            Toast.makeText(getApplicationContext(), R.string.page_none, Toast.LENGTH_SHORT).show();
        }
    }

    // Reads the magazine's record again (MagazineLoadCallback, once the import has finished)
    static boolean reloadMagazineData(MagazineOnlineActivity activity)
    {
        return activity.loadMagazineData();
    }

    // Opens the magazine again at the page the record gives, as onCreate does after reading it
    final void onPanelReset()
    {
        pageSource.setPageIndex(pageIndex);
        pageSource.openBook(magazineId, 3);
    }

    static void markDone(MagazineOnlineActivity activity)
    {
        activity.done = true;
    }

    static void setPendingRefresh(MagazineOnlineActivity activity)
    {
        activity.pendingRefresh = true;
    }

    /**
     * When ImportManager reports it has finished, MagazineLoadCallback runs through it. Otherwise
     * the import manager is reset, the activity finishes and AdConstants is reset. The back key, a
     * failed load in onCreate, reloadContent and the purchase result all lead here.
     */
    private void scheduleZoomHide()
    {
        if (ImportManager.getInstance().isFinished())
        {
            ImportManager.getInstance().execute(new MagazineLoadCallback(this));
        }
        else
        {
            ImportManager.getInstance().reset();
            finish();
            AdConstants.reset();
        }
    }

    /**
     * Sources are tried in order: the serialized "magazine" extra, then the "bookId" extra, then
     * "absolutePath" read as a ReaderLocation that must be type 203. The record is then found by
     * bookId or by the location key. A missing record is created and stored; an existing one
     * supplies id, name and page. Returns false when no usable source exists.
     */
    private boolean loadMagazineData()
    {
        Intent intent = getIntent();
        NdbBookInfo magazine = (NdbBookInfo) intent.getSerializableExtra("magazine");
        if (magazine != null)
        {
            // The NdbBookInfo title must be a decimal int, or parseInt throws out of onCreate.
            magazineId = Integer.parseInt(magazine.getTitle());
            magazineName = magazine.getChapterId();
            if (StringUtils.isEmpty(magazineName))
            {
                magazineName = this.getIntent().getStringExtra("magazineName");
            }
            ImportManager.getInstance().setRunning();
            ImportManager.getInstance().setKeyword(String.valueOf(magazineId));
        }
        else
        {
            bookId = intent.getStringExtra("bookId");
            if (bookId == null)
            {
                String absolutePath = intent.getStringExtra("absolutePath");
                ReaderLocation location = new ReaderLocation(absolutePath);
                if (location.getType() == 203)
                {
                    magazineId = location.getOffset();
                    magazineName = location.getSource();
                    ImportManager.getInstance().setRunning();
                    ImportManager.getInstance().setKeyword(String.valueOf(magazineId));
                }
                else
                {
                    return false;
                }
            }
        }
        BookAttributes book = null;
        if (bookId != null)
        {
            book = MagazineStore.findByBookId(getBaseContext(), bookId);
        }
        else
        {
            book = MagazineStore.findByPath(getBaseContext(), buildLocationKey());
        }
        if (book == null)
        {
            // Only the absolutePath source reaches this with no NdbBookInfo and a positive id. A
            // bookId source with no record has magazineId 0 and returns false below.
            if ((magazine == null) && (magazineId > 0))
            {
                magazine = new NdbBookInfo();
                magazine.setChapterName(magazineName);
                magazine.setTitle(String.valueOf(magazineId));
                ImportManager.getInstance().setRunning();
                ImportManager.getInstance().setKeyword(String.valueOf(magazineId));
            }
            if (magazine == null)
            {
                return false;
            }
            FavoriteStore favoriteDb = new FavoriteStore();
            Cursor cursor = null;
            try
            {
                favoriteDb.open();
                // Favourites are queried by id and type 3. Column 0 holds the saved location and
                // column 3 the page index, which is used only when the location is type 203.
                cursor = favoriteDb.query(String.valueOf(magazineId), 3);
                if ((cursor != null) && (cursor.getCount() > 0))
                {
                    cursor.moveToFirst();
                    String loc = cursor.getString(0);
                    int index = cursor.getInt(3);
                    ReaderLocation location = new ReaderLocation(loc);
                    if (location.getType() == 203)
                    {
                        pageIndex = index;
                    }
                }
            }
            catch (Exception ex)
            {
                LogUtils.error(ex);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
                favoriteDb.close();
            }
            book = new BookAttributes();
            book.setIsbn(magazineName);
            book.setSeries(buildLocationKey());
            book.markLoaded();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            book.setCategory(DateFormat.format(this.getString(R.string.date_format),
                    calendar).toString());
            book.setChapterCount(pageIndex);
            book.setFilePath(magazine.getBookmark());
            book.setVersion(magazine.getSummary());
            book.setPublisher(magazine.getCoverUrl());
            book.setSummary(magazine.getSummary());
            bookId = MagazineStore.addBook(this, book);
            // If addBook gives an id whose record cannot be read back, bookId is cleared, and
            // savePosition then skips MagazineStore.saveProgress.
            if ((bookId != null)
                    && (MagazineStore.findByBookId(this, bookId) == null))
            {
                bookId = null;
            }
        }
        else
        {
            bookId = book.getId();
            ReaderLocation location = new ReaderLocation(book.getSeries());
            magazineId = location.getOffset();
            magazineName = book.getIsbn();
            FavoriteStore favoriteDb = new FavoriteStore();
            Cursor cursor = null;
            try
            {
                favoriteDb.open();
                cursor = favoriteDb.query(String.valueOf(magazineId), 3);
                if ((cursor != null) && (cursor.getCount() > 0))
                {
                    cursor.moveToFirst();
                    int index = cursor.getInt(3);
                    // A type-203 series takes the page from favourites; otherwise the record's
                    // chapter count is used. With no favourite row the page is 0. If the query
                    // throws, pageIndex keeps its previous value.
                    if (location.getType() == 203)
                    {
                        pageIndex = index;
                    }
                    else
                    {
                        pageIndex = book.getChapterCount();
                    }
                }
                else
                {
                    pageIndex = 0;
                }
            }
            catch (Exception ex)
            {
                LogUtils.error(ex);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
                favoriteDb.close();
            }
            if (StringUtils.isEmpty(magazineName))
            {
                magazineName = this.getIntent().getStringExtra("magazineName");
            }
        }
        String chIndexStr = this.getIntent().getStringExtra("ndaction_chapter_index");
        // An all-digit "ndaction_chapter_index" extra overrides every page found above.
        if (NumberUtils.isDigits(chIndexStr))
        {
            pageIndex = Integer.parseInt(chIndexStr);
        }
        return true;
    }

    final void postLayoutInit()
    {
        // Handler() binds to the calling thread's looper, so ScreenRectSetup runs only after the
        // current message, which includes onCreate, has finished.
        new Handler().post(new ScreenRectSetup(this));
    }

    /**
     * Index of the first type-3 page, or -1; command 3 jumps there.
     */
    final int findCatalogPage()
    {
        for (int i = 0; i < pageTypes.length; ++i)
        {
            if (pageTypes[i] == 3)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Hides the top view and clears pendingRefresh. If the thumbnail is then on top, it
     * re-highlights the pager's current index. Always returns true.
     */
    final boolean refreshThumb()
    {
        this.layerSwitcher.hideTopView();
        pendingRefresh = false;
        if (this.layerSwitcher.isTopOneOf(new View[] {thumbLayout }))
        {
            thumbView.highlightRect(pager.getIndex());
        }
        contentRoot.requestLayout();
        return true;
    }

    final void showCurrentPage() throws IOException
    {
        // Any non-zero page type goes to the thumbnail layout; type 0 is drawn by the whole-mode
        // view from the pager's source.
        if (getPageType(pageIndex) != 0)
        {
            showLayer(thumbLayout);
        }
        else
        {
            wholeModeLayer.setBaseLayer(pager.getSource(), canGoNext());
            showLayer(wholeModeLayer);
        }
    }

    private boolean canGoPrevious()
    {
        return pageIndex > 0;
    }

    private boolean canGoNext()
    {
        return pageIndex < (pageCount - 1);
    }

    /**
     * Fraction of pages before the current one, with the last page reported as 1. Example with
     * pageCount 10: index 4 gives 0.4 and index 9 gives 1 rather than 0.9.
     */
    private float getReadProgress()
    {
        return pageIndex < (pageCount - 1) ? (float) pageIndex / (float) pageCount : 1;
    }

    @Override
    protected final void reloadContent()
    {
        // An empty price or "0" continues straight to scheduleZoomHide. Any other price opens
        // PurchaseHintActivity with request code 4101, and onActivityResult continues from there.
        if ((TextUtils.isEmpty(pageSource.getPrice()))
                || ("0".equals(pageSource.getPrice())))
        {
            scheduleZoomHide();
        }
        else
        {
            Intent intent = new Intent(this, PurchaseHintActivity.class);
            intent.putExtra("code_des", pageSource.getDescription());
            intent.putExtra("code_payment_entity", pageSource.buildPaymentEntity());
            intent.putExtra("code_destine_relative_directory", pageSource.getBookDir());
            this.startActivityForResult(intent, 4101);
        }
    }

    /**
     * Central command dispatcher. Every handled command returns true. Commands 15, and 21 when
     * deleteBookmark fails, break out of the switch to the add-bookmark view at the end.
     */
    @Override
    protected final boolean handleResultCode(int command)
    {
        switch (command)
        {
        case 1:
            // Commands 1 and 2 go to whichever view createLayerView maps the top view to.
            createLayerView().onShow();
            return true;
        case 2:
            createLayerView().onReset();
            return true;
        case 3:
        {
            int index = findCatalogPage();
            if (index >= 0)
            {
                goToPage(index);
                return true;
            }
            Toast.makeText(getApplicationContext(), R.string.no_catalog, Toast.LENGTH_LONG).show();
            return true;
        }
        // Previous, checked in order: a pending refresh only refreshes; an ad on top is closed; a
        // layer view on top steps back through the pager. At the start of the page, with an
        // earlier page available, it returns to the thumbnail and sets pendingPage to
        // Integer.MAX_VALUE, for showDownloadedPage to look up in the earlier page, then loads
        // that page.
        case 4:
        {
            hideMenu();
            if (this.scrollMode == 1)
            {
                clearNightMode();
            }
            if (pendingRefresh)
            {
                refreshThumb();
                return true;
            }
            if (this.layerSwitcher.isTopOneOf(new View[] {adView }))
            {
                this.layerSwitcher.hideTopView();
                return true;
            }
            if (this.layerSwitcher.isTopOneOf(new View[] { imageLayer, textLayer,
                    composeLayer }))
            {
                if (pager.movePrevious())
                {
                    showPage(pager.getCurrentPage());
                    return true;
                }
                if (canGoPrevious())
                {
                    refreshThumb();
                    pendingPage = Integer.MAX_VALUE;
                }
            }

            if (!canGoPrevious())
            {
                this.showToast(R.string.first_page);
                return true;
            }
            goToPage(pageIndex - 1);
            return true;
        }
        // Next mirrors previous. pendingPage 0 asks for the next page's first link. After the last
        // page, the ad view is shown when it has ad files, and otherwise the last_page toast.
        case 5:
        {
            hideMenu();
            if (this.scrollMode == 1)
            {
                clearNightMode();
            }
            if (pendingRefresh)
            {
                refreshThumb();
                return true;
            }
            if (this.layerSwitcher.isTopOneOf(new View[] {adView }))
            {
                showToast(R.string.last_page);
                return true;
            }
            if (this.layerSwitcher.isTopOneOf(new View[] { imageLayer, textLayer,
                    composeLayer }))
            {
                if (pager.moveNext())
                {
                    showPage(pager.getCurrentPage());
                    return true;
                }
                if (canGoNext())
                {
                    refreshThumb();
                    pendingPage = 0;
                }
            }
            if (!canGoNext())
            {
                if (adView.hasAdFiles())
                {
                    this.layerSwitcher.bringToFront(adView);
                    adView.setBaseLayer(null);
                    return true;
                }
                showToast(R.string.last_page);
                return true;
            }
            goToPage(pageIndex + 1);
            return true;
        }
        case 7:
            refresh();
            return true;
        case 8:
        {
            // The seek bar runs from 0 to at least 1 even for a one-page magazine. The start value
            // is clamped into 0 to pageCount, and ProgressTextListener keeps the label in step
            // while dragging.
            final int maxValue = Math.max(1, pageCount - 1);
            final int currentIndex = Math.max(0, Math.min(pageCount, pageIndex));
            final TextView pageLabel;
            DialogBuilder uiMgr = new DialogBuilder(this);
            uiMgr.setTitle(R.string.common_label_jump);
            View jumpView = View.inflate(this, R.layout.layout_mag_jump, null);
            pageLabel = (TextView) jumpView.findViewById(R.id.textView);
            pageLabel.setText(getPageLabel(currentIndex));
            SeekBar progressBar = (SeekBar) jumpView.findViewById(R.id.seekBar);
            progressBar.setMax(maxValue);
            progressBar.setProgress(currentIndex);
            ProgressTextListener progressListener = new ProgressTextListener(this,
                    pageLabel);
            CaptionTextHelper.apply(progressBar);
            progressBar
                    .setOnSeekBarChangeListener(progressListener);
            SkinManager.getInstance().tintSeekBar(
                    progressBar, false);
            uiMgr.setView(jumpView);
            uiMgr.setPositiveButton(R.string.label_ok,
                    new JumpConfirmListener(this, progressBar));
            uiMgr.setNegativeButton(R.string.label_cancel,
                    new JumpCancelListener(this));
            uiMgr.show();
            return true;
        }
        // Toggles pageState and shows the current page either in whole mode or as a thumbnail.
        case 9:
            pageState.toggle();
            pendingRefresh = false;
            if (pageState.isWholeMode())
            {
                try
                {
                    showCurrentPage();
                }
                catch (IOException ex)
                {
                    Toast.makeText(getApplicationContext(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                    LogUtils.error(ex);
                }
                catch (Exception ex)
                {
                    Toast.makeText(getApplicationContext(), R.string.fileFormatError, Toast.LENGTH_SHORT).show();
                    LogUtils.error(ex);
                }
            }
            else
            {
                thumbView.setBaseLayer(pager.getSource());
                showLayer(thumbLayout);
            }
            return true;
        case 10:
        {
            Intent intent = new Intent(this, EffectActivity.class);
            intent.putExtra("isonline", true);
            this.startActivityForResult(intent, 10001);
            return true;
        }
        case (11):
        case (17):
        case (18):
            refreshThumb();
            return true;
        case (12):
        {
            return true;
        }
        case (13):
        {
            // Flips option eight, keeps option sixteen and repaints the thumbnail marks.
            boolean bEight = !pageLoader.isOptionEight();
            boolean bSixteen = pageLoader.isOptionSixteen();
            pageLoader.setHighFlags(bEight, bSixteen);
            thumbView.refreshMarks(bEight, bSixteen);
            return true;
        }
        case (14):
        {
            // Option sixteen can be flipped only while option eight is set.
            boolean bEight = pageLoader.isOptionEight();
            if (bEight)
            {
                boolean bSixteen = !pageLoader.isOptionSixteen();
                pageLoader.setHighFlags(bEight, bSixteen);
                thumbView.refreshMarks(bEight, bSixteen);
            }
            return true;
        }
        case (15):
            break;
        case (16):
        {
            if (!pageState.isWholeMode())
            {
                this.showZoomControls();
            }
            return true;
        }
        case (19):
        {
            // Options two and four are switched together: both set becomes both cleared, otherwise
            // both set. Option one is kept, and the activity is reopened.
            boolean bFlag = pageLoader.isOptionTwo() && pageLoader.isOptionFour();
            titleLayout = (ViewGroup) contentRoot.findViewById(R.id.main_ezine_titleLayout);
            if (bFlag)
            {
                pageLoader.setLowFlags(pageLoader.isOptionOne(), false, false);
            }
            else
            {
                pageLoader.setLowFlags(pageLoader.isOptionOne(), true, true);
            }
            reopenActivity();
            return true;
        }
        case (20):
        {
            showMenu();
            return true;
        }
        case (21):
            if (!deleteBookmark())
            {
                break;
            }
            return true;
        default:
        {
            hideMenu();
            return true;
        }
        }
        // Reached only by command 15, and by command 21 when deleteBookmark returns false.
        showAddBookmarkView(buildLocationKey(), getPageLabel(pageIndex), 0L, getReadProgress(), pageIndex,
                new BookmarkCommandCallback(this));
        return true;
    }

    /**
     * Returns 1 when added, 0 when BookMarkManager.canAdd refuses the url and index as a
     * duplicate, and -1 on failure. Only Resources.NotFoundException is caught; any other
     * exception propagates after the finally block closes the database.
     */
    @Override
    protected int addBookmark(String url, String summary, long codeId, float progress, int paragraphIndex)
    {
        int ret = 0;
        BookMarkManager bmDb = new BookMarkManager();
        try
        {
            bmDb.open();

            BookMark bookmark = new BookMark();
            bookmark.setBookId(codeId);
            bookmark.setSummary(summary);
            // The 0 to 1 fraction is stored as a whole percent, truncated: 0.456 becomes 45.
            bookmark.setProgress((int) (progress * 100));
            bookmark.setTime(System.currentTimeMillis());
            bookmark.setPageIndex(paragraphIndex);
            bookmark.setChapterIndex(paragraphIndex);
            bookmark.setLineIndex(paragraphIndex);
            String primevalUrl = this.getIntent().getStringExtra("key_primeval_url");
            // The normalized URL is the one stored, and readId is taken from it.
            primevalUrl = normalizeUrl(primevalUrl);
            String readId = extractBookId(primevalUrl);
            bookmark.setUrl(primevalUrl);
            bookmark.setReadId(readId);

            // The first matching scheme wins, checked in this order: readonline 0, readcomic 1,
            // readbook 2, readmag 3. Null, empty or unmatched URLs give -1.
            int bookType = -1;
            if ((primevalUrl == null) || primevalUrl.equals(""))
            {
                bookType = -1;
            }
            else if (primevalUrl.contains("ndaction:readonline"))
            {
                bookType = 0;
            }
            else if (primevalUrl.contains("ndaction:readcomic"))
            {
                bookType = 1;
            }
            else if (primevalUrl.contains("ndaction:readbook"))
            {
                bookType = 2;
            }
            else if (primevalUrl.contains("ndaction:readmag"))
            {
                bookType = 3;
            }
            bookmark.setType(bookType);

            bookmark.setFlags(1);
            // The keyword is the url argument, the location key in this class's callers, and
            // canAdd checks it together with paragraphIndex.
            bookmark.setKeyword(url);
            if (!bmDb.canAdd(url, paragraphIndex))
            {
                ToastUtil.show(R.string.textBrowser_label_bookMarkExistAlready);
                ret = 0;
            }
            else if (bmDb.add(bookmark))
            {
                ToastUtil.show(R.string.textBrowser_label_addSuccess);
                ret = 1;
            }
            else
            {
                ToastUtil.show(R.string.textBrowser_label_addFail);
                ret = -1;
            }
        }
        catch (Resources.NotFoundException ex)
        {
            LogUtils.error(ex);
            ret = -1;
        }
        finally
        {
            bmDb.close();
        }
        return ret;
    }

    @Override
    protected final void savePosition()
    {
        // Saves the page to MagazineStore when a record id is known, then replaces the favourite
        // row for the location key: delete, then insert, keeps one row per key. Any exception is
        // only logged.
        try
        {
            int index = pageIndex;
            if ((bookId != null) && (index >= 0))
            {
                MagazineStore.saveProgress(this, bookId, index, getPageLabel(index));
            }
            String primevalUrl = this.getIntent().getStringExtra("key_primeval_url");
            primevalUrl = normalizeUrl(primevalUrl);
            String readId = extractBookId(primevalUrl);
            // A missing name is filled from the URL before buildLocationKey uses it.
            if ((this.magazineName == null) || this.magazineName.equals(""))
            {
                magazineName = ReaderUtils.getBookName(primevalUrl);
            }
            String keyword = buildLocationKey();
            String summary = getPageLabel(pageIndex);
            int paragraphIndex = pageIndex;
            float progress = getReadProgress();

            FavoriteStore favoriteDb = new FavoriteStore();
            favoriteDb.open();
            favoriteDb.delete(keyword);
            FavoriteItem entity = new FavoriteItem();
            entity.setUrl(keyword);
            entity.setBookId(0L);
            // The favourite's book name holds the page label, not the magazine name.
            entity.setBookName(summary);
            entity.setProgress((int) (progress * 100));
            entity.setTime(System.currentTimeMillis());
            entity.setChapterIndex(paragraphIndex);
            entity.setPageIndex(paragraphIndex);
            entity.setLineIndex(paragraphIndex);
            entity.setPrimevalUrl(primevalUrl);
            entity.setReadId(readId);
            int bookType = -1;
            if ((primevalUrl == null) || primevalUrl.equals(""))
            {
                bookType = -1;
            }
            else if (primevalUrl.contains("ndaction:readonline"))
            {
                bookType = 0;
            }
            else if (primevalUrl.contains("ndaction:readcomic"))
            {
                bookType = 1;
            }
            else if (primevalUrl.contains("ndaction:readbook"))
            {
                bookType = 2;
            }
            else if (primevalUrl.contains("ndaction:readmag"))
            {
                bookType = 3;
            }
            entity.setType(bookType);
            entity.setFlags(1);
            favoriteDb.insert(entity);
            favoriteDb.close();
        }
        catch (Exception ex)
        {
            LogUtils.error(ex);
        }
    }

    @Override
    protected final BaseLayerView createLayerView()
    {
        View view = this.layerSwitcher.getTopVisibleView();
        // A thumbnail layout on top maps to its thumbView; any other top view is cast to
        // BaseLayerView.
        return (view == this.thumbLayout) ? this.thumbView : (BaseLayerView) view;
    }

    @Override
    protected final void onPageSwitch()
    {
        // Opens the add-bookmark view with the same values as command 15, but with
        // BookmarkMenuCallback.
        showAddBookmarkView(buildLocationKey(), getPageLabel(pageIndex), 0L, getReadProgress(), pageIndex,
                new BookmarkMenuCallback(this));
    }

    @Override
    protected final void applyNightMode()
    {
        super.applyNightMode();
        // scrollMode 1 makes the next touch, back key, menu key or previous/next command call
        // clearNightMode first.
        this.scrollMode = 1;
        titleLayout.setOnClickListener(pageButtonClickListener);
        final TextView view = (TextView) findViewById(R.id.text_menu_item_4);
        view.setText(this.pageState.getLabel());
        // The page-mode item takes its label and icon from pageState, and cannot be clicked while
        // the ad view is on top.
        view.setClickable(!this.layerSwitcher.isTopOneOf(new View[] {this.adView }));
        if (this.pageState.isWholeMode())
        {
            view.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                    .getDrawable(R.drawable.menu_whole_selector), null, null);
        }
        else
        {
            view.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                    .getDrawable(R.drawable.menu_focus_selector), null, null);
        }
        SkinManager.getInstance().tintTextView(view, false);
        toolBar.setVisibility(View.VISIBLE);
        toolBar.startAnimation(showAnimation);
    }

    @Override
    protected final void clearNightMode()
    {
        // Resets scrollMode to 0 and hides the tool bar with its hide animation.
        super.clearNightMode();
        this.scrollMode = 0;
        contentRoot.requestLayout();
        toolBar.setVisibility(View.INVISIBLE);
        toolBar.startAnimation(hideAnimation);
    }

    @Override
    protected final boolean hasNextPage()
    {
        // Asks hasBookMark whether a bookmark exists for this magazine's key at the current page.
        String key = buildLocationKey();
        return hasBookMark(key, 0L, pageIndex);
    }

    @Override
    public ActivityType getActivityType()
    {
        return ActivityType.magazine_online;
    }

    @Override
    protected final boolean hasPreviousPage()
    {
        // Passes the key, the page label and the index to delectBookMark and returns its result.
        String key = buildLocationKey();
        return delectBookMark(key, -1, getPageLabel(pageIndex), 0L, pageIndex, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ((requestCode == 10001) && (resultCode > 0))
        {
            // A different mode from the effect settings reopens the activity. Otherwise the new
            // config is adopted, option eight is flipped here and flipped back by command 13.
            // Example: a saved eight of true becomes false, then !false is true, so the marks
            // repaint with the saved values.
            MagazineConfig mgzConfig = new MagazineConfig(this);
            if (mgzConfig.getMode() != pageLoader.getMode())
            {
                reopenActivity();
            }
            else
            {
                pageLoader = mgzConfig;
                boolean bEight = !pageLoader.isOptionEight();
                boolean bSixteen = pageLoader.isOptionSixteen();
                pageLoader.setHighFlags(bEight, bSixteen);
                handleResultCode(13);
            }
        }
        else if ((requestCode == 10000) && (1101 == resultCode))
        {
            // A non-empty trimmed summary from request 10000 becomes a bookmark at the current
            // page; any Throwable is ignored.
            try
            {
                String summary = data.getStringExtra("summary");
                if (summary != null && (summary = summary.trim()).length() != 0)
                {
                    addBookmark(this.buildLocationKey(), summary, 0L, this.getReadProgress(),
                            this.pageIndex);
                }
            }
            catch (Throwable tn)
            {

            }
        }
        else if (requestCode == 4101)
        {
            // A successful purchase deletes the index file at the write path. scheduleZoomHide
            // runs whatever the result.
            if (resultCode == Activity.RESULT_OK)
            {
                File configFile = new File(StoragePaths.resolveWritePath(pageSource.getIndexPath()));
                if (configFile.exists())
                {
                    configFile.delete();
                }
            }
            scheduleZoomHide();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentRoot = (ViewGroup) View.inflate(this, R.layout.main_ezine, null);
        setContentView(contentRoot);
        super.onCreate(savedInstanceState);
        // On a failed load, the method returns before pageSource is opened and before any view or
        // layerSwitcher is created.
        boolean result = loadMagazineData();
        if (!result)
        {
            Toast.makeText(getApplicationContext(), "invalid parameter", Toast.LENGTH_SHORT).show();
            scheduleZoomHide();
            return;
        }
        Display display = getWindowManager().getDefaultDisplay();
        // The screen size is stored in the static fields of AdConstants.
        AdConstants.screenWidth = display.getWidth();
        AdConstants.screenHeight = display.getHeight();
        this.showWaiting(false , 0);
        pageSource.setSourceUrl(magazineName);
        pageSource.setPageIndex(pageIndex);
        pageSource.setActionUrl(getIntent().getStringExtra("key_primeval_url"));
        // The book is opened with the same values as onPanelReset before any view exists.
        pageSource.openBook(magazineId, 3);
        ViewGroup layerRoot = (ViewGroup) contentRoot.findViewById(R.id.contentLayout);

        titleLayout = (ViewGroup) contentRoot.findViewById(R.id.main_ezine_titleLayout);
        titleLayout.setOnClickListener(new TitleClickListener(this));
        View backView = contentRoot.findViewById(R.id.top_back);
        backView.setOnClickListener(backClickListener);

        ((TextView) findViewById(R.id.name_label)).setText(magazineName);

        if (contentRoot != null)
        {
            contentRoot.setBackgroundColor(Color.WHITE);
        }
        thumbLayout = (AbsoluteLayout) View.inflate(this, R.layout.thumb, null);
        thumbView = (ThumbImageView) thumbLayout.findViewById(R.id.thumb);
        boolean bSixteen, bEight;
        bEight = pageLoader.isOptionEight();
        bSixteen = pageLoader.isOptionSixteen();
        thumbView.setMarkState(bEight, bSixteen);
        layerCallback = new MagazineResultHandler(this);
        thumbView.setCallback(layerCallback);
        MagazineChapterCallback singleCallback = new MagazineChapterCallback(this);
        imageLayer = new ImageLayerView(this);
        imageLayer.setCallback(layerCallback);
        textLayer = new TextLayerView(this);
        textLayer.setCallback(layerCallback);
        composeLayer = new ScrollComposeLayerView(this);
        composeLayer.setCallback(layerCallback);
        composeLayer.setOpenLayerCallback(singleCallback);
        wholeModeLayer = new WholeModeView(this);
        wholeModeLayer.setOnlineMode(true);
        wholeModeLayer.setCallback(layerCallback);
        wholeModeLayer.setOpenLayerCallback(singleCallback);
        adView = new AdView(this);
        adView.setCallback(layerCallback);
        // The zoom controls are pinned to the bottom-right of a full-size layer inside the
        // thumbnail layout.
        final RelativeLayout zoomLayout = new RelativeLayout(this);
        final View zoomCtrl = this.getZoomControls();
        RelativeLayout.LayoutParams zlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        zlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        zlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        zoomLayout.addView(zoomCtrl, zlp);
        thumbLayout.addView(zoomLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        layerSwitcher = new ViewStack(layerRoot);
        layerSwitcher.addViews(new View[] { thumbLayout, wholeModeLayer, adView,
                composeLayer, imageLayer, textLayer });
        // Only the thumbnail layout starts out visible.
        layerSwitcher.hideAll();
        thumbLayout.setVisibility(View.VISIBLE);
        layerEntryAnim = AnimationUtils.loadAnimation(this, R.anim.layer_entry);
        postLayoutInit();

    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // adView is null when onCreate returned early after a failed load.
        if (adView != null)
        {
            adView.destroyWebView();
        }
    }

    @Override
    public boolean onKeyDown(int command, KeyEvent event)
    {
        boolean bRet = true;
        try
        {
            switch (command)
            {
            // Back first closes the menu. Otherwise it leaves the tool-bar state, cancels waiting,
            // or returns to the thumbnail (command 11) when more than one view is visible; only
            // after that does it call refresh().
            case KeyEvent.KEYCODE_BACK:
                if (!hideMenu())
                {
                    if (this.scrollMode == 1)
                    {
                        clearNightMode();
                        return bRet;
                    }

                    if (isWaiting())
                    {
                        hideWaiting();
                        return bRet;
                    }
                    if (layerSwitcher.getVisibleCount() > 1)
                    {
                        handleResultCode(11);
                        return bRet;
                    }
                    refresh();
                }
                return bRet;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up and down move the thumbnail highlight through the pager's read indices.
                if (layerSwitcher.isTopOneOf(thumbLayout))
                {
                    thumbView.highlightRect(pager.prevReadIndex());
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (layerSwitcher.isTopOneOf(thumbLayout))
                {
                    thumbView.highlightRect(pager.nextReadIndex());
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (layerSwitcher.isTopOneOf(thumbLayout))
                {
                    // Centre opens the link returned by pager.getLastPage.
                    showPage(pager.getLastPage());
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                handleResultCode(4);
                return bRet;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                handleResultCode(5);
                return bRet;
            // Shift+A and Shift+M are the keyboard forms of commands 14 and 13.
            case KeyEvent.KEYCODE_A:
                if (event.isShiftPressed())
                {
                    handleResultCode(14);
                    return bRet;
                }
                break;
            case KeyEvent.KEYCODE_M:
                if (event.isShiftPressed())
                {
                    handleResultCode(13);
                    return bRet;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (!hideMenu())
                {
                    // Menu closes the jump layout if it is showing; otherwise it toggles between
                    // applyNightMode and clearNightMode.
                    if (findViewById(R.id.jumpLayout).getVisibility() == View.VISIBLE)
                    {
                        findViewById(R.id.jumpLayout).setVisibility(View.GONE);
                    }
                    else if (this.scrollMode == 1)
                    {
                        clearNightMode();
                    }
                    else if (this.scrollMode == 0)
                    {
                        applyNightMode();
                    }
                }
                break;
            default:
                break;
            }
        }
        catch (Throwable tn)
        {
            LogUtils.error(tn);
        }

        // Every path through the back case returns inside the try, so this branch runs only after
        // that case threw. Every other key, handled or not, is also passed to the superclass.
        if (command == KeyEvent.KEYCODE_BACK)
        {
            scheduleZoomHide();
        }
        else
        {
            bRet = super.onKeyDown(command, event);
        }
        return bRet;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu)
    {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSkinChanged(boolean byShake) {
        // The skin is applied before the superclass handles the change.
        SkinManager.getInstance().applySkin(SkinRefreshListener.class, this);
        super.onSkinChanged(byShake);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Closing the menu, leaving the tool-bar state and a pending wait each take the touch.
        // Only the thumbnail layout gets page gestures.
        if (this.hideMenu())
        {
            return false;
        }
        if (this.scrollMode == 1)
        {
            clearNightMode();
            return true;
        }
        if (this.isWaiting())
        {
            return true;
        }

        if (!layerSwitcher.isTopOneOf(thumbLayout))
        {
            return false;
        }


        GestureTracker.track(event);

        switch (event.getAction())
        {
        case (MotionEvent.ACTION_MOVE):
        case (MotionEvent.ACTION_UP):
            if (GestureTracker.isLongSwipe())
            {
                // A long swipe left means previous (4) and right means next (5). GestureTracker is
                // reset first so one swipe fires once.
                if (GestureTracker.isSwipeOf(View.FOCUS_LEFT))
                {
                    GestureTracker.reset();
                    handleResultCode(4);
                }
                else if (GestureTracker.isSwipeOf(View.FOCUS_RIGHT))
                {
                    GestureTracker.reset();
                    handleResultCode(5);
                }
            }
            else if (GestureTracker.isTap())
            {
                // viewOffset converts the event's coordinates into thumbView's coordinates. A
                // result of 0 means no region took the tap.
                int state = thumbView.handleTap(new Point2(event.getX() - viewOffset[0], event.getY() - viewOffset[1]));
                if (state == 0)
                {
                    int wid = this.getResources().getDisplayMetrics().widthPixels;
                    // Outer thirds of the screen turn pages, and the middle shows the tool bar.
                    // Example width 1080: x > 720 is next and x < 360 is previous.
                    if (event.getX() > (wid * 2 / 3))
                    {
                        GestureTracker.reset();
                        handleResultCode(5);
                    }
                    else if (event.getX() < wid / 3)
                    {
                        GestureTracker.reset();
                        handleResultCode(4);
                    }
                    else
                    {
                        applyNightMode();
                    }
                }
            }
            break;
        default:
            break;
        }
        return true;
    }
}
