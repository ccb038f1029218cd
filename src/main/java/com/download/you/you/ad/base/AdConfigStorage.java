package com.download.you.you.ad.base;

import twitter.download.core.mmkv.BaseStorage;

public class AdConfigStorage extends BaseStorage {

    private static AdConfigStorage adConfigStorage;

    private AdConfigStorage(String mmapID) {
        super(mmapID);
    }

    /**
     * Lazy singleton over the "ad_config" MMKV file, created like AppStore.
     */
    public static AdConfigStorage getInstance() {
        if (adConfigStorage == null) {
            adConfigStorage = new AdConfigStorage("ad_config");
        }
        return adConfigStorage;
    }

    /**
     * The JSON stored under the placement key, such as "splash_ad", or "" when none is stored.
     */
    public String getAdConfig(String placement) {
        return mmkv.decodeString(placement, "");
    }
}
