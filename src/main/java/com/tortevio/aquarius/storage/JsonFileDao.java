/*
 * Stores a list of T as a single JSON file in the app's private files directory, using Gson with a
 * list type that each subclass supplies through getType. save replaces the whole file and getAll
 * reads all of it back; getFirst builds on getAll. Every read, write and delete goes through
 * createFile, so all of them use the same path. save and getAll both synchronize on the lock
 * passed in, so DAOs that share one lock object never run a write and a read at the same time.
 */
package com.tortevio.aquarius.storage;

import android.content.Context;

import com.tortevio.aquarius.storage.exception.FileAccessException;
import com.tortevio.aquarius.utils.ListUtils;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public abstract class JsonFileDao<T> {

    protected final File filesDir;
    /**
     * The caller supplies this lock instead of each DAO creating its own, so several DAOs can
     * share one monitor.
     */
    protected final Object accessLock;
    private final Class<T> clazz;

    public JsonFileDao(Context context, Class<T> clazz, Object lock) {
        this.clazz = clazz;
        this.accessLock = lock;
        filesDir = context.getFilesDir();
    }

    public void save(List<T> list) {
        synchronized (accessLock) {
            try {
                Gson gson = new Gson();
                JsonWriter writer = createWriter();
                gson.toJson(list, getType(), writer);
                // Closing flushes the writer's buffer; without it the file can be left partly
                // written.
                writer.close();
            } catch (IOException e) {
                // Indicates internal error
                throw new FileAccessException("Error saving " + getFileName(), e);
            }
        }
    }

    public List<T> getAll() {
        synchronized (accessLock) {
            try {
                Gson gson = new Gson();
                JsonReader reader = createReader();
                List<T> list = gson.fromJson(reader, getType());
                reader.close();

                return list;
            } catch (FileNotFoundException e) {
                // Indicates that there's no data yet
                return null;
            } catch (IOException e) {
                // Indicates internal error
                throw new FileAccessException("Error reading " + getFileName(), e);
            }
        }
    }

    public T getFirst() {
        List<T> all = getAll();
        // Both a null and an empty list give null, so callers can't tell missing data from an
        // empty saved list.
        return ListUtils.isNullOrEmpty(all) ? null : all.get(0);
    }

    /**
     * This must describe the whole List of T, because save and getAll pass it for the entire list,
     * not for a single element.
     */
    protected abstract Type getType();

    protected JsonReader createReader() throws IOException {
        return new JsonReader(new FileReader(createFile()));
    }

    private JsonWriter createWriter() throws IOException {
        return new JsonWriter(new FileWriter(createFile()));
    }

    private File createFile() {
        return new File(filesDir, getFileName());
    }

    protected String getFileName() {
        // A class named User maps to "User.json", so two DAOs for the same class read and write
        // the same file.
        return String.format("%s.json", clazz.getSimpleName());
    }

    public void deleteFile() {
        File file = createFile();
        // The boolean result is ignored, so deleting a file that doesn't exist is silently
        // accepted.
        file.delete();
    }
}
