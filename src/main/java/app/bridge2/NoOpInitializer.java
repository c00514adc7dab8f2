/*
 * Initializer whose prepare and initialize steps do nothing. A single shared INSTANCE serves every
 * caller.
 */
package app.bridge2;

import android.content.Context;

import sdk.SdkCore;
import setup.Initializer;

public final class NoOpInitializer implements Initializer {
    public static final NoOpInitializer INSTANCE = new NoOpInitializer();

    @Override
    public void prepare(Context context) {
    }

    @Override
    public void initialize(SdkCore sdkCore, Context context) {
    }
}
