/*
 * Pins MD5.getpass to fixed lowercase hex digests for plain text, for a digest of a digest, and
 * for Chinese text taken as UTF-8 bytes.
 */
package com.dalnovio.yimaxingtianxia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5Test {

    @Test
    public void digestIsLowerCaseHex() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.getpass("123456"));
    }

    @Test
    public void payPasswordIsHashedTwice() {
        // The inner hex string is itself the input to the outer hash.
        assertEquals("14e1b600b1fd579f47433b88e8d85291", MD5.getpass(MD5.getpass("123456")));
    }

    @Test
    public void chineseTextIsHashedAsUtf8() {
        assertEquals("a8105204604a0b11e916f3879aae3b0b", MD5.getpass("密码"));
    }
}
