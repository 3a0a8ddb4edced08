/*
 * A store filled from a list of parsed items of type T.
 */
package com.garririx.storage;

import java.util.List;

public interface DataStorage<T> {

    void parse(List<T> data);
}
