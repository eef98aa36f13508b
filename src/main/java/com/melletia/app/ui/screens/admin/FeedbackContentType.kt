package com.melletia.app.ui.screens.admin

import com.melletia.app.admin.FeedbackDto

/** Default content type for feedback list items: none. */
private object FeedbackContentType : (FeedbackDto) -> Any? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(fb: FeedbackDto): Any? = null
}
