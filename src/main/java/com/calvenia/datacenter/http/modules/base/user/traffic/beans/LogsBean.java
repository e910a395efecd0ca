package com.calvenia.datacenter.http.modules.base.user.traffic.beans;

import java.util.ArrayList;
import java.util.List;

/** A page of the user's traffic use; traffic in bytes, time epoch ms. */
public class LogsBean {
    public List<LogBean> logs = new ArrayList<>();

    public List<LogBean> getLogs() {
        return logs;
    }

    public static class LogBean {
        public long id;
        public long traffic;
        public long time;

        public long getId() {
            return id;
        }

        public long getTraffic() {
            return traffic;
        }

        public long getTime() {
            return time;
        }
    }
}
