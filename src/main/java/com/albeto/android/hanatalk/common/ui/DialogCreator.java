/*
 * Builds Android AlertDialog and Toast objects for the app's messages, errors, confirmations and
 * pickers, each from a static factory that fills an AlertDialog.Builder with string and icon
 * resource IDs and returns the dialog created but not shown, so callers must call show()
 * themselves. Short overloads forward to longer ones with default values, and the holder-based
 * createCustomizedDialog unpacks a CustomizedDialogResourceHolder into the eight-argument version.
 * Most dialogs pass click and cancel handling back to listeners the caller supplies. The
 * force-logout, no-room, not-invited and delete-alert dialogs act on their own instead, writing
 * login or settings preferences or finishing the Activity passed as the context.
 */
package com.albeto.android.hanatalk.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.albeto.android.common.util.ActivityUtils;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.util.ActivityStarter;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.SessionManager;
import com.albeto.android.hanatalk.preference.LoginPreferences;
import com.albeto.android.hanatalk.preference.PreferencesHelper;

/*
 * This class creates dialogs and toasts.
 *  
 */
public class DialogCreator {

    /**
     * Convenience form that is always cancelable and has no cancel listener, so dismissing with
     * the back key just closes the dialog without telling the caller.
     */
    public static Dialog createSingleButtonDialog(final Context context, final int iconResource, final int title, final int messageResource,
            int positiveButtonTextResource, final DialogInterface.OnClickListener positiveButtonListener) {
        return createSingleButtonDialog(context, iconResource, title, messageResource, positiveButtonTextResource, true, positiveButtonListener, null);
    }

    /**
     * Icon, title and message are applied without any sentinel check, so each argument goes to the
     * builder exactly as given.
     */
    public static Dialog createSingleButtonDialog(final Context context, final int iconResource, final int title, final int messageResource,
            int positiveButtonTextResource, final boolean isCancelable, final DialogInterface.OnClickListener positiveButtonListener,
            final DialogInterface.OnCancelListener onCancelListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(iconResource);
        builder.setTitle(title);
        builder.setMessage(messageResource);
        builder.setPositiveButton(positiveButtonTextResource, positiveButtonListener);
        builder.setCancelable(isCancelable);

        // The cancel listener is attached only when the dialog can be cancelled; with isCancelable
        // false, back and outside touches cannot dismiss it and onCancelListener is never
        // registered.
        if (isCancelable)
            builder.setOnCancelListener(onCancelListener);

        return builder.create();
    }

    /**
     * Convenience form of the two-button dialog: cancelable, with no cancel listener.
     */
    public static Dialog createTwoButtonDialog(final Context context, final int iconResource, final int title, final int messageResource,
            int positiveButtonTextResource, int negativeButtonTextRsource, final DialogInterface.OnClickListener positiveButtonListener,
            final DialogInterface.OnClickListener negativeButtonListener) {

        return createTwoButtonDialog(context, iconResource, title, messageResource, positiveButtonTextResource, negativeButtonTextRsource, true,
                positiveButtonListener, negativeButtonListener, null);
    }

    /**
     * Passing -1 for both iconResource and title, for example createTwoButtonDialog(ctx, -1, -1,
     * msgId, ...), yields a dialog showing only the message and two buttons.
     */
    public static Dialog createTwoButtonDialog(final Context context, final int iconResource, final int title, final int messageResource,
            int positiveButtonTextResource, int negativeButtonTextRsource, final boolean isCancelable,
            final DialogInterface.OnClickListener positiveButtonListener, final DialogInterface.OnClickListener negativeButtonListener,
            final DialogInterface.OnCancelListener onCancelListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (iconResource != -1) // -1 means no icon
            builder.setIcon(iconResource);

        if (title != -1) // -1 means no title
            builder.setTitle(title);

        // The message has no sentinel and is always set, so messageResource must name a real
        // string.
        builder.setMessage(messageResource);
        builder.setPositiveButton(positiveButtonTextResource, positiveButtonListener);
        builder.setNegativeButton(negativeButtonTextRsource, negativeButtonListener);
        builder.setCancelable(isCancelable);

        if (isCancelable)
            builder.setOnCancelListener(onCancelListener);

        return builder.create();
    }

    /**
     * Only builds the toast with the short display duration; it appears only after the caller
     * invokes show() on the result.
     */
    public static Toast createToast(final Context context, final int messageResource) {
        return Toast.makeText(context, messageResource, Toast.LENGTH_SHORT);
    }

    /**
     * Network-error preset of the single-button dialog with the info icon and confirm button. It
     * is cancelable, so either listener or cancelListener fires depending on how the user leaves
     * it.
     */
    public static Dialog createNetworkErrorSingleButtonDialog(final Context context, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        return createSingleButtonDialog(context, android.R.drawable.ic_dialog_info, R.string.popup_title_network_error, R.string.popup_msg_network_error,
                R.string.popup_btn_confirm, true, listener, cancelListener);
    }

    /**
     * Same shape as the network-error dialog, differing only in the system-error title and
     * message.
     */
    public static Dialog createSystemErrorSingleButtonDialog(final Context context, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        return createSingleButtonDialog(context, android.R.drawable.ic_dialog_info, R.string.popup_title_system_error, R.string.popup_msg_system_error,
                R.string.popup_btn_confirm, true, listener, cancelListener);
    }

    /**
     * The builder keeps its default cancelable state, so the back key reaches cancelListener
     * rather than the confirm listener.
     */
    public static Dialog createNoNetworkDialog(final Context context, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.popup_title_no_network);
        builder.setMessage(R.string.popup_msg_no_network);
        builder.setPositiveButton(R.string.popup_btn_confirm, listener);
        builder.setOnCancelListener(cancelListener);
        return builder.create();
    }

    /**
     * Not cancelable, so the confirm button and its listener are the only way to close it through
     * the UI.
     */
    public static Dialog createLoginErrorDialog(final Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.popup_title_account_info_error);
        builder.setMessage(R.string.popup_msg_check_id_pwd);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.popup_btn_confirm, listener);
        return builder.create();
    }

    /**
     * setCancelable(false) blocks the back key and outside touches, so cancelListener runs only
     * when code calls cancel() on the dialog; the confirm button reports through listener.
     */
    public static Dialog createLoginErrorDialogWithLogout(final Context context, DialogInterface.OnClickListener listener, 
            DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.popup_title_account_info_error);
        builder.setMessage(R.string.popup_msg_check_id_pwd);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.popup_btn_confirm, listener);
        builder.setOnCancelListener(cancelListener);
        
        return builder.create();
    }
    
    /**
     * Capacity notice with one confirm button reported through listener; the default cancelable
     * builder lets the back key close it without any callback.
     */
    public static Dialog createNoCapacityLeftDialog(final Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.popup_title_no_capa);
        builder.setMessage(R.string.popup_msg_no_capa);
        builder.setPositiveButton(R.string.popup_btn_confirm, listener);
        return builder.create();
    }

    /**
     * Same layout and behaviour as createNoCapacityLeftDialog; only the title and message
     * resources differ.
     */
    public static Dialog createAlmostUsedCapacityLeftDialog(final Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.popup_title_almost_used_capa);
        builder.setMessage(R.string.popup_msg_almost_used_capa);
        builder.setPositiveButton(R.string.popup_btn_confirm, listener);
        return builder.create();
    }
    /**
     * Confirming and cancelling both run the same logout steps, then navigate to the login screen.
     * The context must be an Activity, because the handlers cast it and finish it.
     */
    public static Dialog createForceLogoutDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.popup_title_multi_connect);
        builder.setMessage(R.string.popup_msg_multi_connect);

        builder.setPositiveButton(R.string.popup_btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button and cancel handlers repeat identical steps, so a change here must be
                // mirrored in onCancel below.
                SessionManager.isForceLoggedOut = false;

                // Clearing isLogin and the stored password updates the persisted login state,
                // while the UserConstants call drops the password copy held in memory.
                LoginPreferences loginPreference = PreferencesHelper.getInstance(context).getLoginPreference();
                loginPreference.setIsLogin(false);
                loginPreference.setPassword("");
                UserConstants.setPassword(null);

                // Go back to the login screen unless it is already on top.
                String topActivityClassName = ActivityUtils.getTopActivityClassName(context);
                // A null class name skips navigation entirely. Otherwise the login activity is
                // started and this Activity is finished so back does not return to it. If the
                // login screen is already on top, nothing is started, which avoids stacking a
                // second one.
                if (topActivityClassName != null && !topActivityClassName.contains("LoginManagerActivity")) {

                    ActivityStarter.startLoginManagerActivity(context, null);
                    ((Activity) context).finish();
                }
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Mirrors the confirm handler so that back-key dismissal, allowed by the builder's
                // default cancelable setting, performs the same logout.
                SessionManager.isForceLoggedOut = false;
                
                LoginPreferences loginPreference = PreferencesHelper.getInstance(context).getLoginPreference();
                loginPreference.setIsLogin(false);
                loginPreference.setPassword("");
                UserConstants.setPassword(null);

                // Go back to the login screen unless it is already on top.
                String topActivityClassName = ActivityUtils.getTopActivityClassName(context);
                if (topActivityClassName != null && !topActivityClassName.contains("LoginManagerActivity")) {
                    ActivityStarter.startLoginManagerActivity(context, null);
                    ((Activity) context).finish();
                }

            }
        });
        return builder.create();
    }

    /**
     * Confirm finishes the hosting Activity, which must be the context; back-key cancellation only
     * dismisses the dialog and leaves the Activity open.
     */
    public static Dialog createNoRoomDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.popup_title_chat_time_out);
        builder.setMessage(R.string.popup_msg_chat_time_out);

        builder.setPositiveButton(R.string.popup_btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
        return builder.create();
    }

    /**
     * Behaves like createNoRoomDialog, with the chat-room-fail texts: confirm finishes the
     * Activity given as context.
     */
    public static Dialog createNotInvitedDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.popup_title_chat_room_fail);
        builder.setMessage(R.string.popup_msg_chat_room_fail);
        builder.setPositiveButton(R.string.popup_btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
        return builder.create();
    }

    /**
     * One-button informational dialog that leaves any action on confirm to listener.
     */
    public static Dialog createPcLeftDialog(final Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.popup_title_pc_left);
        builder.setMessage(R.string.popup_msg_pc_left);
        builder.setPositiveButton(R.string.popup_btn_confirm, listener);
        return builder.create();
    }

    /**
     * Same one-button pattern as createPcLeftDialog, with the force-leave texts.
     */
    public static Dialog createForceLeaveDialog(final Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.popup_title_force_leave);
        builder.setMessage(R.string.popup_msg_force_leave);
        builder.setPositiveButton(R.string.popup_btn_confirm, listener);
        return builder.create();
    }

    public static Dialog createCopyDialog(final Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.chat_copy_title);
        // The label is resolved now through getString, so it follows the context's current locale.
        // The list has a single entry, so the listener's which argument is 0 when it is tapped.
        CharSequence[] items = { context.getString(R.string.chat_copy) };
        builder.setItems(items, listener);
        return builder.create();
    }

    public static Dialog createAlertDeleteDialog(final Context context, DialogInterface.OnClickListener listener) {
        // Inflating with a null root leaves the layout unattached; setView below gives it to the
        // dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.chat_room_delete_alert_dialog, null);
        // The checkbox listener is registered before the dialog exists and captures context for
        // the preference write.
        CheckBox noAlertCheckBox = (CheckBox) view.findViewById(R.id.alert_delete_room);
        noAlertCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox works as a do-not-alert option, so the stored flag is its inverse:
                // checking saves false and unchecking saves true. The write happens on every
                // toggle, whichever button is pressed later.
                PreferencesHelper.getInstance(context).getSettingsPreference().setAlertDelete(!isChecked);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.popup_title_delete_room);
        builder.setView(view);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.popup_btn_confirm, listener);
        // A null negative listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.popup_btn_cancel, null);
        return builder.create();
    }

    /**
     * Delegates to createCustomizedDialog, so both listeners must be non-null or a
     * NullPointerException is thrown.
     */
    public static Dialog createSingleButtonDeleteDialog(final Context context, DialogInterface.OnClickListener listenerPositive, DialogInterface.OnClickListener listenerNegative) {
        return createCustomizedDialog(context, android.R.drawable.ic_dialog_alert, R.string.popup_message_delete_title, R.string.popup_message_delete_single_message,
                R.string.popup_message_delete_positive_button, listenerPositive, R.string.popup_message_delete_negative_button, listenerNegative);
    }
    
    /**
     * resId must be a format string taking one argument; getString(resId, name) substitutes name
     * into it. For example, the pattern %1$s joined with name Sales becomes Sales joined.
     */
    public static Dialog createAnnouncementDialog(final Context context, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener, int resId, String name) {
        AlertDialog dialog = new AnnouncementAlertDialog(context);
        dialog.setInverseBackgroundForced(true);
        // No Builder is used, so the confirm button is added directly to the constructed dialog
        // with its text resolved here.
        dialog.setButton(context.getResources().getString(R.string.popup_btn_confirm), listener);
        dialog.setOnCancelListener(cancelListener);
        dialog.setMessage(context.getResources().getString(resId, name));
        dialog.setInverseBackgroundForced(true);
        // A ColorDrawable of 0 is fully transparent, so the window paints no background of its own
        // behind the dialog's content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }

    /**
     * messageCount is formatted into the multi-delete message; for example, 3 fills the pattern's
     * number placeholder with 3.
     */
    public static Dialog createTwoButtonDeleteDialog(final Context context, DialogInterface.OnClickListener listenerPositive, DialogInterface.OnClickListener listenerNegative, int messageCount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.popup_message_delete_title);
        builder.setMessage(context.getResources().getString(R.string.popup_message_delete_multi_message, messageCount));

        // Both listeners are required. The check runs after the title and message are set, and the
        // half-filled builder is simply dropped when it throws.
        if (listenerPositive == null || listenerNegative == null) {
            throw new NullPointerException();
        }

        builder.setPositiveButton(R.string.popup_message_delete_positive_button, listenerPositive);
        builder.setNegativeButton(R.string.popup_message_delete_negative_button, listenerNegative);
        return builder.create();
    }

    /**
     * Yes/No confirmation whose listeners are passed through unchecked; a null one makes that
     * button only dismiss.
     */
    public static Dialog createMoveToWebBrowser(final Context context, DialogInterface.OnClickListener listenerPositive, DialogInterface.OnClickListener listenerNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.popup_message_move_to_web_browser_title);
        builder.setMessage(R.string.popup_message_move_to_web_browser_message);
        builder.setPositiveButton(R.string.popup_btn_yes, listenerPositive);
        builder.setNegativeButton(R.string.popup_btn_no, listenerNegative);
        return builder.create();
    }

    /**
     * Items appear in array order, and the listener's which argument is the tapped index; tapping
     * the second entry of {A, B} gives which = 1.
     */
    public static Dialog createListDialog(final Context context, int title, String[] items, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(items, listener);
        return builder.create();
    }


    /**
     * Icon and title are always applied, and both listeners are mandatory; the null check comes
     * before any button is added.
     */
    public static Dialog createCustomizedDialog(final Context context, int iconResource, int titleResource, int messageResource, int positiveTextResource,
            DialogInterface.OnClickListener positiveListener, int negativeTextResource, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(iconResource);
        builder.setTitle(titleResource);
        builder.setMessage(messageResource);

        if (positiveListener == null || negativeListener == null) {
            throw new NullPointerException();
        }

        builder.setPositiveButton(positiveTextResource, positiveListener);
        builder.setNegativeButton(negativeTextResource, negativeListener);
        return builder.create();
    }

    /**
     * Single-button counterpart of createCustomizedDialog; positiveListener must be non-null or a
     * NullPointerException is thrown.
     */
    public static Dialog createCustomizedSingleButtonDialog(final Context context, int iconResource, int titleResource, int messageResource, int positiveTextResource,
            DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(iconResource);
        builder.setTitle(titleResource);
        builder.setMessage(messageResource);

        if (positiveListener == null) {
            throw new NullPointerException();
        }

        builder.setPositiveButton(positiveTextResource, positiveListener);
        return builder.create();
    }

    /**
     * Reads every holder field. Unset int fields stay 0 and unset listeners stay null, and a null
     * listener triggers the NullPointerException in the eight-argument version.
     */
    public static Dialog createCustomizedDialog(final Context context, CustomizedDialogResourceHolder holder) {
        return createCustomizedDialog(context, holder.iconResource, holder.titleResource, holder.messageResource, holder.positiveButtonTextResource,
                holder.positiveButtonListener, holder.negativeButtonTextResource, holder.negativeButtonListener);
    }

    /**
     * One-button notice with the alert icon; listener handles confirm.
     */
    public static Dialog createHasNoFileReaderSingleButtonDialog(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.popup_title_device_not_support_attachment_file_type);
        builder.setMessage(R.string.popup_message_device_not_support_attachment_file_type);
        builder.setPositiveButton(R.string.popup_btn_confirm, listener);
        return builder.create();
    }

    /**
     * Takes literal message text rather than a resource ID. The confirm button has no listener, so
     * it only closes the dialog.
     */
    public static Dialog createMessageErrorDialog(Context context, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setPositiveButton(R.string.popup_btn_confirm, null);
        return builder.create();
    }

    /**
     * The download-error dialogs from here on share the alert icon, the common download-error
     * title and a single confirm button, and differ only in their message.
     */
    public static Dialog createNoMoreMemorySpaceDialog(final Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.popup_message_download_error_common_title);
        builder.setMessage(R.string.popup_message_no_more_external_memory_space_message);
        builder.setPositiveButton(R.string.popup_btn_confirm, listener);
        return builder.create();
    }

    public static Dialog createDownloadNetworkErrorDialog(final Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.popup_message_download_error_common_title);
        builder.setMessage(R.string.popup_message_download_network_error_message);
        builder.setPositiveButton(R.string.popup_btn_confirm, listener);
        return builder.create();
    }

    public static Dialog createAlreadyDownloadFileInQueueDialog(final Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.popup_message_download_error_common_title);
        builder.setMessage(R.string.popup_message_attachment_already_in_queue);
        builder.setPositiveButton(R.string.popup_btn_confirm, listener);
        return builder.create();
    }

    public static Dialog createAlreadyDownloadingDialog(final Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.popup_message_download_error_common_title);
        builder.setMessage(R.string.popup_message_attachment_already_downloading);
        builder.setPositiveButton(R.string.popup_btn_confirm, listener);
        return builder.create();
    }

    /**
     * Yes/No prompt: the positive answer goes to positiveListener and the negative to
     * negativeListener.
     */
    public static Dialog createCancelFileDownloadDialog(final Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.popup_title_cancel_downloading_attachment);
        builder.setMessage(R.string.popup_message_cancel_downloading_attachment);
        builder.setPositiveButton(R.string.popup_btn_yes, positiveListener);
        builder.setNegativeButton(R.string.popup_btn_no, negativeListener);
        return builder.create();
    }

    /**
     * No has no listener, so it only dismisses; the four-argument overload serves callers that
     * must react to No or to cancellation.
     */
    public static Dialog createUpdateDialog(final Context context, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.popup_title_update);
        builder.setMessage(R.string.popup_msg_update);
        builder.setPositiveButton(R.string.popup_btn_yes, positiveListener);
        builder.setNegativeButton(R.string.popup_btn_no, null);
        return builder.create();
    }

    /**
     * Mutable bag of arguments for createCustomizedDialog(Context, holder). As a non-static inner
     * class it needs an enclosing DialogCreator instance, which getDialogResource provides.
     */
    public class CustomizedDialogResourceHolder {
        public int iconResource;
        public int titleResource;
        public int messageResource;
        public int positiveButtonTextResource;
        public DialogInterface.OnClickListener positiveButtonListener;
        public int negativeButtonTextResource;
        public DialogInterface.OnClickListener negativeButtonListener;
    }

    /**
     * Must be called on a DialogCreator instance. It returns a new holder with every field at its
     * default, to be filled in before use.
     */
    public CustomizedDialogResourceHolder getDialogResource(){
        return new CustomizedDialogResourceHolder();
    }

    /**
     * Full form of the update prompt that reports Yes, No and cancellation to separate listeners.
     */
    public static Dialog createUpdateDialog(final Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.popup_title_update);
        builder.setMessage(R.string.popup_msg_update);
        builder.setPositiveButton(R.string.popup_btn_yes, positiveListener);
        builder.setNegativeButton(R.string.popup_btn_no, negativeListener);
        builder.setOnCancelListener(cancelListener);
        return builder.create();
    }
}
