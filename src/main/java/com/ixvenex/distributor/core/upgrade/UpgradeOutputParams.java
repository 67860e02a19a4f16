/*
 * Serializable description of an available upgrade, covering whether and how strictly to upgrade,
 * plus versions, package locations, sizes, checksums, notes and a channel id. It travels to
 * UpgradeService as an Intent extra, and UpgradeManager reads the full-package URL, size, MD5 and
 * version name.
 */
package com.ixvenex.distributor.core.upgrade;

import java.io.Serializable;

/**
 * 描述：<p> 更新返回值 </p>
 */
public class UpgradeOutputParams implements Serializable {
    /**
     * A fixed value, so instances put in Intent extras still deserialize after the class is
     * recompiled, provided the fields stay compatible.
     */
    private static final long serialVersionUID = -5726788337308508608L;

    /**
     * The FLAG constants belong to upgradeFlag and the POLICY constants to upgradePolicy; both
     * sets use 1, so a value has meaning only together with its field.
     */
    public static final int UPGRADE_FLAG_NO = 0;            // 不用升级
    public static final int UPGRADE_FLAG_YES = 1;           // 需要升级
    public static final int UPGRADE_POLICY_OPTIONAL = 1;    // 可选升级
    public static final int UPGRADE_POLICY_MUST = 2;        // 强制升级
    // 是否升级
    private int upgradeFlag;
    // 版本名称
    private String versionName;
    // 升级文件版本
    private int versionCode;
    // 升级包签名验证值
    private String fullMd5;
    // 增量文件之MD5
    private String deltaMd5;
    // 升级策略
    private int upgradePolicy;
    //  apk全量包大小(byte)
    private long fullPackageSize;
    // 全量包下载链接
    private String fullPackageUrl;
    // 增量包下载链接
    private String deltaPackageUrl;
    //升级说明
    private String upgradeInfo;
    //营销渠道id
    private String marketingChannelId;

    public int getUpgradeFlag() {
        return upgradeFlag;
    }

    public void setUpgradeFlag(int upgradeFlag) {
        this.upgradeFlag = upgradeFlag;
    }

    public int getUpgradePolicy() {
        return upgradePolicy;
    }

    public void setUpgradePolicy(int upgradePolicy) {
        this.upgradePolicy = upgradePolicy;
    }

    /**
     * Used in UpgradeManager's notification title and in the local file name, so a different
     * version name means a different file.
     */
    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Expected byte count; UpgradeManager compares the local file length with it to choose
     * complete, resume or restart, and divides by it for percents.
     */
    public long getFullPackageSize() {
        return fullPackageSize;
    }

    public void setFullPackageSize(long fullPackageSize) {
        this.fullPackageSize = fullPackageSize;
    }

    public String getFullPackageUrl() {
        return fullPackageUrl;
    }

    public void setFullPackageUrl(String fullPackageUrl) {
        this.fullPackageUrl = fullPackageUrl;
    }

    public String getDeltaPackageUrl() {
        return deltaPackageUrl;
    }

    public void setDeltaPackageUrl(String deltaPackageUrl) {
        this.deltaPackageUrl = deltaPackageUrl;
    }

    /**
     * Compared with the downloaded file's MD5 using String.equals, so letter case and format must
     * match the hash helper's output.
     */
    public String getFullMd5() {
        return fullMd5;
    }

    public void setFullMd5(String fullMd5) {
        this.fullMd5 = fullMd5;
    }

    public String getDeltaMd5() {
        return deltaMd5;
    }

    public void setDeltaMd5(String deltaMd5) {
        this.deltaMd5 = deltaMd5;
    }

    public String getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setUpgradeInfo(String upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    public String getMarketingChannelId() {
        return marketingChannelId;
    }

    public void setMarketingChannelId(String marketingChannelId) {
        this.marketingChannelId = marketingChannelId;
    }
}
