package com.melvetix.model;

/**
 * The newest version that VersionCheck answers with in data.
 */
public class VersionModel {

    private String downloadUrl;
    /**
     * What is new, as HTML.
     */
    private String remark;

    public VersionModel() {
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
