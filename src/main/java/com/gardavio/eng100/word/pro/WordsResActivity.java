/*
 * Builds a plan-creation screen of swipeable fragment pages, configured by the "type" and "from"
 * intent extras. A books page is always present. Only in recite mode are letter and special pages
 * added, with a visible radio tab group kept in step with the pager in both directions. In any
 * other mode the pager holds the single books page and the tab group is hidden.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NestMutiRadioGroup;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.adapter.PagerWordsAdapter;

import java.util.ArrayList;
import java.util.List;

public class WordsResActivity extends BaseActivity {

    private TextView                titleText;
    private ConstraintLayout        backLayout;
    private NestMutiRadioGroup      tabGroup;
    private ViewPager               viewPager;
    private AppCompatRadioButton    bookTab;
    private AppCompatRadioButton    letterTab;
    private AppCompatRadioButton    specialTab;

    /**
     * Read from the "type" extra, defaulting to WordUtils.TYPE_LEARN. Only the value
     * WordUtils.TYPE_RECITE adds the letter and special pages.
     */
    private int                     type;
    /**
     * Read from the "from" extra, defaulting to 1. It is not used here, only forwarded to every
     * page's arguments.
     */
    private int                     from;

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.toolbarTitle);
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        tabGroup = (NestMutiRadioGroup) findViewById(R.id.rgTabs);
        viewPager = (ViewPager) findViewById(R.id.tabsViewPager);

        // Taps on the back area reach this activity's onClick, which calls onBackPressed.
        backLayout.setOnClickListener(this);

        bookTab = (AppCompatRadioButton) findViewById(R.id.tabBook);
        letterTab = (AppCompatRadioButton) findViewById(R.id.tabLetter);
        specialTab = (AppCompatRadioButton) findViewById(R.id.tabSpecial);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", WordUtils.TYPE_LEARN);
        from = intent.getIntExtra("from", 1);
        backLayout.setVisibility(View.VISIBLE);
        immersionBar.titleBar(R.id.toolbar).init();
        titleText.setText("创建计划");

        List<Fragment> fragments = new ArrayList<>();

        // One Bundle instance carries "type" and "from" and is handed to every fragment as its
        // arguments.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("from", from);
        BooksFragment booksFragment = new BooksFragment();
        booksFragment.setArguments(bundle);
        // The books page is always added first, so the page order is books 0, letter 1 and special
        // 2. These are the indices setupTabListeners maps to and from the radio buttons.
        fragments.add(booksFragment);
        // Only the recite mode offers the letter and special tabs
        if(type == WordUtils.TYPE_RECITE) {
            LetterFragment letterFragment = new LetterFragment();
            SpecialFragment specialFragment = new SpecialFragment();
            letterFragment.setArguments(bundle);
            specialFragment.setArguments(bundle);
            fragments.add(letterFragment);
            fragments.add(specialFragment);
            // Sync listeners are registered only when there are three pages. With a single page
            // and the tab group gone, there is nothing to keep in step.
            setupTabListeners();
            tabGroup.setVisibility(View.VISIBLE);
        } else {
            tabGroup.setVisibility(View.GONE);

        }
        // The adapter is created after the list is complete, so it sees the final page count: one
        // page, or three in recite mode.
        viewPager.setAdapter(new PagerWordsAdapter(getSupportFragmentManager(), fragments));
    }

    /**
     * Wires a two-way link between the tabs and the pager. Checking a tab selects its page, and
     * swiping to a page checks its tab. When a tab check comes from onPageSelected, the resulting
     * setCurrentItem targets the page that is already shown.
     */
    private void setupTabListeners() {
        tabGroup.setOnCheckedChangeListener(new NestMutiRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(NestMutiRadioGroup group, int checkedId) {
                // Unknown checked ids fall through with no page change.
                if (checkedId == R.id.tabBook) {
                    viewPager.setCurrentItem(0);
                } else if (checkedId == R.id.tabLetter) {
                    viewPager.setCurrentItem(1);
                } else if (checkedId == R.id.tabSpecial) {
                    viewPager.setCurrentItem(2);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only positions 0 to 2 map to a tab. Any other position leaves the checked tab
                // unchanged.
                switch (i) {
                    case 0:
                        bookTab.setChecked(true);
                        break;
                    case 1:
                        letterTab.setChecked(true);
                        break;
                    case 2:
                        specialTab.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_words_resource;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, then the back area is handled here.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }
}
