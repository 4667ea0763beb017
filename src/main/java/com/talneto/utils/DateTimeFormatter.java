package com.talneto.utils;

import java.time.Instant;
import java.time.ZoneId;

public class DateTimeFormatter {
    private static final java.time.format.DateTimeFormatter FORMAT = java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

    /**
     * Formats a unix second as day, month, year and time in the machine's time zone.
     */
    public static String formatDateTime(int unixSeconds) {
        return Instant.ofEpochSecond(unixSeconds).atZone(ZoneId.systemDefault()).format(FORMAT);
    }
}
