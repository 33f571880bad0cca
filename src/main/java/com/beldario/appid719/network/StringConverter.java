/*
 * Retrofit Converter that turns a response body into plain text. Both fromBody overloads open the
 * body's InputStream and hand it to fromStream. fromStream reads the stream line by line and joins
 * the lines with the platform line separator. If an IOException occurs while opening or reading,
 * either overload returns null instead of a partial string.
 */
package com.beldario.appid719.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class StringConverter implements Converter {

    static final String LOG_TAG = "StringConverter";

    public StringConverter() {
        super();
    }

    /**
     * The type argument is ignored. The result is a String, or null after printing the stack trace
     * of an IOException.
     */
    @Override
    public Object fromBody(TypedInput typedInput, Type type) throws
      ConversionException {
        String bodyString = null;
        try {
            InputStream inputStream = typedInput.in();
            bodyString = StringConverter.fromStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bodyString;
    }

    public String fromBody(TypedInput typedInput) throws
            ConversionException {
        String bodyString = null;
        try {
            InputStream inputStream;
                Log.d(LOG_TAG, "Point 10");
                inputStream = typedInput.in();
            bodyString = StringConverter.fromStream(inputStream);

        } catch (IOException e) {
        }
        return bodyString;
    }

    /**
     * Decodes with the platform default charset. For input "a\r\nb" it returns "a", separator,
     * "b", separator. An empty stream gives an empty string. It closes the stream it was given, so
     * callers cannot read it again.
     */
    public static String fromStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append(newLine);
        }
        in.close();
        reader.close();
        return out.toString();
    }

    @Override
    public TypedOutput toBody(Object o) {
        return null;
    }
}
