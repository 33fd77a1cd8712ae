/*
 * Generic list dialog anchored to the screen bottom. A caller supplies items, an ItemAdapter and a
 * click callback, usually through Builder, and a tap hands the item at that position to the
 * callback and closes the dialog. initData clears the window background and title. initView docks
 * the window at the bottom with a slide animation and binds the adapter. The adapter must be set
 * before initView runs, or it throws. The items list is held apart from the adapter, so the two
 * must stay in the same order.
 */
package com.gardavio.eng100.word.pro;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.ui.BaseDialog;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.pro.adapter.ItemAdapter;

import java.util.List;

public class BottomDialog<T> extends BaseDialog {
    private ListView listView;
    private ItemAdapter<T> adapter;
    private List<T> items;
    private OnItemClickListener<T> itemClickListener;

    public BottomDialog(Context context) {
        super(context);
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setAdapter(ItemAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    @Override
    protected void initView() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);
        listView = (ListView) findViewById(R.id.wordListView);
        // Fails at once with an explicit NullPointerException, whose message says the adapter must
        // not be null, rather than showing an empty list.
        if (adapter == null)
            throw new NullPointerException("adapter 不能为null");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener, taps neither report an item nor close the dialog.
                if (itemClickListener != null) {
                    // The item is taken from the list given to setItems, not from the adapter, so
                    // position must mean the same row in both.
                    itemClickListener.onItemClick(items.get(position));
                    dismiss();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_word_bottom;
    }

    @Override
    protected void initData() {
        // A ColorDrawable with no color makes the window background transparent behind the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public WeakViewPresenter createPresenter() {
        return null;
    }

    /**
     * Collects the adapter, items and listener, then build() passes all three to a new dialog
     * created with the given context.
     */
    public static class Builder<T> {
        private ItemAdapter<T> adapter;
        private OnItemClickListener<T> listener;
        private Context context;
        private List<T> items;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder<T> setItems(List<T> items) {
            this.items = items;
            return this;
        }

        public Builder<T> setAdapter(ItemAdapter<T> adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder<T> setListener(OnItemClickListener<T> listener) {
            this.listener = listener;
            return this;
        }

        public BottomDialog build() {
            BottomDialog dialog = new BottomDialog(context);
            dialog.setAdapter(adapter);
            dialog.setOnItemClickListener(listener);
            dialog.setItems(items);
            return dialog;
        }
    }

    /**
     * The callback receives the clicked item itself, not its position.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(T t);
    }
}
