package com.melletia.app.ui.screens.admin

/**
 * Returns null for every argument, whatever the item is.
 */
internal val AdminBackupsItemsDefault1 = {
                        it: Any? ->
                    null
                }
