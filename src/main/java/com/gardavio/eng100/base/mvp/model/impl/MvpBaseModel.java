/*
 * An empty concrete class implementing the MvpModel interface, which concrete models can extend.
 */
package com.gardavio.eng100.base.mvp.model.impl;

import com.gardavio.eng100.base.mvp.model.MvpModel;

public class MvpBaseModel implements MvpModel {
}
