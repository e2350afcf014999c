/*
 * Describes one ACE request through a fluent builder. The constructor fixes log type and screen
 * name, each with-method sets one optional field and returns the same object so calls chain, and
 * the getter of any field never set returns null.
 */
package com.nhncorp.nstatlog.ace;

/**
 * ACE 요청 하나의 필드. 로그 종류와 스크린 이름은 필수이고, 나머지는 설정된 것만 URL에 붙는다.
 */
public class AceFields {

    /**
     * Final like screenName, so only the optional fields can change after construction; neither is
     * checked for null here.
     */
    private final LogType logType;

    private final String screenName;

    private String eventCategory;

    private String eventAction;

    private String eventValue;

    private String campaignName;

    private String campaignSource;

    private String campaignMedia;

    /**
     * Kept as one string like the other optional fields, with no formatting applied here.
     */
    private String order;

    public AceFields(LogType logType, String screenName) {
        this.logType = logType;
        this.screenName = screenName;
    }

    /**
     * Changes and returns this very instance, so every holder of a shared AceFields sees the
     * change, and calling a with-method twice keeps the last value.
     */
    public AceFields withEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
        return this;
    }

    public AceFields withEventAction(String eventAction) {
        this.eventAction = eventAction;
        return this;
    }

    public AceFields withEventValue(String eventValue) {
        this.eventValue = eventValue;
        return this;
    }

    public AceFields withCampaignName(String campaignName) {
        this.campaignName = campaignName;
        return this;
    }

    public AceFields withCampaignSource(String campaignSource) {
        this.campaignSource = campaignSource;
        return this;
    }

    public AceFields withCampaignMedia(String campaignMedia) {
        this.campaignMedia = campaignMedia;
        return this;
    }

    public AceFields withOrder(String order) {
        this.order = order;
        return this;
    }

    public LogType getLogType() {
        return logType;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public String getEventAction() {
        return eventAction;
    }

    public String getEventValue() {
        return eventValue;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public String getCampaignSource() {
        return campaignSource;
    }

    public String getCampaignMedia() {
        return campaignMedia;
    }

    public String getOrder() {
        return order;
    }
}
