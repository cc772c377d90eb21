/*
 * Supplies an action whose run method does nothing at all.
 */
package io.aida.plato.survey

import io.aida.plato.util.Action

object NoopCallback: Action {
    override fun run() {
    }
}
