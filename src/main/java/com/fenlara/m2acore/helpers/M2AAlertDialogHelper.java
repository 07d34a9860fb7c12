/*
 * Builds support-library alert dialogs from plain strings: buildDialogBuilder sets the message,
 * then adds each button and the title only when its text is non-empty, and buildDialog and
 * buildWarningDialog wrap it to return a created dialog, the latter with a resource title.
 */
package com.fenlara.m2acore.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.fenlara.m2acore.R;

public class M2AAlertDialogHelper {

    public static AlertDialog buildDialog(@NonNull Context context, @Nullable String title, String desc, @Nullable String buttonPosText, @Nullable String buttonNegText, @Nullable DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder alertBuilder = buildDialogBuilder(context, title, desc, buttonPosText, buttonNegText, clickListener);
        return alertBuilder.create();
    }

    public static AlertDialog.Builder buildDialogBuilder(@NonNull Context context, @Nullable String title, String desc, @Nullable String buttonPosText, @Nullable String buttonNegText, @Nullable DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder alertBuilder = getBuilder(context).setMessage(desc);

        // A button is added only when it has both text and a listener; a null listener drops both
        // buttons even when their texts are given.
        if (!TextUtils.isEmpty(buttonPosText) && clickListener != null) {
            alertBuilder.setPositiveButton(buttonPosText, clickListener);

        }

        // The same listener serves both buttons, so it tells them apart by its which argument,
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        if (!TextUtils.isEmpty(buttonNegText) && clickListener != null) {
            alertBuilder.setNegativeButton(buttonNegText, clickListener);
        }

        if (!TextUtils.isEmpty(title)) {
            alertBuilder.setTitle(title);
        }

        return alertBuilder;
    }

    @NonNull
    public static AlertDialog.Builder getBuilder(@NonNull Context context) {
        return new AlertDialog.Builder(context);
    }

    public static AlertDialog buildWarningDialog(@NonNull Activity activity, String desc, @Nullable String buttonPosText, @Nullable String buttonNegText, @Nullable DialogInterface.OnClickListener clickListener) {
        // The title comes from the warning string resource, resolved through the activity's
        // resources.
        return buildDialog(activity, activity.getString(R.string.warning), desc, buttonPosText, buttonNegText, clickListener);
    }
}
