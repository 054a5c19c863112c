package com.drabetro.ctmediacloud.base;

/**
 * A whole server answer whose data holds one JSON text per requested module (for example
 * "common" for an upload, "editthumb" for a member thumbnail, "stat" for a ranking, "publish" for
 * a published tip), each to be parsed again by the caller.
 */
public class BaseResultEntity extends ResultEntity {
    private static final long serialVersionUID = 1L;

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        private String common;
        private String editthumb;
        private String stat;
        private String publish;

        public String getCommon() {
            return common;
        }

        public void setCommon(String common) {
            this.common = common;
        }

        public String getEditthumb() {
            return editthumb;
        }

        public void setEditthumb(String editthumb) {
            this.editthumb = editthumb;
        }

        public String getStat() {
            return stat;
        }

        public void setStat(String stat) {
            this.stat = stat;
        }

        public String getPublish() {
            return publish;
        }

        public void setPublish(String publish) {
            this.publish = publish;
        }
    }
}
