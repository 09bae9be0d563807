/*
 * Shows a full-screen upgrade dialog for a new app version, lists its release notes, and either
 * installs an already-downloaded APK or starts a download of it. The fragment reads a
 * NewVersionInfo from its arguments and works out the local target file before any listener runs.
 * When the user taps update, the fragment computes the file's MD5 on an IO thread and compares it
 * with the expected digest. A match leads straight to installation. A mismatch switches the
 * buttons to a progress bar and starts a download. AppUpgradeDownloadUtil reports progress,
 * failure and completion back through the DownLoadCallBack methods, and only while this fragment
 * is registered with it.
 */
package com.valdenix.ai.upgrade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.UriUtils
import com.valdenix.ai.R
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.MD5
import com.valdenix.ai.library.utils.SysInfoUtil
import com.valdenix.ai.library.utils.setOnFastClickListener
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.io.File

/**
 * Receives download events only between onResume, where it registers itself, and onDestroyView,
 * where it unregisters.
 */
class AppUpgradeDialogFragment : DialogFragment(), DownLoadCallBack {
    /**
     * Holds the MD5-check subscriptions so they are disposed with the view and never touch a
     * destroyed layout.
     */
    private val mDispose = CompositeDisposable()

    private lateinit var newVersionInfo: NewVersionInfo

    /**
     * Derived from the version name in initData, and used both as the download destination and as
     * the file to install.
     */
    private lateinit var toDownloadLocalFile: File

    /**
     * 标志位，用来标记当前用户是否点击过更新按钮
     */
    private var userClickUpdateBt: Boolean = false


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Stretches the dialog window to the whole screen with no decor padding and a light dim.
        dialog?.window?.run {
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(R.color.color_33202237)
            decorView.setPadding(0, 0, 0, 0)
            var layoutParams = attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.dimAmount = 0.2f
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            attributes = layoutParams
        }
        return inflater.inflate(R.layout.common_app_upgrade_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Re-registers on every resume, so progress from a download that was already running
        // reaches this dialog again.
        AppUpgradeDownloadUtil.setCallback(this)
        Blog.i(TAG, "appUpgradeLog->onResume")
    }

    override fun onStop() {
        super.onStop()
        Blog.i(TAG, "appUpgradeLog->onStop")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AppUpgradeDownloadUtil.releaseCallback()
        mDispose.dispose()
        Blog.i(TAG, "appUpgradeLog->onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        Blog.i(TAG, "appUpgradeLog->onDestroy")
    }

    /**
     * With no NewVersionInfo in the arguments, the dialog dismisses itself instead of showing
     * empty content.
     */
    private fun initData() {
        (arguments?.get(KEY_VERSION_INFO) as? NewVersionInfo)?.run {
            newVersionInfo = this

            toDownloadLocalFile =
                AppUpgradeDownloadUtil.getToDownloadFile(this.versionName)

            initUpdateContent()
        } ?: let {
            dismiss()
            Blog.i(TAG, "appUpgradeLog->initData: newVersionInfo == null")
        }
    }

    private fun initUpdateContent() {
        requireView().findViewById<TextView>(R.id.tv_version_name).text =
            "V${newVersionInfo.versionName}"

        val adapter = UpdateContentAdapter(requireContext())

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.contentRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // Adds a fixed bottom gap below every release-note row.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp_4)
            }
        })

        Blog.i(TAG, "appUpgradeLog->升级版本说明：${newVersionInfo.releaseNote}")
        if (!TextUtils.isEmpty(newVersionInfo.releaseNote)) {
            // Each release note is one pipe-separated string, so "Fix crash|Faster start" becomes
            // two list rows.
            val releaseNoteArr = newVersionInfo.releaseNote.split("|")
            Blog.i(TAG, "appUpgradeLog->升级版本说明2：$releaseNoteArr")
            adapter.setData(releaseNoteArr)
        }
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_upgrade_later).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tv_upgrade_now)
            .setOnFastClickListener {
                Blog.i(TAG, "appUpgradeLog->点击更新按钮")
                // Recorded so that downloadComplete installs only when the user asked for it.
                userClickUpdateBt = true

                val disposable = Observable
                    .fromCallable {
                        if (toDownloadLocalFile.exists()) {
                            return@fromCallable MD5.getFileMD5(toDownloadLocalFile)
                        } else {
                            return@fromCallable ""
                        }
                    }
                    .ioToMain()
                    .subscribe({
                        // A digest equal to apkMd5 means the local file is complete and matches
                        // the release, so no download is needed.
                        if (it == newVersionInfo.apkMd5) {
                            startInstall()
                            showProcess(false)
                        } else {
                            showProcess(true)
                            /**
                             * 如果此时发现正处于静默下载中，不让用户触发重复的下载
                             */
                            if (AppUpgradeDownloadUtil.downloadInBackgroundDisposable != null) {
                                Blog.i(TAG, "appUpgradeLog->当前已有后台下载任务，不执行用户主动更新下载任务")
                            } else {
                                Blog.i(TAG, "appUpgradeLog->当前没有后台下载任务，执行用户主动点击更新下载任务")
                                // Progress, failure and completion for this download come back
                                // through updateProgress, updateFailed and downloadComplete.
                                AppUpgradeDownloadUtil.downloadInBackground(
                                    newVersionInfo.apkUrl,
                                    toDownloadLocalFile.absolutePath
                                )
                            }
                        }
                    }, {
                        it.printStackTrace()
                    })

                // Registered so the subscription is disposed in onDestroyView.
                disposable.addTo(mDispose)
            }
    }

    /**
     * Handles results for REQUEST_CODE_INSTALL. RESULT_OK leads to installing the APK, and any
     * other result closes the dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_INSTALL) {
            if (resultCode == Activity.RESULT_OK) {
                installApp()
            } else {
                Blog.i(TAG, "appUpgradeLog->安装失败")
                dismissAllowingStateLoss()
            }
        }
        Blog.i(TAG, "appUpgradeLog->onActivityResult: $requestCode $resultCode")
    }

    /**
     * Switches between two states: the two buttons, or the progress bar with its text. The two are
     * never visible at the same time.
     */
    private fun showProcess(isShowProcess: Boolean) {
        if (isShowProcess) {
            requireView().findViewById<TextView>(R.id.tv_upgrade_later).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_upgrade_now).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.downLoadProgress).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.downLoadProgressTextView).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_upgrade_later).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_upgrade_now).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.downLoadProgress).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.downLoadProgressTextView).visibility =
                View.GONE
        }
    }

    /**
     * Installation starts only while the app is in the foreground. Otherwise nothing happens and
     * the dialog stays open.
     */
    private fun startInstall() {

        if (SysInfoUtil.isAppOnForeground(AppConfig.application)) {
            installApp()
        }
    }

    /**
     * Hands the local APK to the system installer through a content URI, then closes the dialog
     * with state loss allowed, since this may happen after state is saved.
     */
    private fun installApp() {
        AppUtils.installApp(UriUtils.file2Uri(toDownloadLocalFile))
        dismissAllowingStateLoss()
    }

    /**
     * Expects a percentage. For example, 42 sets the bar to 42 and the text to "正在努力下载 42%…".
     */
    override fun updateProgress(progress: Int) {
        requireView().findViewById<ProgressBar>(R.id.downLoadProgress)?.progress = progress
        requireView().findViewById<TextView>(R.id.downLoadProgressTextView)?.text =
            "正在努力下载 $progress%…"
    }

    override fun updateFailed() {
        // Restores the buttons so the user can tap update again after a failed download.
        showProcess(false)
    }

    /**
     * A completed download triggers installation only if this dialog is showing and the user
     * tapped update. A silent background download just restores the buttons.
     */
    override fun downloadComplete() {
        showProcess(false)
        if (isVisible && userClickUpdateBt) {
            Blog.i(TAG, "appUpgradeLog->当前升级弹窗正在显示，且用户点击过升级按钮，跳转安装...")
            startInstall()
        } else {
            Blog.i(TAG, "appUpgradeLog->当前升级弹窗没有在前台显示或用户没有点击升级按钮，不跳转安装")
        }
    }

    /**
     * Shows one release-note line per row. setData replaces the whole list and redraws every row.
     */
    private class UpdateContentAdapter(val mContext: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val dataList: ArrayList<String> = ArrayList()

        fun setData(data: List<String>) {
            dataList.clear()
            dataList.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder =

            UpdateContentAdapterViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.app_upgrade_adapter_item, null)
            )

        override fun getItemCount(): Int = dataList.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as UpdateContentAdapterViewHolder).refresh(dataList[position])
        }
    }

    /**
     * Sets a single line of release-note text on each bind.
     */
    private class UpdateContentAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun refresh(content: String) {
            itemView.findViewById<TextView>(R.id.contentTextView).text = content
        }
    }

    companion object {
        /**
         * Public so that callers can recognise this request code.
         */
        const val REQUEST_CODE_INSTALL = 212
        private const val KEY_VERSION_INFO = "version_info"
        const val TAG = "AppUpgradeDialogFragment"

        /**
         * Stores the version info as a Serializable argument so it is restored when the system
         * recreates the fragment.
         */
        @JvmStatic
        fun newInstance(
            newVersionInfo: NewVersionInfo,
        ): AppUpgradeDialogFragment {
            return AppUpgradeDialogFragment().apply {
                arguments = Bundle().apply {
                    this.putSerializable(KEY_VERSION_INFO, newVersionInfo)
                }
            }
        }

    }
}
