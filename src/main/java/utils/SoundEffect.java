package utils;

/**
 * One sound loaded into SoundPlayer's pool, known by its pool sound id.
 */
public class SoundEffect {
    private final int soundId;

    public SoundEffect(int soundId) {
        this.soundId = soundId;
    }

    public int getSoundId() {
        return soundId;
    }
}
