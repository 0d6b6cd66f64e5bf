// Stand-in for Brigadier's StringArgumentType: keeps single-word and greedy (rest of line) strings and getString.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /**
     * Only the word and greedy kinds exist here; Brigadier also offers string() for quoted
     * phrases.
     */
    public static StringArgumentType word() { return new StringArgumentType(false); }
    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (greedy) {
            String rest = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return rest;
        }
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        // An empty word throws here, while Brigadier's word() returns the empty string.
        if (word.isEmpty()) throw new CommandSyntaxException("Expected a word at position " + start);
        return word;
    }
}
