/*
 * Final class with no members, state or behavior of its own.
 */
package com.melletia.app;

public final class MelletiaApplication_ComponentTreeDeps {
}
