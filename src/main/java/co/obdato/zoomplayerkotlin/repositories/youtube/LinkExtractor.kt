/*
 * Pulls the video id out of a YouTube link: trims the link, then tries four URL patterns in order,
 * and the first match supplies the id.
 */
package co.obdato.zoomplayerkotlin.repositories.youtube

import java.util.regex.Pattern

object LinkExtractor {
    fun extractYoutubeId(link: String): String {

        //delete useless part of video url
        val cleanedVideoUrl: String = splitAt(link, " ")
        val cleanedVideoUrl2: String = splitAt(cleanedVideoUrl, "\\?")
        // Uses text cut only at the first space, since this form needs its query; the group stops
        // at the next parameter, so watch?v=abc&t=5 gives abc.
        val videoIdRegex = "https://www.youtube.com/watch\\?v=([^&]*)"
        val videoIdRegex2 = "http://www.youtube.com/v/(.*)"
        val videoIdRegex3 = "http://youtu.be/(.*)"
        val videoIdRegex4 = "https://youtu.be/(.*)"
        val compiledPattern = Pattern.compile(videoIdRegex)
        val compiledPattern2 = Pattern.compile(videoIdRegex2)
        val compiledPattern3 = Pattern.compile(videoIdRegex3)
        val compiledPattern4 = Pattern.compile(videoIdRegex4)
        val matcher = compiledPattern.matcher(cleanedVideoUrl)
        val matcher2 = compiledPattern2.matcher(cleanedVideoUrl2)
        val matcher3 = compiledPattern3.matcher(cleanedVideoUrl2)
        val matcher4 = compiledPattern4.matcher(cleanedVideoUrl2)
        if (matcher.find()) {
            return matcher.group(1)
        } else if (matcher2.find()) {
            return matcher2.group(1)
        } else if (matcher3.find()) {
            return matcher3.group(1)
        } else if (matcher4.find()) {
            return matcher4.group(1)
        }
        return ""
    }

    /**
     * splitBy is a regular expression, hence the escaped question mark.
     */
    private fun splitAt(input: String, splitBy: String): String {
        // Empty or separator-only input leaves no parts once trailing empties are dropped, and
        // gives "".
        val result = input.split(splitBy.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return result.firstOrNull() ?: ""
    }
}
