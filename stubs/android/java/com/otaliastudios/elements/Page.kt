// Stand-in for otaliastudios Elements (not served by any registry here): only the members this app calls.
package com.otaliastudios.elements

/**
 * A page of elements. This stand-in shows every source in one page, number 0.
 */
class Page internal constructor(val number: Int)
