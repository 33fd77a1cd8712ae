/*
 * Shows a three-page intro pager whose dot indicators follow the visible page, plus a skip control
 * that opens MainActivity and closes this screen. onCreate sets up the status bar, inflates the
 * three page layouts and hands them to NavigationAdapter. It then registers a scroll listener that
 * calls updateDots. The dot views are kept in fields so that listener can restyle them.
 */
package com.gardavio.eng100.listening.pro.splash.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.main.view.MainActivity;
import com.gardavio.eng100.listening.pro.splash.adapter.NavigationAdapter;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends AppCompatActivity {
    private ImmersionBar immersionBar;
    /**
     * Indicator dots for pages 0, 1 and 2. updateDots fills exactly one of them and makes the
     * other two hollow.
     */
    private View firstDot, secondDot, thirdDot;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        initImmersionBar();
        ViewPager viewPager = findViewById(R.id.navigationPager);
        firstDot = findViewById(R.id.dot1);
        secondDot = findViewById(R.id.dot2);
        thirdDot = findViewById(R.id.dot3);
        LinearLayout jump = findViewById(R.id.jump);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The pages are inflated with no parent, so nothing is attached here; the pager receives
        // them only through the adapter.
        ConstraintLayout layout1 = (ConstraintLayout) inflater.inflate(R.layout.layout_navigation_01, null);
        ConstraintLayout layout2 = (ConstraintLayout) inflater.inflate(R.layout.layout_navigation_02, null);
        ConstraintLayout layout3 = (ConstraintLayout) inflater.inflate(R.layout.layout_navigation_03, null);
        // Skipping starts MainActivity and finishes this activity, so Back does not return to the
        // intro.
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NavigationActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        List<View> views = new ArrayList<>();
        views.add(layout1);
        views.add(layout2);
        views.add(layout3);

        final NavigationAdapter adapter = new NavigationAdapter(views);
        viewPager.setAdapter(adapter);
        // The limit equals the page count (3), so every page stays alive while the user swipes
        // instead of being rebuilt.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setCurrentItem(0, false);
        // onPageScrolled fires repeatedly during a drag, with the leftmost visible page as
        // position, so the dots update while swiping. Dragging from page 0 toward page 1 keeps the
        // first dot filled until page 1 fully takes over.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // 更新导航点状态
                updateDots(position);
            }
        });
    }

    /**
     * 初始化沉浸式状态栏
     */
    private void initImmersionBar() {
        immersionBar = ImmersionBar.with(this).fullScreen(true);
        // The navigation bar colour is set only on Android 8.0 (API 26) and newer; older versions
        // keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        immersionBar.init();
    }

    /**
     * 更新导航点状态
     *
     * @param currentPosition 当前页面位置
     */
    private void updateDots(int currentPosition) {
        // Any position other than 0 or 1 falls to the last branch and fills the third dot.
        if (currentPosition == 0) {
            firstDot.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_white_dot_fill));
            secondDot.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_white_dot_hollow));
            thirdDot.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_white_dot_hollow));
        } else if (currentPosition == 1) {
            firstDot.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_white_dot_hollow));
            secondDot.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_white_dot_fill));
            thirdDot.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_white_dot_hollow));
        } else {
            firstDot.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_white_dot_hollow));
            secondDot.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_white_dot_hollow));
            thirdDot.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_white_dot_fill));
        }
    }

    /**
     * Only delegates to the superclass; nothing set up in onCreate is released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
