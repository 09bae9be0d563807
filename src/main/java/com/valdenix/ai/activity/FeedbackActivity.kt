/*
 * Collects feedback text and up to four photos and hands them to the view model for upload. Text
 * edits update a character counter and enable the submit button only while the text is non-empty.
 * Photos come from the EasyPhotos album, whose result arrives in onActivityResult and is appended
 * to photoSelectedList. refreshSelectedPhoto rebuilds the whole thumbnail row from that list after
 * every change, adding an upload tile while fewer than four are chosen. Submit shows a loading
 * dialog, turns each photo URI into a file path and calls uploadFeedBack; the submitSuccess
 * observer closes the dialog and either finishes with a success toast or shows a failure toast.
 */
package com.valdenix.ai.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.valdenix.ai.R
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.GlideEngine
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.library.utils.dp2px
import com.valdenix.ai.library.utils.setOnFastClickListener
import com.valdenix.ai.library.widget.LoadingDialog
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo

class FeedbackActivity : BaseMvvmActivity<CommonViewModel>() {
    /**
     * Appears only in the counter, for example "12/200".
     */
    private val CONTENT_LIMIT = 200
    /**
     * Caps the selection: the upload tile disappears at four and the album is asked only for the
     * remaining slots.
     */
    private val PHOTO_LIMIT = 4
    /**
     * Created in initView and dismissed by the submitSuccess observer whatever the outcome.
     */
    lateinit var loadingDialog : LoadingDialog
    /**
     * Ties the album request to its result in onActivityResult.
     */
    private val REQUEST_CODE = 101
    /**
     * Source for the thumbnail row; every change to it is followed by refreshSelectedPhoto.
     */
    private val photoSelectedList = mutableListOf<Photo>()

    override fun getLayout(): Int {
        return R.layout.activity_feedback
    }

    override fun getLeftView(context: Context): View {
       return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View {
        return TitleBarHelper.createMiddleView(getString(R.string.feedback),context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        loadingDialog = LoadingDialog(this)
        val submitTv = findViewById<TextView>(R.id.tv_submit)
        with(findViewById<EditText>(R.id.et_content)){
            addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Updated on each change; for example, twelve characters show "12/200".
                    this@FeedbackActivity.findViewById<TextView>(R.id.tv_content_count).text =  String.format("%s/%s",s?.length,CONTENT_LIMIT)
                    refreshSubmitBt()
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
        }

        setOnFastClickListener(submitTv){
            loadingDialog.show()
            val selectedPaths = mutableListOf<String>()
            // Photos whose URI yields null from uri2File are skipped, so fewer paths than photos
            // can be sent.
            for ( photo in photoSelectedList ){
                UriUtils.uri2File(photo.uri)?.let {
                    selectedPaths.add(it.absolutePath)
                }
            }
            val content = findViewById<EditText>(R.id.et_content).text.toString()
            mViewModel.uploadFeedBack(content,selectedPaths)
        }

        // Registered once in initView; each emitted value closes the loading dialog before the
        // result is reported.
        mViewModel.submitSuccess.observe(this){
            loadingDialog.dismiss()
            if (it){
                ToastUtil.show(getString(R.string.submit_success))
                finish()
            }else{
                ToastUtil.show(getString(R.string.submit_failed))
            }
        }

        // Initial build: with an empty list this shows "0/4", a single upload tile and a disabled
        // submit button.
        refreshSelectedPhoto()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three checks must pass; cancelled picks and other request codes are ignored.
        if (Activity.RESULT_OK == resultCode && REQUEST_CODE == requestCode && null != data){
            val resultPhotos = data.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)
            resultPhotos?.let{
                // Appended rather than replaced; setCount in startSelectPhotoActivity limited the
                // pick to the remaining slots.
                photoSelectedList.addAll(it)
                refreshSelectedPhoto()
            }
        }
    }

    private fun refreshSelectedPhoto() {
        // The row is cleared and rebuilt each time instead of updating single items.
        findViewById<LinearLayout>(R.id.ll_container).removeAllViews()
        findViewById<TextView>(R.id.tv_photo_count).text = String.format("%s/%s", photoSelectedList.size,PHOTO_LIMIT)

        // Child 0 of an item is the photo, child 1 its delete button
        photoSelectedList.forEach {
            val itemView = createSelectPhotoItemView()
            // Removes that photo and rebuilds, which brings the upload tile back once the count
            // falls below the limit.
            itemView.getChildAt(1).setOnClickListener { _ ->
                photoSelectedList.remove(it)
                refreshSelectedPhoto()
            }

            val  photoIv = itemView.getChildAt(0) as ImageView
            Glide.with(this).load(it.uri).into(photoIv)
            findViewById<LinearLayout>(R.id.ll_container).addView(itemView)
        }

        // With three photos one upload tile is added; with four, none.
        if (photoSelectedList.size < PHOTO_LIMIT){
            addUploadDefaultItemView()
        }
        // Keeps the button state consistent after each rebuild.
        refreshSubmitBt()
    }

    private fun addUploadDefaultItemView() {
        val itemView = createSelectPhotoItemView()
        // The delete button is hidden because this tile is the add slot, not a photo.
        itemView.getChildAt(1).visibility = View.GONE
        Glide.with(this).load(R.drawable.library_icon_upload_default).into(itemView.getChildAt(0) as ImageView)
        // Clicking anywhere on the tile opens the album.
        itemView.setOnClickListener {
            startSelectPhotoActivity()
        }
        findViewById<LinearLayout>(R.id.ll_container).addView(itemView)
    }

    private fun startSelectPhotoActivity(){
        // setCount asks only for the free slots; with one photo already chosen, up to three more
        // can be picked.
        EasyPhotos.createAlbum(this,false,false,GlideEngine.getInstance())
            .setPuzzleMenu(false)
            .setCleanMenu(false)
            .setCount(PHOTO_LIMIT-photoSelectedList.size)
            .start(REQUEST_CODE)
    }

    private fun createSelectPhotoItemView(): ConstraintLayout {
        // Inflated against ll_container without attaching, so its layoutParams are
        // LinearLayout.LayoutParams, which the cast on the next line relies on; each item gets an
        // 8dp left margin.
        with(layoutInflater.inflate(R.layout.feedback_upload_pic_item_layout,findViewById(R.id.ll_container),false) as ConstraintLayout){
            (this.layoutParams as LinearLayout.LayoutParams).setMargins(8f.dp2px(),0,0,0)
           return this
        }
    }

    private fun refreshSubmitBt(){
        // Null or empty text gives the default background and a disabled button; any text enables
        // it.
        if (findViewById<EditText>(R.id.et_content).text.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_submit).background = ContextCompat.getDrawable(this, R.drawable.library_submit_default_gradient_bg)
            findViewById<TextView>(R.id.tv_submit).isEnabled = false
        }else{
            findViewById<TextView>(R.id.tv_submit).background = ContextCompat.getDrawable(this, R.drawable.library_submit_can_click_gradient_bg)
            findViewById<TextView>(R.id.tv_submit).isEnabled = true
        }
    }
}
