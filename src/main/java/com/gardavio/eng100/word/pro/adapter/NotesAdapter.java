/*
 * Binds note records into swipeable RecyclerView rows, each showing a 1-based serial number, the
 * word, an optional part of speech and the note text, with edit and remove actions that are
 * revealed by sliding the row. All rows share one SlideItemManager. Each row's sliding listener
 * records the row that opened, and every click on a row or on one of its actions first closes that
 * recorded row before reporting the click. Row clicks go to the base adapter's item click
 * listener. Edit and remove clicks go to the PositionListener set through
 * setOnClickActionListener, together with the holder's current adapter position.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.view.slidelayout.SlideContentLayout;
import com.gardavio.eng100.word.view.slidelayout.SlideItemLayout;
import com.gardavio.eng100.word.view.slidelayout.SlideItemManager;
import com.gardavio.eng100.word.view.slidelayout.SlidingItemListener;

import java.util.List;

public class NotesAdapter extends BaseRecyclerAdapter {

    /**
     * Receives edit and remove clicks. It is called without a null check, so it must be set before
     * either action can be tapped.
     */
    private PositionListener actionListener;
    /**
     * One manager serves the whole list and holds the row most recently reported as opened, so a
     * click on any row can close it.
     */
    private final SlideItemManager slideManager = new SlideItemManager();

    public NotesAdapter(List data) {
        super(data);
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
    public NotesViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notes,parent,false);
        return new NotesViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(@NonNull BaseViewHolder holder, int position) {
        NotesViewHolder notesViewHolder = (NotesViewHolder) holder;
        bindNoteItem(notesViewHolder,position);
    }

    public void bindNoteItem(@NonNull NotesViewHolder holder, int position) {
        // Position is used directly as the data index, and the serial shown is position plus one,
        // so the first note shows 1.
        NoteRecord.NotesBean notesBean = (NoteRecord.NotesBean) getData().get(position);
        holder.serialNumberView.setText(String.valueOf(position+1));
        holder.wordView.setText(notesBean.getWord());
        String part = notesBean.getPart();
        // Visibility is set in both branches because a recycled holder may still be hidden from an
        // earlier row that had no part of speech.
        if (TextUtils.isEmpty(part)){
            holder.partOfSpeechView.setVisibility(View.GONE);
        }else {
            holder.partOfSpeechView.setVisibility(View.VISIBLE);
            holder.partOfSpeechView.setText(part);
        }
        holder.contentView.setText(notesBean.getContent());

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time rather than captured at bind time, so
                // the reported position stays current if rows shift without being rebound. The
                // item click listener is called without a null check, so it must be set.
                slideManager.closeOpenedItem();
                getOnItemClickListener().onItemClick(v,holder.getAdapterPosition());
            }
        });

        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideManager.closeOpenedItem();
                // Action code 1 marks remove; the edit button below sends 0 for the same position.
                actionListener.onPositionChanged(1,holder.getAdapterPosition());
            }
        });
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideManager.closeOpenedItem();
                actionListener.onPositionChanged(0,holder.getAdapterPosition());
            }
        });

        // The sliding settings and the listener are reapplied on every bind because the holder may
        // have been recycled from another row.
        holder.slideItemLayout.setSlidingType(SlideItemLayout.SlidingType.Close);
        holder.slideItemLayout.setSlideDirection(SlideItemLayout.SlideDirection.Right);
        holder.slideItemLayout.setOnSlidingItemListener(new SlidingItemListener() {
            @Override
            public void onOpened(SlideItemLayout slideItem) {
                // remember the opened item so it can be closed on the next click
                slideManager.setOpenedItem(slideItem);
            }

            @Override
            public void onClosed(SlideItemLayout slideItem) {

            }

            @Override
            public void onOpening(SlideItemLayout slideItem) {

            }

            @Override
            public void onClosing(SlideItemLayout slideItem) {

            }
        });
    }

    public void setOnClickActionListener(PositionListener listener){
        this.actionListener = listener;
    }

    /**
     * Looks up every view of item_notes once, so binding only sets text, visibility and listeners.
     */
    class NotesViewHolder extends BaseViewHolder {
        private final SlideItemLayout slideItemLayout;
        private final SlideContentLayout slideContentLayout;
        private final TextView serialNumberView;
        private final TextView wordView;
        private final TextView partOfSpeechView;
        private final TextView contentView;
        private final TextView removeView;
        private final TextView editView;
        private final ConstraintLayout rootView;

        public NotesViewHolder(View itemView) {
            super(itemView);
            slideItemLayout = itemView.findViewById(R.id.slideItemLayout);
            slideContentLayout = itemView.findViewById(R.id.slideContentLayout);
            serialNumberView = itemView.findViewById(R.id.tvSerialNumber);
            wordView = itemView.findViewById(R.id.tvWord);
            partOfSpeechView = itemView.findViewById(R.id.tvPartOfSpeech);
            contentView = itemView.findViewById(R.id.tvNotesContent);
            removeView = itemView.findViewById(R.id.tvActionRemove);
            editView = itemView.findViewById(R.id.tvActionEdit);
            rootView = itemView.findViewById(R.id.consRootView);
        }
    }
}
