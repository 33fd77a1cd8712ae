package com.gardavio.eng100.base.view.scalinglayout;

/**
 * Callbacks for size changes
 */
public interface ScalingLayoutListener {
	/**
	 * Called when the view size is expanded
	 */
	void onExpanded();
	
	/**
	 * Called when the view size is collapsed
	 */
	void onCollapsed();
	
	/**
	 * Called during scaling progress updates
	 * @param progress scaling progress
	 */
	void onProgress(float progress);
}
