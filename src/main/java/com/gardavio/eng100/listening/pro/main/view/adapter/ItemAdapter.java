/*
 * Supplies list rows for resource items, each with the item's title, a fixed read count and a
 * thumbnail loaded by Glide from the base URL plus the item's thumbnail path. Rows are recycled,
 * with a ViewHolder kept in the row view's tag. The image view's own tag holds the position it was
 * last bound to, so a late image for a reused row is dropped.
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
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.utils.glide.RoundedCornersTransformation;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.ResourceInfo.TableBean;

import java.util.List;

public class ItemAdapter extends BaseAdapter {
    /**
     * The caller's list is kept as given; count, items and rows all read it directly.
     */
    private final List<TableBean> resourceInfoList;

    public ItemAdapter(List<TableBean> resourceInfoList) {
        this.resourceInfoList = resourceInfoList;
    }

    @Override
    public int getCount() {
        return resourceInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return resourceInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false, so the parent only supplies layout params and the list adds
            // the row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource, parent, false);
        }
        final ViewHolder holder = getHolder(convertView);

        TableBean tableBean = resourceInfoList.get(position);
        holder.tvTitle.setText(tableBean.getSTitle());

        // Every row shows the constant "256"; the bean's data is not used here.
        holder.tvReadCount.setText("256");

        SimpleTarget<Bitmap> headerTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // For example, a row bound at position 3 and reused for position 17 before its
                // image arrives has tag 17, so the bitmap for 3 is discarded.
                int tag = (int) holder.imageLeft.getTag();
                if (position == tag) {
                    holder.imageLeft.setImage(resource, UIUtils.getDimens(R.dimen.x8), 15);
                }
            }
        };
        // The tag is set before the load starts, so a callback always compares against the most
        // recent binding.
        holder.imageLeft.setTag(position);
        // Loading with the application context ties the request to the app, not to the hosting
        // screen's lifecycle.
        GlideApp.with(UIUtils.getContext())
                .asBitmap()
                .dontAnimate()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .load(ApiUrls.prependBaseUrl(tableBean.getSThumbPic()))
                .optionalTransform(new RoundedCornersTransformation(
                        UIUtils.getDimens(R.dimen.x5), 0, RoundedCornersTransformation.CornerType.ALL))
                .into(headerTarget);
        return convertView;
    }

    private ViewHolder getHolder(View convertView) {
        // The row view's tag holds the holder, while the image view's tag holds the position. They
        // are different views, so the two tags do not clash.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            // On first use the child views are looked up once and cached, which avoids calling
            // findViewById for each bind.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    static class ViewHolder {
        TextView tvTitle;
        RoundedImageView imageLeft;
        TextView tvReadCount;

        ViewHolder(View convertView) {
            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            imageLeft = (RoundedImageView) convertView.findViewById(R.id.image_left);
            tvReadCount = (TextView) convertView.findViewById(R.id.tvReadCount);
        }
    }
}
