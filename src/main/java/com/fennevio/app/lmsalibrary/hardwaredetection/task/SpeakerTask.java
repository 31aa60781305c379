/*
 * Tests the speaker by playing the bundled R.raw.morning ringtone through MusicPlayer and asking
 * the user whether they heard it. requestToDetect shows a prepare dialog, detecting builds the
 * player once and hands prepare and start to Task.exec, and the player's completion callback
 * disposes of it and opens resultConfirm. A No answer leads to detectAgainConfirm, whose Check
 * Again calls startTask.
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

public class SpeakerTask extends HwBaseTask {
    /**
     * Created lazily in detecting and kept for the life of the task object; later runs reuse it
     * rather than building a new one.
     */
    MusicPlayer musicPlayer = null;
    /**
     * Guards only the creation of musicPlayer in detecting.
     */
    private Object musicPlayerLock = new Object();

    public SpeakerTask() {
        super("Speaker");
    }

    /**
     * Yes stores 2 and ends the task; No stores 1 and offers a retry; closing the dialog ends the
     * task without setting a result here.
     */
    private void resultConfirm(FragmentActivity context) {
        YesNoDialog dialog = new YesNoDialog(context,"Speaker Inspection:","Are you able to hear the ringtone?");
        dialog.setEventCallback(new YesNoDialog.IEventCallback() {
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
        dialog.show();

    }

    /**
     * Check Again hands control to startTask, while Close and dismissing the dialog both finish
     * the task; the title colour uses Context.getColor from API 23 and the Resources lookup before
     * that.
     */
    private void detectAgainConfirm(FragmentActivity context) {
        YesNoDialog dialog = new YesNoDialog(context,"Speaker Inspection:","You may have a problem with your Speaker.\nWould you like to check again?");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog.setTipTitleTextColor(context.getColor(R.color.color_ff4081));
        }
        else {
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

    private void requestToDetect(FragmentActivity context) {
        String title = "Speaker Inspection:";

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_hw_prepare, null, false);
        TextView tips = view.findViewById(R.id.tv_prepare_tips);
        TextView notice = view.findViewById(R.id.tv_prepare_notice);

        tips.setText("This device will play the ringtone with the maximum volume of the speakers.");
        notice.setText("!  if you are playing music, please close the music first. Do not use the headset during the test.");

        new HwPrepareDialog(context, title, "Test", view, new HwPrepareDialog.IEventCallback() {
            @Override
            public void close() {
                // Closing the prepare dialog ends the task without a result.
                finishTask(context);
            }

            @Override
            public void ok() {
                detecting(context);
            }
        }).show();
    }

    private void detecting(FragmentActivity context) {
        // Double-checked creation: the outer test skips the lock once the player exists, and the
        // inner one stops a second player from being built if two calls pass the first check
        // together.
        if (musicPlayer == null) {
            synchronized (musicPlayerLock) {
                if (musicPlayer == null) {
                    // The completion callback captures the context of the first call, and because
                    // the player is built only once, later runs report to that same context.
                    musicPlayer = new MusicPlayer(R.raw.morning, new MusicPlayer.CompletionCallback() {
                        @Override
                        public void onCompletion(MusicPlayer musicPlayer, Object obj) {
                            // dispose runs before resultConfirm, so the question appears only
                            // after the player has been torn down.
                            musicPlayer.dispose();
                            resultConfirm(context);
                        }
                    });
                }
            }
        }

        // Prepare and start are handed to Task.exec. If prepare returns false, nothing plays and
        // the task finishes on the main thread without a result.
        Task.exec(new Runnable() {
            @Override
            public void run() {
                if (musicPlayer.prepare(context, true)) {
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

    @Override
    public void executeTask(FragmentActivity context) {
        requestToDetect(context);
    }
}
