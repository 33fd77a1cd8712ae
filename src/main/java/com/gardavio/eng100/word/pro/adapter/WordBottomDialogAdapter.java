/*
 * Binds each Word's text, part of speech and Chinese meaning into the item_word_bottom_dialog
 * layout for ItemAdapter. ItemAdapter is given the list and calls getLayoutId and onBindView with
 * an item view and position. getViewHolder caches the found views in the item's tag, so each
 * inflated item looks them up once.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.view.View;
import android.widget.TextView;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.Word;

import java.util.List;

public class WordBottomDialogAdapter extends ItemAdapter<Word> {
    /**
     * Same list object that is passed to super; onBindView reads items from here, so both sides
     * index one list.
     */
    private final List<Word> words;

    public WordBottomDialogAdapter(List<Word> words) {
        super(words);
        this.words = words;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_word_bottom_dialog;
    }

    @Override
    public void onBindView(View itemView, int position) {
        WordBottomViewHolder viewHolder = getViewHolder(itemView);
        Word word = words.get(position);
        viewHolder.wordText.setText(word.getWord());
        viewHolder.partOfSpeechText.setText(word.getPart_Of_Speech());
        viewHolder.chineseText.setText(word.getChinese());
    }

    public WordBottomViewHolder getViewHolder(View convertView) {
        // An untagged item view gets a new holder stored as its tag, so its three text views are
        // found only once.
        WordBottomViewHolder viewHolder = (WordBottomViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new WordBottomViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    static class WordBottomViewHolder {
        TextView wordText;
        TextView partOfSpeechText;
        TextView chineseText;

        public WordBottomViewHolder(View view) {
            wordText = view.findViewById(R.id.tvWord);
            chineseText = view.findViewById(R.id.tvWordChinese);
            partOfSpeechText = view.findViewById(R.id.tvPartOfSpeech);
        }
    }
}
