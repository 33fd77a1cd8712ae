/*
 * Shows a list of books fetched through BookListPresenter and opens SampleTestActivity for a
 * tapped row. A load starts from onLoadComplete, the refresh listener, a tap on the network
 * placeholder, or a RefreshBookEventBus event of type 2. Each of these sets touchBlocked before
 * calling loadBookList with type "2". The presenter answers through the DataListView callbacks:
 * showData writes the list into BookListViewModel's LiveData, and the observer registered in
 * initEvents creates or updates the adapter, while the other callbacks switch NetWorkLayout
 * states. initViews must run first, because initEvents and setupRefreshAndList dereference the
 * views it looks up.
 */
package com.gardavio.eng100.listentest.pro.book;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.ui.b.BannerPresenter;
import com.gardavio.eng100.base.ui.c.BannerView;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.bean.RefreshBookEventBus;
import com.gardavio.eng100.listentest.pro.book.adapter.BookListAdapter;
import com.gardavio.eng100.listentest.pro.book.presenter.BookListPresenter;
import com.gardavio.eng100.listentest.pro.book.viewmodel.BookListViewModel;
import com.gardavio.eng100.listentest.pro.sample.SampleTestActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookListActivity extends BaseActivity implements DataListView<BookInfo.TableBean>, BannerView {
    TextView toolbarTitle;
    ConstraintLayout rightToolbarContainer;
    ConstraintLayout backButtonLayout;
    AppCompatImageView backImage;
    ConstraintLayout toolbarLayout;
    RecyclerView bookListView;
    TwinklingRefreshLayout refreshLayout;
    NetWorkLayout netWorkLayout;
    private BookListAdapter adapter;
    private BookListPresenter presenter;
    /**
     * Set to true whenever a book request starts. Any view callback clears it: showData,
     * showMessage, loadUserInfo, hideListLoading or onRetry. While true, the list's touch listener
     * consumes every touch.
     */
    private boolean touchBlocked;
    protected BaseFragment fragment;
    private BannerPresenter basePresenter;
    private BookListViewModel viewModel;

    @Override
    protected void createPresenters() {
        presenter = new BookListPresenter(appContext);
        presenter.setTag(this.getClass().getName());
        attachPresenter(presenter, this);

        basePresenter = new BannerPresenter(appContext);
        basePresenter.setTag(this.getClass().getName());
        attachPresenter(basePresenter, this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    public void onEventAllMain(EventBusType event) {
        super.onEventAllMain(event);
        if (event == EventBusType.DOWNLOAD_REFRESH) {//刷新列表
            if (adapter != null)
                adapter.notifyDataSetChanged();
            EventBus.getDefault().removeStickyEvent(event);
        }

    }


    @Override
    protected void onLoadComplete() {
        // The list gets its layout manager and animator before the first request, so the adapter
        // the observer attaches later lands on a configured RecyclerView.
        setupRefreshAndList();
        loadBooks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBookEventBus(RefreshBookEventBus refreshEvent) {
        // Only type 2 reloads; any other type is ignored by this screen.
        if (refreshEvent.getType() == 2) {
            loadBooks();
        }
    }

    @Override
    protected void initEvents() {
        setupToolbar();
        // Tap handling by placeholder state: NET_NULL with no connection opens the system wireless
        // settings; NET_NULL with a connection, or NET_ERROR, reloads exactly as loadBooks does.
        // Any other state does nothing.
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View v, NetWorkLayout.NetState state) {
                if (state == NetWorkLayout.NetState.NET_NULL) {
                    if (!NetworkUtils.isNetworkConnected()) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    } else {
                        touchBlocked = true;
                        presenter.loadBookList(cachedValue, userId, "2");
                    }
                } else if (state == NetWorkLayout.NetState.NET_ERROR) {
                    touchBlocked = true;
                    presenter.loadBookList(cachedValue, userId, "2");
                }
            }
        });

        // The ViewModel is scoped to this activity. Because LiveData only delivers to an observer
        // whose lifecycle is at least started, a value set while the activity is stopped is
        // applied when it starts again.
        viewModel = new ViewModelProvider(this).get(BookListViewModel.class);
        viewModel.getBookList().observe(this, new Observer<List<BookInfo.TableBean>>() {
            @Override
            public void onChanged(List<BookInfo.TableBean> data) {
                updateList(data);
            }

            // The first delivery creates the adapter, gives it the user code and attaches it;
            // later deliveries only replace its items. onBackPressed sets adapter back to null, so
            // a delivery after that would build a new one.
            public void updateList(List<BookInfo.TableBean> data) {
                if (adapter != null) {
                    adapter.setItems(data);
                } else {
                    adapter = new BookListAdapter(appContext, data, new BookListItemClickListener());
                    adapter.setUserCode(cachedValue);
                    bookListView.setAdapter(adapter);
                }
            }

        });
    }

    @Override
    protected void initViews() {
        this.toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        this.rightToolbarContainer = (ConstraintLayout) findViewById(R.id.cons_toolbar_Right);
        this.backButtonLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        this.backImage = (AppCompatImageView) findViewById(R.id.toolbarImageBack);
        this.toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        this.bookListView = (RecyclerView) findViewById(R.id.book_list_view);
        this.refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        this.netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        backButtonLayout.setOnClickListener(this);
    }

    private void loadBooks() {
        // The list consumes every touch until a presenter callback (showData, showMessage,
        // loadUserInfo, hideListLoading or onRetry) clears the flag. If none of them is called,
        // the list stays unresponsive.
        touchBlocked = true;
        presenter.loadBookList(cachedValue, userId, "2");
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupRefreshAndList() {
        // Pull-to-refresh, overscroll and load-more are all switched off here. finishRefreshing in
        // showData is still called on every successful result.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        bookListView.setLayoutManager(new NoLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Zero durations and no change animations make setItems and notifyDataSetChanged redraw
        // rows at once instead of animating them.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        animator.setAddDuration(0);
        animator.setRemoveDuration(0);
        bookListView.setItemAnimator(animator);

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

        // swallow touches on the list while a load is in progress
        bookListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks the event as consumed, so the RecyclerView never scrolls or
                // clicks while a load is pending; returning false lets the touch through to normal
                // handling.
                return touchBlocked;
            }
        });
    }

    @Override
    protected boolean useStatusBar() {
        return false;
    }

    private void setupToolbar() {
        toolbarLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setText("听力试题");
        backButtonLayout.setVisibility(View.VISIBLE);//左上角返回
        rightToolbarContainer.setVisibility(View.GONE);//右上角布局
    }

    @Override
    public void showBanners(List<BannerInfo.TableBean> banners) {
    }

    @Override
    public void showSmallBanners(List<SmallBannerInfo.TableBean> banners) {

    }

    @Override
    public void showBannerError(String errorMessage) {

    }

    @Override
    public void showContent() {

    }

    @Override
    public void hideContent() {

    }

    @Override
    protected void initPresenters() {
        setTranslucentStatusBar(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_list;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // BaseActivity's onClick has already run; only the toolbar back area registered in
        // initViews gets extra handling here.
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        // A fragment that handles back ends the handling here. Otherwise, with an empty back
        // stack, the adapter is released and cleared, DOWNLOAD_HOME is posted and the activity
        // closes; with entries on the stack, only the top one is popped.
        if (fragment != null && fragment.handleBackPressed()) {
        } else {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count == 0) {
                if (adapter != null) {
                    adapter.release();
                    adapter = null;
                }
                EventBus.getDefault().post(EventBusType.DOWNLOAD_HOME);
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }


    @Override
    protected void onDestroy() {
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

    @Override
    public void onRetry() {
        // Clears the touch block and shows the empty-data placeholder; no new request is made.
        touchBlocked = false;
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showData(List<BookInfo.TableBean> list) {
        // Success path: clear the touch block, show normal content, end any refresh animation,
        // then publish the list. LiveData.setValue must be called on the main thread, so the
        // presenter has to invoke this callback there.
        touchBlocked = false;
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        refreshLayout.finishRefreshing();
        viewModel.getBookList().setValue(list);
    }

    @Override
    public void showMessage(String msg) {
        // Failure path: the error state makes a later placeholder tap retry the load. The message
        // is then shown through the two-argument overload, so this method does not call itself.
        touchBlocked = false;
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
        showMessage(null, msg);
    }

    @Override
    public void loadUserInfo() {
        // Switches to NET_NULL. A tap on the placeholder in that state either opens wireless
        // settings or retries, depending on connectivity.
        touchBlocked = false;
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }

    @Override
    public void hideListLoading() {
        touchBlocked = false;
    }

    class BookListItemClickListener implements ItemClickListener {
        @Override
        public void onItemClick(View v, int position) {
            // Positions outside the current items are ignored; with 3 items, for example, 3 and -1
            // do nothing. The extras carry the whole book, its code and name, a fixed Page of 5
            // and the row position.
            if (position < adapter.getItems().size() && position >= 0) {
                BookInfo.TableBean tableBean = (BookInfo.TableBean) adapter.getItems().get(position);
                Intent intent = new Intent(BookListActivity.this, SampleTestActivity.class);
                intent.putExtra("BookInfo", tableBean);
                intent.putExtra("BookCode", tableBean.getBookCode());
                intent.putExtra("BookTitle", tableBean.getBookName());
                intent.putExtra("Page", 5);
                intent.putExtra("Position", position);
                startActivity(intent);
            }
        }
    }
}
