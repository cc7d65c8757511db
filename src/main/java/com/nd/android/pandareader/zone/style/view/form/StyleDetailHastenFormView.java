/*
 * Renders a "hasten" ranking block: a caption header with an optional tab button, then one row per
 * HastenInfo, each with a length label, a progress bar, a message and a ticket count. onDataBound
 * accepts either a FormEntity, whose data items are treated as StyleForm11, or a single
 * StyleForm11. Each StyleForm11 goes through bindHastenForm, which appends rows to the shared
 * container field. Each bar's maximum is the sum of all tickets in its form, so the bars show each
 * entry's share of that total.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionCallback;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.FormEntity.StyleForm11;
import com.nd.netprotocol.FormEntity.StyleForm11.HastenInfo;
import com.nd.netprotocol.NdDataConst.FormStyle;

public class StyleDetailHastenFormView extends FormView
{
    // -- Constructors
    public StyleDetailHastenFormView(Context context) {
        // Delegates with null attributes, so both constructors share the same setup.
        this(context, null);
    }
    public StyleDetailHastenFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // -- Properties
    @Override
    public final Enum getStyle() {
        return FormStyle.DETAIL_HASTEN;
    }
    
    // -- Methods
    @Override
    public final void onDataBound(Object data, Bundle extras) {
        super.onDataBound(data, extras);
        
        View view = null;
        if (data != null) {
            if (data instanceof FormEntity) {
                FormEntity formObj = (FormEntity) data;
                
                // The container is replaced on every FormEntity bind, so rows from an earlier bind
                // are dropped rather than appended to.
                container = null;
                if(container == null){
                    container = new LinearLayout(getContext());
                    container.setOrientation(LinearLayout.VERTICAL);
                }
    
                View captionView = View.inflate(getContext(), R.layout.layout_comment_caption, null);
                
                TextView textView = (TextView)captionView.findViewById(R.id.caption);
                textView.setText(formObj.caption);
                
                TextView tabBtnCaption = (TextView)captionView.findViewById(R.id.tabBtnCaption);
                
                // The tab button appears only when the form has a button caption; it then gets the
                // icon at its left and a click listener holding the form, and otherwise is hidden.
                if (!TextUtils.isEmpty(formObj.tabButtonCaption)) { 
                    tabBtnCaption.setText(formObj.tabButtonCaption);                    
                    Drawable drawable = getResources().getDrawable(R.drawable.caption_cuigeng);
                    if(drawable != null) {
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());                                    
                        tabBtnCaption.setCompoundDrawables(drawable, null, null, null);
                        tabBtnCaption.setCompoundDrawablePadding(ReaderUtils.dpToPixels(1f));
                    }
                    tabBtnCaption.setOnClickListener(new StyleDetailHastenFormClickListener(this, formObj));        
                } else {
                    tabBtnCaption.setVisibility(View.GONE);
                }
                // Attached whether visible or hidden.
                attachView(tabBtnCaption, 2);
                addChildView(container, captionView);
                
                // item list
                if (formObj != null && formObj.style == FormStyle.DETAIL_HASTEN) {
                    if (formObj.dataItemList != null && !formObj.dataItemList.isEmpty()) {
                        int size = formObj.dataItemList.size();
                        for (int i = 0; i < size; i++) {
                            StyleForm11 dataItem = (StyleForm11) formObj.dataItemList.get(i);
                            bindHastenForm(dataItem);
                        }
                    }                
                }
                
                view = container;
                
            } else if (data instanceof StyleForm11) {
                // A bare StyleForm11 adds rows to whatever container an earlier bind left, and is
                // skipped if there is none; view stays null here, so setLayoutView receives null.
                bindHastenForm((StyleForm11)data);
            }
        }
        
        // param
        setLayoutView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }
    
    /**
     * Uses two passes: the first finds the ticket total and the widest texts, the second inflates
     * a row per entry sized to those widths so the columns line up.
     */
    private void bindHastenForm(StyleForm11 formObj) {
        if (formObj != null && formObj.childList != null && !formObj.childList.isEmpty()) {
            int size = formObj.childList.size();
        
            // 找最长
            String maxLength = "";
            String maxTicket = "";
            int plate = 0; // 盘子
            for (int i = 0; i < size; i++) {
                HastenInfo info = (HastenInfo) formObj.childList.get(i);
                // The total becomes every bar's maximum; tickets 3, 5 and 12 give a total of 20
                // and bars at 3/20, 5/20 and 12/20.
                plate += info.ticket;
                // Keeps the longest non-empty length string; null or empty lengths leave the
                // current longest unchanged.
                maxLength = !TextUtils.isEmpty(info.length) ? maxLength.length() < info.length.length() ? info.length : maxLength : maxLength;
                // Keeps the ticket count with the most decimal digits, so 3, 5 and 12 yield "12",
                // which sizes the ticket column.
                maxTicket = maxTicket.length() < String.valueOf(info.ticket).length() ? String.valueOf(info.ticket) : maxTicket;
            }
            
            for (int i = 0; i < size; i++) {
            
                View view = null;
                HastenInfo obj = (HastenInfo) formObj.childList.get(i);
                if (obj != null) {
                    Paint paint = new Paint();
                    paint.setTextSize(14);
                    // Text is measured at size 14 for the longest length and for the formatted
                    // ticket string with the most digits, giving shared column widths for every
                    // row.
                    float maxPiexl = paint.measureText(maxLength);
                    float maxTicketPixel = paint.measureText(getContext().getString(R.string.hasten_ticket, maxTicket));

                    // item
                    view = View.inflate(getContext(), R.layout.layout_hasten_item, null);
                    
                    // item length
                    TextView v = (TextView)view.findViewById(R.id.hasten_length);    
                    v.setText(obj.length);
                    
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);                
                    // The length column is the widest measured length plus 30, converted by
                    // dpToPixels, so every row's label has the same width.
                    lp.width = ReaderUtils.dpToPixels(maxPiexl + 30);
                    v.setLayoutParams(lp);    
                    
                    // item bar
                    ProgressBar bar = (ProgressBar)view.findViewById(R.id.hasten_bar);
                    // Each bar's maximum is the form-wide total and its progress is this entry's
                    // tickets.
                    bar.setMax(plate);
                    bar.setProgress(obj.ticket);
                    
                    attachView(bar, 2048);
                    
                    // item msg
                    v = (TextView)view.findViewById(R.id.hasten_message);
                    v.setText(obj.message);
                    
                    // item ticket
                    v = (TextView)view.findViewById(R.id.hasten_ticket);
                    // The ticket count is formatted through the hasten_ticket string resource, the
                    // same format used to measure the column width above.
                    v.setText(getContext().getString(R.string.hasten_ticket, obj.ticket));
                    
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);                
                    lp.width = ReaderUtils.dpToPixels(25 + maxTicketPixel);
                    v.setLayoutParams(lp);
                }
                // A null entry leaves view null, and addChildView skips it, so null entries
                // produce no row.
                addChildView(container, view);
            }
            
        }
    }
    
    /**
     * Adds the view at full width, doing nothing if the group or the view is null.
     */
    private static void addChildView(LinearLayout group, View view) {
        if (group != null && view != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            group.addView(view, lp);
        }
    }

    /**
     * Changes after binding are ignored; the rows are rebuilt only by onDataBound.
     */
    @Override
    public final void onDataChanged(Object data, Bundle extras) {
    }
    
    // -- Members
    NdActionCallback hastenListener = new StyleDetailHastenFormActionListener(this);
    
    /**
     * Vertical list that receives the caption header and every row; it is replaced on each
     * FormEntity bind.
     */
    private LinearLayout container;
}//class
