/*
 * Media part of one attachment, filled through setters. Audio, video and transcode are plain
 * strings, while thumb is the nested Video type, which holds only a url.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Media data of an attachment: the audio address and the video.
 */
public class BrokeItemMediaData implements Serializable {
    private String audio;
    private String video;
    private String transcode;
    /**
     * Typed as Video though named thumb; it is the same url-only wrapper BrokeItem uses for its
     * video.
     */
    private Video thumb;

    private static final long serialVersionUID = 1L;

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getTranscode() {
        return transcode;
    }

    public void setTranscode(String transcode) {
        this.transcode = transcode;
    }

    public Video getThumb() {
        return thumb;
    }

    public void setThumb(Video thumb) {
        this.thumb = thumb;
    }

    /**
     * One url string; used by thumb here and by BrokeItem's video field.
     */
    public static class Video implements Serializable {
        private String url;

        private static final long serialVersionUID = 1L;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
