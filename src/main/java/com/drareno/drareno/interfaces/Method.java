/*
 * Has one abstract method, so lambdas and method references can implement it.
 */
package com.drareno.drareno.interfaces;

/**
 * A callback that takes one value, e.g. the dialog a "yes" button was pressed in.
 */
public interface Method<T> {
    void execute(T t);
}
