/*
 * Filters a stored binary value by the type id held in its first 16 bytes against the set given at
 * construction, keeping the value or replacing it with an empty array.
 */
package com._1c.dmf.v8.converters.attributes.typedomainpattern;

import com._1c.dmf.model.expressions.IFunction;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps a stored value whose type the new type domain pattern allows, and gives the empty value
 * otherwise. A stored value starts with the 16 bytes of its type's id.
 */
public class TypeDomainPatternConverterFunction implements IFunction {
    /**
     * One shared empty array is returned for every rejected value.
     */
    private static final byte[] EMPTY_VALUE = new byte[0];

    private final Set<UUID> newPattern;

    public TypeDomainPatternConverterFunction(Set<UUID> newPattern) {
        this.newPattern = newPattern;
    }

    @Override
    public Object apply(Object value) {
        // The cast requires a byte array; the two getLong calls read the big-endian high and low
        // halves of the id, and a value shorter than 16 bytes, e.g. 10, always becomes empty.
        ByteBuffer bytes = ByteBuffer.wrap((byte[]) value);
        return bytes.remaining() >= 16 && newPattern.contains(new UUID(bytes.getLong(), bytes.getLong()))
            ? value
            : EMPTY_VALUE;
    }
}
