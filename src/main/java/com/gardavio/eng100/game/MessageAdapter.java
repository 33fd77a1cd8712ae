/*
 * Binds each message entry to an item_message row showing the name, school, avatar and comment
 * text, and adds a footer row with fixed text. Avatars load asynchronously through Glide, so a row
 * may be recycled for another entry before its image arrives. The holder keeps the URL it was last
 * bound to, and the load callback applies the drawable only while that URL still matches.
 */
package com.gardavio.eng100.game;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.view.MoreTextView;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.game.bean.GameMessage;

import java.util.List;

public class MessageAdapter extends BaseRecyclerAdapter<GameMessage.TableBean, MessageAdapter.MessageViewHolder> {
    @Override
    protected void initialize() {

    }

    @Override
    public MessageViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public boolean hasFooter() {
        // Enables the footer row that the base adapter shows with getFooterText.
        return true;
    }

    @Override
    public String getFooterText() {
        return "加油到底";
    }

    @Override
    public void onBindItemViewHolder(@NonNull final MessageViewHolder holder, int position) {

        GameMessage.TableBean data = getItems().get(position);
        holder.nameView.setText(data.getRealName());
        String schoolName = data.getSchoolName();
        holder.schoolView.setText(schoolName);
        // The URL is stored on the holder before the load starts, so the callback below can
        // compare it with whatever the holder was bound to last.
        final String headUrl = ApiUrls.prependBaseUrl(data.getHeadPic());
        holder.headUrl = headUrl;
        // Glide requests use the application context, so they follow the application lifecycle
        // rather than the activity's; the image is sized to the x35 dimension on both sides and
        // the transformed resource is disk-cached.
        GlideApp.with(AndroidUtils.getAppContext())
                .asDrawable()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .override(AndroidUtils.getDimensionPixelSize(R.dimen.x35), AndroidUtils.getDimensionPixelSize(R.dimen.x35))
                .load(headUrl)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> f) {
                        // If a holder is bound to URL A and then rebound to URL B before A
                        // finishes, A's callback sees B on the holder and is ignored.
                        if (TextUtils.equals(headUrl, holder.headUrl)) {
                            holder.headerImage.setImageDrawable(resource);
                        }
                    }
                });
        // The comment text goes to MoreTextView with a click listener that does nothing.
        holder.contentView.setContent(data.getComment(),100, holder.contentView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Caches the row's view lookups, plus the avatar URL last requested for this holder.
     */
    class MessageViewHolder extends BaseViewHolder {
        private RoundImageView headerImage;
        private TextView nameView,schoolView;
        private MoreTextView contentView;
        private String headUrl;

        public MessageViewHolder(View itemView) {
            super(itemView);
            headerImage = (RoundImageView) itemView.findViewById(R.id.imageHeader);
            nameView = (TextView) itemView.findViewById(R.id.tvUserName);
            schoolView = (TextView) itemView.findViewById(R.id.tvSchoolName);
            contentView = (MoreTextView) itemView.findViewById(R.id.tvMessageContent);
        }
    }

    public MessageAdapter(AppCompatActivity activity, List<GameMessage.TableBean> list) {
        super(activity, list);
    }
}
