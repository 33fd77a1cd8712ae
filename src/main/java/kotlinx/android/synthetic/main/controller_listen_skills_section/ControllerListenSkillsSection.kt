package kotlinx.android.synthetic.main.controller_listen_skills_section

import android.app.Activity
import com.wh.listen.fullmarks.R

/** Views of layout controller_listen_skills_section, as kotlin-android-extensions generated them (only those the code uses). */
val Activity.listView: androidx.recyclerview.widget.RecyclerView
    get() = findViewById(R.id.listView)

val Activity.netWorkLayout: com.gardavio.eng100.base.view.NetWorkLayout
    get() = findViewById(R.id.netWorkLayout)

val Activity.refreshLayout: com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
    get() = findViewById(R.id.refreshLayout)
