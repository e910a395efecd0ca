package com.calvenia.centralhub.services.permission;

/** The user refused a permission; callers skip the error toast for it, the dialogs already told. */
public class PermissionException extends Exception {
    public final String permission;

    public PermissionException(String permission) {
        super("Permission denied: " + permission);
        this.permission = permission;
    }
}
