/*
 * Reports a click on a view together with its position.
 */
package com.gardavio.eng100.base.ui.event;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
