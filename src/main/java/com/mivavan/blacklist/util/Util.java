package com.mivavan.blacklist.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.blacklist.activity.WrappedMainActivity;
import com.mivavan.common.utils.Intents;

import org.dalritro.app.blacklist.R;

public class Util {

    /**
     * Tells the user the feature is in the pro version. From an Activity a dialog offers the store
     * page; any other Context (a receiver's, a widget's) gets a toast.
     */
    public static void showProDialog(final Context context) {
        if (context instanceof Activity) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.pro_title)
                    .setMessage(R.string.pro_message)
                    .setPositiveButton(R.string.pro_get, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intents.openMivaVanStore(context);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            Toast.makeText(context, R.string.pro_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks the view as a pro feature by appending the pro label to its text.
     */
    public static void annotatePro(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setText(text.getText() + activity.getString(R.string.pro_label));
        }
    }

    /**
     * Starts the app again from its main screen in a fresh task. When the launcher icon is hidden
     * there is no launch intent, so the main screen is started directly.
     */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(context, WrappedMainActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
