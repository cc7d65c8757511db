/*
 * Full-screen viewer that picks one of three sources by file extension, counts its pages and shows
 * them in three stacked image views. Only one of umd, ndb and archive is set, and loadPage chooses
 * the source by which one is non-null. A gesture detector drives paging: flings call turnPage,
 * which slides a side view in, and taps toggle the jump bar, whose PageSeekListener picks a page
 * within the current section and hands it to jumpToPage. currentPage is the shared position that
 * showPage, turnPage, the section lookup and the page label all read.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.browser.comparator.NaturalNameComparator;
import com.nd.android.pandareader.browser.compressfile.CompressFile;
import com.nd.android.pandareader.browser.compressfile.CompressFileFactory;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.parser.umd.UmdReader;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Comic reader: shows the pages of a UMD comic, the picture blocks of an NDB book (type 2), or the
 * pictures of a CBZ/CBR archive, one at a time. A sideways fling turns the page with a slide; a tap
 * shows the jump bar, whose seek bar moves within the current section (the chapters of a UMD comic
 * or an NDB book).
 */
public class ComicActivity extends BaseActivity {
	ImageView leftImage;
	ImageView centerImage;
	ImageView rightImage;
	/**
	 * Set by openBook; a value of 0 makes onCreate finish the activity.
	 */
	int pageCount;
	/** first page of each section; one section for an archive */
	int[] sectionOffsets = { 0 };
	TextView jumpLabel;
	View jumpBar;
	private SeekBar seekBar;
	/**
	 * Created with the activity on the UI thread, so work posted to it by jumpToPage runs there.
	 */
	final Handler imageHandler = new Handler();
	/** hides the jump label a while after the seek bar moved */
	final Runnable pendingRunnable = new Runnable() {
		@Override
		public void run() {
			jumpLabel.setVisibility(View.INVISIBLE);
		}
	};

	private int currentPage;
	private UmdReader umd;
	private NdbBookReader ndb;
	private CompressFile archive;
	private ArrayList entryNames;
	private GestureDetector gestures;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set, so it comes first,
		// ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		String path = uri == null ? null : uri.getPath();
		// A missing path or a book with no pages closes the activity before any view is built, so
		// the view fields and gestures stay null in that case.
		if (path == null || !openBook(path)) {
			finish();
			return;
		}
		buildViews();
		showPage(0);
	}

	private boolean openBook(String path) {
		// The extension test ignores case. Anything not ending in .umd or .ndb is treated as an
		// archive.
		if (path.toLowerCase().endsWith(".umd")) {
			umd = UmdReader.open(path);
			if (umd == null) {
				return false;
			}
			pageCount = umd.getPageCount();
			int[] offsets = umd.getOffsets();
			// A null or empty offset list keeps the default single section that starts at page 0.
			if (offsets != null && offsets.length > 0) {
				sectionOffsets = offsets;
			}
		} else if (path.toLowerCase().endsWith(".ndb")) {
			ndb = NdbBookReader.open(path);
			pageCount = ndb.getBlockCount();
			int[] offsets = ndb.readSectionIntArray();
			if (offsets != null && offsets.length > 0) {
				sectionOffsets = offsets;
			}
		} else {
			archive = CompressFileFactory.create(path);
			// Only entry names ending in one of the image endings of R.array.fileEndingImage
			// become pages.
			if (archive == null || archive.listEntryNames() == null) {
				return false;
			}
			entryNames = new ArrayList();
			for (Object name : archive.listEntryNames()) {
				if (ReaderUtils.endsWithAnyOf(((String) name).toLowerCase(), R.array.fileEndingImage)) {
					entryNames.add(name);
				}
			}
			// Sorting fixes the page order: page index i is the i-th image name after sorting.
			Collections.sort(entryNames, new NaturalNameComparator(this));
			pageCount = entryNames.size();
		}
		// An archive with no images, or a book that reports zero pages or blocks, fails here.
		return pageCount > 0;
	}

	private void buildViews() {
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		// Views added later draw on top, so centerImage, added last, covers the two side views,
		// which start hidden.
		leftImage = newPageView(root);
		rightImage = newPageView(root);
		centerImage = newPageView(root);
		leftImage.setVisibility(View.INVISIBLE);
		rightImage.setVisibility(View.INVISIBLE);

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.VERTICAL);
		// A semi-transparent black background (ARGB alpha a0) lets the page show through the bar.
		bar.setBackgroundColor(0xa0000000);
		jumpLabel = new TextView(this);
		jumpLabel.setTextColor(Color.WHITE);
		jumpLabel.setGravity(Gravity.CENTER);
		bar.addView(jumpLabel);
		seekBar = new SeekBar(this);
		seekBar.setOnSeekBarChangeListener(new PageSeekListener(this));
		bar.addView(seekBar);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		root.addView(bar, params);
		jumpBar = bar;
		// The bar starts GONE, so the first tap shows it.
		jumpBar.setVisibility(View.GONE);
		setContentView(root);

		gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (jumpBar.getVisibility() == View.VISIBLE) {
					hideJumpBar();
				} else {
					showJumpBar();
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only mostly horizontal flings turn the page, and a leftward fling (negative x
				// velocity) goes forward. Mostly vertical flings return false and are left to
				// default handling.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					turnPage(velocityX < 0);
					return true;
				}
				return false;
			}
		});
	}

	private ImageView newPageView(FrameLayout root) {
		ImageView view = new ImageView(this);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector first, and the default handling runs only when
		// the detector does not consume it. gestures is null if onCreate returned early.
		return gestures != null && gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	/** The picture of page index, null when it cannot be read */
	private Drawable loadPage(int index) {
		if (umd != null) {
			return umd.getPageImage(index);
		}
		if (ndb != null) {
			return ndb.getBlock(index).getDrawable();
		}
		// Archive pages are extracted to a file and decoded from there. A failed extraction or
		// decode gives null, which leaves the image view empty.
		String extracted = archive.extractFile2((String) entryNames.get(index), true);
		Bitmap bitmap = extracted == null ? null : BitmapFactory.decodeFile(extracted);
		return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
	}

	private void showPage(int index) {
		// currentPage is set first so that updateTitle shows the new page.
		currentPage = index;
		centerImage.setImageDrawable(loadPage(index));
		updateTitle();
	}

	/**
	 * Slides to the next (forward) or previous page: the page coming in is drawn in the side view,
	 * and the flip listeners swap the views once the slide is done.
	 */
	private void turnPage(boolean forward) {
		int target = currentPage + (forward ? 1 : -1);
		// Flings past the first or last page are ignored, and currentPage stays as it is.
		if (target < 0 || target >= pageCount) {
			return;
		}
		// The width of the laid-out center view sets how far the slides travel; before layout it
		// is 0 and nothing visibly moves.
		int width = centerImage.getWidth();
		// Forward brings the new page in from the right edge (offset width to 0) while the current
		// page slides off to the left; backward is the mirror image.
		ImageView incoming = forward ? leftImage : rightImage;
		// currentPage moves at once, before the 300 ms slide ends, so a second fling during the
		// slide counts from the new page.
		currentPage = target;
		incoming.setImageDrawable(loadPage(target));
		incoming.setVisibility(View.VISIBLE);
		Animation in = new TranslateAnimation(forward ? width : -width, 0, 0, 0);
		in.setDuration(300);
		// Only the incoming slide carries a listener, so the end of that animation is the single
		// point where the views are exchanged.
		in.setAnimationListener(forward ? new PageFlipListener(this) : new PageFlipBackListener(this));
		Animation out = new TranslateAnimation(0, forward ? -width : width, 0, 0);
		out.setDuration(300);
		incoming.startAnimation(in);
		centerImage.startAnimation(out);
	}

	/** Index in sectionOffsets of the section holding the current page, -1 before the first */
	final int currentSectionIndex() {
		int index = -1;
		// The offsets are assumed to be ascending, and the loop stops at the first offset past
		// currentPage. Example: offsets {0, 5, 12} with page 7 give 1, while offsets {3, 8} with
		// page 1 give -1.
		for (int i = 0; i < sectionOffsets.length && sectionOffsets[i] <= currentPage; i++) {
			index = i;
		}
		return index;
	}

	final void updateTitle() {
		if (jumpLabel != null) {
			// Shown one-based: index 0 of a 20-page book reads 1/20.
			jumpLabel.setText((currentPage + 1) + "/" + pageCount);
		}
	}

	private void showJumpBar() {
		int section = currentSectionIndex();
		// Example: offsets {0, 5, 12}, 20 pages, current page 7. Section 1 spans pages 5 to 11, so
		// the bar runs 0 to 6 and starts at 2. The last section ends at pageCount, and section -1
		// spans the whole book.
		int start = section < 0 ? 0 : Math.max(0, sectionOffsets[section]);
		int end = section < 0 || section == sectionOffsets.length - 1 ? pageCount : sectionOffsets[section + 1];
		// Math.max keeps the maximum at 0 for a section of one page.
		seekBar.setMax(Math.max(0, end - start - 1));
		seekBar.setProgress(currentPage - start);
		jumpLabel.setVisibility(View.VISIBLE);
		jumpBar.setVisibility(View.VISIBLE);
	}

	final void hideJumpBar() {
		if (jumpBar != null) {
			jumpBar.setVisibility(View.GONE);
		}
	}

	/** Shows page of the comic; from is who asked (1362 the seek bar) */
	static void jumpToPage(final ComicActivity activity, final int page, int from) {
		// Posting to imageHandler makes the view work run on the activity's UI thread, whichever
		// thread calls this.
		activity.imageHandler.post(new Runnable() {
			@Override
			public void run() {
				// An out-of-range page is skipped, but hideWaiting runs in either case.
				if (page >= 0 && page < activity.pageCount) {
					activity.showPage(page);
				}
				activity.hideWaiting();
			}
		});
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.comic;
	}
}
