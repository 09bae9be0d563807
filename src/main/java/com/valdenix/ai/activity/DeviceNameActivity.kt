/*
 * Lets the user edit a nickname for one device, whose name arrives as an intent extra and serves
 * as the storage key. onCreate reads that key and the stored nickname, falling back to a default
 * string, shows the nickname in the text field, then attaches listeners. Each edit copies the text
 * into deviceNikeName and refreshes the clear icon and the length counter. Save stores a non-empty
 * nickname under the device name, posts a ResetDeviceNickNameEvent on EventBus and closes; an
 * empty field shows a toast instead.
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
import android.widget.TextView
import com.valdenix.ai.R
import com.valdenix.ai.common.ResetDeviceNickNameEvent
import com.valdenix.ai.helper.LocalDataInfoManager
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.library.utils.setOnFastClickListener
import org.greenrobot.eventbus.EventBus

class DeviceNameActivity : BaseMvvmActivity<CommonViewModel>() {

    /**
     * Key under which the nickname is read and stored; stays empty when the intent has no extra.
     */
    private var deviceName = ""

    /**
     * Tracks the text field's current content; it starts as the stored nickname or the default
     * name.
     */
    var deviceNikeName = ""


    /**
     * Assigned only in getRightView; setListener reads it, so getRightView must have run first or
     * the lateinit access throws.
     */
    lateinit var saveButton : View

    /**
     * Used only as the counter's denominator; nothing here stops longer input.
     */
    private val CONTENT_LIMIT = 16

    companion object{
        const val EXTRA_DEVICE_NAME = "extra_device_name"

        /**
         * The given name becomes the lookup key read back in parseIntent.
         */
        fun  startActivity(activity: Activity,name : String){
            val intent = Intent()
            intent.setClass(activity,DeviceNameActivity::class.java)
            intent.putExtra(EXTRA_DEVICE_NAME,name)
            activity.startActivity(intent)
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_device_name
    }

    override fun getRightView(context: Context): View? {
        saveButton = TitleBarHelper.createRightView(getString(R.string.save),context)
        return  saveButton
    }

    override fun getMiddleView(context: Context): View {
        return TitleBarHelper.createMiddleView(getString(R.string.device_name),context)

    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: parseIntent fills deviceNikeName before initView shows it, and the
        // watcher is added after initView's setText, so the initial fill never passes through
        // onTextChanged.
        parseIntent()
        initView()
        setListener()
    }

    private fun initView() {
        findViewById<EditText>(R.id.et_device_name).setText(deviceNikeName)
        refreshRecord()
    }

    private fun setListener() {
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<EditText>(R.id.et_device_name).setText("")
        }

        with(findViewById<EditText>(R.id.et_device_name)){
            addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    deviceNikeName  =  s.toString()
                    refreshRecord()
                }

                override fun afterTextChanged(s: Editable?) {
                }

            })
        }

        setOnFastClickListener(saveButton){
            // Only a completely empty string is rejected; whitespace-only text passes isNotEmpty
            // and is saved.
            if(deviceNikeName.isNotEmpty()){
                LocalDataInfoManager.getInstance().setDeviceNikeName(deviceName,deviceNikeName)
                // Posted after saving, so subscribers that re-read the nickname get the new value.
                EventBus.getDefault().post(ResetDeviceNickNameEvent())
                finish()
            }else{
                ToastUtil.show(getString(R.string.please_set_device_name))
            }
        }
    }

    private fun refreshRecord(){
        with(findViewById<ImageView>(R.id.iv_clear)){
            if (deviceNikeName.isNotEmpty()){
                visibility  = View.VISIBLE
            }else{
                visibility = View.GONE
            }
        }
        // Counter text is "length/limit"; for example, "abc" shows "3/16".
        findViewById<TextView>(R.id.tv_content_count_record).text = String.format("%s/%s",deviceNikeName.length,CONTENT_LIMIT)
    }

    private fun parseIntent() {
       deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME) ?: ""
       // When no device data or no nickname is found, the localized default name is used.
       deviceNikeName = LocalDataInfoManager.getInstance().getDeviceDataByName(deviceName)?.nikeName ?: getString(R.string.device_default_name)
    }
}
