/*
 * A LoadDataView bound to ListenSpecialType.TableBean that adds no methods of its own.
 */
package com.wh.listen.special.view;

import com.gardavio.eng100.base.mvp.view.LoadDataView;
import com.wh.listen.special.bean.ListenSpecialType;

public interface ListenSpecialView extends LoadDataView<ListenSpecialType.TableBean> {

}
