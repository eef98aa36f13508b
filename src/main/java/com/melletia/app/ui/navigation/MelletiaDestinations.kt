package com.melletia.app.ui.navigation

import java.net.URLEncoder

/**
 * All navigation destinations for the Melletia app.
 *
 * Parameterized destinations (such as [TWO_FACTOR], which is
 * `two-factor/{tempToken}?email={email}`) have a matching builder function
 * (such as [twoFactor]) that constructs the navigation path with URL-encoded
 * arguments.
 */
object MelletiaDestinations {

    // --- Auth / setup flow ---
    const val LANDING = "landing"
    const val LOGIN = "login"
    const val REGISTER = "register"
    const val PIN_SETUP = "pin_setup"
    const val PIN_LOCK = "pin-lock"

    // --- Main shell ---
    const val HOME = "home"
    const val CONTACT_REQUESTS = "contact_requests"
    const val CONTACTS = "contacts"
    const val PARANOID = "paranoid"
    const val SETTINGS = "settings"
    const val BACKUP = "backup"
    const val MANUAL = "manual"

    // --- Group chat ---
    /** Groups list. */
    const val GROUPS = "groups"

    /** Create group screen. */
    const val GROUPS_CREATE = "groups/new"

    /** Group detail destination name. */
    private const val GROUP_DETAIL_ROUTE = "groups"

    /** Group detail destination with {groupId} placeholder. */
    const val GROUP_DETAIL = "groups/{groupId}"

    /** Members management. */
    const val GROUP_MEMBERS = "groups/{groupId}/members"

    /** Invite link management. */
    const val GROUP_INVITE = "groups/{groupId}/invite"

    /** Join group destination name. */
    private const val JOIN_GROUP_ROUTE = "join_group"

    /** Join group via invite token. */
    const val JOIN_GROUP = "join_group/{token}"

    // Archived conversations
    const val ARCHIVED_CONVERSATIONS = "archived_conversations"

    // 2FA settings
    const val TWO_FACTOR_SETUP = "two_factor_setup"
    const val TWO_FACTOR_DISABLE = "two_factor_disable"
    const val BACKUP_CODES = "backup_codes"

    // Developer / admin / API keys / webhooks
    const val DEVELOPER = "developer"
    const val ADMIN_USERS = "admin_users"
    const val ADMIN_FEATURE_FLAGS = "admin_feature_flags"
    const val ADMIN_LOGS = "admin_logs"
    const val ADMIN_ANALYTICS = "admin_analytics"
    const val API_KEYS = "api_keys"
    const val WEBHOOKS = "webhooks"
    const val WARRANT_CANARY = "warrant_canary"

    // Sessions & devices
    const val SESSIONS = "sessions"
    const val DEVICES = "devices"

    // 2FA parameterized route — the {tempToken} segment is a path parameter
    private const val TWO_FACTOR_ROUTE = "two-factor"
    /**
     * The part before "/{tempToken}" must equal TWO_FACTOR_ROUTE, which twoFactor builds from. The
     * token is a required path segment and the email is a query argument.
     */
    const val TWO_FACTOR = "two-factor/{tempToken}?email={email}"

    /** Builds the 2FA navigation path with URL-encoded tempToken and email. */
    fun twoFactor(tempToken: String, email: String): String {
        // URLEncoder applies form encoding: "/" becomes "%2F" and a space becomes "+". A token
        // like "a b/c" therefore stays one segment as "a+b%2Fc".
        val encodedToken = URLEncoder.encode(tempToken, "UTF-8")
        val encodedEmail = URLEncoder.encode(email, "UTF-8")
        // The literal "email=" key must match the {email} query name in TWO_FACTOR.
        return "$TWO_FACTOR_ROUTE/$encodedToken?email=$encodedEmail"
    }

    // Password reset flows
    const val FORGOT_PASSWORD = "forgot-password"
    const val RESET_PASSWORD = "reset-password"

    // Account deletion
    const val DELETE_ACCOUNT = "settings/delete_account"

    // Restore-from-backup flow
    const val RESTORE = "restore"

    // Calls — parameterized routes (base path + {callId} path parameter)
    private const val INCOMING_CALL_ROUTE = "incoming-call"
    /**
     * Each pattern repeats its private base route, and the builders concatenate that base. Change
     * both together, or the built paths stop matching.
     */
    const val INCOMING_CALL = "incoming-call/{callId}"
    private const val ACTIVE_CALL_ROUTE = "active-call"
    const val ACTIVE_CALL = "active-call/{callId}"

    /** Builds the incoming-call navigation path with URL-encoded callId. */
    fun incomingCall(callId: String): String =
        "$INCOMING_CALL_ROUTE/${URLEncoder.encode(callId, "UTF-8")}"

    /** Builds the active-call navigation path with URL-encoded callId. */
    fun activeCall(callId: String): String =
        "$ACTIVE_CALL_ROUTE/${URLEncoder.encode(callId, "UTF-8")}"

    /** Builds the group-detail navigation path with URL-encoded groupId. */
    fun groupDetail(groupId: String): String =
        "$GROUP_DETAIL_ROUTE/${URLEncoder.encode(groupId, "UTF-8")}"

    /** Builds the members navigation path. */
    fun groupMembers(groupId: String): String =
        "$GROUP_DETAIL_ROUTE/${URLEncoder.encode(groupId, "UTF-8")}/members"

    /** Builds the invite navigation path. */
    fun groupInvite(groupId: String): String =
        "$GROUP_DETAIL_ROUTE/${URLEncoder.encode(groupId, "UTF-8")}/invite"

    /** Builds the join-group navigation path. */
    fun joinGroup(token: String): String =
        "$JOIN_GROUP_ROUTE/${URLEncoder.encode(token, "UTF-8")}"

    // Conferences — room + guest join
    private const val CONFERENCE_ROOM_ROUTE = "conference"
    /**
     * Both conference routes take one segment and are told apart only by their distinct base
     * names.
     */
    const val CONFERENCE_ROOM = "conference/{slug}"
    private const val CONFERENCE_JOIN_ROUTE = "conference_join"
    const val CONFERENCE_JOIN = "conference_join/{token}"

    /** Builds the conference-room navigation path with URL-encoded slug. */
    fun conferenceRoom(slug: String): String =
        "$CONFERENCE_ROOM_ROUTE/${URLEncoder.encode(slug, "UTF-8")}"

    /** Builds the conference-join navigation path with URL-encoded token. */
    fun conferenceJoin(token: String): String =
        "$CONFERENCE_JOIN_ROUTE/${URLEncoder.encode(token, "UTF-8")}"

    // 1:1 conversation detail
    private const val CHAT_ROUTE = "chat"
    const val CHAT = "chat/{conversationId}"

    /**
     * Encodes the id so a "/" or "?" inside it cannot add a segment or start a query.
     */
    fun chat(conversationId: String): String =
        "$CHAT_ROUTE/${URLEncoder.encode(conversationId, "UTF-8")}"

    // Safety number — peer passed as its user id + display label
    private const val SAFETY_NUMBER_ROUTE = "safety_number"
    const val SAFETY_NUMBER = "safety_number/{peerUserId}/{peerLabel}"

    /**
     * Both values are encoded separately, so a label such as "Ann/Bob" becomes "Ann%2FBob". This
     * keeps the route at exactly two parameter segments.
     */
    fun safetyNumber(peerUserId: String, peerLabel: String): String {
        val encodedId = URLEncoder.encode(peerUserId, "UTF-8")
        val encodedLabel = URLEncoder.encode(peerLabel, "UTF-8")
        return "$SAFETY_NUMBER_ROUTE/$encodedId/$encodedLabel"
    }

    // Call history detail — callId as a path parameter
    private const val CALL_DETAIL_ROUTE = "call_detail"
    const val CALL_DETAIL = "call_detail/{callId}"

    /**
     * Uses the same callId encoding as the call routes, so "abc/1" becomes "call_detail/abc%2F1".
     */
    fun callDetail(callId: String): String =
        "$CALL_DETAIL_ROUTE/${URLEncoder.encode(callId, "UTF-8")}"

}
