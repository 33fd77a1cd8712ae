package com.lanvatia.aiengine;

/**
 * Receives the results of one evaluation, sorted by result type.
 */
public interface EvalResultListener {
    void onEvalResult(String tokenId, EvalResult result);

    void onBinResult(String tokenId, EvalResult result);

    void onVad(String tokenId, EvalResult result);

    void onSoundIntensity(String tokenId, EvalResult result);

    void onError(String tokenId, EvalResult result);

    void onOther(String tokenId, EvalResult result);
}
