package com.valtatec.h5game;

public final class R {

    private R() {

    }
}
