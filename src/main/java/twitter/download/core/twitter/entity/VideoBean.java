/*
 * A mutable holder for one video's parse data and download state. Each field has a plain getter
 * and setter with no checks, so any value, null included, can be set.
 */
package twitter.download.core.twitter.entity;

/**
 * One video file of a post. The parser fills url, key, thumb, text, duration (ms) and size
 * (bytes); absolutePath, oriLink (the post link) and done are set once it is downloaded.
 */
public class VideoBean {

    private String url;
    /**
     * HomeFragment builds the saved file name from the key, and MMKVHelper treats records with
     * equal keys as the same download.
     */
    private String key;
    private String thumb;
    private String text;
    /**
     * VideoDownloadedAdapter divides this by 1000 before formatting it.
     */
    private long duration;
    private String absolutePath;
    private String oriLink;
    private long size;
    /**
     * HomeFragment sets this once the percent reaches 99 and checks it, so a later poll does not
     * save the record again.
     */
    private boolean done;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getOriLink() {
        return oriLink;
    }

    public void setOriLink(String oriLink) {
        this.oriLink = oriLink;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
