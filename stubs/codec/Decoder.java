/*
 * Stand-in for the decoder of the built-in default config, which is hidden and not in this project.
 * It decodes nothing and returns its input unchanged. Companion is laid out as Kotlin compiles a
 * companion object.
 */
package codec;

public final class Decoder {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public String decode(String encoded) {
            return encoded;
        }
    }
}
