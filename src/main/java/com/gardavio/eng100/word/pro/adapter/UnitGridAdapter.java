/*
 * Fills a grid with one cell per WordResourceInfo, showing its name, and marks the cell at the
 * selected position with a green background and the main text color. Every other cell gets a grey
 * border on white. The selected position is read only while binding, so setSelectedPosition stores
 * it and asks for a full rebind. Cells are recycled, and getViewHolder caches their text view and
 * layout in the view tag.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.utils.UiUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.WordResourceInfo;

import java.util.List;

public class UnitGridAdapter extends BaseAdapter {
    /**
     * Starts at 0, so the first cell is highlighted until a selection is made; a value outside
     * 0..count-1 highlights no cell.
     */
    private int selectedPosition = 0;
    private final List<WordResourceInfo> units;

    public UnitGridAdapter(List<WordResourceInfo> units) {
        this.units = units;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Needed because getView reads selectedPosition only while binding; without it the old
        // highlight stays until cells happen to rebind.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public Object getItem(int position) {
        return units.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unit_ceil, parent, false);
        }
        UnitViewHolder viewHolder = getViewHolder(convertView);
        // Both branches set background and text color because a recycled cell may still carry the
        // other state. For example, after setSelectedPosition(2) the cell showing position 0 is
        // redrawn grey and cell 2 green.
        if (selectedPosition == position) {
            viewHolder.unitLayout.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_circle_corner_green_bg_translate));
            viewHolder.nameText.setTextColor(UiUtils.getColor(R.color.app_main_color));
        } else {
            viewHolder.unitLayout.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_circle_corner_border_grey_bg_white));
            viewHolder.nameText.setTextColor(UiUtils.getColor(R.color.mine_gray_text_color_daylight));
        }
        WordResourceInfo unit = units.get(position);
        viewHolder.nameText.setText(unit.getName());
        return convertView;
    }

    public UnitViewHolder getViewHolder(View convertView) {
        // A cell with no tag gets a new holder stored as its tag; later binds of that cell reuse
        // it.
        UnitViewHolder viewHolder = (UnitViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new UnitViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    static class UnitViewHolder {
        TextView nameText;
        ConstraintLayout unitLayout;

        UnitViewHolder(View convertView) {
            nameText = convertView.findViewById(R.id.tvUnitName);
            unitLayout = convertView.findViewById(R.id.consUnit);
        }
    }
}
