/*
 * Holds two small UI reactions. accept() either toasts an error or confirms account cancellation,
 * depending on mode. onToggleChanged() maps a toggle state to the proxy's enhanced mode, saving
 * and announcing it only when the mode actually changes.
 */
package com.calvenia.vpn.ui;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.permission.PermissionException;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.view.IosLikeToggleButton;
import com.stridedrift.silver.R;

import io.reactivex.functions.Consumer;

public final class ResultToastConsumer implements Consumer, IosLikeToggleButton.Listener {
    /**
     * A mode of 0 makes accept() treat obj as a Throwable; any other value treats it as a success
     * Optional.
     */
    public final int mode;

    public ResultToastConsumer(int mode) {
        this.mode = mode;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Object obj) {
        switch (this.mode) {
            case 0:
                Throwable error = (Throwable) obj;
                String payTypeKey = PayQRCodeActivity.EXTRA_PAY_TYPE;
                // A PermissionException is dropped silently; every other error is shown through
                // IToast.showError.
                if (!(error instanceof PermissionException)) {
                    CentralHub.getService(IToast.class).showError(error);
                    return;
                }
                return;
            default:
                Optional optional = (Optional) obj;
                CentralHub.getService(IToast.class).show(R.string.app_cancel_account_success);
                return;
        }
    }

    @Override // com.calvenia.uikit.view.IosLikeToggleButton.Listener
    public void onToggleChanged(boolean checked) {
        // On maps to fake-ip and off maps to none.
        String enhancedMode = checked ? "fake-ip" : "none";

        VPNRepository repository = VPNRepository.getInstance();
        repository.getClass();
        AppProxy proxy = AppProxy.getInstance();
        AppInfo appInfo = proxy.appConfig;
        // Comparing first skips the save and the listener call when the toggle reports the current
        // mode, e.g. turning on while the mode is already fake-ip.
        if (!appInfo.getEnhancedMode().equals(enhancedMode)) {
            appInfo.setEnhancedMode(enhancedMode);

            // The config is saved before the listener hears of the change.
            proxy.save();

            AppProxy.Listener listener = proxy.listener;
            // The listener is optional; with none registered, the change is only saved.
            if (listener != null) {
                listener.onEnhancedModeChanged(enhancedMode);
            }
        }
    }
}
