package com.calvivia.util;

/**
 * Endpoint addresses for the reports service, kept as constants.
 */
public class Urls {

    /**
     * Every endpoint below is built by appending to this root, so it must end with a slash;
     * changing it moves all requests together. The system property calvivia.root_url sets it.
     */
    private static final String ROOT_URL = System.getProperty("calvivia.root_url", "https://reports.example/api/");
    public static final String URL_LOGIN = ROOT_URL + "getemployeeid.php";
    public static final String URL_COACH_AREA = ROOT_URL + "getcoacharea.php";
    public static final String URL_SAVE_REPORT_DATA = ROOT_URL + "savereportdata.php";
    public static final String URL_FEEDBACK_LOGIN = ROOT_URL + "feedbacklogin.php";
    public static final String URL_FEEDBACK_PAGE_CONTENT = ROOT_URL + "getPagesContent.php";
    public static final String URL_FEEDBACK_SUBMIT = ROOT_URL + "savefeedback.php";
}
