/*
 * Reacts to download events for a ChapterNavigator and reads and updates its package fields.
 * Message 10000 stores the chapter names and record count, starts downloading the current chapter,
 * and queues the next chapter when neither storage location holds it. Message 10002 carries a
 * downloaded chapter index. It builds a TextViewerActivity intent with the file path, the
 * neighbouring chapter names, and the purchase and positioning extras, then saves reading progress
 * and the favorite entry. After that it either re-initialises the current viewer in place or
 * starts a new one with a slide animation. Messages 10001 and 10003 show network toasts.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineStore;
import com.nd.android.pandareader.bookread.ndb.cache.MagazineDownloader;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.parser.ndb.ReaderLocation;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

final class ChapterLoadHandler extends MagazineDownloader {
	final ChapterNavigator owner;

	ChapterLoadHandler(ChapterNavigator owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 10000:
			// The record count is kept as lastChapterIndex. Later, a chapter counts as the last
			// one when its index + 1 equals this value.
			owner.lastChapterIndex = getRecordNum();
			owner.chapterNames = getChapterNames();

			owner.loader.startPageDownload(owner.chapterIndex);

			int nextIndex = owner.chapterIndex + 1;

			StorageInfo storageInfo;

			// A failed storage lookup is only logged, because the current chapter download has
			// already been started.
			try {
				// 下一章尚未缓存时加入下载队列
				storageInfo = StoragePaths.chooseStorage(owner.loader.buildPagePath(nextIndex), 0);
				// The next chapter is queued only when neither the primary nor the secondary copy
				// exists, so a cached chapter is not fetched again.
				if (!storageInfo.primaryExists && !storageInfo.secondaryExists) {
					owner.loader.queuePage(nextIndex);
				}

			} catch (Exception e) {
				LogUtils.error(e);
			}

			break;
		case 10002:
			// The object must be an Integer chapter index; unboxing a null throws.
			int chapterIndex = (Integer) msg.obj;

			String filePath = owner.loader.buildPagePath(chapterIndex);

			StorageInfo chapterStorgeInfo = StoragePaths.chooseStorage(owner.loader.buildPagePath(chapterIndex), 0);

			// The primary path is used when that copy exists, otherwise the secondary path.
			if (chapterStorgeInfo.primaryExists) {
				filePath = chapterStorgeInfo.primaryPath;
			} else {
				filePath = chapterStorgeInfo.secondaryPath;
			}

			Activity activity = owner.activity;
			Intent intent = new Intent(activity, TextViewerActivity.class);

			// 是否切换时自动阅读
			intent.putExtra("key_auto_scroll", owner.intent.getBooleanExtra("key_auto_scroll", false));
			intent.putExtra("key_auto_playbook", owner.intent.getIntExtra("key_auto_playbook", 0));

			intent.putExtra("absolutePath", filePath);
			intent.putExtra("ndb1_online", true);
			intent.putExtra("bookId", owner.bookId);

			intent.putExtra("magazineId", owner.magazineId);
			intent.putExtra("magazineName", owner.magazineName);

			// The navigator's index is updated before the name lookups below, because
			// getChapterName reads it.
			owner.chapterIndex = chapterIndex;

			intent.putExtra("chapterIndex", owner.chapterIndex);
			intent.putExtra("chapterName", owner.getChapterName());

			String preView = null;

			// Names are looked up by chapter index modulo 20. For example, chapter 43 gives slot
			// 3, so the previous name comes from slot 2.
			int position = owner.chapterIndex % 20;

			if (position == 0) {
				// 第一页
			} else if (owner.chapterNames != null && owner.chapterNames.size() > position - 1) {
				preView = (String) owner.chapterNames.get(position - 1);
			} else {
				// When the previous name is not in the list, a PreviousChapterLoader opens the
				// book at chapterPosition - 1 and sends itself 10004 after 100 ms.
				// previous_chapter is still sent as null.
				if (owner.chapterPosition > 0) {// 加载前一页
					MagazineDownloader loader = new PreviousChapterLoader(owner);
					loader.setPageIndex(owner.chapterPosition - 1);
					loader.setSourceUrl(owner.magazineName);
					loader.setActionUrl(owner.intent.getStringExtra("key_primeval_url"));
					loader.openBook(owner.magazineId, 1);
					loader.sendEmptyMessageDelayed(10004, 100l);
				}
			}

			intent.putExtra("previous_chapter", preView);

			String nextView = null;

			// The next name sits one slot further on. Chapter 43 reads slot 4, while chapter 39
			// reads slot 20, which needs a list of more than 20 names.
			int nextPosition = owner.chapterIndex % 20 + 1;

			if (owner.chapterNames != null && owner.chapterNames.size() > nextPosition) {
				nextView = (String) owner.chapterNames.get(nextPosition);
			} else {
				// A NextChapterLoader is started only when a later position exists below
				// totalChapters, with the same delayed 10004 message.
				if (owner.chapterPosition >= 0 && owner.chapterPosition + 1 < owner.totalChapters) {

					// 下一页
					MagazineDownloader loader = new NextChapterLoader(owner);
					loader.setPageIndex(owner.chapterPosition + 1);
					loader.setSourceUrl(owner.magazineName);
					loader.setActionUrl(owner.intent.getStringExtra("key_primeval_url"));
					loader.openBook(owner.magazineId, 1);
					loader.sendEmptyMessageDelayed(10004, 100l);
				}
			}

			intent.putExtra("next_chapter", nextView);

			// For example, with a record count of 50, chapter 49 is marked as last.
			intent.putExtra("isLast", owner.lastChapterIndex == chapterIndex + 1);

			intent.putExtra("key_primeval_url", owner.intent.getStringExtra("key_primeval_url"));

			// The position is passed on only for action 0 and opentype 0, and only when sectOffset
			// has been set to 0 or more from the cover key or the intent path.
			if (owner.action == 0 && owner.intent.getIntExtra("opentype", 0) == 0 && owner.sectOffset >= 0) {
				// 用于在阅读器中定位
				intent.putExtra("location", owner.location);
				intent.putExtra("sectOffset", owner.sectOffset);
			}
			intent.putExtra("actualOffset", owner.intent.getIntExtra("actualOffset", 0));
			intent.putExtra("code_des", owner.loader.getDescription());
			intent.putExtra("code_payment_entity", owner.loader.buildPaymentEntity());
			intent.putExtra("code_destine_relative_directory", owner.loader.getBookDir());
			intent.putExtra("code_magazine_index_path", owner.loader.getIndexPath());

			boolean isPay = false;

			// On the last chapter with a price that is not empty and not "0", the next-chapter
			// label becomes the purchase tip and the purchase hint is set.
			if (owner.chapterNames != null && !owner.chapterNames.isEmpty() && owner.lastChapterIndex == chapterIndex + 1) {
				if (!TextUtils.isEmpty(owner.loader.getPrice()) && !"0".equals(owner.loader.getPrice())) {
					intent.putExtra("next_chapter", owner.activity.getString(R.string.purchase_tip));
					isPay = true;
				}
			}

			intent.putExtra("key_purchase_hint", isPay);

			// 是切换上一章或下一章
			int tag = owner.loader.getProgress();
			intent.putExtra("key_jump_state", tag);

			try {
				// 保存阅读记录
				int index = owner.chapterIndex;

				// Progress is saved only when a database book id exists and the index is not
				// negative.
				if (owner.bookId != null && index >= 0) {
					MagazineStore.saveProgress(owner.activity, owner.bookId, index, owner.getChapterName());
				}

				// 同时更新收藏记录
				String location = ReaderLocation.encode(201, owner.magazineId, owner.magazineName);
				String chapterName = owner.getChapterName();
				// Percent is chapterPosition over totalChapters, stored as a whole number: 3 of 12
				// gives 0.25, stored as 25. With totalChapters 0 the float becomes NaN or
				// infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
				float percent = (float) owner.chapterPosition / owner.totalChapters;
				int jumpPos = owner.chapterPosition;

				FavoriteStore store = new FavoriteStore();
				store.open();

				store.remove(location);

				FavoriteItem favoriteItem = new FavoriteItem();
				favoriteItem.setPath(location);
				favoriteItem.setOffset(0L);
				favoriteItem.setChapterName(chapterName);
				favoriteItem.setPercent((int) (percent * 100f));
				favoriteItem.setTime(System.currentTimeMillis());
				favoriteItem.setPosition(jumpPos);
				store.add(favoriteItem);

				store.close();
			} catch (Throwable e) {
				LogUtils.error(e);
			}

			// 向后翻章且允许时, 在当前阅读器中直接打开
			if (tag == -2 && ReaderUtils.isTextViewerAllowed(owner.activity, owner.intent.getIntExtra("key_auto_playbook", 0))) {
				((TextViewerActivity) owner.activity).initState(null, intent);
			} else {
				// Otherwise a new viewer is started, and the host activity is finished unless
				// ReaderUtils excludes it.
				owner.activity.startActivity(intent);
				if (ReaderUtils.isNotExcludedActivity(owner.activity))
					owner.activity.finish();

				// Tag -2 slides in from the right and -1 from the left. A text-viewer host runs
				// its own transition, while other hosts override the pending transition. Any other
				// tag gets no animation.
				if (tag == -2) {
					// transform anim
					if (((BaseActivity) owner.activity).getActivityType() == ActivityType.text_view) {
						((TextViewerActivity) owner.activity).onPageTransition(R.anim.in_from_right);
					} else {
						owner.activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				} else if (tag == -1) {
					if (((BaseActivity) owner.activity).getActivityType() == ActivityType.text_view) {
						((TextViewerActivity) owner.activity).onPageTransition(R.anim.in_from_left);
					} else {
						owner.activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					}
				}
			}

			break;
		case 10001:
			Toast.makeText(owner.activity, R.string.network_error, Toast.LENGTH_SHORT).show();
			break;
		case 10003:
			Toast.makeText(owner.activity, R.string.network_slow, Toast.LENGTH_SHORT).show();
			break;
		default:
			super.handleMessage(msg);
		}
	}

}
