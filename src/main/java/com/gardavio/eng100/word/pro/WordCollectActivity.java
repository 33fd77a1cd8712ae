/*
 * Lists the user's collected words and lets them delete one, hear its pronunciation, open its
 * detail screen or start a test over all of them. The presenter sends results back through the
 * WordSettingsView callbacks: showWords rebuilds the adapter, setCollected removes a deleted row,
 * and showSettings supplies the sound type. Playback shares one lazily created PLMediaPlayer, the
 * selected position and the cached soundType between the click handler, showSettings and
 * playOrDownload, and onDestroy releases the player. A sticky test-result event with action type 2
 * reloads the list.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.utils.FadeUtils;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.UpdateTestResult;
import com.gardavio.eng100.word.data.Dir;
import com.gardavio.eng100.word.pro.adapter.CollectWordAdapter;
import com.gardavio.eng100.word.pro.adapter.listener.ItemClickListener;
import com.gardavio.eng100.word.pro.presenter.WordRecordPresenter;
import com.gardavio.eng100.word.pro.view.WordSettingsView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 收藏的单词
 */

public class WordCollectActivity extends BaseActivity implements WordSettingsView {

    private RecyclerView recyclerView;
    private CollectWordAdapter adapter;

    /**
     * Copy of the last loaded word list; the test button reads its ids, and setCollected keeps it
     * in step when a row is deleted.
     */
    private List<Word> words = new ArrayList<>();
    private WordRecordPresenter presenter;

    /**
     * Stays -1 until showSettings stores the user's sound type; while it is negative, a play click
     * asks the presenter for settings instead of playing. 0 selects the British file and any other
     * value selects the American one.
     */
    private int soundType = -1;
    /**
     * Created on the first play click and reused for every later word until onDestroy releases it.
     */
    private PLMediaPlayer mediaPlayer;
    /**
     * Row whose audio was last requested; showSettings reads the word at this index, so it must be
     * set before settings are requested.
     */
    private int selectedPosition = -1;

    private NetWorkLayout networkLayout;
    private RelativeLayout container;
    private ConstraintLayout toolbarBack;
    private TextView rightButton,titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_toolbar_recyclerview;
    }

    @Override
    protected void initViews() {
        container = (RelativeLayout) findViewById(R.id.rlContainer);
        toolbarBack = (ConstraintLayout)findViewById(R.id.cons_toolbar_Back);
        rightButton = (TextView)findViewById(R.id.tvRightBtn);
        titleView = (TextView)findViewById(R.id.toolbarTitle);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        networkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        toolbarBack.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // Collected words are requested only after the base class finishes loading, and its
        // cachedValue is passed through; the result arrives in showWords.
        presenter.loadCollectWords(cachedValue);
    }

    @Override
    protected void initEvents() {
        immersionBar.titleBar(R.id.toolbar).init();
        titleView.setText("收藏");
        toolbarBack.setVisibility(View.VISIBLE);
        rightButton.setText("检测");
        rightButton.setBackgroundColor(AndroidUtils.getColor(R.color.translate));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        toolbarBack.setOnClickListener(this);
    }

    @Override
    protected void initPresenters() {
    }

    @Override
    protected void createPresenter() {
        presenter = new WordRecordPresenter(activity);
        // Binding the presenter to this activity routes its results back through the
        // WordSettingsView methods below.
        attachPresenter(presenter, this);
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {

    }

    @Override
    public void setShowTranslation(boolean showTranslation) {

    }

    @Override
    public void showWordError(String s) {

    }

    @Override
    public void showNote(NoteRecord noteRecord) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void showSettings(UserWordSettingsInfo info) {
        // With the type cached, later play clicks go straight to playOrDownload and make no
        // further settings request.
        soundType = info.getSoundType();

        // The play click that asked for settings set selectedPosition, so this is the word the
        // user tapped.
        Word word = words.get(selectedPosition);

        String filePath;
        if (soundType == 0) {
            //英音
            filePath = Dir.getAudioUrl(0, word.getEn_Audio_File());
        } else {
            //美音
            filePath = Dir.getAudioUrl(1, word.getUsa_Audio_File());
        }
        // mediaPlayer already exists here, because the play click creates it before it asks for
        // settings.
        playOrDownload(new File(filePath));
    }

    /**
     * Plays the file through mediaPlayer if it is on the device, or opens the download screen.
     */
    private void playOrDownload(File file) {
        if (file.exists()) {
            try {
                // The player is shared between words, so it is reset before it takes a new source;
                // playback starts in the onPrepared listener once prepareAsync finishes.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(file.getPath());
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                showMessage(null, "无法播放音频");
            }
        } else {
            // status 1 is the same extra WordListActivity sends when audio is missing.
            Intent intent = new Intent(context, DownloadAudioActivity.class);
            intent.putExtra("status", 1);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    @Override
    public void showWordCount(int i) {

    }

    @Override
    public void setFavorite(boolean b, int i) {

    }

    @Override
    public void showWords(final List<Word> list) {
        words.clear();
        words.addAll(list);
        // An empty result shows the empty state, hides the test button and refreshes any adapter
        // left from an earlier load.
        if (words.size() == 0) {
            networkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            rightButton.setVisibility(View.GONE);
            FadeUtils.fadeIn(container);
        } else {
            networkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
            rightButton.setVisibility(View.VISIBLE);
            // Each non-empty load builds a new adapter on the presenter's list, which the click
            // handlers below also index.
            adapter = new CollectWordAdapter(list);
            adapter.setOnClickActionListener(new PositionListener() {
                @Override
                public void onPositionChanged(int action, int position) {
                    Word word = list.get(position);
                    // Action 0 deletes the word; the row position goes to the presenter so that
                    // setCollected can remove the same index afterwards.
                    if (action == 0) {
                        presenter.deleteCollectWord(cachedValue, word.getId(), position);
                    } else if (action == 1) {
                        //播放声音
                        selectedPosition = position;
                        // Created lazily on the first play request; onPrepared starts playback as
                        // soon as an async prepare completes.
                        if (mediaPlayer == null) {
                            mediaPlayer = new PLMediaPlayer(context);
                            mediaPlayer.setOnCompletionListener(new PLOnCompletionListener() {
                                @Override
                                public void onCompletion() {
                                    //播放完成
                                }
                            });
                            mediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {
                                @Override
                                public void onPrepared(int status) {
                                    //当播放准备完成时回调此方法
                                    mediaPlayer.start();
                                }
                            });
                        }
                        // With a known sound type the file is played or downloaded at once;
                        // otherwise settings are fetched first and showSettings completes the
                        // request.
                        if (soundType >= 0) {
                            File file;
                            if (soundType == 0) {
                                //英音
                                file = new File(Dir.getAudioUrl(0, word.getEn_Audio_File()));
                            } else {
                                //美音
                                file = new File(Dir.getAudioUrl(1, word.getUsa_Audio_File()));
                            }
                            playOrDownload(file);
                        } else {
                            if (selectedPosition >= 0) {
                                //需要更新一下配置信息
                                presenter.loadUserSettings(cachedValue);
                            }
                        }
                    }
                }
            });
            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The detail screen receives the word's id and display fields as extras.
                    Word word = list.get(position);
                    //跳转到单词详情
                    Intent intent = new Intent(context, WordDetailActivity.class);
                    intent.putExtra("wordid", word.getId());
                    intent.putExtra("word", word.getWord());
                    intent.putExtra("partOfSpeech", word.getPart_Of_Speech());
                    intent.putExtra("chinese", word.getChinese());
                    intent.putExtra("enPhoneticSymbol", word.getEn_Phonetic_Symbol());
                    intent.putExtra("usPhoneticSymbol",word.getUsa_Phonetic_Symbol());
                    startActivity(intent);
                }
            });
            recyclerView.setAdapter(adapter);
            FadeUtils.fadeIn(container);
        }
    }

    @Override
    public void setCollected(Boolean aBoolean, int position) {
        // Both lists must shrink at the same index, or positions from later click callbacks would
        // name the wrong word.
        words.remove(position);
        adapter.getData().remove(position); // the adapter shows list, not the words copy
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void setShuffle(boolean b) {

    }

    @Override
    public void setKnown(boolean b, int i) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if(id == R.id.tvRightBtn){
            //测试
            if (words.size() > 0) {
                // Ids are collected in list order; the cast below holds because ids is created as
                // an ArrayList.
                List<Integer> ids = new ArrayList<>();
                for (Word word : words) {
                    ids.add(word.getId());
                }
                Intent intent = new Intent(context, WordTestActivity.class);
                intent.putIntegerArrayListExtra("words", (ArrayList<Integer>) ids);
                startActivity(intent);
            } else {
                showMessage(null, "没有单词数据！");
            }
        }else if(id == R.id.cons_toolbar_Back){
            onBackPressed();
        }
    }

    @Override
    public void showTests(List<WordTest> list) {

    }

    @Override
    public void setMastered(Boolean aBoolean, int i) {

    }

    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void updateEventWrongAnswer(UpdateTestResult event) {
        // The subscription is sticky and runs on the main thread, so EventBus also delivers the
        // last posted event of this type when the activity subscribes. Only action type 2 reloads
        // the list; every other type is ignored.
        switch (event.actionType) {
            case 2:
                //重新加载收藏的单词
                presenter.loadCollectWords(cachedValue);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // The player lives for the whole activity, so this is the one place it is stopped and
        // released.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }


    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }
}
