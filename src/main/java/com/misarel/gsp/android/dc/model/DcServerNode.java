package com.misarel.gsp.android.dc.model;

/**
 * The DC collector of each region. The real URLs are not known (placeholders); the JVM system
 * property gsp.dc.url, when set, points every node at that URL instead.
 */
public enum DcServerNode {
    CN("YOUR_DC_URL_CN"),
    TW("YOUR_DC_URL_TW"),
    QA1("YOUR_DC_URL_QA1"),
    QA2("YOUR_DC_URL_QA2"),
    NA("YOUR_DC_URL_NA");

    private final String dcUrl;

    DcServerNode(String dcUrl) {
        this.dcUrl = dcUrl;
    }

    public String getDcUrl() {
        return System.getProperty("gsp.dc.url", dcUrl);
    }
}
