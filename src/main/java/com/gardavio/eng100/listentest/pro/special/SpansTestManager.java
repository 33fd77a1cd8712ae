package com.gardavio.eng100.listentest.pro.special;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.XMLReader;

/**
 * 实时更新文本填空题型span的宽度
 */
public class SpansTestManager {
    private static final String SPILT_TAG = "###";//原始文本中的填空题的占位标签
    private static final String FILL_TAG = "&nbsp;<edit>&nbsp;";//先将每个填空替换成标签字符串
    private static final String FILL_TAG_NAME = "edit";//标签的名字
    private Activity mActivity;
    private Fragment mFragment;
    private List<ReplaceTestSpan> mSpans;
    private TextView mTv;
    private int fontSize = UIUtils.getDimens(R.dimen.x16);
    private ReplaceTestSpan mCheckedSpan;
    private boolean isAutoSize = false;
    private int type = 0;
    private Map<Integer, String> textMap = new HashMap<>();//用于自动适应宽度

    public SpansTestManager(Activity ac, TextView tv) {
        mActivity = ac;
        mTv = tv;
        mSpans = new ArrayList<>();
    }

    public SpansTestManager(Fragment fragment, TextView tv) {
        mFragment = fragment;
        mTv = tv;
        mSpans = new ArrayList<>();
    }

    public void addText(int serialNum, String text) {
        textMap.put(serialNum, text);
    }

    public void remove(int serialNum) {
        textMap.remove(serialNum);
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    private RectF mRf;
    private int mFontT, mFontB;

    /**
     * 处理填空题文本
     */

    public void doFillBlank(String examStr, int type) {
        mSpans.clear();
        this.type = type;
        mTv.setMovementMethod(Method);//Textview点击事件需要加上这个
        examStr = examStr.replaceAll(SPILT_TAG, FILL_TAG);

        Spanned sp = Html.fromHtml(examStr, null, new Html.TagHandler() {
            int index = 0;//记录填空的个数

            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                if (tag.equalsIgnoreCase(FILL_TAG_NAME)) {
                    if (opening) { //开始标签的时候再调用，不用结束的时候调用
                        ReplaceTestSpan rp = new ReplaceTestSpan();
                        rp.setType(type);
                        rp.setFontSize(fontSize);
                        rp.setIntervalWidth(UIUtils.getDimens(R.dimen.x4));
                        rp.setLineWidth(UIUtils.getDimens(R.dimen.x50));
                        rp.setSerialWidth(UIUtils.getDimens(R.dimen.x20));
                        rp.setAutoSize(isAutoSize);

                        String currentText = textMap.get(index);//当前填空位置的文本
                        if (TextUtils.isEmpty(currentText)) {
                            rp.setText("");
                        } else {
                            rp.setText(currentText);
                            Paint textPaint = rp.getTextPaint();
                            String ellipsis = TextUtils.ellipsize(currentText, (TextPaint) textPaint, rp.getBlankWidth(), TextUtils.TruncateAt.END).toString();
                            int width = (int) textPaint.measureText(ellipsis, 0, ellipsis.length());
                            width += UIUtils.getDimens(R.dimen.x8);
                            if (width > rp.getLineWidth()) {
                                rp.setLineWidth(width);
                            }
                        }


                        //设置填空的点击回调，由Activity或Fragment实现
                        if (mActivity instanceof ReplaceTestSpan.OnClickListener) {
                            rp.setOnClickListener((ReplaceTestSpan.OnClickListener) mActivity);
                        } else if (mFragment instanceof ReplaceTestSpan.OnClickListener) {
                            rp.setOnClickListener((ReplaceTestSpan.OnClickListener) mFragment);
                        } else {
                            throw new IllegalArgumentException("unImplements ReplaceSpan.OnClickListener");
                        }
                        rp.setSerialNum(index++);
                        mSpans.add(rp);
                        output.setSpan(rp, output.length() - 1, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        });
        mTv.setText(sp);
    }

    public void setData(String text, int index, int result) {
        if (mTv == null || mSpans == null || mSpans.size() == 0 || index < 0 || index > mSpans.size() - 1) {
            return;
        }
        ReplaceTestSpan span = mSpans.get(index);
        span.setText(text);
        span.setResult(result);
        mTv.invalidate();//⚠️重绘
    }

    /**
     * 绘制Span区域
     */
    public RectF drawSpanRect(ReplaceTestSpan span) {
        Layout l = mTv.getLayout();
        Spannable buffer = (Spannable) mTv.getText();
        int start = buffer.getSpanStart(span);
        int end = buffer.getSpanEnd(span);
        int startLine = l.getLineForOffset(start);
        int endLine = l.getLineForOffset(end);
        if (mRf == null) {
            mRf = new RectF();
            Paint.FontMetrics fm = mTv.getPaint().getFontMetrics();
            mFontT = (int) fm.ascent;
            mFontB = (int) fm.descent;
        }
        mRf.left = l.getPrimaryHorizontal(start);
        mRf.right = l.getSecondaryHorizontal(end);
        int baseline = l.getLineBaseline(startLine);
        mRf.top = baseline + mFontT;
        mRf.bottom = baseline + mFontB;
        return mRf;
    }

    public boolean isAutoSize() {
        return isAutoSize;
    }

    public void setAutoSize(boolean autoSize) {
        isAutoSize = autoSize;
    }

    private LinkMovementMethod Method = new LinkMovementMethod() {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ReplaceTestSpan[] link = buffer.getSpans(off, off, ReplaceTestSpan.class);
                if (link.length != 0) { // 在可点击的区域内
                    if (action == MotionEvent.ACTION_UP) {
                    } else if (action == MotionEvent.ACTION_DOWN) {   // 手指按下时触发点击
                        ReplaceTestSpan span = link[0];
                        span.onClick(widget, buffer, true, x, y, line, off);
                    }
                    return true;
                }
            }
            return false;
        }
    };

    public List<String> getMyAnswer() {
        List<String> myAnswerList = new ArrayList<>();
        for (int i = 0; i < mSpans.size(); i++) {
            myAnswerList.add(mSpans.get(i).getText());
        }
        return myAnswerList;
    }

    public ReplaceTestSpan getCheckedReplaceSpan() {
        return mCheckedSpan;
    }
}
