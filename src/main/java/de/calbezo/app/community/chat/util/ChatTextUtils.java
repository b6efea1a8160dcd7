package de.calbezo.app.community.chat.util;

public final class ChatTextUtils {

    private ChatTextUtils() {
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Puts "@name " in front of the input, once: "hi" with "Anna" gives "@Anna hi".
     */
    public static String insertMention(String displayName, String input) {
        String mention = "@" + displayName + " ";
        return input.startsWith(mention) ? input : mention + input;
    }
}
