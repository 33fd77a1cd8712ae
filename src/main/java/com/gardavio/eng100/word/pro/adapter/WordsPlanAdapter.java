/*
 * Lists study plans with a "current" row at the top, followed by an unfinished row and finished
 * rows, as four row types laid out with three layouts. bindPlan fills the title, counts, category
 * icon, button labels and section title, then wires click handlers by row kind: row 0 gets an add
 * button, other rows get a study button and a swipe-to-reveal remove action. One SlideItemManager
 * shared by all rows closes the open slide row before any click is forwarded. Every listener
 * receives the row's position read at click time.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.view.slidelayout.SlideContentLayout;
import com.gardavio.eng100.word.view.slidelayout.SlideItemLayout;
import com.gardavio.eng100.word.view.slidelayout.SlideItemManager;
import com.gardavio.eng100.word.view.slidelayout.SlidingItemListener;

import java.util.List;

public class WordsPlanAdapter extends BaseRecyclerAdapter {

    /**
     * The list given to the constructor; both the type lookup and binding index it by position.
     */
    private final List<PlanInfo> plans;

    private final SlideItemManager slideManager;
    private PlanActionListener actionListener;
    private ModifyPlanListener modifyPlanListener;
    private StudyPlanListener studyPlanListener;
    private AddPlanListener addPlanListener;

    public WordsPlanAdapter(List plans) {
        super(plans);
        this.plans = plans;
        this.slideManager = new SlideItemManager();
    }

    // -3: current plan, -2: unfinished plan, -1: first finished plan, 0: any other plan
    @Override
    public int getItemType(int position) {
        // The first finished plan after row 0 is looked up on each call; it gets type -1 and every
        // other finished plan gets 0. Row 0 is always -3 whatever its state.
        int itemType;
        // E.g. plans [current, unfinished, finished, finished, unfinished] give types -3, -2, -1,
        // 0, 0; if row 1 is finished it gets -1, never -2.
        if (position == 0) {
            itemType = -3;
        } else if (plans.get(position).getIsFinish() == WordUtils.WORD_FINISHED) {
            itemType = position == firstFinishedPosition() ? -1 : 0;
        } else if (position == 1) {
            itemType = -2;
        } else {
            itemType = 0;
        }
        return itemType;
    }

    /**
     * The first finished plan after row 0, or -1 when there is none.
     */
    private int firstFinishedPosition() {
        // Starts at 1 to skip the current plan, and rescans the list on each lookup for a finished
        // row, so the cost grows with list length.
        for (int i = 1; i < plans.size(); i++) {
            if (plans.get(i).getIsFinish() == WordUtils.WORD_FINISHED) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public PlanViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createPlanHolder(parent, viewType);
    }

    public PlanViewHolder createPlanHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == -3) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_words_plan_first, parent, false);
        } else if (viewType == -2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_words_plan_second, parent, false);
        } else if (viewType == -1) {
            // Types -2 and -1 share the same layout; bindPlan tells them apart only by the section
            // title text.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_words_plan_second, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_words_plan, parent, false);
        }
        return new PlanViewHolder(view);
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getNoMoreText() {
        return "没有更多";
    }

    @Override
    public void bindItemViewHolder(@NonNull BaseViewHolder baseViewHolder, int position) {
        bindPlan((PlanViewHolder) baseViewHolder, position);
    }

    public void bindPlan(@NonNull final PlanViewHolder holder, final int position) {
        final PlanInfo info = plans.get(position);
        // Shown as "parent - plan", e.g. a book name followed by the unit name.
        holder.bookTitleView.setText(info.getParentName()
                .concat(" - ")
                .concat(info.getPlanName()));
        holder.allCountView.setText("共".concat(String.valueOf(info.getWordCount())).concat("词"));
        int remainNum = info.getRemainNum();
        int wordCount = info.getWordCount();
        // Words learned are derived, not stored: 100 words with 30 remaining shows "70".
        holder.finishCountView.setText(String.valueOf(wordCount - remainNum));
        holder.everyDayCountView.setText(String.valueOf(info.getEveryNum()));
        int cate = info.getCate();
        // The book category shows the book icon block with a drawable chosen by resource id.
        // Letter and special categories both show the letters block and the same letters drawable,
        // differing only in title, and their subtitle is hidden after its text is set. Any other
        // cate value leaves the icon views untouched.
        if (cate == WordUtils.CATE_BOOK) {
            holder.bookImageIcon.setVisibility(View.VISIBLE);
            holder.lettersImageIcon.setVisibility(View.GONE);
            holder.bookImage.setImageDrawable(AndroidUtils.getDrawable(WordUtils.getWordDrawable(info.getResourceID())));
            holder.bookImageTitle.setText(info.getPlanName());
        } else if (cate == WordUtils.CATE_LETTER) {
            holder.lettersImageTitle.setText("字母");
            holder.bookImageIcon.setVisibility(View.GONE);
            holder.lettersImageSubTitle.setVisibility(View.GONE);
            holder.lettersImageIcon.setVisibility(View.VISIBLE);
            holder.bookImage.setImageDrawable(AndroidUtils.getDrawable(WordUtils.getLettersDrawable()));
            holder.lettersImageSubTitle.setText(info.getPlanName());
        } else if (cate == WordUtils.CATE_SPECIAL) {
            holder.lettersImageTitle.setText("专项分类");
            holder.bookImageIcon.setVisibility(View.GONE);
            holder.lettersImageSubTitle.setVisibility(View.GONE);
            holder.lettersImageIcon.setVisibility(View.VISIBLE);
            holder.bookImage.setImageDrawable(AndroidUtils.getDrawable(WordUtils.getLettersDrawable()));
            holder.lettersImageSubTitle.setText(info.getPlanName());
        }

        // Asks the adapter again for this position's type, so binding follows the same rules as
        // getItemType.
        final int itemViewType = getItemViewType(position);
        if (itemViewType != -3) {
            // Row 0 keeps its study button label as inflated; other rows switch between the two
            // labels by finish state, and the change button is hidden either way.
            if (info.getIsFinish() == 1) {
                holder.studyButton.setText("重学这本");
                holder.changeButton.setVisibility(View.GONE);
            } else {
                holder.studyButton.setText("学这本");
                holder.changeButton.setVisibility(View.GONE);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnItemClickListener() != null) {
                    slideManager.closeOpenedItem();
                    getOnItemClickListener().onItemClick(view, holder.getAdapterPosition());
                }
            }
        });

        // Type 0 rows do not set a section title.
        if (itemViewType == -1) {
            holder.learningTitleView.setText("已完成");
        } else if (itemViewType == -2) {
            holder.learningTitleView.setText("之前在背");
        } else if (itemViewType == -3) {
            holder.learningTitleView.setText("正在学习");
        }

        // Wired on every row, although the button is hidden for rows other than row 0.
        holder.changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (modifyPlanListener != null) {
                    slideManager.closeOpenedItem();
                    modifyPlanListener.onModifyPlanClick(holder.getAdapterPosition());
                }
            }
        });

        // Row 0 requires btnAddPlan in its layout; its study button and slide row are not wired
        // here.
        if (itemViewType == -3) {
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addPlanListener != null) {
                        slideManager.closeOpenedItem();
                        addPlanListener.onAddPlanClick(holder.getAdapterPosition());
                    }
                }
            });
        } else {
            holder.studyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (studyPlanListener != null) {
                        slideManager.closeOpenedItem();
                        studyPlanListener.onStudyPlanClick(holder.getAdapterPosition());
                    }
                }
            });

            // The remove view is null-checked, but slideItemLayout below is used without a check,
            // so layouts for types -2, -1 and 0 must contain it.
            if (holder.removeActionLayout != null) {
                holder.removeActionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            slideManager.closeOpenedItem();
                            actionListener.onItemAction(view, holder.getAdapterPosition());
                        }
                    }
                });
            }

            holder.slideItemLayout.setSlidingType(SlideItemLayout.SlidingType.Close);
            holder.slideItemLayout.setSlideDirection(SlideItemLayout.SlideDirection.Right);
            holder.slideItemLayout.setOnSlidingItemListener(new SlidingItemListener() {
                @Override
                public void onOpening(SlideItemLayout layout) {

                }

                @Override
                public void onClosing(SlideItemLayout layout) {

                }

                @Override
                public void onOpened(SlideItemLayout layout) {
                    // Remembers the opened row so the next click through this adapter can close
                    // it; the other callbacks do nothing.
                    slideManager.setOpenedItem(layout);
                }

                @Override
                public void onClosed(SlideItemLayout layout) {

                }
            });
        }

    }

    public void setOnClickModifyPlanListener(ModifyPlanListener listener) {
        this.modifyPlanListener = listener;
    }

    public void setOnClickStudyPlanListener(StudyPlanListener listener) {
        this.studyPlanListener = listener;
    }

    public void setOnClickAddPlanListener(AddPlanListener listener) {
        this.addPlanListener = listener;
    }

    public void setOnClickActionListener(PlanActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Views are looked up once per holder, and each stays null when the inflated layout lacks its
     * id; bindPlan uses most of them without checks.
     */
    class PlanViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        private ImageView bookImage;
        private TextView bookTitleView;
        private TextView learningTitleView;
        private TextView allCountView;
        private TextView everyDayCountView;
        private TextView finishCountView;
        private Button studyButton;
        private Button changeButton;
        private Button addButton;
        private LinearLayout removeActionLayout;
        private SlideContentLayout slideContentLayout;
        private ConstraintLayout bookImageIcon;
        private TextView bookImageTitle;
        private ConstraintLayout lettersImageIcon;
        private TextView lettersImageTitle;
        private TextView lettersImageSubTitle;

        public PlanViewHolder(View itemView) {
            super(itemView);
            bookImage = itemView.findViewById(R.id.imageBook);
            bookTitleView = itemView.findViewById(R.id.tvBookTitle);
            learningTitleView = itemView.findViewById(R.id.tvLearningTitle);
            everyDayCountView = itemView.findViewById(R.id.tvEveryDayWordsCount);
            allCountView = itemView.findViewById(R.id.tvAllWordsCount);
            finishCountView = itemView.findViewById(R.id.tvFinishWordsCount);
            studyButton = itemView.findViewById(R.id.btnStudyThis);
            changeButton = itemView.findViewById(R.id.btnChangePlan);
            addButton = itemView.findViewById(R.id.btnAddPlan);
            removeActionLayout = itemView.findViewById(R.id.llActionRemove);
            slideContentLayout = itemView.findViewById(R.id.slideContentLayout);
            slideItemLayout = itemView.findViewById(R.id.slideItemLayout);
            bookImageIcon = itemView.findViewById(R.id.consBookImageIcon);
            lettersImageIcon = itemView.findViewById(R.id.consLettersImageIcon);
            bookImageTitle = itemView.findViewById(R.id.tvBookImageTitle);
            lettersImageTitle = itemView.findViewById(R.id.tvLettersImageTitle);
            lettersImageSubTitle = itemView.findViewById(R.id.tvLettersImageSubTitle);
        }

        /**
         * Declared after the constructor but assigned in it; Java field order does not affect
         * this.
         */
        private SlideItemLayout slideItemLayout;
    }

    /**
     * Called with the row's position read at click time.
     */
    public interface StudyPlanListener {
        void onStudyPlanClick(int position);
    }

    public interface ModifyPlanListener {
        void onModifyPlanClick(int position);
    }

    public interface AddPlanListener {
        void onAddPlanClick(int position);
    }

    /**
     * Receives the clicked remove view as well as the row's position.
     */
    public interface PlanActionListener {
        void onItemAction(View view, int position);
    }
}
