/*
 * Binds a leaderboard list in which position 0 shows the current user's own entry from the
 * UserDataBean, and each later position p shows the ranked entry at index p - 1 of the base
 * adapter's item list. Both kinds of row share RankViewHolder, which is cached in each row view's
 * tag. Both load avatars with Glide into a target that checks the image view's tag, so a reused
 * row keeps only its own picture. Ranks 1 to 3 get medal images and later ranks get a number,
 * while the base adapter is told there is one header and a footer with fixed text.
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
import com.gardavio.eng100.base.ui.LoadMoreAdapter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.game.bean.GameRank;

import java.util.List;

/**
 * @Package: com.gardavio.eng100.game
 * @ClassName: GameRankAdapter
 * @Description: 排行榜
 */
public class GameRankAdapter
        extends LoadMoreAdapter<GameRank.RankDataBean> {

    /**
     * The current user's own entry, drawn in the header row; it is read on every header bind, so
     * it must be non-null by then.
     */
    private final GameRank.UserDataBean userData;
    private int selectedPosition = 0;

    public GameRankAdapter(AppCompatActivity activity,
                        List<GameRank.RankDataBean> items, GameRank.UserDataBean userBean) {
        super(activity, items);
        this.userData = userBean;
    }


    @Override
    protected void initPresenters() {
        //No presenter
    }

    @Override
    public int getHeaderCount() {
        // The one header row is the user's own entry, so ranked items start at position 1.
        return 1;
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
    public Object getItemAt(int position) {
        return "";
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Type 0 is the user's own row; getItemType gives type 0 only for position 0.
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_myself, parent, false);
            }
            RankViewHolder holder = getViewHolder(convertView);
            // The user's own row carries no rank, so both rank views are hidden; INVISIBLE keeps
            // their space so the rest of the row keeps its place.
            holder.sortNumImage.setVisibility(View.INVISIBLE);
            holder.sortNumText.setVisibility(View.INVISIBLE);
            String headPic = userData.getHeadPic();
            String realName = userData.getRealName();
            String schoolName = userData.getSchoolName();
            String stageMark = userData.getStageMark();
            String stageTime = userData.getStageTime();
            // Boolean.valueOf is true only for the text "true" in any letter case; null or any
            // other text counts as not answered.
            boolean isAnswered = Boolean.valueOf(userData.getIsAnswered());
            holder.userNameText.setText(realName);
            String score = TextFormatUtils.formatScore(stageMark);
            // Without an answer the score and time block gives way to the no-stage text; with one,
            // stageTime must be a numeric string because Long.valueOf parses it.
            if (!isAnswered) {
                holder.scoreTimeLayout.setVisibility(View.GONE);
                holder.noScrossStageText.setVisibility(View.VISIBLE);
            } else {
                holder.noScrossStageText.setVisibility(View.GONE);
                holder.scoreTimeLayout.setVisibility(View.VISIBLE);
                holder.scoreText.setText(score + "分");
                LevelLogger.info("stageTime", stageTime);
                holder.answerTimeText.setText(DateTimeHelper.formatMinuteSecond(Long.valueOf(stageTime)));
            }
            holder.schoolNameText.setText(schoolName);
            // The URL is stored on the image view so the Glide callback can tell whether the view
            // still belongs to this row.
            holder.headerImage.setTag(headPic);
            // The avatar is decoded at a fixed x35 by x35 pixel size, cached on disk as the
            // transformed resource and shown without animation.
            GlideApp.with(AndroidUtils.getAppContext())
                    .asDrawable()
                    .fitCenter()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(
                            AndroidUtils.getDimensionPixelSize(R.dimen.x35),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x35))
                    .load(ApiUrls.prependBaseUrl(headPic))
                    .into(new SimpleTarget<Drawable>() {


                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            // If the view was reused for another row before the image arrived, its
                            // tag holds that row's URL, and this check drops the stale image.
                            if (((String) holder.headerImage.getTag()).equals(headPic)) {
                                holder.headerImage.setImageDrawable(resource);
                            }
                        }
                    });
            holder.container.setBackgroundColor(Color.parseColor("#f5fdff"));
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank, parent, false);
            }
            RankViewHolder holder = getViewHolder(convertView);
            // Ranked rows always show a score and time, never the no-stage text.
            holder.noScrossStageText.setVisibility(View.GONE);
            holder.scoreTimeLayout.setVisibility(View.VISIBLE);
            // Position equals rank because the header takes position 0: positions 1, 2 and 3 get
            // medal images with the number text cleared, and position 12 shows the text "12".
            if (position <= 3) {
                holder.sortNumImage.setVisibility(View.VISIBLE);
                holder.sortNumText.setText("");
                if (position == 1) {
                    holder.sortNumImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_num_one));
                } else if (position == 2) {
                    holder.sortNumImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_num_two));
                } else if (position == 3) {
                    holder.sortNumImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_num_three));
                }
            } else {
                // The medal image is made invisible and the number text visible, since a reused
                // view may have shown a medal before.
                holder.sortNumImage.setVisibility(View.INVISIBLE);
                holder.sortNumText.setVisibility(View.VISIBLE);
                holder.sortNumText.setText(String.valueOf(position));
            }
            // This guards positions with no matching item; for those, only the rank views above
            // are set.
            if (position - 1 < getItems().size()) {
                GameRank.RankDataBean item = getItems().get(position - 1);
                String stageTime = item.getStageTime();
                String stageMark = item.getStageMark();
                final String headPic = item.getHeadPic();
                // For "85.0" the point is at index 2, the fraction "0" parses to 0, and the mark
                // becomes "85"; "85.50" keeps its fraction because 50 is not 0. The checks skip
                // marks with no point or a leading point, and marks ending in a point, whose empty
                // fraction Integer.valueOf could not parse.
                int pointIndex = stageMark.lastIndexOf(".");
                // Drop a fractional part that is all zeros
                if (pointIndex > 0 && pointIndex != stageMark.length() - 1) {
                    String afterStr = stageMark.substring(pointIndex + 1, stageMark.length());
                    int afterInt = Integer.valueOf(afterStr);
                    if (afterInt == 0) {
                        stageMark = stageMark.substring(0, pointIndex);
                    }
                }
                holder.scoreText.setText(stageMark + "分");
                holder.userNameText.setText(item.getRealName());
                // As in the header, stageTime must be numeric text for Long.valueOf.
                holder.answerTimeText.setText(DateTimeHelper.formatMinuteSecond(Long.valueOf(stageTime)));
                LevelLogger.info("stageTime", stageTime);
                holder.schoolNameText.setText(item.getSchoolName());
                holder.headerImage.setTag(headPic);
                GlideApp.with(AndroidUtils.getAppContext())
                        .asDrawable()
                        .fitCenter()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(
                                AndroidUtils.getDimensionPixelSize(R.dimen.x35),
                                AndroidUtils.getDimensionPixelSize(R.dimen.x35))
                        .load(ApiUrls.prependBaseUrl(item.getHeadPic()))
                        .into(new SimpleTarget<Drawable>() {

                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                if (((String) holder.headerImage.getTag()).equals(headPic)) {
                                    holder.headerImage.setImageDrawable(resource);
                                }
                            }
                        });
                // Ranked rows are white, unlike the tinted row of the user's own entry.
                holder.container.setBackgroundColor(AndroidUtils.getColor(R.color.white));
            }
        }
        return convertView;
    }

    @Override
    public int getItemType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Builds the holder once per inflated view and caches it in the view's tag, so later binds of
     * a reused view skip the findViewById lookups.
     */
    public RankViewHolder getViewHolder(View convertView) {
        RankViewHolder holder = (RankViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new RankViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    /**
     * Holds one row's views, looked up with the same ids in both row layouts.
     */
    public class RankViewHolder {
        private ConstraintLayout container;
        private RoundImageView headerImage;
        private TextView userNameText;
        private TextView sortNumText;
        private ImageView sortNumImage;
        private TextView scoreText;
        private TextView answerTimeText;
        private TextView schoolNameText;
        private LinearLayout scoreTimeLayout;
        private TextView noScrossStageText;
        private final View lineView;

        public RankViewHolder(View convertView) {
            headerImage = convertView.findViewById(R.id.imageHeader);
            userNameText = convertView.findViewById(R.id.tvUserName);
            sortNumText = convertView.findViewById(R.id.tvSortNum);
            sortNumImage = convertView.findViewById(R.id.imageSortNum);
            scoreText = convertView.findViewById(R.id.tvScore);
            answerTimeText = convertView.findViewById(R.id.tvAnswerTime);
            schoolNameText = convertView.findViewById(R.id.tvSchoolName);
            noScrossStageText = convertView.findViewById(R.id.tvNoScrossStage);
            lineView = convertView.findViewById(R.id.lineView);
            scoreTimeLayout = convertView.findViewById(R.id.llScoreTime);
            container = convertView.findViewById(R.id.consContainer);
        }

    }
}
