package com.wh.listen.special.view;

import com.gardavio.eng100.base.mvp.view.LoadDataView;
import com.wh.listen.special.bean.ListenSpecialSample;

/**
 * 专项听力样题获取回调
 */

public interface ListenSpecialSampleView extends LoadDataView<ListenSpecialSample.TableBean> {

}
