package fr.dornemex.bluegeo.util;

/**
 * Static text helpers for chat and books; no instances are made.
 */
public final class Colors {

    private Colors() {}

    /** Codes couleur du chat : "&a" devient "§a". Null donne un texte vide. */
    public static String colorize(String text) {
        // Only codes 0-9, a-f, k-o and r in either case are converted; "&z" stays as typed.
        return text == null ? "" : text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }

    /** Le nombre entier du texte, ou la valeur par défaut s'il n'y en a pas. */
    public static int parseInt(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
