/*
 * Another ad model whose members all come from TaggableAd.
 */
package net.elrorix.android.ads.model;

public class Transpera extends TaggableAd {
}
