package com.calvenia.centralhub.services.config.beans;

import java.util.List;

/** The server config the app loads from its config address: endpoints and the app's links. */
public class ServerConfigBean {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** API endpoints, tried in order (starting from the one that last answered). */
        public List<String> endpoints2;
        public String user_agreement;
        public String privacy_policy;
        public String official_website;
        /** The latest app version, when the server offers one. */
        public AndroidBean android;

        public List<String> getEndpoints2() {
            return endpoints2;
        }

        public String getUserAgreement() {
            return user_agreement;
        }

        public String getPrivacyPolicy() {
            return privacy_policy;
        }

        public String getOfficialWebsite() {
            return official_website;
        }
    }
}
