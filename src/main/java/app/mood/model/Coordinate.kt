/*
 * Immutable integer x/y pair with value equality from the data class.
 */
package app.mood.model

data class Coordinate(val x: Int, val y: Int)
