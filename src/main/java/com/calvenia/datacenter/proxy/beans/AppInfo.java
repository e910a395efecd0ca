package com.calvenia.datacenter.proxy.beans;

/**
 * The app's local settings, kept by AppProxy. serverConfigUrl is where the server config is
 * loaded from; it starts as the project setting R.string.default_server_config_url and a test or
 * the start launcher may point it elsewhere (AppProxy.setServerConfigUrl).
 */
public class AppInfo {
    public String server_config_url;
    public String last_success_server_config_url;
    /** Clash DNS enhanced mode: "fake-ip" or "none". */
    public String enhanced_mode = "fake-ip";
    /** 0 routes out, any other value in. */
    public int route_type;
    public boolean privacy_agreed;
    /** Wall-clock ms of the last time the statement dialog was confirmed; 0 never. */
    public long last_show_statement_time;

    public String getServerConfigUrl() {
        return server_config_url;
    }

    public void setServerConfigUrl(String url) {
        this.server_config_url = url;
    }

    public String getLastSuccessServerConfigUrl() {
        return last_success_server_config_url;
    }

    public void setLastSuccessServerConfigUrl(String url) {
        this.last_success_server_config_url = url;
    }

    public String getEnhancedMode() {
        return enhanced_mode == null ? "fake-ip" : enhanced_mode;
    }

    public void setEnhancedMode(String mode) {
        this.enhanced_mode = mode;
    }

    public int getRouteType() {
        return route_type;
    }

    public void setRouteType(int routeType) {
        this.route_type = routeType;
    }

    public boolean isPrivacyAgreed() {
        return privacy_agreed;
    }

    public void setPrivacyAgreed(boolean agreed) {
        this.privacy_agreed = agreed;
    }

    public long getLastShowStatementTime() {
        return last_show_statement_time;
    }

    public void setLastShowStatementTime(long time) {
        this.last_show_statement_time = time;
    }
}
