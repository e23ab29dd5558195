/*
 * Result of a version check: whether a newer version exists, plus its version string and download
 * address. When isUpdate is false, the other two may be null.
 */
package com.quatatec.creditwhitecard.models;

import java.io.Serializable;

/**
 * 最新版本
 */
public class Update implements Serializable {
    private boolean isUpdate;//是否有新版本
    private String version;//版本号
    private String dowurl;//下载地址

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDowurl() {
        return dowurl;
    }

    public void setDowurl(String dowurl) {
        this.dowurl = dowurl;
    }
}
