/*
 * Sets up the file downloader and MMKV at process start, before any storage class opens a store.
 */
package twitter.download.core.app;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.mmkv.MMKV;

public class CoreApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

        //初始化下载器
        FileDownloader.setup(this);
        //初始化MMKV
        MMKV.initialize(this);
    }
}
