package app.consumer;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Consumer;

/**
 * Shared stateless instance; each accepted value is cast to String and handed to IntentSanitizer.
 */
public final class SanitizeConsumer implements Consumer {
    public static final SanitizeConsumer INSTANCE = new SanitizeConsumer();

    @Override // androidx.core.util.Consumer
    public final void accept(Object obj) {
        IntentSanitizer._lambda$sanitizeByThrowing$1((String) obj);
        throw null;
    }
}
