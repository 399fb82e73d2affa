/*
 * Checked exception with an integer code and its own message field, which toString prints as
 * "(code:message)", for example "(300002:x)"; subclasses change only the code part by overriding
 * getCodeForPrint.
 */
package chinatelecom.com.zbsimsdk.util;

public class CISSException extends Exception {
    private final int code;
    /**
     * Kept apart from Throwable's detail message, so the inherited getMessage() returns null after
     * either of the first two constructors.
     */
    private final String message;

    public CISSException(int code) {
        this.code = code;
        this.message = "";
    }

    public CISSException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public CISSException(int code, Throwable cause) {
        super(cause);
        this.code = code;
        this.message = cause.getMessage();
    }

    public int getCode() {
        return code;
    }

    public String getCodeForPrint() {
        return String.valueOf(code);
    }

    @Override
    public String toString() {
        return "(" + getCodeForPrint() + ":" + message + ")";
    }
}
