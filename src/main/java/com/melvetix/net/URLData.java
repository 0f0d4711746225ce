package com.melvetix.net;

/**
 * One node of the URL config: the full address of an endpoint.
 */
public class URLData {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
