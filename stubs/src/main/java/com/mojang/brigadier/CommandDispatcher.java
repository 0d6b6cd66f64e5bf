// Stand-in for Brigadier's CommandDispatcher: keeps register, parse/execute of a typed line and suggestions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        String input = parse.context.getInput();
        if (parse.cursor < input.length()) {
            throw parse.error != null ? parse.error : new CommandSyntaxException("Unknown command at position " + parse.cursor + ": " + input);
        }
        // Only the last matched node's command is run; Brigadier's execute also follows redirects
        // and forks, which this method does not look at.
        CommandNode<S> last = parse.nodes.isEmpty() ? null : parse.nodes.get(parse.nodes.size() - 1);
        if (last == null || last.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return last.getCommand().run(parse.context);
    }

    /** Walks the line word by word: literals are tried before arguments, nodes failing requires are skipped. */
    public ParseResults<S> parse(String input, S source) {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new LinkedHashMap<>();
        List<CommandNode<S>> nodes = new ArrayList<>();
        List<Integer> starts = new ArrayList<>();
        CommandNode<S> node = root;
        CommandSyntaxException error = null;
        while (reader.canRead()) {
            int before = reader.getCursor();
            if (node != root) {
                if (reader.peek() != ' ') break;
                reader.skip();
                if (!reader.canRead()) {
                    reader.setCursor(before);
                    error = new CommandSyntaxException("Unknown or incomplete command: " + input);
                    break;
                }
            }
            int start = reader.getCursor();
            CommandNode<S> next = null;
            error = null;
            // This takes the first child that parses, trying literals first. Brigadier's
            // dispatcher instead tries every argument child that could apply and keeps the best of
            // their results, so ambiguous argument nodes may resolve differently here.
            for (CommandNode<S> child : ordered(node)) {
                if (!child.canUse(source)) continue;
                StringReader attempt = new StringReader(reader);
                try {
                    Object value = child.parse(attempt);
                    if (value == null) continue;
                    if (attempt.canRead() && attempt.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data at position " + attempt.getCursor());
                    }
                    if (child instanceof ArgumentCommandNode) args.put(child.getName(), value);
                    reader.setCursor(attempt.getCursor());
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    if (error == null) error = e;
                }
            }
            if (next == null) {
                reader.setCursor(before);
                if (error == null) {
                    String word = input.substring(start).split(" ", 2)[0];
                    error = new CommandSyntaxException(node == root ? "Unknown command: " + word
                            : "Incorrect argument for command at position " + start + ": " + word);
                }
                break;
            }
            nodes.add(next);
            starts.add(start);
            node = next;
        }
        return new ParseResults<>(new CommandContext<>(source, input, args), nodes, starts, reader.getCursor(), error);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        return getCompletionSuggestions(parse(input, source));
    }

    /** Suggests for the last (partial) word: matching literal children and the arguments' custom providers. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.context.getInput();
        int count = parse.nodes.size();
        CommandNode<S> parent;
        int start;
        if (count > 0 && parse.cursor == input.length()) {
            parent = count > 1 ? parse.nodes.get(count - 2) : root;
            start = parse.starts.get(count - 1);
        } else if (count == 0) {
            parent = root;
            start = 0;
        } else {
            parent = parse.nodes.get(count - 1);
            start = parse.cursor + 1;
        }
        S source = parse.context.getSource();
        CommandContext<S> context = parse.context;
        TreeMap<String, Suggestion> merged = new TreeMap<>();
        for (CommandNode<S> child : ordered(parent)) {
            if (!child.canUse(source)) continue;
            try {
                // join() makes gathering suggestions synchronous, where Brigadier combines the
                // providers' futures without waiting on them.
                Suggestions found = child.listSuggestions(context, new SuggestionsBuilder(input, start)).join();
                for (Suggestion s : found.getList()) merged.putIfAbsent(s.getText(), s);
            } catch (CommandSyntaxException e) {
                // a provider that fails adds nothing
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(new ArrayList<>(merged.values())));
    }

    private List<CommandNode<S>> ordered(CommandNode<S> node) {
        List<CommandNode<S>> list = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (c instanceof LiteralCommandNode) list.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!(c instanceof LiteralCommandNode)) list.add(c);
        return list;
    }
}
