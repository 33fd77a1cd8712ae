/*
 * Draws a ranking list. The adapter holds GameRank.RankDataBean entries and adds one row for the
 * current user, built from the GameRank.UserDataBean passed in. getOtherView fills the view-type-0
 * row from userData, using the item_rank_myself layout and a tinted background. Every other row
 * uses item_rank, reads data entry position - 1, and shows a medal for ranks 1 to 3 or the rank
 * number after that. Both branches reuse views through a ViewHolder kept in the row's tag. Both
 * load avatars with Glide, and the image is applied only if the avatar view's tag still holds the
 * same path.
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
import com.bumptech.glide.request.transition.Transition;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.BaseListViewAdapter;
import com.gardavio.eng100.base.utils.DateUtils;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.StringUtils;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.game.bean.GameRank;

import java.util.List;

/**
 * 排行榜
 */
public class RankNewAdapter extends BaseListViewAdapter<GameRank.RankDataBean> {

    /**
     * Source of the user's own row. Its fields are read again on every bind of that row, not
     * copied here.
     */
    private final GameRank.UserDataBean userData;
    private int modeType = 0;

    /**
     * questionList goes to the base class and is read back through getDataList(). userData must be
     * non-null, because the type-0 row uses it without a check.
     */
    public RankNewAdapter(AppCompatActivity context, List<GameRank.RankDataBean> questionList, GameRank.UserDataBean userData) {
        super(context, questionList);
        this.userData = userData;
    }


    @Override
    protected void bindPresenter() {

    }

    @Override
    public int getOtherCount() {
        // Returns 1, which matches the single row that getOtherItemType marks as type 0 at
        // position 0.
        return 1;
    }

    @Override
    public boolean showNoMore() {
        return true;
    }

    @Override
    public String getNoMore() {
        return "加油到底";
    }

    @Override
    public Object getOtherItem(int position) {
        // getOtherView never reads this value, since the user's row draws everything from
        // userData.
        return "";
    }

    @Override
    public int getOtherItemType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getOtherView(final int position, View convertView, ViewGroup parent) {
        // convertView is reused as given, so it must have been inflated for the same view type as
        // this position.
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_myself, parent, false);
            }
            final ViewHolder holder = getHolder(convertView);
            // The user's own row shows no rank, so both rank markers are hidden while still
            // keeping their space (INVISIBLE, not GONE).
            holder.imageSortNum.setVisibility(View.INVISIBLE);
            holder.tvSortNum.setVisibility(View.INVISIBLE);

            final String headPic = userData.getHeadPic();
            String realName = userData.getRealName();
            String schoolName = userData.getSchoolName();
            String stageMark = userData.getStageMark();
            String stageTime = userData.getStageTime();
            boolean isAnswered = Boolean.valueOf(userData.getIsAnswered());
            holder.tvUserName.setText(realName);

            stageMark = StringUtils.parseDecimal(stageMark);
            // Without an answer, the score/time block is removed and the placeholder text is
            // shown. Both visibilities are set in each branch because a reused view may carry the
            // other state.
            if (!isAnswered) {
                holder.llScoreTime.setVisibility(View.GONE);
                holder.tvNoScrossStage.setVisibility(View.VISIBLE);
            } else {
                holder.tvNoScrossStage.setVisibility(View.GONE);
                holder.llScoreTime.setVisibility(View.VISIBLE);
                holder.tvScore.setText(stageMark + "分");
                LogUtils.i("stageTime", stageTime);
                // stageTime is a numeric string that is parsed as a long before formatting, and
                // only when the user has answered.
                holder.tvAnswerTime.setText(DateUtils.formatHtoMSTime(Long.valueOf(stageTime)));
            }
            holder.tvSchoolName.setText(schoolName);
            // The avatar path goes on the image view's own tag, which is separate from the holder
            // tag on the row. This lets the Glide callback tell whether the view was rebound
            // before the load finished.
            holder.imageHeader.setTag(headPic);
            // Loads the avatar resolved against the base URL and sized to the x35 dimension in
            // both directions. RESOURCE disk caching keeps the resized image.
            GlideApp.with(UIUtils.getContext()).asDrawable()
                    .fitCenter()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(UIUtils.getDimens(R.dimen.x35), UIUtils.getDimens(R.dimen.x35))
                    .load(ApiUrls.prependBaseUrl(headPic))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            String imageUrl = (String) holder.imageHeader.getTag();
                            // Drops a result that arrives after the view was reused for a
                            // different avatar path.
                            if (imageUrl.equals(headPic)) {
                                holder.imageHeader.setImageDrawable(resource);
                            }
                        }
                    });
            // The tint sets the user's own row apart from the white rank rows.
            holder.consContainer.setBackgroundColor(Color.parseColor("#f5fdff"));
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank, parent, false);
            }
            final ViewHolder holder = getHolder(convertView);
            // Rank rows always show score and time, so the no-score text is hidden and the block
            // is restored in case the view was reused.
            holder.tvNoScrossStage.setVisibility(View.GONE);
            holder.llScoreTime.setVisibility(View.VISIBLE);
            // Positions 1 to 3 show a medal image; for example, position 2 gets ic_num_two.
            // tvSortNum is emptied rather than hidden, so a reused view shows no old number beside
            // the medal.
            if (position <= 3) {
                holder.imageSortNum.setVisibility(View.VISIBLE);
                holder.tvSortNum.setText("");
                if (position == 1) {
                    holder.imageSortNum.setImageDrawable(UIUtils.getDrawable(R.mipmap.ic_num_one));
                } else if (position == 2) {
                    holder.imageSortNum.setImageDrawable(UIUtils.getDrawable(R.mipmap.ic_num_two));
                } else if (position == 3) {
                    holder.imageSortNum.setImageDrawable(UIUtils.getDrawable(R.mipmap.ic_num_three));
                }
            } else {
                // From position 4 on, the rank is the position shown as text; for example,
                // position 7 shows "7".
                holder.imageSortNum.setVisibility(View.INVISIBLE);
                holder.tvSortNum.setVisibility(View.VISIBLE);
                holder.tvSortNum.setText(String.valueOf(position));
            }
            // Rank row p shows data entry p - 1, since position 0 holds the user's row. Positions
            // past the list keep only the rank marker set above.
            if (position - 1 < getDataList().size()) {
                GameRank.RankDataBean rankDataBean = getDataList().get(position - 1);
                String stageTime = rankDataBean.getStageTime();
                String stageMark = rankDataBean.getStageMark();
                final String headPic = rankDataBean.getHeadPic();
                // Drops an all-zero fractional part. "95.0" gives i = 2 and fraction 0, so it
                // shows as "95". "95.5" stays as it is. A dot at the start or end (".5", "95.")
                // leaves the text untouched.
                int i = stageMark.lastIndexOf(".");
                if (i > 0 && i != stageMark.length() - 1) {
                    int dotScore = Integer.valueOf(stageMark.substring(i + 1, stageMark.length()));
                    if (dotScore == 0) {
                        stageMark = stageMark.substring(0, i);
                    }
                }
                holder.tvScore.setText(stageMark + "分");
                holder.tvUserName.setText(rankDataBean.getRealName());
                holder.tvAnswerTime.setText(DateUtils.formatHtoMSTime(Long.valueOf(stageTime)));
                LogUtils.i("stageTime", stageTime);
                holder.tvSchoolName.setText(rankDataBean.getSchoolName());
                // Same tag guard as in the user's row: the Glide callback compares against this
                // path before applying the image.
                holder.imageHeader.setTag(headPic);
                GlideApp.with(UIUtils.getContext())
                        .asDrawable()
                        .fitCenter()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(UIUtils.getDimens(R.dimen.x35), UIUtils.getDimens(R.dimen.x35))
                        .load(ApiUrls.prependBaseUrl(rankDataBean.getHeadPic()))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                String imageUrl = (String) holder.imageHeader.getTag();
                                if (imageUrl.equals(headPic)) {
                                    holder.imageHeader.setImageDrawable(resource);
                                }
                            }
                        });
                // The background is reset to white on each bind rather than left to the layout.
                holder.consContainer.setBackgroundColor(UIUtils.getColor(R.color.white));
            }

        }
        return convertView;
    }


    /**
     * Creates the ViewHolder once per inflated row and caches it in the row's tag, so findViewById
     * runs only on first use. Later binds cast the tag back, so nothing else may be stored in that
     * tag.
     */
    public ViewHolder getHolder(View itemView) {
        ViewHolder holder = (ViewHolder) itemView.getTag();
        if (holder == null) {
            holder = new ViewHolder(itemView);
            itemView.setTag(holder);
        }
        return holder;
    }

    /**
     * Looks up the same ids in both item_rank_myself and item_rank. Any id missing from a layout
     * leaves its field null, and the bind code uses these fields without null checks.
     */
    public class ViewHolder {
        private RoundImageView imageHeader;
        private ImageView imageSortNum;
        private TextView tvSortNum;
        private TextView tvUserName;
        private TextView tvScore;
        private TextView tvAnswerTime;
        private TextView tvSchoolName;
        private final View lineView;
        private TextView tvNoScrossStage;
        private LinearLayout llScoreTime;
        private ConstraintLayout consContainer;

        public ViewHolder(View itemView) {
            imageHeader = itemView.findViewById(R.id.imageHeader);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvSortNum = itemView.findViewById(R.id.tvSortNum);
            imageSortNum = itemView.findViewById(R.id.imageSortNum);
            tvScore = itemView.findViewById(R.id.tvScore);
            tvAnswerTime = itemView.findViewById(R.id.tvAnswerTime);
            tvSchoolName = itemView.findViewById(R.id.tvSchoolName);
            tvNoScrossStage = itemView.findViewById(R.id.tvNoScrossStage);
            lineView = itemView.findViewById(R.id.lineView);
            llScoreTime = itemView.findViewById(R.id.llScoreTime);
            consContainer = itemView.findViewById(R.id.consContainer);
        }
    }

}
