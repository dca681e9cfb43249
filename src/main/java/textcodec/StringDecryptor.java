/*
 * Reverses a per-character shift that was applied to strings. Each code point is mapped to an
 * index in a CharTable chosen for it, shifted by an amount built from a key char, its position
 * and, in some variants, an offset char, and then mapped back. initStrategies places the ten
 * decoder classes in two lists shuffled by a Random seeded from the static seed, so a strategyId
 * selects a decoder by its shuffled position. The public entry points intern their results and
 * turn any failure into an empty string.
 */
package textcodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class StringDecryptor {

    /**
     * Read only once, when the strategy lists are first built.
     */
    private static int seed = 31;
    private static ArrayList<TwoKeyDecoder> twoKeyStrategies;
    private static ArrayList<OneKeyDecoder> oneKeyStrategies;
    /**
     * Cleared inside the synchronized initStrategies. After that the lists are never rebuilt, so a
     * setSeed call after the first decode changes nothing.
     */
    private static boolean needsInit = true;

    /**
     * Values above 128 or below 0 become 0. For example, setSeed(200) stores 0, while setSeed(128)
     * stores 128.
     */
    public static void setSeed(int newSeed) {
        StringDecryptor.seed = (newSeed > 128 || newSeed < 0) ? 0 : newSeed;
    }

    /**
     * Also interns the empty string returned on failure.
     */
    public static String decryptWithStrategy(String inputString, char key, char offset, char strategyId) {
        return applyStrategy(inputString, key, offset, strategyId).intern();
    }

    public static String decryptWithKeyStrategy(String inputString, char key, char strategyId) {
        return applyKeyStrategy(inputString, key, strategyId).intern();
    }

    /**
     * Synchronized so that concurrent first calls build and shuffle the lists only once.
     */
    private static synchronized void initStrategies() {
        if (needsInit) {
            needsInit = false;
            // Six one-key and four two-key decoders are added. The insertion order decides the
            // shuffled positions for a given seed.
            oneKeyStrategies = new ArrayList<OneKeyDecoder>(7);
            twoKeyStrategies = new ArrayList<TwoKeyDecoder>(4);
            oneKeyStrategies.add(new SubKeyIndex());
            oneKeyStrategies.add(new SubDoubleKeyIndex());
            oneKeyStrategies.add(new SubTripleKeyIndex());
            oneKeyStrategies.add(new AddKeyIndex());
            oneKeyStrategies.add(new AddDoubleKeyIndex());
            oneKeyStrategies.add(new AddTripleKeyIndex());
            twoKeyStrategies.add(new SubOffsetAddKey());
            twoKeyStrategies.add(new AddOffsetSubKey());
            twoKeyStrategies.add(new SubOffsetSubKey());
            twoKeyStrategies.add(new AddOffsetAddKey());
            // the strategy order, and so each strategy id, depends on the seed
            Collections.shuffle(oneKeyStrategies, new Random(seed));
            // Each shuffle gets its own Random with the same seed, so both permutations can be
            // reproduced from the seed alone.
            Collections.shuffle(twoKeyStrategies, new Random(seed));
        }
    }

    /**
     * strategyId is used as a list index, so only values 0 to 5 are valid. Any other id, or any
     * exception thrown while decoding, yields an empty string.
     */
    public static String applyKeyStrategy(String inputString, char key, char strategyId) {
        initStrategies();
        try {
            return oneKeyStrategies.get(strategyId).decodeChar(inputString,new Character(key));
        } catch (Exception e) {
            // ignore it and return an empty String
        }
        return new String("");
    }

    /**
     * Valid ids are 0 to 3. A failure yields an empty string, as in applyKeyStrategy.
     */
    public static String applyStrategy(String inputString, char key, char offset, char strategyId) {
        initStrategies();
        try {
            return twoKeyStrategies.get(strategyId).decodeChars(inputString,new Character(key),new Character(offset)); 
        } catch (Exception e) {
            // ignore it and return an empty String
        }
        return new String("");
    }

    /**
     * Decodes a string using one key char and returns one output value per code point read.
     */
    public abstract static class OneKeyDecoder {
        public abstract String decodeChar(String inputString, char key);
    }

    /**
     * Shifts each table index by 3*key plus position. With key 2, the character at position 1
     * moves up by 7.
     */
    public static class AddTripleKeyIndex extends OneKeyDecoder {
        @Override
        public String decodeChar(String inputString, char key) {
            // The array is sized by UTF-16 length. nbChar counts the values actually produced and
            // bounds the resulting string, so unused slots are ignored.
            int[] realChar = new int[inputString.length()];
            int index = 0;
            int nbChar = 0;
            CodePointIterator inputStringDecoder;
            CharTable charEncoding;
            int currentChar;

            inputStringDecoder = new CodePointIterator(inputString);
            while (inputStringDecoder.hasNext()) {
                currentChar = inputStringDecoder.next();
                charEncoding = CharTable.forCodePoint(currentChar);
                // The table is picked per character, and the shift is applied to its table index
                // rather than to the raw code point.
                realChar[index] = charEncoding.fromIndex(charEncoding.toIndex(currentChar) + (key + key + key + index));
                ++index;
                ++nbChar;
            }
            // new String(int[], int, int) treats the values as code points and throws
            // IllegalArgumentException for an invalid one, which the callers turn into an empty
            // string.
            return new String(realChar, 0, nbChar);
        }
    }

    /**
     * Shifts each table index by 2*key plus position. With key 2, position 3 moves up by 7.
     */
    public static class AddDoubleKeyIndex extends OneKeyDecoder {
        @Override
        public String decodeChar(String inputString, char key) {
            int[] realChar = new int[inputString.length()];
            int index = 0;
            int nbChar = 0;
            CodePointIterator inputStringDecoder;
            CharTable charEncoding;
            int currentChar;

            inputStringDecoder = new CodePointIterator(inputString);
            while (inputStringDecoder.hasNext()) {
                currentChar = inputStringDecoder.next();
                charEncoding = CharTable.forCodePoint(currentChar);
                realChar[index] = charEncoding.fromIndex(charEncoding.toIndex(currentChar) + (key + key + index));
                ++index;
                ++nbChar;
            }
            return new String(realChar, 0, nbChar);
        }
    }

    /**
     * Shifts each table index by key plus position. With key 2, position 0 moves up by 2.
     */
    public static class AddKeyIndex extends OneKeyDecoder {
        @Override
        public String decodeChar(String inputString, char key) {
            int[] realChar = new int[inputString.length()];
            int index = 0;
            int nbChar = 0;
            CodePointIterator inputStringDecoder;
            CharTable charEncoding;
            int currentChar;

            inputStringDecoder = new CodePointIterator(inputString);
            while (inputStringDecoder.hasNext()) {
                currentChar = inputStringDecoder.next();
                charEncoding = CharTable.forCodePoint(currentChar);
                realChar[index] = charEncoding.fromIndex(charEncoding.toIndex(currentChar) + (key + index));
                ++index;
                ++nbChar;
            }
            return new String(realChar, 0, nbChar);
        }
    }

    /**
     * Subtracts 3*key plus position from each table index. With key 2, position 1 moves down by 7.
     */
    public static class SubTripleKeyIndex extends OneKeyDecoder {
        @Override
        public String decodeChar(String inputString, char key) {
            int[] realChar = new int[inputString.length()];
            int index = 0;
            int nbChar = 0;
            CodePointIterator inputStringDecoder;
            CharTable charEncoding;
            int currentChar;

            inputStringDecoder = new CodePointIterator(inputString);
            while (inputStringDecoder.hasNext()) {
                currentChar = inputStringDecoder.next();
                charEncoding = CharTable.forCodePoint(currentChar);
                realChar[index] = charEncoding.fromIndex(charEncoding.toIndex(currentChar) - (key + key + key + index));
                ++index;
                ++nbChar;
            }
            return new String(realChar, 0, nbChar);
        }
    }

    /**
     * Subtracts 2*key plus position from each table index.
     */
    public static class SubDoubleKeyIndex extends OneKeyDecoder {
        @Override
        public String decodeChar(String inputString, char key) {
            int[] realChar = new int[inputString.length()];
            int index = 0;
            int nbChar = 0;
            CodePointIterator inputStringDecoder;
            CharTable charEncoding;
            int currentChar;

            inputStringDecoder = new CodePointIterator(inputString);
            while (inputStringDecoder.hasNext()) {
                currentChar = inputStringDecoder.next();
                charEncoding = CharTable.forCodePoint(currentChar);
                realChar[index] = charEncoding.fromIndex(charEncoding.toIndex(currentChar) - (key + key + index));
                ++index;
                ++nbChar;
            }
            return new String(realChar, 0, nbChar);
        }
    }

    /**
     * Subtracts key plus position from each table index.
     */
    public static class SubKeyIndex extends OneKeyDecoder {
        @Override
        public String decodeChar(String inputString, char key) {
            int[] realChar = new int[inputString.length()];
            int index = 0;
            int nbChar = 0;
            CodePointIterator inputStringDecoder;
            CharTable charEncoding;
            int currentChar;

            inputStringDecoder = new CodePointIterator(inputString);
            while (inputStringDecoder.hasNext()) {
                currentChar = inputStringDecoder.next();
                charEncoding = CharTable.forCodePoint(currentChar);
                realChar[index] = charEncoding.fromIndex(charEncoding.toIndex(currentChar) - (key + index));
                ++index;
                ++nbChar;
            }
            return new String(realChar, 0, nbChar);
        }
    }

    /**
     * Decodes a string using a key char and an offset char, both added into the per-position
     * shift.
     */
    public abstract static class TwoKeyDecoder {
        public abstract String decodeChars(String inputString, char key, char offset);
    }

    /**
     * The shift is +(key + position) + offset. With key 3 and offset 5, position 2 moves up by 10.
     */
    public static class AddOffsetAddKey extends TwoKeyDecoder {
        @Override
        public String decodeChars(String inputString, char key, char offset) {
            int[] realChar = new int[inputString.length()];
            int index = 0;
            int nbChar = 0;
            CodePointIterator inputStringDecoder;
            CharTable charEncoding;
            int currentChar;

            inputStringDecoder = new CodePointIterator(inputString);
            while (inputStringDecoder.hasNext()) {
                currentChar = inputStringDecoder.next();
                charEncoding = CharTable.forCodePoint(currentChar);
                realChar[index] = charEncoding.fromIndex(charEncoding.toIndex(currentChar) + (key + index) + offset);
                ++index;
                ++nbChar;
            }
            return new String(realChar, 0, nbChar);
        }
    }

    /**
     * The shift is -(key + position) - offset. With key 3 and offset 5, position 2 moves down by
     * 10.
     */
    public static class SubOffsetSubKey extends TwoKeyDecoder {
        @Override
        public String decodeChars(String inputString, char key, char offset) {
            int[] realChar = new int[inputString.length()];
            int index = 0;
            int nbChar = 0;
            CodePointIterator inputStringDecoder;
            CharTable charEncoding;
            int currentChar;

            inputStringDecoder = new CodePointIterator(inputString);
            while (inputStringDecoder.hasNext()) {
                currentChar = inputStringDecoder.next();
                charEncoding = CharTable.forCodePoint(currentChar);
                realChar[index] = charEncoding.fromIndex(charEncoding.toIndex(currentChar) - (key + index) - offset);
                ++index;
                ++nbChar;
            }
            return new String(realChar, 0, nbChar);
        }
    }

    /**
     * The shift is +(key + position) - offset. With key 3 and offset 5, position 2 gets a net
     * shift of 0.
     */
    public static class AddOffsetSubKey extends TwoKeyDecoder {
        @Override
        public String decodeChars(String inputString, char key, char offset) {
            int[] realChar = new int[inputString.length()];
            int index = 0;
            int nbChar = 0;
            CodePointIterator inputStringDecoder;
            CharTable charEncoding;
            int currentChar;

            inputStringDecoder = new CodePointIterator(inputString);
            while (inputStringDecoder.hasNext()) {
                currentChar = inputStringDecoder.next();
                charEncoding = CharTable.forCodePoint(currentChar);
                realChar[index] = charEncoding.fromIndex(charEncoding.toIndex(currentChar) + (key + index) - offset);
                ++index;
                ++nbChar;
            }
            return new String(realChar, 0, nbChar);
        }
    }

    /**
     * The shift is -(key + position) + offset. With key 3 and offset 5, position 0 moves up by 2
     * and position 2 is unchanged.
     */
    public static class SubOffsetAddKey extends TwoKeyDecoder {
        @Override
        public String decodeChars(String inputString, char key, char offset) {
            int[] realChar = new int[inputString.length()];
            int index = 0;
            int nbChar = 0;
            CodePointIterator inputStringDecoder;
            CharTable charEncoding;
            int currentChar;

            inputStringDecoder = new CodePointIterator(inputString);
            while (inputStringDecoder.hasNext()) {
                currentChar = inputStringDecoder.next();
                charEncoding = CharTable.forCodePoint(currentChar);
                realChar[index] = charEncoding.fromIndex(charEncoding.toIndex(currentChar) - (key + index) + offset);
                ++index;
                ++nbChar;
            }
            return new String(realChar, 0, nbChar);
        }
    }

}
