package com.belvonix.btheadset;

public final class R {
    private R() {
    }

}
