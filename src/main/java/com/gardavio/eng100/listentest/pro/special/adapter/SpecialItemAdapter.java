/*
 * Backs a single book's detail list: position 0 is a header with the book's cover, name, progress
 * and price or activation hint, and each later position is one item from itemInfo's table. The
 * constructor copies that table into items, and bindItem branches on getItemViewType, reading
 * items at position - 1 for rows. The header's progress comes from loadProgress, which counts the
 * user's answer records in LocalDbDao on an IO thread and writes the count on the main thread. Row
 * and download taps go to the PositionListener with the adapter position. setUserCode should be
 * called before the header binds, since the count query uses userCode, and release clears items
 * and the listener.
 */
package com.gardavio.eng100.listentest.pro.special.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.BaseHolderAdapter;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.base.view.dialog.TipDialogBuilder;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.SpecialBookInfo;
import com.gardavio.eng100.listentest.bean.SpecialItemInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SpecialItemAdapter extends BaseHolderAdapter {

	/**
	 * Private copy of the item table that rows read at position - 1. release empties it.
	 */
	private List<SpecialItemInfo.TableBean> items = new ArrayList<>();
	private PositionListener clickActionListener;
	private String userCode;
	private SpecialItemInfo itemInfo;
	private SpecialBookInfo.TableBean bookInfo;

	/**
	 * itemInfo must be non-null because its table is read immediately. bookInfo supplies all
	 * header content.
	 */
	public SpecialItemAdapter(BaseActivity activity, SpecialBookInfo.TableBean bookInfo, SpecialItemInfo itemInfo) {
		super(activity, itemInfo.getTable());
		this.itemInfo = itemInfo;
		this.bookInfo = bookInfo;
		items.clear();
		items.addAll(itemInfo.getTable());

		registerHolders();
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	@Override
	protected void registerHolders() {

	}

	@Override
	public void bindItemView(BaseViewHolder holder, int position) {
		bindItem((ItemViewHolder) holder, position);
	}

	public void bindItem(ItemViewHolder holder, int position) {
		if (getItemViewType(position) == -1) {
			String picTure = bookInfo.getPicTure();

			if (!TextUtils.isEmpty(picTure)) {
				// 用 tag 判断图片回调时该项是否已被复用
				holder.bookImage.setTag(position);
				GlideApp.with(AndroidUtils.getAppContext())
						.asBitmap()
						.dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.load(ApiUrls.prependBaseUrl(picTure))
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
								Integer tag = (Integer) holder.bookImage.getTag();
								// The Integer tag is unboxed and compared with the captured
								// position. If the view has since been rebound to another
								// position, the tag differs and the late bitmap is dropped.
								if (tag == position) {
									// Corners are rounded to the x8 dimension when the bitmap is
									// applied, instead of by a Glide transform.
									holder.bookImage.setRoundedBitmap(resource, AndroidUtils.getDimensionPixelSize(R.dimen.x8), 1);
								}

							}
						});
			}
			holder.titleText.setText(bookInfo.getBookName());
			String subjectCount = bookInfo.getSubjectCount();
			// A non-empty count must be a decimal integer string: "40" shows "40" and sets the
			// bar's maximum to 40. Anything else makes Integer.valueOf throw
			// NumberFormatException.
			if (!TextUtils.isEmpty(subjectCount)) {
				holder.scheduleText.setText(subjectCount);
				holder.progressBar.setMax(Integer.valueOf(subjectCount));
			}
			// Every bind of the header starts a new database count.
			loadProgress(holder, bookInfo);

			String isCharge = bookInfo.getIsCharge();
			String isPay = itemInfo.getIsPay();
			itemInfo.getChargeDelay();
			// The teacher check wins over charge status: a teacher sees "购买价：" even for a charged
			// book.
			if ("1".equals(itemInfo.getIsTeacher())) {//老师
				holder.hintText.setVisibility(View.VISIBLE);
				holder.hintText.setText("购买价：");
			} else if ("1".equals(isCharge)) {//收费
				// On a charged book, an isPay value other than "0" or "1" leaves the hint's
				// earlier visibility and text unchanged.
				if ("0".equals(isPay)) {
					holder.hintText.setVisibility(View.GONE);
				} else if ("1".equals(isPay)) {
					holder.hintText.setVisibility(View.VISIBLE);
					holder.hintText.setText("已激活");
					holder.hintText.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
				}
			} else {
				holder.hintText.setVisibility(View.VISIBLE);
				holder.hintText.setText("免费");
			}
		}

		// A separate check rather than an else, with the same effect because the two types never
		// overlap.
		if (getItemViewType(position) == 0) {
			final int i = position - 1;
			SpecialItemInfo.TableBean book = items.get(i);

			// The item-level charge flag is an int, while the book-level flag and isPay are
			// strings.
			int isCharge = book.getIsCharge();
			String isPay = itemInfo.getIsPay();
			// 老师全部解锁
			if ("1".equals(itemInfo.getIsTeacher())) {
				// Lock rule: teachers and paid users see every item unlocked, and unpaid users see
				// a lock only on items whose isCharge is 1. Other flag values leave the previous
				// icon.
				holder.lockImage.setImageResource(R.drawable.ic_unlock);
			} else {
				if ("0".equals(isPay)) {
					if (isCharge == 1) {
						holder.lockImage.setImageResource(R.drawable.ic_lock_normal);
					} else if (isCharge == 0) {
						holder.lockImage.setImageResource(R.drawable.ic_unlock);
					}
				} else if ("1".equals(isPay)) {
					holder.lockImage.setImageResource(R.drawable.ic_unlock);
				}
			}


			holder.sampleTitleText.setText(book.getTitleText());
			// The last adapter position gets the floor background and every other row gets the
			// middle background. They are re-chosen on each bind because views are recycled.
			if (position == getItemCount() - 1) {
				holder.itemView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_item_sample_list_floor));
			} else {
				holder.itemView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_item_sample_list_middle));
			}

			holder.downloadImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickActionListener != null) {
						// Reports action 0 with the adapter position, not the items index, so a
						// listener must subtract 1 to reach items. The whole-row tap below reports
						// exactly the same values.
						clickActionListener.onPositionChanged(0, position);
					}
				}
			});
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickActionListener != null) {
						clickActionListener.onPositionChanged(0, position);
					}
				}
			});
		}
	}

	public void setOnClickActionListener(PositionListener listener) {
		clickActionListener = listener;
	}

	/**
	 * Runs the count off the main thread and applies it to the captured holder. If that holder is
	 * rebound before the query finishes, the value still lands on it.
	 */
	private void loadProgress(final SpecialItemAdapter.ItemViewHolder holder, final SpecialBookInfo.TableBean book) {
		Observable.create(new ObservableOnSubscribe<Integer>() {
			@Override
			public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
				try {
					// A new DAO is built for each call, and the count is keyed by the book's code
					// and the current userCode.
					LocalDbDao dbDao = new LocalDbDao(AndroidUtils.getAppContext());
					int count = dbDao.countQuestionRecords(book.getBookCode(), userCode);

					emitter.onNext(count);
					emitter.onComplete();
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					// Failures reach onError, which only prints the stack trace, so the progress
					// bar keeps its old value.
					emitter.onError(e);
				}
			}
		})
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Integer>() {

					@Override
					public void onNext(Integer value) {
						updateProgress(value);
					}

					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onError(Throwable e) {
						ThrowableExtension.printStackTrace(e);
					}

					@Override
					public void onComplete() {

					}

					public void updateProgress(Integer value) {
						// Writes only when the count differs: with progress already at 12 and a
						// count of 12, neither the bar nor the text is touched.
						if (holder.progressBar.getProgress() != value) {
							holder.progressBar.setProgress(value);
							holder.progressText.setText(String.valueOf(value));
						}
					}
				});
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
		return createItemViewHolder(parent, viewType);
	}

	/**
	 * view stays null for any type other than -1 or 0, but getItemViewType only produces those
	 * two.
	 */
	public SpecialItemAdapter.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		if (viewType == -1) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.iitem_special_smaple_top, parent, false);
		} else if (viewType == 0) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special_list, parent, false);
		}

		return new SpecialItemAdapter.ItemViewHolder(view);
	}

	@Override
	protected int getExtraItemCount() {
		return 1;
	}

	@Override
	public void release() {
		// The base class is released first, then this adapter's own list and listener are dropped.
		super.release();
		if (items != null) {
			items.clear();
		}
		clickActionListener = null;
	}

	public void showToast(String message) {
		new TipDialogBuilder.Builder(getActivity())
				.setMessage(message)
				.show();
	}

	/**
	 * Shared by the header and row layouts. Fields whose ids are missing from the inflated layout
	 * are null, and bindItem touches only the ones for that type.
	 */
	class ItemViewHolder extends BaseHolderAdapter.BaseViewHolder {
		LinearLayout cardView;
		RoundedImageView bookImage;
		TextView titleText;
		ProgressBar progressBar;
		TextView hintText;
		ImageView starImage;
		TextView progressText;
		TextView lineText;
		TextView scheduleText;
		ConstraintLayout container;
		TextView subtitleText;
		ImageView lockImage;
		TextView sampleTitleText;
		ImageView downloadImage;

		public ItemViewHolder(View itemView) {
			super(itemView);
			cardView = (LinearLayout) itemView.findViewById(R.id.itemCardView);
			cardView = (LinearLayout) itemView.findViewById(R.id.itemCardView);
			bookImage = (RoundedImageView) itemView.findViewById(R.id.item_img_book);
			titleText = (TextView) itemView.findViewById(R.id.item_book_title);
			progressBar = (ProgressBar) itemView.findViewById(R.id.book_progress);
			hintText = (TextView) itemView.findViewById(R.id.item_book_hint);
			starImage = (ImageView) itemView.findViewById(R.id.image_star);
			progressText = (TextView) itemView.findViewById(R.id.tv_book_progress);
			lineText = (TextView) itemView.findViewById(R.id.tv_book_line);
			scheduleText = (TextView) itemView.findViewById(R.id.tv_book_schedule);
			container = (ConstraintLayout) itemView.findViewById(R.id.consContainer);
			lockImage = (ImageView) itemView.findViewById(R.id.imageLock);
			sampleTitleText = (TextView) itemView.findViewById(R.id.tv_sample_title);
			downloadImage = (ImageView) itemView.findViewById(R.id.image_download_sample);
		}
	}
}
