/*
 * Groups a result string with video settings (quality, codec) and audio settings (codec, channel,
 * frequency, sample), all as text. Video starts as an empty VideoVO, so getVideo returns null only
 * after setVideo(null), while audio stays null until setAudio runs.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

public class ImageQualityVO implements Serializable {
    private static final long serialVersionUID = 3636183615942705103L;
    private String result;
    private VideoVO video=new VideoVO();
    private AudioVO audio;

    /**
     * An inner, non-static class: each instance holds a reference to an enclosing ImageQualityVO,
     * so outside code creates one with outer.new VideoVO(), and serializing it also serializes
     * that outer object.
     */
    public class VideoVO implements Serializable {
        private static final long serialVersionUID = 7797278708301758304L;
        public String quality;
        public String codec;

        public String getCodec() {
            return codec;
        }

        public String getQuality() {
            return quality;
        }

        public void setCodec(String codec) {
            this.codec = codec;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }
    }

    /**
     * Inner like VideoVO, so it needs an enclosing instance; its fields are public and can be set
     * directly or through the setters.
     */
    public class AudioVO implements Serializable {
        private static final long serialVersionUID = -3394170496240458100L;
        public String codec;
        public String channel;
        public String freq;
        public String sample;

        public String getChannel() {
            return channel;
        }

        public String getCodec() {
            return codec;
        }

        public String getFreq() {
            return freq;
        }

        public String getSample() {
            return sample;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setCodec(String codec) {
            this.codec = codec;
        }

        public void setFreq(String freq) {
            this.freq = freq;
        }

        public void setSample(String sample) {
            this.sample = sample;
        }
    }

    public AudioVO getAudio() {
        return audio;
    }

    public String getResult() {
        return result;
    }

    public VideoVO getVideo() {
        return video;
    }

    public void setAudio(AudioVO audio) {
        this.audio = audio;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setVideo(VideoVO video) {
        this.video = video;
    }
}
