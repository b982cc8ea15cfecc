/*
 * Declares an empty annotation type, with no members and no retention setting.
 */
package tv.fuso.fuso.webview;

public @interface JavascriptInterface {
}
