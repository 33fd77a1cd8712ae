/*
 * Notifies that the given MvpMapFragment's map is ready.
 */
package com.gardavio.eng100.base.ui.event;

import com.gardavio.eng100.base.mvp.view.impl.MvpMapFragment;

public interface MapReadyListener {
    void onMapReady(MvpMapFragment fragment);
}
