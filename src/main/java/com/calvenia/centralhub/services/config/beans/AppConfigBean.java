package com.calvenia.centralhub.services.config.beans;

/** The app settings read through IConfigProvider.getConfig(). */
public class AppConfigBean {
    public GoogleBean google;
    public boolean need_check_privacy;

    public AppConfigBean() {
    }

    public AppConfigBean(GoogleBean google, boolean needCheckPrivacy) {
        this.google = google;
        this.need_check_privacy = needCheckPrivacy;
    }

    public GoogleBean getGoogle() {
        return google;
    }

    public boolean isNeedCheckPrivacy() {
        return need_check_privacy;
    }

    public static class GoogleBean {
        public String server_client_id;

        public GoogleBean() {
        }

        public GoogleBean(String serverClientId) {
            this.server_client_id = serverClientId;
        }

        /** The OAuth web client id that Google sign-in asks an id token for. */
        public String getServerClientId() {
            return server_client_id;
        }
    }
}
