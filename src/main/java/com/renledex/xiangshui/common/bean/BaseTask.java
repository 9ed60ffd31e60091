/*
 * Gates an AsyncTask on a network check done in the final onPreExecute; subclasses put their setup
 * in onPreExe and their fallback in onCancel, which the no-argument onCancelled forwards to.
 */
package com.renledex.xiangshui.common.bean;

import android.content.Context;
import android.os.AsyncTask;

import com.renledex.xiangshui.utils.NetUtils;

/**
 * AsyncTask that only runs with a network: without one it is cancelled before doInBackground and
 * onCancel() is called instead (login tasks then fall back to offline data).
 */
public abstract class BaseTask<P, Pr, R> extends AsyncTask<P, Pr, R> {
    private final Context context;
    /** show the "no network" tip when cancelled for lack of network */
    private final boolean showNetTip;

    public BaseTask(Context context) {
        this(context, true);
    }

    public BaseTask(Context context, boolean showNetTip) {
        this.context = context;
        this.showNetTip = showNetTip;
    }

    @Override
    protected final void onPreExecute() {
        // showNetTip picks the check: NetUtils.isNetWork when true, NetUtils.NetWorkConnect
        // otherwise.
        boolean net = showNetTip ? NetUtils.isNetWork(context) : NetUtils.NetWorkConnect(context);
        if (!net) {
            cancel(true);
            return;
        }
        onPreExe();
    }

    /** Runs on the UI thread before doInBackground. */
    protected void onPreExe() {
    }

    /**
     * A subclass that overrides onCancelled(R) without calling super bypasses this, since
     * AsyncTask's default onCancelled(R) is what calls onCancelled().
     */
    @Override
    protected void onCancelled() {
        onCancel();
    }

    /** Runs on the UI thread when the task was cancelled (no network, or cancel()). */
    public void onCancel() {
    }
}
