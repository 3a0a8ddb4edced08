/*
 * Masks listed profanity in chat messages with random symbol strings. For each word, the
 * constructor builds a case-insensitive regex that matches the word at the start of a word plus
 * any letters, digits or underscores that follow it, so inflected forms are caught. It pairs that
 * regex with a symbol string as long as the bare word. filter then runs every pattern in turn over
 * the message, and each pass rewrites the text the next pattern sees.
 */
package com.garririx.game.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatFilter {

    private static final Set<String> badWords = ImmutableSets.toUnmodifiableSet(new String[]{
            "хуй",
            "хуё",
            "хуе",
            "хуя",
            "пизд",
            "пизде",
            "бля", "бляд",
            "еба", "ебе", "ебё", "еби", "ебн",
            "гандон",
            "пидар", "пидорас",
            "мудак", "мудозвон",
            "проеб",
            "шлюх", "шлюш",
            "чмо",
            "уеб",
            "съеби",
            "пердол",
            "ебле", "ебеня",
            "ебут",
            "хули",
            "пнх",
            "блев",
            "гондон",
            "долбоёб",
            "залуп",
            "конч",
            "манда",
            "мраз",
            "педик",
            "сучк",
            "трах",
            "фак", "fuck",
            "asshole",
            "bitch",
            "dick"
    });

    private static final char[] SYMBOLS = "!@#$*^%".toCharArray();
    private static final Random RANDOM = new Random();

    /**
     * Parallel to replacements: index i in each array belongs to the same bad word.
     */
    private final Pattern[] badWordPatterns;
    private final String[] replacements;

    public ChatFilter() {
        List<Pattern> patterns = new ArrayList<>();
        List<String> replaces = new ArrayList<>();

        for (String word : badWords) {
            // The trailing class swallows the rest of the word, so "fucking" is replaced whole,
            // though by a mask only four symbols long.
            String regex = "(?iu)\\b" + Pattern.quote(word) + "[\\p{L}\\p{N}_]*";
            patterns.add(Pattern.compile(regex));

            // Masks are drawn once here, so a given word gets the same mask in every message
            // filtered by this instance.
            replaces.add(generateReplacement(word.length()));
        }

        badWordPatterns = patterns.toArray(new Pattern[0]);
        replacements = replaces.toArray(new String[0]);
    }

    private String generateReplacement(int length) {
        // A length of zero or less still yields a single symbol.
        if (length <= 0) return "*";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(SYMBOLS[RANDOM.nextInt(SYMBOLS.length)]);
        }
        return sb.toString();
    }

    public String filter(String message) {
        // Null and blank messages come back unchanged.
        if (message == null || message.trim().isEmpty()) {
            return message;
        }

        // Проходим по каждому паттерну и заменяем
        for (int i = 0; i < badWordPatterns.length; i++) {
            Matcher matcher = badWordPatterns[i].matcher(message);
            StringBuffer sb = new StringBuffer();

            while (matcher.find()) {
                String replacement = replacements[i];
                // quoteReplacement is needed because the mask may contain $, which
                // appendReplacement would otherwise read as a group reference.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            }
            matcher.appendTail(sb);
            message = sb.toString();
        }

        return message;
    }
}
