package com.download.you.you.ad.base;

import twitter.download.core.mmkv.BaseStorage;

public class ServiceConfigStorage extends BaseStorage {

    private static ServiceConfigStorage serviceConfigStorage;

    private ServiceConfigStorage(String mmapID) {
        super(mmapID);
    }

    /**
     * Lazy singleton over the "service_config" MMKV file, created like AppStore.
     */
    public static ServiceConfigStorage getInstance() {
        if (serviceConfigStorage == null) {
            serviceConfigStorage = new ServiceConfigStorage("service_config");
        }
        return serviceConfigStorage;
    }

    /**
     * The JSON array of VPN servers. When none is stored this is "", which new JSONArray(..)
     * rejects with a JSONException, so callers fall back to their default server.
     */
    public String getServiceConfig() {
        return mmkv.decodeString("service_config", "");
    }
}
