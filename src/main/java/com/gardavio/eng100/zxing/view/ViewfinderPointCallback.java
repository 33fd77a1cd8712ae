/*
 * Forwards each candidate point that the barcode decoder reports to the ViewfinderView given at
 * construction, through its addPossibleResultPoint method.
 */
package com.gardavio.eng100.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderPointCallback implements ResultPointCallback
{
	private final ViewfinderView viewfinder;
	
	public ViewfinderPointCallback(ViewfinderView viewfinder)
	{
		this.viewfinder = viewfinder;
	}
	
	@Override
	public void foundPossibleResultPoint(ResultPoint point)
	{
		viewfinder.addPossibleResultPoint(point);
	}
	
}
