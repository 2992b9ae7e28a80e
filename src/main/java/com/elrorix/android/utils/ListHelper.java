/*
 * Makes shallow list copies: copy fills a new ArrayList sized to the input, while clone relies on
 * ArrayList.clone; elements stay shared.
 */
package com.elrorix.android.utils;

import java.util.ArrayList;
import java.util.List;

public class ListHelper {

	public static <T> List<T> copy(List<T> givenArray) {
		List<T> copy = new ArrayList<T>(givenArray.size());
		copy.addAll(givenArray);
		return copy;
	}

	public static <T> ArrayList<T> clone(ArrayList<T> givenArray) {
		return (ArrayList<T>) givenArray.clone();
	}
	
}
