/*
 * Shows the questions of one GameTestBean as a vertical RecyclerView driven by AnswerPagerAdapter.
 * initOnce reads the index, mode and bean that GameAnswerAdapter put into the arguments, then
 * builds the adapter with the navigation-bar height as extra bottom space. setModeType later
 * switches the mode, rebinds every row and scrolls back to the top. onDestroyView releases the
 * adapter.
 */
package com.gardavio.eng100.game;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.game.bean.GameTestBean;
import com.gardavio.eng100.game.callback.ActivityCallback;

import java.util.List;

public class GameAnswerFragment extends BaseFragment {

    private int index;
    private int modeType;
    private GameTestBean gameTestBean;
    private List<GameTestBean.QuestionListBean> questions;
    private RecyclerView questionList;
    private AnswerPagerAdapter answerAdapter;

    @Override
    protected void initView(View view) {
        questionList = (RecyclerView) view.findViewById(R.id.questionView);
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_answer;
    }

    @Override
    protected void initOnce() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            index = bundle.getInt("Index");
            gameTestBean = bundle.getParcelable("GameTestBean");
            modeType = bundle.getInt("ModeType");
        }
        // Without a bean no adapter is attached, so the list stays empty and setModeType only
        // stores the mode.
        if (gameTestBean != null) {
            questions = gameTestBean.getQuestionList();
            questionList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            questionList.setItemAnimator(new DefaultItemAnimator());
            answerAdapter = new AnswerPagerAdapter(hostActivity, questions);
            answerAdapter.setMode(modeType);
            // The navigation-bar height becomes the extra space below the last question, so it is
            // not hidden under the bar.
            answerAdapter.setExtraBottomMargin(ImmersionBar.getNavigationBarHeight(hostActivity));
            // The callback does nothing; the chosen answer still reaches the question item,
            // because the adapter stores it before calling back.
            answerAdapter.setOnAnswerChangeListener(new ActivityCallback() {
                @Override
                public void handleResult(int result, String msg) {

                }
            });
            questionList.setAdapter(answerAdapter);
        }
    }

    @Override
    protected void initEvents() {

    }

    /**
     * If called before initOnce, only the field changes, and initOnce then replaces it with
     * ModeType from the arguments when they exist.
     */
    public void setModeType(int modeType) {
        LevelLogger.info("TopicPagerFragment--modelType:" + modeType);
        this.modeType = modeType;
        if (answerAdapter != null) {
            answerAdapter.setMode(modeType);
            answerAdapter.notifyDataSetChanged();
            // Posting the scroll lets it run after the rebind has been laid out, and the null
            // check covers the case where the view is gone by then.
            questionList.post(new Runnable() {
                @Override
                public void run() {
                    if (questionList != null) {
                        questionList.scrollToPosition(0);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (answerAdapter != null) {
            answerAdapter.release();
        }
    }
}
