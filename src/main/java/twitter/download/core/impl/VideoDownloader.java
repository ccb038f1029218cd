package twitter.download.core.impl;

/**
 * Function :  视频下载器
 */
public interface VideoDownloader {

    /**
     * 创建下载目录
     */
    String createDirectory();


    /**
     * 获取视频ID
     *
     * @param url url
     */
    String getVideoId(String url);

    /**
     * 解析URL
     */
    void parseUrl();

    /**
     * 下载视频
     */
    void downloadVideo(Object o);


}
