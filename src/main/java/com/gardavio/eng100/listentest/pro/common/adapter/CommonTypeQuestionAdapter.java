/*
 * Binds a list of similar-question type rows into list items. Each item shows a sort number, an
 * item name and a practice button whose label and background colour depend on whether the row was
 * already answered. getView recycles inflated rows and reaches their child views through a
 * ViewHolder that getHolder caches in the row's tag. It routes button taps to the listener
 * installed with setOnItemClickListener.
 */
package com.gardavio.eng100.listentest.pro.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.gardavio.eng100.base.listen.OnItemClickListener;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.CommonQuestionType;

import java.util.List;

public class CommonTypeQuestionAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so it must be non-null for getCount and getView; changes to
     * it appear only after the adapter is told its data changed.
     */
    private List<CommonQuestionType.TableBean> commonQuestionTypeList;
    /**
     * Stays null until setOnItemClickListener is called, and until then button taps do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public CommonTypeQuestionAdapter(List<CommonQuestionType.TableBean> commonQuestionTypeList) {
        this.commonQuestionTypeList = commonQuestionTypeList;
    }

    @Override
    public int getCount() {
        return commonQuestionTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        return commonQuestionTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflate only when no recycled row is offered; attachToRoot is false because the parent
        // list attaches the row itself.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_common_question_type, parent, false);
        }
        ViewHolder holder = getHolder(convertView);

        CommonQuestionType.TableBean tableBean = commonQuestionTypeList.get(position);
        String isAnswered = tableBean.getIsAnswered();//是否答过题
        String itemName = tableBean.getItemName();
        String sortNum = tableBean.getSortNum();
        holder.tvSortNum.setText(sortNum);
        holder.tvCommonQuestionItem.setText(itemName);

        // Boolean.valueOf gives true only for the text "true" in any letter case, so null, "1" or
        // any other value counts as not answered.
        boolean answer = Boolean.valueOf(isAnswered);
        // Both branches set text and colour because a recycled row still carries the previous
        // row's state.
        if (answer) {//继续练习
            holder.btnCommonQuestion.setText("继续练习");

            RoundViewDelegate delegate = holder.btnCommonQuestion.getDelegate();
            delegate.setBackgroundColor(UIUtils.getColor(R.color.btn_bg_color_daylight));
        } else {//点击练习
            holder.btnCommonQuestion.setText("同类题练习");

            RoundViewDelegate delegate = holder.btnCommonQuestion.getDelegate();
            delegate.setBackgroundColor(UIUtils.getColor(R.color.app_main_color));
        }

        // A fresh listener is set on every bind so the captured position matches the row now
        // shown; the listener field is read at tap time, so it can be installed after the list is
        // displayed.
        holder.btnCommonQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, position);
            }
        });
        return convertView;
    }

    /**
     * Builds the holder once per inflated view and stores it in the tag, so later binds of the
     * same recycled view skip the findViewById lookups.
     */
    public ViewHolder getHolder(View itemView) {
        ViewHolder holder = (ViewHolder) itemView.getTag();
        if (holder == null) {
            holder = new ViewHolder(itemView);
            itemView.setTag(holder);
        }
        return holder;
    }

    public class ViewHolder {
        private RoundTextView tvSortNum;
        private TextView tvTestPointTitle;
        private TextView tvCommonQuestionItem;
        private RoundTextView btnCommonQuestion;

        public ViewHolder(View itemView) {
            tvSortNum = (RoundTextView) itemView.findViewById(R.id.tvSortNum);
            tvTestPointTitle = (TextView) itemView.findViewById(R.id.tvTestPointTitle);
            tvCommonQuestionItem = (TextView) itemView.findViewById(R.id.tvCommonQuestionItem);
            btnCommonQuestion = (RoundTextView) itemView.findViewById(R.id.btnCommonQuestion);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
