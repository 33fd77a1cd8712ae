package com.gardavio.eng100.base.view;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * Linear interpolation between two PointF values, e.g. fraction 0.5 from (0,0) to (10,20) gives
 * (5,10).
 */
public class PointFEvaluator implements TypeEvaluator {

	//线性插值估值器，point0是起始点，point3是终止点
	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {

		// Values that are not PointF throw ClassCastException.
		PointF point0 = (PointF) startValue;
		PointF point3 = (PointF) endValue;

		return interpolate(fraction,point0,point3);
	}
	/**
	 * 计算任意时刻x,y坐标
	 */
	public PointF interpolate(float fraction, PointF point0, PointF point3) {
		float x = point0.x + (point3.x - point0.x) * fraction;
		float y = point0.y + (point3.y - point0.y) * fraction;
		// A new point is returned for each call. Fractions outside 0..1 extrapolate past the ends.
		return new PointF(x, y);
	}
}
