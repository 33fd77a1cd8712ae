/*
 * Shows the special-training course list with banners. It fetches the list and banners through two
 * presenters, requesting both in onLoadComplete and again when a LGOIN event arrives. showBookInfo
 * and showBanners each refill their own list and call refreshBookList, which binds the adapter
 * inside a runnable posted to handler. The adapter is created once from the activity's books and
 * banners lists. Later refreshes only clear and refill those same list objects and call
 * notifyDataSetChanged. Tapping a course sends a user whose cachedValue equals defaultValue to
 * LoginActivity, and anyone else to SpecialItemActivity with that course.
 */
package com.gardavio.eng100.listentest.pro.special;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.callback.OnItemClickListener;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.b.BannerPresenter;
import com.gardavio.eng100.base.ui.c.BannerView;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NumberUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.SpecialBookInfo;
import com.gardavio.eng100.listentest.pro.special.adapter.SpecialBooksAdapter;
import com.gardavio.eng100.listentest.pro.special.contract.SpecialBookCallback;
import com.gardavio.eng100.listentest.pro.special.presenter.SpecialBookPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @func: 专项训练-课程列表
 */
public class SpecialBooksActivity extends BaseActivity implements BannerView, SpecialBookCallback {

    private TwinklingRefreshLayout refreshLayout;
    private TextView titleView;
    private ConstraintLayout backButtonLayout;
    private ConstraintLayout toolbarLayout;
    private RecyclerView recyclerView;
    private NetWorkLayout netWorkLayout;

    private SpecialBookPresenter specialBooksPresenter;
    private BannerPresenter bannerPresenter;
    private SpecialBooksAdapter adapter;

    /**
     * These three lists are never reassigned, only cleared and refilled, so the references handed
     * to the adapter on first bind stay the ones later updates write into.
     */
    private List<SpecialBookInfo.TableBean> books = new ArrayList<>();
    private List<BannerInfo.TableBean> banners = new ArrayList<>();
    /**
     * Holds one randomly chosen incentive line per book; it is regenerated only when its size no
     * longer matches books.
     */
    private List<String> incentiveTexts = new ArrayList<>();

    @Override
    protected void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        titleView = findViewById(R.id.toolbarTitle);

        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.listView);
        netWorkLayout = findViewById(R.id.netWorkLayout);

        backButtonLayout.setOnClickListener(this); // 后退按钮添加监听事件
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_toolbar_refreshlayout;
    }

    @Override
    protected void onLoadData() {

    }

    /**
     * Both requests pass "2" as their type argument; the book list also needs cachedValue and
     * userId, so it reflects whoever is logged in at this moment.
     */
    @Override
    protected void onLoadComplete() {
        /**
         * 加载课程列表和Banner数据
         */
        specialBooksPresenter.loadBookList(cachedValue, "2", userId);
        bannerPresenter.loadBanners(userId, "2");
    }

    @Override
    protected void initEvents() {
        setTranslucentStatusBar(true);
        titleView.setText("专项训练");
        backButtonLayout.setVisibility(View.VISIBLE);

        setupRefreshLayout(); // 初始化列表相关参数
    }

    /**
     * Pull-to-refresh, over-scroll and load-more are all switched off, so the layout only acts as
     * a container here; refreshBookList still calls finishRefreshing on it after each bind.
     */
    private void setupRefreshLayout() {
        refreshLayout.setEnableRefresh(false); // 设置是否允许下拉刷新
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        RecyclerView.LayoutManager manager = new NoLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        // With change animations off and every duration set to zero, the full rebinds from
        // notifyDataSetChanged redraw rows at once instead of cross-fading them.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0);
        itemAnimator.setAddDuration(0);
        itemAnimator.setRemoveDuration(0);
        recyclerView.setItemAnimator(itemAnimator);

        // With refresh and load-more disabled above, these callbacks only log; onRefresh does not
        // reload anything.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() { // 设置刷新回调接口
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // 刷新
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
                LevelLogger.info("onFinishRefresh");
                // 完成刷新
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                LevelLogger.info("onLoadMore");
                // 加载更多
            }

            @Override
            public void onLoadmoreCanceled() {
                super.onLoadmoreCanceled();
                LevelLogger.info("onLoadmoreCanceled");
                // 取消加载更多
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; only the toolbar back area is handled here.
        super.onClick(view);
        if (view.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected void attachPresenters() {
        // The two presenters are given different titles: the simple class name for books and the
        // fully qualified name for banners.
        specialBooksPresenter = new SpecialBookPresenter(context);
        specialBooksPresenter.setTitle(this.getClass().getSimpleName());
        attachPresenter(specialBooksPresenter, this);

        bannerPresenter = new BannerPresenter(context);
        bannerPresenter.setTitle(this.getClass().getName());
        attachPresenter(bannerPresenter, this);
    }

    @Override
    public void showBookInfo(SpecialBookInfo info) {
        // Replaces rather than appends, so a repeat load, such as after login, does not duplicate
        // rows.
        books.clear();
        books.addAll(info.getTable());

        // Marks the network placeholder as normal so the list shows instead of an error or empty
        // state.
        if (netWorkLayout != null) {netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);}

        refreshBookList();
    }

    /**
     * Either callback may arrive first, so this may run twice per load. The first run creates and
     * attaches the adapter and later runs only update titles and redraw. Posting to handler keeps
     * the adapter work inside one runnable after the list has been refilled.
     */
    private void refreshBookList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 激励语
                if (books.size() > 0 && incentiveTexts.size() != books.size()) {
                    // This only runs when books is non-empty and the text count differs. For
                    // example, with 5 books and no texts yet it asks for 5 positions between 0 and
                    // incentives.length - 1 and maps each to its string. A repeat refresh with the
                    // same 5 books keeps the earlier texts, and an empty book list leaves them as
                    // they were.
                    String[] incentives = AndroidUtils.getStringArray(R.array.sample_incentive);
                    List<Integer> positions = NumberUtils.uniqueRandomList(0, incentives.length - 1, books.size());
                    incentiveTexts.clear();
                    for (int p : positions) {
                        incentiveTexts.add(incentives[p]);
                    }
                }
                // 绑定列表
                if (adapter != null) {
                    // The titles list object is the same each time, but it is passed again before
                    // the redraw.
                    adapter.setTitles(incentiveTexts);
                    adapter.notifyDataSetChanged();
                } else {
                    // The adapter gets the banners and books lists themselves, whatever they hold
                    // right now; a banners result that arrives later fills the same list.
                    adapter = new SpecialBooksAdapter(SpecialBooksActivity.this, banners, books);
                    adapter.setTitles(incentiveTexts);
                    adapter.setOnClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // A cachedValue still equal to defaultValue counts as not logged in;
                            // the login screen is told which page it came from through
                            // "toPageName".
                            if (cachedValue.equals(defaultValue)) { // 未登录
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.putExtra("toPageName", context.getClass().getSimpleName());
                                startActivity(intent);
                            } else {
                                // The click position is used directly as an index into books, so
                                // the adapter's positions must line up with this list.
                                SpecialBookInfo.TableBean bookInfo = books.get(position);
                                Intent intent = new Intent(SpecialBooksActivity.this, SpecialItemActivity.class);
                                intent.putExtra("SpecialBookInfo", bookInfo);
                                startActivity(intent);
                            }
                        }
                    });
                    recyclerView.setAdapter(adapter);
                }
                // This is called after every bind, even though refreshing is disabled on this
                // layout.
                refreshLayout.finishRefreshing();
            }
        });
    }

    /**
     * Being sticky, this also receives a login event that was posted before this activity
     * registered. Both requests are reissued with the current cachedValue so the list reflects the
     * new user.
     */
    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventAllMain(EventBusType busType) {
        super.onEventAllMain(busType);
        if (busType == EventBusType.LGOIN) { // 登录后重新请求列表
            specialBooksPresenter.loadBookList(cachedValue, "2", userId);
            bannerPresenter.loadBanners(userId, "2");
        }
    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void loadUserInfo() {

    }

    public void hideBookLoading() {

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

    }

    /**
     * Like showBookInfo, this replaces the banner contents rather than appending, then redraws
     * through the shared path.
     */
    @Override
    public void showBanners(List<BannerInfo.TableBean> data) {
        banners.clear();
        banners.addAll(data);

        refreshBookList();
    }

    @Override
    public void showSmallBanners(List<SmallBannerInfo.TableBean> data) {

    }

    @Override
    public void showBannerError(String message) {

    }

    @Override
    public void showContent() {

    }

    @Override
    public void hideContent() {

    }
}
