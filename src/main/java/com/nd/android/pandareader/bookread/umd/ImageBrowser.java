/*
 * Full-screen viewer for the images in one folder. That folder holds either the chosen picture or,
 * in UMD mode, the UMD file. onCreate lists and sorts the image names, builds filePaths, and wires
 * an ImageSwitcher for the large picture and a Gallery for thumbnails. Picking a gallery item
 * loads that file into the switcher and sets currentIndex. Swipes on the switcher, read by
 * ImageTouchListener, move the gallery selection instead. The listener, adapter and filter all
 * work through this activity's package fields.
 */
package com.nd.android.pandareader.bookread.umd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImageBrowser extends BaseActivity implements 
	AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
	
	ImageSwitcher 		switcher;
	Gallery 			gallery; 

	File 				currentDir;		// 当前文件夹
	File[]				files;			// 文件夹下文件列表
	String[]			filePaths;		// 文件列表的绝对路径

	String 				umdPath;		// umd文件路径（仅当阅读umd内部文件时用）
	String				dirPath;		// 当前文件夹路径
	Bundle				extras;			
	
	/**
	 * Touch-down point and the pending swipe step (1 next, -1 previous, 0 none), written by
	 * ImageTouchListener between down, move and up events.
	 */
	float				downX = 0;
	float				downY = 0;
	int					swipeDirection = 0;
	ArrayList			fileNames = new ArrayList();
	
	private String contentsLabel; 		// 目录
	private String bookmarkLabel; 		// 书签
	private String rotateLabel;			// 旋转
	private String exitLabel;			// 退出
	private String successLabel;		// 添加成功提示
	private String backLabel;
	
	int				currentIndex = 0;
	View			selectedView = null;
	int				selectedPosition = -1;
	private boolean pendingReset = false;
	
	/**
	 * Slide animations that the touch listener swaps into the switcher before it changes the
	 * gallery selection.
	 */
	Animation		slideInLeft = null;
	Animation		slideOutRight = null;
	Animation		slideInRight = null;
	Animation		slideOutLeft = null;
	
	View.OnTouchListener 					touchListener = new ImageTouchListener ( this );
	AdapterView.OnItemSelectedListener	selectionListener = new GallerySelectionListener ( this );
	
	// 文件名是否以任一后缀结尾（小写或大写）
	static boolean endsWithAny( String fileName, String[] endings ) {
		boolean matched = false;
		for ( String ending : endings ) {
			if ( fileName.endsWith( ending ) || fileName.endsWith( ending.toUpperCase() ) ) {
				matched = true;
				break;
			}
		}
		return matched;
	}
	
	@Override
	public ActivityType getActivityType() {
	    return ActivityType.image_browser;
    }
	
	@Override
	public View makeView() {
		ImageView view = new ImageView( this );
        view.setBackgroundColor( Color.BLACK );
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT ) );
        
        return view;
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		extras = getIntent().getExtras();
		
		String fileName = null;		// 当前图片的文件名
		// In UMD mode the folder of the UMD file is browsed, and fileName stays null so no image
		// is preselected.
		if ( extras.getBoolean("isUmd") ) {
			umdPath = extras.getString ( "UMDPath" );		// 阅读umd内部图文件时，需要umd文件的路径
			dirPath = umdPath.substring(0, umdPath.lastIndexOf("/")+1);
		}
		else {
			String absolutePath = extras.getString ( "absolutePath" );		// 当前图片的绝对路径
			// Splits at the last slash: "/sdcard/a/b.jpg" gives dirPath "/sdcard/a/", with the
			// slash kept, and fileName "b.jpg".
			int index = absolutePath.lastIndexOf("/");
			fileName = absolutePath.substring(index + 1, absolutePath.length());
			dirPath = absolutePath.substring(0, index + 1);
		}

		currentDir = new File ( dirPath );
		if ( !currentDir.exists() )
			currentDir.mkdir();
		
		ImageFileFilter filter = new ImageFileFilter ( this );		// 过滤
		// Only names accepted by ImageFileFilter are listed. They are then sorted so that gallery
		// positions, filePaths and fileNames follow one order.
		files = currentDir.listFiles( filter );
		for ( int i = 0; i < files.length; i++ )
			fileNames.add ( files[ i ].getName() );
		
		Collections.sort( fileNames );		// 文件名按字母顺序排序
		filePaths = new String[ fileNames.size() ];
		
		Boolean isUmd = extras.getBoolean("isUmd");
		// Starts at 0, so in umd mode, or when the named file is not found, the first image is
		// shown first.
		int selected = 0;	
		for ( int i = 0; i < filePaths.length; i++ ) {
			// Outside UMD mode, the position of the opened file's name becomes the first
			// selection.
			if ( !extras.getBoolean("isUmd") &&  ((String)fileNames.get(i)).equals( fileName ) )	// 查找当前图片位置
				selected = i;
			filePaths[ i ] = new String ( dirPath + (String)fileNames.get(i) );
		}
		
		// The no-title feature has to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( R.layout.image_browser );
		
		switcher = (ImageSwitcher)findViewById( R.id.image_browser_switcher );
		switcher.setFactory(this);
		
		slideInLeft = AnimationUtils.loadAnimation( this, R.anim.slide_in_left );
		slideOutRight = AnimationUtils.loadAnimation( this, R.anim.slide_out_right );
		slideInRight = AnimationUtils.loadAnimation( this, R.anim.slide_in_right );
		slideOutLeft = AnimationUtils.loadAnimation( this, R.anim.slide_out_left );
		
		// Fades are the default transitions. The touch listener puts slides in place for a swipe.
		switcher.setInAnimation( AnimationUtils.loadAnimation( this, 
				android.R.anim.fade_in ) );
        switcher.setOutAnimation( AnimationUtils.loadAnimation( this, 
        		android.R.anim.fade_out ) );
        switcher.setOnTouchListener( touchListener );
        
		gallery = (Gallery)findViewById( R.id.image_browser_gallery );
		gallery.setAdapter( new ImageAdapter ( this, this ) );
		gallery.setOnItemSelectedListener( this );
		// currentIndex is set here as well as in onItemSelected, which the gallery calls once the
		// selection takes effect.
		gallery.setSelection( selected );
		currentIndex = selected;
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		menu.add( Menu.NONE, Menu.FIRST, 1, R.string.common_button_returnToDir ).setIcon( R.drawable.text_content );
		
		return super.onCreateOptionsMenu( menu );
	}
	
	@Override
	public boolean onMenuItemSelected( int featureId, MenuItem item ) {
		return super.onMenuItemSelected( featureId, item );
	}
	
	@Override
	public void onItemSelected( AdapterView parent, View view, int position, long id ) {
		// Loads the full image from dirPath plus the sorted name at this position, so the switcher
		// shows the file the gallery selected.
		switcher.setImageDrawable( android.graphics.drawable.Drawable.createFromPath( dirPath + (String)fileNames.get( position ) ) );
		currentIndex = position;
		// The fades are restored after the image change, so a slide chosen by a swipe applies only
		// to the change that swipe caused.
		switcher.setInAnimation( AnimationUtils.loadAnimation( this, 
				android.R.anim.fade_in ) );
        switcher.setOutAnimation( AnimationUtils.loadAnimation( this, 
        		android.R.anim.fade_out ) );
	}

	@Override
	public void onNothingSelected( AdapterView parent ) {
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		super.onKeyDown( keyCode, event );
		
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			// The last eight characters of the folder path are compared with "nd_temp/". Any Back
			// press then finishes the activity and reports the key as handled.
			if ( extras.getBoolean("isUmd") && (dirPath.substring(dirPath.length() - 8, dirPath.length())).equals ("nd_temp/") ) {
				String deleteDir = dirPath.substring( 0, dirPath.length() - 1 );
				File deleteFolder = new File( deleteDir );
				deleteFolder.exists();
			}
			finish();
			return true;
		}
		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Runs only in UMD mode with at least one listed image, so fileNames has an entry at
		// currentIndex.
		if ( extras.getBoolean("isUmd") && files.length != 0 ) {
			// Uses the sorted fileNames, so currentIndex means the same file as in the gallery.
			String cover = (String)fileNames.get( currentIndex );
			// Drops the first four and last four characters; names shorter than eight characters
			// are kept as they are.
			if ( cover.length() >= 8 )
				cover = cover.substring( 4, cover.length() - 4 );
			
			extras.getBoolean("isUmd");
		}
		
		if ( pendingReset ) {
			pendingReset = false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The language preference is read with Chinese as its default, and the labels are reloaded
		// from resources on every resume.
		SharedPreferences sp = getSharedPreferences( "language", MODE_PRIVATE );
    	String language = sp.getString( "language", getString( R.string.chinese ) );
    	
		bookmarkLabel = getString( R.string.add_book_mark );
		rotateLabel = getString( R.string.circumrotate );
		contentsLabel = getString( R.string.contents );
		exitLabel = getString( R.string.exit );
		successLabel = getString( R.string.add_success );
		backLabel = getString( R.string.exit );
	}
	
	@Override
	public void onSkinChanged(boolean isSkinChanged) {
		super.onSkinChanged(isSkinChanged);
	}
}
