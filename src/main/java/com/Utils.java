/*
 * Works out once, when the class loads, whether the host is a Raspberry Pi by reading the
 * device-tree model text. Callers can overwrite the result.
 */
package com;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Utils {

    public enum OSType {
        Pi, Other
    }

    public static OSType system = detectar();

    private static OSType detectar() {
        try {
            String model = new String(Files.readAllBytes(Paths.get("/proc/device-tree/model")), StandardCharsets.UTF_8);
            return model.contains("Raspberry Pi") ? OSType.Pi : OSType.Other;
        } catch (IOException e) {
            // A missing or unreadable model file counts as Other, not as an error.
            return OSType.Other;
        }
    }
}
