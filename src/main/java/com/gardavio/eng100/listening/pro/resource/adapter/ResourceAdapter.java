/*
 * Binds a list of resources to a RecyclerView through the project's BaseRecyclerAdapter: each row
 * shows a title, a read count and a rounded cover thumbnail, and row clicks go to the supplied
 * listener. The base class drives creation and binding through onCreateItemViewHolder and
 * onBindItemViewHolder, which here delegate to createResourceViewHolder and bindViewHolder. A
 * footer with a fixed text is always requested and no header rows are reported.
 */
package com.gardavio.eng100.listening.pro.resource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.utils.glide.RoundedCornersTransformation;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.ResourceInfo;

import io.reactivex.annotations.Nullable;

import java.util.List;

public class ResourceAdapter extends BaseRecyclerAdapter {

    private final List<ResourceInfo.TableBean> items;
    /**
     * May be null, in which case row clicks do nothing.
     */
    private final ItemClickListener itemClickListener;

    public ResourceAdapter(AppCompatActivity activity,
                           List<ResourceInfo.TableBean> items,
                           ItemClickListener itemClickListener) {
        super(activity, items);
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void initialize() {

    }

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createResourceViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(BaseViewHolder holder, int i) {
        // The cast holds because onCreateItemViewHolder only ever builds ResourceViewHolder
        // instances.
        bindViewHolder((ResourceViewHolder) holder, i);
    }

    class ResourceViewHolder extends BaseViewHolder {

        @Nullable
        TextView titleView;
        @Nullable
        ImageView coverView;
        @Nullable
        TextView readCountView;

        public ResourceViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.tv_title);
            coverView = view.findViewById(R.id.image_left);
            readCountView = view.findViewById(R.id.tvReadCount);
        }
    }

    public ResourceViewHolder createResourceViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_resource, parent, false);

        return new ResourceViewHolder(view);
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    public void bindViewHolder(ResourceViewHolder holder, int position) {
        // A new listener is set on every bind; it reads getAdapterPosition at click time instead
        // of the bound position, so the reported index follows the row if items shift after
        // binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
        ResourceInfo.TableBean tb = items.get(position);
        holder.titleView.setText(tb.getSTitle());
        holder.readCountView.setText(tb.getReadCount());
        // Glide is started from the application context, so the load follows the application's
        // lifecycle rather than the activity's; the thumbnail path gets the base URL prepended, is
        // decoded at an x55 by x55 size, center-cropped, then given x5 rounded corners on all four
        // corners, and both source and result are kept in the disk cache.
        GlideApp.with(AndroidUtils.getAppContext())
            .asDrawable()
            .load(ApiUrls.prependBaseUrl(tb.getSThumbPic()))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .override(AndroidUtils.getDimensionPixelSize(R.dimen.x55), AndroidUtils.getDimensionPixelSize(R.dimen.x55))
            .optionalTransform(
                new MultiTransformation(
                    new CenterCrop(),
                    new RoundedCornersTransformation(
                        AndroidUtils.getDimensionPixelSize(R.dimen.x5),
                        0, RoundedCornersTransformation.CornerType.ALL
                    )
                )
            )
            .into(holder.coverView);
    }

    @Override
    public int getHeaderCount() {
        return 0;
    }
}
