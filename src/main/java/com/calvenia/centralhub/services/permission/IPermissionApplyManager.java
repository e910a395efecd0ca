package com.calvenia.centralhub.services.permission;

import io.reactivex.Single;

/** Asks for runtime permissions, with the app's own explanation dialogs. */
public interface IPermissionApplyManager {
    /**
     * Emits Optional.EMPTY once the permission is granted (the same value callers use when no
     * request is needed); fails with {@link PermissionException} when the
     * user refuses. The rationale dialog explains the request before asking; the setting dialog
     * sends the user to the app settings after a permanent refusal. Either may be null.
     */
    Single requestPermission(String permission, PermissionDialogInfo rationale, PermissionDialogInfo setting);

    class PermissionDialogInfo {
        public final String content;
        public final String cancel;
        public final String confirm;

        public PermissionDialogInfo(String content, String cancel, String confirm) {
            this.content = content;
            this.cancel = cancel;
            this.confirm = confirm;
        }
    }
}
