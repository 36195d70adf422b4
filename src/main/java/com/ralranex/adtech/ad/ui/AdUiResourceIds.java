package com.ralranex.adtech.ad.ui;

public final class AdUiResourceIds {

    // Raw resource id, set in a static block so callers do not inline it.
    public static final int resourceId;

    static {
        // Being non-constant, changing this value needs no recompiling of callers.
        resourceId = 2132082729;
    }
}
