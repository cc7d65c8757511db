/*
 * Builds and drives a search panel inside a host ViewGroup. create inflates the panel hidden,
 * wires the input, three tab buttons, a keyword table and a keyword ListView, and starts a
 * hot-word load. The Searcher is the shared state for the listener classes in this package, which
 * read and replace its fields directly: mode (0 history, 1 service), urlMode, suggesting, the
 * keyWords list, and one slot per background task. Each task reports back through taskCallback.
 * Tasks come from the SearchDatabases factory set in create, so create must run on the main thread
 * before show, hide or any listener fires. release cancels every task and detaches the panel.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.util.skin.ScreenLayout;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索器，封装关键字搜索功能
 */
public final class Searcher
{
    /**
     * Base padding in pixels for keyword cells and list rows; KeyWordAdapter doubles it on the
     * left side of list rows.
     */
    static final int ITEM_PADDING = ReaderUtils.dpToPixels( 3.0F );
    /**
     * Margin in pixels applied on all four sides of every cell through cellParams.
     */
    private static final int MARGIN = ReaderUtils.dpToPixels( 2.0F );
    /**
     * Outer padding of table cells: on the left for left-column cells and on the right for
     * right-column cells.
     */
    private static final int LARGE_PADDING = ReaderUtils.dpToPixels( 10.0F );
    // 关键字高亮颜色
    static final int TEXT_COLOR = ApplicationInit.appContext.getResources().getColor( R.color.common_black );
    // Dialog弹框标题
    static final int[] HINT_TEXT_IDS = new int[] {R.string.hint_delete_search_histroy, R.string.hint_clean_search_histroy};
    
    /**
     * Instances are made only through create, which finishes the setup the fields below need.
     */
    private Searcher()
    {
    }
    
    /**
     * 创建Searcher
     */
    public static Searcher create( ViewGroup container )
    {
        // The thread check runs first, so a call off the main thread throws even when the
        // container is null.
        if( !ReaderUtils.isMainThread() )
        {
            throw new RuntimeException( "Searcher need to running in main thread!" );
        }
        
        // A null container yields null instead of a Searcher, so callers must check the result.
        if( container == null )
        {
            return null;
        }
        
        Searcher searcher = new Searcher();
        searcher.container = container;
        
        // inflate views
        searcher.panel = View.inflate( ApplicationInit.appContext, R.layout.layout_search_panel, null );
        LayoutParams params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        container.addView( searcher.panel, params );
        // The panel fills the container but starts hidden; show makes it visible.
        searcher.panel.setVisibility( View.GONE );
        searcher.panel.setOnClickListener( new PanelClickListener( searcher ) );
        
        searcher.loadingView = searcher.panel.findViewById( R.id.panel_loading );
        searcher.keyWordTable = (LinearLayout)searcher.panel.findViewById( R.id.table_key_word );
        
        searcher.searchEdit = (EditText)searcher.panel.findViewById( R.id.search_word );
        searcher.searchEdit.setImeOptions( EditorInfo.IME_ACTION_SEARCH );
        // textWatcher and editorActionListener are field initializers, so new Searcher() has
        // already built them.
        searcher.searchEdit.addTextChangedListener( searcher.textWatcher );
        searcher.searchEdit.setOnEditorActionListener( searcher.editorActionListener );
        
        searcher.searchButton = (Button)searcher.panel.findViewById( R.id.btn_search );
        searcher.searchButton.setOnClickListener( searcher.createClickListener( R.id.btn_search ) );
        searcher.historyButton = (Button)searcher.panel.findViewById( R.id.btn_search_history );
        searcher.historyButton.setOnClickListener( searcher.createClickListener( R.id.btn_search_history ) );
        // The tabs start on service while mode stays 0 until show(true) or a tab click sets it.
        searcher.historyButton.setSelected( false ); // 默认选中服务标签
        searcher.historyButton.setClickable( true );
        searcher.serviceButton = (Button)searcher.panel.findViewById( R.id.btn_search_service );
        searcher.serviceButton.setOnClickListener( searcher.createClickListener( R.id.btn_search_service ) );
        searcher.serviceButton.setSelected( true );
        searcher.serviceButton.setClickable( false );
        
        // Every keyword row has the fixed height of setting_horizontal_height; its two cells split
        // the width equally through weight 1 in cellParams.
        int rowHeight = (int)ApplicationInit.appContext.getResources().getDimension( R.dimen.setting_horizontal_height );
        searcher.rowParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, rowHeight );
        searcher.rowParams.gravity = Gravity.CENTER;
        searcher.cellParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        searcher.cellParams.setMargins( MARGIN, MARGIN, MARGIN, MARGIN );
        searcher.cellParams.weight = 1;
        
        searcher.localKeyWordsPanel = searcher.panel.findViewById( R.id.panel_local_key_works );
        searcher.localKeyWordsPanel.setVisibility( View.GONE );
        searcher.keyWordList = (ListView)searcher.panel.findViewById( R.id.list_key_words );
        searcher.keyWordList.setOnItemClickListener( searcher.itemClickListener );
        searcher.keyWordList.setSelector( R.drawable.shop_search_hotword_selector );
        
        // 注册换肤视图
        searcher.registerListeners();
        
        // 执行热词搜索
        searcher.taskFactory = new SearchDatabases();
        // taskFactory must be assigned just above, before any task is created. The result arrives
        // through taskCallback.
        searcher.showLoading();
        searcher.searchTask = searcher.taskFactory.createPopWordsTask( searcher.taskCallback );
        searcher.searchTask.execute();
        return searcher;
    }
    
    public static void initSearcher()
    {
    }
    
    /**
     * Called when the hosting page pauses; like initSearcher, the Searcher keeps no static state to
     * pause, each instance being released by its owner.
     */
    public static void pause()
    {
    }
    
    /**
     * 销毁对象，此方法只释放内部对象，此Searcher对象需要使用者显式释放
     */
    public final void release()
    {
        // The panel is detached only when both views exist. Afterwards panel is null, so show,
        // hide and isShowing must not be called on a released Searcher.
        if( container != null && panel != null )
        {
            container.removeView( panel );
            panel = null;
        }
        
        // With keyWords null, KeyWordAdapter.getCount reports 0.
        if( keyWords != null )
        {
            keyWords.clear();
            keyWords = null;
        }
        
        // All six task slots are handled the same way: detach, cancel with interruption, then null
        // the field.
        if( searchTask != null )
        {
            searchTask.detachListener();
            searchTask.cancel( true );
            searchTask = null;
        }
        
        if( historyTask != null )
        {
            historyTask.detachListener();
            historyTask.cancel( true );
            historyTask = null;
        }
        
        if( keyWordTask != null )
        {
            keyWordTask.detachListener();
            keyWordTask.cancel( true );
            keyWordTask = null;
        }
        
        if( serviceTask != null )
        {
            serviceTask.detachListener();
            serviceTask.cancel( true );
            serviceTask = null;
        }
        
        if( clearTask != null )
        {
            clearTask.detachListener();
            clearTask.cancel( true );
            clearTask = null;
        }
        
        if( suggestTask != null )
        {
            suggestTask.detachListener();
            suggestTask.cancel( true );
            suggestTask = null;
        }
        
        // Also empties the cache kept by PopWordsRepository, through its static clearCache.
        PopWordsRepository.clearCache();
    }
    
    /**
     * Maps a view id to a new listener instance. Any unknown id returns null, which leaves the
     * view without a click listener. 1234 is the key createKeyWordView passes for table labels, so
     * every label gets its own KeyWordClickListener.
     */
    private View.OnClickListener createClickListener( int viewId )
    {
        View.OnClickListener retVal = null;
        switch( viewId )
        {
            case R.id.btn_search: // 搜索
                retVal = new SearchClickListener( this );
                break;
            case R.id.btn_search_history: // 历史记录
                retVal = new HistoryClickListener( this );
                break;
            case R.id.btn_search_service: // 热门搜索
                retVal = new ServiceClickListener( this );
                break;
            case 1234: // 关键字标签
                retVal = new KeyWordClickListener( this );
                break;
            default:
                break;
        }
        return retVal;
    }
    
    /**
     * Built at construction so create can attach them right after new Searcher().
     */
    private TextView.OnEditorActionListener editorActionListener = new SearchEditorActionListener( this );
    private TextWatcher textWatcher = new SearchTextWatcher( this );
    
    // 添加一行关键字表格
    private void addKeyWordRow( int row, int keyWordSize )
    {
        final LinearLayout rowPanel = new LinearLayout( ApplicationInit.appContext );
        rowPanel.setOrientation( LinearLayout.VERTICAL );
        keyWordTable.addView( rowPanel, new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
        
        LinearLayout cellPanel = new LinearLayout( ApplicationInit.appContext );
        // Odd rows get a white background, so rows alternate.
        if( row % 2 != 0 )
        {
            cellPanel.setBackgroundColor( Color.WHITE );
        }
        rowPanel.addView( cellPanel, rowParams );
        
        TextView line = new TextView( ApplicationInit.appContext );
        line.setBackgroundResource( R.drawable.dotted_line_repeat );
        // A one-pixel divider drawn with the dotted line resource under each row.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 1 );
        rowPanel.addView( line, lineParams );
        
        int index = row << 1;
        TextView leftLabel = createKeyWordView( index, index < keyWordSize ? (String)keyWords.get( index ) : "" );
        cellPanel.addView( leftLabel, cellParams );
        
        int rightIndex = index + 1;
        String value = index + 1 < keyWordSize ? (String)keyWords.get( index + 1 ) : "";
        TextView rightLabel = createKeyWordView( rightIndex, value );
        cellPanel.addView( rightLabel, cellParams );
    }
    
    /**
     * Builds one table cell. Its tag holds the keyword index for the long-press menu, and empty
     * text makes it INVISIBLE while it still takes its half of the row.
     */
    private TextView createKeyWordView( int index, String text )
    {
        final TextView retval = new TextView( ApplicationInit.appContext );
        retval.setTag( Integer.valueOf( index ) );
        retval.setText( text );
        retval.setTextSize( TypedValue.COMPLEX_UNIT_SP, 20 );
        retval.setGravity( Gravity.CENTER_VERTICAL );
        final Resources resource = ApplicationInit.appContext.getResources();
        retval.setTextColor( resource.getColorStateList( R.color.uniform_dark_gray_white_selector ) );
        retval.setBackgroundResource( R.drawable.common_transparent_red_selector );
        retval.setVisibility( TextUtils.isEmpty( text ) ? View.INVISIBLE : View.VISIBLE );
        retval.setOnClickListener( createClickListener( 1234 ) );
        retval.setSingleLine();
        retval.setEllipsize( TruncateAt.END );
        // longClickListener is a field initializer, so it is set before any cell is built.
        retval.setOnLongClickListener( longClickListener );
        
        // Even indices are the left column and odd ones the right: index 4 is left, 5 is right.
        final boolean isLeftColumn = ( index ) % 2 == 0;
        final int[] padding = isLeftColumn
            ? new int[] {LARGE_PADDING, 0, ITEM_PADDING, 0}
            : new int[] {ITEM_PADDING, 0, LARGE_PADDING, 0};
            
        retval.setPadding( padding[0], padding[1], padding[2], padding[3] );
        SkinManager.getInstance().applyToView( retval, false );
        
        return retval;
    }
    
    // 按关键字列表刷新关键字表格，复用已有的行和标签
    void refreshKeyWordTable()
    {
        // The local keywords panel is hidden on every refresh, whatever the list holds.
        localKeyWordsPanel.setVisibility( View.GONE );
        if( keyWords != null && keyWords.size() > 0 )
        {
            int childCount = keyWordTable.getChildCount();
            int keyWordSize = keyWords.size();
            
            // Two keywords per row, rounded up. The addition binds before the shift, so five
            // keywords give (5+1)>>1 = 3 rows.
            int rowCount = keyWordSize + 1 >> 1;
            if( childCount > 0 )
            {
                // Only rows that both exist and are still needed are refilled. For example, 4
                // existing rows and 3 needed refills 3.
                int limitCount = rowCount > childCount ? childCount : rowCount;
                for( int i = 0; i < limitCount; i++ )
                {
                    ViewGroup rowPanel = (ViewGroup)keyWordTable.getChildAt( i );
                    if( rowPanel != null && rowPanel.getChildCount() > 0 )
                    {
                        ViewGroup cellPanel = (ViewGroup)rowPanel.getChildAt( 0 );
                        if( cellPanel != null )
                        {
                            int cellNumber = cellPanel.getChildCount();
                            int index = i << 1;
                            if( cellNumber > 0 )
                            {
                                for( int j = 0; j < cellNumber; j++ )
                                {
                                    int idx = index + j;
                                    View child = cellPanel.getChildAt( j );
                                    if( child != null && child instanceof TextView )
                                    {
                                        TextView label = (TextView)child;
                                        // Labels past the end, such as the right cell of the last
                                        // row when the count is odd, are hidden rather than
                                        // removed, so the row layout stays intact.
                                        if( idx < keyWordSize )
                                        {
                                            label.setText( (CharSequence)keyWords.get( idx ) );
                                            label.setTag( Integer.valueOf( idx ) );
                                            label.setVisibility( View.VISIBLE );
                                        }
                                        else
                                        {
                                            label.setVisibility( View.INVISIBLE );
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // A cell panel without labels gets a fresh pair for this row's two
                                // indices.
                                TextView label = createKeyWordView( index, index < keyWordSize ? (String)keyWords
                                    .get( index ) : "" );
                                cellPanel.addView( label, cellParams );
                                label = createKeyWordView( index + 1, index + 1 < keyWordSize
                                    ? (String)keyWords.get( index + 1 ) : "" );
                                cellPanel.addView( label, cellParams );
                            }
                        }
                    }
                    else
                    {
                        addKeyWordRow( i, keyWordSize );
                    }
                }
                
                // Example: 2 existing rows and 3 needed appends row index 2; 4 existing and 3
                // needed removes index 3.
                if( rowCount - childCount > 0 )
                {
                    for( int i = limitCount; i < rowCount; i++ )
                    {
                        addKeyWordRow( i, keyWordSize );
                    }
                }
                else
                {
                    // Removes from the last index downward so the indices still to be removed stay
                    // valid.
                    for( int i = childCount - 1; i >= limitCount; i-- )
                    {
                        keyWordTable.removeViewAt( i );
                    }
                }
            }
            else
            {
                for( int i = 0; i < rowCount; i++ )
                {
                    addKeyWordRow( i, keyWordSize );
                }
            }
        }
        else
        {
            // A null or empty list clears the whole table.
            keyWordTable.removeAllViews();
        }
        
        if( callback != null )
        {
            SearchCallback current = callback;
        }
    }
    
    private View.OnLongClickListener longClickListener = new KeyWordLongClickListener( this );
    
    // 选中服务标签
    final void selectServiceTab()
    {
        historyButton.setClickable( true );
        historyButton.setSelected( false );
        serviceButton.setClickable( false );
        serviceButton.setSelected( true );
        if( callback != null )
        {
            callback.setTitleText( ApplicationInit.appContext.getString( R.string.button_search_service ) );
        }
    }
    
    final void showLoading()
    {
        if( loadingView != null )
        {
            loadingView.setVisibility( View.VISIBLE );
        }
    }
    
    /**
     * 向SkinManager注册换肤相关视图
     */
    public final void registerListeners()
    {
        // The class array matches the nesting built by addKeyWordRow: table, row, cell panel,
        // TextView.
        SkinManager.getInstance().register( ScreenLayout.class, container );
        SkinManager.getInstance().registerSkinView( keyWordTable, 4104, false, new Class<?>[] {
            LinearLayout.class, LinearLayout.class, LinearLayout.class, TextView.class}, 0 );
    }
    
    /**
     * 设置回调对象
     */
    public final void setCallback( SearchCallback callback )
    {
        this.callback = callback;
    }
    
    /**
     * 显示搜索框
     * 
     * @param isSubmode 为true时清空输入、重新加载热词并切换到服务标签
     */
    public final void show( boolean isSubmode )
    {
        // The list adapter is attached on show and detached again in hide.
        panel.setVisibility( View.VISIBLE );
        keyWordList.setAdapter( adapter );
        // With isSubmode true, show forces service mode, reloads hot words and clears the input;
        // with false it only reveals the panel.
        if( isSubmode )
        {
            mode = 1;
            if( searchTask != null )
            {
                searchTask.cancel( true );
                searchTask = null;
            }
            showLoading();
            searchTask = taskFactory.createPopWordsTask( taskCallback );
            searchTask.execute();
            
            // Clearing fires SearchTextWatcher. With mode 1 and empty text, it replaces the
            // hot-word task just started with another one.
            searchEdit.setText( "" );
            searchEdit.clearFocus();
            
            // The history tab's state is read before selectServiceTab resets it. If history was
            // selected, performClick runs HistoryClickListener, which sets mode back to 0 and
            // selects history again.
            boolean isHistorySearch = historyButton != null && historyButton.isSelected();
            selectServiceTab();
            if( isHistorySearch && historyButton != null )
            {
                historyButton.performClick();
            }
        }
        else
        {
            localKeyWordsPanel.setVisibility( View.GONE );
            if( callback != null )
            {
                SearchCallback current = callback;
            }
        }
    }
    
    /**
     * 隐藏搜索框
     */
    public final void hide()
    {
        // Hides the keyboard first, then detaches the adapter so the list stops reading keyWords
        // while the panel is gone.
        ReaderUtils.hideSoftKeyboard( searchEdit );
        keyWordList.setAdapter( null );
        panel.setVisibility( View.GONE );
        localKeyWordsPanel.setVisibility( View.GONE );
        if( callback != null )
        {
            SearchCallback current = callback;
        }
    }
    
    public final boolean isShowing()
    {
        return panel.getVisibility() == View.VISIBLE ? true : false;
    }
    
    public final void refreshAdapter()
    {
        // The list is updated in place only while suggesting; otherwise, or without an adapter,
        // nothing happens.
        if( !suggesting || adapter == null )
        {
            return;
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 关键字列表适配器
     */
    BaseAdapter adapter = new KeyWordAdapter( this );
    
    /**
     * Host view passed to create; the panel is added to it there and removed from it in release.
     */
    ViewGroup container;
    // 主界面
    View panel;
    // 加载提示
    View loadingView;
    // 本地关键词
    View localKeyWordsPanel;
    // 关键词表格
    LinearLayout keyWordTable;
    // 搜索输入框
    EditText searchEdit;
    // 搜索、历史记录、热门词汇三个按钮
    Button searchButton;
    Button historyButton;
    Button serviceButton;
    
    private ListView keyWordList;
    private OnItemClickListener itemClickListener = new KeyWordItemClickListener( this );
    
    // 关键字列表及其定位
    List keyWords = new ArrayList();
    /**
     * One instance shared by every row addKeyWordRow adds: full width, fixed row height, centered.
     */
    private LinearLayout.LayoutParams rowParams;
    /**
     * One instance shared by every cell label: weight 1 and MARGIN on each side.
     */
    LinearLayout.LayoutParams cellParams;
    
    // 回调
    SearchCallback callback;
    
    /**
     * One callback instance is handed to every task the listeners start, so all results come back
     * through it.
     */
    ResendCallback taskCallback = new SuggestionListUpdater( this );
    
    // 当前的搜索模式，0：历史记录；1：服务
    int mode = 0;
    // 输入的文本否是为网址形式
    boolean urlMode;
    // 是否正在搜索
    boolean suggesting;
    // 热词搜索
    PopWordsLoadTask searchTask;
    // 历史搜索
    HistoryQueryTask historyTask;
    // 记录关键字
    HistorySaveTask keyWordTask;
    // 删除关键字
    DeleteHistoryTask serviceTask;
    private LocalSearchTask clearTask;
    // 联想关键字
    KeywordSuggestTask suggestTask;
    // 关键字检索者
    SearchDatabases taskFactory;
    
}
