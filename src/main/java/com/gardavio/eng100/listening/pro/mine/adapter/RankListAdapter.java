/*
 * Shows a ranking. Row 0 summarises the current user's answer count, best correct rate, rank and
 * avatar, and each later row is one entry from RankInfo's rank list. getExtraItemCount reserves
 * the summary row, and getItemViewType marks it with -1 so onCreateViewHolder inflates the top
 * layout for it. List rows read the entry one index below their adapter position. setHeadPicPath
 * has to be called before the summary row binds for a local avatar to appear.
 */
package com.gardavio.eng100.listening.pro.mine.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.BaseHolderAdapter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.RankInfo;

import java.io.File;

public class RankListAdapter extends BaseHolderAdapter {
    /**
     * Local file path of the user's avatar; while it is null or empty the summary row's avatar is
     * not set at all.
     */
    private String headPicPath;
    private final RankInfo rankInfo;
    public RankListAdapter(AppCompatActivity activity, RankInfo rankInfo) {
        // The rank list is handed to the base class, and the whole RankInfo is kept for the
        // summary fields.
        super(activity, rankInfo.getRankList());

        this.rankInfo = rankInfo;
    }

    @Override
    protected void registerHolders() {

    }

    @Override
    public void bindItemView(BaseViewHolder holder, int position) {
        bindViewHolder((RankViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type -1 for the summary layout; every other position gets type 0.
        if (position == 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    protected int getExtraItemCount() {
        return 1;
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == -1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list_top, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list, parent, false);
        }
        return new RankViewHolder(view);
    }

    public void bindViewHolder(RankViewHolder holder, int position) {
        if (getItemViewType(position) == -1) {
            String subjectCount = rankInfo.getAnswerNum();
            String maxRate = rankInfo.getMaxRate();
            String rank = rankInfo.getSortNum();

            if (!TextUtils.isEmpty(headPicPath)) {
                // An existing file is decoded and shown directly; if the file is missing, the
                // default header for a sex value of 0 is used instead.
                if (new File(headPicPath).exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(headPicPath);
                    holder.headImage.setImageBitmap(bitmap);
                } else {
                    int sex = 0;

                    holder.headImage.setImageDrawable(AndroidUtils.getDrawable(AppUtils.getDefaultHeader(sex)));
                }
            }
            holder.subjectCountView.setText(subjectCount);

            // An empty rate leaves the view as it was; otherwise the value is floored by
            // NumberFormatUtils.parseFloorString before display.
            if (!TextUtils.isEmpty(maxRate)) {
                String correctRate = NumberFormatUtils.parseFloorString(maxRate);
                holder.correctView.setText(correctRate);
            }

            holder.rankView.setText(rank);
        } else {
            holder.bindRankItem();
        }
    }

    public void setHeadPicPath(String headPicPath) {
        this.headPicPath = headPicPath;
    }

    class RankViewHolder extends BaseViewHolder {
        RoundImageView headImage;
        LinearLayout rankListLayout;
        TextView subjectCountView;
        TextView correctView;
        TextView rankView;
        TextView rankNumView;
        TextView nickNameView;
        TextView rankCountView;

        public RankViewHolder(View itemView) {
            super(itemView);

            headImage = itemView.findViewById(R.id.imageHeader);
            rankListLayout = itemView.findViewById(R.id.llRankList);
            subjectCountView = itemView.findViewById(R.id.tvSubjectCount);
            correctView = itemView.findViewById(R.id.tvCorrect);
            rankView = itemView.findViewById(R.id.tvRank);
            rankNumView = itemView.findViewById(R.id.tvRankNum);
            nickNameView = itemView.findViewById(R.id.tvNickName);
            rankCountView = itemView.findViewById(R.id.tvRankCount);
        }

        private void bindRankItem() {
            // Adapter position 1 maps to list index 0. With three ranked users, positions 1, 2 and
            // 3 read entries 0, 1 and 2 and show 1, 2 and 3 as their rank numbers.
            RankInfo.RankListBean rankListBean = rankInfo.getRankList().get(getAdapterPosition() - 1);
            String headPic = rankListBean.getHeadPic();

            // The avatar skips both the memory and the disk cache, so it is fetched again on every
            // bind; girl_head shows while it loads and if the load fails.
            GlideApp.with(RankListAdapter.this.getActivity())
                    .asBitmap()
                    .dontTransform()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.mipmap.girl_head)
                    .error(R.mipmap.girl_head)
                    .load(ApiUrls.prependBaseUrl(headPic))
                    .into(headImage);

            nickNameView.setText(rankListBean.getRealName());

            String mark = rankListBean.getMark();
            // When the entry has no mark, its answer count is shown in the same view instead.
            if (TextUtils.isEmpty(mark)) {
                mark = rankListBean.getAnswerNum();
            }

            rankCountView.setText(mark);
            rankNumView.setText(String.valueOf(getAdapterPosition()));
        }
    }
}
