/*
 * Page controller that shows a grid of recommended books above which a daily sign-in strip can
 * slide in. onCreate sizes the grid from the screen, finds the views and calls onStart. onStart
 * requests the next recommendation page through the BitmapLoader and, when NdDataHelper.needSignIn
 * is true, submits a sign-data task. RecommendLoadListener reports back through showBooks or
 * showError, and SignClickListener and SignHandler reach the panel through its static helpers.
 * onStop clears the books and releases and nulls the loader; while loader is null, every later
 * load or sign submit is skipped.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.Gravity;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.page.PageController;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdDataHelper;

import java.util.ArrayList;

public class RecommendSignPanel extends PageController {
   private View rootView;
   /**
    * Package-visible views and fields here are read or changed by the listener and handler classes
    * that hold this panel.
    */
   View recommendTable;
   private View emptyView;
   private TextView messageText;
   private ScrollView scrollView;
   private LinearLayout container;
   /**
    * RecommendLoadListener disables this button while a load runs and re-enables it when the load
    * ends.
    */
   Button replaceButton;
   private BookGridLayout gridLayout;
   /**
    * Taken from BookCoverHelper.getFavoriteIds and sent as the bookids parameter; null or empty
    * sends an empty value.
    */
   private String bookIds;
   /**
    * Size of shelf_default_cover, passed to every cover load.
    */
   private PageSize defaultCover;
   /**
    * Created in onCreate and released and nulled in onStop; all recommendation, sign and cover
    * loads go through it.
    */
   BitmapLoader loader;
   /**
    * Last non-empty list from RecommendLoadListener; whether it holds items decides whether
    * showError only toasts or replaces the grid with the empty view.
    */
   ArrayList books;
   View signTable;
   View signDriver;
   LinearLayout signLayout;
   View loginPanel;
   TextView signAccumulateText;
   View logoutPanel;
   Button signButton;
   View signedPanel;
   /**
    * Set by showSignInfo to days + 1, the day number marked as today.
    */
   int signDay;
   /**
    * Item for today, or null when not logged in or when today falls outside the five shown days;
    * SignHandler animates it.
    */
   View todayView;
   /**
    * Last page loaded; loadRecommend asks for pageIndex + 1 and RecommendLoadListener increments
    * it after a successful load.
    */
   int pageIndex = 0;
   private View.OnClickListener replaceListener = new RefreshClickListener(this);
   View.OnClickListener loginListener = new LoginClickListener(this);
   View.OnClickListener signListener = new SignClickListener(this);
   Handler handler = new SignHandler(this);
   private ResultCallback dataCallback = new RecommendLoadListener(this);
   private View.OnClickListener bookClickListener = new SynopsisClickListener(this);

   /**
    * Runs sign_anim on the item's imgv icon, with a SignAnimationListener holding the text and the
    * item; a null item or a missing icon skips the animation. SignHandler passes todayView with
    * null text.
    */
   static void playSignAnimation(RecommendSignPanel panel, View item, String text) {
      if(item != null) {
         Animation animation = AnimationUtils.loadAnimation(panel.activity, R.anim.sign_anim);
         animation.setAnimationListener(new SignAnimationListener(panel, text, item));
         View icon = item.findViewById(R.id.imgv);
         if(icon != null) {
            icon.clearAnimation();
            icon.startAnimation(animation);
         }
      }
   }

   /**
    * Posts the runnable to the host activity's UI thread; it is dropped when the activity or the
    * runnable is null.
    */
   static void runOnUiThread(RecommendSignPanel panel, Runnable runnable) {
      if(panel.activity != null && runnable != null) {
         panel.activity.runOnUiThread(runnable);
      }
   }

   /**
    * Rebuilds the sign strip, panels and sign button. days is the count already signed, and today
    * is days + 1. rewards holds one String per day, read by day number minus one. A null or empty
    * list leaves the old items in place but still updates the panels and buttons.
    */
   static void showSignInfo(RecommendSignPanel panel, ArrayList rewards, int days, boolean animate, boolean signed, boolean loggedIn) {
      panel.signDay = days + 1;
      if(panel.signLayout != null && rewards != null && !rewards.isEmpty()) {
         panel.todayView = null;
         panel.signLayout.removeAllViews();
         int size = rewards.size();
         int count;
         int firstDay;
         // at most five days are shown, kept around the current day when logged in
         if(size > 5 && loggedIn) {
            // Worked examples with seven rewards: days 0 or 1 shows days 1–5. Days 3 shows days
            // 2–6 with today 4. Days 5 hits days + 3 > size (8 > 7), so days 3–7 show with today
            // 6. Each case keeps firstDay + 4 within the list.
            if(days - 1 <= 0) {
               count = 5;
               firstDay = 1;
            } else if(days + 3 > size) {
               firstDay = size - 4;
               count = 5;
            } else {
               count = 5;
               firstDay = days - 1;
            }
         } else {
            count = size > 5 ? 5 : size;
            firstDay = 1;
         }

         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
         params.weight = 1.0F;

         for(int index = 0; index < count; ++index) {
            // 1: today, 2: already passed, 0: other
            int state;
            // When not logged in, every item is plain, so todayView stays null and there is no
            // target for the delayed animation.
            if(loggedIn) {
               if(firstDay + index == panel.signDay) {
                  state = 1;
               } else if(firstDay + index < panel.signDay) {
                  state = 2;
               } else {
                  state = 0;
               }
            } else {
               state = 0;
            }

            int day = firstDay + index;
            String reward = (String)rewards.get(firstDay + index - 1);
            View item;
            // Without a host activity no items are inflated, but the old ones have already been
            // removed.
            if(panel.activity != null) {
               item = View.inflate(panel.activity, R.layout.style_sign_item, null);
               TextView dayText = (TextView)item.findViewById(R.id.day);
               if(dayText != null) {
                  dayText.setText(panel.activity.getString(R.string.comment_sign_day, Integer.valueOf(day)));
               }

               TextView rewardText = (TextView)item.findViewById(R.id.get);
               if(rewardText != null) {
                  rewardText.setText(reward);
               }

               switch(state) {
               case 0:
                  break;
               // Today's item gets the sign icon and is remembered as todayView.
               case 1: {
                  ImageView icon = (ImageView)item.findViewById(R.id.imgv);
                  if(icon != null) {
                     icon.setImageResource(R.drawable.comment_sign_font);
                  }

                  SkinManager.getInstance().applyImageSkin(icon, false);
                  panel.todayView = item;
                  break;
               }
               // Past days get the sign icon plus a visible check icon.
               case 2: {
                  ImageView icon = (ImageView)item.findViewById(R.id.imgv);
                  if(icon != null) {
                     icon.setImageResource(R.drawable.comment_sign_font);
                  }

                  ImageView checkIcon = (ImageView)item.findViewById(R.id.imgv_right);
                  if(checkIcon != null) {
                     checkIcon.setVisibility(View.VISIBLE);
                  }

                  SkinManager.getInstance().applyImageSkin(icon, false);
                  break;
               }
               default:
                  break;
               }
            } else {
               item = null;
            }

            if(item != null) {
               panel.signLayout.addView(item, params);
            }
         }
      }

      // The login panel shows when logged in and the logout panel when not.
      if(panel.loginPanel != null) {
         panel.loginPanel.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
      }

      if(panel.signAccumulateText != null && panel.activity != null) {
         panel.signAccumulateText.setText(panel.activity.getString(R.string.comment_sign_accumulate, Integer.valueOf(days)));
      }

      if(panel.logoutPanel != null) {
         panel.logoutPanel.setVisibility(!loggedIn ? View.VISIBLE : View.GONE);
      }

      // The button hides once signed. Logged-in users get the sign text and signListener; others
      // get the login text and loginListener, which opens login with request code 59768.
      if(panel.signButton != null) {
         panel.signButton.setVisibility(signed ? View.GONE : View.VISIBLE);
         panel.signButton.setText(loggedIn ? R.string.comment_sign : R.string.comment_login);
         panel.signButton.setOnClickListener(loggedIn ? panel.signListener : panel.loginListener);
      }

      if(panel.signedPanel != null) {
         panel.signedPanel.setVisibility(signed ? View.VISIBLE : View.GONE);
      }

      // measure(0, 0) passes an unspecified spec, so the table reports its natural height even
      // while hidden. Both tables then slide from minus that height to 0 over 700 ms, so the
      // recommendations move down together with the revealed strip.
      if(animate && panel.signTable != null && panel.recommendTable != null) {
         panel.signTable.measure(0, 0);
         int measuredHeight = panel.signTable.getMeasuredHeight();
         TranslateAnimation signAnimation = new TranslateAnimation(0.0F, 0.0F, (float)(-measuredHeight), 0.0F);
         signAnimation.setDuration(700L);
         TranslateAnimation recommendAnimation = new TranslateAnimation(0.0F, 0.0F, (float)(-measuredHeight), 0.0F);
         recommendAnimation.setDuration(700L);
         panel.signTable.setVisibility(View.VISIBLE);
         panel.signDriver.setVisibility(View.VISIBLE);
         panel.signTable.clearAnimation();
         panel.signTable.startAnimation(signAnimation);
         panel.recommendTable.clearAnimation();
         panel.recommendTable.startAnimation(recommendAnimation);
      }

      // When already signed, SignHandler animates todayView one second later.
      if(signed && panel.handler != null) {
         panel.handler.sendEmptyMessageDelayed(9111001, 1000L);
      }
   }

   /**
    * Signs data is fetched on the loader's executor; onStart passes animate true, and the login
    * result passes afterLogin true without animation.
    */
   private void loadSignData(boolean animate, boolean afterLogin) {
      if(this.loader != null) {
         this.loader.submit(new SignDataRunnable(this, animate, afterLogin));
      }

   }

   /**
    * Called from SignClickListener after the button text changes to the signing string.
    */
   static void startSign(RecommendSignPanel panel) {
      if(panel.loader != null) {
         panel.loader.submit(new SignRunnable(panel));
      }
   }

   /**
    * Reverse of the reveal in showSignInfo: both tables slide up by the sign table's natural
    * height over 700 ms. Only the sign animation carries HideSignPanelListener for the end of the
    * slide. SignHandler triggers this on message 9111002.
    */
   static void hideSignPanel(RecommendSignPanel panel) {
      if(panel.signTable != null && panel.recommendTable != null) {
         panel.signTable.measure(0, 0);
         int measuredHeight = panel.signTable.getMeasuredHeight();
         TranslateAnimation signAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, (float)(-measuredHeight));
         signAnimation.setDuration(700L);
         signAnimation.setAnimationListener(new HideSignPanelListener(panel));
         TranslateAnimation recommendAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, (float)(-measuredHeight));
         recommendAnimation.setDuration(700L);
         panel.signTable.setVisibility(View.VISIBLE);
         panel.signTable.clearAnimation();
         panel.signTable.startAnimation(signAnimation);
         panel.recommendTable.clearAnimation();
         panel.recommendTable.startAnimation(recommendAnimation);
      }
   }

   /**
    * Builds the request URL and loads it with dataCallback. For example, with pageIndex 0,
    * getBookCount returning 12 and no favorites, the URL ends "&pi=1&count=12&bookids=". Without a
    * grid, count is 0 and is sent empty.
    */
   final void loadRecommend() {
      if(this.loader != null) {
         BitmapLoader loader = this.loader;
         int page = this.pageIndex + 1;
         int count;
         if(this.gridLayout != null) {
            count = this.gridLayout.getBookCount();
         } else {
            count = 0;
         }

         String bookIds = this.bookIds;
         loader.load(new StringBuffer(UrlUtils.buildUrl(AppConfig.recommendUrl))
               .append("&pi=").append(page).append("&count=").append(count != 0 ? String.valueOf(count) : "")
               .append("&bookids=").append(!TextUtils.isEmpty(bookIds) ? bookIds : "").toString(), this.dataCallback);
      }

   }

   /**
    * Every start asks for the next recommendation page; sign data is only fetched when
    * NdDataHelper.needSignIn is true.
    */
   @Override
   public final void onStart() {
      super.onStart();
      this.loadRecommend();
      if(NdDataHelper.needSignIn()) {
         this.loadSignData(true, false);
      }

   }

   /**
    * Sizes the grid from the screen height before finding the views. Worked example: 1920 px high,
    * density 3, 72 px status bar. Rows are 130 sp (390 px), since the height exceeds 960. rowCount
    * is (1920-72-132-150)/390 = 4, and cellHeight is (1920-72-132-162)/4 = 388. For a 1080 px wide
    * screen, each column is 1080/3 = 360.
    */
   @Override
   protected final void onCreate(Bundle bundle) {
      BookGridLayout grid = null;
      super.onCreate(bundle);
      this.rootView = View.inflate(this.activity, R.layout.label_recommend, null);
      Activity host = this.activity;
      if(host != null) {
         DisplayMetrics displayMetrics = ApplicationInit.appContext.getResources().getDisplayMetrics();
         PageSize coverSize = BitmapUtils.getResourceSize(R.drawable.cover_background);
         int heightPixels = displayMetrics.heightPixels;
         // On this one device model, 60 px is taken off the height before sizing.
         if(Build.MODEL.equals("Kindle Fire")) {
            heightPixels -= 60;
         }

         int statusBarHeight = StatusBarUtil.getStatusBarHeight(host);
         int coverHeight = coverSize.height;
         ReaderUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0F);
         int rowHeight;
         if(heightPixels > 960) {
            rowHeight = (int)ReaderUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 130.0F);
         } else {
            rowHeight = (int)ReaderUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 135.0F);
         }

         int rowCount = (heightPixels - statusBarHeight - (int)ReaderUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44.0F)
               - (int)ReaderUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F)) / rowHeight;
         int columnWidth = displayMetrics.widthPixels / 3;
         int cellHeight = (heightPixels - statusBarHeight - (int)ReaderUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44.0F)
               - (int)ReaderUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54.0F)) / rowCount;
         grid = new BookGridLayout(rowCount, columnWidth, rowHeight, cellHeight);
      }

      // The grid stays null without a host activity; showBooks then draws nothing and
      // loadRecommend sends an empty count.
      this.gridLayout = grid;
      this.bookIds = BookCoverHelper.getFavoriteIds();
      this.defaultCover = BitmapUtils.getResourceSize(R.drawable.shelf_default_cover);
      this.loader = BitmapLoader.create();
      this.emptyView = this.rootView.findViewById(R.id.none);
      this.emptyView.setVisibility(View.GONE);
      this.messageText = (TextView)this.rootView.findViewById(R.id.textView);
      this.scrollView = (ScrollView)this.rootView.findViewById(R.id.scrollView);
      this.scrollView.setHorizontalScrollBarEnabled(false);
      this.scrollView.setVerticalScrollBarEnabled(false);
      this.scrollView.setFadingEdgeLength(0);
      this.scrollView.setHorizontalFadingEdgeEnabled(false);
      this.scrollView.setFillViewport(true);
      this.scrollView.setVisibility(View.VISIBLE);
      this.container = (LinearLayout)this.rootView.findViewById(R.id.container);
      this.container.setOrientation(LinearLayout.VERTICAL);
      this.replaceButton = (Button)this.rootView.findViewById(R.id.replace);
      this.replaceButton.setOnClickListener(this.replaceListener);
      this.recommendTable = this.rootView.findViewById(R.id.tabel_recommend);
      this.signTable = this.rootView.findViewById(R.id.tabel_sign);
      this.signDriver = this.rootView.findViewById(R.id.driver);
      this.signLayout = (LinearLayout)this.rootView.findViewById(R.id.layout_sign);
      this.loginPanel = this.rootView.findViewById(R.id.panel_login);
      this.signAccumulateText = (TextView)this.rootView.findViewById(R.id.tv_sign);
      this.logoutPanel = this.rootView.findViewById(R.id.panel_logout);
      this.signButton = (Button)this.rootView.findViewById(R.id.btn_sign);
      SkinManager.getInstance().applyViewSkin(this.signButton, false);
      this.signedPanel = this.rootView.findViewById(R.id.panel_signed);
      // Calls onStart directly once the loader and views exist, so the first recommendation and
      // sign loads begin from creation.
      this.onStart();
   }

   /**
    * When books are already shown, only a network-error toast appears and the grid stays.
    * Otherwise the scroll view is swapped for the empty view, which shows the message, or the
    * network-error text when the message is null or empty.
    */
   public final void showError(String message) {
      if(this.books != null && !this.books.isEmpty()) {
         ToastUtil.showToast(R.string.network_error);
      } else {
         if(this.scrollView != null) {
            this.scrollView.setVisibility(View.GONE);
         }

         if(this.emptyView != null) {
            this.emptyView.setVisibility(View.VISIBLE);
         }

         if(this.messageText != null) {
            if(!TextUtils.isEmpty(message)) {
               this.messageText.setText(message);
            } else {
               this.messageText.setText(R.string.network_error);
            }
         }
      }
   }

   @Override
   public final void setActive(boolean active) {
      super.setActive(active);
   }

   /**
    * Code 59768 comes from the login screen. It reloads sign data if the user is now logged in,
    * but still reports unhandled so the superclass also sees it. Code 100858687 with result -1
    * (RESULT_OK) updates the display state and is consumed.
    */
   @Override
   public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
      boolean handled;
      switch(requestCode) {
      case 59768:
         if(SessionManager.isLoggedIn()) {
            this.loadSignData(false, true);
         }
         handled = false;
         break;
      case 100858687:
         if(resultCode == -1) {
            ReaderUtils.updateDisplayState(10086, 2000);
            handled = true;
            break;
         }
         handled = false;
         break;
      default:
         handled = false;
         break;
      }

      return handled || super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public final void onPause() {
      // The waiting indicator is hidden on pause, whether or not a load is still running.
      super.onPause();
      this.hideWaiting();
   }

   /**
    * Fills rowCount by columnCount cells in row-major order, where position is row * columnCount +
    * column. With 3 columns, 3 rows and 7 books, position 6 (row 2, column 0) is the last book.
    * Positions 7 and 8 get empty LinearLayouts so that weights keep the columns equal. Books
    * beyond rowCount * columnCount are not shown.
    */
   public final void showBooks() {
      if(this.emptyView != null) {
         this.emptyView.setVisibility(View.GONE);
      }

      if(this.scrollView != null) {
         this.scrollView.setVisibility(View.VISIBLE);
      }

      Activity host = this.activity;
      LinearLayout container = this.container;
      BookGridLayout grid = this.gridLayout;
      ArrayList books = this.books;
      if(host != null && container != null && grid != null && books != null && !books.isEmpty()) {
         container.removeAllViews();
         int rowCount = grid.getRowCount();
         int columnCount = grid.getColumnCount();
         // Book names are 6 dp narrower than a cell and ellipsize in the middle.
         int nameWidth = grid.getCellWidth() - (int)ReaderUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F);
         int size = books.size();
         LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, grid.getCellHeight(), 1.0F);
         rowParams.leftMargin = (int)ReaderUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
         rowParams.rightMargin = (int)ReaderUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
         LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);

         for(int row = 0; row < rowCount; ++row) {
            LinearLayout rowLayout = new LinearLayout(host);
            // Orientation 0 is horizontal.
            rowLayout.setOrientation(0);
            rowLayout.setGravity(Gravity.CENTER_VERTICAL);
            container.addView(rowLayout, rowParams);

            for(int column = 0; column < columnCount; ++column) {
               int position = row * columnCount + column;
               View item;
               if(position < size) {
                  BookInfo book = (BookInfo)books.get(position);
                  item = View.inflate(host, R.layout.shelf_book_layout, null);
                  // The tag carries the BookInfo for the shared bookClickListener.
                  item.setTag(book);
                  item.setOnClickListener(this.bookClickListener);
                  TextView nameText = (TextView)item.findViewById(R.id.book_name);
                  nameText.setSingleLine(true);
                  nameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                  nameText.setText(book.bookName);
                  ViewGroup.LayoutParams nameParams = nameText.getLayoutParams();
                  nameParams.width = nameWidth;
                  nameText.setLayoutParams(nameParams);
                  ImageView coverView = (ImageView)item.findViewById(R.id.shelf_cover);
                  // The placeholder shows until BookCoverHelper.loadCover sets the cover.
                  coverView.setImageResource(R.drawable.default_cover_guess);
                  BookCoverHelper.loadCover(coverView, this.loader, book.imgUrl, this.defaultCover);
               } else {
                  item = new LinearLayout(host);
               }

               rowLayout.addView(item, itemParams);
            }
         }
      }
   }

   @Override
   public final void onStop() {
      super.onStop();
      // Clearing books makes a later showError switch to the empty view instead of only toasting.
      if(this.books != null) {
         this.books.clear();
      }

      if(this.loader != null) {
         // After release the loader is nulled, so later loads, sign submits and cover loads
         // through loadRecommend or loadSignData are skipped.
         this.loader.release();
         this.loader = null;
      }

      if(this.container != null) {
         this.container.removeAllViews();
      }
   }

   /**
    * Returns the view inflated in onCreate; it is null before onCreate runs.
    */
   @Override
   public final View getContentView() {
      return this.rootView;
   }
}
