/*
 * Generic envelope; data holds the parsed payload and may stay null.
 */
package app.mood.model

class ApiResponse<T> {
    var data: T? = null
}
