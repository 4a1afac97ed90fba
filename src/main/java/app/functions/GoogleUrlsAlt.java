/*
 * Holds a second mutable static base address, starting with the same value.
 */
package app.functions;

public final class GoogleUrlsAlt {
    public static String baseUrl = "https://google.com";
}
