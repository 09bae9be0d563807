/*
 * Downloads a URL into a local file as an Observable that emits progress as a whole-number percent
 * and resumes from whatever the file already holds. The byte count already on disk becomes both
 * the write position and the start of an HTTP Range request. The response code then decides
 * whether to fail, start over from zero or append.
 */
package com.valdenix.ai.library.utils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.io.Closeable
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL

object DownloadUtil {
    fun downloadFile(
        url: String,
        path: String
    ): Observable<Int> {
        return Observable.create { emitter: ObservableEmitter<Int> ->
            var input: InputStream? = null
            var accessFile: RandomAccessFile? = null
            try {
                val urlConnection = URL(url).openConnection() as HttpURLConnection
                urlConnection.requestMethod = "GET"
                urlConnection.connectTimeout = 10 * 1000
                urlConnection.readTimeout = 10 * 1000
                checkDownloadDir(path)
                accessFile = RandomAccessFile(path, "rw")
                // The current file length is the resume point: a missing file gives 0, so the
                // request asks for bytes=0-, which is the whole file.
                var lastPosition = accessFile.length()
                Blog.d("DownloadUtil","lastPosition: $lastPosition")
                accessFile.seek(lastPosition)
                //添加Rang头，正数表示从头开始，负数表示从末尾开始
                urlConnection.setRequestProperty("Range", "bytes=" + lastPosition + "-")
                val bytes = ByteArray(8 * 1024)
                // Reading responseCode sends the request, so the Range header has to be set before
                // this line.
                val status = urlConnection.responseCode
                Blog.d("DownloadUtil","status=: $status")
                // 416：请求的范围无法满足
                if (status == 416) {
                    //删除原始文件
                    File(path).delete()
                    emitter.onError(RuntimeException("断点续传出错"))
                    return@create
                }
                input = urlConnection.inputStream
                // 200：服务器没有按Range续传，发来的是整个文件，从头写起
                if (status == HttpURLConnection.HTTP_OK && lastPosition > 0) {
                    accessFile.setLength(0)
                    lastPosition = 0
                }
                //总文件长度
                val totalSize = lastPosition + urlConnection.contentLength
                Blog.d("DownloadUtil","totalSize: $totalSize")
                var lastProgress = 0
                while (true) {
                    val readLen = input.read(bytes)
                    if (readLen == -1) break
                    // On disposal, the chunk just read is not written, and the partial file stays
                    // on disk, so a later call resumes from its length.
                    if (emitter.isDisposed) {
                        Blog.d("DownloadUtil","任务取消，停止下载")
                        break
                    }
                    lastPosition += readLen
                    //文件下载进度
                    val currProgress = (100 * lastPosition / totalSize).toInt()
                    accessFile.write(bytes, 0, readLen)
                    // Only changes in the whole percent are emitted, so many 8 KB reads lead to
                    // one event.
                    if (currProgress != lastProgress) {
                        emitter.onNext(currProgress)
                        lastProgress = currProgress
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Blog.e("DownloadUtil","downloadFile1: $e")
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            } finally {
                input?.close()
                accessFile?.close()
            }
            emitter.onComplete()
        }
    }
    /**
     * Creates any missing parent directories so that RandomAccessFile can create the file itself.
     */
    private fun checkDownloadDir(destFile: String) {
        val file = File(destFile)
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
    }

    private fun closeQuietly(closeable: Closeable?) {
        if (null != closeable) {
            try {
                closeable.close()
            } catch (ignored: Exception) {
            }
        }
    }
}
