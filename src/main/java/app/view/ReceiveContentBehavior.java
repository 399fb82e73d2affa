package app.view;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;
import androidx.core.view.ViewCompat;

/**
 * Stateless behavior shared through INSTANCE; it passes the content to ViewCompat and then returns
 * that same object.
 */
public final class ReceiveContentBehavior implements OnReceiveContentViewBehavior {
    public static final ReceiveContentBehavior INSTANCE = new ReceiveContentBehavior();

    @Override // androidx.core.view.OnReceiveContentViewBehavior
    public final ContentInfoCompat onReceiveContent(ContentInfoCompat contentInfoCompat) {
        ViewCompat._lambda$static$0(contentInfoCompat);
        return contentInfoCompat;
    }
}
