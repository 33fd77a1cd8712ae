/*
 * Shows one word page in the session pager. The word id comes from the "wordid" argument,
 * WordDetailPresenter loads the word, and showItem fills the texts and badges. The master,
 * noAffirm, volume and phonetic views post WordPerformEvent codes 1, 0 and 3 to the hosting
 * activity over EventBus. A WordPlaybackEvent with code 0 animates the volume view while audio
 * starts.
 */
package com.gardavio.eng100.word.pro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.ui.ViewClicks;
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

public class WordPerformFragment extends BaseFragment implements GenericWordView {

    // 控件
    private TextView wordView;
    private TextView phoneticView;
    private VolumeView volumeView;
    private TextView partOfSpeechView;
    private TextView chineseView;
    private LinearLayout wordTypeLayout;
    private TextView diffPointView;
    private TextView highFrequencyView;
    private Button noAffirmButton;
    private Button masterButton;
    // 变量
    private WordDetailPresenter presenter;
    /**
     * Stays 0 when the argument is absent.
     */
    private int wordId = 0;
    private int studyType = 0;
    private long lastClickTime = 0;
    private long lastSoundTime = 0;
    private long lastPlayTime = 0;
    private long clickIntervalMillis = 1000;


    @Override
    public void showItem(Object item) {
        Word word = (Word) item;
        showWord(word);
    }

    @Override
    public void showItems(List items) {

    }

    @Override
    public void addItem(Object object) {
        WordDetailJson wordDetailJson = (WordDetailJson) object;
        showWordDetail(wordDetailJson);
    }

    public void showWordDetail(WordDetailJson wordDetailJson) {

    }

    @Override
    public void addItems(List items) {

    }

    @Override
    public void removeItems(List items) {

    }

    @Override
    protected void initView(View view) {
        wordView = view.findViewById(R.id.tvWord);
        phoneticView = view.findViewById(R.id.tvPhoneticSymbols);
        volumeView = view.findViewById(R.id.volumeView);
        partOfSpeechView = view.findViewById(R.id.tvWordPartOfSpeech);
        chineseView = view.findViewById(R.id.tvWordChinese);
        wordTypeLayout = view.findViewById(R.id.llWordType);
        diffPointView = view.findViewById(R.id.tvWordDiffPoint);
        highFrequencyView = view.findViewById(R.id.tvWordHighFrequency);
        noAffirmButton = view.findViewById(R.id.btnNoAffirm);
        masterButton = view.findViewById(R.id.btnMaster);
        // Buttons start enabled and all texts start empty, so a field missing from the word stays
        // blank.
        masterButton.setEnabled(true);
        noAffirmButton.setEnabled(true);
        Typeface typeface = FontUtils.getEnglishTypeface();
        wordView.setTypeface(typeface);
        wordView.setText("");
        phoneticView.setText("");
        partOfSpeechView.setText("");
        chineseView.setText("");
        diffPointView.setVisibility(View.GONE);
        highFrequencyView.setVisibility(View.GONE);
        // The four views share one throttled handler with a 1000 ms window. The codes posted match
        // the activity's eventBusAction: 1 for master, 0 for noAffirm, and 3 for playing the
        // sound.
        ViewClicks.throttleClicks(v -> {
            if (v == masterButton) {
                EventBus.getDefault().post(new WordPerformEvent(1));
            } else if (v == noAffirmButton) {
                EventBus.getDefault().post(new WordPerformEvent(0));
            } else if (v == volumeView || v == phoneticView) {
                EventBus.getDefault().post(new WordPerformEvent(3));
            }
        }, 1000L, new View[]{masterButton, noAffirmButton, volumeView, phoneticView});
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onLoadComplete() {
        // Loads the word whose id came from the arguments; the result comes back through showItem.
        presenter.loadWord(wordId);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_word_perform;
    }

    @Override
    protected void initOnce() {
        Bundle bundle = getArguments();
        // Arguments must be set, because the bundle is used without a null check; a missing key
        // keeps the default 0.
        wordId = bundle.getInt("wordid", wordId);
        studyType = bundle.getInt("studytype",studyType);
    }

    @Override
    protected void initPresenter() {
        presenter = new WordDetailPresenter(hostActivity);
        bindPresenter(presenter, this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void showGenericError(String e) {

    }

    public void showWord(Word word) {
        // A non-empty phonetic is wrapped in slashes. An empty phonetic or part of speech leaves
        // the earlier text in place.
        wordView.setText(word.getWord());
        String phanetic = word.getEn_Phonetic_Symbol();
        if (!TextUtils.isEmpty(phanetic)) {
            phoneticView.setText("/" + phanetic + "/");
        }
        String partOfSpeech = word.getPart_Of_Speech();
        if (!TextUtils.isEmpty(partOfSpeech)) {
            partOfSpeechView.setText(partOfSpeech);
        }
        chineseView.setText(word.getChinese());

        // 词频，难点
        int frequency = word.getLV_frequency();
        int point = word.getPoint();

        // A nonzero LV frequency shows the high-frequency label, and a nonzero point shows the
        // difficulty label.
        if (frequency == 0){
            highFrequencyView.setVisibility(View.GONE);
        }else {
            highFrequencyView.setVisibility(View.VISIBLE);
        }
        if (point == 0){
            diffPointView.setVisibility(View.GONE);
        }else {
            diffPointView.setVisibility(View.VISIBLE);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void playWordPerform(WordPlaybackEvent ev) {
        // Only code 0 is handled, passing 200 to playAnimation; the null check covers an event
        // arriving before initView.
        switch (ev.actionType) {
            case 0:
                if (volumeView != null) {
                    volumeView.playAnimation(200);
                }
                break;
        }
    }
}
