/*
 * Backs the keyword ListView with the Searcher's shared keyWords list, drawing each entry as a
 * single-line gray label. In each label, every literal occurrence of the current input text gets
 * Searcher.TEXT_COLOR. The list and the input are read on every call, so Searcher.refreshAdapter
 * only has to call notifyDataSetChanged after keyWords changes.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils.TruncateAt;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_ssj.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class KeyWordAdapter extends BaseAdapter
{
    KeyWordAdapter( Searcher searcher )
    {
        this.searcher = searcher;
    }
    
    private String getKeyWord( int position )
    {
        // Returns null, not an exception, when the list is null or position is past its end.
        return searcher.keyWords != null && searcher.keyWords.size() > position
            ? (String)searcher.keyWords.get( position ) : null;
    }
    
    @Override
    public final int getCount()
    {
        return searcher.keyWords == null ? 0 : searcher.keyWords.size();
    }
    
    @Override
    public final Object getItem( int position )
    {
        return getKeyWord( position );
    }
    
    @Override
    public final long getItemId( int position )
    {
        // Rows have no stable ids; every row reports 0.
        return 0;
    }
    
    @Override
    public final View getView( int position, View convertView, ViewGroup parent )
    {
        TextView label;
        if( convertView == null )
        {
            label = new TextView( ApplicationInit.appContext );
            label.setGravity( Gravity.CENTER_VERTICAL );
            // The left padding is twice ITEM_PADDING and the other sides are once, e.g. 6 pixels
            // on the left against 3 elsewhere if ITEM_PADDING were 3.
            label.setPadding( Searcher.ITEM_PADDING << 1, Searcher.ITEM_PADDING, Searcher.ITEM_PADDING,
                Searcher.ITEM_PADDING );
            label.setTextColor( ApplicationInit.appContext.getResources().getColor( R.color.common_gray ) );
            label.setTextSize( TypedValue.COMPLEX_UNIT_SP, 20 );
            label.setSingleLine();
            label.setEllipsize( TruncateAt.END );
        }
        else
        {
            // A recycled row keeps its styling; only its text is replaced below.
            label = (TextView)convertView;
        }
        
        final String text = getKeyWord( position );
        final SpannableString ss = new SpannableString( text );
        // 输入内容按字面匹配，避免特殊字符被当作正则
        final Pattern pattern = Pattern.compile( Pattern.quote( searcher.searchEdit.getText().toString() ) );
        final Matcher matcher = pattern.matcher( ss );
        // Each match gets a color span and a clickable span over the same range. For example,
        // input "ab" in the keyword "abcab" marks 0–2 and 3–5. With empty input every match is
        // zero-length, so nothing shows as colored.
        while( matcher.find() )
        {
            ss.setSpan( new ForegroundColorSpan( Searcher.TEXT_COLOR ), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
            ss.setSpan( new ClickableSpan()
            {
                @Override
                public void onClick( View widget )
                {
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        }
        label.setText( ss );
        return label;
    }
    
    final Searcher searcher;
}
