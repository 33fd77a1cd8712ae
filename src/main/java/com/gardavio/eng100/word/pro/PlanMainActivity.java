/*
 * Shows the study plan screen for one word book. The intent supplies the book, unit and plan
 * values, and loadUserInfo paints the header from those fields. The BookUnitPresenter loads the
 * book's units, word count and name. Units appear in a four-column grid. Choosing a unit, by a tap
 * or through showWordIndex, calls createOrTopUnitPlan for it. Plan results come back through
 * showPlan or updatePlan, which overwrite the fields and repaint. A sticky EventBusStudyPlanInfo
 * can switch the screen to another resource, and leaving posts a sticky UpdatePlanMain carrying
 * the type.
 */
package com.gardavio.eng100.word.pro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.FadeUtils;
import com.gardavio.eng100.base.view.NoScrollGridView;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.WordResourceInfo;
import com.gardavio.eng100.word.bean.event.EventBusStudyPlanInfo;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.adapter.UnitGridAdapter;
import com.gardavio.eng100.word.pro.presenter.BookUnitPresenter;
import com.gardavio.eng100.word.pro.view.PlanWordListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlanMainActivity extends BaseActivity implements PlanWordListView {

    private ConstraintLayout containerLayout, toolbarLayout, backLayout;
    private TextView toolbarTitleText;
    private ImageView backImage;
    private View toolbarLine;
    private ConstraintLayout planMainTopLayout;
    private ImageView topBannerImage;
    private TextView imageTitleText, imageSubTitleText, reciteResourceText;
    private ImageView bookImage;
    private TextView allWordCountText, allWordCountTitleText, reciteLineResourceText, reciteSubResourceText;
    private NoScrollGridView unitGridView;
    private TextView unitNameText;
    private UnitGridAdapter unitAdapter;
    /**
     * Position of the selected unit in both wordResources and the grid adapter; it starts at 0 and
     * is only usable while it is below wordResources.size().
     */
    private int selectedIndex = 0;
    /**
     * Owned by the activity and refilled in place, so the adapter and the click handlers always
     * read this same list instance.
     */
    private List<WordResourceInfo> wordResources = new ArrayList<>();
    private RelativeLayout wordsListCard, studyWordsCard;
    private CardView planCard;
    private ImageView wordsIconImage, studyWordIconImage, cardIconImage;

    //参数-start
    private int resourceId;
    private int cate;
    private String resourceName;//单元名称
    private String parentName;//词书名称
    private int parentId;//词书id
    private int wordCount;
    private int eventWordCount;
    private String planId;
    private String planTitle;
    private int type;
    //参数-end

    private BookUnitPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plan_main;
    }

    @Override
    protected void initViews() {
        topBannerImage = findViewById(R.id.imageTopBanner);
        planMainTopLayout = findViewById(R.id.consPlanMainTop);
        bookImage = findViewById(R.id.imageBook);
        reciteResourceText = findViewById(R.id.tvReciteResource);
        reciteLineResourceText = findViewById(R.id.tvReciteLineResource);
        reciteSubResourceText = findViewById(R.id.tvReciteSubResource);
        allWordCountText = findViewById(R.id.tvAllWordCount);
        allWordCountTitleText = findViewById(R.id.tvAllWordCountTitle);
        unitGridView = findViewById(R.id.unitGridView);
        unitNameText = findViewById(R.id.tvUnitName);
        imageSubTitleText = findViewById(R.id.tvImageSubTitle);
        imageTitleText = findViewById(R.id.tvImageTitle);
        wordsListCard = findViewById(R.id.wordsListCardView);
        wordsIconImage = findViewById(R.id.imageWordsIcon);
        studyWordsCard = findViewById(R.id.studyWordsCardView);
        studyWordIconImage = findViewById(R.id.imageStudyWordIcon);

        toolbarLayout = findViewById(R.id.toolbar);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        backImage = findViewById(R.id.toolbarImageBack);
        toolbarTitleText = findViewById(R.id.toolbarTitle);

        containerLayout = findViewById(R.id.consContainer);

        backLayout.setOnClickListener(this);
        planMainTopLayout.setOnClickListener(this);
        wordsListCard.setOnClickListener(this);
        studyWordsCard.setOnClickListener(this);

        // The content stays hidden until showResources fades it in, so the header and the grid
        // appear together once the units have loaded.
        containerLayout.setAlpha(0);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected void onLoadComplete() {
        // All three loads use parentId as last set from the intent or from an applied plan; if the
        // extra was absent, this is 0.
        presenter.loadBookParentName(parentId);
        presenter.loadBookUnits(parentId);
        presenter.loadBookWordCount(parentId);
    }

    @Override
    protected void afterLoadComplete() {

    }

    @Override
    protected void initEvents() {
        immersionBar.titleBar(R.id.toolbar)
                .transparentStatusBar()
                .init();

        toolbarLayout.setBackgroundColor(AndroidUtils.getColor(R.color.translate));
        toolbarTitleText.setText("");
        toolbarLine.setVisibility(View.GONE);
        backImage.setImageResource(R.drawable.vector_drawable_white_back);
        backLayout.setVisibility(View.VISIBLE);

        // The grid has four fixed columns; the column width and spacing come from dimension
        // resources.
        unitGridView.setNumColumns(4);
        unitGridView.setColumnWidth(AndroidUtils.getDimensionPixelSize(R.dimen.x60));
        unitGridView.setVerticalSpacing(AndroidUtils.getDimensionPixelSize(R.dimen.y5));
        unitGridView.setHorizontalSpacing(AndroidUtils.getDimensionPixelSize(R.dimen.x10));

        Intent intent = this.getIntent();
        // Missing int extras fall back to 0, cate falls back to CATE_BOOK and type to TYPE_LEARN;
        // missing string extras are null and are written as-is by loadUserInfo.
        resourceId = intent.getIntExtra("resourceid", 0);//单元id
        parentId = intent.getIntExtra("parentid", 0);//所属词书id
        resourceName = intent.getStringExtra("name");//单元名称
        parentName = intent.getStringExtra("parentname");//所属词书名称
        wordCount = intent.getIntExtra("wordcount", 0);
        cate = intent.getIntExtra("cate", WordUtils.CATE_BOOK);
        type = intent.getIntExtra("type", WordUtils.TYPE_LEARN);

        planId = intent.getStringExtra("planid");

        // Fills the header from the extras straight away, before any presenter result replaces
        // them.
        loadUserInfo();
    }

    @Override
    protected void createPresenter() {
        presenter = new BookUnitPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.consPlanMainTop) {
            Intent intent = new Intent(PlanMainActivity.this, WordsResActivity.class);
            intent.putExtra("type", type);
            // The from value 3 tells WordsResActivity which screen opened it.
            intent.putExtra("from", 3);
            startActivity(intent);
        } else if (id == R.id.wordsListCardView && selectedIndex < wordResources.size()) {
            Intent listIntent = new Intent(PlanMainActivity.this, PlanWordListActivity.class);
            listIntent.putExtra("resourceid", wordResources.get(selectedIndex).getID());
            listIntent.putExtra("type", type);
            // The list screen opens for the selected unit, so cate is always CATE_UNIT here,
            // whatever this screen's own cate is.
            listIntent.putExtra("cate", WordUtils.CATE_UNIT);
            startActivity(listIntent);
        } else if (id == R.id.studyWordsCardView) {
            Intent scheduleIntent = new Intent(PlanMainActivity.this, WordScheduleActivity.class);
            scheduleIntent.putExtra("planid", planId);
            startActivity(scheduleIntent);
        }
    }

    /**
     * Replaces the unit list, builds a new adapter and item listener over it, asks the presenter
     * to find the default unit for this book in learn mode, then fades the content in.
     */
    @Override
    public void showResources(List<WordResourceInfo> list) {
        wordResources.clear();
        wordResources.addAll(list);
        unitAdapter = new UnitGridAdapter(wordResources);

        unitGridView.setAdapter(unitAdapter);

        //查找默认选择的Unit的position
        presenter.findUnitPosition(cachedValue, WordUtils.TYPE_LEARN, parentId, list);

        unitGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the unit that is already selected does nothing, so the same unit plan is
                // not requested twice in a row.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    unitAdapter.setSelectedPosition(selectedIndex);
                    WordResourceInfo resourceInfo = wordResources.get(position);

                    resourceId = resourceInfo.getID();
                    resourceName = resourceInfo.getName();

                    unitNameText.setText(resourceName);

                    // The unit plan is always requested with TYPE_LEARN, independent of the type
                    // extra.
                    presenter.createOrTopUnitPlan(cachedValue, resourceId, WordUtils.TYPE_LEARN);
                }
            }
        });
        FadeUtils.fadeIn(containerLayout);
    }

    @Override
    public void showPlanError(String message) {
        // The message is shown on the recite line where the resource text would otherwise appear.
        planTitle = message;
        reciteResourceText.setText(message);
    }

    private void loadUserInfo() {
        reciteSubResourceText.setText(parentName);
        imageTitleText.setText(parentName);
        imageSubTitleText.setText("English");
        unitNameText.setText(resourceName);
        // A count of zero leaves whatever the count text already shows instead of writing 0.
        if (wordCount > 0) {
            allWordCountText.setText(String.valueOf(wordCount));
        }

        // The cover drawable is picked from parentId, so it changes when applyPlanInfo switches to
        // another book.
        bookImage.setImageDrawable(AndroidUtils.getDrawable(WordUtils.getWordDrawable(parentId)));

    }

    @Override
    public void showWordIndex(int index) {
        // When the list is empty, only the index is stored; otherwise the index must be below
        // wordResources.size(), and that unit's name is shown and its plan is made current.
        selectedIndex = index;
        if (unitAdapter != null) {
            unitAdapter.setSelectedPosition(selectedIndex);
        }

        if (wordResources.size() > 0) {
            WordResourceInfo resourceInfo = wordResources.get(index);
            unitNameText.setText(resourceInfo.getName());
            presenter.createOrTopUnitPlan(cachedValue, resourceInfo.getID(), WordUtils.TYPE_LEARN);
        }
    }

    @Override
    public void showPlan(PlanInfo planInfo) {
        applyPlanInfo(planInfo);
        // Unlike updatePlan, this also reloads the units, because the applied plan may belong to a
        // different book than the one whose grid is showing.
        presenter.loadBookUnits(parentId);
    }

    @Override
    public void updatePlan(PlanInfo planInfo) {
        applyPlanInfo(planInfo);
    }

    /**
     * 应用PlanInfo
     */
    private void applyPlanInfo(PlanInfo planInfo) {
        //修改数据和页面显示
        parentName = planInfo.getParentName();
        // Overwrites the values taken from the intent, so later clicks and loads use the plan's
        // book, unit and id.
        resourceName = planInfo.getPlanName();
        parentId = planInfo.getParentID();
        planId = planInfo.getID();
        resourceId = planInfo.getResourceID();
        wordCount = planInfo.getWordCount();
        cate = planInfo.getCate();

        loadUserInfo();
    }

    @Override
    public void showProgress(int wordCount) {
        eventWordCount = wordCount;
    }

    /**
     * 接收外部传入的PlanInfo
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventBusPlanInfo(EventBusStudyPlanInfo planInfo) {
        // The sticky event is removed at once so it is handled only once and is not delivered
        // again to a later registration.
        EventBus.getDefault().removeStickyEvent(planInfo);
        eventWordCount = planInfo.getWordCount();
        // A default unit plan is created for the event's resource, and the count and name are
        // loaded with that same resource id rather than parentId.
        presenter.createDefaultUnitPlan(cachedValue, planInfo.getResourceID(), WordUtils.TYPE_LEARN);
        presenter.loadBookWordCount(planInfo.getResourceID());
        presenter.loadBookParentName(planInfo.getResourceID());

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UpdatePlanMain updatePlanMain = new UpdatePlanMain();
        updatePlanMain.type = type;
        // The event is sticky, so a subscriber that registers after this screen closes still
        // receives which plan type to refresh.
        EventBus.getDefault().postSticky(updatePlanMain);
    }
}
