/*
 * Serializable bean tree for one question's detail, filled through setters. The top level holds
 * flags and counts as ints. Contents is a ConsultContentEntity with text plus separate image,
 * audio and video lists. Replies, transfers and related news are lists of ConsultReply, Transfer
 * and NewItem. Images and audio share the ConsultContent shape, while video entries wrap a
 * VideoContent that holds only an sd string. Every list stays null until set, so readers must
 * check before looping.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A question with its content, replies, transfers and related news.
 */
public class ConsultDetailEntity implements Serializable {
    private String cid;
    private String title;
    /**
     * The creation time is held as text; no parsing happens in this class.
     */
    private String created;
    private String realname;
    /**
     * An int flag, unlike BrokeDetailItem's string enable_anonymity; it reads 0 if never set.
     */
    private int anonymity;
    private int status;
    /**
     * isflag and is_follow are primitive ints, so a missing value reads as 0, the same as an
     * explicit 0.
     */
    private int isflag;
    private int is_follow;
    /**
     * The counts are primitive ints too, so an absent digg or pv cannot be told from zero.
     */
    private int digg;
    private int pv;
    /**
     * Null until set; reach the text and media lists through it, checking each level.
     */
    private ConsultContentEntity contents;
    /**
     * Several replies may be present, each with its own Group, kept in list order.
     */
    private List<ConsultReply> reply;
    /**
     * Transfer entries in list order; null until set.
     */
    private List<Transfer> transfer;
    /**
     * Related news as NewItem entries, the same type BrokeDetailItem uses for joininfo.
     */
    private List<NewItem> related;
    /**
     * The share url and thumb grouped in one object that is null until set.
     */
    private Shares shares;

    private static final long serialVersionUID = 1L;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public int getAnonymity() {
        return anonymity;
    }

    public void setAnonymity(int anonymity) {
        this.anonymity = anonymity;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsflag() {
        return isflag;
    }

    public void setIsflag(int isflag) {
        this.isflag = isflag;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public int getDigg() {
        return digg;
    }

    public void setDigg(int digg) {
        this.digg = digg;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public ConsultContentEntity getContents() {
        return contents;
    }

    public void setContents(ConsultContentEntity contents) {
        this.contents = contents;
    }

    public List<ConsultReply> getReply() {
        return reply;
    }

    public void setReply(List<ConsultReply> reply) {
        this.reply = reply;
    }

    public List<Transfer> getTransfer() {
        return transfer;
    }

    public void setTransfer(List<Transfer> transfer) {
        this.transfer = transfer;
    }

    public List<NewItem> getRelated() {
        return related;
    }

    public void setRelated(List<NewItem> related) {
        this.related = related;
    }

    public Shares getShares() {
        return shares;
    }

    public void setShares(Shares shares) {
        this.shares = shares;
    }

    /**
     * The text is a single string while each media kind has its own list, so images, audio and
     * video can all be present at once.
     */
    public static class ConsultContentEntity implements Serializable {
        private String text;
        private List<ConsultContent> image;
        private List<ConsultContent> audio;
        /**
         * Video uses its own entry type because its content is an object rather than a string.
         */
        private List<ConsultVideoContent> video;

        private static final long serialVersionUID = 1L;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public List<ConsultContent> getImage() {
            return image;
        }

        public void setImage(List<ConsultContent> image) {
            this.image = image;
        }

        public List<ConsultContent> getAudio() {
            return audio;
        }

        public void setAudio(List<ConsultContent> audio) {
            this.audio = audio;
        }

        public List<ConsultVideoContent> getVideo() {
            return video;
        }

        public void setVideo(List<ConsultVideoContent> video) {
            this.video = video;
        }

        /**
         * The shared shape of image and audio entries. playtime is an int on both, so an image
         * entry carries one too, 0 unless set.
         */
        public static class ConsultContent implements Serializable {
            private String content;
            private String state;
            private int playtime;

            private static final long serialVersionUID = 1L;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }

            public int getPlaytime() {
                return playtime;
            }

            public void setPlaytime(int playtime) {
                this.playtime = playtime;
            }
        }

        /**
         * A video entry: content is a nested VideoContent rather than a string, with a thumb and a
         * state beside it.
         */
        public static class ConsultVideoContent implements Serializable {
            private VideoContent content;
            private String thumb;
            private String state;

            private static final long serialVersionUID = 1L;

            public VideoContent getContent() {
                return content;
            }

            public void setContent(VideoContent content) {
                this.content = content;
            }

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }
        }

        /**
         * Holds only the sd string; if content is null there is nothing to read.
         */
        public static class VideoContent implements Serializable {
            private String sd;

            private static final long serialVersionUID = 1L;

            public String getSd() {
                return sd;
            }

            public void setSd(String sd) {
                this.sd = sd;
            }
        }
    }

    /**
     * One reply: its text, creation time, a float rate1 and the Group it is tied to.
     */
    public static class ConsultReply implements Serializable {
        private String content;
        private String created;
        /**
         * A float, so fractional values survive; 0.0 when never set.
         */
        private float rate1;
        private Group group;

        private static final long serialVersionUID = 1L;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public float getRate1() {
            return rate1;
        }

        public void setRate1(float rate1) {
            this.rate1 = rate1;
        }

        public Group getGroup() {
            return group;
        }

        public void setGroup(Group group) {
            this.group = group;
        }
    }

    /**
     * Referenced by ConsultReply; both of its fields are text.
     */
    public static class Group implements Serializable {
        private String groupid;
        private String groupname;

        private static final long serialVersionUID = 1L;

        public String getGroupname() {
            return groupname;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

        public String getGroupid() {
            return groupid;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }
    }

    /**
     * One transfer step: an int status, the group name as a bare string rather than a Group
     * object, and createdstr as text.
     */
    public static class Transfer implements Serializable {
        private int status;
        private String groupname;
        private String createdstr;

        private static final long serialVersionUID = 1L;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getGroupname() {
            return groupname;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

        public String getCreatedstr() {
            return createdstr;
        }

        public void setCreatedstr(String createdstr) {
            this.createdstr = createdstr;
        }
    }

    /**
     * Share data for the question: a url and a thumb, both text, in an object of their own.
     */
    public static class Shares implements Serializable {
        private String url;
        private String thumb;

        private static final long serialVersionUID = 1L;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }
}
