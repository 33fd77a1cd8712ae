/*
 * Renders a list of homework assignments as RecyclerView cards and routes taps on them to a
 * PositionListener. bindItem first fills titles, dates and ranking from the HomeworkBean.TableBean
 * at the position. It then picks the status text, colours and action button from the status code
 * and the answered flag, and after that picks the score row from the work type. For work types 1,
 * 2 and 10 it also starts an asynchronous lookup of a locally saved answer record, keyed by
 * userCode and work id, which may overwrite the card with a not-yet-submitted state. The footer
 * row is driven by hasMore and noMoreText, which callers set.
 */
package com.gardavio.eng100.listening.pro.homework.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.db.model.AnswerRecord2;
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.listentest.db.ListenDbHelper;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.HomeworkBean;

import java.util.List;

public class HomeworkAdapter extends BaseRecyclerAdapter<HomeworkBean.TableBean, HomeworkAdapter.HomeworkViewHolder> {

    /**
     * Key for the local answer record lookup in loadAnswerRecord; call setUserCode before items
     * are bound, otherwise the query runs with null.
     */
    private String userCode;
    /**
     * Read by hasFooter: while true, the base adapter is asked to show a footer row.
     */
    private boolean hasMore = true;
    /**
     * Label the base adapter shows in the footer row through getFooterText; replace it with
     * setNoMoreText.
     */
    private String noMoreText = "没有更多";
    /**
     * Receives taps on both the action button and the whole card, each reported as
     * onPositionChanged(0, position).
     */
    private PositionListener actionListener;
    private OnActionItemClickListener actionItemListener;

    /**
     * Required by the base adapter; this adapter needs no extra setup.
     */
    @Override
    protected void initialize() {

    }


    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }


    /**
     * Every item uses the same layout, so viewType is passed through but never used to choose one.
     */
    @Override
    public HomeworkViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createHomeworkViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(@NonNull HomeworkViewHolder vh, int position) {
        bindItem(vh, position);
    }


    /**
     * Colours the footer row with the windowBackground and text_color_bbb resources.
     */
    public HomeworkAdapter(AppCompatActivity activity, List<HomeworkBean.TableBean> items) {
        super(activity, items);
        setFooterBackgroundColor(R.color.windowBackground);
        setFooterTextColor(R.color.text_color_bbb);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getNoMoreText() {
        return noMoreText;
    }

    public void setNoMoreText(String noMoreText) {
        this.noMoreText = noMoreText;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; the holder
     * then looks up all child views once.
     */
    public HomeworkViewHolder createHomeworkViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_homework_list, parent, false);
        return new HomeworkViewHolder(itemView);
    }


    /**
     * The footer is shown exactly while hasMore is true.
     */
    @Override
    public boolean hasFooter() {
        return hasMore;
    }

    @Override
    public String getFooterText() {
        return noMoreText;
    }


    /**
     * Binds one card in three stages: plain fields, then a status section chosen by status and the
     * answered flag, then a score row chosen by workType. The later stage wins wherever both touch
     * scoreLayout. Because holders are recycled, each branch must set every view it relies on.
     */
    public void bindItem(@NonNull HomeworkViewHolder holder, int position) {
        HomeworkBean.TableBean tableBean = getItems().get(position);
        // Must be set before loadAnswerRecord starts, since showAnswerRecord compares against this
        // reference to decide whether its result still applies.
        holder.boundItem = tableBean;

        String createTime = tableBean.getCreateTime();
        String endTime = tableBean.getEndTime();
        String startTime = tableBean.getBeginTime();
        tableBean.getFullMark();
        String score = tableBean.getUserMark();
        String moduleTitle = tableBean.getModuleName();
        String questionTitle = tableBean.getQuestionTitle();
        tableBean.getSpecialItemName();
        String status = tableBean.getStatus();
        String workType = tableBean.getWorkType();
        String dataStatus = tableBean.getDataStatus();
        boolean answerState = Boolean.valueOf(tableBean.getIsAnswered());

        String levelNum = tableBean.getUserRanking();
        String correctRate = tableBean.getRightRate();


        DateTimeHelper.weekdayOf(createTime, "y/MM/dd HH:mm:ss");
        DateTimeHelper.formatMonthDay(createTime);

        String endDate = DateTimeHelper.reformatDate(endTime, "y-M-d HH:mm");
        String startDate = DateTimeHelper.reformatDate(startTime, "y-M-d HH:mm");

        // moduleTitle must not be null; every space is removed, so "Unit 3 A" shows as "Unit3A".
        holder.moduleTitleView.setText(moduleTitle.replace(" ",""));

        holder.questionTitleView.setText(questionTitle);
        holder.levelView.setText(String.valueOf(levelNum));
        holder.endTimeView.setText(endDate);
        holder.startTimeView.setText(startDate);
        // Ranking labels are made visible on every bind because showAnswerRecord may have hidden
        // them while this holder showed an earlier item.
        holder.nameLevelView.setVisibility(View.VISIBLE);
        holder.nameLevelOneView.setVisibility(View.VISIBLE);
        holder.levelView.setVisibility(View.VISIBLE);
        holder.nameLevelTwoView.setVisibility(View.VISIBLE);

        // "0" and "2" carry the labels shown; "1" splits on whether the user has answered. Any
        // other status value leaves statusView text and actionButton as the previous binding left
        // them.
        if ("0".equals(status)) {// 未开始
            holder.statusView.setText("未开始");
            // INVISIBLE rather than GONE keeps the button's space, so the card layout does not
            // shift.
            holder.actionButton.setVisibility(View.INVISIBLE);
            holder.statusView.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
        } else if ("1".equals(status)) {
            if (answerState) {// 已经答题
                // Work type 10 separates a submission awaiting grading (dataStatus "0") from a
                // graded one; other answered work types go straight to the report button.
                if ("10".equals(workType)) {

                    if ("0".equals(dataStatus)) {// 待评分
                        holder.statusView.setText("待评分");
                        holder.statusView.setTextColor(AndroidUtils.getColor(R.color.btn_yellow_color_bg));
                        holder.actionButton.setVisibility(View.VISIBLE);

                        holder.actionButton.setVisibility(View.GONE);
                        holder.nameLevelView.setVisibility(View.VISIBLE);
                        holder.nameLevelOneView.setVisibility(View.VISIBLE);
                        holder.levelView.setVisibility(View.VISIBLE);
                        holder.nameLevelTwoView.setVisibility(View.VISIBLE);
                        holder.scoreLayout.setVisibility(View.GONE);

                    } else {
                        holder.statusView.setText("已答题");
                        holder.statusView.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setText("成绩报告");
                        holder.actionButton.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.app_main_color));
                        holder.actionButton.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.app_main_color));

                        holder.nameLevelView.setVisibility(View.VISIBLE);
                        holder.nameLevelOneView.setVisibility(View.VISIBLE);
                        holder.levelView.setVisibility(View.VISIBLE);
                        holder.nameLevelTwoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.statusView.setText("已答题");
                    holder.statusView.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText("成绩报告");
                    holder.actionButton.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.app_main_color));
                    holder.actionButton.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.app_main_color));

                    holder.nameLevelView.setVisibility(View.VISIBLE);
                    holder.nameLevelOneView.setVisibility(View.VISIBLE);
                    holder.levelView.setVisibility(View.VISIBLE);
                    holder.nameLevelTwoView.setVisibility(View.VISIBLE);
                }

            } else {
                // Unanswered open item: yellow status and a yellow 开始答题 (start answering) button.
                holder.statusView.setText("未答题");
                holder.statusView.setTextColor(AndroidUtils.getColor(R.color.btn_yellow_color_bg));
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText("开始答题");
                holder.actionButton.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.btn_yellow_color_bg));
                holder.actionButton.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.btn_yellow_color_bg));

                holder.nameLevelView.setVisibility(View.VISIBLE);
                holder.nameLevelOneView.setVisibility(View.VISIBLE);
                holder.levelView.setVisibility(View.VISIBLE);
                holder.nameLevelTwoView.setVisibility(View.VISIBLE);
                holder.scoreLayout.setVisibility(View.GONE);

            }
        } else if ("2".equals(status)) {// 已结束
            holder.statusView.setText("已结束");

            // For a finished item, the score row follows the answered flag; the workType block
            // below may still change it.
            if (answerState) {// 已经答题
                holder.scoreLayout.setVisibility(View.VISIBLE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText("成绩报告");
                holder.actionButton.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.app_main_color));
                holder.actionButton.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.app_main_color));
            } else {
                holder.actionButton.setVisibility(View.INVISIBLE);
                holder.scoreLayout.setVisibility(View.GONE);

            }
            // Finished items use text_color_aaa for the status whichever branch ran.
            holder.statusView.setTextColor(AndroidUtils.getColor(R.color.text_color_aaa));
        }

        // Score row by work type: types 1, 2, 10, 13 and 14 show userMark in 分, types 3, 4, 5, 11
        // and 12 show rightRate as a percentage, type 15 hides it, and unanswered items hide it.
        // Because this block runs after the status block, it decides the final visibility. For
        // example, status "1", answered, type 10, dataStatus "0" first hides scoreLayout at the
        // 待评分 step, then shows it here with the user mark. Unlisted work types keep whatever the
        // status block set.
        if ("1".equals(workType) || "2".equals(workType)) {
            if (answerState) {
                holder.scoreLayout.setVisibility(View.VISIBLE);

                holder.scoreTitleView.setText("分数:");
                String scoreText = NumberFormatUtils.formatNumericString(score);
                holder.scoreView.setText(scoreText);
                holder.scoreUnitView.setText("分");

            } else {
                holder.scoreLayout.setVisibility(View.GONE);
            }
        } else if ("3".equals(workType) || "4".equals(workType) || "5".equals(workType)) {
            if (answerState) {
                holder.scoreLayout.setVisibility(View.VISIBLE);
                holder.scoreTitleView.setText("正确率:");
                String scoreText = NumberFormatUtils.formatNumericString(correctRate);
                holder.scoreView.setText(String.valueOf(scoreText));
                holder.scoreUnitView.setText("%");
            } else {
                holder.scoreLayout.setVisibility(View.GONE);
            }
        } else if ("10".equals(workType)) {
            if (answerState) {
                holder.scoreLayout.setVisibility(View.VISIBLE);
                holder.scoreTitleView.setText("分数:");
                String scoreText = NumberFormatUtils.formatNumericString(score);
                holder.scoreView.setText(scoreText);
                holder.scoreUnitView.setText("分");

            } else {
                holder.scoreLayout.setVisibility(View.GONE);
            }
        } else if ("11".equals(workType) || "12".equals(workType)) {
            if (answerState) {
                holder.scoreLayout.setVisibility(View.VISIBLE);

                holder.scoreTitleView.setText("正确率:");
                String scoreText = NumberFormatUtils.formatNumericString(correctRate);
                holder.scoreView.setText(scoreText);
                holder.scoreUnitView.setText("%");
            } else {
                holder.scoreLayout.setVisibility(View.GONE);
            }
        } else if ("13".equals(workType) || "14".equals(workType)) {
            if (answerState) {
                holder.scoreLayout.setVisibility(View.VISIBLE);

                holder.scoreTitleView.setText("分数:");
                String scoreText = NumberFormatUtils.formatNumericString(score);
                holder.scoreView.setText(scoreText);
                holder.scoreUnitView.setText("分");
            } else {
                holder.scoreLayout.setVisibility(View.GONE);
            }
        } else if ("15".equals(workType)) {
            holder.scoreLayout.setVisibility(View.GONE);
        }

        // Only work types 1, 2 and 10 look for a locally saved record; its result arrives later
        // and may override the status, button and score texts set above.
        if ("1".equals(workType) || "2".equals(workType) || "10".equals(workType)) {
            loadAnswerRecord(tableBean, holder);
        }


        // The position is the one passed to this bind call. Both handlers report id 0, so the
        // listener cannot tell the button from the card by id.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onPositionChanged(0, position);
            }
        });

        holder.homeworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onPositionChanged(0, position);
            }
        });

    }

    /**
     * Listener for button and card taps; setting null stops the reports, since both handlers check
     * for null.
     */
    public void setOnClickActionListener(PositionListener clickActionListener) {
        actionListener = clickActionListener;

    }

    public void setOnActionItemClickListener(OnActionItemClickListener clickActionListener) {
        actionItemListener = clickActionListener;

    }


    // Shows locally saved, not yet submitted answers of the item, if there are any.
    private void loadAnswerRecord(final HomeworkBean.TableBean item, final HomeworkViewHolder holder) {
        // The database query runs inside the emitter given to RxHelper.subscribeActivitySimple
        // together with getActivity(). Nothing is emitted when no record exists, so the card then
        // keeps the state bindItem gave it.
        RxHelper.subscribeActivitySimple(emitter -> {
            // 加载本地答题记录
            AnswerRecord2 answerRecord = ListenDbHelper.query(userCode, "", "", item.getWorkID(), "", "");
            if (answerRecord != null) {
                emitter.onNext(answerRecord);
            }
        }, new ProgressObserver<AnswerRecord2>() {

            @Override
            public void onNext(AnswerRecord2 o) {
                showAnswerRecord(o);
            }

            // Runs for each emitted record; super.onNext is called first so ProgressObserver's own
            // handling still takes place.
            public void showAnswerRecord(AnswerRecord2 answerRecord) {
                super.onNext(answerRecord);
                // The holder may have been recycled for another item while the query ran;
                // comparing boundItem by reference drops results meant for an earlier binding.
                if (answerRecord != null && holder.boundItem == item) {
                    String scoreValue = answerRecord.getMark();
                    String mockRate = answerRecord.getRightRate();
                    String answerData = answerRecord.getAnswerData();
                    String workType = item.getWorkType();


                    // An empty or null answerData leaves the card in the state bindItem set.
                    if (!TextUtils.isEmpty(answerData)) {
                        // Point-scored types show the locally stored mark in 分 and switch the
                        // button to 继续答题 (continue answering); the ranking labels and level are
                        // hidden.
                        if ("1".equals(workType) || "2".equals(workType) || "10".equals(workType) || "13".equals(workType) || "14".equals(workType)) {
                            holder.statusView.setText("未提交");
                            holder.statusView.setTextColor(AndroidUtils.getColor(R.color.btn_yellow_color_bg));
                            holder.actionButton.setVisibility(View.VISIBLE);
                            holder.actionButton.setText("继续答题");
                            holder.actionButton.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.app_main_color));
                            holder.actionButton.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.app_main_color));
                            String scoreText = NumberFormatUtils.formatNumericString(scoreValue);
                            holder.scoreTitleView.setText("分数:");
                            holder.scoreView.setText(scoreText);
                            holder.scoreUnitView.setText("分");
                            holder.nameLevelView.setVisibility(View.GONE);
                            holder.nameLevelOneView.setVisibility(View.GONE);
                            holder.nameLevelTwoView.setVisibility(View.GONE);
                            holder.levelView.setVisibility(View.GONE);
                        } else if ("3".equals(workType) || "4".equals(workType) || "5".equals(workType) || "11".equals(workType) || "12".equals(workType)) {
                            holder.statusView.setText("未提交");
                            holder.statusView.setTextColor(AndroidUtils.getColor(R.color.btn_yellow_color_bg));
                            holder.actionButton.setVisibility(View.VISIBLE);
                            holder.actionButton.setText("继续答题");
                            holder.actionButton.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.app_main_color));
                            holder.actionButton.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.app_main_color));
                            String scoreText = NumberFormatUtils.formatNumericString(mockRate);
                            holder.scoreTitleView.setText("正确率:");
                            holder.scoreView.setText(scoreText);
                            holder.scoreUnitView.setText("%");

                            holder.nameLevelView.setVisibility(View.GONE);
                            holder.nameLevelOneView.setVisibility(View.GONE);
                            holder.nameLevelTwoView.setVisibility(View.GONE);
                            holder.levelView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, getActivity());
    }


    /**
     * Holds the row's child views, found once by id, plus boundItem, the item last bound, which
     * the asynchronous answer lookup checks before writing.
     */
    class HomeworkViewHolder extends BaseViewHolder {

        private ConstraintLayout homeworkLayout;
        private RelativeLayout questionTopLayout;
        private TextView questionTitleView;
        private TextView moduleTitleView;
        private LinearLayout statusLayout;
        private TextView statusView;
        private LinearLayout extraLayout;
        private RelativeLayout bottomContainer;
        private LinearLayout scoreLayout;
        private TextView scoreView;
        private TextView scoreUnitView;
        private TextView scoreTitleView;
        private TextView levelView;
        private final RoundTextView actionButton;
        private TextView endTimeView;
        private TextView startTimeView;
        private TextView nameLevelView, nameLevelOneView, nameLevelTwoView;
        private HomeworkBean.TableBean boundItem;

        public HomeworkViewHolder(View itemView) {
            super(itemView);
            questionTopLayout = (RelativeLayout) itemView.findViewById(R.id.rlQuestionTop);
            questionTitleView = (TextView) itemView.findViewById(R.id.tvQuestionTitle);
            moduleTitleView = (TextView) itemView.findViewById(R.id.tvModuleTitle);
            statusLayout = (LinearLayout) itemView.findViewById(R.id.llStatus);
            statusView = (TextView) itemView.findViewById(R.id.tvStatus);
            bottomContainer = (RelativeLayout) itemView.findViewById(R.id.rlBottomContainer);
            scoreLayout = (LinearLayout) itemView.findViewById(R.id.llScore);
            scoreView = (TextView) itemView.findViewById(R.id.tvScore);
            levelView = (TextView) itemView.findViewById(R.id.tvStuLevel);
            endTimeView = (TextView) itemView.findViewById(R.id.tvEndTimeDate);
            startTimeView = (TextView) itemView.findViewById(R.id.tvStartTimeDate);
            scoreTitleView = (TextView) itemView.findViewById(R.id.tvSoreTitle);
            scoreUnitView = (TextView) itemView.findViewById(R.id.tvSoreUnit);
            actionButton = (RoundTextView) itemView.findViewById(R.id.rtvAction);
            homeworkLayout = (ConstraintLayout) itemView.findViewById(R.id.consHomework);
            nameLevelView = (TextView) itemView.findViewById(R.id.tvNameLevel);
            nameLevelOneView = (TextView) itemView.findViewById(R.id.tvNameLevel1);
            nameLevelTwoView = (TextView) itemView.findViewById(R.id.tvNameLevel2);

        }
    }

    /**
     * Callback carrying an action id and an adapter position.
     */
    public interface OnActionItemClickListener {
        void onItemAction(int id, int position);
    }
}
