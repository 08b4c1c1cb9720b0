/*
 * Declares five region constants; the type is marked deprecated.
 */
package region;

@Deprecated
public enum Region {
    China, Global, Europe, Russia, India
}
