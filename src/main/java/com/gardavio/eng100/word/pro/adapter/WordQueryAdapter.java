/*
 * Shows a list of words with a "没有更多" footer, inflating one of two row layouts depending on
 * queryMode at the moment each holder is created. Binding fills the word, part of speech and
 * optional source text, highlights the selected row, and in query mode wires a swipe-to-reveal
 * remove action. One SlideItemManager is shared by all rows; it records the last opened slide row
 * and closes it before a row or remove click is forwarded. queryMode should be set before rows are
 * created, because holders created earlier keep the layout they were inflated with.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.view.slidelayout.SlideContentLayout;
import com.gardavio.eng100.word.view.slidelayout.SlideItemLayout;
import com.gardavio.eng100.word.view.slidelayout.SlideItemManager;
import com.gardavio.eng100.word.view.slidelayout.SlidingItemListener;

import java.util.List;

public class WordQueryAdapter extends BaseRecyclerAdapter {

    /**
     * The list given to the constructor; bindWord indexes it directly by adapter position.
     */
    private final List<Word> words;
    private boolean queryMode = true;

    private PositionListener clickActionListener;
    private final SlideItemManager slideManager;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    public WordQueryAdapter(List words) {
        super(words);
        this.words = words;
        this.slideManager = new SlideItemManager();
    }

    public void setQueryMode(boolean queryMode) {
        this.queryMode = queryMode;
    }

    /**
     * Refreshes two rows so the new highlight appears and the previous one is cleared, but only
     * when the previous selection was the row just before the new one, or the last row when
     * wrapping to 0.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        if (selectedPosition != 0) {
            // E.g. selecting 5 redraws rows 4 and 5.
            notifyItemRangeChanged(selectedPosition - 1, 2);
        } else {
            // Selecting 0 redraws row 0 and the last word row, e.g. rows 0 and 9 for ten words.
            notifyItemRangeChanged(selectedPosition, 1);
            notifyItemRangeChanged(words.size() - 1, 1);
        }

    }

    @Override
    public int getItemType(int position) {
        // Every row has the same type; the layout choice comes from queryMode instead.
        return 0;
    }

    @Override
    public QueryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createQueryHolder(parent, viewType);
    }

    public QueryViewHolder createQueryHolder(ViewGroup parent, int viewType) {
        View view;
        if (queryMode) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_query_word, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_study_word_list, parent, false);
        }
        return new QueryViewHolder(view);
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getNoMoreText() {
        return "没有更多";
    }

    @Override
    public void bindItemViewHolder(@NonNull BaseViewHolder baseViewHolder, int position) {
        bindWord((QueryViewHolder) baseViewHolder, position);
    }

    public void bindWord(@NonNull final QueryViewHolder holder, final int position) {
        Word word = words.get(position);
        holder.wordView.setText(word.getWord());
        holder.partOfSpeechView.setText(word.getPart_Of_Speech());
        // findViewById returns null when the inflated layout has no tvTextBook, so the source line
        // is optional.
        if (holder.bookTitleView != null) {
            String sourceSimple = word.getSourceSimple();
            // An empty or null source clears the text, so a recycled row does not keep the
            // previous word's source.
            if (TextUtils.isEmpty(sourceSimple)) {
                holder.bookTitleView.setText("");
            } else {
                holder.bookTitleView.setText(sourceSimple);
            }
        }
        // The position is read with getAdapterPosition at click time rather than the bound
        // position, so it stays correct if rows shift after binding. The open slide row is closed
        // only when a listener is set.
        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnItemClickListener() != null) {
                    slideManager.closeOpenedItem();
                    getOnItemClickListener().onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
        // Both branches set a colour, so a recycled row that was highlighted gets the normal
        // background back.
        if (selectedPosition != -1 && selectedPosition == position) {
            holder.containerLayout.setBackgroundColor(AndroidUtils.getColor(R.color.app_main_item_translate_color));
        } else {
            holder.containerLayout.setBackgroundColor(AndroidUtils.getColor(R.color.windowBackground_daylight));
        }


        // Only layouts with a slide content view get the remove action; in that case
        // removeActionLayout and slideItemLayout are used without null checks.
        if (holder.slideContentLayout != null && queryMode) {
            holder.removeActionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickActionListener != null) {
                        slideManager.closeOpenedItem();
                        // Reports action code 0 with the row's current position.
                        clickActionListener.onPositionChanged(0, holder.getAdapterPosition());
                    }
                }
            });
            // Configured on every bind because holders are reused across positions.
            holder.slideItemLayout.setSlidingType(SlideItemLayout.SlidingType.Close);
            holder.slideItemLayout.setSlideDirection(SlideItemLayout.SlideDirection.Right);
            holder.slideItemLayout.setOnSlidingItemListener(new SlidingItemListener() {
                @Override
                public void onOpening(SlideItemLayout layout) {

                }

                @Override
                public void onClosing(SlideItemLayout layout) {

                }

                @Override
                public void onOpened(SlideItemLayout layout) {
                    // Remembers the opened row so the next click through this adapter can close it
                    // first; the other callbacks do nothing.
                    slideManager.setOpenedItem(layout);
                }

                @Override
                public void onClosed(SlideItemLayout layout) {

                }
            });
        }
    }

    public void setOnClickActionListener(PositionListener clickActionListener) {
        this.clickActionListener = clickActionListener;
    }

    /**
     * Views are looked up once per holder; any lookup is null when the layout lacks that id, and
     * bindWord checks only bookTitleView and slideContentLayout.
     */
    class QueryViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        private final TextView wordView;
        private final TextView partOfSpeechView;
        private final TextView bookTitleView;
        private final LinearLayout removeActionLayout;
        private final SlideItemLayout slideItemLayout;
        private final SlideContentLayout slideContentLayout;
        private final ConstraintLayout containerLayout;

        public QueryViewHolder(View itemView) {
            super(itemView);
            wordView = itemView.findViewById(R.id.tvWord);
            partOfSpeechView = itemView.findViewById(R.id.tvWordPart);
            removeActionLayout = itemView.findViewById(R.id.llActionRemove);
            slideItemLayout = itemView.findViewById(R.id.slideItemLayout);
            slideContentLayout = itemView.findViewById(R.id.slideContentLayout);
            containerLayout = itemView.findViewById(R.id.consContainer);
            bookTitleView = itemView.findViewById(R.id.tvTextBook);
        }
    }

}
