/*
 * Plain holder for one part's identifiers, a numeric status, a map of string pairs and a JSON
 * string, with no logic beyond getters and setters.
 */
package com.wh.listen.talk.bean;

import java.util.Map;

public class PartBean {

    private String Part;
    private String QPart;
    /**
     * Starts at 0 until setStatus is called; the class gives no meaning to any other value.
     */
    private int status =0;
    private Map<String, String> fileMap;
    private String json;

    public Map<String, String> getFileMap() {
        return fileMap;
    }

    public void setFileMap(Map<String, String> fileMap) {
        this.fileMap = fileMap;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getQPart() {
        return QPart;
    }

    public void setQPart(String QPart) {
        this.QPart = QPart;
    }

    public String getPart() {
        return Part;
    }

    public void setPart(String part) {
        Part = part;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
