package com.dramedor.mobimpmessaging.tool;

/**
 * A saved recording: its name, file path, length in ms and the time it was added in ms since the
 * epoch.
 */
public class RecordingItem {
    private String name;
    private String filePath;
    private long length;
    private long time;

    public RecordingItem(String name, String filePath, long length, long time) {
        this.name = name;
        this.filePath = filePath;
        this.length = length;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getLength() {
        return length;
    }

    public long getTime() {
        return time;
    }
}
