/*
 * Holds the previous device name and the per-device map; assigning either property calls save(),
 * but changing the map in place does not.
 */
package com.valdenix.ai.helper

import com.valdenix.ai.library.storage.BaseModel

class LocalDataInfoModel : BaseModel() {

    /**
     * 之前连接的设备
     */
    var preDeviceName: String = ""
        set(value) {
            field = value
            save()
        }


    // 以设备名为键保存各设备的数据
    var data: LinkedHashMap<String, LocalData> = LinkedHashMap()
        set(value) {
            field = value
            save()
        }
}
