/*
 * Supplies one text row per forum tab to an adapter-backed list, showing each tab's text and
 * coloring the row at selectedIndex with the main app color and every other row with the normal
 * text color. getView reuses recycled rows and keeps each row's TextView lookup in the row's tag
 * through getViewHolder, so the lookup runs once per row view rather than once per bind.
 */
package com.gardavio.eng100.listening.pro.resource.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.ForumInfo;

import java.util.List;

public class PopupTabAdapter extends BaseAdapter {

    private final List<ForumInfo.TableBean> tabs;
    /**
     * Defaults to 0, so the first tab is highlighted until another index is set.
     */
    private int selectedIndex;

    public PopupTabAdapter(List<ForumInfo.TableBean> tabs) {
        this.tabs = tabs;
    }

    /**
     * Only stores the index; rows already drawn keep their colors until the adapter redraws,
     * unlike selectTab which triggers the redraw itself.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void selectTab(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Object getItem(int i) {
        return tabs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_popup_resource_tabs, viewGroup, false);
            view = convertView;
        }
        TabViewHolder holder = getViewHolder(view);
        holder.titleView.setText(tabs.get(position).getFText());
        // Both branches set a color because a recycled row may still carry the highlight from the
        // position it showed before.
        if (position == selectedIndex) {
            holder.titleView.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
        }
        else {
            holder.titleView.setTextColor(AndroidUtils.getColor(R.color.textColorNormal));
        }
        return view;
    }

    private TabViewHolder getViewHolder(View view) {
        TabViewHolder holder = (TabViewHolder) view.getTag();
        if (holder == null) {
            holder = new TabViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    class TabViewHolder {

        TextView titleView;

        TabViewHolder(View view) {
            titleView = view.findViewById(R.id.tvTabsTitle);
        }
    }
}
