/*
 * Holds an animal-sound domain whose URL lives in its Resources object, with the url field kept
 * only as a copy.
 */
package com.jieli.JLTuringAi.api.json;

/**
 * 动物之声Domain
 */

public class AlnimalSound {
    private String name;//动物名称
    private String endlishName;//英文名
    private String url;
   private Resources resources;

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public Resources getResources() {
        return resources;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEndlishName() {
        return endlishName;
    }

    public void setEndlishName(String endlishName) {
        this.endlishName = endlishName;
    }

    /**
     * Reads from resources, not from the url field, and returns an empty string when resources is
     * unset.
     */
    public String getUrl() {
        return resources !=null? resources.getUrl():"";
    }

    /**
     * The value reaches resources only if it is already set, so setResources must be called first
     * for getUrl to return it.
     */
    public void setUrl(String url) {
        this.url = url;
        if(null!=resources)
            resources.setUrl(url);
    }

    @Override
    public String toString() {
        return "AlnimalSound{" +
                "name='" + name + '\'' +
                ", endlishName='" + endlishName + '\'' +
                ", url='" + url + '\'' +
                ", resources='" + resources + '\'' +
                '}';
    }
}
