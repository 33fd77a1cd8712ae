/*
 * Shows a list of books as RecyclerView cards, with a split layout after the last purchased book
 * that is followed by an unpurchased one. bindBookItem fills each card at once: title, counts,
 * Glide cover, pay badge and a first hint line. It then calls bindLastStudyHint, which queries the
 * local answer record off the bind path and may replace that hint when the result arrives. The
 * query uses userCode, which stays null until setUserCode is called. Taps go to the
 * ItemClickListener with the current adapter position. A long press on a book whose download task
 * has status 7 offers to delete that download and its folder.
 */
package com.gardavio.eng100.listentest.pro.book.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.db.model.AnswerRecord2;
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter;
import com.gardavio.eng100.base.ui.PromptDialog;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.base.view.dialog.TipDialog;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.db.ListenDbHelper;

import java.util.List;

public class BookListAdapter extends BaseRecyclerAdapter {
    private ItemClickListener itemClickListener;
    /**
     * User key passed to ListenDbHelper.query in bindLastStudyHint; null until setUserCode is
     * called.
     */
    private String userCode;

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createBookViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because createBookViewHolder builds a BookViewHolder for both view types.
        bindBookItem((BookViewHolder) holder, position);
    }

    public BookListAdapter(AppCompatActivity activity, List<BookInfo.TableBean> data, ItemClickListener itemClickListener) {
        super(activity, data);
        this.itemClickListener = itemClickListener;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    @Override
    protected void initialize() {

    }

    /**
     * bindPosition runs first so holder.bookInfo already points at this book when the async hint
     * query later compares against it.
     */
    public void bindBookItem(BookViewHolder holder, int position) {
        BookInfo.TableBean bookInfo = (BookInfo.TableBean) getItems().get(position);
        holder.bindPosition(position);
        String coverUrl = bookInfo.getPicture();
        holder.titleView.setText(bookInfo.getBookName());
        // The row position is kept as the hint view's tag.
        holder.hintView.setTag(position);
        String totalCount = bookInfo.getSubjectCount();
        String progressCount = bookInfo.getAnsweredCount();

        // Both counts are strings from the bean and are shown as they are, with no arithmetic.
        holder.scheduleText.setText(totalCount);
        holder.progressText.setText(progressCount);
        String lastAnswerTime = bookInfo.getAnswerDate();
        // 如果答过题，提示最近学习的内容
        String remark = bookInfo.getTitleText();
        // Boolean.valueOf gives true only for "true" in any letter case; null or any other text
        // counts as not answered.
        boolean isAnswered = Boolean.valueOf(bookInfo.getIsAnswered());
        // Only an answered book with non-empty title text gets the recent-study prefix plus that
        // text; every other case shows the not-started prompt. bindLastStudyHint may overwrite
        // this later.
        if (isAnswered) {
            if (!TextUtils.isEmpty(remark)) {
                holder.hintView.setText("最近学习:" + remark);
            } else {
                holder.hintView.setText("还未开始答题，赶紧开始吧！");
            }
        } else {
            holder.hintView.setText("还未开始答题，赶紧开始吧！");
        }

        // The relative picture path is resolved against the base URL, cached on disk in both
        // source and resized form, fitted to the x75 by x98 dimensions and faded in over 300 ms.
        if (!TextUtils.isEmpty(coverUrl)) {
            GlideApp.with(getActivity())
                    .asDrawable()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300))
                    .override(AndroidUtils.getDimensionPixelSize(R.dimen.x75), AndroidUtils.getDimensionPixelSize(R.dimen.x98))
                    .load(ApiUrls.prependBaseUrl(coverUrl))
                    .into(holder.coverImage);
        } else {
            // Clearing cancels any load still pending for a recycled view, so an earlier book's
            // cover cannot arrive late on this row.
            GlideApp.with(getActivity()).clear(holder.coverImage);
        }

        // Only "1" shows the pay layout. Both branches set visibility because recycled holders
        // keep the last value.
        if ("1".equals(bookInfo.getPurchased())) {
            holder.payLayout.setVisibility(View.VISIBLE);
        } else {
            holder.payLayout.setVisibility(View.GONE);
        }

        // This runs last so that its async result can replace the hint set above.
        bindLastStudyHint(bookInfo, holder);
    }

    @Override
    public int getItemTypeForPosition(int position) {
        // 如果当前是购买，后面是未购买，则显示分隔符。
        List<BookInfo.TableBean> books = getItems();
        // Example with purchased flags "1","1","0": position 0 gives 0, position 1 gives -1 and
        // position 2 gives 0. The size check stops the last row from reading past the end.
        if ("1".equals(books.get(position).getPurchased())
                && position < (books.size() - 1)
                && "0".equals(books.get(position + 1).getPurchased())) {
            return -1;
        } else {
            return 0;
        }
    }


    public BookViewHolder createBookViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        // Type 0 uses the normal card and type -1 uses the card with the split layout.
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_list, parent, false);
        } else if (viewType == -1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_list_split, parent, false);
        }
        return new BookViewHolder(itemView);
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    /**
     * release sets the listener to null, so taps that arrive after release are dropped here.
     */
    public void dispatchItemClick(View v, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, position);
        }
    }

    /**
     * Empties the shared item list and drops the click listener after the base release.
     */
    @Override
    public void release() {
        super.release();
        if (getItems() != null) {
            getItems().clear();
        }
        itemClickListener = null;
    }

    /**
     * The query runs in the subscribe lambda and the result comes back in onNext. The identity
     * check holder.bookInfo == book throws away results for a holder that has since been rebound
     * to another book. The hint changes only when the record has non-empty answer data. It uses
     * the record's remark first, then the book's title text, and otherwise the not-started prompt.
     * If the record is null or its answer data is empty, the hint from bindBookItem stays.
     */
    private void bindLastStudyHint(BookInfo.TableBean book, BookViewHolder holder) {
        RxHelper.subscribeActivitySimple(subscriber -> {
                    // The four empty strings are passed as the remaining query arguments.
                    AnswerRecord2 record = ListenDbHelper.query(userCode, book.getBookCode(), "", "", "", "");
                    subscriber.onNext(record);
                },
                new ProgressObserver() {
                    @Override
                    public void onNext(Object answerRecord) {
                        AnswerRecord2 record = (AnswerRecord2) answerRecord;
                        super.onNext(answerRecord);
                        if (record != null && holder.bookInfo == book) {
                            String remark = record.getRemark();
                            String answerData = record.getAnswerData();
                            if (!TextUtils.isEmpty(answerData)) {
                                if (!TextUtils.isEmpty(remark)) {
                                    holder.hintView.setText("最近学习:" + remark);
                                } else {
                                    String title = book.getTitleText();
                                    if (!TextUtils.isEmpty(title)) {
                                        holder.hintView.setText("最近学习:" + title);
                                    } else {
                                        holder.hintView.setText("还未开始答题，赶紧开始吧！");
                                    }
                                }
                            }
                        }
                    }
                },
                getActivity());
    }

    public void showMessage(String text) {
        new TipDialog.TipDialogBuilder(getActivity())
                .setMessage(text)
                .show();
    }

    public class BookViewHolder extends BaseViewHolder {
        RoundedImageView coverImage;
        TextView titleView;
        ProgressBar progressBar;
        TextView hintView;
        TextView progressText;
        TextView scheduleText;
        ImageView intoIcon;
        ConstraintLayout containerLayout;
        RelativeLayout payLayout;

        /**
         * Set by bindPosition. Until then getBookCode throws a NullPointerException.
         */
        private BookInfo.TableBean bookInfo;

        public String getBookCode() {
            return bookInfo.getBookCode();
        }

        public BookViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.item_img_book);
            titleView = itemView.findViewById(R.id.item_book_title);
            progressBar = itemView.findViewById(R.id.book_progress);
            hintView = itemView.findViewById(R.id.item_book_hint);
            progressText = itemView.findViewById(R.id.tv_book_progress);
            scheduleText = itemView.findViewById(R.id.tv_book_schedule);
            intoIcon = itemView.findViewById(R.id.imageInto);
            containerLayout = itemView.findViewById(R.id.consContainer);
            payLayout = itemView.findViewById(R.id.rlPay);
        }

        public void bindPosition(int position) {
            bookInfo = (BookInfo.TableBean) getItems().get(position);
            // The listeners are created again on every bind. The tap reads getAdapterPosition when
            // it happens, so it reports the row's current place, not the position it was bound at.
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchItemClick(v, getAdapterPosition());
                }
            });
            containerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The book code is the key used to look up the OkDownload task.
                    String url = bookInfo.getBookCode();
                    DownloadTask task = OkDownload.getInstance().getTask(url);
                    // The long press is consumed only when a task exists and its status is 7.
                    // Otherwise false is returned and the event passes on.
                    if (task != null && task.progress.status == 7) {
                        confirmDeleteDownload(task);
                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * Confirming removes the task with its file flag set, deletes the book's common folder,
         * and then rebinds just this row. Cancelling does nothing.
         */
        private void confirmDeleteDownload(DownloadTask task) {
            PromptDialog promptDialog = new PromptDialog(getActivity(), new ActionListener() {
                @Override
                public void onPrimary() {
                    task.remove(true);
                    IOUtils.delFileOrFolder(AppUtils.getCommonDir(bookInfo.getBookCode()));
                    notifyItemRangeChanged(getAdapterPosition(), 1);
                }

                @Override
                public void onSecondary() {
                }
            });
            promptDialog.show();
        }
    }
}
