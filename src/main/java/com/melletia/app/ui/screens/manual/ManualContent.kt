/*
 * Holds the in-app user manual as fixed Portuguese text: one list of ManualSection values, each
 * pairing a short id with a title, one or more paragraphs, and optionally a bullet list and a
 * closing tip. The strings are written directly in Kotlin rather than read from Android string
 * resources, so changing the wording or adding a language means editing this list. Sections that
 * leave out bullets or tip fall back on the defaults in ManualSection, which are an empty list and
 * null. The introducao section relies on both defaults, while chamadas, conferencias, grupos and
 * pagamentos rely only on the missing tip.
 */
package com.melletia.app.ui.screens.manual

/**
 * As a Kotlin object, ManualContent is a single instance created the first time any member is
 * touched, so the list below is built once per process and shared by every caller. It holds no
 * mutable state and has no functions; all it exposes is sections. Because listOf gives a read-only
 * List, callers cannot add or remove sections through this reference. Each ManualSection declares
 * all of its properties as val, so an entry's fields cannot be reassigned either.
 */
object ManualContent {
    /**
     * Whatever reads this list sees the ten sections in the order written, from introducao through
     * faq, so reordering the entries here changes that order. The ten ids are distinct lowercase
     * slugs with no spaces or accents, unlike the titles, but nothing here checks that a newly
     * added id stays unique. Every section supplies at least one paragraph. Bullets in chat,
     * chamadas, seguranca and pagamentos follow a label, em dash, description pattern, for example
     * "Voz — toca no ícone de telefone". The faq bullets put each question and its answer in one
     * string, separated only by the question mark.
     */
    val sections = listOf(
        ManualSection(
            id = "introducao",
            title = "Introdução",
            paragraphs = listOf(
                "Bem-vindo ao Melletia, a plataforma de mensagens seguras. Este manual apresenta as principais funcionalidades disponíveis na aplicação Android.",
                "O Melletia usa encriptação ponta-a-ponta com o protocolo Signal. Nem o servidor consegue ler o conteúdo das tuas conversas."
            )
        ),
        ManualSection(
            id = "comecar",
            title = "Como começar",
            paragraphs = listOf(
                "Depois de criares conta e confirmares o email, podes adicionar contactos pela pesquisa por nome de utilizador ou digitalizando o código QR presencial."
            ),
            bullets = listOf(
                "Cria conta com email e palavra-passe forte.",
                "Confirma o email através do link recebido.",
                "Adiciona contactos pesquisando-os ou por QR.",
                "Começa a conversar numa conversa nova."
            ),
            tip = "Activa o 2FA logo no início para proteger a tua conta."
        ),
        ManualSection(
            id = "chat",
            title = "Chat",
            paragraphs = listOf(
                "O chat suporta envio de texto, media, reacções, respostas, edição e eliminação, forward para outras conversas e mensagens de visualização única (view-once)."
            ),
            bullets = listOf(
                "Envio — escreve no campo de texto e prime enviar.",
                "Reacções — mantém carregada uma mensagem para reagir com emoji.",
                "View-once — mensagens que desaparecem após serem vistas.",
                "Forward — reencaminha uma mensagem para várias conversas.",
                "Responder — toca e arrasta para responder em linha."
            ),
            tip = "As mensagens efémeras desaparecem automaticamente depois do tempo definido."
        ),
        ManualSection(
            id = "chamadas",
            title = "Chamadas",
            paragraphs = listOf(
                "Faz chamadas de voz e vídeo encriptadas directamente a partir de qualquer conversa. As chamadas usam WebRTC com E2EE."
            ),
            bullets = listOf(
                "Voz — toca no ícone de telefone no cabeçalho da conversa.",
                "Vídeo — toca no ícone de câmara.",
                "Mute, câmara e alto-falante estão disponíveis durante a chamada."
            )
        ),
        ManualSection(
            id = "conferencias",
            title = "Conferências",
            paragraphs = listOf(
                "Conferências são chamadas de grupo multi-participante. O Melletia usa LiveKit para o transporte de media e SFrame para encriptação ponta-a-ponta."
            ),
            bullets = listOf(
                "Criar sala a partir do ecrã de Conferências.",
                "Convidar contactos pelo link de convite.",
                "Partilha de ecrã e indicador de quem está a falar."
            )
        ),
        ManualSection(
            id = "grupos",
            title = "Grupos",
            paragraphs = listOf(
                "Grupos permitem conversar com várias pessoas ao mesmo tempo. Usam o protocolo Sender Keys para encriptar eficientemente mensagens para todos os membros."
            ),
            bullets = listOf(
                "Cria grupos a partir da secção Grupos.",
                "Adiciona ou remove membros sendo administrador.",
                "Rotação automática de chaves quando alguém sai.",
                "Limites de membros dependem do plano."
            )
        ),
        ManualSection(
            id = "paranoid",
            title = "Modo paranoico",
            paragraphs = listOf(
                "O modo paranoico é o nível máximo de privacidade. Reduz a vida das sessões, encripta armazenamento local com chave derivada da palavra-passe e limpa histórico periodicamente."
            ),
            bullets = listOf(
                "Sessões ultra-curtas com re-autenticação frequente.",
                "Storage local encriptado.",
                "Limpeza automática de cache e histórico.",
                "Protecções adicionais contra captura de ecrã."
            ),
            tip = "Recomendado apenas para quem precisa do nível máximo de protecção — a experiência é mais restritiva."
        ),
        ManualSection(
            id = "seguranca",
            title = "Segurança",
            paragraphs = listOf(
                "O Melletia inclui várias camadas de segurança independentes: 2FA, biometria, botão de pânico, conta de coacção e cópia de segurança encriptada."
            ),
            bullets = listOf(
                "2FA — activa em Definições → Segurança e digitaliza o QR com Authenticator/Authy.",
                "Biometria — desbloqueio por impressão digital ou rosto para abrir a app.",
                "Botão de pânico — apaga dados sensíveis num PIN de emergência.",
                "Cópia de segurança — exporta backup encriptado e restaura noutro dispositivo."
            ),
            tip = "Guarda os códigos de recuperação do 2FA num local seguro offline."
        ),
        ManualSection(
            id = "pagamentos",
            title = "Pagamentos",
            paragraphs = listOf(
                "O Melletia oferece vários planos com limites diferentes de mensagens, chamadas, storage e membros por grupo.",
                "Consulta a secção de Faturação para ver o plano actual, historial de pagamentos e fazer upgrade."
            ),
            bullets = listOf(
                "Grátis — mensagens e chamadas básicas.",
                "Seguro — mensagens temporárias e botão de pânico.",
                "Premium — chamadas ilimitadas, media e localização.",
                "Empresas — API, webhooks e grupos grandes.",
                "Enterprise — tudo ilimitado com modo paranoico."
            )
        ),
        ManualSection(
            id = "faq",
            title = "Perguntas frequentes",
            paragraphs = listOf(
                "Respostas rápidas às dúvidas mais comuns."
            ),
            bullets = listOf(
                "As minhas mensagens são privadas? Sim — encriptação ponta-a-ponta por omissão.",
                "Perdi o telemóvel, o que faço? Termina sessões remotamente e restaura o backup noutro dispositivo.",
                "Posso usar o Melletia em vários dispositivos? Sim, depende do limite do plano.",
                "Como cancelo a subscrição? Em Definições → Faturação.",
                "Quem vê a minha actividade? Ninguém — o servidor só vê metadados mínimos."
            ),
            tip = "Se não encontrares resposta aqui, contacta o suporte através do ecrã de Feedback."
        )
    )
}
