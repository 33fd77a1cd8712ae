/*
 * Word home screen: it binds the views, attaches three presenters, then in onLoadComplete starts
 * the database setup through the plan presenter and shows a loading state. setPlanSelectable
 * receives the database result, stops loading, loads the recite and learn plans for a logged-in
 * user and starts the cloud version check. Plans come back through showSelectedPlan (learn card)
 * and confirmPlan (recite card, drawn by loadUserInfo). Sticky EventBus events for recite-plan
 * changes, plan updates and login refresh these cards and start record sync. The recite button
 * asks for the plan status, and showWordCount routes its answer to one of three screens.
 */
package com.gardavio.eng100.word.pro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.DictionaryInfo;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.RecitePlanInfo;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.presenter.PlanSelectPresenter;
import com.gardavio.eng100.word.pro.presenter.SyncPresenter;
import com.gardavio.eng100.word.pro.presenter.WordRecordPresenter;
import com.gardavio.eng100.word.pro.view.PlanSelectView;
import com.gardavio.eng100.word.pro.view.WordDetailView;
import com.gardavio.eng100.word.pro.view.WordSettingsView;

import java.util.List;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单词-首页
 */
public class WordMainActivity extends BaseActivity implements WordDetailView, WordSettingsView, PlanSelectView
{
    private ConstraintLayout toolbarLayout;// 导航栏
    private AppCompatImageView toolbarBackImage;// 返回图标
    private View toolbarLine;// 底部线条
    private ImageView bannerImage;// 顶部横幅图片

    private ConstraintLayout studyCardLayout;// 学习卡片
    private ImageView bookImage;// 背诵书籍图片
    private ConstraintLayout reciteCardLayout;// 背诵卡片
    private ConstraintLayout reciteTopLayout;// 背诵顶部布局
    private ImageView reciteClickImage;// 点击提示符
    private ConstraintLayout bookIconLayout;// 书籍图标
    private ConstraintLayout lettersIconLayout;// 字母图标
    private ConstraintLayout studyBookIconLayout;// 学习书籍图标

    private TextView lettersTitleText;// 字母标题
    private TextView lettersSubTitleText;// 字母副标题
    private TextView bookTitleText;// 书籍标题
    private TextView studyBookTitleText;// 学习书籍标题

    private ImageView studyBookImage;// 学习书籍图片
    private TextView studyResourceText;// 学习资源
    private ProgressBar studyProgressBar;// 学习进度条
    private ProgressBar reciteProgressBar;// 背诵进度条
    private TextView studyProgressText;// 学习进度
    private TextView studyScheduleText;// 学习计划
    private TextView reciteResourceText;// 背诵资源
    private TextView reciteFinishSlashText;// 斜线
    private TextView reciteFinishCountTitle;// 完成背诵标题
    private TextView reciteFinishCountText;// 完成背诵
    private TextView reciteWordCountText;// 背诵总数
    private TextView wordProgressText;// 单词进度
    private TextView wordScheduleText;// 单词计划
    private TextView wordLineText;// 横线
    private Button reciteButton;// 背诵按钮（开始、继续）

    private ConstraintLayout toolbarBackLayout;
    private ConstraintLayout toolbarRightLayout;
    private ConstraintLayout containerLayout;
    private ImageView starImage;

    private PlanSelectPresenter studyPresenter;
    private WordRecordPresenter recitePresenter;
    private SyncPresenter wordPresenter;
    /**
     * Released in onDestroy if it is set and not already disposed.
     */
    private Disposable disposable;

    /**
     * Both plans stay null until a presenter delivers them; while studyPlan is null the learn card
     * ignores clicks, and while recitePlan is null loadUserInfo shows the placeholder recite card.
     */
    private PlanInfo studyPlan = null;
    private PlanInfo recitePlan = null;

    /**
     * 初始化数据
     */
    @Override
    protected void initPresenter() {
        // Each presenter is attached to this view: the plan presenter handles database setup and
        // plan loading, the record presenter handles the recite status check, and the sync
        // presenter handles record sync and the update check.
        studyPresenter = new PlanSelectPresenter(this);
        attachPresenter(studyPresenter, this);

        recitePresenter = new WordRecordPresenter(this);
         attachPresenter(recitePresenter, this);

        wordPresenter = new SyncPresenter(activity);
         attachPresenter(wordPresenter, this);
    }

    /**
     * 初始化布局
     */
    @Override
    protected void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        toolbarBackImage = findViewById(R.id.toolbarImageBack);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        bannerImage = findViewById(R.id.bannerWord);
        studyCardLayout = findViewById(R.id.studyCardView);
        bookImage = findViewById(R.id.imageBook);
        reciteCardLayout = findViewById(R.id.reciteCardView);
        reciteTopLayout = findViewById(R.id.rlReciteTop);
        reciteClickImage = findViewById(R.id.imageReciteClick);
        bookIconLayout = findViewById(R.id.consBookImageIcon);
        lettersIconLayout = findViewById(R.id.consLettersImageIcon);
        studyBookIconLayout = findViewById(R.id.consStudyBookImageIcon);
        lettersTitleText = findViewById(R.id.tvLettersImageTitle);
        lettersSubTitleText = findViewById(R.id.tvLettersImageSubTitle);
        bookTitleText = findViewById(R.id.tvBookImageTitle);
        studyBookTitleText = findViewById(R.id.tvStudyBookImageTitle);
        studyBookImage = findViewById(R.id.imageStudyBook);
        studyResourceText = findViewById(R.id.tvStudyResource);
        studyProgressBar = findViewById(R.id.studyProgressBar);
        reciteProgressBar = findViewById(R.id.reciteProgressBar);
        studyProgressText = findViewById(R.id.tvStudyWordProgress);
        studyScheduleText = findViewById(R.id.tvStudyWordSchedule);
        findViewById(R.id.btnReciteWords).setOnClickListener(this);
        reciteResourceText = findViewById(R.id.tvReciteResource);
        reciteFinishSlashText = findViewById(R.id.tvReciteFinishSlash);
        reciteFinishCountTitle = findViewById(R.id.tvReciteFinishWordCountTitle);
        reciteFinishCountText = findViewById(R.id.tvReciteFinishWordCount);
        reciteWordCountText = findViewById(R.id.tvReciteWordCount);
        wordProgressText = findViewById(R.id.tvWordProgress);
        wordScheduleText = findViewById(R.id.tvWordSchedule);
        wordLineText = findViewById(R.id.tvWordline);
        reciteButton = findViewById(R.id.btnReciteWords);
        toolbarBackLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarRightLayout = findViewById(R.id.cons_toolbar_Right);
        containerLayout = findViewById(R.id.consContainer);
        starImage = findViewById(R.id.imageStar);
        findViewById(R.id.consWordPay).setOnClickListener(this);// 优品
        toolbarBackLayout.setOnClickListener(this);// 左上角 返回键
        //学习卡片
        studyCardLayout.setOnClickListener(this);
        //背词顶部卡片
        findViewById(R.id.rlReciteTop).setOnClickListener(this);
        //查单词
        ((EditText) findViewById(R.id.editLikeWord)).setOnClickListener(this);
        //快速设置
        findViewById(R.id.llWordSettings).setOnClickListener(this);
        //下载音频
        findViewById(R.id.llDownloadAudio).setOnClickListener(this);

        // 快捷操作：笔记、收藏、错词
        findViewById(R.id.consWordNote).setOnClickListener(this);
        findViewById(R.id.consWordCollect).setOnClickListener(this);
        findViewById(R.id.consWrongWord).setOnClickListener(this);

        //快速设置
        findViewById(R.id.consWordSettings).setOnClickListener(this);
    }

    /**
     * Switches the recite card between full details and a placeholder. When hidden, the whole card
     * takes this activity as click listener, so a tap opens WordsResActivity through onClick. When
     * shown, that listener is removed and only the top bar and the button respond. INVISIBLE keeps
     * each view's layout space, so the card keeps its size in both states. The book and letters
     * icons are only hidden here; loadUserInfo chooses which one to show again.
     */
    private void setReciteSectionVisible(boolean visible)
    {
        if (visible)
        {
            reciteClickImage.setVisibility(View.GONE);
            reciteCardLayout.setOnClickListener(null);
            reciteTopLayout.setVisibility(View.VISIBLE);
            bookImage.setVisibility(View.VISIBLE);
            reciteResourceText.setVisibility(View.VISIBLE);
            reciteProgressBar.setVisibility(View.VISIBLE);
            reciteFinishCountTitle.setVisibility(View.VISIBLE);
            reciteFinishCountText.setVisibility(View.VISIBLE);
            reciteFinishSlashText.setVisibility(View.VISIBLE);
            reciteWordCountText.setVisibility(View.VISIBLE);
            starImage.setVisibility(View.VISIBLE);
            wordProgressText.setVisibility(View.VISIBLE);
            wordLineText.setVisibility(View.VISIBLE);
            wordScheduleText.setVisibility(View.VISIBLE);
            reciteButton.setVisibility(View.VISIBLE);
        }
        else
        {
            reciteClickImage.setVisibility(View.VISIBLE);
            reciteCardLayout.setOnClickListener(this);
            reciteTopLayout.setVisibility(View.INVISIBLE);
            bookImage.setVisibility(View.INVISIBLE);
            reciteResourceText.setVisibility(View.INVISIBLE);
            reciteProgressBar.setVisibility(View.INVISIBLE);
            reciteFinishCountTitle.setVisibility(View.INVISIBLE);
            reciteFinishCountText.setVisibility(View.INVISIBLE);
            reciteFinishSlashText.setVisibility(View.INVISIBLE);
            reciteWordCountText.setVisibility(View.INVISIBLE);
            starImage.setVisibility(View.INVISIBLE);
            wordProgressText.setVisibility(View.INVISIBLE);
            wordLineText.setVisibility(View.INVISIBLE);
            wordScheduleText.setVisibility(View.INVISIBLE);
            reciteButton.setVisibility(View.INVISIBLE);

            bookIconLayout.setVisibility(View.GONE);
            lettersIconLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLoadData()
    {

    }

    @SuppressLint("CheckResult")
    @Override
    protected void onLoadComplete()
    {
        // 未登录时隐藏背诵信息
        if (defaultValue.equals(cachedValue))
        {
             setReciteSectionVisible(false);
        }
        // userId must be read before the sync, update-check and dialog calls that pass it.
        userId= AppUtils.getUserId();

        enablePush();
        studyPresenter.initDatabase(context);
        studyPresenter.fetchBookInfo(cachedValue, userId);
        // The loading state stays until setPlanSelectable, which takes the database result, calls
        // stopLoading.
        startLoading();
    }

    @Override
    protected void initEvents()
    {
        // White back icon on a transparent toolbar and status bar with light status-bar text, so
        // the toolbar sits over the banner.
        toolbarBackImage.setImageResource(R.drawable.vector_drawable_white_back);
        toolbarLayout.setBackgroundColor(AndroidUtils.getColor(R.color.translate));
        immersionBar.titleBar(toolbarLayout).statusBarColor(R.color.translate).statusBarDarkFont(false).flymeOSStatusBarFontColor(R.color.white).init();

        toolbarRightLayout.setVisibility(View.GONE);
        toolbarBackLayout.setVisibility(View.VISIBLE);
        toolbarLine.setVisibility(View.GONE);
    }

    @Override
    protected void initPresenters()
    {

    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_word_main;
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        int id = v.getId();
        // The back check comes before the login check, so back still works for a logged-out user;
        // any other click while logged out opens the login screen, passing this screen's simple
        // class name as "toPageName".
        if (id == R.id.cons_toolbar_Back)
        {
            onBackPressed();
        }
        else if (defaultValue.equals(cachedValue))
        {
            //未登录时 跳转登录页
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("toPageName", context.getClass().getSimpleName());
            startActivity(intent);
        }
        else if (id == R.id.llWordSettings)//  快速设置
        {
            startActivityAndFinish(WordSettingsActivity.class, true);
        }
        else if (id == R.id.llDownloadAudio)// 下载音频
        {
            startActivity(new Intent(this, DownloadAudioActivity.class));
        }
        else if (id == R.id.editLikeWord)// 查单词
        {
            startActivity(new Intent(this,QueryWordActivity.class));
        }
        else if (id == R.id.reciteCardView)//背词卡片
        {
            Intent intent = new Intent(this, WordsResActivity.class);
            intent.putExtra("type", WordUtils.TYPE_RECITE);
            intent.putExtra("from", 1);
            startActivity(intent);
        }
        else if (id == R.id.rlReciteTop)// 背词顶部卡片
        {
            Intent intent = new Intent(this, WordsPlanActivity.class);
            intent.putExtra("type", WordUtils.TYPE_RECITE);
            startActivity(intent);
        }
        else if (id == R.id.consWordPay)
        {
            startActivityAndFinish(PayWordsActivity.class, true);
        }
        else if (id == R.id.btnReciteWords)
        {
            // The status result does not come back here; it arrives in showWordCount, which picks
            // the next screen.
            recitePresenter.loadPlanStatus(cachedValue, recitePlan.getID());
        }
        else if (id == R.id.studyCardView)// 学习 卡片
        {
            // A tap before showSelectedPlan has stored a plan does nothing; otherwise the plan's
            // identity and names are passed as extras to the learn plan screen.
            if (studyPlan != null)
            {
                Intent intent = new Intent(this, PlanMainActivity.class);
                intent.putExtra("type", WordUtils.TYPE_LEARN);
                intent.putExtra("cate", studyPlan.getCate());
                intent.putExtra("wordcount", studyPlan.getWordCount());
                intent.putExtra("planid", studyPlan.getID());
                intent.putExtra("resourceid", studyPlan.getResourceID());
                intent.putExtra("parentid", studyPlan.getParentID());
                intent.putExtra("name", studyPlan.getPlanName());
                intent.putExtra("parentname", studyPlan.getParentName());
                startActivity(intent);
            }
        }
        else if (id == R.id.consWordNote)//笔记 模块
        {
            startActivity(new Intent(this, NotesActivity.class));
        }
        else if (id == R.id.consWordCollect)//收藏 模块
        {
            startActivity(new Intent(this, WordCollectActivity.class));
        }
        else if (id == R.id.consWrongWord)//单词错误 模块
        {
            startActivity(new Intent(this, WrongAnswerActivity.class));
        }
        else if (id == R.id.consWordSettings)
        {
            startActivityAndFinish(PayWordsActivity.class, true);
        }
    }

    /**
     * Removing the sticky event first stops it from being delivered again on the next
     * registration. The fields are copied into the existing recitePlan; while it is null only the
     * records are synced.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateRecitePlan(RecitePlanInfo info)
    {
        EventBus.getDefault().removeStickyEvent(info);
        if (recitePlan == null)
        {
            wordPresenter.syncRecords(cachedValue, userId);
            return;
        }
        // 教材改变时更新背诵计划
        recitePlan.setType(info.getType());
        recitePlan.setUCode(info.getUCode());
        recitePlan.setVersion(info.getVersion());
        recitePlan.setResourceID(info.getResourceID());
        recitePlan.setRemainNum(info.getRemainNum());
        recitePlan.setModifyDate(info.getModifyDate());
        recitePlan.setIsTop(info.getIsTop());
        recitePlan.setFinishDay(info.getFinishDay());
        recitePlan.setDayNum(info.getDayNum());
        recitePlan.setID(info.getID());
        recitePlan.setCate(info.getCate());
        recitePlan.setPlanName(info.getPlanName());
        recitePlan.setParentName(info.getParentName());
        recitePlan.setWordCount(info.getWordCount());
        recitePlan.setIsFinish(info.getIsFinish());
        recitePlan.setEveryNum(info.getEveryNum());
        recitePlan.setCreateDate(info.getCreateDate());

        loadUserInfo();

        wordPresenter.syncRecords(cachedValue, userId);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventBusUpdateStudyPlan(UpdatePlanMain info)
    {
        EventBus.getDefault().removeStickyEvent(info);
        // Only the plan type named by the event is reloaded; for any other type value only the
        // record sync below runs.
        if (info.type == WordUtils.TYPE_LEARN)
        {
            studyPresenter.loadStudyPlan(cachedValue, WordUtils.TYPE_LEARN);
        }
        else if (info.type == WordUtils.TYPE_RECITE)
        {
            studyPresenter.loadStudyPlan(cachedValue, WordUtils.TYPE_RECITE);
        }
        // Sync runs after every event, whatever its type.
        wordPresenter.syncRecords(cachedValue, userId);
    }

    @Override
    public void showSelectedPlan(PlanInfo plan)
    {
        // 学习 书籍 信息
        studyPlan = plan;
        // 1 tv文本内容
        String name = plan.getPlanName();
        String parentTitle = plan.getParentName();
        int parentID = plan.getParentID();
        int everyDay = plan.getEveryNum();
        int finishDay = plan.getFinishDay();
        int dayNum = plan.getDayNum();
        // 2  文本设置
        studyResourceText.setText(parentTitle.concat(" - ").concat(name));

        // The bar counts days: with dayNum 30 and finishDay 12 it shows 12 of 30, and the two
        // texts show "12" and "30".
        studyProgressBar.setMax(dayNum);
        studyProgressBar.setProgress(finishDay);

        studyProgressText.setText(String.valueOf(finishDay));
        studyScheduleText.setText(String.valueOf(dayNum));
        // 3 书籍内容
        studyBookTitleText.setText(parentTitle);
        // The learn card cover is chosen by the plan's parent ID.
        studyBookImage.setImageDrawable(AndroidUtils.getDrawable(WordUtils.getWordDrawable(parentID)));
    }

    @Override
    public void confirmPlan(PlanInfo plan)
    { // 背词 书籍 信息
        // Storing the plan before loadUserInfo matters, because loadUserInfo draws from the field
        // and shows the placeholder while it is null.
        recitePlan = plan;
        loadUserInfo();
    }

    /**
     * 主页 初始化数据库
     * @param state 数据库状态
     */
    @Override
    public void setPlanSelectable(boolean state)
    {
        // 停止加载
        stopLoading();
        // A failed setup only shows a toast, with no plan load and no update check. On success the
        // plans load only when logged in, but the update check runs either way.
        if (state)
        {
            // 已登录时加载计划
            if (!defaultValue.equals(cachedValue))
            {
                studyPresenter.loadStudyPlan(cachedValue, WordUtils.TYPE_RECITE);
                studyPresenter.loadStudyPlan(cachedValue, WordUtils.TYPE_LEARN);
            }
            //检查云端 版本是否 更新
            wordPresenter.checkUpdate(cachedValue,userId);
        }
        else
        {
            // 数据库创建失败
            ToastUtils.showShortToast("数据库安装失败！");
        }
    }

    /**
     * 字典
     * @param dictionary
     */
    @Override
    public void showSelectedDictionary(DictionaryInfo dictionary)
    {
        String bookCode = dictionary.getBookCode();
        String payFlag = dictionary.getIsPay();
    }

    /**
     * Draws the recite card from recitePlan, or the placeholder when it is null. The card itself
     * is made visible in both cases.
     */
    private void loadUserInfo()
    {
        if (recitePlan != null)
        {
            setReciteSectionVisible(true);
            String name = recitePlan.getPlanName();
            String parentName = recitePlan.getParentName();
            int finishDay = recitePlan.getFinishDay();
            int dayNum = recitePlan.getDayNum();
            int remainNum = recitePlan.getRemainNum();
            int wordCount = recitePlan.getWordCount();
            // The resource ID, not the parent ID, selects the cover image for book plans.
            int parentID = recitePlan.getResourceID();

            //1 教材信息 2 背单词进度 3 背单词总数
            reciteResourceText.setText(parentName.concat(" - ").concat(name));

            reciteProgressBar.setMax(dayNum);// 天数
            reciteProgressBar.setProgress(finishDay);// 已背 天数 第几天

            // Words done is the total minus the remainder: wordCount 500 with remainNum 120 shows
            // 380 of 500.
            reciteFinishCountText.setText(String.valueOf(wordCount-remainNum));// 已背 单词数量
            reciteWordCountText.setText(String.valueOf(wordCount));//总词 单词数量

            wordProgressText.setText(String.valueOf(finishDay));
            wordScheduleText.setText(String.valueOf(dayNum));
            int cate = recitePlan.getCate();// 类型：书籍、字母、特殊
            // The category picks the icon: book plans show the book icon with the plan name,
            // letter plans show the letters icon titled "字母", and special plans show the letters
            // icon with the trimmed parent name. Any other category leaves both icons as they
            // were.
            if (cate == WordUtils.CATE_BOOK)
            {
                bookIconLayout.setVisibility(View.VISIBLE);
                lettersIconLayout.setVisibility(View.GONE);

                bookTitleText.setText(name);
                bookImage.setImageDrawable(AndroidUtils.getDrawable(WordUtils.getWordDrawable(parentID)));
            }
            else if (cate == WordUtils.CATE_LETTER)
            {
                bookIconLayout.setVisibility(View.GONE);
                lettersIconLayout.setVisibility(View.VISIBLE);

                lettersTitleText.setVisibility(View.VISIBLE);
                lettersSubTitleText.setVisibility(View.GONE);
                lettersTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                lettersTitleText.setText("字母");

                bookImage.setImageDrawable(AndroidUtils.getDrawable(WordUtils.getLettersDrawable()));
            }
            else if (cate == WordUtils.CATE_SPECIAL)
            {
                bookIconLayout.setVisibility(View.GONE);
                lettersIconLayout.setVisibility(View.VISIBLE);

                lettersSubTitleText.setVisibility(View.GONE);
                lettersTitleText.setVisibility(View.VISIBLE);
                lettersTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                lettersTitleText.setText(parentName.trim());

                bookImage.setImageDrawable(AndroidUtils.getDrawable(WordUtils.getLettersDrawable()));
            }
        }
        else
        {
            setReciteSectionVisible(false);
        }
        reciteCardLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setAutoPlay(boolean playState)
    {

    }

    @Override
    public void setShowTranslation(boolean state)
    {

    }

    @Override
    public void showWordError(String wordCode)
    {

    }

    @Override
    public void showNote(NoteRecord note)
    {

    }

    @Override
    public void showSettings(UserWordSettingsInfo settings)
    {

    }

    @Override
    public void showWordCount(int wordCount)
    {
        // The count chooses the next screen: 2 opens the recite plan screen, 0 opens
        // WordPerformActivity, 1 opens WordTestActivity, and any other value does nothing. The
        // last two pass the current recite plan ID.
        if (wordCount == 2)
        {
            Intent intent = new Intent(this, WordsPlanActivity.class);
            intent.putExtra("type", WordUtils.TYPE_RECITE);
            startActivity(intent);
            return;
        }

        if (wordCount == 0)
        {   //拼写模式
            Intent intent = new Intent(this, WordPerformActivity.class);
            intent.putExtra("type", WordUtils.TYPE_RECITE);
            intent.putExtra("planid", recitePlan.getID());
            startActivity(intent);
            return;
        }

        if (wordCount == 1)
        {   // 测试模式
            Intent intent = new Intent(this, WordTestActivity.class);
            intent.putExtra("type", WordUtils.TYPE_RECITE);
            intent.putExtra("planid", recitePlan.getID());
            startActivity(intent);
        }
    }

    @Override
    public void setFavorite(boolean state, int position)
    {

    }

    @Override
    public void showWords(List<Word> words)
    {

    }

    @Override
    public void setCollected(Boolean state, int position)
    {

    }

    @Override
    public void setShuffle(boolean state)
    {

    }

    @Override
    public void setKnown(boolean state, int position)
    {

    }

    @Override
    public void showTests(List<WordTest> tests)
    {

    }

    @Override
    public void setMastered(Boolean state, int position)
    {

    }

    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventAllMain(EventBusType o)
    {
        super.onEventAllMain(o);
        // After login, if the SHOW_WORD_SPLASH preference is true, this screen is replaced by the
        // splash screen and finished. Otherwise both plans are reloaded, recite first and then
        // learn.
        if (o == EventBusType.LGOIN)
        {
            if (SpUtils.getBoolean(PrefKeys.PREF_NAME, PrefKeys.SHOW_WORD_SPLASH, false))
            {
                startActivity(new Intent(this, WordSplashActivity.class));
                finish();
            }
            else
            {
                studyPresenter.loadStudyPlan(cachedValue, WordUtils.TYPE_RECITE);
                studyPresenter.loadStudyPlan(cachedValue, WordUtils.TYPE_LEARN);
            }
        }
    }

    @Override
    public void showLoading()
    {
        startLoading();
    }

    @Override
    public void hideLoading()
    {
        stopLoading();
    }

    @Override
    public void onRetry()
    {

    }

    @Override
    public void showTitle(String title)
    {
        LevelLogger.info("" + title);
    }

    @Override
    public void showHint(String hint)
    {

    }

    @Override
    public void showToast(String toast)
    {

    }

    @Override
    public void showMessage(String version, String title)
    {
        // The dialog gets userId as its save path and cachedValue as its user code; the second
        // argument, named title, is passed on as the download URL.
        UpdateWordSQLiteDialog dialog = new UpdateWordSQLiteDialog(context);
        dialog.setSavePath(userId);
        dialog.setUserCode(cachedValue);
        dialog.setVersion(version);
        dialog.setDownloadUrl(title);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dispose before super.onDestroy so the subscription is released while the activity still
        // exists.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        super.onDestroy();
    }
}
