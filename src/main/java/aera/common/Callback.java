package aera.common;

/**
 * Single-method callback; raw users cast the argument themselves.
 */
public interface Callback<T> {
    void apply(T arg);
}
