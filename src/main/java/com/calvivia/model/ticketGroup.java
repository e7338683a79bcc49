/*
 * Holds one group of ticket items: its id, name, rating fields, selection state and child items.
 * Every rating value is a String except rateView, an int that stays 0 until set. The child list is
 * null until setChild is called.
 */
package com.calvivia.model;

import java.util.ArrayList;

public class ticketGroup {

    private String groupId, groupName, groupRate, groupRateNo,groupSelection;
    private int rateView;
    /**
     * setChild stores the caller's list and getChild returns that same list, so edits through
     * either reference change this group's items.
     */
    private ArrayList<ticketItem> child;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupRateNo() {
        return groupRateNo;
    }

    public void setGroupRateNo(String groupRateNo) {
        this.groupRateNo = groupRateNo;
    }

    public int getRateView() {
        return rateView;
    }

    public void setRateView(int rateView) {
        this.rateView = rateView;
    }

    public ArrayList<ticketItem> getChild() {
        return child;
    }

    public String getGroupRate() {
        return groupRate;
    }

    public void setGroupRate(String groupRate) {
        this.groupRate = groupRate;
    }

    public void setChild(ArrayList<ticketItem> child) {
        this.child = child;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupSelection() {
        return groupSelection;
    }

    public void setGroupSelection(String groupSelection) {
        this.groupSelection = groupSelection;
    }
}
