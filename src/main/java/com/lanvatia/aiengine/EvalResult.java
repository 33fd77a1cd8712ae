/*
 * Holds one result the engine hands back for a session: its token, whether it ends the stream, its
 * kind, a text payload, optional binary data, and the recording path. Readers use the public
 * getters. The setters are protected, so outside this package only subclasses can set fields.
 */
package com.lanvatia.aiengine;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class EvalResult {
    private String _tokenId;
    private boolean _isLast;
    private Type _type;
    private String _text;
    private byte[] _data;
    private String _recFilePath;

    @NonNull
    @Override
    public String toString() {
        // The binary data is left out of the string form.
        return "EvalResult{" +
                "tokenId='" + _tokenId + '\'' +
                ", isLast=" + _isLast +
                ", type=" + _type +
                ", text='" + _text + '\'' +
                ", recFilePath='" + _recFilePath + '\'' +
                '}';
    }

    public String tokenId() {
        return _tokenId;
    }

    public boolean isLast() {
        return _isLast;
    }

    public Type type() {
        return _type;
    }

    public String text() {
        return _text;
    }

    public byte[] data() {
        return _data;
    }

    public String recFilePath() {
        return _recFilePath;
    }

    public EvalResult() {
        _tokenId = null;
        _isLast = false;
        // Defaults to UNKNOWN, which fireEvalResult routes to onOther.
        _type = Type.UNKNOWN;
        _text = null;
        _data = null;
        _recFilePath = null;
    }

    protected void setTokenId(String tokenId) {
        _tokenId = tokenId;
    }

    protected void setIsLast(boolean isLast) {
        _isLast = isLast;
    }

    protected void setType(Type type) {
        _type = type;
    }

    protected void setText(String text) {
        _text = text;
    }

    /**
     * JSONObject.quote escapes the message. For example, 900006 with "the engine has been
     * destroyed" gives {"errId":900006, "error":"the engine has been destroyed"}.
     */
    protected void setTextAsError(int errId, String error) {
        _text = "{\"errId\":" + errId + ", \"error\":" + JSONObject.quote(error) + "}";
    }

    protected void setData(byte[] data) {
        _data = data;
    }

    protected void setRecFilePath(String recFilePath) {
        _recFilePath = recFilePath;
    }

    public enum Type {
        UNKNOWN,
        ERROR,
        RESULT,
        BIN,
        VAD,
        SOUND_INTENSITY
    }
}
