/*
 * Holds the DictionaryType codes and the directory for OCR photos.
 */
package com.valdenix.ai.common

import com.valdenix.ai.library.config.AppConfig
import java.io.File

class Constant {

    /**
     * Book source, sent to the backend as bookType and kept on DictionaryData.
     */
    enum class DictionaryType(val type: Int) {
        GT_RECOMMEND(1),
        SELF_BUILD(2),
        JXW(3)
    }

    companion object {
        /**
         * Directory for OCR photos, ending with a separator so a file name can be appended.
         */
        fun getOcrPicDir(): String {
            // Built from the cache dir on every call, giving <cacheDir>/ocr/; the directory itself
            // is not created here.
            return AppConfig.getApplication().cacheDir.absolutePath + File.separator + "ocr" + File.separator
        }
    }
}
