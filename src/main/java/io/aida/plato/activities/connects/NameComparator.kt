package io.aida.plato.activities.connects

import io.aida.plato.models.User

// Orders users by the first letter of their full name only.
internal object NameComparator : Comparator<User> {
    override fun compare(o1: User, o2: User): Int {
        val o1_n = o1.fullName.toUpperCase()
        val o2_n = o2.fullName.toUpperCase()
        // Only the first characters are compared. Names with the same initial are equal, and a
        // stable sort keeps their order.
        val letter1 = o1_n[0]
        val letter2 = o2_n[0]
        if (letter1 == letter2) {
            return 0
        }
        return if (letter1 < letter2) -1 else 1
    }
}
