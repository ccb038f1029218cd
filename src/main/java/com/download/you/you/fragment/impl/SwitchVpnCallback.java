/*
 * Callback for turning the VPN off or on from a fragment.
 */
package com.download.you.you.fragment.impl;

public interface SwitchVpnCallback {
    void onCloseVpn();
    void onOpenVpn();
}
