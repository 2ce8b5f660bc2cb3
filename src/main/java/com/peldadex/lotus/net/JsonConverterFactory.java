/*
 * Lets Retrofit read and write JSON through a single Gson instance owned by each factory. A
 * response whose declared type is exactly String is returned as the raw body text. Any other
 * response type is parsed by Gson from the body's character stream, and the body is then closed.
 * Every request body is written as JSON with the parameter's declared type and sent with a UTF-8
 * JSON media type.
 */
package com.peldadex.lotus.net;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Request and response bodies as JSON through Gson; a String response is the raw body text.
 */
public class JsonConverterFactory extends Converter.Factory {
    /**
     * Built once and shared by every request body this factory makes, so each is sent as JSON with
     * an explicit UTF-8 charset.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private final Gson gson = new Gson();

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Compares the type by identity, so only a plain String declaration gets the raw text;
        // other types, including CharSequence or generic wrappers, go through Gson.
        if (type == String.class) {
            return ResponseBody::string;
        }
        return body -> {
            try {
                return gson.fromJson(body.charStream(), type);
            } finally {
                body.close();
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Passing the declared type rather than the value's runtime class lets Gson keep generic
        // element types when serializing.
        return value -> RequestBody.create(MEDIA_TYPE, gson.toJson(value, type));
    }
}
