/*
 * Mutable record of one user's profile in which every value is a String, including the ids,
 * limits, pincode and dates, so callers must parse any numeric value themselves. GalleryAdapter
 * reads one from SharedPrefmanager.getUser() each time it binds a card. The no-argument
 * constructor is filled through setters, one constructor sets all 21 fields, and another sets only
 * four. Setters store values as given, with no checks or trimming.
 */
package com.calvivia.model;

public class UserData {

    /**
     * There are no defaults, so any field not set stays null.
     */
    private String userId, userRandId, username, phone, email, usertype, orgID, branchID, industryID,orgName,branchName,reportLimit,
    feedbackLimit,address, pincode, cityID, stateID, aboutme, profileImage, createdDate ,updatedDate ;

    /**
     * Leaves every field null until a setter fills it.
     */
    public UserData() {

    }


    /**
     * All 21 parameters are Strings in declaration order, so swapping two, such as orgID and
     * branchID, still compiles and silently stores the wrong values.
     */
    public UserData(String userId, String userRandId, String username, String phone, String email, String usertype, String orgID, String branchID, String industryID, String orgName, String branchName, String reportLimit, String feedbackLimit, String address, String pincode, String cityID, String stateID, String aboutme, String profileImage, String createdDate, String updatedDate) {
        this.userId = userId;
        this.userRandId = userRandId;
        this.username = username;
        this.phone = phone;
        this.email = email;
        this.usertype = usertype;
        this.orgID = orgID;
        this.branchID = branchID;
        this.industryID = industryID;
        this.orgName = orgName;
        this.branchName = branchName;
        this.reportLimit=reportLimit;
        this.feedbackLimit= feedbackLimit;
        this.address = address;
        this.pincode = pincode;
        this.cityID = cityID;
        this.stateID = stateID;
        this.aboutme = aboutme;
        this.profileImage = profileImage;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
    }

    /**
     * Sets only the id, rand id, name and type; the other 17 fields stay null, so getters such as
     * getEmail or getOrgName return null.
     */
    public UserData(String userId, String userRandId, String username,  String usertype) {
        this.userId = userId;
        this.userRandId = userRandId;
        this.username = username;
        this.usertype = usertype;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserRandId() {
        return userRandId;
    }

    public void setUserRandId(String userRandId) {
        this.userRandId = userRandId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public String getBranchID() {
        return branchID;
    }

    public void setBranchID(String branchID) {
        this.branchID = branchID;
    }

    public String getIndustryID() {
        return industryID;
    }

    public void setIndustryID(String industryID) {
        this.industryID = industryID;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Kept as text, which preserves leading zeros that an int would drop.
     */
    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getStateID() {
        return stateID;
    }

    public void setStateID(String stateID) {
        this.stateID = stateID;
    }

    public String getAboutme() {
        return aboutme;
    }

    public void setAboutme(String aboutme) {
        this.aboutme = aboutme;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    /**
     * Returned exactly as stored, with no date parsing or format check.
     */
    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    /**
     * The limit is a string, so comparing limits needs parsing first; compared as text, "10" sorts
     * before "9".
     */
    public String getReportLimit() {
        return reportLimit;
    }

    public void setReportLimit(String reportLimit) {
        this.reportLimit = reportLimit;
    }

    public String getFeedbackLimit() {
        return feedbackLimit;
    }

    public void setFeedbackLimit(String feedbackLimit) {
        this.feedbackLimit = feedbackLimit;
    }

    @Override
    public String toString() {
        // Lists all 21 fields in declaration order, each in single quotes, so a null field prints
        // as 'null', which looks the same as the literal string "null".
        return "UserData{" +
                "userId='" + userId + '\'' +
                ", userRandId='" + userRandId + '\'' +
                ", username='" + username + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", usertype='" + usertype + '\'' +
                ", orgID='" + orgID + '\'' +
                ", branchID='" + branchID + '\'' +
                ", industryID='" + industryID + '\'' +
                ", orgName='" + orgName + '\'' +
                ", branchName='" + branchName + '\'' +
                ", reportLimit='" + reportLimit + '\'' +
                ", feedbackLimit='" + feedbackLimit + '\'' +
                ", address='" + address + '\'' +
                ", pincode='" + pincode + '\'' +
                ", cityID='" + cityID + '\'' +
                ", stateID='" + stateID + '\'' +
                ", aboutme='" + aboutme + '\'' +
                ", profileImage='" + profileImage + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", updatedDate='" + updatedDate + '\'' +
                '}';
    }
}
