/*
 * Holds the descriptive fields of one ad creative (title, description, byte size, video width and
 * height, type code and label), all set at once by the full constructor; the class offers no
 * getters.
 */
package com.smart.system.advertisement.ApiADPackage.model;

public class AdMaterial {
    private String title;
    private String description;
    private long size;
    private int videoWidth;
    private int videoHeight;
    private int type;
    private String label;

    public AdMaterial() {
    }

    public AdMaterial(String title, String description, long size, int videoWidth,
                      int videoHeight, int type, String label) {
        this.title = title;
        this.description = description;
        this.size = size;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.type = type;
        this.label = label;
    }
}
