// Stand-in for Clash for Android's service.model.AccessControlMode: which apps the VPN carries.
// The constants are stored by name, so renaming one breaks saved settings.
package com.github.kr328.clash.service.model;

public enum AccessControlMode {
    /** Every app goes through the VPN. */
    AcceptAll,
    /** Only the selected apps go through the VPN. */
    AcceptSelected,
    /** Every app except the selected ones goes through the VPN. */
    DenySelected
}
