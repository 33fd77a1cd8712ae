/*
 * Shows a list of letter entries with a title, word count and learning marker, plus the base
 * "没有更多" footer. Rows are inflated from item_words_letter and filled by bindLetter from the same
 * list object passed to the base constructor. Taps go to the base adapter's item click listener.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.WordResourceInfo;

import java.util.List;

public class LetterAdapter extends BaseRecyclerAdapter{
	/**
	 * Same list object as the base data, typed so bindLetter reads entries without a cast.
	 */
	private final List<WordResourceInfo> letters;

	@Override
	public BaseRecyclerAdapter.BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		return createLetterViewHolder(parent, viewType);
	}

	@Override
	public void bindItemViewHolder(@NonNull BaseRecyclerAdapter.BaseViewHolder holder, int position) {
		bindLetter((LetterViewHolder) holder, position);
	}

	public LetterAdapter(List letters){
		super(letters);
		this.letters = letters;
	}

	@Override
	public int getItemType(int position) {
		return 0;
	}

	public LetterViewHolder createLetterViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View view = layoutInflater.inflate(R.layout.item_words_letter, parent, false);
		LetterViewHolder letterViewHolder = new LetterViewHolder(view);
		return letterViewHolder;
	}

	@Override
	public boolean hasFooter() {
		return true;
	}

	@Override
	public String getNoMoreText() {
		return "没有更多";
	}

	public void bindLetter(@NonNull LetterViewHolder holder, int position) {
		// The position indexes the list directly. The footer position is handled by the base class
		// and never reaches here.
		WordResourceInfo info = this.letters.get(position);
		holder.titleView.setText(info.getName());
		// Example: an entry with 120 words shows 120词.
		holder.countView.setText(String.valueOf(info.getWordCount()).concat("词"));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(getOnItemClickListener() != null){
					// The adapter position is read at tap time, so it stays right after inserts or
					// removals. Without a listener the tap does nothing.
					getOnItemClickListener().onItemClick(view, holder.getAdapterPosition());
				}
			}
		});

		// Visibility is set on both paths, so a recycled row never keeps a marker from an earlier
		// entry.
		if(info.isPerform()){
			holder.learningIcon.setVisibility(View.VISIBLE);
			holder.learningText.setVisibility(View.VISIBLE);
		}else{
			holder.learningIcon.setVisibility(View.GONE);
			holder.learningText.setVisibility(View.GONE);
		}
	}

	class LetterViewHolder extends BaseViewHolder{
		private final TextView titleView;
		private final TextView countView;
		private final ImageView learningIcon;
		private final TextView learningText;

		public LetterViewHolder(View view){
			super(view);
			titleView = view.findViewById(R.id.tvLetterTitle);
			countView = view.findViewById(R.id.tvWordsCount);
			learningIcon = view.findViewById(R.id.imageLearning);
			learningText = view.findViewById(R.id.tvLearning);
		}
	}
}
