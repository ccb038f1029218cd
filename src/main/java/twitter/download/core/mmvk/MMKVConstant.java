/*
 * Holds MMKV key names shared across the code.
 */
package twitter.download.core.mmvk;

public class MMKVConstant {

    /// 下载记录
    public static final String DOWNLOAD_RECORD = "download_record";
}
