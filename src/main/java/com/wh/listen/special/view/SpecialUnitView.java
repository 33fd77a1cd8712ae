/*
 * List view contract whose rows are ListenSpecialUnit.TableBean items; it adds nothing to
 * DataListView.
 */
package com.wh.listen.special.view;

import com.gardavio.eng100.base.mvp.view.DataListView;
import com.wh.listen.special.bean.ListenSpecialUnit;

public interface SpecialUnitView extends DataListView<ListenSpecialUnit.TableBean> {
}
