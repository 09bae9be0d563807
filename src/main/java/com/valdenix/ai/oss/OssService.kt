/*
 * Uploads a local file to an object storage bucket and reports the outcome through an RxJava
 * emitter. A caller can wrap the call in Observable.create and receive either one URL or an error.
 */
package com.valdenix.ai.oss

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.valdenix.ai.library.utils.Blog
import io.reactivex.ObservableEmitter

/**
 * Each instance targets a single bucket through the given client.
 */
class OssService(private val client: OSSClient, private val bucketName: String) {

    /**
     * Uploads the file at localPath as objectKey and emits its public URL, then completes. The URL
     * is built by the client from the same endpoint it uploaded to.
     */
    fun asyncPutImage(objectKey: String, localPath: String, endpoint: String, emitter: ObservableEmitter<String>) {
        // The endpoint argument appears only in this log line.
        Blog.i(TAG, "asyncPutImage $objectKey to $bucketName at $endpoint")
        val request = PutObjectRequest(bucketName, objectKey, localPath)
        client.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                // On success the emitter gets exactly one URL and then completes.
                emitter.onNext(client.presignPublicObjectURL(bucketName, objectKey))
                emitter.onComplete()
            }

            override fun onFailure(
                request: PutObjectRequest,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                Blog.e(TAG, "asyncPutImage $objectKey failed: ${clientException ?: serviceException}")
                // The emitter always receives a Throwable. It is the client exception if present,
                // else the service exception, else a new ClientException that names the key.
                emitter.onError(clientException ?: serviceException ?: ClientException("upload $objectKey failed"))
            }
        })
    }

    companion object {
        private const val TAG = "OssService"
    }
}
