/*
 * Horizontal row for one EPUB chapter: an expand indicator, hidden unless the chapter has
 * children, then the chapter name filling the remaining width. Callers set the name, the text
 * colour, the expand icon and whether the row is a child. Every colour change applies the current
 * skin to the name view afterwards. Clicks are wired only to the indicator, whose view id comes
 * from the constructor.
 */
package com.nd.android.pandareader.bookread.epub;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;

public class NdEpubChapterView extends LinearLayout {
    private TextView nameView = null;

    private TextView expandView = null;

    /**
     * setOnClickListener makes the indicator clickable again, overriding setClickable(false) from
     * the constructor.
     */
    public void setClickListener(OnClickListener listener) {
        expandView.setOnClickListener(listener);
    }

    public NdEpubChapterView(Context ctx, int expandId) {
        super(ctx);
        this.setGravity(Gravity.CENTER_VERTICAL);

        {
            expandView = new TextView(ctx);
            expandView.setId(expandId);
            expandView.setBackgroundDrawable(null);
            expandView.setVisibility(View.GONE);
            expandView.setClickable(false);
            expandView.setPadding(0, 0, 0, 0);
            this.addView(expandView, new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        nameView = new TextView(ctx);
        nameView.setTextSize(17);
        nameView.setTextColor(Color.BLACK);
        nameView.setClickable(false);
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setBackgroundDrawable(null);
        SkinManager.getInstance().applySkin(nameView, false);
        // A weight of 1 lets the name take all the width the indicator leaves.
        this.addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT, 1.0F));
    }

    public void setExpanded(boolean value) {
        // The expand state is shown by swapping the indicator's background drawable; it has no
        // text.
        expandView.setBackgroundResource(value ? R.drawable.tree_expanded
                : R.drawable.tree_unexpanded);
    }

    /**
     * Child rows are limited to one line, while other rows may wrap to two.
     */
    public void setIsChild(boolean value) {
        if (value)
            nameView.setSingleLine();
        else
            nameView.setMaxLines(2);
    }

    public void setChapterName(String name) {
        nameView.setText(name);
    }

    public void setHasChild(boolean value) {
        if (value)
            expandView.setVisibility(View.VISIBLE);
        else
            expandView.setVisibility(View.GONE);
    }

    public void setColor(int textColor) {
        nameView.setTextColor(textColor);
        SkinManager.getInstance().applySkin(nameView, false);
    }

    public void setColor(ColorStateList stateList) {
        nameView.setTextColor(stateList);
        SkinManager.getInstance().applySkin(nameView, false);
    }
}
