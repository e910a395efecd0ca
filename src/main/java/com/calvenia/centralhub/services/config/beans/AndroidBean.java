package com.calvenia.centralhub.services.config.beans;

import java.util.List;
import java.util.Objects;

/** An available app upgrade, as the version check answers it. */
public class AndroidBean {
    public String version_name;
    public String content;
    /** A mandatory upgrade cannot be skipped. */
    public boolean must;
    /** Opened in the browser rather than downloaded and installed in the app. */
    public boolean open_by_browser;
    public List<String> download_urls;

    public String getVersionName() {
        return version_name;
    }

    public String getContent() {
        return content;
    }

    public boolean getMust() {
        return must;
    }

    public boolean isOpenByBrowser() {
        return open_by_browser;
    }

    public List<String> getDownloadUrls() {
        return download_urls;
    }

    /** Two answers for the same upgrade are equal, so a dialog already shown for it is kept. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AndroidBean)) {
            return false;
        }
        AndroidBean that = (AndroidBean) o;
        return must == that.must && open_by_browser == that.open_by_browser
                && Objects.equals(version_name, that.version_name)
                && Objects.equals(content, that.content)
                && Objects.equals(download_urls, that.download_urls);
    }

    @Override
    public int hashCode() {
        return Objects.hash(version_name, content, must, open_by_browser, download_urls);
    }
}
