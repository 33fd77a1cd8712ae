/*
 * Callback interface for the home screen: an implementer receives carousel and small-banner items,
 * the course list, or an error string for banners or courses. It also drives a home-specific
 * loading indicator alongside the one from ProgressView.
 */
package com.gardavio.eng100.listening.pro.home.view;

import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.ui.event.ProgressView;
import com.wh.listen.fullmarks.data2.CourseInfo;

import java.util.List;

public interface HomeView extends ProgressView {

    /**
     * 显示轮播图
     *
     * @param imageUrlList
     */
    void showBanners(List<BannerInfo.TableBean> imageUrlList);

    void showBannerError(String message);

    /**
     * 显示课程信息列表
     *
     * @param courseList
     */
    void showCourses(List<CourseInfo> courseList);

    void showCourseError(String message);


    /**
     * 显示小轮播图
     *
     * @param list
     */
    void showSmallBanners(List<SmallBannerInfo.TableBean> list);


    void showHomeLoading();

    void hideHomeLoading();

}
