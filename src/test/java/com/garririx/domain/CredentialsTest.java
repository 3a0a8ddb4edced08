/*
 * Checks that Credentials count as valid only when both uid and key are set, including the empty
 * constructor.
 */
package com.garririx.domain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CredentialsTest {

    @Test
    public void validOnlyWithBothUidAndKey() {
        assertTrue(new Credentials("uid", "key").isValid());
        assertFalse(new Credentials(null, "key").isValid());
        assertFalse(new Credentials("uid", null).isValid());
        assertFalse(new Credentials().isValid());
    }
}
