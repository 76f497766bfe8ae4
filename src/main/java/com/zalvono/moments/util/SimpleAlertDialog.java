/*
 * Dialog fragment that builds one of four dialogs from its arguments bundle: an item list, a text
 * input prompt, a progress message, or a title and message with positive and negative buttons.
 * Factory methods fill the bundle, and onCreateDialog picks the kind by testing keys in a fixed
 * order. Results go to the hosting activity only if it implements Listener, as the dialog id, a
 * result code or item index, and an optional bundle. Instances are retained across configuration
 * changes, and each id maps to a fragment tag, so showIfNotShowing does not add a second dialog
 * with the same id.
 */
package com.zalvono.moments.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.moments.R;

public class SimpleAlertDialog extends DialogFragment {

    /**
     * Result codes are negative so they never clash with item indexes, which are zero or more and
     * arrive through the same result argument.
     */
    public static final int RESULT_POSITIVE = -1;
    public static final int RESULT_NEGATIVE = -2;
    public static final int RESULT_CANCEL = -3;

    public interface Listener {
        /**
         * params is non-null only for the input dialog's positive button, where it carries
         * EXTRA_INPUT_TEXT.
         */
        void onDialogResult(int id, int result, Bundle params);
    }

    public static final String KEY_ID = "id";
    public static final String KEY_ICON = "icon";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_ITEMS = "items";
    public static final String KEY_INPUT_TEXT = "input";
    public static final String KEY_POSITIVE = "positive";
    public static final String KEY_NEGATIVE = "negative";
    public static final String KEY_MAX_LEN = "max_len";
    public static final String KEY_INPUT_HINT = "hint";
    public static final String KEY_CANCELABLE = "cancelable";
    public static final String EXTRA_INPUT_TEXT = "extra_input";

    private static final String KEY_IS_PROGRESS = "is_progress";
    private static final String STATE_INPUT_TEXT = "state_input";
    private static final String STATE_SEL_START = "sel_start";
    private static final String STATE_SEL_END = "sel_end";

    /**
     * Set only when an input dialog is built; onSaveInstanceState uses null to skip saving text
     * for the other kinds.
     */
    private EditText input;

    /**
     * The cancelable flag is applied to the fragment now and also stored, so the builder and the
     * touch-outside setting can read it later.
     */
    public static SimpleAlertDialog createPositiveNegativeDialog(int id, int icon, String title,
                                                                 String message, String positive, String negative, boolean cancelable) {
        Bundle args = new Bundle();
        args.putInt(KEY_ID, id);
        args.putInt(KEY_ICON, icon);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putString(KEY_POSITIVE, positive);
        args.putString(KEY_NEGATIVE, negative);
        args.putBoolean(KEY_CANCELABLE, cancelable);

        SimpleAlertDialog dialog = new SimpleAlertDialog();
        dialog.setArguments(args);
        dialog.setRetainInstance(true);
        dialog.setCancelable(cancelable);

        return dialog;
    }

    /**
     * Retaining here also covers instances the framework recreates through this constructor.
     */
    public SimpleAlertDialog() {
        setRetainInstance(true);
    }

    /**
     * items is an array resource id passed to setItems; onCreateDialog treats any stored value of
     * zero or more as an items dialog.
     */
    public static SimpleAlertDialog createItemsDialog(int id, int items, boolean cancelable) {
        Bundle args = new Bundle();
        args.putInt(KEY_ID, id);
        args.putInt(KEY_ITEMS, items);
        args.putBoolean(KEY_CANCELABLE, cancelable);


        SimpleAlertDialog dialog = new SimpleAlertDialog();
        dialog.setArguments(args);
        dialog.setRetainInstance(true);
        dialog.setCancelable(cancelable);

        return dialog;
    }

    /**
     * Builds on the two-button dialog with icon 0, no message and always cancelable. The stored
     * hint is what selects the input layout, so a null hint gives a plain two-button dialog.
     */
    public static SimpleAlertDialog createInputDialog(int id, String title,
                                                      String text, String hint, int maxLen, String positive, String negative) {
        SimpleAlertDialog dialog = createPositiveNegativeDialog(id, 0,
                title, null, positive, negative, true);
        Bundle args = dialog.getArguments();
        if (text != null) {
            args.putString(KEY_INPUT_TEXT, text);
        }
        args.putString(KEY_INPUT_HINT, hint);
        args.putInt(KEY_MAX_LEN, maxLen);
        args.putBoolean(KEY_CANCELABLE, true);
        dialog.setRetainInstance(true);
        return dialog;
    }

    public static SimpleAlertDialog createProgressDialog(int id, String message) {
        return createProgressDialog(id, message, true);
    }

    public static SimpleAlertDialog createProgressDialog(int id, String message, boolean cancelable) {
        Bundle args = new Bundle();
        args.putInt(KEY_ID, id);
        args.putBoolean(KEY_IS_PROGRESS, true);
        args.putString(KEY_MESSAGE, message);
        args.putBoolean(KEY_CANCELABLE, cancelable);

        SimpleAlertDialog dialog = new SimpleAlertDialog();
        dialog.setArguments(args);
        dialog.setRetainInstance(true);
        dialog.setCancelable(cancelable);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The order matters: the -1 default means the key is absent, so an items dialog wins over
        // every other kind, then the input, then the progress check, and the two-button dialog is
        // the fallback.
        if (args.getInt(KEY_ITEMS, -1) >= 0) {
            return onCreateItemsDialog(args);
        }

        if (args.getString(KEY_INPUT_HINT, null) != null) {
            return onCreateInputDialog(savedInstanceState, args);
        }

        if (args.getBoolean(KEY_IS_PROGRESS, false)) {
            return onCreateProgressDialog(args);
        }

        return onCreatePositiveNegativeDialog(args);
    }

    private Dialog onCreateItemsDialog(Bundle args) {
        final int id = args.getInt(KEY_ID);
        final int items = args.getInt(KEY_ITEMS);
        // The listener is looked up once, when the dialog is built, from the current activity.
        final Listener listener = getListener(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setItems(items, (dialog, index) -> {
                    if (listener != null) {
                        // The clicked row's index, e.g. 2 for the third row, is passed as the
                        // result.
                        listener.onDialogResult(id, index, null);
                    }
                }).create();
    }

    private Dialog onCreatePositiveNegativeDialog(Bundle args) {
        boolean cancelable = args.getBoolean(KEY_CANCELABLE);
        AlertDialog dialog = getPositiveNegativeDialogBuilder(getActivity(), args).create();
        // Touch outside follows the same flag that the builder uses for back-press cancelling.
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    private Dialog onCreateProgressDialog(Bundle args) {
        boolean cancelable = args.getBoolean(KEY_CANCELABLE);
        // A progress dialog has no buttons, so the only result it can send is RESULT_CANCEL
        // through onCancel.
        ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
        dialog.setMessage(args.getString(KEY_MESSAGE));
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the input dialog saves its text and selection; onCreateInputDialog restores them
        // after recreation.
        if (input != null) {
            outState.putString(STATE_INPUT_TEXT, input.getText().toString());
            outState.putInt(STATE_SEL_START, input.getSelectionStart());
            outState.putInt(STATE_SEL_END, input.getSelectionEnd());
        }
    }

    /**
     * Shared by the two-button and input dialogs; a button is added only when its label is
     * non-null, and each click reports a fixed result code whatever its which argument.
     */
    private static AlertDialog.Builder getPositiveNegativeDialogBuilder(Activity activity, Bundle args) {
        final int id = args.getInt(KEY_ID);
        int icon = args.getInt(KEY_ICON);
        String title = args.getString(KEY_TITLE);
        String message = args.getString(KEY_MESSAGE);
        String positive = args.getString(KEY_POSITIVE);
        String negative = args.getString(KEY_NEGATIVE);
        boolean cancelable = args.getBoolean(KEY_CANCELABLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(icon)
                .setTitle(title);
        if (message != null) {
            builder.setMessage(message);
        }

        final Listener listener = getListener(activity);

        if (positive != null) {
            builder.setPositiveButton(positive, (dialog, which) -> {
                if (listener != null) {
                    listener.onDialogResult(id, RESULT_POSITIVE, null);
                }
            });
        }

        if (negative != null) {
            builder.setNegativeButton(negative, (dialog, which) -> {
                if (listener != null) {
                    listener.onDialogResult(id, RESULT_NEGATIVE, null);
                }
            });
        }

        builder.setCancelable(cancelable);

        return builder;
    }

    /**
     * Builds the two-button dialog and adds a single-line text field with a hint and a length
     * limit. It fills the field with the supplied text on first creation or the saved text after
     * recreation, and reports the typed text through its positive button.
     */
    private Dialog onCreateInputDialog(Bundle savedInstanceState, Bundle args) {
        AlertDialog.Builder builder = getPositiveNegativeDialogBuilder(getActivity(), args);

        final int id = args.getInt(KEY_ID);
        final String hint = args.getString(KEY_INPUT_HINT);
        String text = args.getString(KEY_INPUT_TEXT, null);
        String positive = args.getString(KEY_POSITIVE);
        int maxLen = args.getInt(KEY_MAX_LEN);

        final Listener listener = getListener(getActivity());

        input = new EditText(getActivity());
        input.setSingleLine();
        input.setHint(hint);
        // The filter caps the field at maxLen characters; with 20, a pasted 25-character string
        // keeps its first 20.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        if (!TextUtils.isEmpty(text)) {
            input.setText(text);
        }

        // On first creation any initial text is fully selected, so typing replaces it.
        if (savedInstanceState == null) {
            if (!TextUtils.isEmpty(text)) {
                input.setSelection(0, text.length());
            }
        } else {
            // After recreation the saved text and selection override the argument text set above.
            input.setText(savedInstanceState.getString(STATE_INPUT_TEXT));
            input.setSelection(savedInstanceState.getInt(STATE_SEL_START), savedInstanceState.getInt(STATE_SEL_END));
        }

        input.setId(View.generateViewId());

        // This replaces the positive button from the shared builder, so only this handler runs and
        // it alone sends a result bundle.
        builder.setPositiveButton(positive, (dialog, which) -> {
            if (listener != null) {
                Bundle bundle = new Bundle();
                String content = input.getText().toString().trim();
                // Trimmed blank input falls back to the hint: typing three spaces returns the hint
                // string.
                bundle.putString(EXTRA_INPUT_TEXT, TextUtils.isEmpty(content) ? hint : content);
                listener.onDialogResult(id, RESULT_POSITIVE, bundle);
            }
        });

        AlertDialog dialog = builder.create();
        int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.input_dialog_left_right_padding);
        // The dimension gives equal left and right padding around the field, with none at top and
        // bottom.
        dialog.setView(input, padding, 0, padding, 0);
        // The keyboard is requested on first creation; after recreation its current state is left
        // unchanged.
        if (savedInstanceState == null) {
            showKeyboard(dialog.getWindow());
        } else {
            keepKeyboardState(dialog.getWindow());
        }

        return dialog;
    }

    private static void showKeyboard(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private static void keepKeyboardState(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
    }


    /**
     * Returns null when the activity does not implement Listener, and every caller then drops the
     * result.
     */
    public static Listener getListener(Activity activity) {
        return (activity instanceof Listener) ? (Listener) activity : null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        int id = getArguments().getInt(KEY_ID);
        Listener listener = getListener(getActivity());
        if (listener != null) {
            listener.onDialogResult(id, RESULT_CANCEL, null);
        }
    }

    @Override
    public void onDestroyView() {
        final Dialog dialog = getDialog();
        // Keep a retained dialog from being dismissed when its view is destroyed
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * The tag comes from the dialog id, so showing is skipped when any fragment with that tag is
     * already in the manager.
     */
    public void showIfNotShowing(FragmentManager fm) {
        int id = getArguments().getInt(KEY_ID);
        String tag = createTag(id);
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            show(fm, tag);
        }
    }

    /**
     * Removes whichever fragment holds this id's tag, which may be another instance with the same
     * id.
     */
    public void dismissIfShowing(FragmentManager fm) {
        int id = getArguments().getInt(KEY_ID);
        Object fragment = fm.findFragmentByTag(createTag(id));
        if (fragment != null) {
            fm.beginTransaction()
                    .remove((Fragment) fragment)
                    .commit();
        }
    }

    /**
     * For id 7 the tag is "simple_dialog_7".
     */
    private static String createTag(int id) {
        return "simple_dialog_" + id;
    }
}
