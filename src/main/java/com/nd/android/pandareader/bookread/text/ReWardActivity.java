/*
 * Builds the screen for rewarding a resource with coins, or for leaving a message, and submits the
 * request. onCreate reads either an action URL or a bookId/resType pair from the intent, shows a
 * waiting indicator and starts RewardInfoLoader. initRewardView then builds the UI from userInfo,
 * which must be set before it runs. Six coin options appear as a grid of two rows of three, and
 * their buttons share selectedIndex with the option listeners. sendReward validates input through
 * buildRewardUrl, then either starts RewardSubmitThread with a built URL or posts the message
 * content as a multipart body to the action URL.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.DrawableCache;
import com.nd.android.pandareader.common.DrawableHolder;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.backup.FormPart;
import com.nd.android.pandareader.backup.MultipartEncoder;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdActionData;
import com.nd.netprotocol.NdRewardInfoData;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 打赏页面
 */
public class ReWardActivity extends BaseActivity {
	/**
	 * Filled by initRewardView in option order, so element i is the button for coinOptions[i].
	 */
	ArrayList coinButtons = new ArrayList();
	/**
	 * Six amounts shown three per row; the grid arithmetic in initRewardView divides this length
	 * by 3.
	 */
	static final int[] coinOptions = {50, 100, 500, 1000, 3000, 5000};
	
	View rootView;
	/**
	 * Starts at 4, which is 3000 coins; this matches the button preselected in initRewardView and
	 * the comments[4] hint.
	 */
	int selectedIndex = 4;
	NdRewardInfoData userInfo = null;
	/**
	 * Set back to 0 whenever buildRewardUrl rejects the amount.
	 */
	long coinAmount = 0;
	private int resType = -1;// 资源类型

	String actionUrl; // 打赏URL
	NdActionHelper actionHelper;
	private String bookId;// 资源号

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reward);

		Intent intent = getIntent();

		actionUrl = intent.getStringExtra("ndAction_url");
		isReward = intent.getBooleanExtra("reward", true);

		// bookId and resType are needed only when there is no action URL, because only then is the
		// URL built from them.
		if (StringUtils.isEmpty(actionUrl)) {
			bookId = intent.getStringExtra("bookId");

			resType = intent.getIntExtra("resType", -1);
		}

		if (!isWaiting()) {
			showWaiting(false, 1);
		}

		RewardInfoLoader rewardInfoLoader = new RewardInfoLoader(this);
		rewardInfoLoader.start();

	}

	NdDataLoader netRequest;
	/** 打赏 */
	Boolean isReward;

	Handler loadHandler = new ReWardHandler(this);
	Handler sendHandler = new RewardResultHandler(this);
	Handler resultHandler = new RewardFinishHandler(this);

	/**
	 * 初始化打赏界面
	 */
	static void initRewardView(ReWardActivity activity) {
		// Hint texts indexed like coinOptions; the array needs at least five entries because
		// comments[4] is read below.
		String[] comments = activity.getResources().getStringArray(R.array.rewardComment);
		activity.rootView = activity.findViewById(R.id.reward_main);
		activity.rootView.findViewById(R.id.tv_back).setOnClickListener(new HideKeyboardClickListener(activity));
		activity.rootView.findViewById(R.id.tv_send).setOnClickListener(new SubmitClickListener(activity));
		activity.rootView.findViewById(R.id.btn_recharge).setOnClickListener(new LoginCheckClickListener(activity));
		((EditText) activity.rootView.findViewById(R.id.editText_coin))
				.setOnFocusChangeListener(new CommentFocusListener(activity, comments));
		EditText contentEditText = (EditText) activity.rootView.findViewById(R.id.editText_content);
		if (!activity.isReward) {
			contentEditText.setHint(R.string.reward_message_comment);
		} else {
			contentEditText.setHint(comments[4]);
		}
		contentEditText.setOnFocusChangeListener(new HintFocusListener(activity, contentEditText));
		contentEditText.setOnTouchListener(new ReWardTouchListener(activity));
		ImageView avatarView = (ImageView) activity.rootView.findViewById(R.id.img_user);
		DrawableHolder defaultAvatar = DrawableCache.get(R.drawable.default_avatar);
		// Reads userInfo without a null check, so this must run only after the loader has filled
		// it.
		ReaderUtils.loadImage(activity.userInfo.imgUrl, avatarView, defaultAvatar.loadingDrawable, defaultAvatar.failedDrawable);
		((TextView) activity.rootView.findViewById(R.id.tv_userName)).setText(activity.userInfo.userName);
		((TextView) activity.rootView.findViewById(R.id.tv_balance)).setText(activity.userInfo.coin);
		activity.rootView.findViewById(R.id.panel_content)
				.setOnClickListener(new CommentFocusClickListener(activity, contentEditText, avatarView));
		// Above 240 dpi the selector panel loses its right padding.
		boolean highDensity = activity.getResources().getDisplayMetrics().densityDpi > 240;
		int textOffset = ReaderUtils.dpToPixels(-5.0F);
		// With six options this is 6 / 3 - 1 = 1, the index of the second and last row.
		int lastRow = coinOptions.length / 3 - 1;
		LinearLayout itemContainer = (LinearLayout) activity.rootView.findViewById(R.id.layout_coin_item);
		LinearLayout rowLayout = null;
		// 每行三个打赏选项
		for (int index = 0; index < coinOptions.length; index++) {
			int column = index % 3;
			int row = index / 3;
			// A new row starts at indices 0 and 3.
			if (column == 0) {
				rowLayout = new LinearLayout(activity);
				itemContainer.addView(rowLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			LinearLayout itemLayout = (LinearLayout) View.inflate(activity, R.layout.meta_hasten_exchange_item, null);
			// column is always 0 to 2 and row never exceeds lastRow, so right and bottom lines
			// always show; left and top lines appear only on the first column and the first row,
			// which gives single borders between cells.
			itemLayout.findViewById(R.id.line_right).setVisibility(column <= 2 ? View.VISIBLE : View.GONE);
			itemLayout.findViewById(R.id.line_bottom).setVisibility(row <= lastRow ? View.VISIBLE : View.GONE);
			itemLayout.findViewById(R.id.line_left).setVisibility(column == 0 ? View.VISIBLE : View.GONE);
			itemLayout.findViewById(R.id.line_top).setVisibility(row == 0 ? View.VISIBLE : View.GONE);
			if (highDensity) {
				View selectorPanel = itemLayout.findViewById(R.id.panel_selector);
				selectorPanel.setPadding(selectorPanel.getPaddingLeft(), selectorPanel.getPaddingTop(), 0,
						selectorPanel.getPaddingBottom());
			}
			Button button = (Button) itemLayout.findViewById(R.id.selector);
			activity.coinButtons.add(button);
			// Preselects the fifth option to match the default selectedIndex of 4.
			if (index == 4) {
				button.setSelected(true);
			}
			SkinManager.getInstance().applySkin(button, false);
			// The button and its whole cell carry listeners with the same index, so a tap anywhere
			// in the cell picks that option.
			button.setOnClickListener(new RewardOptionClickListener(activity, index, comments));
			itemLayout.setOnClickListener(new RewardOptionClickListener(activity, index, comments));
			TextView scaleView = (TextView) itemLayout.findViewById(R.id.scale);
			scaleView.setText(String.valueOf(coinOptions[index]));
			scaleView.getViewTreeObserver()
					.addOnGlobalLayoutListener(new CommentHintLayoutListener(activity, scaleView, highDensity, textOffset));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// Equal weights split each row's width into thirds.
			params.weight = 1.0F;
			rowLayout.addView(itemLayout, params);
		}
		activity.actionHelper = NdActionHelper.create(activity);
		WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		// The fullscreen flag is cleared only when it is set; clearing FLAG_LAYOUT_NO_LIMITS as
		// well keeps the window inside the screen bounds.
		if ((attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(attributes);
		}
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		CustomDrawer drawer = (CustomDrawer) activity.findViewById(R.id.slidingDrawer);
		if (drawer != null) {
			drawer.closeDrawer();
		}
		// The root view is shown only once the grid and the user details are filled in.
		activity.rootView.setVisibility(View.VISIBLE);
	}

	/**
	 * 打赏地址
	 */
	final String buildRewardUrl() {

		// The amount comes from the selected option, but any text in editText_coin overrides it.
		// For example, the default index 4 with an empty field gives 3000, while "10" gives 10,
		// which fails the 20 minimum. Text such as "abc", or a number too large for an int, makes
		// Integer.valueOf throw. Every rejection shows a toast, sets coinAmount to 0 and returns
		// null.
		int resCoin = 0;

		if (selectedIndex >= 0 && selectedIndex < coinOptions.length) {
			resCoin = coinOptions[selectedIndex];
		}

		String resCoinStr = ((EditText) rootView.findViewById(R.id.editText_coin)).getText().toString();

		if (!TextUtils.isEmpty(resCoinStr)) {
			try {
				resCoin = Integer.valueOf(resCoinStr);
			} catch (Exception err) {
				LogUtils.debug(err);

				Toast toast = Toast.makeText(ReWardActivity.this, R.string.reward_coin_not_enough, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				coinAmount = 0;
				return null;
			}
		}

		if (resCoin <= 0) {
			Toast toast = Toast.makeText(ReWardActivity.this, R.string.reward_coin_hint, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			coinAmount = 0;

			return null;
		}

		if (resCoin < 20) {
			Toast toast = Toast.makeText(ReWardActivity.this, R.string.reward_min_hint, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			coinAmount = 0;

			return null;
		}

		EditText contentEditText = (EditText) rootView.findViewById(R.id.editText_content);
		String content = contentEditText.getText().toString();

		// Blank or whitespace-only content falls back to the field's hint, which is either
		// comments[4] or the message hint set in initRewardView.
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
			if (!TextUtils.isEmpty(contentEditText.getHint()))
				content = contentEditText.getHint().toString();
		}
		String url;
		// Without an action URL, the base REWARD_URL gets its common params first and then
		// resType, resId, URL-encoded content, resCoin and channel. With an action URL, coin and
		// channel are added first and appendParams runs last.
		if (StringUtils.isEmpty(actionUrl)) {
			StringBuffer urlBuffer = new StringBuffer(UrlUtils.appendParams(AppConfig.REWARD_URL));
			/* 拼装打赏URL */
			urlBuffer.append("&resType=").append(resType);
			urlBuffer.append("&resId=").append(bookId);
			urlBuffer.append("&content=").append(URLEncoder.encode(content));
			urlBuffer.append("&resCoin=").append(resCoin);// 打赏币
			urlBuffer.append("&chl=").append(ApplicationInit.channel);// 渠道号
			url = urlBuffer.toString();
		} else {
			StringBuffer urlBuffer = new StringBuffer(actionUrl);
			urlBuffer.append("&coin=").append(resCoin); // 打赏币
			urlBuffer.append("&chl=").append(ApplicationInit.channel);// 渠道号
			url = urlBuffer.toString();
			url = UrlUtils.appendParams(url);
		}

		return url;
	}

	/**
	 * 打赏内容
	 */
	final byte[] buildPostBody() {

		EditText contentEditText = (EditText) rootView.findViewById(R.id.editText_content);
		String content = contentEditText.getText().toString();

		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
			content = contentEditText.getHint().toString();
		}
		byte postBody[] = null;
		try {
			postBody = MultipartEncoder.encodeMultipart(new FormPart[]{new FormPart("content", content)});
		} catch (Exception err) {
			err.printStackTrace();
		}
		return postBody;
	}

	/**
	 * 发送打赏
	 */
	static void sendReward(ReWardActivity activity) {
		// A null or empty URL means validation failed and a toast was already shown, so nothing is
		// sent and no waiting indicator appears.
		String url = activity.buildRewardUrl();
		if (!StringUtils.isEmpty(url)) {
			if (!activity.isWaiting()) {
				activity.showWaiting(false, 1, true);
			}
			// The plain reward goes through RewardSubmitThread; the action-URL path posts the
			// content body and keeps the loader in netRequest.
			if (StringUtils.isEmpty(activity.actionUrl)) {
				new RewardSubmitThread(activity, url).start();
			} else {
				byte[] postBody = activity.buildPostBody();
				activity.netRequest = new NdDataLoader();
				activity.netRequest.submitPost(RequestType.ACT, url, NdActionData.class, new ReWardActionCallback(activity),
						postBody);
			}
		}
	}

	/**
	 * 刷新打赏选项的选中状态
	 */
	static void refreshCoinSelection(ReWardActivity activity) {
		// View.findViewById returns the view itself when its id matches, so each stored selector
		// button selects or clears itself. Only the button at selectedIndex ends up selected, and
		// an out-of-range index leaves none selected.
		if (activity.coinButtons != null && activity.coinButtons.size() > 0) {
			int size = activity.coinButtons.size();
			for (int index = 0; index < size; index++) {
				View button = (View) activity.coinButtons.get(index);
				if (button != null) {
					button.findViewById(R.id.selector).setSelected(index == activity.selectedIndex);
				}
			}
		}
	}
}
