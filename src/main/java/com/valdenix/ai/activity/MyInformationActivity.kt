/*
 * Shows the signed-in user's profile (nickname, sex, birthday, grade, area, signature, avatar) and
 * lets each field be edited. Every fetch goes through the view model: the profile it posts
 * replaces mUserInfo and repaints all rows through setUserInfo. Each in-place edit calls
 * saveUserInfo with a field key and a string value, and a successful save triggers a fresh fetch.
 * Nickname and signature are edited in separate activities and picked up by the fetch in onResume.
 * The avatar goes from the album or the camera to onActivityResult, then to UCrop, then to an
 * OSSUtil upload, and the returned path is saved as the "avatar" field.
 */
package com.valdenix.ai.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valdenix.ai.R
import com.valdenix.ai.fragment.SelectGradeDialogFragment
import com.valdenix.ai.fragment.SelectedGradeResultCallBack
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.DialogUtil
import com.valdenix.ai.library.utils.FileProviderUtils
import com.valdenix.ai.library.utils.FileUtil
import com.valdenix.ai.library.utils.GlideEngine
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.library.utils.isFastClick
import com.valdenix.ai.library.widget.roundedimageview.RoundedImageView
import com.valdenix.ai.oss.OSSUtil
import com.valdenix.ai.user.AuthManager
import com.valdenix.ai.util.GradeConvertUtil
import com.valdenix.ai.vo.UserInfoResponse
import com.valdenix.ai.widget.WheelPickerUtil
import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener
import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yalantis.ucrop.UCrop
import java.io.File
import java.util.UUID

/**
 * The activity implements the click, date, address and grade callbacks itself, so every picker it
 * opens reports back to this one instance.
 */
class MyInformationActivity : BaseMvvmActivity<MyInformationViewModel>(), View.OnClickListener, OnDatePickedListener, OnAddressPickedListener, SelectedGradeResultCallBack {
    companion object {
        private const val TAG = "MyInformationActivity"
        /**
         * These request codes share a single when-dispatch in onActivityResult with
         * UCrop.REQUEST_CROP, so the three codes must stay distinct.
         */
        const val SELECT_PHOTO_REQUEST_CODE = 1
        const val TAKE_PHOTO_REQUEST_CODE = 2
        /**
         * The crop output name is fixed, so each crop overwrites the previous cropped avatar in
         * cacheDir.
         */
        private const val CROPPED_IMAGE_NAME = "avatarCropImage"
    }

    /**
     * Starts from the cached profile so the rows show data before the first fetch returns, and is
     * replaced by each profile the view model posts.
     */
    private var mUserInfo: UserInfoResponse = AuthManager.getInstance().userInfo

    /**
     * Set in startTakePhoto and read back in onActivityResult, because the camera writes to the
     * given URI instead of returning the image in the result intent.
     */
    private var takePhotoSaveFile: File? = null
    private var takePhotoUri: Uri? = null

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View {
        return TitleBarHelper.createMiddleView(getString(R.string.personal_information), context)
    }

    override fun getLayout(): Int {
        return R.layout.activity_my_information
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initListener()
        // The result is set to OK once, up front, so the caller receives OK however the screen is
        // closed, whether or not anything was edited.
        setResult(RESULT_OK)
    }

    override fun onResume() {
        super.onResume()
        // Fetching on every resume refreshes changes made in NicknameActivity or SignatureActivity
        // when the user returns here.
        mViewModel.getMyInformation()
    }

    private fun initView() {
        // Every row reuses the same tv_title and tv_content ids, so each lookup goes through the
        // row's own view to reach the right text.
        findViewById<View>(R.id.rl_nick_name).findViewById<TextView>(R.id.tv_title).text = getString(R.string.nick_name)
        findViewById<View>(R.id.rl_sex).findViewById<TextView>(R.id.tv_title).text = getString(R.string.sex)
        findViewById<View>(R.id.rl_birthday).findViewById<TextView>(R.id.tv_title).text = getString(R.string.birthday)
        findViewById<View>(R.id.rl_grade).findViewById<TextView>(R.id.tv_title).text = getString(R.string.grade)
        findViewById<View>(R.id.rl_area).findViewById<TextView>(R.id.tv_title).text = getString(R.string.area)
        findViewById<View>(R.id.rl_signature).findViewById<TextView>(R.id.tv_title).text = getString(R.string.signature)
        // Cached data is painted before the observers are registered, and the observers overwrite
        // it when the fetch completes.
        setUserInfo(mUserInfo)

        mViewModel.userInformationLiveData.observe(this) {
            mUserInfo = it
            setUserInfo(it)
        }
        // After any save the whole profile is fetched again instead of patching the local copy.
        mViewModel.saveSuccessLiveData.observe(this) {
            mViewModel.getMyInformation()
        }
    }

    /**
     * Nickname and signature show "please fill in" in the gray color when empty, while the other
     * rows show their placeholder without calling setContentTextColor, so they keep whatever color
     * was last set.
     */
    private fun setUserInfo(userInfo: UserInfoResponse) {
        if (userInfo.nickname.isNotEmpty()) {
            findViewById<View>(R.id.rl_nick_name).findViewById<TextView>(R.id.tv_content).text = userInfo.nickname
            setContentTextColor(findViewById<View>(R.id.rl_nick_name).findViewById(R.id.tv_content))
        } else {
            findViewById<View>(R.id.rl_nick_name).findViewById<TextView>(R.id.tv_content).text = getString(R.string.please_fill_in)
            setContentTextColor(findViewById<View>(R.id.rl_nick_name).findViewById(R.id.tv_content), false)
        }
        // 1 and 2 match the values sent by setSex; any other value, such as 0, shows "not
        // selected".
        when (userInfo.sex) {
            1 -> {
                findViewById<View>(R.id.rl_sex).findViewById<TextView>(R.id.tv_content).text = getString(R.string.boy)
                setContentTextColor(findViewById<View>(R.id.rl_sex).findViewById(R.id.tv_content))
            }
            2 -> {
                findViewById<View>(R.id.rl_sex).findViewById<TextView>(R.id.tv_content).text = getString(R.string.girl)
                setContentTextColor(findViewById<View>(R.id.rl_sex).findViewById(R.id.tv_content))
            }
            else -> {
                findViewById<View>(R.id.rl_sex).findViewById<TextView>(R.id.tv_content).text = getString(R.string.not_selected)
            }
        }
        if (userInfo.birth.isNotEmpty()) {
            findViewById<View>(R.id.rl_birthday).findViewById<TextView>(R.id.tv_content).text = userInfo.birth
            setContentTextColor(findViewById<View>(R.id.rl_birthday).findViewById(R.id.tv_content))
        } else {
            findViewById<View>(R.id.rl_birthday).findViewById<TextView>(R.id.tv_content).text = getString(R.string.not_set)
        }
        // A grade of 0 is treated as unset, and any other value is turned into display text by
        // GradeConvertUtil.
        if (userInfo.grade != 0) {
            findViewById<View>(R.id.rl_grade).findViewById<TextView>(R.id.tv_content).text = GradeConvertUtil.convertGradeStr(userInfo.grade)
            setContentTextColor(findViewById<View>(R.id.rl_grade).findViewById(R.id.tv_content))
        } else {
            findViewById<View>(R.id.rl_grade).findViewById<TextView>(R.id.tv_content).text = getString(R.string.not_selected)
        }

        if (userInfo.areaName.isNotEmpty()) {
            findViewById<View>(R.id.rl_area).findViewById<TextView>(R.id.tv_content).text = userInfo.areaName
            setContentTextColor(findViewById<View>(R.id.rl_area).findViewById(R.id.tv_content))
        } else {
            findViewById<View>(R.id.rl_area).findViewById<TextView>(R.id.tv_content).text = getString(R.string.not_selected)
        }
        if (userInfo.signature.isNotEmpty()) {
            findViewById<View>(R.id.rl_signature).findViewById<TextView>(R.id.tv_content).text = userInfo.signature
            setContentTextColor(findViewById<View>(R.id.rl_signature).findViewById(R.id.tv_content))
        } else {
            findViewById<View>(R.id.rl_signature).findViewById<TextView>(R.id.tv_content).text = getString(R.string.please_fill_in)
            setContentTextColor(findViewById<View>(R.id.rl_signature).findViewById(R.id.tv_content), false)
        }
        setAvatarView(userInfo.avatar)
    }

    private fun setAvatarView(avatar: String) {
        // Glide is bound to the application context rather than to this activity, and the default
        // avatar is shown both while loading and on failure, such as an empty URL.
        Glide.with(AppConfig.application).load(avatar).apply(
            RequestOptions().error(com.valdenix.ai.library.R.drawable.library_icon_default_avatar)
                .placeholder(com.valdenix.ai.library.R.drawable.library_icon_default_avatar)
        ).into(findViewById<RoundedImageView>(R.id.iv_avatar))
    }

    private fun initListener() {
        findViewById<RelativeLayout>(R.id.rl_avatar).setOnClickListener(this)
        findViewById<View>(R.id.rl_nick_name).setOnClickListener(this)
        findViewById<View>(R.id.rl_sex).setOnClickListener(this)
        findViewById<View>(R.id.rl_birthday).setOnClickListener(this)
        findViewById<View>(R.id.rl_grade).setOnClickListener(this)
        findViewById<View>(R.id.rl_area).setOnClickListener(this)
        findViewById<View>(R.id.rl_signature).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        v.let {
            // Repeated taps on the same row within the isFastClick window are dropped, so a dialog
            // or activity is not opened twice.
            if (isFastClick(it)) {
                return
            }
            when (it.id) {
                findViewById<RelativeLayout>(R.id.rl_avatar).id -> {
                    setAvatar()
                }
                findViewById<View>(R.id.rl_nick_name).id -> {
                    NicknameActivity.startActivity(this, mUserInfo.nickname)
                }
                findViewById<View>(R.id.rl_sex).id -> {
                    setSex()
                }
                findViewById<View>(R.id.rl_birthday).id -> {
                    WheelPickerUtil.showDate(this)
                }
                findViewById<View>(R.id.rl_grade).id -> {
                    // The current grade is passed in so the dialog can start from it, and the
                    // choice returns through selectedResult.
                    val dialog = SelectGradeDialogFragment.newInstance(mUserInfo.grade)
                    dialog.setOnSelectedListener(this)
                    dialog.show(supportFragmentManager, "SelectGradeDialogFragment")
                }
                findViewById<View>(R.id.rl_area).id -> {
                    WheelPickerUtil.showAddress(this)
                }
                findViewById<View>(R.id.rl_signature).id -> {
                    SignatureActivity.startActivity(this, mUserInfo.signature)
                }
            }
        }
    }

    private fun setAvatar() {
        // The linked map keeps insertion order for the items handed to the bottom dialog.
        val items = linkedMapOf<String, View.OnClickListener>()
        items[getString(R.string.select_from_photo)] = View.OnClickListener {
            // The album is limited to one photo, and its result arrives under
            // SELECT_PHOTO_REQUEST_CODE.
            EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .setPuzzleMenu(false)//拼图
                .setCleanMenu(false)//清除按钮
                .setCount(1)
                .start(SELECT_PHOTO_REQUEST_CODE)
        }
        items[getString(R.string.take_photo)] = View.OnClickListener {
            startTakePhoto()
        }
        DialogUtil.showCommonBottomDialog(this, items)
    }

    private fun startTakePhoto() {
        // The success branch runs only when the single boolean emitted for all three permissions
        // is true, which means every one of them was granted.
        val rxPermissions = RxPermissions(this)
        rxPermissions.request(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe({
            if (it) {
                val intent = Intent()
                intent.action = MediaStore.ACTION_IMAGE_CAPTURE

                // The photo is written to the external cache directory under a file named after
                // the current time in milliseconds.
                takePhotoSaveFile = FileUtil.create(StringBuilder().append(externalCacheDir?.absolutePath).append("/").append(System.currentTimeMillis()).append(".jpg").toString())
                // From Android N on, a FileProvider content URI is handed to the camera app, and
                // this flag grants it access to that URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                takePhotoUri = FileProviderUtils.uriFromFile(this, takePhotoSaveFile)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri)
                // The camera result carries no image data, so onActivityResult reads the photo
                // back from takePhotoUri.
                startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE)
            } else {
                ToastUtil.show(getString(R.string.permission_request_failed))
            }
        }, {
            Blog.e(TAG, "rxPermissions error " + it.message)
        })
    }

    private fun setSex() {
        val items = linkedMapOf<String, View.OnClickListener>()
        items[getString(R.string.girl)] = View.OnClickListener {
            // The sex codes are sent as strings: "2" for girl and "1" for boy.
            mViewModel.saveUserInfo("sex", "2")
        }
        items[getString(R.string.boy)] = View.OnClickListener {
            mViewModel.saveUserInfo("sex", "1")
        }
        DialogUtil.showCommonBottomDialog(this, items)
    }

    /**
     * Month and day are zero-padded to two digits, so month 3 and day 7 become "03" and "07",
     * giving "Y-03-07" for year Y.
     */
    override fun onDatePicked(year: Int, month: Int, day: Int) {
        var monthStr = month.toString()
        if (monthStr.length == 1) {
            monthStr = String.format("0%s", month)
        }
        var dayStr = day.toString()
        if (dayStr.length == 1) {
            dayStr = String.format("0%s", day)
        }
        val birthDay: String = String.format("%s-%s-%s", year, monthStr, dayStr)
        mViewModel.saveUserInfo("birth", birthDay)
    }

    override fun onAddressPicked(province: ProvinceEntity, city: CityEntity, county: CountyEntity) {
        // Only the county code is saved; the area name shown later comes from the refetched
        // profile, and province and city go unused.
        mViewModel.saveUserInfo("areaCode", county.code)
        Blog.i(TAG, "county = $county")
    }

    //年级选中结果回调
    override fun selectedResult(result: Int) {
        // The grade integer from the dialog is saved as its decimal string.
        mViewModel.saveUserInfo("grade", result.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results are handled here, so a cancelled picker, camera or crop does nothing.
        if (RESULT_OK == resultCode) {
            when (requestCode) {
                SELECT_PHOTO_REQUEST_CODE -> {
                    data?.let {
                        val resultList = data.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)
                        resultList?.let {
                            // Only the first photo is used, matching setCount(1) in setAvatar.
                            startCrop(it[0].uri)
                        }
                    }
                }
                TAKE_PHOTO_REQUEST_CODE -> {
                    // The stored URI is used because the camera result does not return one.
                    takePhotoUri?.let {
                        startCrop(it)
                    }
                }
                // UCrop.getOutput yields the destination URI set in startCrop, which is then
                // uploaded.
                UCrop.REQUEST_CROP -> {
                    data?.let {
                        val resultUri = UCrop.getOutput(data)
                        Blog.i(TAG, "crop avatar success = $resultUri")
                        if (resultUri != null) {
                            saveAvatar(resultUri)
                        }
                    }
                }
            }
        }
        // A crop error is only logged, and no message is shown to the user.
        if (UCrop.RESULT_ERROR == resultCode) {
            data?.let {
                val cropError = UCrop.getError(data)
                Blog.i(TAG, "crop avatar error = ${cropError?.message}")
            }
        }
    }

    private fun startCrop(uri: Uri) {
        // The destination is in internal cacheDir under the fixed CROPPED_IMAGE_NAME.
        val destinationUri = Uri.fromFile(File(cacheDir, CROPPED_IMAGE_NAME))
        val uCrop = UCrop.of(uri, destinationUri)
        val options = UCrop.Options().apply {
            setHideBottomControls(true)
            setCircleDimmedLayer(true)
        }
        // The crop is forced to a square of at most 500 by 500 pixels; the circular dimmed layer
        // only masks the preview, so the saved image stays square.
        uCrop.withOptions(options)
            .withAspectRatio(1f, 1f)
            .withMaxResultSize(500, 500)
            .start(this)
    }

    /**
     * The cropped file URI is turned into a File, and nothing happens if that conversion gives
     * null.
     */
    private fun saveAvatar(resultUri: Uri) {
        val file = UriUtils.uri2File(resultUri)
        file?.let {
            // The object key is the user id followed by a random UUID, so every upload gets a
            // fresh key. On success the returned path is saved and shown at once; upload errors
            // are swallowed. The subscription is added to mDisposable.
            OSSUtil
                .uploadFile("${AuthManager.getInstance().userId}${UUID.randomUUID()}", it.absolutePath)
                .ioToMain()
                .subscribe({ avatarPath ->
                    mViewModel.saveUserInfo("avatar", avatarPath)
                    setAvatarView(avatarPath)
                }, { })
                .addTo(mDisposable)
        }
    }

    /**
     * The default of true gives the dark content color, and false gives the gray placeholder
     * color.
     */
    private fun setContentTextColor(textView: TextView, hasContent: Boolean = true) {
        textView.setTextColor(if (hasContent) ContextCompat.getColor(this, R.color.color_1B1E2E) else ContextCompat.getColor(this, R.color.color_B2B7C1))
    }
}
