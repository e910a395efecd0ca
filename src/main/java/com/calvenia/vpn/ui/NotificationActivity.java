/*
 * Shows one notice handed over in the launch intent: its title, its notify time as a date string,
 * and its HTML content with tappable links. shouldContinueCreate reads the notice from the extras
 * before initViews fills the three text views from it.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.blankj.utilcode.util.LanguageUtils;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.calvenia.uikit.activity.BaseActivity;
import com.stridedrift.silver.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationActivity extends BaseActivity {
	public NoticesBean.NoticeBean notice;
	public TextView titleView;
	public TextView timeView;
	public TextView contentView;

	@Override
	public final int getLayoutId() {
		return R.layout.app_activity_notification;
	}

	@Override
	public final int getTopInsetViewId() {
		return R.id.vw_status;
	}

	@Override
	public final int getBottomInsetViewId() {
		return R.id.vw_navi;
	}

	@Override
	public final boolean shouldContinueCreate(Bundle savedInstanceState) {
		if (!super.shouldContinueCreate(savedInstanceState)) {
			return false;
		}
		Bundle extras = getIntent().getExtras();
		// With no extras there is no notice to show, so the screen closes and creation stops
		// before initViews runs.
		if (extras == null) {
			finish();
			return false;
		}
		notice = extras.getParcelable("notification");
		return true;
	}

	@Override
	public final void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		titleView = findViewById(R.id.tv_notice_title);
		timeView = findViewById(R.id.tv_notice_time);
		contentView = findViewById(R.id.tv_notice_content);

		titleView.setText(notice.getTitle());
		// The pattern is formatted in the app's chosen language, and Date reads getNotify_time as
		// milliseconds since the epoch.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage());
		timeView.setText(df.format(new Date(notice.getNotify_time())));
		// Legacy mode puts two newlines between block elements such as paragraphs.
		Spanned spanned = HtmlCompat.fromHtml(notice.getContent(), HtmlCompat.FROM_HTML_MODE_LEGACY);
		contentView.setText(spanned);
		// Without LinkMovementMethod the link spans made from the HTML would show but not react to
		// taps.
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
