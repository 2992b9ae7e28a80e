/*
 * An ad model that adds no fields or behavior beyond TaggableAd.
 */
package net.elrorix.android.ads.model;

public class Medialets extends TaggableAd {
}
