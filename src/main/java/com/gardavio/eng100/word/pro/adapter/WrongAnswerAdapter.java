/*
 * Shows one row per WordTest, taking the row layout from its question type 1 to 7 and marking the
 * user's answer against the correct one. bindWrongAnswerHolder sets the word and detail click, and
 * then the holder's bindQuestion fills the views that type uses: spelled letters, phonetics and
 * audio, meaning text, A/B/C options or a two-part word form. All rows share one slide manager,
 * which is given the row swiped open so that taps and removals can close it. They also share one
 * expandable manager that each holder binds to and toggles on tap. Volume taps and removals go out
 * through a PositionListener as codes 1 and 2.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.UiUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.view.VolumeView;
import com.gardavio.eng100.word.view.WordInputEditView;
import com.gardavio.eng100.word.view.expandable.ExpandableHelper;
import com.gardavio.eng100.word.view.slidelayout.SlideContentLayout;
import com.gardavio.eng100.word.view.slidelayout.SlideItemLayout;
import com.gardavio.eng100.word.view.slidelayout.SlideItemManager;
import com.gardavio.eng100.word.view.slidelayout.SlidingItemListener;

import java.util.List;

public class WrongAnswerAdapter extends BaseRecyclerAdapter {
    /**
     * Shared by every holder: bindQuestion registers each holder with its position, onClick
     * toggles it, and every bind replaces its arrow-icon listener.
     */
    ExpandableHelper.ExpandableManager<WrongAnswerViewHolder> expandableManager = new ExpandableHelper.ExpandableManager();
    /**
     * Shared by every row. A row hands over its layout once it has been swiped open, and a tap on
     * any row or on a remove action calls closeOpenedItem on it.
     */
    private final SlideItemManager slideManager = new SlideItemManager();
    /**
     * Receives code 1 with the adapter position when a volume view is tapped and code 2 when a
     * remove action is tapped; while it is null, neither tap does anything.
     */
    private PositionListener clickListener;

    public WrongAnswerAdapter(List<WordTest> list) {
        super(list);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createWrongAnswerHolder(parent, viewType);
    }

    @Override
    public void bindItemViewHolder(@NonNull BaseViewHolder holder, int position) {
        bindWrongAnswerHolder((WrongAnswerViewHolder) holder, position);
    }

    @Override
    public int getItemType(int position) {
        // The question type doubles as the view type, so rows of one type share recycled holders
        // built from the matching layout.
        return ((WordTest) getData().get(position)).getQuestions();
    }

    public WrongAnswerViewHolder createWrongAnswerHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 1) {
            //拼写单词
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wrong_answer_spell, parent, false);
        } else if (viewType == 2) {
            //单词释义-英选中
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wrong_answer_en_ch, parent, false);
        } else if (viewType == 3) {
            // Types 3, 4, 5 and 6 inflate the same ch_en layout; what differs between them comes
            // only from bindQuestion.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wrong_answer_ch_en, parent, false);
        } else if (viewType == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wrong_answer_ch_en, parent, false);
        } else if (viewType == 5) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wrong_answer_ch_en, parent, false);
        } else if (viewType == 6) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wrong_answer_ch_en, parent, false);
        } else if (viewType == 7) {
            //词汇变形
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wrong_answer_format, parent, false);
        }
        // Every layout must contain consTopView and consRootView, because the holder constructor
        // attaches click handling to both without a null check.
        return new WrongAnswerViewHolder(view);
    }

    @Override
    public boolean hasFooter() {
        // Always asks for a footer row; getNoMoreText supplies its label.
        return true;
    }

    @Override
    public String getNoMoreText() {
        return "没有更多";
    }

    public void bindWrongAnswerHolder(@NonNull WrongAnswerViewHolder holder, int position) {
        WordTest item = (WordTest) getData().get(position);
        String word = item.getWord();
        holder.wordText.setText(word);
        // A new listener on each bind. It reads holder.getAdapterPosition() at click time, so the
        // index stays right after rows above are inserted or removed.
        holder.wordDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnItemClickListener() != null) {
                    getOnItemClickListener().onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        // Passes the holder's current adapter position rather than the position argument;
        // bindQuestion reads the WordTest at that index itself.
        holder.bindQuestion(holder.getAdapterPosition());
    }

    public void setOnClickActionListener(PositionListener listener) {
        clickListener = listener;
    }

    /**
     * One holder class serves all seven layouts. findViewById returns null for views a layout
     * lacks, so bindQuestion touches each view only for the question types that use it.
     * wordEndText and removeAction are checked for null before use.
     */
    class WrongAnswerViewHolder extends BaseViewHolder implements View.OnClickListener, ExpandableHelper.SwipeExpandableItem {

        private final SlideItemLayout slideItemLayout;
        private final SlideContentLayout slideContentLayout;
        private final LinearLayout removeAction;
        private final ConstraintLayout rootView;
        private final ConstraintLayout topView;
        private final TextView wordText;
        private final TextView wordDetailText;
        private final WordInputEditView inputWord;
        private final TextView enPhoneticText;
        private final TextView usaPhoneticText;
        private final TextView partOfSpeechText;
        private final TextView chineseText;
        private final VolumeView volumeView;
        private final TextView optionAText;
        private final TextView optionBText;
        private final TextView optionCText;
        private final TextView wordAboveText;
        private final TextView wordEndText;
        private final TextView selectOneText;
        private final TextView selectTwoText;
        private final ImageView arrowImage;
        /**
         * Inflated width and RIGHT_OF anchor ids of the two word-form text views, saved so that
         * every type 7 bind can restore them.
         */
        private int wordEndWidth;
        private int wordEndRightOf;
        private int wordAboveRightOf;

        public WrongAnswerViewHolder(View itemView) {
            super(itemView);
            slideItemLayout = itemView.findViewById(R.id.slideItemLayout);
            slideContentLayout = itemView.findViewById(R.id.slideContentLayout);
            removeAction = itemView.findViewById(R.id.llActionRemove);
            rootView = itemView.findViewById(R.id.consRootView);
            topView = itemView.findViewById(R.id.consTopView);
            wordText = itemView.findViewById(R.id.tvWord);
            wordDetailText = itemView.findViewById(R.id.tvWordDetail);
            inputWord = itemView.findViewById(R.id.editInputWord);
            enPhoneticText = itemView.findViewById(R.id.tvEnPhoneticSymbols);
            usaPhoneticText = itemView.findViewById(R.id.tvUsaPhoneticSymbols);
            partOfSpeechText = itemView.findViewById(R.id.tvPartOfSpeech);
            chineseText = itemView.findViewById(R.id.tvChinese);
            volumeView = itemView.findViewById(R.id.volumeView);
            optionAText = itemView.findViewById(R.id.tv_optionA);
            optionBText = itemView.findViewById(R.id.tv_optionB);
            optionCText = itemView.findViewById(R.id.tv_optionC);

            wordAboveText = itemView.findViewById(R.id.tvWordAbove);
            wordEndText = itemView.findViewById(R.id.tvWordEnd);
            selectOneText = itemView.findViewById(R.id.tvSelectOne);
            selectTwoText = itemView.findViewById(R.id.tvSelectTwo);
            // Only layouts that contain tvWordEnd, which must then also contain tvWordAbove,
            // record these values. getRules()[RIGHT_OF] is the anchor view id, or 0 when the rule
            // is unset.
            if (wordEndText != null) {
                wordEndWidth = wordEndText.getLayoutParams().width;
                wordEndRightOf = ((RelativeLayout.LayoutParams) wordEndText.getLayoutParams()).getRules()[RelativeLayout.RIGHT_OF];
                wordAboveRightOf = ((RelativeLayout.LayoutParams) wordAboveText.getLayoutParams()).getRules()[RelativeLayout.RIGHT_OF];
            }

            arrowImage = itemView.findViewById(R.id.imageArrow);

            // Tapping either the top view or the root closes any open slide row and toggles this
            // row's expansion through onClick.
            topView.setOnClickListener(this);
            rootView.setOnClickListener(this);
        }

        //相同的字母记为-1，不同的字母记为其下标
        public int[] findMismatchIndexes(String userAnswer, String answer) {
            // userAnswer must be at least as long as answer or charAt throws; extra user letters
            // are ignored. Example: answer "apple" and user "appla" give [-1, -1, -1, -1, 4].
            int[] mismatchIndexes = new int[answer.length()];
            for (int i = 0; i < answer.length(); i++) {
                if (answer.charAt(i) == userAnswer.charAt(i)) {
                    mismatchIndexes[i] = -1;
                } else {
                    mismatchIndexes[i] = i;
                }
            }
            return mismatchIndexes;
        }

        public void bindQuestion(int position) {
            // Runs every block whose type list includes the item's question type, so type 1, for
            // example, passes through the spelling, phonetics and meaning blocks in turn.
            WordTest item = (WordTest) getData().get(position);
            int questions = item.getQuestions();
            if (questions == 1) {
                String userAnswer = item.getUserAnswer();//考生拼写的字母
                // One x16 cell plus one x2 gap per letter, less one; for 5 letters that is 5*x16 +
                // 5*x2 - 1. The figure count is set to the same length, and requestLayout applies
                // the new width.
                int inputWordWidth = userAnswer.length() * UiUtils.getDimension(R.dimen.x16) + userAnswer.length() * UiUtils.getDimension(R.dimen.x2) - 1;
                inputWord.getLayoutParams().width = inputWordWidth;
                inputWord.setFigures(userAnswer.length());
                inputWord.requestLayout();
                inputWord.setText(userAnswer);
                // The array length follows the correct answer. Non-negative entries mark the
                // letters that differ and are passed with the red line color to setErrorPositions.
                int[] showLines = findMismatchIndexes(userAnswer, item.getAnswer());
                inputWord.setErrorPositions(showLines, UiUtils.getColor(R.color.line_border_red_color));

                // Appends a dot to the stored part of speech, so "n" becomes "n.".
                partOfSpeechText.setText(item.getPart_Of_Speech() + ".");
            }

            if (questions == 1 || questions == 2) {
                //音标
                String enPhoneticSymbol = item.getEn_Phonetic_Symbol();
                String usaPhoneticSymbol = item.getUsa_Phonetic_Symbol();
                // An empty or null symbol sets an empty string instead of "//", which also clears
                // any text left on a recycled row.
                if (!TextUtils.isEmpty(enPhoneticSymbol)) {
                    enPhoneticText.setText("/" + item.getEn_Phonetic_Symbol() + "/");
                } else {
                    enPhoneticText.setText("");
                }
                if (!TextUtils.isEmpty(usaPhoneticSymbol)) {
                    usaPhoneticText.setText("/" + item.getUsa_Phonetic_Symbol() + "/");
                } else {
                    usaPhoneticText.setText("");
                }
                //音频
                String enAudioFile = item.getEn_Audio_File();
                // The speaker is hidden only when there is no English audio file name; the click
                // listener is attached either way.
                if (TextUtils.isEmpty(enAudioFile)) {
                    volumeView.setVisibility(View.GONE);
                } else {
                    volumeView.setVisibility(View.VISIBLE);
                }
                volumeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports code 1 with the row's current position and plays the volume
                        // animation with 200, both only when a listener is set.
                        if (clickListener != null) {
                            clickListener.onPositionChanged(1, getAdapterPosition());
                            volumeView.playAnimation(200);
                        }
                    }
                });
            }
            if (questions == 1 || questions == 7) {
                //中文释义
                chineseText.setText(item.getChinese());
            }
            // Types 3 and 5 show the question subject in the meaning view instead of the Chinese
            // meaning.
            if (questions == 5 || questions == 3) {
                chineseText.setText(item.getSubject());
            }
            // Type 4 shows the subject with the highlight word drawn in the main color.
            if (questions == 4) {
                String subject = item.getSubject();
                String highLight = item.getHighLight();
                // A null highlight is treated as an empty string so that lastIndexOf and length()
                // can run on it.
                if (TextUtils.isEmpty(highLight)) {
                    highLight = "";
                }
                // An empty subject leaves the meaning view's text unchanged.
                if (!TextUtils.isEmpty(subject)) {
                    int index = subject.lastIndexOf(highLight);//文章中可能存在同样的词，这里返回最后一个词
                    // When the highlight is not found, coloring starts at the first character and
                    // covers as many characters as the highlight has.
                    if (index < 0) {
                        index = 0;
                    }
                    SpannableString spannableString = new SpannableString(subject);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(UiUtils.getColor(R.color.app_main_color));
                    spannableString.setSpan(colorSpan, index, index + highLight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    chineseText.setText(spannableString);
                }
            }
            // Each option shows its text after the letter prefix. The correct letter gets a green
            // border, a different user pick gets red, and the remaining option gets grey.
            if (questions == 2 || questions == 3 || questions == 4 || questions == 5 || questions == 6) {
                String userAnswer = item.getUserAnswer();
                String rightAnswer = item.getAnswer();
                String answerA = item.getAnswerA();
                String answerB = item.getAnswerB();
                String answerC = item.getAnswerC();
                optionAText.setText("A.".concat(answerA));
                optionBText.setText("B.".concat(answerB));
                optionCText.setText("C.".concat(answerC));
                // Example: right answer "B" and user "C" give B green, C red and A grey. If the
                // user letter equals the right one or is none of the other two, only the correct
                // option is restyled.
                if (rightAnswer.equals("A")) {
                    optionAText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_corner_border_green));
                    optionAText.setTextColor(UiUtils.getColor(R.color.line_border_app_theme_color));
                    if (userAnswer.equals("B")) {
                        optionBText.setTextColor(UiUtils.getColor(R.color.line_border_red_color));
                        optionBText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_corner_border_red));
                        optionCText.setTextColor(UiUtils.getColor(R.color.item_black_text_color_daylight));
                        optionCText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_corner_border_grey));
                    } else if (userAnswer.equals("C")) {
                        optionCText.setTextColor(UiUtils.getColor(R.color.line_border_red_color));
                        optionCText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_corner_border_red));
                        optionBText.setTextColor(UiUtils.getColor(R.color.item_black_text_color_daylight));
                        optionBText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_corner_border_grey));
                    }
                } else if (rightAnswer.equals("B")) {
                    optionBText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_corner_border_green));
                    optionBText.setTextColor(UiUtils.getColor(R.color.line_border_app_theme_color));
                    if (userAnswer.equals("A")) {
                        optionAText.setTextColor(UiUtils.getColor(R.color.line_border_red_color));
                        optionAText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_corner_border_red));
                        optionCText.setTextColor(UiUtils.getColor(R.color.item_black_text_color_daylight));
                        optionCText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_corner_border_grey));
                    } else if (userAnswer.equals("C")) {
                        optionCText.setTextColor(UiUtils.getColor(R.color.line_border_red_color));
                        optionCText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_corner_border_red));
                        optionAText.setTextColor(UiUtils.getColor(R.color.item_black_text_color_daylight));
                        optionAText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_corner_border_grey));
                    }

                } else if (rightAnswer.equals("C")) {
                    optionCText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_corner_border_green));
                    optionCText.setTextColor(UiUtils.getColor(R.color.line_border_app_theme_color));
                    if (userAnswer.equals("A")) {
                        optionAText.setTextColor(UiUtils.getColor(R.color.line_border_red_color));
                        optionAText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_corner_border_red));
                        optionBText.setTextColor(UiUtils.getColor(R.color.item_black_text_color_daylight));
                        optionBText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_corner_border_grey));
                    } else if (userAnswer.equals("B")) {
                        optionBText.setTextColor(UiUtils.getColor(R.color.line_border_red_color));
                        optionBText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_corner_border_red));
                        optionAText.setTextColor(UiUtils.getColor(R.color.item_black_text_color_daylight));
                        optionAText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_corner_border_grey));
                    }
                }

            }

            // Type 7 shows a word with a blank, its part of speech, the user's filled part in red
            // and the two spell choices with the user's pick marked.
            if (questions == 7) {
                partOfSpeechText.setText(item.getPart_Of_Speech() + ".");
                String userAnswer = item.getUserAnswer();
                String answer = item.getSubject();
                // The last underscore marks the blank. At 0 the blank leads the word, and above 0
                // it follows the text before it. With no underscore the above text is cleared and
                // the end text is not set.
                int index = answer.lastIndexOf("_");
                String aboveString = "";
                String endString = "";
                wordEndText.setTextColor(UiUtils.getColor(R.color.line_border_red_color));
                // Layout rules and width start from the inflated values on every bind.
                ((RelativeLayout.LayoutParams) wordEndText.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, wordEndRightOf);
                ((RelativeLayout.LayoutParams) wordAboveText.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, wordAboveRightOf);
                wordEndText.getLayoutParams().width = wordEndWidth;
                // Blank first: wordEnd loses its anchor and wordAbove is placed right of it, so
                // the user's part is drawn before the rest. Example: subject "_happy" and user
                // answer "un,dis" give above "happy" and end "un".
                if (index == 0) {
                    aboveString = answer.substring(1, answer.length());

                    RelativeLayout.LayoutParams wordEndLayoutParams = (RelativeLayout.LayoutParams) wordEndText.getLayoutParams();
                    wordEndLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wordAboveText.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tvWordEnd);

                    // The width is the text size times the length of the text after the blank; for
                    // example, 5 characters at size 40 give 200.
                    wordEndText.getLayoutParams().width = (int) (wordEndText.getTextSize() * aboveString.length());
                    // userAnswer must contain a comma here; the part before the last comma is
                    // shown.
                    endString = userAnswer.substring(0, userAnswer.lastIndexOf(","));
                    wordEndText.setText(endString);

                } else if (index > 0) {
                    // Blank last: subject "happi_" and user answer "ly,ness" give above "happi"
                    // and end "ness", the part after the last comma.
                    aboveString = answer.substring(0, index);
                    endString = userAnswer.substring(userAnswer.lastIndexOf(",") + 1, userAnswer.length());
                    wordEndText.setText(endString);
                }
                wordAboveText.setText(aboveString);

                // spellWord must contain a comma and is split at the last one, so "un,dis" gives
                // "un" and "dis".
                String spellWord = item.getSpellWord();
                String textOne = spellWord.substring(0, spellWord.lastIndexOf(","));
                String textTwo = spellWord.substring(spellWord.lastIndexOf(",") + 1, spellWord.length());

                selectOneText.setText(textOne);
                selectTwoText.setText(textTwo);
                // The choice equal to the shown user part is marked red and the other gets the
                // black border. Any endString that differs from textOne, an empty one included,
                // marks choice two.
                if (endString.equals(textOne)) {
                    selectOneText.setTextColor(UiUtils.getColor(R.color.line_border_red_color));
                    selectOneText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_corner_border_red));
                    selectTwoText.setTextColor(UiUtils.getColor(R.color.textColorNormal));
                    selectTwoText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_circle_corner_border_black));
                } else {
                    selectTwoText.setTextColor(UiUtils.getColor(R.color.line_border_red_color));
                    selectTwoText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_corner_border_red));
                    selectOneText.setTextColor(UiUtils.getColor(R.color.textColorNormal));
                    selectOneText.setBackgroundDrawable(UiUtils.getDrawable(R.drawable.shape_circle_corner_border_black));
                }


            }

            // Only layouts with llActionRemove get this listener. A tap reports code 2 and closes
            // the open slide row, both only when a listener is set.
            if (removeAction != null) {
                removeAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onPositionChanged(2, getAdapterPosition());
                            slideManager.closeOpenedItem();
                        }
                    }
                });
            }

            // Sliding type and direction are set again on every bind, together with a new listener
            // for this holder.
            slideItemLayout.setSlidingType(SlideItemLayout.SlidingType.Close);
            slideItemLayout.setSlideDirection(SlideItemLayout.SlideDirection.Right);
            slideItemLayout.setOnSlidingItemListener(new SlidingItemListener() {
                @Override
                public void onOpening(SlideItemLayout view) {

                }

                @Override
                public void onClosing(SlideItemLayout view) {

                }

                @Override
                public void onOpened(SlideItemLayout view) {
                    LogUtils.log("slide", "open");
                    // 打开之后添加到管理器
                    slideManager.setOpenedItem(slideItemLayout);
                }

                // Closing only logs and does not tell the slide manager.
                @Override
                public void onClosed(SlideItemLayout view) {
                    LogUtils.log("slide", "close");
                }
            });

            // Registers this holder at its position. It then replaces the shared manager's
            // listener, which switches the indicator between the green and the plain down arrow as
            // a row expands or collapses.
            expandableManager.bind(this, position);
            expandableManager.setOnExpandableListener(
                    new ExpandableHelper.ExpandableManager.ExpandIndicatorListener() {
                        @Override
                        public void onExpanded(View indicatorView) {
                            ((ImageView) indicatorView).setImageResource(R.drawable.ic_down_green_arrow);
                        }

                        @Override
                        public void onCollapsed(View indicatorView) {
                            ((ImageView) indicatorView).setImageResource(R.drawable.ic_down_arrow);
                        }
                    });
        }

        @Override
        public void onClick(View v) {
            // Closes the row the slide manager holds open before this row's expansion is toggled.
            slideManager.closeOpenedItem();
            expandableManager.toggle(this);
        }

        @Override
        public View getIndicatorView() {
            // Given to the expandable manager as this row's indicator view.
            return arrowImage;
        }

        @Override
        public View getContentView() {
            // The view the expandable manager treats as this row's content.
            return rootView;
        }
    }
}
