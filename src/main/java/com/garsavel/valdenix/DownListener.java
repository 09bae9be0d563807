/*
 * Callback contract for download progress and the final success flag with its DownloadBean.
 */
package com.garsavel.valdenix;

import com.garsavel.valdenix.bean.DownloadBean;

public interface DownListener {
    void onDownProcess(int progress);

    void onDownResult(boolean isOK, DownloadBean result);
}
