/*
 * Shows a word-learning home screen: a header card with the current device's dictionary cover and
 * study progress, a list of recommended dictionaries, and a nested list of self-built
 * dictionaries. onViewCreated registers for EventBus, then builds the header and footer into the
 * main RecyclerView and fills the card from the stored device name. onResume reloads both lists
 * through the view model. EventBus device, plan and sync events redraw the card while the fragment
 * is on screen. Most views live inside the wordCardHeaderLayout header, which every refresh method
 * reaches through findViewById.
 */
package com.valdenix.ai.fragment

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valdenix.ai.R
import com.valdenix.ai.activity.GtWordsListActivity
import com.valdenix.ai.activity.MyDeviceActivity
import com.valdenix.ai.activity.SelectDictionaryActivity
import com.valdenix.ai.activity.SelfBuildWordsListActivity
import com.valdenix.ai.activity.SetPlanActivity
import com.valdenix.ai.activity.StudyDetailActivity
import com.valdenix.ai.activity.UsageActivity
import com.valdenix.ai.adapter.GtDictionaryAdapter
import com.valdenix.ai.adapter.SelfBuildDictionaryAdapter
import com.valdenix.ai.analytics.AnalyticsManager
import com.valdenix.ai.analytics.EventIds
import com.valdenix.ai.common.BookCoverUtil
import com.valdenix.ai.common.Constant
import com.valdenix.ai.common.ResetDeviceNickNameEvent
import com.valdenix.ai.common.SetPlanSuccessEvent
import com.valdenix.ai.helper.DeviceHelper
import com.valdenix.ai.helper.LocalDataInfoManager
import com.valdenix.ai.library.common.DeviceBindStateEvent
import com.valdenix.ai.library.common.DeviceConnectStateEvent
import com.valdenix.ai.library.common.DeviceLoginStateEvent
import com.valdenix.ai.library.common.DeviceSyncDataProgressEvent
import com.valdenix.ai.library.common.DeviceUnbindEvent
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.mvvm.BaseMvvmFragment
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.isFastClick
import com.valdenix.ai.library.utils.NetworkUtil
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.util.PermissionUtil
import com.valdenix.ai.vo.BookRecommendResponse
import com.valdenix.ai.vo.DictionaryData
import com.valdenix.ai.vo.SelfBuildDictionaryData
import com.valdenix.ai.zxing.activity.CaptureActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *  词典卡片管理
 */
class WordCardFragment : BaseMvvmFragment<WordFragmentViewModel>(), View.OnClickListener {

    /**
     * Learned-word count for the current dictionary. setStudyProgress stores it, and changePlan
     * passes it to SetPlanActivity. It stays 0 until a progress refresh finds device details.
     */
    var mLearnedCount: Int = 0
    /**
     * Backing list for mAdapter. It is cleared and refilled in place on each successful recommend
     * load, so the adapter and click handler always index the latest result.
     */
    private val mDataSource = mutableListOf<BookRecommendResponse>()
    /**
     * Backing list for mSelfDictionaryAdapter. It is refilled in place the same way as
     * mDataSource, by getSelfBuildDictionaryData.
     */
    private val mSelfBuildDataSource = mutableListOf<SelfBuildDictionaryData>()
    /**
     * Built on first access, which is in initViews. It wraps mDataSource directly, so changes to
     * that list are what the adapter shows.
     */
    private val mAdapter: GtDictionaryAdapter by lazy {
        GtDictionaryAdapter(mDataSource).apply {
            // Copies the clicked recommendation into a DictionaryData tagged GT_RECOMMEND and
            // opens its word list. The position is used as an index into mDataSource.
            setOnItemClickListener { _, _, position ->
                val data = DictionaryData().apply {
                    bookId = mDataSource[position].bookId
                    showName = mDataSource[position].showName
                    wordCount = mDataSource[position].wordCount
                    gradeName = mDataSource[position].gradeName
                    // Stage takes the grade name here too. GtWordsListActivity also receives
                    // gradeName as its first argument.
                    stage = mDataSource[position].gradeName
                    bookCoverGtUrl = mDataSource[position].imageUrl
                    // publishName is not copied from the item. It is the fixed recommend label
                    // from resources.
                    publishName = getString(R.string.gt_recommend)
                    bookType = Constant.DictionaryType.GT_RECOMMEND.type
                }
                GtWordsListActivity.start(requireActivity(), mDataSource[position].gradeName, data)
            }
        }
    }
    /**
     * Header view of mAdapter, inflated in initViews. It holds the study card, the recommend
     * header and the self-build section. Being lateinit, any method that reads it before initViews
     * has run would throw.
     */
    private lateinit var wordCardHeaderLayout: View
    /**
     * Adapter for the self-built list nested in the header. A click builds a SELF_BUILD
     * DictionaryData from mSelfBuildDataSource and opens its word list.
     */
    private val mSelfDictionaryAdapter: SelfBuildDictionaryAdapter by lazy {
        SelfBuildDictionaryAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val data = DictionaryData().apply {
                    bookId = mSelfBuildDataSource[position].bookId
                    showName = mSelfBuildDataSource[position].showName
                    wordCount = mSelfBuildDataSource[position].wordCount
                    gradeName = mSelfBuildDataSource[position].gradeName
                    // An empty gradeName falls back to a fixed stage string. That stage value is
                    // also passed as the first argument to SelfBuildWordsListActivity.start.
                    stage = if (mSelfBuildDataSource[position].gradeName.isEmpty()) "高中" else mSelfBuildDataSource[position].gradeName
                    bookCoverGtUrl = mSelfBuildDataSource[position].imageUrl
                    bookType = Constant.DictionaryType.SELF_BUILD.type
                }
                SelfBuildWordsListActivity.start(requireActivity(), data.stage, data)
            }
        }
    }

    /**
     * Set only in initSelfBuildDictionaryView, after a self-build load succeeds. onClick compares
     * against its id only after every other branch has failed to match.
     */
    private lateinit var selfBuildDictionaryHeader: View

    override fun getLayout() = R.layout.fragment_word_card

    /**
     * Lifecycle order: the base setup, then the EventBus registration, then the views. After that,
     * onResume loads data from the network side.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with unregister in onDestroyView. Subscribers touch the header view and
        // requireView, so they depend on the view existing.
        EventBus.getDefault().register(this)
        // initViews must come before initListener, because it assigns wordCardHeaderLayout and
        // initListener looks up header children through it.
        initViews()
        initListener()
    }

    /**
     * Both lists are requested again on every resume, so returning from a picker or editor shows
     * fresh data. The two requests run independently and either may finish first.
     */
    override fun onResume() {
        super.onResume()
        getRecommendListData()
        getSelfBuildDictionaryData()
    }

    /**
     * Attaches mAdapter, which forces its lazy creation, then adds the header card and an empty
     * footer. It fills the card from the stored previous device name rather than
     * DeviceHelper.currentDeviceName.
     */
    private fun initViews() {
        requireView().findViewById<RecyclerView>(R.id.rv_card_view).adapter = mAdapter
        // Inflated with no parent, so the adapter decides its layout params when it adds the view.
        wordCardHeaderLayout =
            layoutInflater.inflate(R.layout.word_card_header_layout, null)
        // Set at index 0, so a view made again keeps one header and one footer.
        mAdapter.setHeaderView(wordCardHeaderLayout)
        mAdapter.setFooterView(layoutInflater.inflate(R.layout.empty_footer_view, null))
        // An empty or unknown stored name leaves the default card visible instead of the details
        // card.
        refreshDictionaryAndStudyDetails(LocalDataInfoManager.getInstance().preDeviceName)
    }

    /**
     * 获取与他人共建的词库
     */
    private fun getSelfBuildDictionaryData() {
        // The subscription is added to mDisposable so it is disposed with the rest of the
        // fragment's work. Failures are only logged, which leaves the self-build section as it
        // was.
        mViewModel.getSelfBuildData()
            .subscribe({
                // The section is set up again on every successful load. That inflates a new header
                // and assigns it to selfBuildDictionaryHeader before the list is filled.
                initSelfBuildDictionaryView()

                // The list is cleared before refilling, so an empty result leaves the list with no
                // items.
                mSelfBuildDataSource.clear()
                mSelfBuildDataSource.addAll(it)
                mSelfDictionaryAdapter.setList(mSelfBuildDataSource)
            }, {
                Blog.e(TAG, "getSelfBuildData failed $it")
            }).addTo(mDisposable)
    }

    /**
     * 初始化"与他人共建"词库视图
     */
    private fun initSelfBuildDictionaryView() {
        // Attaches the nested adapter, then adds a fresh header with a click listener, then shows
        // the section. The section only becomes visible after the first successful load.
        wordCardHeaderLayout.findViewById<View>(R.id.self_build_layout)
            .findViewById<RecyclerView>(R.id.rl_self_build).adapter = mSelfDictionaryAdapter
        selfBuildDictionaryHeader = layoutInflater.inflate(R.layout.self_build_dictionary_header_layout, null)
        // The two zeros are passed as the header index and orientation arguments of this adapter
        // library's setHeaderView.
        mSelfDictionaryAdapter.setHeaderView(selfBuildDictionaryHeader, 0, 0)
        // Routes header clicks to onClick, which opens the rename dialog for a new dictionary.
        selfBuildDictionaryHeader.setOnClickListener(this)
        wordCardHeaderLayout.findViewById<View>(R.id.self_build_layout).visibility = View.VISIBLE
    }

    /**
     * 获取后台返回的词库推荐数据
     */
    private fun getRecommendListData() {
        // Loads the recommend list and toggles its section header. On failure the call is only
        // logged, so the old list and header state remain.
        mViewModel.getGtRecommendList()
            .subscribe({
                mDataSource.clear()
                mDataSource.addAll(it)
                mAdapter.setList(mDataSource)
                // An empty result hides the recommend header. For example, 0 items gives GONE and
                // 3 items gives VISIBLE.
                showRecommendHeader(it.isNotEmpty())
            }, {
                Blog.d(TAG, "getGtRecommendList failed $it")
            }).addTo(mDisposable)
    }

    /**
     * Only changes the visibility of the recommend section title inside the header card. It does
     * not touch the list itself.
     */
    private fun showRecommendHeader(isVisible: Boolean) {
        if (isVisible) {
            wordCardHeaderLayout.findViewById<View>(R.id.recommend_header).visibility = View.VISIBLE
        } else {
            wordCardHeaderLayout.findViewById<View>(R.id.recommend_header).visibility = View.GONE
        }
    }

    /**
     * Every listener goes to this fragment's onClick. The self-build header gets its own listener
     * later, in initSelfBuildDictionaryView.
     */
    private fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_sync).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_device_name).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_scan).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_tutorial).setOnClickListener(this)
        wordCardHeaderLayout.findViewById<TextView>(R.id.tv_add_plan).setOnClickListener(this)
        wordCardHeaderLayout.findViewById<ImageView>(R.id.iv_book_bg).setOnClickListener(this)
        wordCardHeaderLayout.findViewById<TextView>(R.id.tv_change_book).setOnClickListener(this)
        wordCardHeaderLayout.findViewById<TextView>(R.id.tv_change_plan).setOnClickListener(this)
        wordCardHeaderLayout.findViewById<TextView>(R.id.tv_view_more).setOnClickListener(this)
        wordCardHeaderLayout.findViewById<TextView>(R.id.tv_self_build_view_more).setOnClickListener(
            this
        )
    }

    /**
     * Ignores rapid repeat taps, then dispatches on the view id. Each branch looks up its view to
     * get the id, and the first match wins.
     */
    override fun onClick(v: View) {
        if (isFastClick(v)) return
        when (v.id) {
            requireView().findViewById<TextView>(R.id.tv_sync).id -> {
                // The sync type is set before the download starts, so it is already hand-triggered
                // when that work runs.
                AnalyticsManager.syncType = EventIds.SyncTypeItem.HAND
                DeviceHelper.downloadCurrentDevice()
            }
            requireView().findViewById<TextView>(R.id.tv_device_name).id -> {
                startActivity(Intent(requireContext(), MyDeviceActivity::class.java))
            }
            requireView().findViewById<ImageView>(R.id.iv_scan).id -> {
                // Two permission steps are involved: PermissionUtil's check must succeed first,
                // and then startCaptureActivity asks for the camera itself.
                PermissionUtil.checkPermission(requireActivity(),
                    object : PermissionUtil.PermissionResult {
                        override fun result(isSuccess: Boolean) {
                            if (isSuccess) {
                                startCaptureActivity()
                            }
                        }
                    })
            }
            requireView().findViewById<TextView>(R.id.tv_tutorial).id -> {
                startActivity(Intent(requireActivity(), UsageActivity::class.java))
            }
            wordCardHeaderLayout.findViewById<ImageView>(R.id.iv_book_bg).id -> {
                // Study details open only when the device is logged in and LocalDataInfoManager
                // reports the current mode as abs. Otherwise checkDeviceLoginState shows the
                // connect dialog, or the tap does nothing.
                if (checkDeviceLoginState() && LocalDataInfoManager.getInstance()
                        .isCurrentAbs()
                ) {
                    startActivity(Intent(requireContext(), StudyDetailActivity::class.java))
                }
            }
            wordCardHeaderLayout.findViewById<TextView>(R.id.tv_change_book).id -> {
                if (checkDeviceLoginState()) {
                    startActivity(Intent(requireContext(), SelectDictionaryActivity::class.java))
                }
            }
            wordCardHeaderLayout.findViewById<TextView>(R.id.tv_change_plan).id -> {
                if (checkDeviceLoginState()) {
                    changePlan()
                }
            }
            wordCardHeaderLayout.findViewById<TextView>(R.id.tv_add_plan).id -> {
                if (checkDeviceLoginState()) {
                    val intent = Intent(requireContext(), SelectDictionaryActivity::class.java)
                    startActivity(intent)
                }
            }
            // Unlike the add-plan and change-book taps, viewing more recommendations needs no
            // device login.
            wordCardHeaderLayout.findViewById<TextView>(R.id.tv_view_more).id -> {
                startActivity(Intent(requireContext(), SelectDictionaryActivity::class.java))
            }
            // Opens the same selector as view-more, but passes the self-build title so it starts
            // on that set.
            wordCardHeaderLayout.findViewById<TextView>(R.id.tv_self_build_view_more).id -> {
                SelectDictionaryActivity.start(requireContext(), getString(R.string.self_build_dictionary))
            }
            // This branch is only reached for a tap that matched none of the ids above. That is
            // the inflated self-build header, which opens the dialog for naming a new dictionary.
            selfBuildDictionaryHeader.id -> {
                val fragment = EditDictionaryNameDialogFragment.newInstance()
                fragment.show(requireActivity().supportFragmentManager, "EditDictionaryNameDialogFragment")
            }
        }
    }

    private fun startCaptureActivity() {
        // Requests the camera permission. When it is granted, it checks the network before opening
        // the scanner. A denial or no network shows a toast instead. The subscription is tied to
        // mDisposable.
        RxPermissions(this)
            .request(Manifest.permission.CAMERA)
            .subscribe {
                if (it) {
                    if (!NetworkUtil.isNetAvailable(AppConfig.application)) {
                        ToastUtil.show(getString(R.string.network_error_please_try_again))
                    } else {
                        startActivity(
                            Intent(
                                requireActivity(),
                                CaptureActivity::class.java
                            )
                        )
                    }
                } else {
                    ToastUtil.show(getString(R.string.permission_request_failed))
                }
            }.addTo(mDisposable)
    }

    /**
     * Gate for actions that need a logged-in device. When it fails, it shows the base fragment's
     * connect-failed dialog, if one exists, and returns false so the caller does nothing.
     */
    private fun checkDeviceLoginState(): Boolean {
        if (!DeviceHelper.isDeviceLogin) {
            connectFailedDialog?.show()
            return false
        }
        return true
    }

    /**
     * Base-class hook that sends the user to the device screen so they can connect.
     */
    override fun connectDeviceFailed() {
        startActivity(Intent(requireActivity(), MyDeviceActivity::class.java))
    }

    /**
     * Opens plan setup only when the current device has a dictionary. syncData may be null.
     * mLearnedCount is the last value stored by setStudyProgress.
     */
    private fun changePlan() {
        val dictionaryData = DeviceHelper.getCurrentDeviceInfo()?.dictionaryData
        val syncData = DeviceHelper.getCurrentDeviceInfo()?.syncData
        if (dictionaryData != null) {
            SetPlanActivity.startActivity(
                requireActivity(),
                dictionaryData,
                syncData,
                mLearnedCount
            )
        }
    }

    /**
     * A successful bind redraws the card for the current device, and a failed bind is ignored. All
     * these subscribers run on the main thread because they touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceBindState(event: DeviceBindStateEvent) {
        if (event.isSuccess) {
            refreshView()
        }
    }

    /**
     * After a successful unbind, only the default card is shown. The book, progress and device
     * name views keep their old values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceUnbindEvent(event: DeviceUnbindEvent) {
        if (event.isSuccess) {
            showDetailView(false)
        }
    }

    /**
     * Any login state event triggers a redraw. refreshView itself skips the work when no current
     * device name is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceLoginState(event: DeviceLoginStateEvent) {
        refreshView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetPlanSuccess(event: SetPlanSuccessEvent) {
        refreshView()
    }

    /**
     * Only a failure changes the views. A successful connect leaves the name and sync button for
     * later login or bind events to restore.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceConnectState(event: DeviceConnectStateEvent) {
        if (!event.isSuccess) {
            requireView().findViewById<TextView>(R.id.tv_device_name).text =
                getString(R.string.device_not_connect)
            requireView().findViewById<TextView>(R.id.tv_sync).visibility = View.GONE
        }
    }

    /**
     * Reloads the nickname label from local data for the current device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResetDeviceNickNameEvent(event: ResetDeviceNickNameEvent) {
        refreshDeviceNikeName()
    }

    /**
     * Does nothing while DeviceHelper has no current device name. Otherwise it redraws the card,
     * the nickname and the sync button, undoing what a connect failure hid.
     */
    private fun refreshView() {
        if (DeviceHelper.currentDeviceName.isNotEmpty()) {
            refreshDictionaryAndStudyDetails(DeviceHelper.currentDeviceName)
            refreshDeviceNikeName()

            requireView().findViewById<TextView>(R.id.tv_sync).visibility = View.VISIBLE
        }
    }

    /**
     * Shows the details card first, then goes back to the default card if there is no name or no
     * stored dictionary. For example, with an empty name or a null dictionary, the default card
     * stays visible.
     */
    private fun refreshDictionaryAndStudyDetails(deviceName: String) {
        if (deviceName.isNotEmpty()) {
            showDetailView(true)
            val dictionary = LocalDataInfoManager.getInstance().getDeviceDictionary(deviceName)
            if (dictionary != null) {
                wordCardHeaderLayout.findViewById<TextView>(R.id.tv_book_name).text =
                    dictionary.showName
                setBookCoverView(dictionary)
                setStudyProgress(deviceName, dictionary.wordCount)
            } else {
                showDetailView(false)
            }
        } else {
            showDetailView(false)
        }
    }

    /**
     * Title and subtitle are cleared first, because only some cover styles set them and old text
     * would otherwise stay. The bookType match comes first. For unmatched types, an id above 10000
     * uses the remote cover, so 10001 loads the remote cover and 10000 uses the local one.
     */
    private fun setBookCoverView(dictionary: DictionaryData) {
        wordCardHeaderLayout.findViewById<TextView>(R.id.tv_cover_title).text = ""
        wordCardHeaderLayout.findViewById<TextView>(R.id.tv_cover_subtitle).text = ""

        when {
            dictionary.bookType == Constant.DictionaryType.GT_RECOMMEND.type -> {
                setGtBookCoverView(dictionary)
            }
            dictionary.bookType == Constant.DictionaryType.SELF_BUILD.type -> {
                setSelfBuildBookCoverView(dictionary)
            }
            dictionary.bookType == Constant.DictionaryType.JXW.type -> {
                setJxwBookCoverView(dictionary)
            }
            dictionary.bookId > 10000 -> {
                setGtBookCoverView(dictionary)
            }
            else -> {
                setJxwBookCoverView(dictionary)
            }
        }
    }

    /**
     * Uses a drawable chosen by BookCoverUtil, with white 13sp title text. Title and subtitle text
     * are filled only when the stage passes isOrdinalBookCover.
     */
    private fun setJxwBookCoverView(dictionary: DictionaryData) {
        val bookCover = BookCoverUtil.getCover(dictionary)
        wordCardHeaderLayout.findViewById<ImageView>(R.id.iv_book_cover)
            .setImageResource(bookCover)
        wordCardHeaderLayout.findViewById<TextView>(R.id.tv_cover_title)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        wordCardHeaderLayout.findViewById<TextView>(R.id.tv_cover_title)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.white))

        if (BookCoverUtil.isOrdinalBookCover(dictionary.stage)) {
            wordCardHeaderLayout.findViewById<TextView>(R.id.tv_cover_title).text =
                dictionary.publishName
            wordCardHeaderLayout.findViewById<TextView>(R.id.tv_cover_subtitle).text =
                dictionary.gradeName
        }
    }

    // 设置与人共建的词库的视图
    private fun setSelfBuildBookCoverView(dictionary: DictionaryData) {
        // Loads the cover from the dictionary's URL with the application context. The name is
        // drawn over it in 9sp orange.
        Glide.with(AppConfig.application)
            .load(dictionary.bookCoverGtUrl)
            .into(wordCardHeaderLayout.findViewById(R.id.iv_book_cover))
        wordCardHeaderLayout.findViewById<TextView>(R.id.tv_cover_title).text = dictionary.showName
        wordCardHeaderLayout.findViewById<TextView>(R.id.tv_cover_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
        wordCardHeaderLayout.findViewById<TextView>(R.id.tv_cover_title).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff7802))
    }

    /**
     * Only loads the remote image. The cover title and subtitle keep the empty text set by
     * setBookCoverView.
     */
    private fun setGtBookCoverView(dictionary: DictionaryData) {
        Glide.with(AppConfig.application)
            .load(dictionary.bookCoverGtUrl)
            .into(wordCardHeaderLayout.findViewById(R.id.iv_book_cover))
    }

    /**
     * Shows progress only when the device has stored details. A null syncData or any abs.en other
     * than 1 counts as quick mode. For example, with 120 learned of 3000, the max is 3000, the
     * progress is 120 and the text reads 120/3000.
     */
    private fun setStudyProgress(deviceName: String, dictionaryTotalCount: Int) {
        val detailsInDevice =
            LocalDataInfoManager.getInstance().getDetailsInDevice(deviceName)
        if (detailsInDevice != null) {
            val syncData =
                LocalDataInfoManager.getInstance().getSyncData(deviceName)
            val isAbs =
                syncData?.abs?.en == 1
            val learnedCount = if (isAbs) {
                LocalDataInfoManager.getInstance().getLearnedWordsCountForAbs(deviceName)
            } else {
                LocalDataInfoManager.getInstance().getLearnedWordsCountForQuick(deviceName)
            }
            // Stored for changePlan, so a plan change reuses the count shown here.
            mLearnedCount = learnedCount
            wordCardHeaderLayout.findViewById<ProgressBar>(R.id.pb_study_progress).max =
                dictionaryTotalCount
            wordCardHeaderLayout.findViewById<ProgressBar>(R.id.pb_study_progress)
                .progress = learnedCount
            wordCardHeaderLayout.findViewById<TextView>(R.id.tv_study_progress).text =
                "%s/%s".format(learnedCount, dictionaryTotalCount)
        } else {
            // Without details, progress drops to zero but the bar's max is not changed. The text
            // still shows the dictionary total, for example 0/3000.
            mLearnedCount = 0
            wordCardHeaderLayout.findViewById<ProgressBar>(R.id.pb_study_progress).progress = 0
            wordCardHeaderLayout.findViewById<TextView>(R.id.tv_study_progress).text =
                "%s/%s".format(0, dictionaryTotalCount)
        }
    }

    /**
     * Keeps exactly one of the two study cards visible: details when true, the default prompt when
     * false.
     */
    private fun showDetailView(isShow: Boolean) {
        if (isShow) {
            wordCardHeaderLayout.findViewById<View>(R.id.card_study_plan_details).visibility =
                View.VISIBLE
            wordCardHeaderLayout.findViewById<View>(R.id.card_study_plan_default).visibility =
                View.GONE
        } else {
            wordCardHeaderLayout.findViewById<View>(R.id.card_study_plan_details).visibility =
                View.GONE
            wordCardHeaderLayout.findViewById<View>(R.id.card_study_plan_default).visibility =
                View.VISIBLE
        }
    }

    private fun setStudyDetailInDevice(deviceName: String, dictionaryTotalCount: Int) {
        val detailsInDevice =
            LocalDataInfoManager.getInstance().getDetailsInDevice(deviceName)
        if (detailsInDevice != null) {
            val syncData =
                LocalDataInfoManager.getInstance().getSyncData(deviceName)
            val isAbs =
                syncData?.abs?.en == 1
            if (isAbs) {
                val learnedCount =
                    LocalDataInfoManager.getInstance().getLearnedWordsCountForAbs(deviceName)

                mLearnedCount = learnedCount
                val toLearnedCount =
                    (LocalDataInfoManager.getInstance().getSyncData(deviceName)?.abs?.wn ?: 0) -
                        detailsInDevice.rnum
                setStudyDetailView(
                    learnedCount,
                    dictionaryTotalCount,
                    if (toLearnedCount >= 0) toLearnedCount.toString() else "0",
                    detailsInDevice.rnum
                )

            } else {
                mLearnedCount = detailsInDevice.cur
                setStudyDetailView(
                    mLearnedCount,
                    dictionaryTotalCount,
                    "-",
                    detailsInDevice.rnum
                )
            }
        } else {
            val syncData =
                LocalDataInfoManager.getInstance().getSyncData(deviceName)
            val isAbs =
                syncData?.abs?.en == 1
            var toLearnCount = "-"
            if (isAbs) {
                toLearnCount =
                    LocalDataInfoManager.getInstance().getSyncData(deviceName)?.abs?.wn?.toString() ?: "0"
            }
            setDefaultStudyDetailInDevice(dictionaryTotalCount, toLearnCount)
        }
    }

    private fun setStudyDetailView(
        learnedCount: Int,
        dictionaryTotalCount: Int,
        todayToLearnCount: String,
        todayLearnedCount: Int
    ) {
        requireView().findViewById<ProgressBar>(R.id.pb_study_progress).max = dictionaryTotalCount
        requireView().findViewById<ProgressBar>(R.id.pb_study_progress).progress =
            learnedCount
        requireView().findViewById<TextView>(R.id.tv_study_progress).text =
            "%s/%s".format(learnedCount, dictionaryTotalCount)
        requireView().findViewById<TextView>(R.id.tv_to_learn_count).text = todayToLearnCount
        requireView().findViewById<TextView>(R.id.tv_leaned_count).text =
            todayLearnedCount.toString()
    }

    private fun setDefaultStudyDetailInDevice(dictionaryTotalCount: Int, toLearnCount: String) {
        requireView().findViewById<ProgressBar>(R.id.pb_study_progress).progress = 0
        requireView().findViewById<TextView>(R.id.tv_study_progress).text =
            "%s/%s".format(0, dictionaryTotalCount)
        requireView().findViewById<TextView>(R.id.tv_to_learn_count).text = toLearnCount
        requireView().findViewById<TextView>(R.id.tv_leaned_count).text = "0"
    }

    /**
     * Looks up the nickname for the current device and falls back to the default device name
     * string when it is empty.
     */
    private fun refreshDeviceNikeName() {
        val name =
            LocalDataInfoManager.getInstance().getDeviceNikeName(DeviceHelper.currentDeviceName)
        if (name.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_device_name).text = name
        } else {
            requireView().findViewById<TextView>(R.id.tv_device_name).text =
                getString(R.string.device_default_name)
        }
    }

    /**
     * Unregisters after the base teardown, matching the registration in onViewCreated, so no event
     * handler runs once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Jumps the main list to position 0, which is the header card.
     */
    fun scrollToTop() {
        requireView().findViewById<RecyclerView>(R.id.rv_card_view).scrollToPosition(0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceSyncDataProgress(event: DeviceSyncDataProgressEvent) {
        // Redraws only when a sync reports progress -1 with a true result. Any other progress
        // value, or -1 with a false result, is ignored.
        if (event.progress == -1 && event.result) {
            refreshView()
        }
    }
    /**
     * TAG labels this fragment's log lines, and newInstance creates the fragment with no
     * arguments.
     */
    companion object {
        private const val TAG = "WordCardFragment"

        @JvmStatic
        fun newInstance() = WordCardFragment()
    }
}
