/*
 * Lists the lines of an audio question's transcript, one row per string. Each row picks a speaker
 * icon from a W: or M: prefix and shows the text with those prefixes removed. The last row gets
 * extra bottom padding, set through setExtraBottomPadding.
 */
package com.gardavio.eng100.game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavio.eng100.base.utils.AndroidUtils;

import java.util.List;

/**
 * @Package: com.gardavio.eng100.game
 * @ClassName: TopicTextAdapter
 * @Description: 闯关音频题目的文本适配
 */
public class TopicTextAdapter
        extends BaseAdapter {

    private final List<String> items;
    /**
     * Added below the last row on top of the x70 padding; a new value takes effect the next time
     * the last row is bound.
     */
    private int extraBottomPadding = 0;

    public TopicTextAdapter(List<String> items) {
        this.items = items;
    }

    public void setExtraBottomPadding(int paddingBottom) {
        this.extraBottomPadding = paddingBottom;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id does not follow its string when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_topic_text, parent, false);
        }
        TopicViewHolder holder = getViewHolder(convertView);
        String text = items.get(position);
        text = text.trim();
        // A W: prefix with an ASCII or full-width colon picks the girl icon, and every other line,
        // including M: lines and lines with no prefix, gets the man icon. The test looks anywhere
        // in the line, so "W：Where are you going?" shows the girl icon and the text "Where are you
        // going?".
        if (text.contains("W:") || text.contains("W：")) {
            holder.logoImage.setImageResource(R.drawable.ic_audio_girl);
        } else {
            holder.logoImage.setImageResource(R.drawable.ic_audio_man);
        }
        holder.textView.setTextColor(AndroidUtils.getColor(R.color.white));
        // Strip the speaker prefixes
        holder.textView.setText(text.replaceAll("(W:)|(M:)|(W：)|(M：)", "").trim());
        // The last row's bottom padding is extraBottomPadding plus
        // x70. Left, top and right padding are set to 0.
        if (position == items.size() - 1) {
            holder.textView.setPadding(0, 0, 0, extraBottomPadding + AndroidUtils.getDimensionPixelSize(R.dimen.x70));
        } else {
            // The padding is reset because a reused view may have been the last row before.
            holder.textView.setPadding(0, 0, 0, 0);
        }
        return convertView;
    }

    private TopicViewHolder getViewHolder(View convertView) {
        TopicViewHolder holder = (TopicViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new TopicViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    static class TopicViewHolder {
        TextView textView;
        ImageView logoImage;

        public TopicViewHolder(View convertView) {
            textView = convertView.findViewById(R.id.tvAudioText);
            logoImage = convertView.findViewById(R.id.imageLogo);
        }
    }
}
