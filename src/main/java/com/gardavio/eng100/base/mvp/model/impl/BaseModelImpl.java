/*
 * Empty concrete BaseModel that adds no state or behaviour.
 */
package com.gardavio.eng100.base.mvp.model.impl;

import com.gardavio.eng100.base.mvp.model.BaseModel;

public class BaseModelImpl implements BaseModel {

}
