/*
 * Fragment that lists word books and sends a tapped book on to the next planning screen. initOnce
 * reads "type" and "from" from the arguments and sets up a vertical list. onLoadComplete asks
 * WordResourcePresenter for the category list using cachedValue, 2 and type, and showResourceList
 * binds the result and fades the container in. Tapping a book already in a plan only shows a
 * message. Otherwise type and from decide whether a sticky study-plan event is posted for
 * PlanMainActivity or the book's details are passed as extras to PlanSettingsNewActivity.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.utils.FadeUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.WordResourceInfo;
import com.gardavio.eng100.word.bean.event.EventBusStudyPlanInfo;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.adapter.BooksAdapter;
import com.gardavio.eng100.word.pro.adapter.listener.ItemClickListener;
import com.gardavio.eng100.word.pro.presenter.WordResourcePresenter;
import com.gardavio.eng100.word.pro.view.WordResourceView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BooksFragment extends BaseFragment implements WordResourceView {
    private WordResourcePresenter presenter;
    private RecyclerView recyclerView;
    private int type;
    private int from;
    private ConstraintLayout consContainer;

    @Override
    protected void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        consContainer = (ConstraintLayout) rootView.findViewById(R.id.consContainer);
        // The container starts fully transparent. It stays hidden until showResourceList binds
        // data and fades it in.
        consContainer.setAlpha(0.0f);
    }

    @Override
    protected void onDataLoaded() {
    }

    @Override
    protected void onLoadComplete() {
        LevelLogger.info(className, "当前userCode:" + cachedValue);
        presenter.loadCategoryListWithPlan(cachedValue,2, type);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    /**
     * Keeps the layout manager from being set a second time if initOnce runs again. The argument
     * reads above sit outside this guard, so they are repeated on every call.
     */
    private boolean initialized = false;

    @Override
    protected void initOnce() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 for a missing key. With no arguments at all, type and from both
            // stay 0.
            type = bundle.getInt("type");
            from = bundle.getInt("from");
        }
        if (!initialized) {
            initialized = true;
            LinearLayoutManager manager = new LinearLayoutManager(hostActivity);
            manager.setOrientation(OrientationHelper.VERTICAL);
            manager.setReverseLayout(false);
            recyclerView.setLayoutManager(manager);
        }
    }

    @Override
    protected void initPresenter() {
        presenter = new WordResourcePresenter(hostActivity);
        bindPresenter(presenter, this);
    }

    @Override
    public void showResourceList(final List<WordResourceInfo> wordResourceInfos) {
        LevelLogger.info(className, "wordResourceInfos--size:" + wordResourceInfos.size());
        // Each result builds a new adapter that replaces the previous one. The click listener
        // reads from the same list object the adapter was given.
        final BooksAdapter adapter = new BooksAdapter(wordResourceInfos);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // position indexes wordResourceInfos directly, so the list must keep the adapter's
                // order.
                WordResourceInfo info = wordResourceInfos.get(position);
                // A book already in a plan triggers no navigation, only the "计划中已经存在" message.
                if (info.isPerform()) {
                    showMessage(null, "计划中已经存在");
                } else {
                    final int id = info.getID();
                    int wordCount = info.getWordCount();
                    int cate = info.getCate();
                    String name = info.getName();
                    String parentName = info.getParentName();
                    int parentId = info.getParentID();
                    // A tap reaches PlanMainActivity only when from is 3 and type equals
                    // TYPE_LEARN. Failing that, it reaches PlanSettingsNewActivity only when type
                    // equals TYPE_RECITE. Any other combination does nothing. For example, from 1
                    // with TYPE_LEARN does nothing.
                    if (from == 3 && type == WordUtils.TYPE_LEARN) {
                        //计划中添加
                        Intent intent = new Intent(hostActivity, PlanMainActivity.class);
                        EventBusStudyPlanInfo temp = new EventBusStudyPlanInfo();
                        temp.setParentName(parentName);
                        temp.setResourceID(id);
                        temp.setWordCount(wordCount);
                        // A sticky post is kept by EventBus, so a subscriber that registers later
                        // still receives the latest study-plan event.
                        EventBus.getDefault().postSticky(temp);
                        startActivity(intent);
                        // Finishing the host removes this book list from the back stack, so Back
                        // does not return to it.
                        hostActivity.finish();
                    } else if (type == WordUtils.TYPE_RECITE) {
                        // The recite path keeps the host open and passes everything as extras,
                        // with status fixed at 0 and from and type forwarded unchanged.
                        Intent intent = new Intent(hostActivity, PlanSettingsNewActivity.class);
                        intent.putExtra("resourceid",id);
                        intent.putExtra("wordcount",wordCount);
                        intent.putExtra("cate",cate);
                        intent.putExtra("name",name);
                        intent.putExtra("parentname",parentName);
                        intent.putExtra("status",0);
                        intent.putExtra("from",from);
                        intent.putExtra("type",type);
                        startActivity(intent);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        FadeUtils.fadeIn(consContainer);
    }
}
