/*
 * Lists the chapters of an online magazine in pages of 20 and works out which magazine and chapter
 * to open from intent extras, stored book records and saved reading history. It then hands the
 * chosen chapter to TextViewerActivity. onCreate reads the action extra and calls onPanelReset,
 * which runs initBookData and asks dataHandler to open either the whole book or its chapter data;
 * page moves go through gotoPage, which posts message 10004 to that handler. The static helpers
 * navigateChapter and startReading launch this screen from a reader, and openChapter builds the
 * reader intent from this activity's fields.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.bookread.ndb.cache.MagazineDownloader;
import com.nd.android.pandareader.bookread.ndb.info.NdbBookInfo;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineStore;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.content.ContentActivity;
import com.nd.android.pandareader.favorite.BookMarkManager;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.payment.PurchaseHintActivity;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.ReaderLocation;
import com.nd.android.pandareaderlib.parser.ndb.element.BookAttributes;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NdbType1OnlineActivity extends ContentActivity {
	/**
	 * 在线数据处理
	 */
	MagazineDownloader dataHandler = new NdbType1MessageHandler(this);

	/**
	 * 标识动作的类别
	 */
	int action;

	/**
	 * 指定期刊的id
	 */
	long magazineId;

	/**
	 * 期刊名
	 */
	String magazineName;

	/**
	 * 当前阅读的辑。
	 */
	int chapterIndex;

	/**
	 * 这是期刊开始阅读的阅读位置，应该是之前保存的阅读位置
	 */
	long location;
	
	/**
	 * 当前阅读的辑的偏移位置，初始为 -2
	 */
	int  sectOffset = -2;
	
	/**
	 * 当前阅读的辑的实际偏移位置，初始为 -1
	 */
	int  actualOffset = -1;

	/**
	 * 总辑数
	 */
	int totalChapters;

	/**
	 * 是否需要加载图书
	 */
	boolean needsLoad;

	/**
	 * 等待下载辑的标记。为true，表示点击了辑并且下载已经开始。
	 */
	private boolean waitingForChapter = false;

	/**
	 * 本地书籍的id。
	 */
	String bookId;

	/**
	 * Used as the number of list pages: gotoPage wraps and onJumpTo clamps page indexes into 0 to
	 * chapterCount - 1, and getNextChapterName fetches a following page only below it.
	 */
	int chapterCount;

	/**
	 * 当前目录页，每页 20 辑
	 */
	int pageIndex;

	/**
	 * 辑名列表
	 */
	List chapterNames;

	/**
	 * Created and attached to contentList in onPanelReset when needsLoad is set; onListItemClick
	 * marks the tapped row on it.
	 */
	ChapterListAdapter adapter;

	/**
	 * 跳转处理
	 * @param intent
	 * @param actionid 1: 开始阅读 2: 下一辑 3: 上一辑
	 * @param transAnim -2: 向后翻的动画 -1: 向前翻的动画
	 */
	public static void navigateChapter(Activity activity, Intent intent, int actionid, int transAnim) {
		// A missing chapterIndex extra counts as chapter 0.
		int chapterIndex = intent.getIntExtra("chapterIndex", 0);
		// The new intent always carries action, bookId and the original URL; the chapter index is
		// added only once the action is known to be valid.
		Intent intent2 = new Intent(activity, NdbType1OnlineActivity.class);
		intent2.putExtra("action", actionid);
		intent2.putExtra("bookId", intent.getStringExtra("bookId"));
		intent2.putExtra("key_primeval_url", intent.getStringExtra("key_primeval_url"));
		
		// Action 1 keeps the index, 2 moves forward and 3 moves back; any other value returns
		// without doing anything.
		switch (actionid) {
		case 1:
			break;
		case 2:
			// A missing isLast extra counts as the last chapter. On the last chapter, a caller
			// whose own intent has key_purchase_hint opens PurchaseHintActivity with its payment
			// extras and request code 4101; any other caller only gets the last-chapter toast.
			if (intent.getBooleanExtra("isLast", true)) {
				boolean ispurchase = activity.getIntent().getBooleanExtra("key_purchase_hint", false);
				if(ispurchase){
					Intent nintent = new Intent(activity,
							PurchaseHintActivity.class);

					nintent.putExtra("code_des", activity.getIntent()
							.getStringExtra("code_des"));
					
					nintent.putExtra("code_payment_entity", (Parcelable) activity.getIntent()
							.getParcelableExtra("code_payment_entity"));
					
					nintent.putExtra("code_destine_relative_directory", activity.getIntent()
							.getStringExtra("code_destine_relative_directory"));

					activity.startActivityForResult(nintent, 4101);
					return;
				}else{
					ToastUtil.show(R.string.last_chapter);
					return;
				}
			}
			// E.g. chapter 4 becomes 5.
			chapterIndex++;
			break;
		case 3:
			// At chapter 0 or below, the first-chapter toast is shown and nothing is launched;
			// otherwise, for example, 3 becomes 2.
			if (chapterIndex <= 0) {
				ToastUtil.show(R.string.first_chapter);
				return;
			} else
				chapterIndex--;
			break;
		default:
			return;
		}
		intent2.putExtra("chapterIndex", chapterIndex);
		// Actions 2 and 3 stay in the caller and load through ChapterNavigator below, with 2 also
		// forwarding the auto-scroll and auto-play extras; action 1 starts this activity.
		switch (actionid) {
		case 2:
			intent2.putExtra("key_auto_scroll", intent.getBooleanExtra("key_auto_scroll", false));
			intent2.putExtra("key_auto_playbook", intent.getIntExtra("key_auto_playbook", 0));
			break;
		case 3:
			break;
		default:
			activity.startActivity(intent2);
			// transAnim -2 slides in from the right and -1 from the left; other values keep the
			// default transition. A TextViewerActivity caller is then stored in textViewer rather
			// than finished, and any other caller is finished when ReaderUtils.shouldFinish
			// agrees.
			if(transAnim == -2)
				activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			else if(transAnim == -1)
				activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		
			// when text reader is shown, don't finish it
			if (activity instanceof TextViewerActivity)
				textViewer = activity;
			else if (ReaderUtils.shouldFinish(activity))
				activity.finish();
			return;
		}
		// readIntentExtras returning false is reported with the first-chapter toast; otherwise the
		// chapter loads with the requested animation.
		ChapterNavigator navigator = new ChapterNavigator(activity);
		navigator.setIntent(intent2);
		if (!navigator.readIntentExtras())
			ToastUtil.show(R.string.first_chapter);
		else
			navigator.loadChapter(transAnim);
	}

	/**
	 * 开始阅读期刊的指定的辑
	 * @param bundle
	 */
	public static void startReading(Activity activity, Bundle bundle) {
		// The caller's bundle is copied with action forced to 1. chapterIndex is put again so the
		// extra exists, as 0, even when the bundle lacked it.
		int chapterIndex = bundle.getInt("chapterIndex", 0);
		Intent intent = new Intent(activity, NdbType1OnlineActivity.class);
		Bundle bundle2 = new Bundle(bundle);
		bundle2.putInt("action", 1);
		intent.putExtras(bundle2);
		intent.putExtra("chapterIndex", chapterIndex);
		
		// Same caller handling as navigateChapter: a text reader is remembered, and other callers
		// may be finished.
		activity.startActivityForResult(intent, 9990);
		if (activity instanceof TextViewerActivity)
			textViewer = activity;
		else if (ReaderUtils.shouldFinish(activity))
			activity.finish();
	}

	/**
	 * 保存阅读位置。
	 * @param context
	 * @param intent
	 * @param location
	 * @param chapterIndex
	 */
	public static void saveReadPosition(Context context, Intent intent,
			long location, int chapterIndex) {
		try {
			// The stored value is the fixed prefix followed by location and chapter index joined
			// by a slash, e.g. location 1200 in chapter 3 gives "``:1200/3". It is saved under the
			// bookId extra, and any exception is only logged.
			String str = "``:" + location + '/' + chapterIndex;
			String localBookId = intent.getStringExtra("bookId");
			MagazineStore.saveLocation(context, localBookId, str);
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	/**
	 * 打开指定辑的阅读界面
	 */
	static void openChapter(NdbType1OnlineActivity activity, int index) {
		// Cleared below unless this is the last chapter of a priced magazine.
		boolean purchaseHint = true;
		activity.dataHandler.buildPagePath(index);
		// The page path from dataHandler is resolved to storage, using the found copy when one
		// exists and the default location otherwise.
		StorageInfo pathInfo = StoragePaths.chooseStorage(activity.dataHandler.buildPagePath(index), 0L);
		String path = pathInfo.found ? pathInfo.foundPath : pathInfo.defaultPath;
		Intent intent = new Intent(activity.getBaseContext(), TextViewerActivity.class);
		intent.putExtra("absolutePath", path);
		intent.putExtra("ndb1_online", true);
		intent.putExtra("bookId", activity.bookId);
		intent.putExtra("magazineId", activity.magazineId);
		intent.putExtra("magazineName", activity.magazineName);
		// sectOffset -2 and actualOffset -1 mean unknown. When resuming (action 0) with either
		// offset known, the saved position is passed, and a negative actualOffset falls back to
		// the actualOffset extra or 0. When starting (action 1), the position is passed only if
		// the requested chapter is the one being opened.
		if (activity.action == 0 && (activity.sectOffset >= 0 || activity.actualOffset >= 0)) {
			intent.putExtra("location", activity.location);
			intent.putExtra("sectOffset", activity.sectOffset);
			if (activity.actualOffset < 0)
				intent.putExtra("actualOffset", activity.getIntent().getIntExtra("actualOffset", 0));
			else
				intent.putExtra("actualOffset", activity.actualOffset);
		} else if (activity.action == 1 && activity.chapterIndex == index) {
			intent.putExtra("location", activity.location);
			intent.putExtra("sectOffset", activity.sectOffset);
		}
		// Must be set before the name lookups below, which derive their list positions from
		// chapterIndex.
		activity.chapterIndex = index;
		intent.putExtra("chapterIndex", index);
		intent.putExtra("chapterName", activity.getChapterName());
		// When a neighbour's name is not in chapterNames, these lookups may start a background
		// download of the adjacent list page and return null.
		intent.putExtra("previous_chapter", activity.getPrevousChapterName());
		intent.putExtra("next_chapter", activity.getNextChapterName());
		// E.g. totalChapters 12 and index 11 marks the last chapter.
		intent.putExtra("isLast", activity.totalChapters == index + 1);
		intent.putExtra("key_primeval_url", activity.getIntent().getStringExtra("key_primeval_url"));
		intent.putExtra("code_des", activity.dataHandler.getDescription());
		intent.putExtra("code_payment_entity", activity.dataHandler.buildPaymentEntity());
		intent.putExtra("code_destine_relative_directory", activity.dataHandler.getBookDir());
		intent.putExtra("code_magazine_index_path", activity.dataHandler.getIndexPath());
		intent.putExtra("key_auto_scroll", activity.getIntent().getBooleanExtra("key_auto_scroll", false));
		intent.putExtra("key_auto_playbook", activity.getIntent().getIntExtra("key_auto_playbook", 0));
		// 最后一辑且需要付费时，下一辑显示购买提示
		if (activity.chapterNames != null && !activity.chapterNames.isEmpty() && activity.totalChapters == index + 1
				&& !TextUtils.isEmpty(activity.dataHandler.getPrice()) && !"0".equals(activity.dataHandler.getPrice())) {
			// A price that is empty or "0" counts as free. For a priced magazine's last chapter,
			// the next-chapter label becomes the purchase tip and key_purchase_hint stays true,
			// which navigateChapter reads from the caller's intent.
			intent.putExtra("next_chapter", activity.getBaseContext().getString(R.string.purchase_tip));
		} else {
			purchaseHint = false;
		}
		intent.putExtra("key_purchase_hint", purchaseHint);
		// The waiting indicator is hidden and this screen is replaced by the reader.
		activity.hideWaiting();
		activity.startActivity(intent);
		activity.finish();
		// When a reader launched this screen, a message goes to ViewerFinishHandler one second
		// later.
		if (textViewer != null)
			new ViewerFinishHandler(activity).sendEmptyMessageDelayed(0, 1000L);
	}

	/**
	 * 转到指定的页
	 * @param chapterIndex
	 */
	private void gotoPage(int chapterIndex) {
		// Indexes wrap: with chapterCount 5, -1 becomes 4 and 5 becomes 0. With chapterCount 0 the
		// wrapped value is -1, and the range check drops it, as it drops the page already shown.
		// pageIndex itself is not changed here.
		if (chapterIndex < 0)
			chapterIndex = chapterCount - 1;
		else if (chapterIndex >= chapterCount)
			chapterIndex = 0;
		if (chapterIndex >= 0 && chapterIndex < chapterCount && chapterIndex != pageIndex) {
			LogUtils.warn(chapterIndex);
			// The handler is told the target page first; message 10004 then requests that page
			// while the waiting indicator shows.
			dataHandler.setPageIndex(chapterIndex);
			dataHandler.sendEmptyMessage(10004);
			showWaiting(true, 0);
		}
	}

	static void resetStatus(NdbType1OnlineActivity activity) {
		activity.setStatus(0);
	}

	/**
	 * Drops the static reader reference, so openChapter no longer schedules the delayed message.
	 */
	static void clearTextViewer() {
		textViewer = null;
	}

	/**
	 * 初始化书籍数据。
	 * @return false 失败；true 成功
	 */
	private boolean initBookData() {
		Cursor cr = null;
		// First source: a bookId extra whose stored record's series decodes to type 201 supplies
		// the id and name, and in resume mode the record's chapter count becomes the chapter. Any
		// other type discards the bookId.
		bookId = getIntent().getStringExtra("bookId");
		if (bookId != null) {
			BookAttributes attr = MagazineStore.findByBookId(getBaseContext(), bookId);
			if (null != attr) {
				ReaderLocation loc = new ReaderLocation(attr.getSeries());
				// 201: 期刊类型
				if (loc.getType() != 201)
					bookId = null;
				else {
					magazineId = loc.getOffset();
					magazineName = loc.getSource();
					if (action == 0)
						chapterIndex = attr.getChapterCount();
				}
			}
		}

		// Second source, used only while no positive id is known: the serialized magazine extra,
		// whose title is parsed to an int with 0 as the default.
		if (magazineId <= 0) {
			NdbBookInfo magazine = (NdbBookInfo)getIntent().getSerializableExtra("magazine");
			if (null != magazine) {
				magazineId = ReaderUtils.getConfigInt(magazine.getTitle(), 0);
				magazineName = magazine.getDisplayName();
			}
		}
		// Third source: the absolutePath extra decoded as a location, which also supplies the
		// chapter, the offset within it and the line index.
		if (magazineId <= 0) {
			String str = getIntent().getStringExtra("absolutePath");
			ReaderLocation loc = new ReaderLocation(str);
			if (loc.getType() == 201) {
				magazineId = loc.getOffset();
				magazineName = loc.getSource();
				chapterIndex = loc.getChapterIndex();
				location = loc.getChapterOffset();
				sectOffset = loc.getLineIndex();
			}
		}
		// If no source yields a positive id, onPanelReset finishes the activity.
		if (magazineId <= 0)
			return false;
		if (null == bookId) {
			// The name is trimmed before encoding, so the lookup and any new record use the same
			// path.
			magazineName = magazineName == null ? null : magazineName.trim();
			String path = ReaderLocation.encode(201, magazineId, magazineName);
			BookAttributes attr = MagazineStore.findByPath(getBaseContext(), path);
			if (null != attr) {
				bookId = attr.getId();
				// An existing record whose chapter is still unresolved in resume mode takes the
				// chapter from the saved favorite row of kind 2. Column 9 is used when that row's
				// location is of type 201, with column 15 as actualOffset when opentype is 0;
				// otherwise the record's chapter count is used.
				if (chapterIndex < 0 && action == 0) {
					//获取上次阅读
					FavoriteStore store = new FavoriteStore();
					try {
						store.open();
						cr = store.query(String.valueOf(magazineId), 2);
						if (null != cr && cr.getCount() > 0) {
							cr.moveToFirst();
							String savedLocation = cr.getString(0);
							int savedChapter = cr.getInt(9);
							final ReaderLocation loc = new ReaderLocation(savedLocation);
							if (loc.getType() == 201) { // 以章节为准 找不到再根据默认章节
								chapterIndex = savedChapter;
								if (getIntent().getIntExtra("opentype", 0) == 0){
									actualOffset = cr.getInt(15);
								}
							} else
								chapterIndex = attr.getChapterCount();
						} else
							chapterIndex = attr.getChapterCount();
					} catch (Exception e) {
						// A failure is only logged and leaves chapterIndex as it was, so -1
						// becomes chapter 0 in onPanelReset; the cursor and store are closed
						// either way.
						LogUtils.error(e);
					} finally {
						if (cr != null)
							cr.close();
						store.close();
					}
				}
			} else {
				// Unknown magazine: a record is created with the name as ISBN, the encoded path as
				// series, today's date formatted with date_format as category and zero chapters.
				// Its new id becomes bookId.
				BookAttributes newAttr = new BookAttributes();
				newAttr.setIsbn(magazineName);
				newAttr.setSeries(path);
				newAttr.markLoaded();
				final Calendar calender = Calendar.getInstance();
				calender.setTime(new Date());
				newAttr.setCategory(DateFormat.format(getString(R.string.date_format), calender).toString());
				newAttr.setChapterCount(0);
				bookId = MagazineStore.addBook(this, newAttr);
				if (action == 0) {
					// 首次阅读则获取上次阅读记录
					if (getIntent().getIntExtra("opentype", 0) == 1){
						final BookMarkManager bm = new BookMarkManager();
						try {
							bm.open();
							cr = bm.query(String.valueOf(magazineId));
							if (cr != null && cr.getCount() != 0)
								;
							else {
								needsLoad = true;								
							}
						} catch (Exception e) {
							LogUtils.error(e);
						} finally {
							if (cr != null)
								cr.close();
							bm.close();
						}		
					}else{
						// Otherwise the favorite row decides the chapter as for existing records,
						// falling back to 0 for a location not of type 201; no row sets needsLoad.
						FavoriteStore store = new FavoriteStore();
						try {
							store.open();
							cr = store.query(String.valueOf(magazineId), 2);
							if (cr != null && cr.getCount() > 0) {
								cr.moveToFirst();
								String savedLocation = cr.getString(0);
								int savedChapter = cr.getInt(9);
								final ReaderLocation loc = new ReaderLocation(savedLocation);
								if (loc.getType() == 201) // 以章节为准 找不到再根据默认章节
									chapterIndex = savedChapter;
								else
									chapterIndex = newAttr.getChapterCount();
							} else {
								needsLoad = true;
							}
						} catch (Exception e) {
							LogUtils.error(e);
						} finally {
							if (cr != null)
								cr.close();
							store.close();
						}
					}
					
				}
			}
			// A numeric ndaction_chapter_index overrides every chapter found above and starts at
			// location 0, with sectOffset reset to 0.
			final String sectionIndex = getIntent().getStringExtra("ndaction_chapter_index");
			// This override is reached only when the bookId extra did not resolve to a magazine
			// record.
			if (NumberUtils.isNumber(sectionIndex)) {
				chapterIndex = Integer.parseInt(sectionIndex);
				sectOffset = 0;
				location = 0;
			}
		}
		return true;
	}
	
	@Override
	protected final void initViews() {
		super.initViews();		
	}

	@Override
	protected final void onTabSelected(int tabId) {
		super.onTabSelected(tabId);
	}

	@Override
	protected final void onPrevPageClick(View v) {
		super.onPrevPageClick(v);
		// Moving back from the first list page wraps to the last one.
		gotoPage(pageIndex - 1);
	}

	@Override
	protected final void onListItemClick(AdapterView parent, View v, int position, long id) {
		super.onListItemClick(parent, v, position, id);
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetChanged();
		
		// Positions are local to the current list page, e.g. page 2, position 5 is chapter 45.
		// Only the first tap whose download starts sets waitingForChapter; later taps, or a tap
		// whose download does not start, just show the waiting indicator.
		int seclIndex = pageIndex * 20 + position;
		if (!waitingForChapter && dataHandler.startPageDownload(seclIndex))
			waitingForChapter = true;
		else
			showWaiting(true, 0);
	}

	@Override
	protected final void onListLongClick() {

	}

	@Override
	protected final void onJumpTo(String pageInArt) {
		super.onJumpTo(pageInArt);
		
		// Empty input is ignored; otherwise any pending download is cancelled first.
		if (pageInArt.equals(""))
			return;
		dataHandler.cancelDownload();
		int page;
		try {
			// Input is 1-based, so "3" becomes page 2; non-numeric input means the last page.
			page = Integer.parseInt(pageInArt) - 1;
		} catch (NumberFormatException e) {
			page = chapterCount - 1;
			LogUtils.debug(e);
		}
		// Clamped to the valid range, e.g. "0" gives 0 and "99" with chapterCount 5 gives 4.
		page = page <= 0 ? 0 : (page >= chapterCount ? chapterCount - 1 : page);
		gotoPage(page);
	}

	@Override
	protected final void onPanelReset() {
		super.onPanelReset();
		
		// Without a resolvable magazine, the activity closes.
		if (!initBookData()) {
			finish();
			hideWaiting();
		} else {
			// -1, left when resume mode found no chapter, starts at the first chapter.
			if (chapterIndex == -1)
				chapterIndex = 0;
			dataHandler.setChapterIndex(chapterIndex);
			dataHandler.setSourceUrl(magazineName);
			// 回传原始url
			dataHandler.setActionUrl(getIntent().getStringExtra("key_primeval_url"));

			// When needsLoad is set, the whole book is opened and the chapter list is shown in a
			// fresh adapter; otherwise only the chapter data for magazineId is requested.
			if (needsLoad) {
				dataHandler.openBookOfType(magazineId, 1, 100);
				setTabLayout(1);

				adapter = new ChapterListAdapter(this);
				contentList.setAdapter(adapter);
				setStatus(0);
			} else {
				dataHandler.openBookChapters(magazineId, 100);
			}
		}
	}

	@Override
	protected final void onNextPageClick(View v) {
		super.onNextPageClick(v);
		// Moving past the last list page wraps to the first.
		gotoPage(pageIndex + 1);
	}

	@Override
	protected final void onContentResume() {
		super.onContentResume();
	}

	/**
	 * Being static, it is shared by every instance and outlives this activity until
	 * clearTextViewer resets it.
	 */
	static Activity textViewer;
	@Override
	protected final boolean handleBackKey() {
		// Back closes the screen and reports the key as handled.
		finish();
		return true;
	}

	@Override
	protected final void onBackClicked() {
		super.onBackClicked();
		finish();
	}

	@Override
	protected final Bundle getBookmarkArgs() {
		// Type 1 bookmark arguments come from the intent's file path, mark id, original URL,
		// chapter index (-1 when absent) and chapter name.
		Bundle args = new Bundle();
		args.putInt("type", 1);
		args.putString("bookName", getIntent().getStringExtra("filepath"));
		args.putString("bookID", getIntent().getStringExtra("markBookId"));
		args.putString("url", getIntent().getStringExtra("key_primeval_url"));
		args.putInt("chapterIndex",
				getIntent().getIntExtra(
						"chapterIndex", -1));
		args.putString("chapterName",
				getIntent().getStringExtra("chapterName"));
		return args;
	}

	@Override
	protected final Bundle getNoteArgs() {
		Bundle args = new Bundle();
		String localBookId = getIntent().getStringExtra("filepath");		
		String markBookId = getIntent().getStringExtra("markBookId");		
		String url = getIntent().getStringExtra("key_primeval_url");	
		int secId = getIntent().getIntExtra("chapterIndex", -1);	
		String secName = getIntent().getStringExtra("chapterName");
		// With neither a file path nor a URL, notes are keyed by the booknoteids extra as type 0;
		// otherwise the arguments match getBookmarkArgs.
		if (TextUtils.isEmpty(localBookId) && TextUtils.isEmpty(url)) {
			args.putInt("type", 0);
			args.putString("bookName", getIntent().getStringExtra("booknoteids"));
		} else {
			args.putInt("type", 1);
			args.putString("bookName", localBookId);
			args.putString("bookID", markBookId);
			args.putString("url", url);	
			args.putInt("chapterIndex" , secId);
			args.putString("chapterName", secName);
		}
		return args;
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.ndbtype1_online;
	}

	public String getChapterName() {
		// chapterNames holds the current list page of 20, so the position is the chapter index
		// modulo 20, e.g. chapter 45 is entry 5. Returns null when the list is missing or shorter.
		final int index = chapterIndex % 20;
		if (chapterNames != null && chapterNames.size() > index)
			return (String)chapterNames.get(index);
		return null;
	}

	public String getNextChapterName() {
		// Looks up the entry after the current one. Past the loaded names (e.g. chapter 39 needs
		// entry 20), a NextChapterHandler downloads the following list page when one exists,
		// posting 10004 after 100 ms, and null is returned.
		final int index = chapterIndex % 20 + 1;
		if (chapterNames != null && chapterNames.size() > index)
			return (String)chapterNames.get(index);
		if (pageIndex >= 0 && pageIndex + 1 < chapterCount) {
			MagazineDownloader handler = new NextChapterHandler(this);
			handler.setPageIndex(pageIndex + 1);
			handler.setSourceUrl(magazineName);
			handler.setActionUrl(getIntent().getStringExtra("key_primeval_url"));
			handler.openBook(magazineId, 1);
			handler.sendEmptyMessageDelayed(10004, 100);
		}
		return null;
	}

	public String getPrevousChapterName() {
		// Position 0, e.g. chapter 40, returns null at once without fetching. Otherwise the
		// previous entry is returned; if it is missing and an earlier list page exists, that page
		// is downloaded through PrevChapterHandler and null is returned.
		int index = chapterIndex % 20;
		if (index != 0) {
			index--;
			if (chapterNames != null && chapterNames.size() > index)
				return (String)chapterNames.get(index);
			if (pageIndex > 0) {
				MagazineDownloader task = new PrevChapterHandler(this);
				task.setPageIndex(pageIndex - 1);
				task.setSourceUrl(magazineName);
				task.setActionUrl(getIntent().getStringExtra("key_primeval_url"));
				task.openBook(magazineId, 1);
				task.sendEmptyMessageDelayed(10004, 100);
			}
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the purchase prompt (request 4101): on success the downloaded index file is
		// deleted, and the screen closes whatever the result.
		if (requestCode == 4101) {
			if (RESULT_OK == resultCode) {

				String temp = dataHandler.getIndexPath();

				File file = new File(StoragePaths.toAbsolutePath(temp));

				if (file.exists()) {

					file.delete();
				}
			}

			finish();
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity starts with no chapter download marked as pending.
		waitingForChapter = false;
		showWaiting(0);
		
		Intent intent = getIntent();
		// Action 0 resumes, leaving chapter -1 for initBookData to resolve. Action 1 starts at the
		// given chapter and loads the book. Actions 2 and 3 use the saved screen mode and skip
		// loading. Other values leave the field defaults.
		action = intent.getIntExtra("action", 0);
		switch (action) {
		case 0:
			chapterIndex = -1;
			setScreen(0, false);
			setTabLayout(0);
			break;
		case 1:
			setScreen(0, false);
			chapterIndex = intent.getIntExtra("chapterIndex", 0);
			needsLoad = true;
			break;
		case 2:
		case 3:
			setScreen(AppSettings.getInstance().getScreenMode(), false);
			chapterIndex = intent.getIntExtra("chapterIndex", 0);
			needsLoad = false;
			setTabLayout(0);
			break;
		}
		// Starts data resolution and downloading for every action value.
		onPanelReset();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSkinChanged(boolean byShake) {
		super.onSkinChanged(byShake);
	}
}
