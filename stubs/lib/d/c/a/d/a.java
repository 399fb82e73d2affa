// Stands in for OkGo's AbsCallback (named d.c.a.d.a where the SDK extends it): start, convert, error, success.
package d.c.a.d;

import com.lzy.okgo.request.base.Request;

import okhttp3.Response;

public abstract class a<T> {
    /** onStart: called before the request is sent */
    public void c(Request<T, ? extends Request> request) {
    }

    /** convertResponse: runs on the network thread */
    public abstract T d(Response response) throws Throwable;

    /** onError: on the main thread */
    public void b(d.c.a.i.a<T> response) {
        if (response.d() != null) {
            response.d().printStackTrace();
        }
    }

    /** onSuccess: on the main thread */
    public abstract void onSuccess(d.c.a.i.a<T> response);
}
