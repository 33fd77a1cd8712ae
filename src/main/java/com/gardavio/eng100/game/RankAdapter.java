/*
 * Renders a leaderboard in which position 0 is a highlighted row built from userData using
 * item_rank_myself, and each later position n shows list item n-1 using item_rank. Positions 1 to
 * 3 show medal images and later positions show their number, so the rank shown equals the adapter
 * position. Scores have a zero fraction trimmed, stage times are formatted by DateTimeHelper, and
 * avatars load through Glide. A footer row with fixed text follows the list.
 */
package com.gardavio.eng100.game;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.game.bean.GameRank;

import java.util.List;

public class RankAdapter extends BaseRecyclerAdapter<GameRank.RankDataBean, RankAdapter.RankViewHolder> {
    /**
     * The entry shown in the position-0 row; it is not part of the list passed to the base
     * adapter.
     */
    private final GameRank.UserDataBean userData;
    private int cachedIndex=0;

    @Override
    protected void initialize() {

    }

    @Override
    public int getHeaderCount() {
        // Reports one header, matching the position-0 row that has no list item of its own.
        return 1;
    }

    // Position 0 shows the current user's own entry
    @Override
    public int getItemTypeForPosition(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public RankViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 0 inflates the highlighted item_rank_myself layout; every other type uses
        // item_rank.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_myself, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank, parent, false);
        }
        return new RankViewHolder(view);
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getFooterText() {
        return "加油到底";
    }

    @Override
    public void onBindItemViewHolder(@NonNull final RankViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            // INVISIBLE keeps the rank image and number slots in the layout, so this row lines up
            // with the ranked rows while showing neither.
            holder.sortImage.setVisibility(View.INVISIBLE);
            holder.sortNumView.setVisibility(View.INVISIBLE);
            String picHeader = userData.getHeadPic();
            String realName = userData.getRealName();
            String schoolName = userData.getSchoolName();
            String stageMark = userData.getStageMark();
            String stageTime = userData.getStageTime();
            holder.nameView.setText(realName);
            // The own row formats its score with TextFormatUtils.formatDecimal, while list rows
            // trim the fraction inline below.
            String score = TextFormatUtils.formatDecimal(stageMark);
            // A stageTime of exactly "0" hides the score and time block and shows tvNoScrossStage
            // instead. Any other value is parsed as a long for the time text, and a non-numeric
            // value throws NumberFormatException.
            if ("0".equals(stageTime)) {
                holder.scoreTimeLayout.setVisibility(View.GONE);
                holder.noScrossStageView.setVisibility(View.VISIBLE);
            } else {
                holder.noScrossStageView.setVisibility(View.GONE);
                holder.scoreTimeLayout.setVisibility(View.VISIBLE);
                holder.scoreView.setText(score + "分");
                holder.answerTimeView.setText(DateTimeHelper.formatMinuteSecondMillis(Long.valueOf(stageTime).longValue()));
            }
            holder.schoolView.setText(schoolName);
            GlideApp.with(AndroidUtils.getAppContext())
                    .asDrawable()
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(AndroidUtils.getDimensionPixelSize(R.dimen.x35), AndroidUtils.getDimensionPixelSize(R.dimen.x35))
                    .load(ApiUrls.prependBaseUrl(picHeader))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> f) {
                            holder.headerImage.setImageDrawable(resource);
                        }
                    });
            // Highlight colour for this row; list rows set white explicitly in their branch.
            holder.containerLayout.setBackgroundColor(Color.parseColor("#f5fdff"));
        } else {
            // List rows always show the score and time block and hide the no-stage text.
            holder.noScrossStageView.setVisibility(View.GONE);
            holder.scoreTimeLayout.setVisibility(View.VISIBLE);
            // Positions 1 to 3 clear the number text and pick a medal by position; for example,
            // position 2 shows ic_num_two.
            if (position <= 3) {
                holder.sortImage.setVisibility(View.VISIBLE);
                holder.sortNumView.setText("");
                if (position == 1) {
                    holder.sortImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_num_one));
                } else if (position == 2) {
                    holder.sortImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_num_two));
                } else if (position == 3) {
                    holder.sortImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_num_three));
                }
            } else {
                // From position 4 on, the medal is hidden and the number is the position itself,
                // so position 7 shows "7".
                holder.sortImage.setVisibility(View.INVISIBLE);
                holder.sortNumView.setVisibility(View.VISIBLE);
                holder.sortNumView.setText(String.valueOf(position));
            }
            // Checks that position - 1 is a valid list index; with 10 items, positions 1 to 10 are
            // bound and any later position leaves the holder's views unchanged.
            if ((position - 1) < getItems().size()) {
                GameRank.RankDataBean data = getItems().get(position - 1);
                // The variable score holds the stage time, and it is the value parsed for the time
                // text at 469.
                String score = data.getStageTime();
                String stageMark = data.getStageMark();
                // Drop a fractional part that is zero
                int index = stageMark.lastIndexOf(".");
                // "95.00" has its dot at index 2 with fraction "00", which parses to 0, so "95" is
                // shown. "95.5" keeps its fraction, "95." fails the length check, and text with no
                // dot gives index -1, so both stay as they are.
                if (index > 0 && index != stageMark.length() - 1) {
                    String end = stageMark.substring(index + 1, stageMark.length());
                    int i = Integer.valueOf(end);
                    if (i == 0) {
                        stageMark = stageMark.substring(0, index);
                    }
                }
                holder.scoreView.setText(stageMark + "分");
                holder.nameView.setText(data.getRealName());
                holder.answerTimeView.setText(DateTimeHelper.formatMinuteSecondMillis(Long.valueOf(score).longValue()));
                holder.schoolView.setText(data.getSchoolName());
                // Each bind tags the image view with a new object, and the callback applies the
                // drawable only if that same object is still the tag. Because the check is by
                // identity, only the latest bind for this holder wins, even when two rows share
                // the same avatar URL.
                final Object loadTag = new Object();
                holder.headerImage.setTag(R.id.imageHeader, loadTag);
                GlideApp.with(AndroidUtils.getAppContext())
                        .asDrawable()
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(AndroidUtils.getDimensionPixelSize(R.dimen.x35), AndroidUtils.getDimensionPixelSize(R.dimen.x35))
                        .load(ApiUrls.prependBaseUrl(data.getHeadPic()))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> f) {
                                if (holder.headerImage.getTag(R.id.imageHeader) == loadTag) {
                                    holder.headerImage.setImageDrawable(resource);
                                }
                            }
                        });
                // Resets the background to white, since this branch never uses the highlight
                // colour.
                holder.containerLayout.setBackgroundColor(AndroidUtils.getColor(R.color.white));
            }
        }

    }

    /**
     * Both row layouts are read through the same view IDs, so one holder class serves both view
     * types.
     */
    class RankViewHolder extends BaseViewHolder {
        private RoundImageView headerImage;
        private TextView nameView, sortNumView, scoreView, answerTimeView, schoolView;
        private ImageView sortImage;
        private LinearLayout scoreTimeLayout;
        private TextView noScrossStageView;
        private final View lineView;
        private ConstraintLayout containerLayout;

        public RankViewHolder(View itemView) {
            super(itemView);
            headerImage = (RoundImageView) itemView.findViewById(R.id.imageHeader);
            nameView = (TextView) itemView.findViewById(R.id.tvUserName);
            sortNumView = (TextView) itemView.findViewById(R.id.tvSortNum);
            sortImage = (ImageView) itemView.findViewById(R.id.imageSortNum);
            scoreView = (TextView) itemView.findViewById(R.id.tvScore);
            answerTimeView = (TextView) itemView.findViewById(R.id.tvAnswerTime);
            schoolView = (TextView) itemView.findViewById(R.id.tvSchoolName);
            noScrossStageView = (TextView) itemView.findViewById(R.id.tvNoScrossStage);
            lineView = itemView.findViewById(R.id.lineView);
            scoreTimeLayout = (LinearLayout) itemView.findViewById(R.id.llScoreTime);
            containerLayout = (ConstraintLayout) itemView.findViewById(R.id.consContainer);

        }
    }

    /**
     * The list goes to the base adapter, and userData is kept for the position-0 row.
     */
    public RankAdapter(AppCompatActivity activity, List<GameRank.RankDataBean> list, GameRank.UserDataBean userData) {
        super(activity, list);
        this.userData = userData;
    }
}
