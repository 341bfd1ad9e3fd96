package utils;

import android.app.Activity;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import ru.chop6fri.R;

/**
 * Plays the short quiz sounds: correct answer, next question and wrong answer.
 */
public class SoundPlayer {
    private final Activity activity;
    private final SoundPool soundPool;

    public SoundPlayer(Activity activity) {
        this.activity = activity;
        this.soundPool = new SoundPool.Builder().setMaxStreams(3).build();
    }

    /**
     * Loads the three sounds. Index 0 is correct, 1 next and 2 wrong.
     */
    public List<SoundEffect> getSounds() {
        List<SoundEffect> sounds = new ArrayList<>();
        sounds.add(new SoundEffect(soundPool.load(activity, R.raw.sound_correct, 1)));
        sounds.add(new SoundEffect(soundPool.load(activity, R.raw.sound_next, 1)));
        sounds.add(new SoundEffect(soundPool.load(activity, R.raw.sound_wrong, 1)));
        return sounds;
    }

    public void play(SoundEffect sound) {
        soundPool.play(sound.getSoundId(), 1f, 1f, 1, 0, 1f);
    }
}
