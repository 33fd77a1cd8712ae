/*
 * Shows the answer sheet as a grid of question cells and turns taps on it into page jumps or
 * submission. Every handler re-reads the table list from the QuestionRealViewModel scoped to
 * hostActivity and passes it to SectionPagePresenter, so the fragment keeps no copy of the test
 * beyond the cells last shown. The QuestionCardView methods below turn results into UI: a question
 * list fills the grid, an index becomes an EventBus post, and an unanswered count becomes a
 * confirm dialog or a direct submit post. createPresenter has to have run before any tap or load
 * callback, since each of them uses presenter.
 */
package com.gardavio.eng100.listentest.pro.question;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.ui.ViewClicks;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.view.NoScrollGridView;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.EventBusAction;
import com.gardavio.eng100.listentest.bean.EventBusBean;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.adapter.SampleQuestionCardAdapter;
import com.gardavio.eng100.listentest.pro.question.contract.QuestionCardView;
import com.gardavio.eng100.listentest.pro.question.model.QuestionRealViewModel;
import com.gardavio.eng100.listentest.pro.question.presenter.SectionPagePresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 专门用于显示答题卡的页面
 */
public class QuestionTableFragment extends BaseFragment implements QuestionCardView {
    private NoScrollGridView sheetGridView;
    private Button submitButton;
    /**
     * Holds the cells last given to the grid; it is cleared and refilled, never replaced, on each
     * showQuestionList.
     */
    private List<SampleQuestionInfo.TableBean.QuestionListBean> questionList = new ArrayList<>();
    private SectionPagePresenter presenter;
    private BackWindowDialog backDialog;

    @Override
    protected void initView(View view) {
        sheetGridView = (NoScrollGridView) view.findViewById(R.id.sheetGridView);
        submitButton = (Button) view.findViewById(R.id.submitResult);
        // The submit tap is registered through ViewClicks.throttleClicks rather than a plain
        // listener, and asks the presenter to count unanswered questions in the current tables.
        ViewClicks.throttleClicks(new ViewClicks.ClickCallback<View>() {
            @Override
            public void accept(View view) {
                QuestionRealViewModel model = ViewModelProviders.of(hostActivity).get(QuestionRealViewModel.class);
                List<SampleQuestionInfo.TableBean> dataList = model.getTableBeans();
                presenter.countUnanswered(dataList);
            }
        }, new View[]{submitButton});
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onLoadComplete() {
        // Builds the sheet from the view model's tables once loading has finished; a
        // REFRESH_QUESTION_TABLE event repeats the same step later.
        QuestionRealViewModel model = ViewModelProviders.of(hostActivity).get(QuestionRealViewModel.class);
        List<SampleQuestionInfo.TableBean> tableBeans = model.getTableBeans();
        presenter.collectQuestions(tableBeans);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question_table;
    }

    @Override
    protected void initOnce() {

    }

    @Override
    protected void createPresenter() {
        // The presenter is bound to hostActivity and attached to this view; the click handlers
        // dereference it directly, and only onEventBus checks it for null.
        presenter = new SectionPagePresenter(hostActivity);
        attachPresenter(presenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void showQuestionList(List<SampleQuestionInfo.TableBean.QuestionListBean> questionLists) {
        questionList.clear();
        questionList.addAll(questionLists);
        // The adapter gets the incoming list itself, not the questionList field, though both hold
        // the same elements right after the copy.
        SampleQuestionCardAdapter adapter = new SampleQuestionCardAdapter(questionLists);
        adapter.setDisplayMode(0);
        sheetGridView.setAdapter(adapter);
        // The position is the flat cell index across all tables, so findTableIndex is given the
        // tables together with it.
        sheetGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuestionRealViewModel model = ViewModelProviders.of(hostActivity).get(QuestionRealViewModel.class);
                boolean submitted = model.getSubmitted();
                // Once the test has been submitted the sheet is read-only and taps on cells do
                // nothing.
                if (!submitted) {
                    // 未提交时可以点击按钮跳转到指定题目
                    List<SampleQuestionInfo.TableBean> dataList = model.getTableBeans();
                    presenter.findTableIndex(dataList, position);
                }
            }
        });
    }

    @Override
    public void setCurrentIndex(int currentIndex) {
        // Page jumps go out over EventBus instead of a direct call, with the target index in
        // intAction, for whichever subscriber handles SKIP_QUESTION_PAGE.
        EventBusBean bus = new EventBusBean();
        bus.action = EventBusAction.SKIP_QUESTION_PAGE;
        bus.intAction = currentIndex;
        EventBus.getDefault().post(bus);
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {
        // Zero unanswered submits at once; any other count, e.g. 3, first shows "你还有3道题没有答，是否要提交？"
        // and submits only through the primary action.
        if (selectedIndex != 0) {
            showSubmitConfirmDialog(selectedIndex, new ActionListener() {
                @Override
                public void onPrimary() {
                    EventBus.getDefault().post(EventBusAction.SUBMIT_TEST_ANSWER_RESULT);
                }

                @Override
                public void onSecondary() {

                }
            });
        } else {
            // 全部完成,相当于点击了提交按钮
            EventBus.getDefault().post(EventBusAction.SUBMIT_TEST_ANSWER_RESULT);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEventBus(EventBusAction bus) {
        // Other actions are ignored, and the null check drops refreshes that arrive before
        // createPresenter has run.
        if (bus == EventBusAction.REFRESH_QUESTION_TABLE && presenter != null) {
            QuestionRealViewModel model = ViewModelProviders.of(hostActivity).get(QuestionRealViewModel.class);
            List<SampleQuestionInfo.TableBean> tableBeans = model.getTableBeans();
            presenter.collectQuestions(tableBeans);
        }
    }

    /**
     * 交卷前提示还有多少道题未答，由用户选择提交或继续答题
     */
    private void showSubmitConfirmDialog(int unfinishedCount, ActionListener listener) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        backDialog = new BackWindowDialog();
        Bundle bundle = new Bundle();
        String tempStr = String.valueOf(unfinishedCount);
        String content = "你还有" + tempStr + "道题没有答，是否要提交？";
        bundle.putString("Title", "提交答案");
        bundle.putString("Content", content);
        bundle.putString("ActionLeft", "提交答案");
        bundle.putString("ActionRight", "继续答题");
        backDialog.setArguments(bundle);
        ft.add(backDialog, "backwindowdialog");
        // commitAllowingStateLoss does not throw once the state has been saved; the transaction is
        // only scheduled, so the listener below is set before it runs on the main thread.
        ft.commitAllowingStateLoss();

        backDialog.setOnActionEventListener(listener);
    }
}
