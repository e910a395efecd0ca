/*
 * Holds the notices as a list of NoticeBean, which a caller can pass between Android components as
 * a Parcel. writeToParcel and CREATOR.createFromParcel must handle the same five fields in the
 * same order: id, title, content, notify_time and then the popup flag.
 */
package com.calvenia.datacenter.http.modules.base.hall.beans;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/** The notices to show. */
public class NoticesBean {
    /**
     * Starts as an empty list, so a new instance has no notices rather than null.
     */
    public List<NoticeBean> notices = new ArrayList<>();

    public List<NoticeBean> getNotices() {
        return notices;
    }

    /** One notice; content is HTML, notify_time epoch ms. Parcelable, so a notification can carry it. */
    public static class NoticeBean implements Parcelable {
        public long id;
        public String title;
        public String content;
        public long notify_time;
        /** Shown once in a pop-up as well as in the ticker. */
        public boolean is_popup;

        /**
         * Rebuilds a notice by reading the fields in exactly the order writeToParcel wrote them;
         * reading them in another order would shift every value into the wrong field.
         */
        public static final Creator<NoticeBean> CREATOR = new Creator<NoticeBean>() {
            @Override
            public NoticeBean createFromParcel(Parcel in) {
                NoticeBean bean = new NoticeBean();
                bean.id = in.readLong();
                bean.title = in.readString();
                bean.content = in.readString();
                bean.notify_time = in.readLong();
                // The flag travels as an int, and any value other than 0 reads back as true, for
                // example 1 becomes true and 0 becomes false.
                bean.is_popup = in.readInt() != 0;
                return bean;
            }

            @Override
            public NoticeBean[] newArray(int size) {
                return new NoticeBean[size];
            }
        };

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public boolean isIs_popup() {
            return is_popup;
        }

        public long getNotify_time() {
            return notify_time;
        }

        @Override
        public int describeContents() {
            // Returns 0 because a notice holds only numbers and strings and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The write order here is the contract that createFromParcel reads back, so a field
            // must be added in the same position in both methods.
            out.writeLong(id);
            out.writeString(title);
            out.writeString(content);
            out.writeLong(notify_time);
            // The boolean is stored as 1 or 0 because it is written with writeInt.
            out.writeInt(is_popup ? 1 : 0);
        }
    }
}
