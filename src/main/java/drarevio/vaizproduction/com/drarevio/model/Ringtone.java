/*
 * Holds one stored ringtone record and is Serializable, so it can travel in a Bundle. The numbers
 * are boxed Integers, so a value missing from the stored data maps to null. Only the download
 * count has a setter.
 */
package drarevio.vaizproduction.com.drarevio.model;

import java.io.Serializable;

/**
 * A ringtone as stored under "audio/<index>" in the database.
 */
public class Ringtone implements Serializable {

    private Integer index;
    private String title;
    private String fileName;
    private String source;
    private Integer download;

    public Ringtone() {
    }

    /**
     * Copies field by field; every field holds a String or an Integer, both immutable, so the copy
     * and the original share no changeable state.
     */
    public Ringtone(Ringtone ringtone) {
        index = ringtone.index;
        title = ringtone.title;
        fileName = ringtone.fileName;
        source = ringtone.source;
        download = ringtone.download;
    }

    public Integer getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSource() {
        return source;
    }

    public Integer getDownload() {
        return download;
    }

    public void setDownload(Integer download) {
        this.download = download;
    }
}
