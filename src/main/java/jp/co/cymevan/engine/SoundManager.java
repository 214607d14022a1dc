/*
 * Plays one music track on players[0] with volume fades, short effects through a SoundPool, and
 * vibration. fadeTo sets a target and a per-tick step; each tick moves currentVolume one step and
 * applies volume * currentVolume / 10000 to the player, stopping playback when a fade down reaches
 * 0. Each play path calls stop first, which resets the fade to full volume. pause saves the track
 * name and position, and resume restarts from them, looping. loadSound needs initSoundPool and
 * setActivity first, and startPlayback needs setActivity.
 */
package jp.co.cymevan.engine;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import java.io.File;
import java.io.FileInputStream;

public class SoundManager implements MediaPlayer.OnCompletionListener {
    public String     currentName;
    public boolean    useExternalStorage;
    private int       playMode;
    private int       savedPosition;
    private String    savedName;
    // players[0] plays the music track, players[1..4] are extra players
    public MediaPlayer[] players;
    private SoundPool soundPool;
    private Context   context;
    public int        volume;
    private int[]     soundIds;
    private int[]     streamIds;
    private Vibrator  vibrator;
    private Activity  activity;
    private int       soundCount;
    public int        soundVolume;
    /**
     * Set when the restart in onCompletion throws; tick retries it.
     */
    public boolean    restartPending;
    /**
     * volumeStep, currentVolume and targetVolume use a 0 to 100 scale.
     */
    public float      volumeStep;
    public float      currentVolume;
    public float      targetVolume;
    private TouchSurface resourceHost;

    public SoundManager(Context context, TouchSurface resourceHost) {
        this.players = new MediaPlayer[5];  this.currentName = null;  this.useExternalStorage = false;  this.savedPosition = 0;  this.savedName = null;  this.context = context;  this.resourceHost = resourceHost;  this.playMode = 0;  this.volume = 100;  this.soundVolume = 100;  this.volumeStep = 0.0F;  this.currentVolume = 100.0F;  this.targetVolume = 100.0F;  this.vibrator = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);
        this.restartPending = false;  this.useExternalStorage = false;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void vibrate(int milliseconds) {
        this.vibrator.vibrate(milliseconds);
    }

    public void fadeInPlay(String name, int fadeFrames) {
        stop();
        if (fadeFrames > 0) {
            // stop has just reset the volume to 100, so this fade starts from silence.
            this.currentVolume = 0.0F;  fadeTo(100, fadeFrames);
        }
        // A single space means silence: no track is started, though the fade is still set.
        if (!name.equals(" ")) {
            startPlayback(name, 0, 0);
        }
    }

    public void play(String name, int mode) {
        if (name.equals(" ")) {
            stop();
        } else
            playFrom(name, mode, 0);
    }

    public void playFrom(String name, int mode, int position) {
        stop();
        // Cancels any fade so the new track starts at full volume.
        fadeTo(100, 0);
        startPlayback(name, mode, position);
    }

    public void fadeTo(int target, int frames) {
        this.targetVolume = target;
        // The step is 100/frames whatever the distance, so 0 to 100 over 50 frames moves 2 per
        // tick; equal volumes leave the previous step in place.
        if (frames > 0) {
            if (this.currentVolume > this.targetVolume) {
                this.volumeStep = (-100.0F / frames);
            }
            else if (this.currentVolume < this.targetVolume) {
                this.volumeStep = (100.0F / frames);
            }
        } else {
            this.currentVolume = target;  this.volumeStep = 0.0F;
        }
    }

    public void setMusicVolume(int volume) {
        this.volume = volume;
        if (this.players[0] != null)
            this.players[0].setVolume(volume * this.currentVolume / 10000.0F, volume * this.currentVolume / 10000.0F);
    }

    public void stopFade(int frames) {
        if (frames > 0) {
            // A fade to 0 stops playback when tick reaches it.
            fadeTo(0, frames);
        } else
            stop();
    }

    protected void tick() {
        if (this.volumeStep != 0.0F) {
            this.currentVolume += this.volumeStep;
            // Clamps the last step so the volume lands exactly on the target.
            if ((this.volumeStep > 0.0F) && (this.currentVolume >= this.targetVolume)) {
                this.currentVolume = this.targetVolume;  this.volumeStep = 0.0F;
            }
            if ((this.volumeStep < 0.0F) && (this.currentVolume <= this.targetVolume)) {
                this.currentVolume = this.targetVolume;  this.volumeStep = 0.0F;
                if (this.currentVolume == 0.0F) {
                    stop();
                }
            }
            // The player volume is updated only while a fade runs.
            setMusicVolume(this.volume);
        }
        if (this.restartPending) {
            if (this.players[0] == null) {
                this.restartPending = false;
            } else
                try {
                    // Retries the loop restart that failed in onCompletion; a failure here leaves
                    // the flag set for the next tick.
                    this.players[0].seekTo(0);  this.players[0].start();  this.restartPending = false; } catch (Exception ignored) {
                }
        }
    }

    public void setSoundVolume(int volume) {
        this.soundVolume = volume;
        // Effects read soundVolume when they are played; players 1 to 4 are updated now.
        for (int i = 1; i < 5; i++)
            if (this.players[i] != null)
                this.players[i].setVolume(volume / 100.0F, volume / 100.0F);
    }

    public void loadSound(String name, int index) {
        // -1 marks an unloaded index, so each sound loads once; the lookup uses the "drawable"
        // resource type.
        if (this.soundIds[index] < 0) {
            int resId = this.activity.getResources().getIdentifier(name, "drawable", this.activity.getPackageName());
            this.soundIds[index] = this.soundPool.load(this.activity, resId, 1);
        }
    }

    public void stop() {
        // Resets currentVolume to 100 and cancels any fade.
        fadeTo(100, 0);
        if (this.players[0] != null)
            try {
                this.players[0].setOnCompletionListener(null);
                this.players[0].release();  this.players[0] = null;  this.currentName = null;  this.restartPending = false; } catch (Exception ignored) {
            }
    }

    public int getPosition() {
        if (this.players[0] != null) {
            return this.players[0].getCurrentPosition();
        }
        return 0;
    }

    // Looks for a raw resource first, then the asset loader, then a file in app storage.
    private void startPlayback(String name, int mode, int position) {
        try {
            FileInputStream stream = null;
            int resId = this.activity.getResources().getIdentifier(name, "drawable", this.activity.getPackageName());
            // With no resource of that name, name + ".ogg" is opened through the host's
            // assetLoader.
            if ((resId == 0) && (this.resourceHost.assetLoader != null)) {
                this.players[0] = new MediaPlayer();
                AssetFileDescriptor descriptor = this.resourceHost.assetLoader.openFd(name + ".ogg");
                this.players[0].setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.players[0].setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                this.players[0].prepare();
            } else
                if (resId == 0) {
                    this.players[0] = new MediaPlayer();
                    // Without a loader, the bare name is read from app files, in external storage
                    // when useExternalStorage is set.
                    String dir = this.useExternalStorage ? this.context.getExternalFilesDir(null).getAbsolutePath() + "/" : this.context.getFileStreamPath("").getAbsolutePath() + "/";

                    File file = new File(dir + name);
                    try
                    {
                        stream = new FileInputStream(file);
                        this.players[0].setDataSource(stream.getFD());
                        this.players[0].prepare();
                    } catch (Exception e) {
                        System.out.println("" + e); } finally {
                        if (stream != null) stream.close();
                    }
                } else {
                    this.players[0] = MediaPlayer.create(this.activity, resId);
                }
            setMusicVolume(this.volume);
            this.players[0].seekTo(position);
            // Mode 0 loops the track; currentName is set only when every step above succeeded.
            this.players[0].start();  this.players[0].setLooping(mode == 0);  this.currentName = name; } catch (Exception e) {
            System.out.println("" + e);
        }
    }

    protected void pause() {
        // The name and position are saved before stop clears currentName.
        this.savedPosition = getPosition();
        this.savedName = this.currentName;
        stop();
        stopAllEffects();
        releaseExtraPlayers();
    }

    protected void resume() {
        if (this.savedName != null)
            playFrom(this.savedName, 0, this.savedPosition);
    }

    public void initSoundPool(int count) {
        // Up to 10 effects at once on the music stream; -1 marks each index as not loaded and not
        // playing.
        this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        this.soundCount = count;
        this.soundIds = new int[this.soundCount];
        this.streamIds = new int[this.soundCount];
        for (int i = 0; i < this.soundCount; i++) {
            this.soundIds[i] = -1;  this.streamIds[i] = -1;
        }
    }

    public int playEffect(int index) {
        if (this.soundIds == null) {
            return -1;
        }
        // The stream id is kept so stopAllEffects can stop it.
        this.streamIds[index] = this.soundPool.play(this.soundIds[index], this.soundVolume / 100.0F, this.soundVolume / 100.0F, 0, 0, 1.0F);

        return this.streamIds[index];
    }

    public void releaseExtraPlayers() {
        // Releases players 1 to 4; players[0] is left to stop.
        for (int i = 0; i < 4; i++)
            if (this.players[(i + 1)] != null)
                try {
                    this.players[(i + 1)].release();  this.players[(i + 1)] = null; } catch (Exception ignored) {
                }
    }

    public void stopAllEffects() {
        if (this.soundIds == null)
            return;
        for (int i = 0; i < this.soundCount; i++)
            this.soundPool.stop(this.streamIds[i]);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds and restarts the music; if that throws, tick retries through restartPending.
        if (this.players[0] == null) return;
        try {
            this.players[0].seekTo(0);  this.players[0].start();
        } catch (Exception e) {
            this.restartPending = true;
        }
    }
}
