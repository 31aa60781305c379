/*
 * Runs the earphone check. executeTask shows a dialog that listens for headset plug broadcasts,
 * switches an icon and label between connected and disconnected, and plays a bundled sound through
 * MusicPlayer when a headset is plugged in. Yes records result 2 and no records result 1; a no
 * opens a second dialog that either calls startTask again or finishes. The dialog registers its
 * receiver in onCreate on the context it was built with, and each of its three button handlers
 * unregisters it before the callback runs.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.dialog.YesNoDialog;
import com.fennevio.app.lmsalibrary.hardwaredetection.common.MusicPlayer;
import com.fennevio.app.lmsalibrary.ui.view.ImageButtonView;
import com.fennevio.app.lmsalibrary.util.ScreenUtils;
import com.fennevio.app.lmsalibrary.util.Task;

/**
 * 耳机
 */

public class EarphoneTask extends HwBaseTask {
    public EarphoneTask() {
        super("EarPhone");
    }

    @Override
    public void executeTask(final FragmentActivity context) {
        // Close finishes with no result, yes stores 2 and finishes, and no stores 1 and then asks
        // about retesting.
        EarphoneDialog earphoneDialog = new EarphoneDialog(context, new EarphoneDialog.EventCallback() {
            @Override
            public void onClose() {
                finishTask(context);
            }

            @Override
            public void onYes() {
                setDetectResult(2);
                finishTask(context);
            }

            @Override
            public void onNo() {
                setDetectResult(1);
                detectAgainConfirm(context);
            }
        });
        earphoneDialog.show();
    }

    /**
     * Close and the close icon both finish the task, while Check Again calls startTask with the
     * same activity.
     */
    private void detectAgainConfirm(final FragmentActivity context) {
        YesNoDialog dialog = new YesNoDialog(context, "Earphone Inspection:", "You may have a problem with your earphone. Would you like to check again?");
        // Context.getColor needs API 23 (M); earlier releases use the deprecated
        // Resources.getColor for the same resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog.setTipTitleTextColor(context.getColor(R.color.color_ff4081));
        } else {
            dialog.setTipTitleTextColor(context.getResources().getColor(R.color.color_ff4081));
        }
        dialog.setNoBtnText("Close");
        dialog.setYesBtnText("Check Again");
        dialog.setEventCallback(new YesNoDialog.IEventCallback() {
            @Override
            public void onClose() {
                finishTask(context);
            }

            @Override
            public void onYes() {
                startTask(context);
            }

            @Override
            public void onNo() {
                finishTask(context);
            }
        });
        dialog.show();
    }

    /**
     * Nothing is registered in the constructor here; listening starts in onCreate, when the dialog
     * is first shown.
     */
    private static class EarphoneDialog extends BaseDialog implements View.OnClickListener {

        private EventCallback mEventCallback = null;
        /**
         * Created in onCreate and unregistered by whichever button is pressed; it is an inner
         * class so onReceive can reach this dialog's views and playMusic.
         */
        EarphoneStatuReceiver earphoneStatuReceiver;

        ImageButtonView hw_prepare_dialog_close;
        TextView hw_prepare_vibrate_dialog_no;
        TextView hw_prepare_vibrate_dialog_yes;
        TextView tv_earphone_statu;
        ImageView hw_earphone_connection_status_icon;

        private Context mContext = null;
        /**
         * Created lazily by playMusic and then kept for later plug-in events.
         */
        MusicPlayer musicPlayer = null;
        /**
         * Guards only the creation of musicPlayer, not its prepare or start calls.
         */
        private Object musicPlayerLock = new Object();

        public EarphoneDialog(Context context, EventCallback eventCallback) {
            super(context, R.style.transparent_mask_dialog);
            mContext = context;
            mEventCallback = eventCallback;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            super.requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.setContentView(R.layout.dialog_hw_prepare_earphone);
            super.setCanceledOnTouchOutside(false);
            hw_prepare_dialog_close = findViewById(R.id.hw_prepare_dialog_close);
            hw_prepare_vibrate_dialog_no = findViewById(R.id.hw_prepare_vibrate_dialog_no);
            hw_prepare_vibrate_dialog_yes = findViewById(R.id.hw_prepare_vibrate_dialog_yes);
            tv_earphone_statu = findViewById(R.id.tv_earphone_statu);
            hw_earphone_connection_status_icon = findViewById(R.id.imv_earphone_tip);
            // The icon starts as disconnected until a plug broadcast reports otherwise.
            hw_earphone_connection_status_icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.earphone_disconnected));
            super.setCancelable(false);
            hw_prepare_dialog_close.setOnClickListener(this);
            hw_prepare_vibrate_dialog_yes.setOnClickListener(this);
            hw_prepare_vibrate_dialog_no.setOnClickListener(this);

            earphoneStatuReceiver = new EarphoneStatuReceiver();
            IntentFilter headsetFilter = new IntentFilter();
            headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            // Registered on mContext, the activity passed in, so unregistering in onClick has to
            // use that same context.
            mContext.registerReceiver(earphoneStatuReceiver, headsetFilter);

            adapterLandScapeUI();
        }

        public void adapterLandScapeUI() {
            if (TaskWorker.appOrientation == TaskWorker.Orientation.LANDSCAPE) {
                hw_prepare_dialog_close.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams l_close_layout_params = (RelativeLayout.LayoutParams) hw_prepare_dialog_close.getLayoutParams();
                        l_close_layout_params.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.03);
                        l_close_layout_params.height = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.03);
                        l_close_layout_params.topMargin = (int) (ScreenUtils.getScreenHeight(getContext()) * 0.042);
                        l_close_layout_params.rightMargin = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.025);
                        hw_prepare_dialog_close.setLayoutParams(l_close_layout_params);
                    }
                });
            }
        }

        /**
         * Double-checked creation: the unlocked null test skips the lock once a player exists, and
         * the second test inside the lock keeps two callers from each creating one. The completion
         * callback disposes the player after R.raw.morning finishes playing.
         */
        private void playMusic(final Context context) {
            if (musicPlayer == null) {
                synchronized (musicPlayerLock) {
                    if (musicPlayer == null) {
                        musicPlayer = new MusicPlayer(R.raw.morning, new MusicPlayer.CompletionCallback() {
                            @Override
                            public void onCompletion(MusicPlayer player, Object param) {
                                player.dispose();
                            }
                        });
                    }
                }
            }
            // Prepare and start are handed to Task.exec, and start runs only if prepare returns
            // true.
            Task.exec(new Runnable() {
                @Override
                public void run() {
                    if (musicPlayer.prepare(context, true)) {
                        musicPlayer.start();
                    }
                }
            });
        }

        public interface EventCallback {
            void onClose();

            void onYes();

            void onNo();
        }

        /**
         * Each branch dismisses first, then unregisters the plug receiver, and only then notifies
         * the callback. Close dismisses only while the dialog is showing.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.hw_prepare_dialog_close) {
                if (isShowing()) {
                    dismiss();
                }
                mContext.unregisterReceiver(earphoneStatuReceiver);
                if (mEventCallback != null) {
                    mEventCallback.onClose();
                }
            } else if (id == R.id.hw_prepare_vibrate_dialog_yes) {
                dismiss();
                mContext.unregisterReceiver(earphoneStatuReceiver);
                if (mEventCallback != null) {
                    mEventCallback.onYes();
                }
            } else if (id == R.id.hw_prepare_vibrate_dialog_no) {
                dismiss();
                mContext.unregisterReceiver(earphoneStatuReceiver);
                if (mEventCallback != null) {
                    mEventCallback.onNo();
                }
            }
        }

        public class EarphoneStatuReceiver extends BroadcastReceiver {

            public EarphoneStatuReceiver() {
            }

            @Override
            public void onReceive(Context context, Intent intent) {

                // Broadcasts without a state extra are ignored. State 1 shows the connected icon
                // and a Yes label and plays the sound, state 0 switches back to No, and any other
                // value leaves the display unchanged.
                if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                    if (intent.hasExtra("state")) {
                        int headSetState = intent.getIntExtra("state", 0);
                        Log.d("fileService", "headset plug received:" + headSetState);
                        //state 0表示拔出，1表示插入
                        if (headSetState == 1) {
                            hw_earphone_connection_status_icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.earphone_connected));
                            tv_earphone_statu.setText("Yes");
                            tv_earphone_statu.setTextColor(ContextCompat.getColor(getContext(), R.color.color_03934e));
                            // Each plug-in event calls playMusic again with the receiver's
                            // context, which reuses the player created on the first call.
                            playMusic(context);
                        } else if (headSetState == 0) {
                            hw_earphone_connection_status_icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.earphone_disconnected));
                            tv_earphone_statu.setText("No");
                            tv_earphone_statu.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff4081));
                        }
                    }
                }
            }

        }

    }
}
