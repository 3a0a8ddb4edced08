/*
 * Copies an array into a read-only set, failing with NullPointerException on a null element or
 * array and IllegalArgumentException naming the first repeated element.
 */
package com.garririx.game.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class ImmutableSets {

    public static Set toUnmodifiableSet(Object[] elements) {
        Set set = new HashSet<>(elements.length);

        for (Object o : elements) {
            Objects.requireNonNull(o);

            if (!set.add(o))
                throw new IllegalArgumentException("duplicate element: " + o);
        }
        return Collections.unmodifiableSet(set);
    }

}
