package io.aida.plato.util

/** Not null and not blank (as StringUtils.isNotEmpty). */
fun CharSequence?.isValid(): Boolean = StringUtils.isNotEmpty(this)

/** Not null and not blank (as StringUtils.hasText). */
fun CharSequence?.hasText(): Boolean = StringUtils.hasText(this)
