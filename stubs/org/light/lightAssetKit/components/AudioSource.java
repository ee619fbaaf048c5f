// Stand-in for the light render engine's audio component (a renderer, not rebuilt): a holder of
// what it is given. Java, so that callers may use its setters as methods or as properties.
package org.light.lightAssetKit.components;

import org.light.lightAssetKit.enums.AudioSourceType;

import java.util.ArrayList;

public class AudioSource extends Component {
    private String src = "";
    private float volume = 1f;
    private float speed = 1f;
    private AudioSourceType audioSourceType = AudioSourceType.BGM;
    private ArrayList<VolumeEffect> volumeEffects = new ArrayList<>();

    public String getSrc() { return src; }
    public void setSrc(String src) { this.src = src; }
    public float getVolume() { return volume; }
    public void setVolume(float volume) { this.volume = volume; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public AudioSourceType getAudioSourceType() { return audioSourceType; }
    public void setAudioSourceType(AudioSourceType type) { this.audioSourceType = type; }
    public ArrayList<VolumeEffect> getVolumeEffects() { return volumeEffects; }
    public void setVolumeEffects(ArrayList<VolumeEffect> effects) { this.volumeEffects = effects; }
}
