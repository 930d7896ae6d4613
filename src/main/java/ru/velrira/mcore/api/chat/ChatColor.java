/*
 * Defines the chat colour and format codes as an enum. Each constant prebuilds its two-character
 * string once. Two static helpers work on text: stripColor removes any code pair, and
 * translateAlternateColorCodes rewrites codes written with another marker into the '§' form, as
 * the alert command does with '&'.
 */
package ru.velrira.mcore.api.chat;

import java.util.regex.Pattern;

/**
 * The '§' colour and format codes; toString gives '§' and the code.
 */
public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    private static final char COLOR_CHAR = '§';
    /**
     * Both letter cases are listed so typed text such as "&A" is accepted; the code is lowercased
     * once it is translated.
     */
    private static final String ALL_CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";
    /**
     * (?i) lets the class match upper and lower letters, and K-O covers k, l, m, n and o, the
     * format constants.
     */
    private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-OR]");

    private final String toString;

    /**
     * The string is built here, once per constant, so every concatenation reuses the same value.
     */
    ChatColor(char code) {
        this.toString = new String(new char[] {COLOR_CHAR, code});
    }

    @Override
    public String toString() {
        return toString;
    }

    /**
     * Returns null for null input.
     */
    public static String stripColor(String input) {
        return input == null ? null : STRIP_COLOR_PATTERN.matcher(input).replaceAll("");
    }

    /**
     * Turns altColorChar followed by a known code into '§' and the lowercased code, e.g. "&aHi"
     * into "§aHi".
     */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] b = textToTranslate.toCharArray();
        // The loop stops one short of the end, so a marker in the last position has no code after
        // it and stays as is. A translated pair is not read again as a marker, e.g. "&&a" becomes
        // "&§a".
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altColorChar && ALL_CODES.indexOf(b[i + 1]) > -1) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }
}
