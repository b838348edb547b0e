// Stand-in for the backend SDK's server: one JSON document kept in the app's files dir.
package com.ce.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Domain objects map to the document field by field (JSON keys = field names); unknown keys are ignored.
 */
public final class Backend {

    private static final String FILE_NAME = "ce_backend.json";

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private Backend() {
    }

    public static ObjectMapper mapper() {
        return MAPPER;
    }

    /**
     * The whole document, read afresh from the files dir; seeded from the bundled sample when absent.
     */
    public static synchronized ObjectNode document(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        try {
            if (file.exists()) {
                return (ObjectNode) MAPPER.readTree(file);
            }
            try (InputStream in = Backend.class.getResourceAsStream("/" + FILE_NAME)) {
                ObjectNode document = (ObjectNode) MAPPER.readTree(in);
                save(context, document);
                return document;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void save(Context context, ObjectNode document) {
        try {
            MAPPER.writerWithDefaultPrettyPrinter().writeValue(new File(context.getFilesDir(), FILE_NAME), document);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The array under key, as domain objects.
     */
    public static <T> List<T> list(Context context, String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (JsonNode node : document(context).path(key)) {
            result.add(convert(node, type));
        }
        return result;
    }

    /**
     * The element of the array document[key] whose field idField equals id, or null; changes to it go into
     * the document.
     */
    public static ObjectNode find(ObjectNode document, String key, String idField, String id) {
        for (JsonNode node : document.path(key)) {
            if (node.path(idField).asText().equals(id)) {
                return (ObjectNode) node;
            }
        }
        return null;
    }

    /**
     * The user whose email the document holds under "signedInEmail", or null.
     */
    public static ObjectNode signedInUser(ObjectNode document) {
        return find(document, "users", "email", document.path("signedInEmail").asText(null));
    }

    /**
     * The signed-in user's saved delivery addresses (empty when nobody is signed in).
     */
    public static List<Address> addresses(Context context) {
        List<Address> result = new ArrayList<>();
        ObjectNode user = signedInUser(document(context));
        if (user != null) {
            for (JsonNode node : user.path("deliveryAddresses")) {
                result.add(convert(node, Address.class));
            }
        }
        return result;
    }

    public static AppConfigResponse appConfig(Context context) {
        return convert(document(context).get("appConfig"), AppConfigResponse.class);
    }

    public static <T> T convert(Object value, Class<T> type) {
        return MAPPER.convertValue(value, type);
    }

    public static ObjectNode toNode(Object value) {
        return MAPPER.valueToTree(value);
    }

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers a request later on the main thread.
     */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * A Parcelable CREATOR for a domain class whose writeToParcel writes toJson(this).
     */
    public static <T> Parcelable.Creator<T> creator(final Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                try {
                    return MAPPER.readValue(source.readString(), type);
                } catch (JsonProcessingException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
