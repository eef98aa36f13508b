package com.melletia.app.ui.viewmodel

import com.melletia.app.socket.MelletiaSocketEvent
import com.google.gson.reflect.TypeToken

// Tipo genérico pra desserializar a lista de reações com Gson
internal class ReactionListTypeToken : TypeToken<List<MelletiaSocketEvent.Reaction>>()
