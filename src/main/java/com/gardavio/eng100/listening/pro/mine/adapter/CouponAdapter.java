/*
 * Shows a list of coupons in a RecyclerView, one card per entry with its value and an end date
 * formatted with the pattern "y-MM-dd". The caller supplies the list and a click listener; the
 * adapter reads the list by position and reports taps on each card's action button through that
 * listener with the row's current position.
 */
package com.gardavio.eng100.listening.pro.mine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.CouponInfo.TableBean;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    /**
     * The caller's list is kept by reference, so getItemCount always follows its current size, and
     * changes the caller makes appear after a notify call.
     */
    private final List<TableBean> coupons;
    private final ItemClickListener listener;

    public CouponAdapter(List<TableBean> coupons, ItemClickListener listener) {
        this.listener = listener;
        this.coupons = coupons;
    }

    @NonNull
    @Override
    public CouponViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false);
        return new CouponViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CouponViewHolder holder, int position) {
        // Only the last row gets the y5 bottom margin, and the else branch resets it to 0 because
        // holders are recycled: a card once bound as the last row would otherwise keep the margin
        // at another position. With 5 coupons, position 4 gets y5 and positions 0 to 3 get 0.
        if (position == getItemCount() - 1) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.cardView.getLayoutParams();
            layoutParams.bottomMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y5);

            holder.cardView.requestLayout();
        } else {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.cardView.getLayoutParams();
            layoutParams.bottomMargin = 0;

            holder.cardView.requestLayout();
        }

        // The position is read with getAdapterPosition when the tap happens, not when the row was
        // bound, so it stays correct after rows move; it is RecyclerView.NO_POSITION while the row
        // is being removed.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });

        TableBean tableBean = coupons.get(position);
        String money = tableBean.getCouponValue();
        String date = TextFormatUtils.formatDate(tableBean.getEndDate(), "y-MM-dd");
        holder.couponMoney.setText(money);
        holder.couponDate.setText(date);
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView couponMoney;
        TextView couponDate;
        Button actionButton;

        public CouponViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.itemCardView);
            couponMoney = itemView.findViewById(R.id.tvCouponMoney);
            couponDate = itemView.findViewById(R.id.tvCouponDate);
            actionButton = itemView.findViewById(R.id.btnOrderAction);
        }
    }
}
