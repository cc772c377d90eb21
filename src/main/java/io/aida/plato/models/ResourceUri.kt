/*
 * Splits a URI string into a resource type, picked by the first character of the scheme, the rest
 * of the scheme, the host and a path without its leading slash. The path can then be read by
 * segment index. URI.create throws IllegalArgumentException on a string that is not a valid URI.
 */
package io.aida.plato.models

import io.aida.plato.util.StringUtils
import java.net.URI

class ResourceUri(url: String) {

    val host: String
    val schemeRest: String
    var path = ""
        private set
    // The first character of the scheme selects the resource type
    private var firstChar: String

    init {
        val uri = URI.create(url)
        val scheme = uri.scheme
        // A scheme "cabc" gives firstChar "c" (company type) and schemeRest "abc".
        firstChar = scheme.substring(0, 1)
        schemeRest = scheme.substring(1)
        host = uri.host
        val path = uri.path

        // "/x/y" is stored as "x/y". Without a path the field stays "".
        if (StringUtils.notNullOrEmpty(path)) {
            this.path = path.substring(1)
        }
    }

    val isCompanyType: Boolean
        get() = "c" == firstChar

    val isFollowType: Boolean
        get() = "f" == firstChar

    val isPostType: Boolean
        get() = "p" == firstChar

    val isJobType: Boolean
        get() = "j" == firstChar

    /**
     * Both "Q" types are told apart by substrings of the path. A path that contains both
     * "comments" and "like" satisfies both checks.
     */
    val isCommentsType: Boolean
        get() = "Q" == firstChar && path.contains("comments")

    val isLikeType: Boolean
        get() = "Q" == firstChar && path.contains("like")

    val isLocationType: Boolean
        get() = "l" == firstChar

    val isBoardType: Boolean
        get() = "b" == firstChar

    val isEventType: Boolean
        get() = "e" == firstChar

    /**
     * Only trailing empty pieces are dropped. "a/b/c/d" gives segment0 "a", segment2 "c" and
     * segment3 "d". A path with too few segments, including "", makes these getters throw
     * ArrayIndexOutOfBoundsException.
     */
    private fun pathSegments(): Array<String> {
        return this.path
            .split("/")
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()
    }

    val pathSegment0: String
        get() = pathSegments()[0]

    val pathSegment2: String
        get() = pathSegments()[2]

    val pathSegment3: String
        get() = pathSegments()[3]

}
