/*
 * Holds the stored environment choice; every assignment to HOST calls save() immediately.
 */
package com.valdenix.ai.library.http

import com.valdenix.ai.library.storage.BaseModel

class BackendModel : BaseModel() {

    var HOST: ENV_HOST? = null
        set(value) {
            field = value
            save()
        }

}
