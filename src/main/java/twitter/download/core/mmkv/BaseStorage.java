/*
 * Base class that opens a named MMKV store in multi-process mode and exposes it to subclasses.
 */
package twitter.download.core.mmkv;

import com.tencent.mmkv.MMKV;

public class BaseStorage {

    public MMKV mmkv;


    public BaseStorage(String mmapID) {
        mmkv = MMKV.mmkvWithID(mmapID, MMKV.MULTI_PROCESS_MODE);
    }
}
