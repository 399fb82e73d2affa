// Stands in for OkGo's com.lzy.okgo.model.Response (named d.c.a.i.a where the SDK reads it): body, HTTP code, exception.
package d.c.a.i;

public class a<T> {
    private final T body;
    private final int code;
    private final Throwable exception;

    public a(T body, int code, Throwable exception) {
        this.body = body;
        this.code = code;
        this.exception = exception;
    }

    /** body */
    public T a() {
        return body;
    }

    /** code */
    public int b() {
        return code;
    }

    /** getException */
    public Throwable d() {
        return exception;
    }
}
