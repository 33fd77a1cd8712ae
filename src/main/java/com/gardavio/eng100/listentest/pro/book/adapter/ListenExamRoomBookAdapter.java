/*
 * Shows exam-room books as RecyclerView cards, using one view type and no footer. Each card gets
 * the book title, the counts, its description as the hint and a Glide cover. The pay layout is
 * always hidden. The first row gets a larger top margin than the rest. Taps go to the
 * ItemClickListener. A long press on a book whose download task has status 7 offers to delete that
 * download and the book's folder.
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
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter;
import com.gardavio.eng100.base.ui.PromptDialog;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.base.view.dialog.TipDialog;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.BookInfo;

import java.util.List;

public class ListenExamRoomBookAdapter extends BaseRecyclerAdapter {
    /**
     * Set to null by release, after which dispatchItemClick ignores taps.
     */
    private ItemClickListener itemClickListener;

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createListenExamBookHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because createListenExamBookHolder always returns a ListenExamBookHolder.
        bindExamBookItem((ListenExamBookHolder) holder, position);
    }

    public ListenExamRoomBookAdapter(AppCompatActivity activity, List<BookInfo.TableBean> data, ItemClickListener itemClickListener) {
        super(activity, data);
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void initialize() {

    }

    /**
     * bindPosition runs first so the holder's bookInfo matches this row before its listeners can
     * fire.
     */
    public void bindExamBookItem(ListenExamBookHolder holder, int position) {
        BookInfo.TableBean bookInfo = (BookInfo.TableBean) getItems().get(position);
        holder.bindPosition(position);
        String coverUrl = bookInfo.getPicture();
        // The title comes from getTitle, not the book name.
        holder.titleView.setText(bookInfo.getTitle());
        holder.hintView.setTag(position);
        String totalCount = bookInfo.getSubjectCount();
        String progressCount = bookInfo.getAnsweredCount();

        holder.scheduleText.setText(totalCount);
        holder.progressText.setText(progressCount);

        String descript = bookInfo.getDescript();
        // The description is shown as it is; a null value leaves the hint empty.
        holder.hintView.setText(descript);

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
            // Besides cancelling any pending load, the drawable is set to null so a recycled row
            // shows no leftover cover.
            GlideApp.with(getActivity()).clear(holder.coverImage);
            holder.coverImage.setImageDrawable(null);
        }

        holder.payLayout.setVisibility(View.GONE);
        // Example: row 0 gets the x10 top margin and row 1 onwards gets x2. Both branches assign
        // the margin because holders are recycled, and requestLayout makes the changed params take
        // effect.
        if (position == 0) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.childContainerLayout.getLayoutParams();
            layoutParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            holder.childContainerLayout.requestLayout();
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.childContainerLayout.getLayoutParams();
            layoutParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x2);
            holder.childContainerLayout.requestLayout();
        }
    }

    @Override
    public int getItemTypeForPosition(int position) {
        // Always 0, so createListenExamBookHolder always inflates item_exam_room_book.
        return 0;
    }


    public ListenExamBookHolder createListenExamBookHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_room_book, parent, false);
        }
        return new ListenExamBookHolder(itemView);
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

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

    public void showMessage(String text) {
        new TipDialog.TipDialogBuilder(getActivity())
                .setMessage(text)
                .show();
    }


    public class ListenExamBookHolder extends BaseViewHolder {
        RoundedImageView coverImage;
        TextView titleView;
        ProgressBar progressBar;
        TextView hintView;
        TextView progressText;
        TextView scheduleText;
        ImageView intoIcon;
        ConstraintLayout containerLayout;
        ConstraintLayout childContainerLayout;
        RelativeLayout payLayout;

        /**
         * Set in bindPosition. Until then getBookCode throws a NullPointerException.
         */
        private BookInfo.TableBean bookInfo;

        public String getBookCode() {
            return bookInfo.getBookCode();
        }

        public ListenExamBookHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.item_img_book);
            titleView = itemView.findViewById(R.id.item_book_title);
            progressBar = itemView.findViewById(R.id.book_progress);
            hintView = itemView.findViewById(R.id.item_book_hint);
            progressText = itemView.findViewById(R.id.tv_book_progress);
            scheduleText = itemView.findViewById(R.id.tv_book_schedule);
            intoIcon = itemView.findViewById(R.id.imageInto);
            containerLayout = itemView.findViewById(R.id.consContainer);
            childContainerLayout = itemView.findViewById(R.id.consContainerChild);
            payLayout = itemView.findViewById(R.id.rlPay);
        }

        public void bindPosition(int position) {
            bookInfo = (BookInfo.TableBean) getItems().get(position);
            // The tap reads getAdapterPosition when it happens, so it reports the row's current
            // place.
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchItemClick(v, getAdapterPosition());
                }
            });
            containerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String url = bookInfo.getBookCode();
                    DownloadTask task = OkDownload.getInstance().getTask(url);
                    // Only a task whose status is 7 consumes the long press. Otherwise false lets
                    // the event pass on.
                    if (task != null && task.progress.status == 7) {
                        confirmDeleteDownload(task);
                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * Confirming removes the task with its file flag set, deletes the book's common folder and
         * rebinds only this row. Cancelling does nothing.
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
