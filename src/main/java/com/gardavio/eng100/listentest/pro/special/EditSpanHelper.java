/*
 * Turns HTML with "###" placeholders into TextView text where each placeholder carries a clickable
 * NumberBadgeSpan, and keeps those spans in order so answers can be shown, updated and read back.
 * Answers stored with putAnswer are looked up by placeholder order while renderHtml builds the
 * spans, so they must be put before rendering to appear. updateSpan and getAnswers then address
 * spans by that same zero-based order. A custom LinkMovementMethod finds the span under a press
 * and hands it to the span's click handling, whose listener is the activity or fragment given to
 * the constructor.
 */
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
import com.gardavio.eng100.base.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.XMLReader;

public class EditSpanHelper {
    private NumberBadgeSpan currentSpan;
    private TextView textView;
    private boolean enabled = false;
    /**
     * Default badge text size, replaced by setTextSize; it only affects spans built by later
     * renderHtml calls.
     */
    private int textSize = AndroidUtils.getDimensionPixelSize(R.dimen.x16);
    private static final String PLACEHOLDER = "###";
    private static final  String TAG_EDIT = "edit";
    /**
     * The leading &nbsp; ensures the output holds a character before the tag, since the span is
     * set on the last character; a placeholder at the very start would otherwise give an empty
     * range.
     */
    private static final String EDIT_HTML = "&nbsp;<"+TAG_EDIT+">&nbsp;";
    private Activity activity;
    private Fragment fragment;
    private int index = 0;
    /**
     * Created once and reused by getSpanRect, so every returned RectF is the same object and is
     * overwritten by the next call; ascent and descent are read from the TextView paint on that
     * first call only.
     */
    private RectF bounds;
    private int ascent;
    private int descent;

    /**
     * Spans in placeholder order; a span's list position equals the index it was given, which
     * updateSpan relies on.
     */
    private List<NumberBadgeSpan> spans;

    public EditSpanHelper(Activity activity,TextView textView){
        this.activity = activity;
        this.textView = textView;
        spans = new ArrayList<>();
    }
    public EditSpanHelper(Fragment fragment,TextView textView){
        this.fragment = fragment;
        this.textView = textView;
        spans = new ArrayList<>();
    }

    /**
     * Keyed by zero-based placeholder index and read only while renderHtml builds spans, so later
     * puts do not change badges already rendered.
     */
    private Map<Integer,String> answers = new HashMap<>();

    public void putAnswer(int index,String answer){
        answers.put(index,answer);
    }
    public void removeAnswer(int index){
        answers.remove(index);
    }
    public void setTextSize(int px){
        textSize = px;
    }

    /**
     * Drops spans from any earlier render, then turns every "###" into EDIT_HTML so Html.fromHtml
     * calls the tag handler once per placeholder; type becomes each new span's selected state.
     */
    public void renderHtml(String html,int type){
        spans.clear();
        this.index = type;
        textView.setMovementMethod(movementMethod);
        Spanned spanned = Html.fromHtml(html.replaceAll(PLACEHOLDER, EDIT_HTML), null, new Html.TagHandler() {
            // Counts per render: the first placeholder gets 0, the second 1, and so on, keying
            // both the answers lookup and the span index.
            int nextIndex = 0;
            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                // Closing tags and other tags are skipped, so each edit tag yields exactly one
                // span.
                if(!tag.equalsIgnoreCase(TAG_EDIT)) return;
                if(!opening) return;
                NumberBadgeSpan span = new NumberBadgeSpan();
                span.setSelectedState(type);
                span.setTextSize(textSize);
                span.setPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x4));
                span.setTextWidth(AndroidUtils.getDimensionPixelSize(R.dimen.x50));
                span.setCircleSize(AndroidUtils.getDimensionPixelSize(R.dimen.x20));
                span.setVisible(enabled);
                String answer = answers.get(nextIndex);
                // A missing or empty answer gives a blank badge at the default x50 width.
                if(TextUtils.isEmpty(answer)){
                    span.setText("");
                }else{
                    span.setText(answer);
                    Paint paint = span.getPaint();
                    // The answer is cut with an ellipsis to the span's total width, and the
                    // measured width plus x8 widens the badge only when it exceeds the current
                    // width; if x50 is 50px and x8 is 8px, a 60px text gives 68 and replaces 50,
                    // while a 30px text gives 38 and 50 stays.
                    answer = TextUtils.ellipsize(answer,(TextPaint) paint,span.getTotalWidth(), TextUtils.TruncateAt.END).toString();
                    int width = (int)paint.measureText(answer,0,answer.length()) +
                            AndroidUtils.getDimensionPixelSize(R.dimen.x8);
                    if(width>span.getTextWidth()){
                        span.setTextWidth(width);
                    }
                }
                // The activity is checked before the fragment; if neither implements the listener,
                // rendering throws, so the hosting screen must implement it.
                if(activity instanceof NumberBadgeSpan.OnBadgeClickListener){
                    span.setOnClickListener((NumberBadgeSpan.OnBadgeClickListener) activity);
                }else  if(fragment instanceof NumberBadgeSpan.OnBadgeClickListener){
                    span.setOnClickListener((NumberBadgeSpan.OnBadgeClickListener) fragment);
                }else{
                    throw new IllegalArgumentException("unImplements ReplaceSpan.OnClickListener");
                }
                span.setIndex(nextIndex++);
                spans.add(span);
                // Covers only the last character, the &nbsp; emitted before the tag, and is
                // exclusive at both ends so text inserted beside it is not absorbed.
                output.setSpan(span, output.length() - 1, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        });
        textView.setText(spanned);
    }

    private LinkMovementMethod movementMethod = new LinkMovementMethod() {

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Only DOWN and UP are examined; coordinates are moved into layout space by removing
            // padding and adding scroll, then mapped to a line and character offset.
            if (action == MotionEvent.ACTION_UP ||action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                NumberBadgeSpan[] link = buffer.getSpans(off, off, NumberBadgeSpan.class);
                // No badge at the offset returns false so the touch is not consumed; DOWN fires
                // the click, and UP is consumed without a second click.
                if  (link.length == 0){
                    return false;
                }else{
                    if(action == MotionEvent.ACTION_UP ){
                        return true;
                    }else if(action == MotionEvent.ACTION_DOWN){
                        link[0].performClick(widget, buffer,true,x,y,line,off);
                        return true;
                    }
                }
            }
            return false;
        }

    };

    /**
     * Ignores the call when nothing is rendered or the index is out of range; the answers map is
     * not updated, so a later renderHtml uses its own values. invalidate forces a redraw because
     * changing span fields leaves the text unchanged.
     */
    public void updateSpan(String answer,int index,int type){
        if(textView == null) return;
        if(spans == null || spans.size()== 0) return;
        if(index <0 || index>spans.size()-1) return;
        NumberBadgeSpan span = spans.get(index);
        span.setText(answer);
        span.setPressedState(type);
        textView.invalidate();
    }

    /**
     * Top and bottom come from the start offset's line: with baseline 100, ascent -20 and descent
     * 5, top is 80 and bottom 105; left and right come from the horizontal positions of start and
     * end.
     */
    public RectF getSpanRect(NumberBadgeSpan span) {
        Layout layout = textView.getLayout();
        Spannable text = (Spannable) textView.getText();
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);
        int sl = layout.getLineForOffset(start);
        layout.getLineForOffset(end);
        if (bounds == null) {
            bounds = new RectF();
            Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
            ascent = (int) fm.ascent;
            descent = (int) fm.descent;
        }
        float left;
        float right;
        float top = layout.getLineBaseline(sl) + ascent;
        float bottom = layout.getLineBaseline(sl) + descent;
        left = layout.getPrimaryHorizontal(start);
        right = layout.getSecondaryHorizontal(end);

        bounds.left = left;
        bounds.right = right;
        bounds.top = top;
        bounds.bottom = bottom;
        return bounds;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Read when spans are built, so it sets visibility only for spans from later renderHtml calls.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Builds a new list of badge texts in placeholder order, reflecting updateSpan changes rather
     * than the answers map.
     */
    public List<String> getAnswers(){
        List<String> answers = new ArrayList<>();
        for(int i=0;i<spans.size();i++){
            answers.add(spans.get(i).getText());
        }
        return answers;
    }

    public NumberBadgeSpan getCurrentSpan() {
        return currentSpan;
    }
}
