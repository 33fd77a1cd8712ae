/*
 * Shows transcript lines as rows, each with a speaker icon chosen from a "W:" or "M:" prefix,
 * written with an ASCII or full-width colon. The prefix is then removed from the displayed text.
 * The last row gets fixed padding. Other rows get back the layout's own padding, which the holder
 * captured when the view was first bound. Restoring it matters because views are recycled between
 * positions.
 */
package com.gardavio.eng100.listentest.pro.question.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.listentest.R;

import java.util.List;

public class TopicTextAdapter extends BaseAdapter {
    private final List<String> lines;

    public TopicTextAdapter(List<String> list) {
        lines = list;
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int i) {
        return lines.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate
                    (R.layout.item_topic_original_text, viewGroup, false);
        }
        TopicHolder holder = getHolder(view);
        String text = lines.get(i);
        // The check matches the marker anywhere in the line. Every line without a "W" marker,
        // including lines with no marker at all, gets the male icon.
        if (text.contains("W:") || text.contains("W：")) {
            holder.logo.setImageResource(R.drawable.ic_audio_girl);
        } else {
            holder.logo.setImageResource(R.drawable.ic_audio_man);
        }
        holder.textView.setTextColor(AndroidUtils.getColor(R.color.item_black_text_color_daylight));
        // Every marker occurrence is removed, not just a leading one, and the following space is
        // kept: "W: Hi" becomes " Hi".
        holder.textView.setText(text.replaceAll("(W:)|(M:)|(W：)|(M：)", ""));
        // Only the final row gets the x5/x10 dimension padding.
        if (i == getCount() - 1) {
            holder.container.setPadding(
                    AndroidUtils.getDimensionPixelSize(R.dimen.x5),
                    AndroidUtils.getDimensionPixelSize(R.dimen.x10),
                    AndroidUtils.getDimensionPixelSize(R.dimen.x5),
                    AndroidUtils.getDimensionPixelSize(R.dimen.x10));
        } else {
            // Restores the original padding, which a recycled view may have lost if it was last
            // shown as the final row.
            holder.container.setPadding(holder.padLeft, holder.padTop, holder.padRight, holder.padBottom);
        }
        return view;
    }


    private TopicHolder getHolder(View view) {
        TopicHolder holder = (TopicHolder) view.getTag();
        if (holder == null) {
            holder = new TopicHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    static class TopicHolder {
        TextView textView;
        ImageView logo;
        LinearLayout container;
        /**
         * Read in the constructor. getHolder runs before any setPadding on a freshly inflated
         * view, so these are the layout's declared values.
         */
        int padLeft, padTop, padRight, padBottom;

        public TopicHolder(View view) {
            this.container = (LinearLayout) view.findViewById(R.id.llTopicContainer);
            this.padLeft = container.getPaddingLeft();
            this.padTop = container.getPaddingTop();
            this.padRight = container.getPaddingRight();
            this.padBottom = container.getPaddingBottom();
            this.textView = (TextView) view.findViewById(R.id.tvAudioText);
            this.logo = (ImageView) view.findViewById(R.id.imageLogo);
        }
    }
}
