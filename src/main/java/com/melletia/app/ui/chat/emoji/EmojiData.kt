package com.melletia.app.ui.chat.emoji

/**
 * Emojis do seletor, por categoria (na ordem dos ícones das abas), com palavras de pesquisa.
 */
object EmojiData {

    private val NAMED: List<Pair<String, List<Pair<String, String>>>> = listOf(
        "Smileys" to listOf(
            "😀" to "sorriso feliz", "😃" to "sorriso alegre", "😄" to "riso olhos", "😁" to "sorriso dentes",
            "😂" to "lágrimas riso rir", "🤣" to "rir chão gargalhada", "😊" to "sorriso corado", "😇" to "anjo auréola",
            "🙂" to "sorriso leve", "😉" to "piscar olho", "😍" to "apaixonado amor coração", "😘" to "beijo",
            "😋" to "delicioso língua", "😎" to "óculos fixe", "🤔" to "pensar dúvida", "😐" to "neutro sério",
            "😴" to "dormir sono", "😮" to "surpresa espanto", "😢" to "chorar triste lágrima", "😭" to "choro alto",
            "😡" to "zangado raiva", "😱" to "medo grito", "🥳" to "festa celebrar", "🤯" to "explodir cabeça",
        ),
        "Pessoas" to listOf(
            "👋" to "olá adeus acenar mão", "👍" to "gosto sim polegar", "👎" to "não gosto polegar", "👏" to "palmas aplaudir",
            "🙏" to "obrigado por favor rezar", "🤝" to "aperto mão acordo", "💪" to "força músculo", "✌️" to "paz vitória",
            "👌" to "ok perfeito", "🤞" to "dedos cruzados sorte", "👀" to "olhos ver", "🧠" to "cérebro",
            "👶" to "bebé", "👩" to "mulher", "👨" to "homem", "👪" to "família",
        ),
        "Animais" to listOf(
            "🐶" to "cão cachorro", "🐱" to "gato", "🐭" to "rato", "🐰" to "coelho", "🦊" to "raposa", "🐻" to "urso",
            "🐼" to "panda", "🐨" to "coala", "🦁" to "leão", "🐮" to "vaca", "🐷" to "porco", "🐸" to "sapo rã",
            "🐵" to "macaco", "🐔" to "galinha", "🐦" to "pássaro ave", "🐟" to "peixe", "🌸" to "flor", "🌳" to "árvore",
        ),
        "Comida" to listOf(
            "🍎" to "maçã fruta", "🍌" to "banana fruta", "🍇" to "uvas fruta", "🍓" to "morango fruta", "🍊" to "laranja fruta",
            "🍞" to "pão", "🧀" to "queijo", "🍕" to "pizza", "🍔" to "hambúrguer", "🍟" to "batatas fritas",
            "🍰" to "bolo", "🍫" to "chocolate", "☕" to "café", "🍷" to "vinho", "🍺" to "cerveja", "🥂" to "brinde",
        ),
        "Viagens" to listOf(
            "🚗" to "carro", "🚕" to "táxi", "🚌" to "autocarro", "🚲" to "bicicleta", "🚆" to "comboio", "✈️" to "avião voo",
            "🚀" to "foguetão", "⛵" to "barco vela", "🏠" to "casa", "🏖️" to "praia", "⛰️" to "montanha", "🌍" to "mundo terra",
        ),
        "Actividades" to listOf(
            "⚽" to "futebol bola", "🏀" to "basquetebol", "🎾" to "ténis", "🏐" to "voleibol", "🎮" to "jogo consola",
            "🎲" to "dado jogo", "🎸" to "guitarra música", "🎤" to "microfone cantar", "🎬" to "cinema filme",
            "🏆" to "troféu vitória", "🎉" to "festa celebrar", "🎁" to "presente prenda",
        ),
        "Objectos" to listOf(
            "⌚" to "relógio", "📱" to "telemóvel", "💻" to "computador portátil", "📷" to "câmara foto", "💡" to "ideia lâmpada",
            "📚" to "livros", "✏️" to "lápis escrever", "📎" to "clipe anexo", "🔒" to "cadeado seguro", "🔑" to "chave",
            "💰" to "dinheiro", "⏰" to "despertador alarme",
        ),
        "Símbolos" to listOf(
            "❤️" to "coração amor", "💔" to "coração partido", "💯" to "cem", "✅" to "certo feito", "❌" to "errado não",
            "⚠️" to "aviso", "❓" to "pergunta", "❗" to "exclamação", "⭐" to "estrela", "🔥" to "fogo", "✨" to "brilho",
            "🆗" to "ok",
        ),
    )

    /** Uma entrada por aba do seletor, na mesma ordem. */
    val EMOJI_CATEGORIES: List<EmojiCategory> = NAMED.map { (name, items) -> EmojiCategory(name, items.map { it.first }) }

    /** Emojis cujas palavras contêm [q] (sem distinguir maiúsculas); vazio para uma pesquisa em branco. */
    fun searchEmojis(q: String): List<String> {
        val query = q.trim().lowercase()
        if (query.isEmpty()) return emptyList()
        return NAMED.flatMap { it.second }.filter { (_, words) -> query in words }.map { it.first }.distinct()
    }
}
