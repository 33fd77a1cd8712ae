/*
 * RecyclerView adapter base that counts a data list plus extra items and binds each holder through
 * bindItemView, with the holder cast to HV. Subclasses register presenter and view pairs in
 * registerHolders; each pair is attached and recorded in insertion order until release detaches
 * them all and drops the activity reference.
 */
package com.gardavio.eng100.base.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.mvp.presenter.Presenter;
import com.gardavio.eng100.base.mvp.view.MvpView;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>描述：</p>
 * 1、封装 adapter 并且结合 RecyclerView-ViewHolder-Presenter 实现Item 的管理<br/>
 */
public abstract class BaseHolderAdapter<HV extends BaseHolderAdapter.BaseViewHolder> extends RecyclerView.Adapter {

    /**
     * activity引用
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * 数据列表
     */
    private List dataList;
    /**
     * Presenter 与 View 的映射
     */
    private Map<Presenter, MvpView> viewHolderMap;

    public BaseHolderAdapter(AppCompatActivity activity, List dataList) {
        this.activityRef = new WeakReference<>(activity);
        this.viewHolderMap = new LinkedHashMap<>();
        // registerHolders runs after the map exists but before dataList is assigned, so
        // getDataList returns null inside it.
        registerHolders();
        this.dataList = dataList;
    }

    /**
     * 获取数据列表
     */
    public List getDataList() {
        return dataList;
    }

    public AppCompatActivity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }


    public void bindHolder(BaseViewHolder holder, int position) {
        bindItemView((HV) holder, position);
    }

    @Override
    public int getItemCount() {
        // Example: 5 data items and 1 extra item give 6; a null list gives only the extras.
        return dataList != null ? dataList.size() + getExtraItemCount() : getExtraItemCount();
    }

    /**
     * 将presenter绑定到view
     */
    protected void bindPresenter(Presenter presenter, MvpView mvpMapView) {
        // After release the map is null, so later calls neither attach nor record the presenter.
        if (viewHolderMap != null) {
            presenter.attachView(mvpMapView);
            viewHolderMap.put(presenter, mvpMapView);
        }
    }

    public void release() {
        if (viewHolderMap != null) {
            Set<Presenter> presenterSet = viewHolderMap.keySet();
            for (Presenter presenter : presenterSet) {
                presenter.detachView();
            }
        }
        // Afterwards getActivity returns null, and a second release detaches nothing more.
        viewHolderMap = null;
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * 构造时注册所需的Presenter
     */
    protected abstract void registerHolders();

    /**
     * 绑定item视图
     */
    public abstract void bindItemView(HV holder, int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    /**
     * 获取扩展的item数量
     */
    protected abstract int getExtraItemCount();

    /**
     * An inner, non-static class, so creating one needs an enclosing adapter instance.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
