/*
 * Shows one dictionary word in full: a header with the word, phonetic symbols and gloss, then
 * paraphrases, collocations, usages, notes, discrimination entries, word family, two kinds of exam
 * questions, a video attachment and a collapsible list of related forms, all built as views in
 * code. initEvents pre-fills the header from launch extras, onLoadComplete asks
 * WordDetailPresenter for the full record, and addItem passes any WordDetailJson it receives to
 * showWordDetail. showWordDetail fills the header and calls bindWordDetail, which appends each
 * section into its container and shows that container only when it has data. Several presenters
 * call back through the view interfaces this class implements, and those callbacks update shared
 * fields such as collected, soundPool and otherWordHeight. Phonetic taps load a local clip into
 * the SoundPool that showSettings builds, and playback starts from its load-complete callback.
 */
package com.gardavio.eng100.word.pro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.flyco.roundview.RoundLinearLayout;
import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.ScreenUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.base.view.VideoPlayerDialog;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordDetailJson;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.UpdateNotes;
import com.gardavio.eng100.word.bean.event.WordPerformEvent;
import com.gardavio.eng100.word.data.Dir;
import com.gardavio.eng100.word.data.FontUtils;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.adapter.WordBottomDialogAdapter;
import com.gardavio.eng100.word.pro.presenter.FeedbackPresenter;
import com.gardavio.eng100.word.pro.presenter.SyncPresenter;
import com.gardavio.eng100.word.pro.presenter.ThumbnailPresenter;
import com.gardavio.eng100.word.pro.presenter.WordDetailPresenter;
import com.gardavio.eng100.word.pro.presenter.WordRecordPresenter;
import com.gardavio.eng100.word.pro.view.GenericWordView;
import com.gardavio.eng100.word.pro.view.WordDetailView;
import com.gardavio.eng100.word.pro.view.WordImageView;
import com.gardavio.eng100.word.pro.view.WordSettingsView;
import com.gardavio.eng100.word.pro.view.WordSpeechView;
import com.gardavio.eng100.word.view.SelectableTextView;
import com.gardavio.eng100.word.view.VolumeView;
import com.gardavio.eng100.word.view.WordClickListener;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The five view interfaces let each presenter built in initPresenter call back into this one
 * screen. Many interface methods have empty bodies here, so callbacks that reach them change
 * nothing on screen. Several of the non-empty ones write the collected flag, and that flag decides
 * what the action menu's collect entry does.
 */
public class WordDetailActivity extends BaseActivity implements
        WordDetailView, WordSpeechView,
        WordSettingsView, GenericWordView, WordImageView {
    private TextView wordText;
    private TextView englishPhoneticText;
    private TextView amPhoneticText;
    /**
     * Hidden by showWordDetail on every load; showGenericError reuses it to show error text, so
     * the same view carries either the hidden unit label or an error line.
     */
    private TextView bookUnitText;
    /**
     * Shown together with pointImage only when the record's getIsPoint value is above zero.
     */
    private TextView diffPointText;
    /**
     * Carries the visible frequency line; showWordDetail shows it with the lv frequency when that
     * value is positive.
     */
    private TextView highFrequencyText;
    private TextView chineseText;
    /**
     * showWordDetail writes the frequency text here and hides the view right after, so the
     * frequency the user sees comes from highFrequencyText.
     */
    private TextView frequencyText;
    private VolumeView englishVolumeView;
    private VolumeView amVolumeView;
    private ImageView outPointImage;
    private LinearLayout englishSymbolsLayout;
    private LinearLayout amSymbolsLayout;
    private LinearLayout paraphraseLayout;
    private LinearLayout notesLayout;
    private LinearLayout idiomaticLayout;
    private LinearLayout discriminateLayout;
    private LinearLayout familyWordLayout;
    private LinearLayout classicExamLayout;
    private LinearLayout examLinkLayout;
    private LinearLayout attachLayout;
    private FrameLayout videoContainer;
    private ImageView videoStartImage;
    private RoundTextView notesButton;
    private RoundTextView errorCorrectionButton;
    /**
     * Holds the related-word rows built by addRelatedWords; its height is animated between 1 pixel
     * and otherWordHeight rather than toggled by visibility.
     */
    private LinearLayout otherWordPartLayout;
    private LinearLayout wordTypeLayout;
    private RoundedImageView videoThumbImage;
    private Button nextWordButton;
    /**
     * Looked up in initViews from the rlContainer id; the shown code does not read it after that.
     */
    private RelativeLayout containerLayout;
    /**
     * Hidden in initEvents when the launch action extra is 0, which removes the next-word button
     * that lives in it.
     */
    private RelativeLayout bottomLayout;
    /**
     * The tappable row above otherWordPartLayout; its clicks go through onClick to
     * toggleOtherWords.
     */
    private RelativeLayout otherPartOfSpeechLayout;

    private ConstraintLayout toolbar;
    private ConstraintLayout backLayout;

    private TextView toolbarTitle;

    private AppCompatImageView toolbarRightImage;

    /**
     * onBackPressed checks this first: while it is showing, a back press only dismisses it and the
     * screen stays open.
     */
    private VideoPlayerDialog videoPlayerDialog;

    /**
     * The same listener object is passed when focus is requested and when it is abandoned, so the
     * framework can match the two calls; initEvents assigns it just before requestAudioFocus runs.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Fetched lazily in requestAudioFocus and set back to null when focus is abandoned, so a null
     * value means no focus request is currently held by this screen.
     */
    private AudioManager audioManager;

    /**
     * From the "from" launch extra, default 0; a value of 1 makes onBackPressed post a sticky
     * UpdateNotes(1) event.
     */
    private int fromSource;
    /**
     * From the "wordid" launch extra with a default of 0; onLoadComplete passes it to
     * loadWordDetail.
     */
    private int wordId;
    private TextView videoHintText;
    private WordDetailPresenter wordDetailPresenter;

    /**
     * Null until showWordDetail stores the loaded record. Every click handler that needs the word
     * id or audio file names checks it first and does nothing while it is still null.
     */
    private WordDetailJson wordDetail;

    /**
     * Null until showSettings creates it; each call to showSettings releases the previous pool and
     * builds a new one, and onDestroy releases the last one.
     */
    private SoundPool soundPool;
    /**
     * Local path of the clip most recently requested by a phonetic tap, built by Dir.getAudioUrl
     * from the record's audio file name.
     */
    private String audioPath = null;
    /**
     * Sample id of the last clip that finished loading; 0 means none. The load callback unloads
     * this id before playing the new one, so only the newest finished clip stays loaded.
     */
    private int lastSampleId = 0;
    /**
     * Set to 1 by a tap on englishSymbolsLayout and to 2 by a tap on amSymbolsLayout, before the
     * load starts; the load callback reads it to decide which VolumeView animates.
     */
    private int audioType;
    /**
     * Copied from the user settings in showSettings.
     */
    private int soundCount;
    /**
     * From the "action" launch extra, default 0; initEvents hides bottomLayout when it is 0.
     */
    private int action = 0;
    /**
     * Handles collecting, notes and user settings; several click handlers and showWordDetail call
     * it with the inherited cachedValue.
     */
    private WordRecordPresenter collectPresenter;

    /**
     * Rebuilt on every notes tap. It is not shown at creation time; showWordError fills it with
     * the loaded note text and shows it.
     */
    private WordNoteDialog noteDialog;
    /**
     * Rebuilt and shown on every error-report tap; showSpeechError dismisses it.
     */
    private CorrectMistakesDialog correctMistakesDialog;

    /**
     * Shown and hidden together with diffPointText.
     */
    private ImageView pointImage;

    private FeedbackPresenter correctionPresenter;
    /**
     * Its syncRecords call runs from setAutoPlay(true) and from showSpeechError.
     */
    private SyncPresenter wordStatusPresenter;

    /**
     * Chooses between deleteCollectWord and updateCollectWord in the menu and picks the menu's
     * label and icon. setShuffle copies its argument here, setCollected sets it to false and
     * setShowTranslation sets it to true.
     */
    private boolean collected = false;
    /**
     * Non-null while a popup built by showActionMenu exists. Its dismiss listener sets it back to
     * null, so the next menu tap builds a new popup from a fresh layout.
     */
    private PopupWindow actionMenu;

    /**
     * loadVideo asks it for a video thumbnail; the screen receives the result through
     * showWordImage or showImageError.
     */
    private ThumbnailPresenter videoPresenter;

    /**
     * Natural height of otherWordPartLayout, measured at the end of addRelatedWords. It stays 0
     * until rows are added, and toggleOtherWords uses it as the expanded height.
     */
    private int otherWordHeight = 0;
    /**
     * Flips at the start of each toggle animation, not at its end, so it records the target state
     * of the latest tap.
     */
    private boolean otherWordExpanded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_detail;
    }

    /**
     * Casts the result to Word and passes it to showWord, whose body is empty; any other type
     * throws ClassCastException.
     */
    @Override
    public void showItem(Object result) {
        showWord((Word) result);
    }

    /**
     * Entry point for the full record: the cast requires a WordDetailJson, and any other type
     * throws ClassCastException before showWordDetail runs.
     */
    @Override
    public void addItem(Object result) {
        showWordDetail((WordDetailJson) result);
    }

    /**
     * Dispatches every click registered in initViews by view id; the base class sees the click
     * first through super.onClick.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The toolbar back area goes through onBackPressed, so the UpdateNotes event and audio
        // focus release happen just as with the hardware back key.
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.llEnglishSymbols) {
            // The audio file name comes from the loaded record, so taps before showWordDetail runs
            // are ignored.
            if (wordDetail != null) {
                // audioType is set before the load starts because the load-complete callback reads
                // it to pick which volume view to animate.
                audioType = 1;
                // The first argument to Dir.getAudioUrl is 0 for this row and 1 for the
                // amSymbolsLayout row, with the E and U audio file names respectively.
                audioPath = Dir.getAudioUrl(0, wordDetail.getE_Audio_File());
                File audioFile = new File(audioPath);
                // Only a clip already on disk is played; when the file is missing the user is sent
                // to DownloadAudioActivity with status 1 instead.
                if (audioFile.exists()) {
                    // soundPool stays null until showSettings has run, so a tap before then does
                    // nothing even when the file exists.
                    if (soundPool != null) {
                        // SoundPool.load is asynchronous: it returns at once, and playback starts
                        // in the OnLoadCompleteListener installed by showSettings when loading
                        // finishes.
                        soundPool.load(audioPath, 1);
                    }
                } else {
                    Intent intent = new Intent(context, DownloadAudioActivity.class);
                    intent.putExtra("status", 1);
                    startActivity(intent);

                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        } else if (id == R.id.llAmSymbols) {
            if (wordDetail != null) {
                // Same flow as the English row, but with audioType 2, path type 1 and the U audio
                // file.
                audioType = 2;
                audioPath = Dir.getAudioUrl(1, wordDetail.getU_Audio_File());
                File audioFile = new File(audioPath);
                if (audioFile.exists()) {
                    if (soundPool != null) {
                        soundPool.load(audioPath, 1);
                    }
                } else {
                    Intent intent = new Intent(context, DownloadAudioActivity.class);
                    intent.putExtra("status", 1);
                    startActivity(intent);

                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        } else if (id == R.id.rlOtherWordPartOfSpeech) {
            // Expands or collapses the related-forms list by animating its height.
            toggleOtherWords();
        } else if (id == R.id.btnNextWord) {
            // The sticky post keeps the latest WordPerformEvent in EventBus, so a subscriber that
            // registers after this screen finishes still receives the value 2.
            EventBus.getDefault().postSticky(new WordPerformEvent(2));
            finish();
        } else if (id == R.id.tvNotes) {
            if (wordDetail != null) {
                // The dialog is built here but not shown; showWordError shows it after the note
                // content arrives, and this listener saves whatever the user enters.
                noteDialog = new WordNoteDialog(context, new WordNoteDialog.NoteSaveListener() {
                    @Override
                    public void onNoteSaved(int type, String note) {
                        collectPresenter.saveNote(type, note, cachedValue);
                    }
                });
                // Precondition for the dialog: content, note id and then the load request are set
                // in this order before anything displays it.
                noteDialog.setContent(cachedValue);
                noteDialog.setNoteId(wordDetail.getWordID());
                // Requests the stored note for this word; showWordError is the callback that fills
                // and shows the dialog.
                collectPresenter.loadNoteContent(cachedValue, wordDetail.getWordID());
            }
        } else if (id == R.id.tvErrorCorrection) {
            if (wordDetail != null) {
                // Unlike the note dialog, this one is shown immediately; its submit listener
                // captures wordDetail, which is non-null here because of the check above.
                correctMistakesDialog = new CorrectMistakesDialog(context, new CorrectMistakesDialog.MistakeSubmitListener() {
                    @Override
                    public void submit(String mistakeWord, String description) {
                        // Sends the word id and word from the record together with the user's
                        // corrected text and description; userId and cachedValue are inherited.
                        correctionPresenter.submitFeedback(cachedValue, userId, wordDetail.getWordID(), wordDetail.getWord(), mistakeWord, description);
                    }
                });
                correctMistakesDialog.show();
            }
        } else if (id == R.id.cons_toolbar_Right) {
            // Rotates the menu icon to 45 degrees over 500 ms; withStartAction runs showActionMenu
            // when the rotation begins, so the popup appears while the icon turns. The popup's
            // dismiss listener rotates it back to 0.
            toolbarRightImage.animate().setDuration(500).setInterpolator(new AccelerateInterpolator()).rotation(45).withStartAction(new Runnable() {
                @Override
                public void run() {
                    showActionMenu();
                }
            }).start();
        }
    }


    /**
     * Inflates a fresh menu layout on every call and wires its three entries. When no popup exists
     * it builds, positions and shows one below the icon; when one exists it either dismisses it or
     * shows it above the icon, and in both show paths it sets the collect label and icon from
     * collected.
     */
    private void showActionMenu() {
        // Inflated with the application context and a null parent, so the root's own layout params
        // are dropped; the PopupWindow below supplies an explicit width and height.
        View menuView = LayoutInflater.from(AndroidUtils.getAppContext())
                .inflate(R.layout.popup_action_menu, null);
        LinearLayout collectLayout = (LinearLayout) menuView.findViewById(R.id.llMenuCollect);
        LinearLayout notesLayout = (LinearLayout) menuView.findViewById(R.id.llMenuNotes);
        LinearLayout errorLayout = (LinearLayout) menuView.findViewById(R.id.llMenuError);

        ImageView collectImageView = (ImageView) menuView.findViewById(R.id.imageCollect);
        TextView collectTitle = (TextView) menuView.findViewById(R.id.tvCollectTitle);

        // Each entry dismisses the popup before acting, so the dismiss listener runs and
        // actionMenu is null again before any dialog opens.
        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionMenu.isShowing()) {
                    actionMenu.dismiss();
                }
                if (wordDetail == null) {
                    return;
                }
                // collected decides the action: a collected word is removed and an uncollected one
                // is added. The presenter's answer flows back through setCollected or
                // setShowTranslation, which flip collected and show a toast.
                if (collected) {
                    collectPresenter.deleteCollectWord(cachedValue, wordDetail.getWordID(), 0);
                } else {
                    collectPresenter.updateCollectWord(cachedValue, wordDetail.getWordID());
                }
            }
        });

        // Same sequence as the tvNotes branch of onClick: build the dialog, set content and id,
        // then request the note, which showWordError later displays.
        notesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionMenu.isShowing()) {
                    actionMenu.dismiss();
                }
                if (wordDetail == null) {
                    return;
                }
                noteDialog = new WordNoteDialog(context, new WordNoteDialog.NoteSaveListener() {
                    @Override
                    public void onNoteSaved(int type, String note) {
                        collectPresenter.saveNote(type, note, cachedValue);
                    }
                });
                noteDialog.setContent(cachedValue);
                noteDialog.setNoteId(wordDetail.getWordID());
                collectPresenter.loadNoteContent(cachedValue, wordDetail.getWordID());

            }
        });

        // Same as the tvErrorCorrection branch of onClick; the dialog shows at once.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionMenu.isShowing()) {
                    actionMenu.dismiss();
                }
                if (wordDetail == null) {
                    return;
                }
                correctMistakesDialog = new CorrectMistakesDialog(context, new CorrectMistakesDialog.MistakeSubmitListener() {
                    @Override
                    public void submit(String mistakeWord, String description) {
                        correctionPresenter.submitFeedback(cachedValue, userId, wordDetail.getWordID(), wordDetail.getWord(), mistakeWord, description);
                    }
                });
                correctMistakesDialog.show();
            }
        });

        // Fixed popup width from the x210 dimension; the height wraps the content.
        int width = AndroidUtils.getDimensionPixelSize(R.dimen.x210);
        // First branch: no popup exists yet, either on the first tap or after the dismiss listener
        // has cleared the field.
        if (actionMenu == null) {
            actionMenu = new PopupWindow(menuView,
                    width, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            getWindow().setAttributes(params);

            // Focusable lets the popup receive key events such as back while it is open; touchable
            // keeps its entries clickable.
            actionMenu.setOutsideTouchable(false);
            actionMenu.setFocusable(true);
            actionMenu.setTouchable(true);
            actionMenu.setAnimationStyle(R.style.popup_window_right_top_anim);

            // measure(0, 0) passes UNSPECIFIED specs of size 0, so the view reports its natural
            // size; menuWidth is needed before showing to compute the x offset.
            menuView.measure(0, 0);
            menuView.getMeasuredHeight();
            int menuWidth = menuView.getMeasuredWidth();
            // Clearing actionMenu here is what sends the next menu tap back into the first branch
            // with a newly built popup.
            actionMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    getWindow().setAttributes(params);
                    actionMenu = null;
                    // Turns the icon back from the 45 degrees set in onClick.
                    toolbarRightImage.animate().setDuration(500).setInterpolator(new AccelerateInterpolator()).rotation(0).start();
                }
            });

            int[] location = new int[2];
            toolbarRightImage.getLocationOnScreen(location);
            // Worked position: icon at x 900 and 48 px wide, menu 320 px wide and x40 of 40 px
            // gives 900 + 24 − 320 − 40 = 564, so the menu's right side sits left of the icon's
            // centre; y is the icon's top plus x20.
            actionMenu.showAtLocation(toolbarRightImage, Gravity.NO_GRAVITY,
                    location[0] + toolbarRightImage.getWidth() / 2 - menuWidth - AndroidUtils.getDimensionPixelSize(R.dimen.x40),
                    location[1] + AndroidUtils.getDimensionPixelSize(R.dimen.x20));

            // The label and icon are set after showAtLocation, which is why update() follows to
            // apply them to the visible popup.
            if (collected) {
                collectTitle.setText("取消收藏");
                collectImageView.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_action_collected));
            } else {
                collectTitle.setText("收藏单词");
                collectImageView.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_action_collect));
            }
            actionMenu.update();
        } else {
            // A popup still exists: if it is showing, this tap dismisses it, and the dismiss
            // listener then clears the field and resets the icon.
            if (actionMenu.isShowing()) {
                actionMenu.dismiss();
            } else {
                // Measured again here because this branch shows the menu above the icon: y is the
                // icon's top minus the menu height, so the menu's bottom edge meets the icon's
                // top.
                menuView.measure(0, 0);
                int menuHeight = menuView.getMeasuredHeight();
                int menuWidth = menuView.getMeasuredWidth();

                WindowManager.LayoutParams params = getWindow().getAttributes();
                getWindow().setAttributes(params);

                int[] location = new int[2];
                toolbarRightImage.getLocationOnScreen(location);
                actionMenu.showAtLocation(toolbarRightImage, Gravity.NO_GRAVITY,
                        location[0] + toolbarRightImage.getWidth() / 2 - menuWidth - AndroidUtils.getDimensionPixelSize(R.dimen.x20),
                        location[1] - menuHeight);

                if (collected) {
                    collectTitle.setText("取消收藏");
                    collectImageView.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_action_collected));
                } else {
                    collectTitle.setText("收藏单词");
                    collectImageView.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_action_collect));
                }
                actionMenu.update();
            }
        }
    }

    /**
     * Animates otherWordPartLayout's height over 300 ms, between 1 pixel when collapsed and
     * otherWordHeight when expanded. The flag flips before the animation starts, and each tap
     * builds a new animator from the fixed endpoint instead of the current height.
     */
    private void toggleOtherWords() {
        if (otherWordExpanded) {
            otherWordExpanded = false;
            // 1 pixel is the collapsed height, the same value removeItems sets right after
            // building the rows.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(otherWordHeight, 1);
            valueAnimator.setDuration(300);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Every frame writes the animated height into the layout params and reassigns
                    // them; setLayoutParams requests a new layout, so the change is drawn.
                    int height = (int) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams params = otherWordPartLayout.getLayoutParams();
                    params.height = height;
                    otherWordPartLayout.setLayoutParams(params);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }
            });
            valueAnimator.start();
        } else {
            // Expansion runs from 1 pixel to the height that addRelatedWords measured; if no rows
            // were ever added that height is 0.
            otherWordExpanded = true;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(1,
                    otherWordHeight);
            valueAnimator.setDuration(300);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int height = (int) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams params = otherWordPartLayout.getLayoutParams();
                    params.height = height;
                    otherWordPartLayout.setLayoutParams(params);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }
            });
            valueAnimator.start();
        }
    }

    @Override
    public void showItems(List items) {

    }

    /**
     * Shows the given words in a bottom dialog, one row per Word from WordBottomDialogAdapter, or
     * a message when the list is empty. The raw list is treated as Word items by the click
     * listener.
     */
    @Override
    public void addItems(List items) {
        if (items.size() > 0) {
            new BottomDialog.Builder<>(this)
                    .setItems(items)
                    .setAdapter(new WordBottomDialogAdapter(items))
                    .setListener(new BottomDialog.OnItemClickListener<Word>() {
                        @Override
                        public void onItemClick(final Word data) {
                            // Opens another instance of this screen for the tapped word with the
                            // header extras. No "from" or "action" extra is set, so the new screen
                            // hides its bottom bar and its back press posts no UpdateNotes event.
                            Intent intent = new Intent(WordDetailActivity.this, WordDetailActivity.class);
                            intent.putExtra("wordid", data.getId());
                            intent.putExtra("word", data.getWord());
                            intent.putExtra("partOfSpeech", data.getPart_Of_Speech());
                            intent.putExtra("chinese", data.getChinese());
                            intent.putExtra("enPhoneticSymbol", data.getEn_Phonetic_Symbol());
                            intent.putExtra("usPhoneticSymbol", data.getUsa_Phonetic_Symbol());

                            startActivity(intent);
                        }
                    }).build().show();
        } else {
            // Uses the inherited showMessage overload with a null StateValue, not the empty
            // two-string override further down.
            showMessage((StateValue) null, "没有查到");
        }
    }

    /**
     * A non-empty list shows the toggle row and container, appends one row per word, and then
     * collapses the container to 1 pixel so it starts closed and the first toggle expands it. An
     * empty list hides both.
     */
    @Override
    public void removeItems(List items) {
        if (items.size() > 0) {
            otherWordPartLayout.setVisibility(View.VISIBLE);
            otherPartOfSpeechLayout.setVisibility(View.VISIBLE);
            // addRelatedWords only appends rows; nothing here removes rows from an earlier call.
            addRelatedWords(otherWordPartLayout, items);
            ViewGroup.LayoutParams params = otherWordPartLayout.getLayoutParams();
            // The height is set to 1 after addRelatedWords has measured the natural height into
            // otherWordHeight, so collapsing does not affect that stored value.
            params.height = 1;
            otherWordPartLayout.setLayoutParams(params);
        } else {
            otherWordPartLayout.setVisibility(View.GONE);
            otherPartOfSpeechLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the record, fills the header and then hands off: bindWordDetail builds all sections,
     * and the presenter calls fetch related forms, collect state and user settings. The stored
     * wordDetail is what every later click handler reads.
     */
    public void showWordDetail(WordDetailJson wordDetail) {
        this.wordDetail = wordDetail;
        this.wordDetail.getWordID();

        wordText.setVisibility(View.VISIBLE);
        wordText.setText(wordDetail.getWord());

        // The English typeface goes on the word and, where present, on the phonetic text; both
        // phonetic views are first reset to SANS_SERIF.
        Typeface letterTypeface = FontUtils.getEnglishTypeface();

        englishPhoneticText.setTypeface(Typeface.SANS_SERIF);
        amPhoneticText.setTypeface(Typeface.SANS_SERIF);

        wordText.setTypeface(letterTypeface);

        String ePhoneticString = wordDetail.getE_Phonetic_Symbol();
        String eAudioFile = wordDetail.getE_Audio_File();
        // When a phonetic symbol exists the row and text are shown, and only the volume icon hides
        // if there is no audio file, so the symbol stays visible.
        if (!TextUtils.isEmpty(ePhoneticString)) {
            englishSymbolsLayout.setVisibility(View.VISIBLE);
            englishPhoneticText.setVisibility(View.VISIBLE);
            englishPhoneticText.setTypeface(letterTypeface);
            // The symbol is wrapped in slashes, for example a symbol s is shown as /s/.
            englishPhoneticText.setText("/" + ePhoneticString + "/");
            if (TextUtils.isEmpty(eAudioFile)) {
                englishVolumeView.setVisibility(View.GONE);
            }
        } else {
            // With no symbol the text is hidden, but the row is hidden only if there is no audio
            // file either; a word with a clip but no symbol keeps a tappable row showing just the
            // volume icon.
            englishPhoneticText.setVisibility(View.GONE);
            if (TextUtils.isEmpty(eAudioFile)) {
                englishSymbolsLayout.setVisibility(View.GONE);
            }
        }

        String uPhoneticString = wordDetail.getU_Phonetic_Symbol();
        String uAudioFile = wordDetail.getU_Audio_File();
        // Same rules for the amSymbolsLayout row, using the U phonetic symbol and U audio file.
        if (!TextUtils.isEmpty(uPhoneticString)) {
            amSymbolsLayout.setVisibility(View.VISIBLE);
            amPhoneticText.setVisibility(View.VISIBLE);
            amPhoneticText.setTypeface(letterTypeface);
            amPhoneticText.setText("/" + uPhoneticString + "/");
            if (TextUtils.isEmpty(uAudioFile)) {
                amVolumeView.setVisibility(View.GONE);
            }
        } else {
            amPhoneticText.setVisibility(View.GONE);
            if (TextUtils.isEmpty(uAudioFile)) {
                amSymbolsLayout.setVisibility(View.GONE);
            }
        }

        // lvIndex drives the visible frequency label, and the outPoint value drives outPointImage.
        int lvIndex = wordDetail.getLv_Frequency();
        int lvManipulatedIndex = wordDetail.getOutPoint();

        frequencyText.setText("词频 " + lvIndex);
        frequencyText.setVisibility(View.GONE);
        int isPoint = wordDetail.getIsPoint();
        // Zero or below hides the label; a value of 3 shows it with the text followed by 3.
        if (lvIndex <= 0) {
            highFrequencyText.setVisibility(View.GONE);
        } else {
            highFrequencyText.setVisibility(View.VISIBLE);
            highFrequencyText.setText("词频 " + lvIndex);
        }

        // A positive getIsPoint value shows both the difficulty text and its image; zero or below
        // hides both.
        if (isPoint <= 0) {
            diffPointText.setVisibility(View.GONE);
            pointImage.setVisibility(View.GONE);
        } else {
            diffPointText.setVisibility(View.VISIBLE);
            pointImage.setVisibility(View.VISIBLE);
        }
        // outPointImage appears only for a positive outPoint value.
        if (lvManipulatedIndex <= 0) {
            outPointImage.setVisibility(View.GONE);
        } else {
            outPointImage.setVisibility(View.VISIBLE);
        }

        // Hiding it here also clears any text showGenericError put there earlier, so an error
        // shown before a successful load disappears.
        bookUnitText.setVisibility(View.GONE);

        String partOfSpeech = wordDetail.getPart_Of_Speech();
        String methodString = wordDetail.getUse_method();
        // Builds the gloss line as part of speech then Chinese, or part of speech, use method, a
        // space, then Chinese. concat needs both parts of speech and Chinese to be non-null or it
        // throws.
        String wordTypeString = partOfSpeech.concat(wordDetail.getChinese());
        if (!TextUtils.isEmpty(methodString)) {
            wordTypeString =
                    partOfSpeech.concat(methodString).concat(" ").concat(wordDetail.getChinese());
        }
        SpannableStringBuilder wordTypeStringBuilder = new SpannableStringBuilder(wordTypeString);
        // Italicises only the part-of-speech prefix: with "n." and a Chinese gloss the line starts
        // "n." and characters 0 to 2 are italic, whatever the use method adds after them.
        wordTypeStringBuilder.setSpan(
                new StyleSpan(Typeface.ITALIC),
                0,
                partOfSpeech.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        chineseText.setText(wordTypeStringBuilder);
        chineseText.setVisibility(View.VISIBLE);

        // Must run after this.wordDetail is assigned, since the section builders read the field
        // rather than the parameter.
        bindWordDetail();

        // Requests the word's other forms by id and spelling.
        wordDetailPresenter.loadOtherPartWords(wordDetail.getWordID(), wordDetail.getWord());

        // The SoundPool used by phonetic taps is created only in showSettings; until that callback
        // runs, taps on an existing clip are ignored.
        collectPresenter.checkCollectWord(cachedValue, wordDetail.getWordID());
        collectPresenter.loadUserSettings(cachedValue);
    }

    public void showWord(Word word) {

    }

    /**
     * Reuses the hidden book-unit line to show an error; empty or null text hides it again.
     */
    @Override
    public void showGenericError(String errorText) {
        if (!TextUtils.isEmpty(errorText)) {
            bookUnitText.setVisibility(View.VISIBLE);
            bookUnitText.setText(errorText);
        } else {
            bookUnitText.setVisibility(View.GONE);
        }
    }

    /**
     * Only true does anything: it dismisses an open note dialog and syncs word records; false is
     * ignored.
     */
    @Override
    public void setAutoPlay(boolean autoPlay) {
        if (autoPlay) {
            if (noteDialog != null) {
                noteDialog.dismiss();
            }
            wordStatusPresenter.syncRecords(cachedValue, userId);
        }
    }

    @Override
    public void setFavorite(boolean isFavorite, int wordId) {

    }

    @Override
    public void setKnown(boolean isKnown, int wordId) {

    }

    @Override
    public void setMastered(Boolean isMastered, int wordId) {

    }

    /**
     * The argument is stored as the collect state that showActionMenu reads.
     */
    @Override
    public void setShuffle(boolean shuffle) {
        collected = shuffle;

    }

    /**
     * Both parameters are ignored: the word is marked not collected, and a log line and a toast
     * are shown.
     */
    @Override
    public void setCollected(Boolean isMastered, int wordId) {
        collected = false;
        LevelLogger.info("取消收藏");
        ToastUtils.showShortToast("取消收藏");
    }

    /**
     * The parameter is ignored: the word is marked collected and a toast confirms it.
     */
    @Override
    public void setShowTranslation(boolean showTranslation) {
        collected = true;
        ToastUtils.showShortToast("已收藏");
    }

    /**
     * Shows the note dialog built in onClick or the menu, pre-filled with the given text; if no
     * dialog has been built yet the call does nothing.
     */
    @Override
    public void showWordError(String note) {
        if (noteDialog != null) {
            noteDialog.setInitialText(note);
            noteDialog.show();
        }
    }

    @Override
    public void showNote(NoteRecord note) {

    }

    /**
     * Stores the sound count and rebuilds the SoundPool from scratch, releasing any previous pool,
     * so calling it again resets playback state.
     */
    @Override
    public void showSettings(UserWordSettingsInfo settings) {
        soundCount = settings.getSoundCount();
        if (soundPool != null) {
            soundPool.release();
        }
        // Sample ids belong to the pool that made them, so the id of a released pool is cleared
        // rather than unloaded from the new one.
        lastSampleId = 0;
        // At most three streams can play at once on the music stream.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                LevelLogger.info("sampleId:" + sampleId + ",status:" + status);
                // audioType 1 animates the English volume view; any other value animates
                // amVolumeView, so a clip whose load finishes after a later tap on the other row
                // animates that row's view.
                if (audioType == 1) {
                    if (englishVolumeView != null) {
                        englishVolumeView.playAnimation(100);
                    }
                } else if (amVolumeView != null) {
                    amVolumeView.playAnimation(100);
                }
                // The previous sample is unloaded before the new one plays, so only the newest
                // loaded clip is kept.
                if (lastSampleId != 0) {
                    pool.unload(lastSampleId);
                }
                lastSampleId = sampleId;
                // Plays once at full left and right volume, priority 0, no loop and normal rate.
                pool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        });
    }

    @Override
    public void showWordCount(int count) {

    }

    @Override
    public void showWords(List<Word> words) {

    }

    @Override
    public void showTests(List<WordTest> items) {

    }

    /**
     * Syncs word records and then closes the correction dialog if one was built.
     */
    @Override
    public void showSpeechError(String message) {
        wordStatusPresenter.syncRecords(cachedValue, userId);
        if (correctMistakesDialog != null) {
            correctMistakesDialog.dismiss();
        }
    }

    @Override
    public void showSpeechResult(String message) {
        ToastUtils.showToast(message);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void showTitle(String spoken) {

    }

    @Override
    public void showHint(String errorMessage) {

    }

    @Override
    public void showToast(String errorMessage) {

    }

    @Override
    public void showMessage(String title, String message) {

    }

    /**
     * Asks the system for music-stream audio focus, fetching the AudioManager first if none is
     * held. A refused request is only logged; nothing retries it.
     */
    private void requestAudioFocus() {
        if (audioManager == null) {
            audioManager =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        }

        if (audioManager != null) {
            LevelLogger.info(simpleClassName, "Request audio focus");
            // AUDIOFOCUS_GAIN asks for focus of unknown length, which the screen keeps until
            // abandonAudioFocus.
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                LevelLogger.info(simpleClassName, "request audio focus fail. " + result);
            }
        }

    }

    /**
     * Clearing audioManager means a later requestAudioFocus fetches it again. This runs from
     * onBackPressed when the back press leaves the screen, and from onDestroy.
     */
    private void abandonAudioFocus() {
        if (audioManager != null) {
            LevelLogger.info(simpleClassName, "Abandon audio focus");
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    @Override
    protected void initPresenters() {
    }

    /**
     * Creates the five presenters with this activity and registers each through addPresenter; the
     * fields assigned here are used by click handlers and callbacks throughout the class.
     */
    @Override
    protected void initPresenter() {
        wordDetailPresenter = new WordDetailPresenter(this);
        addPresenter(wordDetailPresenter, this);

        collectPresenter = new WordRecordPresenter(this);
        addPresenter(collectPresenter, this);

        correctionPresenter = new FeedbackPresenter(this);
        addPresenter(correctionPresenter, this);

        wordStatusPresenter = new SyncPresenter(this);
        // Only the sync presenter gets a tag, set to this class's simple name.
        wordStatusPresenter.setTag(getClass().getSimpleName());
        addPresenter(wordStatusPresenter, this);

        videoPresenter = new ThumbnailPresenter(this);
        addPresenter(videoPresenter, this);
    }

    /**
     * Binds every view field and registers click handlers; initEvents and showWordDetail write to
     * these fields, so this must run before them.
     */
    @Override
    protected void initViews() {
        containerLayout = findViewById(R.id.rlContainer);

        toolbar = findViewById(R.id.toolbar);
        wordText = findViewById(R.id.tvWord);
        outPointImage = findViewById(R.id.imageOutPoint);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        // rightLayout is a field declared further down in the class.
        rightLayout = findViewById(R.id.cons_toolbar_Right);

        toolbarRightImage = (AppCompatImageView) findViewById(R.id.toolbarImageRight);

        nextWordButton = findViewById(R.id.btnNextWord);

        bottomLayout = findViewById(R.id.rlWordDetailBottom);

        englishPhoneticText = findViewById(R.id.tvEnglishPhoneticSymbols);
        amPhoneticText = findViewById(R.id.tvAmPhoneticSymbols);
        frequencyText = findViewById(R.id.tvWordFre);

        wordTypeLayout = findViewById(R.id.llWordType);
        englishSymbolsLayout = findViewById(R.id.llEnglishSymbols);
        amSymbolsLayout = findViewById(R.id.llAmSymbols);
        paraphraseLayout = findViewById(R.id.llParaphrase);
        notesLayout = findViewById(R.id.llNotes);
        idiomaticLayout = findViewById(R.id.llIdiomatic);
        discriminateLayout = findViewById(R.id.llDiscriminate);
        classicExamLayout = findViewById(R.id.llClassicsExamination);
        examLinkLayout = findViewById(R.id.llExaminationLink);
        otherWordPartLayout = findViewById(R.id.llOtherWordPart);

        diffPointText = findViewById(R.id.tvWordDiffPoint);
        highFrequencyText = findViewById(R.id.tvWordHighFrequency);
        otherPartOfSpeechLayout = findViewById(R.id.rlOtherWordPartOfSpeech);
        chineseText = findViewById(R.id.tvChinese);
        englishVolumeView = findViewById(R.id.englishVolumeView);
        amVolumeView = findViewById(R.id.amVolumeView);

        notesButton = findViewById(R.id.tvNotes);
        errorCorrectionButton = findViewById(R.id.tvErrorCorrection);
        bookUnitText = findViewById(R.id.tvBookUnitSampleName);

        videoContainer = findViewById(R.id.llAttachVideo);
        attachLayout = findViewById(R.id.llAttach);
        familyWordLayout = findViewById(R.id.llFamilyWord);
        videoThumbImage = findViewById(R.id.videoThumbImageView);
        videoHintText = findViewById(R.id.tvVideoHint);
        videoStartImage = findViewById(R.id.imageVideoStart);
        pointImage = findViewById(R.id.imagePoint);

        // Each registered view routes to this activity's onClick, which dispatches by id.
        backLayout.setOnClickListener(this);
        nextWordButton.setOnClickListener(this);
        englishSymbolsLayout.setOnClickListener(this);
        amSymbolsLayout.setOnClickListener(this);

        errorCorrectionButton.setOnClickListener(this);
        notesButton.setOnClickListener(this);
        otherPartOfSpeechLayout.setOnClickListener(this);

        // The notes and error buttons start hidden; the same actions stay reachable through the
        // toolbar action menu.
        notesButton.setVisibility(View.GONE);
        errorCorrectionButton.setVisibility(View.GONE);

        // The right toolbar area opens the action menu; its icon is the one onClick rotates.
        rightLayout.setOnClickListener(this);
        toolbarRightImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_action_menu));
        rightLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // users who have not paid and may not open this word are sent to the purchase page
        String isPayValue = new LocalDbDao(AndroidUtils.getAppContext()).getIsPayWord(cachedValue);
        // Only the exact value "0" triggers the check; any other value, including null, lets the
        // word open without asking isCanIntoWordDetail.
        if ("0".equals(isPayValue) && !WordUtils.isCanIntoWordDetail(cachedValue)) {
            Intent intent = new Intent(this, PayWordsActivity.class);
            startActivity(intent);
            finish();
        }
        // Uses wordId read from the "wordid" extra in initEvents; without that extra it loads id
        // 0.
        wordDetailPresenter.loadWordDetail(wordId);
    }

    /**
     * Reads the launch extras and pre-fills the header with them, so the word, gloss and symbols
     * show before the full record arrives; showWordDetail later overwrites these views.
     */
    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing int extras fall back to 0, which means no UpdateNotes event on back, word id
            // 0 and a hidden bottom bar.
            fromSource = intent.getIntExtra("from", 0);
            wordId = intent.getIntExtra("wordid", 0);
            String inputWord = intent.getStringExtra("word");
            String partOfSpeech = intent.getStringExtra("partOfSpeech");
            String chineseWord = intent.getStringExtra("chinese");
            String englishPhoneticSymbol = intent.getStringExtra("enPhoneticSymbol");
            String amPhoneticSymbol = intent.getStringExtra("usPhoneticSymbol");
            action = intent.getIntExtra("action", 0);

            // Clears any text from the layout so a missing Chinese extra leaves the line empty.
            chineseText.setText("");
            if (!TextUtils.isEmpty(inputWord)) {
                wordText.setText(inputWord);
            }

            if (!TextUtils.isEmpty(chineseWord)) {
                chineseText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(partOfSpeech)) {
                    chineseText.setText(partOfSpeech);
                } else {
                    // getStringExtra returns null when the extra is absent; an empty string keeps
                    // the concat and length calls below from hitting null.
                    partOfSpeech = "";
                }

                // Same italic prefix as in showWordDetail: part of speech "v." followed by the
                // gloss italicises characters 0 to 2; with no part of speech the span is empty.
                SpannableStringBuilder wordTypeStringBuilder = new SpannableStringBuilder(partOfSpeech.concat(chineseWord));
                wordTypeStringBuilder.setSpan(
                        new StyleSpan(Typeface.ITALIC),
                        0,
                        partOfSpeech.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                chineseText.setText(wordTypeStringBuilder);
            } else {
                // INVISIBLE keeps the line's space in the layout, unlike the GONE used by
                // showWordDetail.
                chineseText.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(englishPhoneticSymbol)) {
                englishSymbolsLayout.setVisibility(View.VISIBLE);
                englishPhoneticText.setVisibility(View.VISIBLE);
                englishPhoneticText.setText("/" + englishPhoneticSymbol + "/");

            } else {
                // A missing symbol hides only the text; the row keeps its current visibility until
                // showWordDetail decides.
                englishPhoneticText.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(amPhoneticSymbol)) {
                amSymbolsLayout.setVisibility(View.VISIBLE);
                amPhoneticText.setVisibility(View.VISIBLE);
                amPhoneticText.setText("/" + amPhoneticSymbol + "/");
            } else {
                amPhoneticText.setVisibility(View.INVISIBLE);
            }
        }

        immersionBar.titleBar(toolbar).init();

        backLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setText("单词详情");

        // The launch extra controls the bottom bar: 0 hides it together with the next-word button.
        if (action == 0) {
            bottomLayout.setVisibility(View.GONE);
        }

        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // focus changes are not acted upon
                switch (focusChange) {
                    default:
                        break;
                }
            }
        };

        // Focus is requested once, during setup, not each time a sound plays. It is held until a
        // back press leaves the screen or the screen is destroyed.
        requestAudioFocus();
    }

    /**
     * Right-hand toolbar area, bound in initViews and shown there with the menu icon.
     */
    private ConstraintLayout rightLayout;

    /**
     * Hides each section, then lets its builder fill it and show it again when there is data. The
     * builders append to their containers without clearing them, so calling this twice for one
     * screen repeats every section.
     */
    private void bindWordDetail() {
        attachLayout.setVisibility(View.GONE);
        // The attachment section is shown by bindAttachment when the record has at least one
        // attachment.
        bindAttachment();

        paraphraseLayout.setVisibility(View.GONE);
        // addParaphrases also nests usages, match words, notes and discriminations of each
        // paraphrase inside paraphraseLayout.
        addParaphrases(wordDetail.getParaphraseList(), paraphraseLayout);

        idiomaticLayout.setVisibility(View.GONE);
        addMatchWords(wordDetail.getMatch_WordList(), idiomaticLayout);

        notesLayout.setVisibility(View.GONE);
        addNotes(wordDetail.getNoteList(), notesLayout);

        discriminateLayout.setVisibility(View.GONE);
        addDiscriminations(wordDetail.getIndentificationList(), discriminateLayout);

        // Shows a single family-word text block or hides the section when the string is empty.
        addFamilyWord(wordDetail.getFamilyWord());

        addClassicExams(classicExamLayout);

        // Only the college-exam builder is wrapped: an exception there keeps the views added
        // before it and shows a message, while errors in the other builders propagate.
        try {
            addCollegeExams(examLinkLayout);
        } catch (Exception e) {
            e.printStackTrace();
            showMessage((StateValue) null, "高考链接数据有问题！");
        }
    }

    /**
     * Adds one TextView with the family-word text to familyWordLayout and shows it; empty or null
     * text hides the section instead.
     */
    private void addFamilyWord(String familyWord) {
        if (!TextUtils.isEmpty(familyWord)) {
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayoutParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y5);
            contentLayoutParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            contentLayoutParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

            TextView textView = new TextView(context);

            FontUtils.setLinlibertineFont(textView);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x16));
            textView.setTextColor(AndroidUtils.getColor(R.color.textColorNormal));
            textView.setLineSpacing(AndroidUtils.dpToPx(2), 1);

            textView.setText(familyWord);

            familyWordLayout.addView(textView, contentLayoutParams);
            familyWordLayout.setVisibility(View.VISIBLE);
        } else {
            familyWordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first attachment is used, and only a video type loads anything; another type leaves
     * the attachment section visible with no video set up.
     */
    private void bindAttachment() {
        List<WordDetailJson.AttachListBean> attachList = wordDetail.getAttachList();
        if (attachList != null && attachList.size() > 0) {
            attachLayout.setVisibility(View.VISIBLE);
            WordDetailJson.AttachListBean bean = attachList.get(0);
            String attachPath = bean.getAttachPath();
            String attachType = bean.getAttachType();
            if (WordUtils.VIDEO_TYPE.equals(attachType)) {
                loadVideo(attachPath);
            }
        } else {
            attachLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the video area and, when online, asks ThumbnailPresenter for a thumbnail; offline it
     * shows an error image and hint and makes the area a retry button that calls this method again
     * with the same URL.
     */
    private void loadVideo(final String videoUrl) {
        videoContainer.setVisibility(View.VISIBLE);
        if (NetworkUtils.isNetworkConnected()) {
            videoHintText.setVisibility(View.VISIBLE);
            videoHintText.setText(AndroidUtils.getString(R.string.loading_video_hint));
            videoStartImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.image_video_default));
            // The thumbnail result arrives through showWordImage, or showImageError when loading
            // fails.
            videoPresenter.loadThumbnail(videoUrl);
        } else {
            videoStartImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.image_video_load_error));
            videoHintText.setVisibility(View.VISIBLE);
            videoHintText.setText(AndroidUtils.getString(R.string.load_video_error_hint));
            // The retry runs the network check again, so a tap after reconnecting takes the
            // thumbnail path.
            videoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LevelLogger.info(simpleClassName, "点击检查网络");
                    loadVideo(videoUrl);
                }
            });
        }
    }

    /**
     * Shows the load-error image and hint, and turns the video area into a retry that calls
     * loadVideo with the same path.
     */
    @Override
    public void showImageError(final String videoPath, String errorMessage) {
        videoStartImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.image_video_load_error));
        videoHintText.setVisibility(View.VISIBLE);
        videoHintText.setText(AndroidUtils.getString(R.string.load_video_error_hint));
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LevelLogger.info(simpleClassName, "点击检查网络");
                loadVideo(videoPath);
            }
        });
    }

    /**
     * A non-null thumbnail makes the video area a play button that opens PlayVideoActivity; a null
     * one shows the error state with a retry, as showImageError does.
     */
    @Override
    public void showWordImage(final String videoUrl, Bitmap videoThumb) {
        if (videoThumb != null) {
            attachLayout.setVisibility(View.VISIBLE);
            videoStartImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.image_play_video_stop));
            videoHintText.setVisibility(View.GONE);
            int pxSize = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            // The thumbnail is drawn with rounded corners using the x10 dimension as radius.
            videoThumbImage.setRoundBitmap(videoThumb, pxSize, 15);

            videoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LevelLogger.info(simpleClassName, "播放");
                    // The URL is passed to the player activity as the "videoUrl" extra, with a
                    // fade transition.
                    Intent intent = new Intent(context, PlayVideoActivity.class);
                    intent.putExtra("videoUrl", videoUrl);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
            });
        } else {
            videoStartImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.image_video_load_error));
            videoHintText.setVisibility(View.VISIBLE);
            videoHintText.setText(AndroidUtils.getString(R.string.load_video_error_hint));
            videoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LevelLogger.info(simpleClassName, "点击加载视频");
                    loadVideo(videoUrl);
                }
            });
        }
    }

    /**
     * Appends one row per related word: the word at top left, its part of speech to its right, a
     * one-line Chinese gloss below and an arrow on the right. Tapping a row opens this screen for
     * that word, and the container's natural height is measured at the end.
     */
    private void addRelatedWords(ViewGroup viewGroup, final List<Word> relatedWords) {
        LinearLayout.LayoutParams relatedWordParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relatedWordParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x2);

        for (int i = 0; i < relatedWords.size(); i++) {
            final Word word = relatedWords.get(i);
            ConstraintLayout.LayoutParams wordParams = new ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The word text is pinned to the row's top left; the other views refer to its id.
            wordParams.topToTop = ConstraintSet.PARENT_ID;
            wordParams.leftToLeft = ConstraintSet.PARENT_ID;
            // view id of the word text, the other views are constrained to it
            int arrowId = i + 16 + 1;

            // The arrow is a square of x20 pinned to the right edge and centred vertically.
            ConstraintLayout.LayoutParams arrowParams = new ConstraintLayout.LayoutParams(AndroidUtils.getDimensionPixelSize(R.dimen.x20),
                    AndroidUtils.getDimensionPixelSize(R.dimen.x20));
            arrowParams.topToTop = ConstraintSet.PARENT_ID;
            arrowParams.bottomToBottom = ConstraintSet.PARENT_ID;
            arrowParams.rightToRight = ConstraintSet.PARENT_ID;

            ConstraintLayout relatedLayout = new ConstraintLayout(this.context);
            relatedLayout.setPadding(0,
                    AndroidUtils.getDimensionPixelSize(R.dimen.y5),
                    0, AndroidUtils.getDimensionPixelSize(R.dimen.y5)
            );

            TextView wordTextView = new TextView(this.context);
            // With i = 0 the id is 17, with i = 1 it is 18; each row is its own ConstraintLayout,
            // so the constraints referring to the id resolve inside that row.
            wordTextView.setId(arrowId);
            wordTextView.setText(word.getWord());
            wordTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
            wordTextView.setTextColor(AndroidUtils.getColor(R.color.textColorNormal));
            relatedLayout.addView(wordTextView, wordParams);

            ConstraintLayout.LayoutParams chineseParams = new ConstraintLayout.LayoutParams(
                    AndroidUtils.getDimensionPixelSize(R.dimen.x280), ViewGroup.LayoutParams.WRAP_CONTENT);
            // The Chinese gloss goes under the word with a y5 gap and a fixed x280 width.
            chineseParams.topToBottom = arrowId;
            chineseParams.leftToLeft = ConstraintSet.PARENT_ID;
            chineseParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y5);

            ConstraintLayout.LayoutParams speechParams = new ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The part of speech sits right of the word with an x10 gap, aligned to the row top.
            speechParams.leftToRight = arrowId;
            speechParams.topToTop = ConstraintSet.PARENT_ID;
            speechParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

            TextView speechTextView = new TextView(this.context);
            speechTextView.setText(word.getPart_Of_Speech());
            speechTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
            speechTextView.setTextColor(AndroidUtils.getColor(R.color.item_gray_text_color_daylight));
            relatedLayout.addView(speechTextView, speechParams);

            TextView translationTextView = new TextView(this.context);
            translationTextView.setText(word.getChinese());
            // Long glosses are cut to one line and end with an ellipsis.
            translationTextView.setEllipsize(TextUtils.TruncateAt.END);
            translationTextView.setMaxLines(1);
            translationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
            translationTextView.setTextColor(AndroidUtils.getColor(R.color.item_gray_text_color_daylight));
            relatedLayout.addView(translationTextView, chineseParams);

            ImageView arrowImageView = new ImageView(this.context);
            arrowImageView.setImageResource(R.drawable.ic_right_arrow);
            relatedLayout.addView(arrowImageView, arrowParams);

            viewGroup.addView(relatedLayout, relatedWordParams);
            // The listener captures this row's word, so each row opens its own word with the same
            // header extras as the bottom dialog uses.
            relatedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(WordDetailActivity.this, WordDetailActivity.class);
                    intent.putExtra("wordid", word.getId());
                    intent.putExtra("word", word.getWord());
                    intent.putExtra("partOfSpeech", word.getPart_Of_Speech());
                    intent.putExtra("chinese", word.getChinese());
                    intent.putExtra("enPhoneticSymbol", word.getEn_Phonetic_Symbol());
                    intent.putExtra("usPhoneticSymbol", word.getUsa_Phonetic_Symbol());

                    startActivity(intent);
                }
            });
        }
        otherWordPartLayout.measure(otherWordPartLayout.getMeasuredWidth(), otherWordPartLayout.getMeasuredHeight());
        // This measured height becomes the expanded height in toggleOtherWords; removeItems then
        // collapses the container to 1 pixel.
        otherWordHeight = otherWordPartLayout.getMeasuredHeight();
    }

    /**
     * Builds the paraphrase section: for each paraphrase a row with an optional number badge and
     * its gloss, then antonym and synonym boxes, example sentences with sources, and the
     * paraphrase's own usages, match words, notes and discriminations. All go into viewGroup in
     * that order, and the section is shown only when the list is non-empty.
     */
    private void addParaphrases(List<WordDetailJson.ParaphraseListBean> paraphraseListBeans,
                                ViewGroup viewGroup) {
        if (paraphraseListBeans != null && paraphraseListBeans.size() > 0) {
            int paraphraseCount = paraphraseListBeans.size();
            boolean needAddIndex = false;
            // Number badges appear only when there is more than one paraphrase; a single
            // paraphrase shows no number.
            if (paraphraseCount > 1) {
                needAddIndex = true;
            }

            LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(AndroidUtils.getDimensionPixelSize(R.dimen.x16),
                    AndroidUtils.getDimensionPixelSize(R.dimen.x16));
            // The negative top margin of x2 lifts the badge slightly against the gloss text.
            indexParams.topMargin =
                    -AndroidUtils.getDimensionPixelSize(R.dimen.x2);

            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayoutParams.topMargin =
                    AndroidUtils.getDimensionPixelSize(R.dimen.y8);

            LinearLayout.LayoutParams usageParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            usageParams.topMargin =
                    AndroidUtils.getDimensionPixelSize(R.dimen.y3);

            LinearLayout.LayoutParams wordParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wordParams.topMargin =
                    AndroidUtils.getDimensionPixelSize(R.dimen.y3);

            LinearLayout.LayoutParams sourceParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sourceParams.topMargin =
                    AndroidUtils.getDimensionPixelSize(R.dimen.y5);
            sourceParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            sourceParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams caseDividerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            caseDividerParams.topMargin =
                    AndroidUtils.getDimensionPixelSize(R.dimen.y10);
            caseDividerParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            caseDividerParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams blankParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            blankParams.topMargin =
                    AndroidUtils.getDimensionPixelSize(R.dimen.y5);
            blankParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            blankParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams inlineParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            inlineParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x5);

            // Incremented once per paraphrase, so it equals i; the first row gets the y5 top
            // margin of sourceParams and later rows the y10 of caseDividerParams.
            int validParaDex = 0;
            for (int i = 0; i < paraphraseCount; i++) {
                WordDetailJson.ParaphraseListBean paraphraseListBean = paraphraseListBeans.get(i);
                LinearLayout valueLayout = new LinearLayout(this);
                valueLayout.setOrientation(LinearLayout.HORIZONTAL);
                if (validParaDex > 0) {
                    valueLayout.setLayoutParams(caseDividerParams);
                } else {
                    valueLayout.setLayoutParams(sourceParams);
                }

                if (needAddIndex) {
                    TextView indexTextView = new TextView(this);
                    indexTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x10));
                    indexTextView.setTextColor(AndroidUtils.getColor(R.color.white));
                    indexTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

                    indexTextView.setGravity(Gravity.CENTER);
                    indexTextView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_serial_solid_bg));

                    // Badges count from 1, so the third paraphrase shows 3.
                    indexTextView.setText(String.valueOf(i + 1));
                    valueLayout.addView(indexTextView, indexParams);
                }

                TextView textView = new TextView(this);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x15));
                int padding = AndroidUtils.getDimensionPixelSize(R.dimen.y2);
                textView.setPadding(0, padding, 0, padding);
                textView.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
                textView.setLineSpacing(AndroidUtils.dpToPx(2), 1.1f);

                // Two English fields are read; a non-empty enlish value is used in preference to
                // english.
                String enlish = paraphraseListBean.getEnlish();
                String english = paraphraseListBean.getEnglish();
                // getChinese must be non-null, as concat is called on it; the appended space
                // separates the gloss from the English that follows.
                String chinese = paraphraseListBean.getChinese().concat(" ");
                String useMethod = paraphraseListBean.getUseMethod();
                if (TextUtils.isEmpty(chinese)) {
                    chinese = "";
                }
                // A use method goes in front of the gloss, so a method [C] and gloss G followed by
                // a space become [C]G plus the space.
                if (!TextUtils.isEmpty(useMethod)) {
                    chinese = useMethod + chinese;
                }

                if (!TextUtils.isEmpty(enlish)) {
                    String result = chinese.concat(enlish);
                    SpannableStringBuilder builder = new SpannableStringBuilder(result);
                    // The English text is appended last, so lastIndexOf finds that copy even if
                    // the same text occurs in the gloss: with a result of 4 characters followed by
                    // "book", the span covers characters 4 to 8.
                    int englishIndex = result.lastIndexOf(enlish);
                    builder.setSpan(
                            new ForegroundColorSpan(AndroidUtils.getColor(R.color.app_main_color)),
                            result.lastIndexOf(enlish),
                            englishIndex + enlish.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(builder);
                } else if (!TextUtils.isEmpty(english)) {
                    String result = chinese.concat(english);
                    SpannableStringBuilder builder = new SpannableStringBuilder(result);
                    int englishIndex = result.lastIndexOf(english);
                    builder.setSpan(
                            new ForegroundColorSpan(AndroidUtils.getColor(R.color.app_main_color)),
                            result.lastIndexOf(english),
                            englishIndex + english.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(builder);
                } else {
                    textView.setText(chinese);
                }

                valueLayout.addView(textView, inlineParams);
                // The gloss row is added before the boxes and examples, so each paraphrase's
                // extras appear directly beneath it.
                viewGroup.addView(valueLayout);

                // Both getAntonym and getSynonyms must return non-null, as trim is called on them;
                // whitespace-only values count as empty after trimming.
                String antonmys = paraphraseListBean.getAntonym().trim();
                String synonmys = paraphraseListBean.getSynonyms().trim();

                // An antonym box is a horizontal RoundLinearLayout holding a title, a 1-pixel
                // divider and the antonym text, drawn with a thin grey border and x1 corner
                // radius.
                if (!TextUtils.isEmpty(antonmys)) {
                    LinearLayout.LayoutParams antonmysParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtils.getDimensionPixelSize(R.dimen.x32));
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                            AndroidUtils.getDimensionPixelSize(R.dimen.x1),
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    RoundLinearLayout contentLayout = new RoundLinearLayout(this.context);
                    contentLayout.setGravity(Gravity.CENTER_VERTICAL);
                    TextView titleTextView = new TextView(this.context);
                    View dividerView = new View(this.context);
                    TextView antonmysTextView = new TextView(this.context);

                    contentLayout.setOrientation(LinearLayout.HORIZONTAL);

                    antonmysTextView.setText(antonmys);
                    titleTextView.setText("反义词");

                    contentLayout.getDelegate().setCornerRadius(AndroidUtils.getDimensionPixelSize(R.dimen.x1));
                    contentLayout.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.line_grey_color));
                    contentLayout.getDelegate().setStrokeWidth(1);

                    titleTextView.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
                    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                    titleTextView.setPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x4),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x2),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x4),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x2));
                    antonmysTextView.setPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x4),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x2),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x4),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x2));
                    antonmysTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                    antonmysTextView.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
                    dividerView.setBackgroundColor(AndroidUtils.getColor(R.color.line_grey_color));
                    contentLayout.addView(titleTextView);
                    contentLayout.addView(dividerView, dividerParams);
                    contentLayout.addView(antonmysTextView);

                    // The x15 left margin indents the box under the gloss; its height is fixed at
                    // x32.
                    antonmysParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x15);
                    viewGroup.addView(contentLayout, antonmysParams);
                }

                // Same box as the antonym one, titled for synonyms.
                if (!TextUtils.isEmpty(synonmys)) {
                    LinearLayout.LayoutParams synonmysParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtils.getDimensionPixelSize(R.dimen.x32));
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                            AndroidUtils.getDimensionPixelSize(R.dimen.x1),
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    RoundLinearLayout contentLayout = new RoundLinearLayout(this.context);
                    contentLayout.setGravity(Gravity.CENTER_VERTICAL);
                    TextView titleTextView = new TextView(this.context);
                    View dividerView = new View(this.context);
                    TextView synonmysTextView = new TextView(this.context);

                    contentLayout.setOrientation(LinearLayout.HORIZONTAL);

                    synonmysTextView.setText(synonmys);
                    titleTextView.setText("同义词");

                    contentLayout.getDelegate().setCornerRadius(AndroidUtils.getDimensionPixelSize(R.dimen.x1));
                    contentLayout.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.line_grey_color));
                    contentLayout.getDelegate().setStrokeWidth(1);

                    titleTextView.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
                    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                    titleTextView.setPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x4),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x2),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x4),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x2));
                    synonmysTextView.setPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x4),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x2),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x4),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x2));
                    synonmysTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                    synonmysTextView.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
                    dividerView.setBackgroundColor(AndroidUtils.getColor(R.color.line_grey_color));
                    contentLayout.addView(titleTextView);
                    contentLayout.addView(dividerView, dividerParams);
                    contentLayout.addView(synonmysTextView);

                    synonmysParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x15);
                    viewGroup.addView(contentLayout, synonmysParams);
                }

                List<WordDetailJson.ExampleListBean> englishAndChineseBeans =
                        paraphraseListBean.getExampleList();

                if (englishAndChineseBeans != null && englishAndChineseBeans.size() > 0) {
                    for (int j = 0; j < englishAndChineseBeans.size(); j++) {
                        WordDetailJson.ExampleListBean exampleListBean = englishAndChineseBeans.get(j);
                        // getEnglish and getHighLight must be non-null: trim and lastIndexOf are
                        // called on them.
                        String engString = exampleListBean.getEnglish().trim();
                        SelectableTextView englishTextView = new SelectableTextView(this);
                        englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x15));
                        englishTextView.setTextColor(AndroidUtils.getColor(R.color.text_black_color));

                        englishTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.1f);
                        englishTextView.setPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x10), 0, AndroidUtils.getDimensionPixelSize(R.dimen.x10), 0);

                        String highLight = exampleListBean.getHighLight();
                        int index = engString.lastIndexOf(highLight);
                        if (index > 0 && !TextUtils.isEmpty(highLight)) {
                            SpannableStringBuilder builder = new SpannableStringBuilder(engString);
                            builder.setSpan(
                                    new ForegroundColorSpan(AndroidUtils.getColor(R.color.text_section_color)),
                                    index,
                                    index + highLight.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            englishTextView.setText(builder);
                        } else {
                            englishTextView.setText(engString);
                        }

                        // Makes the sentence word-selectable; a tapped word triggers
                        // loadDerivativeWords.
                        setupSelectableText(englishTextView);

                        TextView chineseTextView = new TextView(this);
                        chineseTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x14));
                        chineseTextView.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));

                        chineseTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.1f);
                        chineseTextView.setPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x10), 0, AndroidUtils.getDimensionPixelSize(R.dimen.x10), 0);
                        chineseTextView.setText(exampleListBean.getChinese().trim());

                        // The first example of a paraphrase gets the y3 margin of usageParams and
                        // later ones the y8 of contentLayoutParams.
                        if (j > 0) {
                            viewGroup.addView(englishTextView, contentLayoutParams);
                        } else {
                            viewGroup.addView(englishTextView, usageParams);
                        }

                        viewGroup.addView(chineseTextView, wordParams);

                        String sourceYear = exampleListBean.getSourceYear();
                        String sourceArea = exampleListBean.getSourceArea();
                        // The source line appears only when both year and area are non-empty, as
                        // the year and area joined inside parentheses.
                        if (!TextUtils.isEmpty(sourceYear) && !TextUtils.isEmpty(sourceArea)) {
                            TextView sourceTextView = new TextView(this);
                            sourceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x12));
                            sourceTextView.setTextColor(Color.parseColor("#66228FC1"));
                            sourceTextView.setText("(".concat(sourceYear).concat(sourceArea).concat(")"));
                            sourceTextView.setGravity(Gravity.RIGHT);

                            viewGroup.addView(sourceTextView, blankParams);
                        }
                    }
                }

                // Usages, match words, notes and discriminations belonging to this paraphrase are
                // built into the same paraphrase container, after its examples.
                List<WordDetailJson.UsageListBean> usageListBeans = paraphraseListBean.getUsageList();
                if (usageListBeans != null && usageListBeans.size() > 0) {
                    addUsages(usageListBeans, viewGroup);
                }

                List<WordDetailJson.MatchWordListBean> matchWordListBeans =
                        paraphraseListBean.getMatch_WordList();
                if (matchWordListBeans != null && matchWordListBeans.size() > 0) {
                    addMatchWords(matchWordListBeans, viewGroup);
                }

                List<WordDetailJson.NoteListBean> noteListBeans = paraphraseListBean.getNoteList();
                if (noteListBeans != null && noteListBeans.size() > 0) {
                    addNotes(noteListBeans, viewGroup);
                }

                List<WordDetailJson.IndentificationListBean> indentificationListBeans =
                        paraphraseListBean.getDiscriminateList();
                if (indentificationListBeans != null && indentificationListBeans.size() > 0) {
                    addDiscriminations(indentificationListBeans, viewGroup);
                }

                validParaDex++;
            }
            // Shown only here, after at least one paraphrase was added; an empty or null list
            // leaves the section hidden from bindWordDetail.
            paraphraseLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the college-exam section from the record: each question gets a numbered stem with
     * highlighted keywords, its options when the question type is 2, a source line, the answer and
     * an analysis box. The section is shown only when the list is non-empty.
     */
    private void addCollegeExams(ViewGroup viewGroup) {
        boolean hasCollegeExamData = false;
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchParams.topMargin =
                AndroidUtils.getDimensionPixelSize(R.dimen.y5);
        searchParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
        searchParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams qusetionCaseDividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        qusetionCaseDividerParams.topMargin =
                AndroidUtils.getDimensionPixelSize(R.dimen.y10);
        qusetionCaseDividerParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
        qusetionCaseDividerParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        questionParams.topMargin =
                AndroidUtils.getDimensionPixelSize(R.dimen.y5);
        questionParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
        questionParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyParams.topMargin =
                AndroidUtils.getDimensionPixelSize(R.dimen.y6);
        keyParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
        keyParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams answerKeyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        answerKeyParams.topMargin =
                AndroidUtils.getDimensionPixelSize(R.dimen.y5);
        answerKeyParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
        answerKeyParams.leftMargin =
                AndroidUtils.getDimensionPixelSize(R.dimen.y10);

        List<WordDetailJson.CollegeExamListBean> collegeExamList = wordDetail.getCollegeExamList();
        if (collegeExamList != null && collegeExamList.size() > 0) {
            hasCollegeExamData = true;
            for (int i = 0; i < collegeExamList.size(); i++) {
                WordDetailJson.CollegeExamListBean bean = collegeExamList.get(i);
                StringBuilder optionBuilder = new StringBuilder();
                String itemA = bean.getItemA();
                String itemB = bean.getItemB();
                String itemC = bean.getItemC();
                String itemD = bean.getItemD();
                // question type 2 lists its answer options
                if (2 == bean.getQuestionType()) {
                    // Options A and B each end in a newline and are not trimmed here, unlike in
                    // addClassicExams.
                    if (!TextUtils.isEmpty(itemA)) {
                        optionBuilder.append(itemA.concat("\n"));
                    }
                    if (!TextUtils.isEmpty(itemB)) {
                        optionBuilder.append(itemB.concat("\n"));
                    }

                    // C ends in a newline only when D follows, so the block never ends in a
                    // newline: A, B and C with an empty D give three lines, the last being C
                    // trimmed.
                    if (!TextUtils.isEmpty(itemC) &&
                            TextUtils.isEmpty(itemD)) {
                        optionBuilder.append(itemC.trim());
                    } else if (!TextUtils.isEmpty(itemC) && !TextUtils.isEmpty(itemD)) {
                        optionBuilder.append(itemC.trim().concat("\n"));
                    }

                    if (!TextUtils.isEmpty(itemD)) {
                        optionBuilder.append(itemD.trim());
                    }
                }

                TextView questionTextView = new TextView(this);
                FontUtils.setLinlibertineFont(questionTextView);

                questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        AndroidUtils.getDimensionPixelSize(R.dimen.x16));
                questionTextView.setTextColor(AndroidUtils.getColor(R.color.textColorNormal));
                questionTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1);

                String questionString = bean.getHighLight();
                // Numbers count from 1, giving a stem such as "2." followed by the trimmed
                // subject; getSubject must be non-null.
                String subjectNumber = String.valueOf(i + 1);
                String subjectString = subjectNumber.concat(".").concat(bean.getSubject().trim());
                // A single question is shown without a number.
                if (collegeExamList.size() == 1) {
                    subjectString = bean.getSubject().trim();
                }

                if (!TextUtils.isEmpty(questionString)) {
                    // Keywords are comma-separated, and each non-empty one is coloured at its last
                    // occurrence in the stem.
                    String[] keywords = questionString.split(",");
                    SpannableStringBuilder builder = new SpannableStringBuilder(subjectString);
                    for (String item : keywords) {
                        if (!TextUtils.isEmpty(item)) {
                            int index = subjectString.lastIndexOf(item);
                            // A keyword at index 0 stays plain; with a number prefix the stem
                            // starts with a digit, so a keyword there usually lies past index 0.
                            if (index > 0) {
                                builder.setSpan(
                                        new ForegroundColorSpan(AndroidUtils.getColor(R.color.text_section_color)),
                                        index,
                                        index + item.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    questionTextView.setText(builder);
                } else {
                    questionTextView.setText(subjectString);
                }

                // The first question uses the y5 top margin, later ones the larger y10 gap.
                if (i == 0) {
                    viewGroup.addView(questionTextView, searchParams);
                } else {
                    viewGroup.addView(questionTextView, qusetionCaseDividerParams);
                }

                // The option block is added only when the question type produced text.
                if (!TextUtils.isEmpty(optionBuilder.toString())) {
                    TextView scriptTextView = new TextView(this);
                    FontUtils.setLinlibertineFont(scriptTextView);
                    scriptTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            AndroidUtils.getDimensionPixelSize(R.dimen.x15));
                    scriptTextView.setTextColor(
                            AndroidUtils.getColor(R.color.text_color_666));
                    scriptTextView.setLineSpacing(AndroidUtils.getDimensionPixelSize(R.dimen.x2), 1.1f);
                    String optionText = optionBuilder.toString();
                    scriptTextView.setText(optionText);
                    viewGroup.addView(scriptTextView, answerKeyParams);
                }

                TextView sourceTextView = new TextView(this);
                sourceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        AndroidUtils.getDimensionPixelSize(R.dimen.x12));
                sourceTextView.setTextColor(Color.parseColor("#66228FC1"));
                bean.getQuestionType();
                // The source line is added for every question without an emptiness check;
                // getSourceYear must be non-null, as concat is called on it.
                String sourceString = bean.getSourceYear().concat(bean.getSourceArea());
                sourceTextView.setText("(" + sourceString + ")");
                sourceTextView.setGravity(Gravity.RIGHT);
                viewGroup.addView(sourceTextView, questionParams);

                TextView answerTextView = new TextView(this);
                answerTextView.setGravity(Gravity.CENTER_VERTICAL);
                answerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x14));
                answerTextView.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));
                answerTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.1f);
                // The answer line always appears here and needs a non-null right answer for
                // concat.
                answerTextView.setText("【答案】".concat(bean.getRightAnswer()).concat("."));
                viewGroup.addView(answerTextView, keyParams);

                // A horizontal row with a bold badge on the left and the analysis text on a
                // background-coloured panel on the right.
                LinearLayout analysisLayout = new LinearLayout(this);
                analysisLayout.setPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x10), 0, AndroidUtils.getDimensionPixelSize(R.dimen.x10), 0);

                analysisLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams analysisParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                analysisParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y3);
                analysisLayout.setLayoutParams(analysisParams);

                LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(AndroidUtils.getDimensionPixelSize(R.dimen.x16),
                        AndroidUtils.getDimensionPixelSize(R.dimen.x16));
                indexParams.topMargin =
                        AndroidUtils.getDimensionPixelSize(R.dimen.y3);

                TextView indexTextView = new TextView(this);
                indexTextView.setGravity(Gravity.CENTER);
                indexTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x12));
                indexTextView.setTextColor(AndroidUtils.getColor(R.color.white));
                indexTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                indexTextView.setText("解");
                indexTextView.setBackgroundColor(AndroidUtils.getColor(R.color.app_main_color));
                indexTextView.setLayoutParams(indexParams);

                TextView analysisTextView = new TextView(this);
                analysisTextView.setLayoutParams(analysisParams);
                analysisTextView.setPadding(
                        AndroidUtils.getDimensionPixelSize(R.dimen.x5),
                        AndroidUtils.getDimensionPixelSize(R.dimen.y5),
                        AndroidUtils.getDimensionPixelSize(R.dimen.x5),
                        AndroidUtils.getDimensionPixelSize(R.dimen.y5));
                analysisTextView.setBackgroundColor(AndroidUtils.getColor(R.color.windowBackground));
                analysisTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                analysisTextView.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));
                String keyString = bean.getAnswerKey();
                analysisTextView.setText(keyString);
                analysisTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1);
                analysisLayout.addView(indexTextView);
                analysisLayout.addView(analysisTextView);

                viewGroup.addView(analysisLayout);
            }
        }

        // The section becomes visible only when the list had items; an empty list leaves it as
        // bindWordDetail set it.
        if (hasCollegeExamData) {
            viewGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the classic-exam section the same way as addCollegeExams, with two differences:
     * options are trimmed, and the answer line and analysis box are added only when the question
     * has a non-empty right answer.
     */
    private void addClassicExams(ViewGroup viewGroup) {
        boolean hasForeignExamData = false;
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y5);
        searchParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y10);
        searchParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams qusetionCaseDividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        qusetionCaseDividerParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y10);
        qusetionCaseDividerParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
        qusetionCaseDividerParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams sourceParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sourceParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y5);
        sourceParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams answerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        answerParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y5);
        answerParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
        answerParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y10);

        LinearLayout.LayoutParams examAnswerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        examAnswerParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y8);
        examAnswerParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
        examAnswerParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

        List<WordDetailJson.ClassicExamListBean> classicExamList = wordDetail.getClassicExamList();
        if (classicExamList != null && classicExamList.size() > 0) {
            hasForeignExamData = true;
            for (int i = 0; i < classicExamList.size(); i++) {
                WordDetailJson.ClassicExamListBean bean = classicExamList.get(i);
                TextView subjectTextView = new TextView(this);

                FontUtils.setLinlibertineFont(subjectTextView);

                subjectTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        AndroidUtils.getDimensionPixelSize(R.dimen.x16));
                subjectTextView.setTextColor(AndroidUtils.getColor(R.color.textColorNormal));
                subjectTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.0f);

                StringBuilder optionBuilder = new StringBuilder();
                String itemA = bean.getItemA();
                String itemB = bean.getItemB();
                String itemC = bean.getItemC();
                String itemD = bean.getItemD();
                // question type 2 lists its answer options
                if (2 == bean.getQuestionType()) {
                    // Each option is trimmed before its newline, so stray spaces in the data do
                    // not show.
                    if (!TextUtils.isEmpty(itemA)) {
                        optionBuilder.append(itemA.trim().concat("\n"));
                    }
                    if (!TextUtils.isEmpty(itemB)) {
                        optionBuilder.append(itemB.trim().concat("\n"));
                    }

                    if (!TextUtils.isEmpty(itemC) &&
                            TextUtils.isEmpty(itemD)) {
                        optionBuilder.append(itemC.trim());
                    } else if (!TextUtils.isEmpty(itemC) && !TextUtils.isEmpty(itemD)) {
                        optionBuilder.append(itemC.trim().concat("\n"));
                    }

                    if (!TextUtils.isEmpty(itemD)) {
                        optionBuilder.append(itemD.trim());
                    }
                }

                String keywords = bean.getHighLight();
                String numberString = String.valueOf(i + 1);
                // Numbering and the single-question rule are the same as in addCollegeExams.
                String subjectString = numberString.concat(".").concat(bean.getSubject().trim());
                if (classicExamList.size() == 1) {
                    subjectString = bean.getSubject().trim();
                }

                if (!TextUtils.isEmpty(keywords)) {
                    // The keyword string is trimmed before splitting, so a leading or trailing
                    // space does not end up in the first or last keyword.
                    String[] hightLightWords = keywords.trim().split(",");
                    SpannableStringBuilder builder = new SpannableStringBuilder(subjectString);
                    for (String item : hightLightWords) {
                        if (!TextUtils.isEmpty(item)) {
                            int index = subjectString.lastIndexOf(item);
                            if (index > 0) {
                                builder.setSpan(
                                        new ForegroundColorSpan(AndroidUtils.getColor(R.color.text_section_color)),
                                        index,
                                        index + item.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    subjectTextView.setText(builder);
                } else {
                    subjectTextView.setText(subjectString);
                }

                if (i == 0) {
                    viewGroup.addView(subjectTextView, searchParams);
                } else {
                    viewGroup.addView(subjectTextView, qusetionCaseDividerParams);
                }

                if (!TextUtils.isEmpty(optionBuilder.toString())) {
                    TextView optionTextView = new TextView(this);

                    FontUtils.setLinlibertineFont(optionTextView);

                    optionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            AndroidUtils.getDimensionPixelSize(R.dimen.x15));
                    optionTextView.setTextColor(
                            AndroidUtils.getColor(R.color.text_color_666));
                    optionTextView.setLineSpacing(AndroidUtils.getDimensionPixelSize(R.dimen.x2), 1.1f);
                    optionTextView.setText(optionBuilder.toString());
                    viewGroup.addView(optionTextView, answerParams);
                }

                // A question without a right answer shows only its stem, options and highlights.
                if (!TextUtils.isEmpty(bean.getRightAnswer())) {
                    TextView answerPharaseTextView = new TextView(this);
                    answerPharaseTextView.setGravity(Gravity.CENTER_VERTICAL);
                    answerPharaseTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x14));
                    answerPharaseTextView.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));
                    answerPharaseTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.1f);
                    answerPharaseTextView.setText("【答案】".concat(bean.getRightAnswer()).concat("."));
                    viewGroup.addView(answerPharaseTextView, examAnswerParams);

                    LinearLayout analysisLayout = new LinearLayout(this);
                    analysisLayout.setPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x10), 0, AndroidUtils.getDimensionPixelSize(R.dimen.x10), 0);

                    analysisLayout.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams analysisParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    analysisParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y3);
                    analysisLayout.setLayoutParams(analysisParams);

                    LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(AndroidUtils.getDimensionPixelSize(R.dimen.x16),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x16));
                    indexParams.topMargin =
                            AndroidUtils.getDimensionPixelSize(R.dimen.y3);

                    TextView indexTextView = new TextView(this);
                    indexTextView.setGravity(Gravity.CENTER);
                    indexTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x12));
                    indexTextView.setTextColor(AndroidUtils.getColor(R.color.white));
                    indexTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                    indexTextView.setText("解");
                    indexTextView.setBackgroundColor(AndroidUtils.getColor(R.color.app_main_color));
                    indexTextView.setLayoutParams(indexParams);

                    TextView analysisTextView = new TextView(this);
                    // The analysis text uses sourceParams, which has a right margin but no left
                    // margin.
                    analysisTextView.setLayoutParams(sourceParams);
                    analysisTextView.setPadding(
                            AndroidUtils.getDimensionPixelSize(R.dimen.x5),
                            AndroidUtils.getDimensionPixelSize(R.dimen.y5),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x5),
                            AndroidUtils.getDimensionPixelSize(R.dimen.y5));
                    analysisTextView.setBackgroundColor(AndroidUtils.getColor(R.color.windowBackground));
                    analysisTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                    analysisTextView.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));
                    String keyString = bean.getAnswerKey();
                    analysisTextView.setText(keyString);
                    analysisTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1);
                    analysisLayout.addView(indexTextView);
                    analysisLayout.addView(analysisTextView);

                    viewGroup.addView(analysisLayout);
                }
            }
        }

        // Shown only when the list had items.
        if (hasForeignExamData) {
            viewGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the collocation section. A match word with paraphrases gets a header, then per
     * paraphrase a circled number when there are several, antonym and synonym boxes, bulleted
     * examples and notes. A match word without paraphrases gets a header with its own translation
     * and its own examples. Any non-empty list makes the section visible.
     */
    private void addMatchWords(List<WordDetailJson.MatchWordListBean> matchWordListBeans,
                               ViewGroup viewGroup) {
        boolean hasMatchWordData = false;
        if (matchWordListBeans != null && matchWordListBeans.size() > 0) {
            LinearLayout.LayoutParams wordParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wordParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y5);
            wordParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            wordParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams paraParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paraParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y10);
            paraParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            paraParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams antonmysParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            antonmysParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y8);
            antonmysParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            antonmysParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams synonmysParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            synonmysParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y5);
            synonmysParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            synonmysParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            noteParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y8);
            noteParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            noteParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams sourceParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sourceParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y3);
            sourceParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            sourceParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams poemParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            poemParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y5);

            for (int i = 0; i < matchWordListBeans.size(); i++) {
                WordDetailJson.MatchWordListBean bean = matchWordListBeans.get(i);
                String word = bean.getMatchWord();
                String translation = bean.getChinese();
                List<WordDetailJson.ParaphraseListBean> paraList = bean.getParaphraseList();
                // Selects between the paraphrase-based layout and the plain layout that uses the
                // match word's own translation and examples.
                if (paraList != null && paraList.size() > 0) {
                    hasMatchWordData = true;
                    TextView matchWordTextView = new TextView(this);
                    matchWordTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            AndroidUtils.getDimensionPixelSize(R.dimen.x17));
                    matchWordTextView.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
                    // With one paraphrase its Chinese is appended to the word: "take off" plus a
                    // space plus a 2-character gloss gives a 11-character line, where characters 9
                    // to 11 are black at 0.8 size and characters 0 to 8 are bold.
                    if (paraList.size() == 1) {
                        String exclude = paraList.get(0).getChinese();
                        String matchContent = word.concat(" ").concat(exclude);
                        // lastIndexOf finds the appended gloss at the end even if the same text
                        // also appears in the word; getChinese must be non-null for concat.
                        int lastIndex = matchContent.lastIndexOf(exclude);
                        SpannableStringBuilder builder = new SpannableStringBuilder(matchContent);
                        builder.setSpan(
                                new ForegroundColorSpan(AndroidUtils.getColor(R.color.text_black_color)),
                                lastIndex,
                                lastIndex + exclude.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(
                                new RelativeSizeSpan(0.8f),
                                lastIndex,
                                lastIndex + exclude.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(
                                new StyleSpan(Typeface.BOLD),
                                0,
                                word.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        matchWordTextView.setText(builder);
                    } else {
                        // With several paraphrases the header shows only the bold word, and each
                        // paraphrase below gets its own numbered line.
                        matchWordTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                        matchWordTextView.setText(word);
                    }

                    // The first match word gets the y5 top margin, later ones y10.
                    if (i == 0) {
                        viewGroup.addView(matchWordTextView, wordParams);
                    } else {
                        viewGroup.addView(matchWordTextView, paraParams);
                    }

                    int paraIndex = 0;
                    for (int j = 0; j < paraList.size(); j++) {
                        WordDetailJson.ParaphraseListBean paraphraseListBean = paraList.get(j);
                        // The circled number comes from j, so the first paraphrase shows ① and the
                        // third ③; paraIndex only picks the margin, y5 for the first numbered line
                        // and y8 after it.
                        if (paraList.size() > 1) {
                            TextView paraTextView = new TextView(this);
                            paraTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x15));
                            paraTextView.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
                            paraTextView.setPadding(0, AndroidUtils.getDimensionPixelSize(R.dimen.y1), 0, 0);
                            String pharse = paraphraseListBean.getChinese();
                            // circled digits ①, ②, ... number the paraphrases
                            String numberString = String.valueOf((char) (9312 + j));
                            String concat = numberString.concat(" ").concat(pharse);

                            SpannableStringBuilder builder = new SpannableStringBuilder(concat);
                            builder.setSpan(
                                    new ForegroundColorSpan(AndroidUtils.getColor(R.color.app_main_color)),
                                    0, numberString.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            builder.setSpan(new RelativeSizeSpan(1f), 0, numberString.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            paraTextView.setText(builder);

                            if (paraIndex > 0) {
                                viewGroup.addView(paraTextView, antonmysParams);
                            } else {
                                viewGroup.addView(paraTextView, synonmysParams);
                            }
                            paraIndex++;
                        }

                        // getAntonym and getSynonyms must be non-null here too, as trim is called
                        // on them.
                        String antonmys = paraphraseListBean.getAntonym().trim();
                        String synonmys = paraphraseListBean.getSynonyms().trim();
                        if (!TextUtils.isEmpty(antonmys)) {
                            LinearLayout.LayoutParams antonymItemParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtils.getDimensionPixelSize(R.dimen.x32));
                            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x1),
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            RoundLinearLayout contentLayout = new RoundLinearLayout(this.context);
                            contentLayout.setGravity(Gravity.CENTER_VERTICAL);
                            TextView titleTextView = new TextView(this.context);
                            View dividerView = new View(this.context);
                            TextView antonmysTextView = new TextView(this.context);

                            contentLayout.setOrientation(LinearLayout.HORIZONTAL);

                            antonmysTextView.setText(antonmys);
                            titleTextView.setText("反义词");

                            contentLayout.getDelegate().setCornerRadius(AndroidUtils.getDimensionPixelSize(R.dimen.x1));
                            contentLayout.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.line_grey_color));
                            contentLayout.getDelegate().setStrokeWidth(1);

                            titleTextView.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
                            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                            titleTextView.setPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x4),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x2),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x4),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x2));
                            antonmysTextView.setPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x4),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x2),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x4),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x2));
                            antonmysTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                            antonmysTextView.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
                            dividerView.setBackgroundColor(AndroidUtils.getColor(R.color.line_grey_color));
                            contentLayout.addView(titleTextView);
                            contentLayout.addView(dividerView, dividerParams);
                            contentLayout.addView(antonmysTextView);

                            antonymItemParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x15);
                            viewGroup.addView(contentLayout, antonymItemParams);
                        }

                        if (!TextUtils.isEmpty(synonmys)) {
                            LinearLayout.LayoutParams synonymItemParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtils.getDimensionPixelSize(R.dimen.x32));
                            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x1),
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            RoundLinearLayout contentLayout = new RoundLinearLayout(this.context);
                            contentLayout.setGravity(Gravity.CENTER_VERTICAL);
                            TextView titleTextView = new TextView(this.context);
                            View dividerView = new View(this.context);
                            TextView synonmysTextView = new TextView(this.context);

                            contentLayout.setOrientation(LinearLayout.HORIZONTAL);

                            synonmysTextView.setText(synonmys);
                            titleTextView.setText("同义词");

                            contentLayout.getDelegate().setCornerRadius(AndroidUtils.getDimensionPixelSize(R.dimen.x1));
                            contentLayout.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.line_grey_color));
                            contentLayout.getDelegate().setStrokeWidth(1);

                            titleTextView.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
                            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                            titleTextView.setPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x4),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x2),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x4),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x2));
                            synonmysTextView.setPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x4),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x2),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x4),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x2));
                            synonmysTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                            synonmysTextView.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
                            dividerView.setBackgroundColor(AndroidUtils.getColor(R.color.line_grey_color));
                            contentLayout.addView(titleTextView);
                            contentLayout.addView(dividerView, dividerParams);
                            contentLayout.addView(synonmysTextView);


                            synonymItemParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x15);
                            viewGroup.addView(contentLayout, synonymItemParams);
                        }
                        // getExampleList must be non-null, as size is called on it without a
                        // check.
                        List<WordDetailJson.ExampleListBean> exampleListBeans = paraphraseListBean.getExampleList();
                        boolean needAddIndex;
                        if (exampleListBeans.size() > 1) {
                            needAddIndex = true;
                        } else {
                            needAddIndex = false;
                        }

                        for (int k = 0; k < exampleListBeans.size(); k++) {
                            WordDetailJson.ExampleListBean exampleListBean = exampleListBeans.get(k);
                            LinearLayout valueLayout = new LinearLayout(this);
                            valueLayout.setOrientation(LinearLayout.HORIZONTAL);
                            valueLayout.setLayoutParams(poemParams);

                            // With more than one example each sentence is preceded by a small
                            // bullet.
                            if (needAddIndex) {
                                TextView indexTextView = new TextView(this);
                                indexTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x8));
                                indexTextView.setTextColor(AndroidUtils.getColor(R.color.item_gray_text_color_daylight));
                                indexTextView.setText("●");
                                indexTextView.setPadding(0, 0, AndroidUtils.getDimensionPixelSize(R.dimen.x8), 0);
                                valueLayout.addView(indexTextView);
                            }

                            SelectableTextView mEtextView = new SelectableTextView(this);
                            mEtextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x15));
                            mEtextView.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
                            String highLight = exampleListBean.getHighLight();
                            String mEstring = exampleListBean.getEnglish();
                            String area = exampleListBean.getSourceArea();
                            String sourceYear = exampleListBean.getSourceYear();
                            // Same highlight rule as the paraphrase examples: coloured only when
                            // found past index 0 and non-empty.
                            int mEindex = mEstring.lastIndexOf(highLight);
                            if (mEindex > 0 && !TextUtils.isEmpty(highLight)) {
                                SpannableStringBuilder builder = new SpannableStringBuilder(mEstring);
                                builder.setSpan(
                                        new ForegroundColorSpan(AndroidUtils.getColor(R.color.text_section_color)),
                                        mEindex,
                                        mEindex + highLight.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                mEtextView.setText(builder);
                            } else {
                                mEtextView.setText(mEstring);
                            }
                            mEtextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.1f);
                            setupSelectableText(mEtextView);
                            valueLayout.addView(mEtextView);

                            TextView mCTextView = new TextView(this);
                            mCTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x14));
                            mCTextView.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));
                            mCTextView.setText(exampleListBean.getChinese());
                            mCTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.1f);
                            // The Chinese line is indented by x24 when a bullet precedes the
                            // English sentence, and by x10 otherwise.
                            if (needAddIndex) {
                                mCTextView.setPadding(
                                        AndroidUtils.getDimensionPixelSize(R.dimen.x24),
                                        AndroidUtils.getDimensionPixelSize(R.dimen.y3),
                                        0,
                                        0);
                            } else {
                                mCTextView.setPadding(
                                        AndroidUtils.getDimensionPixelSize(R.dimen.x10),
                                        AndroidUtils.getDimensionPixelSize(R.dimen.y3),
                                        0,
                                        0);
                            }

                            // The first example row uses a y3 margin and later rows y8; the
                            // Chinese line is added with default params right after its row.
                            if (k == 0) {
                                viewGroup.addView(valueLayout, sourceParams);
                            } else {
                                viewGroup.addView(valueLayout, noteParams);
                            }
                            viewGroup.addView(mCTextView);

                            if (!TextUtils.isEmpty(sourceYear) && !TextUtils.isEmpty(area)) {
                                TextView sourceTextView = new TextView(this);
                                sourceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x12));
                                sourceTextView.setTextColor(Color.parseColor("#66228FC1"));
                                sourceTextView.setText("(".concat(sourceYear).concat(area).concat(")"));
                                sourceTextView.setGravity(Gravity.RIGHT);

                                viewGroup.addView(sourceTextView, synonmysParams);
                            }
                        }
                        // Each paraphrase's notes are built through addNotes, which adds a note
                        // block and shows the container only when there are notes.
                        addNotes(paraphraseListBean.getNoteList(), viewGroup);
                    }
                } else {
                    // A match word without paraphrases still counts as data, so it alone makes the
                    // section visible.
                    hasMatchWordData = true;
                    TextView matchWordTextView = new TextView(this);
                    matchWordTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x17));
                    matchWordTextView.setTextColor(AndroidUtils.getColor(R.color.app_main_color));

                    // Same header layout as the single-paraphrase case, but using the match word's
                    // own translation, which must be non-null.
                    String matchContent = word.concat(" ").concat(translation);
                    int lastIndex = matchContent.lastIndexOf(translation);
                    SpannableStringBuilder builder = new SpannableStringBuilder(matchContent);
                    builder.setSpan(
                            new ForegroundColorSpan(AndroidUtils.getColor(R.color.text_black_color)),
                            lastIndex,
                            lastIndex + translation.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(
                            new RelativeSizeSpan(0.8f),
                            lastIndex,
                            lastIndex + translation.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(
                            new StyleSpan(Typeface.BOLD),
                            0,
                            word.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    matchWordTextView.setText(builder);
                    viewGroup.addView(matchWordTextView, antonmysParams);

                    // The match word's own example list is used here, and it must be non-null
                    // because size is called on it.
                    List<WordDetailJson.ExampleListBean> exampleListBeans =
                            bean.getExampleList();
                    boolean needAddIndex;
                    if (exampleListBeans.size() > 1) {
                        needAddIndex = true;
                    } else {
                        needAddIndex = false;
                    }

                    for (int j = 0; j < exampleListBeans.size(); j++) {
                        WordDetailJson.ExampleListBean exampleListBean = exampleListBeans.get(j);
                        LinearLayout valueLayout = new LinearLayout(this);
                        valueLayout.setOrientation(LinearLayout.HORIZONTAL);
                        valueLayout.setLayoutParams(poemParams);

                        if (needAddIndex) {
                            TextView indexTextView = new TextView(this);
                            indexTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x8));
                            indexTextView.setTextColor(AndroidUtils.getColor(R.color.item_gray_text_color_daylight));
                            indexTextView.setText("●");
                            indexTextView.setPadding(0, 0, AndroidUtils.getDimensionPixelSize(R.dimen.x8), 0);
                            valueLayout.addView(indexTextView);
                        }

                        SelectableTextView mEtextView = new SelectableTextView(this);
                        mEtextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x15));
                        mEtextView.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
                        String highLight = exampleListBean.getHighLight();
                        String mEstring = exampleListBean.getEnglish();
                        String area = exampleListBean.getSourceArea();
                        String sourceYear = exampleListBean.getSourceYear();
                        int mEindex = mEstring.lastIndexOf(highLight);
                        if (mEindex > 0 && !TextUtils.isEmpty(highLight)) {
                            SpannableStringBuilder highlightedText = new SpannableStringBuilder(mEstring);
                            highlightedText.setSpan(
                                    new ForegroundColorSpan(AndroidUtils.getColor(R.color.text_section_color)),
                                    mEindex,
                                    mEindex + highLight.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mEtextView.setText(highlightedText);
                        } else {
                            mEtextView.setText(mEstring);
                        }
                        mEtextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.1f);
                        setupSelectableText(mEtextView);
                        valueLayout.addView(mEtextView);

                        TextView mCTextView = new TextView(this);
                        mCTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x14));
                        mCTextView.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));
                        mCTextView.setText(exampleListBean.getChinese());
                        mCTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.1f);
                        if (needAddIndex) {
                            mCTextView.setPadding(
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x24),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.y3),
                                    0,
                                    0);
                        } else {
                            mCTextView.setPadding(
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x10),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.y3),
                                    0,
                                    0);
                        }

                        if (j == 0) {
                            viewGroup.addView(valueLayout, sourceParams);
                        } else {
                            viewGroup.addView(valueLayout, noteParams);
                        }
                        viewGroup.addView(mCTextView);

                        if (!TextUtils.isEmpty(sourceYear) && !TextUtils.isEmpty(area)) {
                            TextView sourceTextView = new TextView(this);
                            sourceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x12));
                            sourceTextView.setTextColor(Color.parseColor("#66228FC1"));
                            sourceTextView.setText("(".concat(sourceYear).concat(area).concat(")"));
                            sourceTextView.setGravity(Gravity.RIGHT);

                            viewGroup.addView(sourceTextView, synonmysParams);
                        }
                    }
                }
            }
        }
        // Visible whenever the list held at least one match word, since both branches set the
        // flag.
        if (hasMatchWordData) {
            viewGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds each usage phrase, with a circled number when there are several usages, followed by its
     * bulleted examples and sources. It does not change the container's visibility; the calling
     * paraphrase section does that.
     */
    private void addUsages(List<WordDetailJson.UsageListBean> usageListBeans, ViewGroup viewGroup) {
        if (usageListBeans != null && usageListBeans.size() > 0) {
            LinearLayout.LayoutParams wordParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wordParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y5);
            wordParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            wordParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams paraParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paraParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y10);
            paraParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            paraParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams antonmysParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            antonmysParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y8);
            antonmysParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            antonmysParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams synonmysParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            synonmysParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y5);
            synonmysParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            synonmysParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            noteParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y8);
            noteParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            noteParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams sourceParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sourceParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y3);
            sourceParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            sourceParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams poemParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            poemParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y5);

            boolean hasIndex = false;
            for (int i = 0; i < usageListBeans.size(); i++) {
                WordDetailJson.UsageListBean bean = usageListBeans.get(i);
                if (bean != null && usageListBeans.size() > 0) {
                    // The flag depends only on the list size, so it is the same for every usage in
                    // one call.
                    if (usageListBeans.size() > 1) {
                        hasIndex = true;
                    }

                    TextView phraseTextView = new TextView(this);
                    phraseTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x15));
                    phraseTextView.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
                    phraseTextView.setPadding(0, AndroidUtils.getDimensionPixelSize(R.dimen.y1), 0, 0);
                    String pharse = bean.getEnglish();
                    if (hasIndex) {
                        // circled digits ①, ②, ... number the usages
                        String numberString = String.valueOf((char) (9312 + i));
                        // With i = 0 the phrase starts with ①, with i = 1 with ②; getEnglish
                        // supplies the phrase and must be non-null for concat.
                        String concat = numberString.concat(" ").concat(pharse);

                        SpannableStringBuilder builder = new SpannableStringBuilder(concat);
                        builder.setSpan(
                                new ForegroundColorSpan(AndroidUtils.getColor(R.color.app_main_color)),
                                0, numberString.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        builder.setSpan(
                                new RelativeSizeSpan(1f), 0, numberString.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        phraseTextView.setText(builder);
                    } else {
                        phraseTextView.setText(pharse);
                    }
                    // The first usage gets the y5 top margin and later ones y8.
                    if (i > 0) {
                        viewGroup.addView(phraseTextView, antonmysParams);
                    } else {
                        viewGroup.addView(phraseTextView, synonmysParams);
                    }

                    List<WordDetailJson.ExampleListBean> exampleListBeans = bean.getExampleListBeanList();
                    boolean needAddIndex = false;
                    // Unlike the match-word builder, a null example list is allowed here and
                    // simply adds no examples.
                    if (exampleListBeans != null && exampleListBeans.size() > 1) {
                        needAddIndex = true;
                    } else {
                        needAddIndex = false;
                    }

                    for (int k = 0; exampleListBeans != null && k < exampleListBeans.size(); k++) {
                        WordDetailJson.ExampleListBean exampleListBean = exampleListBeans.get(k);
                        LinearLayout valueLayout = new LinearLayout(this);
                        valueLayout.setOrientation(LinearLayout.HORIZONTAL);
                        valueLayout.setLayoutParams(poemParams);

                        if (needAddIndex) {
                            TextView indexTextView = new TextView(this);
                            indexTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x8));
                            indexTextView.setTextColor(AndroidUtils.getColor(R.color.item_gray_text_color_daylight));
                            indexTextView.setText("●");
                            indexTextView.setPadding(0, 0, AndroidUtils.getDimensionPixelSize(R.dimen.x8), 0);
                            valueLayout.addView(indexTextView);
                        }

                        SelectableTextView mEtextView = new SelectableTextView(this);
                        mEtextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x15));
                        mEtextView.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
                        String highLight = exampleListBean.getHighLight();
                        String mEstring = exampleListBean.getEnglish();
                        String area = exampleListBean.getSourceArea();
                        String sourceYear = exampleListBean.getSourceYear();
                        int mEindex = mEstring.lastIndexOf(highLight);
                        if (mEindex > 0 && !TextUtils.isEmpty(highLight)) {
                            SpannableStringBuilder highlightedText = new SpannableStringBuilder(mEstring);
                            highlightedText.setSpan(
                                    new ForegroundColorSpan(AndroidUtils.getColor(R.color.text_section_color)),
                                    mEindex,
                                    mEindex + highLight.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mEtextView.setText(highlightedText);
                        } else {
                            mEtextView.setText(mEstring);
                        }
                        mEtextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.1f);
                        setupSelectableText(mEtextView);
                        valueLayout.addView(mEtextView);

                        TextView mCTextView = new TextView(this);
                        mCTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x14));
                        mCTextView.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));
                        mCTextView.setText(exampleListBean.getChinese());
                        mCTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.1f);
                        if (needAddIndex) {
                            mCTextView.setPadding(
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x24),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.y3),
                                    0,
                                    0);
                        } else {
                            mCTextView.setPadding(
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x10),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.y3),
                                    0,
                                    0);
                        }

                        if (k == 0) {
                            viewGroup.addView(valueLayout, sourceParams);
                        } else {
                            viewGroup.addView(valueLayout, noteParams);
                        }
                        viewGroup.addView(mCTextView);

                        if (!TextUtils.isEmpty(sourceYear) && !TextUtils.isEmpty(area)) {
                            TextView sourceTextView = new TextView(this);
                            sourceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x12));
                            sourceTextView.setTextColor(Color.parseColor("#66228FC1"));
                            sourceTextView.setText("(".concat(sourceYear).concat(area).concat(")"));
                            sourceTextView.setGravity(Gravity.RIGHT);

                            viewGroup.addView(sourceTextView, synonmysParams);
                        }
                    }

                }
            }
        }

    }

    /**
     * Builds the discrimination section: per entry a bold words line, a paraphrase line and
     * bulleted examples, followed by each discriminated word with its coloured subject,
     * description and examples. A non-empty list makes the section visible even if every entry
     * turns out to be empty.
     */
    private void addDiscriminations(
            List<WordDetailJson.IndentificationListBean> indentificationListBeans, ViewGroup viewGroup) {
        boolean hasIndentifificationData = false;

        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.topMargin =
                AndroidUtils.getDimensionPixelSize(R.dimen.y5);
        contentLayoutParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
        contentLayoutParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams wordDividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wordDividerParams.topMargin =
                AndroidUtils.getDimensionPixelSize(R.dimen.y10);
        wordDividerParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
        wordDividerParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams parsDiviverParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parsDiviverParams.topMargin =
                AndroidUtils.getDimensionPixelSize(R.dimen.y5);
        parsDiviverParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
        parsDiviverParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams exampleDiviverParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        exampleDiviverParams.topMargin =
                AndroidUtils.getDimensionPixelSize(R.dimen.y8);
        exampleDiviverParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
        exampleDiviverParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams sourceDiviverParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sourceDiviverParams.topMargin =
                AndroidUtils.getDimensionPixelSize(R.dimen.y5);
        sourceDiviverParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
        sourceDiviverParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams exampleContentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        exampleContentParams.topMargin =
                AndroidUtils.getDimensionPixelSize(R.dimen.y3);
        exampleContentParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
        exampleContentParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams sourceContentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sourceContentParams.topMargin =
                AndroidUtils.getDimensionPixelSize(R.dimen.y8);
        sourceContentParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
        sourceContentParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

        if (indentificationListBeans != null && indentificationListBeans.size() > 0) {
            hasIndentifificationData = true;
            for (int i = 0; i < indentificationListBeans.size(); i++) {
                WordDetailJson.IndentificationListBean bean = indentificationListBeans.get(i);
                String words = bean.getWords();
                // The words line and the paraphrase line each appear only when non-empty; both use
                // the y5 margin for the first entry and y10 for later ones.
                if (!TextUtils.isEmpty(words)) {
                    TextView wordsTextView = new TextView(this);
                    wordsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            AndroidUtils.getDimensionPixelSize(R.dimen.x16));
                    wordsTextView.setTextColor(AndroidUtils.getColor(R.color.text_color_666));
                    wordsTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.1f);
                    wordsTextView.setText(words);
                    wordsTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                    if (i == 0) {
                        viewGroup.addView(wordsTextView, contentLayoutParams);
                    } else {
                        viewGroup.addView(wordsTextView, wordDividerParams);
                    }
                }

                String parissString = bean.getParaphrase();

                if (!TextUtils.isEmpty(parissString)) {
                    TextView parisTextView = new TextView(this);
                    parisTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            AndroidUtils.getDimensionPixelSize(R.dimen.x14));
                    parisTextView.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));
                    parisTextView.setText(parissString);
                    if (i == 0) {
                        viewGroup.addView(parisTextView, contentLayoutParams);
                    } else {
                        viewGroup.addView(parisTextView, wordDividerParams);
                    }
                }

                List<WordDetailJson.ExampleListBean> examplelist = bean.getExampleList();
                if (examplelist != null && examplelist.size() > 0) {
                    for (int j = 0; j < examplelist.size(); j++) {
                        WordDetailJson.ExampleListBean exampleListBean = examplelist.get(j);
                        LinearLayout valueLayout = new LinearLayout(this);
                        valueLayout.setOrientation(LinearLayout.HORIZONTAL);
                        // Bullets and the wider x24 indent of the Chinese line appear only when an
                        // entry has more than one example.
                        if (examplelist.size() > 1) {
                            TextView indexTextView = new TextView(this);
                            indexTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x8));
                            indexTextView.setTextColor(AndroidUtils.getColor(R.color.item_gray_text_color_daylight));
                            indexTextView.setText("●");
                            indexTextView.setPadding(0, 0, AndroidUtils.getDimensionPixelSize(R.dimen.x5), 0);
                            valueLayout.addView(indexTextView);
                        }

                        SelectableTextView mEtextView = new SelectableTextView(this);
                        mEtextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x15));
                        mEtextView.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
                        String highLight = exampleListBean.getHighLight();
                        String mEstring = exampleListBean.getEnglish();
                        // getEnglish and getHighLight must be non-null for lastIndexOf; the
                        // colouring needs a match past index 0.
                        int mEindex = mEstring.lastIndexOf(highLight);
                        if (mEindex > 0 && !TextUtils.isEmpty(highLight)) {
                            SpannableStringBuilder highlightedText = new SpannableStringBuilder(mEstring);
                            highlightedText.setSpan(
                                    new ForegroundColorSpan(AndroidUtils.getColor(R.color.text_section_color)),
                                    mEindex,
                                    mEindex + highLight.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mEtextView.setText(highlightedText);
                        } else {
                            mEtextView.setText(mEstring);
                        }

                        mEtextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.1f);
                        setupSelectableText(mEtextView);
                        valueLayout.addView(mEtextView);

                        TextView mCTextView = new TextView(this);
                        mCTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x14));
                        mCTextView.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));
                        mCTextView.setText(exampleListBean.getChinese());
                        if (examplelist.size() > 1) {
                            mCTextView.setPadding(
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x24),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.y3),
                                    0,
                                    0);
                        } else {
                            mCTextView.setPadding(
                                    AndroidUtils.getDimensionPixelSize(R.dimen.x10),
                                    AndroidUtils.getDimensionPixelSize(R.dimen.y3),
                                    0,
                                    0);
                        }

                        // The first example uses the y3 margin and later ones y8, with the source
                        // line under each when both year and area exist.
                        if (j == 0) {
                            viewGroup.addView(valueLayout, exampleContentParams);
                        } else {
                            viewGroup.addView(valueLayout, sourceContentParams);
                        }
                        viewGroup.addView(mCTextView);

                        String sourceYear = exampleListBean.getSourceYear();
                        String area = exampleListBean.getSourceArea();
                        if (!TextUtils.isEmpty(sourceYear) && !TextUtils.isEmpty(area)) {
                            TextView sourceTextView = new TextView(this);
                            sourceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x12));
                            sourceTextView.setTextColor(Color.parseColor("#66228FC1"));
                            sourceTextView.setText("(".concat(sourceYear).concat(area).concat(")"));
                            sourceTextView.setGravity(Gravity.RIGHT);

                            viewGroup.addView(sourceTextView, sourceDiviverParams);
                        }
                    }
                }

                // The per-word part of the entry: each discriminated word with its description,
                // then that word's examples.
                List<WordDetailJson.IndentificationListBean.IndentificationWordListBean> indentificationListlist =
                        bean.getIndentificationWordList();
                if (indentificationListlist != null && indentificationListlist.size() > 0) {
                    for (int k = 0; k < indentificationListlist.size(); k++) {
                        WordDetailJson.IndentificationListBean.IndentificationWordListBean listBean =
                                indentificationListlist.get(k);
                        String subject = listBean.getIndentificationWord();
                        String chinese = listBean.getDescription();
                        // Null subject or description becomes empty so the concat and span lengths
                        // below are safe; a line is added only when at least one of them has text.
                        if (TextUtils.isEmpty(subject)) {
                            subject = "";
                        }
                        if (TextUtils.isEmpty(chinese)) {
                            chinese = "";
                        }

                        if (!TextUtils.isEmpty(subject) || !TextUtils.isEmpty(chinese)) {
                            TextView subjectTextView = new TextView(this);
                            subjectTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x15));
                            subjectTextView.setTextColor(AndroidUtils.getColor(R.color.text_black_color));

                            subjectTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.1f);
                            // The subject comes first, so a 4-character subject followed by its
                            // description is coloured and sized over characters 0 to 4 only.
                            String subjectString =
                                    subject.concat(chinese);
                            SpannableStringBuilder builder = new SpannableStringBuilder(subjectString);
                            builder.setSpan(
                                    new ForegroundColorSpan(AndroidUtils.getColor(R.color.app_main_color)),
                                    0,
                                    subject.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // AbsoluteSizeSpan with false reads the x16 size as pixels, larger
                            // than the line's x15 text size.
                            builder.setSpan(
                                    new AbsoluteSizeSpan(AndroidUtils.getDimensionPixelSize(R.dimen.x16), false),
                                    0,
                                    subject.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            subjectTextView.setText(builder);
                            // The first discriminated word gets the y5 margin and later ones y8.
                            if (k == 0) {
                                viewGroup.addView(subjectTextView, parsDiviverParams);
                            } else {
                                viewGroup.addView(subjectTextView, exampleDiviverParams);
                            }
                        }

                        List<WordDetailJson.ExampleListBean> exampleBeans =
                                listBean.getExampleList();
                        if (exampleBeans != null && exampleBeans.size() > 0) {
                            for (int m = 0; m < exampleBeans.size(); m++) {
                                WordDetailJson.ExampleListBean exampleListBean = exampleBeans.get(m);
                                LinearLayout valueLayout = new LinearLayout(this);
                                valueLayout.setOrientation(LinearLayout.HORIZONTAL);
                                if (exampleBeans.size() > 1) {
                                    TextView indexTextView = new TextView(this);
                                    indexTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x8));
                                    indexTextView.setTextColor(AndroidUtils.getColor(R.color.item_gray_text_color_daylight));
                                    indexTextView.setText("●");
                                    indexTextView.setPadding(0, 0, AndroidUtils.getDimensionPixelSize(R.dimen.x5), 0);
                                    valueLayout.addView(indexTextView);
                                }

                                SelectableTextView mEtextView = new SelectableTextView(this);
                                mEtextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x15));
                                mEtextView.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
                                String highLight = exampleListBean.getHighLight();
                                String mEstring = exampleListBean.getEnglish();
                                int mEindex = mEstring.lastIndexOf(highLight);
                                if (mEindex > 0 && !TextUtils.isEmpty(highLight)) {
                                    SpannableStringBuilder highlightedText = new SpannableStringBuilder(mEstring);
                                    highlightedText.setSpan(
                                            new ForegroundColorSpan(AndroidUtils.getColor(R.color.text_section_color)),
                                            mEindex,
                                            mEindex + highLight.length(),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    mEtextView.setText(highlightedText);
                                } else {
                                    mEtextView.setText(mEstring);
                                }

                                mEtextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.1f);
                                setupSelectableText(mEtextView);
                                valueLayout.addView(mEtextView);

                                TextView mCTextView = new TextView(this);
                                mCTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x14));
                                mCTextView.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));
                                mCTextView.setText(exampleListBean.getChinese());
                                if (exampleBeans.size() > 1) {
                                    mCTextView.setPadding(
                                            AndroidUtils.getDimensionPixelSize(R.dimen.x24),
                                            AndroidUtils.getDimensionPixelSize(R.dimen.y3),
                                            0,
                                            0);
                                } else {
                                    mCTextView.setPadding(
                                            AndroidUtils.getDimensionPixelSize(R.dimen.x10),
                                            AndroidUtils.getDimensionPixelSize(R.dimen.y3),
                                            0,
                                            0);
                                }

                                if (m == 0) {
                                    viewGroup.addView(valueLayout, exampleContentParams);
                                } else {
                                    viewGroup.addView(valueLayout, sourceContentParams);
                                }
                                viewGroup.addView(mCTextView);

                                String sourceYear = exampleListBean.getSourceYear();
                                String area = exampleListBean.getSourceArea();
                                if (!TextUtils.isEmpty(sourceYear) && !TextUtils.isEmpty(area)) {
                                    TextView sourceTextView = new TextView(this);
                                    sourceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x12));
                                    sourceTextView.setTextColor(Color.parseColor("#66228FC1"));
                                    sourceTextView.setText("(".concat(sourceYear).concat(area).concat(")"));
                                    sourceTextView.setGravity(Gravity.RIGHT);

                                    viewGroup.addView(sourceTextView, sourceDiviverParams);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (hasIndentifificationData) {
            viewGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one note block: a "注" badge on the left and a panel on the right holding every note,
     * each followed by its example sentences and sources. A null or empty list adds nothing and
     * leaves the container's visibility unchanged.
     */
    private void addNotes(List<WordDetailJson.NoteListBean> noteListBeans, ViewGroup viewGroup) {
        LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noteParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y3);
        noteParams.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
        noteParams.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

        if (noteListBeans != null && noteListBeans.size() > 0) {
            // One badge and one panel serve the whole list, so all notes of a call share a single
            // block.
            LinearLayout noteLayout = new LinearLayout(this);

            noteLayout.setPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x10), 0, AndroidUtils.getDimensionPixelSize(R.dimen.x10), 0);
            noteLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams noteUsageParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            noteUsageParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y8);
            noteLayout.setLayoutParams(noteUsageParams);

            LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(AndroidUtils.getDimensionPixelSize(R.dimen.x16),
                    AndroidUtils.getDimensionPixelSize(R.dimen.x16));
            indexParams.topMargin =
                    AndroidUtils.getDimensionPixelSize(R.dimen.y8);

            TextView indexTextView = new TextView(this);
            indexTextView.setGravity(Gravity.CENTER);
            indexTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x12));
            indexTextView.setTextColor(AndroidUtils.getColor(R.color.white));
            indexTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            indexTextView.setText("注");
            indexTextView.setBackgroundColor(AndroidUtils.getColor(R.color.app_main_color));
            indexTextView.setLayoutParams(indexParams);

            LinearLayout notePanel = new LinearLayout(this);
            notePanel.setOrientation(LinearLayout.VERTICAL);
            notePanel.setLayoutParams(noteUsageParams);
            notePanel.setPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x5),
                    AndroidUtils.getDimensionPixelSize(R.dimen.y8),
                    AndroidUtils.getDimensionPixelSize(R.dimen.x5),
                    AndroidUtils.getDimensionPixelSize(R.dimen.y8));
            notePanel.setBackgroundColor(AndroidUtils.getColor(R.color.windowBackground));


            noteLayout.addView(indexTextView);

            LinearLayout.LayoutParams noteValueParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            noteValueParams.topMargin =
                    AndroidUtils.getDimensionPixelSize(R.dimen.y8);

            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentParams.topMargin =
                    AndroidUtils.getDimensionPixelSize(R.dimen.y3);

            int questionIndex = 0;
            for (WordDetailJson.NoteListBean noteBean : noteListBeans) {
                questionIndex++;
                TextView noteTextView = new TextView(this);
                noteTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                noteTextView.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));
                String noteString = noteBean.getNotes();
                // Notes are numbered only when there are several, and from the second note on each
                // gets an extra y5 top padding.
                if (noteListBeans.size() > 1) {
                    // int plus string concatenation: questionIndex 2 and a note text give "2."
                    // followed by that text; getNotes must be non-null for concat.
                    noteString = questionIndex + ".".concat(noteString);
                    if (questionIndex > 1) {
                        int padding = AndroidUtils.getDimensionPixelSize(R.dimen.y5);
                        noteTextView.setPadding(0, padding,
                                0,
                                0);
                    }
                }
                noteTextView.setText(noteString);
                noteTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.2f);
                notePanel.addView(noteTextView);

                List<WordDetailJson.ExampleListBean> exampleEnChBeans = noteBean.getExampleList();
                // getExampleList must be non-null for this loop; an empty list adds no sentences.
                for (WordDetailJson.ExampleListBean exampleEnChBean : exampleEnChBeans) {
                    SelectableTextView enTextView = new SelectableTextView(this);
                    enTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                    enTextView.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));

                    String highLight = exampleEnChBean.getHighLight();
                    String enString = exampleEnChBean.getEnglish();
                    // Same highlight rule as elsewhere: coloured only when the highlight is
                    // non-empty and found past index 0.
                    int index = enString.lastIndexOf(highLight);

                    if (index > 0 && !TextUtils.isEmpty(highLight)) {
                        SpannableStringBuilder builder = new SpannableStringBuilder(enString);
                        builder.setSpan(
                                new ForegroundColorSpan(AndroidUtils.getColor(R.color.text_section_color)),
                                index,
                                index + highLight.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        enTextView.setText(builder);
                    } else {
                        enTextView.setText(enString);
                    }

                    setupSelectableText(enTextView);

                    notePanel.addView(enTextView, noteValueParams);

                    TextView chTextView = new TextView(this);
                    chTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                    chTextView.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));
                    chTextView.setText(exampleEnChBean.getChinese());
                    chTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.2f);
                    notePanel.addView(chTextView, contentParams);

                    String sourceYear = exampleEnChBean.getSourceYear();
                    String area = exampleEnChBean.getSourceArea();
                    if (!TextUtils.isEmpty(sourceYear) && !TextUtils.isEmpty(area)) {
                        TextView sourceTextView = new TextView(this);
                        // Source lines in notes use the small x8 text size, smaller than the x12
                        // used in the other sections.
                        sourceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x8));
                        sourceTextView.setTextColor(Color.parseColor("#66228FC1"));
                        sourceTextView.setText("(".concat(sourceYear).concat(area).concat(")"));
                        sourceTextView.setGravity(Gravity.RIGHT);

                        notePanel.addView(sourceTextView, noteParams);
                    }
                }
            }
            noteLayout.addView(notePanel);
            viewGroup.addView(noteLayout);

            // A non-empty note list shows the container it was added to, which may be the notes
            // section or the paraphrase or match-word container that called it.
            viewGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gathers the notes of every paraphrase of every match word into note blocks: the first note
     * list found creates the badge and panel, and later note lists keep adding notes and examples
     * to that same panel.
     */
    private void addMatchNotes(List<WordDetailJson.MatchWordListBean> matchWordListBeans, ViewGroup viewGroup) {
        boolean hasMatchNoteData = false;
        LinearLayout noteLayout = null;
        LinearLayout notePanel = null;
        LinearLayout.LayoutParams noteValueParams = null;
        LinearLayout.LayoutParams contentParams = null;
        LinearLayout.LayoutParams divider = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        divider.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y5);
        divider.leftMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
        divider.rightMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);

        if (matchWordListBeans != null && matchWordListBeans.size() > 0) {
            for (WordDetailJson.MatchWordListBean bean : matchWordListBeans) {
                List<WordDetailJson.ParaphraseListBean> paraphraseListBeans = bean.getParaphraseList();
                if (paraphraseListBeans != null && paraphraseListBeans.size() > 0) {
                    for (WordDetailJson.ParaphraseListBean paraphraseListBean : paraphraseListBeans) {
                        List<WordDetailJson.NoteListBean> noteListBeans = paraphraseListBean.getNoteList();
                        if (noteListBeans != null && noteListBeans.size() > 0) {
                            // Badge, panel and their layout params are created only once, on the
                            // first paraphrase that has notes.
                            if (!hasMatchNoteData) {
                                hasMatchNoteData = true;

                                noteLayout = new LinearLayout(this);
                                noteLayout.setOrientation(LinearLayout.HORIZONTAL);
                                LinearLayout.LayoutParams noteUsageParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                noteUsageParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y8);
                                noteLayout.setLayoutParams(noteUsageParams);

                                LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(AndroidUtils.getDimensionPixelSize(R.dimen.x16),
                                        AndroidUtils.getDimensionPixelSize(R.dimen.x16));
                                indexParams.topMargin =
                                        AndroidUtils.getDimensionPixelSize(R.dimen.y8);

                                TextView indexTextView = new TextView(this);
                                indexTextView.setGravity(Gravity.CENTER);
                                indexTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x10));
                                indexTextView.setTextColor(AndroidUtils.getColor(R.color.white));
                                indexTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                                indexTextView.setText("注");
                                indexTextView.setBackgroundColor(AndroidUtils.getColor(R.color.app_main_color));
                                indexTextView.setLayoutParams(indexParams);

                                notePanel = new LinearLayout(this);
                                notePanel.setOrientation(LinearLayout.VERTICAL);
                                notePanel.setLayoutParams(noteUsageParams);
                                notePanel.setPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x5),
                                        AndroidUtils.getDimensionPixelSize(R.dimen.y8),
                                        AndroidUtils.getDimensionPixelSize(R.dimen.x5),
                                        AndroidUtils.getDimensionPixelSize(R.dimen.y8));
                                notePanel.setBackgroundColor(AndroidUtils.getColor(R.color.windowBackground));

                                noteLayout.addView(indexTextView);

                                noteValueParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                noteValueParams.topMargin =
                                        AndroidUtils.getDimensionPixelSize(R.dimen.y5);

                                contentParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                contentParams.topMargin =
                                        AndroidUtils.getDimensionPixelSize(R.dimen.y2);
                            }

                            for (WordDetailJson.NoteListBean noteBean : noteListBeans) {
                                TextView noteTextView = new TextView(this);
                                noteTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                                noteTextView.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));

                                noteTextView.setText(noteBean.getNotes());
                                noteTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.2f);
                                notePanel.addView(noteTextView);

                                List<WordDetailJson.ExampleListBean> exampleListBeans = noteBean.getExampleList();
                                for (WordDetailJson.ExampleListBean exampleBean : exampleListBeans) {
                                    SelectableTextView engTextView = new SelectableTextView(this);
                                    engTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                                    engTextView.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));

                                    String highlight = exampleBean.getHighLight();
                                    String engString = exampleBean.getEnglish();
                                    int index = engString.lastIndexOf(highlight);
                                    if (index > 0 && !TextUtils.isEmpty(highlight)) {
                                        SpannableStringBuilder builder = new SpannableStringBuilder(engString);
                                        builder.setSpan(
                                                new ForegroundColorSpan(AndroidUtils.getColor(R.color.text_section_color)),
                                                index,
                                                index + highlight.length(),
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        engTextView.setText(builder);
                                    } else {
                                        engTextView.setText(engString);
                                    }

                                    // Sentences here are set in the italic font before
                                    // setupSelectableText applies it again.
                                    FontUtils.setItalicFont(engTextView);
                                    setupSelectableText(engTextView);

                                    notePanel.addView(engTextView, noteValueParams);

                                    TextView chineseTextView = new TextView(this);
                                    chineseTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                                    chineseTextView.setTextColor(AndroidUtils.getColor(R.color.mine_gray_text_color_daylight));

                                    chineseTextView.setText(exampleBean.getChinese());
                                    chineseTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1.2f);

                                    notePanel.addView(chineseTextView, contentParams);

                                    String sourceYear = exampleBean.getSourceYear();
                                    String area = exampleBean.getSourceArea();

                                    if (!TextUtils.isEmpty(sourceYear) && !TextUtils.isEmpty(area)) {
                                        TextView sourceTextView = new TextView(this);
                                        sourceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x12));
                                        sourceTextView.setTextColor(Color.parseColor("#66228FC1"));
                                        sourceTextView.setText("(".concat(sourceYear).concat(area).concat(")"));
                                        sourceTextView.setGravity(Gravity.RIGHT);

                                        notePanel.addView(sourceTextView, divider);
                                    }
                                }
                            }
                            if (noteLayout != null) {
                                noteLayout.addView(notePanel);
                                viewGroup.addView(noteLayout);
                            } else {
                                viewGroup.addView(notePanel);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Configures a sentence for single-word selection with the italic font and highlight colours.
     * A tapped word is lower-cased and sent to loadDerivativeWords, so "Book" and "book" produce
     * the same request.
     */
    private void setupSelectableText(SelectableTextView englishTextView) {
        // Callers run this after their own setLineSpacing, so the multiplier of 1 set here
        // replaces their 1.1 and the line spacing ends up as 2 dp extra with no multiplier.
        englishTextView.setLineSpacing(AndroidUtils.dpToPx(2), 1);
        englishTextView.setEnableSingleSelect(true);
        FontUtils.setItalicFont(englishTextView);
        englishTextView.setSelectTextBackColor(AndroidUtils.getColor(R.color.app_main_light_color_two));
        englishTextView.setSelectTextFrontColor(AndroidUtils.getColor(R.color.white));

        WordClickListener listener = new WordClickListener() {
            @Override
            protected void onWordClick(String message) {
                wordDetailPresenter.loadDerivativeWords(message.toLowerCase());
            }
        };
        englishTextView.setOnWordClickListener(listener);
    }

    /**
     * Re-applies immersive mode on each focus change, for example after a popup or dialog closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ScreenUtils.setImmersiveMode(context);
    }

    /**
     * Closes the video player dialog first if it is showing; otherwise gives up audio focus and
     * leaves. The UpdateNotes event is posted in both cases when the screen was opened with from =
     * 1.
     */
    @Override
    public void onBackPressed() {
        if (fromSource == 1) {
            // Sticky, so a screen that subscribes after this one closes still receives the event.
            EventBus.getDefault().postSticky(new UpdateNotes(1));
        }
        if (videoPlayerDialog != null && videoPlayerDialog.isShowing()) {
            videoPlayerDialog.dismiss();
        } else {
            abandonAudioFocus();
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A no-op when onBackPressed already abandoned focus, since that cleared audioManager.
        abandonAudioFocus();
        if (soundPool != null) {
            // The pool is released and cleared before super.onDestroy, so no load callback plays a
            // clip after the screen is gone.
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }
}
