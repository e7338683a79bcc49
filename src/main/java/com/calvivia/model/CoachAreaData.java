/*
 * Mutable holder that pairs a coach area's id with its display name, both stored as strings, while
 * GalleryAdapter.setImageInItem receives the id as an int.
 */
package com.calvivia.model;

public class CoachAreaData {
    private String coachAreaId, coachAreaName;

    public String getCoachAreaId() {
        return coachAreaId;
    }

    public void setCoachAreaId(String coachAreaId) {
        this.coachAreaId = coachAreaId;
    }

    public String getCoachAreaName() {
        return coachAreaName;
    }

    public void setCoachAreaName(String coachAreaName) {
        this.coachAreaName = coachAreaName;
    }
}
