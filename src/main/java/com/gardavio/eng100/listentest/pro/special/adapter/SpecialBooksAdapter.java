/*
 * Feeds a RecyclerView whose row 0 is an auto-playing image carousel and whose other rows each
 * show one book from the adapter's data list. getItemViewType gives position 0 the type -1 and
 * every other position the type 0. createBookViewHolder inflates the layout for that type, and
 * bindBookViewHolder either sets up the carousel or fills a book row, using position - 1 as the
 * data index. A carousel tap opens LoadWebActivity with that banner's link, and a book-row tap
 * goes to the listener set through setOnClickListener with the data index. setTitles must be
 * called before any book row is bound, because each row's hint text is read from titles at the
 * same index.
 */
package com.gardavio.eng100.listentest.pro.special.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.callback.OnItemClickListener;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.BaseHolderAdapter;
import com.gardavio.eng100.base.ui.web.LoadWebActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.utils.glide.GlideImageLoader;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.base.view.dialog.TipDialogBuilder;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.SpecialBookInfo;
import com.xy.banner.Banner;
import com.xy.banner.Transformer;

import java.util.List;

public class SpecialBooksAdapter extends BaseHolderAdapter {

	/**
	 * Carousel entries. They are passed to the banner as its image list and indexed again by the
	 * page index in onBannerClick.
	 */
	private final List<BannerInfo.TableBean> banners;
	/**
	 * Parallel to the data list: book index i shows titles.get(i). It stays null until setTitles
	 * is called, so binding a book row earlier throws a NullPointerException.
	 */
	private List<String> titles;
	/**
	 * May be null. Book-row taps are then ignored.
	 */
	private OnItemClickListener onItemClickListener;

	public SpecialBooksAdapter(AppCompatActivity activity, List<BannerInfo.TableBean> banner, List<SpecialBookInfo.TableBean> data) {
		super(activity, data);
		this.banners = banner;
	}

	@Override
	protected void registerHolders() {

	}

	@Override
	public void bindItemView(BaseViewHolder holder, int position) {
		bindBookViewHolder((BookViewHolder) holder, position);
	}

	public void bindBookViewHolder(BookViewHolder holder, final int position) {
		// Only position 0 takes this branch. The carousel is configured again and restarted each
		// time that row is bound.
		if (getItemViewType(position) == -1) {
			holder.banner.setImages(banners);
			holder.banner.setBannerAnimation(Transformer.DEFAULT);
			holder.banner.setIndicatorGravity(0);
			holder.banner.setDelayTime(3000);
			holder.banner.setBannerStyle(1);
			holder.banner.setImageLoader(new GlideImageLoader());
			holder.banner.setAutoPlay(true);
			holder.banner.start();
			holder.banner.setOnBannerListener(new com.xy.banner.listener.OnBannerListener() {
				@Override
				public void onBannerClick(int position) {
					// Here position is the tapped carousel page, which shadows the adapter
					// position, so it indexes banners directly.
					BannerInfo.TableBean tableBean = banners.get(position);
					String linkUrl = tableBean.getLinkUrl();
					String linkText = tableBean.getLinkText();
					// A banner without a link does nothing when tapped. The title extra is added
					// only when the link text is non-empty.
					if (!TextUtils.isEmpty(linkUrl)) {
						Intent intent = new Intent(getActivity(), LoadWebActivity.class);
						intent.putExtra("url", linkUrl);
						if (!TextUtils.isEmpty(linkText))
							intent.putExtra("title", linkText);
						getActivity().startActivity(intent);
					}

				}
			});
		} else {
			// 第一项是轮播图，数据下标需减一
			final int i = position - 1;
			// Row 0 holds the carousel, so the data is shifted by one: adapter position 3 reads
			// data index 2.
			SpecialBookInfo.TableBean book = (SpecialBookInfo.TableBean) getDataList().get(i);

			String picTure = book.getPicTure();

			holder.titleText.setText(book.getBookName());
			holder.hintText.setText(titles.get(i));
			holder.scheduleText.setText(book.getSubjectCount());
			// With no picture, the image request is cleared so that a recycled row does not keep
			// showing the previous book's cover.
			if (!TextUtils.isEmpty(picTure)) {
				// The cover is decoded at the x75 by x91 dimension size, cached on disk in every
				// form, and cross-faded in over 300 ms.
				GlideApp.with(getActivity())
						.asDrawable()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.fitCenter()
						.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300))
						.override(AndroidUtils.getDimensionPixelSize(R.dimen.x75),
								AndroidUtils.getDimensionPixelSize(R.dimen.x91))
						.load(ApiUrls.prependBaseUrl(picTure))
						.into(holder.bookImage);
			} else {
				GlideApp.with(getActivity()).clear(holder.bookImage);
			}

			// The listener receives the data index i, not the adapter position, so callers can
			// index the data list without adjusting.
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(v, i);
					}
				}
			});
		}
	}

	public void setTitles(List<String> titles) {
		this.titles = titles;
	}

	public void setOnClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createBookViewHolder(parent, viewType);
	}

	/**
	 * view stays null for any type other than -1 or 0, but getItemViewType only produces those
	 * two.
	 */
	public BookViewHolder createBookViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		if (viewType == -1) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_top, parent, false);
		} else if (viewType == 0) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special_book_list, parent, false);
		}

		return new BookViewHolder(view);
	}

	@Override
	protected int getExtraItemCount() {
		return 1;
	}

	@Override
	public void release() {
		super.release();
	}

	/**
	 * Shows the message in a tip dialog built on the hosting activity rather than as a toast.
	 */
	public void showToast(String message) {
		new TipDialogBuilder.Builder(getActivity())
				.setMessage(message)
				.show();
	}

	/**
	 * Serves both layouts. findViewById returns null for ids missing from the inflated layout, so
	 * banner is set only in the carousel row and the book fields only in book rows, and binding
	 * touches only the matching fields.
	 */
	public class BookViewHolder extends BaseViewHolder {
		private final Banner banner;
		private final RoundedImageView bookImage;
		private final TextView titleText;
		private final ProgressBar progressBar;
		private final TextView hintText;
		private final TextView progressText;
		private final TextView scheduleText;
		private final ConstraintLayout container;

		public BookViewHolder(View itemView) {
			super(itemView);
			banner = (Banner) itemView.findViewById(R.id.banner);
			bookImage = (RoundedImageView) itemView.findViewById(R.id.item_img_book);
			titleText = (TextView) itemView.findViewById(R.id.item_book_title);
			progressBar = (ProgressBar) itemView.findViewById(R.id.book_progress);
			hintText = (TextView) itemView.findViewById(R.id.item_book_hint);
			progressText = (TextView) itemView.findViewById(R.id.tv_book_progress);
			scheduleText = (TextView) itemView.findViewById(R.id.tv_book_schedule);
			container = (ConstraintLayout) itemView.findViewById(R.id.consContainer);
		}
	}

}
