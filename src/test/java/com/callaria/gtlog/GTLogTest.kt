/*
 * Robolectric test of the log pipeline. It queues a log task for this device on the test log
 * server, signs in, and waits for the task to finish. It then checks both the day file on disk and
 * the uploaded copy.
 */
package com.callaria.gtlog

import android.os.Build
import com.callaria.gtlog.lib.LogFileUtil
import com.valdenix.ai.user.DeviceIdManager
import java.io.File
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.AppTest
import standin.LogService

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class GTLogTest : AppTest() {
    /**
     * Each non-empty line is one Base64 record, encrypted with AES-CBC using the AesKey.PROD key
     * and IV. A single cipher is reused because doFinal returns it to its initialised state after
     * every line.
     */
    private fun decrypt(data: ByteArray): List<String> {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(AesKey.PROD.key.toByteArray(), "AES"), IvParameterSpec(AesKey.PROD.iv.toByteArray()))
        return String(data).lines().filter { it.isNotEmpty() }.map { String(cipher.doFinal(Base64.getDecoder().decode(it))) }
    }

    /** Blog lines go encrypted into the day file, which MainActivity uploads when the log server has a task. */
    @Test
    fun logLinesAreStoredEncryptedAndUploadedForAQueuedTask() {
        val log = server.log() as LogService
        val now = System.currentTimeMillis()
        val deviceId = DeviceIdManager.instance.deviceId
        // The task window runs one hour either side of now, so today's file falls inside it.
        val task = log.queueTask(deviceId, now - 3_600_000, now + 3_600_000)
        AppHarness.signIn(server, AppHarness.launch())
        AppHarness.waitFor(20_000) { log.taskStatus(task) == 2 }

        val day = LogFileUtil.getDayStr(now)
        val file = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "app_log/$day")
        // The plain tag must not appear in the raw bytes, which shows that lines are stored only
        // in encrypted form.
        assertFalse(String(file.readBytes()).contains("tag_login"))
        assertTrue(decrypt(file.readBytes()).any { it.contains("tag_login:start loginActivity") })

        val upload = log.uploads().single()
        // Every upload header is listed, including the file's day and the device model written as
        // brand#model.
        val expected = mapOf("appId" to "YOUR_GTLOG_APP_ID", "platform" to "1", "appVersion" to "1.1.0",
            "deviceId" to deviceId, "model" to "${Build.BRAND}#${Build.MODEL}", "osVersion" to Build.VERSION.RELEASE,
            "fileDate" to day, "Content-Type" to "binary/octet-stream")
        // Mapping the expected keys to the upload's headers compares all of them in one assertion,
        // so a mismatch shows every header at once.
        assertEquals(expected, expected.mapValues { upload.header(it.key) })
        val lines = decrypt(upload.body)
        assertTrue(lines.any { it.contains("tag_login:start loginActivity") })
        assertTrue(lines.any { it.contains("MainActivity:upLoadLog true") })
    }
}
