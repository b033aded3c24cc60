/*
 * Empty class that declares a type with no fields or methods.
 */
package app.im.event;

public class ImEventStub
{
}
