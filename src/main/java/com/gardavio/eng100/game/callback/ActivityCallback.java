/*
 * Callback contract that returns an integer result code and a result string.
 */
package com.gardavio.eng100.game.callback;

public interface ActivityCallback{
    void handleResult(int resultCode, String result);
}
