/*
 * Stand-in for the app's hidden-string table, whose text is not in this project and stays hidden.
 * It decodes nothing: each id gives an opaque token made from the id alone, equal for equal ids
 * and different for different ids, so a value written under an id is read back under that id.
 */
package w4;

public final class a_2 {
    public static String a(long id) {
        return "s" + id;
    }
}
