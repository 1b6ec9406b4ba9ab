/*
 * Runs background work as an AsyncTask, passes subclasses the Context on each step, and keeps that
 * Context only through a weak reference. Each final lifecycle method returns early once the
 * Context has been collected, and most also return early once the task is cancelled.
 * doInBackground stores any failure in a field, and onPostExecute then calls either the error
 * callback or the completion hook and callback. An optional progress dialog is shown before the
 * run and dismissed when it finishes or is cancelled. The last params are kept so a new task can
 * rerun the request with a refreshed ticket.
 */
package com.albeto.android.common.util.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.albeto.android.common.util.DialogUtils;
import com.albeto.android.common.util.IOUtils;
import com.albeto.android.common.util.NetworkUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.constants.UserConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.simpleframework.xml.core.Persister;

public abstract class AdvancedAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Callbacks come from onProgressUpdate, onPostExecute and onCancelled, and the listener is
     * cleared after the task finishes or is cancelled, so it hears at most one of complete, error
     * or cancelled.
     */
    public interface OnTaskListener {

        void onTaskProgress(AdvancedAsyncTask<?, ?, ?> task, int progress);

        void onTaskComplete(AdvancedAsyncTask<?, ?, ?> task, Object result);

        void onTaskError(AdvancedAsyncTask<?, ?, ?> task);

        void onTaskCancelled(AdvancedAsyncTask<?, ?, ?> task);
    }

    /**
     * Once this reference is cleared, callbacks skip both the subclass hooks and the listener.
     */
    private final WeakReference<Context> mContext;
    private Dialog mDialog;
    private OnTaskListener mTaskListener;

    private boolean mShowProgress;
    /**
     * Set on the background thread and read in onPostExecute; when it is non-null the result is
     * treated as a failure whatever value was returned.
     */
    private Exception mExceptionFromBackgroundThread;

    private OnTaskListener prevListener;

    public AdvancedAsyncTask(Context context, boolean showProgress) {
        mContext = new WeakReference<Context>(context);
        mShowProgress = showProgress;
        if (showProgress) {
            mDialog = DialogUtils.createProgressBar(context, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    AdvancedAsyncTask.this.cancel(true);
                }
            });
            // setOnCancelListener replaces any cancel listener already set on the returned dialog;
            // cancelling the dialog cancels the task with interruption.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    AdvancedAsyncTask.this.cancel(true);
                }
            });
        }
    }
    @Override
    protected final void onPreExecute() {
        Context context = mContext != null ? mContext.get() : null;

        // If the Context is gone, no dialog is shown, but the background step still runs and
        // returns null straight away.
        if (context == null || isCancelled()) {
            return;
        }

        showProgress();

        onPreExecute(context);
    }

    protected void onPreExecute(Context context) {
    }

    private Params[] prevParams = null;
    // 이전 파라미터의 ticket 값을 현재 ticket으로 교체해서 돌려준다
    public Params[] getPrevParams() {
        boolean addTicket = false;
        for (Iterator<NameValuePair> iterator = ((List<NameValuePair>)prevParams[0]).iterator(); iterator.hasNext();){
            NameValuePair nv = iterator.next();
            if (nv.getName().equalsIgnoreCase("ticket")){
                iterator.remove();
                addTicket = true;
                break;
            }
        }

        if (addTicket){
            ((List<NameValuePair>)prevParams[0]).add(new BasicNameValuePair("ticket", UserConstants.getTicket()));
        }
        return prevParams;
    }
    /**
     * An AsyncTask instance can execute only once, so the retry runs on the task passed in, using
     * this task's params.
     */
    public void retryExcute(AdvancedAsyncTask task){
        task.execute(getPrevParams());
    }
    @Override
    protected final Result doInBackground(Params... params) {
        Context context = mContext != null ? mContext.get() : null;
        if (context == null || isCancelled()) {
            return null;
        }
        this.prevListener = mTaskListener;
        // Saved before the network check, so a run that failed for lack of network can still be
        // retried.
        this.prevParams = params;
        // No network becomes a stored exception, which leads to onTaskError rather than
        // onTaskComplete.
        if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
            mExceptionFromBackgroundThread = new Exception("Network is not available.");
            return null;
        }
        try {
            return doInBackground(context, params);
        } catch (Exception e) {
            mExceptionFromBackgroundThread = e;
        }

        return null;
    }

    protected abstract Result doInBackground(Context context, Params... params) throws Exception;

    @Override
    protected final void onProgressUpdate(Progress... values) {
        Context context = mContext != null ? mContext.get() : null;

        if (context == null || isCancelled()) {
            return;
        }

        onProgressUpdate(context, values);

        if (mTaskListener != null) {
            // Only the first progress value is passed on, and only when it is an Integer.
            if (values[0] instanceof Integer) {
                mTaskListener.onTaskProgress(this, (Integer) values[0]);
            }
        }
    }

    protected void onProgressUpdate(Context context, Progress... values) {
    }

    @Override
    protected final void onPostExecute(Result result) {
        Context context = mContext != null ? mContext.get() : null;

        if (context == null || isCancelled()) {
            return;
        }

        dismissProgress();

        // The error path skips the subclass onPostExecute hook.
        if (mExceptionFromBackgroundThread != null) {
            Log.d(AdvancedAsyncTask.class.getSimpleName(), "Caught exception in background: " + mExceptionFromBackgroundThread.toString());
            if (mTaskListener != null) {
                mTaskListener.onTaskError(this);
            }
            // 同时取消任务
            cancel(true);
        } else {
            onPostExecute(context, result);
            if (mTaskListener != null) {
                mTaskListener.onTaskComplete(this, result);
            }
        }

        // Clearing the listener drops this task's hold on it and stops any later callback.
        setTaskListener(null);
    }

    protected void onPostExecute(Context context, Result result) {
    }

    @Override
    protected void onCancelled() {
        Context context = mContext != null ? mContext.get() : null;

        // Cancellation is not checked here because this is the cancel path itself.
        if (context == null) {
            return;
        }

        dismissProgress();

        onCancelled(context);
        if (mTaskListener != null) {
            mTaskListener.onTaskCancelled(this);
        }

        setTaskListener(null);
    }

    protected void onCancelled(Context context) {
    }

    protected void showProgress() {
        if (!mShowProgress) {
            return;
        }

        final Context context = mContext != null ? mContext.get() : null;
        if (context == null) {
            return;
        }

        if (mDialog != null) {
            mDialog.show();
        }
    }

    protected void dismissProgress() {
        if (!mShowProgress) {
            return;
        }

        final Context context = mContext != null ? mContext.get() : null;
        if (context == null) {
            return;
        }
        if (mDialog != null) {
            // Any exception from dismiss is printed and swallowed, so the result and listener
            // callbacks that follow still run.
            try {
                mDialog.dismiss();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses XML with Simple's Persister, passing strict through. In dev config the whole stream
     * is buffered in memory and logged as text in the platform charset, then parsed from the copy,
     * because the logging uses up the original stream.
     */
    protected <T> T read(Class<? extends T> type, InputStream in, boolean strict) throws Exception {
        Persister persister = new Persister();
        if (!Config.IsDev()) {
            return persister.read(type, in, strict);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        IOUtils.copy(in, baos);
        byte[] b = baos.toByteArray();
        Logger.d("HttpEntity.getContent()", new String(b));
        return persister.read(type, new ByteArrayInputStream(b), strict);
    }

    public void setTaskListener(OnTaskListener listener) {
        mTaskListener = listener;
    }

    /**
     * The listener is cleared before cancel, so onTaskCancelled never reaches it; a null task is
     * ignored.
     */
    public static void cancel(AdvancedAsyncTask<?, ?, ?> task, boolean interrupt) {
        if (task != null) {
            task.setTaskListener(null);
            task.cancel(interrupt);
        }
    }

}
