/*
 * Backs a question-card screen: after loading, it takes a title and a list of tables from a view
 * model shared with the host activity, and on submit it counts questions whose selected answer is
 * empty. If none are unanswered, the table list is posted on the default EventBus at once.
 * Otherwise a BackWindowDialog asks the user first: its primary action posts the list, and its
 * secondary action posts a remove-card event carrying the page of the first unanswered question,
 * then removes the dialog. The back button posts a sticky EventBusBack before handing control to
 * the activity's back handling.
 */
package com.gardavio.eng100.listentest.pro.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.gardavio.eng100.base.bean.eventbus.EventActionRemoveQuestionCard;
import com.gardavio.eng100.base.bean.eventbus.EventBusBack;
import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.presenter.AnswerRecordPresenter;
import com.gardavio.eng100.listentest.pro.question.contract.AnswerEventView;
import com.gardavio.eng100.listentest.pro.question.model.QuestionRealViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QuestionCardFragment extends BaseFragment implements AnswerEventView {

    Button submitButton;
    TextView sampleTitleView;
    Button comeBackButton;

    private AnswerRecordPresenter presenter;
    private String title;
    /**
     * A separate list whose entries are the view model's table beans. Answers set on those beans
     * are therefore seen here, and this list object is what gets posted on submit.
     */
    private List<SampleQuestionInfo.TableBean> tableList = new ArrayList<>();

    @Override
    public void createPresenter() {
        // Built with the host activity and registered with this fragment as its view.
        presenter = new AnswerRecordPresenter(hostActivity);
        registerPresenter(presenter, this);
    }

    @Override
    protected void initView(View view) {
        sampleTitleView = (TextView) view.findViewById(R.id.tv_sample_title);
        submitButton = (Button) view.findViewById(R.id.submit_result);
        comeBackButton = (Button) view.findViewById(R.id.btnComeBack);
        submitButton.setOnClickListener(this);
        comeBackButton.setOnClickListener(this);
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onLoadComplete() {
        // Scoped to the host activity, so the data comes from whatever other screens of that
        // activity stored in the same view model.
        QuestionRealViewModel viewModel = ViewModelProviders.of(hostActivity).get(QuestionRealViewModel.class);
        title = viewModel.getAnswerText();
        List<SampleQuestionInfo.TableBean> list = viewModel.getTableBeans();
        // A null or empty list keeps the entries already held instead of clearing them.
        if (list != null && list.size() > 0) {
            tableList.clear();
            tableList.addAll(list);
        }

        if (!TextUtils.isEmpty(title)) {
            sampleTitleView.setText(title);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question_card;
    }

    @Override
    protected void initOnce() {
        // The title view starts hidden; onLoadComplete sets its text but does not change its
        // visibility.
        sampleTitleView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        hostActivity.showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hostActivity.hideLoadingDialog();
    }

    @Override
    public void showTextAnswer(String questionId, String answer) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void showSelectedAnswer(String selectedAnswer) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.submit_result) {
            submitAnswers();
        } else if (id == R.id.btnComeBack) {
            // Posted sticky so a subscriber that registers later still receives it, and posted
            // before the back press runs.
            EventBus.getDefault().postSticky(new EventBusBack(1));
            hostActivity.onBackPressed();
        }
    }

    private void submitAnswers() {
        try {
            // Count unanswered questions and remember the page of the first one
            int total = 0;
            // isFirst makes pageIndex the page of the first unanswered question in table order.
            // For example, with table A holding one answered question and one unanswered one on
            // page 2, and table B holding an unanswered one on page 5, total is 2 and pageIndex is
            // 2.
            boolean isFirst = true;
            int pageIndex = 0;
            for (int i = 0; i < tableList.size(); i++) {
                List<SampleQuestionInfo.TableBean.QuestionListBean> questionList = tableList.get(i).getQuestionList();
                // A null question list throws here; the catch below prints the trace and nothing
                // is posted.
                for (SampleQuestionInfo.TableBean.QuestionListBean bean : questionList) {
                    if (TextUtils.isEmpty(bean.getSelectorAnswer())) {
                        if (isFirst) {
                            isFirst = false;
                            pageIndex = bean.getPager();
                        }
                        ++total;
                    }
                }
            }
            if (total > 0) {
                // Copied into a final local so the anonymous listener can read it.
                final int finalPageIndex = pageIndex;
                showSubmitDialog(total, new ActionListener() {
                    @Override
                    public void onPrimary() {
                        // The list itself is the event object, so subscribers to List events
                        // receive it.
                        EventBus.getDefault().post(tableList);
                    }

                    @Override
                    public void onSecondary() {
                        EventActionRemoveQuestionCard eventBusAction = new EventActionRemoveQuestionCard();
                        eventBusAction.setFragment(QuestionCardFragment.this);
                        // The event carries this fragment, type -3 and the first unanswered page
                        // as extra1.
                        eventBusAction.setType(-3);
                        eventBusAction.setExtra1(finalPageIndex);
                        EventBus.getDefault().post(eventBusAction);
                        // Relies on showSubmitDialog having stored the dialog in backWindowDialog.
                        getChildFragmentManager().beginTransaction().remove(backWindowDialog).commitAllowingStateLoss();
                    }
                });
            } else {
                EventBus.getDefault().post(tableList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSubmitDialog(int total, ActionListener listener) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Each call creates a new dialog and overwrites the field, so later removal acts on the
        // most recent one.
        backWindowDialog = new BackWindowDialog();
        Bundle bundle = new Bundle();
        String content = "你还有";
        // The message is the prefix, then the unanswered count, then the suffix, e.g. a count of 3
        // is placed between them.
        content = content.concat(String.valueOf(total).concat("道题没有答，是否要提交？"));
        bundle.putString("Title", "提交答案");
        bundle.putString("Content", content);
        bundle.putString("ActionLeft", "提交答案");
        bundle.putString("ActionRight", "继续答题");
        backWindowDialog.setArguments(bundle);
        transaction.add(backWindowDialog, "backwindowdialog");
        transaction.commitAllowingStateLoss();
        // Commits are applied asynchronously, so setting the listener here still happens before
        // the dialog is attached.
        backWindowDialog.setOnActionEventListener(listener);
    }

    private BackWindowDialog backWindowDialog;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
