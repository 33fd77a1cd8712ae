package com.wh.listen.special.view;

import com.gardavio.eng100.base.mvp.view.LoadDataView;
import com.wh.listen.special.bean.ListenSpecialUnit;

/**
 * 专项听力列表获取回调
 */

public interface ListenSpecialUnitView extends LoadDataView<ListenSpecialUnit.TableBean> {

}
