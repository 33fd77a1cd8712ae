// Stand-in for com.bigkoo.convenientbanner (ConvenientBanner, not served here): one banner page's
// views; initView finds them once, updateUI fills them with a list item.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public abstract class Holder<T> {
    protected final View itemView;

    public Holder(View itemView) {
        this.itemView = itemView;
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
