/*
 * Lists collected words with part of speech and Chinese meaning, plus the base "没有更多" footer. Each
 * row can slide open to reveal a remove action. One SlideItemManager, shared by all rows, records
 * the row that opened last, and each tap closes that row before acting. Remove and pronunciation
 * taps go to a PositionListener as codes 0 and 1 with the row's current adapter position, while a
 * tap on the row itself goes to the base item click listener.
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
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.view.VolumeView;
import com.gardavio.eng100.word.view.slidelayout.SlideContentLayout;
import com.gardavio.eng100.word.view.slidelayout.SlideItemLayout;
import com.gardavio.eng100.word.view.slidelayout.SlideItemManager;
import com.gardavio.eng100.word.view.slidelayout.SlidingItemListener;

import java.util.List;

public class CollectWordAdapter extends BaseRecyclerAdapter {

	/**
	 * Receives remove (code 0) and pronounce (code 1) actions. While this is null, both taps do
	 * nothing at all, and they also leave an open row open.
	 */
	private PositionListener clickListener;

	/**
	 * One manager serves all rows, so each onOpened replaces the row recorded before.
	 */
	private final SlideItemManager slideManager = new SlideItemManager();


	@Override
	public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		return createWordViewHolder(parent, viewType);
	}

	@Override
	public void bindItemViewHolder(@NonNull BaseViewHolder holder, final int position) {
		bindWord((WordViewHolder) holder, position);
	}

	public CollectWordAdapter(List words) {
		super(words);
	}

	public WordViewHolder createWordViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View view = layoutInflater.inflate(R.layout.item_collect_word, parent, false);
		WordViewHolder wordsHolder = new WordViewHolder(view);
		return wordsHolder;
	}

	@Override
	public boolean hasFooter() {
		return true;
	}

	@Override
	public String getNoMoreText() {
		return "没有更多";
	}

	public void bindWord(@NonNull final WordViewHolder holder, final int position) {
		// Raw element cast, so the list given to the constructor must hold Word objects.
		Word word = (Word) getData().get(position);
		String partOfSpeech = word.getPart_Of_Speech();
		holder.wordView.setText(word.getWord());
		// Example: part of speech n and meaning 苹果 give n.苹果. An empty part of speech still keeps
		// the dot, giving .苹果.
		if(TextUtils.isEmpty(partOfSpeech)){
			partOfSpeech = "";
		}
		holder.chineseView.setText(partOfSpeech.concat(".").concat(word.getChinese()));

		// The remove action may be absent from the layout, so its listener is attached only when
		// the view was found.
		if(null != holder.removeActionView){
			holder.removeActionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(null != clickListener){
						slideManager.closeOpenedItem();
						clickListener.onPositionChanged(0, holder.getAdapterPosition());
					}
				}
			});
		}

		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				slideManager.closeOpenedItem();
				// Calls the item click listener without a null check, so setOnItemClickListener
				// must be called before a row can be tapped.
				getOnItemClickListener().onItemClick(view, holder.getAdapterPosition());
			}
		});

		// Sliding type and direction are set on every bind, so a recycled holder starts with the
		// same slide settings whatever word it showed before.
		holder.slideItemView.setSlidingType(SlideItemLayout.SlidingType.Close);
		holder.slideItemView.setSlideDirection(SlideItemLayout.SlideDirection.Right);
		holder.slideItemView.setOnSlidingItemListener(new SlidingItemListener() {
			@Override
			public void onOpening(SlideItemLayout slideLayout) {

			}

			@Override
			public void onClosing(SlideItemLayout slideLayout) {

			}

			@Override
			public void onOpened(SlideItemLayout slideLayout) {
				// Only the opened event is used. It records this row so that the next tap on any
				// row can close it.
				slideManager.setOpenedItem(slideLayout);
			}

			@Override
			public void onClosed(SlideItemLayout slideLayout) {

			}
		});

		holder.volumeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (null != clickListener) {
					slideManager.closeOpenedItem();
					clickListener.onPositionChanged(1, holder.getAdapterPosition());
					// The animation plays only when the action was handed to a listener.
					holder.volumeView.playAnimation(200);
				}
			}
		});
	}

	public void setOnClickActionListener(PositionListener clickListener) {
		this.clickListener = clickListener;
	}

	class WordViewHolder extends BaseViewHolder{
		private final TextView wordView;
		private final TextView chineseView;

		private final SlideContentLayout slideContentView;
		private final SlideItemLayout slideItemView;
		private final LinearLayout removeActionView;
		private final ConstraintLayout rootView;
		private final VolumeView volumeView;

		public WordViewHolder(View view){
			super(view);
			wordView = view.findViewById(R.id.tvWord);
			chineseView = view.findViewById(R.id.tvChinese);
			slideContentView = view.findViewById(R.id.slideContentLayout);
			slideItemView = view.findViewById(R.id.slideItemLayout);
			removeActionView = view.findViewById(R.id.llActionRemove);
			rootView = view.findViewById(R.id.consRootView);
			volumeView = view.findViewById(R.id.volumeView);
		}
	}
}
