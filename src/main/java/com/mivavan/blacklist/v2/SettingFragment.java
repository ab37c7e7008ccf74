/*
 * Builds the settings screen from R.xml.preferences and sends each click on a wired preference to
 * one listener that branches on the preference key. A click may start another screen, change a
 * flag in the shared Config singleton, or, for the hide-icon entry, enable or disable MainActivity
 * as a component after a confirmation dialog. Backup and restore both use one fixed file,
 * blacklist.backup, in AgentHelper's backup directory. Each first checks a storage permission;
 * when it is missing, the permission is requested and onRequestPermissionsResult resumes the same
 * action by request code. isAppIconShown is read once in onCreate and then kept in step with the
 * component state by the dialog.
 */
package com.mivavan.blacklist.v2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivavan.blacklist.BlacklistBaseApp;
import com.mivavan.blacklist.activity.AppOpsActivity;
import com.mivavan.blacklist.activity.MainActivity;
import com.mivavan.blacklist.activity.PasswordActivity;
import com.mivavan.blacklist.activity.WidgetSettingActivity;
import com.mivavan.blacklist.backup.AgentHelper;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.util.NotificationHelper;
import com.mivavan.blacklist.util.PermissionUtil;
import com.mivavan.blacklist.util.Util;
import com.mivavan.common.pref.MCStringPreference;
import com.mivavan.common.utils.ComponentUtil;
import com.mivavan.common.utils.Intents;
import com.mivavan.util.LocaleUtil;

import java.io.File;

import org.dalritro.app.blacklist.R;

public class SettingFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
    /**
     * Host activity, set in onCreate; every dialog, toast, intent and Config lookup in this class
     * uses it, so these helpers depend on onCreate having run first.
     */
    private Activity context;
    /**
     * Keys of the app-ops and SMS-plus preferences, wired only when enable_app_ops is true and
     * matched case-insensitively in onPreferenceClick.
     */
    String KEY_APP_OPS = "sms_blocker_appops";
    String KEY_SMS_PLUS = "sms_plus";

    private Config mConf;
    private CheckBoxPreference mBlockMMSCheck;
    private CheckBoxPreference mUseAltMethod;
    private Preference hideIconPref;
    /**
     * Whether MainActivity is enabled as a component; drives the hide-icon title, whether
     * dial_number is enabled, and which warning the dialog shows.
     */
    private boolean isAppIconShown;
    /**
     * Reads the stored dial number for the hide-icon warning message; created in onCreate.
     */
    MCStringPreference mDialNumber;

    private void doBackup(String filePath) {
        // AgentHelper.onBackup reports success as a boolean; on failure the toast includes the
        // target path so the user sees where the write failed.
        if (AgentHelper.onBackup(context, filePath)) {
            showToast(R.string.backup_done);
        } else
            showToast(getString(R.string.backup_exception, filePath));
    }

    private void onBackup() {
        final String backupDir = AgentHelper.getBackupDir();
        File f = new File(backupDir);
        // Creates the backup directory on first use so the file below has a parent to be written
        // into.
        if (!f.isDirectory())
            f.mkdirs();

        // Same fixed name as in onRestore, so a restore reads the last backup written here.
        final File backupFile = new File(backupDir, "blacklist.backup");
        // An existing backup is only overwritten after the user confirms; No just cancels the
        // dialog and leaves the file untouched.
        if (backupFile.exists()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.backup)
                    .setMessage(R.string.backup_file_exist)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doBackup(backupFile.getAbsolutePath());

                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            doBackup(backupFile.getAbsolutePath());
        }

    }

    private void onChangePass() {
        String pass = PasswordActivity.getPassword(context);
        Intent intent = new Intent(context, PasswordActivity.class);
        // PasswordActivity receives ACTION 1 when getPassword returns null or empty, and 2
        // otherwise.
        if (TextUtils.isEmpty(pass))
            intent.putExtra(PasswordActivity.ACTION, 1);
        else
            intent.putExtra(PasswordActivity.ACTION, 2);

        startActivity(intent);

    }

    /**
     * Syncs the hide-icon title and the "dial_number" preference with isAppIconShown. "dial_number"
     * must exist in the preference XML, because findPreference returns null otherwise.
     */
    private void onHideIconChanged() {
        if (hideIconPref != null) {
            hideIconPref.setTitle(isAppIconShown ? R.string.hide_icon_disable : R.string.hide_icon_enable);
        }
        Preference pref = findPreference("dial_number");
        // dial_number can only be edited while the icon is hidden; e.g. after hiding,
        // isAppIconShown is false and the preference becomes enabled.
        pref.setEnabled(!isAppIconShown);
    }

    private void onMarketRequest() {
        Util.showProDialog(context);
    }

    private void onRestore() {
        String backupDir = AgentHelper.getBackupDir();
        final File backupFile = new File(backupDir, "blacklist.backup");
        // Uses isFile rather than exists, so a directory with the backup's name counts as missing
        // and produces the not-found toast.
        if (backupFile.isFile()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.restore)
                    .setMessage(R.string.restore_confirm)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doRestore(backupFile.getAbsolutePath());

                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            showToast(getString(R.string.restore_fnf, backupFile.getAbsolutePath()));
        }

    }

    protected void doRestore(String filePath) {
        // After a successful restore the in-memory Config is reloaded from preferences, and
        // RESULT_OK is set on the host activity so that an activity that started it for a result
        // sees the change.
        if (AgentHelper.onRestore(context, filePath)) {
            Config.getInstance(context).reloadPreference();
            getActivity().setResult(Activity.RESULT_OK);
            showToast(R.string.restore_done);
        } else
            showToast(getString(R.string.restore_exception, filePath));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set first, because every later step and helper in this class uses it.
        context = getActivity();
        mConf = Config.getInstance(context);
        // Preferences must be inflated before any findPreference call below, which would otherwise
        // return null.
        addPreferencesFromResource(R.xml.preferences);
        // Choosing a language restarts the whole app so that the new locale applies everywhere.
        LocaleUtil.locale(this, new LocaleUtil.Callback() {
            @Override
            public void onLanguageSelected(String language) {
                Util.restartApp(context);
            }
        });

        BlacklistBaseApp.setupAd(context);

        // These preferences are dereferenced without a null check, so each key must exist in
        // R.xml.preferences.
        Preference prefPass = findPreference("password_setting");
        prefPass.setOnPreferenceClickListener(this);
        Preference prefNotif = findPreference("notif_icon");
        prefNotif.setOnPreferenceClickListener(this);
        Preference prefBackup = findPreference(getString(R.string.key_backup));
        prefBackup.setOnPreferenceClickListener(this);
        Preference prefRestore = findPreference(getString(R.string.key_restore));
        prefRestore.setOnPreferenceClickListener(this);
        Preference otherApps = findPreference(getString(R.string.key_other_apps));
        otherApps.setOnPreferenceClickListener(this);
        Preference widgetSettings = findPreference(getString(R.string.key_widget_settings));
        widgetSettings.setOnPreferenceClickListener(this);

        // The app-ops and SMS-plus entries get the listener only when the enable_app_ops bool
        // resource is true.
        if (getResources().getBoolean(R.bool.enable_app_ops)) {
            Preference appOps = findPreference(KEY_APP_OPS);
            appOps.setOnPreferenceClickListener(this);
            appOps = findPreference(KEY_SMS_PLUS);
            appOps.setOnPreferenceClickListener(this);
        }

        // The nested screens get the listener so that onPreferenceClick can set their dialog
        // background to white.
        findPreference(getString(R.string.key_call_prefscreen)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_sms_prefscreen)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_security_prefscreen)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_language_prefscreen)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_other_prefscreen)).setOnPreferenceClickListener(this);

        mBlockMMSCheck = (CheckBoxPreference) findPreference("block_mms");
        // Without SMS support the MMS option is disabled and never gets the listener.
        if (BlacklistBaseApp.supportSMS(context)) {
            mBlockMMSCheck.setOnPreferenceClickListener(this);
        } else {
            mBlockMMSCheck.setEnabled(false);
        }

        mUseAltMethod = (CheckBoxPreference) findPreference("_alt_method");
        mUseAltMethod.setOnPreferenceClickListener(this);

        // isAppIconShown holds whether MainActivity is currently enabled. It must be read before
        // onHideIconChanged runs below.
        isAppIconShown = ComponentUtil.isComponentEnabled(context, MainActivity.class);
        mDialNumber = new MCStringPreference(context, "dial_number");
        // hide_icon may be absent from the XML, hence the null checks here and in
        // onHideIconChanged.
        hideIconPref = findPreference("hide_icon");
        if (hideIconPref != null) {
            hideIconPref.setOnPreferenceClickListener(this);
        }
        // Brings the title and dial_number in line with the state just read.
        onHideIconChanged();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        String key = preference.getKey();
        // Preferences without a key are left to the default handling.
        if (TextUtils.isEmpty(key))
            return false;

        if ("password_setting".equals(key)) {
            // When isShowAd is true, the pro dialog is shown instead of opening PasswordActivity.
            if (BlacklistBaseApp.isShowAd(context))
                onMarketRequest();
            else
                onChangePass();
        } else if ("notif_icon".equals(key)) {
            // The checkbox has already toggled when this listener runs, so isChecked gives the new
            // state; it is copied into Config before the notification is toggled.
            mConf.mNotificationIcon = ((CheckBoxPreference) preference).isChecked();
            NotificationHelper.toggleBlacklistNotification(context);
        } else if ("block_mms".equals(key)) {
            // When isShowAd is true, the option is unchecked again at once and the pro dialog is
            // shown, so it cannot stay on.
            if (BlacklistBaseApp.isShowAd(context)) {
                mBlockMMSCheck.setChecked(false);
                onMarketRequest();
            }
        } else if ("_alt_method".equals(key)) {
            mUseAltMethod.isChecked();
        } else if ("hide_icon".equals(key)) {
            if (BlacklistBaseApp.isShowAd(context))
                Util.showProDialog(this.context);
            else {
                // Title and message follow the current state; the message is formatted with the
                // stored dial number, with "5555" passed as the default value.
                String title = getString(isAppIconShown ? R.string.hide_icon_disable : R.string.hide_icon_enable);
                String msg = getString(isAppIconShown ? R.string.hide_icon_disable_warning_msg : R.string.hide_icon_enable_warning_msg, mDialNumber.getValue("5555"));
                new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(msg).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only on Yes: the flag flips first, then the MainActivity component is
                        // set to match it and the UI is refreshed; No has no listener and just
                        // dismisses the dialog.
                        isAppIconShown = !isAppIconShown;
                        ComponentUtil.setComponentEnabled(context, MainActivity.class, isAppIconShown);
                        onHideIconChanged();
                    }
                }).setNegativeButton(android.R.string.no, null).show();
            }
        } else if (key.equalsIgnoreCase(getString(R.string.key_backup))) {
            // Backup needs write access; without it the permission is requested with code 102,
            // which onRequestPermissionsResult maps back to onBackup.
            if (PermissionUtil.isPermissionGrant(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                onBackup();
            } else {
                PermissionUtil.requestGrantPermission(context, 102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        } else if (key.equalsIgnoreCase(getString(R.string.key_restore))) {
            // Restore needs read access; request code 101 leads back to onRestore.
            if (PermissionUtil.isPermissionGrant(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                onRestore();
            } else {
                PermissionUtil.requestGrantPermission(context, 101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            }
        } else if (key.equalsIgnoreCase(getString(R.string.key_other_apps))) {
            Intents.openMivaVanStore(context);
        } else if (key.equalsIgnoreCase(getString(R.string.key_widget_settings))) {
            Intent intent = new Intent(context, WidgetSettingActivity.class);
            startActivity(intent);
        } else if (KEY_APP_OPS.equalsIgnoreCase(key)) {
            Intent intent = new Intent(context, AppOpsActivity.class);
            startActivity(intent);
        } else if (KEY_SMS_PLUS.equalsIgnoreCase(key)) {
            // Opens the market page of the given package.
            Intents.startMarketAppActivity(context, "com.hootapps.slauncher");
        }

        // getDialog is null when the screen has no dialog, so it is checked before its window is
        // used.
        if (preference != null && preference instanceof PreferenceScreen)
            // Set the background of the Dialog (ListView).
            if (((PreferenceScreen) preference).getDialog() != null)
                ((PreferenceScreen) preference).getDialog().getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        // Returning false leaves the click unconsumed, so the framework's remaining handling of
        // the preference still runs.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 102:
                // The permission is checked again here rather than read from grantResults; codes
                // 102 and 101 must match the ones used in onPreferenceClick.
                if (PermissionUtil.isPermissionGrant(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    onBackup();
                } else {
                    Toast.makeText(context, R.string.dont_have_permission_do_this, Toast.LENGTH_LONG).show();
                }
                break;
            case 101:
                if (PermissionUtil.isPermissionGrant(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    onRestore();
                } else {
                    Toast.makeText(context, R.string.dont_have_permission_do_this, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes a string resource id; the String overload below handles messages already formatted
     * with a path.
     */
    void showToast(int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
