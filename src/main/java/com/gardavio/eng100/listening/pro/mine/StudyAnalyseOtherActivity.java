/*
 * Lists the books a teacher can analyse, grouped by class, and loads them through
 * StudyAnalysePresenter once the base activity reports load complete. The presenter answers
 * through the DataListView callbacks. showData flattens the class entries into one book list for
 * StudyBookOtherAdapter. showMessage and loadUserInfo switch the NetWorkLayout into error or
 * no-network states, and tapping those states either retries the load or opens wireless settings.
 * Tapping a book or one of its actions adds a SampleListFragment over the list on the back stack,
 * and onBackPressed pops those before closing the activity.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.StudyAnalyseInfo;
import com.gardavio.eng100.listening.pro.mine.adapter.StudyBookOtherAdapter;
import com.gardavio.eng100.listening.pro.mine.presenter.StudyAnalysePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生学情分析
 */

public class StudyAnalyseOtherActivity extends BaseActivity implements DataListView<StudyAnalyseInfo.TableBean> {
    TextView titleView;
    ConstraintLayout toolbar, backButton;
    View toolbarLine;

    RecyclerView recyclerView;
    TwinklingRefreshLayout refreshLayout;
    NetWorkLayout netWorkLayout;

    private String classCodes;
    private StudyAnalysePresenter presenter;
    private StudyBookOtherAdapter bookAdapter;
    /**
     * Flat list of books across all classes; showData gives each book its class code, its class
     * name and a first-of-class flag.
     */
    private List<StudyAnalyseInfo.TableBean.BooksBean> books = new ArrayList<>();
    /**
     * Number of class entries in the last loaded result, not the number of books.
     */
    private int totalCount = 0;

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        backButton = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        toolbar = (ConstraintLayout) findViewById(R.id.toolbar);
        toolbarLine = (View) findViewById(R.id.view_toolbar_line);
        netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.stuListView);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        presenter = new StudyAnalysePresenter(activity);
        presenter.setTitle(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void onLoadComplete() {
        // This is the only automatic load. cachedValue and userId come from the base activity, and
        // a later load happens only from the NET_ERROR retry tap.
        presenter.loadStudyAnalyse(cachedValue, userId);
    }

    public void initRecyclerAndNetwork() {
        // Pull-to-refresh and load-more are both off. The list is filled only by the load in
        // onLoadComplete or by a retry.
        refreshLayout.setEnableKeepIView(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        recyclerView.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState state) {
                // NET_NULL is set by loadUserInfo and NET_ERROR by showMessage. Other states, such
                // as NET_DATA_EMPTY from onRetry, do nothing when tapped.
                if (state == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else if (state == NetWorkLayout.NetState.NET_ERROR) {
                    presenter.loadStudyAnalyse(cachedValue, userId);
                }
            }
        });
    }

    @Override
    protected void initEvents() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("学情分析");
        toolbarLine.setVisibility(View.VISIBLE);
        initRecyclerAndNetwork();
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Runs after the base status bar setup and registers the toolbar as the title bar, so it
        // is offset below the status bar.
        immersionBar.titleBar(toolbar).init();
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other_student;
    }

    /**
     * Drops one trailing comma and splits the rest on commas, e.g. "A,B," gives ["A","B"], as does
     * "A,B". classCodes must be non-null and non-empty, since substring(length - 1) throws on an
     * empty string.
     */
    private String[] splitCodes(String classCodes) {
        final boolean contains = classCodes.substring(classCodes.length() - 1).contains(",");
        if (contains) {
            classCodes = classCodes.substring(0, classCodes.length() - 1);
            return classCodes.split(",");
        }
        return classCodes.split(",");
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs first; then the back button id is routed to onBackPressed.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
        }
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
    public void hideListLoading() {
    }

    @Override
    public void onRetry() {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showData(List<StudyAnalyseInfo.TableBean> tableBean) {
        // Returns the placeholder to normal so the list shows again after an earlier error or
        // no-network state.
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        // Each load replaces the whole list, and each book's class fields and first flag come from
        // its own class entry. Example: two classes with 3 and 2 books give five items, first set
        // at indexes 0 and 3, and totalCount 2. Every entry must have a non-null books list.
        books.clear();
        totalCount = tableBean.size();
        for (StudyAnalyseInfo.TableBean tb : tableBean) {
            final String classCode = tb.getClassCode();
            final String classStr = tb.getClassStr();
            final List<StudyAnalyseInfo.TableBean.BooksBean> bs = tb.getBooks();
            for (int i = 0; i < bs.size(); i++) {
                final StudyAnalyseInfo.TableBean.BooksBean bb = bs.get(i);
                bb.setClassCode(classCode);
                bb.setClassStr(classStr);
                if (i == 0) {
                    bb.setFirst(true);
                } else {
                    bb.setFirst(false);
                }
                books.add(bb);
            }
        }
        // After the first load the adapter already holds this books list object, so refilling it
        // in place and notifying is enough. The listeners below are attached only once.
        if (bookAdapter != null) {
            bookAdapter.setSelectedPosition(totalCount);
            bookAdapter.notifyDataSetChanged();
            return;
        }
        // A plain item tap opens the sample list for that book with no AnswerType argument, unlike
        // the action buttons below.
        bookAdapter = new StudyBookOtherAdapter(books, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the flat books list, so it must come from the adapter built on
                // that same list.
                final StudyAnalyseInfo.TableBean.BooksBean booksBean = books.get(position);
                final FragmentManager fm = getSupportFragmentManager();
                final FragmentTransaction tx = fm.beginTransaction();
                final SampleListFragment fragment = new SampleListFragment();
                final Bundle args = new Bundle();
                args.putString("BookCode", booksBean.getBookCode());
                args.putString("BookName", booksBean.getBookName());
                args.putString("ClassName", booksBean.getClassStr());
                args.putString("ClassCode", booksBean.getClassCode());
                fragment.setArguments(args);
                // Added over rlContainer and put on the back stack, so back returns to this list
                // instead of closing the activity.
                tx.add(R.id.rlContainer, fragment, "sampleListFragment");
                tx.addToBackStack(null);
                tx.commit();
            }
        });
        bookAdapter.setOnClickActionListener(new PositionListener() {
            @Override
            public void onPositionChanged(int type, int position) {
                // Action types 1 (测试) and 2 (练习) open the same list with AnswerType "2" (test)
                // or "1" (practice). Any other type does nothing.
                if (type == 1) {
                    final StudyAnalyseInfo.TableBean.BooksBean booksBean = books.get(position);
                    final FragmentManager fm = getSupportFragmentManager();
                    final FragmentTransaction tx = fm.beginTransaction();
                    final SampleListFragment fragment = new SampleListFragment();
                    final Bundle args = new Bundle();
                    args.putString("BookCode", booksBean.getBookCode());
                    args.putString("BookName", booksBean.getBookName());
                    args.putString("ClassName", booksBean.getClassStr());
                    args.putString("ClassCode", booksBean.getClassCode());
                    args.putString("AnswerType", "2");
                    fragment.setArguments(args);
                    tx.add(R.id.rlContainer, fragment, "sampleListFragment");
                    tx.addToBackStack(null);
                    tx.commit();
                } else if (type == 2) {
                    final StudyAnalyseInfo.TableBean.BooksBean booksBean = books.get(position);
                    final FragmentManager fm = getSupportFragmentManager();
                    final FragmentTransaction tx = fm.beginTransaction();
                    final SampleListFragment fragment = new SampleListFragment();
                    final Bundle args = new Bundle();
                    args.putString("BookCode", booksBean.getBookCode());
                    args.putString("BookName", booksBean.getBookName());
                    args.putString("ClassName", booksBean.getClassStr());
                    args.putString("ClassCode", booksBean.getClassCode());
                    args.putString("AnswerType", "1");
                    fragment.setArguments(args);
                    tx.add(R.id.rlContainer, fragment, "sampleListFragment");
                    tx.addToBackStack(null);
                    tx.commit();
                }
            }
        });
        // The adapter receives the class count, the same value it gets on reloads.
        bookAdapter.setSelectedPosition(totalCount);
        recyclerView.setAdapter(bookAdapter);
    }

    @Override
    public void showMessage(String message) {
        // Any presenter message is shown as the error state, and tapping it reloads the data.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
    }

    @Override
    public void loadUserInfo() {
        // Shows the no-network state; tapping it opens the wireless settings screen.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    //当点击返回键时
    @Override
    public void onBackPressed() {
        // Each press pops one added SampleListFragment while any remain on the back stack. The
        // activity closes only when the stack is empty and the current fragment did not consume
        // the press.
        if (currentFragment == null || !currentFragment.handleBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }
}
