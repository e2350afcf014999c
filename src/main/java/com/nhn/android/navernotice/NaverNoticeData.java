/*
 * Holds one notice as the archive manager parses it. Each field is filled through its setter from
 * a JSON item, where a missing or JSON-null string key leaves the field null, and the validity
 * flag is set last from the other fields.
 */
package com.nhn.android.navernotice;

/**
 * One notice of the notice server's list.
 * Types: 1 normal, 2 update (carries the app version it announces), 3 and 4 event.
 * Dates are "yyyy-MM-dd".
 */
public class NaverNoticeData {
    /**
     * 0 when the item has no type, which NaverNoticeUtil.isValidNotice rejects because only 1 to 4
     * pass.
     */
    private int mType;
    private String mTitle;
    private String mContent;
    private String mBody;
    private String mLinkURL;
    private String mProvide;
    /**
     * Parsed strictly, so a blank or malformed value makes the notice invalid and keeps it from
     * ever counting as new.
     */
    private String mExpsStartDate;
    /**
     * Blank means open-ended. Otherwise the notice stays valid through the whole end day and stops
     * at the midnight that follows it.
     */
    private String mExpsEndDate;
    private String mVersion;
    /**
     * Computed once while parsing, against the clock at that moment, and not rechecked later.
     */
    private boolean mValidNotice;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getLinkURL() {
        return mLinkURL;
    }

    public void setLinkURL(String linkURL) {
        mLinkURL = linkURL;
    }

    public String getProvide() {
        return mProvide;
    }

    public void setProvide(String provide) {
        mProvide = provide;
    }

    public String getExpsStartDate() {
        return mExpsStartDate;
    }

    public void setExpsStartDate(String expsStartDate) {
        mExpsStartDate = expsStartDate;
    }

    public String getExpsEndDate() {
        return mExpsEndDate;
    }

    public void setExpsEndDate(String expsEndDate) {
        mExpsEndDate = expsEndDate;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public boolean getValidNotice() {
        return mValidNotice;
    }

    public void setValidNotice(boolean validNotice) {
        mValidNotice = validNotice;
    }
}
