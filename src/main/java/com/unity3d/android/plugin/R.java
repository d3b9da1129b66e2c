package com.unity3d.android.plugin;

public final class R {
    private R() {}
}
