/*
 * Horizontal row of a main label, an icon and a sub label, filled from one marked-up string.
 * setIcon splits the string into the text before the first '<', an icon address cut from inside
 * the tag, and the text after the '>', then shows or hides each part. The icon is loaded through
 * the DrawableCache set by setDrawablePullover, and colours and text sizes can be changed later on
 * the existing labels.
 */
package com.nd.android.pandareader.zone.style.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.personal.adapter.ViewHolder;
import com.nd.android.pandareader_ssj.R;

/**
 * 横向排列主标签、图标和副标签的视图
 */
public class IconView extends LinearLayout {

    /**
     * 主标签颜色
     */
    private int primaryLabelColor;
    /**
     * 副标签颜色
     */
    private int secondaryLabelColor;
    /**
     * 主标签字体大小
     */
    private int primaryTextSize = 16;
    /**
     * 副标签字体大小
     */
    private int secondaryTextSize = 14;

    /**
     * 主标签
     */
    private TextView labelView;
    /**
     * 副标签
     */
    private TextView subLabelView;
    /**
     * 图标
     */
    private ImageView iconImage;
    /**
     * 图标加载器
     */
    private DrawableCache drawablePuller;

    public IconView(Context contex) {
        this(contex, null);
    }

    public IconView(Context contex, AttributeSet attributeSet) {
        super(contex, attributeSet);
        // Both labels start with the same grey until setLabelColor changes them.
        secondaryLabelColor = primaryLabelColor = getResources().getColor(R.color.uniform_light_gray);
        
        // 添加子视图
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // createLabel adds each view as it creates it, so this call order fixes the left-to-right
        // order: main label, icon, sub label.
        labelView = createLabel(contex, primaryTextSize, primaryLabelColor); // 创建标签视图
        iconImage = new ImageView(contex);
        addView(iconImage, new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        subLabelView = createLabel(contex, secondaryTextSize, secondaryLabelColor); // 创建次级视图

    }

    private TextView createLabel(Context context, int textSize, int textColor) {
        TextView result = new TextView(context);
        result.setTextColor(textColor);
        // With one argument TextView.setTextSize takes scaled pixels, so the defaults 16 and 14
        // are sp values.
        result.setTextSize(textSize);
        addView(result, new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return result;
    }

    /**
     * The filter argument is not used; the current skin is re-applied to the three children.
     */
    public void setColorFilter(ColorFilter cf) {
        SkinManager.getInstance().applyTextSkin(labelView, false);
        SkinManager.getInstance().applyImageSkin(iconImage, false);
        SkinManager.getInstance().applyTextSkin(subLabelView, false);
    }

    /**
     * 更新图像
     */
    public void setDrawablePullover(DrawableCache drawablePuller) {
        // Without a loader, setIcon hides the icon even for a valid address.
        this.drawablePuller = drawablePuller;
    }

    /**
     * 设定图标
     * 
     * @param text 由主文本、尖括号标签中的图标地址和副文本组成
     */
    public void setIcon(String text) {
        FormTextInfo fti;

        // Null or empty text hides the whole view.
        if (!TextUtils.isEmpty(text)) {
            fti = new FormTextInfo();
            int length = text.length();
            int start;

            // Finds the first '<'; without one the whole text becomes the main label.
            for (start = 0; start < length && text.charAt(start) != '<'; ++start) {
            }

            if (start > 0) {
                fti.part1 = text.substring(0, start);
            }

            if (start < length) {
                int end;

                for (end = start; end < length && text.charAt(end) != '>'; ++end) {
                }

                // The tag must close and span at least 14 characters, else no icon or sub label is
                // taken. With '<' at 4 and '>' at 22 in 30 characters, end becomes 23 and start
                // 16, so the icon part is characters 16 to 19 and the sub label characters 23 to
                // 29.
                if (end < length && end - start >= 14) {
                    ++end;
                    start += 12;
                    fti.part2 = text.substring(start, end - 3);

                    // When the tag ends the string there is no sub label.
                    if (end < length) {
                        fti.part3 = text.substring(end, length);
                    }
                }
            }
        } else {
            fti = null;
        }

        if (fti != null) {
            // Shown for any non-empty text, even when parsing leaves no part, as with a bare '<'.
            setVisibility(View.VISIBLE);
            boolean haContent1 = !TextUtils.isEmpty(fti.part1);
            // The icon part is used only if it is an http or https address.
            boolean haContent2 = !TextUtils.isEmpty(fti.part2)
                    && URLUtil.isNetworkUrl(fti.part2);
            boolean haContent3 = !TextUtils.isEmpty(fti.part3);

            if (haContent1) {
                labelView.setText(fti.part1);
                labelView.setVisibility(View.VISIBLE);
            } else {
                // Parts that are missing are hidden. Only the main label is made visible again
                // here, so reusing this view with fuller text keeps the other parts hidden.
                labelView.setVisibility(View.GONE);
            }

            if (haContent2 && drawablePuller != null) {
                // The holder carries the target image view and the address; the loader displays
                // into it.
                ViewHolder vh = new ViewHolder(iconImage, false, fti.part2);
                drawablePuller.display(null, vh);
            } else {
                iconImage.setVisibility(View.GONE);
            }

            if (haContent3) {
                subLabelView.setText(fti.part3);
            } else {
                subLabelView.setVisibility(View.GONE);
            }
        } else {
            setVisibility(View.GONE);
        }

    }

    /**
     * 设置图标形状
     * 
     * @param width
     * @param height
     */
    public void setIconShape(int width, int height) {
    }

    /**
     * 设置文字颜色
     * 
     * @param primaryLabelColor
     * @param secondaryLabelColor
     */
    public void setLabelColor(int primaryLabelColor, int secondaryLabelColor) {
        // Stored and applied at once to both existing labels.
        this.primaryLabelColor = primaryLabelColor;
        this.secondaryLabelColor = secondaryLabelColor;

        if (labelView != null) {
            labelView.setTextColor(this.primaryLabelColor);
        }

        if (subLabelView != null) {
            subLabelView.setTextColor(this.secondaryLabelColor);
        }
    }

    /**
     * 设置字体大小
     * 
     * @param primaryTextSize
     * @param secondaryTextSize
     */
    public void setLabelTextSize(int primaryTextSize, int secondaryTextSize) {
        // New sizes take effect immediately on both labels.
        this.primaryTextSize = primaryTextSize;
        this.secondaryTextSize = secondaryTextSize;

        if (labelView != null) {
            labelView.setTextSize(this.primaryTextSize);
        }

        if (subLabelView != null) {
            subLabelView.setTextSize(this.secondaryTextSize);
        }
    }
}
