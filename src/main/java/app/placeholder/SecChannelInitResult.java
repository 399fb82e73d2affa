/*
 * Empty class with no fields, methods or state.
 */
package app.placeholder;

public class SecChannelInitResult {
}
