/*
 * Two callbacks: an int progress value, then a success flag.
 */
package com.garsavel.valdenix;

// 上传进度与结果回调
public interface UploadListener {
    void onUploadProcess(int progress);
    void onUploadResult(boolean uploadResult);
}
