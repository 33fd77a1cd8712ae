/*
 * Bottom-sheet list picker: the caller passes the strings as an "Items" argument, may mark one
 * index and registers a listener, and the dialog reports the tapped position or a cancel.
 * createDialog builds a full-width window at the bottom, initView wires the list and the cancel
 * text, and initData copies the arguments and attaches ItemAdapter, which colors the selected row.
 * A row tap and a cancel-text tap both cancel and dismiss the dialog.
 */
package com.gardavio.eng100.listening.pro.common;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavio.eng100.base.ui.BaseDialogFragment;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.listening.R;

import java.util.ArrayList;

public class SelectItemDialog extends BaseDialogFragment {

	/**
	 * Optional; without it, taps still close the dialog.
	 */
	private OnItemSelectedListener listener;
	private ArrayList<String> items = new ArrayList<>();
	ListView listView;
	TextView cancelText;
	/**
	 * Row to highlight; -1 matches no position, so by default no row is highlighted.
	 */
	private int selectedIndex = -1;

	@Override
	protected Dialog createDialog() {

		Dialog dialog = new Dialog(context, R.style.Dialog_Bottom);
		// An empty ColorDrawable replaces the theme's window background.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //除去title
		dialog.setContentView(R.layout.dialog_select_item);
		dialog.setCanceledOnTouchOutside(true); // 外部点击取消
		// 设置宽度为屏幕的宽度
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.windowAnimations = R.style.Dialog_Bottom_Animator;
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		return dialog;
	}

	@Override
	protected void initView(Dialog dialog) {

		listView = dialog.findViewById(R.id.selectListView);
		cancelText = dialog.findViewById(R.id.tvActionCancel);

		cancelText.setOnClickListener(this);

		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// The listener gets the position, an index into items, before the dialog closes.
				if (listener != null) {
					listener.onItemSelected(position);
				}

				if (getDialog() != null) {
					getDialog().cancel();
				}
				
				dismiss();
			}
		});
	}

	@Override
	protected void initPresenter() {

	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {

	}

	@Override
	protected void initData() {

		Bundle bundle = getArguments();
		if (bundle != null) {

			ArrayList<String> lists = bundle.getStringArrayList("Items");
			// A missing or empty list keeps whatever items already holds.
			if (lists != null && lists.size() != 0) {
				items.clear();
				items.addAll(lists);
			}
		}

		// With more than five items the list height is fixed to the y120 dimension, so the list
		// scrolls instead of growing.
		if (items.size() > 5) {
			listView.getLayoutParams().height = AndroidUtils.getDimensionPixelSize(R.dimen.y120);
		}
		listView.setAdapter(new ItemAdapter());
	}

	/**
	 * Call this before the rows are drawn; getView reads the value, and nothing here redraws rows
	 * when it changes.
	 */
	public void setSelectedIndex(int selectedIndex) {

		this.selectedIndex = selectedIndex;
	}

	@Override
	protected void initListener() {

	}


	@Override
	public void onClick(View v) {

		// Only the cancel text is wired to this handler; it tells the listener onCancel, and every
		// click then cancels and dismisses the dialog.
		switch (v.getId()) {
			case R.id.tvActionCancel:

				if (listener != null) {
					listener.onCancel();
				}
				break;
			default:
				break;
		}

		if (getDialog() != null) {
			getDialog().cancel();
		}
		dismiss();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows one row per string in items and reuses row views through a ViewHolder stored in each
	 * view's tag.
	 */
	class ItemAdapter extends BaseAdapter {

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog, parent, false);
			}

			ViewHolder holder = getHolder(convertView);

			String selectedItem = items.get(position);
			holder.itemText.setText(selectedItem);
			// Both branches set a color, so a recycled row that was once selected loses the
			// highlight.
			if (selectedIndex == position) {
				holder.itemText.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
			} else {
				holder.itemText.setTextColor(AndroidUtils.getColor(R.color.item_black_text_color_daylight));
			}

			return convertView;
		}

		private ViewHolder getHolder(View view) {

			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {

				holder = new ViewHolder(view);
				view.setTag(holder);
			}

			return holder;
		}

		class ViewHolder {
			TextView itemText;

			public ViewHolder(View view) {

				itemText = view.findViewById(R.id.tvAction);
			}
		}
	}

	/**
	 * onItemSelected receives the zero-based row; onCancel is called from the cancel text.
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(int position);
		void onCancel();
	}
}
