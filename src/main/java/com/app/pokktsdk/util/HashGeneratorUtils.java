package com.app.pokktsdk.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes the server's encoded transaction response (Base64 of UTF-8 text).
 */
class HashGeneratorUtils {

    static String getDecodedValue(String value) {
        return new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
    }
}
