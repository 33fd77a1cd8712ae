/*
 * Refresh signal whose public type field defaults to WordUtils.TYPE_LEARN and can be reassigned.
 */
package com.gardavio.eng100.word.bean.event;

import com.gardavio.eng100.word.data.WordUtils;

/**
 * 
 * @description 我的学习计划列表内容修改刷新
 */
public class UpdatePlanList {
	public int type = WordUtils.TYPE_LEARN;
}
