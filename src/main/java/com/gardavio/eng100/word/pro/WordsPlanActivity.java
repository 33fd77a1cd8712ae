/*
 * Lists the user's study plans of one type and routes the actions on each plan. planType starts
 * from the "type" intent extra, defaulting to WordUtils.TYPE_LEARN, and a sticky UpdatePlanList
 * event can replace it; either way presenter.loadSortedPlans runs, and its result arrives in
 * showPlanList. Item callbacks open the resource or plan-settings screens, move a plan to the top,
 * or delete it; setRefreshing then reloads the list and reports the outcome. Leaving by back, or
 * the presenter reporting an empty state through setEmptyVisible, posts a sticky UpdatePlanMain
 * that carries the current planType.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.FadeUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.event.UpdatePlanList;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.adapter.WordsPlanAdapter;
import com.gardavio.eng100.word.pro.adapter.listener.ItemClickListener;
import com.gardavio.eng100.word.pro.presenter.PlanListPresenter;
import com.gardavio.eng100.word.pro.view.PlanListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WordsPlanActivity extends BaseActivity implements PlanListView {
    private ConstraintLayout toolbarBack;
    private TextView toolbarTitle;
    private RecyclerView recyclerView;
    private PlanListPresenter presenter;
    /**
     * The adapter is built on this list and every callback indexes into it by position.
     * showPlanList refills it in place so positions match the rows shown.
     */
    private List<PlanInfo> plans = new ArrayList<>();
    private int planType;
    private NetWorkLayout netLayout;
    private RelativeLayout container;

    @Override
    protected void initViews() {
        container = findViewById(R.id.rlContainer);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarBack = findViewById(R.id.cons_toolbar_Back);
        toolbarBack.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        netLayout=findViewById(R.id.netWorkLayout);
        // The content starts fully transparent, and FadeUtils.fadeIn reveals it once a list result
        // arrives, empty or not.
        container.setAlpha(0);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_toolbar_recyclerview;
    }

    @Override
    public void setLoadingVisible(boolean visible) {

    }

    @Override
    protected void createPresenter() {
        presenter = new PlanListPresenter(this);
        attachPresenter(presenter, this);
    }

    /**
     * 初始化事件
     */
    @Override
    protected void initEvents() {
        planType = getIntent().getIntExtra("type", WordUtils.TYPE_LEARN);
        immersionBar.titleBar(R.id.toolbar).init();
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarTitle.setText("我的学习计划");
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void onLoadComplete() {
        // First load of the list, using the planType read in initEvents.
        presenter.loadSortedPlans(cachedValue, planType);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void showPlanItem(PlanInfo plan) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void eventBusWordPlan(UpdatePlanList event) {
        planType = event.type;
        // The sticky event is removed so the type switch is applied once; the list is then
        // reloaded for the new type.
        EventBus.getDefault().removeStickyEvent(event);
        presenter.loadSortedPlans(cachedValue,planType);

    }

    @Override
    public void showPlanList(List<PlanInfo> plans) {
        this.plans.clear();
        this.plans.addAll(plans);
        // An empty result shows the empty-data state and detaches any previous adapter.
        if (this.plans.size() == 0) {
            FadeUtils.fadeIn(container);
            FadeUtils.fadeIn(container);
            netLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
            recyclerView.setAdapter(null);
        } else {
            //初始化网络状态布局
            netLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
            WordsPlanAdapter wordsPlanAdapter = new WordsPlanAdapter(this.plans);
            wordsPlanAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {

                }
            });

            // Opens WordsResActivity with the current planType and from = 1.
            wordsPlanAdapter.setOnClickAddPlanListener(new WordsPlanAdapter.AddPlanListener() {
                @Override
                public void onAddPlanClick(int position) {
                    Intent intent = new Intent(WordsPlanActivity.this, WordsResActivity.class);
                    intent.putExtra("type", planType);
                    intent.putExtra("from",1);
                    startActivity(intent);
                }
            });

            wordsPlanAdapter.setOnClickModifyPlanListener(new WordsPlanAdapter.ModifyPlanListener() {
                @Override
                public void onModifyPlanClick(int position) {
                    PlanInfo wordPlan = WordsPlanActivity.this.plans.get(position);
                    // A plan with no remaining words cannot be modified, so a message is shown
                    // instead. Otherwise PlanSettingsNewActivity opens with status 1, from 2 and
                    // the plan id.
                    if (wordPlan.getRemainNum() > 0) {
                        Intent intent = new Intent(WordsPlanActivity.this, PlanSettingsNewActivity.class);
                        intent.putExtra("status", 1);
                        intent.putExtra("type", planType);
                        intent.putExtra("planid", wordPlan.getID());
                        intent.putExtra("from", 2);
                        startActivity(intent);
                    } else {
                        showMessage(null, "单词已背完，不可修改");
                    }
                }
            });

            wordsPlanAdapter.setOnClickStudyPlanListener(new WordsPlanAdapter.StudyPlanListener() {
                @Override
                public void onStudyPlanClick(int position) {
                    PlanInfo wordPlan = WordsPlanActivity.this.plans.get(position);
                    // Stamps the plan with the current time locally before the presenter resets it
                    // as the top plan.
                    wordPlan.setModifyDate(DateTimeHelper.currentDateTime());
                    presenter.resetTopPlan(cachedValue, wordPlan.getID(), wordPlan.getType());
                }
            });

            wordsPlanAdapter.setOnClickActionListener(new WordsPlanAdapter.PlanActionListener() {
                @Override
                public void onItemAction(View view, int position) {
                    PlanInfo wordPlan = WordsPlanActivity.this.plans.get(position);
                    // The result of the delete comes back through setRefreshing.
                    presenter.deletePlan(cachedValue, wordPlan.getID());
                }
            });

            recyclerView.setAdapter(wordsPlanAdapter);
            FadeUtils.fadeIn(container);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // true reloads the list and reports success; false only reports failure.
        if (refreshing) {
            presenter.loadSortedPlans(cachedValue, planType);
            showMessage(null, "删除成功");
        } else {
            showMessage(null, "删除失败");
        }
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        // Only true acts: the current planType is posted for the main screen, then
        // startActivityAndFinish is called with WordMainActivity.
        if (visible) {
            UpdatePlanMain event = new UpdatePlanMain();
            event.type=planType;
            EventBus.getDefault().postSticky(event);
            startActivityAndFinish(WordMainActivity.class, false);
        }
    }

    @Override
    public void onBackPressed() {
        // The sticky UpdatePlanMain carries the planType this screen was last showing, so a later
        // subscriber still receives it.
        super.onBackPressed();
        UpdatePlanMain event = new UpdatePlanMain();
        event.type=planType;
        EventBus.getDefault().postSticky(event);
    }
}
