/*
 * Builds the "payment finished?" confirmation dialog and also serves as a small callback whose
 * type picks what accept does. accept shows errors as toasts for type 2 and opens a URL for any
 * other type. apply maps every input to an empty Optional.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Dialog;

import androidx.core.content.ContextCompat;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.common.NoticeDialog;
import com.stridedrift.silver.R;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Set;

public final class PayFinishDialogBuilder implements DialogManager.DialogBuilder, Function, Consumer, NoticeDialog.Listener {
    /**
     * Type 2 makes accept toast errors; every other value makes it open a URL. ManagerCallback
     * creates type 3, and the PayManager constructor sets 0.
     */
    public final int type;

    public PayFinishDialogBuilder(int type) {
        this.type = type;
    }

    @Override
    public Dialog build(Activity activity) {
        // The styling fields are set right after each append. The body text is 14dp and the two
        // tip lines are 12dp, all in the third-text colour.
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        SpanUtils span = new SpanUtils();
        span.append(activity.getString(R.string.app_pay_finish_dialog_content1) + "\n\n");
        span.foregroundColor = ContextCompat.getColor(activity, R.color.uikit_color_third_text);
        span.fontSize = SizeUtils.dp2px(14.0F);
        // The tip names the confirm button's label through the same string resource used at
        // setConfirmText, so the tip and the button always match. The next tip does the same with
        // the cancel label.
        span.append(I18nUtil.format(activity.getString(R.string.app_pay_finish_dialog_tip1), activity.getString(R.string.app_pay_finish_dialog_content_confirm)).concat("\n"));
        span.foregroundColor = ContextCompat.getColor(activity, R.color.uikit_color_third_text);
        span.fontSize = SizeUtils.dp2px(12.0F);
        span.append(I18nUtil.format(activity.getString(R.string.app_pay_finish_dialog_tip2), activity.getString(R.string.app_pay_finish_dialog_content_cancel)));
        span.foregroundColor = ContextCompat.getColor(activity, R.color.uikit_color_third_text);
        span.fontSize = SizeUtils.dp2px(12.0F);
        dialog.setContent(span.create());
        dialog.setContentStartGravity();
        // Back presses and outside touches do not cancel the dialog, so it closes only through a
        // button, whose handling goes to PayManager.FinishDialogListener.
        dialog.setCancelable(false);
        dialog.setCancelText(activity.getString(R.string.app_pay_finish_dialog_content_cancel));
        dialog.setConfirmText(activity.getString(R.string.app_pay_finish_dialog_content_confirm));
        dialog.listener = new PayManager.FinishDialogListener();
        return dialog;
    }

    @Override
    public void accept(Object o) {
        switch (type){
            case 2:{
                Throwable throwable = (Throwable) o;
                // code -1 errors are not shown
                if (!(throwable instanceof ApiException) || ((ApiException) throwable).code != -1) {
                    CentralHub.getService(IToast.class).showError(throwable);
                }
                break;
            }
            default:{
                // Any type other than 2 treats the value as a URL, so a non-String value throws
                // ClassCastException.
                String url = (String) o;
                RouterImpl.getInstance().openUrl(url);
            }
        }
    }

    /**
     * Returns Optional.EMPTY for every Integer input, and a non-Integer input fails on the cast.
     */
    @Override
    public Object apply(Object o) {
        Integer integer = (Integer) o;
        Set paths = CheckLoginInterceptor.PATHS;
        return Optional.EMPTY;
    }

    /**
     * The manager argument is not stored; the instance acts as type 0.
     */
    public PayFinishDialogBuilder(PayManager manager) {
        type = 0;
    }

}
