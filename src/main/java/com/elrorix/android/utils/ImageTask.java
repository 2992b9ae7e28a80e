/*
 * Declares three ways to hand an ImageOrder to an image fetcher.
 */
package com.elrorix.android.utils;

import net.elrorix.android.model.ImageOrder;

public interface ImageTask {

	void orderImage(ImageOrder order);

	void orderImageLifo(ImageOrder order);

	void orderImageFifo(ImageOrder order);

}
