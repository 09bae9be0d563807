/*
 * Profile tab showing the avatar, nickname, signature, learned-word count and study days, plus
 * rows leading to settings, help and satisfaction screens. User info is first drawn from the
 * AuthManager cache and is then redrawn whenever the view model's userInformationLiveData emits.
 * Study counts come from myInfo, which is refetched on every onResume. onViewCreated registers the
 * observers in initViews before initData starts the fetch. Tapping the avatar, name or signature
 * opens MyInformationActivity for a result; on RESULT_OK the cached user is drawn again.
 */
package com.valdenix.ai.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valdenix.ai.R
import com.valdenix.ai.activity.HelperActivity
import com.valdenix.ai.activity.MyInformationActivity
import com.valdenix.ai.activity.SatisfactionActivity
import com.valdenix.ai.activity.SettingActivity
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.mvvm.BaseMvvmFragment
import com.valdenix.ai.library.utils.isFastClick
import com.valdenix.ai.library.widget.roundedimageview.RoundedImageView
import com.valdenix.ai.upgrade.RockUtil
import com.valdenix.ai.user.AuthManager
import com.valdenix.ai.vo.UserInfoResponse

class MeFragment : BaseMvvmFragment<MeFragmentViewModel>(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun newInstance(): MeFragment {
            return MeFragment()
        }

        /**
         * Request code passed with MyInformationActivity; onActivityResult does not check it.
         */
        const val REQUEST_CODE = 1
    }

    override fun getLayout(): Int {
        return R.layout.fragement_me
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListener()
        initData()
    }

    /**
     * onResume also runs when returning from any opened screen, so study counts refresh each time.
     */
    override fun onResume() {
        super.onResume()
        mViewModel.getMyStudyInfo()
    }

    private fun initData() {
        setUserInfo(AuthManager.getInstance().userInfo)

        mViewModel.getMyInformation()
    }

    /**
     * The three rows share the same inner ids, so each icon and title is found inside its own row
     * view.
     */
    private fun initViews() {
        requireView().findViewById<View>(R.id.rl_setting)
            .findViewById<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.icon_setting)
        requireView().findViewById<View>(R.id.rl_setting)
            .findViewById<TextView>(R.id.tv_title).text = getString(R.string.setting)

        // The red point is only checked here at view creation, not again on resume.
        if (RockUtil.hasNewVersion()){
            requireView().findViewById<View>(R.id.rl_setting)
                .findViewById<RoundedImageView>(R.id.iv_setting_red_point).visibility = View.VISIBLE
        }

        requireView().findViewById<View>(R.id.rl_helper)
            .findViewById<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.icon_help_feedback)
        requireView().findViewById<View>(R.id.rl_helper)
            .findViewById<TextView>(R.id.tv_title).text = getString(R.string.service_center)

        requireView().findViewById<View>(R.id.rl_satisfaction).findViewById<ImageView>(R.id.iv_icon)
            .setImageResource(R.mipmap.icon_satisfaction)
        requireView().findViewById<View>(R.id.rl_satisfaction)
            .findViewById<TextView>(R.id.tv_title).text = getString(R.string.satisfaction)
        // Only the satisfaction row hides its bottom line.
        requireView().findViewById<View>(R.id.rl_satisfaction)
            .findViewById<View>(R.id.view_bottom_line).visibility = View.GONE

        // Bound to viewLifecycleOwner so updates stop once the view is destroyed.
        mViewModel.userInformationLiveData.observe(viewLifecycleOwner) {
            setUserInfo(it)
        }

        mViewModel.myInfo.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.tv_word_count).text =
                it.learnedNum.toString()
            requireView().findViewById<TextView>(R.id.tv_days).text = it.learnDays.toString()
        }
    }

    private fun setUserInfo(userInfo: UserInfoResponse) {
        // Loads with the application context; the default avatar shows while loading and also on
        // error.
        Glide.with(AppConfig.application).load(userInfo.avatar).apply(
            RequestOptions().error(R.drawable.library_icon_default_avatar)
                .placeholder(R.drawable.library_icon_default_avatar)
        )
            .into(requireView().findViewById<RoundedImageView>(R.id.iv_avatar))

        // An empty nickname falls back to the hi_xiaozhi string, and an empty signature falls back
        // to not_set_signature.
        if (userInfo.nickname.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_name).text = getString(R.string.hi_xiaozhi)
        } else {
            requireView().findViewById<TextView>(R.id.tv_name).text = userInfo.nickname
        }

        if (userInfo.signature.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_signature).text =
                getString(R.string.not_set_signature)
        } else {
            requireView().findViewById<TextView>(R.id.tv_signature).text = userInfo.signature
        }
    }

    private fun initListener() {
        requireView().findViewById<RoundedImageView>(R.id.iv_avatar).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_name).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_signature).setOnClickListener(this)
        requireView().findViewById<View>(R.id.rl_setting).setOnClickListener(this)
        requireView().findViewById<View>(R.id.rl_helper).setOnClickListener(this)
        requireView().findViewById<View>(R.id.rl_satisfaction).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Rapid repeat taps are dropped before any screen opens.
        if (v.isFastClick()) return

        when (v.id) {
            // Each branch compares v.id with the id of a view looked up again from the layout.
            requireView().findViewById<View>(R.id.rl_setting).id -> {
                Intent(requireActivity(), SettingActivity::class.java).run {
                    startActivity(this)
                }

            }
            requireView().findViewById<View>(R.id.rl_helper).id -> {
                Intent(requireActivity(), HelperActivity::class.java).run {
                    startActivity(this)
                }
            }
            requireView().findViewById<View>(R.id.rl_satisfaction).id -> {
                Intent(requireActivity(), SatisfactionActivity::class.java).run {
                    startActivity(this)
                }
            }

            // The avatar, name and signature all lead to the same screen.
            requireView().findViewById<RoundedImageView>(R.id.iv_avatar).id, requireView().findViewById<TextView>(
                R.id.tv_name
            ).id,
            requireView().findViewById<TextView>(R.id.tv_signature).id -> {
                Intent(requireActivity(), MyInformationActivity::class.java).run {
                    startActivityForResult(this, REQUEST_CODE)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result redraws from the AuthManager cache rather than fetching through the view
        // model; other result codes leave the view unchanged.
        if (resultCode == Activity.RESULT_OK) {
            setUserInfo(AuthManager.getInstance().userInfo)
        }
    }

}
