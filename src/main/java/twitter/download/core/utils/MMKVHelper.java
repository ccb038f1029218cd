package twitter.download.core.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import twitter.download.core.mmkv.BaseStorage;
import twitter.download.core.mmvk.MMKVConstant;
import twitter.download.core.twitter.entity.VideoBean;

/**
 * Download records: a JSON list of VideoBean under MMKVConstant.DOWNLOAD_RECORD in the
 * "download_store" MMKV file, newest first. A record is identified by its key.
 */
public class MMKVHelper {

    private static BaseStorage storage;

    private MMKVHelper() {
    }

    private static BaseStorage storage() {
        if (storage == null) {
            storage = new BaseStorage("download_store");
        }
        return storage;
    }

    /**
     * The saved videos, newest first; an empty list when there are none.
     */
    public static synchronized List<VideoBean> read() {
        String json = storage().mmkv.decodeString(MMKVConstant.DOWNLOAD_RECORD);
        List<VideoBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<List<VideoBean>>() {
                }.getType());
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        List<VideoBean> result = new ArrayList<>();
        if (list != null) {
            for (VideoBean bean : list) {
                if (bean != null) {
                    result.add(bean);
                }
            }
        }
        return result;
    }

    /**
     * Saves the video as the newest record, replacing a record with the same key.
     */
    public static synchronized void save(VideoBean videoBean) {
        if (videoBean == null) {
            return;
        }
        List<VideoBean> list = read();
        removeKey(list, videoBean.getKey());
        list.add(0, videoBean);
        write(list);
    }

    /**
     * Removes the record with the video's key.
     */
    public static synchronized void delete(VideoBean videoBean) {
        if (videoBean == null) {
            return;
        }
        List<VideoBean> list = read();
        removeKey(list, videoBean.getKey());
        write(list);
    }

    private static void removeKey(List<VideoBean> list, String key) {
        Iterator<VideoBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (Objects.equals(iterator.next().getKey(), key)) {
                iterator.remove();
            }
        }
    }

    private static void write(List<VideoBean> list) {
        storage().mmkv.encode(MMKVConstant.DOWNLOAD_RECORD, new Gson().toJson(list));
    }
}
