/*
 * Displays one notice in a dialog that setCancelable(false) keeps from being cancelled by the back
 * key or an outside touch, with the title as plain text and the content parsed as HTML in legacy
 * mode. The notice is fixed at construction and read only in setupWindow, and confirm taps go to a
 * ViewClickListener built with this dialog.
 */
package com.calvenia.vpn.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.vpn.manager.PayFinishDialogBuilder;
import com.stridedrift.silver.R;

import listeners.ViewClickListener;

public class NoticeDialog extends BaseDialog {

    public interface Listener {

    }

    public final NoticesBean.NoticeBean notice;

    public TextView titleView;

    public TextView contentView;

    public PayFinishDialogBuilder manager;

    public NoticeDialog(Activity context, NoticesBean.NoticeBean notice) {
        super(context);
        this.notice = notice;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_notice;
    }

    @Override
    public final void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        final Button confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new ViewClickListener(this, 1));

        titleView.setText(notice.getTitle());
        contentView.setText(HtmlCompat.fromHtml(notice.getContent(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Without a movement method, links produced from anchor tags in the HTML would be shown
        // but would not react to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        setCancelable(false);
    }

}
