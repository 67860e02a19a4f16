/*
 * Carries one download state change from DownloadManager to event listeners. remoteUrl identifies
 * the download and is the key DownloadManager removes from its task map on terminal states.
 * localPath is set only on Finished events, and progress is a percentage from 0 to 100. It
 * implements Serializable, so it can be passed wherever serialized objects are required.
 */
package com.ixvenex.distributor.core.http.entity;

import com.ixvenex.distributor.constant.Constants;

import java.io.Serializable;

public class DownloadEntity implements Serializable {

    private String remoteUrl;
    private String localPath;
    private int progress;
    private DownloadState downloadState;
    private Constants.DownloadResourceType downloadResourceType;

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public Constants.DownloadResourceType getDownloadResourceType() {
        return downloadResourceType;
    }

    public void setDownloadResourceType(Constants.DownloadResourceType downloadResourceType) {
        this.downloadResourceType = downloadResourceType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("remoteUrl=").append(remoteUrl).append(";");
        sb.append("localPath=").append(localPath).append(";");
        sb.append("downloadState=").append(downloadState).append(";");
        sb.append("progress=").append(progress).append(";");
        return sb.toString();
    }

    /**
     * Progress is posted at start and on each update; Finished and Failed end a download and clear
     * its task entry.
     */
    public enum DownloadState {
        Progress,
        Finished,
        Failed
    }
}
