package com.calvenia.datacenter.http.modules.base.hall.beans;

import java.util.ArrayList;
import java.util.List;

/** The home carousel. */
public class BannersV2Bean {
    public List<BannerBean> banners = new ArrayList<>();

    public List<BannerBean> getBanners() {
        return banners;
    }

    /** One banner: app opens a screen of the app, browser opens a page. */
    public static class BannerBean {
        public String image;
        public AppBean app;
        public BrowserBean browser;

        public String getImage() {
            return image;
        }

        public AppBean getApp() {
            return app;
        }

        public BrowserBean getBrowser() {
            return browser;
        }

        public static class AppBean {
            public String jump_path;

            public String getJump_path() {
                return jump_path;
            }
        }

        /** jump_type 0 opens jump_path in the app's browser; 1 opens it with login credentials. */
        public static class BrowserBean {
            public int jump_type;
            public boolean need_login;
            public String jump_path;

            public int getJump_type() {
                return jump_type;
            }

            public boolean isNeed_login() {
                return need_login;
            }

            public String getJump_path() {
                return jump_path;
            }
        }
    }
}
