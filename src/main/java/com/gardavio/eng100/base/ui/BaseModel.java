/*
 * Builds request URLs by prefixing the server base URL unless the given string already contains
 * it.
 */
package com.gardavio.eng100.base.ui;

import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.mvp.model.impl.MvpBaseModel;

public abstract class BaseModel extends MvpBaseModel {
    public String getUri(String uri) {
        // This is a substring test, not a prefix test, and a null uri throws.
        if (!uri.contains(getServerUrl())){//判断是否已包含服务器地址
            return getServerUrl().concat(uri);//连接
        }
        return uri;
    }

    public String getServerUrl() {
        return ApiUrls.getBaseUrl();
    }
}
