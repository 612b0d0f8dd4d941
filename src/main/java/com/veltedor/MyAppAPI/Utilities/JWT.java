package com.veltedor.MyAppAPI.Utilities;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Reads the payload of a JSON Web Token; the signature is not checked.
 */
public class JWT {

    /**
     * Decodes the token's middle (base64url) segment into a JSON object. Throws when the token is
     * malformed.
     */
    public static JsonObject GetJwtJson(String jwt) {
        // The dot is escaped because split takes a regex. A token with no dot throws
        // ArrayIndexOutOfBoundsException.
        String payload = jwt.split("\\.")[1];
        // JWT segments use '-' and '_' and drop the '=' padding, hence URL_SAFE and NO_PADDING.
        byte[] bytes = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
