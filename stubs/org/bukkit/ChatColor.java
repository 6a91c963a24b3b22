// Stand-in for the Bukkit API: the colours the plugin names, and the colour-code helpers.
package org.bukkit;

public enum ChatColor {
    RED('c'), GOLD('6'), YELLOW('e'), GRAY('7');

    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /** Turns altColorChar followed by a colour or format code into the section-sign form. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    public static String stripColor(String text) {
        return text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}
