package com.wh.chvoxlib;

import com.lanvatia.aiengine.EvalResult;

/**
 * Evaluation callback: either an error code with its message, or the final result.
 */
public interface OnAIEngineListener {
    /**
     * 错误回调
     *
     * @param errorType 错误类型或错误码
     */
    void onError(int errorType,String errorInfo);


    /**
     * 评测结果回调
     *
     * @param result 返回的最终结果
     */
    void onResult(EvalResult result);
}
