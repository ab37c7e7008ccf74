/*
 * Shows a floating overlay with what is known about a phone number, and removes it on request. The
 * static show, hide and hideDelay methods start this service with an action that onStartCommand
 * dispatches. Show inflates the view, adds country and carrier for numbers not in contacts, adds
 * the latest call or SMS time (and the SMS text when that is newer), then attaches the view to
 * WindowManager at the configured position. Hide removes the view and stops the service. hideDelay
 * does the same after a delay through mRunnable. mView is the one overlay this service may have
 * attached, and mHandler with mRunnable is the one pending delayed hide; onShowHint and onDestroy
 * both cancel it.
 */
package com.mivavan.blacklist.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.db.DbUtil;
import com.mivavan.blacklist.db.DbHelper;
import com.mivavan.blacklist.util.Logging;
import com.mivavan.blacklist.util.PhoneUtils;
import com.mivavan.blacklist.util.TimeUtils;

import org.dalritro.app.blacklist.R;

public class CallerInfoViewService extends Service {
    /**
     * This Handler is created on the service's main thread, so mRunnable's view removal runs there
     * too.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            onHideHint();
        }
    };

    private WindowManager mWm;
    private View mView;

    /**
     * Position 0 is the top with a 50 px offset, 1 is the center and 2 is the bottom; other values
     * keep the default gravity. The flags keep the overlay from taking focus and let touches
     * outside it reach the windows below.
     */
    private LayoutParams getLayoutParams(int pos) {
        Display display = mWm.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
        }

        LayoutParams params = new LayoutParams(LayoutParams
                .WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_SYSTEM_ERROR, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        switch (pos) {
            case 0:
                params.gravity = Gravity.TOP;
                params.y = 50;
                break;
            case 1:
                params.gravity = Gravity.CENTER;
                break;
            case 2:
                params.gravity = Gravity.BOTTOM;
                break;
            default:
                break;
        }

        return params;
    }

    public static void hide(Context context) {
        Intent in = new Intent(context, CallerInfoViewService.class);
        // The hide actions use a different prefix from the show action. onStartCommand compares
        // exact strings, so each pair must be changed together.
        in.setAction("com.mivavan.rambooster.ACTION_HIDE_CALLER_INFO");
        context.startService(in);
    }

    public static void hideDelay(Context context, long dur) {
        Intent in = new Intent(context, CallerInfoViewService.class);
        in.setAction("com.mivavan.rambooster.ACTION_HIDE_DELAY_CALLER_INFO");
        in.putExtra("dur", dur);
        context.startService(in);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeHintView();
        mHandler.removeCallbacks(mRunnable);
    }

    private void onHideDelayHint(Intent intent) {
        // A missing duration means the overlay is hidden after 5000 ms.
        long dur = intent.getLongExtra("dur", 5000);
        mHandler.postDelayed(mRunnable, dur);
    }

    private void onHideHint() {
        removeHintView();
        // Stopping the service leads to onDestroy, which also clears any pending delayed hide.
        CallerInfoViewService.this.stopSelf();
    }

    private void onShowHint(Intent intent) {
        // Clears any earlier overlay so at most one view is attached, and a pending delayed hide
        // from the previous call.
        removeHintView();
        mHandler.removeCallbacks(mRunnable);

        Config conf = Config.getInstance(getApplicationContext());
        int pos = conf.getCallerInfoPosition();
        // Position 3 means no overlay. Any earlier view has already been removed above, so none
        // stays on screen.
        if (pos == 3) return;

        mView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_caller_info, null);
        mView.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onHideHint();
            }
        });

        TextView tvCountry = (TextView) mView.findViewById(R.id.hint_tv_country);
        TextView tvLasttime = (TextView) mView.findViewById(R.id.hint_tv_lasttime);
        TextView tvMsg = (TextView) mView.findViewById(R.id.hint_tv_message);

        String number = intent.getStringExtra("number");
        boolean isInContact = DbUtil.isNumberInMyContacts(getApplicationContext(), number);
        // For numbers not in contacts, the country and carrier line is made visible.
        if (!isInContact) {
            // number not in contact
            String cc = PhoneUtils.getCountryAndCarrierFromNumber(getApplicationContext(), number);

            tvCountry.setVisibility(View.VISIBLE);
            tvCountry.setText(cc);
        }

        // =============== query last calllog
        long time = -1;
        try {
            Cursor c = DbUtil.getLastCallCursorFromNumber(getApplicationContext(), number);
            if (c != null)
                if (c.moveToFirst()) {
                    // The inner try guards only the text formatting, so the call time is still
                    // recorded even if formatting fails.
                    time = c.getLong(c.getColumnIndex("date"));
                    try {
                        tvLasttime.setText(getApplicationContext().getString(R.string.last_call) + " " + TimeUtils.formatTimeAgo(getApplicationContext(), System.currentTimeMillis(), time));
                    } catch (Throwable t) {

                    }
                }
            DbHelper.tryCloseCursor(c);
        } catch (Throwable t) {
        }

        // =============== query last sms
        Cursor c = DbUtil.getLastSMSCursorFromNumber(getApplicationContext(), number);
        if (c != null)
            if (c.moveToFirst()) {
                long smsTime = c.getLong(c.getColumnIndex("date"));
                // The SMS wins only when it is newer than the last call. For example, a call at
                // 1000 and an SMS at 2000 replace the caption with the last_text line and show the
                // message body.
                if (smsTime > time) {
                    time = smsTime;

                    tvLasttime.setText(getApplicationContext().getString(R.string.last_text) + " " + TimeUtils.formatTimeAgo(getApplicationContext(), System.currentTimeMillis(), smsTime));
                    String msg = c.getString(c.getColumnIndex("body"));
                    tvMsg.setVisibility(View.VISIBLE);
                    tvMsg.setText(msg);
                }
            }
        DbHelper.tryCloseCursor(c);

        boolean bShowOverlay = false;
        if (time != -1) {
            bShowOverlay = true;
            tvLasttime.setVisibility(View.VISIBLE);
        }

        // Attached when there is any call or SMS history, or when the number is unknown. A contact
        // with no history gets no overlay, although mView is still assigned.
        if (bShowOverlay || !isInContact) {
            LayoutParams params = getLayoutParams(pos);
            mWm.addView(mView, params);
        }
    }

    /**
     * Removal errors are caught, which covers a view that was inflated but never attached. mView
     * is reset to null either way.
     */
    private void removeHintView() {
        try {
            if (mView != null)
                mWm.removeView(mView);
        } catch (Throwable t) {

        }
        mView = null;
    }

    public static void show(Context context, String number) {
        Intent in = new Intent(context, CallerInfoViewService.class);
        in.setAction("com.mivavan.blacklist.ACTION_SHOW_CALLER_INFO");
        in.putExtra("number", number);
        context.startService(in);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Logging.e("onStartCommand %s ", action);
            if ("com.mivavan.blacklist.ACTION_SHOW_CALLER_INFO".equals(action)) {
                onShowHint(intent);
                // Only the show action is sticky. A restart with a null intent falls through the
                // null check to START_NOT_STICKY.
                return Service.START_STICKY;
            } else if ("com.mivavan.rambooster.ACTION_HIDE_DELAY_CALLER_INFO".equals(action)) {
                onHideDelayHint(intent);
                return Service.START_NOT_STICKY;
            } else if ("com.mivavan.rambooster.ACTION_HIDE_CALLER_INFO".equals(action)) {
                onHideHint();
            }
        }
        return Service.START_NOT_STICKY;
    }

}
