// Stand-in for mobile-ffmpeg's Config (mobile-ffmpeg is not served by any registry here): only
// the return codes FFmpeg.executeAsync reports.
package com.arthenica.mobileffmpeg;

public final class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    private Config() {
    }
}
