package qnext.external.services.common.gui.extension;

/**
 * Makes the extensions of components.
 */
public interface ExtensionFactory {
}
