/*
 * Displays a study-word screen: a toolbar with a visible back control, titled for word study,
 * above a four-column grid driven by StudyWordAdapter. It has no presenter or data loading of its
 * own, and the adapter is created without data. The back control returns to the previous screen.
 */
package com.gardavio.eng100.word.pro;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.view.GridSpacingItemDecoration;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.pro.adapter.StudyWordAdapter;

public class StudyWordListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView titleText;
    private ConstraintLayout toolbarBack;

    @Override
    protected void onInitPresenter() {

    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.toolbarTitle);
        toolbarBack = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // The back control is routed to this activity's onClick, which handles it by id.
        toolbarBack.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
        toolbarBack.setVisibility(View.VISIBLE);
        titleText.setText("学单词");
        // The column count is shared by the layout manager and the spacing decoration, so the gaps
        // line up with the four columns.
        int spanCount = 4;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, AndroidUtils.getDimensionPixelSize(R.dimen.x10), true));
        StudyWordAdapter adapter = new StudyWordAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_toolbar_recyclerview;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }
}
