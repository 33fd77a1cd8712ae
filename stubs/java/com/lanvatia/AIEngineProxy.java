// Stand-in for the Lanvatia speech-scoring SDK (com.lanvatia, native engine, not served here): the
// message-type constant callers compare against; the engine itself is AIEngine.
package com.lanvatia;

public final class AIEngineProxy {
    public static final int AIENGINE_MESSAGE_TYPE_JSON = AIEngine.AIENGINE_MESSAGE_TYPE_JSON;

    private AIEngineProxy() {
    }
}
