/*
 * Runs every file operation on one write thread, so init, appends, flushes, day rollover and
 * pre-upload copies happen one at a time in call order. They share the open stream, day and byte
 * count without locks. Uploads run on a second thread against copies, so a slow send never stalls
 * logging. Lines queued before init's task has run find no config and are dropped.
 */
package com.callaria.gtlog.lib

import android.util.Base64
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Writes log lines to one file per day (named by [LogFileUtil.getDayStr]) under the configured
 * path. Each line is AES/CBC encrypted and stored Base64 encoded, one per text line. Files older
 * than the configured days are deleted; a day file stops growing at the configured size (MB).
 * Writes run on one thread, uploads on another.
 */
object Logan {
    private const val TAG = "Logan"

    private val writeExecutor: ExecutorService = newExecutor("Logan-write")
    private val sendExecutor: ExecutorService = newExecutor("Logan-send")

    @Volatile
    private var config: LoganConfig? = null
    /**
     * doFinal resets the cipher to its initialised state, so every line is encrypted on its own
     * with the same key and IV and can be decrypted alone.
     */
    private var cipher: Cipher? = null
    private var debug = false

    private var currentDay: String? = null
    private var output: OutputStream? = null
    private var currentSize = 0L

    fun init(config: LoganConfig) {
        // Runs on the write thread. A key or IV of the wrong length makes this throw, leaving
        // config null so every later write is skipped.
        writeExecutor.execute {
            try {
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(config.encryptKey16, "AES"),
                    IvParameterSpec(config.encryptIV16))
                this.cipher = cipher
                this.config = config
                config.path?.let { File(it).mkdirs() }
            } catch (e: Exception) {
                Log.e(TAG, "init failed", e)
            }
        }
    }

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    fun w(log: String, type: Int) {
        // Taken on the caller's thread, so the day file follows call time even when the queue is
        // slow, and the thread column names the caller.
        val time = System.currentTimeMillis()
        val thread = Thread.currentThread().name
        writeExecutor.execute { write("$time\t$type\t$thread\t$log", time) }
    }

    fun f() {
        writeExecutor.execute { flushOutput() }
    }

    /**
     * Hands each date's file to [runnable]; a copy in the cache path is uploaded, so writing
     * goes on meanwhile.
     */
    fun s(dates: Array<String>?, runnable: SendLogDefaultRunnable) {
        if (dates == null) {
            return
        }
        writeExecutor.execute {
            // Flush, then copy here on the write thread, so the copy holds every queued line and
            // no append lands mid-copy.
            flushOutput()
            for (day in dates) {
                val copy = copyForSend(day)
                sendExecutor.execute {
                    runnable.sendLog(day, copy)
                    // The copy is removed once sent, whatever the result; a null copy makes
                    // sendLog report failure instead.
                    copy?.delete()
                }
            }
        }
    }

    /**
     * Day string -> file size in bytes, for the day files that exist.
     */
    fun getAllFilesInfo(): Map<String, Long>? {
        // Runs on the caller's thread and reads file lengths, which exclude lines still buffered.
        // Returns null when unconfigured or when the directory cannot be listed.
        val path = config?.path ?: return null
        val files = File(path).listFiles() ?: return null
        val info = HashMap<String, Long>()
        for (file in files) {
            if (file.isFile && LogFileUtil.DAY_REGEX.matches(file.name)) {
                info[file.name] = file.length()
            }
        }
        return info
    }

    // Daemon threads, so an idle Logan never keeps the process alive.
    private fun newExecutor(name: String): ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, name).apply { isDaemon = true }
    }

    private fun write(line: String, time: Long) {
        val config = config ?: return
        val cipher = cipher ?: return
        val path = config.path ?: return
        try {
            val day = LogFileUtil.getDayStr(time)
            // Reopens on the first write and at day rollover. Closing the old stream flushes its
            // buffered lines, and expired files are pruned only here.
            if (day != currentDay || output == null) {
                output?.close()
                val file = File(path, day)
                file.parentFile?.mkdirs()
                output = FileOutputStream(file, true).buffered()
                // Appending to an existing day file, so its bytes count toward the size cap.
                currentSize = file.length()
                currentDay = day
                deleteExpiredFiles(path, config.day)
            }
            // NO_WRAP keeps each encrypted line free of inner newlines, so the trailing newline
            // alone separates records.
            val data = (Base64.encodeToString(cipher.doFinal(line.toByteArray()), Base64.NO_WRAP) + "\n")
                .toByteArray()
            // With maxFile 10 the cap is 10,485,760 bytes. A line that would cross it is dropped,
            // while a later shorter line may still fit.
            if (currentSize + data.size > config.maxFile * 1024 * 1024) {
                if (debug) {
                    Log.d(TAG, "log file of $day is full")
                }
                return
            }
            output?.write(data)
            currentSize += data.size
        } catch (e: Exception) {
            if (debug) {
                Log.e(TAG, "write failed", e)
            }
        }
    }

    private fun flushOutput() {
        try {
            output?.flush()
        } catch (e: Exception) {
            if (debug) {
                Log.e(TAG, "flush failed", e)
            }
        }
    }

    private fun deleteExpiredFiles(path: String, keepDays: Int) {
        // With keepDays 7 the cut-off is six days before now, so today plus six earlier day files
        // survive; keepDays 1 keeps only today.
        val oldestKept = LogFileUtil.getDayStr(System.currentTimeMillis() - (keepDays - 1) * LogFileUtil.ONE_DAY_MILLS)
        File(path).listFiles()?.forEach {
            // Day strings sort like dates.
            if (LogFileUtil.DAY_REGEX.matches(it.name) && it.name < oldestKept) {
                if (debug) {
                    Log.d(TAG, "delete expired ${it.name}")
                }
                it.delete()
            }
        }
    }

    private fun copyForSend(day: String): File? {
        val config = config ?: return null
        val path = config.path ?: return null
        val file = File(path, day)
        if (!file.isFile) {
            return null
        }
        return try {
            // A null cachePath puts the copy beside the day files; its .send suffix keeps it out
            // of DAY_REGEX matches. Overwrite replaces a copy left by an earlier send.
            val copy = File(config.cachePath ?: path, "$day.send")
            file.copyTo(copy, true)
        } catch (e: Exception) {
            if (debug) {
                Log.e(TAG, "copy $day failed", e)
            }
            null
        }
    }
}
