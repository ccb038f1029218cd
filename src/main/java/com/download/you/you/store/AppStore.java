/*
 * Stores app-wide first-run flags in the MMKV instance "app_store". MMKV must be initialized
 * before the first getInstance call, as CoreApplication does at startup.
 */
package com.download.you.you.store;

import twitter.download.core.mmkv.BaseStorage;

public class AppStore extends BaseStorage {

    private static AppStore appStore;

    private AppStore(String mmapID) {
        super(mmapID);
    }

    /**
     * Creates the instance lazily on first use and reuses it afterwards.
     */
    public static AppStore getInstance() {
        if (appStore == null) {
            appStore = new AppStore("app_store");
        }
        return appStore;
    }

    public boolean isFirstStart() {
        // Returns true until setFirstStart(false) is stored.
        return mmkv.decodeBool("is_first_start",true);
    }

    public void setFirstStart(boolean isFirstStart) {
        mmkv.encode("is_first_start", isFirstStart);
    }

    public boolean isFirstGuide() {
        // Also defaults to true until a value is stored.
        return mmkv.decodeBool("is_first_guide",true);
    }

    public void setFirstGuide(boolean isFirstGuide) {
        mmkv.encode("is_first_guide", isFirstGuide);
    }
}
