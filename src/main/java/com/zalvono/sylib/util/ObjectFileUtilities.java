package com.zalvono.sylib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.gsonfire.DateSerializationPolicy;
import io.gsonfire.GsonFireBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class ObjectFileUtilities {

    public static GsonFireBuilder getBaseGsonFireBuilder() {
        GsonFireBuilder builder = new GsonFireBuilder();
        builder.dateSerializationPolicy(DateSerializationPolicy.rfc3339Date);
        return builder;
    }

    public static <T> boolean saveObjectToJsonFile(
            File file, Object value, Type type) {
        return saveObjectToJsonFile(getBaseGsonFireBuilder(), file, value, type);
    }

    public static <T> boolean saveObjectToJsonFile(GsonFireBuilder builder, File file, Object value, Type type) {
        return saveObjectToJsonFile(builder.createGsonBuilder(), file, value, type);
    }

    public static <T> boolean saveObjectToJsonFile(GsonBuilder builder, File file, Object value, Type type) {
        return saveObjectToJsonFile(builder.create(), file, value, type);
    }

    /**
     * Writes to "temp-<name>" next to the target and then renames it over the target, so an
     * interrupted write leaves the previous file in place. The rename runs only after a successful
     * write; false tells the caller that the write or the rename failed.
     */
    private static <T> boolean saveObjectToJsonFile(Gson gson, File file, Object value, Type type) {
        // Use temp file so that we can prevent data lost
        File temp = getTempFile(file);

        FileWriter writer = null;
        try {
            writer = new FileWriter(temp);
            gson.toJson(value, type, writer);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeSilently(writer);
        }
        return temp.renameTo(file);
    }

    public static <T> T loadObjectByJsonFile(File file, Type type) {
        return loadObjectByJsonFile(getBaseGsonFireBuilder(), file, type);
    }

    public static <T> T loadObjectByJsonFile(GsonFireBuilder builder, File file, Type type) {
        return loadObjectByJsonFile(builder.createGsonBuilder(), file, type);
    }

    public static <T> T loadObjectByJsonFile(GsonBuilder builder, File file, Type type) {
        return loadObjectByJsonFile(builder.create(), file, type);
    }

    /**
     * Returns null when the file is missing, on any read or parse error, or when the JSON is
     * empty.
     */
    private static <T> T loadObjectByJsonFile(Gson gson, File file, Type type) {
        // If file doesn't exist, just return null
        if (!file.exists()) return null;

        InputStreamReader streamReader = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            streamReader = new InputStreamReader(inputStream);
            return gson.fromJson(streamReader, type);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeSilently(streamReader);

            // Remove any leftover temp file once the file has been read
            File temp = getTempFile(file);
            if (temp != null && temp.exists()) temp.delete();
        }
        return null;
    }

    /**
     * The temp file sits in the same directory so the rename stays on one filesystem.
     */
    private static File getTempFile(File file) {
        return new File(file.getParentFile(), "temp-" + file.getName());
    }

}
