/*
 * Base fragment that keeps its host activity in a field while attached, and reports hide,
 * visibility-hint, resume and pause changes to VdsAgent after the framework has handled them.
 */
package com.ixtavan.passport.ui.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class PDBaseFragment extends Fragment {
    public Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so the host must be an activity; the subclasses use
        // mActivity instead of calling getActivity().
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving later can tell the fragment is detached by checking
        // for null.
        mActivity = null;
    }

    public void refreshData() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }
}
