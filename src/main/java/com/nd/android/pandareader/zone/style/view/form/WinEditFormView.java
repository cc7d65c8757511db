/*
 * Builds a full-height, scrollable, multi-line text editor for a WIN_EDIT form, using the first
 * item's content as the hint. onDataBound takes that item from a FormEntity, hides the style
 * view's divider and wraps a new EditText in a ScrollView. An EditFormTextWatcher attached to the
 * editor receives text changes. Callers read the typed text through getEditText and the form item
 * through getContentForm.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.StyleView;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;

public class WinEditFormView extends FormView {
    private ScrollView scrollContainer;
    /**
     * Kept across binds and replaced only when the first item is a StyleForm14, so otherwise a
     * value from an earlier bind stays.
     */
    private FormEntity.StyleForm14 contentForm;
    /**
     * Created anew on each bind that has a content form; null until then.
     */
    EditText editText;

    public WinEditFormView(Context context) {
        this(context, null);
    }

    public WinEditFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final View getChildView(int x, int y) {
        return super.getChildView(x, y);
    }

    @Override
    public final Enum getStyle() {
        return NdDataConst.FormStyle.WIN_EDIT;
    }

    @Override
    public final void onDataBound(Object data, Bundle extras) {
        super.onDataBound(data, extras);
        // 屏幕高度
        int screenLength = getResources().getDisplayMetrics().heightPixels;
        // The editor's height is the screen height minus the status bar and 44dp, e.g. 1920 - 60 -
        // 132 = 1728 px when 44dp is 132 px.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity());
        View layout = null;
        if ((data != null) && (data instanceof FormEntity)) {
            FormEntity formEntity = (FormEntity)data;
            if ((formEntity != null)
                    && (formEntity.style == NdDataConst.FormStyle.WIN_EDIT)
                    && formEntity.dataItemList != null
                    && !formEntity.dataItemList.isEmpty()) {
                FormEntity.StyleForm styleForm0 = (FormEntity.StyleForm)formEntity.dataItemList.get(0);
                if (styleForm0 != null && (styleForm0 instanceof FormEntity.StyleForm14)) {
                    contentForm = (FormEntity.StyleForm14)styleForm0;
                }

                StyleView styleView = getStyleView();
                if (styleView != null) {
                    styleView.setDriverVisibility(View.GONE);
                }

                // The editor is built only when a content form is known; otherwise layout stays
                // null.
                if (contentForm != null) {
                    scrollContainer = new ScrollView(getContext());
                    editText = new EditText(getContext());
                    editText.setGravity(Gravity.LEFT | Gravity.TOP);
                    editText.setBackgroundColor(getResources().getColor(R.color.transparent));
                    editText.setTextSize(16); // 文本字体大小，单位：sp
                    editText.setTextColor(getResources().getColor(R.color.uniform_black));
                    int padding = ReaderUtils.dpToPixels(15);
                    int padding_top = ReaderUtils.dpToPixels(19);
                    editText.setPadding(padding, padding_top, padding, padding_top); // 文本控件四边缩进
                    editText.setLineSpacing(ReaderUtils.dpToPixels(5), 1);
                    // The form's content is shown as a hint, not as editable text, so the field
                    // starts empty.
                    editText.setHint(contentForm.content);
                    editText.setFocusable(true);
                    editText.addTextChangedListener(new EditFormTextWatcher(this));
                    // Focus is requested at once so the editor is ready for input.
                    editText.requestFocus();

                    scrollContainer.addView(editText);

                    layout = scrollContainer;
                }
            }
        }

        // These layout params are applied even when no editor was built and layout is null.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, screenLength - statusBarHeight - ReaderUtils.dpToPixels(44));

        setLayoutView(layout, layoutParams);
    }

    /**
     * Data changes leave the view untouched; there is no pagination report or state reset here.
     */
    @Override
    public final void onDataChanged(Object data, Bundle extras) {
    }

    public final EditText getEditText() {
        return editText;
    }

    public final FormEntity.StyleForm14 getContentForm() {
        return contentForm;
    }
}
