/*
 * Shows the user's ordered books as a list and opens a book when its row is tapped. After loading,
 * onLoadComplete sets up the list and asks BookListPresenter for the orders. The presenter answers
 * through the DataListView callbacks: showData refills the shared books list, and updateBookList
 * then builds or refreshes the adapter on the handler. The books list is saved to the
 * instance-state bundle under "OrderBookList" and restored from it, and hints holds one incentive
 * text per book. A back press goes first to the held fragment, then to the fragment back stack,
 * and only then releases the adapter, posts DOWNLOAD_HOME and finishes.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NumberUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NetWorkLayout.NetState;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.mine.adapter.MyBookAdapter;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.pro.book.presenter.BookListPresenter;
import com.gardavio.eng100.listentest.pro.sample.SampleTestActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyBookActivity extends BaseActivity implements DataListView<BookInfo.TableBean> {

    TextView titleView;
    ConstraintLayout toolbarRightLayout;
    ConstraintLayout toolbarBackLayout;
    AppCompatImageView toolbarRightImage;
    AppCompatImageView toolbarBackImage;
    ConstraintLayout toolbarLayout;
    RecyclerView bookListView;
    TwinklingRefreshLayout refreshLayout;
    NetWorkLayout netWorkLayout;
    /**
     * Gets the first chance at each back press in onBackPressed; when it is null, the press goes
     * straight to the back-stack handling.
     */
    protected BaseFragment fragment;

    private BookListPresenter presenter;
    private MyBookAdapter adapter;
    /**
     * The adapter is built from this list and BookItemClickListener looks books up in it by
     * position, so showData clears and refills it instead of replacing it.
     */
    private List<BookInfo.TableBean> books = new ArrayList<>();
    /**
     * Incentive texts picked for the books, in book order; updateBookList rebuilds it only when
     * its size differs from books.
     */
    private List<String> hints = new ArrayList<>();

    /**
     * 批量层级查找
     */
    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        toolbarRightLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Right);
        toolbarBackLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        toolbarRightImage = (AppCompatImageView) findViewById(R.id.toolbarImageRight);
        toolbarBackImage = (AppCompatImageView) findViewById(R.id.toolbarImageBack);
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        bookListView = (RecyclerView) findViewById(R.id.book_list_view);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        // Clicks on the back area reach onClick, which sends any click to onBackPressed.
        toolbarBackLayout.setOnClickListener(this);
    }

    @Override
    protected void createPresenter() {
        presenter = new BookListPresenter(activity);
        presenter.setTag(getClass().getName());
        attachView(presenter, this);
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    public void onEventAllMain(EventBusType type) {
        super.onEventAllMain(type);
        if (type == EventBusType.DOWNLOAD_REFRESH) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Rows are redrawn from the data already held. The sticky event is then removed so
            // EventBus does not deliver it again to later sticky subscribers.
            EventBus.getDefault().removeStickyEvent(type);
        }
    }

    @Override
    protected void onLoadComplete() {
        // The layout manager, animator and refresh listener are set before the request is sent, so
        // they are in place when showData posts its update.
        initRefreshLayout();
        loadBooks();
    }

    /*
     * 事件设置
     */
    @Override
    protected void initEvents() {
        initToolbar();
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View btn, NetState currentState) {
                // NET_NULL opens the system wireless settings. NET_ERROR retries through
                // presenter.loadBookList with cachedValue, userId and the literal "2", not through
                // loadBooks.
                if (currentState == NetState.NET_NULL) {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                } else if (currentState == NetState.NET_ERROR) {
                    presenter.loadBookList(cachedValue, userId, "2");
                }
            }
        });
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        // The saved list is used only if it exists and is not empty. A missing or empty entry
        // leaves books as it is.
        if (savedInstanceState != null) {
            List<BookInfo.TableBean> tempBooks = savedInstanceState.getParcelableArrayList("OrderBookList");
            if (tempBooks != null && tempBooks.size() > 0) {
                books.clear();
                books.addAll(tempBooks);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty list is not saved. The cast works because books is created as an ArrayList and
        // is never reassigned in this class.
        if (books != null && books.size() > 0) {
            outState.putParcelableArrayList("OrderBookList", (ArrayList<? extends Parcelable>) books);
        }
    }

    /* *
     * @describe load booklist
     */
    private void loadBooks() {
        presenter.loadBookOrder(cachedValue, userId);
    }

    private void initRefreshLayout() {
        // Pull-to-refresh, overscroll and load-more are all off. The listener below is still
        // attached, so turning them on would make refresh call loadBooks and end load-more after
        // 2000 ms.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        boolean loadmore = false;
        refreshLayout.setEnableLoadmore(loadmore);
        refreshLayout.setAutoLoadMore(loadmore);
        bookListView.setLayoutManager(new NoLinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // With change animations off and all durations at zero, notifyDataSetChanged redraws rows
        // at once and does not cross-fade them.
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
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                LevelLogger.info("onLoadMore");
                // Load-more has nothing to fetch, so it only ends the load-more state on the
                // handler 2000 ms later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 2000);
            }

            @Override
            public void onLoadmoreCanceled() {
                super.onLoadmoreCanceled();
                LevelLogger.info("onLoadmoreCanceled");
            }
        });
    }

    @Override
    protected boolean useStatusBar() {
        return false;
    }

    /**
     * toolbar setting
     */
    private void initToolbar() {
        toolbarLayout.setVisibility(View.VISIBLE);
        titleView.setText("我的订单");
        toolbarBackLayout.setVisibility(View.VISIBLE);
        toolbarRightLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initPresenters() {
        // Only the status bar is set up here; the presenter is created in createPresenter.
        setTranslucentStatusBar(true);
    }


    /*
     * 设置布局文件
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_list;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click that reaches this method, from whatever view, is treated as a back press.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // the current fragment gets the back press first
        if (fragment == null || !fragment.handleBackPressed()) {
            // With no fragment back-stack entries left, the activity is leaving. The adapter is
            // released and set to null, so a later updateBookList would build a new one and
            // onEventAllMain skips the redraw.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (adapter != null) {
                    adapter.release();
                    adapter = null;
                }
                EventBus.getDefault().post(EventBusType.DOWNLOAD_HOME);
                super.onBackPressed();
            } else {
                // Otherwise only the top fragment is popped and the activity stays open.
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
        // Shows the empty-data state; no new request is sent from here.
        netWorkLayout.setCurrentState(NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showData(List<BookInfo.TableBean> data) {
        // The null check lets this run even if initViews has not set the layout.
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetState.NET_NORMAL);
        }
        books.clear();
        // data must not be null. An empty list empties books, but hints keep their old contents,
        // because updateBookList rebuilds them only when books is not empty.
        books.addAll(data);
        updateBookList();
    }

    private void updateBookList() {
        // The adapter work is posted to the handler, so it runs after showData returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // one randomly picked incentive text per book
                if (books.size() > 0 && hints.size() != books.size()) {
                    String[] codes = AndroidUtils.getStringArray(R.array.sample_incentive);
                    List<Integer> uniqueList = NumberUtils.uniqueRandomList(0, codes.length - 1, books.size());
                    hints.clear();
                    for (int index : uniqueList) {
                        hints.add(codes[index]);
                    }
                }
                if (adapter != null) {
                    adapter.setSelectedCodes(hints);
                    adapter.notifyDataSetChanged();
                } else {
                    // On the first load the adapter is built from books and given cachedValue,
                    // userId and the hints. Later loads only update the hints and notify.
                    adapter = new MyBookAdapter(activity, books, new BookItemClickListener());
                    adapter.setSortOrder(cachedValue);
                    adapter.setCacheDir(userId);
                    adapter.setSelectedCodes(hints);
                    bookListView.setAdapter(adapter);
                }
                // The refresh indicator is ended on both paths.
                refreshLayout.finishRefreshing();
            }
        });
    }


    class BookItemClickListener implements ItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            // Negative positions, such as RecyclerView's -1 for no position, are ignored.
            if (position >= 0) {
                BookInfo.TableBean book = books.get(position);
                String bookCate = book.getBookCate();
                String bookCode = book.getBookCode();
                // Spaces are removed only from the title sent along the routed path;
                // SampleTestActivity gets the book name unchanged.
                String bookTitle = book.getBookName().replace(" ", "");
                String isPay = book.getIsPay();
                String bookUrl = book.getBookUrl();
                // Books in category "4" are opened through the ARouter path "/fullmarks/into" with
                // string extras. All other categories open SampleTestActivity.
                if ("4".equals(bookCate)) {
                    ARouter.getInstance().build("/fullmarks/into").withString("bookCode", bookCode)
                    .withString("bookName", bookTitle)
                    .withString("bookUrl", bookUrl)
                    .withString("isPay", isPay)
                    .navigation();
                } else {
                    Intent intent = new Intent(MyBookActivity.this, SampleTestActivity.class);
                    // This changes the book object held in books before it is put into the intent.
                    book.setBookType("2");
                    intent.putExtra("BookInfo", book);
                    intent.putExtra("BookCode", book.getBookCode());
                    intent.putExtra("BookTitle", book.getBookName());
                    intent.putExtra("BookType", "2");
                    intent.putExtra("Page", 5);
                    intent.putExtra("Position", position);
                    startActivity(intent);
                }
            }
        }
    }

    /*
    * 失败信息展示
    * */
    @Override
    public void showMessage(String str) {

        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetState.NET_ERROR);
        }
        // This calls the two-argument overload with a null first argument; it does not recurse.
        showMessage(null, str);
    }

    @Override
    public void loadUserInfo() {
        if (netWorkLayout != null) {
            // Shows the no-network state. A click on that state then opens the wireless settings,
            // as set up in initEvents.
            netWorkLayout.setCurrentState(NetState.NET_NULL);
        }
    }


    @Override
    public void hideListLoading() {

    }
}
