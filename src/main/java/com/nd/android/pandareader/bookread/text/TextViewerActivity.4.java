package com.nd.android.pandareader.bookread.text;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.nd.android.pandareader.bookread.ndb.chapter.task.ChapterLoadTask;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.common.widget.PagedView.OnPageChangeListener;
import com.nd.android.pandareader.common.widget.PagedView.PagedView;
import com.nd.android.pandareader.download.DownloadClient2;
import com.nd.android.pandareader.listen.ListenCallback;
import com.nd.android.pandareader.listen.ListenModeController;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringUtils;

import java.io.File;

public class TextViewerActivity extends ViewerActivity {
	public static boolean autoFlag = true;
	
	/**
	 * Static, so it is shared by all instances of this activity.
	 */
	public static Bundle savedState = null; 
	
    AppSettings settings;	
    Resources resources;
    PagedView pagedView;
    ReadMenuSkin barController;
    TextDraw textDraw = null;
    StatePanelView statePanel = null;
    
    /**
     * Read from more than one thread, so it is volatile.
     */
    volatile boolean chapterLoading = false;
    View bottomBar = null;
    View menuView = null;
    View searchPanel = null;
    File bookFile = null;
    String fileName = null;
    
    boolean isJumping = false;
    boolean isLandscape = false;    
    
    ListenModeController listenController = null;
    
    UnfinishedListAdapter bookmarkAdapter = null;
    RecommendAdapter chapterAdapter = null;
    View controlPanel = null;
    
    boolean isBookmarkLoaded = false;
    boolean loadNextChapter = false;
    
    ListenCallback readListener = new ReaderEventListener(this);
    private OnPageChangeListener pageChangeListener = new EndPageChangeListener(this);
    
    private void showEndRecommend(int currentPage) {
    	// Reading aloud stops before the end panel covers the page.
    	if(listenController != null) {
    		listenController.onReadStop(); 
    	}    	
    	
    	int dftPage;
    	// -1 means keep the page the panel is already on. dftPage is used only to create the
    	// pager.
    	if(currentPage == -1) {
    		dftPage = 0;
    	} else {
    		dftPage = currentPage;
    	}
    	// The stub is inflated and wired only once. Later calls reuse controlPanel and pagedView.
    	if(controlPanel == null) {    		    		
  		  	((ViewStub)findViewById(R.id.stub_endRecommend)).setVisibility(View.VISIBLE);
  		  	controlPanel = findViewById(R.id.layout_endRecommend);
  		  	// Touches outside the main area close the panel. The main area consumes its own
  		  	// touches and clicks so they don't reach the outside handler.
  		  	controlPanel.setOnTouchListener(new OutsideTouchDismisser(this));
  		  	controlPanel.findViewById(R.id.endRecommend_main).setOnTouchListener(new TouchConsumer(this));
  		  	controlPanel.findViewById(R.id.endRecommend_main).setOnClickListener(new NoOpClickListener(this));
  	  	  	findViewById(R.id.btn_toBookShelf).setOnClickListener(new FinishOnClickListener(this));   
  	  	  	findViewById(R.id.btn_toBookShop).setOnClickListener(new BookShopClickListener(this));
  	  	  	
  		  	pagedView = (PagedView) findViewById(R.id.paged_view);
  		  	pagedView.setOnPageChangeListener(pageChangeListener);
  		  	// Without a network the panel opens on page 1 instead of page 0.
  		  	if(!DownloadClient2.isNetworkAvailable()) {
  		  		dftPage = 1;
  		  	}
  		  	pagedView.setAdapter(new EndRecommendPagerAdapter(this), dftPage);		  	
  	  		controlPanel.findViewById(R.id.btn_tab_recommend).setOnClickListener(new FirstBarButtonClickListener(this));
  	  		controlPanel.findViewById(R.id.btn_tab_unfinish).setOnClickListener(new SecondBarButtonClickListener(this));  	  		
  	  	} 
    	final LinearLayout contents = (LinearLayout) controlPanel.findViewById(R.id.recommend_content);
    	// Height is set in dp so it scales with screen density: 110 dp is 220 px at density 2.
    	contents.getLayoutParams().height = ReaderUtils.dpToPixels(110.0F);
    	controlPanel.findViewById(R.id.bottom).setVisibility(View.GONE);
    	if(currentPage == -1) {
    		pagedView.setCurrentPage(pagedView.getCurrentPage());
    		selectEndTab(pagedView.getCurrentPage());
    	} else {
    		pagedView.setCurrentPage(dftPage);
    		selectEndTab(dftPage);
    	}  
    	// The skin and lists are refreshed only once barController exists.
    	if(barController != null) {
    		barController.refreshRecommendSkin();
    	   	if(bookmarkAdapter != null) {
        		bookmarkAdapter.notifyDataSetChanged();	
        	}
        	if(chapterAdapter != null) {
        		chapterAdapter.notifyDataSetChanged();
        	} 
    	}      	
    	controlPanel.setVisibility(View.VISIBLE);
    	final Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.show_anim);
    	showAnim.setDuration(200);
    	controlPanel.startAnimation(showAnim);
    	
    } 
    
    // direction 1 shows the jump view to the next article, any other value the one to the previous article
    static void showJumpView(TextViewerActivity activity, int direction) {
    	try {
    		int needLoad = 0;
    		if(activity.menuView.getVisibility() == View.VISIBLE) {
    			activity.hideMenu(true);
    		}
    		if(activity.bottomBar.getVisibility() == View.VISIBLE) {
    			activity.hideBottomBar();
    		}
    		// No jump view opens while search is shown or another jump is in progress. isJumping
    		// is set before the views are filled.
    		if(activity.searchPanel.getVisibility() != View.VISIBLE && !activity.isJumping) {
    			// A chapter load is already running forward, so the loading indicator is hidden
    			// and the page turns instead of showing a jump view.
    			if(activity.chapterLoading && direction == 1) {
    				activity.setLoadingVisible(false);
    				activity.turnChapter(true, false, 0, true);
    			} else {
    				// Set before any view work so a repeated call is ignored.
    				activity.isJumping = true;
    				if(activity.isChapterMode) {
    					Intent intent = activity.getIntent();
    					if(direction == 1) {
    						String chapterName = intent.getStringExtra("next_chapter");
    						if(StringUtils.isEmpty(chapterName)) {
    							// With no next name and no isLast extra, the book is treated as
    							// ended and no load starts.
    							if(intent.getBooleanExtra("isLast", true)) {
    								chapterName = activity.getString(R.string.common_label_none);
    							} else {
    								activity.loadNextChapter = true;
    								// A single space stands in while the next chapter is still
    								// being fetched; it is not an empty string.
    								chapterName = " ";
    								needLoad = 1;
    							}
    						}
    						((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(chapterName);
    						if(activity.hideJumpLabel) {
    							((TextView) activity.findViewById(R.id.jumplabel_end)).setVisibility(View.GONE);
    						} else {
    							((TextView) activity.findViewById(R.id.jumplabel_end)).setVisibility(View.VISIBLE);
    						}
    						activity.showJumpEnd();
    					} else {
    						String chapterName = intent.getStringExtra("previous_chapter");
    						if(StringUtils.isEmpty(chapterName)) {
    							// Index 0 is the first chapter, so there is nothing before it to
    							// load.
    							if(intent.getIntExtra("chapterIndex", 0) == 0) {
    								chapterName = activity.getString(R.string.common_label_none);
    							} else {
    								activity.loadNextChapter = false;
    								chapterName = " ";
    								needLoad = 1;
    							}
    						}
    						((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(chapterName);
    						activity.prepareJumpHead();
    						activity.showJumpHead();
    					}
    					// The neighbour's name is not in the intent, so that chapter is fetched.
    					// loadNextChapter sets which way the index moves.
    					if(needLoad != 0) {
    						int chapterIndex = activity.getIntent().getIntExtra("chapterIndex", 0);
    						ChapterLoadTask loader = new JumpChapterLoadTask(activity);
    						if(activity.loadNextChapter) {
    							chapterIndex++;
    							loader.setChapterIndex(chapterIndex);
    						} else {
    							chapterIndex--;
    							loader.setChapterIndex(chapterIndex);
    						}
    						loader.setBookName(activity.magazineName);
    						loader.setPrimevalUrl(activity.getIntent().getStringExtra("key_primeval_url"));
    						loader.start(activity.bookPath, 0);
    					}
    				} else if(!activity.isFileType(".zip") && !activity.isFileType(".rar")) {
    					if(direction == 1) {
    						if(!activity.isOnlineBook() || activity.chapterList != null
    								&& activity.chapterIndex >= activity.chapterList.getChapterCount() - 1) {
    							// A local book, or an online book at its last chapter, is reported
    							// as fully read.
    							activity.statePanel.setPercent(1.0F);
    						}
    						activity.statePanel.invalidate();
    						LogUtils.info("show Jump_end");
    						// For .ndb and .ndz books the second end item is hidden. Every other
    						// type shows it.
    						if(!activity.isFileType(".txt") && (activity.isFileType(".ndb") || activity.isFileType(".ndz"))) {
    							activity.findViewById(R.id.di_end2).setVisibility(View.GONE);
    						} else {
    							activity.findViewById(R.id.di_end2).setVisibility(View.VISIBLE);
    						}
    						// Opened from the archive browser: the target name is hidden and only
    						// the label and return text are shown.
    						if(activity.fromActivity != null && activity.fromActivity.equals("RARBrowser")) {
    							activity.findViewById(R.id.jumpgoal_end).setVisibility(View.GONE);
    							((TextView) activity.findViewById(R.id.jumplabel_end)).setTextSize(20.0F);
    							((TextView) activity.findViewById(R.id.jumplabel_end))
    									.setText(activity.resources.getString(R.string.next_article));
    							((TextView) activity.findViewById(R.id.jumpother_end))
    									.setText(activity.resources.getString(R.string.common_button_return));
    						} else if(activity.isOnlineBook()
    								&& activity.getIntent().getExtras().getString("key_primeval_url") != null
    								&& (activity.getIntent().getExtras().getString("key_primeval_url")
    								.contains("ndaction:readonline") || activity.getIntent().getExtras()
    								.getString("key_primeval_url").contains("ndaction:listenonline"))) {
    							String nextName = getChapterName(activity.bookId, activity.chapterIndex + 1);
    							if(nextName != null && !nextName.equals("")) {
    								((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(nextName);
    							} else if(activity.hasChapterList()) {
    								// chapter names are loaded in pages of 20
    								int page = (activity.chapterIndex + 1) / 20 + 1;
    								if(activity.chapterList != null) {
    									if(activity.chapterList.getPageIndex() != page) {
    										// Names are reloaded only when the held page is not
    										// the one containing the next chapter. -2 is the
    										// request used for the next chapter, -1 for the
    										// previous one.
    										activity.loadChapterNames(-2, Boolean.valueOf(false), true, activity.isLoadFromNetwork());
    									}
    								} else {
    									activity.loadChapterNames(-2, Boolean.valueOf(false), true, activity.isLoadFromNetwork());
    								}
    								// The next index is past the last chapter, so there is no next
    								// chapter to name.
    								if(activity.chapterIndex + 1 > activity.chapterList.getChapterCount() - 1) {
    									((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
    								} else if(activity.chapterNames != null && !activity.chapterNames.isEmpty()) {
    									// Example: chapterIndex 44 gives next index 45, which sits
    									// on page 3 at position 45 % 20 = 5 in chapterNames,
    									// counted from 0.
    									int position = (activity.chapterIndex + 1) % 20;
    									if(position <= activity.chapterNames.size() - 1) {
    										((TextView) activity.findViewById(R.id.jumpgoal_end))
    												.setText((CharSequence) activity.chapterNames.get(position));
    									} else {
    										((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
    									}
    								} else {
    									((TextView) activity.findViewById(R.id.jumpgoal_end)).setText("");
    								}
    							} else {
    								((TextView) activity.findViewById(R.id.jumpgoal_end)).setText("");
    							}
    							((TextView) activity.findViewById(R.id.jumplabel_end)).setTextSize(20.0F);
    							((TextView) activity.findViewById(R.id.jumplabel_end))
    									.setText(activity.resources.getString(R.string.next_article));
    							((TextView) activity.findViewById(R.id.jumpother_end))
    									.setText(activity.resources.getString(R.string.common_button_return));
    						} else {
    							activity.findViewById(R.id.jumplabel_end).setVisibility(View.VISIBLE);
    							// bookFile now points at the file the jump would open.
    							activity.bookFile = activity.nextFile;
    							((TextView) activity.findViewById(R.id.jumpother_end))
    									.setText(activity.resources.getString(R.string.common_button_return));
    							((TextView) activity.findViewById(R.id.jumplabel_end))
    									.setText(activity.resources.getString(R.string.next_article));
    							if(activity.getIntent().getStringExtra("nextName") != null) {
    								((TextView) activity.findViewById(R.id.jumpgoal_end))
    										.setText(activity.getIntent().getStringExtra("nextName"));
    							} else if(activity.nextFile != null) {
    								if(activity.isFileType(".ndz")) {
    									((TextView) activity.findViewById(R.id.jumpgoal_end))
    											.setText(activity.nextFile.getName()
    											.substring(0, activity.nextFile.getName().lastIndexOf(46)));
    								} else if(activity.isFileType(".chm")) {
    									String title = activity.chmFile.getEntry(activity.nextChmIndex).getTitle();
    									((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(title);
    								} else if(activity.isFileType(".epub")) {
    									int nextChapter = activity.epubFile.getNextChapter(activity.chapterIndex);
    									String title = activity.epubFile.getChapter(nextChapter).getTitle();
    									((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(title);
    								} else {
    									((TextView) activity.findViewById(R.id.jumpgoal_end))
    											.setText(activity.nextFile.getName());
    								}
    							} else {
    								((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
    							}
    						}
    						activity.showJumpEnd();
    					} else {
    						LogUtils.info("show Jump_pre");
    						// bookFile now points at the file the jump back would open.
    						activity.bookFile = activity.previousFile;
    						((TextView) activity.findViewById(R.id.jumpother_head))
    								.setText(activity.resources.getString(R.string.common_button_return));
    						((TextView) activity.findViewById(R.id.jumplabel_head))
    								.setText(activity.resources.getString(R.string.pre_article));
    						((TextView) activity.findViewById(R.id.jumplabel_head)).setTextSize(20.0F);
    						if(activity.getIntent().getStringExtra("preName") != null) {
    							((TextView) activity.findViewById(R.id.jumpgoal_head))
    									.setText(activity.getIntent().getStringExtra("preName"));
    						} else if(activity.previousFile != null) {
    							if(activity.isFileType(".ndz")) {
    								((TextView) activity.findViewById(R.id.jumpgoal_head))
    										.setText(activity.previousFile.getName()
    										.substring(0, activity.previousFile.getName().lastIndexOf(46)));
    							} else if(activity.isFileType(".chm")) {
    								String title = activity.chmFile.getEntry(activity.previousChmIndex).getTitle();
    								((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(title);
    							} else if(activity.isFileType(".epub")) {
    								int previousChapter = activity.epubFile.getPreviousChapter(activity.chapterIndex);
    								String title = activity.epubFile.getChapter(previousChapter).getTitle();
    								((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(title);
    							} else {
    								((TextView) activity.findViewById(R.id.jumpgoal_head))
    										.setText(activity.previousFile.getName());
    							}
    						} else {
    							((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
    						}
    						// For online reading or listening, the server chapter name replaces
    						// the file-based label set above.
    						if(activity.isOnlineBook() && activity.getIntent().getExtras().getString("key_primeval_url") != null
    								&& (activity.getIntent().getExtras().getString("key_primeval_url")
    								.contains("ndaction:readonline") || activity.getIntent().getExtras()
    								.getString("key_primeval_url").contains("ndaction:listenonline"))) {
    							String previousName = getChapterName(activity.bookId, activity.chapterIndex - 1);
    							if(previousName != null && !previousName.equals("")) {
    								((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(previousName);
    							} else if(activity.hasChapterList()) {
    								if(activity.chapterIndex - 1 < 0) {
    									((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
    								} else {
    									// chapter names are loaded in pages of 20
    									int page = (activity.chapterIndex - 1) / 20 + 1;
    									if(activity.chapterList != null) {
    										if(activity.chapterList.getPageIndex() != page) {
    											activity.loadChapterNames(-1, Boolean.valueOf(false), true, activity.isLoadFromNetwork());
    										}
    									} else {
    										activity.loadChapterNames(-1, Boolean.valueOf(false), true, activity.isLoadFromNetwork());
    									}
    									if(activity.chapterNames != null && !activity.chapterNames.isEmpty()) {
    										// Example: previous index 40 gives 40 % 20 = 0, the
    										// first name on its page. If the page holds fewer
    										// names, the label shows none.
    										int position = (activity.chapterIndex - 1) % 20;
    										if(position <= activity.chapterNames.size() - 1) {
    											((TextView) activity.findViewById(R.id.jumpgoal_head))
    													.setText((CharSequence) activity.chapterNames.get(position));
    										} else {
    											((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
    										}
    									} else {
    										((TextView) activity.findViewById(R.id.jumpgoal_head)).setText("");
    									}
    								}
    							} else {
    								((TextView) activity.findViewById(R.id.jumpgoal_head)).setText("");
    							}
    						}
    						if(activity.fromActivity != null && activity.fromActivity.equals("RARBrowser")) {
    							((TextView) activity.findViewById(R.id.jumpgoal_head)).setVisibility(View.GONE);
    						}
    						activity.prepareJumpHead();
    						activity.showJumpHead();
    					}
    				} else if(direction == 1) {
    					activity.statePanel.setPercent(1.0F);
    					activity.statePanel.invalidate();
    					// With no entry after the current one, fileName becomes null and the label
    					// shows none.
    					if(activity.archiveIndex + 1 < activity.archiveEntries.size()) {
    						String entryPath = (String) activity.archiveEntries.get(activity.archiveIndex + 1);
    						// Archive entry paths may use either separator. Only the part after
    						// the last one is shown.
    						if(entryPath.contains("\\")) {
    							activity.fileName = entryPath.substring(entryPath.lastIndexOf("\\") + 1);
    						} else {
    							activity.fileName = entryPath.substring(entryPath.lastIndexOf("/") + 1);
    						}
    					} else {
    						activity.fileName = null;
    					}
    					((TextView) activity.findViewById(R.id.jumpother_end))
    							.setText(activity.resources.getString(R.string.back_to_lib));
    					((TextView) activity.findViewById(R.id.jumplabel_end))
    							.setText(activity.resources.getString(R.string.next_article));
    					if(activity.fileName != null) {
    						((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(activity.fileName);
    					} else {
    						((TextView) activity.findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
    					}
    					activity.showJumpEnd();
    				} else {
    					// An index of 0 or less means the first entry, so there is no previous
    					// entry.
    					if(activity.archiveIndex <= 0) {
    						activity.fileName = null;
    					} else {
    						String entryPath = (String) activity.archiveEntries.get(activity.archiveIndex - 1);
    						if(entryPath.contains("\\")) {
    							activity.fileName = entryPath.substring(entryPath.lastIndexOf("\\") + 1);
    						} else {
    							activity.fileName = entryPath.substring(entryPath.lastIndexOf("/") + 1);
    						}
    					}
    					((TextView) activity.findViewById(R.id.jumpother_head))
    							.setText(activity.resources.getString(R.string.back_to_lib));
    					((TextView) activity.findViewById(R.id.jumplabel_head))
    							.setText(activity.resources.getString(R.string.pre_article));
    					if(activity.fileName != null) {
    						((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(activity.fileName);
    					} else {
    						((TextView) activity.findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
    					}
    					activity.prepareJumpHead();
    					activity.showJumpHead();
    				}
    			}
    		}
    	} catch (Exception e1) {
    		LogUtils.error(e1);
    	}
    }
    
    private void startPlayback(boolean chasingMode) {
    	AudioManager audioMan = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	// When other audio plays, the check waits 200 ms and looks again. This lets audio that is
    	// just ending stop before the dialog is shown. Line count settings 1 and 2 and auto-play
    	// skip this check.
    	if( audioMan.isMusicActive() && getLineCountSetting() != 1 
        		&& getLineCountSetting() != 2 
        		&& getIntent().getIntExtra("key_auto_playbook", 0)==0) {    
    		try {
 				Thread.sleep(200);
 			} catch (InterruptedException e1) {
 				LogUtils.error(e1);
 				isBookmarkLoaded = false;
 			}
 			if(audioMan.isMusicActive()){
 				showDialog(457);
 				// isBookmarkLoaded is cleared on every path that leaves playback.
 				isBookmarkLoaded = false;
 				return ;
 			}
    	}
    	// Listening needs portrait. Outside portrait, the screen is switched and playback returns
    	// early, so it must be started again after the change.
    	if(settings.getScreenOrientation() != 0) {
    		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
     			isLandscape = true;
     			setScreen(0);
     			isBookmarkLoaded = false;
     			return;
     		} else {
     			// Already portrait: the stored orientation is reset to 0 so it stays portrait.
     			settings.setScreenOrientation(0);
     			setScreen(0);
     		}
     	}    	
    	// Already speaking: only the listener is told playback is on, and no new session starts.
    	if(textDraw != null && textDraw.isSpeaking()) {
    		readListener.onPlayStateChanged(true);
        } else {            	
        	// In read mode 0 the page is snapped to its start offset so speech begins at a page
        	// boundary.
        	if(settings.getReadMode() == 0) {
            	// This dereferences textDraw, so textDraw must be set when nothing is speaking.
            	if (!textDraw.isPageAligned()) {
    				textDraw.setPageStart((int)textDraw.getPageStartOffset());
            	}            	
           	} 
        	// The controller is made once and reused for later listening sessions.
        	if(listenController == null) {
        		listenController = new ListenModeController(this, textDraw, readListener);
    	        listenController.initListenPanel();	 
    	        if(barController != null) {
    	        	barController.refreshListenPanelSkin(AppSettings.getInstance().getListenSkin());
    	        } 
        	}
        	isBookmarkLoaded = false; 
        	// chasingMode is passed through unchanged.
        	listenController.startListen(chasingMode, false);
        }
    }  
    
    /**
     * An empty or null title falls back to magazineName, then to "". The result is never null.
     */
    private String getTitleOrDefault(String title) {
        if (TextUtils.isEmpty(title)) {
        	if (TextUtils.isEmpty(magazineName)) {
        		title = "";
        	} else {
        		title = magazineName;
        	}
        }
        return title;
    } 
}
