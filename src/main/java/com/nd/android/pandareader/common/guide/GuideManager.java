/*
 * Decides whether each one-time guide overlay has already been seen, and builds and shows the ones
 * that have not as full-screen popups. Callers use showNow or showDelayed, which skip steps that
 * isDone reports as finished and pass the work to the UI thread. There, displayGuide picks a view
 * builder through the ordinal mapping, wraps the view in a focusable PopupWindow, stores a
 * GuideHolder in shownGuides and saves the step through markShown. The done flags are kept in the
 * "setting_wizards" preferences and mirrored in static int caches. These start at -1, isDone fills
 * them lazily through loadState, and markShown sets them to 1. shownGuides holds only the steps
 * displayed in this process, and isShown and dismiss read it.
 */
package com.nd.android.pandareader.common.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.FileOpener;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdPersonalData;

import java.util.HashMap;

public final class GuideManager {
   /**
    * Maps each GuideStep to the GuideHolder of its last display, and is sized to the number of
    * steps. It is in memory only, unlike the done flags in the preferences.
    */
   static HashMap shownGuides = new HashMap<>(GuideStep.values().length);
   // Cached preference values; -1 until read from the preferences.
   private static int shelfState = -1;
   private static int menuState = -1;
   private static int textViewerLrState = -1;
   private static int textViewerUdState = -1;
   private static int slidingState = -1;
   private static int leftToRightState = -1;
   private static int chapterDownloadState = -1;
   private static int shelfLastState = -1;
   private static int editNicknameState = -1;
   private static int myCommentState = -1;
   private static int rewardCommentState = -1;
   private static int bookShelfFileState = -1;
   private static int bookShelfFolderState = -1;
   private static int zeroScreenState = -1;
   /**
    * Built on the first call to getOrdinalMapping and then reused.
    */
   private static int[] ordinalMapping;

   // Points at the "MyComment" entry inside the grid of the personal page.
   private static View createMyCommentGuide(Activity activity) {
      // The method returns null when the activity is null, layout_meta is missing or is not a
      // LinearLayout, or no matching selector has been measured yet. displayGuide then shows
      // nothing and leaves the step unmarked, so a later call can try again.
      if(activity != null) {
         RelativeLayout layout = new RelativeLayout(activity);
         layout.setBackgroundColor(-1526726656);
         View metaView = activity.findViewById(R.id.layout_meta);
         if(metaView != null && metaView instanceof LinearLayout) {
            LinearLayout metaLayout = (LinearLayout)metaView;

            for(int row = 0; row < metaLayout.getChildCount(); ++row) {
               View rowView = metaLayout.getChildAt(row);
               if(rowView != null && rowView instanceof LinearLayout) {
                  LinearLayout rowLayout = (LinearLayout)rowView;

                  for(int column = 0; column < rowLayout.getChildCount(); ++column) {
                     TextView selector = (TextView)rowLayout.getChildAt(column).findViewById(R.id.selector);
                     // The tag's entry code must be a suffix of "MyComment", for example the full
                     // word, and the selector must already be laid out, because its measured width
                     // and height place the image.
                     if(selector != null && selector.getTag() != null && "MyComment".endsWith(((NdPersonalData.Entry)selector.getTag()).code) && selector.getMeasuredWidth() > 0) {
                        int columnOffset;
                        // Because the image is anchored to the parent's right edge, an even column
                        // adds one selector width to the right margin. Example: with a selector
                        // width of 300, column 0 gives 300 and column 1 gives 0.
                        if(column % 2 == 0) {
                           columnOffset = selector.getMeasuredWidth();
                        } else {
                           columnOffset = 0;
                        }

                        int guideWidth = (int)activity.getResources().getDimension(R.dimen.wizard_mycomment_width);
                        int guideHeight = (int)activity.getResources().getDimension(R.dimen.wizard_mycomment_higth);
                        Rect frame = new Rect();
                        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                        ImageView guideImage = new ImageView(activity);
                        guideImage.setImageResource(R.drawable.wizard_my_comment);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(11);
                        // This centres the image over the selector, then shifts it by the column
                        // offset and 5 px. Example: with a selector width of 300, a guide width of
                        // 200 and column 0, the margin is (300-200)/2 + 300 - 5 = 345; column 1
                        // gives 45.
                        params.rightMargin = (selector.getMeasuredWidth() - guideWidth) / 2 + columnOffset - 5;
                        // The image's bottom is placed near the selected row. Example: row 0,
                        // selector height 100, dpToPixels(185) returning 370, frame.top 50, guide
                        // height 80 and image height 120 give 100 + 370 + 50 - 10 - 120 = 390.
                        params.topMargin = (row + 1) * selector.getMeasuredHeight() + ReaderUtils.dpToPixels(185.0F) + frame.top - (selector.getMeasuredHeight() - guideHeight) / 2 - BitmapUtils.getResourceSize(R.drawable.wizard_my_comment).height;
                        layout.addView(guideImage, params);
                        return layout;
                     }
                  }
               }
            }
         }
      }

      return null;
   }

   /**
    * Same as showNow without a callback.
    */
   public static void show(Activity activity, GuideStep step) {
      showNow(activity, step, null);
   }

   /**
    * The show is run on the UI thread as a GuideShowTask, which waits 100 ms before calling
    * displayGuide. A step already marked done in the preferences is skipped before anything is
    * posted.
    */
   public static void showDelayed(Activity activity, GuideStep step, GuideCallback callback) {
      if(activity != null && !isDone(step)) {
         activity.runOnUiThread(new GuideShowTask(activity, step, callback));
      }

   }

   /**
    * This only acts when ReaderUtils.isMainThread() is true and the step has a holder that is not
    * yet dismissed. The close itself runs through GuideDismissRunnable so the callback is
    * notified.
    */
   public static void dismiss(GuideStep step) {
      if(step != null && ReaderUtils.isMainThread()) {
         GuideHolder holder = (GuideHolder)shownGuides.get(step);
         if(holder != null && !holder.isDismissed()) {
            holder.activity.runOnUiThread(new GuideDismissRunnable(holder, step));
         }
      }

   }

   /**
    * The guide content comes from the shelf activity's getWizardView for the step. Any other
    * activity, or a null wizard view, yields null and the step is not shown.
    */
   static View createBookShelfGuide(Activity activity, GuideStep step) {
      if(activity != null && activity instanceof BookShelfActivity) {
         RelativeLayout layout = new RelativeLayout(activity);
         layout.setBackgroundColor(-1526726656);
         View wizardView = ((BookShelfActivity)activity).getWizardView(step);
         if(wizardView != null) {
            layout.addView(wizardView);
            return layout;
         }
      }

      return null;
   }

   /**
    * The guide is displayed on the next UI-thread turn with no delay. A null step still posts the
    * runnable, but displayGuide ignores it.
    */
   public static void showNow(Activity activity, GuideStep step, GuideCallback callback) {
      if(activity != null && !isDone(step)) {
         activity.runOnUiThread(new GuideShowRunnable(activity, step, callback));
      }

   }

   /**
    * This checks only the in-memory map, so it is true for steps displayed during this process,
    * whether or not they were dismissed afterwards.
    */
   public static boolean isShown(GuideStep step) {
      return step != null && !shownGuides.isEmpty() && shownGuides.containsKey(step);
   }

   // Maps each step's ordinal to the case index used by the switches below.
   static int[] getOrdinalMapping() {
      // The array is built lazily without locking, and concurrent first calls build identical
      // arrays. Ordinals with no entry stay 0, which every switch below sends to its default
      // branch.
      int[] mapping = ordinalMapping;
      if(mapping == null) {
         mapping = new int[GuideStep.values().length];

         // Each entry is guarded separately, so if one constant cannot be resolved only that step
         // falls back to 0.
         try {
            mapping[GuideStep.book_shelf_file.ordinal()] = 11;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            mapping[GuideStep.book_shelf_foder.ordinal()] = 12;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            mapping[GuideStep.chapter_download.ordinal()] = 6;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            mapping[GuideStep.edit_nickname.ordinal()] = 8;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            mapping[GuideStep.l2r.ordinal()] = 5;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            mapping[GuideStep.last.ordinal()] = 7;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            mapping[GuideStep.menu.ordinal()] = 2;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            mapping[GuideStep.my_comment.ordinal()] = 9;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            mapping[GuideStep.reward_comment.ordinal()] = 10;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            mapping[GuideStep.shelf.ordinal()] = 1;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            mapping[GuideStep.sliding.ordinal()] = 4;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            mapping[GuideStep.text_viewer.ordinal()] = 3;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            mapping[GuideStep.zero_screen.ordinal()] = 13;
         } catch (NoSuchFieldError ignored) {
         }

         ordinalMapping = mapping;
      }

      return mapping;
   }

   /**
    * Builds the overlay view for a step and, if one is built, makes it focusable and clickable,
    * shows it as a popup over the decor view, records it and saves the step as done. It does not
    * check isDone again, so callers filter first.
    */
   static void displayGuide(Activity activity, GuideStep step, GuideCallback callback) {
      PopupWindow window = null;
      if(activity != null && step != null) {
         View view;
         switch(getOrdinalMapping()[step.ordinal()]) {
         // The shelf and last steps share one overlay. The sync and menu images appear only for
         // the shelf step, and the last-read image appears whenever FileOpener reports a stored
         // position. This matches markShown, which also marks last done when it marks shelf.
         case 1:
         case 7:
            if(activity != null) {
               FrameLayout layout = new FrameLayout(activity);
               view = layout;
               layout.setBackgroundColor(-1526726656);
               int statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);
               if(step == GuideStep.shelf) {
                  ImageView syncImage = new ImageView(activity);
                  syncImage.setImageResource(R.drawable.wizard_sync);
                  SkinManager.getInstance().applySkin(syncImage, false);
                  FrameLayout.LayoutParams syncParams = new FrameLayout.LayoutParams(-2, -2, 51);
                  syncParams.topMargin = statusBarHeight;
                  layout.addView(syncImage, syncParams);
                  ImageView menuImage = new ImageView(activity);
                  menuImage.setImageResource(R.drawable.wizard_menu);
                  SkinManager.getInstance().applySkin(menuImage, false);
                  FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(-2, -2, 53);
                  menuParams.topMargin = statusBarHeight;
                  layout.addView(menuImage, menuParams);
               }

               if(FileOpener.hasStoredPosition()) {
                  ImageView lastImage = new ImageView(activity);
                  lastImage.setImageResource(R.drawable.wizard_last);
                  SkinManager.getInstance().applySkin(lastImage, false);
                  FrameLayout.LayoutParams lastParams = new FrameLayout.LayoutParams(-2, -2, 85);
                  lastParams.rightMargin = ReaderUtils.dpToPixels(5.0F);
                  layout.addView(lastImage, lastParams);
               }
               break;
            }
            view = null;
            break;
         case 2:
            // The menu guide is skipped while the shelf guide is recorded in this process, so the
            // two are not stacked.
            if(!isShown(GuideStep.shelf)) {
               if(activity != null) {
                  RelativeLayout layout = new RelativeLayout(activity);
                  layout.setBackgroundColor(-1526726656);
                  int rightMargin = ReaderUtils.dpToPixels(25.0F);
                  int offset = ReaderUtils.dpToPixels(3.0F);
                  View menuList = activity.findViewById(R.id.list_menu);
                  if(menuList != null && menuList instanceof ListView) {
                     // Child indices 3 and 4 are visible positions in the menu list, and they are
                     // the anchors for the share and Wi-Fi images.
                     View shareItem = ((ListView)activity.findViewById(R.id.list_menu)).getChildAt(3);
                     if(shareItem != null) {
                        int[] location = new int[2];
                        shareItem.getLocationOnScreen(location);
                        ImageView shareImage = new ImageView(activity);
                        shareImage.setImageResource(R.drawable.wizard_share);
                        RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        shareParams.addRule(11);
                        shareParams.rightMargin = rightMargin;
                        // The bottom of the share image sits offset pixels below the bottom of the
                        // item. Example: an item at y=400, height 100, offset 6 and image height
                        // 150 give a top margin of 100 + 400 + 6 - 150 = 356.
                        shareParams.topMargin = shareItem.getMeasuredHeight() + location[1] + offset - BitmapUtils.getResourceSize(R.drawable.wizard_share).height;
                        layout.addView(shareImage, shareParams);
                     }

                     View wifiItem = ((ListView)activity.findViewById(R.id.list_menu)).getChildAt(4);
                     if(wifiItem != null) {
                        int[] location = new int[2];
                        wifiItem.getLocationOnScreen(location);
                        ImageView wifiImage = new ImageView(activity);
                        wifiImage.setImageResource(R.drawable.wizard_wifi);
                        RelativeLayout.LayoutParams wifiParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        wifiParams.addRule(11);
                        // The top of the Wi-Fi image sits offset pixels above the top of its item.
                        wifiParams.topMargin = location[1] - offset;
                        wifiParams.rightMargin = rightMargin;
                        layout.addView(wifiImage, wifiParams);
                     }

                     view = layout;
                     break;
                  }
               }
               view = null;
               break;
            }
            view = null;
            break;
         case 3:
            if(activity != null) {
               LinearLayout layout = new LinearLayout(activity);
               layout.setGravity(Gravity.CENTER);
               boolean leftRight;
               // Page-turn mode 1 selects the left/right layout. Any other mode stacks the three
               // tap areas vertically, and the same test picks the state key in isDone and
               // markShown.
               if(AppSettings.getInstance().getPageTurnMode() == 1) {
                  leftRight = true;
               } else {
                  leftRight = false;
               }

               int orientation;
               if(leftRight) {
                  orientation = 0;
               } else {
                  orientation = 1;
               }

               layout.setOrientation(orientation);
               LinearLayout.LayoutParams areaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
               // Each of the three areas gets weight 1, so they split the screen equally around
               // the two dividers.
               areaParams.weight = 1.0F;
               int dividerWidth;
               if(leftRight) {
                  dividerWidth = 4;
               } else {
                  dividerWidth = -1;
               }

               int dividerHeight;
               if(leftRight) {
                  dividerHeight = -1;
               } else {
                  dividerHeight = 4;
               }

               // Left/right gives dividers 4 px wide that fill the height, and up/down gives
               // dividers 4 px tall that fill the width.
               LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(dividerWidth, dividerHeight);
               ColorDrawable dividerDrawable = new ColorDrawable(-855638017);
               ImageView areaImage = new ImageView(activity);
               areaImage.setBackgroundColor(-1526726656);
               areaImage.setScaleType(ImageView.ScaleType.CENTER);
               int imageRes;
               if(leftRight) {
                  imageRes = R.drawable.wizard_lr_pre;
               } else {
                  imageRes = R.drawable.wizard_ud_pre;
               }

               areaImage.setImageResource(imageRes);
               layout.addView(areaImage, areaParams);
               areaImage = new ImageView(activity);
               areaImage.setBackgroundColor(-1526726656);
               areaImage.setImageDrawable(dividerDrawable);
               layout.addView(areaImage, dividerParams);
               areaImage = new ImageView(activity);
               // The middle (menu) area uses a different background from the two page-turn areas.
               areaImage.setBackgroundColor(-1090519040);
               areaImage.setScaleType(ImageView.ScaleType.CENTER);
               if(leftRight) {
                  imageRes = R.drawable.wizard_lr_menu;
               } else {
                  imageRes = R.drawable.wizard_ud_menu;
               }

               areaImage.setImageResource(imageRes);
               layout.addView(areaImage, areaParams);
               areaImage = new ImageView(activity);
               areaImage.setBackgroundColor(-1526726656);
               areaImage.setImageDrawable(dividerDrawable);
               layout.addView(areaImage, dividerParams);
               areaImage = new ImageView(activity);
               areaImage.setBackgroundColor(-1526726656);
               areaImage.setScaleType(ImageView.ScaleType.CENTER);
               if(leftRight) {
                  imageRes = R.drawable.wizard_lr_next;
               } else {
                  imageRes = R.drawable.wizard_ud_next;
               }

               areaImage.setImageResource(imageRes);
               layout.addView(areaImage, areaParams);
               view = layout;
               break;
            }
            view = null;
            break;
         // The sliding and left-to-right steps build no view, so displayGuide neither records nor
         // marks them. The same applies to steps 8 and 10, which reach the default branch.
         case 4:
            view = null;
            break;
         case 5:
            view = null;
            break;
         case 6:
            if(activity != null) {
               FrameLayout layout = new FrameLayout(activity);
               view = layout;
               layout.setBackgroundColor(-1526726656);
               ImageView downloadImage = new ImageView(activity);
               downloadImage.setImageResource(R.drawable.wizard_chapter_download);
               SkinManager.getInstance().applySkin(downloadImage, false);
               FrameLayout.LayoutParams downloadParams = new FrameLayout.LayoutParams(-2, -2, 53);
               downloadParams.topMargin = StatusBarUtil.getStatusBarHeight(activity);
               layout.addView(downloadImage, downloadParams);
               break;
            }
            view = null;
            break;
         case 9:
            view = createMyCommentGuide(activity);
            break;
         case 11:
            view = createBookShelfGuide(activity, step);
            break;
         case 12:
            view = createBookShelfGuide(activity, step);
            break;
         case 13:
            if(activity != null) {
               FrameLayout layout = new FrameLayout(activity);
               view = layout;
               if(step == GuideStep.zero_screen) {
                  ImageView zeroImage = new ImageView(activity);
                  zeroImage.setImageResource(R.drawable.wizard_zero_screen);
                  SkinManager.getInstance().applySkin(zeroImage, false);
                  FrameLayout.LayoutParams zeroParams = new FrameLayout.LayoutParams(-2, -2, 80);
                  // This centres the image horizontally, less 20 dp. Example: a page width of 1080
                  // gives 540 - dpToPixels(20).
                  zeroParams.leftMargin = (PageSize.getInstance().width >> 1) - ReaderUtils.dpToPixels(20.0F);
                  zeroParams.bottomMargin = (int)ApplicationInit.appContext.getResources().getDimension(R.dimen.wizard_zero_bottom);
                  layout.addView(zeroImage, zeroParams);
               }
               break;
            }
            view = null;
            break;
         default:
            view = null;
            break;
         }

         // Only a built view leads to a recorded holder and a saved done flag.
         if(view != null) {
            if(view != null && step != null) {
               // The view must take focus so GuideKeyListener receives key events while the popup
               // is open.
               view.setFocusable(true);
               view.setFocusableInTouchMode(true);
               view.setOnClickListener(new GuideClickListener(step));
               view.setOnKeyListener(new GuideKeyListener(step));
            }

            HashMap guides = shownGuides;
            // The popup is shown only if the decor view is attached to a window. Otherwise window
            // stays null.
            if(view != null && activity != null && activity.getWindow().getDecorView().getWindowToken() != null) {
               // A width and height of -1 fill the screen, and the true flag makes the popup
               // focusable so it takes input away from the activity.
               window = new PopupWindow(view, -1, -1, true);
               window.setBackgroundDrawable(new ColorDrawable(0));
               window.showAtLocation(activity.getWindow().getDecorView(), 17, 0, 0);
               window.setOnDismissListener(new GuideDismissListener(step));
            }

            // A new holder replaces any earlier one for this step. The step is saved as done even
            // when no popup could be shown.
            guides.put(step, new GuideHolder(activity, step, window, callback));
            markShown(step);
         }
      }

   }

   /**
    * Reports whether a step is saved as done. Each step's cache is read from the preferences only
    * once and is 1 when done.
    */
   public static boolean isDone(GuideStep step) {
      if(step != null) {
         switch(getOrdinalMapping()[step.ordinal()]) {
         case 1:
            if(shelfState == -1) {
               shelfState = loadState(GuideStep.shelf);
            }
            return shelfState == 1;
         case 2:
            if(menuState == -1) {
               menuState = loadState(GuideStep.menu);
            }
            return menuState == 1;
         case 3:
            // The text viewer keeps separate flags for the left/right and up/down layouts, so
            // switching page-turn mode can show this guide again.
            if(AppSettings.getInstance().getPageTurnMode() == 1) {
               if(textViewerLrState == -1) {
                  textViewerLrState = loadState(GuideStep.text_viewer);
               }
               return textViewerLrState == 1;
            }
            if(textViewerUdState == -1) {
               textViewerUdState = loadState(GuideStep.text_viewer);
            }
            return textViewerUdState == 1;
         case 4:
            if(slidingState == -1) {
               slidingState = loadState(GuideStep.sliding);
            }
            return slidingState == 1;
         case 5:
            if(leftToRightState == -1) {
               leftToRightState = loadState(GuideStep.l2r);
            }
            return leftToRightState == 1;
         case 6:
            if(chapterDownloadState == -1) {
               chapterDownloadState = loadState(GuideStep.chapter_download);
            }
            return chapterDownloadState == 1;
         case 7:
            if(shelfLastState == -1) {
               shelfLastState = loadState(GuideStep.last);
            }
            return shelfLastState == 1;
         case 8:
            if(editNicknameState == -1) {
               editNicknameState = loadState(GuideStep.edit_nickname);
            }
            return editNicknameState == 1;
         case 9:
            if(myCommentState == -1) {
               myCommentState = loadState(GuideStep.my_comment);
            }
            return myCommentState == 1;
         case 10:
            if(rewardCommentState == -1) {
               rewardCommentState = loadState(GuideStep.reward_comment);
            }
            return rewardCommentState == 1;
         case 11:
            if(bookShelfFileState == -1) {
               bookShelfFileState = loadState(GuideStep.book_shelf_file);
            }
            return bookShelfFileState == 1;
         case 12:
            if(bookShelfFolderState == -1) {
               bookShelfFolderState = loadState(GuideStep.book_shelf_foder);
            }
            return bookShelfFolderState == 1;
         case 13:
            if(zeroScreenState == -1) {
               zeroScreenState = loadState(GuideStep.zero_screen);
            }
            return zeroScreenState == 1;
         default:
            break;
         }
      }

      // A null or unmapped step counts as not done, so callers go on to show it.
      return false;
   }

   /**
    * Sets the step's cache to 1 and writes it with commit, which writes synchronously. The step
    * must not be null, because its ordinal is read first. An unmapped step commits an empty edit.
    */
   public static void markShown(GuideStep step) {
      SharedPreferences.Editor editor = ApplicationInit.appContext.getSharedPreferences("setting_wizards", Context.MODE_PRIVATE).edit();
      switch(getOrdinalMapping()[step.ordinal()]) {
      case 1:
         shelfState = 1;
         editor.putInt("shelf_wizard", shelfState);
         // Marking the shelf guide also marks the last-read guide when a stored position exists,
         // because the shelf overlay already showed that image.
         if(FileOpener.hasStoredPosition()) {
            shelfLastState = 1;
            editor.putInt("shelf_last_wizard", shelfLastState);
         }
         break;
      case 2:
         menuState = 1;
         editor.putInt("menu_wizard", menuState);
         break;
      case 3:
         if(AppSettings.getInstance().getPageTurnMode() == 1) {
            textViewerLrState = 1;
            editor.putInt("text_viewer_wizard_lr_wizard", textViewerLrState);
            break;
         }
         textViewerUdState = 1;
         editor.putInt("text_viewer_wizard_ud_wizard", textViewerUdState);
         break;
      case 4:
         slidingState = 1;
         editor.putInt("sliding_wizard", slidingState);
         break;
      case 5:
         leftToRightState = 1;
         editor.putInt("left_to_right_wizard", leftToRightState);
         break;
      case 6:
         chapterDownloadState = 1;
         editor.putInt("chapter_download_wizard", chapterDownloadState);
         break;
      case 7:
         shelfLastState = 1;
         editor.putInt("shelf_last_wizard", shelfLastState);
         break;
      case 8:
         editNicknameState = 1;
         editor.putInt("edit_nickname_wizard", editNicknameState);
         break;
      case 9:
         myCommentState = 1;
         editor.putInt("my_comment", myCommentState);
         break;
      case 10:
         rewardCommentState = 1;
         editor.putInt("reward_comment", rewardCommentState);
         break;
      case 11:
         bookShelfFileState = 1;
         editor.putInt("book_shelf_file", bookShelfFileState);
         break;
      case 12:
         bookShelfFolderState = 1;
         editor.putInt("book_shelf_foder", bookShelfFolderState);
         break;
      case 13:
         zeroScreenState = 1;
         editor.putInt("zero_screen", zeroScreenState);
         break;
      default:
         break;
      }

      editor.commit();
   }

   /**
    * Reads the saved flag for a step. A missing key, a null step or an unmapped step gives 0,
    * which means not done.
    */
   private static int loadState(GuideStep step) {
      if(step != null) {
         SharedPreferences preferences = ApplicationInit.appContext.getSharedPreferences("setting_wizards", Context.MODE_PRIVATE);
         switch(getOrdinalMapping()[step.ordinal()]) {
         case 1:
            return preferences.getInt("shelf_wizard", 0);
         case 2:
            return preferences.getInt("menu_wizard", 0);
         case 3:
            // The key depends on the current page-turn mode, so the value read matches the cache
            // that isDone fills.
            return preferences.getInt(AppSettings.getInstance().getPageTurnMode() == 1 ? "text_viewer_wizard_lr_wizard" : "text_viewer_wizard_ud_wizard", 0);
         case 4:
            return preferences.getInt("sliding_wizard", 0);
         case 5:
            return preferences.getInt("left_to_right_wizard", 0);
         case 6:
            return preferences.getInt("chapter_download_wizard", 0);
         case 7:
            return preferences.getInt("shelf_last_wizard", 0);
         case 8:
            return preferences.getInt("edit_nickname_wizard", 0);
         case 9:
            return preferences.getInt("my_comment", 0);
         case 10:
            return preferences.getInt("reward_comment", 0);
         case 11:
            return preferences.getInt("book_shelf_file", 0);
         case 12:
            return preferences.getInt("book_shelf_foder", 0);
         case 13:
            return preferences.getInt("zero_screen", 0);
         default:
            break;
         }
      }

      return 0;
   }

   // The names the shelf and the user screens use for the calls above.

   public static boolean hasShown(GuideStep step) {
      // This reads the in-memory map, while setShown and setDone write the preferences, so calling
      // them does not make this return true.
      return isShown(step);
   }

   public static void setShown(GuideStep step) {
      markShown(step);
   }

   public static void setDone(GuideStep step) {
      markShown(step);
   }

   public static void showWithCallback(Activity activity, GuideStep step, GuideCallback callback) {
      showNow(activity, step, callback);
   }
}
