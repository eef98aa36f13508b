package com.melletia.app.group

/**
 * Papel do utilizador num grupo. Mapeado a strings no wire ("owner" /
 * "admin" / "member").
 */
enum class GroupRole {
    OWNER, ADMIN, MEMBER;

    companion object {
        /**
         * Case-insensitive; null or unrecognised values map to MEMBER, never throwing.
         */
        fun parse(raw: String?): GroupRole = when (raw?.lowercase()) {
            "owner" -> OWNER
            "admin" -> ADMIN
            else    -> MEMBER
        }
    }
}
