/*
 * Runs a network call off the UI thread, with an optional modal loading dialog. onPreExecute shows
 * the dialog, the subclass's doInBackground does the work, and onPostExecute cancels the dialog,
 * so a subclass that overrides onPostExecute must call this version to dismiss it. executeIfNetOk
 * checks connectivity first: when offline it shows a toast and skips the task, otherwise it runs
 * the task on the shared pool.
 */
package com.g.root;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.g.root.util.DeviceUtil;
import com.g.root.util.ResourceUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Universal asynctask for connecting to the web service.
 *
 * @see AsyncTask
 */
public abstract class NetworkTask<Result> extends AsyncTask<Void, Void, Result> {
    ProgressDialog dialog = null;
    /**
     * A single pool of ten threads is shared by every task, so at most ten run at once and any
     * further tasks queue.
     */
    public static ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors
            .newFixedThreadPool(10);
    private boolean showProgress = true;

    public NetworkTask(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
    }

    public NetworkTask(Context context) {
        this(context, true);
    }

    Context context;

    @Override
    protected void onPostExecute(Result result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            dialog = ProgressDialog
                    .show(context, "", ResourceUtil.getString(context, "loading"));
        }
        super.onPreExecute();
    }

    private boolean checkNet() {
        if (DeviceUtil.isNetworkAvailable(context)) {
            return true;
        }
        Toast.makeText(context, ResourceUtil.getString(context, "net_error"),
                Toast.LENGTH_SHORT).show();
        return false;
    }

    public void executeIfNetOk() {
        if (checkNet())
            executeOnExecutor(threadPool);
    }

    public void executeOnExecutor(Executor exec) {
        // Before Honeycomb, the plain execute call is used and the given executor is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.executeOnExecutor(exec, new Void[0]);
        } else {
            execute(new Void[0]);
        }
    }

}
