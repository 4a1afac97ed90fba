/*
 * Holds one mutable static base address that any code may reassign.
 */
package app.functions;

public final class GoogleUrls {
    public static String baseUrl = "https://google.com";
}
