/*
 * Routed screen, at ARouter path /listen/listenexamroombook, that lists exam-room book tables from
 * BookListPresenter.loadBookTables and opens SampleTestActivity for a tapped entry. initEvents
 * sets up the toolbar and list, and onLoadComplete requests the data. The presenter's showData
 * callback copies the result into bookList and then creates or updates the adapter. Unlike
 * BookListActivity, this screen has no touch blocking and no ViewModel, and its showMessage,
 * loadUserInfo and hideListLoading callbacks leave the screen as it is.
 */
package com.gardavio.eng100.listentest.pro.book;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.pro.book.adapter.ListenExamRoomBookAdapter;
import com.gardavio.eng100.listentest.pro.book.presenter.BookListPresenter;
import com.gardavio.eng100.listentest.pro.sample.SampleTestActivity;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/listen/listenexamroombook")
public class ListenExamRoomBookActivity extends BaseActivity implements DataListView<BookInfo.TableBean> {
    TextView toolbarTitle;
    ConstraintLayout rightToolbarContainer;
    ConstraintLayout backButtonLayout;
    AppCompatImageView backImage;
    ConstraintLayout toolbarLayout;
    RecyclerView listView;
    TwinklingRefreshLayout refreshLayout;
    private NetWorkLayout netWorkLayout;

    private BookListPresenter presenter;
    private ListenExamRoomBookAdapter adapter;
    /**
     * Backing list handed to the adapter when it is first created; showData clears and refills it
     * on every result.
     */
    private List<BookInfo.TableBean> bookList = new ArrayList<>();

    @Override
    protected void initViews() {
        this.toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        this.rightToolbarContainer = (ConstraintLayout) findViewById(R.id.cons_toolbar_Right);
        this.backButtonLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        this.backImage = (AppCompatImageView) findViewById(R.id.toolbarImageBack);
        this.toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        this.listView = (RecyclerView) findViewById(R.id.listView);
        this.refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        this.netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        refreshLayout.setBackgroundColor(AndroidUtils.getColor(R.color.windowBackground));

        // Clicks on the back area go to onClick, which calls onBackPressed.
        backButtonLayout.setOnClickListener(this);
    }

    private void setupToolbar() {
        toolbarLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setText("听力考场模拟");
        backButtonLayout.setVisibility(View.VISIBLE);//左上角返回
        rightToolbarContainer.setVisibility(View.GONE);//右上角布局
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        loadBooks();
    }

    @Override
    protected void initEvents() {
        setupToolbar();
        setupRefreshAndList();
    }

    private void setupRefreshAndList() {
        // Pull gestures are disabled, and the animator uses zero durations, so item updates redraw
        // without animation, as on the book list screen.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        listView.setLayoutManager(new NoLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        animator.setAddDuration(0);
        animator.setRemoveDuration(0);
        listView.setItemAnimator(animator);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                LevelLogger.info("onRefresh");
                loadBooks();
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

    private void loadBooks() {
        // Uses loadBookTables rather than loadBookList; the result still arrives through showData
        // or the other DataListView callbacks.
        presenter.loadBookTables(cachedValue, userId);
    }


    @Override
    protected boolean useStatusBar() {
        return false;
    }

    @Override
    protected void initPresenters() {
        setTranslucentStatusBar(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_toolbar_refreshlayout;
    }

    @Override
    protected void createPresenters() {
        // This presenter receives the activity itself as its context, whereas BookListActivity
        // passes appContext.
        presenter = new BookListPresenter(this);
        presenter.setTag(this.getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void showData(List<BookInfo.TableBean> list) {
        // bookList is refilled before the adapter check, so the first call builds the adapter over
        // a list that already holds the result; later calls hand the presenter's list to setItems.
        // A null list would throw at addAll with a NullPointerException.
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        bookList.clear();
        this.bookList.addAll(list);
        if (adapter != null) {
            adapter.setItems(list);
        } else {
            adapter = new ListenExamRoomBookAdapter(appContext, bookList, new ExamRoomItemClickListener());
            listView.setAdapter(adapter);
        }
        // Ends any refresh animation, even though pull-to-refresh is disabled in
        // setupRefreshAndList.
        refreshLayout.finishRefreshing();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // BaseActivity's onClick runs first; only the toolbar back area gets extra handling here.
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }

    }


    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void loadUserInfo() {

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
        // Shows the empty-data placeholder only; no request is made, and no click listener is set
        // on the network layout on this screen.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    class ExamRoomItemClickListener implements ItemClickListener {
        @Override
        public void onItemClick(View v, int position) {
            // position must be a valid index into adapter.getItems(), because it is not checked
            // here.
            BookInfo.TableBean tableBean = (BookInfo.TableBean) adapter.getItems().get(position);
            Intent intent = new Intent(ListenExamRoomBookActivity.this, SampleTestActivity.class);
            // The title is copied into the book name before the book is parcelled, so both the
            // BookInfo extra and BookTitle carry the title; Page is fixed at 5.
            tableBean.setBookName(tableBean.getTitle());
            intent.putExtra("BookInfo", tableBean);
            intent.putExtra("BookCode", tableBean.getBookCode());
            intent.putExtra("BookTitle", tableBean.getTitle());
            intent.putExtra("Page", 5);
            intent.putExtra("Position", position);
            startActivity(intent);
        }
    }
}
