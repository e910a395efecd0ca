package listeners;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.calvenia.vpn.ui.common.CommonNavView;
import com.calvenia.vpn.ui.common.NoticeDialog;

/**
 * Click handling of small views. Kind 0: the back arrow of CommonNavView, which tells the view's
 * listener, or acts as the system back on its activity when none is set. Kind 1: the confirm
 * button of NoticeDialog, which closes it.
 */
public class ViewClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public ViewClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            CommonNavView navView = (CommonNavView) owner;
            if (navView.listener != null) {
                navView.listener.onBack();
                return;
            }
            Activity activity = findActivity(navView.getContext());
            if (activity != null) {
                activity.onBackPressed();
            }
        } else {
            ((NoticeDialog) owner).dismiss();
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
