/*
 * Constant-only interface that exposes the single string SIM_KEY to any implementer or direct
 * reference.
 */
package chinatelecom.com.zbsimsdk.entity;

public interface LogModule {
    String SIM_KEY = "SimKey";
}
