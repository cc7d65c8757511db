/*
 * List adapter for the catalog page. Each row is a TextView holding the chapter's name, tagged
 * with its Chapter. A row is selected when it is at the chosen position or is a charged chapter
 * found in the bought set. setPaidChapters and setPosition only store their values, so the list
 * must be refreshed to show a change.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Set;

/**
 * 目录页的章节列表：章节名，已购买的收费章节与选中的章节标为选中状态
 */
final class ChapterListAdapter extends BaseAdapter {
    private final Context context;
    private final Chapter[] chapters;
    private Set paidChapters;
    /**
     * -1 selects no row until setPosition is called.
     */
    private int position = -1;

    ChapterListAdapter(Context context, Chapter[] chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    void setPaidChapters(Set paidChapters) {
        this.paidChapters = paidChapters;
    }

    void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list.
        return chapters == null ? 0 : chapters.length;
    }

    @Override
    public Object getItem(int index) {
        return chapters[index];
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Chapter chapter = chapters[index];
        view.setText(chapter.getChapterName());
        // A chapter shows as bought only when the set is given, the chapter is charged, and the
        // set holds its chapterId or its resourceId; a free chapter, such as price 0 with no
        // description, is never marked.
        boolean paid = paidChapters != null && chapter.isCharged()
                && (paidChapters.contains(chapter.getChapterId()) || paidChapters.contains(chapter.getAlternateId()));
        view.setSelected(index == position || paid);
        // The tag lets a click handler get the Chapter back from the row.
        view.setTag(chapter);
        return view;
    }
}
