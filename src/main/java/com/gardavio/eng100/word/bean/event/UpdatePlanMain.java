/*
 * Refresh signal whose public type field starts as WordUtils.TYPE_LEARN and can be changed.
 */
package com.gardavio.eng100.word.bean.event;

import com.gardavio.eng100.word.data.WordUtils;

/**
 * 
 * @description 我的学习计划内容修改刷新
 */
public class UpdatePlanMain {
	public int type = WordUtils.TYPE_LEARN;
}
