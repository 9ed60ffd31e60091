// Stand-in for Google Play services' API key type (Google Play services can't be had).
package com.google.android.gms.common.api;

public final class Api<O> {

    final String name;

    public Api(String name) {
        this.name = name;
    }
}
