package io.aida.plato.util

/** Makes an [Action] out of a Kotlin block: `Action { ... }`. */
fun Action(block: () -> Unit): Action = object : Action {
    override fun run() {
        block()
    }
}
