// Stand-in for mobile-ffmpeg's ExecuteCallback (mobile-ffmpeg is not served by any registry
// here): a Java interface, so a Kotlin lambda converts to it.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
