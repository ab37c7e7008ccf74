package com.mivavan.blacklist.activity;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.blacklist.conf.Config;

import org.dalritro.app.blacklist.R;

/**
 * Sets (ACTION 1) or changes (ACTION 2: the current one first) the password; without ACTION it
 * asks for the password and answers RESULT_OK when it is right.
 */
public class PasswordActivity extends AppCompatActivity implements View.OnClickListener {
    /** Preference key of the password. */
    public static final String PASSWORD = "PASSWORD";
    /** Extra: 1 set, 2 change. */
    public static final String ACTION = "ACTION";

    private int mAction;
    /** True while a new password is entered (set, or change after the old one was checked). */
    private boolean mNewPassword;
    private TextView mTitle;
    private EditText mInput;
    private EditText mConfirm;

    public static String getPassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PASSWORD, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        mTitle = (TextView) findViewById(R.id.password_title);
        mInput = (EditText) findViewById(R.id.password_input);
        mConfirm = (EditText) findViewById(R.id.password_confirm);
        findViewById(R.id.password_ok).setOnClickListener(this);

        mAction = getIntent().getIntExtra(ACTION, 0);
        showStep(mAction == 1);
    }

    private void showStep(boolean newPassword) {
        mNewPassword = newPassword;
        mInput.setText("");
        mConfirm.setText("");
        mConfirm.setVisibility(newPassword ? View.VISIBLE : View.GONE);
        if (newPassword) {
            mTitle.setText(R.string.main_password_new);
        } else {
            mTitle.setText(mAction == 2 ? R.string.main_password_old : R.string.main_password_enter);
        }
        mInput.requestFocus();
    }

    @Override
    public void onClick(View v) {
        String input = mInput.getText().toString();
        if (!mNewPassword) {
            if (!input.equals(getPassword(this))) {
                mInput.setText("");
                mInput.setError(getString(R.string.main_password_wrong));
                return;
            }
            if (mAction == 2) {
                showStep(true);
                return;
            }
            setResult(RESULT_OK);
            finish();
            return;
        }

        // A new password may only be empty when changing: that removes the password.
        if (TextUtils.isEmpty(input) && mAction != 2) {
            mInput.setError(getString(R.string.main_password_empty));
            return;
        }
        if (!input.equals(mConfirm.getText().toString())) {
            mConfirm.setText("");
            mConfirm.setError(getString(R.string.main_password_mismatch));
            return;
        }
        String password = TextUtils.isEmpty(input) ? null : input;
        // Only the password key is written, so no other stored setting is touched.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(PASSWORD, password).apply();
        Config.getInstance(this).mPassword = password;
        Toast.makeText(this, password == null ? R.string.main_password_removed : R.string.main_password_saved,
                Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }
}
