/*
 * Adapts a data list to a list widget and can append one footer row that shows a "no more"
 * message. Positions below dataList.size() are data items. When showNoMore() is true, the footer
 * is the last position. Every other position goes to the getOther* hooks. Presenters registered
 * through bindPresenter(presenter, view) are attached at once and kept in registration order until
 * onDestroy() detaches them and drops the activity reference.
 */
package com.gardavio.eng100.base.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.mvp.presenter.MvpPresenter;
import com.gardavio.eng100.base.mvp.view.MvpView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 某些业务共用adapter封装
 * <p>
 * BaseListViewAdapter介绍
 * 支持Mvp写法
 * <p>
 */

public abstract class BaseListViewAdapter<T> extends BaseAdapter {
    /**
     * Called from the constructor, so subclass field initializers have not yet run when it
     * executes.
     */
    protected abstract void bindPresenter();

    /**
     * Held weakly so the adapter does not keep the activity from being collected.
     */
    private WeakReference<AppCompatActivity> mRefView;
    private Map<MvpPresenter, MvpView> mvpMap;
    private List<T> dataList;

    public BaseListViewAdapter(AppCompatActivity activity, List<T> dataList) {
        mRefView = new WeakReference<>(activity);
        // Insertion order is kept, so onDestroy detaches presenters in the order they were bound;
        // binding the same presenter twice attaches it twice but stores it once.
        mvpMap = new LinkedHashMap<>();
        this.dataList = dataList;
        // Must come after mvpMap is created, otherwise every bindPresenter(presenter, view) call
        // would be skipped.
        bindPresenter();
    }

    public List<T> getDataList() {
        return dataList;
    }

    public AppCompatActivity getContext() {
        // Returns null after onDestroy or once the activity has been collected.
        return mRefView != null ? mRefView.get() : null;
    }

    /**
     * 是否显示底部提示信息
     *
     * @return
     */
    public abstract boolean showNoMore();

    public abstract String getNoMore();

    /**
     * 底部补充高度
     *
     * @return
     */
    public int setLayoutBottom() {
        return 0;
    }

    @Override
    public int getCount() {
        // Example: 5 data items, getOtherCount 2 and showNoMore true give 8 rows, with the footer
        // at position 7.
        return showNoMore() ? dataList.size() + getOtherCount() + 1 : dataList.size() + getOtherCount();
    }

    public int getOtherCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (position < dataList.size()) {
            return dataList.get(position);
        } else {
            // In the 8-row example, position 7 returns the footer marker string, while positions 5
            // and 6 reach getOtherItem with their absolute positions, not offsets.
            if (showNoMore() && getCount() - 1 == position) {
                return "last item";
            } else {
                return getOtherItem(position);
            }
        }
    }

    public abstract Object getOtherItem(int position);

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Marker type for the footer; it must differ from every value getOtherItemType returns.
     */
    private int FOOTER_TYPE = -20;


    @Override
    public int getItemViewType(int position) {
        // The footer check wins even over data positions; with an empty list and no extra rows,
        // position 0 is the footer.
        if (showNoMore() && getCount() - 1 == position) {
            return FOOTER_TYPE;
        } else {
            // Data rows are typed here too, so subclasses decide the type of every non-footer row.
            return getOtherItemType(position);
        }
    }

    public int getOtherItemType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == FOOTER_TYPE) {
            // The footer is inflated fresh each time and convertView is not reused.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            TextView tvNoMore = convertView.findViewById(R.id.tvNoMore);
            tvNoMore.setText(getNoMore());
            ConstraintLayout consLoadMore = convertView.findViewById(R.id.consLoadMore);
            consLoadMore.setPadding(0, 0, 0, setLayoutBottom());
        } else {
            // Handles both data rows and extra rows.
            convertView = getOtherView(position, convertView, parent);
        }
        return convertView;
    }

    public abstract View getOtherView(int position, View convertView, ViewGroup parent);

    /**
     * 将presenter绑定到view
     */
    protected void bindPresenter(MvpPresenter presenter, MvpView mvpView) {
        // After onDestroy the map is null, so the presenter is neither attached nor stored.
        if (mvpMap != null) {
            presenter.attachView(mvpView);
            mvpMap.put(presenter, mvpView);
        }
    }

    /**
     * 销毁数据
     * 释放资源
     */
    public void onDestroy() {
        if (mvpMap != null) {
            Iterator iterator = mvpMap.keySet().iterator();
            while (iterator.hasNext()) {
                MvpPresenter presenter = (MvpPresenter) iterator.next();
                presenter.detachView();
            }
        }
        // Nulling the map after detaching makes later bindPresenter calls no-ops.
        mvpMap = null;
        if (mRefView != null) {
            mRefView.clear();
            mRefView = null;
        }
    }
}
