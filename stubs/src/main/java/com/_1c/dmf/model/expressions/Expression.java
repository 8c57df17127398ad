// Stands in for the comparator's code: an expression over row sources, rendered as SQL-like text.
package com._1c.dmf.model.expressions;

import com._1c.dmf.model.rowsources.Aliases;
import com._1c.dmf.model.rowsources.RowSource;

import java.util.Arrays;

public class Expression {
    private final String format;
    private final Object[] arguments;

    Expression(String format, Object... arguments) {
        this.format = format;
        this.arguments = arguments;
    }

    /** The text, with each row source named by its alias. */
    public String render(Aliases aliases) {
        return String.format(format, Arrays.stream(arguments)
            .map(argument -> argument instanceof Expression expression ? expression.render(aliases)
                : argument instanceof RowSource rowSource ? aliases.of(rowSource) : argument)
            .toArray());
    }

    @Override
    public String toString() {
        return render(new Aliases());
    }
}
