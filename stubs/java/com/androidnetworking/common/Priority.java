/* Stand-in for Fast Android Networking's request priority (stubs/, see AndroidNetworking). */
package com.androidnetworking.common;

public enum Priority {
    /**
     * Only IMMEDIATE here; the library also has LOW, MEDIUM and HIGH.
     */
    IMMEDIATE
}
