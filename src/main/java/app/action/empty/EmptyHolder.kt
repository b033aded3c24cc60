/*
 * Declares an empty class with no fields, members or behavior.
 */
package app.action.empty

class EmptyHolder {

}
