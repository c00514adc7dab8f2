/*
 * Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine: here it only holds the
 * messenger (no Dart VM, no rendering).
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * The context is ignored here.
     */
    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    /** Ends the engine; with no Dart VM here there is nothing left to stop. */
    public void destroy() {
    }
}
