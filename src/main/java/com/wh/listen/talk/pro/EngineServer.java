package com.wh.listen.talk.pro;

/**
 * Broadcast actions of the speech-engine service: loading a part and reviewing (scoring) it, each
 * with success and failure.
 */
public class EngineServer {
    public static final String ACTION_LOAD_SUCCESS = "com.wh.listen.talk.ENGINE_LOAD_SUCCESS";
    public static final String ACTION_LOAD_FAILURE = "com.wh.listen.talk.ENGINE_LOAD_FAILURE";
    public static final String ACTION_REVIEW_SUCCESS = "com.wh.listen.talk.ENGINE_REVIEW_SUCCESS";
    public static final String ACTION_REVIEW_FAILURE = "com.wh.listen.talk.ENGINE_REVIEW_FAILURE";
}
