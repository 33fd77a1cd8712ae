/*
 * Binds practice samples into rows whose look depends on whether the sample's OkDownload task has
 * finished; the task's tag is userId joined with the sample code. bindItem first fills in the
 * score and stars for answered samples, then SampleViewHolder.bind sets the row's final state.
 * Rows without a finished download report action 1 through the PositionListener. Finished rows
 * whose hash check fails have their task removed and go back to the download look. Other finished
 * rows show their score, open the item click listener, and offer deletion on a long press.
 * setUserId must be called before any row is bound, and setType sets how titles are sized.
 */
package com.wh.listen.talk.pro.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter;
import com.gardavio.eng100.base.ui.PromptDialog;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.NumberUtils;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.ListenTalkSampleBean;
import com.wh.listen.talk.io.TalkPathHelper;

import java.util.List;

/**
 * 具体业务逻辑在SampleViewHolder内部封装
 */

public class ListenTalkSampleAdapter extends BaseRecyclerAdapter {

    /**
     * Receives onPositionChanged(1, position) when the user clicks a row that has no usable
     * download.
     */
    private PositionListener clickListener;
    /**
     * Joined with each sample code to form the OkDownload tag, and a value of "0" sends long
     * presses to the login screen; it must be set before any bind, since concat is called on it.
     */
    private String userId;
    /**
     * Compared with "4" to shrink titles, and passed to TalkPathHelper.isFileOutdated along with
     * the sample code.
     */
    private String type;

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent,int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindItemViewHolder(@NonNull BaseViewHolder holder, int position) {
        bindItem((SampleViewHolder) holder, position);
    }

    public ListenTalkSampleAdapter(AppCompatActivity activity, List list) {
        super(activity, list);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    protected void initialize() {
    }

    public SampleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_listen_talk_sample, parent, false);
        return new SampleViewHolder(itemView);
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
     * Sets up the answered look first; holder.bind runs last, so its download-based visibility and
     * title colour override what is set here.
     */
    public void bindItem(@NonNull final SampleViewHolder holder, final int position) {
        final ListenTalkSampleBean.TableBean sample = (ListenTalkSampleBean.TableBean) getItems().get(position);
        String userMark = sample.getUserMark();
        String userLevel = sample.getUserSLevel();
        // Boolean.valueOf is true only for the string "true", ignoring case, so null or any other
        // text counts as not answered.
        boolean practice = Boolean.valueOf(sample.getIsAnswered());
        String mark = NumberUtils.formatPlainDecimal(userMark);
        if (practice) {
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.score.setVisibility(View.VISIBLE);
            holder.fiveStarLayout.setVisibility(View.VISIBLE);
            holder.downloadPrompt.setVisibility(View.GONE);

            // The number part is large and bold and the suffix smaller; e.g. mark "85" gives
            // "85分", with spans 0..2 at x13 bold and 2..3 at x11.
            SpannableString spannableString = new SpannableString(mark + "分");
            spannableString.setSpan(new AbsoluteSizeSpan(AndroidUtils.getDimensionPixelSize(R.dimen.x13)), 0, mark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, mark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(AndroidUtils.getDimensionPixelSize(R.dimen.x11)), mark.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.score.setText(spannableString);
            // userSLevel must be a decimal integer string here, or Integer.valueOf throws.
            int level = Integer.valueOf(userLevel);
            holder.ratingBar.setRating(level);
        }
        holder.title.setTextColor(AndroidUtils.getColor(R.color.text_color_888));

        holder.bind(position);
    }

    public void setOnClickActionListener(PositionListener clickListener) {
        this.clickListener = clickListener;
    }

    class SampleViewHolder extends BaseViewHolder {

        TextView title;
        TextView score;
        RelativeLayout scoreLayout;
        ConstraintLayout container;
        ImageView downloadIcon;
        SimpleRatingBar ratingBar;
        TextView downloadPrompt;
        LinearLayout fiveStarLayout;
        /**
         * The item bound last; the long-press and delete-dialog callbacks read it, so they act on
         * whatever this row currently shows.
         */
        ListenTalkSampleBean.TableBean bean;

        public SampleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tvSampleTitle);
            score = (TextView) itemView.findViewById(R.id.tvScore);
            scoreLayout = (RelativeLayout) itemView.findViewById(R.id.rlScore);
            container = (ConstraintLayout) itemView.findViewById(R.id.consContainer);
            downloadIcon = (ImageView) itemView.findViewById(R.id.imageDownload);
            ratingBar = (SimpleRatingBar) itemView.findViewById(R.id.rattingView);
            downloadPrompt = (TextView) itemView.findViewById(R.id.tvDownloadPrompt);
            fiveStarLayout = (LinearLayout) itemView.findViewById(R.id.llContainerFiveStar);
        }

        public void bind(final int position) {
            bean = (ListenTalkSampleBean.TableBean) getItems().get(position);
            // Only type "4" shrinks the title; other types leave the text size as it is.
            if ("4".equals(type)) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x10));
            }
            title.setText(bean.getQTitle());
            String code = bean.getQCode();
            String appendToCompletePath = userId.concat(code);
            // Looks the task up by the same tag it was stored under; no task at all, or any status
            // other than FINISH, counts as not downloaded.
            DownloadTask task = OkDownload.getInstance().getTask(appendToCompletePath);
            if (task == null || task.progress.status != Progress.FINISH) {
                // Answered samples keep the score layout that bindItem set, even while not
                // downloaded.
                if (!Boolean.valueOf(bean.getIsAnswered())) {//未下载不显示分数，不显示左边的五颗星
                    downloadIcon.setVisibility(View.VISIBLE);
                    score.setVisibility(View.GONE);
                    ratingBar.setVisibility(View.GONE);//状态显示的下载的时候展示
                    fiveStarLayout.setVisibility(View.INVISIBLE);
                    downloadPrompt.setVisibility(View.VISIBLE);
                }
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // Action code 1, with the position captured at bind time.
                            clickListener.onPositionChanged(1, position);
                        }
                    }
                });
            } else {
                // extra3 holds the hash stored with the finished task; the cast expects a String
                // or null.
                String hash = (String) task.progress.extra3;
                // 本地资源的hash与当前不一致或下载出错时，删除任务并重新下载
                if (!TextUtils.isEmpty(bean.getQHash()) && (!TalkPathHelper.isFileOutdated(type, bean.getQCode()) && (TextUtils.isEmpty(hash) || !TextUtils.isEmpty(hash) && !bean.getQHash().equals(hash)) || task.progress.status == Progress.ERROR)) {
                    // Reached when the sample has a hash and either the task errored, or
                    // isFileOutdated returns false and the stored hash is empty or differs; e.g.
                    // qHash "a1" with extra3 "b2" removes the task, and true also removes its
                    // file.
                    task.remove(true);
                    downloadIcon.setVisibility(View.VISIBLE);
                    ratingBar.setVisibility(View.GONE);
                    title.setTextColor(AndroidUtils.getColor(R.color.text_color_green));
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                clickListener.onPositionChanged(1, position);
                            }
                        }
                    });
                    // Returning here leaves the row in the download look and skips the rating-bar
                    // touch blocker at the end of bind.
                    return;
                }
                ratingBar.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
                score.setVisibility(View.VISIBLE);
                fiveStarLayout.setVisibility(View.VISIBLE);
                downloadPrompt.setVisibility(View.GONE);
                bean.getFullMark();
                String userMark = bean.getUserMark();
                String userLevel = bean.getUserSLevel();
                boolean practice = Boolean.valueOf(bean.getIsAnswered());
                String mark = NumberUtils.formatPlainDecimal(userMark);
                // A sample that is downloaded but unanswered shows "未练习" at x11 with zero stars.
                if (!practice) {
                    score.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x11));
                    score.setText("未练习");
                    ratingBar.setRating(0);
                } else {
                    SpannableString spannableString = new SpannableString(mark + "分");
                    spannableString.setSpan(new AbsoluteSizeSpan(AndroidUtils.getDimensionPixelSize(R.dimen.x13)), 0, mark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, mark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(AndroidUtils.getDimensionPixelSize(R.dimen.x11)), mark.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    score.setText(spannableString);
                    int level = Integer.valueOf(userLevel);
                    ratingBar.setRating(level);
                }
                title.setTextColor(AndroidUtils.getColor(R.color.text_color_888));
                container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Uses getAdapterPosition at click time, unlike the download branch, which
                        // reports the position captured at bind time.
                        if (getItemClickListener() != null) {
                            getItemClickListener().onItemClick(container, getAdapterPosition());
                        }
                    }
                });
                container.setOnLongClickListener(new View.OnLongClickListener() {


                    @Override
                    public boolean onLongClick(View v) {
                        // A userId of "0" opens LoginActivity, passing the current activity's
                        // simple class name as toPageName, and leaves the long press unconsumed.
                        if ("0".equals(userId)) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra("toPageName", getActivity().getClass().getSimpleName());
                            getActivity().startActivity(intent);
                            return false;
                        }
                        String code = bean.getQCode();
                        String appendToCompletePath = userId.concat(code);
                        // Looks the task up again at press time instead of reusing the one from
                        // bind, since it may have changed.
                        DownloadTask task = OkDownload.getInstance().getTask(appendToCompletePath);
                        // Only status 7 opens the delete dialog and consumes the long press;
                        // otherwise returning false lets the press fall through.
                        if (task != null && task.progress.status == 7) {
                            showDeleteDialog(task);
                            return true;
                        }
                        return false;
                    }
                });
            }
            // Consuming every touch keeps the stars for display only.
            ratingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //禁止触摸事件
                    return true;
                }
            });
        }

        //删除文件
        private void showDeleteDialog(final DownloadTask task) {
            // The primary action removes the task and deletes the sample's files at
            // TalkPathHelper.getFilePath for its part and code. It then rebinds just this row, so
            // bind finds no task and shows the download look. The secondary action does nothing.
            new PromptDialog(getActivity(), new ActionListener() {
                @Override
                public void onPrimary() {
                    task.remove(true);
                    IOUtils.delFileOrFolder(TalkPathHelper.getFilePath(bean.getQPart(), bean.getQCode()));
                    notifyItemRangeChanged(getAdapterPosition(), 1);
                }

                @Override
                public void onSecondary() {

                }
            }).show();
        }
    }
}
