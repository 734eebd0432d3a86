/*
 * Flattens sections into one list index space for a ListView. Subclasses supply the per-section
 * counts, items and views, and the base class maps each flat position back to a section and an
 * index within it by walking the sections from the start. Every lookup repeats that walk, so its
 * cost grows with the number of sections.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表适配器：每组先占一行组头，再依次是该组的条目。
 * 例如两组各 3、4 条时，位置 0 是组 0 的头，1-3 是组 0 的条目，4 是组 1 的头，5-8 是组 1 的条目。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        // Each section adds its items plus one header row; with sections of 3 and 4 items this
        // returns 9.
        int count = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            count += getCountForSection(s) + 1;
        }
        return count;
    }

    /** 列表位置所在的组；超出范围时为 -1 */
    public int getSectionForPosition(int listPosition) {
        int start = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            // start becomes the first position after section s; with sizes 3 and 4, position 4
            // fails 4 < 4 for section 0 and then passes 4 < 9, giving section 1.
            start += getCountForSection(s) + 1;
            if (listPosition < start) {
                return s;
            }
        }
        return -1;
    }

    /** 列表位置在组内的序号；组头为 -1 */
    private int getPositionInSection(int listPosition) {
        int start = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            int size = getCountForSection(s) + 1;
            if (listPosition < start + size) {
                // Subtracting the header slot makes the header -1 and the first item 0; with sizes
                // 3 and 4, position 6 gives 6 - 4 - 1 = 1.
                return listPosition - start - 1;
            }
            start += size;
        }
        return -1;
    }

    public boolean isSectionHeader(int listPosition) {
        return getPositionInSection(listPosition) == -1;
    }

    @Override
    public Object getItem(int listPosition) {
        int p = getPositionInSection(listPosition);
        // Header rows map to null rather than to a subclass item.
        return p < 0 ? null : getItem(getSectionForPosition(listPosition), p);
    }

    @Override
    public long getItemId(int listPosition) {
        int p = getPositionInSection(listPosition);
        return p < 0 ? -1 : getItemId(getSectionForPosition(listPosition), p);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let ListView recycle headers and items separately, so a convertView
        // handed to getSectionHeaderView or getItemView comes from the same kind of row.
        return 2;
    }

    @Override
    public int getItemViewType(int listPosition) {
        return isSectionHeader(listPosition) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int listPosition, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(listPosition);
        int p = getPositionInSection(listPosition);
        if (p < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, p, convertView, parent);
    }
}
