/*
 * Shows a list of word books, each with a title, word count, cover and learning marker, plus the
 * base class's "没有更多" footer. Rows are inflated from item_words_books and filled by bindBook,
 * which reads the same list object that was passed to the base constructor. Taps are forwarded to
 * the item click listener stored in the base adapter.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.WordResourceInfo;
import com.gardavio.eng100.word.data.WordUtils;

import java.util.List;

public class BooksAdapter extends BaseRecyclerAdapter {

	/**
	 * Same list object as the base class data, kept with its element type so bindBook needs no
	 * cast.
	 */
	private final List<WordResourceInfo> books;

	@Override
	public BaseRecyclerAdapter.BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		return createBookViewHolder(parent, viewType);
	}

	@Override
	public void bindItemViewHolder(@NonNull BaseRecyclerAdapter.BaseViewHolder holder, int position) {
		bindBook((BookViewHolder) holder, position);
	}

	public BooksAdapter(List books) {
		super(books);
		this.books = books;
	}

	@Override
	public int getItemType(int position) {
		return 0;
	}

	public BookViewHolder createBookViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View view = layoutInflater.inflate(R.layout.item_words_books, parent, false);
		BookViewHolder bookViewHolder = new BookViewHolder(view);
		return bookViewHolder;
	}

	@Override
	public boolean hasFooter() {
		return true;
	}

	@Override
	public String getNoMoreText() {
		return "没有更多";
	}

	public void bindBook(@NonNull BookViewHolder holder, int position) {
		// The position indexes the list directly. Footer positions never reach here, because the
		// base class sends them to its own branch.
		WordResourceInfo info = this.books.get(position);
		holder.titleView.setText(info.getName());
		// Example: a book with 250 words shows 共250个单词.
		holder.countView.setText("共".concat(String.valueOf(info.getWordCount())).concat("个单词"));
		holder.imageTitleView.setText(info.getName());
		// The cover drawable is picked from the book's ID through WordUtils.
		holder.coverView.setImageDrawable(AndroidUtils.getDrawable(WordUtils.getWordDrawable(info.getID())));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(getOnItemClickListener() != null){
					// The position is read when the row is tapped, not captured at bind time, so
					// the listener gets the row's current place even after items move. With no
					// listener set, the tap is ignored.
					getOnItemClickListener().onItemClick(view, holder.getAdapterPosition());
				}
			}
		});

		// Both branches set visibility, so a recycled holder does not keep the marker from a book
		// bound earlier.
		if(info.isPerform()){
			holder.learningIcon.setVisibility(View.VISIBLE);
			holder.learningText.setVisibility(View.VISIBLE);
		}else{
			holder.learningIcon.setVisibility(View.GONE);
			holder.learningText.setVisibility(View.GONE);
		}
	}

	class BookViewHolder extends BaseRecyclerAdapter.BaseViewHolder{
		private final TextView titleView;
		private final TextView countView;
		private final ImageView coverView;
		private final ConstraintLayout iconLayout;
		private final TextView imageTitleView;
		private final ImageView learningIcon;
		private final TextView learningText;

		public BookViewHolder(View view){
			super(view);
			titleView = view.findViewById(R.id.tvBookTitle);
			countView = view.findViewById(R.id.tvWordsCount);
			coverView = view.findViewById(R.id.imageBook);
			iconLayout = view.findViewById(R.id.consBookImageIcon);
			imageTitleView = view.findViewById(R.id.tvBookImageTitle);
			learningIcon = view.findViewById(R.id.imageLearning);
			learningText = view.findViewById(R.id.tvLearning);
		}
	}
}
