/*
 * Three filter options for contacts: all, favorites and blocked.
 */
package com.melletia.app.ui.viewmodel

enum class ContactFilter { ALL, FAVORITES, BLOCKED }
