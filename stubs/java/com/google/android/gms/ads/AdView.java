/*
 * Stand-in for the ads library's AdView, which no registry here serves. ClanActivity only declares a
 * field of this type; no ad is loaded or shown.
 */
package com.google.android.gms.ads;

public class AdView {
}
