/*
 * Supplies a list view with one row per Word, showing its word and part of speech from the
 * item_query_word layout. getView reuses the row it is handed and inflates only when there is
 * none. getViewHolder then looks up the row's two text views once and caches them in the view's
 * tag. The position doubles as the item id.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.Word;

import java.util.List;

public class QueryWordAdapter extends BaseAdapter {
    /**
     * Must be non-null before rows are requested; it is kept by reference, so edits to it appear
     * once the view rebinds.
     */
    private List<Word> words = null;

    public QueryWordAdapter(List<Word> words) {
        this.words = words;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_query_word, parent, false);
        }
        QueryWordViewHolder viewHolder = getViewHolder(convertView);
        Word word = words.get(position);
        viewHolder.wordText.setText(word.getWord());
        viewHolder.partOfSpeechText.setText(word.getPart_Of_Speech());
        return convertView;
    }

    public QueryWordViewHolder getViewHolder(View convertView) {
        // A row with no tag gets a new holder stored as its tag, so later binds of that row skip
        // findViewById.
        QueryWordViewHolder viewHolder = (QueryWordViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new QueryWordViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    static class QueryWordViewHolder {
        TextView wordText;
        TextView partOfSpeechText;

        public QueryWordViewHolder(View itemView) {
            wordText = itemView.findViewById(R.id.tvWord);
            partOfSpeechText = itemView.findViewById(R.id.tvWordPart);
        }
    }
}
