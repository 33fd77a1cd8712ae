/*
 * Binds a list of book parts into rows that show a cover image, a title, answered and total counts
 * as text, a progress bar, and a hint string from the R.array.sample_incentive resource. The
 * constructor picks a hint index for each item once. bindItem reads each row's item and its hint
 * index by position, and row clicks go to the adapter's item click listener. Every list ends with
 * a footer row reading "没有更多".
 */
package com.wh.listen.talk.pro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.NumberUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.ListenTalkBean;

import java.util.List;

/**
 * 书籍列表
 */
public class ListenTalkAdapter extends BaseRecyclerAdapter<ListenTalkBean.TableBean, BaseRecyclerAdapter.BaseViewHolder> {

    /**
     * Strings from R.array.sample_incentive; each row's hint is one of these, chosen through
     * indexes.
     */
    private final String[] incentives;
    /**
     * One array index per item, built once in the constructor; bindItem reads the entry at the
     * row's position, so it must hold at least as many entries as there are rows bound.
     */
    private final List<Integer> indexes;

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent,int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindItemViewHolder(@NonNull BaseViewHolder holder, int position) {
        bindItem((BookViewHolder) holder, position);
    }

    public ListenTalkAdapter(AppCompatActivity activity, List list) {
        super(activity, list);
        incentives = AndroidUtils.getStringArray(R.array.sample_incentive);
        // Indices range from 0 to incentives.length - 1, and the count asked for is list.size() at
        // construction; e.g. 12 hint strings and 5 books ask for 5 indices in 0..11.
        indexes = NumberUtils.uniqueRandomList(0,incentives.length - 1,list.size());
    }

    @Override
    protected void initialize() {
    }

    /**
     * Called from onCreateItemViewHolder for every view type, so all item rows use
     * item_listen_talk.
     */
    public BookViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_listen_talk, parent, false);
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

    public void bindItem(@NonNull final BookViewHolder holder, final int position) {
        final ListenTalkBean.TableBean book = getItems().get(position);
        String partName = book.getPartName();
        String subjectCount = book.getSubjectCount();
        String answeredCount = book.getAnsweredCount();
        String picPath = book.getPicPath();
        holder.progressText.setText(answeredCount);
        holder.scheduleText.setText(subjectCount);
        holder.title.setText(partName);
        // A position keeps the same hint for as long as this adapter lives, since indexes is never
        // rebuilt on rebind.
        String incentive = incentives[indexes.get(position)];
        holder.hint.setText(incentive);
        // The cover loads through the application context rather than the activity, resized to the
        // x64 by x90 dimension pixels and cross-faded over 300 ms.
        GlideApp.with(AndroidUtils.getAppContext())
                .asDrawable()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .override(AndroidUtils.getDimensionPixelSize(R.dimen.x64), AndroidUtils.getDimensionPixelSize(R.dimen.x90))
                .load(picPath)
                .into(holder.cover);
        // Both counts must be decimal integer strings or Integer.valueOf throws; e.g. subjectCount
        // "20" and answeredCount "5" fill a quarter of the bar.
        holder.progressBar.setMax(Integer.valueOf(subjectCount));
        holder.progressBar.setProgress(Integer.valueOf(answeredCount));
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read at click time, and getAdapterPosition makes the reported
                // position follow any move since binding.
                if (ListenTalkAdapter.this.getItemClickListener() != null) {
                    ListenTalkAdapter.this.getItemClickListener().onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
    }
    /**
     * Holds the row's views, looked up once per inflated row so that binding needs no
     * findViewById.
     */
    class BookViewHolder extends BaseViewHolder {

        ImageView cover;
        TextView title;
        TextView hint;
        ProgressBar progressBar;
        TextView progressText;
        TextView scheduleText;
        ConstraintLayout container;

        public BookViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.item_img_book);
            title = (TextView) itemView.findViewById(R.id.item_book_title);
            progressBar = (ProgressBar) itemView.findViewById(R.id.book_progress);
            hint = (TextView) itemView.findViewById(R.id.item_book_hint);
            progressText = (TextView) itemView.findViewById(R.id.tv_book_progress);
            scheduleText = (TextView) itemView.findViewById(R.id.tv_book_schedule);
            container = (ConstraintLayout) itemView.findViewById(R.id.consContainer);

        }

    }
}
