/*
 * Tests the microphone by recording three seconds of microphone audio to a 3GP file in the app's
 * external files directory, playing it back at full music-stream volume, and asking the user
 * whether it was audible. executeTask gets the permissions, requestToDetect refuses to start while
 * other audio is playing and shows a prepare dialog, and detecting starts the recorder, posts a
 * delayed RECORD_FINISH message to mHandler and runs a once-a-second countdown on the recording
 * dialog. The handler stops the recorder and hands off to playRecording, whose completion listener
 * leads to resultConfirm and possibly detectAgainConfirm. The audio manager, recorder, player,
 * file and the saved volume and mode are fields shared across these steps, so the steps must run
 * in this order.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.dialog.WaitingDialog;
import com.fennevio.app.lmsalibrary.dialog.YesNoDialog;
import com.fennevio.app.lmsalibrary.hardwaredetection.dialog.HwPrepareDialog;
import com.fennevio.app.lmsalibrary.permission.IRequestPermissionsResultCallBack;
import com.fennevio.app.lmsalibrary.util.Dispatcher;
import com.fennevio.app.lmsalibrary.util.FileUtil;
import com.fennevio.app.lmsalibrary.util.LogUtil;
import com.fennevio.app.lmsalibrary.util.Task;
import com.fennevio.app.lmsalibrary.util.TaskRunnable;
import com.fennevio.app.lmsalibrary.util.ToastUtil;
import com.fennevio.app.lmsalibrary.util.Tuple;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MicrophoneTask extends HwBaseTask implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Assigned in requestToDetect and again in detecting; the playback listeners and
     * onAudioFocusChange use it without a null check, so they depend on detecting having run
     * first.
     */
    AudioManager audioManager;

    private WaitingDialog mHwRecordingDialog;
    private WaitingDialog mHwSpeakerPlayingDialog;

    private MediaRecorder mediaRecorder;
    private File recordFile;
    /**
     * The what code that the delayed runnable in detecting sends and that mHandler matches to end
     * the recording.
     */
    private final int RECORD_FINISH = 1;
    /**
     * Every run targets this same name under getExternalFilesDir(null).
     */
    private final String fileName = "micro_audio.3gp";
    /**
     * Music-stream volume saved in detecting before playback raises the stream to its maximum;
     * onAudioFocusChange writes it back.
     */
    private int currentVolume;
    /**
     * Audio mode saved in detecting before it is forced to MODE_NORMAL, and set again when
     * playback completes.
     */
    private int currentMode;
    private int currentAudioMode;
    /**
     * Kept in a field so the Playing dialog's cancel listener and the completion listener reach
     * the same player.
     */
    private MediaPlayer mediaPlayer;

    public MicrophoneTask() {
        super("Microphone");
    }

    /**
     * While another source is active on the music stream, this only shows a toast and finishes
     * the task without a result.
     */
    private void requestToDetect(FragmentActivity context) {
        String title = "Microphone Inspection:";

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager.isMusicActive()) {
            ToastUtil.show(context, "Please close the currently playing audio or video.");
            finishTask(context);
            return;
        }

        // Inflated with no parent; the prepare dialog receives it as its content view.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_hw_prepare, null, false);
        TextView tips = view.findViewById(R.id.tv_prepare_tips);
        TextView notice = view.findViewById(R.id.tv_prepare_notice);

        tips.setText("Make sure you are in a relatively quiet area, and then click Test to start to record. The recording will last three seconds, then playback.");
        notice.setText("!  Do not use the earphone during the test.");

        // Test starts the recording; closing the dialog finishes the task without setting a
        // result.
        new HwPrepareDialog(context, title, "Test", view, new HwPrepareDialog.IEventCallback() {
            @Override
            public void close() {
                finishTask(context);
            }

            @Override
            public void ok() {
                detecting(context);
            }
        }).show();
    }

    /**
     * Starts the three-second recording and its countdown; the recorder is later closed either by
     * mHandler or by cancelling the recording dialog.
     */
    @SuppressLint("WrongConstant")
    private void detecting(FragmentActivity context) {
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // The volume and mode are read before anything changes them, so later steps can put the
        // user's settings back.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        currentMode = audioManager.getMode();

        audioManager.setMode(AudioManager.MODE_NORMAL);
        mediaRecorder = new MediaRecorder();
        recordFile = FileUtil.createFileEx(context.getExternalFilesDir(null), this.fileName);
        // MediaRecorder needs the audio source before the output format, and the format before the
        // encoder and output file; reordering these calls makes the recorder throw an
        // IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
        // Caps the recorder itself at 3000 ms, the same span as the delay posted to mHandler
        // below.
        mediaRecorder.setMaxDuration(3000);

        // The sampling rate is set only above API 22; older versions keep the encoder's default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            mediaRecorder.setAudioSamplingRate(11025);

        // A failed prepare or start is logged, the recorder released, and the microphone reported
        // as failed with the offer to check again; no countdown runs.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();

            LogUtil.i("lmsa", "Media recorder start has called");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("lmsa", "Start media recorder throw exception:" + e.toString());
            mediaRecorder.release();
            setDetectResult(1);
            detectAgainConfirm(context);
            return;
        }

        // Carries the activity in message.obj so the handler can cast it back and show dialogs on
        // it.
        Runnable mFinishRecordRunnable = new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.obj = context;
                message.what = RECORD_FINISH;
                mHandler.sendMessage(message);
            }
        };

        // A mutable holder for the remaining milliseconds, shared by the posted delay, the first
        // tip and the countdown task; starting at 3000, the tip reads (3).
        Tuple<Integer> timeout = new Tuple<>();
        timeout.setItem(3000);

        mHandler.postDelayed(mFinishRecordRunnable, timeout.getItem());
        mHwRecordingDialog = new WaitingDialog(context);
        mHwRecordingDialog.setTip("Recording, please speak(" + timeout.getItem() / 1000 + ")...");
        // Cancelling releases the recorder and removes the finish runnable, so a runnable that has
        // not yet run never sends RECORD_FINISH.
        mHwRecordingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != mediaRecorder) {
                    mediaRecorder.release();
                }
                mHandler.removeCallbacks(mFinishRecordRunnable);
            }
        });
        mHwRecordingDialog.setCancelable(false);
        mHwRecordingDialog.show();

        // Tip updates from the countdown go through the Dispatcher and are applied only while the
        // recording dialog is still showing.
        Dispatcher dispatcher = new Dispatcher(new TaskRunnable() {
            @Override
            public void run(Object obj) {
                Tuple<Integer> timeout = (Tuple<Integer>)obj;
                if (mHwRecordingDialog != null && mHwRecordingDialog.isShowing()) {
                    mHwRecordingDialog.setTip("Recording, please speak(" + timeout.getItem() / 1000 + ")...");
                }
            }
        });

        // Each run shows the current value and then subtracts 1000: the runs show 3, 2 and 1, and
        // the third leaves 0, which stops the task, so the tip never reads 0.
        Task task = new Task(timeout, 0, 1000);
        task.setRunnable(new TaskRunnable() {
            @Override
            public void run(Object obj) {
                Tuple<Integer> timeout = (Tuple<Integer>)obj;
                try {
                    dispatcher.invoke(timeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timeout.setItem(timeout.getItem() - 1000);
                if (timeout.getItem() <= 0) {
                    task.stop();
                }
            }
        });
        task.start();
    }

    /**
     * Yes stores 2 and ends the task; No stores 1 and offers a retry; closing the dialog ends the
     * task without setting a result here.
     */
    private void resultConfirm(FragmentActivity context) {
        YesNoDialog dialog = new YesNoDialog(context,"Microphone Inspection:","Are you able to hear what you just recorded?");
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
     * the task.
     */
    private void detectAgainConfirm(FragmentActivity context) {
        YesNoDialog dialog = new YesNoDialog(context,"Microphone Inspection:","You may have a problem with your microphone. Would you like to check again?");
        // Context.getColor exists from API 23; older versions use the Resources lookup.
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

    @Override
    public void executeTask(FragmentActivity context) {

        // The list depends on the SDK level: below API 33 it holds both storage permissions, on
        // API 30 to 32 also MANAGE_EXTERNAL_STORAGE, and RECORD_AUDIO always; for example API 31
        // asks for four and API 34 only for RECORD_AUDIO.
        boolean hasPermissions = checkAndRequestPermissions(context, new ArrayList<String>() {{
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                add(Manifest.permission.READ_EXTERNAL_STORAGE);
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            add(Manifest.permission.RECORD_AUDIO);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            }
        }}, new IRequestPermissionsResultCallBack() {
            @Override
            public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                // A single denial ends the task without a result, and so does an empty
                // grantResults array (an interrupted request).
                boolean allGranted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
                    if (!allGranted) {
                        break;
                    }
                }

                if (allGranted) {
                    requestToDetect(context);
                }
                else {
                    finishTask(context);
                }
            }
        });

        // A true return means everything was already granted, so the test continues at once;
        // otherwise the callback above decides.
        if (hasPermissions) {
            requestToDetect(context);
        }
    }

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that constructs
     * the task; RECORD_FINISH is the only message it handles.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECORD_FINISH:
                    // The recording dialog is closed first, so the Playing dialog opened during
                    // playback replaces it.
                    if (mHwRecordingDialog != null && mHwRecordingDialog.isShowing()) {
                        mHwRecordingDialog.dismiss();
                    }
                    // If stopping or playback throws, the microphone is reported as failed with the
                    // offer to check again, and the file delete below is still attempted.
                    try {
                        stopRecording((FragmentActivity)msg.obj);
                    }
                    catch (Exception e) {
                        setDetectResult(1);
                        detectAgainConfirm((FragmentActivity)msg.obj);
                    }
                    try {
                        recordFile.delete();
                    }
                    catch (Exception e) {

                    }
                    break;
            }
        }
    };


    /**
     * The guard checks recordFile rather than mediaRecorder. stop() throws if nothing was
     * recorded; the recorder is released either way and the handler catches the exception.
     */
    private void stopRecording(FragmentActivity activity) throws IOException {
        if (recordFile != null) {
            try {
                mediaRecorder.stop();
            } finally {
                mediaRecorder.release();
            }
        }
        playRecording(activity);
    }

    private void playRecording(FragmentActivity context) throws IOException {

        if (recordFile.exists() && recordFile != null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setVolume(100f, 100f);
            mediaPlayer.setDataSource(context, Uri.fromFile(recordFile));

            mediaPlayer.setLooping(false);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                @SuppressLint("WrongConstant")
                public void onPrepared(MediaPlayer mp) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    // Flags of 0 make the change without showing the volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    // Transient focus with this task as the listener, so onAudioFocusChange is
                    // called on later focus changes.
                    audioManager.requestAudioFocus(MicrophoneTask.this, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                    mHwSpeakerPlayingDialog = new WaitingDialog(context);
                    mHwSpeakerPlayingDialog.setTip("Playing...");
                    // The player is released on cancel only if it is still playing.
                    mHwSpeakerPlayingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                                mediaPlayer.release();
                            }
                        }
                    });
                    mHwSpeakerPlayingDialog.setCancelable(false);
                    mHwSpeakerPlayingDialog.show();
                }
            });

            // The player is released and the saved audio mode put back here, once playback ends,
            // before the user is asked for the result.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (mHwSpeakerPlayingDialog != null && mHwSpeakerPlayingDialog.isShowing()) {
                        mHwSpeakerPlayingDialog.dismiss();
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    audioManager.setMode(currentMode);
                    resultConfirm(context);
                }
            });

            // prepare() is the synchronous form, so it blocks until the file is ready, and start()
            // then begins playback.
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A gain puts the stream back to its maximum; any loss or ducking instead restores the
        // volume saved in detecting and gives focus up.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
        else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            audioManager.abandonAudioFocus(this);
        }
    }
}
