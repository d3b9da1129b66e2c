package com.unity3d.cocos2dx.plugin;

public final class R {
    private R() {}
}
