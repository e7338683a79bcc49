/*
 * Holds the signed-in user's profile, a supervisor login and small session values in two private
 * SharedPreferences files, behind one shared instance. The first file holds the profile together
 * with the current token id, the train and coach numbers and the feedback contact details, so
 * logout clears them all at once; the second holds four supervisor fields and is cleared only by
 * logoutSupervisor. Each String getter reads the file anew and returns null for an absent key, and
 * each write uses apply, which changes the in-memory values at once and saves to disk in the
 * background.
 */
package com.calvivia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvivia.model.UserData;

public class SharedPrefmanager {

    /**
     * File for the user profile and session values; login state is the presence of KEY_USERID in
     * it.
     */
    private static final String SHARED_PREF_NAME = "beatleobhssharedpref";
    /**
     * Separate file for the supervisor, so a user logout leaves the supervisor login in place and
     * the reverse.
     */
    private static final String SHARED_PREF_NAME2 = "beatleobhssharedpref2";

    private static final String KEY_TRAINNO = "keytrainno";
    private static final String KEY_COACHNO = "keycoachno";
    private static final String KEY_TOKENID = "keytokenid";

    private static final String KEY_USERID = "keyuserid";
    private static final String KEY_USERNAME = "keyusername";
    private static final String KEY_PHONENUMBER = "keyphonenumber";
    private static final String KEY_EMAIL = "keyemail";
    private static final String KEY_USERTYPE = "keyusertype";
    private static final String KEY_USERRANDID = "keyuserRandId";

    private static final String KEY_SUPER_USERID = "keysuperuserid";
    private static final String KEY_SUPER_USERNAME = "keysuperusername";
    private static final String KEY_SUPER_USERTYPE = "keysuperusertype";
    private static final String KEY_SUPER_USERRANDID = "keysuperuserRandId";

    private static final String KEY_ORGID = "keyorgid";
    private static final String KEY_BRANCHID = "keybranchid";
    private static final String KEY_INDUSTRYID = "keyindustryid";
    private static final String KEY_ORGNAME = "keyorgname";
    private static final String KEY_BRANCHNAME = "keybranchname";
    private static final String KEY_REPORT_LIMIT = "keyreportlimit";
    private static final String KEY_FEEDBACK_LIMIT = "keyfeedbacklimit";

    private static final String KEY_ADDRESS = "keyaddress";
    private static final String KEY_PINCODE = "keypincode";
    private static final String KEY_CITYID = "keycityid";
    private static final String KEY_STATEID = "keystateid";
    private static final String KEY_ABOUTYRSELF = "keyaboutyrself";
    private static final String KEY_PROFILEIMAGE = "keyprofileimage";
    private static final String KEY_CREATEDDATE = "keycreateddate";
    private static final String KEY_UPDATEDDATE = "keyupdateddate";

    private static final String KEY_SURVEY_FULLNAME = "keysurveyfullname";
    private static final String KEY_SURVEY_PHONENO = "keysurveyphoneno";
    private static final String KEY_SURVEY_EMAIL = "keysuveryemail";

    /**
     * Context taken from the first getInstance call; every preference access in this class goes
     * through it.
     */
    private static Context mCtx;
    private static SharedPrefmanager mInstance;

    private SharedPrefmanager(Context context) {
        mCtx = context;
    }

    /**
     * The first call creates the instance and keeps its context; later calls return that instance
     * and ignore the context they pass. synchronized stops two threads from each creating one.
     */
    public static synchronized SharedPrefmanager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefmanager(context);
        }
        return mInstance;
    }

    /**
     * Writes all 21 profile fields in one edit. A null getter result removes that key, since
     * putString with null acts as remove; a null user id therefore leaves isLoggedIn false. Token,
     * train, coach and feedback keys are left as they were.
     */
    public void userLogin(UserData userData) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_USERID, userData.getUserId());
        editor.putString(KEY_USERRANDID, userData.getUserRandId());
        editor.putString(KEY_USERNAME, userData.getUsername());
        editor.putString(KEY_PHONENUMBER, userData.getPhone());
        editor.putString(KEY_EMAIL, userData.getEmail());
        editor.putString(KEY_USERTYPE, userData.getUsertype());
        editor.putString(KEY_ORGID, userData.getOrgID());
        editor.putString(KEY_BRANCHID, userData.getBranchID());
        editor.putString(KEY_INDUSTRYID, userData.getIndustryID());
        editor.putString(KEY_ORGNAME, userData.getOrgName());
        editor.putString(KEY_BRANCHNAME, userData.getBranchName());
        editor.putString(KEY_REPORT_LIMIT, userData.getReportLimit());
        editor.putString(KEY_FEEDBACK_LIMIT, userData.getFeedbackLimit());
        editor.putString(KEY_ADDRESS, userData.getAddress());
        editor.putString(KEY_PINCODE, userData.getPincode());
        editor.putString(KEY_CITYID, userData.getCityID());
        editor.putString(KEY_STATEID, userData.getStateID());
        editor.putString(KEY_ABOUTYRSELF, userData.getAboutme());
        editor.putString(KEY_PROFILEIMAGE, userData.getProfileImage());
        editor.putString(KEY_CREATEDDATE, userData.getCreatedDate());
        editor.putString(KEY_UPDATEDDATE, userData.getUpdatedDate());
        editor.apply();
    }

    /**
     * Writes only id, rand id, name and type; getSuperUser reads back the same four keys.
     */
    public void superUserLogin(UserData userData) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME2, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_SUPER_USERID, userData.getUserId());
        editor.putString(KEY_SUPER_USERRANDID, userData.getUserRandId());
        editor.putString(KEY_SUPER_USERNAME, userData.getUsername());
        editor.putString(KEY_SUPER_USERTYPE, userData.getUsertype());
        editor.apply();
    }

    public void updateProfileData(UserData userData) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.apply();
    }

    /**
     * Login is decided only by KEY_USERID being present; the other profile fields are not checked.
     */
    public boolean isLoggedIn() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_USERID, null) != null;
    }

    /**
     * Same rule for the supervisor file, using KEY_SUPER_USERID.
     */
    public boolean isSuperLoggedIn() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME2, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_SUPER_USERID, null) != null;
    }

    public UserData getUser() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // The 21 values are passed in the order the UserData constructor takes them, matching the
        // fields userLogin stores; an absent key becomes null rather than an error.
        return new UserData(
                sharedPreferences.getString(KEY_USERID, null),
                sharedPreferences.getString(KEY_USERRANDID, null),
                sharedPreferences.getString(KEY_USERNAME, null),
                sharedPreferences.getString(KEY_PHONENUMBER, null),
                sharedPreferences.getString(KEY_EMAIL, null),
                sharedPreferences.getString(KEY_USERTYPE, null),
                sharedPreferences.getString(KEY_ORGID, null),
                sharedPreferences.getString(KEY_BRANCHID, null),
                sharedPreferences.getString(KEY_INDUSTRYID, null),
                sharedPreferences.getString(KEY_ORGNAME, null),
                sharedPreferences.getString(KEY_BRANCHNAME, null),
                sharedPreferences.getString(KEY_REPORT_LIMIT, null),
                sharedPreferences.getString(KEY_FEEDBACK_LIMIT, null),
                sharedPreferences.getString(KEY_ADDRESS, null),
                sharedPreferences.getString(KEY_PINCODE, null),
                sharedPreferences.getString(KEY_CITYID, null),
                sharedPreferences.getString(KEY_STATEID, null),
                sharedPreferences.getString(KEY_ABOUTYRSELF, null),
                sharedPreferences.getString(KEY_PROFILEIMAGE, null),
                sharedPreferences.getString(KEY_CREATEDDATE, null),
                sharedPreferences.getString(KEY_UPDATEDDATE, null)
        );
    }

    public UserData getSuperUser() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME2, Context.MODE_PRIVATE);
        // Uses the four-argument UserData constructor; before superUserLogin every value is null.
        return new UserData(
                sharedPreferences.getString(KEY_SUPER_USERID, null),
                sharedPreferences.getString(KEY_SUPER_USERRANDID, null),
                sharedPreferences.getString(KEY_SUPER_USERNAME, null),
                sharedPreferences.getString(KEY_SUPER_USERTYPE, null)
        );
    }

    /**
     * clear removes every key in the user file, including the token id, the train and coach
     * numbers and the feedback details; the supervisor file is untouched.
     */
    public void logout() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Clears only the supervisor file, so the user's profile and session values survive.
     */
    public void logoutSupervisor() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME2, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Stored in the user file, so logout also drops it.
     */
    public void setTokenid(String tokenid) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_TOKENID, tokenid);
        editor.apply();
    }

    public String getTokenid() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_TOKENID, null);
    }

    /**
     * Removes only the token key; the profile and the other session values stay.
     */
    public void removeTokenid() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(KEY_TOKENID).apply();
    }

    /**
     * Both numbers are written in one edit, so they are saved together.
     */
    public void setTrainCoachNo(String trainno, String coachno) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_TRAINNO, trainno);
        editor.putString(KEY_COACHNO, coachno);
        editor.apply();
    }

    public String getTrainNo() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_TRAINNO, null);
    }

    public String getCoachNo() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_COACHNO, null);
    }

    /**
     * Each key is removed through its own edit and apply; the profile and token are kept.
     */
    public void removeTrainCoachNo() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(KEY_TRAINNO).apply();
        sharedPreferences.edit().remove(KEY_COACHNO).apply();
    }

    /**
     * Kept in the user file beside the profile, so logout erases these details as well.
     */
    public void setFeedbackUserDetails(String fullname, String phoneno, String email) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_SURVEY_FULLNAME, fullname);
        editor.putString(KEY_SURVEY_PHONENO, phoneno);
        editor.putString(KEY_SURVEY_EMAIL, email);
        editor.apply();
    }

    public String getFeedbackFullname() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_SURVEY_FULLNAME, null);
    }

    public String getFeedbackPhoneno() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_SURVEY_PHONENO, null);
    }

    public String getFeedbackEmail() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_SURVEY_EMAIL, null);
    }

    /**
     * Removes the three feedback keys one edit at a time and leaves every other key in place.
     */
    public void removeFeedbackUserDetails() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(KEY_SURVEY_FULLNAME).apply();
        sharedPreferences.edit().remove(KEY_SURVEY_PHONENO).apply();
        sharedPreferences.edit().remove(KEY_SURVEY_EMAIL).apply();
    }
}
