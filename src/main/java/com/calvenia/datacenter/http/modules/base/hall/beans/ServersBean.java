package com.calvenia.datacenter.http.modules.base.hall.beans;

import java.util.ArrayList;
import java.util.List;

/** The server list (/api/hall/servers): labels (groups) of filters (regions) of nodes. */
public class ServersBean {
    public List<LabelBean> labels = new ArrayList<>();

    public List<LabelBean> getLabels() {
        return labels;
    }

    /** A label; the code "none" marks a broken list. */
    public static class LabelBean {
        public String code;
        public String name;
        public String icon;
        public List<FilterBean> filters = new ArrayList<>();

        public String getCode() {
            return code;
        }

        public static class FilterBean {
            public long id;
            public String name;
            public List<NodeBean> nodes = new ArrayList<>();

            /** One proxy server; available is 1 when it can be used. type, server, port, cipher and password make its Clash proxy entry. */
            public static class NodeBean {
                public String id;
                public String name;
                public String flag;
                public String country_code;
                public int available;
                public String type;
                public String server;
                public int port;
                public String cipher;
                public String password;
            }
        }
    }
}
