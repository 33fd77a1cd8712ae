/*
 * Turns a passage into a `TextView` of tappable word spans. `doFillBlank` splits the text into
 * tokens, replaces each with an HTML edit tag, and while parsing attaches one `ReplaceModifySpan`
 * per tag in order, collected in `mSpans`. A custom movement method routes a touch-down on a span
 * to its `onClick`, which calls back into the hosting Activity or Fragment. `setSpanChecked`,
 * `setData` and `getMyAnswer` then work on spans by index, which equals the token's position.
 */
package com.gardavio.eng100.listentest.pro.special;

import android.app.Activity;
import android.app.Fragment;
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

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

/**
 * 将文章中的单词替换为可点击修改的 Span
 */
public class SpansModifyManager {
	private TextView mTv;
	private Activity mActivity;
	private ReplaceModifySpan mCheckedSpan;
	private Fragment mFragment;

	/**
	 * The index in this list equals the span's serial number and its token position from the last
	 * `doFillBlank`.
	 */
	private List<ReplaceModifySpan> mSpans;

	private static final String FILL_TAG_NAME = "edit";
	/**
	 * The non-breaking spaces around each tag stand in for the spaces removed later, keeping
	 * tokens visually apart.
	 */
	private static final String FILL_TAG = "&nbsp;<edit>&nbsp;";
	private static final String FILL_TAG_ONE = "<br>&emsp;";

	/**
	 * Keyed by token position; `doFillBlank` overwrites keys from 0 upward but leaves higher keys
	 * from earlier calls in place.
	 */
	private Map<Integer, String> textMap = new HashMap<>();

	private int fontSize = UIUtils.getDimens(R.dimen.x16);

	public SpansModifyManager(Activity ac, TextView tv) {
		this.mActivity = ac;
		this.mTv = tv;
		this.mSpans = new ArrayList<>();
	}

	public SpansModifyManager(Fragment fragment, TextView tv) {
		this.mFragment = fragment;
		this.mTv = tv;
		this.mSpans = new ArrayList<>();
	}

	public void addText(final int postion, final String text) {
		textMap.put(postion, text);
	}

	public void remove(final int index) {
		textMap.remove(index);
	}


	public void setFontSize(int size) {
		this.fontSize = size;
	}

	/**
	 * The groups match a hyphenated word, a plain word, a comma or a period; any other character,
	 * such as an apostrophe, stays as raw text between spans.
	 */
	private static final String pattern = "(\\w+-\\w+|\\w+)|(,)|(\\.)";

	public void doFillBlank(String examStr) {

		// Example: "Hi, there." yields Hi, the comma, there and the period at positions 0 to 3.
		Pattern r = Pattern.compile(pattern);
		Matcher m = r.matcher(examStr);
		int position = 0;
		while (m.find()) {
			String s = m.group();
			textMap.put(position, s);
			position++;
		}

		mSpans.clear();
		mTv.setMovementMethod(Method);
		// With every space removed, gaps come only from the `&nbsp;` entities, and each token is
		// replaced by an empty edit tag whose span shows the text.
		examStr = examStr.replaceAll(pattern, FILL_TAG).replaceAll(" ", "");
		LogUtils.i("examStr", examStr);
		Spanned htmlText = Html.fromHtml(examStr, null, new Html.TagHandler() {
			// Counts opening edit tags, so the n-th tag gets the n-th token from `textMap`.
			int postion = 0;

			public void handleTag(boolean opening,
                                  String tag,
                                  Editable output,
                                  XMLReader xmlReader) {
				if (tag.equalsIgnoreCase(FILL_TAG_NAME) && opening) {
					TextPaint paint = new TextPaint(mTv.getPaint());
					ReplaceModifySpan span = new ReplaceModifySpan();
					span.setTextPaint(paint);
					String text = textMap.get(postion);
					// A missing token becomes empty text, since the span reads its content's
					// length during layout.
					if (TextUtils.isEmpty(text)) {
						span.setText("");
					} else {
						span.setText(text);
					}
					span.setSerialNum(postion);
					// The Activity is checked first; if neither host implements the listener,
					// parsing fails with `IllegalArgumentException`.
					if (mActivity instanceof ReplaceModifySpan.OnClickListener) {
						span.setOnClickListener((ReplaceModifySpan.OnClickListener) mActivity);
					} else if (mFragment instanceof ReplaceModifySpan.OnClickListener) {
						span.setOnClickListener((ReplaceModifySpan.OnClickListener) mFragment);
					} else {
						throw new IllegalArgumentException(
								"unImplements ReplaceSpan.OnClickListener");
					}
					mSpans.add(span);
					postion++;
					LogUtils.i("Editable", "start:" + (output.length() - 1) + "end:" + output.length());
					// At the opening tag, the output ends with the preceding `&nbsp;`, so the span
					// replaces that one character.
					output.setSpan(span, output.length() - 1, output.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		});
		mTv.setText(htmlText);
	}

	private LinkMovementMethod Method = new LinkMovementMethod() {
		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
			int action = event.getAction();

			// Both down and up over a span are consumed, but the click fires only on down.
			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts view coordinates to layout coordinates by removing padding and adding
				// scroll.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				ReplaceModifySpan[] link = buffer.getSpans(off, off,
						ReplaceModifySpan.class);

				if (link.length != 0) {
					// 仅在按下时分发点击
					if (action == MotionEvent.ACTION_DOWN) {
						link[0].onClick(widget, buffer, true, x, y, line, off);
					}

					return true;
				}

			}

			return false;
		}
	};

	private int mFontT, mFontB;

	private RectF mRf;

	/**
	 * `checkedPos` must be a valid index, because `ArrayList.get` throws otherwise. Only the
	 * checked span gets white text and the highlight color; all others are reset.
	 */
	public void setSpanChecked(int checkedPos) {
		mCheckedSpan = mSpans.get(checkedPos);

		for (int i = 0; i < mSpans.size(); i++) {
			ReplaceModifySpan replaceSpan = mSpans.get(i);

			if (i == checkedPos) {
				replaceSpan.setDrawTextColor(UIUtils.getColor(R.color.white));
				replaceSpan.setDrawBackground(UIUtils.getColor(R.color.btn_bg_color_daylight));
				
				replaceSpan.setSelected(true);
				
			} else {
				replaceSpan.setDrawTextColor(UIUtils.getColor(R.color.text_color_666));
				replaceSpan.setDrawBackground(UIUtils.getColor(R.color.translate));
				
				replaceSpan.setSelected(false);
			}
			
			mTv.invalidate();
		}
	}

	/**
	 * Out-of-range positions are ignored without error.
	 */
	public void setData(String text,int pos,int result) {
		if (mTv == null || mSpans == null || mSpans.size() == 0
				|| pos < 0 || pos > mSpans.size()-1) {
			return;
		}
		ReplaceModifySpan replaceModifySpan = mSpans.get(pos);
		replaceModifySpan.setText(text);
		
		replaceModifySpan.setResult(result);
		
		mTv.invalidate();
		
	}

	/**
	 * Returns the same `RectF` instance on every call, so callers must copy it to keep a value.
	 * Ascent and descent are cached on the first call.
	 */
	public RectF drawSpanRect(ReplaceTestSpan span) {
		Layout layout = mTv.getLayout();
		Spannable spannable = (Spannable) mTv.getText();
		int start = spannable.getSpanStart(span);
		int end = spannable.getSpanEnd(span);
		int line = layout.getLineForOffset(start);
		layout.getLineForOffset(end);
		if (mRf == null) {
			mRf = new RectF();
			Paint.FontMetrics textPaintFm = mTv.getPaint()
					.getFontMetrics();
			mFontT = (int) textPaintFm.ascent;
			mFontB = (int) textPaintFm.descent;
		}
		mRf.left = layout.getPrimaryHorizontal(start);
		mRf.right = layout.getSecondaryHorizontal(end);
		int basey = layout.getLineBaseline(line);
		mRf.top = mFontT + basey;
		mRf.bottom = mFontB + basey;
		return mRf;
	}

	/**
	 * The list follows span order, so index i holds the current text of token i.
	 */
	public List<String> getMyAnswer() {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < mSpans.size(); i++) {
			ReplaceModifySpan span = mSpans.get(i);
			list.add(span.getText());
		}
		return list;
	}

	public ReplaceModifySpan getCheckedReplaceSpan() {
		return mCheckedSpan;
	}
	
}
