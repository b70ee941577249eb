/*
 * Writes a name/value map as JSON into a file inside a folder, creating the folder first when it
 * does not exist, and returns the path of the written file. A null or empty folder path or file
 * name, and any error while reaching the folder or writing the file, is reported as a
 * DataSourceException.
 */
package com.hp.lft.unittesting.datadriving;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

class DataStorage {
    public static String save(Map<String, Object> data, String folderPath, String fileName) throws DataSourceException {
        if (isNullOrEmpty(folderPath)) {
            String message = "Cannot save output data: target folder path is empty";
            throw new DataSourceException(message);
        }

        if (isNullOrEmpty(fileName)) {
            String message = "Cannot save output data: target file name is empty";
            throw new DataSourceException(message);
        }

        File targetFolder;
        try {
            targetFolder = new File(folderPath);
            if (!targetFolder.exists()) {
                targetFolder.mkdirs();
            }
        } catch (Exception e) {
            String message = String.format("Error accessing directory '%s' ", folderPath);
            throw new DataSourceException(message, e);
        }

        File targetFile = new File(targetFolder, fileName);

        // The canonical path is tried first and the absolute path is used when resolving it
        // throws, so the path used in the error message and in the return value is always set.
        String targetPath;
        try {
            targetPath = targetFile.getCanonicalPath();
        } catch (IOException e) {
            targetPath = targetFile.getAbsolutePath();
        }

        // FileWriter creates the file or overwrites an existing one, and try-with-resources closes
        // it before the path is returned.
        try (Writer writer = new FileWriter(targetFile)) {
            Gson gson = new Gson();
            gson.toJson(data, writer);
        } catch (IOException e) {
            String message = String.format("Error writing to file '%s' ", targetPath);
            throw new DataSourceException(message, e);
        }

        return targetPath;
    }

    private static boolean isNullOrEmpty(String str) {
        return ((str == null) || str.isEmpty());
    }
}
