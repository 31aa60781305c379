/*
 * Runs the ear speaker inspection. A preparation dialog explains the test, and its Test button
 * plays a bundled ringtone through a lazily created MusicPlayer handed to Task.exec. When playback
 * completes, the player is disposed and the user is asked whether they heard it. Yes records 2 and
 * finishes; No records 1 and offers a retry that restarts the task through startTask. Closing any
 * of the three dialogs finishes the task, and if preparing the player fails, the task finishes
 * straight away.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.dialog.YesNoDialog;
import com.fennevio.app.lmsalibrary.hardwaredetection.common.MusicPlayer;
import com.fennevio.app.lmsalibrary.hardwaredetection.dialog.HwPrepareDialog;
import com.fennevio.app.lmsalibrary.util.Task;

public class HeadsetTask extends HwBaseTask {
    /**
     * Created once per task instance on the first detecting call and reused by every retry; the
     * lock guards only that first creation.
     */
    MusicPlayer musicPlayer = null;
    private Object musicPlayerLock = new Object();

    public HeadsetTask() {
        super("EarSpeaker");
    }

    @Override
    public void executeTask(FragmentActivity context) {
        requestToDetect(context);
    }

    private void requestToDetect(FragmentActivity context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_hw_prepare, null, false);
        TextView tipsView = contentView.findViewById(R.id.tv_prepare_tips);
        TextView noticeView = contentView.findViewById(R.id.tv_prepare_notice);
        tipsView.setText("This test will play a ringtone from the receiver with maximum volume.");
        // Both texts are set on the inflated view before it is handed to HwPrepareDialog, so they
        // are in place when the dialog first shows.
        noticeView.setText("!  Please attach your equipment to the ear. Do not use the earphone during the test.");

        HwPrepareDialog hwPrepareDialog = new HwPrepareDialog(context, "Ear Speaker Inspection:", "Test",contentView, new HwPrepareDialog.IEventCallback() {
            @Override
            public void close() {
                finishTask(context);
            }

            @Override
            public void ok() {
                detecting(context);
            }
        });
        hwPrepareDialog.show();
    }

    private void detecting(FragmentActivity context) {
        // Double-checked creation: the outer test skips locking once the player exists, and the
        // inner test stops a second player being built if two calls race.
        if (musicPlayer == null) {
            synchronized (musicPlayerLock) {
                if (musicPlayer == null) {
                    // The completion callback captures the context of the call that created the
                    // player. Later retries therefore report through that first context.
                    musicPlayer = new MusicPlayer(R.raw.morning, new MusicPlayer.CompletionCallback() {
                        @Override
                        public void onCompletion(MusicPlayer musicPlayer, Object tag) {
                            // The player is disposed as soon as the ringtone ends, before the user
                            // is asked.
                            musicPlayer.dispose();
                                resultConfirm(context);
                        }
                    });
                }
            }
        }

        // The runnable is handed to Task.exec rather than run in place, which is why the failure
        // path switches back with runOnUiThread before calling finishTask.
        Task.exec(new Runnable() {
            @Override
            public void run() {
                // When prepare returns false, start is skipped and the task finishes on the main
                // thread without a result.
                if (musicPlayer.prepare(context, false)) {
                    musicPlayer.start();
                } else {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishTask(context);
                        }
                    });
                }
            }
        });
    }

    /**
     * No records 1 before offering a retry, so declining the retry still reports a failure.
     */
    private void resultConfirm(FragmentActivity context) {
        YesNoDialog yesNoDialog = new YesNoDialog(context, "Ear Speaker Inspection:", "Are you able to hear the ringtone?");
        yesNoDialog.setEventCallback(new YesNoDialog.IEventCallback() {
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
        yesNoDialog.show();
    }

    /**
     * Check Again calls startTask. That resets status, logs a new start and shows the preparation
     * dialog again, with detecting reusing the existing MusicPlayer.
     */
    private void detectAgainConfirm(FragmentActivity context) {
        YesNoDialog yesNoDialog = new YesNoDialog(context, "Ear Speaker Inspection:", "You may have a problem with your Ear Speaker.\n" +
                "Would you like to check again?");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            yesNoDialog.setTipTitleTextColor(context.getColor(R.color.color_ff4081));
        } else {
            yesNoDialog.setTipTitleTextColor(context.getResources().getColor(R.color.color_ff4081));
        }

        yesNoDialog.setNoBtnText("Close");
        yesNoDialog.setYesBtnText("Check Again");

        yesNoDialog.setEventCallback(new YesNoDialog.IEventCallback() {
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

        yesNoDialog.show();
    }
}
