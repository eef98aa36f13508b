/*
 * Checks that each MelletiaDestinations route builder gives the same string as its route pattern
 * filled with URL-encoded arguments. This means a value containing slashes or question marks stays
 * one path segment.
 */
package com.melletia.app.ui.navigation

import org.junit.Assert.assertEquals
import org.junit.Test

class MelletiaDestinationsTest {

    /** Fills a route pattern the way NavHost matches it: each {arg} is one encoded segment. */
    private fun fill(pattern: String, vararg values: String): String {
        var i = 0
        // Each {name} placeholder, left to right, takes the next value through URLEncoder: "a
        // b/c?d" becomes "a+b%2Fc%3Fd". Extra values are ignored, and too few throw an index
        // error.
        return Regex("\\{[^}]+}").replace(pattern) { java.net.URLEncoder.encode(values[i++], "UTF-8") }
    }

    @Test
    fun buildersFillTheirPatternsWithOneSegmentPerArgument() {
        // A space, a slash and a question mark would otherwise change the path's segments or start
        // a query.
        val id = "a b/c?d"
        assertEquals(fill(MelletiaDestinations.CHAT, id), MelletiaDestinations.chat(id))
        // Pins the literal output, so the test does not rest only on fill agreeing with the
        // builder.
        assertEquals("chat/a+b%2Fc%3Fd", MelletiaDestinations.chat(id))
        assertEquals(fill(MelletiaDestinations.INCOMING_CALL, id), MelletiaDestinations.incomingCall(id))
        assertEquals(fill(MelletiaDestinations.ACTIVE_CALL, id), MelletiaDestinations.activeCall(id))
        assertEquals(fill(MelletiaDestinations.CALL_DETAIL, id), MelletiaDestinations.callDetail(id))
        assertEquals(fill(MelletiaDestinations.GROUP_DETAIL, id), MelletiaDestinations.groupDetail(id))
        assertEquals(fill(MelletiaDestinations.GROUP_MEMBERS, id), MelletiaDestinations.groupMembers(id))
        assertEquals(fill(MelletiaDestinations.GROUP_INVITE, id), MelletiaDestinations.groupInvite(id))
        assertEquals(fill(MelletiaDestinations.JOIN_GROUP, id), MelletiaDestinations.joinGroup(id))
        assertEquals(fill(MelletiaDestinations.CONFERENCE_ROOM, id), MelletiaDestinations.conferenceRoom(id))
        assertEquals(fill(MelletiaDestinations.CONFERENCE_JOIN, id), MelletiaDestinations.conferenceJoin(id))
        // Two-argument routes take their values in placeholder order.
        assertEquals(fill(MelletiaDestinations.SAFETY_NUMBER, "u1", "Ann/Bob"), MelletiaDestinations.safetyNumber("u1", "Ann/Bob"))
        assertEquals(fill(MelletiaDestinations.TWO_FACTOR, "t/1", "a@b.c"), MelletiaDestinations.twoFactor("t/1", "a@b.c"))
    }
}
