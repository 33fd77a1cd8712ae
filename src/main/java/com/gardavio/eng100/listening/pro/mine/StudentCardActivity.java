/*
 * Shows one student's answer records, using the UserCode and StudentName extras from the launching
 * intent, and opens a per-question breakdown for a tapped record. initEvents reads the extras,
 * sets the title and builds a pull-to-refresh list. onLoadComplete and every pull-down both call
 * presenter.loadRecords with the same arguments. showData and showMessage end any running refresh
 * and set the network layout to normal or error. A tap turns the record's comma-separated answers
 * into question beans and shows StatisticalQuestionFragment in rlContainer. onBackPressed lets
 * that fragment or the back stack take Back before the activity closes.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.StuRecordInfo;
import com.gardavio.eng100.listening.pro.mine.adapter.StuRecordAdapter;
import com.gardavio.eng100.listening.pro.mine.presenter.StuRecordPresenter;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.StatisticalQuestionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于个人答题记录
 */
public class StudentCardActivity extends BaseActivity implements DataListView<StuRecordInfo.TableBean> {

    TextView                  titleView;
    ConstraintLayout          backLayout;
    ConstraintLayout          toolbarLayout;
    RecyclerView              recyclerView;
    TwinklingRefreshLayout    refreshLayout;
    NetWorkLayout             netWorkLayout;

    /**
     * Both are null when the intent lacks the extras. userCode goes to every loadRecords call.
     * studentName sets the title and is passed on to the detail fragment.
     */
    private String userCode;
    private String studentName;
    private StuRecordPresenter presenter;
    /**
     * The adapter shares this list. showData refills it in place, and click handling indexes it by
     * row position.
     */
    private List<StuRecordInfo.TableBean> recordList = new ArrayList<>();
    private StuRecordAdapter adapter;

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recordList);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        presenter = new StuRecordPresenter(activity);
        presenter.setTitle(getClass().getName());

        attachPresenter(presenter, this);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // presenter is created in initPresenter, which must have run before this.
        presenter.loadRecords(cachedValue, userCode, userId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question_card;
    }

    @Override
    protected void initEvents() {
        setTranslucentStatusBar(true);

        Intent intent = getIntent();
        if (intent != null) {
            userCode = intent.getStringExtra("UserCode");
            studentName = intent.getStringExtra("StudentName");
        }

        toolbarLayout.setVisibility(View.VISIBLE);
        // With a name, the title is that name followed by a fixed suffix. A null or empty name
        // falls back to a plain default title.
        if (!TextUtils.isEmpty(studentName)) {
            titleView.setText(studentName.concat("的答题记录"));
        } else {
            titleView.setText("答题记录");
        }
        backLayout.setVisibility(View.VISIBLE);

        initList();
    }

    private void initList() {
        // Only pull-down refresh is on. Load-more stays off, so the load-more callbacks below only
        // log.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        recyclerView.setLayoutManager(new NoLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        //设置刷新头部
        ProgressLayout headerView = new ProgressLayout(this);
        headerView.setColorSchemeColors(AndroidUtils.getColor(R.color.app_main_color));
        refreshLayout.setHeaderView(headerView);

        adapter = new StuRecordAdapter(recordList, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                StuRecordInfo.TableBean record = recordList.get(position);
                String answerCode = record.getAnswerCode();
                String qCode = record.getQuestionCode();
                // trailing space keeps an empty last answer as its own entry after split
                String realAnswer = record.getRightAnswer().concat(" ");
                String selectorAnswer = record.getUserAnswer().concat(" ");

                List<SampleQuestionInfo.TableBean.QuestionListBean> questions = new ArrayList<>();
                // Answers are paired by index. For right "A,B,C" and user "A,C,C", each padded
                // string splits into three parts, giving correct, wrong, correct. The last parts,
                // "C ", are trimmed before comparing. The loop length follows the right answers,
                // so the user string needs at least as many parts.
                String[] realAnswerArray = realAnswer.split(",");
                String[] selectorAnswerArray = selectorAnswer.split(",");
                for (int i = 0; i < realAnswerArray.length; i++) {
                    SampleQuestionInfo.TableBean.QuestionListBean question = new SampleQuestionInfo.TableBean.QuestionListBean();
                    String real = realAnswerArray[i].trim();
                    String selector = selectorAnswerArray[i];
                    // Empty user parts become "", and others are trimmed, so " B" matches a right
                    // answer of "B".
                    selector = TextUtils.isEmpty(selector) ? "" : selector.trim();
                    question.setRightAnswer(real);
                    question.setSelectorAnswer(selector);
                    // After trimming, the comparison is exact and case-sensitive.
                    question.setCorrect(real.equals(selector));
                    questions.add(question);
                }

                Bundle bundle = new Bundle();
                // questions is created as an ArrayList, so the cast succeeds at runtime.
                bundle.putParcelableArrayList("Questions", (ArrayList<? extends Parcelable>) questions);
                bundle.putString("QCode", qCode);
                bundle.putString("QTitle", " ");
                bundle.putInt("ModelType", 4);
                bundle.putString("StudentName", studentName);
                // The detail fragment gets the parsed questions and the student name. ModelType is
                // passed as 4 and the title as a single space.
                switchFragment(bundle, new StatisticalQuestionFragment(), R.id.rlContainer, true);
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down reloads with the same arguments as the first load. showData or
                // showMessage later calls finishRefreshing to close the header.
                presenter.loadRecords(cachedValue, userCode, userId);
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
                LevelLogger.info("onFinishRefresh");
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                LevelLogger.info("onLoadMore");
            }
            @Override
            public void onLoadmoreCanceled() {
                super.onLoadmoreCanceled();
                LevelLogger.info("onLoadmoreCanceled");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The base click handling runs first. Back in the toolbar then goes through onBackPressed
        // below, so an open detail fragment is handled before the activity closes.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void showData(List<StuRecordInfo.TableBean> list) {
        // Success clears the error state and ends any pull-down before replacing all rows.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        refreshLayout.finishRefreshing();
        recordList.clear();
        recordList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showMessage(String msg) {
        // The message text is not displayed here; only the error state is set and the refresh
        // header closed.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        refreshLayout.finishRefreshing();
    }

    @Override
    public void loadUserInfo() {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    @Override
    public void hideListLoading() {

    }

    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

    @Override
    public void onRetry() {
        // Retry switches the layout to its data-empty state without reloading.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void onBackPressed() {
        // Back first goes to currentFragment. If there is none, or it does not take the press, one
        // back-stack entry is popped. The activity's default back handling runs only when the back
        // stack is empty.
        if (currentFragment == null || !currentFragment.handleBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }
}
