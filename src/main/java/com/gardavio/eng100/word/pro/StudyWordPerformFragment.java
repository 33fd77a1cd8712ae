/*
 * Displays a single word, looked up by the id passed in the fragment arguments, and relays taps
 * and playback feedback over EventBus. initOnce reads the id, initView binds the views, blanks
 * them and hides the container, and onLoadComplete asks the presenter to load the word. When a
 * Word arrives through showItem, showWord fills the views and makes the container visible. Taps
 * post sticky WordPerformEvents that carry the current word. Sticky WordPlaybackEvents come back
 * on the main thread and drive the volume animations, the audio container's visibility and the
 * recording score.
 */
package com.gardavio.eng100.word.pro;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundRelativeLayout;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.ui.ViewClicks;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordDetailJson;
import com.gardavio.eng100.word.bean.event.WordPerformEvent;
import com.gardavio.eng100.word.bean.event.WordPlaybackEvent;
import com.gardavio.eng100.word.data.FontUtils;
import com.gardavio.eng100.word.pro.presenter.WordDetailPresenter;
import com.gardavio.eng100.word.pro.view.GenericWordView;
import com.gardavio.eng100.word.view.VolumeView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows one word's spelling, phonetics, part of speech and Chinese meaning. Taps are posted as
 * WordPerformEvent, and playback and score state comes back as WordPlaybackEvent.
 */
public class StudyWordPerformFragment extends BaseFragment implements GenericWordView {

    private TextView wordText;
    private TextView usaPhoneticText;
    private TextView enPhoneticText;
    private VolumeView usaVolumeView, enVolumeView;
    private TextView partOfSpeechText;
    private TextView chineseText;
    private LinearLayout enPhoneticLayout;
    private LinearLayout usaPhoneticLayout;
    private LinearLayout detailLayout;
    private ConstraintLayout audioContainer;
    private RelativeLayout containerLayout;
    private RoundRelativeLayout myRecordAudioLayout;
    private TextView recordOverallText;
    private ImageView myRecordImage, recordAudioImage;
    private WordDetailPresenter presenter;
    /**
     * Stays 0 if the "wordid" argument is absent. It is compared with event.wordId so that
     * playback and score events for other words are ignored.
     */
    private int wordId = 0;
    /**
     * Set only by showWord, so it is null until the word loads. Taps made before then post events
     * whose word is null.
     */
    private Word word;


    @Override
    protected void initOnce() {
        // getArguments() must be non-null here. The current value, 0, is the default when the key
        // is missing.
        wordId = getArguments().getInt("wordid", wordId);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_study_word_perform;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onUserVisible() {
        LevelLogger.info("  onVisible();");
        super.onUserVisible();
    }

    @Override
    protected void onUserInvisible() {
        LevelLogger.info("  onInvisible();");
        super.onUserInvisible();
    }


    @Override
    public void onResume() {
        LevelLogger.info("  onResume();");
        super.onResume();
    }

    @Override
    public void onPause() {
        LevelLogger.info("  onPause();");
        super.onPause();
        // Pausing restores the audio container to visible, which undoes any hide from playback
        // action 3 before the page is seen again.
        if (audioContainer != null)
            audioContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        LevelLogger.info("  onAttach();");
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        LevelLogger.info("  onDestroyView();");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        LevelLogger.info("  onDetach();");
        super.onDetach();
    }


    @Override
    protected void initView(View contentView) {
        wordText = contentView.findViewById(R.id.tvWord);
        usaPhoneticText = contentView.findViewById(R.id.tvUsaPhoneticSymbols);
        enPhoneticText = contentView.findViewById(R.id.tvEnPhoneticSymbols);
        usaVolumeView = contentView.findViewById(R.id.volumeUsaView);
        enVolumeView = contentView.findViewById(R.id.volumeEnView);
        partOfSpeechText = contentView.findViewById(R.id.tvWordPartOfSpeech);
        chineseText = contentView.findViewById(R.id.tvWordChinese);
        enPhoneticLayout = contentView.findViewById(R.id.llEnPhoneticSymbol);
        usaPhoneticLayout = contentView.findViewById(R.id.llUsaPhoneticSymbol);
        detailLayout = contentView.findViewById(R.id.llIntoWordDetail);
        audioContainer = contentView.findViewById(R.id.consAudioContainer);
        recordOverallText = contentView.findViewById(R.id.tvRecordOverall);
        myRecordAudioLayout = (RoundRelativeLayout) contentView.findViewById(R.id.rlMyRecordAudio);
        recordAudioImage = contentView.findViewById(R.id.imageRecordAudio);
        myRecordImage = contentView.findViewById(R.id.imageMyRecordAudio);
        containerLayout = (RelativeLayout) contentView.findViewById(R.id.rlContainer);

        Typeface fontFace = FontUtils.getEnglishTypeface();
        wordText.setTypeface(fontFace);

        // The views are blanked and the phonetic rows hidden until data arrives. Alpha 0 keeps the
        // whole container invisible until showWord sets it back to 1.
        wordText.setText("");
        chineseText.setText("");
        partOfSpeechText.setText("");
        enPhoneticLayout.setVisibility(View.GONE);
        usaPhoneticLayout.setVisibility(View.GONE);
        containerLayout.setAlpha(0f);

        // US pronunciation
        ViewClicks.throttleClicks(new ViewClicks.ClickCallback<View>() {
            @Override
            public void accept(View view) {
                // Each tap posts a sticky event whose action code depends on the view: 4 for the
                // US phonetic row, 5 for the UK row, 6 for the record image, 7 for the my-record
                // image and 8 for the detail row. Being sticky, the last event is also delivered
                // to a subscriber that registers afterwards.
                WordPerformEvent event = new WordPerformEvent(4);
                event.word = word;
                EventBus.getDefault().postSticky(event);
            }
        },usaPhoneticLayout);


        // UK pronunciation
        ViewClicks.throttleClicks(new ViewClicks.ClickCallback<View>() {
            @Override
            public void accept(View view) {
                WordPerformEvent event = new WordPerformEvent(5);
                event.word = word;
                EventBus.getDefault().postSticky(event);
            }
        },enPhoneticLayout);

        ViewClicks.throttleClicks(new ViewClicks.ClickCallback<View>() {
            @Override
            public void accept(View view) {
                WordPerformEvent event = new WordPerformEvent(6);
                event.word = word;
                EventBus.getDefault().postSticky(event);
            }
        },recordAudioImage);

        ViewClicks.throttleClicks(new ViewClicks.ClickCallback<View>() {
            @Override
            public void accept(View view) {
                WordPerformEvent event = new WordPerformEvent(7);
                event.word = word;
                EventBus.getDefault().postSticky(event);
            }
        },myRecordImage);

        ViewClicks.throttleClicks(new ViewClicks.ClickCallback<View>() {
            @Override
            public void accept(View view) {
                WordPerformEvent event = new WordPerformEvent(8);
                event.word = word;
                EventBus.getDefault().postSticky(event);
            }
        },detailLayout);
    }


    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onLoadComplete() {
        // The word is requested only once the base class reports loading is complete, so every
        // view bound in initView exists before showWord can touch it.
        presenter.loadWord(wordId);
    }

    @Override
    protected void createPresenter() {
        presenter = new WordDetailPresenter(hostActivity);
        attachPresenter(presenter, this);
    }


    @Override
    public void addItem(Object obj) {
        // The cast throws ClassCastException if anything other than a WordDetailJson is delivered
        // here.
        WordDetailJson detail = (WordDetailJson) obj;
        showWordDetail(detail);
    }

    @Override
    public void showItem(Object obj) {
        // The local shadows the field. showWord is what stores it into this.word.
        Word word = (Word) obj;
        showWord(word);
    }

    @Override
    public void addItems(List objs) {

    }

    @Override
    public void showItems(List objs) {

    }

    @Override
    public void removeItems(List objs) {

    }

    @Override
    public void showGenericError(String error) {

    }

    public void showWord(Word word) {
        this.word = word;
        wordText.setText(word.getWord());
        String usPhonetic = word.getUsa_Phonetic_Symbol();
        String enPhonetic = word.getEn_Phonetic_Symbol();
        // A non-empty symbol is wrapped in slashes, so "ab" shows as "/ab/". These rows are made
        // visible here but never hidden again, so once shown they stay shown.
        if (!TextUtils.isEmpty(usPhonetic)) {
            usaPhoneticLayout.setVisibility(View.VISIBLE);
            usaPhoneticText.setText("/" + usPhonetic + "/");
        } else {
            usaPhoneticText.setText("");
        }

        if (!TextUtils.isEmpty(enPhonetic)) {
            enPhoneticLayout.setVisibility(View.VISIBLE);
            enPhoneticText.setText("/" + enPhonetic + "/");
        } else {
            enPhoneticText.setText("");
        }
        String partOfSpeech = word.getPart_Of_Speech();
        partOfSpeechText.setText(partOfSpeech);
        // An empty meaning leaves whatever text the view already holds, which is "" after
        // initView.
        if (!TextUtils.isEmpty(word.getChinese())) {
            chineseText.setText(word.getChinese());
        }
        containerLayout.setAlpha(1f);
    }

    public void showWordDetail(WordDetailJson detail) {

    }



    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void playWordPerform(WordPlaybackEvent event) {
        // The sticky copy is removed first, so the same event is not delivered again when another
        // subscriber registers.
        EventBus.getDefault().removeStickyEvent(event);
        switch (event.actionType) {
            // Action 0 animates the UK volume icon and action 1 the US icon, each for 200 and only
            // when the event's word id matches this page.
            case 0:
                if (wordId == event.wordId) {
                    if (enVolumeView != null)
                        enVolumeView.playAnimation(200);
                }
                break;
            case 1:
                if (wordId == event.wordId) {
                    if (usaVolumeView != null)
                        usaVolumeView.playAnimation(200);
                }
                break;
            // Actions 2 and 3 show or hide the audio container for every subscribed page, because
            // they do not check the word id.
            case 2:
                if (audioContainer != null){
                    audioContainer.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (audioContainer != null){
                    audioContainer.setVisibility(View.GONE);
                }
                break;

            // The score is shown as text, and the background colour is chosen at a threshold of
            // 50. For example, 49 gives btn_bg_color_daylight and 50 gives app_main_20cb89.
            case 4:
                if(wordId == event.wordId){
                    int overall = event.overall;
                    recordOverallText.setText(String.valueOf(overall));
                    myRecordImage.setImageResource(R.drawable.ic_my_record_light_grey);
                    if (overall >= 50) {
                        myRecordAudioLayout.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.app_main_20cb89));
                    } else {
                        myRecordAudioLayout.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.btn_bg_color_daylight));
                    }
                }
                break;

        }
    }

}
