/*
 * Shows the user's account screen: a two-page pager with profile details and a nickname editor,
 * plus a two-column grid of menu entries built from metadata. onCreate wires the views, calls
 * loadMetaData to show the login panel and the grid, and, for a signed-in session, feeds cached
 * personal data into dataListener before submitting a network request for fresh data. The listener
 * helper classes and the methods here share state through package-visible fields such as
 * personalData, metadatas, editing and the view references. Refresh requests from outside are held
 * as flags and applied in onResume, and finish cancels pending work and releases the loader.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.common.guide.GuideManager;
import com.nd.android.pandareader.common.guide.GuideStep;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.personal.MetaDetail;
import com.nd.android.pandareader.zone.personal.MetaDetailHelper;
import com.nd.android.pandareader.zone.personal.RefreshGroup;
import com.nd.android.pandareader.zone.sessionmanage.SessionInfo;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.login.LoginTask;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.CryptoUtil;
import com.nd.netprotocol.NdAccoundData;
import com.nd.netprotocol.NdPersonalData;
import com.nd.netprotocol.NdSignData;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Future;

import nd.android.support.v4.view.ViewPager;
import nd.android.support.v4.view.ak;

public class UserGradeActivity extends BaseActivity {
	/**
	 * Receives results for request 1001, both the cached copy delivered directly in onCreate and
	 * the network response from future.
	 */
	PullListener dataListener = new UserInfoCallback(this);
	private TextWatcher nicknameWatcher = new LimitTextWatcher(this);
	private ak pageChangeListener = new TabPageChangeListener(this);
	Handler uiHandler = new TextFitHandler(this);
	private RefreshGroup.OnRefreshListener headerRefreshListener = new UserGradeRefreshListener(this);
	private View.OnClickListener itemClickListener = new GradeItemClickListener(this);

	View.OnClickListener clickListener = new UserGradeClickListener(this);

	AsyncTask loadTask;
	/**
	 * metaReady selects the right-button mode in updateRightButton; editing is what makes
	 * submitNickname enforce the 10-character limit.
	 */
	boolean needReload, metaReady, editing;
	RefreshGroup refreshGroup;
	ScrollView scrollView;
	TextView rightButton;

	View bgScroll;
	/**
	 * pagerHeight feeds computeHeaderOffset.
	 */
	int pagerHeight, headerHeight;
	private View detailView;
	View namePanel;
	/**
	 * Size of the default avatar, shrunk by 1dp in each dimension in onCreate and applied to
	 * avatarView's layout params.
	 */
	PageSize avatarBitmap;
	ImageView avatarView;
	TextView nameView;
	ImageView vipView;
	View accountPanel;
	TextView overageView, nicknameView;
	View giftAccountView;
	TextView giftCoinView;
	private View editPanel;
	View pagerLayout;
	ViewPager viewPager;
	private UserGradePagerAdapter pagerAdapter;
	ImageView hintView1, hintView2;
	View wizardView;
	View loginLayout;
	LinearLayout metaLayout;
	View hintEditBg;
	View editWithClean;
	EditText editNickname;
	/**
	 * Measured size of the unselected meta icon; fillMetaLayout re-reads the resource when this is
	 * null, and remote icons are scaled to exactly this size.
	 */
	PageSize unselIcon;
	private PageSize hintIcon;
	TextView noticeView;
	/**
	 * Maps an entry alias to a WeakReference to its inflated item view, so rebuilding the grid
	 * reuses views that are still reachable; once a view is collected it is inflated again.
	 */
	private HashMap iconCache;
	/**
	 * refreshPending is set by markRefresh and newIntentPending by onNewIntent; onResume reads
	 * both, clears them and reloads once.
	 */
	private boolean refreshPending, newIntentPending;
	/**
	 * Network request for personal data submitted in onCreate; finish cancels it if it has not
	 * completed.
	 */
	Future future;
	/**
	 * Resolved lazily by openGiftPage and then reused, so the cached account data is parsed only
	 * until a link is found.
	 */
	String giftUrl;
	ArrayList metadatas;
	NdDataLoader requestManager;
	NdPersonalData personalData;
	NdAccoundData accoundData;
	NdSignData signData;
	int unusedCount;
	DrawableCache imageLoader;

	/**
	 * Finds the gift link in the cached account data (request 1002) and opens it through
	 * MetaDetail; if no link is found, giftUrl stays null and that null is passed on.
	 */
	static void openGiftPage(UserGradeActivity activity) {
		if (activity.giftUrl == null && activity.requestManager != null) {
			String cachePath = activity.requestManager.buildCacheFilePath(RequestType.QT, 1002, null, null);
			activity.accoundData = (NdAccoundData) activity.requestManager.parseResponse(RequestType.QT,
					NdAccoundData.class, cachePath);
			// Only a response with result state 10000 and a non-empty entry list is searched.
			if (activity.accoundData != null && activity.accoundData.resultState == 10000
					&& activity.accoundData.accoundEntryList != null
					&& !activity.accoundData.accoundEntryList.isEmpty()) {
				ArrayList entries = activity.accoundData.accoundEntryList;
				int size = entries.size();
				for (int i = 0; i < size; ++i) {
					NdAccoundData.AccoundEntryList entry = (NdAccoundData.AccoundEntryList) entries.get(i);
					// The first entry whose title contains the gift label wins: its url field is
					// parsed as HTML and the first link's target is taken.
					if (entry.title.contains(activity.getString(R.string.usergrade_gift))) {
						Spanned spanned = Html.fromHtml(entry.url);
						URLSpan[] spans = spanned.getSpans(0, spanned.length(), URLSpan.class);
						if (spans.length > 0) {
							activity.giftUrl = spans[0].getURL();
						}
						// The loop stops at the first matching title even when that entry has no
						// link, so later entries are never checked.
						break;
					}
				}
			}
		}
		MetaDetail.metaAction(activity, activity.giftUrl, true);
	}

	static void showEditAnimation(UserGradeActivity activity) {
		if (activity.editWithClean != null && activity.nicknameView != null) {
			// Pivot is the nickname's horizontal centre as a fraction of the screen width, e.g.
			// left 200, width 160 on a 1080px screen gives (200+80)/1080 ≈ 0.26, used relative to
			// the edit box itself (pivot type 1).
			float width = (activity.nicknameView.getLeft() + activity.nicknameView.getWidth() / 2.0f)
					/ activity.getResources().getDisplayMetrics().widthPixels;
			// Grows the edit box horizontally from 1% to full width while the height stays at full
			// scale.
			ScaleAnimation s = new ScaleAnimation(0.01f, 1.0f, 1.0f, 1.0f, 1, width, 1, 0.5f);
			s.setDuration(200);
			s.setFillAfter(false);
			s.setInterpolator(activity, android.R.anim.decelerate_interpolator);
			s.setAnimationListener(new ShowEditAnimationListener(activity));
			activity.editWithClean.clearAnimation();
			activity.editWithClean.startAnimation(s);
		}
	}

	/**
	 * Validates the typed name before renaming: empty gives a toast, over 10 characters is
	 * rejected only while editing is set, and an unchanged name does nothing; otherwise a waiting
	 * dialog is shown and EditLowResultListener handles the server reply.
	 */
	static void submitNickname(UserGradeActivity activity) {
		if (activity.editNickname != null && activity.nicknameView != null) {
			String oldName = activity.nicknameView.getText().toString();
			String newName = activity.editNickname.getText().toString();
			if (TextUtils.isEmpty(newName)) {
				ToastUtil.showToast(R.string.usergrade_edit_low_limit);
			} else if (newName.length() > 10 && activity.editing) {
				ToastUtil.showToast(R.string.usergrade_edit_large_limit);
			} else if (!newName.equals(oldName)) {
				activity.showWaiting(false, 1);
				MetaDetailHelper.reNickName(activity.requestManager, newName, new EditLowResultListener(activity));
			}
		}
	}

	/**
	 * Rebuilds the entry grid as rows of two cells; synchronized because the item views are shared
	 * through iconCache.
	 */
	synchronized void fillMetaLayout(LinearLayout layout, ArrayList datas) {
		if (layout != null) {
			int childCount = layout.getChildCount();
			// Each old row is emptied first so cached item views lose their parent; Android
			// refuses to add a view that still has one, which would break the reuse below.
			if (childCount > 0) {
				for (int i = 0; i < childCount; ++i) {
					View child = layout.getChildAt(i);
					if (child != null && child instanceof ViewGroup) {
						((ViewGroup) child).removeAllViews();
					}
				}
			}
			layout.removeAllViews();

			if (datas != null) {
				if (!datas.isEmpty()) {
					LinearLayout.LayoutParams lp, lp0;
					FrameLayout.LayoutParams iconP;
					TextView listener;
					NdPersonalData.Entry d;
					View topline;
					int count = datas.size();
					// Row count rounds up, e.g. 5 entries give 3 rows.
					int num = count % 2 == 0 ? count / 2 : count / 2 + 1;
					PageSize action = unselIcon != null ? unselIcon
							: BitmapUtils.getResourceSize(R.drawable.meta_account_unsel);
					// Row height (held in textSize) shares the screen height minus the status bar
					// and 230dp among the rows, clamped to 1.55 to 4 icon heights; e.g. 1920 − 60
					// − 690 = 1170 over 3 rows is 390, clamped to 240 for a 60px icon.
					int textSize = (getResources().getDisplayMetrics().heightPixels - StatusBarUtil
							.getStatusBarHeight(this) - ReaderUtils.dpToPixels(230)) / num;
					if (textSize < (int) (1.55 * (double) action.height)) {
						textSize = (int) (1.55 * (double) action.height);
					} else if (textSize > 4 * action.height) {
						textSize = action.height * 4;
					}
					PageSize pressed = unselIcon != null ? unselIcon
							: BitmapUtils.getResourceSize(R.drawable.meta_account_unsel);
					// Content width is the 18sp label text plus the icon plus 20dp; deltaWidth
					// splits what is left of half the screen evenly, e.g. (540 − 300) / 2 = 120 on
					// each side.
					Paint bm = new Paint();
					bm.setTextSize(ReaderUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18));
					float width = bm.measureText(getString(R.string.usergrade_sms_label));
					int padding = (int) width + pressed.width + ReaderUtils.dpToPixels(20);
					int deltaWidth = (getResources().getDisplayMetrics().widthPixels / 2 - padding) / 2;
					lp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textSize, 1.0F);
					iconP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					iconP.gravity = 51;
					pressed = unselIcon != null ? unselIcon : BitmapUtils.getResourceSize(R.drawable.meta_account_unsel);
					Drawable selected = null;
					PageSize rest = hintIcon != null ? hintIcon : BitmapUtils.getResourceSize(R.drawable.bg_hint);
					// Places the count badge centred on the icon's right edge: left padding plus
					// icon width minus half the badge width.
					iconP.leftMargin = pressed.width + deltaWidth - rest.width / 2;
					pressed = hintIcon != null ? hintIcon : BitmapUtils.getResourceSize(R.drawable.bg_hint);
					// Top margin lifts the badge above the row's vertical middle by its own
					// height, less 4dp.
					iconP.topMargin = textSize / 2 - pressed.height + ReaderUtils.dpToPixels(4);

					// Cell index is row * 2 + cell; with an odd count, the last cell gets an empty
					// LinearLayout with the same weight so the real item keeps half the width.
					for (int row = 0; row < num; ++row) {
						LinearLayout innerLayout = new LinearLayout(this);
						innerLayout.setOrientation(LinearLayout.HORIZONTAL);
						for (int cell = 0; cell < 2; ++cell) {
							int index = row * 2 + cell;
							View in;
							if (index < count) {
								d = (NdPersonalData.Entry) datas.get(index);
								// A cached view is reused only while its weak reference still
								// holds; listener, title, padding and icon are set only when a
								// view is freshly inflated.
								if (iconCache != null && iconCache.get(d.alias) != null
										&& ((Reference) iconCache.get(d.alias)).get() != null) {
									in = (View) ((Reference) iconCache.get(d.alias)).get();
								} else {
									in = View.inflate(this, R.layout.usergrade_item, null);
									if (iconCache != null) {
										iconCache.put(d.alias, new WeakReference(in));
									}
									listener = (TextView) in.findViewById(R.id.selector);
									listener.setOnClickListener(itemClickListener);
									listener.setText(d.title);
									listener.setTextSize(18);
									listener.setPadding(deltaWidth, 0, deltaWidth, 0);
									// An icon resource id of -1 means the icon comes from
									// iconResURL instead.
									if (d.iconResId != -1) {
										listener.setCompoundDrawablesWithIntrinsicBounds(d.iconResId, 0, 0, 0);
										listener.setCompoundDrawablePadding(ReaderUtils.dpToPixels(10));
									} else {
										selected = imageLoader != null ? imageLoader.getDrawable2(d.iconResURL) : null;
										// When the image is not cached yet, it is loaded in the
										// background and AvatarDrawableCallback receives it
										// together with this TextView.
										if (selected == null && imageLoader != null) {
											imageLoader.submitLoad(index, null, d.iconResURL, 0,
													new AvatarDrawableCallback(this, listener));
										} else {
											// A cached remote image is rescaled to unselIcon's
											// size so it matches the resource icons.
											selected = new BitmapDrawable(
													this.getResources(),
													Bitmap.createScaledBitmap(
															((BitmapDrawable) selected).getBitmap(),
															this.unselIcon.width,
															this.unselIcon.height,
															true)
													);
											listener.setCompoundDrawablesWithIntrinsicBounds(selected, null,
													null, null);

											listener.setCompoundDrawablePadding(ReaderUtils.dpToPixels(10));
										}
									}
								}
								// Tag, count badge and divider are set on every pass, reused views
								// included, because the entry data may have changed.
								View selectorView = in.findViewById(R.id.selector);
								selectorView.setTag(d);

								listener = (TextView) in.findViewById(R.id.num);
								listener.setText(String.valueOf(d.noCount));
								// INVISIBLE rather than GONE keeps the badge's space when the
								// count is zero.
								listener.setVisibility(d.noCount != 0 ? View.VISIBLE : View.INVISIBLE);
								listener.setLayoutParams(iconP);

								topline = in.findViewById(R.id.line_right);
								// The right divider shows only in the left column (even index).
								topline.setVisibility((index + 1) % 2 != 0 ? View.VISIBLE : View.GONE);
								SkinManager.getInstance().applySkin(selectorView, 66, false);
							} else {
								in = new LinearLayout(this);
							}
							innerLayout.addView(in, lp);
						}
						layout.addView(innerLayout, lp0);
					}
				}
			}
		}
		// The comment guide is requested after every rebuild, even when layout is null.
		GuideManager.show(UserGradeActivity.this, GuideStep.my_comment);
	}

	/**
	 * Closes the nickname editor. Without animation it resets the editor, notice and background at
	 * once and clears editing; with animation it shrinks the box toward the nickname and hands
	 * to_modify to HideEditAnimationListener.
	 */
	void setEditMode(boolean to_modify, boolean animate) {
		if (editWithClean != null && nicknameView != null) {
			ReaderUtils.hideSoftKeyboard(editWithClean);

			if (!animate) {
				if (editNickname != null) {
					editNickname.clearFocus();
				}
				if (hintEditBg != null) {
					hintEditBg.setVisibility(View.INVISIBLE);
				}
				if (noticeView != null) {
					noticeView.setTextColor(getResources().getColor(R.color.common_white));
					noticeView.setText(R.string.usergrade_edit_limit);
					noticeView.setVisibility(View.GONE);
				}
				if (editWithClean != null) {
					editWithClean.clearAnimation();
					editWithClean.setVisibility(View.INVISIBLE);
				}
				editing = false;
			} else {
				// Same pivot calculation as showEditAnimation, so the editor collapses back to
				// where it opened.
				float width = (float) (nicknameView.getLeft() + nicknameView.getWidth() / 2.0f)
						/ getResources().getDisplayMetrics().widthPixels;
				ScaleAnimation s = new ScaleAnimation(1.0f, 0.01f, 1.0f, 1.0f, 1, width, 1, 0.5f);
				s.setDuration(200);
				s.setFillAfter(false);
				s.setInterpolator(this, android.R.anim.accelerate_interpolator);
				s.setAnimationListener(new HideEditAnimationListener(this, to_modify));
				editWithClean.clearAnimation();
				editWithClean.startAnimation(s);
			}
		}
	}

	/**
	 * Integer arithmetic, e.g. pagerHeight 380 and height 100 give −380*4/19 − 50 = −80 − 50 =
	 * −130.
	 */
	static int computeHeaderOffset(UserGradeActivity activity, int height) {
		return -activity.pagerHeight * 4 / 19 - height / 2;
	}

	// Finishes the activities stacked above the user grade screen.
	public static void backToUserGrade() {
		// The loop is bounded by the stack size read at the start and stops at the first
		// UserGradeActivity; a null top entry is not removed and just uses up one step.
		int count = ActivityStack.getInstance().getActivityCount();
		for (int i = 0; i < count; ++i) {
			Activity activity = ActivityStack.getInstance().getTopActivity();
			if (activity != null) {
				if (activity instanceof UserGradeActivity) {
					return;
				}
				ActivityStack.getInstance().removeTopActivity();
				activity.finish();
			}
		}
	}

	/**
	 * Shows the login panel and the entry grid, hides the pager, and sets metaReady so the right
	 * button shows recharge.
	 */
	private void loadMetaData() {
		metadatas = MetaDetailHelper.getMetadatas(null);
		metaReady = true;
		updateRightButton(metaReady);
		if (refreshGroup != null) {
			refreshGroup.hideErrorView();
			refreshGroup.setMode(0);
		}
		if (bgScroll != null) {
			bgScroll.setVisibility(View.VISIBLE);
		}
		if (scrollView != null) {
			scrollView.setVisibility(View.VISIBLE);
		}
		if (pagerLayout != null) {
			pagerLayout.setVisibility(View.INVISIBLE);
		}
		if (loginLayout != null) {
			loginLayout.setVisibility(View.VISIBLE);
		}
		fillMetaLayout(metaLayout, metadatas);
	}

	static void showEditNicknameGuide(UserGradeActivity activity) {
		// GuideManager records the step, so the overlay appears at most once; tapping it runs
		// HideViewClickListener.
		if (!GuideManager.hasShown(GuideStep.edit_nickname)) {
			activity.wizardView = activity.findViewById(R.id.wizard_edit_nickname);
			activity.wizardView.setBackgroundColor(-1526726656);
			activity.wizardView.setVisibility(View.VISIBLE);
			activity.wizardView.setOnClickListener(new HideViewClickListener(activity));
			GuideManager.setShown(GuideStep.edit_nickname);
		}
	}

	/**
	 * Only flags the activity; the refresh happens in its next onResume.
	 */
	public static void markRefresh() {
		BaseActivity b = ActivityStack.getInstance().findMatchingActivity(new UserGradeActivityFilterA());
		if (b != null && b instanceof UserGradeActivity) {
			((UserGradeActivity) b).refreshPending = true;
		}
	}

	/**
	 * Unlike markRefresh, this refreshes the matching activity immediately.
	 */
	public static void refreshFromOutside() {
		BaseActivity b = ActivityStack.getInstance().findMatchingActivity(new UserGradeActivityFilterB());
		if (b != null && b instanceof UserGradeActivity) {
			((UserGradeActivity) b).refresh(true);
		}
	}

	final void updateRightButton(boolean metaReady2) {
		if (rightButton != null) {
			// Recharge is shown when signed out or when metaReady is set; the sign-in gift label
			// only for a signed-in user with metaReady false.
			if (!SessionManager.isLoggedIn() || metaReady2) {
				rightButton.setText(R.string.usergrade_recharge);
				rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				rightButton.setVisibility(View.VISIBLE);
			} else {
				rightButton.setText(R.string.usergrade_sign);
				rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sign_gift, 0, 0, 0);
				rightButton.setVisibility(View.VISIBLE);
			}
		}
		SkinManager.getInstance().applySkin(rightButton, 72, false);
	}

	final void setHeaderTextColor(boolean gray) {
		if (refreshGroup != null) {
			if (gray) {
				refreshGroup.setHeaderTextViewColor(getResources().getColor(R.color.light_gray));
			} else {
				refreshGroup.setHeaderTextViewColor(getResources().getColor(R.color.common_white));
			}
		}
	}

	/**
	 * Triggers the header refresh listener directly, as if the user had pulled. It is ignored
	 * while a header refresh or a waiting dialog is already active, though mode 3 is set
	 * regardless.
	 */
	public final void refresh(boolean onlyNetData) {
		if (refreshGroup != null) {
			refreshGroup.setMode(3);
			if (!refreshGroup.isHeaderViewRefresh() && !isWaiting() && headerRefreshListener != null) {
				// An open editor is closed without animation and the pager returns to the details
				// page before reloading.
				if (editWithClean != null && editWithClean.getVisibility() == View.VISIBLE) {
					setEditMode(false, false);
				}
				if (viewPager != null) {
					viewPager.setCurrentItem(0);
				}
				// The waiting dialog appears when fresh network data is demanded or nothing has
				// been shown yet.
				if (onlyNetData || personalData == null) {
					showWaiting(false, 1);
				}
				headerRefreshListener.onRefresh();
			}
		}
	}

	/**
	 * Returns false when it has just hidden the wizard, i.e. the click was used up dismissing it;
	 * true otherwise.
	 */
	public final boolean consumeWizardClick() {
		boolean ret = true;
		if (wizardView != null && wizardView.getVisibility() == View.VISIBLE) {
			wizardView.setVisibility(View.GONE);
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch dismisses the wizard, and the event is still passed on.
		if (wizardView != null && wizardView.getVisibility() == View.VISIBLE) {
			wizardView.setVisibility(View.GONE);
		}
		return super.dispatchTouchEvent(ev);

	}

	@Override
	public void finish() {
		super.finish();
		hideWaiting();
		// Pending work is cancelled and the loader released so no callback arrives after the
		// activity ends.
		if (future != null && !future.isDone()) {
			future.cancel(true);
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (requestManager != null) {
			requestManager.release();
			requestManager = null;
		}
		if (metadatas != null) {
			metadatas.clear();
			metadatas = null;
		}
		if (imageLoader != null) {
			imageLoader.cancel();
		}
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.usergrade;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Request 1 returns the account and password from the login screen; the password is
			// encrypted before being stored in the SessionInfo that LoginTask signs in with.
			if (resultCode == RESULT_OK && data != null) {
				try {
					String account = data.getStringExtra("GetResult");
					String password = data.getStringExtra("GetPassword");
					SessionInfo info = new SessionInfo();
					info.setAccount(account);
					info.setPassword(CryptoUtil.getInstance().encrypt("n7=7=7d", password));
					info.setLogin(1);
					info.setRemember(1);
					info.setFlag(1);
					new LoginTask(this, info, false).execute();
				} catch (Exception e) {
					LogUtils.error(e);
				}
				break;
			}
			// The registration signed the new account in itself and handed nothing back: as after
			// the login page (request 1100), a signed-in user gets the logged-in layout.
		case 1100:
			if (resultCode == RESULT_OK && SessionManager.isLoggedIn()) {
				refresh(true);
			}
			break;
		// Request 1000 returns from a meta detail page: a message page with need_notify triggers a
		// partial refresh.
		case 1000:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String temp = data.getStringExtra("meta");
					if (!TextUtils.isEmpty(temp)
							&& MetaDetail.Meta.valueOf(temp) == MetaDetail.Meta.message
							&& data.getBooleanExtra("need_notify", false)) {
						refresh(false);
					}
				}
				break;
			} else if (resultCode == 1 && data != null && data.getBooleanExtra("logout", false)) {
				needReload = true;
				personalData = null;
				setEditMode(false, false);
				if (refreshGroup != null) {
					refreshGroup.setMode(0);
				}
				loadMetaData();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * requestWindowFeature runs before setContentView, as Android requires, and every view lookup
	 * comes after the content is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usergrade_layout);
		requestManager = new NdDataLoader();
		imageLoader = new DrawableCache();
		needReload = false;
		avatarBitmap = BitmapUtils.getResourceSize(R.drawable.default_big_avatar);
		// The avatar is 1dp smaller than the default image in each dimension.
		avatarBitmap.height -= ReaderUtils.dpToPixels(1);
		avatarBitmap.width -= ReaderUtils.dpToPixels(1);
		unselIcon = BitmapUtils.getResourceSize(R.drawable.meta_account_unsel);
		hintIcon = BitmapUtils.getResourceSize(R.drawable.bg_hint);
		iconCache = new HashMap();
		editing = false;
		refreshPending = false;
		newIntentPending = false;
		View topBar = findViewById(R.id.layout_top);
		TextView title = (TextView) topBar.findViewById(R.id.name_label);
		title.setText(R.string.usergrade_label);
		// The back arrow is hidden; leaving the screen is handled in onKeyDown.
		topBar.findViewById(R.id.common_back).setVisibility(View.GONE);
		rightButton = (TextView) topBar.findViewById(R.id.right_view);
		rightButton.setBackgroundResource(R.drawable.btn_topbar_edge_selector);
		metaReady = true;
		updateRightButton(metaReady);
		rightButton.setOnClickListener(clickListener);
		bgScroll = findViewById(R.id.bg_scroll);
		bgScroll.getViewTreeObserver().addOnGlobalLayoutListener(new UserGradeLayoutListener(this));
		refreshGroup = (RefreshGroup) findViewById(R.id.refreshGroup);
		refreshGroup.setMode(3);
		refreshGroup.setHeaderImageView(R.drawable.tag_scroll_orientation_down_2);
		refreshGroup.hideErrorView();
		refreshGroup.setOnHeaderViewRefreshListener(headerRefreshListener);
		setHeaderTextColor(false);
		scrollView = (ScrollView) findViewById(R.id.sv_more);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalFadingEdgeEnabled(false);
		scrollView.setVisibility(View.INVISIBLE);
		// The details and edit panels are inflated separately and become pager pages 0 and 1 in
		// that order; hintView1 and hintView2 mark the selected page.
		detailView = View.inflate(this, R.layout.usergrade_detail, null);
		avatarView = (ImageView) detailView.findViewById(R.id.avatar);

		ViewGroup.LayoutParams lp = avatarView.getLayoutParams();
		lp.height = avatarBitmap.height;
		lp.width = avatarBitmap.width;

		avatarView.setLayoutParams(lp);
		namePanel = detailView.findViewById(R.id.panel_name);
		namePanel.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutWidthListener(this));
		nameView = (TextView) namePanel.findViewById(R.id.name);
		vipView = (ImageView) namePanel.findViewById(R.id.vip);
		vipView.setOnClickListener(clickListener);
		accountPanel = detailView.findViewById(R.id.panel_account);
		accountPanel.setOnClickListener(clickListener);
		overageView = (TextView) detailView.findViewById(R.id.overage);
		giftAccountView = detailView.findViewById(R.id.gift_account);
		giftAccountView.setOnClickListener(clickListener);
		giftCoinView = (TextView) detailView.findViewById(R.id.gift_coin);
		editPanel = View.inflate(this, R.layout.usergrade_edit, null);
		nicknameView = (TextView) editPanel.findViewById(R.id.nickname);
		nicknameView.setOnClickListener(clickListener);

		pagerLayout = findViewById(R.id.layout_pager);
		hintView1 = (ImageView) pagerLayout.findViewById(R.id.hint_1);
		hintView1.setSelected(true);
		hintView2 = (ImageView) pagerLayout.findViewById(R.id.hint_2);
		hintView2.setSelected(false);
		ArrayList pages = new ArrayList();
		pages.add(detailView);
		pages.add(editPanel);
		viewPager = (ViewPager) pagerLayout.findViewById(R.id.pager);
		pagerAdapter = new UserGradePagerAdapter(this, this);
		pagerAdapter.setPageViews(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(pageChangeListener);


		loginLayout = findViewById(R.id.layout_login);
		loginLayout.findViewById(R.id.meta_login).setOnClickListener(clickListener);
		loginLayout.findViewById(R.id.meta_register).setOnClickListener(clickListener);
		metaLayout = (LinearLayout) findViewById(R.id.layout_meta);

		hintEditBg = findViewById(R.id.hint_edit_bg);
		hintEditBg.setVisibility(View.INVISIBLE);
		hintEditBg.setOnClickListener(clickListener);

		editWithClean = findViewById(R.id.edit_with_clean);
		editWithClean.setOnClickListener(clickListener);
		editWithClean.setVisibility(View.INVISIBLE);

		findViewById(R.id.clean_btn).setOnClickListener(clickListener);
		noticeView = (TextView) findViewById(R.id.notice);
		noticeView.setTextColor(getResources().getColor(R.color.common_white));
		noticeView.setText(R.string.usergrade_edit_limit);
		noticeView.setVisibility(View.GONE);

		editNickname = (EditText) findViewById(R.id.edit_view);
		editNickname.addTextChangedListener(nicknameWatcher);

		// The login panel is shown first; for a signed-in user, the cached personal data is then
		// delivered through dataListener.
		loadMetaData();
		if (SessionManager.isLoggedIn() && requestManager != null) {
			if (refreshGroup != null) {
				refreshGroup.setMode(3);
			}
			String cachePath = requestManager.buildCacheFilePath(RequestType.QT, 1001, null, null);
			NdPersonalData personalInfo = (NdPersonalData) requestManager.parseResponse(RequestType.QT,
					NdPersonalData.class, cachePath);
			if (dataListener != null && personalInfo != null) {
				dataListener.onPulled(1001, personalInfo, null);
			}
			needReload = true;
			// Because needReload is set just before, this condition is always true and the network
			// request is submitted for every signed-in start, using the same cachePath as the
			// cached read.
			if (personalInfo == null || needReload) {
				String personalPath = MetaDetailHelper.getUrl(1001, null, null);
				future = requestManager.submitTask(RequestType.QT,
						1001, personalPath, NdPersonalData.class,
						null, cachePath, this.dataListener, true);
				showWaiting(false, 1);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imageLoader != null) {
			// Drops the image caches held by the loader once the activity is destroyed.
			imageLoader.clearCaches();
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open editor with animation; otherwise, inside the activity
			// group, returning false leaves the key to the parent.
			if (editWithClean != null && editWithClean.getVisibility() == View.VISIBLE) {
				setEditMode(false, true);
			} else {
				if (isInPandareaderActivityGroup()) {
					result = false;
				} else {
					// Outside the group the activity finishes itself, and the key is still
					// reported as unhandled.
					finish();
					result = false;
				}
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		newIntentPending = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.stopSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both flags are read and cleared before acting, so each mark or new intent causes one
		// reload: a refresh when signed in, otherwise the login panel.
		boolean reload = newIntentPending || refreshPending;
		newIntentPending = false;
		refreshPending = false;
		if (reload) {
			if (SessionManager.isLoggedIn()) {
				refresh(false);
			} else {
				loadMetaData();
			}
		}
		// Starts the analytics session that onPause stops.
		AnalyticsHelper.startSession(this);

	}

	@Override
	public void onSkinChanged(boolean byShake) {
		super.onSkinChanged(byShake);
	}
}
