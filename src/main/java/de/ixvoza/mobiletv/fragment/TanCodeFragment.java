/*
 * Shows a full-screen translucent dialog that asks for a phone number or a security code, chosen
 * by the "type" argument, which defaults to "phone_number". Typing enables submit once the length
 * fits the type, and submit locks the dialog, with no cancel, disabled inputs and a visible
 * spinner, before passing the text to UserController to request or verify a TAN. showError with a
 * positive resource id shows the message, clears the input and unlocks the dialog again. A global
 * layout listener guesses whether the soft keyboard is open and scrolls the content to the bottom
 * or top when that changes. Cancel either resets the stored SMS-auth preferences and reopens a TAN
 * dialog, or calls MainActivity.handlePlayerBack.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.UserController;
import de.ixvoza.mobiletv.view.TypefaceButton;

import net.norvezo.avo.avoandroid.R;

public class TanCodeFragment extends DialogFragment {

    @Bind(R.id.tan_content)          ScrollView mContent;
    @Bind(R.id.tan_submit)           TypefaceButton mSubmit;
    @Bind(R.id.tan_code)             EditText mCode;
    @Bind(R.id.tan_error_message)    TextView mErrorText;
    @Bind(R.id.tan_cancel)           TypefaceButton mCancel;
    @Bind(R.id.progress_indicator)   CircularProgressView mIndicator;

    private String codeType;
    private View rootView;
    /**
     * Remembers the last keyboard guess, so the layout listener scrolls only when the state
     * changes.
     */
    boolean keyboardVisible = false;

    /**
     * The type is stored in the arguments, so it is still there when the framework recreates the
     * fragment.
     */
    public static TanCodeFragment newInstance(String type) {
        TanCodeFragment fragment = new TanCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * Adds the dialog in a transaction; an IllegalStateException from commit is swallowed, and the
     * dialog is then simply not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        }
        catch (IllegalStateException e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, so the animation is
        // only set when a dialog window exists.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.DialogAnimationBottom);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to container when container is non-null.
        rootView = inflater.inflate(R.layout.fragment_tan_code, container);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Removes the listener added in bindViews, since a new one is added each time the view is
        // created.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    private void bindViews(final View view) {
        ButterKnife.bind(this, view);
        // Missing arguments or a missing "type" key both fall back to "phone_number".
        this.codeType = getArguments() != null ? getArguments().getString("type", "phone_number") : "phone_number";
        mCode.setHint(codeType.equals("security_code") ? R.string.my_media_button_tan : R.string.my_media_label_telefon);
        mCancel.setText(codeType.equals("security_code") ? R.string.my_media_link_phone_number : R.string.cancel);
        // Passing 0 resets the error text and field background to the neutral state.
        this.showError(0);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Any positive resource id shows that message and unlocks the dialog; 0 or a negative value
     * only hides the error.
     */
    public void showError(int messageResource) {
        if (messageResource > 0) {
            mErrorText.setVisibility(View.VISIBLE);
            mErrorText.setText(messageResource);
            mCode.setBackgroundResource(R.drawable.text_edit_box_error);
            // Clearing the text fires onTextChanged with an empty value, which disables submit
            // again for both types.
            mCode.setText("");
            setCancelable(true);
            mSubmit.setSelected(false);
            mCancel.setEnabled(true);
            mCode.setEnabled(true);
            mIndicator.setVisibility(View.GONE);
        }
        else {
            mErrorText.setVisibility(View.INVISIBLE);
            mCode.setBackgroundResource(R.drawable.text_edit_box);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            // Example: a root height of 1920 and a visible frame of 1100 give 820, above 300, so
            // the keyboard counts as open.
            int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);

            if (heightDiff > 300) { // if more than 300 pixels, its probably a keyboard...
                if (!keyboardVisible) {
                    keyboardVisible = true;
                    // Scrolls to the bottom so the input and buttons stay visible above the
                    // keyboard.
                    mContent.fullScroll(View.FOCUS_DOWN);
                }
            }
            else {
                if (keyboardVisible) {
                    keyboardVisible = false;
                    mContent.fullScroll(View.FOCUS_UP);
                }
            }
        }
    };

    @OnTextChanged(R.id.tan_code)
    void onTextChanged(CharSequence s, int start, int count, int after) {
        // A phone number enables submit from 10 characters on, a security code only at exactly 6;
        // for any other type the button is never changed here.
        if (codeType.equals("phone_number")) {
            mSubmit.setEnabled(s.length() >= 10);
        }
        else if (codeType.equals("security_code")) {
            mSubmit.setEnabled(s.length() == 6);
        }
    }

    @OnClick(R.id.tan_submit)
    void submit() {
        // The selected state marks a request in progress, so a second tap is ignored until
        // showError clears it.
        if (!mSubmit.isSelected()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCode.getWindowToken(), 0);
            setCancelable(false);
            mSubmit.setSelected(true);
            mCancel.setEnabled(false);
            mCode.setEnabled(false);
            mIndicator.setVisibility(View.VISIBLE);
            // Only "phone_number" requests a TAN; every other type, including the default
            // security-code flow, verifies the entered code.
            if (codeType.equals("phone_number")) {
                UserController.requestTan(this, mCode.getText().toString());
            }
            else {
                UserController.verifyTan(this, mCode.getText().toString());
            }
        }
    }

    @OnClick(R.id.tan_cancel)
    void close() {
        // Allowing state loss lets the cancel button work even after the activity has saved its
        // state.
        dismissAllowingStateLoss();
        if (codeType.equals("security_code")) {
            // Clears the in-progress flag and the stored number before a new TAN dialog is opened.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            prefs.edit().putBoolean(Constants.smsAuthInProgressKey, false)
                    .putString(Constants.smsAuthMsisdnKey, "")
                    .apply();
            UserController.showTanDialog(getActivity());
        }
        else {
            // The activity must be a MainActivity; the cast fails otherwise.
            MainActivity.class.cast(getActivity()).handlePlayerBack();
        }
    }
}
