// Stand-in for Minecraft's SoundManager: plays nothing; records every sound started and ticks the tickable ones until they stop.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Host: every sound started, in order. */
    public final List<SoundInstance> hostPlayed = new ArrayList<>();
    private final List<AbstractTickableSoundInstance> playing = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        hostPlayed.add(sound);
        if (sound instanceof AbstractTickableSoundInstance t && !t.m_7801_()) playing.add(t);
    }

    /** Host: the tickable sounds still playing. */
    public List<AbstractTickableSoundInstance> hostPlaying() { return playing; }

    /** One client tick: ticks the playing sounds and drops the ones that stopped. */
    public void m_120389_(boolean paused) {
        if (paused) return;
        for (AbstractTickableSoundInstance s : new ArrayList<>(playing)) {
            if (!s.m_7801_()) s.m_7788_();
            if (s.m_7801_()) playing.remove(s);
        }
    }
}
