/*
 * Wraps a list in a RecyclerView adapter that can add one footer row after the data to show a "no
 * more" text, and leaves the data rows to subclasses. Item count, view type and grid span are all
 * worked out from hasFooter and getHeaderCount, so the footer is always the last adapter position.
 * onCreateViewHolder and onBindViewHolder send the footer type to a shared holder built from
 * item_no_more, and every other type to createItemViewHolder and bindItemViewHolder. A stored
 * click listener is handed to subclasses, which attach it to their own views.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.pro.adapter.listener.ItemClickListener;

import java.util.List;

/**
 * Recycler适配器,实现以下功能:
 * 1. 滑到列表最后时,显示没有更多提示
 * 2. 可以设置GridLaoutManager的SpanSize
 * 3. 添加ItemClick时间监听
 */
public abstract class BaseRecyclerAdapter<T, G extends BaseRecyclerAdapter.BaseViewHolder> extends RecyclerView.Adapter {
	/** 数据项集 */
	private final List<T> data;

	private ItemClickListener onItemClickListener;
	/**
	 * View type kept for the footer row. It differs from the default type 0 that getItemType
	 * returns, so RecyclerView pools footer holders apart from data rows as long as getItemType
	 * never returns -20.
	 */
	private int noMoreViewType = -20;

	private String TAG = "BaseRecyclerAdapter";

	public BaseRecyclerAdapter(List<T> data) {
		this.data = data;
	}

	/**
	 * 获取数据
	 */
	public List<T> getData() {
		return data;
	}

	/**
	 * 确定某个位置的ItemViewType
	 */
	@Override
	public int getItemViewType(int position) {
		// The footer check runs first, so getItemType is only asked about positions before the
		// footer. Example: 3 items with a footer give a count of 4, and position 3 returns -20.
		if (hasFooter() && getItemCount() - 1 == position) {
			return noMoreViewType;
		}
		return getItemType(position);
	}

	/**
	 * 如有多种Item布局,可根据position返回不同的ItemType
	 * 默认返回0,即所有的都是同种类型
	 */
	public int getItemType(int position) {
		return 0;
	}

	/**
	 * 配置GridLayoutManager的SpanSize
	 * 需要根据自己的布局来确定
	 * 默认为最基础的情况:
	 * 每列只有一项,noMore内容独占一行
	 */
	public void setupGridSpan(RecyclerView recyclerView) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		// A missing layout manager is only logged. The instanceof test below is then false and no
		// span lookup is set, so call this after setLayoutManager.
		if (null == layoutManager) {
			Log.e(TAG, "LayoutManager 为空,请先设置 recycleView.setLayoutManager(...)");
		}
		if (layoutManager instanceof GridLayoutManager) {
			GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
			gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// The footer takes the full row width and every other row takes one span. With
					// 3 spans, the footer at the last position gets 3.
					return getItemViewType(position) == noMoreViewType ?
							gridManager.getSpanCount() :
							1;
				}
			});
		}
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	/**
	 * 创建不同的ViewHolder
	 * 需要时子类重写该方法,确定不同的ItemType要返回的ViewHolder
	 */
	@NonNull
	public G createHolder(@NonNull ViewGroup parent, int viewType) {
		BaseViewHolder viewHolder;
		// The footer holder is a plain BaseViewHolder. Because of erasure the unchecked cast to G
		// is not checked at runtime, so callers get the footer holder as the base type.
		if (hasFooter() && noMoreViewType == viewType) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			View view = layoutInflater.inflate(R.layout.item_no_more, parent, false);
			viewHolder = new BaseViewHolder(view);
		} else {
			viewHolder = createItemViewHolder(parent, viewType);
		}
		return (G) viewHolder;
	}

	/**
	 * 根据ItemType确定重写createHolder后,所创建的不同ViewHolder
	 */
	public abstract G createItemViewHolder(ViewGroup parent, int viewType);

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((G) holder, position);
	}

	public void bindViewHolder(@NonNull G holder, int position) {
		// Branches on the holder's recorded view type, not on the position, so only footer holders
		// skip bindItemViewHolder. The position is passed on unchanged, without subtracting
		// getHeaderCount.
		if (noMoreViewType == holder.getItemViewType()) {
			// A null or empty text keeps whatever item_no_more shows by itself.
			if(!TextUtils.isEmpty(getNoMoreText())){
				holder.noMoreView.setText(getNoMoreText());
			}
		} else {
			bindItemViewHolder(holder, position);
		}
	}

	/**
	 * 子类重写该方法,确定要绑定的viewHolder
	 */
	public abstract void bindItemViewHolder(@NonNull G holder, int position);


	/**
	 * 是否需要底部提示
	 */
	public abstract boolean hasFooter();

	/**
	 * 底部提示内容
	 */
	public abstract String getNoMoreText();

	/**
	 * 获取列表项的个数
	 */
	@Override
	public int getItemCount() {
		// The size is read from the list on every call. Example: no headers, 5 items and a footer
		// give 6.
		return hasFooter() ? getHeaderCount() + data.size() + 1 : getHeaderCount() + data.size();
	}

	/**
	 * 头部项的个数,需要时重写
	 */
	public int getHeaderCount() {
		return 0;
	}

	/**
	 * ItemClick监听器,由子类实现使用
	 */
	public void setOnItemClickListener(ItemClickListener clickListener) {
		this.onItemClickListener = clickListener;
	}

	/**
	 * ItemClickListener的get方法,由子类自行实现view的点击事件
	 */
	public ItemClickListener getOnItemClickListener() {
		return this.onItemClickListener;
	}

	/**
	 * 自定义ViewHolder
	 */
	public class BaseViewHolder extends RecyclerView.ViewHolder {
		// 该项布局中的控件
		protected TextView noMoreView;

		public BaseViewHolder(View view) {
			super(view);
			// Row layouts without a tvNoMore view leave this null. Only the footer branch of
			// bindViewHolder reads it.
			noMoreView = view.findViewById(R.id.tvNoMore);
		}
	}
}
