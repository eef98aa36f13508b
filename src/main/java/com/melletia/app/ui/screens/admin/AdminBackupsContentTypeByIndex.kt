package com.melletia.app.ui.screens.admin

// Maps an item index to the content type produced for that item.
internal class AdminBackupsContentTypeByIndex (private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * The index must lie in 0 until items.size, or items.get throws.
     */
    override fun invoke(index: Int): Any? {
                            return contentType.invoke(items.get(index))
                        
    }
}
