/*
 * Shows a centered dialog listing four fixed problem categories for reporting a mistake. The
 * constructor fills the category list, and initView configures the window and binds an inner
 * BaseAdapter over that list. Tapping a row passes its text to the registered
 * OnMistakeItemClickListener, if one is set, and closes the dialog. No presenter is used.
 */
package com.gardavio.eng100.word.pro;

import android.content.Context;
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

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.ui.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectMistakesDialog extends BaseDialog {
    /**
     * Fixed labels in display order; row positions index straight into this list.
     */
    private List<String> mistakeItems = new ArrayList<>();
    private ListView mistakesListView;
    private OnMistakeItemClickListener mistakeItemClickListener;

    public SelectMistakesDialog(Context context) {
        super(context);
        mistakeItems.clear();
        mistakeItems.add("词性或释义问题");
        mistakeItems.add("发音或音标问题");
        mistakeItems.add("例句编辑问题");
        mistakeItems.add("其他问题");
    }

    @Override
    protected void initView() {
        // Window setup: the dialog closes on an outside tap, uses the bottom animator style, is
        // centered and wraps its content width.
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.Dialog_Bottom_Animator;
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        mistakesListView = (ListView) findViewById(com.gardavio.eng100.word.R.id.mistakesList);
        MistakeAdapter adapter = new MistakeAdapter();
        mistakesListView.setAdapter(adapter);
        mistakesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional. Without one the selection is discarded, and the dialog
                // still closes.
                String mistakeItem = mistakeItems.get(position);
                if (mistakeItemClickListener != null) {
                    mistakeItemClickListener.onMistakeSelected(mistakeItem);
                }
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return com.gardavio.eng100.word.R.layout.dailog_mistakes;
    }

    class MistakeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mistakeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mistakeItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(com.gardavio.eng100.word.R.layout.item_mistakes, parent, false);
            }

            MistakeViewHolder viewHolder = this.getViewHolder(convertView);
            viewHolder.contentText.setText(mistakeItems.get(position));
            if (position == mistakeItems.size() - 1) {
                viewHolder.dividerLine.setVisibility(View.GONE);
            } else {
                viewHolder.dividerLine.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Returns the holder stored in the view's tag when present. Otherwise it builds a new one
         * by looking up the label and divider views.
         */
        public MistakeViewHolder getViewHolder(View convertView) {
            MistakeViewHolder holder = (MistakeViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new MistakeViewHolder(convertView);
            }

            return holder;
        }

        class MistakeViewHolder {
            TextView contentText;
            View dividerLine;

            MistakeViewHolder(View view) {
                contentText = (TextView) view.findViewById(com.gardavio.eng100.word.R.id.tvMistakesContent);
                dividerLine = view.findViewById(com.gardavio.eng100.word.R.id.viewLine);
            }
        }
    }

    /**
     * A later call replaces any earlier listener.
     */
    public void setOnMistakeItemClickListener(OnMistakeItemClickListener listener) {
        this.mistakeItemClickListener = listener;
    }

    public interface OnMistakeItemClickListener {
        void onMistakeSelected(String mistake);
    }

    @Override
    public com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter getPresenter() {
        // No presenter needed for simple dialog
        return null;
    }
}
