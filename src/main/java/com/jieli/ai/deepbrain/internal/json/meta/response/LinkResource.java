/*
 * One resource inside a command, filled by Gson; toString prints all three fields and writes null
 * for any missing one.
 */
package com.jieli.ai.deepbrain.internal.json.meta.response;

/**
 * 资源：名称、作者和地址
 */
public class LinkResource {
    private String name;
    private String author;
    private String url;

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "LinkResource{name='" + name + "', author='" + author + "', url='" + url + "'}";
    }
}
