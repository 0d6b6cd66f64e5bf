// Stand-in for Brigadier's ParseResults: keeps how far a typed line parsed, the nodes matched and the first error.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;

public class ParseResults<S> {
    final CommandContext<S> context;
    final List<CommandNode<S>> nodes;
    final List<Integer> starts;
    final int cursor;
    /**
     * One error, not Brigadier's per-node error map.
     */
    final CommandSyntaxException error;

    ParseResults(CommandContext<S> context, List<CommandNode<S>> nodes, List<Integer> starts, int cursor, CommandSyntaxException error) {
        this.context = context;
        this.nodes = nodes;
        this.starts = starts;
        this.cursor = cursor;
        this.error = error;
    }

}
