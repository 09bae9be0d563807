/*
 * Tests changing the avatar from the device album and then from the camera. For each source the
 * test checks that the picture is cropped to 500x500 and uploaded under the user's path in the
 * object store. The test fills a fake album with two coloured pictures, picks the newest, and
 * confirms the crop. It then answers the camera intent by writing a blue picture to the URI the
 * app supplied. Each upload's middle pixel is compared by colour, the first upload must still be
 * stored, and the avatar view must finally draw in blue. Native graphics mode is used so bitmaps
 * and drawing give real pixels.
 */
package com.valdenix.ai.activity

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.GridView
import com.valdenix.ai.R
import com.valdenix.ai.activity.ProfileSteps.click
import com.valdenix.ai.activity.ProfileSteps.clickText
import com.valdenix.ai.activity.ProfileSteps.dialog
import com.valdenix.ai.user.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.AppTest
import standin.ObjectStore

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AvatarTest : AppTest() {
    /** The colour at the middle of [view] as drawn on screen. */
    private fun shownColor(view: View): Int {
        // The view is drawn into a bitmap of its own size, so its width and height must already be
        // laid out and non-zero.
        val b = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(b))
        return b.getPixel(view.width / 2, view.height / 2)
    }

    /** The uploaded object an avatar url names: it must be a 500x500 picture; returns its middle colour. */
    private fun uploaded(url: String): Int {
        // An upload URL must start with the store endpoint followed by the signed-in user's id.
        assertTrue(url, url.startsWith(ObjectStore.ENDPOINT + "/" + AuthManager.getInstance().userId))
        // The object key is the last path segment of the URL; the !! fails the test if nothing was
        // stored under it.
        val bytes = server.store().`object`(ObjectStore.BUCKET, url.substringAfterLast('/'))!!
        val b = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // Both uploads must be 500x500 whatever the source size, so 250,250 is the middle pixel.
        assertEquals(listOf(500, 500), listOf(b.width, b.height))
        return b.getPixel(250, 250)
    }

    @Test
    fun avatarFromAlbumThenCameraIsCroppedUploadedAndShown() {
        val app = RuntimeEnvironment.getApplication()
        // Camera and storage permissions are granted up front so no permission prompt stops the
        // flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)
        val green = 0xFF2E9D5B.toInt(); val orange = 0xFFE8772E.toInt(); val blue = 0xFF3060C0.toInt()
        DeviceAlbum.install(orange, green)
        val main = ProfileSteps.signIn(server)
        val nav = ProfileSteps.Nav(main)
        val info = nav.open(ProfileSteps.meTab(main).findViewById(R.id.iv_avatar)) as MyInformationActivity
        val user = ProfileSteps.user(server)

        // Album: the newest picture (green) is listed first.
        click(info.findViewById(R.id.rl_avatar))
        clickText(dialog().window!!.decorView, "从相册选择")
        val album = nav.follow()
        val grid = ProfileSteps.views(album.window.decorView).filterIsInstance<GridView>().first()
        // The album lists its pictures asynchronously, so the test waits for both before clicking
        // item 0, the newest.
        AppHarness.waitFor { grid.adapter.count == 2 }
        grid.performItemClick(null, 0, 0)
        // The done button shows the count as 1/1 once the one picture is selected.
        clickText(album.window.decorView, "完成(1/1)")
        nav.back()
        clickText(nav.follow().window.decorView, "确定")
        nav.back()
        // The avatar URL is set only after the crop and upload finish.
        AppHarness.waitFor { user.avatar.isNotEmpty() }
        assertTrue(DeviceAlbum.sameColor(green, uploaded(user.avatar)))
        val first = user.avatar

        // Camera: the camera app writes its shot to the file the app handed it.
        click(info.findViewById(R.id.rl_avatar))
        clickText(dialog().window!!.decorView, "拍照")
        // The camera is started for a result; the second call also empties the plain
        // started-activity queue, which startActivityForResult fills too.
        val shot = shadowOf(info).nextStartedActivityForResult
        shadowOf(info).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
        // The app supplies the output URI, and the picture must be written there before the result
        // is delivered.
        val out = shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val photo = DeviceAlbum.picture(java.io.File(app.cacheDir, "shot.png"), blue)
        app.contentResolver.openOutputStream(out)!!.use { it.write(photo.readBytes()) }
        // RESULT_OK with null data tells the app the shot is in the file it handed out.
        shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null)
        clickText(nav.follow().window.decorView, "确定")
        nav.back()
        AppHarness.waitFor { user.avatar != first }
        assertTrue(DeviceAlbum.sameColor(blue, uploaded(user.avatar)))
        // The first upload is kept; a new avatar is stored under a new key rather than replacing
        // the first.
        assertTrue(DeviceAlbum.sameColor(green, uploaded(first)))
        val avatar = info.findViewById<View>(R.id.iv_avatar)
        // The view updates asynchronously, so the test polls its drawn colour until the new
        // picture shows.
        AppHarness.waitFor { DeviceAlbum.sameColor(blue, shownColor(avatar)) }
    }
}
