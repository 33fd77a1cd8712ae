/*
 * Shows a sentence as tappable tokens and draws correction marks over them. buildWordList turns
 * comma-separated entries of the form "index:op[:text]" into wordList, where op is D, U, IB or IA.
 * setText splits the text into tokens, builds wordInfos and copies those labels onto the tokens by
 * index, so buildWordList must run first. A tap sets selectedIndex through a ClickableSpan. The
 * mark methods and setAnswerWord then rewrite the selected token's label, updateAnswer mirrors it
 * into wordList, and onDraw paints each label as a strike line, a boxed replacement under the
 * word, or a caret with a box before or after the word.
 */
package com.gardavio.eng100.listentest.pro.special;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.listentest.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyTestView extends AppCompatTextView {
    /**
     * Raw text from the last setText; every token offset in wordInfos is an index into this value.
     */
    private CharSequence text;
    /**
     * One item per token, in text order. The list index equals the item's type, count is the start
     * offset, position is the end offset and title is the token text. Rebuilt on every setText.
     */
    private List<AnswerItem> wordInfos;
    private SpannableString spannable;
    private BackgroundColorSpan selectSpan;

    private int labelOffset = AndroidUtils.getDimensionPixelSize(R.dimen.x4);
    private int labelPadding = AndroidUtils.getDimensionPixelSize(R.dimen.x3);
    private int hintPadding = AndroidUtils.getDimensionPixelSize(R.dimen.x4);
    private int arrowSize = AndroidUtils.getDimensionPixelSize(R.dimen.x6);
    private int highlightInset = AndroidUtils.dpToPx(1);
    /**
     * Background for selected and marked tokens. onDraw overwrites it with the red or green tint
     * whenever it reaches a token whose selected is 0 or 1.
     */
    private int selectBackColor = Color.parseColor("#22ffa800");
    private int GreenBackColors = Color.parseColor("#3363c0a4");
    private int RedBackColors = Color.parseColor("#33ff5959");
    private int GreenTextColors = Color.parseColor("#2eac86");
    private int lightGreenTextColors = Color.parseColor("#63c0a4");
    private int RedTextColors = Color.parseColor("#ff5959");
    private int textColor = Color.parseColor("#333333");
    private int lightGreenLineColor = Color.parseColor("#63c0a4");
    private int RedColor = Color.parseColor("#ff5959");
    private int labelTextSize = AndroidUtils.getDimensionPixelSize(R.dimen.x13);
    /**
     * Token index of the last tapped word, or -1 when nothing is selected. Every mark method does
     * nothing while it is -1.
     */
    private int selectedIndex = -1;
    /**
     * Answer entries, matched to tokens by the number before the first ':' in their label. At most
     * one entry per token is kept by updateAnswer.
     */
    private List<AnswerItem> wordList = new ArrayList<>();
    private boolean wordClickable = true;
    private TextView.BufferType bufferType;
    /**
     * Trimmed from both ends of a word's selection background and underline, so neighbouring
     * highlights do not touch.
     */
    private float rectInset = AndroidUtils.dpToPx(5);

    public ModifyTestView(Context context) {
        this(context, null);
    }

    public ModifyTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isWordClickable() {
        return wordClickable;
    }

    public void setWordClickable(boolean wordClickable) {
        this.wordClickable = wordClickable;
    }

    public int getSelectIndex() {
        return selectedIndex;
    }

    /**
     * Returns the labels of entries that are complete: deletions, and underline or insert entries
     * that already carry their text.
     */
    public List<String> getExecuteList() {
        List<String> arr = new ArrayList<>();
        for (AnswerItem item : wordList) {
            String label = item.getLabel();
            if (!TextUtils.isEmpty(label)) {
                String[] array = label.split(":");
                // split drops trailing empty fields, so "3:D:" gives ["3","D"] and is kept. "5:U"
                // gives ["5","U"] and is skipped. "5:U:are" has a third field and is kept.
                if (TextUtils.isEmpty(array[1]) || "D".equals(array[1]))
                    arr.add(label);
                else if (array.length > 2 && !TextUtils.isEmpty(array[2]))
                    arr.add(label);
            }
        }
        return arr;
    }

    /**
     * Each comma-separated entry of answer that does not occur in question is appended to
     * question; for a "||" entry, this applies when none of its halves occurs. Each resulting
     * entry becomes an item with selected 1 if the entry, or any of its halves, occurs in answer,
     * and 0 otherwise. Matching compares whole entries and halves. Example: question "3:D:,7:U:are" and answer
     * "3:D:,5:IB:on||4:IA:on" give "3:D:" (1), "7:U:are" (0) and "5:IB:on||4:IA:on" (1). Call this
     * before setText, because getWordPos copies these labels onto the tokens. Repeated calls
     * append without clearing.
     */
    public void buildWordList(String question, String answer) {
        // First pass: collect answer entries the question lacks, as a comma-joined string.
        String[] array = answer.split(",");
        StringBuilder sb = new StringBuilder();
        for (String w : array) {
            if (!TextUtils.isEmpty(w)) {
                if (w.contains("||")) {
                    String[] alternatives = w.split("\\|\\|");
                    boolean flag = false;
                    for (String alternative : alternatives) {
                        if (!TextUtils.isEmpty(alternative))
                            if (containsEntry(question, alternative))
                                flag = true;
                    }
                    // Only the first half is appended. For "5:IB:on||4:IA:on", only "5:IB:on"
                    // joins the question list, and the second pass still marks it 1 because
                    // containsEntry also matches halves inside answer.
                    if (!flag)
                        sb.append(alternatives[0]).append(",");
                } else {
                    if (!containsEntry(question, w))
                        sb.append(w).append(",");
                }
            }
        }

        // Drops the trailing comma left by the loop. With an empty question the result starts with
        // a comma, such as ",5:IB:on", and the empty first field is skipped below.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            question = question.concat("," + sb.toString());
        }
        List<String> list = Arrays.asList(question.split(","));
        for (String li : list) {
            if (!TextUtils.isEmpty(li)) {
                AnswerItem item = new AnswerItem();
                item.setLabel(li);
                item.setSelected(0);
                if (li.contains("||")) {
                    String[] alternatives = li.split("\\|\\|");
                    boolean flag = false;
                    for (String alternative : alternatives) {
                        if (containsEntry(answer, alternative))
                            flag = true;
                    }
                    if (flag)
                        item.setSelected(1);
                } else if (containsEntry(answer, li))
                    item.setSelected(1);
                wordList.add(item);
            }
        }
    }

    /**
     * True when entry equals a whole comma field of list or one half of a "||" field. For example,
     * "4:IA:on" is found in "3:D:,5:IB:on||4:IA:on". Substrings never match.
     */
    private static boolean containsEntry(String list, String entry) {
        for (String e : list.split(",")) {
            for (String part : e.split("\\|\\|")) {
                if (part.equals(entry))
                    return true;
            }
        }
        return false;
    }

    public void setSelectTextBackColor(int resId) {
        // Takes a color value directly, while the Res variant resolves a resource id. onDraw
        // replaces either value for tokens with selected 0 or 1.
        selectBackColor = resId;
    }

    public void setSelectTextBackColorRes(int resId) {
        selectBackColor = getContext().getResources().getColor(resId);
    }

    private OnItemSelectListener wordClickListener;

    public void setOnWordClickListener(OnItemSelectListener listener) {
        wordClickListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The first super call applies the plain text. The fields below may still be at their
        // defaults if this runs while the superclass constructor is executing.
        super.setText(text, type);
        this.text = text;
        spannable = new SpannableString(this.text);
        this.bufferType = type;
        // LinkMovementMethod is required, or the ClickableSpans never receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        wordInfos = getWordPos();
        // Each token gets its own span covering [count, position). That exact range is what
        // findWordIndex later matches against.
        if (wordClickable) {
            for (int i = 0; i < wordInfos.size(); i++) {
                AnswerItem item = wordInfos.get(i);
                spannable.setSpan(getClickableSpan(), item.getCount(), item.getPosition(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Calls super directly: going through this override would rebuild the spans and recurse
        // without end.
        super.setText(spannable, this.bufferType);
    }

    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        super.setCustomSelectionActionModeCallback(actionModeCallback);
    }

    /**
     * 根据外部答案重置单词信息回显界面
     */
    public void setTestWord(AnswerItem word) {
        // The incoming item's type is used as the token index. wordInfos must already exist, so
        // setText must have run.
        int index = word.getType();
        wordInfos.get(index).setLabel(word.getLabel());
        invalidate();
    }

    public void markDeleted() {
        if (selectedIndex != -1) {
            AnswerItem item = wordInfos.get(selectedIndex);
            // A deletion carries no text. The trailing ':' keeps the same shape that buildWordList
            // and getExecuteList handle, for example "3:D:".
            String hint = selectedIndex + ":D:";
            item.setLabel(hint);
            // Makes this token object the wordList entry for selectedIndex, replacing any older
            // entry for the same index.
            updateAnswer(item);
            invalidate();
        }
    }

    /**
     * 更新答案
     */
    private void updateAnswer(AnswerItem answerItem) {
        // The token object itself is added, so wordList and wordInfos share it afterwards. Later
        // label edits through wordInfos also change the wordList entry.
        int index = indexOfAnswer(selectedIndex);
        if (index != -1)
            wordList.remove(index);
        wordList.add(answerItem);
    }

    /**
     * 根据类型获取对应答案的索引
     */
    public int indexOfAnswer(int selectedIndex) {
        int index = -1;
        for (int i = 0; i < wordList.size(); i++) {
            // Entries are matched by the first field of their label, which is the token index.
            String label = wordList.get(i).getLabel();
            if (!TextUtils.isEmpty(label) && label.split(":")[0].equals(String.valueOf(selectedIndex))) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void markUnderlined() {
        String hint;
        if (selectedIndex != -1) {
            AnswerItem item = wordInfos.get(selectedIndex);
            // Only starts the entry: there is no text, no wordList update and no redraw until
            // setAnswerWord completes it. onDraw draws nothing for a two-field label like "5:U".
            hint = selectedIndex + ":U";
            item.setLabel(hint);
        }
    }

    public void markInsertedAfter() {
        String hint;
        if (selectedIndex != -1) {
            AnswerItem item = wordInfos.get(selectedIndex);
            // Like markUnderlined, this leaves the label unfinished until setAnswerWord adds the
            // text.
            hint = selectedIndex + ":IA";
            item.setLabel(hint);
        }
    }

    public void markInsertedBefore() {
        String hint;
        if (selectedIndex != -1) {
            AnswerItem item = wordInfos.get(selectedIndex);
            // Like markUnderlined, this leaves the label unfinished until setAnswerWord adds the
            // text.
            hint = selectedIndex + ":IB";
            item.setLabel(hint);
        }
    }

    public void setAnswerWord(String label) {
        if (selectedIndex != -1 && !TextUtils.isEmpty(label)) {
            AnswerItem item = wordInfos.get(selectedIndex);
            // An insertion before token 5 equals an insertion after token 4. "5:IB" plus "on"
            // becomes "5:IB:on||4:IA:on", and "4:IA" plus "on" becomes "4:IA:on||5:IB:on". Any
            // other label only gets ":text" added, for example "7:U" becomes "7:U:are".
            if (item.getLabel().contains(":IB"))
                item.setLabel(item.getLabel().concat(":" + label).concat("||").concat((item.getType() - 1) + "").concat(":IA:").concat(label));
            else if (item.getLabel().contains(":IA"))
                item.setLabel(item.getLabel().concat(":" + label).concat("||").concat((item.getType() + 1) + "").concat(":IB:").concat(label));
            else
                item.setLabel(item.getLabel().concat(":" + label));
            updateAnswer(item);
            invalidate();
        }
    }

    public void clearSelectedWord() {
        AnswerItem word;
        String label;
        int index;
        if (selectedIndex != -1) {
            // With an empty wordList, the token's label is left as it is; only the selection is
            // cleared.
            if (wordList.size() > 0) {
                index = indexOfAnswer(selectedIndex);
                if (index != -1)
                    wordList.remove(index);
                word = wordInfos.get(selectedIndex);
                label = "";
                word.setLabel(label);
            }
            selectedIndex = -1;
            invalidate();
        }
    }


    /**
     * Pairs each token from splitWords with its character range. Each search starts where the
     * previous token ended, so repeated words map to successive occurrences.
     */
    private List<AnswerItem> getWordPos() {
        List<String> words = splitWords();
        List<AnswerItem> wordInfoList = new ArrayList<>();
        int rightBoundary = 0;
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            int leftBoundary = text.toString().indexOf(word, rightBoundary);
            rightBoundary = leftBoundary + word.length();
            AnswerItem item = new AnswerItem();
            item.setCount(leftBoundary);
            item.setPosition(rightBoundary);
            item.setType(i);
            item.setTitle(word);
            wordInfoList.add(item);
        }
        // wordList is still null if this runs during the superclass constructor, before field
        // initializers.
        if (wordList != null && wordList.size() > 0) {
            for (AnswerItem answerItem : wordList) {
                String label = answerItem.getLabel();
                if (!TextUtils.isEmpty(label)) {
                    // The first label field must be a valid token index for the current text,
                    // otherwise get throws.
                    AnswerItem item = wordInfoList.get(Integer.parseInt(label.split(":")[0]));
                    item.setLabel(label);
                    item.setSelected(answerItem.getSelected());
                }
            }
        }
        return wordInfoList;
    }

    /**
     * 将单词分割
     */
    private List<String> splitWords() {
        List<String> wordsList;
        if (TextUtils.isEmpty(text.toString())) {
            wordsList = new ArrayList<>();
        } else {
            wordsList = new ArrayList<>();
            // A hyphenated word stays one token, and each comma and period is its own token. Other
            // characters are skipped, so "don't" yields "don" and "t", and "?" yields nothing.
            Matcher matcher = Pattern.compile("(\\w+-\\w+|\\w+)|(,)|(\\.)").matcher(text);
            while (matcher.find())
                wordsList.add(matcher.group(0));
        }
        return wordsList;
    }

    /**
     * 响应触摸并给单词设置颜色
     */
    private ClickableSpan getClickableSpan() {
        // Makes the tap highlight transparent, so only onDraw's own backgrounds show.
        setHighlightColor(getResources().getColor(android.R.color.transparent));
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String title = null;
                try {
                    // LinkMovementMethod selects the tapped span's range before calling onClick,
                    // so the selection bounds here are that token's range.
                    title = getText().subSequence(getSelectionStart(), getSelectionEnd()).toString().trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AnswerItem item = new AnswerItem();
                item.setCount(getSelectionStart());
                item.setPosition(getSelectionEnd());
                item.setTitle(title);
                // A tap that matches no token sets selectedIndex to -1, and the listener receives
                // -1.
                int index = findWordIndex(item);
                item.setType(index);
                selectedIndex = index;
                if (null != wordClickListener)
                    wordClickListener.onItemSelected(index, item);
                invalidate();
            }

            @Override
            public void updateDrawState(TextPaint ds) {

            }
        };
    }

    /**
     * 找到点击单词的index
     */
    private int findWordIndex(AnswerItem item) {
        int index = -1;
        // leftBoundary holds the end offset and rightBoundary the start offset. They are compared
        // with position and count respectively, so both range ends and the title must agree.
        int leftBoundary = item.getPosition();
        int rightBoundary = item.getCount();
        String title = item.getTitle();
        for (int i = 0; i < wordInfos.size(); i++) {
            AnswerItem wordPos = wordInfos.get(i);
            if (leftBoundary == wordPos.getPosition() && rightBoundary == wordPos.getCount()) {
                if (!TextUtils.isEmpty(title) && title.equals(wordPos.getTitle())) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // Marks are painted after super.onDraw, so they appear over the text.
        super.onDraw(canvas);
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(AndroidUtils.dpToPx(1));
        linePaint.setColor(textColor);
        TextPaint tp = new TextPaint(paint);
        tp.setColor(GreenTextColors);
        tp.setTextSize(labelTextSize);
        for (int i = 0; i < wordInfos.size(); i++) {
            AnswerItem item = wordInfos.get(i);
            String label = item.getLabel();
            String title = item.getTitle();
            int selected = item.getSelected();
            int index = item.getType();
            int startIndex = item.getCount();
            int endIndex = item.getPosition();
            Layout layout = getLayout();
            Rect bounds = new Rect();
            // Bounds of the layout line that holds the token's first character. Boxes are clamped
            // to this line's horizontal extent.
            layout.getLineBounds(layout.getLineForOffset(startIndex), bounds);
            // Red marks an entry found only in the question (0), and green marks one also in the
            // answer (1). Any other value keeps the colors from the previous token.
            if (selected == 0) {
                linePaint.setColor(RedColor);
                tp.setColor(RedTextColors);
                selectBackColor = RedBackColors;
            } else if (selected == 1) {
                linePaint.setColor(lightGreenLineColor);
                tp.setColor(lightGreenTextColors);
                selectBackColor = GreenBackColors;
            }
            // These x positions are relative to the layout, which is why the drawing code below
            // adds the left padding.
            float startX = layout.getPrimaryHorizontal(startIndex);
            float endX = layout.getSecondaryHorizontal(endIndex);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            int bottomY = bounds.bottom;
            int topY = bounds.top;
            int leftX = bounds.left;
            int rightX = bounds.right;
            // The selected token always gets a background. The branches below add one for marked
            // tokens only when they are not selected, so none is drawn twice.
            if (item.getType() == selectedIndex)
                drawSelectionBackground(canvas, bounds, title, startX, endX);
            if (!TextUtils.isEmpty(label)) {
                // For paired insert labels, only the part before "||" is drawn.
                if (label.contains("||"))
                    label = label.trim().split("\\|\\|")[0];
                String[] array = label.split(":");
                // Underline with replacement text: a box centered under the word that shows the
                // text, plus a line under the word.
                if ("U".equals(array[1]) && array.length > 2) {
                    String type = array[2];
                    if (selectedIndex != index)
                        drawSelectionBackground(canvas, bounds, title, startX, endX);
                    // The replacement text is cut with an ellipsis to the x160 width before it is
                    // measured.
                    String string = TextUtils.ellipsize(type, tp, AndroidUtils.getDimensionPixelSize(R.dimen.x160), TextUtils.TruncateAt.END).toString();
                    int particialIncrement = (int) tp.measureText(string, 0, string.length());
                    float rectLeft = (endX - startX) / 2 - particialIncrement / 2f + startX + labelPadding + getPaddingLeft() / 2f;
                    float rectRight = (endX - startX) / 2 + particialIncrement / 2f + startX + labelPadding * 2 + labelPadding + getPaddingRight() / 2f;
                    float rectTop = topY + labelOffset + (fontMetrics.bottom - fontMetrics.top) + getPaddingTop();
                    float rectBottom = rectTop + labelPadding * 2 + (fontMetrics.bottom - fontMetrics.top);
                    RectF bound = new RectF();
                    // If the box overflows the line on the left, it is moved to start at the line
                    // edge. If it overflows on the right, it is moved to end there. Its width
                    // stays the same.
                    if (rectLeft >= leftX && rectRight <= rightX) {
                        bound.left = rectLeft;
                        bound.right = rectRight;
                        bound.top = rectTop;
                        bound.bottom = rectBottom;
                    } else if (rectLeft < leftX) {
                        bound.left = leftX;
                        bound.right = leftX + rectRight - rectLeft;
                        bound.top = rectTop;
                        bound.bottom = rectBottom;
                    } else if (rectRight > rightX) {
                        bound.left = rectLeft - (rectRight - rightX);
                        bound.right = rightX;
                        bound.top = rectTop;
                        bound.bottom = rectBottom;
                    }
                    canvas.drawRoundRect(bound, AndroidUtils.dpToPx(5), AndroidUtils.dpToPx(5), linePaint);
                    canvas.drawText(string, bound.left + labelPadding, rectBottom - labelPadding + (tp.descent() + tp.ascent()) / 2, tp);
                    // The underline sits one font height below the line top and is shortened by
                    // rectInset at each end.
                    canvas.drawLine(getPaddingLeft() + startX + rectInset, topY + (fontMetrics.bottom - fontMetrics.top) + getPaddingTop(), getPaddingLeft() + endX - rectInset, topY + (fontMetrics.bottom - fontMetrics.top) + getPaddingTop(), linePaint);
                } else if ("IB".equals(array[1]) && array.length > 2) {
                    String type = array[2];
                    if (selectedIndex != index)
                        drawSelectionBackground(canvas, bounds, title, startX, endX);
                    String string = TextUtils.ellipsize(type, tp, AndroidUtils.getDimensionPixelSize(R.dimen.x160), TextUtils.TruncateAt.END).toString();
                    int particialIncrement = (int) tp.measureText(string, 0, string.length());
                    // Caret apex one arrowSize left of the word start. The two strokes below run
                    // down to either side, forming a '^' with the box underneath.
                    float lineTopX = startX - arrowSize + getPaddingLeft();
                    float lineTopY = topY + (fontMetrics.bottom - fontMetrics.top) - labelOffset + getPaddingTop();
                    float leftArrowX = lineTopX - arrowSize;
                    float leftArrowY = lineTopY + arrowSize;
                    float rightArrowX = lineTopX + arrowSize;
                    float rightArrowY = lineTopY + arrowSize;
                    float rectLeft = lineTopX - particialIncrement / 2f - labelPadding;
                    float rectRight = rectLeft + particialIncrement + labelPadding * 2;
                    float rectTop = leftArrowY + labelOffset;
                    float rectBottom = rectTop + labelPadding * 2 + (fontMetrics.bottom - fontMetrics.top);
                    canvas.drawLine(lineTopX, lineTopY, leftArrowX, leftArrowY, linePaint);
                    canvas.drawLine(lineTopX, lineTopY, rightArrowX, rightArrowY, linePaint);
                    RectF bound = new RectF();
                    if (rectLeft >= leftX && rectRight <= rightX) {
                        bound.left = rectLeft;
                        bound.right = rectRight;
                        bound.top = rectTop;
                        bound.bottom = rectBottom;
                    } else if (rectLeft < leftX) {
                        bound.left = lineTopX;
                        bound.right = lineTopX + rectRight - rectLeft;
                        bound.top = rectTop;
                        bound.bottom = rectBottom;
                    } else if (rectRight > rightX) {
                        bound.left = rightX - (rectRight - rectLeft);
                        bound.right = rightX;
                        bound.top = rectTop;
                        bound.bottom = rectBottom;
                    }
                    canvas.drawRoundRect(bound, AndroidUtils.dpToPx(5), AndroidUtils.dpToPx(5), linePaint);
                    canvas.drawText(string, bound.left + labelPadding, bound.bottom - labelPadding
                            + (tp.descent() + tp.ascent()) / 2, tp);
                } else if ("IA".equals(array[1]) && array.length > 2) {
                    String type = array[2];
                    if (selectedIndex != index)
                        drawSelectionBackground(canvas, bounds, title, startX, endX);
                    // The ellipsize limit is the main text size times the character count, a width
                    // that usually fits the smaller label text.
                    float increment = paint.getTextSize() * type.length();
                    String string = TextUtils.ellipsize(type, tp, increment, TextUtils.TruncateAt.END).toString();
                    int particialIncrement = (int) tp.measureText(string, 0, string.length());
                    // Caret apex one arrowSize right of the word end, mirroring the IB case.
                    float lineTopX = endX + arrowSize + getPaddingLeft();
                    float lineTopY = topY + (fontMetrics.bottom - fontMetrics.top) - labelOffset + getPaddingTop();
                    float leftArrowX = lineTopX - arrowSize;
                    float leftArrowY = lineTopY + arrowSize;
                    float rightArrowX = lineTopX + arrowSize;
                    float rightArrowY = lineTopY + arrowSize;
                    float rectLeft = lineTopX - particialIncrement / 2f - labelPadding;
                    float rectRight = rectLeft + particialIncrement + labelPadding * 2;
                    float rectTop = leftArrowY + labelOffset;
                    float rectBottom = rectTop + labelPadding * 2 + (fontMetrics.bottom - fontMetrics.top);
                    canvas.drawLine(lineTopX, lineTopY, leftArrowX, leftArrowY, linePaint);
                    canvas.drawLine(lineTopX, lineTopY, rightArrowX, rightArrowY, linePaint);
                    RectF bound = new RectF();
                    if (rectLeft >= leftX && rectRight <= rightX) {
                        bound.left = rectLeft;
                        bound.right = rectRight;
                        bound.top = rectTop;
                        bound.bottom = rectBottom;
                    } else if (rectLeft < leftX) {
                        bound.left = leftX;
                        bound.right = leftX + rectRight - rectLeft;
                        bound.top = rectTop;
                        bound.bottom = rectBottom;
                    } else if (rectRight > rightX) {
                        // On right overflow, the box ends at the caret apex.
                        bound.left = lineTopX - (rectRight - rectLeft);
                        bound.right = lineTopX;
                        bound.top = rectTop;
                        bound.bottom = rectBottom;
                    }
                    canvas.drawRoundRect(bound, AndroidUtils.dpToPx(5), AndroidUtils.dpToPx(5), linePaint);
                    canvas.drawText(type, bound.left + labelPadding, rectBottom - labelPadding
                            + (tp.descent() + tp.ascent()) / 2, tp);
                } else if ("D".equals(array[1])) {
                    if (selectedIndex != index)
                        drawSelectionBackground(canvas, bounds, title, startX, endX);
                    // A strike line at half the font height below the line top, extending
                    // labelOffset beyond the word on each side.
                    canvas.drawLine(startX + getPaddingLeft() - labelOffset, topY + (fontMetrics.bottom - fontMetrics.top) / 2 + getPaddingTop(), endX + getPaddingLeft() + labelOffset, topY + (fontMetrics.bottom - fontMetrics.top) / 2 + getPaddingTop(), linePaint);
                }
            }
        }
    }

    /**
     * Fills a rounded rectangle one font height tall plus highlightInset above and below, in the
     * current selectBackColor, so its color follows the token being drawn.
     */
    private void drawSelectionBackground(Canvas canvas, Rect bound, String title, float startX, float endX) {
        int top = bound.top;
        Paint backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(selectBackColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        TextPaint textPaint = getPaint();
        textPaint.measureText(title);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        RectF rect = new RectF(getPaddingLeft() + startX + rectInset, top - highlightInset + getPaddingTop(), getPaddingLeft() + endX - rectInset, top + (fontMetrics.bottom - fontMetrics.top) + highlightInset + getPaddingTop());
        canvas.drawRoundRect(rect, AndroidUtils.dpToPx(5), AndroidUtils.dpToPx(5), backgroundPaint);
    }

    /**
     * Returns the layout bounds of the line containing the character at offset, the same lookup
     * onDraw performs inline.
     */
    private Rect getLineBounds(int offset) {
        Layout layout = getLayout();
        Rect bounds = new Rect();
        layout.getLineBounds(layout.getLineForOffset(offset), bounds);
        return bounds;
    }

}
