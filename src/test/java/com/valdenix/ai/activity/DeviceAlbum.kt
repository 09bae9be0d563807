/*
 * Serves MediaStore's authority from the files that install writes. File index i has image id i+1,
 * a query lists the newest id first, and openFile reads a file back by its id. files lives in the
 * companion and is shared by every provider instance, so install must run before the screen
 * queries.
 */
package com.valdenix.ai.activity

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The device's picture album (MediaStore's images) for the album screen: solid-colour pictures in files. */
class DeviceAlbum : ContentProvider() {
    companion object {
        val files = mutableListOf<File>()

        /** Registers the album and puts one picture of each colour in it (the last is the newest). */
        fun install(vararg colors: Int) {
            // The provider is created before the files exist; query reads files on each call, so
            // this order has no effect.
            Robolectric.buildContentProvider(DeviceAlbum::class.java).create(ProviderInfo().apply { authority = MediaStore.AUTHORITY })
            files.clear()
            val dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM")!!
            colors.forEachIndexed { i, c -> files.add(picture(File(dir, "IMG_$i.png"), c)) }
        }

        fun picture(file: File, color: Int): File {
            val b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            file.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file
        }

        /**
         * Compares the red, green and blue bytes, ignoring alpha, and each must differ by less
         * than 8. So 0xFFE8772E matches 0xFFEF7028 (differences 7, 7 and 6) but not 0xFFF0772E
         * (red differs by 8).
         */
        fun sameColor(a: Int, b: Int) = listOf(16, 8, 0).all { Math.abs((a shr it and 255) - (b shr it and 255)) < 8 }
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)
        val one = uri.lastPathSegment?.toIntOrNull()
        val cursor = MatrixCursor(columns)
        // With three pictures, a query of the collection returns ids 3, 2, 1, and a uri ending in
        // 2 returns only files[1]. A last segment that is not a number lists every file.
        for (id in files.indices.reversed()) if (one == null || one == id + 1)
            // Every column except DATA gets the id as a Long, whatever the column's name.
            cursor.addRow(columns.map { if (it == MediaStore.Images.Media.DATA) files[id].absolutePath else (id + 1).toLong() })
        return cursor
    }

    /**
     * Id 1 maps to files[0]; an id outside the list throws.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(files[(ContentUris.parseId(uri) - 1).toInt()], ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri) = "image/png"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
