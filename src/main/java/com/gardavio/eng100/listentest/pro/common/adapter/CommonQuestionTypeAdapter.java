/*
 * Supplies rows for an AdapterView, one per CommonQuestionType.TableBean item. getView inflates a
 * row only when no recycled view is given, reuses the row's TypeViewHolder through getViewHolder,
 * then shows the sort number and item name and styles the practice button by whether the item was
 * answered. Taps on the button are passed, with the row position, to the OnItemClickListener set
 * through setOnItemClickListener.
 */
package com.gardavio.eng100.listentest.pro.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.callback.OnItemClickListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.CommonQuestionType;

import java.util.List;

public class CommonQuestionTypeAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, so changes made to it show after the adapter is told
     * its data changed.
     */
    private List<CommonQuestionType.TableBean> items;

    private OnItemClickListener itemClickListener;

    public CommonQuestionTypeAdapter(List<CommonQuestionType.TableBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply positions, so they do not stay tied to an item when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if(view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_question_type, parent, false);
        }
        TypeViewHolder typeViewHolder = getViewHolder(view);
        CommonQuestionType.TableBean tableBean = items.get(position);
        String isAnswered = tableBean.getIsAnswered();
        String itemName = tableBean.getItemName();
        String sortNum = tableBean.getSortNum();
        typeViewHolder.sortNumView.setText(sortNum);
        typeViewHolder.questionItemView.setText(itemName);
        // Boolean.valueOf yields true only for "true" in any letter case; null, empty or other
        // text such as "1" selects the not-yet-practised text and main colour.
        if(Boolean.valueOf(isAnswered)) {
            typeViewHolder.practiceButton.setText("继续练习");
            typeViewHolder.practiceButton.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.btn_bg_color_daylight));
        } else {
            typeViewHolder.practiceButton.setText("同类题练习");
            typeViewHolder.practiceButton.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.app_main_color));
        }

        // A new listener is set on every getView, so a recycled button reports the position it now
        // shows rather than the one it was first inflated for.
        typeViewHolder.practiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
            }
        });
        return view;
    }

    public TypeViewHolder getViewHolder(View view) {
        // The holder rides on the row view's tag: the first call for a view creates and stores it,
        // and later calls on a recycled view reuse it and skip the findViewById lookups.
        TypeViewHolder typeViewHolder = (TypeViewHolder) view.getTag();
        if(typeViewHolder == null) {
            typeViewHolder = new TypeViewHolder(view);
            view.setTag(typeViewHolder);
        }
        return typeViewHolder;
    }

    public class TypeViewHolder {
        private RoundTextView sortNumView;
        private TextView testPointTitleView;
        private TextView questionItemView;
        private RoundTextView practiceButton;

        public TypeViewHolder(View view) {
            sortNumView = view.findViewById(R.id.tvSortNum);
            testPointTitleView = view.findViewById(R.id.tvTestPointTitle);
            questionItemView = view.findViewById(R.id.tvCommonQuestionItem);
            practiceButton = view.findViewById(R.id.btnCommonQuestion);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
