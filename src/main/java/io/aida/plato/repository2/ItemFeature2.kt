package io.aida.plato.repository2

/**
 * The like and comment feature of an item, as the Kotlin screens name it: the same class as
 * SocialItemFeature.
 */
typealias ItemFeature2 = SocialItemFeature
