package com.app.pokktsdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Decodes the server's encoded transaction response (Base64 of UTF-8 text).
 */
class HashGeneratorUtils {

    static String getDecodedValue(String value) {
        return new String(Base64.decode(value.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
