/*
 * Shows a PDF file page by page and keeps the reader's place, bookmarks and menu state in step
 * with the page on screen. The static helpers check the PDF plugin state: they either start this
 * activity or show a dialog to download or install the plugin. onCreate reads the path and a
 * one-based page, opens a PdfParser, and calls initViews only once the page count is known. Pages
 * are zero-based inside the view but one-based in intents, saved state, bookmarks and history.
 * onPause writes the current page to the FavoriteStore history, and getSavedPage can read it back
 * on a later start.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.OpenFileActivity;
import com.nd.android.pandareader.SuperViewerActivity;
import com.nd.android.pandareader.bookread.pdf.OutlineData;
import com.nd.android.pandareader.bookread.pdf.OutlineItem;
import com.nd.android.pandareader.bookread.pdf.PdfParser;
import com.nd.android.pandareader.bookshelf.BookshelfCache;
import com.nd.android.pandareader.common.SkinSwitcher;
import com.nd.android.pandareader.common.SkinChangeListener;
import com.nd.android.pandareader.common.ThemeResources;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.view.CaptionTextHelper;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadDialogActivity;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.plugin.PlugInHelper;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.JumpPanelBinding;
import com.nd.android.pandareader.skin.ShakeSensorManager;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.skin.TopBarBinding;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.BitmapPool;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPlugInData;
import com.nd.netprotocol.NdPlugInData.PlugInData;

/**
 * Most members assume initViews has run: readerView, pageIndicator and the toolbar fields stay
 * null when the parser fails or a password is still pending, so callers guard on null or on
 * toolbarReady.
 */
public class PdfViewActivity extends SuperViewerActivity  {
    public static String ORIENTATION_PREF_KEY = "pl_orientation";
    public static String SAVE_STATE_KEY = "is_save_instance_state";

    private FrameLayout rootLayout;
    String filePath;
    PdfParser parser;
    int pageCount;
    int sectionIndex;
    private String fileTitle;
    ReaderView readerView;
    EditText passwordInput;
    SkinSwitcher skinSwitcher;

    Handler handler = new PageHandler(this);
    private boolean receiverRegistered;
    private BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);
    private SkinChangeListener skinListener = new SkinChangeHandler(this);

    /**
     * Written with volatile semantics so a write from another thread becomes visible to the UI
     * thread.
     */
    volatile int pendingOffset;

	private final int defaultMode = 3;
	ViewMode orientationMode = ViewMode.DEFAULT;
	View bookmarkPanel;
	boolean menuVisible;

	private DialogBuilder dialogBuilder;
	private Animation showAnimation;
	private Animation hideAnimation;
	
	/**
	 * Set at the end of initViews; onSkinChanged returns early until then because the toolbar
	 * views do not exist yet.
	 */
	private boolean toolbarReady;

	SeekBar progressBar;

	/**
	 * Created at construction, so updateNavButtons can query it before any page has been shown.
	 */
	PageNavigator pageNavigator = new PageNavigator();
	private Button forwardButton;
	private Button backButton;
	private TextView pageIndicator;
    private View jumpPanel;
    EditText jumpInput;
    private TextView jumpCountView;


    /**
     * Looks up the history entry stored for this path and returns its one-based page index. It
     * returns 0 when there is no entry or the store throws. The store is closed in the finally
     * block on every path once it has been created.
     */
    private static int getSavedPage(String filePath) {
        FavoriteItem fi = null;
        FavoriteStore histStore = null;
        int pageno = 0;
        try {
            histStore = new FavoriteStore();
            histStore.open();

            fi = histStore.findByPath(filePath);
            if (fi != null) {
                pageno = fi.getPageIndex();
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (histStore != null) {
                histStore.close();
            }
        }
        return pageno;
    }




    /**
     * Returns null for a null or non-Activity context, so callers must check the result before
     * calling show().
     */
    public static Dialog createInstallDialog(Context context, DialogInterface.OnClickListener onOk){
        if (context != null) {
            if (context instanceof Activity) {
                    return new DialogBuilder(context)
                    .setTitle(R.string.hite_humoral)
                    .setMessage(R.string.hint_install_pdf)
                    .setPositiveButton(R.string.label_yes, new InstallOkListener(onOk, context))
                    .setNegativeButton(R.string.label_no, new NoClickListener(context))
                    .create();
            }
        }
        return null;
    }




    /**
     * Redraws the page label for the given index. The bookmark icon uses the reader's current
     * page, not the index argument.
     */
    void refreshPage(int index) {
        updatePageIndicator(index);
        if (isBookmarked()) {
            showBookmarkSelected();
        } else {
            showBookmarkUnselected();
        }
        updateNavButtons();
    }

    /**
     * The page passed in is stored as "sectOffset" unchanged; onCreate subtracts one from it, so
     * callers pass a one-based page.
     */
    public static void launch(Context context, String filePath, int sectionIndex) {
        if (null == context || TextUtils.isEmpty(filePath)) {
            return;
        }
        Intent intent = new Intent(context, PdfViewActivity.class);
        intent.putExtra("from", "filebrowser");
        intent.putExtra("absolutePath", filePath);
        intent.putExtra("sectOffset", sectionIndex);
        context.startActivity(intent);
        // Called only after the activity has been started, so the bookshelf entry for this path is
        // reset even if the viewer later fails to open the file.
        BookshelfCache.resetStatus(filePath);
    }

    final void updatePageIndicator(int index) {
        // Shows one-based page over total, for example index 4 of 120 pages gives "5/120".
        // pageIndicator exists once the parser is set, because both are prepared in onCreate
        // before initViews.
        if(parser!=null)
            pageIndicator.setText(String.format("%1$d/%2$d", index + 1, pageCount));
    }

    public static void openFile(Context context, String filePath, int intentOffset){
        // No dialog can be shown without a context or from the download dialog activity, so those
        // callers get a toast instead.
        boolean canPrompt = context != null && !(context instanceof DownloadDialogActivity);
        Dialog dialog = null;
        Activity activity = (context instanceof Activity)? (Activity)context : null;
        
        // State 2 means the plugin is ready and the file opens at once, 0 leads to the download
        // dialog, 1 to the install dialog, and any other value is only logged.
        int type = PlugInHelper.getPluginState(1, "pdfparser");

        if(type == 2) {
            launch(context, filePath, intentOffset);
        } else if(type == 0) {
            if(!canPrompt) {
                // toast the PlugIn-Hint
                ToastUtil.show(R.string.hint_pdf_plugin, "3.14M");
            } else {
                dialog = createPluginDialog(context, filePath, intentOffset);
                if(dialog != null) {
                    dialog.show();
                    // Returning here keeps an OpenFileActivity alive while the dialog it owns is
                    // on screen. Finishing it would close the dialog along with the activity.
                    if(null!=context && (context instanceof OpenFileActivity)) {
                        return;
                    }
                }
            }
        } else if(type == 1) {
            if(!canPrompt) {
                // toast the installer-hint
                ToastUtil.show(R.string.hint_pdf_plugin_none);
            } else {
                dialog = createInstallDialog(context, new PluginInstallListener(context, filePath, intentOffset));
                if(dialog!=null) {
                    dialog.show();
                    if(null!=context && (context instanceof OpenFileActivity)) {
                        return;
                    }
                }
            }
        } else {
            LogUtils.error("** E.R.R.O.R **");
        }
        // Reached when the file was launched, a toast was shown or no dialog could be built, so
        // OpenFileActivity has nothing left to show and is closed.
        if(null!=activity && (activity instanceof OpenFileActivity)) {
            activity.finish();
        }
    }
    
    public static Dialog createPluginDialog(Context context, String filePath, int intentOffset) {
        Dialog dialog = null;
        if (context != null && context instanceof Activity) {
            // Default size text for the prompt, replaced by the size of the first plugin entry
            // when download data for plugin type 1 is present.
            String ddzSize = "3.14M";
            if (NdDataHelper.hasSingleData(1)) {
                NdPlugInData ndpd = NdDataHelper.getPlugInDataOnly(1);
                if (ndpd != null) {
                    PlugInData pd = ndpd.getDataList().get(0);
                    ddzSize = pd.getSize();
                }
            }
            // Returns null for a null or non-Activity context, as createInstallDialog does.
            dialog = new DialogBuilder(context)
            .setTitle(R.string.hite_humoral)
            .setMessageText(context.getString(R.string.hint_pdf_plugin, ddzSize))
            .setPositiveButton(R.string.OK, new PluginOkListener(context, filePath, intentOffset))
            .setNegativeButton(R.string.cancel, new PluginCancelListener(context))
            .create();
        }
        return dialog;
    }

    final void initViews(){
        // The root FrameLayout holds only the reader view. Both menus are added afterwards with
        // addContentView, so they sit above it in the content frame and are drawn over the page.
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);
        setContentView(rootLayout);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
		View menuTopView = View.inflate(this, R.layout.menu_top, null);
		addContentView(menuTopView, lp);

        lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        // This local variable shadows the jumpPanel field. The field is bound later by id from
        // inside the inflated layout.
        View jumpPanel = View.inflate(this, R.layout.jump_layout, null);
        addContentView(jumpPanel, lp);

        TextView nameLabel = (TextView) findViewById(R.id.name_label);
        nameLabel.setText(fileTitle);

        // The adapter shares the already-opened parser, so initViews must not run before the
        // parser exists and any password has been handled.
        readerView = new PdfReaderView(this, this);
        rootLayout.addView(readerView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.FILL_PARENT));
        readerView.setBackgroundColor(Color.BLACK);
        PdfPageAdapter adapter = new PdfPageAdapter(this, parser);
		readerView.setAdapter(adapter);
		// sectionIndex is already zero-based here, converted from the one-based extra in onCreate.
		readerView.setDisplayedViewIndex(sectionIndex);

		readerView.setOnReaderListener(readerListener);
		
        bookmarkPanel = findViewById(R.id.bookmark_ayout);
        bookmarkPanel.setOnClickListener(clickListener);
        // Both panels start hidden and appear only through showMenu.
        bookmarkPanel.setVisibility(View.GONE);
		
		this.jumpPanel = findViewById(R.id.jump_panel);
		this.jumpPanel.setOnClickListener(clickListener);
		this.jumpPanel.setVisibility(View.GONE);
		
		this.backButton = (Button) findViewById(R.id.button_backwark);
		this.forwardButton = (Button) findViewById(R.id.button_forware);
		this.progressBar = (SeekBar) findViewById(R.id.seek);
		this.pageIndicator = (TextView) findViewById(R.id.tv_percent);
		this.progressBar.setOnSeekBarChangeListener(seekListener);
		
        CaptionTextHelper.attach(this.progressBar);
        // A max of 0 keeps the bar empty until showMenu sets the real range from pageCount.
        this.progressBar.setMax(0);
        this.progressBar.setProgress(0);

        toolbarReady = true;
    }

	/**
	 * Attaches the click listeners only while the menu is open, and hideMenu detaches them, so
	 * taps on hidden controls do nothing.
	 */
	final void showMenu() {
		menuVisible = true;
		if (jumpPanel != null && jumpPanel.getVisibility() != View.VISIBLE) {
			jumpPanel.setVisibility(View.VISIBLE);
			jumpPanel.startAnimation(showAnimation);
		}
		findViewById(R.id.txt_bookmark).setOnClickListener(clickListener);
		findViewById(R.id.txt_content).setOnClickListener(clickListener);
		findViewById(R.id.top_back).setOnClickListener(clickListener);
		if (pageIndicator != null)
			pageIndicator.setOnClickListener(clickListener);
		if (forwardButton != null)
			forwardButton.setOnClickListener(clickListener);
		if (backButton != null)
			backButton.setOnClickListener(clickListener);

		int currentPage = getCurrentPage();
		refreshPage(currentPage);

		if (progressBar != null) {
			// Progress is a zero-based page index, so the range is 0 to pageCount-1. For 120 pages
			// the bar runs from 0 to 119, and page index 9 shows as progress 9.
			progressBar.setMax(pageCount - 1);
			progressBar.setProgress(currentPage);
			progressBar.requestFocus();
		}
		if (skinSwitcher != null) {
			skinSwitcher.onMenuShown(settingContent.isFullScreen());
		}
		
		// The shake sensor is active only while the menu is shown. hideMenu and onPause unregister
		// it.
		ShakeSensorManager.getInstance().register(this);

		if (jumpPanel != null) {
			jumpPanel.requestFocus();
		}
		SkinManager.getInstance().bind(TopBarBinding.class, findViewById(R.id.topBar));
        SkinManager.getInstance().bind(JumpPanelBinding.class, jumpPanel);
	}

	/**
	 * The panel is set to GONE before the hide animation starts. The animation still plays on the
	 * view as it leaves.
	 */
	final void hideMenu() {
		menuVisible = false;
		if (jumpPanel != null && jumpPanel.getVisibility() == View.VISIBLE) {
			jumpPanel.setVisibility(View.GONE);
			jumpPanel.startAnimation(hideAnimation);
		}

		findViewById(R.id.txt_bookmark).setOnClickListener(null);
        findViewById(R.id.txt_content).setOnClickListener(null);
		findViewById(R.id.top_back).setOnClickListener(null);
		if (pageIndicator != null)
			pageIndicator.setOnClickListener(null);
		if (forwardButton != null)
			forwardButton.setOnClickListener(null);
		if (backButton != null)
			backButton.setOnClickListener(null);
		if (skinSwitcher != null) {
			skinSwitcher.onMenuHidden(settingContent.isFullScreen());
		}
		
		ShakeSensorManager.getInstance().unregister();
	}

	// Adds a bookmark for the current page and updates the bookmark button.
	final void saveBookmark() {
		// Bookmarks use one-based pages. The fraction passed is one-based page over total, so page
		// index 9 of 40 gives 10/40 = 0.25.
		int position = getCurrentPage() + 1;
		int result = addBookmark(filePath, getBookmarkTitle(), 0L,
				parser == null ? 0.0f : (getCurrentPage() + 1.0f) / pageCount, position, position);
		// A result of 1 turns the bookmark icon to selected. A result of -1 is only logged, and
		// any other value leaves the icon as it is.
		if (result == 1) {
			showBookmarkSelected();
		} else if (result == -1) {
			LogUtils.debug();
		}
	}

	/**
	 * Each button is enabled when its direction is available and selected when it is not, so the
	 * selected state draws the unavailable look.
	 */
	final void updateNavButtons() {
		if (pageNavigator == null || forwardButton == null
				|| backButton == null)
			return;
		boolean forward = pageNavigator.canGoForward();
		forwardButton.setEnabled(forward);
		forwardButton.setSelected(!forward);
		boolean backward = pageNavigator.canGoBack();
		backButton.setEnabled(backward);
		backButton.setSelected(!backward);
	}

	final void updateOutlineData() {
		// The outline is read from the parser only while the shared OutlineData has no items.
		// onCreate and onDestroy clear it, so it is read at most once per opened file. The
		// position is updated on every call.
		if ((OutlineData.get().items == null) && (parser != null)) {
			OutlineItem[] items = parser.getOutline();
			if (items != null) {
				OutlineData.get().items = items;
				OutlineData.toTrim();
			}
		}
		OutlineData.get().position = getCurrentPage();
	}

	final void showBookmarkSelected() {
		((ImageButton) findViewById(R.id.txt_bookmark)).setImageResource(R.drawable.btn_txt_bookmark_select);
		SkinManager.getInstance().refresh(findViewById(R.id.txt_bookmark), false);
	}

	private void showBookmarkUnselected() {
        ((ImageButton) findViewById(R.id.txt_bookmark)).setImageResource(R.drawable.dn_day_menu_top_bookmark_selector);
        SkinManager.getInstance().refresh(findViewById(R.id.txt_bookmark), false);
	}

	/**
	 * Checks the one-based current page, the same numbering saveBookmark and deleteBookmark use.
	 */
	private boolean isBookmarked() {
        return hasBookMark(filePath, 0, getCurrentPage() + 1);
    }

    final String getBookmarkTitle() {
        String name = fileTitle;
        // Loads the outline first, because getOutlineTitle reads the shared OutlineData that
        // updateOutlineData fills.
        updateOutlineData();
        name = OutlineData.getOutlineTitle(getCurrentPage());
        // With no outline title for this page, the title falls back to the file name with
        // position, for example "manual[5/120]", or to the plain file name when the parser or view
        // is missing.
        if (TextUtils.isEmpty(name)) {
            boolean validData = (parser != null && readerView != null);
            if (validData) {
                name = String.format("%1$s[%2$d/%3$d]", fileTitle,
                getCurrentPage() + 1, pageCount);
            } else {
                name = fileTitle;
            }
        }
        return name;
    }

	final int getCurrentPage(){
		// Returns 0 before the reader view exists, so titles and bookmarks made early refer to the
		// first page.
		return readerView == null ? 0 : readerView.getCurrentIndex();
	}
	
    /**
     * Used instead of initViews when the document is locked. savedInstanceState is handed to the
     * OK listener so the steps after the password can use it.
     */
    public final void promptPassword(final Bundle savedInstanceState) {
        passwordInput = new EditText(this);
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput
        .setTransformationMethod(new PasswordTransformationMethod());
        CustomDialog passworDialog = dialogBuilder.create();
        passworDialog.setTitle(R.string.session_label_enterPassword);
        passworDialog.setView(passwordInput);
        passworDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK),
        new PasswordOkListener(this, savedInstanceState));
        passworDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
        new PasswordCancelListener(this));
        passworDialog.show();
    }

	/**
	 * Writes the flag that onCreate reads to decide whether to start from the history page.
	 * onCreate clears it again after one use. commit() writes synchronously.
	 */
	public final void setSaveStateEnabled(boolean enables) {
		SharedPreferences.Editor edit = this.getSharedPreferences(
				"SYSTEM_SETTING", MODE_PRIVATE).edit();
		edit.putBoolean(SAVE_STATE_KEY, enables);
		edit.commit();
	}

	protected final boolean deleteBookmark() {
		boolean success = false;
		// Does nothing and returns false when the current page has no bookmark. The toast and icon
		// change happen only on success.
		if (isBookmarked()) {
			int position = getCurrentPage() + 1;
			success = delectBookMark(filePath, position, getBookmarkTitle(),
					0, position, 0);
			if (success) {
				ToastUtil.showWithGravity(R.string.textBrowser_label_deleteSuccess, Gravity.CENTER);
				showBookmarkUnselected();
			}
		}
		return success;
	}

	public final void hideProgressBar() {
		CaptionTextHelper.setVisible(this.progressBar, false);
	}

	public final void showProgressBar() {
		CaptionTextHelper.setVisible(this.progressBar, true);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish(), so reader state is cleared on every path that finishes the
		// activity through this method.
		ReaderCleaner.clear();
	}
	
	@Override
	public ActivityType getActivityType() {
		return ActivityType.pdf_viewer;
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from request 5300 with data move the view. The returned sectOffset is
		// applied directly as the displayed index, and the current page is kept when it is absent.
		if (requestCode == 5300 && resultCode == RESULT_OK && data != null) {
			int tempSectionIndex = data.getIntExtra("sectOffset", getCurrentPage());
			sectionIndex = tempSectionIndex;
			readerView.setDisplayedViewIndex(sectionIndex);
			return;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (readerView != null) {
			// Resets the reader view so its pages are laid out again for the new configuration.
			readerView.reset();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before super.onCreate and before any content is
		// set.
		requestWindowFeature(1);
		super.onCreate(savedInstanceState);
		dialogBuilder = new DialogBuilder(PdfViewActivity.this);
		isNeedSkinSwitch = false;
		if (savedInstanceState == null) {
            filePath = getIntent().getStringExtra("absolutePath");
            // The extra is one-based with a default of 1, so a missing extra opens page index 0.
            sectionIndex = getIntent().getIntExtra("sectOffset", 1) - 1;
            SharedPreferences sp = getSharedPreferences("SYSTEM_SETTING", MODE_PRIVATE);
            boolean isSave = sp.getBoolean(SAVE_STATE_KEY, false);
            // When the save-state flag is set, the one-based history page replaces the intent
            // page. The flag is then cleared so this happens only once.
            if (isSave) {
                int pageno = getSavedPage(filePath);
                sectionIndex = pageno - 1;
                setSaveStateEnabled(false);
            }
		} else {
		    // Restored from onSaveInstanceState, which stores one-based pages, so the same
		    // minus-one step applies.
		    filePath = savedInstanceState.getString("absolutePath");
		    sectionIndex = savedInstanceState.getInt("sectOffset", 1) - 1;
		}
		// Derives the display title from the path. For "/sdcard/books/manual.pdf" the last four
		// characters are cut whenever ".pdf" occurs, giving "/sdcard/books/manual", and the text
		// after the last slash gives "manual". A path without ".pdf", such as "/a/b.PDF", keeps
		// its extension and gives "b.PDF".
		int pos_title_start = filePath.lastIndexOf('/');
		int pos_title_end = filePath.lastIndexOf(".pdf");
		pos_title_end = pos_title_end == -1 ? -1 : filePath.length() - 4;
		String title_off = pos_title_end == -1 ? filePath : filePath.substring(0, pos_title_end);
		fileTitle = pos_title_start != -1 ? title_off.substring(pos_title_start + 1) : title_off;
		
		// Clears the outline of a previously opened file before this parser is created, so
		// updateOutlineData loads fresh items.
		OutlineData.clear();
		try {
			// A failing parser is only logged. The null parser is handled below.
			parser = PdfParser.createPdfParser(filePath);
		} catch (Exception e) {
            LogUtils.warn(e);
		}
		
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.show_anim);
        hideAnimation.setDuration(200);
        showAnimation.setDuration(200);
        
        BitmapPool.getInstance().clear();
        
		if (parser == null) {
			final String filename = fileTitle;
			ToastUtil.showMessage(filename);
			finish();
		} else if (parser.needsPassword()) {
            // initViews is not called on this path, so the reader view stays null until the
            // password step continues.
            promptPassword(savedInstanceState);
        } else {
            pageCount = parser.countPages();
            // A negative page count marks a parse error. The return skips the skin and receiver
            // setup below.
            if (pageCount < 0) {
                ToastUtil.show(R.string.parse_error, fileTitle);
                finishBySuper();
                return;
            }
            initViews();
        }
		
		// Runs in every branch above, so bookmarkPanel may still be null when the parser is
		// missing or a password is pending. Any Throwable is logged so that skin setup cannot
		// break the activity.
		try{
			skinSwitcher = SkinSwitcher.create(this);
			skinSwitcher.setListener(skinListener);
			skinSwitcher.setViews(new View[]{bookmarkPanel});
		}catch(Throwable t){
			LogUtils.error(t);
		}


		screen_set = AppSettings.getInstance().getScreenOrientation();
        setScreen(screen_set);
		
		// The flag keeps the receiver from being registered twice and tells onDestroy whether
		// there is anything to unregister.
		if (!receiverRegistered) {
			receiverRegistered = true;
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				registerReceiver(screenOffReceiver, filter);
			} catch (Throwable throwable) {
			    LogUtils.warn(throwable);
			}
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch(id) {
	    // The framework builds this dialog once. onPrepareDialog refreshes its contents each time
	    // it is shown.
	    case 2100:
			View view = View.inflate(this, R.layout.panel_pdf_jump, null);
	        jumpInput = (EditText) view.findViewById(R.id.jump_edit);
	        jumpInput.addTextChangedListener(jumpTextWatcher);
	        jumpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
	        jumpCountView = (TextView) view.findViewById(R.id.jump_count);
	        // The input field and page count are registered with the skin manager so they follow
	        // day and night themes.
	        SkinManager.getInstance().register(jumpInput, false);
	        SkinManager.getInstance().register(jumpCountView, false);
	        DialogBuilder builder = new DialogBuilder(this);
	        builder.setTitle(R.string.jump);
	        builder.setView(view);
	        builder.setPositiveButton(R.string.OK,
	                new JumpOkListener(this));
	        builder.setNegativeButton(R.string.cancel,
	                new JumpCancelClickListener(this));
	        CustomDialog jumpDialog = builder.create();
	        jumpDialog.setOnDismissListener(new JumpDismissListener(this));
	        jumpDialog.setOnCancelListener(new JumpCancelListener(this));
	        dialog = jumpDialog;
	        break;
	    default:
            dialog = super.onCreateDialog(id);
	        break;
	    }
	    return dialog;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregistering is guarded by the flag and wrapped in a try block, so a failed
		// registration does not cause a second error here.
		if (receiverRegistered) {
			receiverRegistered = false;
			try {
				unregisterReceiver(screenOffReceiver);
			} catch (Throwable throwable) {
                LogUtils.warn(throwable);
			}
		}
		OutlineData.clear();
		// The parser is released and set to null after the outline is cleared, so later calls that
		// check parser treat the document as closed.
		if (parser != null) {
			parser.onDestroy();
			parser = null;
		}
		if (readerView != null) {
		    readerView.reset();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	            // Back first closes an open menu and reports the key as unhandled. Only with no
	            // menu shown does it reach the default back handling.
	            if (!menuVisible) {
		            result = super.onKeyDown(keyCode, event);
		        } else {
		        	hideMenu();
		        }
	            break;

	        case KeyEvent.KEYCODE_MENU:
	            if (!menuVisible) {
	            	showMenu();
	            } else {
	            	hideMenu();
	            }
	            // The menu key toggles the menu and is always consumed.
	            result = true;
	            break;

	        default:
	            result = super.onKeyDown(keyCode, event);
	            break;
		}

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing always restores the skin state for a hidden menu and stops the shake sensor if
		// the menu was open, whether or not the document was shown.
		if (skinSwitcher != null) {
			skinSwitcher.onMenuHidden(settingContent.isFullScreen());
		}

		if (menuVisible) {
			ShakeSensorManager.getInstance().unregister();
		}
		// Without a reader view nothing has been displayed, so no history is written.
		if (readerView == null) {
			return;
		}

		int position = getCurrentPage() + 1;
		FavoriteStore histStore = null;
        try {
            histStore = new FavoriteStore();
            histStore.open();	 
            // The old entry is removed before the new one is added, so each path keeps one history
            // entry.
            histStore.removeByPath(filePath);
            FavoriteItem fi = new FavoriteItem();
            fi.setPath(filePath);
            fi.setOffset(0L);
            fi.setChapterName(getBookmarkTitle());
            // Percent read is one-based page over total, for example page index 29 of 120 gives 30
            // * 100 / 120 = 25.
            fi.setPercent((int)(position * 100.0f / pageCount));
            fi.setTime(System.currentTimeMillis());
            fi.setSectionIndex(position);
            fi.setPageIndex(position);

            histStore.add(fi);
        } catch (Exception e) {
            LogUtils.error( e);
        } finally {
            histStore.close();
        }
	}

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2100: {
                if (jumpInput != null) {
                    // Pre-fills the one-based current page and moves the cursor to the end so
                    // typing replaces or extends it. The keyboard opens after a 100 ms delay.
                    jumpInput.setText(Integer.toString(getCurrentPage() + 1));
                    if (jumpInput.getText() instanceof Spannable) {
                        Spannable text = (Spannable) jumpInput.getText();
                        Selection.setSelection(text, jumpInput.getText().toString().length());
                    }
                }
                if (jumpCountView != null) {
                    // Shows the total next to the input, for example "/120".
                    jumpCountView.setText(String.format("/%1$d", pageCount));
                }
                ReaderUtils.showInputDelayed(jumpInput, 100);
            }
            break;
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		if (menuVisible) {
		    // Sends message 3123 to the page handler after 100 ms when the menu was open at pause.
		    handler.sendEmptyMessageDelayed(3123, 100);
		}
		
        //根据设置改变全屏或者非全屏模式
        if (AppSettings.getInstance().isFullScreen()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            boolean fullScreen = ((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (!fullScreen) {
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(params);
            }
        } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            boolean fullScreen = ((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (fullScreen) {                
                params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(params);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        
        // For orientation setting 2, screen_set becomes 2 and setScreen(2) is applied whatever the
        // current orientation is. For other settings the screen changes only when screen_set
        // differs from the setting.
        if (settingContent.getScreenOrientation() == 2) {
            int currOrientation = getResources().getConfiguration().orientation;
            if ((currOrientation == Configuration.ORIENTATION_PORTRAIT && screen_set == 1)
                    || (currOrientation == Configuration.ORIENTATION_LANDSCAPE && screen_set == 0)) {
                screen_set = 2;
                setScreen(2);
            } else {
                screen_set = 2;
                setScreen(2);
            }
        } else {
            if (screen_set != settingContent.getScreenOrientation()) {
                setScreen(settingContent.getScreenOrientation());
            }
        }
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("absolutePath", filePath);
        // Stored one-based, so onCreate's minus-one step gives back the same index, for example 7
        // is saved as 8 and restored as 7.
        outState.putInt("sectOffset", getCurrentPage() + 1);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSkinChanged(boolean isNight) {
        super.onSkinChanged(isNight);
        if (!toolbarReady) {
            return;
        }
        View view = findViewById(R.id.topBar);
        view.setBackgroundResource(R.drawable.topbar_bg);
        ImageView topBack = (ImageView) findViewById(R.id.top_back);
        topBack.setImageResource(R.drawable.btn_topbar_back_selector);
        
        // Bookmark and content buttons take theme-resolved backgrounds and images, while the top
        // bar and back button use fixed drawables.
        findViewById(R.id.txt_bookmark).setBackgroundResource(ThemeResources.getResourceId("drawable", 
            "menu_top_btn_bg_selector", 0, true));
        findViewById(R.id.txt_content).setBackgroundResource(ThemeResources.getResourceId("drawable", 
            "menu_top_btn_bg_selector", 0, true));
        ImageView bookmarkImg = (ImageView) findViewById(R.id.txt_bookmark);
        bookmarkImg.setImageResource(ThemeResources.getResourceId("drawable", "menu_top_bookmark_selector", 0, true));
        
        ImageView contentImg = (ImageView) findViewById(R.id.txt_content);
        contentImg.setImageResource(ThemeResources.getResourceId("drawable", "menu_top_content_selector", 0, true));
    }
   
    /**
     * These listener fields are set during construction, before onCreate, so they are non-null
     * when initViews and onCreateDialog attach them.
     */
    private ReaderListener readerListener = new ReaderEventHandler(this);
    private TextWatcher jumpTextWatcher = new JumpTextWatcher(this);

    /**
     * The seekBar change listener(Pdf reader).
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekListener(this);

    private View.OnClickListener clickListener = new ClickHandler(this);
}
