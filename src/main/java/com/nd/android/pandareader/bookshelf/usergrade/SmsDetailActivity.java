/*
 * Shows one conversation thread and keeps it merged with locally stored messages. onCreate reads
 * the thread's detail entry and the current user's id, nickname and avatar from the intent, sets
 * up the list, load-more header and input views, and submits a page-1 request (id 1014) through
 * requestClient; callback objects built around this activity receive the results. refreshMessages
 * calls mergeEntries, which rebuilds entries from the loaded list plus stored outgoing and reply
 * messages, minus locally deleted ones, and marks which timestamps show; it then notifies the
 * adapter and scrolls. After a send, onMessageSent reloads page 1 through requestLatestMessages.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader.zone.personal.MessageHelper;
import com.nd.android.pandareader.zone.personal.MetaDetailHelper;
import com.nd.android.pandareader.zone.personal.RefreshGroup;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdMessageData;
import com.nd.netprotocol.NdResultData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Future;

public class SmsDetailActivity extends BaseActivity {
    /**
     * Scroll target for the next refreshMessages, counted from the list end as
     * getPositionFromBottom returns it; -1 and -2 both mean the last entry, and refreshMessages
     * resets it to -1 after use.
     */
    int pendingSelection = -1;
    /**
     * These listener objects are created with the instance, each holding this activity so it can
     * reach its fields.
     */
    PullListener requestCallback = new MessageListPullCallback(this);
    private AbsListView.OnScrollListener scrollListener = new SmsScrollListener(this);
    private View.OnLongClickListener longClickListener = new MessageLongClickListener(this);
    private View.OnClickListener clickListener = new SmsDetailClickListener(this);
    Handler handler = new BackKeyHandler(this);
    private EntryActionListener adapterCallback = new MessageResendListener(this);
    private FrameLayout headerContainer;  //加载更多按钮
    RefreshGroup refreshGroup;
    ListView listView;
    EditText editText;
    private Button sendButton;
    MessageHelper messageHelper;
    /**
     * Message list handed to the adapter in onCreate; mergeEntries clears and refills this same
     * list object instead of replacing it.
     */
    ArrayList entries;
    SmsDetailAdapter adapter;
    Future loadTask;
    boolean hasMore = false;
    String userId;
    String lastDate;
    BaseNdData.Pagination pagination;
    int pageSize;
    String nickname;
    String avatar;
    NdDataLoader requestClient;
    NdResultData result;
    boolean loaded;
    PageSize avatarOptions;
    DrawableCache imageLoader;
    NdMessageData.Entry detailEntry;

    NdMessageData.Entry pendingEntry;
    boolean sending;

    private View bottomPanel;
    private TextView nameLabel;

    /**
     * Read from the need_show_error_view extra, default true; when false, an empty list does not
     * bring up the no-messages error view.
     */
    boolean showErrorView = true;

    /**
     * 构建消息列表的请求参数
     */
    final ContentValues buildParams(final int pageIndex) {
        // Requests are keyed to the other party: when the current user sent detailEntry, sendid
        // and nickname come from its receiver fields. E.g. userId "7", sendId "7", recId "9" gives
        // sendid "9". The nickname is URL-encoded with the one-argument URLEncoder.encode, which
        // uses the platform default charset, and is left out when empty. Page size is fixed at 50;
        // with no detailEntry the returned values are empty.
        final ContentValues params = new ContentValues();
        String sendId = null;
        String nickName = null;
        if (detailEntry != null) {
            sendId = detailEntry.sendId;
            nickName = detailEntry.sendNickName;
            if (!TextUtils.isEmpty(detailEntry.sendId)
                && detailEntry.sendId.equals(userId)) {
                sendId = detailEntry.recId;
                nickName = detailEntry.recNickName;
            }
            params.put("autoid", detailEntry.autoId);
            params.put("sendid", sendId);
            if (!TextUtils.isEmpty(nickName)) {
                params.put("nickname",
                    URLEncoder.encode(nickName));
            }
            params.put("pi", pageIndex);
            params.put("ps", 50);
        }

        return params;
    }

    /**
     * 构建一条由当前用户发出的消息
     */
    static NdMessageData.Entry createSendEntry(final SmsDetailActivity activity,
        final String content, final NdMessageData.Entry entry) {
        // Receiver fields name the other side of entry: its receiver when the current user sent
        // entry, otherwise its sender. Sender fields come from the activity's own extras in both
        // branches, and entry.sendId must be non-null for the equals call.
        final NdMessageData.Entry sendEntry = new NdMessageData.Entry();
        sendEntry.sendHeadImg = activity.avatar;
        sendEntry.sendId = activity.userId;
        sendEntry.sendNickName = activity.nickname;
        if (entry.sendId.equals(activity.userId)) {
            sendEntry.recHeadImg = entry.recHeadImg;
            sendEntry.recId = entry.recId;
            sendEntry.recNickName = entry.recNickName;
        } else {
            sendEntry.sendHeadImg = activity.avatar;
            sendEntry.sendId = activity.userId;
            sendEntry.sendNickName = activity.nickname;
            sendEntry.recHeadImg = entry.sendHeadImg;
            sendEntry.recId = entry.sendId;
            sendEntry.recNickName = entry.sendNickName;
        }
        sendEntry.content = content;
        sendEntry.sendTime = System.currentTimeMillis();
        return sendEntry;
    }

    /**
     * 重新请求第一页消息
     */
    /**
     * A message of mine to the other side of the conversation, with the given text, sent now.
     */
    static NdMessageData.Entry createEntry(final SmsDetailActivity activity, final String text,
        final NdMessageData.Entry detail) {
        final NdMessageData.Entry entry = new NdMessageData.Entry();
        // Unlike createSendEntry, only sendId comes from the activity; the current user's name and
        // avatar are taken from whichever side of detail they occupy. mineFirst is false when
        // userId is empty, so detail's receiver side is then treated as the current user. E.g.
        // detail sent by "9" to "7" with userId "7" gives sender nickname detail.recNickName and
        // recId "9".
        final boolean mineFirst = !TextUtils.isEmpty(activity.userId) && activity.userId.equals(detail.sendId);
        entry.sendId = activity.userId;
        entry.sendNickName = mineFirst ? detail.sendNickName : detail.recNickName;
        entry.sendHeadImg = mineFirst ? detail.sendHeadImg : detail.recHeadImg;
        entry.recId = mineFirst ? detail.recId : detail.sendId;
        entry.recNickName = mineFirst ? detail.recNickName : detail.sendNickName;
        entry.recHeadImg = mineFirst ? detail.recHeadImg : detail.sendHeadImg;
        entry.content = text;
        entry.sendTime = System.currentTimeMillis();
        return entry;
    }

    /**
     * A message was delivered: it is marked sent, and the latest messages are read, which drops
     * its local pending copy.
     */
    final void onMessageSent(final NdMessageData.Entry entry) {
        // mergeEntries treats entries whose autoId is empty or one of its two literal status
        // markers as local copies to match against the loaded ones.
        entry.autoId = NdMessageData.Entry.TAG_AUTOID_SENDED;
        requestLatestMessages(this, entry);
    }

    static void requestLatestMessages(final SmsDetailActivity activity,
        final NdMessageData.Entry entry) {
        // Without a loader nothing is requested. URL and cache path are built from the same page-1
        // params, so both point at this thread's first page, and MessageSentCallback receives the
        // entry.
        if (activity.requestClient != null) {
            final ContentValues params = activity.buildParams(1);
            String url = MetaDetailHelper.getUrl(1014, null, params);
            String cacheFile = NdDataLoader.buildCacheFilePath(RequestType.QT,
                1014, null, params);
            activity.requestClient.submitTask(RequestType.QT, 1014, url,
                NdMessageData.class, null, cacheFile,
                new MessageSentCallback(activity, entry), true);
        }
    }

    /**
     * Works on a copy and writes entries back only at the end, so the adapter's list changes in a
     * single clear-and-refill step; the method is synchronized on the activity.
     */
    private synchronized void mergeEntries() {
        if (entries != null) {
            final ArrayList copys = new ArrayList(entries);
            if (messageHelper != null) {
                ArrayList sendedCopys = new ArrayList();
                // Step one collects the local copies: entries with an empty autoId or one of the
                // two literal status markers.
                for (final Object copy : copys) {
                    final NdMessageData.Entry entry = (NdMessageData.Entry) copy;
                    if (entry != null) {
                        if (TextUtils.isEmpty(entry.autoId)) {
                            sendedCopys.add(entry);
                        } else if ("__msg_sended".equals(entry.autoId)) {
                            sendedCopys.add(entry);
                        } else if ("__msg_waitting_send"
                            .equals(entry.autoId)) {
                            sendedCopys.add(entry);
                        }
                    }
                }
                if (!sendedCopys.isEmpty()) {
                    // Each local copy removes at most one element, the first in copys that
                    // equalSendMessage matches; the loop bound is read once, which holds because
                    // the loop stops right after a removal.
                    for (final Object copy : sendedCopys) {
                        final NdMessageData.Entry sendEntry = (NdMessageData.Entry) copy;
                        if (sendEntry != null) {
                            for (int index = 0, size = copys.size(); index < size; index++) {
                                final NdMessageData.Entry entryCopy = (NdMessageData.Entry) copys
                                    .get(index);
                                if (sendEntry.equalSendMessage(entryCopy)) {
                                    copys.remove(index);
                                    break;
                                }
                            }
                        }
                    }
                }

                // sendedCopys is emptied so the next step can reuse it to record stored entries
                // already placed.
                sendedCopys.clear();
                // 追加未发送成功的列表
                if (!TextUtils.isEmpty(this.userId)) {
                    // sendId is the detail field holding the current user's side and recId the
                    // other party's, e.g. userId "7" with detail sent by "9" to "7" gives sendId
                    // "7" (from detail.recId) and recId "9". This branch reads detailEntry without
                    // a null check.
                    String sendId = this.userId.equals(this.detailEntry.sendId) ? this.detailEntry.sendId
                        : this.detailEntry.recId;
                    String recId = this.userId.equals(this.detailEntry.sendId) ? this.detailEntry.recId
                        : this.detailEntry.sendId;
                    // Stored outgoing messages and stored replies for the pair are joined into one
                    // list; a null replies list adds nothing.
                    ArrayList failedSends = new ArrayList(
                        this.messageHelper.getSendMessageEntrys(sendId, recId));
                    ArrayList failedReplys = this.messageHelper.getResponeMessageEntrys(
                        sendId, recId);
                    if (failedReplys != null && !failedReplys.isEmpty()) {
                        failedSends.addAll(failedReplys);
                    }
                    if (!failedSends.isEmpty()) {
                        LogUtils.debug("$$  " + failedSends);
                        if (!copys.isEmpty()) {
                            // 失败列表
                            for (final Object failedSend : failedSends) {
                                final NdMessageData.Entry failedEntry = (NdMessageData.Entry) failedSend;
                                if (failedEntry != null) {
                                    for (int index = 0, size = copys.size(); index < size; index++) {
                                        final NdMessageData.Entry entryCopy = (NdMessageData.Entry) copys
                                            .get(index);
                                        if (entryCopy != null) {
                                            if (failedEntry.sendTime >= entryCopy.sendTime
                                                && entryCopy.sendTime > failedEntry.sendTime) {
                                                if (!entryCopy.equalSendMessage(failedEntry)) {
                                                    int insertIndex = index;
                                                    if (index != 0) {
                                                        insertIndex = index - 1;
                                                    }
                                                    copys.add(insertIndex, failedEntry);
                                                    sendedCopys.add(failedEntry);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            if (!sendedCopys.isEmpty()) {
                                for (final Object failedSend : sendedCopys) {
                                    final NdMessageData.Entry failedEntry = (NdMessageData.Entry) failedSend;
                                    if (failedEntry != null) {
                                        for (int index = 0, size = failedSends
                                            .size(); index < size; index++) {
                                            final NdMessageData.Entry failedSend1 = (NdMessageData.Entry) failedSends
                                                .get(index);
                                            if (failedEntry.equalSendMessage(failedSend1)) {
                                                failedSends.remove(index);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Whatever remains in failedSends is appended after the loaded entries, so
                        // stored messages end up at the end of the list.
                        copys.addAll(failedSends);
                    }
                }

                sendedCopys.clear();
                // 从已删除列表中清除
                ArrayList deletedEntrys = this.messageHelper.getDeleteMessageEntrys();
                // Matches are collected first and removed with removeAll afterwards, because
                // removing inside the for-each over copys would throw
                // ConcurrentModificationException; contains relies on Entry.equals.
                if (deletedEntrys != null && !deletedEntrys.isEmpty()) {
                    // 本地已删除
                    for (final Object copy : copys) {
                        final NdMessageData.Entry entry = (NdMessageData.Entry) copy;
                        if (entry != null && deletedEntrys.contains(entry)) {
                            sendedCopys.add(entry);
                        }
                    }
                    copys.removeAll(sendedCopys);
                }
            }

            // 只显示相隔5分钟的记录
            long previousTime = 0;
            // The gap is measured from the last shown time, not from the previous entry: times at
            // 0, 2, 4 and 6 minutes come out shown, hidden, hidden, shown. A non-null first entry
            // always shows; null entries are skipped.
            for (int index = 0, size = copys.size(); index < size; index++) {
                final NdMessageData.Entry entry = (NdMessageData.Entry) copys.get(index);
                if (entry != null) {
                    if (index != 0 && entry.sendTime - previousTime < 300000) {
                        entry.isShowSendTime = false;
                    } else {
                        previousTime = entry.sendTime;
                        entry.isShowSendTime = true;
                    }
                }
            }

            this.entries.clear();
            this.entries.addAll(copys);
        }
    }

    private boolean hasHeaderView() {
        // Counts any header; the only one this class adds is headerContainer.
        return this.listView != null && this.listView.getHeaderViewsCount() > 0;
    }

    /**
     * 首个可见项距列表末尾的条数，无数据时返回-1
     */
    static int getPositionFromBottom(final SmsDetailActivity activity) {
        // E.g. 60 entries with first visible position 45 gives 15; refreshMessages later turns a
        // stored 15 back into position 45.
        return activity.listView != null && activity.entries != null && !activity.entries.isEmpty()
            ? activity.entries.size() - activity.listView.getFirstVisiblePosition() : -1;
    }

    public final void clearAllMessages() {
        // The local list is not cleared here; PendingSmsCallback receives the outcome of
        // removeAllMessage.
        MetaDetailHelper.removeAllMessage(this.requestClient, new PendingSmsCallback(
            this));
    }

    public final void refreshMessages() {
        // mergeEntries runs before notifyDataSetChanged so the adapter redraws the merged list.
        this.mergeEntries();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        if (this.entries != null && !this.entries.isEmpty()) {
            final int size = this.entries.size();
            if (this.listView != null && this.pendingSelection != -2) {
                // A stored count from the bottom maps back to an index, e.g. 60 entries and
                // pendingSelection 15 gives 45; -1 and -2 both land on the last entry.
                final int position = this.pendingSelection != -1 ? size
                    - this.pendingSelection : size - 1;
                // While the header is attached it holds list position 0, so every entry index
                // shifts by one.
                this.listView.setSelection(this.hasHeaderView() ? position + 1
                    : position);
            } else if (this.listView != null) {
                final int position = size - 1;
                this.listView
                    .setSelection(this.hasHeaderView() ? position + 1 : position);
            }
            this.pendingSelection = -1;
            if (this.refreshGroup != null) {
                if (this.refreshGroup.isErrorViewShow()) {
                    this.refreshGroup.hideErrorView();
                }
            }
        } else {
            // 显示无短信提示
            if (this.refreshGroup != null && !this.refreshGroup.isErrorViewShow()
                && showErrorView) {
                this.refreshGroup.setErrorMessage(this
                    .getString(R.string.meta_message_none));
                this.refreshGroup.showErrorView();
            }
        }
    }

    /**
     * 列表头部添加加载更多按钮。
     */
    protected final void addLoadMoreHeader() {
        // On older Android versions ListView rejects addHeaderView once an adapter is set, so the
        // header is added only while there is neither a header nor an adapter.
        if (!this.hasHeaderView() && this.listView.getAdapter() == null) {
            this.listView.addHeaderView(this.headerContainer);
        }
    }

    /**
     * 移除列表头部的加载更多按钮。
     */
    protected final void removeLoadMoreHeader() {
        if (this.hasHeaderView()) {
            this.listView.removeHeaderView(this.headerContainer);
        }
    }

    /**
     * 结束时隐藏等待提示
     */
    @Override
    public void finish() {
        super.finish();
        hideWaiting();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取并检查参数
        if ((this.detailEntry = (NdMessageData.Entry) this.getIntent()
            .getSerializableExtra("detail")) != null) {
            if (this.detailEntry.isSysMessage) {
                //系统消息禁止弹软键盘
                this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }

        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.usergrade_smsdetail_layout);
        this.result = null;
        this.requestClient = new NdDataLoader();
        this.imageLoader = new DrawableCache();
        this.messageHelper = new MessageHelper();
        this.userId = this.getIntent().getStringExtra("user_id");
        this.nickname = this.getIntent().getStringExtra("nickname");
        this.avatar = this.getIntent().getStringExtra("avatar");
        this.showErrorView = this.getIntent().getBooleanExtra("need_show_error_view", true);
        //初始Pagination
        this.pagination = new BaseNdData.Pagination();
        this.pagination.pageIndex = 1;
        //消息列表
        this.entries = new ArrayList();
        this.adapter = new SmsDetailAdapter(this);
        this.adapter.setAvatarLoader(this.imageLoader);
        this.adapter.setItems(this.entries);
        this.adapter.setSelfId(this.userId);
        this.adapter.setSelfNickName(this.nickname);
        this.adapter.setSelfHeadImg(this.avatar);
        // The other side's avatar and nickname: the detail's receiver when the current user sent
        // it, otherwise its sender.
        this.adapter.setOtherHeadImg(userId.equals(detailEntry.sendId) ? detailEntry.recHeadImg
            : detailEntry.sendHeadImg);
        this.adapter.setOtherNickName(userId.equals(detailEntry.sendId) ? detailEntry.recNickName
            : detailEntry.sendNickName);
        this.adapter.setLongClickListener(this.longClickListener);
        this.adapter.setFooter(this.adapterCallback);
        this.pendingEntry = null;
        this.sending = false;
        //头像
        this.avatarOptions = BitmapUtils.getResourceSize(R.drawable.default_avatar);
        //根布局
        this.refreshGroup = (RefreshGroup) this.findViewById(R.id.refreshGroup);
        this.refreshGroup.setMode(3);
        this.refreshGroup.hideErrorView();
        this.refreshGroup.setOnHeaderViewRefreshListener(new SmsRefreshListener(this));
        //名称标签
        this.nameLabel = (TextView) this.findViewById(R.id.name_label);
        this.nameLabel.setPadding(0, 0, 0, 0);
        this.nameLabel.setMaxEms(6);
        this.nameLabel.setSingleLine(true);
        this.nameLabel.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams nameCenterParams = (RelativeLayout.LayoutParams) this.nameLabel
            .getLayoutParams();
        nameCenterParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        nameCenterParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        nameCenterParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.nameLabel.setLayoutParams(nameCenterParams);
        // 设置名称
        String title = this.detailEntry.sendNickName;
        if (!TextUtils.isEmpty(this.userId)
            && this.userId.equals(this.detailEntry.sendId)) {
            title = this.detailEntry.recNickName;
        }
        this.nameLabel.setText(title);
        //返回键
        TextView btn = (TextView) this.findViewById(R.id.common_back);
        btn.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        btn.setText("");
        btn.setOnClickListener(this.clickListener);
        //listview
        this.listView = (ListView) this.findViewById(R.id.lv_more);
        this.listView.setSelector(this.getResources().getDrawable(
            R.color.transparent));
        this.listView.setDivider(this.getResources().getDrawable(
            R.color.transparent));
        this.listView.setFadingEdgeLength(0);
        this.listView.setFastScrollEnabled(true);
        this.listView.setCacheColorHint(0);
        this.listView.setDivider(null);
        this.listView.setOnScrollListener(this.scrollListener);
        this.listView.setHeaderDividersEnabled(true);
        //加载更多布局
        this.headerContainer = new FrameLayout(this);
        int hPadding = ReaderUtils.dpToPixels(20);
        int vPadding = ReaderUtils.dpToPixels(10);
        this.headerContainer.setPadding(hPadding, vPadding, hPadding, 0);
        Button loadMore = new Button(this);
        // Back, send and load-more buttons share clickListener; this fixed id (1683) is what this
        // class sets on the load-more button to tell it apart.
        loadMore.setId(SMS_LOAD_MORE_ID);
        loadMore.setBackgroundResource(R.drawable.sms_load_more_selector);
        loadMore.setText(R.string.usergrade_sms_load_more);
        loadMore.setOnClickListener(clickListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ReaderUtils.dpToPixels(30));
        this.headerContainer.addView(loadMore, params);
        //输入框
        this.editText = (EditText) this.findViewById(R.id.sms_edit);
        this.bottomPanel = this.findViewById(R.id.panel_bottom);
        // System messages get no input panel, in line with the soft keyboard being kept hidden for
        // them.
        this.bottomPanel.setVisibility(detailEntry.isSysMessage ? View.GONE : View.VISIBLE);
        this.editText.addTextChangedListener(new InputLineWatcher(this));
        //发送按钮
        this.sendButton = (Button) this.findViewById(R.id.btn_send);
        this.sendButton.setOnClickListener(this.clickListener);

        if (null != this.requestClient) {
            // First load uses the same page-1 params for URL and cache path; loadTask keeps the
            // Future, and the waiting indicator stays up until something hides it, such as finish.
            final ContentValues params1 = this.buildParams(pagination.pageIndex);

            String cacheFile = NdDataLoader.buildCacheFilePath(RequestType.QT,
                1014, null, params1);
            String url = MetaDetailHelper.getUrl(
                1014, null, params1);

            loadTask = this.requestClient.submitTask(RequestType.QT,
                1014, url,
                NdMessageData.class, null, cacheFile, requestCallback,
                true);

            //加载动画
            this.showWaiting(false, 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuItem miExit = menu.add(0, 1000, 0, R.string.common_button_clear);
        miExit.setIcon(R.drawable.history_clear_selector);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back is consumed here: the keyboard is hidden and BackKeyHandler gets message
                // 1000 after 300 ms, instead of the activity finishing at once.
                ReaderUtils.hideSoftKeyboard(this.editText);
                this.handler.sendEmptyMessageDelayed(1000, 300);
                return true;
            }
            default: {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {
            case 1000: {
                // Item 1000 is the clear item from onCreateOptionsMenu; the waiting indicator goes
                // up before the remove request is made.
                this.showWaiting(false, 1);
                this.clearAllMessages();
                processed = true;
                break;
            }
            default:
                break;
        }
        return processed || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        MenuItem miExit = menu.findItem(1000);
        if (null != miExit) {
            // Clear is enabled only when there are messages to remove.
            miExit.setEnabled(this.entries != null && !this.entries.isEmpty());
            return true;
        } else
            return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSkinChanged(final boolean byShake) {
        super.onSkinChanged(byShake);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private static final int SMS_LOAD_MORE_ID = 1683;
}
