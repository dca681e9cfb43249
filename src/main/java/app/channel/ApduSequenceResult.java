package app.channel;

import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the results of an APDU sequence.
 */
public class ApduSequenceResult {
    private final List<ApduResult> apduResults;
    private final KeyId acknowledgeCode;
    private final StatusWord failureWord;

    private final ErrorType errorType;

    public ApduSequenceResult(List<ApduResult> apduResults) {
        this(apduResults, null, null, null);
    }

    public ApduSequenceResult(List<ApduResult> apduResults, StatusWord failureWord) {
        this(apduResults, null, failureWord, null);
    }

    public ApduSequenceResult(List<ApduResult> apduResults, KeyId acknowledgeCode, StatusWord failureWord) {
        this(apduResults, acknowledgeCode, failureWord, null);
    }

    public ApduSequenceResult(List<ApduResult> apduResults, KeyId acknowledgeCode, StatusWord failureWord, ErrorType errorType) {
        this.apduResults = apduResults;
        this.acknowledgeCode = acknowledgeCode;
        this.failureWord = failureWord;
        this.errorType = errorType == null && failureWord != null && failureWord != StatusWord.NO_ERROR
                ? ErrorType.SECURE_ELEMENT_ERROR
                : errorType;
    }

    /**
     * Merge two ApduSequenceResult's
     *
     * @param first First operand of merge operation
     * @param second Second operand of merge operation
     * @return ApduSequenceResult with the first non-null ApduResults, the first non-null acknowledgeCode,
     *         the first non-null failure word (NO_ERROR if the second acknowledgeCode is terminated)
     *         and the error type of the second operand
     */
    public static ApduSequenceResult merge(ApduSequenceResult first, ApduSequenceResult second) {
        StatusWord failureWord = resolveFailureWord(first, second);

        return new ApduSequenceResult(
                first.getApduResults() != null ? first.getApduResults() : second.getApduResults(),
                first.getAcknowledgeCode() != null ? first.getAcknowledgeCode() : second.getAcknowledgeCode(),
                failureWord,
                second.errorType
        );
    }

    private static StatusWord resolveFailureWord(ApduSequenceResult first, ApduSequenceResult second) {
        StatusWord failureWord = first.getFailureWord() != null ? first.getFailureWord() : second.getFailureWord();
        failureWord = failureWord != StatusWord.NO_ERROR && second.getAcknowledgeCode() != null && second.getAcknowledgeCode().isTerminated() ? StatusWord.NO_ERROR : failureWord;
        return failureWord;
    }

    private String formatApduResults(List<ApduResult> apduResults) {
        if (apduResults == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder("[");
        for (ApduResult r : apduResults) {
            builder.append(r.toHexString()).append(',');
        }
        if (!apduResults.isEmpty()) {
            builder.delete(builder.length() - 1, builder.length());
        }
        return builder.append(']').toString();
    }

    public boolean hasError() {
        return errorType != null || (failureWord != null && failureWord != StatusWord.NO_ERROR);
    }

    public List<ApduResult> getApduResults() {
        return apduResults;
    }

    /**
     * <p>Failure Apdu status word.</p>
     *
     * <p>{@link StatusWord#NO_ERROR} means no error.</p>
     * @return Failure Apdu status word, may be <code>null</code>.
     */
    public StatusWord getFailureWord() {
        return failureWord;
    }

    public KeyId getAcknowledgeCode() {
        return acknowledgeCode;
    }

    public List<String> getApduHexStrings() {
        List<String> apduHexStrings = new ArrayList<>();
        for (ApduResult apduResult : apduResults) {
            apduHexStrings.add(apduResult.toHexString());
        }
        return apduHexStrings;
    }

    /**
     * Returns true if the error type for this sequence result is CONNECTION_ERROR. False otherwise.
     */
    public boolean isConnectionError() {
        return errorType != null && errorType == ErrorType.CONNECTION_ERROR;
    }

    @Override
    public String toString() {
        return "ApduSequenceResult{" +
                "apduResults=" + formatApduResults(apduResults) +
                ", failureWord=" + failureWord +
                ", acknowledgeCode=" + acknowledgeCode +
                ", errorType=" + errorType +
                '}';
    }

    public enum ErrorType {
        SECURE_ELEMENT_ERROR,
        CONNECTION_ERROR;

        public static ErrorType fromString(String value) {
            return Enum.valueOf(ErrorType.class, value);
        }
    }
}
