/*
 * Computes MD5 digests of files and strings. Every result goes through toHex, so all of them share
 * one lowercase 32-digit format.
 */
package com.valdenix.ai.library.utils

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object MD5 {

    /**
     * Lowercase hex MD5 of the file's bytes.
     */
    @JvmStatic
    fun getFileMD5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        // use closes the stream even if a read throws.
        FileInputStream(file).use { input ->
            val buffer = ByteArray(8 * 1024)
            // The file is hashed in 8 KB chunks, so a large file is never held in memory whole.
            while (true) {
                val len = input.read(buffer)
                if (len == -1) break
                digest.update(buffer, 0, len)
            }
        }
        return toHex(digest.digest())
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes.
     */
    @JvmStatic
    fun getStringMD5(text: String): String {
        return toHex(MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)))
    }

    /**
     * The middle 16 of the 32 hex digits.
     */
    @JvmStatic
    fun getStringMD5_16(text: String): String {
        // Characters 8 to 23 of the hex string, which are digest bytes 4 to 11.
        return getStringMD5(text).substring(8, 24)
    }

    private fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            // Masking with 0xff keeps negative bytes positive, so -1 prints as "ff" rather than a
            // sign-extended value.
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
