package com.melletia.app.ui.screens.admin

import com.melletia.app.admin.FeedbackDto

/** Maps a list index to the key of the feedback item at that position. */
private class FeedbackKeyByIndex(
    private val key: (item: Any?) -> Any,
    private val items: List<FeedbackDto>
) : (Int) -> Any {

    /**
     * Index must be within items; otherwise items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
