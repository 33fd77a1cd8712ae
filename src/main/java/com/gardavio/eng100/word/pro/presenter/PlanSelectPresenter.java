/*
 * Chooses the active study plan for PlanSelectView and prepares the local word database.
 * loadStudyPlan returns the first plan flagged top; failing that, it creates the default learn
 * plan for the user's book version or promotes the first recite plan after sorting. Its observer
 * sends the result to showSelectedPlan or confirmPlan according to planType. initDatabase finishes
 * SQLiteManager setup before setPlanSelectable is called, and fetchBookInfo refreshes dictionary
 * info from the server when connected, storing the pay flag and book code locally before showing
 * it.
 */
package com.gardavio.eng100.word.pro.presenter;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.db.LocalDataUpdater;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.word.bean.DictionaryInfo;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.data.PlanSQLiteQuery;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.data.SQLite;
import com.gardavio.eng100.word.data.SQLiteManager;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.api.UserInfoApi;
import com.gardavio.eng100.word.pro.view.PlanSelectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlanSelectPresenter extends ActivityPresenter<PlanSelectView> {

    private final UserInfoApi dictionaryApi = new UserInfoApi();

    public PlanSelectPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * 查询学习计划
     */
    public void loadStudyPlan(final String uCode, final int planType) {

        // bookType is read first because the default learn plan depends on the user's book
        // version.
        RxHelper.subscribeActivitySimple(emitter -> {
            int bookType = Properties.queryUserBookVersionSettings(uCode);
            //查询未完成学习计划
            List<PlanInfo> plans = Properties.queryStudyPlan(uCode, planType);
            //待复习计划
            List<PlanInfo> recitePlans = new ArrayList<>();

            if (plans != null && plans.size() > 0) {
                // The first plan of either type flagged WORD_TOP is emitted and the search ends;
                // recite plans that are not top are kept as fallbacks.
                for (PlanInfo plan : plans) {
                    int isTop = plan.getIsTop();
                    int type = plan.getType();
                    if (type == WordUtils.TYPE_LEARN && isTop == WordUtils.WORD_TOP) {
                        emitter.onNext(plan);
                        return;
                    } else if (type == WordUtils.TYPE_RECITE && isTop == WordUtils.WORD_TOP) {
                        emitter.onNext(plan);
                        return;
                    } else if (type == WordUtils.TYPE_RECITE) {
                        //将待复习计划取出
                        recitePlans.add(plan);
                    }
                }
            }
            if (planType == WordUtils.TYPE_LEARN) {
                //未查询到学习计划时
                PlanInfo info = PlanSQLiteQuery.queryDefaultStudyPlan(uCode, bookType, WordUtils.TYPE_LEARN);
                Properties.updateOrInsertStudyPlan(uCode, info);
                emitter.onNext(info);
            } else if (planType == WordUtils.TYPE_RECITE) {
                //存在待复习计划时,选择排序最小的计划
                if (recitePlans.size() > 0) {
                    // PlanInfo's own ordering decides which recite plan comes first; that plan
                    // gets isTop 1 and is saved before it is emitted.
                    Collections.sort(recitePlans);
                    PlanInfo planInfo = recitePlans.get(0);
                    planInfo.setIsTop(1);
                    Properties.updateOrInsertStudyPlan(uCode, planInfo);
                    emitter.onNext(planInfo);
                } else {
                    // Completing without a value when no recite plan exists makes the observer
                    // call confirmPlan(null).
                    emitter.onComplete();
                }
            }
        }, new ProgressObserver() {

            @Override
            public void onNext(Object o) {
                onPlan((PlanInfo) o);
            }

            // A learn plan is offered through showSelectedPlan, while a recite plan goes straight
            // to confirmPlan.
            public void onPlan(PlanInfo plan) {
                if (PlanSelectPresenter.this.getView() != null) {
                    if (planType == WordUtils.TYPE_LEARN) {
                        PlanSelectPresenter.this.getView().showSelectedPlan(plan);
                    } else if (planType == WordUtils.TYPE_RECITE) {
                        PlanSelectPresenter.this.getView().confirmPlan(plan);
                    }
                }
            }

            @Override
            public void onComplete() {
                // Only recite requests react to completion, because only that path completes
                // without emitting.
                if (PlanSelectPresenter.this.getView() != null && planType == WordUtils.TYPE_RECITE) {
                    PlanSelectPresenter.this.getView().confirmPlan(null);
                }
            }
        },getActivity());

    }

    /**
     * 初始化数据资源
     */
    public void initDatabase(final Context context) {

        RxHelper.subscribeActivityUntilDestroy(e -> {
            SQLiteManager manager = SQLiteManager.getManager(context);
            // The manager is initialised from the asset path into the file db_path + db_name; true
            // is emitted only after init returns, so the view becomes selectable only once setup
            // has finished.
            manager.init(SQLite.db_assert_path, SQLite.db_path.concat(SQLite.db_name));
            e.onNext(true);
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onDatabaseReady((Boolean) o);
            }

            public void onDatabaseReady(Boolean aBoolean) {
                // ProgressObserver's own onNext runs before the view is updated.
                super.onNext(aBoolean);
                if (PlanSelectPresenter.this.getView() != null) {
                    PlanSelectPresenter.this.getView().setPlanSelectable(aBoolean);
                }
            }
        },getActivity());
    }

    public void fetchBookInfo(String uCode,String productCode){
        // Without a connection the request is skipped silently and nothing is shown.
        if (!NetworkUtils.isNetworkConnected()){
            return;
        }
        // productCode is sent as the book code.
        requestBookInfo(uCode,productCode);
    }

    private void requestBookInfo(final String uCode,final String bookCode){
        dictionaryApi.getDictionaryInfo(getTitle(), uCode, bookCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonHelper.fromJson(response.body(),BaseInfo.class);
                // Only response code "0000" is handled; any other code leaves local data and the
                // view unchanged.
                if ("0000".equals(baseInfo.getCode())){
                    DictionaryInfo dictionaryInfo = JsonHelper.fromJson(baseInfo.getData(),DictionaryInfo.class);
                    String payWordFlag = dictionaryInfo.getIsPay();
                    String newBookCode = dictionaryInfo.getBookCode();
                    // The pay flag and the book code returned by the server are stored for uCode
                    // before the view is updated.
                    LocalDataUpdater localDataUpdater = new LocalDataUpdater(PlanSelectPresenter.this.getActivity());
                    localDataUpdater.setPayWordFlag(uCode,payWordFlag);
                    localDataUpdater.setBookCode(uCode,newBookCode);
                    if (PlanSelectPresenter.this.getView()!=null){
                        PlanSelectPresenter.this.getView().showSelectedDictionary(dictionaryInfo);
                    }
                }
            }
        });
    }
}
