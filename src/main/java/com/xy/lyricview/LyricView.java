/*
 * Draws time-tagged text lines centred vertically, with the current line in the highlight colour
 * and the rest in the hint colour. setLyric parses the tags into two parallel lists sorted by
 * time. setCurrentTimeMillis or scrollToTime then makes current the last line whose time has been
 * reached. A vertical drag of more than half a line moves the text by dragOffset. On release, the
 * line nearest the centre becomes current and is reported with its time through onPlayerClicked. A
 * release without a drag calls onLyricClicked instead, and progress updates are ignored during a
 * drag.
 */
package com.xy.lyricview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 歌词（原文）显示：每行可带 [mm:ss.xx] 时间，当前播放行高亮并居中；
 * 上下拖动后松手，从居中那一行开始播放（onPlayerClicked），轻点则 onLyricClicked
 */
public class LyricView extends View {

    public interface OnPlayerClickListener {
        void onPlayerClicked(long progress, String content);

        void onLyricClicked();
    }

    /**
     * Matches one [m:ss] tag with an optional fraction after "." or ":". For example, [01:02.5]
     * gives groups 01, 02 and 5.
     */
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]");

    /**
     * Parallel with lines: index i holds the start time in ms of the text at lines[i], in
     * ascending time order.
     */
    private final List<Long> times = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int hintColor = Color.GRAY;
    private int highLightColor = Color.WHITE;
    /**
     * Index of the line drawn at the vertical centre when no drag moves the text.
     */
    private int currentLine;
    /**
     * Finger travel in px since the touch went down; positive moves the text down.
     */
    private float dragOffset;
    private float downY;
    private boolean dragging;
    private OnPlayerClickListener listener;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setHintColor(int color) {
        hintColor = color;
        invalidate();
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
        invalidate();
    }

    public void setOnPlayerClickListener(OnPlayerClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置歌词文字；没有时间标签的行按顺序排在前一行的时间上
     */
    public void setLyric(String lyric) {
        reset();
        long last = 0;
        // A null lyric throws NullPointerException here, after reset has already cleared the old
        // text.
        for (String line : lyric.split("\n")) {
            Matcher m = TIME.matcher(line);
            List<Long> lineTimes = new ArrayList<>();
            int end = 0;
            // Reads only tags that follow one another from the start of the line.
            // "[00:01][00:05]hi" gives two times for "hi", and a tag after any text stays part of
            // the text.
            while (m.find() && m.start() == end) {
                // The fraction is padded and cut to three digits so it reads as ms: "5" gives 500,
                // "50" gives 500, "123" gives 123.
                String fraction = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
                // For example, [01:02.5] is 60000 + 2000 + 500 = 62500 ms.
                lineTimes.add(Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000 + Long.parseLong(fraction));
                end = m.end();
            }
            String text = line.substring(end).trim();
            // An untagged line, blank ones included, takes the time last added, or 0 before any
            // tag.
            if (lineTimes.isEmpty()) {
                lineTimes.add(last);
            }
            for (Long time : lineTimes) {
                // Insertion sort: the new entry goes after every entry with an equal or earlier
                // time, so lines sharing a time keep their file order.
                int i = 0;
                while (i < times.size() && times.get(i) <= time) {
                    i++;
                }
                times.add(i, time);
                lines.add(i, text);
                last = time;
            }
        }
        invalidate();
    }

    /**
     * 播放进度更新：高亮当前行
     */
    public void setCurrentTimeMillis(long time) {
        // While a drag is in progress the finger sets the position. The first update after release
        // takes over again.
        if (!dragging) {
            scrollToTime(time);
        }
    }

    /**
     * 直接定位到 time 所在的行
     */
    public void scrollToTime(long time) {
        int line = 0;
        for (int i = 0; i < times.size(); i++) {
            if (times.get(i) <= time) {
                line = i;
            }
        }
        currentLine = line;
        // Drops any drag offset so the chosen line sits exactly at the centre.
        dragOffset = 0;
        invalidate();
    }

    /**
     * 清空歌词
     */
    public void reset() {
        times.clear();
        lines.clear();
        currentLine = 0;
        dragOffset = 0;
        dragging = false;
        invalidate();
    }

    /**
     * Each line takes twice the text size: at 16sp and scaledDensity 2, that is 64 px.
     */
    private float lineHeight() {
        return paint.getTextSize() * 2;
    }

    /**
     * Line nearest the centre during a drag. Dragging down 100 px with 64 px lines moves
     * round(-1.56) = -2 lines back, clamped to the list. An empty list gives 0.
     */
    private int centerLine() {
        int line = currentLine + Math.round(-dragOffset / lineHeight());
        return Math.max(0, Math.min(lines.size() - 1, line));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        int highlighted = dragging ? centerLine() : currentLine;
        for (int i = 0; i < lines.size(); i++) {
            // Line i sits (i - currentLine) line heights from the centre, moved by the drag
            // offset. y is the text baseline.
            float y = centerY + (i - currentLine) * lineHeight() + dragOffset;
            // Skips lines lying more than one line height outside the view.
            if (y < -lineHeight() || y > getHeight() + lineHeight()) {
                continue;
            }
            paint.setColor(i == highlighted ? highLightColor : hintColor);
            canvas.drawText(lines.get(i), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true here lets this view receive the MOVE and UP events of the same
                // gesture.
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only when there is text and the finger has moved more than half a
                // line, 32 px with 64 px lines. Once started, any travel moves the text.
                if (!lines.isEmpty() && (dragging || Math.abs(event.getY() - downY) > lineHeight() / 2)) {
                    dragging = true;
                    dragOffset = event.getY() - downY;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // centerLine is read before dragOffset is cleared, since it is computed from
                    // the offset.
                    int line = centerLine();
                    dragging = false;
                    currentLine = line;
                    dragOffset = 0;
                    invalidate();
                    if (listener != null) {
                        // A drag needs a non-empty list and reset ends it, so line is a valid
                        // index here.
                        listener.onPlayerClicked(times.get(line), lines.get(line));
                    }
                } else if (listener != null) {
                    // A tap without a drag calls performClick and then onLyricClicked. With no
                    // listener, a tap does nothing.
                    performClick();
                    listener.onLyricClicked();
                }
                return true;
            // A cancelled gesture drops the drag without choosing a line or calling the listener.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
