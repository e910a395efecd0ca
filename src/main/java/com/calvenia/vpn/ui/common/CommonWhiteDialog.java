/*
 * Shows a dialog with a title, a content text and cancel and confirm buttons, whose texts, content
 * gravity and cancel visibility can be set before or after the window exists. Each setter stores
 * its value in a field and, once setupWindow has looked up the views, also pushes it to the view.
 * setupWindow then applies every stored field, so values set before the dialog is built are not
 * lost. The constructor supplies a default title, default button texts and horizontally centered
 * content, and whether the title is empty decides both its visibility and the content's top
 * margin.
 */
package com.calvenia.vpn.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ViewUtils;
import com.stridedrift.silver.R;

import listeners.DialogButtonListener;

public class CommonWhiteDialog extends BaseDialog {

    public interface CommonWhiteDialogListener {
        void onCancel(CommonWhiteDialog dialog);

        void onConfirm(CommonWhiteDialog dialog);
    }

    public CommonWhiteDialogListener listener;

    public TextView titleView;

    public String title;

    public TextView contentView;

    public CharSequence content;

    public Button cancelButton;

    public Button confirmButton;

    public String cancelText;

    public String confirmText;

    public int gravity;

    public boolean hideCancel;

    public CommonWhiteDialog(@NonNull Activity host) {
        super(host);
        this.title = host.getString(R.string.app_common_dialog_title);
        this.cancelText = host.getString(R.string.app_common_cancel);
        this.confirmText = host.getString(R.string.app_common_confirm);
        this.gravity = Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_common_white;
    }

    @Override
    public void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);

        cancelButton.setOnClickListener(new DialogButtonListener(this, 0));
        confirmButton.setOnClickListener(new DialogButtonListener(this, 1));

        titleView.setText(title);

        contentView.setText(content);
        // LinkMovementMethod makes clickable spans in the content respond to taps, which matters
        // when content is a CharSequence carrying spans rather than plain text.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setGravity(gravity);

        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
        // hideCancel may have been set before the views existed, and applying it here keeps the
        // button hidden once the dialog is built.
        cancelButton.setVisibility(hideCancel ? View.GONE : View.VISIBLE);

        updateTitleVisibility();
    }

    public final void hideCancelButton() {
        hideCancel = true;
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    public final void setCancelText(String text) {
        cancelText = text;
        if (cancelButton != null) {
            cancelButton.setText(text);
        }
    }

    public final void setConfirmText(String text) {
        confirmText = text;
        if (confirmButton != null) {
            confirmButton.setText(text);
        }
    }

    public final void setContent(CharSequence content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    public final void setContentStartGravity() {
        gravity = Gravity.START;
        if (contentView != null) {
            contentView.setGravity(Gravity.START);
        }
    }

    public final void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            updateTitleVisibility();
        }
    }

    /**
     * Needs setupWindow to have run, since it dereferences titleView and contentView directly;
     * setTitle guards its call for that reason. A null or empty title hides the title and sets the
     * content top margin to 38; otherwise the title shows and the margin is 14.
     */
    public final void updateTitleVisibility() {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            ViewUtils.setTopMargin(contentView, 38.0f);
        } else {
            titleView.setVisibility(View.VISIBLE);
            ViewUtils.setTopMargin(contentView, 14.0f);
        }
    }
}
