/*
 * Shows an account detail page with a coin table, a points table and an optional reward-coin row,
 * loaded from the network under a pull-to-refresh header. onCreate builds the views, picks the
 * request code and submits a load through the inherited loader; the refresh listener submits the
 * same load again. retractListener gets either parsed NdAccoundData or a failure. On success it
 * refills the entry lists, rebuilds the panels and starts a thread that fetches the reward-coin
 * record and posts it back to the UI thread. The pending future and the isOverdue flag are shared
 * by submit, callbacks and destroy.
 */
package com.nd.android.pandareader.zone.personal;

import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.common.view.CaptionTextHelper;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdAccoundData;
import com.nd.netprotocol.NdPersonalData;
import com.nd.netprotocol.netreader.NetReader;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class AccountMetaDetail extends MetaDetail {

	ScrollView sv_more;
	NdAccoundData ndAccoundData;
	LinearLayout panel_account;
	LinearLayout title_reward_coin;
	LinearLayout panel_reward_coin;
	LinearLayout panel_point;
	protected View panelMetaDetail;
	Button btn_bottom;

	/**
	 * Pull-to-refresh container; its header listener starts reloads and the error view replaces
	 * the content when nothing could be shown.
	 */
	RefreshGroup refreshGroup;
	/**
	 * Handle of the pending load, kept so a new refresh or destroy can cancel it; cleared once
	 * onPulled finishes.
	 */
	Future future;

	/**
	 * Raw lists of NdAccoundData.AccoundEntryList and NdAccoundData.IntegralEntry items; they
	 * persist across loads and feed the table builders.
	 */
	ArrayList accountEntryList;
	ArrayList pointsEntryList;

	TextView tv_total;

	private TextView tv_account;
	private TextView title_point;
	private String account;

	/**
	 * Set just before each submit and reset in both callbacks; while set, onPulled clears the old
	 * entries so a reload replaces the tables instead of appending to them.
	 */
	boolean isOverdue;
	/**
	 * Request code for the load: -1 unless onCreate switches it to 1002 for the auto template.
	 */
	int qt = -1;

	private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener = new RefreshGroup.OnRefreshListener() {

		@Override
		public void onScrollChanged(int scrollY) {

		}

		@Override
		public void onRefresh() {

			// A still-running earlier load is cancelled first, so its callback cannot fill the
			// tables after the newer one.
			if (future != null && !future.isDone()) {
				future.cancel(true);
				future = null;
			}

			if (mMetaDetailPullover != null) {
				mMetaDetailPullover.cancel();
			} else {
				// Without the loader (none made, or released at destroy) nothing can be asked, so the
				// refresh ends here.
				refreshGroup.doHeaderViewRefreshComplete();
				return;
			}

			// Marks this load as a full replacement; the flag is also passed to submitTask.
			isOverdue = true;
			String sUrl = MetaDetailHelper.getUrl(qt, metaEntry, null);
			String sCacheFile = NdDataLoader.buildCacheFilePath(RequestType.QT,
					qt, null, null);
			future = mMetaDetailPullover.submitTask(RequestType.QT, qt, sUrl,
					NdAccoundData.class, null, sCacheFile, retractListener,
					isOverdue);
		}

	};

	public AccountMetaDetail() {

	}

	private void initData() {
		ndAccoundData = null;

		accountEntryList = new ArrayList();

		isOverdue = false;
		pointsEntryList = new ArrayList();

	}

	private void initView() {
		panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_1,
				null);
		sv_more = (ScrollView) panelMetaDetail.findViewById(R.id.sv_more);
		sv_more.setVisibility(View.GONE);

		refreshGroup = (RefreshGroup) panelMetaDetail
				.findViewById(R.id.refreshGroup);
		// Mode value and hidden error view are the starting state; the error view only appears
		// through showErrorView.
		refreshGroup.setMode(3);
		refreshGroup.hideErrorView();
		refreshGroup
				.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);

		tv_account = (TextView) panelMetaDetail.findViewById(R.id.tv_account);
		// No saved account gives an empty label rather than a null text.
		tv_account.setText(!TextUtils.isEmpty(this.account) ? this.account : "");
		tv_total = (TextView) panelMetaDetail.findViewById(R.id.tv_total);

		panel_account = (LinearLayout) panelMetaDetail
				.findViewById(R.id.panel_account);

		btn_bottom = (Button) panelMetaDetail.findViewById(R.id.btn_bottom);
		btn_bottom.setText(R.string.usergrade_account_btn);
		btn_bottom.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.icon_recharge, 0, 0, 0);
		final int gapDrawableTextDip = 5;
		int gapDrawableText = com.nd.android.pandareader.util.ReaderUtils
				.dpToPixels(gapDrawableTextDip);
		btn_bottom.setCompoundDrawablePadding(gapDrawableText);
		// The recharge button stays hidden until a load succeeds with resultState 10000.
		btn_bottom.setVisibility(View.GONE);
		btn_bottom.setOnClickListener(listener);

		title_point = (TextView) panelMetaDetail.findViewById(R.id.title_point);
		title_point.setText(activity
				.getString(R.string.usergrade_points_label));
		panel_point = (LinearLayout) panelMetaDetail
				.findViewById(R.id.panel_point);

		title_reward_coin = (LinearLayout) panelMetaDetail
				.findViewById(R.id.title_reward_coin);
		panel_reward_coin = (LinearLayout) panelMetaDetail
				.findViewById(R.id.panel_reward_coin);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_bottom:
				NdActionHelper.create(activity).goToRecharge();
				break;
			}
		}

	};

	/**
	 * True when the estimated row width exceeds the screen width or falls short of it by under 3
	 * pixels. Example: total 718, screen 720 gives a gap of 2, so true; total 700 gives a gap of
	 * 20, so false. Callers then stack the row vertically.
	 */
	private final boolean rangeMarginError(final int orgSize,
			final int conSize) {
		return orgSize > conSize || (orgSize <= conSize && (conSize - orgSize) < 3);
	}

	/**
	 * Only on the one matched device model do caption views lose their single-line limit;
	 * protected so a subclass can widen the check.
	 */
	protected boolean isNeedToAdapt() {
		if ("MI 1SC".equals(Build.MODEL)) {
			return true;
		}

		return false;
	}

	/**
	 * Rebuilds the coin table from scratch: old rows are removed first, so repeated calls never
	 * duplicate rows. A null or empty list leaves the panel empty with its background unchanged.
	 * Three entries give three rows and two 1-pixel dividers, five children in all.
	 */
	final synchronized void createAccountTableLayout(LinearLayout tableParent,
			final ArrayList _list) {

		if (null == tableParent) {
			return;
		}

		tableParent.removeAllViews();

		if (null == _list || _list.isEmpty()) {
			return;
		}

		tableParent.setBackgroundResource(R.drawable.item_radius_bg);

		final int _size = _list.size();

		LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < _size; i++) {

			NdAccoundData.AccoundEntryList accoundEntry = (NdAccoundData.AccoundEntryList) _list
					.get(i);

			View _rootView = View.inflate(activity, R.layout.meta_account_item,
					null);
			TextView tv_name = (TextView) _rootView.findViewById(R.id.name);
			tv_name.setText(accoundEntry.title);
			// Titles containing the gift label get the gift-coin icon; others keep the layout's
			// default image.
			if (accoundEntry.title.contains(activity
					.getString(R.string.usergrade_gift))) {
				ImageView imgv = (ImageView) _rootView.findViewById(R.id.imgv);
				imgv.setImageResource(R.drawable.gift_coin);
			}
			TextView tv_coin = (TextView) _rootView.findViewById(R.id.coin);
			// The coin is shown as a whole number through the int cast.
			int coin_temp = (int) (accoundEntry.coin);
			tv_coin.setText(Integer.toString(coin_temp));
			SkinManager.getInstance().applySkin(tv_coin, false);

			TextView tv_url = (TextView) _rootView.findViewById(R.id.url);
			if (!TextUtils.isEmpty(accoundEntry.url)) {
				if (isNeedToAdapt()) {
					tv_url.setSingleLine(false);
				}
				tv_url.setVisibility(View.VISIBLE);
				CaptionTextHelper.setCaption(activity, tv_url, accoundEntry.url);
				// Estimates the full row width: measured name, icon, coin and caption text, plus
				// four spacing units of 10 dip and two of 5 dip. If that reaches the screen width,
				// the caption's parent is made vertical so the caption wraps below instead of
				// being squeezed.
				final int nRV = android.util.TypedValue.COMPLEX_UNIT_DIP;
				String _sDesc = tv_name.getText().toString();
				int nNameWidth = (int) (tv_name.getPaint()
						.measureText(_sDesc) + 0.5);
				int nIconWidth = (int) (ApplicationInit.appContext
						.getResources().getDimension(R.dimen.size_meta_coin) + 0.5);
				_sDesc = tv_coin.getText().toString();
				int nCoinWidth = (int) (tv_coin.getPaint().measureText(_sDesc) + 0.5);
				_sDesc = tv_url.getText().toString();
				int nUrlWidth = (int) (tv_url.getPaint().measureText(_sDesc) + 0.5);
				int nSpaceWidth_1dp = (int) (com.nd.android.pandareader.util.ReaderUtils
						.applyDimension(nRV, 10.0f) + 0.5);
				int nTotalMargin = 4 * nSpaceWidth_1dp;
				final int nSpaceWidth_5dip = (int) (com.nd.android.pandareader.util.ReaderUtils
						.applyDimension(nRV, 5.0f) + 0.5);
				nTotalMargin += (2 * nSpaceWidth_5dip);

				nTotalMargin += (nNameWidth + nIconWidth + nCoinWidth + nUrlWidth);
				final int nScreenWidth = ApplicationInit.appContext
						.getResources().getDisplayMetrics().widthPixels;
				if (rangeMarginError(nTotalMargin, nScreenWidth)) {
					View _par = (View) tv_url.getParent();
					// Orientation can change only when the caption sits directly inside a
					// LinearLayout; otherwise the row is left as inflated.
					if (null != _par && (_par instanceof LinearLayout)) {
						LinearLayout _lin = (LinearLayout) _par;
						_lin.setOrientation(LinearLayout.VERTICAL);
					}
				}
			} else {
				tv_url.setVisibility(View.GONE);

			}
			tableParent.addView(_rootView, _params);

			// Dividers go only between rows, never after the last one.
			if (i < (_size - 1)) {
				LinearLayout _line = new LinearLayout(activity);
				_line.setBackgroundResource(R.drawable.line_v);
				_line.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 1));

				tableParent.addView(_line);
			}

		}

	}

	/**
	 * Same rebuild and divider rules as the coin table, but each row shows a points entry's title
	 * and grade, with no icon or coin column.
	 */
	final synchronized void createPointsTableLayout(LinearLayout tableParent,
			final ArrayList _list) {

		if (null == tableParent) {
			return;
		}

		tableParent.removeAllViews();

		if (null == _list || _list.isEmpty()) {
			return;
		}

		tableParent.setBackgroundResource(R.drawable.item_radius_bg);

		final int _size = _list.size();
		LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < _size; i++) {

			NdAccoundData.IntegralEntry integralEntry = (NdAccoundData.IntegralEntry) _list
					.get(i);

			View _rootView = View.inflate(activity,
					R.layout.meta_points_item, null);

			TextView tv_title = (TextView) _rootView.findViewById(R.id.title);
			String _sTitle = integralEntry.title;
			String _sGrade = integralEntry.grade;
			// Title and grade share one text in two colours. Example: title "Level " and grade "5"
			// give a gray span over 0–6 and a black span over 6–7.
			String s = _sTitle + _sGrade;
			SpannableString sp = new SpannableString(s);
			ForegroundColorSpan _span_1 = new ForegroundColorSpan(
					ApplicationInit.appContext.getResources().getColor(
							R.color.uniform_dark_gray));

			ForegroundColorSpan _span_2 = new ForegroundColorSpan(
					ApplicationInit.appContext.getResources().getColor(
							R.color.common_black));
			sp.setSpan(_span_1, 0, _sTitle.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(
					_span_2,
					_sTitle.length(),
					(_sTitle + _sGrade).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tv_title.setText(sp);

			TextView tv_url = (TextView) _rootView.findViewById(R.id.url);
			if (!TextUtils.isEmpty(integralEntry.url)) {

				if (isNeedToAdapt()) {
					tv_url.setSingleLine(false);
				}
				tv_url.setVisibility(View.VISIBLE);

				CaptionTextHelper.setCaption(activity, tv_url,
						integralEntry.url);

				final int nRV = android.util.TypedValue.COMPLEX_UNIT_DIP;
				String _sDesc = tv_title.getText().toString();
				int nNameWidth = (int) (tv_title.getPaint()
						.measureText(_sDesc) + 0.5);
				_sDesc = tv_url.getText().toString();
				int nUrlWidth = (int) (tv_url.getPaint().measureText(_sDesc) + 0.5);
				int nSpaceWidth_1dp = (int) (com.nd.android.pandareader.util.ReaderUtils
						.applyDimension(nRV, 10.0f) + 0.5);
				// Width estimate here counts only the styled title, the caption and four 10-dip
				// spacing units, since these rows have no icon or coin.
				int nTotalMargin = 4 * nSpaceWidth_1dp;
				nTotalMargin += (nNameWidth + nUrlWidth);
				final int nScreenWidth = ApplicationInit.appContext
						.getResources().getDisplayMetrics().widthPixels;
				if (rangeMarginError(nTotalMargin, nScreenWidth)) {
					View _par = (View) tv_url.getParent();
					if (null != _par && (_par instanceof LinearLayout)) {
						LinearLayout _lin = (LinearLayout) _par;
						_lin.setOrientation(LinearLayout.VERTICAL);
					}
				}

			} else {
				tv_url.setVisibility(View.GONE);
			}

			tableParent.addView(_rootView, _params);

			if (i < (_size - 1)) {
				LinearLayout _line = new LinearLayout(activity);
				_line.setBackgroundResource(R.drawable.line_v);
				_line.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 1));

				tableParent.addView(_line);
			}

		}

	}

	/**
	 * Builds the single reward-coin row from getRewardCoinInfo's parts: index 0 is the name, 1 the
	 * coin text, 2 an optional caption. Fewer than two parts leave the panel untouched. Unlike the
	 * coin table, the caption's link goes through metaAction, and no divider is added.
	 */
	final synchronized void createRewardCoinLayout(LinearLayout tableParent,
			final String[] _list) {

		if (null == tableParent || _list == null || _list.length < 2) {
			return;
		}

		tableParent.removeAllViews();
		tableParent.setBackgroundResource(R.drawable.item_radius_bg);

		// Fixed at one row, so the loop runs once.
		final int _size = 1;
		LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < _size; i++) {

			View _rootView = View.inflate(activity, R.layout.meta_account_item,
					null);
			TextView tv_name = (TextView) _rootView.findViewById(R.id.name);
			tv_name.setText(_list[0]);
			ImageView imgv = (ImageView) _rootView.findViewById(R.id.imgv);
			imgv.setImageResource(R.drawable.gift_coin);

			TextView tv_coin = (TextView) _rootView.findViewById(R.id.coin);
			tv_coin.setText(_list[1]);
			SkinManager.getInstance().applySkin(tv_coin, false);
			TextView tv_url = (TextView) _rootView.findViewById(R.id.url);
			if (_list.length > 2 && !TextUtils.isEmpty(_list[2])) {
				if (isNeedToAdapt()) {
					tv_url.setSingleLine(false);
				}
				tv_url.setVisibility(View.VISIBLE);
				CaptionTextHelper.setCaption(activity, tv_url, _list[2],
						new SimpleUrlSpan.OnUrlClickListener() {
							@Override
							public void onClick(String szUrl, View view) {
								metaAction(activity, szUrl, true);
							}
						});

				final int nRV = android.util.TypedValue.COMPLEX_UNIT_DIP;
				String _sDesc = tv_name.getText().toString();
				int nNameWidth = (int) (tv_name.getPaint()
						.measureText(_sDesc) + 0.5);
				int nIconWidth = (int) (ApplicationInit.appContext
						.getResources().getDimension(R.dimen.size_meta_coin) + 0.5);
				_sDesc = tv_coin.getText().toString();
				int nCoinWidth = (int) (tv_coin.getPaint().measureText(_sDesc) + 0.5);
				_sDesc = tv_url.getText().toString();
				int nUrlWidth = (int) (tv_url.getPaint().measureText(_sDesc) + 0.5);
				int nSpaceWidth_1dp = (int) (com.nd.android.pandareader.util.ReaderUtils
						.applyDimension(nRV, 10.0f) + 0.5);
				int nTotalMargin = 4 * nSpaceWidth_1dp;
				final int nSpaceWidth_5dip = (int) (com.nd.android.pandareader.util.ReaderUtils
						.applyDimension(nRV, 5.0f) + 0.5);
				nTotalMargin += (2 * nSpaceWidth_5dip);

				nTotalMargin += (nNameWidth + nIconWidth + nCoinWidth + nUrlWidth);
				final int nScreenWidth = ApplicationInit.appContext
						.getResources().getDisplayMetrics().widthPixels;
				if (rangeMarginError(nTotalMargin, nScreenWidth)) {
					View _par = (View) tv_url.getParent();
					if (null != _par && (_par instanceof LinearLayout)) {
						LinearLayout _lin = (LinearLayout) _par;
						_lin.setOrientation(LinearLayout.VERTICAL);
					}
				}
			} else {
				tv_url.setVisibility(View.GONE);
			}

			tableParent.addView(_rootView, _params);

		}

	}

	/**
	 * Blocking network read, passing 60000 to readBytes, so it must run off the UI thread, as
	 * onPulled's worker thread does. Any exception is logged and yields null. Otherwise the
	 * record's reward field is split on "#"; an empty field, a failed head check or a zero count
	 * also yield null.
	 */
	final String[] getRewardCoinInfo() {
		String[] res = null;
		try {
			String url = MetaDetailHelper.getUrl(1011, metaEntry, null);
			byte[] result = DownloadClient.getInstance().readBytes(url,
					60000);
			NetReader netReader = new NetReader(result);
			// Each readInt here must be non-zero before its record is opened, and every opened
			// record is closed again.
			if (netReader.headCheck() && 0 != netReader.readInt()) {
				netReader.recordBegin();
				if (0 != netReader.readInt()) {
					netReader.recordBegin();
					// the reward coin info is the tenth field of the record
					netReader.readString();
					netReader.readString();
					netReader.readString();
					netReader.readString();
					netReader.readString();
					netReader.readString();
					netReader.readString();
					netReader.readString();
					netReader.readString();
					String sRewardCoin = netReader.readString();
					if (!TextUtils.isEmpty(sRewardCoin)) {
						// Example: "a#b#c" gives three parts, the most createRewardCoinLayout
						// reads.
						res = sRewardCoin.split("#");
					} else {
						res = null;
					}
					netReader.recordEnd();
				}
				netReader.recordEnd();
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return res;
	}

	/**
	 * The error view replaces the content only when either list is still empty, so a failed reload
	 * keeps tables already shown. The network-error toast appears in every case.
	 */
	final void showErrorView() {
		if (accountEntryList == null || accountEntryList.isEmpty()
				|| pointsEntryList == null || pointsEntryList.isEmpty()) {
			if (sv_more != null) {
				sv_more.setVisibility(View.GONE);
			}
			if (btn_bottom != null) {
				btn_bottom.setVisibility(View.GONE);
			}
			if (refreshGroup != null) {
				refreshGroup.resetErrorMessage();
				refreshGroup.showErrorView();
			}
		}

		ToastUtil.show(R.string.meta_network_error);
	}

	PullListener<NdAccoundData> retractListener = new PullListener<NdAccoundData>() {

		@Override
		public void onError(int qt, int requestId, RequestFlag flag) {
			// Ends the waiting indicator and any running header refresh before the error handling,
			// so neither is left spinning.
			hideWaitting();
			if (null != refreshGroup && refreshGroup.isHeaderViewRefresh()) {
				refreshGroup.doHeaderViewRefreshComplete();
			}
			showErrorView();

			// Cleared so a later callback is not taken as a replacement load.
			isOverdue = false;

		}

		@Override
		public void onPulled(int qt, NdAccoundData value, RequestFlag flag) {
			hideWaitting();

			if (null != refreshGroup && refreshGroup.isHeaderViewRefresh()) {
				refreshGroup.doHeaderViewRefreshComplete();
			}

			// Data is accepted only for request code 1002 or a temp1 template; anything else is
			// treated as a failed load.
			if ((qt == 1002)
					|| (metaEntry != null && metaEntry.templet == NdPersonalData.Entry.Templet.temp1)) {

			} else {
				value = null;
			}

			if (value == null) {
				showErrorView();
			} else {
				ndAccoundData = value;

				// Only resultState 10000 fills the page; any other state leaves the views as they
				// were and shows no error.
				if (ndAccoundData.resultState == 10000) {
					if (refreshGroup != null && refreshGroup.isErrorViewShow()) {
						refreshGroup.hideErrorView();
					}

					if (btn_bottom != null) {
						btn_bottom.setVisibility(View.VISIBLE);
					}

					if (sv_more != null) {
						sv_more.setVisibility(View.VISIBLE);
					}

					// The head is only checked for presence; the label is a fixed string, not a
					// value read from it.
					if (ndAccoundData.head != null && tv_total != null) {
						tv_total.setText(activity
								.getString(R.string.usergrade_my_overage));
					}

					// An empty entry list from the server keeps the previous entries, even on a
					// reload.
					if (ndAccoundData.accoundEntryList != null
							&& !ndAccoundData.accoundEntryList.isEmpty()
							&& accountEntryList != null) {

						if (isOverdue) {
							accountEntryList.clear();
						}
						accountEntryList
								.addAll(ndAccoundData.accoundEntryList);
					}

					if (panel_account != null && accountEntryList != null
							&& !accountEntryList.isEmpty()) {
						createAccountTableLayout(panel_account,
								accountEntryList);
					}

					// The reward coin download (up to 60 seconds) runs off the main thread; the
					// panel is filled in on it once that request returns or fails.
					new Thread() {
						@Override
						public void run() {
							// Widgets may only be changed on the UI thread, so the parsed parts
							// are handed back through runOnUiThread. Fewer than two parts hide
							// both the reward title and its panel.
							final String[] res = getRewardCoinInfo();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (res != null && res.length >= 2) {
										title_reward_coin.setVisibility(View.VISIBLE);
										panel_reward_coin.setVisibility(View.VISIBLE);
										createRewardCoinLayout(panel_reward_coin, res);
									} else {
										title_reward_coin.setVisibility(View.GONE);
										panel_reward_coin.setVisibility(View.GONE);
									}
								}
							});
						}
					}.start();

					if (ndAccoundData.integralEntryList != null
							&& !ndAccoundData.integralEntryList.isEmpty()
							&& accountEntryList != null) {
						if (isOverdue) {
							pointsEntryList.clear();
						}
						pointsEntryList
								.addAll(ndAccoundData.integralEntryList);
					}

					if (panel_point != null && pointsEntryList != null
							&& !pointsEntryList.isEmpty()) {
						createPointsTableLayout(panel_point, pointsEntryList);
					}
				}
			}

			// Reset after every pulled result, whether accepted or not, so the next refresh starts
			// clean.
			isOverdue = false;
			future = null;

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No saved state means an empty account label.
		account = (savedInstanceState != null) ? savedInstanceState
				.getString("account") : "";
		// Lists must exist before the load is submitted, since onPulled adds into them; views must
		// exist because the callbacks touch them.
		initData();
		initView();

		// Request code chosen from the template; any template other than auto keeps -1.
		qt = -1;
		if (metaEntry != null
				&& metaEntry.templet == NdPersonalData.Entry.Templet.auto) {
			qt = 1002;
		}

		if (mMetaDetailPullover != null) {

			String sCacheFile = NdDataLoader.buildCacheFilePath(RequestType.QT,
					qt, null, null);

			// The first load is a replacement too, so onPulled starts from empty lists.
			isOverdue = true;
			String sUrl = MetaDetailHelper.getUrl(qt, metaEntry, null);
			future = mMetaDetailPullover.submitTask(RequestType.QT, qt, sUrl,
					NdAccoundData.class, null, sCacheFile, retractListener,
					isOverdue);

			// Shown after submitting and hidden again in onPulled and onError; with no loader
			// nothing waits, so no indicator appears.
			showWaitting();
		}
	}

	@Override
	public MetaDetail.Meta getMeta() {
		return MetaDetail.Meta.accound;
	}

	@Override
	public View getView() {
		return panelMetaDetail;
	}

	/**
	 * Cancels the pending load and releases the loader. Nulling it makes a later header refresh
	 * end at once instead of submitting.
	 */
	@Override
	public void destroy() {
		super.destroy();
		if (future != null && !future.isDone()) {
			future.cancel(true);
			future = null;
		}

		if (mMetaDetailPullover != null) {
			mMetaDetailPullover.release();
			mMetaDetailPullover = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void pause() {
		super.pause();

	}

	@Override
	public void remuse() {
		super.remuse();

	}

	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);

	}

	@Override
	public void skinChanged() {
		super.skinChanged();

	}

	/**
	 * Each validate asks for a header refresh unless one is already in progress, so two refreshes
	 * never overlap.
	 */
	@Override
	public void validate(int flag) {
		super.validate(flag);

		if (null != refreshGroup && !refreshGroup.isHeaderViewRefresh()) {
			refreshGroup.doHeaderViewRefresh();
		}

	}
}
