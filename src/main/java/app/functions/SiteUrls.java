/*
 * Holds mutable static site and server base addresses, both starting identical.
 */
package app.functions;

public final class SiteUrls {
    public static String siteUrl = "https://500px.com";
    public static String serverUrl = "https://500px.com";
}
