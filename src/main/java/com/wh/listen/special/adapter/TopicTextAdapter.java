/*
 * Lists the lines of a dialogue transcript, one row per line, with an icon picked from the speaker
 * marker in the line and the marker removed from the shown text. Rows are recycled through a
 * holder stored in the view tag. The holder remembers the layout's original padding, so the larger
 * padding given to the last row can be undone when that view is reused for another line.
 */
package com.wh.listen.special.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavio.eng100.base.utils.UIUtils;
import com.wh.listen.special.R;

import java.util.List;

public class TopicTextAdapter extends BaseAdapter {

    private final List<String> lines;

    public TopicTextAdapter(List<String> linesOfText) {
        super();
        lines = linesOfText;
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_text, parent, false);
        }
        TextViewHolder holder = getHolder(convertView);
        String lineText = lines.get(position);
        // A "W:" marker with an ASCII or full-width colon, anywhere in the line, picks the girl
        // icon. Any other line, with or without "M:", gets the man icon.
        if (lineText.contains("W:") || lineText.contains("W：")) {
            holder.logoView.setImageResource(R.drawable.ic_audio_girl);
        } else {
            holder.logoView.setImageResource(R.drawable.ic_audio_man);
        }
        holder.textView.setTextColor(UIUtils.getColor(R.color.item_black_text_color_daylight));
        // Removes every speaker marker of either colon form, not only a leading one; for example
        // "W：Hello" shows as "Hello".
        holder.textView.setText(lineText.replaceAll("(W:)|(M:)|(W：)|(M：)", ""));
        // The last row gets its own padding. Every other row must restore the saved padding,
        // because a recycled view may have been the last row before.
        if (position == getCount()-1) {
            holder.container.setPadding(UIUtils.getDimens(R.dimen.x5), UIUtils.getDimens(R.dimen.x10), UIUtils.getDimens(R.dimen.x5), UIUtils.getDimens(R.dimen.x10));
        } else {
            holder.container.setPadding(holder.padLeft, holder.padTop, holder.padRight, holder.padBottom);
        }
        return convertView;
    }

    private TextViewHolder getHolder(View itemView) {
        TextViewHolder holder = (TextViewHolder) itemView.getTag();
        if (holder == null) {
            holder = new TextViewHolder(itemView);
            itemView.setTag(holder);
        }
        return holder;
    }

    static class TextViewHolder {

        TextView textView;

        ImageView logoView;

        LinearLayout container;
        /**
         * Padding read from the inflated layout when the holder is created, before any bind
         * changes it.
         */
        int padLeft, padTop, padRight, padBottom;

        public TextViewHolder(View itemView) {
            super();
            container = itemView.findViewById(R.id.llTopicContainer);
            padLeft = container.getPaddingLeft();
            padTop = container.getPaddingTop();
            padRight = container.getPaddingRight();
            padBottom = container.getPaddingBottom();
            textView = itemView.findViewById(R.id.tvAudioText);
            logoView = itemView.findViewById(R.id.imageLogo);
        }
    }
}
