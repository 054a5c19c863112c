package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Official Weibo or WeChat accounts, or one account's article content.
 */
public class TwoWeiEntity implements Serializable {
    private String content;
    private List<MetaData> list;

    private static final long serialVersionUID = 1L;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<MetaData> getList() {
        return list;
    }

    public void setList(List<MetaData> list) {
        this.list = list;
    }

    public static class MetaData implements Serializable {
        private String msg;
        private String name;
        private String icon;
        private String weiboid;
        private String wechatid;

        private static final long serialVersionUID = 1L;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getWeiboid() {
            return weiboid;
        }

        public void setWeiboid(String weiboid) {
            this.weiboid = weiboid;
        }

        public String getWechatid() {
            return wechatid;
        }

        public void setWechatid(String wechatid) {
            this.wechatid = wechatid;
        }
    }
}
