/*
 * Lets the user edit a share text before it goes to the platform named by ShareData's source
 * string. onCreate reads ShareData from the intent, fills a default link, sets a length limit per
 * source, and fills the line-ruled editor. ShareTextWatcher then posts message 1100 to
 * ShareCounterHandler on each edit, so the remaining-count label stays current. ShareClickListener
 * calls getValidContent before sending. editText, shareData, shareType, maxWords, countWords and
 * handler are read by those helper classes.
 */
package com.nd.android.pandareader.share;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;
import android.view.Gravity;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.view.LineEditText;
import com.nd.android.pandareader.share.platform.ShareData;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

public class ShareActivity extends BaseActivity {
    LineEditText editText;
    private Context context;

    private String shareContent;
    private ScrollView scrollView;

    ShareData shareData;
    String shareType;
    /**
     * Character limit. It stays 0 for any source not listed in onCreate, and for those sources
     * countWords remains true.
     */
    public int maxWords;
    private boolean finishing = false;
    /**
     * Cleared for weixin and weixinCircle. That skips the watcher and the length check, and hides
     * the counter label.
     */
    boolean countWords = true;

    private TextWatcher textWatcher = new ShareTextWatcher(this);


    Handler handler = new ShareCounterHandler(this);
    private View.OnClickListener clickListener = new ShareClickListener(this);

    /**
     * 取得要分享的文字；为空或超出字数时给出提示并返回null
     */
    static String getValidContent(ShareActivity activity) {
        // Returns null for empty text, and also for text longer than maxWords when countWords is
        // on, after showing a toast. For example, with maxWords 140, a 141-character text is
        // rejected and a 140-character text passes. Length counts Java chars.
        String sendContent = null;
        String originalContent = activity.editText.getText().toString();
        if (TextUtils.isEmpty(originalContent)) {
            ToastUtil.show(activity.getString(R.string.share_content_empty));
        } else if (activity.countWords && originalContent.length() > activity.maxWords) {
            ToastUtil.show(activity.getString(R.string.note_word_exceed, activity.maxWords).toString(), Gravity.CENTER_VERTICAL);
        } else {
            sendContent = originalContent;
        }
        return sendContent;
    }

    /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_share);
        context = getBaseContext();

        // A missing extra becomes an empty ShareData, so shareData is never null after this point.
        shareData = (ShareData) getIntent().getSerializableExtra("shareData");
        if (shareData == null) {
            shareData = new ShareData();
        }
        // 默认链接地址
        if (TextUtils.isEmpty(shareData.getTargetUrl())) {
            // A default link is filled in when none is set.
            shareData.setTargetUrl("http://ks.91.com/NewIndex.aspx");
        }

        shareType = shareData.getSource();
        // 编辑框中的默认文字
        shareContent = shareData.getSummary();

        // sina, tengxun and souhu get a limit of 140. weixin and weixinCircle turn counting off.
        // qq keeps only the text before the first '#' and gets a limit of 50.
        if ("sina".equals(shareType)
                || "tengxun".equals(shareType)
                || "souhu".equals(shareType)) {
            // 新浪微博、腾讯微博、搜狐微博限制140字符内
            maxWords = 140;
        } else if ("weixin".equals(shareType)) {
            countWords = false;
        } else if ("weixinCircle".equals(shareType)) {
            countWords = false;
        } else if ("qq".equals(shareType)) {
            // qq分享只取#前的内容
            String[] contentArr = shareContent.split("#");
            // split returns the whole text as element 0 when there is no '#'; for example,
            // "abc#def" becomes "abc".
            shareContent = contentArr[0];
            maxWords = 50;
        }

        try {
            // If loading the drawable throws anything, errors included, a flat background color is
            // used instead.
            findViewById(R.id.panel_note_content).setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.note_share_bg));
        } catch (Throwable e) {
            findViewById(R.id.panel_note_content).setBackgroundColor(0xFFF9F4E8);
            LogUtils.error(e);
        }
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        editText = (LineEditText) findViewById(R.id.edit_note);
        editText.setText(shareContent);
        editText.setLineColor(getResources().getColor(R.color.line_color));
        editText.setLineWidth(0.5f);

        if (countWords) {
            editText.addTextChangedListener(textWatcher);
            // The label starts red when the prefilled text already exceeds maxWords.
            if (maxWords < shareContent.length()) {
                ((TextView) findViewById(R.id.tv_surplus_input))
                        .setTextColor(getResources().getColorStateList(
                                R.color.uniform_red));
            }
        }


        // Places the cursor after the last character of the prefilled text.
        if (editText.getText() instanceof Spannable) {
            Spannable spanText = editText.getText();
            Selection.setSelection(spanText, editText.getText().length());
        }

        // Queues 1100 so the label shows the count for the initial text. It runs after onCreate
        // returns, on this thread's looper.
        handler.sendEmptyMessage(1100);
        findViewById(R.id.btn_note_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_note_complete).setOnClickListener(clickListener);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes only on the first key-down (no repeat) and only if canClickBack allows it.
        // Returning false reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (canClickBack()) {
                finish();
            }
        }
        return false;
    }

}
