/*
 * Uploads local files to an OSS bucket using temporary credentials fetched from the backend. Each
 * upload call first asks the repository for an upload token. It then rebuilds the OSS client and
 * the shared OssService from that token, and only then creates the put tasks. Each task hands its
 * Rx emitter to OssService.asyncPutImage. The service lives in one field that every call
 * overwrites, so createOSSClient must set it before any task is created.
 */
package com.valdenix.ai.oss

import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.repo.GtApiRepository
import com.valdenix.ai.vo.OSSToken

import io.reactivex.Observable

import java.util.UUID

object OSSUtil {
    private const val TAG = "OSSUtil"
    private val gtApi = GtApiRepository.instance
    /**
     * Set only in createOSSClient; reading it before the first token has arrived throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mOssService: OssService
    private var mOssToken: OSSToken? = null

    fun uploadFile(name: String, path: String): Observable<String> {
        return gtApi.getUploadToken()
            .doOnNext {
                // doOnNext runs before flatMap for the same token, so mOssService already holds
                // the client for this token when the task is built.
                createOSSClient(it)
            }
            .flatMap {
                createUploadTask(name, path, it.endpoint)
            }
    }

    fun uploadFiles(pathList: List<String>): Observable<String> {
        return gtApi.getUploadToken()
            .doOnNext {
                createOSSClient(it)
            }
            .flatMap { token->
                val list = mutableListOf<Observable<String>>()
                for(i in pathList.indices){
                    // Every file gets a random UUID as its object name, so names within one batch
                    // don't collide and don't depend on the local path.
                    val name = UUID.randomUUID().toString()
                    list.add(createUploadTask(name,pathList[i],token.endpoint))
                }
                // merge emits results in completion order, not in pathList order, and an empty
                // pathList completes without emitting anything.
                return@flatMap Observable.merge(list)
            }
            .doOnNext {
                Blog.i(TAG, "uploadFiles doOnNext = $it")
            }
    }

    private fun createUploadTask(name: String, path: String,endpoint:String): Observable<String> {
        // Nothing is uploaded until subscription, and each subscription starts a separate put that
        // reports through its own emitter.
        return Observable.create { emitter ->
            mOssService.asyncPutImage(name, path,endpoint, emitter)
        }
    }

    private fun createOSSClient(ossToken: OSSToken): OssService {
        mOssToken = ossToken
        // Hands the temporary credentials from the backend token to the OSS client
        val credentialProvider: OSSCredentialProvider =
            object : OSSFederationCredentialProvider() {
                override fun getFederationToken(): OSSFederationToken {
                    return OSSFederationToken(
                        ossToken.accessKeyId,
                        ossToken.accessKeySecret,
                        ossToken.securityToken,
                        ossToken.expiration
                    )
                }
            }
        val client = OSSClient(
            AppConfig.getApplication(),
            ossToken.endpoint,
            credentialProvider
        )
        mOssService = OssService(client, ossToken.bucketName)
        return mOssService
    }
}
