/*
 * Declares ASOTParseUtils as a public class with no fields or methods.
 */
package fm.asot.utils;

public class ASOTParseUtils {

}
