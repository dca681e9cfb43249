package textcodec;

/**
 * Walks a string's code points from first to last.
 */
public class CodePointIterator {

    private final String text;
    private int position;

    public CodePointIterator(String text) {
        this.text = text;
    }

    public boolean hasNext() {
        return position < text.length();
    }

    public int next() {
        int codePoint = text.codePointAt(position);
        position += Character.charCount(codePoint);
        return codePoint;
    }
}
