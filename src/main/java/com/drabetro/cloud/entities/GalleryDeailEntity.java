package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A gallery: the share and comment data of its item and its photos, each with a description.
 */
public class GalleryDeailEntity extends NewsDetailEntity {
    private static final long serialVersionUID = 1L;

    private List<Photo> images;

    public List<Photo> getImages() {
        return images;
    }

    public void setImages(List<Photo> images) {
        this.images = images;
    }

    /**
     * One photo of a gallery.
     */
    public static class Photo implements Serializable {
        private static final long serialVersionUID = 1L;

        private String url;
        private String description;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
