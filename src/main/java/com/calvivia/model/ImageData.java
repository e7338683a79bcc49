package com.calvivia.model;

/**
 * One captured picture: the Base64 PNG text and the coach area it was taken in.
 */
public class ImageData {
    /**
     * Both strings are null until set, and coachAreaId defaults to 0.
     */
    private String imgUri, coachAreaName;
    private int coachAreaId;

    public String getImgUri() {
        return imgUri;
    }

    public void setImgUri(String imgUri) {
        this.imgUri = imgUri;
    }

    public int getCoachAreaId() {
        return coachAreaId;
    }

    public void setCoachAreaId(int coachAreaId) {
        this.coachAreaId = coachAreaId;
    }

    public String getCoachAreaName() {
        return coachAreaName;
    }

    public void setCoachAreaName(String coachAreaName) {
        this.coachAreaName = coachAreaName;
    }
}
