/*
 * Shows a game's stages as vertically paged groups of four, built from the stage list that
 * StagePresenter hands to showStages, with grade and activity code taken from the launching
 * intent. Pages are built from the last stage group down to the first, so pager position 0 holds
 * the final group and position p holds group pageCount - 1 - p. Tapping a stage stores its number
 * and asks the presenter to submit it. showFailure then opens the result screen, the play screen
 * or a message according to that stage's state. A sticky RefreshStageEventBus sets refreshStatus
 * and refetches, and showStages reopens the page that status selects.
 */
package com.gardavio.eng100.game;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.ImmersionBar;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.game.bean.GameTestBean;
import com.gardavio.eng100.game.bean.RefreshStageEventBus;
import com.gardavio.eng100.game.bean.StageInfo;
import com.gardavio.eng100.game.presenter.StagePresenter;
import com.gardavio.eng100.game.view.StageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Function: 游戏闯关的主页面
 */
public class GameGalleryActivity extends BaseActivity implements StageView {

    private VerticalViewPager viewPager;
    private LinearLayout backLayout, rankLayout;
    private int grade = -1; // 由上一个页面选择的班级拿到
    private String activityCode; //通过跳转获取
    private NetWorkLayout netWorkLayout; //统一控制4种网络加载情况
    /**
     * One view per stage group, in reverse group order; the adapter reads pages straight from this
     * list, so showStages clears and rebuilds it on every call.
     */
    private List<GameGalleyView> pageViews = new ArrayList<>();
    private StagePresenter presenter;
    private List<StageInfo> stageList; //保存请求得到的关卡数据集合
    private GameGalleyView currentPageView;
    /**
     * Stage number last tapped, as reported by GameGalleyView; showStages uses it to pick the page
     * when refreshStatus is 1 or 2.
     */
    private int clickedPosition = 0; //点击的位置
    /**
     * 0 opens the page of the first stage whose state is 0, 1 reopens the tapped stage's page, and
     * 2 opens the page of the stage after it; any other value leaves the pager at position 0.
     */
    private int refreshStatus = 0;  //从跳转的结果页面回来之后，停留当前的相应页面

    /**
     * 每一页的关卡数、总的关卡数以及总的页数
     */
    private int stagesPerPage = 4, stageCount = 0, pageCount = 4;   //4页，每页4关

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.nestedGameGallery);;
        backLayout = findViewById(R.id.llContainerBack);
        rankLayout = findViewById(R.id.llRank);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        backLayout.setOnClickListener(this);
        // Stays invisible until showStages has moved the pager to its target page, so the jump
        // away from position 0 is not seen.
        viewPager.setVisibility(View.INVISIBLE);
        rankLayout.setOnClickListener(this);
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View v, NetWorkLayout.NetState currentState) {
                // NET_NULL sends the user to the system wireless settings, NET_ERROR repeats the
                // same fetch with the same values, and other states do nothing.
                if (currentState == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                } else if (currentState == NetWorkLayout.NetState.NET_ERROR) {
                    presenter.fetchStages(cachedValue, activityCode, grade, userId);
                }
            }
        });
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onLoadComplete() {
        // First fetch of the stage list; results come back through the StageView callbacks below.
        presenter.fetchStages(cachedValue, activityCode, grade, userId);
    }

    @Override
    protected void initContent() {
        Intent intent = getIntent();
        if (intent != null) {
            activityCode = intent.getStringExtra("ActivityCode");
        }
        immersionBar.transparentBar()
                .statusBarDarkFont(false)
                .flymeOSStatusBarFontColor(R.color.white)
                .init();
        // Defaults to -1 when the extra is missing, and that value is passed on unchanged to the
        // presenter and the game screens.
        grade = getIntent().getIntExtra("Grade", -1);
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
        // The status bar is made transparent above, so the back button is pushed down by its
        // height.
        backParams.topMargin = ImmersionBar.getStatusBarHeight(this);
        backLayout.requestLayout();
        RelativeLayout.LayoutParams rankParams = (RelativeLayout.LayoutParams) rankLayout.getLayoutParams();
        rankParams.topMargin = ImmersionBar.getStatusBarHeight(this);
        backLayout.requestLayout();
    }

    @Override
    protected void initOther() {

    }

    /**
     * Serves the prebuilt page views; the view itself is the page key, which is why
     * isViewFromObject compares identity and destroyItem casts the key back to a View.
     */
    class PagerAdapterImpl extends PageAdapterBase {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Position indexes pageViews directly, so position 0 is the last stage group.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_gallery1;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llContainerBack) {
            onBackPressed();
        } else if (id == R.id.llRank) {
            Intent in = new Intent(this, GameRankActivity.class);
            in.putExtra("ActivityCode", activityCode);
            startActivity(in);
        }
    }

    @Override
    public void showError(String errorMsg) {
        // Puts the network layout into its error state, where a tap on it retries the fetch (see
        // initView).
        stopLoading();
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        showMessage(null, errorMsg);
    }

    @Override
    protected void initPresenter() {
        presenter = new StagePresenter(this);
        presenter.setTitle(this.getClass().getSimpleName());
        attachPresenter(presenter, this);
    }

    @Override
    public void showFailure(int status, String msg) {
        stopLoading();
        // A negative status is a plain failure. Otherwise status is the 1-based number of the
        // tapped stage, so stageList must already be filled by showStages and status must lie
        // between 1 and its size.
        if(status < 0) {
            showMessage(null, msg);
        } else {
            // With 10 stages, status 10 marks the last stage and reads stageList.get(9).
            boolean isLastStage = (status == stageList.size());
            StageInfo stageInfo = stageList.get(status - 1);
            int stageStatus = stageInfo.getStatus();

            // State 1 or 2 opens the result screen, and only 2 counts as passed; state 0 opens the
            // play screen, -1 shows the message, and any other state does nothing.
            if(stageStatus == 1 || stageStatus == 2){
                // The name and avatar for the result screen come from the local user record for
                // cachedValue.
                UserInfo userInfo = new LocalDbDao(context).getStudentByUserCode(cachedValue);
                Intent intent = new Intent(GameGalleryActivity.this, GameResultActivity.class);
                intent.putExtra("grade", grade);
                intent.putExtra("ActivityCode", activityCode);
                //status要传递的是当前关卡号即第几关，而不是关卡的状态
                intent.putExtra("stage", status);
                intent.putExtra("status", stageStatus);
                intent.putExtra("ispass", stageStatus == 2);
                intent.putExtra("mark", String.valueOf(stageInfo.getMark()));
                intent.putExtra("level", String.valueOf(stageInfo.getLevel()));
                intent.putExtra("username", userInfo.getRealName());
                intent.putExtra("userhead", userInfo.getHeadPic());
                intent.putExtra("stageTime", stageInfo.getStageTime());
                intent.putExtra("IsLastStage", isLastStage);
                intent.putExtra("from",1);
                String answerInfo = stageInfo.getAnswerInfo();
                if (answerInfo!=null){
                    // Stored answers are parsed from their JSON string into GameTestBean items;
                    // when there is no answer string, the extra is left out.
                    intent.putParcelableArrayListExtra("gameTestBeanList", (ArrayList)
                            JsonHelper.parseJsonArray(answerInfo, GameTestBean.class));
                }
                startActivity(intent);
            } else if(stageStatus == 0) {
                LevelLogger.info("Status:" + status);
                Intent intent = new Intent(GameGalleryActivity.this, GamePlaceActivity.class);
                intent.putExtra("grade", grade);
                //status要传递的是当前关卡号即第几关，而不是关卡的状态
                intent.putExtra("stage", status);
                intent.putExtra("IsLastStage", isLastStage);
                intent.putExtra("ActivityCode", activityCode);
                startActivity(intent);
            } else if(stageStatus == -1) {
                showMessage(null, msg);
            }
        }
    }

    /**
     * 根据页数创建PageView
     */
    private void createPage(int index) {
        // Builds the page for one stage group and appends it to pageViews, so the caller's loop
        // order decides the pager order.
        currentPageView = new GameGalleyView(this);
        currentPageView.setPageCount(4);
        currentPageView.setStageCount(stagesPerPage);
        currentPageView.setCurrentPager(index);

        // Indexes 0 to 3 get fixed colours; a higher index keeps the view's default background.
        if (index == 0){
            currentPageView.setGameBackgroundColor(AndroidUtils.getColor(R.color.app_main_color));
        } else if (index == 1){
            currentPageView.setGameBackgroundColor(AndroidUtils.getColor(R.color.btn_bg_color_daylight));
        } else if (index == 2){
            currentPageView.setGameBackgroundColor(AndroidUtils.getColor(R.color.text_color_blue));
        } else if (index == 3){
            currentPageView.setGameBackgroundColor(AndroidUtils.getColor(R.color.line_border_red_color));
        }

        // Slices this group out of stageList, clamping the end: with 10 stages, index 2 gives
        // start 8 and end 12, clamped to 10, so only positions 8 and 9.
        int start = index * stagesPerPage, end = start + stagesPerPage;
        end = end > stageList.size() ? stageList.size() : end;

        List<StageInfo> list = new ArrayList<>();
        for(int i = start; i < end; i++) {
            list.add(stageList.get(i));
        }

        currentPageView.setStageInfoList(list);
        currentPageView.setOnClickGatePositionListener(new GameGalleyView.GatePositionListener() {
            @Override
            public void onGatePositionClick(int pageIndex, int clickIndex) {
                // Kept so that showStages can return to this stage's page after a refresh.
                clickedPosition = clickIndex;
                presenter.submitStageResult(cachedValue, activityCode, grade, clickIndex, userId);
            }
        });
        pageViews.add(currentPageView);
    }

    @Override
    public void showStages(List<StageInfo> stageList) {

        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);

        this.stageList = stageList;
        stageCount = this.stageList.size();
        // Drops the pages from an earlier fetch so that a refresh does not add a second set.
        pageViews.clear();

        // Ceiling division: 10 stages give 10 / 4 = 2, plus 1 for the remainder, so 3 pages; an
        // empty list gives 0 pages.
        pageCount = stageCount / stagesPerPage;
        if (stageCount % stagesPerPage > 0) {
            pageCount += 1;
        }

        // Built from the highest group down, so pageViews[0] is group pageCount - 1.
        for (int i = pageCount - 1 ; i >= 0; i--) {
            createPage(i);
        }

        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new PagerAdapterImpl());

        // toPager stays 0 when no branch below sets it, which shows the last stage group.
        int toPager = 0, currentPage = 0;

        if (refreshStatus == 0){
            for (int i = 0; i < stageList.size(); i++) {
                StageInfo stageInfo = stageList.get(i);
                int p = stageInfo.getStatus();

                if (p==0){
                    Integer stageNum = stageInfo.getStageNum();

                    // Page of the first stage in state 0, by ceiling division of its number: stage
                    // 6 gives 6 / 4 = 1 plus 1, so page 2, and with 3 pages toPager = 3 - 2 = 1.
                    currentPage = stageNum / stagesPerPage;

                    if (stageNum % stagesPerPage != 0){
                        currentPage += 1;
                    }

                    // Turns the 1-based page, counted from the first group, into a pager position
                    // counted from the reversed end.
                    toPager = pageCount - currentPage;

                    break;
                }
            }
        } else  if (refreshStatus == 1){
            // Same ceiling division on the tapped number: 8 gives page 2, and with 3 pages toPager
            // = 1.
            currentPage = clickedPosition % stagesPerPage == 0 ? clickedPosition / stagesPerPage :
                    clickedPosition / stagesPerPage + 1;
            toPager = pageCount - currentPage;
        } else if (refreshStatus == 2){
            // Targets the stage after the tapped one unless the tapped one is the last. Tapping 4
            // of 10 uses 5, giving page 2 and toPager 1; tapping 10 of 10 keeps 10, giving page 3
            // and toPager 0.
            currentPage = clickedPosition == stageCount ?
                    (clickedPosition % stagesPerPage == 0 ? clickedPosition / stagesPerPage :
                            clickedPosition / stagesPerPage + 1) :
                    (clickedPosition + 1) % stagesPerPage == 0 ? (clickedPosition + 1) / stagesPerPage :
                            (clickedPosition + 1) / stagesPerPage + 1;
            toPager = pageCount - currentPage;
        }

        viewPager.setCurrentItem(toPager);

        // Posted, so visibility changes after this call returns, once the pager has its adapter
        // and target item.
        handler.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setVisibility(View.VISIBLE);
            }
        });

        stopLoading();
    }

    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRetry() {
        stopLoading();
        // Shows the empty-data state of the network layout.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void onRereshGameStage(RefreshStageEventBus event) {
        // The status decides which page showStages opens after the refetch below.
        refreshStatus = event.getStatus();
        // Removed after one use, so the sticky copy is not delivered again on a later
        // registration.
        EventBus.getDefault().removeStickyEvent(event);
        presenter.fetchStages(cachedValue, activityCode, grade, userId);
    }
}
