/*
 * A single-method callback that takes one value of type T.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.edit.listner;

public interface AIListner<T> {
    void accept(T value);
}
