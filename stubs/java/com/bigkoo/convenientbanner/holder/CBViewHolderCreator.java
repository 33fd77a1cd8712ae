// Stand-in for com.bigkoo.convenientbanner (ConvenientBanner, not served here): tells the banner
// which layout to inflate for a page and how to wrap it in a Holder.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
