package com.hpplay.sdk.sink.dmp;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of a media server: its sub folders and media files. A sub folder is browsed with
 * LelinkCast.browseDMPFolder(folder.id, folder.deviceId).
 */
public class FolderBean {
    public String deviceId;
    /**
     * ContentDirectory object id, "0" for the root
     */
    public String id;
    public String parentId;
    public String name;
    public List<FolderBean> folders = new ArrayList<>();
    public List<MediaItem> items = new ArrayList<>();

    public static class MediaItem {
        public String id;
        public String title;
        public String url;
        /**
         * e.g. video/mp4, from the resource's protocolInfo
         */
        public String mimeType;

        @Override
        public String toString() {
            return "MediaItem{id='" + id + "', title='" + title + "', url='" + url + "', mimeType='" + mimeType + "'}";
        }
    }

    @Override
    public String toString() {
        return "FolderBean{deviceId='" + deviceId + "', id='" + id + "', name='" + name
                + "', folders=" + folders.size() + ", items=" + items.size() + '}';
    }
}
