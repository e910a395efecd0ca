/*
 * A text line that keeps the notice it shows next to that notice's title, so the notice can be
 * read back from the view.
 */
package com.calvenia.vpn.manager.notice;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;

/**
 * One line of the notice ticker: the notice's title.
 */
public class NoticeItemView extends AppCompatTextView {
    public NoticesBean.NoticeBean notice;

    public NoticeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNotice(NoticesBean.NoticeBean notice) {
        this.notice = notice;
        // A null notice clears the text instead of reading a title, so the same view can be
        // emptied.
        setText(notice == null ? null : notice.getTitle());
    }
}
