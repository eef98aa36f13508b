/*
 * Feedback categories, each carrying the lowercase string sent to the server.
 */
package com.melletia.app.billing

enum class FeedbackCategory(val wire: String) {
    BUG("bug"),
    SUGGESTION("suggestion"),
    PRAISE("praise"),
    OTHER("other")
}
