/*
 * Models the start data as a tree of plain Serializable holders: the root keeps a Config and a
 * Display, and each nested static class holds one branch. Callers walk down by getters, such as
 * getConfig().getGlobal().getComment().isEnable(), and each link can be null, because no
 * constructor or setter fills in or checks a value. The int and boolean fields default to 0 and
 * false when never set, so an absent value and a real zero or false look the same. Each class
 * declares its own serialVersionUID of 1.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Start data of the app: configuration (share keys, domains, web pages allowed to use the JS sdk,
 * navigation title, comment switches, API version, newest release) and display (theme colour,
 * logo, home template with its header background, navigation type).
 */
public class SplashStartEntity implements Serializable {
    private Config config;
    private Display display;

    private static final long serialVersionUID = 1L;

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Display getDisplay() {
        return display;
    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    /**
     * Configuration branch: share keys, global switches, domain and newest release; each is a
     * separate object that may be null, so check each getter's result before reading deeper.
     */
    public static class Config implements Serializable {
        private List<Appkey> appkey;
        private Global global;
        private Domain domain;
        private Version version;

        private static final long serialVersionUID = 1L;

        public List<Appkey> getAppkey() {
            return appkey;
        }

        public void setAppkey(List<Appkey> appkey) {
            this.appkey = appkey;
        }

        public Global getGlobal() {
            return global;
        }

        public void setGlobal(Global global) {
            this.global = global;
        }

        public Domain getDomain() {
            return domain;
        }

        public void setDomain(Domain domain) {
            this.domain = domain;
        }

        public Version getVersion() {
            return version;
        }

        public void setVersion(Version version) {
            this.version = version;
        }

        /** The newest release: its version code, download address and what it brings. */
        public static class Version implements Serializable {
            /**
             * An int, so it can be compared by value with another version code; 0 if never set.
             */
            private int code;
            private String url;
            private String desc;

            private static final long serialVersionUID = 1L;

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
        }

        /**
         * One share key entry; the config holds a list of these.
         */
        public static class Appkey implements Serializable {
            private String name;
            /**
             * A String here, unlike the int appid of SpecialNewsEntity, so it is held as text.
             */
            private String appid;
            /**
             * An int position; 0 when never set, the same as a real first position.
             */
            private int index;

            private static final long serialVersionUID = 1L;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAppid() {
                return appid;
            }

            public void setAppid(String appid) {
                this.appid = appid;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }
        }

        /**
         * Global switches: navigation, allowed web page addresses, comment switches and API
         * version.
         */
        public static class Global implements Serializable {
            private Nav nav;
            /**
             * The underscore name is kept in the accessors getAuth_domain and setAuth_domain; each
             * element holds one address.
             */
            private List<AuthDomain> auth_domain;
            private Comment comment;
            /**
             * An int; 0 when never set.
             */
            private int api_version;

            private static final long serialVersionUID = 1L;

            public Nav getNav() {
                return nav;
            }

            public void setNav(Nav nav) {
                this.nav = nav;
            }

            public List<AuthDomain> getAuth_domain() {
                return auth_domain;
            }

            public void setAuth_domain(List<AuthDomain> auth_domain) {
                this.auth_domain = auth_domain;
            }

            public Comment getComment() {
                return comment;
            }

            public void setComment(Comment comment) {
                this.comment = comment;
            }

            public int getApi_version() {
                return api_version;
            }

            public void setApi_version(int api_version) {
                this.api_version = api_version;
            }

            /** Comment switches: open at all, the system ("sys" or "changyan"), sign-in to post. */
            public static class Comment implements Serializable {
                /**
                 * isEnable returns false until setEnable(true) is called.
                 */
                private boolean enable;
                /**
                 * Free text, not an enum: any other string is held as it is.
                 */
                private String type;
                private boolean login;

                private static final long serialVersionUID = 1L;

                public boolean isEnable() {
                    return enable;
                }

                public void setEnable(boolean enable) {
                    this.enable = enable;
                }

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public boolean isLogin() {
                    return login;
                }

                public void setLogin(boolean login) {
                    this.login = login;
                }
            }

            /**
             * Holds only the navigation title.
             */
            public static class Nav implements Serializable {
                private String title;

                private static final long serialVersionUID = 1L;

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }
            }

            /**
             * One allowed web page address, kept as a whole String with no parsing or check.
             */
            public static class AuthDomain implements Serializable {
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

        /**
         * Domain branch; only wapurl is kept, as a String used as it stands.
         */
        public static class Domain implements Serializable {
            private String wapurl;

            private static final long serialVersionUID = 1L;

            public String getWapurl() {
                return wapurl;
            }

            public void setWapurl(String wapurl) {
                this.wapurl = wapurl;
            }
        }
    }

    /**
     * Display branch: home style, theme colour and logo.
     */
    public static class Display implements Serializable {
        private Style style;
        /**
         * The theme colour as text; no format is checked here.
         */
        private String color;
        private String logo;

        private static final long serialVersionUID = 1L;

        public Style getStyle() {
            return style;
        }

        public void setStyle(Style style) {
            this.style = style;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        /**
         * Home template and navigation type.
         */
        public static class Style implements Serializable {
            private Templates templates;
            /**
             * An int code; 0 when never set.
             */
            private int nav_type;

            private static final long serialVersionUID = 1L;

            public Templates getTemplates() {
                return templates;
            }

            public void setTemplates(Templates templates) {
                this.templates = templates;
            }

            public int getNav_type() {
                return nav_type;
            }

            public void setNav_type(int nav_type) {
                this.nav_type = nav_type;
            }

            /**
             * The home template: its int id and its header background.
             */
            public static class Templates implements Serializable {
                private Bg bg;
                private int id;

                private static final long serialVersionUID = 1L;

                public Bg getBg() {
                    return bg;
                }

                public void setBg(Bg bg) {
                    this.bg = bg;
                }

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                /**
                 * Header background, given only by its image address.
                 */
                public static class Bg implements Serializable {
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
        }
    }
}
