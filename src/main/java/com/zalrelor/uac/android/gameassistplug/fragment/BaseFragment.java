/*
 * Base support fragment that logs each lifecycle callback under a tag taken from the runtime
 * class, then defers to the superclass. It keeps the host activity in mContext on attach for
 * subclasses. Toast helpers turn a prompt code or string key into localized text, falling back to
 * a generic failure key. A share helper builds a send intent and opens a chooser.
 */
package com.zalrelor.uac.android.gameassistplug.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.api.view.basic.PromptResource;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;

import java.io.File;

public class BaseFragment extends Fragment {

    /** [LOG TAG] */
    protected final String TAG = getClass().toString();
    /** [CONTEXT FOR OTHER INVOKING] */
    protected Context mContext;

    @Override
    public void onAttach(Activity activity) {
        if (activity != null) {
            LOG.d(TAG, "onAttach Activity : " + activity.getClass().toString());
        }
        // Taken from getActivity() before super.onAttach; onDetach below does not reset it.
        mContext = getActivity();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            LOG.d(TAG, "onCreate Bundle : " + savedInstanceState.toString());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            LOG.d(TAG, "onCreateView Bundle : " + savedInstanceState.toString());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            LOG.d(TAG, "onActivityCreated Bundle : " + savedInstanceState.toString());
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        LOG.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        LOG.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        LOG.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        LOG.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        LOG.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LOG.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        LOG.d(TAG, "onDetach");
        super.onDetach();
    }

    /**
     * @param error
     * @return void
     */
    public void showLongToast(int error) {
        // Maps the numeric prompt code to a string key through PromptResource and always shows it
        // with LENGTH_LONG.
        showToast(PromptResource.getResId(error), Toast.LENGTH_LONG);
    }

    /**
     * @param resId
     * @param duration
     * @return void
     */
    public void showToast(String resId, int duration) {
        // A null or empty key is replaced by the generic failure key, so the lookup still has a
        // key to resolve.
        if (TextUtils.isEmpty(resId)) {
            resId = "umgr_rcode_fail";
        }
        String res = null;
        try {
            // If the key is not found, res stays null and the check below skips the toast instead
            // of throwing.
            res = L10NString.getString(resId);
        }catch (Resources.NotFoundException e) {
            LOG.e(TAG, "[resId:" + resId + "] get string failed(NotFoundException)", e);
        }
        try {
            // Empty or missing text shows nothing at all.
            if (!TextUtils.isEmpty(res)) {
                ToastHelper.getInstance().shortOrLongToast(getActivity(), res, duration);
            }
        }catch (Resources.NotFoundException e) {
            LOG.e(TAG, "[resId:" + resId + "] show toast failed(NotFoundException)", e);
        }
    }

    private void share2Other(String text, File image){
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // Starts as plain text; the text is attached as EXTRA_TEXT whether or not an image is
            // added.
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            if(image != null){
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
            }
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Wraps the intent in a chooser whose title is a localized string.
            startActivity(Intent.createChooser(sendIntent, L10NString.getString("zalrelor_setting_recommend")));
        } catch (Exception e) {
            // Any failure while building or starting the intent is logged and dropped, so no
            // chooser appears.
            LOG.e(TAG, "recommend2Other, e", e);
        }
    }
}
