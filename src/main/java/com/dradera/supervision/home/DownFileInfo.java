/*
 * Record of one queued download: its DownloadManager id, source URL, requested name, destination
 * file and whether it is a picture.
 */
package com.dradera.supervision.home;

import java.io.File;

public class DownFileInfo {
    public long downId;
    public String downUrl;
    public String fileName;
    public File file;
    public boolean isPicture;

    public DownFileInfo(long downId, String downUrl, String fileName, File file, boolean isPicture) {
        this.downId = downId;
        this.downUrl = downUrl;
        this.fileName = fileName;
        this.file = file;
        this.isPicture = isPicture;
    }
}
