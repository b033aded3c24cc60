/*
 * Declares a class with no members or behaviour.
 */
package app.util2

class EmptyMarker {
}
