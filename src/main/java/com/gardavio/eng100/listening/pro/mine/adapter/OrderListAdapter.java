/*
 * Shows the user's orders as cards with a cover, book name, price prefixed with "￥" and payment
 * status, with an action button shown only for state "0". The holder does all the binding. Taps on
 * that button reach the caller's ItemClickListener with the row's position at tap time.
 */
package com.gardavio.eng100.listening.pro.mine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.utils.glide.RoundedCornersTransformation;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.OrderInfo.TableBean;
import com.gardavio.eng100.listening.pro.mine.OrderActivity;

import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder> {
    private final OrderActivity activity;
    private final List<TableBean> orders;
    private final ItemClickListener listener;

    public OrderListAdapter(OrderActivity activity, List<TableBean> orders, ItemClickListener listener) {
        this.activity = activity;
        this.orders = orders;
        this.listener = listener;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    class OrderViewHolder extends RecyclerView.ViewHolder
    {
        CardView cardView;
        RoundedImageView coverImage;
        TextView titleView;
        TextView priceTitleView;
        TextView priceView;
        TextView statusView;
        Button actionButton;

        public OrderViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.itemCardView);
            coverImage = itemView.findViewById(R.id.item_img_book);
            titleView = itemView.findViewById(R.id.item_book_title);
            priceTitleView = itemView.findViewById(R.id.tvPriceTitle);
            priceView = itemView.findViewById(R.id.tvPrice);
            statusView = itemView.findViewById(R.id.tvOrderStatus);
            actionButton = itemView.findViewById(R.id.btnOrderAction);
        }

        public void bind(int position) {
            TableBean data = orders.get(position);
            String imgUrl = data.getPicture();

            // Rounds only the left corners, with radius x8 and margin 0.
            RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(AndroidUtils.getDimensionPixelSize(R.dimen.x8), 0, RoundedCornersTransformation.CornerType.LEFT);

            // The load uses the application context rather than the activity, so the request is
            // not tied to the activity's lifecycle; the cover is fit and sized to x75 by x91, and
            // both disk caches are kept.
            GlideApp.with(AndroidUtils.getAppContext())
                    .asDrawable()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300))
                    .transform(roundedCornersTransformation)
                    .fitCenter()
                    .override(AndroidUtils.getDimensionPixelSize(R.dimen.x75), AndroidUtils.getDimensionPixelSize(R.dimen.x91))
                    .load(ApiUrls.prependBaseUrl(imgUrl))
                    .into(coverImage);

            titleView.setText(data.getBookName());
            // String.concat throws a NullPointerException if getOPrice returns null.
            priceView.setText("￥".concat(data.getOPrice()));

            String orderState = data.getOState();//订单状态
            //0支付 1是支付 -1是过期
            if ("0".equals(orderState)) {
                statusView.setText("未支付");
                actionButton.setText("支付");
                actionButton.setVisibility(View.VISIBLE);
            } else if ("1".equals(orderState)) {
                statusView.setText("已支付");
                actionButton.setVisibility(View.GONE);
            } else if ("-1".equals(orderState)) {
                statusView.setText("已过期");
                actionButton.setVisibility(View.GONE);
            }

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) cardView.getLayoutParams();
            // Only the first card gets a top margin of y8. The others are reset to 0 because
            // recycled holders keep their old layout params.
            if (position == 0) {
                layoutParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y8);
            } else {
                layoutParams.topMargin = 0;
            }
            cardView.requestLayout();

            // Each bind replaces the button's listener, and the position is read with
            // getAdapterPosition at tap time.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
