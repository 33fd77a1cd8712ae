/*
 * Model base that builds request URLs from the base address supplied by ApiUrls.
 */
package com.gardavio.eng100.base.ui;

import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.mvp.model.impl.BaseModelImpl;

/**
 * description: 拼接基础地址的Model
 */
public abstract class BaseApiComponent extends BaseModelImpl {

    public String appendBaseUrl(String endPointUrl) {
        // A URL already containing the base anywhere is returned unchanged, otherwise the base is
        // prefixed, so a second call adds nothing.
        return endPointUrl.contains(getBaseUrl())?endPointUrl:(getBaseUrl() + endPointUrl);
    }

    public String getBaseUrl() {
        return ApiUrls.getBaseUrl();
    }

}
