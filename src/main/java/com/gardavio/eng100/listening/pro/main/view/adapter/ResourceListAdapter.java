/*
 * Supplies ListView rows for a list of resource entries, each showing its title, a read count and
 * a thumbnail fetched with Glide from the entry's relative picture path joined to the base URL.
 * Recycled row views reuse a ViewHolder stored in the row's tag. The image view's own tag records
 * the position the row currently shows, so a bitmap that arrives after the row was reused is
 * dropped.
 */
package com.gardavio.eng100.listening.pro.main.view.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.utils.glide.RoundedCornersTransformation;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.ResourceInfo;

import java.util.List;

public class ResourceListAdapter extends BaseAdapter {

    /**
     * Holds the caller's list as given, so the caller's changes show up after the list refreshes.
     */
    private final List<ResourceInfo.TableBean> items;

    public ResourceListAdapter(List<ResourceInfo.TableBean> list) {
        items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow row order rather than the entries.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource, parent, false);
        }
        final ViewHolder holder = getViewHolder(convertView);
        ResourceInfo.TableBean item = items.get(position);
        holder.titleView.setText(item.getSTitle());
        holder.readCountView.setText("256");
        // The custom target is not bound to the view, so an earlier request for this row can still
        // complete. The tag check below guards against that.
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // 视图被复用到其他位置时不再设置图片
                int tag = (int) holder.imageView.getTag();
                if (position == tag) {
                    holder.imageView.setRoundedBitmap(bitmap, AndroidUtils.getDimensionPixelSize(R.dimen.x8), 15);
                }

            }
        };
        // Set before starting the load so that the callback compares against the row's latest
        // position.
        holder.imageView.setTag(position);
        // Rounded with the x5 radius during loading and cached on disk. The final corners are
        // applied by setRoundedBitmap in the target.
        GlideApp.
                with(AndroidUtils.getAppContext())
                .asBitmap()
                .dontAnimate()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .load(ApiUrls.prependBaseUrl(item.getSThumbPic()))
                .optionalTransform(new RoundedCornersTransformation(AndroidUtils.getDimensionPixelSize(R.dimen.x5), 0, RoundedCornersTransformation.CornerType.ALL))
                .into(target);
        return convertView;
    }

    private ViewHolder getViewHolder(View convertView) {
        // A freshly inflated row has no tag yet, so a holder is created and stored on it once.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }


    static class ViewHolder {
        TextView titleView;
        RoundedImageView imageView;
        TextView readCountView;

        ViewHolder(View view) {
            titleView = view.findViewById(R.id.tv_title);
            imageView = view.findViewById(R.id.image_left);
            readCountView = view.findViewById(R.id.tvReadCount);
        }
    }
}
