package unnamed

/** A person of the movies (cast or crew): name, birthday (ISO date) and picture. */
data class Person(val id: String = "", val name: String? = null, val birthday: String? = null, val imagePath: String? = null)
