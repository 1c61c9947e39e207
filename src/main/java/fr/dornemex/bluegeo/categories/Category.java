/*
 * Immutable record of a category's key, label, size and icon file name.
 */
package fr.dornemex.bluegeo.categories;

public record Category(String key, String label, int size, String iconFile) {
}
