package com.melletia.app.ui.screens.admin

// Maps an item index to the key produced for that item.
internal class AdminBackupsKeyByIndex (private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException when index is outside 0 until items.size.
     */
    override fun invoke(index: Int): Any? {
                            return key.invoke(items.get(index))
                        
    }
}
