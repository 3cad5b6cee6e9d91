package com.evdalin.app.api.version;

/**
 * The newest app version: its decimal name, notes and archive URL.
 */
public class Version {
    private String version;
    private String content;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
