/*
 * Gives named get and set pairs over SharedHelpers, each pair bound to one fixed string key, so
 * callers never spell the keys themselves. Every value is stored and returned as a String,
 * including counts and flags, and callers parse or compare the text themselves. The class holds no
 * values of its own: each call goes straight to SharedHelpers with its key. A getter and its
 * setter must use the same literal, or reads and writes land on different entries.
 */
package com.privelio.twelfthapp.utils;

import android.content.Context;

/**
 * Named access to the values the app keeps in the "Cache" preferences through SharedHelpers. An
 * unset value reads as "".
 */
public class SharedHelperModel {

    /**
     * Used only to reach SharedHelpers and kept for the object's whole life, so an activity passed
     * in stays referenced while this object does.
     */
    private Context context;

    public SharedHelperModel(Context context) {
        this.context = context;
    }

    /**
     * Returned exactly as stored; DoubtsTest stores it already prefixed with "Bearer ".
     */
    public String getAccessToken() {
        return SharedHelpers.getKey(context, "accessToken");
    }

    public void setAccessToken(String accessToken) {
        SharedHelpers.putkey(context, "accessToken", accessToken);
    }

    /**
     * Kept as text. ChapterTest copies the profile response's "keys" string here, sees the chapter
     * list show "1 Keys", and expects "0" after one unlock.
     */
    public String getKeysCount() {
        return SharedHelpers.getKey(context, "keysCount");
    }

    public void setKeysCount(String keysCount) {
        SharedHelpers.putkey(context, "keysCount", keysCount);
    }

    public String getIsOfferApplied() {
        return SharedHelpers.getKey(context, "isOfferApplied");
    }

    public void setIsOfferApplied(String isOfferApplied) {
        SharedHelpers.putkey(context, "isOfferApplied", isOfferApplied);
    }

    /**
     * DoubtsTest marks a signed-in state by storing "1" here.
     */
    public String getLoginStatus() {
        return SharedHelpers.getKey(context, "loginStatus");
    }

    public void setLoginStatus(String loginStatus) {
        SharedHelpers.putkey(context, "loginStatus", loginStatus);
    }

    /**
     * Medium code: ChooseTest expects "ta" after the Tamil button and "en" after the English one,
     * and stores "" so the splash opens ChooseMedium.
     */
    public String getLang() {
        return SharedHelpers.getKey(context, "lang");
    }

    public void setLang(String lang) {
        SharedHelpers.putkey(context, "lang", lang);
    }

    /**
     * Group id as text, for example "2" after the second group is tapped; ChooseTest stores "" so
     * the splash opens group choice.
     */
    public String getSubjectGroup() {
        return SharedHelpers.getKey(context, "subjectGroup");
    }

    public void setSubjectGroup(String subjectGroup) {
        SharedHelpers.putkey(context, "subjectGroup", subjectGroup);
    }

    public String getContinueStudyArray() {
        return SharedHelpers.getKey(context, "continueStudyArray");
    }

    public void setContinueStudyArray(String continueStudyArray) {
        SharedHelpers.putkey(context, "continueStudyArray", continueStudyArray);
    }

    /**
     * Stored as a String like every value here, so a check must compare text rather than read a
     * boolean.
     */
    public String getBooleanCheckFiles() {
        return SharedHelpers.getKey(context, "booleanCheckFiles");
    }

    public void setBooleanCheckFiles(String booleanCheckFiles) {
        SharedHelpers.putkey(context, "booleanCheckFiles", booleanCheckFiles);
    }

    public String getBooleanCheckHome() {
        return SharedHelpers.getKey(context, "booleanCheckHome");
    }

    public void setBooleanCheckHome(String booleanCheckHome) {
        SharedHelpers.putkey(context, "booleanCheckHome", booleanCheckHome);
    }

    public String getFilesContent() {
        return SharedHelpers.getKey(context, "filesContent");
    }

    public void setFilesContent(String filesContent) {
        SharedHelpers.putkey(context, "filesContent", filesContent);
    }

    public String getHomeStudyContent() {
        return SharedHelpers.getKey(context, "homeStudyContent");
    }

    public void setHomeStudyContent(String homeStudyContent) {
        SharedHelpers.putkey(context, "homeStudyContent", homeStudyContent);
    }

    public String getHomeAds() {
        return SharedHelpers.getKey(context, "homeAds");
    }

    public void setHomeAds(String homeAds) {
        SharedHelpers.putkey(context, "homeAds", homeAds);
    }

    public String getDeviceToken() {
        return SharedHelpers.getKey(context, "deviceToken");
    }

    public void setDeviceToken(String deviceToken) {
        SharedHelpers.putkey(context, "deviceToken", deviceToken);
    }

    public String getMobileNumber() {
        return SharedHelpers.getKey(context, "mobileNumber");
    }

    public void setMobileNumber(String mobileNumber) {
        SharedHelpers.putkey(context, "mobileNumber", mobileNumber);
    }

    public String getOtp() {
        return SharedHelpers.getKey(context, "otp");
    }

    public void setOtp(String otp) {
        SharedHelpers.putkey(context, "otp", otp);
    }

    public String getUserReferalCode() {
        return SharedHelpers.getKey(context, "userReferalCode");
    }

    public void setUserReferalCode(String userReferalCode) {
        SharedHelpers.putkey(context, "userReferalCode", userReferalCode);
    }

    public String getReferalCodeStatus() {
        return SharedHelpers.getKey(context, "referalCodeStatus");
    }

    public void setReferalCodeStatus(String referalCodeStatus) {
        SharedHelpers.putkey(context, "referalCodeStatus", referalCodeStatus);
    }

    /**
     * DoubtsTest fills this from the login response's "type" field.
     */
    public String getLoginStudentOrTeacher() {
        return SharedHelpers.getKey(context, "loginStudentOrTeacher");
    }

    public void setLoginStudentOrTeacher(String loginStudentOrTeacher) {
        SharedHelpers.putkey(context, "loginStudentOrTeacher", loginStudentOrTeacher);
    }

    public String getChapterListFromBreadCrumbs() {
        return SharedHelpers.getKey(context, "chapterListFromBreadCrumbs");
    }

    public void setChapterListFromBreadCrumbs(String chapterListFromBreadCrumbs) {
        SharedHelpers.putkey(context, "chapterListFromBreadCrumbs", chapterListFromBreadCrumbs);
    }
}
