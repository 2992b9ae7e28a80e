package com.elrorix.android.utils;

import java.util.Random;

public class MathHelper {

    private static final Random RANDOM = new Random();

    /** A random non-negative id. */
    public static long randomId() {
        return RANDOM.nextLong() & Long.MAX_VALUE;
    }

    /** A random int from 0 to max - 1. */
    public static int randomInt(int max) {
        return RANDOM.nextInt(max);
    }

    public static boolean randomBool() {
        return RANDOM.nextBoolean();
    }
}
