/*
 * Shows a list of count labels in the item_sound_count layout for ItemAdapter. The label at
 * selectedIndex is colored with the main app color and every other label with the normal text
 * color. The selected index is fixed by the constructor, and each item caches its text view in its
 * tag through getViewHolder.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.view.View;
import android.widget.TextView;

import com.gardavio.eng100.base.utils.UiUtils;
import com.gardavio.eng100.word.R;

import java.util.List;

public class WordSoundCountAdapter extends ItemAdapter<String> {
    /**
     * Overwritten by the constructor; an index outside the list leaves every label in the normal
     * color.
     */
    private int selectedIndex = 0;
    private final List<String> items;

    public WordSoundCountAdapter(List<String> items, int selectedIndex) {
        super(items);
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_sound_count;
    }

    @Override
    public void onBindView(View itemView, int position) {
        SoundCountViewHolder itemHolder = getViewHolder(itemView);
        String item = items.get(position);
        // Both branches set the color because a reused item view may still hold the other one.
        if (position == selectedIndex) {
            itemHolder.countText.setTextColor(UiUtils.getColor(R.color.app_main_color));
        } else {
            itemHolder.countText.setTextColor(UiUtils.getColor(R.color.textColorNormal));
        }
        itemHolder.countText.setText(item);
    }

    public SoundCountViewHolder getViewHolder(View itemView) {
        SoundCountViewHolder viewHolder = (SoundCountViewHolder) itemView.getTag();
        if (viewHolder == null) {
            viewHolder = new SoundCountViewHolder(itemView);
            itemView.setTag(viewHolder);
        }
        return viewHolder;
    }

    static class SoundCountViewHolder {
        TextView countText;

        public SoundCountViewHolder(View view) {
            countText = view.findViewById(R.id.tvSoundCount);
        }
    }
}
