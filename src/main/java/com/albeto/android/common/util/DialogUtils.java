/*
 * Builds, without showing, the two ProgressDialog styles the app uses: an indeterminate spinner
 * and a horizontal percentage bar with a cancel button. Callers call show() and update progress
 * themselves.
 */
package com.albeto.android.common.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.albeto.android.hanatalk.R;

public class DialogUtils {

    /**
     * 취소 가능한 원형 진행 표시 다이얼로그
     */
    public static Dialog createProgressBar(Context context, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        // Back cancels and calls cancelListener; a touch outside the dialog does nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    /**
     * 가로 막대 진행률 다이얼로그 (ProgressDialog). clickListener는 취소 버튼에 붙는다
     */
    public static Dialog createPercentageProgressBar(Context context, int titleResId, String message,
                                                     DialogInterface.OnCancelListener cancelListener,
                                                     DialogInterface.OnClickListener clickListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Determinate, so the bar shows the value set by setProgress against the maximum, which
        // defaults to 100.
        dialog.setIndeterminate(false);
        dialog.setTitle(titleResId);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        // Pressing this button calls clickListener and dismisses the dialog without cancelling it,
        // so cancelListener is not called on that path.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.popup_btn_cancel), clickListener);
        return dialog;
    }
}
