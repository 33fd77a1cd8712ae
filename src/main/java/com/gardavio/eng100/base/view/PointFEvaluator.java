/*
 * Interpolates linearly between two PointF values for animators, moving each coordinate in
 * proportion to the fraction.
 */
package com.gardavio.eng100.base.view;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class PointFEvaluator implements TypeEvaluator {

	//线性插值估值器，startPoint是起始点，endPoint是终止点
	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {

		PointF startPoint = (PointF) startValue;
		PointF endPoint = (PointF) endValue;

		return interpolate(fraction,startPoint,endPoint);
	}
	/**
	 * 计算任意时刻x,y坐标
	 */
	public PointF interpolate(float fraction, PointF startPoint, PointF endPoint) {
		// A fraction of 0.25 from (0,0) to (100,40) gives (25,10).
		float x = startPoint.x + (endPoint.x - startPoint.x) * fraction;
		float y = startPoint.y + (endPoint.y - startPoint.y) * fraction;
		return new PointF(x, y);
	}
}
