/*
 * Feeds a list of audio transcript text in one of two modes. With no selection (selectedIndex -1)
 * there is one row per QuestionAudio, showing its URL-decoded text. With a selection there are
 * exactly two rows: a "Text N" heading and the decoded selected text. The setters only store
 * values, so the list redraws only after the caller notifies the adapter.
 */
package com.gardavio.eng100.listentest.pro.question.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.QuestionAudio;

import java.util.List;

public class AudioTextAdapter extends BaseAdapter {
    private final List<QuestionAudio> audios;
    /**
     * -1 means no single audio is chosen; any other value is a zero-based index that is shown
     * one-based in the heading.
     */
    private int selectedIndex = -1;
    private String selectedText;

    public AudioTextAdapter(List<QuestionAudio> audios, int index, String text) {
        this.audios = audios;
        selectedIndex = index;
        selectedText = text;
    }

    public void setSelectedPosition(int index) {
        selectedIndex = index;
    }

    public void setSelectedText(String text) {
        selectedText = text;
    }

    @Override
    public int getCount() {
        // The two-row mode ignores the audios list entirely, so it may be empty while a selection
        // is set.
        return selectedIndex != -1 ? 2 : audios.size();
    }

    @Override
    public Object getItem(int i) {
        // For example, with selectedIndex 2, item 0 is "Text 3" and item 1 is the raw
        // selectedText; only getView decodes it.
        return selectedIndex != -1 ? i == 0 ? "Text ".concat(String.valueOf(selectedIndex + 1)) : selectedText : audios.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate
                    (R.layout.item_audio_player_text, viewGroup, false);
        }
        AudioTextHolder holder = getHolder(view);
        String original;
        if (selectedIndex == -1) {
            QuestionAudio audio = audios.get(i);
            String text = audio.getText();
            // Cleared first because a recycled row may still hold another row's text, and an empty
            // or null text leaves the row blank.
            holder.textView.setText("");
            if (!TextUtils.isEmpty(text)) {
                original = TextFormatUtils.decodeUrl(text);
                // Type 4 entries get a trailing newline, which adds one empty line of height below
                // that row.
                if (audio.getType() == 4) {
                    holder.textView.setText(original.concat("\n"));
                } else {
                    holder.textView.setText(original);
                }
            }
        } else {
            original = i == 0 ? "Text ".concat(String.valueOf(selectedIndex + 1)) : TextFormatUtils.decodeUrl(selectedText);
            holder.textView.setText(original);
        }
        return view;
    }

    private AudioTextHolder getHolder(View view) {
        // The holder is cached in the view tag, so findViewById runs once per inflated view rather
        // than on every bind.
        AudioTextHolder holder = (AudioTextHolder) view.getTag();
        if (holder == null) {
            holder = new AudioTextHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    static class AudioTextHolder {
        TextView textView;

        public AudioTextHolder(View view) {
            this.textView = (TextView) view.findViewById(R.id.tvAudioText);
        }
    }
}
