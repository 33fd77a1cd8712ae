/*
 * Lists the user's books with cover, title and item count, and serves as the view of a
 * BookDownloadPresenter, so download and unzip events refresh the row they belong to. Each holder
 * keeps the book it was last bound to. A tap on the row goes to the caller's ItemClickListener. A
 * long press on a book whose OkDownload task has status 7 offers to delete the task and its files.
 * The presenter is created in registerHolders, and release pauses its downloads, clears the book
 * list and drops the listener.
 */
package com.gardavio.eng100.listening.pro.mine.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.BaseHolderAdapter;
import com.gardavio.eng100.base.ui.DownloadPromptDialog;
import com.gardavio.eng100.base.ui.PromptDialog;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.base.view.dialog.tip.TipDialogBuilder;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listentest.bean.BookInfo.TableBean;
import com.gardavio.eng100.listentest.pro.book.download.BookDownloadView;
import com.gardavio.eng100.listentest.pro.book.presenter.BookDownloadPresenter;

import java.io.File;
import java.util.List;

public class MyBookAdapter extends BaseHolderAdapter implements BookDownloadView {
    private final List<TableBean> books;
    private BookDownloadPresenter bookDownloader;
    private List<String> selectedCodes;
    /**
     * Directory key passed to the presenter with each download request; the constructor replaces
     * the empty default with AppUtils.getUPID(), and setCacheDir can override it later.
     */
    private String cacheDir = "";
    private String sortOrder = "0";

    private ItemClickListener itemClickListener;

    public MyBookAdapter(AppCompatActivity activity, List<TableBean> books, ItemClickListener listener) {
        super(activity, books);
        itemClickListener = listener;
        // The same list object given to the base class is kept here, so the clear in release also
        // empties the caller's list.
        this.books = books;

        cacheDir = AppUtils.getUPID();
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Override
    protected void registerHolders() {
        // Creating the presenter and binding this adapter as its view is what routes the
        // onDownload and onUnzip callbacks below here; bookDownloader stays null until this runs,
        // which release checks for.
        bookDownloader = new BookDownloadPresenter(getActivity());
        bindPresenter(bookDownloader, this);
    }

    @Override
    public void bindItemView(BaseViewHolder holder, int position) {
        bindViewHolder((MyBookViewHolder) holder, position);
    }

    public void bindViewHolder(MyBookViewHolder holder, final int position) {
        TableBean item = books.get(position);
        // bind stores the book in the holder and attaches the tap and long-press handlers before
        // the views are filled.
        holder.bind(position);

        final String imgUrl = item.getPicture();
        String bookCate = item.getBookCate();

        holder.titleView.setText(item.getBookName());
        holder.hintView.setTag(position);

        // Category "4" hides the star, progress text, line and count views; the else branch shows
        // them again, because a recycled holder may last have been bound to a category-4 book.
        if ("4".equals(bookCate)) {
            holder.starView.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
            holder.scheduleView.setVisibility(View.GONE);
        } else {
            holder.starView.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.VISIBLE);
            holder.scheduleView.setVisibility(View.VISIBLE);
        }
        holder.scheduleView.setText(item.getSubjectCount());//专项数量
        // With an empty picture path the pending Glide request is cleared and the drawable
        // removed, so a recycled row neither keeps nor later receives the previous book's cover.
        if (!TextUtils.isEmpty(imgUrl)) {
            GlideApp.with(getActivity())
                    .asDrawable()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300))
                    .override(AndroidUtils.getDimensionPixelSize(R.dimen.x75), AndroidUtils.getDimensionPixelSize(R.dimen.x91))
                    .load(ApiUrls.prependBaseUrl(imgUrl))
                    .into(holder.coverView);
        } else {
            GlideApp.with(getActivity()).clear(holder.coverView);
            holder.coverView.setImageDrawable(null);
        }

        holder.intoView.setVisibility(View.VISIBLE);
    }


    @Override
    public MyBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_list, parent, false);
        return new MyBookViewHolder(view);
    }

    @Override
    protected int getExtraItemCount() {
        return 0;
    }

    @Override
    public void onDownloadProgress(Progress progress) {
        // The row position is expected in progress.extra2 as an Integer, and unboxing a null there
        // throws. The payload 0 asks RecyclerView for a partial rebind of that single row.
        if (progress != null)
            notifyItemChanged((Integer) progress.extra2, 0);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position);
        }
    }

    @Override
    public void onDownloadFinished(File file, Progress progress) {
        if (progress != null) {
            // Refreshes only the row whose position is carried in extra2, leaving every other row
            // as it is.
            notifyItemRangeChanged((Integer) progress.extra2, 1);
        }
    }

    @Override
    public void onDownloadRetry() {

    }

    @Override
    public void onDownloadSuccess(Progress progress) {
        if (progress != null) {
            notifyItemRangeChanged((Integer) progress.extra2, 1);
        }
    }

    @Override
    public void onDownloadError(Progress progress) {
        if (progress != null) {
            notifyItemRangeChanged((Integer) progress.extra2, 1);
        }
    }

    @Override
    public void onUnzipStart(ZipProgress progress) {
        if (progress != null) {
            // For unzip events the row index is read from the ZipProgress errorCode field.
            notifyItemRangeChanged(progress.errorCode, 1);
        }
    }

    @Override
    public void onUnzipSuccess(ZipProgress progress) {
        if (progress != null) {
            notifyItemRangeChanged(progress.errorCode, 1);
        }
    }

    @Override
    public void onUnzipError(ZipProgress progress) {
        if (progress != null) {
            notifyItemRangeChanged(progress.errorCode, 1);
        }
    }

    @Override
    public void onUnzipProgress(ZipProgress progress) {
        if (progress != null) {
            notifyItemRangeChanged(progress.errorCode, 1);
        }
    }

    @Override
    public void release() {
        // After the base cleanup, all of the presenter's downloads are paused and the list given
        // at construction is emptied.
        super.release();

        if (bookDownloader != null) {
            bookDownloader.pauseAllDownloads();
        }
        if (books != null) {
            books.clear();
        }

        itemClickListener = null;
    }

    public void setSelectedCodes(List<String> selectedCodes) {
        this.selectedCodes = selectedCodes;
    }

    /**
     * Shows the message in a tip dialog; handleClick uses it when there is no network.
     */
    public void showToast(String message) {
        new TipDialogBuilder(getActivity())
                .setMessage(message)
                .show();
    }

    public class MyBookViewHolder extends BaseViewHolder {
        private final ConstraintLayout container;
        RoundedImageView coverView;
        TextView titleView;
        ProgressBar progressBar;
        TextView hintView;
        ImageView starView;
        TextView progressText;
        TextView lineView;
        TextView scheduleView;
        ImageView intoView;

        private boolean selected = false;

        /**
         * The book of the current binding, set by bind and read by the long-press, delete and
         * click handlers, so it is null until bind first runs.
         */
        private TableBean book;

        public MyBookViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.consContainer);
            coverView = itemView.findViewById(R.id.item_img_book);
            titleView = itemView.findViewById(R.id.item_book_title);
            progressBar = itemView.findViewById(R.id.book_progress);
            hintView = itemView.findViewById(R.id.item_book_hint);

            starView = itemView.findViewById(R.id.image_star);
            progressText = itemView.findViewById(R.id.tv_book_progress);
            lineView = itemView.findViewById(R.id.tv_book_line);
            scheduleView = itemView.findViewById(R.id.tv_book_schedule);
            intoView = itemView.findViewById(R.id.imageInto);
        }

        public String getBookCode() {
            return book.getBookCode();
        }

        public void bind(final int position) {
            book = books.get(position);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind time, not getAdapterPosition.
                    MyBookAdapter.this.onItemClick(v, position);
                }
            });

            // Only a book whose OkDownload task exists with status 7 consumes the long press and
            // opens the delete dialog; returning false otherwise lets the press fall through.
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String bookCode = book.getBookCode();
                    DownloadTask task = OkDownload.getInstance().getTask(bookCode);
                    if (task != null && task.progress.status == 7) {
                        showDeleteDialog(task);
                        return true;
                    }
                    return false;
                }
            });
        }

        private void showDeleteDialog(final DownloadTask task) {
            new PromptDialog(getActivity(), new ActionListener() {
                @Override
                public void onPrimary() {
                    // remove(true) drops the task along with its downloaded file. The book's
                    // common directory is then deleted, and the row is refreshed at its current
                    // adapter position.
                    task.remove(true);

                    IOUtils.delFileOrFolder(AppUtils.getCommonDir(book.getBookCode()));

                    notifyItemRangeChanged(getAdapterPosition(), 1);
                }

                @Override
                public void onSecondary() {

                }
            }).show();
        }

        private void handleClick(View v) {
            String bookCode = book.getBookCode();
            int position = getAdapterPosition();

            // Download state is looked up in OkGo's DownloadManager by book code; progress is null
            // when no record exists, and that case falls to the last branch.
            Progress progress = DownloadManager.getInstance().get(bookCode);

            // Status 5 goes straight to the presenter, and statuses 2 and 1 are paused. Anything
            // else, including no record at all, needs a network: on Wi-Fi the download starts at
            // once, on another connection the user is asked first, and with no connection a tip
            // dialog asks the user to connect.
            if (progress != null && progress.status == 5) {
                bookDownloader.onDownloadClicked(v, progress, book, position, cacheDir);
            } else if (progress != null && (progress.status == 2
                    || progress.status == 1)) {
                //暂停下载中或等待中的任务
                bookDownloader.pauseDownload(progress);

            } else {
                if (NetworkUtils.isNetworkConnected()) {
                    if (NetworkUtils.isWifiConnected()) {
                        bookDownloader.onDownloadClicked(v, progress, book, position, cacheDir);
                    } else {
                        showDownloadPrompt(v, progress, book);
                    }
                } else {
                    showToast("请连接网络后再下载！");
                }
            }
        }

        private void showDownloadPrompt(final View v, final Progress progress, final TableBean bookItem) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();

            // The prompt is added through a fragment transaction. commitAllowingStateLoss avoids
            // the exception a plain commit throws once the activity has saved its state, at the
            // cost of the dialog possibly being dropped.
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            DownloadPromptDialog dialog = new DownloadPromptDialog();
            transaction.add(dialog, "downloadpromptdialog");
            transaction.commitAllowingStateLoss();

            dialog.setOnActionEventListener(new ActionListener() {
                @Override
                public void onPrimary() {
                    // The position is read when the user confirms, so it reflects any rows that
                    // moved while the dialog was open.
                    bookDownloader.onDownloadClicked(v, progress, bookItem, getAdapterPosition(), cacheDir);
                }

                @Override
                public void onSecondary() {

                }
            });
        }
    }
}
