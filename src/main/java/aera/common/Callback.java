package aera.common;

/**
 * Single-method callback whose argument type each caller casts itself.
 */
public interface Callback {
    void apply(Object arg);
}
