/*
 * Read-only holder for an animal sound request: the animal's name and its audio address.
 */
package com.jieli.JLTuringAi.wifi.json;

/**
 * 动物叫声(20011)的内容
 */
public class AnimalSoundFunc {
    private String animal;
    private String url;

    public String getAnimal() {
        return animal;
    }

    public String getUrl() {
        return url;
    }
}
