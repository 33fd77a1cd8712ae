package com.gardavio.eng100.base.mvp.model;

/**
 * mvp Model层接口
 *
 */

public interface MvpModel {
}
