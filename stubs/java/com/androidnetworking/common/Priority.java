/* Stand-in for Fast Android Networking's request priority (not served here); accepted, not used. */
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
