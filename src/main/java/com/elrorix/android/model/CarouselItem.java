/*
 * PromoItem subtype that PromoItem.parse creates for the featured section; it adds no state of its
 * own.
 */
package com.elrorix.android.model;

public class CarouselItem extends PromoItem {
	protected CarouselItem() {
	}
}
