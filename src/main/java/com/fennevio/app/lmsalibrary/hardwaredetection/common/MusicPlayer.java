/*
 * Plays one raw sound resource for a hardware audio test while a modal "Playing..." dialog is
 * shown, then puts the audio mode and music volume back. prepare must come first: it records the
 * current volume and mode, creates the player, raises routing and volume to maximum, attaches the
 * completion listener and shows the dialog; start then begins playback. On completion, stop
 * releases the player and restores audio, and the dialog is dismissed and the callback fired. The
 * synchronized methods share the isPrepare and isPlaying flags, which turn repeated prepare and
 * start calls into no-ops.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.common;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.fennevio.app.lmsalibrary.IDisposable;
import com.fennevio.app.lmsalibrary.dialog.WaitingDialog;
import com.fennevio.app.lmsalibrary.util.Dispatcher;
import com.fennevio.app.lmsalibrary.util.TaskRunnable;
import com.fennevio.app.lmsalibrary.util.ToastUtil;

public class MusicPlayer implements IDisposable, AudioManager.OnAudioFocusChangeListener {
    private MediaPlayer mMediaPlayer;
    /**
     * Music stream volume and audio mode captured by prepare and written back by
     * recoverPrepareVolume.
     */
    private int mPrevVolume = 0;
    private int mPrevMode = 0;
    private int mResourceId = 0;
    private WaitingDialog mHwSpeakerPlayingDialog;
    private volatile boolean isPrepare = false;
    private volatile boolean isPlaying = false;
    private AudioManager mAudioManager;
    private CompletionCallback mCompletionCallback;

    public MusicPlayer(int resourceId, CompletionCallback completionCallback) {
        mResourceId = resourceId;
        mCompletionCallback = completionCallback;
    }

    /**
     * Returns true at once when already prepared, and false when other audio is playing or setup
     * throws, for example when MediaPlayer.create returns null and the next call fails on it.
     * p5SpeakerTest true uses normal mode at full music volume with speakerphone off; false uses
     * communication mode at full voice-call volume with speakerphone on.
     */
    public synchronized boolean prepare(final Context context, final boolean p5SpeakerTest) {
        if (isPrepare) {
            return isPrepare;
        }

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (mAudioManager.isMusicActive()) {
            ToastUtil.show(context, "Please close the currently playing audio or video.");
            isPrepare = false;
            return false;
        }
        try {
            // Saved before any change so stop can restore them.
            mPrevVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mPrevMode = mAudioManager.getMode();

            mMediaPlayer = MediaPlayer.create(context, mResourceId);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(false);
            if (p5SpeakerTest) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
            } else {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), AudioManager.FLAG_PLAY_SOUND);
            }

            // create() has prepared the player already, so the routing is set here.
            mAudioManager.setSpeakerphoneOn(!p5SpeakerTest);

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Audio is restored first; the callback is only invoked while the dialog is
                    // still showing, and always with a null second argument.
                    stop();
                    if (mHwSpeakerPlayingDialog != null && mHwSpeakerPlayingDialog.isShowing()) {
                        mHwSpeakerPlayingDialog.dismiss();
                        if (mCompletionCallback != null) {
                            mCompletionCallback.onCompletion(MusicPlayer.this,null);
                        }
                    }
                }
            });
            // The dialog is built and shown inside a TaskRunnable handed to Dispatcher and invoked
            // with no parameter; since the dialog is not cancelable, its cancel listener runs only
            // if cancel is called on it directly.
            Dispatcher dispatcher = new Dispatcher(new TaskRunnable() {
                @Override
                public void run(Object param) {
                    mHwSpeakerPlayingDialog = new WaitingDialog(context);
                    mHwSpeakerPlayingDialog.setTip("Playing...");
                    mHwSpeakerPlayingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (mMediaPlayer != null) {
                                try {
                                    mMediaPlayer.stop();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                                mMediaPlayer.release();
                            }
                        }
                    });
                    mHwSpeakerPlayingDialog.setCancelable(false);
                    mHwSpeakerPlayingDialog.show();
                }
            });
            dispatcher.invoke(null);
        } catch (Exception e) {
            isPrepare = false;
            return false;
        }
        isPrepare = true;
        return true;
    }

    /**
     * isPlaying takes the player's real state after start, so a start that does not begin playback
     * leaves it false and a later call tries again.
     */
    public synchronized void start() {
        if (isPlaying) {
            return;
        }

        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.start();
                isPlaying = mMediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs prepare to have run, because recoverPrepareVolume uses the AudioManager it obtained,
     * and audio is restored even when nothing was playing. After release, isPlaying throws
     * IllegalStateException, which is read as not playing; isPrepare is cleared only on this
     * playing path.
     */
    public synchronized void stop() {
        if (isPlaying) {
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    isPlaying = mMediaPlayer.isPlaying();
                } catch (IllegalStateException e) {
                    isPlaying = false;
                }
            }
            isPrepare = false;
        }

        recoverPrepareVolume();
    }

    /**
     * Puts back the mode and music stream volume saved by prepare, with no flags so no sound or UI
     * accompanies the change.
     */
    private void recoverPrepareVolume() {
        mAudioManager.setMode(mPrevMode);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mPrevVolume, 0);
    }

    @Override
    public synchronized void dispose() {
        // Stopping first restores audio. A dialog still showing is dismissed before it is dropped.
        stop();
        if (mHwSpeakerPlayingDialog != null && mHwSpeakerPlayingDialog.isShowing()) {
            mHwSpeakerPlayingDialog.dismiss();
        }
        mHwSpeakerPlayingDialog = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        } else {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mPrevVolume, 0);
            mAudioManager.abandonAudioFocus(this);
        }
    }

    /**
     * Called when playback completes; obj is null from this class.
     */
    public interface CompletionCallback {
        void onCompletion(MusicPlayer player, Object obj);
    }
}
