package com.beldario.appid719.listeners;

/**
 * What the offline map's download button asks of its screen.
 */
public interface MapDownloadListener
{
    void refreshDownloadState();

    void cancelDownload();

    void downloadMap();
}
