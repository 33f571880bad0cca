/*
 * Reads the body of a Retrofit response into a String by passing its TypedInput to
 * StringConverter, logging each step. A null response, a response with no body and a
 * ConversionException all give null.
 */
package com.beldario.appid719.network;

import android.util.Log;

import java.io.IOException;

import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.mime.TypedInput;

public class Helper {

    static final String LOG_TAG = "Network Helper";

    /**
     * On success the result is the whole body text, with each line followed by the platform line
     * separator as StringConverter.fromStream builds it.
     */
    public String getMyBodyString(Response response) throws IOException {
        if (response == null) {
            return null;
        }
        String bodyString = null;
        Log.d(LOG_TAG, "response = " + response);
        try {
            StringConverter stringConverter = new StringConverter();
            Log.d(LOG_TAG, "stringConverter = " + stringConverter);
            TypedInput typedInput = response.getBody();
            Log.d(LOG_TAG, "typedInput = " + typedInput);
            if (typedInput != null) {
                // Uses the one-argument overload, which returns a String directly rather than an
                // Object.
                bodyString = stringConverter.fromBody(typedInput);
                Log.d(LOG_TAG, "body = " + bodyString);
            }
        } catch (ConversionException e) {
            Log.d(LOG_TAG, "ConversionException");
            return null;
        }
        return bodyString;
    }
}
