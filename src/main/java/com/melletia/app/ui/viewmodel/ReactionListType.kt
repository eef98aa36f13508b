/*
 * A Gson type token for List<Reaction>, so reaction lists deserialize with their element type.
 */
package com.melletia.app.ui.viewmodel

import com.melletia.app.socket.MelletiaSocketEvent
import com.google.gson.reflect.TypeToken

class ReactionListType : TypeToken<List<MelletiaSocketEvent.Reaction>>()
