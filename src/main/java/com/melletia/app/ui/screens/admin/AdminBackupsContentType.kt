/*
 * Content-type lambda that ignores its argument and returns null for every item.
 */
package com.melletia.app.ui.screens.admin

internal val AdminBackupsContentType = {
                        it: Any? ->
                    null
                }
