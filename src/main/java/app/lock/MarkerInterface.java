/*
 * Empty interface carrying the TypeMarker annotation; it declares no members of its own.
 */
package app.lock;

@TypeMarker
public interface MarkerInterface {
}
