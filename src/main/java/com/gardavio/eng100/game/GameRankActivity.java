/*
 * Shows a game's ranking screen: an auto-scrolling banner of user comments, three rank tabs, a
 * rank list, and buttons to write or browse comments. Two MessagePresenter instances feed it
 * through the GameInfoView callbacks: one loads comments into the banner, the other loads the rank
 * list for the tab held in rankType. The tab bar exists twice, an inline copy inside the scroll
 * view and a pinned copy shown once the inline one scrolls up to the toolbar, and every tab change
 * updates both copies so they always show the same selection. The activity code read from the
 * launching intent goes into every request and to the screens opened from here.
 */
package com.gardavio.eng100.game;

import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gyf.immersionbar.ImmersionBar;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.view.LazyMixedViewPager;
import com.gardavio.eng100.base.view.MixedScrollView;
import com.gardavio.eng100.base.view.MoreTextView;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoListView;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.game.bean.GameMessage;
import com.gardavio.eng100.game.bean.GameRank;
import com.gardavio.eng100.game.presenter.MessagePresenter;
import com.gardavio.eng100.game.view.GameInfoView;

import java.util.List;

/**
 * Serves as the view for both presenters and as the touch listener for the tabs; clicks arrive
 * through onClick, which extends the base class's handler.
 */
public class GameRankActivity extends BaseActivity implements View.OnTouchListener, GameInfoView {
    private ConstraintLayout toolbarBack;
    private TextView titleView;
    private NetWorkLayout netWorkLayout;
    private MixedScrollView scrollView;

    /**
     * Used only for loadMessage calls, at first load and on retry.
     */
    private MessagePresenter pagePresenter;
    private ConvenientBanner banner;
    /**
     * Comment rows from the last loaded message; the banner pages are built from this list.
     */
    private List<GameMessage.TableBean> tableBeans;
    private LinearLayout moreMessageLayout;
    private RelativeLayout tabLayout;
    private RelativeLayout contentContainer;
    private RelativeLayout tabVisibleLayout;
    private View lineOneIndicator;
    private View lineTwoIndicator;
    private View lineThreeIndicator;
    private View lineOneVisibleIndicator;
    private View lineTwoVisibleIndicator;
    private View lineThreeVisibleIndicator;
    private TextView tabOneText;
    private TextView tabTwoText;
    private TextView tabThreeText;
    private TextView tabVisibleOneText;
    private TextView tabVisibleTwoText;
    private TextView tabVisibleThreeText;
    private NoListView rankListView;
    /**
     * Used only for loadRank calls, whenever the selected tab changes or a reload happens.
     */
    private MessagePresenter rankPresenter;
    /**
     * Status bar height in pixels, read in initEvents and used by the scroll listener to place the
     * pinning threshold.
     */
    private int statusBarHeight;
    /**
     * Taken from the launching intent's "ActivityCode" extra; it stays null if the extra is
     * missing and is then passed on as null.
     */
    private String activityCode;
    /**
     * Which rank list to request: "1", "2" or "3" for tab one, two or three. It starts at "1",
     * matching the tab that initEvents highlights, so the first rank load and the highlighted tab
     * agree.
     */
    private String rankType = "1";
    private FloatingActionButton messageButton;
    private LazyMixedViewPager viewPager;
    private LinearLayout tabsContainer;
    private LinearLayout tabsVisibleContainer;

    @Override
    protected void onLoadComplete() {
        // Issues both initial requests together. cachedValue and userId are inherited and not set
        // here.
        pagePresenter.loadMessage(cachedValue, activityCode, userId);
        rankPresenter.loadRank(cachedValue, activityCode, rankType, userId);
    }

    @Override
    protected void initViews() {
        toolbarBack = findViewById(R.id.cons_toolbar_Back);
        titleView = findViewById(R.id.toolbarTitle);
        scrollView = findViewById(R.id.nestedGameRank);
        banner = findViewById(R.id.banner);
        moreMessageLayout = findViewById(R.id.llMoreMessage);

        tabLayout = findViewById(R.id.rlTab);
        tabVisibleLayout = findViewById(R.id.rlTabVisible);
        messageButton = findViewById(R.id.fbMessage);
        lineOneIndicator = findViewById(R.id.lineOneIndicator);
        lineTwoIndicator = findViewById(R.id.lineTwoIndicator);
        lineThreeIndicator = findViewById(R.id.lineThreeIndicator);
        lineOneVisibleIndicator = findViewById(R.id.lineOneVisibleIndicator);
        lineTwoVisibleIndicator = findViewById(R.id.lineTwoVisibleIndicator);
        lineThreeVisibleIndicator = findViewById(R.id.lineThreeVisibleIndicator);
        tabOneText = findViewById(R.id.tvTabOne);
        tabTwoText = findViewById(R.id.tvTabTwo);
        tabThreeText = findViewById(R.id.tvTabThree);
        tabVisibleOneText = findViewById(R.id.tvTabVisibleOne);
        tabVisibleTwoText = findViewById(R.id.tvTabVisibleTwo);
        tabVisibleThreeText = findViewById(R.id.tvTabVisibleThree);

        contentContainer = findViewById(R.id.rlContainer);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        rankListView = findViewById(R.id.listView);

        // Tab three in both copies gets only a touch listener, while tabs one and two, the
        // more-message row and the message button get both touch and click listeners; onTouch acts
        // only on tab ids, so the row and button do their work in onClick.
        toolbarBack.setOnClickListener(this);
        tabOneText.setOnTouchListener(this);
        tabTwoText.setOnTouchListener(this);
        tabThreeText.setOnTouchListener(this);
        tabVisibleOneText.setOnTouchListener(this);
        tabVisibleTwoText.setOnTouchListener(this);
        tabVisibleThreeText.setOnTouchListener(this);
        moreMessageLayout.setOnTouchListener(this);
        messageButton.setOnTouchListener(this);
        tabOneText.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
        tabTwoText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
        // INVISIBLE rather than GONE, so the layout still reserves the space; showMessage makes it
        // visible once comments arrive.
        contentContainer.setVisibility(View.INVISIBLE);


        tabOneText.setOnClickListener(this);
        tabTwoText.setOnClickListener(this);
        tabVisibleTwoText.setOnClickListener(this);
        tabVisibleOneText.setOnClickListener(this);
        moreMessageLayout.setOnClickListener(this);
        messageButton.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void initEvents() {
        // With no intent the null check simply leaves activityCode null instead of throwing.
        Intent intent = getIntent();
        if (intent != null)
            activityCode = intent.getStringExtra("ActivityCode");
        // ImmersionBar adjusts the toolbar for the status bar; the height read next is used for
        // the matching offset in the scroll listener.
        immersionBar.titleBar(R.id.toolbar).init();
        statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        titleView.setText("排行榜");
        scrollView.setNeedScroll(true);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Show the pinned tab bar once the inline tabs reach the toolbar
                int[] location = new int[2];
                // location[1] is the inline tab bar's top edge in screen pixels, compared with the
                // status bar plus 40 dp. For example, with a 72 px status bar and 40 dp equal to
                // 120 px, the threshold is 192 px: a top edge at 180 px shows the pinned bar, one
                // at 250 px hides it.
                tabLayout.getLocationOnScreen(location);
                if (location[1] <= statusBarHeight + AndroidUtils.dpToPx(40)) {
                    tabVisibleLayout.setVisibility(View.VISIBLE);
                } else {
                    tabVisibleLayout.setVisibility(View.GONE);
                }
            }
        });
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View v, NetWorkLayout.NetState state) {
                // NET_NULL only opens the system wireless settings; nothing is reloaded by this
                // listener when the user comes back.
                if (state == NetWorkLayout.NetState.NET_NULL) {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(intent);
                } else if (state == NetWorkLayout.NetState.NET_ERROR) {
                    // A retry after an error requests the messages and the current rank again.
                    pagePresenter.loadMessage(cachedValue, activityCode, userId);
                    rankPresenter.loadRank(cachedValue, activityCode, rankType, userId);
                }
            }
        });

        // Sets the starting tab-one look on both tab copies, matching rankType's default of "1";
        // no rank request is made here, onLoadComplete does that.
        lineOneIndicator.setVisibility(View.VISIBLE);
        lineTwoIndicator.setVisibility(View.GONE);
        lineThreeIndicator.setVisibility(View.GONE);
        lineOneVisibleIndicator.setVisibility(View.VISIBLE);
        lineTwoVisibleIndicator.setVisibility(View.GONE);
        lineThreeVisibleIndicator.setVisibility(View.GONE);
        tabOneText.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
        tabTwoText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
        tabThreeText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
        tabVisibleOneText.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
        tabVisibleTwoText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
        tabVisibleThreeText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
    }

    @Override
    protected void initPresenters() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_rank;
    }

    @Override
    protected void initPresenter() {
        // Two separate presenter instances share this view, so the message request and the rank
        // request are created and attached independently; both get the class's simple name as
        // title.
        pagePresenter = new MessagePresenter(this);
        pagePresenter.setTitle(getClass().getSimpleName());
        attachPresenter(pagePresenter, this);
        rankPresenter = new MessagePresenter(this);
        rankPresenter.setTitle(getClass().getSimpleName());
        attachPresenter(rankPresenter, this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, then the view id decides the rest.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.tvTabOne || id == R.id.tvTabVisibleOne) {
            // Each tab branch sets rankType, shows only its own indicator line in both tab copies,
            // darkens its own text and greys the other two, then requests the rank for the new
            // type, whose reply replaces the list in showRank.
            rankType = "1";
            lineOneIndicator.setVisibility(View.VISIBLE);
            lineTwoIndicator.setVisibility(View.GONE);
            lineThreeIndicator.setVisibility(View.GONE);
            lineOneVisibleIndicator.setVisibility(View.VISIBLE);
            lineTwoVisibleIndicator.setVisibility(View.GONE);
            lineThreeVisibleIndicator.setVisibility(View.GONE);
            tabOneText.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
            tabTwoText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
            tabThreeText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
            tabVisibleOneText.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
            tabVisibleTwoText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
            tabVisibleThreeText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
            rankPresenter.loadRank(cachedValue, activityCode, rankType, userId);
        } else if (id == R.id.tvTabTwo || id == R.id.tvTabVisibleTwo) {
            rankType = "2";
            lineOneIndicator.setVisibility(View.GONE);
            lineTwoIndicator.setVisibility(View.VISIBLE);
            lineThreeIndicator.setVisibility(View.GONE);
            lineOneVisibleIndicator.setVisibility(View.GONE);
            lineTwoVisibleIndicator.setVisibility(View.VISIBLE);
            lineThreeVisibleIndicator.setVisibility(View.GONE);
            tabOneText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
            tabTwoText.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
            tabThreeText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
            tabVisibleOneText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
            tabVisibleTwoText.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
            tabVisibleThreeText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
            rankPresenter.loadRank(cachedValue, activityCode, rankType, userId);
        } else if (id == R.id.tvTabThree || id == R.id.tvTabVisibleThree) {
            rankType = "3";
            lineOneIndicator.setVisibility(View.GONE);
            lineTwoIndicator.setVisibility(View.GONE);
            lineThreeIndicator.setVisibility(View.VISIBLE);
            lineOneVisibleIndicator.setVisibility(View.GONE);
            lineTwoVisibleIndicator.setVisibility(View.GONE);
            lineThreeVisibleIndicator.setVisibility(View.VISIBLE);
            tabTwoText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
            tabOneText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
            tabThreeText.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
            tabVisibleThreeText.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
            tabVisibleTwoText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
            tabVisibleOneText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
            rankPresenter.loadRank(cachedValue, activityCode, rankType, userId);
        } else if (id == R.id.fbMessage) {
            // Both screens opened from here receive the same ActivityCode this screen was started
            // with, which may be null.
            Intent intent = new Intent(this, EditMessageActivity.class);
            intent.putExtra("ActivityCode", activityCode);
            startActivity(intent);
        } else if (id == R.id.llMoreMessage) {
            Intent intent = new Intent(this, MessageActivity.class);
            intent.putExtra("ActivityCode", activityCode);
            startActivity(intent);
        }
    }

    @Override
    public void showError(String error) {
        // After showing the error text, the network layout switches to NET_ERROR, the state whose
        // tap makes the initEvents listener reload messages and rank.
        showMessage(null, error);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
    }

    @Override
    public void showNotice(String notice) {
        // The notice argument is not used; the same fixed text is always shown.
        showMessage(null, "评论成功！");
    }

    @Override
    public void showMessage(GameMessage message) {
        // Revealing the content and resetting to NET_NORMAL here means a successful message load
        // clears an earlier error view.
        contentContainer.setVisibility(View.VISIBLE);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        // The banner data is replaced by the new table; each entry becomes one page inflated from
        // layout_container_message and filled by LocalViewHolderView.
        tableBeans = message.getTable();
        // setCanLoop lets the last page wrap to the first, and startTurning(3000L) advances a page
        // every 3000 ms, that is every three seconds.
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Holder createHolder(View itemView) {
                return new LocalViewHolderView(itemView);
            }

            @Override
            public int getLayoutId() {
                return R.layout.layout_container_message;
            }
        }, tableBeans).setCanLoop(true).startTurning(3000L);
    }

    @Override
    public void showMessageUpdate(GameMessage message) {

    }

    @Override
    public void showRank(GameRank rank) {
        // A fresh adapter is built for each reply, so the list shows only the latest reply's rank
        // data together with the user data from that same reply.
        GameRankAdapter adapter = new GameRankAdapter(this, rank.getRankData(), rank.getUserData());
        rankListView.setAdapter(adapter);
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
        // Only resets the network layout to normal; unlike the NET_ERROR tap handler, it does not
        // reload anything.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        // Only ACTION_DOWN is acted on; every other action falls through with no effect.
        switch (event.getAction()) {
            // Work happens on ACTION_DOWN, not on release, so a press that is later dragged away
            // or cancelled still switches the tab.
            case MotionEvent.ACTION_DOWN:
                if (id == R.id.tvTabOne || id == R.id.tvTabVisibleOne) {
                    rankType = "1";
                    lineOneIndicator.setVisibility(View.VISIBLE);
                    lineTwoIndicator.setVisibility(View.GONE);
                    lineThreeIndicator.setVisibility(View.GONE);
                    lineOneVisibleIndicator.setVisibility(View.VISIBLE);
                    lineTwoVisibleIndicator.setVisibility(View.GONE);
                    lineThreeVisibleIndicator.setVisibility(View.GONE);
                    tabOneText.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
                    tabTwoText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
                    tabThreeText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
                    tabVisibleOneText.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
                    tabVisibleTwoText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
                    tabVisibleThreeText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
                    rankPresenter.loadRank(cachedValue, activityCode, rankType, userId);
                } else if (id == R.id.tvTabTwo || id == R.id.tvTabVisibleTwo) {
                    rankType = "2";
                    lineOneIndicator.setVisibility(View.GONE);
                    lineTwoIndicator.setVisibility(View.VISIBLE);
                    lineThreeIndicator.setVisibility(View.GONE);
                    lineOneVisibleIndicator.setVisibility(View.GONE);
                    lineTwoVisibleIndicator.setVisibility(View.VISIBLE);
                    lineThreeVisibleIndicator.setVisibility(View.GONE);
                    tabOneText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
                    tabTwoText.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
                    tabThreeText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
                    tabVisibleOneText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
                    tabVisibleTwoText.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
                    tabVisibleThreeText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
                    rankPresenter.loadRank(cachedValue, activityCode, rankType, userId);
                } else if (id == R.id.tvTabThree || id == R.id.tvTabVisibleThree) {
                    rankType = "3";
                    lineOneIndicator.setVisibility(View.GONE);
                    lineTwoIndicator.setVisibility(View.GONE);
                    lineThreeIndicator.setVisibility(View.VISIBLE);
                    lineOneVisibleIndicator.setVisibility(View.GONE);
                    lineTwoVisibleIndicator.setVisibility(View.GONE);
                    lineThreeVisibleIndicator.setVisibility(View.VISIBLE);
                    tabTwoText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
                    tabOneText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
                    tabThreeText.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
                    tabVisibleThreeText.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
                    tabVisibleTwoText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
                    tabVisibleOneText.setTextColor(AndroidUtils.getColor(R.color.text_color_999));
                    rankPresenter.loadRank(cachedValue, activityCode, rankType, userId);
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // and a registered click listener can still fire after release.
        return false;
    }

    /**
     * One holder per banner page, created by the CBViewHolderCreator in showMessage; being an
     * inner class it can reach the activity's members.
     */
    public class LocalViewHolderView extends Holder<GameMessage.TableBean> {
        private RoundImageView headerImage;
        private TextView userNameView;
        private TextView schoolNameView;
        private MoreTextView commentView;

        public LocalViewHolderView(View view) {
            super(view);
        }

        @Override
        protected void initView(View view) {
            // Binds the page's four child views once, so updateUI can refill them each time an
            // entry is shown on this page.
            headerImage = view.findViewById(R.id.imageHeader);
            userNameView = view.findViewById(R.id.tvUserName);
            schoolNameView = (TextView) view.findViewById(R.id.tvSchoolName);
            commentView = view.findViewById(R.id.tvMessageContent);
        }

        @Override
        public void updateUI(GameMessage.TableBean bean) {
            // The comment is clipped to two lines with a trailing ellipsis, so a long comment
            // cannot grow the page past two lines.
            commentView.setEllipsize(TextUtils.TruncateAt.END);
            commentView.setMaxLines(2);
            // Loaded with the application context, so the request is not tied to this activity's
            // lifecycle. It is sized to a square of dimen x35 on both sides, and the result is
            // loaded into headerImage, which replaces any earlier request for it. The head picture
            // path goes through ApiUrls.prependBaseUrl before loading.
            GlideApp.with(AndroidUtils.getAppContext()).asDrawable()
                    .fitCenter().diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(AndroidUtils.getDimensionPixelSize(R.dimen.x35), AndroidUtils.getDimensionPixelSize(R.dimen.x35)).load(ApiUrls.prependBaseUrl(bean.getHeadPic())).into(headerImage);
            // Name, school and comment are copied straight from the entry with no formatting or
            // fallback text.
            userNameView.setText(bean.getRealName());
            String schoolName = bean.getSchoolName();
            schoolNameView.setText(schoolName);
            commentView.setText(bean.getComment());

        }
    }
}
