// Stand-in for Google Play services' connection result (Google Play services can't be had); the stand-in client never fails to connect.
package com.google.android.gms.common;

public class ConnectionResult {
}
