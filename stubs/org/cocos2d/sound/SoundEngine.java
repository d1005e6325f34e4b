/* Stand-in for the cocos2d engine (see README): sound effects, each raw resource loaded into an
 * Android SoundPool once. */
package org.cocos2d.sound;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundEngine {
    private static final SoundEngine shared = new SoundEngine();

    private SoundPool soundPool;
    private final HashMap<Integer, Integer> sounds = new HashMap<Integer, Integer>();

    public static SoundEngine sharedEngine() {
        return shared;
    }

    public void playEffect(Context context, int resId) {
        if (soundPool == null) soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        Integer soundId = sounds.get(resId);
        if (soundId == null) {
            soundId = soundPool.load(context, resId, 1);
            sounds.put(resId, soundId);
        }
        soundPool.play(soundId, 1, 1, 1, 0, 1);
    }
}
