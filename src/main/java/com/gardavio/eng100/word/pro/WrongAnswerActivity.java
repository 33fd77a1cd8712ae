/*
 * Shows the user's wrong-answer tests in a list and lets each row open a word detail screen, play
 * its audio or be deleted. Tests are fetched through WordRecordPresenter once loading completes,
 * and fetched again when a sticky UpdateTestResult with actionType 1 arrives. Audio uses one
 * PLMediaPlayer created on the first play request. The sound type comes from the user settings,
 * which are loaded on demand; showSettings then resumes the pending play through playIndex. When
 * the audio file is absent locally, the user is sent to a download screen. The right toolbar
 * button starts a test over the current list.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.UpdateTestResult;
import com.gardavio.eng100.word.data.Dir;
import com.gardavio.eng100.word.pro.adapter.WrongAnswerAdapter;
import com.gardavio.eng100.word.pro.adapter.listener.ItemClickListener;
import com.gardavio.eng100.word.pro.presenter.WordRecordPresenter;
import com.gardavio.eng100.word.pro.view.WordSettingsView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WrongAnswerActivity extends BaseActivity implements WordSettingsView{

    private RecyclerView   wordList;
    private ConstraintLayout backLayout;
    private TextView       titleText;
    private WordRecordPresenter presenter;
    private TextView       rightButton;
    private NetWorkLayout  netLayout;
    private WrongAnswerAdapter adapter;

    /**
     * Backing list shared with the adapter. showTests refills it in place, and setKnown removes
     * from it, so the adapter always sees the same list object. It is created as an ArrayList,
     * which the cast in onClick relies on.
     */
    private List<WordTest> tests = new ArrayList<>();
    /**
     * Created on the first play request and released in onDestroy.
     */
    private PLMediaPlayer player;
    /**
     * The value -1 means the user settings have not been loaded yet. Once set, 0 picks the item's
     * En audio file and any other value picks its Usa file.
     */
    private int soundType = -1;

    /**
     * Index of the item whose audio was last requested. showSettings reads it to resume playback
     * after the settings load.
     */
    private int playIndex = -1;

    @Override
    protected void initViews() {
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        rightButton = (TextView) findViewById(R.id.tvRightBtn);
        titleText = (TextView) findViewById(R.id.toolbarTitle);
        wordList = (RecyclerView) findViewById(R.id.recyclerView);
        netLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        backLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // The first fetch starts only after the base class signals that loading is complete.
        presenter.loadWrongTests(cachedValue);
    }

    @Override
    protected void initEvents() {
        immersionBar.titleBar(R.id.toolbar).init();
        rightButton.setText("检测");
        rightButton.setBackgroundColor(AndroidUtils.getColor(R.color.translate));
        titleText.setText("错题本");
        backLayout.setVisibility(View.VISIBLE);
        wordList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_toolbar_recyclerview;
    }

    @Override
    protected void initPresenter() {
        // The presenter is attached with this activity as its view, so its results arrive through
        // the WordSettingsView methods below.
        presenter = new WordRecordPresenter(activity);
        attachPresenter(presenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if(id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if(id == R.id.tvRightBtn) {
            // With no tests, a message is shown instead of opening an empty test screen.
            if(tests.size() > 0) {
                Intent intent = new Intent(context, WordTestActivity.class);
                intent.putParcelableArrayListExtra("tests", (ArrayList<WordTest>)tests);
                startActivity(intent);
            } else {
                showMessage(null, "没有错题");
            }
        }
    }

    @Override
    public void showTests(List<WordTest> tests) {
        // Clearing and re-adding keeps the same list object that adapters and listeners index
        // into.
        this.tests.clear();
        this.tests.addAll(tests);
        // When the list is empty, an existing adapter is only notified, so the list shows no rows.
        // The test button is hidden because there is nothing to test.
        if(this.tests.size() == 0) {
            netLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            netLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
            // A fresh adapter and fresh listeners are installed on every non-empty load. The
            // listeners look items up in this.tests by position, so they always read the current
            // contents.
            adapter = new WrongAnswerAdapter(this.tests);
            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(context, WordDetailActivity.class);
                    intent.putExtra("wordid", WrongAnswerActivity.this.tests.get(position).getWordID());
                    intent.putExtra("word", WrongAnswerActivity.this.tests.get(position).getWord());
                    intent.putExtra("partOfSpeech", WrongAnswerActivity.this.tests.get(position).getPart_Of_Speech());
                    intent.putExtra("chinese", WrongAnswerActivity.this.tests.get(position).getChinese());
                    intent.putExtra("enPhoneticSymbol", WrongAnswerActivity.this.tests.get(position).getEn_Phonetic_Symbol());
                    intent.putExtra("usPhoneticSymbol", WrongAnswerActivity.this.tests.get(position).getUsa_Phonetic_Symbol());
                    startActivity(intent);
                }
            });
            adapter.setOnClickActionListener(new PositionListener() {
                @Override
                public void onPositionChanged(int action, int index) {
                    WordTest item = WrongAnswerActivity.this.tests.get(index);
                    // action is the action code: 1 plays the item's audio and 2 deletes it.
                    // index is the item's index in tests.
                    if(action == 1) {
                        // The index is stored before any branch, so showSettings can find the item
                        // if the sound type must be fetched first.
                        playIndex = index;
                        // The prepared listener starts playback, so each prepareAsync in
                        // playOrDownload ends in start once preparation finishes.
                        if(player == null) {
                            player = new PLMediaPlayer(context);
                            player.setOnCompletionListener(new PLOnCompletionListener() {
                                @Override
                                public void onCompletion() {

                                }
                            });
                            player.setOnPreparedListener(new PLOnPreparedListener() {
                                @Override
                                public void onPrepared(int i) {
                                    player.start();
                                }
                            });
                        }
                        // When the sound type is already known, playback proceeds at once without
                        // reloading the settings.
                        if(soundType >= 0) {
                            File file;
                            if(soundType == 0) {
                                // 英音
                                file = new File(Dir.getAudioUrl(0, item.getEn_Audio_File()));
                            } else {
                                file = new File(Dir.getAudioUrl(1, item.getUsa_Audio_File()));
                            }
                            playOrDownload(file);
                        } else {
                            // Sound type not known yet: load the settings, playback continues in showSettings
                            if(playIndex >= 0) {
                                // Playback continues in showSettings, which uses playIndex to pick
                                // the item.
                                presenter.loadUserSettings(cachedValue);
                            }
                        }
                    } else if(action == 2) {
                        // The row is not removed here. setKnown removes the entry at the index it
                        // receives.
                        presenter.deleteWrongTest(cachedValue, item.getPartID(), index);
                    }
                }
            });
            wordList.setAdapter(adapter);
        }
    }

    @Override
    public void setMastered(Boolean mastered, int position) {

    }

    @Override
    public void setAutoPlay(boolean autoPlay) {

    }

    @Override
    public void setShowTranslation(boolean showTranslation) {

    }

    @Override
    public void showWordError(String error) {

    }

    @Override
    public void showNote(NoteRecord note) {

    }

    @Override
    public void showSettings(UserWordSettingsInfo info) {
        // Storing the sound type lets later play requests skip the settings load. For example, the
        // first tap loads the settings, and the second tap goes straight to playOrDownload.
        soundType = info.getSoundType();
        // playIndex was set by the play request that triggered the settings load.
        WordTest item = tests.get(playIndex);
        File file;
        if(soundType == 0) {
            // 英音
            file = new File(Dir.getAudioUrl(0, item.getEn_Audio_File()));
        } else {
            file = new File(Dir.getAudioUrl(1, item.getUsa_Audio_File()));
        }

        playOrDownload(file);
    }

    /**
     * For an existing local file, the player is reset, pointed at the file path and prepared
     * asynchronously, and the prepared listener then starts it. For a missing file,
     * DownloadAudioActivity opens with status 1 and a slide transition, and nothing plays.
     */
    private void playOrDownload(File file) {
        if(file.exists()) {
            try {
                // The reset clears any previous source so the player can accept a new data source
                // after an earlier play.
                player.reset();
                player.setDataSource(file.getPath());
                player.prepareAsync();
            } catch (IOException e) {
                // A failure to set the source is logged and reported to the user; playback is not
                // attempted.
                e.printStackTrace();
                showMessage(null, "无法播放音频");
            }
        } else {
            Intent intent = new Intent(context, DownloadAudioActivity.class);
            intent.putExtra("status", 1);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    @Override
    public void showWordCount(int total) {

    }

    @Override
    public void setFavorite(boolean favorite, int position) {

    }

    @Override
    public void showWords(List<Word> dataList) {

    }

    @Override
    public void setCollected(Boolean collected, int position) {

    }

    @Override
    public void setShuffle(boolean shuffle) {

    }

    @Override
    public void setKnown(boolean known, int position) {
        // The item is removed first and then the adapter is told about that position, so the rows
        // below shift up by one. For example, with 3 items, removing position 1 leaves 2. When the
        // last item goes, the empty state replaces the list and the test button is hidden.
        tests.remove(position);
        adapter.notifyItemRemoved(position);
        if(tests.size() == 0) {
            netLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * As a sticky subscriber on the main thread, this method also receives the last
     * UpdateTestResult posted before registration. Only actionType 1 triggers a reload of the
     * wrong tests.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateEventWrongAnswer(UpdateTestResult result) {
        if(result.actionType == 1) {
            presenter.loadWrongTests(cachedValue);
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    protected void onDestroy() {
        // The player is stopped and released before the base teardown, then cleared so no later
        // call uses the released instance.
        if(player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        // Loading indicators are delegated to the base class.
        startLoading();
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }
}
