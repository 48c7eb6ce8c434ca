/*
 * Maps each char separately and joins the results, so mixed text keeps its non-Chinese parts in
 * place. The lookup compares the char's two-byte GBK code against LETTER_START, scanning downward.
 */
package com.calterio.wengweng.widget.sortListView;

import java.nio.charset.Charset;

/**
 * Spells Chinese text by the first letter of each character's pinyin, e.g. "王小明" gives "wxm".
 * The common characters (GB2312 level 1) are stored in GB2312 ordered by pinyin, so a character's
 * GBK code tells its first letter by the code at which each letter's run starts. Other characters
 * (letters, digits, rarer hanzi) are kept as they are.
 */
public class CharacterParser {

    private static final Charset GBK = Charset.forName("GBK");

    /** First GBK code of each letter's run; the last entry ends the table. */
    private static final int[] LETTER_START = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4,
            0xD1B9, 0xD4D1, 0xD7FA };
    /**
     * One letter per table entry except the last; i, u and v are absent because no pinyin syllable
     * starts with them.
     */
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";

    private static CharacterParser instance;

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    public String getSelling(String chs) {
        // A null string throws NullPointerException at chs.length(), and an empty one gives an
        // empty result.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            sb.append(letterOf(chs.charAt(i)));
        }
        return sb.toString();
    }

    private char letterOf(char c) {
        if (c < 0x80) {
            return c;
        }
        byte[] bytes = String.valueOf(c).getBytes(GBK);
        if (bytes.length != 2) {
            return c;
        }
        // The & 0xff undoes Java's signed bytes, and the first byte becomes bits 8 to 15.
        int code = (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
        // Scanning down, the first start at or below the code picks the letter, so a code between
        // LETTER_START[1] and LETTER_START[2] gives 'b'. Codes from the closing entry upward are
        // returned unchanged.
        for (int i = LETTERS.length() - 1; i >= 0; i--) {
            if (code >= LETTER_START[i]) {
                return code < LETTER_START[LETTER_START.length - 1] ? LETTERS.charAt(i) : c;
            }
        }
        return c;
    }
}
