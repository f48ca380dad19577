// Stand-in for the desugaring runtime's ThrowableExtension: not served by the registry (a build
// tool's runtime helper that the code calls directly). It prints the stack trace.
package com.google.devtools.build.android.desugar.runtime;

import android.support.annotation.NonNull;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(@NonNull Throwable throwable) {
        throwable.printStackTrace();
    }
}
