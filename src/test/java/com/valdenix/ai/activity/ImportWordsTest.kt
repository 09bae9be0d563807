/*
 * Drives the self-built book's import flows against the server. Typed words go from the list to
 * edit, then review, then back. An album picture goes from the camera to the album, then crop,
 * edit and review. Other tests cover the camera permission path, the preview's flash and its frame
 * listener, and deleting ticked words. Each test starts with openBook, and words(book) reads the
 * server's copy to check the result.
 */
package com.valdenix.ai.activity

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import android.widget.GridView
import androidx.fragment.app.DialogFragment
import com.theartofdev.edmodo.cropper.CropImageView
import com.valdenix.ai.R
import com.valdenix.ai.camera.views.CameraPreview
import com.valdenix.ai.activity.BookSteps.await
import com.valdenix.ai.activity.BookSteps.awaitToast
import com.valdenix.ai.activity.BookSteps.clickText
import com.valdenix.ai.activity.BookSteps.next
import com.valdenix.ai.activity.BookSteps.texts
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowContentResolver
import standin.AppHarness
import standin.AppTest

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ImportWordsTest : AppTest() {
    /**
     * The server's words of book, in stored order; the !! fails when the server has no such book.
     */
    private fun words(book: Int) = BookSteps.user(server).books[book]!!.words

    /** Signs in, makes the self-built book [name] with [words] and opens it from the home screen; returns its id and screen. */
    private fun openBook(name: String, vararg words: String): Pair<Int, SelfBuildWordsListActivity> {
        // Signing in comes first because selfBuiltBook calls the API as the signed-in user.
        BookSteps.signedIn(server)
        val book = BookSteps.selfBuiltBook(name, *words)
        // Home is launched after the book exists, so its name can be clicked.
        val main = AppHarness.launch()
        clickText(main, name)
        // The book's screen is whatever the click on its name started; the cast fails if it is
        // another screen.
        return book to next(main) as SelfBuildWordsListActivity
    }

    /** Typed words are judged (unknown ones dropped, nothing typed refused), reviewed (a row removed) and added. */
    @Test
    fun addTypedWords() {
        val (book, list) = openBook("手动词书")
        await(list, "词书中还没有单词，快去添加吧")
        BookSteps.click(list.findViewById(R.id.iv_manual))
        val edit = next(list) as ImportWordsEditActivity
        BookSteps.click(edit.findViewById(R.id.bt_submit))
        // Submitting nothing gives a toast and opens no next screen.
        awaitToast("你还未输入内容哦")
        edit.findViewById<EditText>(R.id.et_content).setText("qwxz,zzyq")
        BookSteps.click(edit.findViewById(R.id.bt_submit))
        // When every typed word is unrecognised, no review opens and a toast asks for another try.
        awaitToast("未识别单词，请重新识别")

        // Both ASCII and full-width commas separate the words, and "Apple" comes back lowercase as
        // "apple". "qwxz" is dropped, leaving three rows.
        edit.findViewById<EditText>(R.id.et_content).setText("Apple, banana，qwxz,cat")
        BookSteps.click(edit.findViewById(R.id.bt_submit))
        val review = next(edit) as ImportWordsResultActivity
        await(review, "apple", "banana", "cat", "n. 猫；猫科动物")
        assertFalse(texts(review).contains("qwxz"))
        // Child 2 is the third row, cat, because await scrolled the list back to its top.
        val catRow = review.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_import_words_result).getChildAt(2)
        BookSteps.click(catRow.findViewById(R.id.tv_delete_word))
        // The removal asks for confirmation first.
        clickText(review, "确认")
        AppHarness.waitFor { "cat" !in texts(review) }

        BookSteps.click(review.findViewById(R.id.bt_submit))
        awaitToast("添加成功")
        // Only the two words kept reach the server, in review order.
        assertEquals(listOf("apple", "banana"), words(book))
        // The list screen, still open under the review, shows the added words and the manage
        // action.
        await(list, "apple", "banana", "管理")
    }

    /** A picture from the album is cropped and read by the OCR service; its words fill the edit screen, then as typed words. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun scanWordsFromAlbumPicture() {
        val app = RuntimeEnvironment.getApplication()
        // Camera and all storage permissions are granted up front, so no permission request
        // interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)
        val picture = File(app.getExternalFilesDir(null), "page.png")
        // A 1000 × 500 white page with two black lines, "apple banana" at y 210 and "water" at y
        // 340, for the crop and the read.
        Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).apply {
            val canvas = Canvas(this)
            canvas.drawColor(Color.WHITE)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 64f }
            canvas.drawText("apple banana", 160f, 210f, paint)
            canvas.drawText("water", 160f, 340f, paint)
            picture.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The phone's media store, holding the picture.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                MatrixCursor(arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(1L, picture.path)) }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        val (book, list) = openBook("拍照词书")
        BookSteps.click(list.findViewById(R.id.iv_take_photo))
        val camera = next(list) as OcrCameraActivity
        BookSteps.click(camera.findViewById(R.id.activity_camera_photo_album_iv))
        val album = next(camera)
        // The album lists exactly that one picture.
        AppHarness.waitFor { grid(album).count == 1 }
        grid(album).performItemClick(null, 0, 0)
        clickText(album, "完成(1/1)")
        // The album's result is delivered to the camera screen by hand, with the album's own
        // intent as the request.
        shadowOf(camera).receiveResult(album.intent, shadowOf(album).resultCode, shadowOf(album).resultIntent)

        val crop = next(camera) as OcrCropActivity
        // Waits until the crop view has the picture loaded, so there is something to submit.
        AppHarness.waitFor { crop.findViewById<CropImageView>(R.id.cropImageView).croppedImage != null }
        BookSteps.click(crop.findViewById(R.id.iv_ocr_crop_submit))
        val edit = next(crop) as ImportWordsEditActivity
        // The crop's result reaches the camera with no data intent; the camera then finishes,
        // leaving the edit screen on top.
        shadowOf(camera).receiveResult(crop.intent, shadowOf(crop).resultCode, null)
        assertTrue(camera.isFinishing)
        // The recognised words arrive in reading order, each followed by a comma, the last one
        // included.
        assertEquals("apple,banana,water,", edit.findViewById<EditText>(R.id.et_content).text.toString())

        BookSteps.click(edit.findViewById(R.id.bt_submit))
        val review = next(edit)
        await(review, "apple", "banana", "water")
        BookSteps.click(review.findViewById(R.id.bt_submit))
        awaitToast("添加成功")
        // The server's order follows the words' order on the picture.
        assertEquals(listOf("apple", "banana", "water"), words(book))
    }

    /** From the review screen: take-photo in "continue adding", with the camera not yet allowed; once allowed, the camera opens. */
    @Test
    fun takePhotoOnceCameraAllowed() {
        val (_, list) = openBook("拍照词书")
        await(list, "词书中还没有单词，快去添加吧")
        BookSteps.click(list.findViewById(R.id.iv_manual))
        val edit = next(list) as ImportWordsEditActivity
        edit.findViewById<EditText>(R.id.et_content).setText("apple")
        BookSteps.click(edit.findViewById(R.id.bt_submit))
        val review = next(edit) as ImportWordsResultActivity
        await(review, "apple")
        BookSteps.click(review.findViewById(R.id.bt_continue_add))
        // The "continue adding" sheet is found by its tag; the cast fails if no such dialog was
        // shown.
        val add = review.supportFragmentManager.findFragmentByTag("ImportWordsAddDialogFragment") as DialogFragment
        BookSteps.click(add.requireView().findViewById(R.id.iv_take_photo))
        val asked = shadowOf(review).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        shadowOf(review).nextStartedActivity // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The permission is granted to the application first, then reported to the activity with
        // the same request code.
        review.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The grant alone opens the camera, with no second tap.
        assertTrue(next(review) is OcrCameraActivity)
    }

    /** Opens the camera screen of a new book, with the camera allowed, and its preview surface; returns the preview. */
    private fun cameraPreview(): CameraPreview {
        val app = RuntimeEnvironment.getApplication()
        // The permission is granted before the book opens, so tapping take photo goes straight to
        // the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val (_, list) = openBook("拍照词书")
        BookSteps.click(list.findViewById(R.id.iv_take_photo))
        val preview = next(list).findViewById<CameraPreview>(R.id.activity_camera_cp)
        // The preview's surface callback is called by hand with its own holder; the tests then
        // read preview.camera.
        preview.surfaceCreated(preview.holder)
        return preview
    }

    /** On a phone whose camera has no flash mode: tapping the flash leaves it alone. */
    @Test
    fun flashOfCameraWithoutFlash() {
        // The phone claims to have a flash, so only the camera parameters changed below lack a
        // flash mode.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        val preview = cameraPreview()
        // Removing "flash-mode" makes parameters.flashMode null, and the tap must leave it null.
        preview.camera.parameters.remove("flash-mode")
        BookSteps.click((preview.context as Activity).findViewById(R.id.activity_camera_flash_light_iv))
        assertNull(preview.camera.parameters.flashMode)
    }

    /** A light listener set on the camera preview hears its frames. */
    @Test
    fun lightListenerHearsPreviewFrames() {
        val preview = cameraPreview()
        var heard = false
        preview.setLightChangeListener { heard = true }
        val size = preview.camera.parameters.previewSize
        Thread.sleep(350)
        // A frame of width × height × 3 / 2 bytes, the size of a YUV 4:2:0 frame at 12 bits per
        // pixel; a 640 × 480 preview gives 460,800 bytes.
        shadowOf(preview.camera).invokePreviewCallback(ByteArray(size.width * size.height * 3 / 2))
        assertTrue(heard)
    }

    private fun grid(a: Activity): GridView {
        // Depth-first, this returns the first GridView in the tree, shown or not; the !! below
        // fails if the screen has none.
        fun find(v: android.view.View): GridView? = v as? GridView
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        return find(a.window.decorView)!!
    }

    /** Ticked words are deleted (the loaded ticked ones), then all of them (select all). */
    @Test
    fun deleteTickedThenAllWords() {
        val (book, list) = openBook("删词词书", "apple", "banana", "cat")
        await(list, "apple", "banana", "cat")
        // After manage is clicked, tapping cat's text ticks its row.
        clickText(list, "管理")
        clickText(list, "cat")
        // The counter shows one ticked word.
        await(list, "已选择1项", "完成")
        BookSteps.click(list.findViewById(R.id.tv_delete))
        await(list, "是否删除选中单词？")
        clickText(list, "确定")
        // The server is checked first, then the screen, which is awaited separately.
        AppHarness.waitFor { words(book) == listOf("apple", "banana") }
        await(list, "apple", "banana", "管理")
        // await only proves that texts appeared, so cat's absence is polled on its own.
        AppHarness.waitFor { "cat" !in texts(list) }

        clickText(list, "管理")
        // Select all ticks the two words left, hence the count of 2.
        BookSteps.click(list.findViewById(R.id.view_click_select_all))
        await(list, "已选择2项")
        BookSteps.click(list.findViewById(R.id.tv_delete))
        clickText(list, "确定")
        AppHarness.waitFor { words(book).isEmpty() }
        // Empty again, the book shows its empty-list text.
        await(list, "词书中还没有单词，快去添加吧")
    }
}
