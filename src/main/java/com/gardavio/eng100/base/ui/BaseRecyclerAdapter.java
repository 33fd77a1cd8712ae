/*
 * Adapts a list of items to a RecyclerView and can add one trailing footer row, which shows a "no
 * more" style text. RecyclerView calls onCreateViewHolder and onBindViewHolder, and these hand off
 * to createHolder and bindHolder. Those two methods handle the footer themselves and pass every
 * other row to the subclass's onCreateItemViewHolder and onBindItemViewHolder. Whether the footer
 * row exists is decided by hasFooter, and getItemCount and getItemViewType must agree on it. The
 * adapter also keeps the presenters attached through it and holds the activity weakly. release
 * detaches those presenters and drops the activity.
 */
package com.gardavio.eng100.base.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.callback.OnItemClickListener;
import com.gardavio.eng100.base.mvp.presenter.Presenter;
import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.base.utils.AndroidUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：RecycleView适配器基类，尽量所有的Adapter都要继承该类
 */
public abstract class BaseRecyclerAdapter<T, G extends BaseRecyclerAdapter.BaseViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String logTag = "BaseRecyclerAdapter";
    private List<T> items = null;
    private int footerBackgroundColor = R.color.windowBackground_daylight;
    private int footerTextColor = R.color.text_color_ddd;
    /**
     * Reserved view type for the footer. If a subclass's getItemTypeForPosition returns -20, that
     * row is created, bound and spanned as a footer.
     */
    private int footerViewType = -20;
    /**
     * Weak so the adapter does not keep the activity alive, which means getActivity can return
     * null once the activity is collected or after release.
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * Insertion order is kept, so release detaches presenters in the order they were attached. The
     * map becomes null after release.
     */
    private Map<Presenter, MvpView> boundPresenters;
    private OnItemClickListener itemClickListener;

    public BaseRecyclerAdapter(AppCompatActivity activity, List<T> items) {
        activityRef = new WeakReference<>(activity);
        boundPresenters = new LinkedHashMap<>();
        this.items = items;
        // Runs from the base constructor after items and activityRef are set. Subclass field
        // initializers have not run yet at this point.
        initialize();
    }

    protected abstract void initialize();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Unchecked cast. It holds because every holder comes from createHolder, which returns the
        // footer BaseViewHolder or the subclass's own G.
        bindHolder((G) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setFooterBackgroundColor(int footerBackgroundColor) {
        this.footerBackgroundColor = footerBackgroundColor;
    }

    public void setFooterTextColor(int footerTextColor) {
        this.footerTextColor = footerTextColor;
    }

    public AppCompatActivity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * 获得数据
     *
     * @return List<T>
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * 设置数据，局部刷新
     *
     * @param items
     */
    public void setItems(List<T> items) {
        // A null argument leaves the current list untouched. Otherwise the new contents are copied
        // into the existing list object rather than replacing it. For example, old size 5 and new
        // size 3 gives notifyItemRangeRemoved(0, 5) and then notifyItemRangeInserted(0, 3).
        if (items != null) {
            int oldLength = this.items.size();
            this.items.clear();
            notifyItemRangeRemoved(0, oldLength);
            this.items.addAll(items);
            notifyItemRangeInserted(0, this.items.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last adapter position. With 3 items, no headers and a footer,
        // getItemCount is 4, so position 3 returns -20 and positions 0 to 2 go to
        // getItemTypeForPosition.
        if (hasFooter() && getItemCount() - 1 == position) {
            return footerViewType;
        } else {
            return getItemTypeForPosition(position);
        }
    }

    /**
     * 获得对应的item类型
     *
     * @param position position
     * @return int
     */
    public int getItemTypeForPosition(int position) {
        // Default gives every non-footer row type 0. Subclasses with several row layouts override
        // it.
        return 0;
    }

    /**
     * 当LayoutManager为 GridLayoutManager 的时候用于设置最后一行的布局
     *
     * @param view RecycleView
     */
    public void applySpanSizeLookup(RecyclerView view) {
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        // A missing LayoutManager is only logged. The instanceof test below is then false, so no
        // lookup is installed.
        if (layoutManager == null) {
            Log.e(logTag, "LayoutManager 为空,请先设置 recycleView.setLayoutManager(...)");
        }
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes the full row and every other item one span. With spanCount
                    // 3, the footer spans 3 columns.
                    return getItemViewType(position) == footerViewType ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @NonNull
    public G createHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        // The footer layout is inflated only while hasFooter is true, so an ordinary row type of
        // -20 without a footer still reaches the subclass.
        if (hasFooter() && viewType == footerViewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            baseViewHolder = new BaseViewHolder(rootView);
        } else {
            baseViewHolder = onCreateItemViewHolder(parent, viewType);
        }
        return (G) baseViewHolder;
    }

    /**
     * 底部footer的底边距
     *
     * @return int
     */
    public int getFooterBottomMargin() {
        return 0;
    }

    public void bindHolder(@NonNull final G holder, int position) {
        // Footer rows are recognised by the holder's own view type, not by position.
        if (holder.getItemViewType() == footerViewType) {
            // An empty or null footer text leaves the inflated layout's own text, margin and
            // colours in place.
            if (!TextUtils.isEmpty(getFooterText())) {
                holder.footerText.setText(getFooterText());
                // The root was inflated with the RecyclerView as parent, so its params are
                // RecyclerView.LayoutParams. requestLayout makes the changed bottom margin take
                // effect.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.footerLayout.getLayoutParams();
                layoutParams.bottomMargin = getFooterBottomMargin();
                holder.footerLayout.requestLayout();
                holder.footerLayout.setBackgroundColor(AndroidUtils.getColor(footerBackgroundColor));
                holder.footerText.setTextColor(AndroidUtils.getColor(footerTextColor));
            }
        } else {
            // The listener is set again on every bind. The position is read when the click
            // happens, so it follows moves made after binding and can be RecyclerView.NO_POSITION
            // for a row being removed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                    }
                }
            });
            onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 even when a footer is wanted. Otherwise the count is headers + items
        // + 1 for the footer, for example 0 + 3 + 1 = 4.
        return items == null ? 0 : hasFooter() ? (getHeaderCount() + items.size() + 1) : getHeaderCount() + items.size();
    }

    /**
     * 获得Header的数量
     *
     * @return int
     */
    public int getHeaderCount() {
        return 0;
    }

    /**
     * 首先创建ViewHolder
     *
     * @param parent   parent
     * @param viewType viewType
     * @return RecyclerView.ViewHolder
     */
    public abstract G onCreateItemViewHolder(ViewGroup parent, int viewType);

    /**
     * 绑定ViewHolder
     *
     * @param holder   RecyclerView.ViewHolder
     * @param position position
     */
    public abstract void onBindItemViewHolder(@NonNull final G holder, int position);

    /**
     * 是否有footerView
     *
     * @return boolean
     */
    public abstract boolean hasFooter();

    public abstract String getFooterText();

    /**
     * 把 Presenter 与 View 绑定
     *
     * @param presenter Presenter
     * @param target    target
     */
    protected void attachPresenter(Presenter presenter, MvpView target) {
        // After release the map is null, so the presenter is neither attached nor tracked.
        if (null != boundPresenters) {
            presenter.attachView(target);
            boundPresenters.put(presenter, target);
        }
    }

    /**
     * 设置item点击监听
     *
     * @param itemClickListener OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 子类使用
     *
     * @return OnItemClickListener
     */
    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (null != boundPresenters) {
            // Detaches every presenter attached through this adapter. Clearing the map afterwards
            // makes later attachPresenter calls do nothing.
            for (Presenter presenter : boundPresenters.keySet()) {
                presenter.detachView();
            }
        }
        boundPresenters = null;

        if (null != activityRef) {
            // Once cleared and nulled, getActivity returns null.
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * Used as-is for the footer row. The two views are looked up by id from item_no_more and are
     * null in item layouts that lack those ids.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        protected TextView footerText;
        protected final ConstraintLayout footerLayout;

        public BaseViewHolder(View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.tvNoMore);
            footerLayout = itemView.findViewById(R.id.consLoadMore);
        }
    }
}
