package kotlinx.android.synthetic.main.pager_special_section

import androidx.fragment.app.Fragment
import com.wh.listen.fullmarks.R

/** Views of layout pager_special_section, as kotlin-android-extensions generated them (only those the code uses). */
val Fragment.listView: androidx.recyclerview.widget.RecyclerView
    get() = view!!.findViewById(R.id.listView)

val Fragment.netWorkLayout: com.gardavio.eng100.base.view.NetWorkLayout
    get() = view!!.findViewById(R.id.netWorkLayout)

val Fragment.refreshLayout: com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
    get() = view!!.findViewById(R.id.refreshLayout)
