/*
 * Mutable user record: id defaults to 0, name and picture optional.
 */
package app.mood.model

class User {
    var id = 0
    var name: String? = null
    var headPicture: String? = null
}
