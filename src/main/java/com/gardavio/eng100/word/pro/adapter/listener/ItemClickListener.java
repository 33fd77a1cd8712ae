/*
 * Declares the callback a list adapter uses to report a tapped item view and its position.
 */
package com.gardavio.eng100.word.pro.adapter.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int pos);
}
