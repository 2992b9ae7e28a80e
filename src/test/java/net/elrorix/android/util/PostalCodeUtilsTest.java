package net.elrorix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PostalCodeUtilsTest {

    @Test
    public void postalCodesAreCleanedForTheShowtimesLookup() {
        assertEquals("97401", PostalCodeUtils.parseZipcodeForShowtimes(" 97401-1234 "));
        assertEquals("97401", PostalCodeUtils.parseZipcodeForShowtimes("974011234"));
        assertEquals("K1A 0B1", PostalCodeUtils.parseZipcodeForShowtimes("k1a0b1"));
        assertEquals("SW1A 1AA", PostalCodeUtils.parseZipcodeForShowtimes("sw1a 1aa"));
        assertNull(PostalCodeUtils.parseZipcodeForShowtimes("9740"));
        assertNull(PostalCodeUtils.parseZipcodeForShowtimes("Maple Falls"));
        assertNull(PostalCodeUtils.parseZipcodeForShowtimes(null));
    }
}
