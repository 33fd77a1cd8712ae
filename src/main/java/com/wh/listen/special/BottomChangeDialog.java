/*
 * Shows a full-width picker anchored to the bottom of the screen, listing Parcelable items passed
 * in the arguments, with one row highlighted as selected. initData reads the list and the starting
 * index, then wires an adapter whose row clicks move the highlight and are forwarded to the
 * registered OnChangeListener as onItemSelected. The listener also gets onItemBound for every
 * bound row, because the adapter itself only sets highlight state and leaves row content such as
 * the title to that callback. Choosing a row does not close the dialog; only the cancel area does.
 */
package com.wh.listen.special;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.callback.OnItemClickListener;
import com.gardavio.eng100.base.ui.BaseDialogFragment;
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部选择弹窗
 */
public class BottomChangeDialog<T extends Parcelable> extends BaseDialogFragment {

    private RecyclerView listView;
    private RelativeLayout cancelView;
    private OnChangeListener changeListener;
    private int currentIndex = 0;
    /**
     * Index of the highlighted row. It starts at 0, and Bundle.getInt also returns 0 when no
     * "Position" argument exists, so the first row is highlighted by default.
     */
    private int selectedPosition = 0;
    /**
     * Shared by reference with the adapter built in initData, so rows added here are the rows
     * shown.
     */
    private List<T> items = new ArrayList<>();

    @Override
    protected Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.Dialog_Bottom);
        // A ColorDrawable with no colour makes the window background transparent, so only the
        // layout's own shapes show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        // Android only accepts feature requests before content is set, so this must stay ahead of
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bottom_change);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        //设置弹出动画
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.Dialog_Bottom_Animator;
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // The edited attributes take effect only once they are written back with setAttributes.
        window.setAttributes(wlp);
        return dialog;
    }

    @Override
    protected void initView(Dialog dialog) {
        listView = dialog.findViewById(R.id.listView);
        cancelView = dialog.findViewById(R.id.rlCancel);

        // The fragment itself receives the click; see onClick.
        cancelView.setOnClickListener(this);
    }

    @Override
    protected void restoreState(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing list leaves items empty, which gives an empty picker instead of a crash.
            ArrayList<T> list = arguments.getParcelableArrayList("DataList");
            if (list!=null){
                items.addAll(list);
            }
            selectedPosition = arguments.getInt("Position");
        }

        NoLinearLayoutManager layoutManager = new NoLinearLayoutManager(activity);
        listView.setLayoutManager(layoutManager);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        listView.setItemAnimator(defaultItemAnimator);
        BottomChangeAdapter adapter = new BottomChangeAdapter(activity, items);
        // Row clicks arrive here after the highlight has already moved. They are passed on by
        // index only, so callers map the index back to their own list.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (changeListener != null) {
                    changeListener.onItemSelected(position);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initPresenter() {

    }

    /**
     * Contract for users of the picker. onItemSelected receives the clicked row index, and
     * onItemBound runs on every bind so the caller can fill the row.
     */
    public interface OnChangeListener {
        void onItemSelected(int position);

        void onItemBound(BottomChangeDialog.BottomChangeAdapter.ItemViewHolder holder);
    }

    public void setOnChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; the dialog closes only for the cancel area.
        super.onClick(v);
        if (v.getId() == R.id.rlCancel) {
            dismiss();
        }
    }

    /**
     * This is an inner, non-static class so it can read and write the dialog's selectedPosition
     * and changeListener directly.
     */
    public class BottomChangeAdapter extends BaseRecyclerAdapter<T, BottomChangeAdapter.ItemViewHolder> {

        public BottomChangeAdapter(AppCompatActivity context, List<T> list) {
            super(context, list);
        }

        @Override
        protected void initialize() {

        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_change_adapter, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public boolean hasFooter() {
            return false;
        }

        @Override
        public String getFooterText() {
            return "没有更多";
        }

        /**
         * Runs for each row on every bind, including after notifyDataSetChanged. Highlight, caller
         * content and click handler are therefore all reapplied from the current selectedPosition.
         */
        @Override
        public void onBindItemViewHolder(@NonNull final ItemViewHolder holder, final int position) {
            //处理焦点
            updateFocusState(holder, position);
            if (changeListener != null) {
                changeListener.onItemBound(holder);
            }
            //监听点击
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Store the new selection, then rebind every row so the old row loses its
                    // highlight and this one gains it. For example, clicking row 2 while row 0 is
                    // selected redraws both rows.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (getItemClickListener() != null) {
                        getItemClickListener().onItemClick(view, position);
                    }
                }
            });
        }

        /**
         * Both branches set the background and the icon because row views are recycled. Setting
         * only the selected state would leave a stale check mark on a reused view.
         */
        private void updateFocusState(ItemViewHolder holder, int position) {
            if (position == selectedPosition) {
                holder.itemLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_change_focus_bg));
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.itemLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_change_unfocus_bg));
                holder.checkIcon.setVisibility(View.GONE);
            }
        }

        class ItemViewHolder extends BaseViewHolder {

            TextView title;
            RelativeLayout itemLayout;
            ImageView checkIcon;

            public ItemViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tvGradeType);
                itemLayout = itemView.findViewById(R.id.rlGradeType);
                checkIcon = itemView.findViewById(R.id.imageRightBack);
            }

            /**
             * Returns the item at the holder's current adapter position, or null when the adapter
             * has no list.
             */
            public T getItem() {
                return getItems() == null ? null : getItems().get(getAdapterPosition());
            }
        }
    }
}
