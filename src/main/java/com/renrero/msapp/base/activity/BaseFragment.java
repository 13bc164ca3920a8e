/*
 * A base Fragment that logs each lifecycle callback, tagged with the concrete subclass's simple
 * name. It also reports page start and end to MobclickAgent in onResume and onPause. Subclasses
 * that override a callback need to call super to keep both the logging and the page pairing.
 */
package com.renrero.msapp.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrero.msapp.util.MSLog;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

    /**
     * getClass() returns the runtime subclass, so a subclass named FooFragment logs messages such
     * as "FooFragment.onCreate()".
     */
    private String mClassName = getClass().getSimpleName();

    public BaseFragment() {
        // Field initializers run before the constructor body, so mClassName is already set here.
        MSLog.d(mClassName, String.format("%s.%s()", mClassName, mClassName));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MSLog.d(mClassName, String.format("%s.onAttach()", mClassName));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MSLog.d(mClassName, String.format("%s.onCreate()", mClassName));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MSLog.d(mClassName, String.format("%s.onCreateView()", mClassName));
        // The base Fragment implementation returns no view, so a subclass that shows UI must
        // override this.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MSLog.d(mClassName, String.format("%s.onActivityCreated()", mClassName));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MSLog.d(mClassName, String.format("%s.onActivityResult(requestCode=%d, resultCode=%d)", mClassName,
                requestCode, resultCode));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both native heap values are byte counts, logged on every resume.
        MSLog.d(mClassName, String.format("%s.onResume(NativeHeapAllocatedSize:%d, NativeHeapFreeSize:%d)", mClassName,
                Debug.getNativeHeapAllocatedSize(), Debug.getNativeHeapFreeSize()));
        // Matched by onPageEnd in onPause under the same name; a subclass that skips super in
        // either method breaks the pairing.
        MobclickAgent.onPageStart(mClassName); 
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        MSLog.d(mClassName, String.format("%s.onHiddenChanged(%s)", mClassName, "" + hidden));
    }

    @Override
    public void setRetainInstance(final boolean retain) {
        super.setRetainInstance(retain);
        MSLog.d(mClassName, String.format("%s.setRetainInstance(%s)", mClassName, "" + retain));
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        MSLog.d(mClassName, String.format("%s.onSaveInstanceState()", mClassName));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Teardown callbacks log before calling super, while setup callbacks log after it.
        MSLog.d(mClassName, String.format("%s.onPause()", mClassName));
        super.onPause();
        MobclickAgent.onPageEnd(mClassName); 
    }

    @Override
    public void onStop() {
        MSLog.d(mClassName, String.format("%s.onStop()", mClassName));
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        MSLog.d(mClassName, String.format("%s.onDestroyView()", mClassName));
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        MSLog.d(mClassName, String.format("%s.onDestroy()", mClassName));
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        MSLog.d(mClassName, String.format("%s.onDetach()", mClassName));
        super.onDetach();
    }

    /**
     * This is not a Fragment framework callback and nothing in this class calls it. The base
     * version always returns false.
     */
    public boolean onBackPressed() {
        return false;
    }
}
