/*
 * Builds two MaterialDialog dialogs that write the user's choice straight to the SettingsManager
 * singleton. SettingsManager.initialize must have run first, because getInstance throws until it
 * has. One dialog is a single-choice list of time formats. The other reads an unlock text from a
 * text field: OK stores the text and Clear restores the default text.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.emoji.lock.screen.lomo.R;
import com.beldezo.ios.main.ui.settings.manager.SettingsManager;

public class SettingsDialogs {

    /**
     * true preselects item 0 of time_format_array and false preselects item 1. Choosing item 0
     * writes set24HourFormat(true); any other item writes false.
     */
    public static void showTimeFormatDialog(Context context, boolean currentFormat) {
        // Example: currentFormat false leaves position 1 preselected. Picking row 0 then stores
        // 24-hour format as true.
        int selectedPosition = 1;
        if (currentFormat) {
            selectedPosition = 0;
        }
        new MaterialDialog.Builder(context)
                .title(R.string.time_format)
                .autoDismiss(true)
                .items(R.array.time_format_array)
                .itemsCallbackSingleChoice(selectedPosition, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {
                            SettingsManager.getInstance().set24HourFormat(true);
                        } else {
                            SettingsManager.getInstance().set24HourFormat(false);
                        }
                        // Returning true accepts the tap, so the chosen radio item stays selected
                        // before the dialog auto-dismisses.
                        return true;
                    }
                })
                .show();
    }

    public static void showChangeUnlockTextDialog(Context context) {
        new MaterialDialog.Builder(context)
                .title(R.string.change_unlock_text)
                .autoDismiss(true)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(R.string.change_unlock_text_hint, R.string.empty, new MaterialDialog.InputCallback() {
                    // Left empty on purpose. The text is read from the input field in the OK
                    // callback instead.
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                })
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // TextUtils.isEmpty checks only for zero length. An empty field leaves the
                        // stored text unchanged, but a field of spaces is saved.
                        if (!TextUtils.isEmpty(dialog.getInputEditText().getText().toString()))
                            SettingsManager.getInstance().setUnlockText(dialog.getInputEditText().getText().toString());
                    }
                })
                .negativeText(R.string.clear)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Clear does not store an empty string. It stores the swipe_to_unlock
                        // resource text through resetUnlockText.
                        SettingsManager.getInstance().resetUnlockText();
                    }
                })
                .show();
    }
}
