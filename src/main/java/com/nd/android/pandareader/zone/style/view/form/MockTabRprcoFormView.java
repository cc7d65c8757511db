/*
 * Builds one tappable action button for a comment-detail tab from a StyleForm7, and may lay a
 * one-time reward guide over the screen. onDataBound reads the form's href to pick the button's
 * kind (up-vote, reply, reward, or an image-only button). It stores that kind in doType and hands
 * the button's views to MockTabRprcoClickListener. When the kind is a reward and the
 * reward_comment guide step is not yet done, a delayed MockTabRprcoRefreshHandler is queued with
 * the layout. The static showRewardCommentGuide then builds the overlay around that anchor and
 * shows it in a full-screen PopupWindow whose click and key listeners are given the same window.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.guide.GuideManager;
import com.nd.android.pandareader.common.guide.GuideStep;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.NdAction;
import com.nd.android.pandareader.zone.style.StyleActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.FormEntity.StyleForm;
import com.nd.netprotocol.FormEntity.StyleForm7;
import com.nd.netprotocol.NdDataConst.FrameUserDoType;
import com.nd.netprotocol.NdDataConst.MockType;

public class MockTabRprcoFormView extends MockTabBaseFormView
{
    // -- Fields
    private FrameUserDoType doType;

    // -- Constructors
    public MockTabRprcoFormView(Context context) {
        super(context);
    }
    public MockTabRprcoFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shows the reward comment guide as a full screen popup pointing at the anchor view
    static void showRewardCommentGuide(MockTabRprcoFormView formView, View anchor) {
        // Nothing happens unless the form view's activity is a StyleActivity, because the overlay
        // is sized against StyleActivity's root view and window manager.
        Activity activity = formView.getActivity();
        if (activity != null && activity instanceof StyleActivity) {
            StyleActivity styleActivity = (StyleActivity) activity;
            View guideView = null;
            RelativeLayout guideLayout = new RelativeLayout(styleActivity);
            guideLayout.setBackgroundColor(0xA5000000);
            if (anchor != null) {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                // Both coordinates must be positive, so an anchor that is not yet on screen
                // (reported at 0,0) yields no overlay; setDone is then never reached, so the guide
                // can be tried again on a later bind.
                if (location[0] > 0 && location[1] > 0) {
                    int screenWidth = styleActivity.getWindowManager().getDefaultDisplay().getWidth();
                    View rootView = styleActivity.getRootView();
                    int anchorBottom = location[1] + anchor.getMeasuredHeight();
                    // The anchor's bottom edge must fall inside the root view and lie lower than
                    // 140 dp, which leaves room above it; failing either test shows nothing.
                    if (rootView != null && rootView.getHeight() > anchorBottom
                            && anchorBottom > ReaderUtils.dpToPixels(140f)) {
                        int offset = ReaderUtils.dpToPixels(3.5f);

                        ImageView frameView = new ImageView(styleActivity);
                        frameView.setImageResource(R.drawable.wizard_reward_comment_0);
                        RelativeLayout.LayoutParams frameLp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        frameLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        // Because the frame is aligned to the parent's right, this margin puts its
                        // right edge offset pixels past the anchor's right edge; e.g. screen 720,
                        // anchor x 600, width 100, offset 7 gives margin 13, right edge at 707.
                        frameLp.rightMargin = screenWidth - anchor.getMeasuredWidth() - location[0] - offset;
                        frameLp.topMargin = location[1] - offset;
                        guideLayout.addView(frameView, frameLp);

                        ImageView tipView = new ImageView(styleActivity);
                        tipView.setImageResource(R.drawable.wizard_reward_comment_1);
                        RelativeLayout.LayoutParams tipLp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // If the tip image is wider than the distance from the screen's left edge
                        // to the anchor's right edge, right-aligning it would push it past the
                        // left edge, so it is pinned to the left instead.
                        if (BitmapUtils.getResourceSize(R.drawable.wizard_reward_comment_1).width
                                > anchor.getMeasuredWidth() + location[0]) {
                            tipLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        } else {
                            tipLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            tipLp.rightMargin = screenWidth - anchor.getMeasuredWidth() - location[0] - offset;
                        }
                        // The tip sits directly under the frame image: same top as the frame plus
                        // the frame drawable's height.
                        tipLp.topMargin = location[1] - offset
                                + BitmapUtils.getResourceSize(R.drawable.wizard_reward_comment_0).height;
                        guideLayout.addView(tipView, tipLp);

                        // The guide step is marked done as soon as the overlay is built, so it is
                        // shown at most once even if the popup is later dismissed without
                        // interaction.
                        GuideManager.setDone(GuideStep.reward_comment);
                        guideView = guideLayout;
                    }
                }
            }
            if (guideView != null) {
                // The -1 sizes are MATCH_PARENT, so the dimmed layout covers the whole window; the
                // true flag makes the popup focusable so it can take the key events handled below.
                PopupWindow window = new PopupWindow(guideView, -1, -1, true);
                window.showAtLocation(styleActivity.getRootView(), Gravity.CENTER, 0, 0);
                window.setBackgroundDrawable(new BitmapDrawable());
                guideView.setFocusable(true);
                guideView.setFocusableInTouchMode(true);
                // Both listeners receive the popup window along with the form view, so either a
                // tap on the overlay or a key press is handled with access to the window that
                // shows it.
                guideView.setOnClickListener(new MockTabRprcoPopupClickListener(formView, window));
                guideView.setOnKeyListener(new MockTabRprcoPopupKeyListener(formView, window));
            }
        }
    }

    // -- PropertiesL
    @Override
    public final Enum getStyle() {
        // Reports the mock style key DETAIL_RPRCO rather than a FormStyle value, unlike the
        // sibling form views.
        return MockType.DETAIL_RPRCO;
    }
    
    // -- Methods
    @Override
    public final void onDataBound(Object data, Bundle extras) {
        // Rebuilds the whole button on every bind; nothing from a previous bind is reused.
        super.onDataBound(data, extras);
        
        Resources res = getResources();
        final DisplayMetrics dm = res.getDisplayMetrics();
        
        final FrameLayout.LayoutParams viewLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The dp sizes are converted with +0.5 for rounding; at density 2.0 this gives 76 px high
        // and 200 px wide, and the explicit width replaces the FILL_PARENT given above.
        viewLp.height = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38f, dm) + 0.5);
        viewLp.width = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, dm) + 0.5);

        LinearLayout layout = null;
        // For any data that is not a StyleForm7, layout stays null and setLayoutView receives
        // null.
        if (data != null && data instanceof StyleForm) {
            StyleForm form = (StyleForm) data;
            if (form != null && form instanceof StyleForm7) {
                StyleForm7 formObj = (StyleForm7) form;
                final int margin = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, res.getDisplayMetrics()) + 0.5);
    
                layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER);
                // The red selector marks an href that NdAction reports as enabled; any other href
                // gets the gray selector.
                layout.setBackgroundResource(NdAction.isEnabled(formObj.href) ? R.drawable.btn_style_red_selector : R.drawable.btn_style_gray_selector);
    
                attachView(layout, 8);
                
                TextView textView = null;
                textView = new TextView(getContext());
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine(true);
                
                // The user-do kind is kept in a field as well as used here, so it stays available
                // after the bind.
                doType = NdAction.getUserDoType(formObj.href);
                boolean isMock = false;
                switch(doType)
                {
                    case COMMEND:
                        textView.setTextSize(0);
                        textView.setBackgroundResource(R.drawable.icon_good_selector);
                        // Up-vote: text size 0 hides any label so only the icon background shows;
                        // an existing up-vote marks the icon selected and disables the layout
                        // against a second vote.
                        boolean hasUpVote = getLayoutBoolean("data_comment_has_up_vote");
                        textView.setSelected(hasUpVote);
                        layout.setEnabled(!hasUpVote);
                        // isMock is true only for the up-vote case and is passed to the click
                        // listener below.
                        isMock = true;
                        break;
                    case REVERT_COMMENT:
                        textView.setTextSize(18f);
                        textView.setText(R.string.user_do_reply);
                        break;
                    case REWARD_COMMENT:
                        textView.setTextSize(18f);
                        textView.setText(R.string.user_do_reward);
                        break;
                    default:
                        textView.setTextSize(0);
                        // Any other kind shows a remote image in the text view, loaded through the
                        // image listener; without a pullover or image URL the view is hidden,
                        // leaving only the caption.
                        if(drawablePullover!=null && !TextUtils.isEmpty(formObj.img)){
                            drawablePullover.submitLoad(
                                formObj.img,
                                0,
                                new MockTabRprcoImageListener(this, textView)
                            );
                        }
                        else{
                            textView.setVisibility(View.GONE);
                        }
                        break;
                }
                
                LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The right margin keeps a 4 dp gap between the icon or label and the caption
                // added next.
                iconLp.rightMargin = margin;
                layout.addView(textView, iconLp);

                TextView captionView = new TextView(getContext());
                captionView.setTextColor(getResources().getColor(R.color.white));
                captionView.setGravity(Gravity.CENTER);
                captionView.setSingleLine(true);
                captionView.setEllipsize(TextUtils.TruncateAt.END);
                captionView.setTextSize(18f);
                captionView.setText(formObj.caption);
                layout.addView(captionView,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                
                // The click listener receives the layout, the icon view, the caption view, the
                // mock flag and the form, so it can update the button after a tap.
                layout.setOnClickListener(new MockTabRprcoClickListener(this, layout, textView, isMock, captionView, formObj));

                // The guide is queued only for the reward button and only while the reward_comment
                // step is not yet done.
                if(NdAction.getUserDoType(formObj.href) == FrameUserDoType.REWARD_COMMENT && !GuideManager.isDone(GuideStep.reward_comment)){
                    Handler handler = new MockTabRprcoRefreshHandler(this, layout);
                    // The 500 ms delay lets the layout be placed and measured before the guide
                    // reads its position; an unplaced anchor fails the checks in
                    // showRewardCommentGuide.
                    handler.sendEmptyMessageDelayed(0, 500L);
                }
            }
        }

        // param
        setLayoutView(layout, viewLp);
    }

    /**
     * Data changes are ignored; the button reflects only the state read during onDataBound.
     */
    @Override
    public final void onDataChanged(Object data, Bundle extras) {}
}
