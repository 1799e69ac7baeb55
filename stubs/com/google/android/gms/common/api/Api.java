// Stand-in for Google Play services' Api (the real SDK isn't served here): what GoogleApiClient.Builder.addApi takes.
package com.google.android.gms.common.api;

public final class Api {
}
