package com.dorrobex.imagecliplib;

public final class R {
    private R() {
    }
}
