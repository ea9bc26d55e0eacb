/*
 * Hands out, one per call, the tokens of a text split at space characters.
 */
package unnamed;

public final class TokenReader {
    private StringTokenizer tokens = null;

    public TokenReader(RichTextScreen ignore, final String text) {
        tokens = new StringTokenizer(text, ' ');
    }

    public final String nextToken() {
        return tokens.nextToken();
    }
}
