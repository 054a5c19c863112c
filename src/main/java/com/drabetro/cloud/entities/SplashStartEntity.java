package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Start data of the app: configuration (share keys, domains, web pages allowed to use the JS sdk,
 * navigation title) and display (home template and its header background).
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

    public static class Config implements Serializable {
        private List<Appkey> appkey;
        private Global global;
        private Domain domain;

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

        public static class Appkey implements Serializable {
            private String name;
            private String appid;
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

        public static class Global implements Serializable {
            private Nav nav;
            private List<AuthDomain> auth_domain;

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

    public static class Display implements Serializable {
        private Style style;

        private static final long serialVersionUID = 1L;

        public Style getStyle() {
            return style;
        }

        public void setStyle(Style style) {
            this.style = style;
        }

        public static class Style implements Serializable {
            private Templates templates;

            private static final long serialVersionUID = 1L;

            public Templates getTemplates() {
                return templates;
            }

            public void setTemplates(Templates templates) {
                this.templates = templates;
            }

            public static class Templates implements Serializable {
                private Bg bg;

                private static final long serialVersionUID = 1L;

                public Bg getBg() {
                    return bg;
                }

                public void setBg(Bg bg) {
                    this.bg = bg;
                }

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
