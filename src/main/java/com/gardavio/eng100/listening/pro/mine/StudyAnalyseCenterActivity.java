/*
 * Shows one question's analysis for a class as two swipeable tabs, 按学生分析 and 按题目分析, each a
 * fragment built from extras read from the launching intent. initEvents copies those extras into
 * fields and sets up the title bar. It then hands both fragments to the pager adapter and links
 * the tab strip to the pager. A question-card event received later adds a detail fragment over the
 * pager on the back stack. The back button lets the current fragment handle the press first, then
 * pops that stack, and finishes the activity only once the stack is empty.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.gardavio.eng100.base.bean.eventbus.EventActionShowQuestionCardView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.mine.adapter.StudyAnalyseTabAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 学生学情分析
 */

public class StudyAnalyseCenterActivity extends BaseActivity {
    TextView titleView;
    ConstraintLayout toolbar, backButton;
    TabLayout tabLayout;
    ViewPager viewPager;
    private String questionCode;
    private String classCode;
    private String rightRate;
    private String sampleTitle;
    private String answerType;
    /**
     * Pages in tab order: index 0 is the by-student fragment and index 1 the by-question fragment,
     * matching the titles set on tabs 0 and 1.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        backButton = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        toolbar = (ConstraintLayout) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void initEvents() {
        // A missing extra stays null and is passed on unchanged to the fragment arguments.
        final Intent intent = getIntent();
        if (intent != null) {
            questionCode = intent.getStringExtra("QuestionCode");
            classCode = intent.getStringExtra("ClassCode");
            rightRate = intent.getStringExtra("RightRite");
            sampleTitle = intent.getStringExtra("SampleTitle");
            answerType = intent.getStringExtra("AnswerType");
        }
        initTitleBar();
        // Clearing first keeps the list at exactly two pages if initEvents runs again.
        fragments.clear();
        final SampleAnalyseFragment sampleAnalyseFragment = new SampleAnalyseFragment();
        final StudyAnalyFragment studyAnalyFragment = new StudyAnalyFragment();
        // One Bundle instance is set on both fragments, so both see the same five values.
        final Bundle args = new Bundle();
        args.putString("QuestionCode", questionCode);
        args.putString("ClassCode", classCode);
        args.putString("RightRate", rightRate);
        args.putString("SampleTitle", sampleTitle);
        args.putString("AnswerType", answerType);
        sampleAnalyseFragment.setArguments(args);
        studyAnalyFragment.setArguments(args);
        fragments.add(studyAnalyFragment);
        fragments.add(sampleAnalyseFragment);//ViewPager默认就是会加载3个界面
        // With two pages, a limit of 2 keeps both fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        final StudyAnalyseTabAdapter adapter = new StudyAnalyseTabAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
        tabLayout.addTab(tabLayout.newTab()); //添加tab选项卡
        tabLayout.addTab(tabLayout.newTab());
        // setupWithViewPager rebuilds the tabs from the adapter, so the titles must be set after
        // it. getTabAt(0) and getTabAt(1) assume at least two pages, or setText is called on null.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("按学生分析");
        tabLayout.getTabAt(1).setText("按题目分析");
    }

    private void initTitleBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(toolbar)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.statusBarFontColor)
                .navigationBarColor(R.color.navigationBarColor)
                .init();
        // sampleTitle was read from the intent just before this call, so the header shows that
        // extra, or nothing if it was missing.
        titleView.setText(sampleTitle);
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_study_analyse_center;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
        }
    }


    //当点击返回键时
    @Override
    public void onBackPressed() {
        // Back presses arrive here from the toolbar button too, so the fragment check, the pop and
        // the close all apply to both.
        if (currentFragment == null || !currentFragment.handleBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Runs on the main thread, as fragment transactions require. It reuses sampleTitle and
     * answerType from the intent, so it depends on initEvents having run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showQuestionCardView(EventActionShowQuestionCardView showQuestionCardView) {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction tx = fm.beginTransaction();
        final QuestionCardDetailFragment fragment = new QuestionCardDetailFragment();
        final Bundle args = new Bundle();
        args.putString("RightAnswer", showQuestionCardView.rightAnswer);
        args.putString("UserAnswer", showQuestionCardView.userAnswer);
        args.putString("StudentName", showQuestionCardView.realName);
        args.putString("SampleTitle", sampleTitle);
        args.putString("AnswerType", answerType);
        fragment.setArguments(args);
        // Adding into rlContainer with addToBackStack lets onBackPressed pop the card detail and
        // return to the tabs.
        tx.add(R.id.rlContainer, fragment, "questionCardDetailFragment");
        tx.addToBackStack(null);
        tx.commit();
    }
}
