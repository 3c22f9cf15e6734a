package co.obdato.zoomplayerkotlin.ui.playerActivity.legacy

data class VideoAspect(
    var width: Int = 0,
    var height: Int = 0
) {
    var textureWidth = 0
    var textureHeight = 0
    var offsetX = 0
    var offsetY = 0
    var screenWidth = 0
    var screenHeight = 0
    /**
     * A zero height gives Infinity or NaN, so landscape is false for a 0x0 aspect.
     */
    val ratio: Float
        get() = width.toFloat() / height.toFloat()
    val landscape: Boolean
        get() = ratio > 1f
    private var initialRatio = 1f
    private var initialLandscape = true

    override fun toString(): String {
        return "VideoAspect " +
                "width: $width " +
                "height: $height" +
                "ratio: $ratio " +
                "landscape: $landscape " +
                "screenWidth: $screenWidth " +
                "screenHeight $screenHeight " +
                "textureWidth: $textureWidth " +
                "textureHeight $textureHeight " +
                "offsetX: $offsetX " +
                "offsetY $offsetY " +
                "hash: ${hashCode()}"
    }

    /**
     * Only width and height are compared, matching hashCode. Texture, offset and screen fields
     * play no part in equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if(other is VideoAspect){
            return other.width == width && other.height == height
        }
        return false
    }

    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        return result
    }

    companion object {
        /**
         * This is one shared instance with mutable fields, so a write to it is seen by every user.
         */
        var zero = VideoAspect(0, 0)

        /**
         * Worked example: on a 1080x1920 screen, a 1920x1080 video fills the width, giving texH =
         * 1080/1920*1080 = 607.5 (stored as 607) and offsetY = (1920-607.5)/2 = 656. The branch
         * compares the video's ratio with the screen's, so the whole picture fits: a 640x480 video
         * on a 1920x1080 screen fills the height, a square one on a 1080x1920 screen the width.
         */
        fun adjustToTexture(va: VideoAspect, screenWidth: Int, screenHeight: Int): VideoAspect {
            val w = screenWidth.toFloat()
            val h = screenHeight.toFloat()
            val vw = va.width.toFloat()
            val vh = va.height.toFloat()

            val texW: Float
            val texH: Float
            // Videos relatively wider than the screen fill its width, others its height
            if (vw / vh > w / h) {
                texW = w
                texH = w / vw * vh
            } else {
                texW = h / vh * vw
                texH = h
            }

            // The result is a new object. The screen fields come from the arguments, and fields
            // already set on va are not carried over.
            return VideoAspect(vw.toInt(), vh.toInt()).also {
                it.screenWidth = w.toInt()
                it.screenHeight = h.toInt()
                it.textureWidth = texW.toInt()
                it.textureHeight = texH.toInt()
                // Offsets are taken from the unrounded float sizes, then truncated.
                it.offsetX = ((w - texW) / 2).toInt()
                it.offsetY = ((h - texH) / 2).toInt()
            }
        }
    }
}
