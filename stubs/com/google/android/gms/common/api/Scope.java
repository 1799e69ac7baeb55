// Stand-in for Google Play services' Scope (the real SDK isn't served here): what GoogleApiClient.Builder.addScope takes.
package com.google.android.gms.common.api;

public final class Scope {
}
