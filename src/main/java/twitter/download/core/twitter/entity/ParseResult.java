package twitter.download.core.twitter.entity;

import java.util.List;

/**
 * The parser's answer: the videos of one post.
 */
public class ParseResult {

    private List<VideoBean> videos;

    public List<VideoBean> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoBean> videos) {
        this.videos = videos;
    }
}
